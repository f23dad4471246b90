/*
 * Hosts a configurable page: on first creation it puts a "Main" fragment into custom_main_frame.
 * As the EventCallback for that content, it turns item clicks into navigation by numeric code,
 * opening detail fragments, GenericActivity, login or another instance of itself. Launching
 * requires an extra Bundle keyed by this class's simple name that holds an Item under the same
 * key. When a login started for an H5 page succeeds, onActivityResult opens that page using the
 * Item saved by the last startActivity call.
 */
package com.garvezo.openx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.ixmetia.animation.animationdetail.AnimData;
import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.manager.OrderManager;
import com.garvezo.openx.manager.SimpleDownlManager;
import com.garvezo.openx.parse.BaseInterface;
import com.garvezo.openx.parse.EventCallback;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;

/**
 * 自定义界面
 */
public class CustomUIActivity extends BaseActivity implements EventCallback {
    /**
     * Read from the launching Item's "page" value in onCreate and not used anywhere else.
     */
    private String pageId="";
    /**
     * Last Item passed to startActivity. onActivityResult reuses it to open the H5 page after
     * login.
     */
    private DataFieldUtil.Item mItem;

    /**
     * requestWindowFeature must come before setContentView, which is why it sits between reading
     * the extras and setting the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b=this.getIntent().getBundleExtra(CustomUIActivity.class.getSimpleName());
        pageId=((DataFieldUtil.Item)b.getSerializable(CustomUIActivity.class.getSimpleName())).getValue("page");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.getLayout("custom_main"));
    }

    /**
     * With saved state, the fragment manager has already re-added the earlier fragment, so adding
     * another would stack a duplicate in the frame.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        //hard code
        Action action=new Action();
        action.setType("Main");
        Fragment fragment= FragmentFactory.createFragment(this, action);
        getSupportFragmentManager().beginTransaction()
                .add(ResourcesUtil.getId("custom_main_frame"), fragment).commitAllowingStateLoss();
    }

    /**
     * onUpdateList, onPageSwitch and requestPageContent are accepted but do nothing here.
     */
    @Override
    public void onUpdateList(boolean isRefresh, DataFieldUtil.Item item, BaseInterface.OnDataChangeListener listner) {

    }

    @Override
    public void onPageSwitch(BaseInterface.PageSwitcherInterface switcherInterface, int position) {

    }

    @Override
    public void requestPageContent(BaseInterface.PageSwitcherInterface switcherInterface, DataFieldUtil.Item item) {

    }

