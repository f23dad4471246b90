/*
 * Shows a membership screen. A loader fetches the user's current package, the orderable packages
 * and promoted content, fills a header, a package list and a content grid, then swaps a loading
 * view for the inflated layout inside a wrapper. Ordering and upgrading go through a second loader
 * and a background task, which fetch upgrade options or transaction ids before opening a package
 * order dialog. A download button fetches and installs an external app through a download manager;
 * listener callbacks post label changes back through a handler, and the label doubles as the
 * button's state. Refresh events for login, order and avatar changes reload the data or the
 * avatar.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;
import cn.emagsoftware.util.AsyncWeakTask;

import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.bean.MiguZoneInfo;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.loader.MemberDetailLoader;
import com.garvezo.openx.loader.MemberUpLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.activity.CustomUIActivity;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.activity.LoginActivity;
import com.garvezo.openx.ui.entity.MemberContentInfo;
import com.garvezo.openx.ui.entity.MemberDetailInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.entity.MemberUpInfo;
import com.garvezo.openx.ui.view.MemberGridView;
import com.garvezo.openx.ui.view.MemberListView;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.MemberDialogHelper;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment whose fields carry state across reloads: the lists, the current package and the dialogs
 * are replaced or reused, never rebuilt with the view, until onDestroyView.
 */
public class MemberDetailFragment extends BaseFragment {

    /**
     * Both adapters read the fragment's list fields directly, so replacing a list and then calling
     * notifyDataSetChanged is enough to refresh them.
     */
    private MemberPackageAdapter packageAdapter;
    private MemberContentAdapter contentAdapter;
    private MemberListView listView;
    private MemberGridView gridview;
    private LinearLayout llListView;
    private LinearLayout wholeView;
    private RelativeLayout wrapper;
    private TextView tvRegister;
    private ImageView ivUserIcon;
    private TextView tvMemberLevel;
    private TextView tvLogin;
    private TextView btnMemberLogin;
    private TextView btnMemberregister;
    private ImageView ivShowFirst;
    private LinearLayout llShowPlayTimes;
    private TextView tvShowPlayTime;
    private TextView tvShowFirst;
    private ImageView ivPreLevel;
    private ImageView ivNextLevel;
    private TextView tvPreLevel;
    private TextView tvNextLevel;

    private Button btnServicePro;
    private Button btnUpMember;
    private Button btnCancleMember;
    private Button btnBack;
    private RelativeLayout rlBackLayout;

    /**
     * Rounded-corner options are used for content thumbnails; circle options are used for the user
     * avatar, with the logged-out icon as placeholder.
     */
    private DisplayImageOptions cornerOption;
    private DisplayImageOptions circleOption;

    private List<View> viewBannerList;
    /**
     * Filled from the first content item of each successful load.
     */
    private List<MemberContentInfo> memberBannerList;
    /**
     * Content layout by index: item 0 feeds the banner list, item 1 is the featured tile, and
     * items from index 2 onward fill the grid.
     */
    private List<MemberContentInfo> memberContentList;
    private List<MemberPackageInfo> memberPackageList;

    private View singleLine;
    private View singlePreLine;
    private View singleNextLine;

    private Dialog progressDialog;
    private Dialog upDialog;

    /**
     * The user's own package from the last load that returned one; a load without user info keeps
     * the previous value. The upgrade, cancel and unorder flows all read it.
     */
    private MemberPackageInfo currentInfo;
    private PackageOrderDialog packageOrderDialog;
    /**
     * Recomputed on every successful load from LoginRegisterUtil.getUser() being non-null.
     */
    private boolean hasLogin = false;
    private static final String TAG = "MiguYuLe-MemberDetailFragment";
    /**
     * Set from the incoming Action; true only when its what value is 1, which startDetail sets for
     * content type "90".
     */
    private boolean isNeedShowBack = false;
    private LinearLayout llNextLevel;
    private LinearLayout llPreLevel;
    private String cpId;
    /**
     * Holds the last pay-info task; each call to getPayInfo replaces it.
     */
    private AsyncWeakTask<Object, Integer, Object> mCheckPayInfoTask;

    private Button mDownloadZoneBtn;
    private String downloadZoneUrl;
    /**
     * Path of the finished download, set by onFinish or by refreshDownloadStatus from the stored
     * task. The install branch only acts when it is non-empty.
     */
    private String localApkString;
    private DownloadManager mDownloadManager;
    /**
     * Help page URL from the last successful load; it stays null until a load succeeds, so the
     * service button passes null before then.
     */
    private String mHelpPageUrl;
    /**
     * "0" lets package rows fetch a transaction id before ordering; "1" makes rows of interest
     * type "1" show a waiting label instead. The load replaces it with the server value.
     */
    private String isProvinceSide = "0";

