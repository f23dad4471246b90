/*
 * Runs the personal "mine" screen: it shows the user's login state and profile, routes taps on
 * list rows to activities or fragments, and drives the download, install and launch of one
 * external app through a single button. onCreateView looks up the views and then calls
 * initMiguZone, initListener, refreshLoginState and a silent checkUpgrade, in that order. The
 * download button's label is the shared state: refreshDownloadStatus and the download listener
 * write it, and the click handler reads it to pick an action. localApkString carries the finished
 * APK path to the install branch. mDialogFlat stops a second visible update check from starting
 * while one of its dialogs is up.
 */
package com.garvezo.openx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;
import cn.emagsoftware.util.AsyncWeakTask;
import cn.emagsoftware.util.CodeException;
import cn.emagsoftware.util.LogManager;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.bean.MiguZoneInfo;
import com.garvezo.openx.eventEntity.DownloadEvent;
import com.garvezo.openx.eventEntity.UpdateEvent;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.activity.CollectionActivity;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.activity.HistoryActivity;
import com.garvezo.openx.ui.activity.LoginActivity;
import com.garvezo.openx.ui.entity.ClientInfo;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.ui.view.UpdateDialog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 我的
 */
public class MineFragment extends BaseFragment{
    /**
     * Log tag that getPackageName prefixes to its log output.
     */
    private static final String TAG = "MiguYuLe-MineFragment";
    public static final String OPENXSERVERID = "-1";
    public static final String OPENXIMGURL = "drawable://" + ResourcesUtil.getDrawableId("ic_launcher");
    /**
     * This holds a resource id, not text: ResourcesUtil.getString returns an int here, as its use
     * elsewhere inside int[] button arrays shows.
     */
    public static final int OPENXNAMEID = ResourcesUtil.getString("app_name");


    /**
     * Each call returns a new fragment with no arguments. No instance is cached.
     */
    public static MineFragment getInstance(){
        return new MineFragment();
    }

    /**
     * Row containers found in onCreateView. initListener attaches the click and touch behaviour to
     * them.
     */
    private LinearLayout mine_check_update, mine_setting, mine_feedback, mine_help, mine_version_info, mine_server, mine_nps;
    private LinearLayout mine_share, mine_collection, mine_download, mine_history, mine_order_record, mine_package_free_opening;
    private ImageView mine_headpic, ivShowLevel;
    private RelativeLayout current_account_layout;
    private TextView mine_login_title, mine_login_content;
    private TextView tv_mine_login, phone_register, tvOrderMember, mine_server_tv;
    private DisplayImageOptions circleOption;
    private View mMineUpdateIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Circular display options with the logged-out placeholder. refreshLoginState uses them
        // when it loads the user's avatar, so they must exist before that call.
        circleOption = ImageLoaderUtil.createCircleDisplayImageOptions(ResourcesUtil.getDrawableId("icon_login_before"), false);

        View view = inflater.inflate(ResourcesUtil.getLayout("layout_mine"),null);
        mine_headpic = (ImageView) view.findViewById(ResourcesUtil.getId("mine_headpic"));
        current_account_layout = (RelativeLayout) view.findViewById(ResourcesUtil
                .getId("current_account_layout"));
        // Drawable built with a corner radius of 4 dp converted to pixels and one colour passed
        // twice. It is stored in btn_bg.
        btn_bg = OpenUtil.getGradientDrawable(0, UIUtil.dip2px(getActivity (), 4), Color.parseColor ("#30C7FF"), Color.parseColor ("#30C7FF"));

        mine_login_title = (TextView) view.findViewById(ResourcesUtil.getId("mine_login_title"));
        mine_login_content = (TextView) view.findViewById(ResourcesUtil.getId("mine_login_content"));
        tv_mine_login = (TextView) view.findViewById(ResourcesUtil.getId("tv_mine_login"));
        ivShowLevel = (ImageView) view.findViewById(ResourcesUtil.getId("ivShowMemberLevel"));
        phone_register = (TextView) view.findViewById(ResourcesUtil.getId("phone_register"));