    /**
     * Opens a new instance of this activity for the item, packing it in the same nested Bundle
     * layout that onCreate expects.
     */
    @Override
    public void onContentSwitch(View targetView, DataFieldUtil.Item item) {
        Intent intent = new Intent(this, CustomUIActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(CustomUIActivity.class.getSimpleName(), item);
        intent.putExtra(CustomUIActivity.class.getSimpleName(), bundle);
        startActivity(intent);
    }

    /**
     * Picks the destination by the integer code, so the same Item opens different screens per
     * code. Codes 6, 3 and 9 pass targetView as the animation start, and codes with no case are
     * ignored.
     */
    @Override
    public void startActivity(View targetView, int code, DataFieldUtil.Item item) {
        mItem = item;
        Action action;
        switch ((code)) {
            case 6:
                action = new Action();
                action.setType("read_detail");
                AnimDataInfo animDataInfo = new AnimDataInfo();
                AnimData animData = new AnimData();
                animData.setStartInfo(targetView);
                animDataInfo.setAnimData(animData);
                animDataInfo.setData(item);
                action.setData(animDataInfo);
                FragmentFactory.startFragment(this, action, "");
                break;
            // Game detail is opened as a GenericActivity, with search off and share and download
            // on, the same extras BaiduPushIntentActivity uses.
            case 3:
                action = new Action();
                action.setType("GameDetail");
                AnimDataInfo animDataInfo1 = new AnimDataInfo();
                AnimData animData1 = new AnimData();
                animData1.setStartInfo(targetView);
                animDataInfo1.setAnimData(animData1);
                animDataInfo1.setData(item);
                action.setData(animDataInfo1);
                Intent intent = new Intent();
                intent.putExtra("EXTRA_TITLE_NAME", "");
                intent.putExtra("EXTRA_ACTION", action);
                intent.putExtra("EXTRA_ACTION_SEARCH", false);
                intent.putExtra("EXTRA_ACTION_SHARE", true);
                intent.putExtra("EXTRA_ACTION_DOWNLOAD", true);
                intent.setClass(this, GenericActivity.class);
                startActivity(intent);
                overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
                break;
            case 7:
                action = new Action();
                action.setType("Video_Detail");
                action.setData(item);
                FragmentFactory.startFragment(this, action, "");
                break;
            case 8:
                //观动漫详情
                action = new Action();
                action.setType("Comic_Detail");
                action.setData(item);
                FragmentFactory.startFragment(this, action, "");
                break;
            case 9:
                action = new Action();
                action.setType("Cartoon_Detail");
                AnimDataInfo animDataInfo2 = new AnimDataInfo();
                AnimData animData2 = new AnimData();
                animData2.setStartInfo(targetView);
                animDataInfo2.setAnimData(animData2);
                animDataInfo2.setData(item);
                action.setData(animDataInfo2);
                FragmentFactory.startFragment(this, action, "");
                break;
            case 4:
                action = new Action();
                action.setType("Single_Music_Detail");
                action.setData(item);
                FragmentFactory.startFragment(this, action, "", false, true, true);
                break;
            case 5:
                action = new Action();
                action.setType("Album_Detail");
                action.setData(item);
                FragmentFactory.startFragment(this, action, "", false, true, true);
                break;
            // Code 20 decides by the item's "action" value. Any value other than "local:news" or
            // "local:playlist" opens nothing.
            case 20:
                // 按item的action值区分资讯与歌单
                action = new Action();
                String actionValue = item.getValue("action");
                if ("local:news".equals(actionValue)) {
                    action.setType("infoDetail");
                    action.setData(item);
                    FragmentFactory.startFragment(this, action, "");
                } else if ("local:playlist".equals(actionValue)) {
                    //歌单
                    action.setType("songSheetDetail");
                    action.setData(item);
                    FragmentFactory.startFragment(this, action, "");
                }
                break;
            // Search is the only case that sets a what value and a non-empty title, and it ignores
            // the item.
            case 0:
                action = new Action();
                action.setType("search");
                action.setWhat(1);
                FragmentFactory.startFragment(this, action, ResourcesUtil.getRString("title_search"));
                break;
            case 31:
                action = new Action();
                action.setType("varietyDetail");
                action.setData(item);
                FragmentFactory.startFragment(this, action, "");
                break;
            // The download manager is opened in GenericActivity with a titled bar and all three
            // toolbar actions off.
            case 2:
                action = new Action();
                action.setType("DownloadManager");
                Intent searchIntent = new Intent();
                searchIntent.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("title_download_manager"));
                searchIntent.putExtra("EXTRA_ACTION", action);
                searchIntent.putExtra("EXTRA_ACTION_SEARCH", false);
                searchIntent.putExtra("EXTRA_ACTION_SHARE", false);
                searchIntent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
                searchIntent.setClass(this, GenericActivity.class);
                startActivity(searchIntent);
                overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
                break;
            case 15:
                action = new Action();
                action.setType("custom_web_content");

                action.setData(item);
                FragmentFactory.startFragment(this, action, "");
                break;
            // Codes 13 and 21 both open "image_show". They differ only in the title and flags
            // passed to startFragment.
            case 13:
                action = new Action();
                action.setType("image_show");
                action.setData(item);
                FragmentFactory.startFragment(this, action, null, false, true, false);
                break;
            case 14:
                //图片
                action = new Action();
                action.setType("single_image_show");
                action.setData(item);
                FragmentFactory.startFragment(this, action, "", false, true, false);
                break;
            case 21:
                action = new Action();
                action.setType("image_show");
                action.setData(item);
                FragmentFactory.startFragment(this, action, "");
                break;
            case 11:

                // When logged out, login starts with request code 0, which onActivityResult ignores;
                // KEY_LOGIN makes login open the package page when it is not subscribed.
                if (LoginRegisterUtil.getUser() == null) {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    intent1.putExtra(OrderHelper.KEY_LOGIN, OrderHelper.VALUE_LOGIN);
                    startActivityForResult(intent1, 0);
                } else {
                    OrderHelper.jumpToPackageInfo(this, item);
                }
                break;
            // Code 22 closes this page.
            case 22:
                finish();
                break;
            // Opens the H5 page if the user is logged in or the item has a "zwh" value. Otherwise
            // it starts login with request code 10087, which onActivityResult handles.
            case 16:
                if (LoginRegisterUtil.hasLogin() || item.getValue("zwh") != null) {
                    action = new Action();
                    action.setType("h5webpage");
                    action.setData(item);
                    FragmentFactory.startFragment(this, action, "");
                } else {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent1, 10087);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void requestMore(View targetView, DataFieldUtil.Item item) {

    }

    /**
     * 登录成功返回后，打开之前点击的H5页面。
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (10087 == requestCode && 10087 == resultCode) {
            Action action = new Action();
            action.setType("h5webpage");
            action.setData(mItem);
            FragmentFactory.startFragment(this, action, "");
        }
    }

    /**
     * Assumes the application object is an EmagApplication. Both managers are taken from it, not
     * held by this activity.
     */
    @Override
    public SimpleDownlManager getDownloadManager() {
        EmagApplication application=(EmagApplication)getApplication();
        return application.getDownloadManager();
    }

    @Override
    public OrderManager getOrderManager() {
        EmagApplication application=(EmagApplication)getApplication();
        return application.getOrderManager();
    }
}