    /**
     * Returns a wrapper that holds a loading view right away; the real layout is inflated now but
     * only attached when loadData succeeds, or replaced by a failure view if it fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        wrapper = new RelativeLayout(getActivity());
        wrapper.setGravity(Gravity.CENTER);
        wrapper.setBackgroundColor(Color.parseColor("#c5c5c5"));
        // Centered gravity suits the loading view; a successful load switches it to top-left for
        // the full layout.
        wrapper.addView(createLoadingView());
        /** 判断是否需要显示返回键 */
        if (getSerializable() != null) {
            // A missing serializable leaves isNeedShowBack at its false default.
            Action whatAction = (Action) getSerializable();
            if (whatAction.getWhat() == 1) {
                isNeedShowBack = true;
            } else {
                isNeedShowBack = false;
            }
        }
        this.cornerOption = ImageLoaderUtil.createRoundedDisplayImageOptions(4);
        this.circleOption = ImageLoaderUtil.createCircleDisplayImageOptions(ResourcesUtil.getDrawableId("icon_login_before"),
                false);
        // Inflated with no parent so it can be added to the wrapper later; every view lookup below
        // depends on these layout ids existing.
        wholeView = (LinearLayout) inflater.inflate(ResourcesUtil.getLayout("layout_member_detail"), null, false);
        rlBackLayout=(RelativeLayout)wholeView.findViewById(ResourcesUtil.getId("rlMemberTitleBar"));
        btnBack = (Button) wholeView.findViewById(ResourcesUtil.getId("btnMemberDetailBack"));
        singleLine = (View) wholeView.findViewById(ResourcesUtil.getId("vSingleLine"));
        singlePreLine = (View) wholeView.findViewById(ResourcesUtil.getId("vSinglePreLine"));
        singleNextLine = (View) wholeView.findViewById(ResourcesUtil.getId("vSingleNextLine"));
        llPreLevel = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llPreLevel"));
        ivPreLevel = (ImageView) wholeView.findViewById(ResourcesUtil.getId("ivPreLevel"));
        tvPreLevel = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvPreLevel"));
        llNextLevel = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llNextLevel"));
        ivNextLevel = (ImageView) wholeView.findViewById(ResourcesUtil.getId("ivNextLevel"));
        tvNextLevel = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvNextLevel"));
        btnMemberLogin = (TextView) wholeView.findViewById(ResourcesUtil.getId("btnMemberLogin"));
        btnMemberregister = (TextView) wholeView.findViewById(ResourcesUtil.getId("btnMemberRegister"));
        llListView = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llMembersList"));
        listView = (MemberListView) wholeView.findViewById(ResourcesUtil.getId("lvShowMember"));
        gridview = (MemberGridView) wholeView.findViewById(ResourcesUtil.getId("gdvMember"));
        tvRegister = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvMemberRegister"));
        tvLogin = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvMemberLogin"));
        ivUserIcon = (ImageView) wholeView.findViewById(ResourcesUtil.getId("ivUserIcon"));
        tvMemberLevel = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvMemberLevel"));
        ivShowFirst = (ImageView) wholeView.findViewById(ResourcesUtil.getId("ivShowFirstContent"));
        tvShowFirst = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvShowFirstContent"));
        llShowPlayTimes = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llShowVideoPlayTimes"));
        tvShowPlayTime = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvShowVideoPlayTimes"));
        btnServicePro = (Button) wholeView.findViewById(ResourcesUtil.getId("btnMemberServicePro"));
        btnUpMember = (Button) wholeView.findViewById(ResourcesUtil.getId("btnMemberUp"));
        btnCancleMember = (Button) wholeView.findViewById(ResourcesUtil.getId("btnMemberCancle"));
        mDownloadZoneBtn = (Button) wholeView.findViewById(ResourcesUtil.getId("download_zone_btn"));

        // The title bar is only made visible, never hidden, so its default visibility comes from
        // the layout.
        if (isNeedShowBack) {
            rlBackLayout.setVisibility(View.VISIBLE);
        }

        // Empty lists let both adapters report zero items before the first load finishes.
        memberPackageList = new ArrayList<>();
        memberContentList = new ArrayList<>();
        memberBannerList = new ArrayList<>();

        packageAdapter = new MemberPackageAdapter();
        contentAdapter = new MemberContentAdapter();
        upDialog = new Dialog(getActivity());
        // The load runs asynchronously, so its callback fills views that are looked up above and
        // may run after the listeners below are set.
        loadData();