        mine_package_free_opening = (LinearLayout) view
                .findViewById(ResourcesUtil.getId("mine_package_free_opening"));
        mine_download = (LinearLayout) view.findViewById(ResourcesUtil.getId("mine_download"));
        mine_collection = (LinearLayout) view.findViewById(ResourcesUtil.getId("mine_collection"));
        mine_history = (LinearLayout) view.findViewById(ResourcesUtil.getId("mine_history"));
        mine_share = (LinearLayout) view.findViewById(ResourcesUtil.getId("mine_share"));
        mine_order_record = (LinearLayout) view.findViewById(ResourcesUtil.getId
                ("mine_order_record"));
        mine_setting = (LinearLayout) view.findViewById(ResourcesUtil.getId("mine_setting"));
        mine_help = (LinearLayout) view.findViewById(ResourcesUtil.getId("mine_help"));

        mine_nps = (LinearLayout) view.findViewById(ResourcesUtil.getId("mine_nps"));

        /*我要吐槽*/
        mine_feedback = (LinearLayout) view.findViewById (ResourcesUtil.getId ("mine_feedback"));
        /*检查更新*/
        mine_check_update = (LinearLayout) view.findViewById (ResourcesUtil.getId ("mine_check_update"));
        /*版本信息*/
        mine_version_info = (LinearLayout) view.findViewById (ResourcesUtil.getId ("mine_version_info"));
        /*IM客服*/
        mine_server = (LinearLayout) view.findViewById (ResourcesUtil.getId ("mine_server"));

