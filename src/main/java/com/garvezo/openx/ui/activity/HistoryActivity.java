/*
 * Shows viewing history as five tabs: video, cartoon, read, music and comic. Each tab is a
 * fragment built by FragmentFactory from an Action type and paged by a TabPager under a row of
 * radio buttons. Clicking or checking a radio button moves the pager, and checking also recolors
 * its text. The top delete icon toggles the static isShowCheck flag and the bottom bar. That icon,
 * select-all and delete reach the tab fragments only by posting HistoryEvent messages on the
 * default EventBus. Because isShowCheck is static, it is reset on back and in onDestroy.
 */
package com.garvezo.openx.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvezo.openx.bean.HistoryTabInfo;
import com.garvezo.openx.eventEntity.HistoryEvent;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.fragment.BaseFragment;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.ui.tools.apdapterview.TabPager;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HistoryActivity extends BaseActivity {
    public static final String TAG = "HistoryActivity";
    private TabPager mTabPager;
    /**
     * Tab positions as strings, matching the order initTabs adds them: video 0 through comic 4.
     * Select-all posts the current position in this form.
     */
    public static String CURRENT_ITEM_VIDEO = "0";
    public static String CURRENT_ITEM_CARTOON = "1";
    public static String CURRENT_ITEM_READ = "2";
    public static String CURRENT_ITEM_MUSIC = "3";
    public static String CURRENT_ITEM_COMIC = "4";
    public static String HISTORY_DELETE_ISCHECKED = "7";
    /**
     * Position of the tab to show first. It comes from the tab whose focus is "1" and is updated
     * on tab clicks.
     */
    private int selectIndex;
    private View tabWrapper;
    private DataFieldUtil.Item pushItem;
    private ImageView ivBack;
    /**
     * Static, so its value outlives this activity unless reset. The back button and onDestroy both
     * set it to false.
     */
    public static boolean isShowCheck = false;
    private ImageView mHistoryTopdelete;

    /**
     * Posted as the HistoryEvent text when the delete button is tapped.
     */
    public static final String COLLECTION_DELETE_ISCHECKED = "delete_checked";
    private TextView mHistoryAllChecked;
    private TextView mHistoryDelete;
    private RelativeLayout mHistoryBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("layout_history_main"));
        mHistoryTopdelete = (ImageView) findViewById(ResourcesUtil.getId("ivHistoryDelete"));
        ivBack = (ImageView) findViewById(ResourcesUtil.getId("ivHistoryBack"));
        mHistoryBottom = (RelativeLayout) findViewById(ResourcesUtil.getId("rlBottom"));
        mHistoryAllChecked = (TextView) findViewById(ResourcesUtil.getId("btnDeleteAll"));
        mHistoryDelete = (TextView) findViewById(ResourcesUtil.getId("btnDelete"));
        mHistoryTopdelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips edit mode, and the bottom bar's visibility follows it. showCheckBox is
                // posted on every press, whichever way the flag went.
                isShowCheck = !isShowCheck;
                if (isShowCheck) {
                    mHistoryBottom.setVisibility(View.VISIBLE);
                } else {
                    mHistoryBottom.setVisibility(View.GONE);
                }
                de.greenrobot.event.EventBus.getDefault().post(new HistoryEvent("showCheckBox"));
            }
        });
        mHistoryAllChecked.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the pager's current position as text, e.g. "2" while the read tab is
                // shown, so subscribers can tell which tab the select-all applies to.
                de.greenrobot.event.EventBus.getDefault().post(new HistoryEvent(mTabPager.getCurrentItem() + ""));
            }
        });
        mHistoryDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                de.greenrobot.event.EventBus.getDefault().post(new HistoryEvent(COLLECTION_DELETE_ISCHECKED));
            }
        });
        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isShowCheck = false;
                finish();
            }
        });
        // Runs after the listeners are wired, passing the saved state so a restored tab can be
        // checked.
        initTabs(savedInstanceState);
    }

    private void initTabs(Bundle b) {
        List<HistoryTabInfo> tabs = new ArrayList<HistoryTabInfo>();
        HistoryTabInfo video = new HistoryTabInfo();
        video.setName("视频");
        Action videoAction = new Action();
        videoAction.setType("historyVideo");
        video.setAction(videoAction);
        // Only the video tab has focus "1", so initView makes it the default first tab.
        video.setFocus("1");
        tabs.add(video);

        HistoryTabInfo cartoon = new HistoryTabInfo();
        cartoon.setName("漫画");
        Action cartoonAction = new Action();
        cartoonAction.setType("historyCartoon");
        cartoon.setAction(cartoonAction);
        tabs.add(cartoon);

        HistoryTabInfo read = new HistoryTabInfo();
        read.setName("阅读");
        Action readAction = new Action();
        readAction.setType("historyRead");
        read.setAction(readAction);
        tabs.add(read);

        HistoryTabInfo music = new HistoryTabInfo();
        music.setName("音乐");
        Action musicAction = new Action();
        musicAction.setType("historyMusic");
        music.setAction(musicAction);
        tabs.add(music);

        HistoryTabInfo comic = new HistoryTabInfo();
        comic.setName("动画");
        Action comicAction = new Action();
        comicAction.setType("historyComic");
        comic.setAction(comicAction);
        tabs.add(comic);
        initView(this, tabs, b);
    }

    /**
     * 创建Tab及对应页面
     */
    private void initView(Context context, List<HistoryTabInfo> tabs, Bundle bundle) {
        // A null or empty tab list returns early, leaving the pager without an adapter.
        if (tabs == null) {
            return;
        }
        final int size = tabs.size();
        if (size <= 0) {
            return;
        }

        RadioGroup radioGroupTitle = (RadioGroup) findViewById(ResourcesUtil.getId("rgMainHead"));
        mTabPager = (TabPager) findViewById(ResourcesUtil.getId("flMainTabFrame"));
        mTabPager.setId(ResourcesUtil.getId("flMainTabFrame"));
        mTabPager.setScrollContainer(false);
        final List<BaseFragment> frags = new ArrayList<BaseFragment>();
        for (int i = 0; i < size; i++) {
            // A final copy of i, so the listeners below capture this tab's position rather than
            // the loop variable.
            final int index = i;
            HistoryTabInfo tab = tabs.get(i);
            RadioButton radios = (RadioButton) LinearLayout.inflate(context,
                    ResourcesUtil.getLayout("collection_tab_head_item"), null);
            if ("1".equals(tab.getFocus())) {
                selectIndex = i;
            }
            radios.setText(tab.getName());
            radios.setTextColor(Color.parseColor("#666666"));
            radios.setBackgroundResource(ResourcesUtil.getDrawableId("collection_radiobutton_bg"));

            int tabHeight = context.getResources().getDimensionPixelSize(
                    ResourcesUtil.getDimen("service_tab_height"));
            LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, tabHeight);
            // Weight 1 on every button splits the group's width evenly, one fifth per tab.
            layoutParam.weight = 1;
            radios.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectIndex = index;
                    mTabPager.setCurrentItem(index);
                }
            });
            // Fires for a user tap and for the setChecked call below: checking moves the pager and
            // applies the accent color. The RadioGroup unchecks the previous button, whose text
            // returns to grey.
            radios.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
            radioGroupTitle.addView(radios, layoutParam);
            radios.setTag(tab.getAction());
            // frags is filled in the same order as the buttons, so adapter position i belongs to
            // the i-th radio button.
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
        // On first launch the focused tab is checked. After recreation, the bundle's TAB int picks
        // the button, falling back to selectIndex when absent.
        if (bundle == null) {
            ((RadioButton) radioGroupTitle.getChildAt(selectIndex)).setChecked(true);
        } else {
            ((RadioButton) radioGroupTitle.getChildAt(bundle.getInt("TAB", selectIndex))).setChecked(true);
        }
        // Checking the button above already moves the pager through its listener, and this call
        // sets the pager to selectIndex once more.
        mTabPager.setCurrentItem(selectIndex);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not read, so the tabs keep their current state.
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        // Resets the static flag so the next history screen starts outside edit mode.
        isShowCheck = false;
        super.onDestroy();
    }
}