        mDownloadManager = DownloadManager.Default(getActivity());
        // Needs mDownloadManager, so it must follow the line above.
        initMiguZone();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Only proceeds for a logged-in user; the progress dialog is dismissed by getMemberData's
        // success or failure callback.
        btnUpMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginRegisterUtil.checkLogin(getActivity())) {
                    showProgressDialog();
                    getMemberData();
                }
            }
        });
        btnCancleMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginRegisterUtil.checkLogin(getActivity())) {
                    // Passes currentInfo as it stands, so before any load returns user info it is
                    // still null.
                    new MemberDialogHelper(getActivity()).unOrderMember(currentInfo);
                }
            }
        });
        // Opens the help page inside a web-content fragment built from an Action carrying the URL.
        btnServicePro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataFieldUtil.Item item = new DataFieldUtil.Item();
                item.put("url", mHelpPageUrl);
                Action action = new Action();
                action.setType("custom_web_content");
                action.setData(item);
                FragmentFactory.startFragment(getActivity(), action, "");
            }
        });


        return wrapper;
    }

    private void initMiguZone() {
        refreshDownloadStatus();

        // The button's own label selects the action, so every path that changes the download state
        // must also set the label to one of the values checked here.
        mDownloadZoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content=((Button)v).getText().toString();

                // The download, retry and continue labels all start the same download request.
                if("下载".equals(content) || "重试".equals(content) || "继续".equals(content)) {
                    // A stored switch value of "1" asks for a confirmation before downloading on a
                    // network other than Wi-Fi.
                    String featureString = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                    if ("1".equals(featureString)) {
                        new TelephonyMgr();
                        // A null NetworkInfo, meaning no active network, skips the prompt and
                        // starts the download directly.
                        NetworkInfo info =  TelephonyMgr.getActiveNetworkInfo(getActivity());
                        if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {

                            DialogManager.showAlertDialog(getActivity(),
                                    ResourcesUtil.getString("generic_dialog_title_tips"),
                                    ResourcesUtil.getString("network_type_download_tip"),
                                    new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),
                                    ResourcesUtil.getString("network_type_download_tip_no")},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the positive button starts the download; any
                                            // other choice leaves the label unchanged.
                                            if (which == Dialog.BUTTON_POSITIVE) {
                                                //down app
                                                Request rq = new Request();
                                                // The fixed download id is the key
                                                // refreshDownloadStatus uses to find this task again
                                                // in the download database.
                                                rq.rqDownloadId = "miguzone";
                                                rq.rqContentId = "miguzone";
                                                rq.rqDescription = "cn.migu.miguhui";
                                                rq.rqTitle = "咪咕Zone";
                                                rq.rqIcon = MiguZoneInfo.miguZoneIcon;
                                                rq.rqUrl = MiguZoneInfo.miguZoneDownUrl;
                                                rq.rqMiniType = "mime_type_apk";
                                                mDownloadManager.start(rq, mIDownloadListener);
                                                // The label is set right away instead of waiting for
                                                // onRunning, so a second tap does not start another
                                                // download.
                                                mDownloadZoneBtn.setText("下载中");
                                            }
                                        }
                                    },
                                    true, false);
                        } else {
                            // Non-Wi-Fi prompt not needed here: the connection is Wi-Fi.
                            Request rq = new Request();
                            rq.rqDownloadId = "miguzone";
                            rq.rqContentId = "miguzone";
                            rq.rqDescription = "cn.migu.miguhui";
                            rq.rqTitle = "咪咕Zone";
                            rq.rqIcon = MiguZoneInfo.miguZoneIcon;
                            rq.rqUrl = MiguZoneInfo.miguZoneDownUrl;
                            rq.rqMiniType = "mime_type_apk";
                            mDownloadManager.start(rq, mIDownloadListener);
                            mDownloadZoneBtn.setText("下载中");
                        }

                    } else {
                        // Prompt switch is off: download without checking the network type.
                        Request rq = new Request();
                        rq.rqDownloadId = "miguzone";
                        rq.rqContentId = "miguzone";
                        rq.rqDescription = "cn.migu.miguhui";
                        rq.rqTitle = "咪咕Zone";
                        rq.rqIcon = MiguZoneInfo.miguZoneIcon;
                        rq.rqUrl = MiguZoneInfo.miguZoneDownUrl;
                        rq.rqMiniType = "mime_type_apk";
                        mDownloadManager.start(rq, mIDownloadListener);
                        mDownloadZoneBtn.setText("下载中");
                    }
                } else if ("安装".equals(content) && (!TextUtils.isEmpty(localApkString))) {
                    // Hands the stored file path to the package installer.
                    PackagerManager.install(getActivity(), localApkString);
                }else if ("打开".equals(content) && PackagerManager.isPackageInstalled(getActivity(), "cn.migu.miguhui")) {
                    // Opens the app only when the package is actually installed, so a stale open
                    // label does nothing.
                    PackagerManager.openApp(getActivity(), "cn.migu.miguhui");
                }
            }
        });
    }

    /**
     * Created at field initialisation, before onCreateView, and passed both to new downloads and
     * to running tasks found on start. Each callback posts its label change through mHandler
     * instead of touching the view directly.
     */
    private MyDownloadListener mIDownloadListener = new MyDownloadListener(this.getClass().getName()) {

        // Pending and progress events are ignored; the label only changes on stop, run, finish and
        // error.
        @Override
        public void onPending() {
        }

        @Override
        public void onProgress(long currentBytes, long totalBytes){
        }

        @Override
        public void onStop(){
            // A stopped download becomes resumable through the continue label, which restarts it
            // from the click handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadZoneBtn != null) {
                        mDownloadZoneBtn.setText("继续");
                    }
                }
            });

        }

        @Override
        public void onRunning(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadZoneBtn != null) {
                        mDownloadZoneBtn.setText("下载中");
                    }
                }
            });

        }

        @Override
        public void onFinish(String file){
            // Stored before the post so the path is in place when the install label appears and
            // the user taps it.
            localApkString = file;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadZoneBtn != null) {
                        mDownloadZoneBtn.setText("安装");
                    }
                }
            });

        }

        @Override
        public void onError(int error){
            // Any error code maps to the retry label.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadZoneBtn.setText("重试");
                }
            });
        }
    };

    /**
     * Declared after the listener but only read inside its callbacks, which run after
     * construction, so it is already set by then. It posts to the looper of the thread that
     * constructed the fragment.
     */
    Handler mHandler = new Handler();

    /**
     * Restores the button label from the stored download task so reopening the screen shows the
     * right state. With no stored task the layout's default label stays.
     */
    private void refreshDownloadStatus() {
        DownloadTaskInfo taskInfo = DAOHelper.Default(getActivity()).queryDownloadTaskByDownloadId("miguzone");

        // An installed app wins over every download state, so the label becomes open even when the
        // stored task is unfinished.
        if(taskInfo != null) {
            // 程序状态
            if(taskInfo.isInstalled()
                    || PackagerManager.isPackageInstalled(getActivity(), "cn.migu.miguhui")) {
                mDownloadZoneBtn.setText("打开");
            }else {
                // 暂停
                if(taskInfo.isPause()) {
                    mDownloadZoneBtn.setText("继续");
                }
                // 运行中
                else if(taskInfo.isRunning()) {
                    // Reattaches the listener to a task that is still running so its later events
                    // keep updating this button.
                    mDownloadManager.addListener(taskInfo.dlDownloadId, mIDownloadListener);
                    mDownloadZoneBtn.setText("下载中");
                }
                // 成功
                else if (taskInfo.isSuccess()) {
                    // A successful task restores the APK path from the database, which lets
                    // install work without a new download.
                    localApkString = taskInfo.dlDestination;
                    mDownloadZoneBtn.setText("安装");
                }
            }

        }
    }

    /**
     * Loads the member screen data; restartLoader with id 0 drops any earlier load on the same id,
     * including one started by getMemberData.
     */
    private void loadData() {
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<MemberDetailInfo>() {
            @Override
            public Loader<LoaderResult<MemberDetailInfo>> onCreateLoader(int i, Bundle bundle) {
                // Each restart creates a fresh loader, so a reload always fetches again instead of
                // reusing an old loader.
                return new MemberDetailLoader(getActivity());
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<MemberDetailInfo>> loader, MemberDetailInfo data, boolean fromCache) {
                // A null result is treated the same as a failure and shows the failure view.
                if (data == null) {
                    onLoadFailure(loader, null, fromCache);
                    return;
                } else {
                    // 处理页面数据
                    if (data.getUserInfo()!=null) {
                        currentInfo = data.getUserInfo();
                    }

                    // Stored without a check; the row adapter compares it with "1".equals, so a
                    // null value reads as not equal to "1".
                    isProvinceSide = data.getIsProvinceSide();
                    mHelpPageUrl = data.getHelpPage();

                    //If current user is logined
                    if (LoginRegisterUtil.getUser() != null) {
                        hasLogin = true;
                    } else {
                        //Current User not login
                        hasLogin = false;
                    }

                    // Package level "1" makes the upgrade and cancel buttons unclickable; any
                    // other level, or no current package, enables them again.
                    if (currentInfo != null && "1".equals(currentInfo.getPackageLevel())) {
                        btnUpMember.setClickable(false);
                        btnCancleMember.setClickable(false);
                    } else {
                        btnUpMember.setClickable(true);
                        btnCancleMember.setClickable(true);

                    }

                    // Replaced only when the server sent a list, so a null list keeps the previous
                    // one.
                    if (data.getMemberPackageInfoList() != null) {
                        memberPackageList = data.getMemberPackageInfoList();
                    }
                    if (data.getMemberContentInfoList() != null) {
                        memberContentList = data.getMemberContentInfoList();
                        if (!memberContentList.isEmpty()) {
                            // Appends without clearing, so each successful load adds one more
                            // banner entry. Example: content items A, B, C, D give banner A,
                            // featured B, grid C and D.
                            memberBannerList.add(data.getMemberContentInfoList().get(0));
                        }
                    }
                    // Must follow the list replacement above, since the adapters read those
                    // fields.
                    packageAdapter.notifyDataSetChanged();
                    contentAdapter.notifyDataSetChanged();

                    // Logged-out branch: generic texts, the logged-out icon, and register and
                    // login entry points.
                    if (!hasLogin) {
                        tvLogin.setText(ResourcesUtil.getRString("member_more_power"));
                        tvRegister.setText(ResourcesUtil.getRString("app_name"));
                        ivUserIcon.setImageDrawable(null);
                        ivUserIcon.setBackgroundDrawable(ResourcesUtil.getDrawable("icon_login_before"));
                        btnMemberregister.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击注册
                                Action action = new Action();
                                // Registration opens in GenericActivity with share, search and
                                // download actions turned off.
                                action.setType("user_register");
                                Intent goRegister = new Intent();
                                goRegister.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("register"));
                                goRegister.putExtra("EXTRA_ACTION", action);
                                goRegister.putExtra("EXTRA_ACTION_SHARE", false);
                                goRegister.putExtra("EXTRA_ACTION_SEARCH", false);
                                goRegister.putExtra("EXTRA_ACTION_DOWNLOAD", false);
                                goRegister.setClass(getActivity(), GenericActivity.class);
                                startActivity(goRegister);
                            }
                        });

                        btnMemberLogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击登录
                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                // The login screen is started for a result with request code 0.
                                startActivityForResult(loginIntent, 0);
                            }
                        });

                        ivUserIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击登录
                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                startActivityForResult(loginIntent, 0);
                            }
                        });

                        // No next-level hint while logged out.
                        llNextLevel.setVisibility(View.GONE);

                    } else {
                        //If current is in normal state
                        btnMemberLogin.setVisibility(View.GONE);
                        // Logged-in branch; it reads currentInfo directly, so the load must have
                        // set a current package.
                        btnMemberregister.setVisibility(View.GONE);

                        //next step level info
                        String stepIcon = currentInfo.getInterestIcon();
                        // The next-level row shows only when an interest icon URL is present, with
                        // the instruction text beside it.
                        String step = currentInfo.getInstruction();

                        if (TextUtils.isEmpty(stepIcon)) {
                            llNextLevel.setVisibility(View.GONE);
                        } else {
                            llNextLevel.setVisibility(View.VISIBLE);
                            ImageLoaderUtil.getInstance().loadImage(stepIcon, ivNextLevel);
                            tvNextLevel.setText(step);
                        }

                        // The header shows the logged-in number and its texts stop reacting to
                        // taps.
                        tvRegister.setText(LoginRegisterUtil.getMsisdn());
                        tvRegister.setClickable(false);
                        tvLogin.setClickable(false);

                        // Loads the user's avatar into a circle, or falls back to the logged-in
                        // icon. The avatar tap opens the user icon settings fragment, and an
                        // avatar change later arrives as the userIconChanged refresh.
                        if (!TextUtils.isEmpty(LoginRegisterUtil.getUser().getUserIcon())) {
                            ImageLoaderUtil.getInstance().loadImage(LoginRegisterUtil.getUser().getUserIcon(), ivUserIcon,
                                    circleOption);
                        } else {
                            ivUserIcon.setBackgroundDrawable(ResourcesUtil.getDrawable("icon_login_after"));
                        }

                        //进入用户个人信息设置界面
                        ivUserIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Action action = new Action();
                                action.setType("userIconSetting");
                                startFragment(action, "");
                            }
                        });

                        // An empty package name shows the message for having no package.
                        if (TextUtils.isEmpty(currentInfo.getPackageName())) {
                            tvLogin.setText(ResourcesUtil.getRString("member_no_unorderable_package"));
                        } else {
                            tvLogin.setText(currentInfo.getPackageName());
                        }

                    }

                    // An empty package list hides the list view; the check below hides its
                    // container as well.
                    if (memberPackageList == null || memberPackageList.size() == 0) {
                        listView.setVisibility(View.GONE);
                    }

                    // Adapters are attached only after the lists are in place, on every successful
                    // load.
                    listView.setAdapter(packageAdapter);
                    gridview.setAdapter(contentAdapter);
                    // memberPackageList is never null here: it starts as an empty list and is only
                    // replaced with non-null lists.
                    if (memberPackageList.size() < 1) {
                        llListView.setVisibility(View.GONE);
                    }

                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Grid positions start at content index 2, matching
                            // MemberContentAdapter; grid position 0 opens content item 2.
                            startDetail(memberContentList.get(position + 2));
                        }
                    });


                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivShowFirst.getLayoutParams();
                    // The featured image is a third of the screen width tall; for example a
                    // 1080-pixel-wide screen gives 360 pixels.
                    param.height = UIUtil.getScreenWidth(getActivity()) / 3;
                    ivShowFirst.setLayoutParams(param);
                    ivShowFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Index 1 is the featured item, so a list of fewer than two items
                            // makes the tap do nothing.
                            if (memberContentList.size() > 1) {
                                startDetail(memberContentList.get(1));
                            }
                        }
                    });
                    // The featured tile is only filled when there are at least two items;
                    // otherwise it keeps its layout defaults.
                    if (memberContentList != null && memberContentList.size() > 1) {
                        ImageLoaderUtil.getInstance().loadImage(memberContentList.get(1).getIconUrl(), ivShowFirst, cornerOption);
                        tvShowFirst.setText(memberContentList.get(1).getContentName());
                        // Content type "30" shows the play count row; for other types the row
                        // keeps its default visibility.
                        if ("30".equals(memberContentList.get(1).getContentType())) {
                            llShowPlayTimes.setVisibility(View.VISIBLE);
                            String timesFormat = ResourcesUtil.getRString("member_content_video_play_times");
                            String times = String.format(timesFormat, "9988");
                            tvShowPlayTime.setText(times);
                        }

                    }

                    // The loading view is replaced by the full layout only here, at the end of a
                    // successful load.
                    wrapper.removeAllViews();
                    wrapper.addView(wholeView);
                    wrapper.setGravity(Gravity.LEFT | Gravity.TOP);
                }
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<MemberDetailInfo>> loader, Exception e, boolean fromCache) {
                // The failure view replaces whatever the wrapper shows, loading view or old layout
                // alike.
                wrapper.removeAllViews();
                wrapper.addView(createFailedView());
            }
        });
    }

    private void getMemberData() {
        // Uses loader id 0, the same as loadData, so starting an upgrade check drops any pending
        // page load, and the reverse.
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<MemberUpInfo>() {
            @Override
            public Loader<LoaderResult<MemberUpInfo>> onCreateLoader(int i, Bundle bundle) {
                // Sends the current package level and status with a fixed "1"; currentInfo must be
                // set before the upgrade button is used.
                return new MemberUpLoader(getActivity(), currentInfo.getPackageLevel(), currentInfo.getPackageStatus(), "1");
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<MemberUpInfo>> loader, MemberUpInfo data, boolean fromCache) {
                // Dismissed first so the dialog closes on every outcome, including the null path
                // that forwards to onLoadFailure.
                dismisProgressDialog();
                if (data == null) {
                    onLoadFailure(loader, null, fromCache);
                    return;
                } else {
                    // A null member list closes the dialog without showing any order choices.
                    if (data.getMemberList() != null) {

                        // The order dialog is created lazily, reused by getPayInfo, and released
                        // in onDestroyView.
                        if (packageOrderDialog == null) {
                            packageOrderDialog = new PackageOrderDialog(getActivity(), "0");
                        }

                        packageOrderDialog.create(data.getMemberList());
                    }
                }
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<MemberUpInfo>> loader, Exception e, boolean fromCache) {
                dismisProgressDialog();
                // Only a DataloaderException shows the upgrade dialog, using its result code; any
                // other error or a null exception only closes the progress dialog.
                if (e != null && e instanceof DataloaderException) {
                    final DataloaderException exception = (DataloaderException) e;
                    MemberDialogHelper upHelper = new MemberDialogHelper(getActivity());
                    upHelper.showUpGradeDialog(getActivity(), exception.getResultCode(),
                            currentInfo == null ? null :
                                    currentInfo);
                }
                return;
            }
        });
    }

    public void getPayInfo(final int position) {
        // Runs the transaction id lookup off the main thread and then opens the order dialog for
        // one package. The caller shows the progress dialog, which onPostExecute closes.
        mCheckPayInfoTask = new AsyncWeakTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackgroundImpl(Object... params) throws Exception {
                // The package is read by position when the task runs, so a reload before then
                // makes the index refer to the new list.
                return OrderHelper.getTransIdForMemberCharge(getActivity(), memberPackageList.get(position).getPackageId());
            }

            @Override
            protected void onPostExecute(Object[] p, Object result) {
                super.onPostExecute(p, result);
                dismisProgressDialog();
                // A null result shows the undefined-state toast and no order dialog.
                if (result == null) {
                    ToastManager.showShort(getActivity(), ResourcesUtil.getRString("package_state_undefind"));
                } else {
                    // Each key is copied onto the package only when present and non-empty; a
                    // missing key leaves that package field as it was.
                    Map<String, String> map = (Map<String, String>) result;
                    if (map.containsKey("transId") && !TextUtils.isEmpty(map.get("transId"))) {
                        memberPackageList.get(position).setTransId(map.get("transId"));
                    }

                    if (map.containsKey("tid") && !TextUtils.isEmpty(map.get("tid"))) {
                        memberPackageList.get(position).setTid(map.get("tid"));
                    }

                    if (map.containsKey("cpId") && !TextUtils.isEmpty(map.get("cpId"))) {
                        memberPackageList.get(position).setCpId(map.get("cpId"));
                    }
                    // The order dialog gets a one-element list holding just the chosen package.
                    List<MemberPackageInfo> orderStrings = new ArrayList<MemberPackageInfo>();

                    orderStrings.add(memberPackageList.get(position));

                    if (packageOrderDialog == null) {
                        packageOrderDialog = new PackageOrderDialog(getActivity(), "0");
                    }
                    packageOrderDialog.create(orderStrings);

                }

            }
        };
        // The argument is a placeholder; doInBackgroundImpl does not read its params.
        mCheckPayInfoTask.execute("");
    }

    /**
     * Builds one center-cropped, clickable image view per banner entry and collects them in a
     * fresh viewBannerList on each call.
     */
    public void initViewPager() {
        viewBannerList = new ArrayList<View>();
        for (int i = 0; i < memberBannerList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setClickable(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastManager.showShort(getActivity(), "ahahahah");
                }
            });
            ImageLoaderUtil.getInstance().loadImage(memberBannerList.get(i).getIconUrl(), imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewBannerList.add(imageView);
        }
    }

    /**
     * Opens the target of a content item by jump type: "1" web content, "2" a custom page, "3" a
     * detail screen chosen by content type, "4" an H5 page. Jump type "0" or any other value does
     * nothing.
     */
    public void startDetail(final MemberContentInfo contentInfo) {
        final DataFieldUtil.Item dataItem = new DataFieldUtil.Item();
        String contentType=contentInfo.getContentType();
        final Action action = new Action();
        if (!"0".equals(contentInfo.getJumpType())) {
            if ("2".equals(contentInfo.getJumpType())) {
                // 跳转到自定义页面
                dataItem.put("page", contentInfo.getPageId());
                // The page id goes inside a Bundle stored under CustomUIActivity's simple class
                // name, which serves as both the bundle key and the extra key.
                Intent intent = new Intent(getActivity(), CustomUIActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(CustomUIActivity.class.getSimpleName(), dataItem);
                intent.putExtra(CustomUIActivity.class.getSimpleName(), bundle);
                startActivity(intent);
            } else if ("1".equals(contentInfo.getJumpType())) {
                // 跳转custom_web_content
                dataItem.put("url", contentInfo.getWapUrl());
                // Web content reads the "url" entry of the Action's data item.
                action.setType("custom_web_content");
                action.setData(dataItem);
                FragmentFactory.startFragment(getActivity(), action, "");
            } else if ("3".equals(contentInfo.getJumpType())) {
                // 跳转到各种类型的详情
                dataItem.put("contentid", contentInfo.getContentId());
                // Every detail screen receives the same content id and package id item; some types
                // wrap it in AnimDataInfo first.
                dataItem.put("packageId", contentInfo.getPkgId());
                // Games open in GenericActivity with share and download shown and search hidden,
                // instead of going through FragmentFactory.
                if ("10".equals((contentType))) {
                    action.setType("GameDetail");
                    final AnimDataInfo animData = new AnimDataInfo();
                    animData.setData(dataItem);
                    action.setData(animData);
                    Intent goGameDetail = new Intent();
                    goGameDetail.putExtra("EXTRA_TITLE_NAME", "");
                    goGameDetail.putExtra("EXTRA_ACTION", action);
                    goGameDetail.putExtra("EXTRA_ACTION_SEARCH", false);    //显示搜索
                    goGameDetail.putExtra("EXTRA_ACTION_SHARE", true);          //显示分享
                    goGameDetail.putExtra("EXTRA_ACTION_DOWNLOAD", true);       //显示下载
                    goGameDetail.setClass(getActivity(), GenericActivity.class);
                    startActivity(goGameDetail);
                } else if ("20".equals(contentType)) {
                    action.setType("Single_Music_Detail");
                    action.setData(dataItem);
                    FragmentFactory.startFragment(getActivity(), action, "");
                } else if ("21".equals(contentType)) {
                    // Albums use the FragmentFactory overload that takes three extra flags.
                    action.setType("Album_Detail");
                    action.setData(dataItem);
                    FragmentFactory.startFragment(getActivity(), action, "", false, true, true);
                } else if ("30".equals(contentType)) {
                    action.setType("Video_Detail");
                    action.setData(dataItem);
                    FragmentFactory.startFragment(getActivity(), action, "");
                } else if ("40".equals(contentType)) {
                    action.setType("Comic_Detail");
                    action.setData(dataItem);
                    FragmentFactory.startFragment(getActivity(), action, "");
                } else if ("41".equals(contentType)) {
                    action.setType("Cartoon_Detail");
                    final AnimDataInfo animData = new AnimDataInfo();
                    animData.setData(dataItem);
                    action.setData(animData);
                    FragmentFactory.startFragment(getActivity(), action, "");
                } else if ("50".equals(contentType)) {
                    action.setType("read_detail");
                    final AnimDataInfo animData = new AnimDataInfo();
                    animData.setData(dataItem);
                    action.setData(animData);
                    FragmentFactory.startFragment(getActivity(), action, "");
                }  else if ("80".equals(contentType)) {
                    action.setType("infoDetail");
                    action.setData(dataItem);
                    FragmentFactory.startFragment(getActivity(), action, "");
                }  else if ("90".equals(contentType)) {
                    // what set to 1 makes the opened MemberDetailFragment show its back bar, as
                    // onCreateView checks. A content type not listed in this chain opens nothing.
                    action.setType("memberDetail");
                    action.setData(dataItem);
                    action.setWhat(1);
                    FragmentFactory.startFragment(getActivity(), action, "");
                }
            } else if ("4".equals(contentInfo.getJumpType())) {
                // 跳转到H5网页
                dataItem.put("url", contentInfo.getWapUrl());
                // Same item shape as jump type "1", but with the H5 page action type.
                action.setType("h5webpage");
                action.setData(dataItem);
                FragmentFactory.startFragment(getActivity(), action, "");
            }
        }
    }

    @Override
    protected void onRefresh(String type, Bundle data) {
        // Login or order changes reset the wrapper to the loading view and reload everything.
        if ("loginStateChanged".equals(type) || "orderStateChanged".equals(type)) {
            //刷新登录信息以及套餐订购状态
            wrapper.removeAllViews();
            wrapper.setGravity(Gravity.CENTER);
            wrapper.addView(createLoadingView());
            loadData();
        }

        // Unorder results: code "20000" reloads with a success toast; any other code, including a
        // missing one, shows the failure toast. A null bundle is ignored.
        if ("orderStateCodeChanged".equals(type) && data != null) {
            String code = data.getString("code");
            if ("20000".equals(code)) {
                //刷新
                wrapper.removeAllViews();
                wrapper.setGravity(Gravity.CENTER);
                wrapper.addView(createLoadingView());
                loadData();
                ToastManager.showShort(getActivity(), ResourcesUtil.getRString("member_unorder_success"));
            } else {
                ToastManager.showShort(getActivity(), ResourcesUtil.getRString("member_unorder_failed"));
            }
        }

        // Reloads only the avatar and assumes a logged-in user.
        if ("userIconChanged".equals(type)) {
            ImageLoaderUtil.getInstance().loadImage(LoginRegisterUtil.getUser().getUserIcon(), ivUserIcon, circleOption);
        }
    }

    /**
     * These are the refresh types onRefresh handles; a type added there must also be listed here.
     */
    @Override
    protected String[] getRefreshTypes() {
        return new String[]{
                "loginStateChanged", "orderStateChanged", "orderStateCodeChanged", "userIconChanged"
        };
    }

    /**
     * Stored so dismisProgressDialog can cancel it; calling this again overwrites the reference,
     * leaving the earlier dialog unreachable.
     */
    private void showProgressDialog() {
        progressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
    }

    /**
     * Clears the reference so repeated calls, such as from both success and failure paths, do
     * nothing.
     */
    private void dismisProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

    }

    /**
     * 根据内容类型获取内容类型的名称
     */
    private String getContentTypeString(String type) {
        // Types "60" and "21" both map to the picture header; any unlisted type returns an empty
        // string.
        String typeString = "";
        if ("10".equals(type)) {
            typeString = ResourcesUtil.getRString("header_game");
        } else if ("20".equals(type)) {
            typeString = ResourcesUtil.getRString("header_music");
        } else if ("30".equals(type)) {
            typeString = ResourcesUtil.getRString("header_video");
        } else if ("40".equals(type)) {
            typeString = ResourcesUtil.getRString("header_comic");
        } else if ("41".equals(type)) {
            typeString = ResourcesUtil.getRString("header_cartoon");
        } else if ("50".equals(type)) {
            typeString = ResourcesUtil.getRString("header_read");
        } else if ("60".equals(type)) {
            typeString = ResourcesUtil.getRString("header_picture");
        } else if ("21".equals(type)) {
            typeString = ResourcesUtil.getRString("header_picture");
        }

        return typeString;
    }

    /**
     * Releases the order dialog with the view; the next use creates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (packageOrderDialog != null) {
            packageOrderDialog.onDestroy();
            packageOrderDialog = null;
        }
    }

    /**
     * Plain factory; no arguments are set, so getSerializable sees whatever the caller attaches.
     */
    public static MemberDetailFragment getInstance() {
        return new MemberDetailFragment();
    }

    /**
     * Binds one row per package: name, optional description, price or ordered label, an action
     * button and a type badge.
     */
    class MemberPackageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return memberPackageList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberPackageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = (View) LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("member_list_item"), null);
                holder = new ViewHolder();
                holder.packageName = (TextView) convertView.findViewById(ResourcesUtil.getId("tvShowName"));
                holder.packageDesc = (TextView) convertView.findViewById(ResourcesUtil.getId("tvShowDesc"));
                holder.packagePrice = (TextView) convertView.findViewById(ResourcesUtil.getId("tvShowPackagePrice"));
                holder.packageStatus = (Button) convertView.findViewById(ResourcesUtil.getId("btnShowPackageStatus"));
                holder.memberPackageType = (TextView) convertView.findViewById(ResourcesUtil.getId("tvShowDescIcon"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows reuse the holder from the view tag, so every field that can change is
            // set again on each bind.
            String packageName = memberPackageList.get(position).getPackageName();

            holder.packageName.setText(packageName);
            // An empty or null description hides its text view.
            if (memberPackageList.get(position).getPackageContent() != null && !TextUtils.isEmpty
                    (memberPackageList.get(position).getPackageContent())) {
                holder.packageDesc.setVisibility(View.VISIBLE);
                holder.packageDesc.setText(memberPackageList.get(position).getPackageContent());
            } else {
                holder.packageDesc.setVisibility(View.GONE);
            }
            // The price text is parsed as an int and divided by 100 with truncation: "1500" and
            // "1550" both show 15. A non-numeric value throws NumberFormatException.
            String mPrice = "" + (Integer.parseInt(memberPackageList.get(position).getPackagePrice()) / 100);
            holder.packagePrice.setText(ResourcesUtil.getRString("generic_rmb") + mPrice
                    + ResourcesUtil.getRString("generic_rmb_per"));
            String packageStatus = memberPackageList.get(position).getPackageStatus();

            // Status "0" or "1" means ordered: the price slot shows the ordered label and the
            // button shows cancel. Any other status, including "2", goes to the else branch.
            if ("0".equals(packageStatus) || "1".equals(packageStatus)) {
                holder.packagePrice.setText(ResourcesUtil.getRString("member_package_order"));
                holder.packageStatus.setBackgroundDrawable(ResourcesUtil.getDrawable("member_package_light_blue_bg"));
                holder.packageStatus.setTextColor(Color.parseColor("#a4dbff"));
                holder.packageStatus.setText(ResourcesUtil.getRString("member_cancle"));
                holder.packageStatus.setClickable(true);
            } else {
                // A province-side package of interest type "1" shows a grey waiting button in
                // place of the order button.
                if ("1".equals(isProvinceSide) && "1".equals(memberPackageList.get(position).getInterestType())) {
                    holder.packageStatus.setBackgroundDrawable(ResourcesUtil.getDrawable("member_package_gray_bg"));
                    holder.packageStatus.setTextColor(Color.parseColor("#cccccc"));
                    holder.packageStatus.setText(ResourcesUtil.getRString("member_migu_tip_waitting"));
                } else {
                    holder.packageStatus.setBackgroundDrawable(ResourcesUtil.getDrawable("member_shape_generic_btn"));
                    holder.packageStatus.setTextColor(Color.parseColor("#309dd8"));
                    holder.packageStatus.setText(ResourcesUtil.getRString("member_package_unorder"));
                }
            }

            // Instruction type "0" hides the badge, while "1" and "2" pick an icon. Any other
            // value leaves the badge as the recycled row last had it.
            String packageIcon = memberPackageList.get(position).getInstructionType();

            if ("0".equals(packageIcon)) {
                holder.memberPackageType.setVisibility(View.GONE);
            } else if ("1".equals(packageIcon)) {
                holder.memberPackageType.setVisibility(View.VISIBLE);
                holder.memberPackageType.setBackgroundDrawable(ResourcesUtil.getDrawable("member_icon_personal"));
            } else if ("2".equals(packageIcon)) {
                holder.memberPackageType.setVisibility(View.VISIBLE);
                holder.memberPackageType.setBackgroundDrawable(ResourcesUtil.getDrawable("member_icon_recommend"));
            }

            // A new listener is set on every bind so it uses this row's position.
            holder.packageStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkLogin decides on its own what to show when the user is not logged in;
                    // the click stops here.
                    if (!LoginRegisterUtil.checkLogin(getActivity())) {
                        return;
                    }

                    //取消权益
                    if ("5".equals(memberPackageList.get(position).getInterestType()))
                    {
                        // Interest type "5" only shows a notice naming the package and changes
                        // nothing.
                        String noti = ResourcesUtil.getRString("member_cancel_province_package");
                        String pNoti = String.format(noti, memberPackageList.get(position).getPackageName());
                        DialogManager.showAlertDialog(getActivity(),"关闭权益", pNoti, null, null, true, false);
                    }
                    //退订还是订购
                    else if ("2".equals(memberPackageList.get(position).getPackageStatus())) {
                        //确认订购之前，获取transId
                        if ("0".equals(isProvinceSide)) {
                            // Status "2" is the orderable state; the transaction id is fetched
                            // only when isProvinceSide is "0", and otherwise the tap does nothing.
                            showProgressDialog();
                            getPayInfo(position);
                        }
                    } else {
                        // Every other status, ordered ones included, goes to the unorder flow.
                        MemberDialogHelper dialogHelper = new MemberDialogHelper(getActivity());
                        dialogHelper.unOrderMember(memberPackageList.get(position));
                    }

                }
            });
            return convertView;
        }

    }

    /**
     * Shared by both adapters: package rows fill the first five fields and content cells fill the
     * last three.
     */
    class ViewHolder {
        public TextView packageName;
        public TextView packageDesc;
        public TextView packagePrice;
        public Button packageStatus;
        public TextView memberPackageType;
        public TextView memberContent;
        public TextView memberContentDesc;
        public ImageView memberContentImg;
    }

    /**
     * Grid adapter that skips the first two content items, which are the banner item and the
     * featured tile.
     */
    class MemberContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Two fewer items than the list, never below zero: 5 items give 3 cells, and 0 to 2
            // items give none.
            return Math.max(0, memberContentList.size() - 2);
        }

        /**
         * Positions are offset by 2 so grid position 0 is content item 2.
         */
        @Override
        public Object getItem(int position) {
            return memberContentList.get(position + 2);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds the thumbnail, name and description of content item position + 2.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = (View) LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("member_grid_item"), null);
                holder = new ViewHolder();
                holder.memberContentImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("ivShowContent"));
                holder.memberContent = (TextView) convertView.findViewById(ResourcesUtil.getId("tvShowContent"));
                holder.memberContentDesc = (TextView) convertView.findViewById(ResourcesUtil.getId("tvShowContentDesc"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageLoaderUtil.getInstance().loadImage(memberContentList.get(position + 2).getIconUrl(), holder.memberContentImg, cornerOption);
            getContentTypeString(memberContentList.get(position + 2).getContentType());
            String memberContent = memberContentList.get(position + 2).getContentName();
            String memberContentDesc = memberContentList.get(position + 2).getContentDesc();

            holder.memberContent.setText(memberContent);
            holder.memberContentDesc.setText(memberContentDesc);

            // Tapping the thumbnail opens the same target as tapping the grid cell, through
            // startDetail.
            holder.memberContentImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDetail(memberContentList.get(position + 2));
                }
            });
            return convertView;
        }
    }

}
