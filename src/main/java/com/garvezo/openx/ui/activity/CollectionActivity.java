/*
 * Builds the favourites screen: six fixed tabs, each backed by a fragment that FragmentFactory
 * creates from an Action type, paged by a TabPager and chosen through a RadioGroup. The top delete
 * button toggles a shared checkbox mode and shows the bottom bar. The bottom buttons post
 * CollectionEvents on EventBus, and the code does not act on those itself. The radio buttons and
 * pager are kept in step through the check listeners and setCurrentItem.
 */
package com.garvezo.openx.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvezo.openx.bean.CollectionTabInfo;
import com.garvezo.openx.eventEntity.CollectionEvent;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.fragment.BaseFragment;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.ui.tools.apdapterview.TabPager;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CollectionActivity extends BaseActivity {
    private String TAG = "CollectionActivity";

    private DataFieldUtil.Item pushItem;
    private TabPager mTabPager;
    private View tabWrapper;
    private LinearLayout mCollectionTopBack,mCollectionTopdelete,mColllectionBottom;
    private int selectIndex;
    private TextView mCollectionAllChecked, mCollectionDelete;
    /**
     * These tab index strings follow the order tabs are added in onCreate. Video is 0,
     * collectionCartoon 1, read 2, music 3, collectionComic 4, variety 5.
     */
    public static String CURRENT_ITEM_VIDEO = "0";
    public static String CURRENT_ITEM_CARTOON = "1";
    public static String CURRENT_ITEM_READ = "2";
    public static String CURRENT_ITEM_MUSIC = "3";
    public static String CURRENT_ITEM_COMIC = "4";
    public static String CURRENT_ITEM_SPECIAL = "5";
    public static String CURRENT_ITEM_VARIETY = "5";
    public static String CURRENT_ITEM_LIVE = "6";
    /**
     * Sent as the CollectionEvent payload by the bottom delete button.
     */
    public static String COLLECTION_DELETE_ISCHECKED = "7";
    /**
     * Static checkbox-mode flag that stays visible outside this instance. onCreate resets it to
     * false so a new screen never opens in delete mode.
     */
    public static boolean isShowChcekBox=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println(TAG + ":onCreate");
        setContentView(ResourcesUtil.getLayout("layout_collection_detail"));
        isShowChcekBox=false;
        mCollectionTopBack = (LinearLayout)findViewById(ResourcesUtil.getId("collection_top_back"));
        mCollectionTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCollectionTopdelete = (LinearLayout)findViewById(ResourcesUtil.getId("collection_top_delete"));
        mColllectionBottom = (LinearLayout)findViewById(ResourcesUtil.getId("collection_bottom_layout"));
        mCollectionAllChecked = (TextView)findViewById(ResourcesUtil.getId("bottom_all_checked"));
        mCollectionAllChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the current pager index as a string, for example "2" while the read tab is
                // showing. This matches the CURRENT_ITEM_* values.
                EventBus.getDefault().post(new CollectionEvent(mTabPager.getCurrentItem()+""));
            }
        });
        mCollectionDelete = (TextView)findViewById(ResourcesUtil.getId("bottom_all_delete"));
        mCollectionDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CollectionEvent(COLLECTION_DELETE_ISCHECKED));
            }
        });

        mCollectionTopdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode and shows or hides the bottom bar to match. A
                // "showCheckBox" event is posted either way, so receivers must read isShowChcekBox
                // for the new state.
                isShowChcekBox = !isShowChcekBox;
                if(isShowChcekBox){
                    mColllectionBottom.setVisibility(View.VISIBLE);
                }else{
                    mColllectionBottom.setVisibility(View.GONE);
                }
                EventBus.getDefault().post(new CollectionEvent("showCheckBox"));
            }
        });

        // Tab order fixes the pager indices. Only the first tab sets focus "1", so selectIndex
        // ends up 0.
        ArrayList<CollectionTabInfo> collectionTabs = new ArrayList<>();
        CollectionTabInfo info = new CollectionTabInfo();
        info.setName("视频");
        Action a = new Action();
        a.setType("collectionVideo");
        info.setAction(a);
        info.setFocus("1");
        collectionTabs.add(info);

        CollectionTabInfo info1 = new CollectionTabInfo();
        info1.setName("漫画");
        Action b = new Action();
        b.setType("collectionCartoon");
        info1.setAction(b);
        collectionTabs.add(info1);

        CollectionTabInfo info2 = new CollectionTabInfo();
        info2.setName("阅读");
        Action c = new Action();
        c.setType("collectionRead");
        info2.setAction(c);
        collectionTabs.add(info2);

        CollectionTabInfo info3 = new CollectionTabInfo();
        info3.setName("音乐");
        Action d = new Action();
        d.setType("collectionMusic");
        info3.setAction(d);
        collectionTabs.add(info3);

        CollectionTabInfo info4 = new CollectionTabInfo();
        info4.setName("动画");
        Action e = new Action();
        e.setType("collectionComic");
        info4.setAction(e);
        collectionTabs.add(info4);

        CollectionTabInfo info5 = new CollectionTabInfo();
        info5.setName("综艺");
        Action f = new Action();
        f.setType("collectionVariety");
        info5.setAction(f);
        collectionTabs.add(info5);

        initView(this, collectionTabs, savedInstanceState);
    }


    /**
     * Does nothing for a null or empty list. Otherwise it builds one radio button and one fragment
     * per tab, in the same order, so button i and page i always match.
     */
    private void initView(Context context, ArrayList<CollectionTabInfo> tabs, Bundle savedInstanceState) {
        if (tabs != null) {
            final int size = tabs.size();
            if (size > 0) {
                RadioGroup rg = (RadioGroup) findViewById(ResourcesUtil.getId("rgMainHead"));
                mTabPager = (TabPager) findViewById(ResourcesUtil.getId("flMainTabFrame"));
                // FragmentPagerAdapter tags its fragments with the container id. A stable id lets
                // fragments restored under it be found again instead of being added twice.
                mTabPager.setId(ResourcesUtil.getId("flMainTabFrame"));

                mTabPager.setScrollContainer(false);

                final List<BaseFragment> frags = new ArrayList<BaseFragment>();
                for (int x = 0; x < size; x++) {
                    // Copies the loop counter into a final so each listener captures its own tab's
                    // index.
                    final int index = x;
                    CollectionTabInfo tab = tabs.get(x);
                    RadioButton rb = (RadioButton) LinearLayout.inflate(context, ResourcesUtil.getLayout("collection_tab_head_item"), null);

                    // If several tabs were marked "1", the last one would win, because each match
                    // overwrites selectIndex.
                    if ("1".equals(tab.getFocus())) {
                        selectIndex = x;
                    }

                    rb.setText(tab.getName());
                    rb.setTextColor(Color.parseColor("#666666"));
                    rb.setBackgroundResource(ResourcesUtil.getDrawableId("collection_radiobutton_bg"));
                    int height = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("service_tab_height"));
                    RadioGroup.LayoutParams layoutParam = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            height);
                    layoutParam.weight = 1;
                    // A tap sets selectIndex as well as the page. The check listener below changes
                    // only the page and the text colour.
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectIndex = index;
                            mTabPager.setCurrentItem(index);
                        }
                    });

                    // Checking a button moves the pager and turns its text purple. The button the
                    // group unchecks goes back to grey.
                    rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                mTabPager.setCurrentItem(index);
                                buttonView.setTextColor(Color.parseColor("#796cf4"));
                            } else {
                                buttonView.setTextColor(Color.parseColor("#666666"));
                            }
                        }
                    });
                    rg.addView(rb, layoutParam);

                    rb.setTag(tab.getAction());
                    // Every fragment is created up front, and the adapter only returns them by
                    // index.
                    frags.add(FragmentFactory.createFragment(context, tab.getAction()));
                }
                mTabPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int i) {
                        return frags.get(i);
                    }

                    @Override
                    public int getCount() {
                        return frags.size();
                    }
                });

                // Checking the button moves the pager through its listener. With saved state, a
                // "TAB" entry picks the button, and a missing entry falls back to selectIndex.
                if (savedInstanceState == null) {
                    ((RadioButton) rg.getChildAt(selectIndex)).setChecked(true);
                } else {
                    ((RadioButton) rg.getChildAt(savedInstanceState.getInt("TAB", selectIndex))).setChecked(true);
                }

                // Moves the pager to selectIndex even after restoring, and that may differ from
                // the restored checked button.
                mTabPager.setCurrentItem(selectIndex);
            }
        }
    }


    /**
     * Only logs. The incoming intent is neither stored nor used.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println(TAG + ":onNewIntent");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