        // This must be assigned before initMiguZone runs, because refreshDownloadStatus may
        // reattach mIDownloadListener to it for a running task.
        mDownloadManagerFlow = DownloadManager.Default(getActivity());
        mDownloadZoneBtn = (Button)view.findViewById(ResourcesUtil.getId("download_zone_btn"));
        /*版本更新提示*/
        mMineUpdateIndicator = view.findViewById(ResourcesUtil.getId("mine_check_update_indicate"));
        // initListener runs before refreshLoginState, so the avatar click listener set by
        // refreshLoginState replaces the plain login one set in initListener.
        initMiguZone();
        initListener();
        refreshLoginState();
        // Silent check: only the update indicator changes, and no dialog is shown and mDialogFlat
        // is not touched.
        checkUpgrade(getContext(), true);
        return view;
    }
    /**
     * Sets the button's starting label from the stored task, then installs a click handler that
     * branches on whatever label is currently shown.
     */
    private void initMiguZone(){
        refreshDownloadStatus();
        mDownloadZoneBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The visible label is the only state this handler reads. Any text other than the
                // five it checks makes the tap do nothing.
                String content = ((Button)view).getText().toString();
                if ("下载".equals(content) || "重试".equals(content) || "继续".equals(content)) {
                    // The value "1" means the user asked to be warned before downloading over
                    // mobile data. Any other value, including none, skips the warning.
                    String value = DataStore.getInternalData(getActivity(),DataStore.SWITCH_TYPE_DOWNLOAD_TIP);/*获取移动数据的下载开关设置*/
                    if ("1".equals(value)) {/*提示*/
                        TelephonyMgr tel = new TelephonyMgr();
                        NetworkInfo networkInfo = tel.getActiveNetworkInfo(getActivity());
                        // If there is no active network, networkInfo is null and the code takes
                        // the else branch, so the download starts without a prompt.
                        if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {/*非wifi下*/
                            DialogManager.showAlertDialog(
                                    getActivity(),ResourcesUtil.getString("generic_dialog_title_tips"),
                                    ResourcesUtil.getString("network_type_download_tip"),
                                    new int[]{
                                            ResourcesUtil.getString("network_type_download_tip_yes"),
                                            ResourcesUtil.getString("network_type_download_tip_no")
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Only the positive button starts the download. The
                                            // negative button just lets the dialog close.
                                            if (which ==
                                                    DialogInterface.BUTTON_POSITIVE){// 去下载
                                                // The download id set here is the same fixed id that
                                                // refreshDownloadStatus looks up. The two must stay
                                                // equal, or a later visit will not find this task.
                                                Request request = new Request();
                                                request.rqDownloadId = "miguzone";
                                                request.rqContentId = "miguzone";
                                                request.rqDescription = "cn.migu.miguhui";
                                                request.rqTitle = "咪咕Zone";
                                                request.rqIcon = MiguZoneInfo.miguZoneIcon;
                                                request.rqUrl = MiguZoneInfo.miguZoneDownUrl;
                                                request.rqMiniType = "mime_type_apk";
                                                mDownloadManagerFlow.start(request, mIDownloadListener);
                                                // The label changes at once, before the listener's
                                                // onRunning confirms it. Another tap then finds an
                                                // unhandled label and does nothing.
                                                mDownloadZoneBtn.setText("下载中");
                                            }
                                        }
                                    }, true, false);
                        } else {/*wifi网络下*/
                            Request request = new Request();
                            request.rqDownloadId = "miguzone";
                            request.rqContentId = "miguzone";
                            request.rqDescription = "cn.migu.miguhui";
                            request.rqTitle = "咪咕Zone";
                            request.rqIcon = MiguZoneInfo.miguZoneIcon;
                            request.rqUrl = MiguZoneInfo.miguZoneDownUrl;
                            request.rqMiniType = "mime_type_apk";
                            mDownloadManagerFlow.start(request, mIDownloadListener);
                            mDownloadZoneBtn.setText("下载中");
                        }
                    } else {/*无提示，不需要考虑wifi环境*/
                        // With the warning turned off, the network type is never checked. The
                        // request is the same as in the other two branches.
                        Request request = new Request();
                        request.rqDownloadId = "miguzone";
                        request.rqContentId = "miguzone";
                        request.rqDescription = "cn.migu.miguhui";
                        request.rqTitle = "咪咕Zone";
                        request.rqIcon = MiguZoneInfo.miguZoneIcon;
                        request.rqUrl = MiguZoneInfo.miguZoneDownUrl;
                        request.rqMiniType = "mime_type_apk";
                        mDownloadManagerFlow.start(request, mIDownloadListener);
                        mDownloadZoneBtn.setText("下载中");
                    }
                } else if ("安装".equals(content)) {/*安装*/
                    // localApkString is set only by refreshDownloadStatus for a successful task or
                    // by the listener's onFinish. If neither has run, the tap is ignored.
                    if(!TextUtils.isEmpty(localApkString)){
                        PackagerManager.install(getActivity(), localApkString);
                    }
                } else if("打开".equals(content)){/*打开*/
                    // The launch happens only if the package is really present. Otherwise the tap
                    // does nothing and the label stays as it is.
                    if(PackagerManager.isPackageInstalled(getActivity(), "cn.migu.miguhui")){
                        PackagerManager.openApp(getActivity(), "cn.migu.miguhui");
                    }
                }
            }
        });
    }
    /**
     * Maps the stored task for the fixed download id onto the button label. If no task is stored,
     * or the task is in none of the checked states, the label is left as the layout defined it.
     * The installed check comes first, so a paused or finished task still shows "open" once the
     * package is on the device.
     */
    private void refreshDownloadStatus(){
        DAOHelper helper = DAOHelper.Default(getActivity());
        DownloadTaskInfo task = helper.queryDownloadTaskByDownloadId("miguzone");
        if(task != null){
            if(task.isInstalled() || PackagerManager.isPackageInstalled(getActivity(), "cn.migu.miguhui")){
                mDownloadZoneBtn.setText("打开");
            }else{
                if(task.isPause()){
                    mDownloadZoneBtn.setText("继续");
                }else if(task.isRunning()){
                    // A running task has no listener from this fragment yet, so it is reattached
                    // here. Later stop, finish and error callbacks can then update the label.
                    mDownloadManagerFlow.addListener(task.dlDownloadId, mIDownloadListener);
                    mDownloadZoneBtn.setText("下载中");
                }else if(task.isSuccess()){
                    localApkString = task.dlDestination;
                    mDownloadZoneBtn.setText("安装");
                }
            }
        }
    }

    /**
     * Gives pressed feedback by setting the view to half opacity on press and full opacity on
     * release or cancel.
     */
    private class MyOnTouchLinstener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction ()) {
                case MotionEvent.ACTION_DOWN:
                    ViewCompat.setAlpha (view, 0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ViewCompat.setAlpha (view, 1.0f);
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires after the alpha change.
            return false;
        }
    }

    /**
     * Wires every row and login control. The avatar listener set here is only a default, because
     * refreshLoginState replaces it.
     */
    private void initListener() {
        mine_headpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent login = new Intent(getActivity(), LoginActivity.class);
                // Login is started for a result with request code 0. The order and membership rows
                // use a different code for the same activity.
                startActivityForResult(login,0);
            }
        });
        mine_headpic.setOnTouchListener (new MyOnTouchLinstener ());
        tv_mine_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent login = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(login,0);
            }
        });
        tv_mine_login.setOnTouchListener (new MyOnTouchLinstener ());
        phone_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration opens in GenericActivity. The action type selects the content, and
                // the three boolean extras turn off share, search and download.
                Action action = new Action();
                action.setType("user_register");
                Intent intent = new Intent();
                intent.putExtra("EXTRA_TITLE_NAME",
                        ResourcesUtil.getRString("register"));
                intent.putExtra("EXTRA_ACTION", action);
                intent.putExtra("EXTRA_ACTION_SHARE", false);
                intent.putExtra("EXTRA_ACTION_SEARCH", false);
                intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
                intent.setClass(getActivity(), GenericActivity.class);
                startActivity(intent);
            }
        });
        phone_register.setOnTouchListener (new MyOnTouchLinstener ());

        mine_package_free_opening.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                go2MembershipInterests();
            }
        });
        mine_package_free_opening.setOnTouchListener (new MyOnTouchLinstener ());

        mine_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                go2DownloadManager(false);
            }
        });
        mine_download.setOnTouchListener (new MyOnTouchLinstener ());

        mine_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share link is a fixed prefix plus LoginRegisterUtil.sAppId. The two empty
                // arguments pass no text for those parameters, and show(v) receives the tapped
                // row.
                MyShare myShare= new MyShare(getActivity (), ResourcesUtil
                        .getRString("app_name"), "", "", "http://share.example/h5/api/h5/"
                        + LoginRegisterUtil.sAppId,"client");
                // 分享的ContentURL 和图像，是否应该统一
                myShare.show(v);
            }
        });
        mine_share.setOnTouchListener (new MyOnTouchLinstener ());

        mine_order_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A logged-in user goes straight to the order query. Anyone else gets a confirm
                // dialog whose positive button opens login.
                if (LoginRegisterUtil.hasLogin()) {
                    Action action = new Action();
                    action.setType("order");
                    FragmentFactory.startFragment(getActivity(), action, ResourcesUtil.getRString("order_query"));
                } else {
                    DialogManager.showAlertDialog(getActivity(), "提示", ResourcesUtil.getRString("use_need_login_alert"),
                            new String[]{"确定", "取消"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case Dialog.BUTTON_POSITIVE:
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            // The positive button starts login for a result with
                                            // this request code. The negative button only
                                            // dismisses the dialog.
                                            startActivityForResult(intent, 10086);
                                            break;
                                        case Dialog.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                   }
                                }
                            }, false, false);
                }
            }
        });
        mine_order_record.setOnTouchListener (new MyOnTouchLinstener ());

        mine_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Action action = new Action();
                action.setType("setting");
                Intent intent = new Intent();
                intent.putExtra("EXTRA_TITLE_NAME", ResourcesUtil
                        .getRString("setting_title"));
                intent.putExtra("EXTRA_ACTION", action);
                intent.putExtra("EXTRA_ACTION_SHARE", false);
                intent.putExtra("EXTRA_ACTION_SEARCH", false);
                intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
                intent.setClass(getActivity(), GenericActivity.class);
                startActivity(intent);
            }
        });
        mine_setting.setOnTouchListener (new MyOnTouchLinstener ());

        mine_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // The help page is a web-content fragment. Its URL comes from
                    // EmagApplication.mHelpUrl and its title from a string resource.
                    Action action = new Action();
                    DataFieldUtil.Item date = new DataFieldUtil.Item();
                    date.put("url", EmagApplication.mHelpUrl);
                    date.put("EXTRA_TITLE_NAME", getString(ResourcesUtil
                            .getString("setting_help_title")));
                    action.setType("custom_web_content");
                    action.setData(date);
                    FragmentFactory.startFragment(getActivity(), action, "");
            }
        });
        mine_help.setOnTouchListener (new MyOnTouchLinstener ());


        /*NPS调研*/
        mine_nps.setVisibility (View.VISIBLE);

        // A user who is not logged in gets only the login check. A logged-in user opens a
        // web-content fragment built like the help one.
        mine_nps.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                if(!LoginRegisterUtil.hasLogin ()){
                   LoginRegisterUtil.checkLogin (getActivity ());
                } else {
                    Action action = new Action ();
                    DataFieldUtil.Item date = new DataFieldUtil.Item ();
                    date.put ("url", "http://plaza.example/gamecms/questionnaireH5/researchPage");
                    date.put ("EXTRA_TITLE_NAME", getString (ResourcesUtil
                            .getString ("setting_nps_title")));
                    date.put ("isNps", "yes");/*标识当前页面用来调用jsAPI，就是为了知道调用完关闭时刷新*/
                    action.setType ("custom_web_content");
                    action.setData (date);
                    FragmentFactory.startFragment (getActivity (), action, "");
                }
            }

        });
        mine_nps.setOnTouchListener (new MyOnTouchLinstener ());

        /*我要吐槽*/
        mine_feedback.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // This row uses checkLogin's boolean result as its gate. The other rows test
                // hasLogin first and ignore what checkLogin returns.
                if (LoginRegisterUtil.checkLogin (getActivity ())) {
                    Action action = new Action ();
                    action.setType ("questionnaire");
                    startFragment (action, "");
                }
            }
        });
        mine_feedback.setOnTouchListener (new MyOnTouchLinstener ());


        /*检查更新*/
        mine_check_update.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // A visible check. Unlike the silent one, it is skipped while mDialogFlat is
                // non-null.
                checkUpgrade(getActivity (), false);
            }
        });
        mine_check_update.setOnTouchListener (new MyOnTouchLinstener ());

        /*咪咕客服*/
        mine_server.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                if (!LoginRegisterUtil.hasLogin ()) {
                    LoginRegisterUtil.checkLogin (getActivity ());
                } else {
                    Action action = new Action ();
                    action.setType ("imServer");
                    action.setWhat (1);
                    // The action opens through startFragment, with the type selecting the content
                    // and setWhat passing 1.
                    startFragment (action, "");
                }
            }
        });

        /*版本信息*/
        mine_version_info.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                Action action = new Action ();
                action.setType ("versionInfo");
                // This row needs no login. It opens the fragment selected by its action type.
                startFragment (action, "");
            }
        });

        mine_collection.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                if (!LoginRegisterUtil.hasLogin ()) {
                    LoginRegisterUtil.checkLogin (getActivity ());
                } else {
                    Intent intent = new Intent ();
                    intent.setClass (getActivity (), CollectionActivity.class);
                    // Collections open only for a logged-in user. Otherwise only the login check
                    // runs.
                    startActivity (intent);
                }

            }
        });
        mine_collection.setOnTouchListener (new MyOnTouchLinstener ());

        mine_history.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {


                // History needs no login and opens its activity directly.
                Intent intent = new Intent ();
                intent.setClass (getActivity (), HistoryActivity.class);
                startActivity(intent);
            }
        });
        mine_history.setOnTouchListener (new MyOnTouchLinstener ());
    }
    /**
     * Non-null while an update-check dialog from checkUpgrade is showing: first the progress
     * dialog, then, after a failure, the old reference until the error alert is dismissed. While
     * it is set, visible checks do not start.
     */
    public Dialog mDialogFlat = null;
    /**
     * Gates on getUser() being non-null rather than on hasLogin. Without a user, it shows the same
     * login-required dialog as the order row.
     */
    private void go2MembershipInterests() {
        if (LoginRegisterUtil.getUser () != null) {
            Action action = new Action ();
            action.setType ("memberDetail");
            action.setWhat (1);
            startFragment (action, "");
        } else {
            DialogManager.showAlertDialog(getActivity(), "提示", ResourcesUtil.getRString("use_need_login_alert"),
                    new String[]{"确定", "取消"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivityForResult(intent, 10086);
                                    break;
                                case Dialog.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }, false, false);
        }
    }

    /**
     * 打开下载管理页面
     *
     * @param isSingleMusic ：true :打开单曲下载管理器，false:全部下载管理器
     */
    public void go2DownloadManager(Boolean isSingleMusic) {
        // When isSingleMusic is true, setWhat(2) selects the single-item manager; otherwise no
        // value is set. The parameter is a boxed Boolean and is unboxed here, so it must not be
        // null.
        Action action = new Action();
        action.setType("DownloadManager");
        if (isSingleMusic) {
            action.setWhat(2);
        }
        Intent intent = new Intent();
        intent.putExtra("EXTRA_TITLE_NAME", ResourcesUtil
                .getRString("title_download_manager"));
        intent.putExtra("EXTRA_ACTION", action);
        intent.putExtra("EXTRA_ACTION_SEARCH", false);
        intent.putExtra("EXTRA_ACTION_SHARE", false);
        intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
        intent.setClass(getActivity(), GenericActivity.class);
        startActivity(intent);
        // The transition override is applied right after startActivity, so it affects the opening
        // of GenericActivity.
        getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"),
                ResourcesUtil.getAnim("push_right_out"));
    }
    /**
     * @param context
     * @return 当前应用的版本号
     */
    public static String getAppVersionName(Context context) {
        // Returns "" when the version name is null or empty. It also returns "" when the lookup
        // throws, because versionName keeps its initial value and the exception is only logged.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * @param context
     * @return 获取当前应用的包名
     */
    public static String getPackageName(Context context) {
        // Returns the context's package name and logs it. Like getAppVersionName, it returns ""
        // when the value is empty or an exception is caught.
        String PackageName = "";
        try {
            PackageName = context.getPackageName();
            OpenUtil.log(TAG + "---PackageName", PackageName);
            if (PackageName == null || PackageName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return PackageName;
    }


    private Dialog updateDialog = null;
    private ArrayList<Dialog> mDialogs = new ArrayList<>();
    /**
     * Holds the most recent check task. Each checkUpgrade call that passes the guard replaces it.
     */
    private AsyncWeakTask<Object,Integer,Object> mCheckVersionTask;

    /**
     * Fetches the latest client info in the background. With withoutUI, the only effect is to show
     * or hide the update indicator and post an UpdateEvent. Without it, a progress dialog is
     * shown, and the result is then an update dialog, a "no update" toast, or an error alert. The
     * guard lets silent checks always run, and starts a visible check only when mDialogFlat is
     * null.
     */
    public void checkUpgrade(final Context context, final boolean withoutUI) {
        if (withoutUI || mDialogFlat == null) {
            mCheckVersionTask = new AsyncWeakTask<Object,Integer,Object>() {
                // Created only for visible checks. It stays null in silent mode, which is why
                // every later use of it sits behind a withoutUI test.
                Dialog pDialog = null;/*进度条对话框*/
                // Set only by the progress dialog's dismiss listener, so it turns true only when
                // the dialog is closed before the task has finished.
                boolean isCancelled = false;/*用户手动是否取消对话框*/
                @Override
                protected void onPreExecute(Object[] objs) {
                    super.onPreExecute(objs);
                    if(!withoutUI) {
                        pDialog = DialogManager.showProgressDialog(context, "提示", "正在检查版本信息....", null, null, true, false);
                        // Recording the dialog blocks further visible checks until it is
                        // dismissed.
                        mDialogFlat = pDialog;
                        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isCancelled = true;
                                mDialogFlat = null;
                            }
                        });
                    }

                }
                @Override
                protected Object doInBackgroundImpl(Object... arg0) throws Exception {
                    // onPostExecute treats any non-null result as an available update and casts it
                    // to ClientInfo. A null result means there is nothing newer.
                    return NetManager.getLastestClientInfo(getActivity());
                }
                @Override
                protected void onPostExecute(Object[] objs, Object result) {
                    super.onPostExecute(objs, result);
                    // Silent mode ends here whatever the result. It never reaches the dialog code
                    // below, where pDialog would be null.
                    if (withoutUI){/*静默检查*/
                        if(result != null){
                            mMineUpdateIndicator.setVisibility(View.VISIBLE);
                            EventBus.getDefault().post(new UpdateEvent());
                        }else{
                            mMineUpdateIndicator.setVisibility(View.INVISIBLE);
                        }
                        return;
                    }

                    // If the user closed the progress dialog, its listener has already cleared
                    // mDialogFlat, so the result is dropped without showing anything.
                    if(isCancelled){
                        return;
                    }
                    // The listener is removed before dismissing, so this programmatic close does
                    // not mark the check as cancelled. mDialogFlat is then cleared directly.
                    pDialog.setOnDismissListener(null);
                    pDialog.dismiss();
                    mDialogFlat = null;
                    if (result != null) {
                        UpdateDialog updateDialog = new UpdateDialog(MineFragment.this.getActivity ());
                        updateDialog.checkClientUpdate(MineFragment.this.getActivity(), (ClientInfo) result, false);
                    } else {
                        ToastManager.showLong(MineFragment.this.getActivity (), "没有更新");
                    }
                }
                @Override
                protected void onException(Object[] objs, Exception e) {
                    // Silent failures are ignored. A user-cancelled visible check also shows
                    // nothing.
                    if(withoutUI) {
                        return;
                    }
                    if(isCancelled){
                        return;
                    }
                    pDialog.setOnDismissListener(null);
                    pDialog.dismiss();
                    // An IO failure gets the network-error message, and any other failure gets a
                    // generic error message. Either alert clears mDialogFlat only when it is
                    // dismissed, so visible checks stay blocked until then.
                    if (e instanceof CodeException && ((CodeException) e).getCode() == NetManager.CODE_IOEXCEPTION) {
                        Dialog dialog = DialogManager.showAlertDialog(context, ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("login_tip_net_error"), new int[]{ResourcesUtil.getString("generic_dialog_btn_confirm")}, null, true, false);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mDialogFlat = null;
                            }
                        });
                    } else {
                        LogManager.logE(AboutFragment.class, "check client update failed", e);
                        Dialog dialog = DialogManager.showAlertDialog(context, ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("registeruser_tip_error"), new int[]{ResourcesUtil.getString("generic_dialog_btn_confirm")}, null, true, false);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mDialogFlat = null;
                            }
                        });
                    }
                }
            };
            mCheckVersionTask.execute("");
        }
    }
    /**
     * Rounded blue background created in onCreateView.
     */
    Drawable btn_bg;

    /**
     * Login and order changes, and a changed avatar, all lead to the same full redraw of the
     * header through refreshLoginState.
     */
    @Override
    protected void onRefresh(String refreshType, Bundle b) {
        if ("loginStateChanged".equals(refreshType) || "orderStateChanged".equals(refreshType)) {
            refreshLoginState();
        }
        if ("userIconChanged".equals(refreshType)){/*个人中心修改了用户图像*/
            refreshLoginState();
        }
    }

    /**
     * 修改登录状态
     */
    private void refreshLoginState() {
        // Redraws the header from LoginRegisterUtil.getUser(). A non-null user gets the logged-in
        // layout, and null gets the logged-out one. Each branch sets its own avatar click target.
        if (LoginRegisterUtil.getUser() != null) {
            if (!TextUtils.isEmpty(LoginRegisterUtil.getUser().getUserIcon())) {
                // A non-empty icon URL is loaded into the avatar as a circle. Without one, the
                // logged-in background drawable is used instead.
                ImageLoaderUtil.getInstance().loadImage(LoginRegisterUtil.getUser().getUserIcon(), mine_headpic, circleOption);/*已设置用户头像*/
            } else {/*已登录 && 未设置用户头像*/
                mine_headpic.setBackgroundDrawable(ResourcesUtil.getDrawable("icon_login_after"));
            }
            // Once logged in, tapping the avatar opens the avatar settings fragment instead of
            // login.
            mine_headpic.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    Action action = new Action();
                    action.setType("userIconSetting");
                    startFragment(action, "");
                }
            });
            // The login and register block is hidden for a logged-in user. The logged-out branch
            // shows it again.
            current_account_layout.setVisibility (View.GONE);
            mine_login_title.setText(LoginRegisterUtil.getUser().getMsisdn());
            // An empty package name shows the no-package message. Otherwise the name is inserted
            // into the format string from the member tip resource.
            if (TextUtils.isEmpty(LoginRegisterUtil.getUser().getPackageName())) {
                mine_login_content.setText(ResourcesUtil.getRString("member_no_unorderable_package"));
            } else {
                String tipFormat = ResourcesUtil.getRString("member_migu_tip");
                String tip = String.format(tipFormat, LoginRegisterUtil.getUser().getPackageName());
                mine_login_content.setText(tip);
            }
            String interestIcon = LoginRegisterUtil.getUser().getInterestIcon();
            // The level icon is shown only when an icon URL exists. Its visibility is not changed
            // when the URL is empty.
            if (!TextUtils.isEmpty(interestIcon)) {
                ivShowLevel.setVisibility(View.VISIBLE);
                ImageLoaderUtil.getInstance().loadImage(interestIcon, ivShowLevel);
            }
        } else {
            // Restores the login target for the avatar, replacing the settings listener a
            // logged-in redraw may have set.
            mine_headpic.setClickable(true);
            mine_headpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(login,0);
                }
            });
            // Clearing the image removes any avatar loaded earlier, so the logged-out background
            // drawable set below is what shows.
            mine_headpic.setImageDrawable(null);
            ivShowLevel.setVisibility(View.GONE);
            mine_headpic.setBackgroundDrawable(ResourcesUtil.getDrawable("icon_login_before"));
            current_account_layout.setVisibility (View.VISIBLE);
            mine_login_title.setText(ResourcesUtil.getRString("app_name"));
            mine_login_content.setText("登录后享受更多服务");
        }
    }

    @Override
    protected String[] getRefreshTypes() {
        // Lists the same three refresh types that onRefresh reacts to.
        return new String[]{"loginStateChanged", "userIconChanged", "orderStateChanged"};
    }
    /**
     * 下载miguzone
     */
    private DownloadManager mDownloadManager;
    /**
     * The download manager used for the external app. It starts its requests and reattaches its
     * listener.
     */
    private DownloadManager mDownloadManagerFlow;

    private String downloadZoneUrl;
    private Button mDownloadZoneBtn;
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance of this fragment. mHandler sets it when it handles
     * a finish message.
     */
    private static String mDownloadFilePath;
    /**
     * Message codes for mHandler. Only DOWNLOAD_STATUS_FINISH has a case there.
     */
    public static final int DOWNLOAD_STATUS_FINISH = 1;
    public static final int DOWNLOAD_STATUS_FAILT = 2;
    public static final int DOWNLOAD_STATUS_INSUFFICIENT_MEMORY = 3;
    /**
     * Path of the finished APK. The install branch of the button reads it.
     */
    private String localApkString;
    /**
     * A Handler made with no arguments is bound to the Looper of the thread that creates the
     * fragment. The stop and finish callbacks post through it, so button changes run on that
     * thread.
     */
    Handler mHandlerZone = new Handler();
    /**
     * Turns download events into button labels. Progress and pending events are ignored. Running
     * and error events post through mHandler, while stop and finish post through mHandlerZone. The
     * null checks cover callbacks that arrive before onCreateView has found the button.
     */
    private MyDownloadListener mIDownloadListener = new MyDownloadListener(getClass().getName()){
        @Override
        public void onProgress(long current, long total) {}
        @Override
        public void onPending() {}
        @Override
        public void onRunning() {
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    if(mDownloadZoneBtn != null){
                        mDownloadZoneBtn.setText("下载中");
                    }
                }
            });
        }
        @Override
        public void onStop() {
            mHandlerZone.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadZoneBtn != null) {
                        mDownloadZoneBtn.setText("继续");
                    }
                }
            });
        }
        @Override
        public void onFinish(String dlDestination) {
            // The path is stored before the label changes to install, so a tap on that label
            // always finds a path.
            localApkString = dlDestination;
            mHandlerZone.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadZoneBtn != null) {
                        mDownloadZoneBtn.setText("安装");
                    }
                }
            });
        }
        @Override
        public void onError(int error) {
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    mDownloadZoneBtn.setText("重试");
                }
            });
        }
    };
    /**
     * Main message handler. It also serves the running and error callbacks. A finish message
     * carries the file path in obj, which is stored and broadcast as a DownloadEvent.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_STATUS_FINISH:
                    // msg.obj must be a String, because the cast throws for any other type.
                    mDownloadFilePath = (String) msg.obj;
                    EventBus.getDefault ().post (new DownloadEvent (mDownloadFilePath));
                    break;
                default:
                    break;
            }
        }
    };
}
