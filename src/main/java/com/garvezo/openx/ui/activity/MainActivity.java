package com.garvezo.openx.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.telephony.TelephonyMgr;
import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;
import cn.emagsoftware.util.AsyncWeakTask;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.ixmetia.animation.animationdetail.AnimData;
import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.callback.AutoLoginCallback;
import com.garvezo.openx.eventEntity.DownloadEvent;
import com.garvezo.openx.eventEntity.DownloadPathEvent;
import com.garvezo.openx.eventEntity.LoginStateEvent;
import com.garvezo.openx.eventbus.BaseEvent;
import com.garvezo.openx.eventbus.BaseEventType;
import com.garvezo.openx.manager.ConnectionChangeReceiver;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.manager.OrderManager;
import com.garvezo.openx.manager.PushService;
import com.garvezo.openx.manager.SimpleDownlManager;
import com.garvezo.openx.parse.BaseInterface.OnDataChangeListener;
import com.garvezo.openx.parse.BaseInterface.PageSwitcherInterface;
import com.garvezo.openx.parse.EventCallback;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.entity.ClientInfo;
import com.garvezo.openx.ui.entity.ExtraHeaderInfo;
import com.garvezo.openx.ui.entity.LocalUserInfo;
import com.garvezo.openx.ui.entity.QuitRecommed;
import com.garvezo.openx.ui.entity.QuitRecommendInfo;
import com.garvezo.openx.ui.fragment.CustomPageFragment;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.ui.fragment.downloadmanager.listener.DownloadListener;
import com.garvezo.openx.ui.view.ExitDialog;
import com.garvezo.openx.ui.view.ExitDialog2;
import com.garvezo.openx.ui.view.GenericDrawerLayout;
import com.garvezo.openx.ui.view.LeftRightSlidingLayout;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.ui.view.UserGuideView;
import com.garvezo.openx.util.BaiduPushUtil;
import com.garvezo.openx.util.CatchLog;
import com.garvezo.openx.util.DataFieldUtil.Item;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.ShareUtil;
import com.garvezo.openx.util.StorageList;
import com.garvezo.openx.util.Strings;
import com.garvezo.openx.util.UserUtil;
import com.zendarel.sdk.api.LocalTelCallBack;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.TokenInfo;
import com.zendarel.uem.comm.AgentEngine;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements EventCallback, whose click and page callbacks (onContentSwitch, startActivity,
 * onPageSwitch and others) are answered here, and the Weibo response interface answered in
 * onResponse; four of the EventCallback methods have empty bodies.
 */
public class MainActivity extends BaseActivity implements EventCallback, IWeiboHandler.Response {


    public static final String TAG = "MainActivity";

    /**
     * Handler codes for login and order refreshes. REFRESH_LOGIN_MSG goes in Message.what for
     * mLoginHanlder, and REFRESH_LOGIN_SUCCESS or REFRESH_LOGIN_FAILT goes in arg1 to pick the
     * branch; the handler compares them only for equality, so their values matter only in being
     * distinct.
     */
    public static final int REFRESH_LOGIN_MSG = 0x0fffffff;

    public static final int REFRESH_ORDER_MSG = 0x0fffFFFA;

    public static final int REFRESH_LOGIN_FAILT = 0xfffff0ff;

    public static final int REFRESH_LOGIN_SUCCESS = 0xff0fffff;

    public static final int REFRESH_ORDER_SUCCESS = 0x0fffffFB;

    public static final int REFRESH_ORDER_FAILT = 0x0fffffFC;

    /**
     * Message.what codes for mHandler, which drives the update views: FINISH carries the
     * downloaded file path in obj, PROGRESS carries bytes done in arg1 and total bytes in arg2,
     * while FAILT and INSUFFICIENT_MEMORY are accepted but change nothing.
     */
    public static final int DOWNLOAD_STATUS_FINISH = 1;

    public static final int DOWNLOAD_STATUS_FAILT = 2;

    public static final int DOWNLOAD_STATUS_INSUFFICIENT_MEMORY = 3;

    public static final int DOWNLOAD_STATUS_PROGRESS = 4;


    /**
     * Found in initLeftLayout and handed to the drawer toggle in initEvent, so initView has to run
     * before initEvent, as it does in onCreate.
     */
    private GenericDrawerLayout drawerLayout;


    private ActionBarDrawerToggle drawerbar;

    /**
     * Static, so the last finished download path is held by the class rather than by one instance;
     * it is written only when DOWNLOAD_STATUS_FINISH is handled.
     */
    private static String mDownloadFilePath;

    static final int STAGE_LOAD_CONTENT = 0;


    private CustomPageFragment mCustomContentFragment;

    private LeftRightSlidingLayout mSlidingLayout;

    public Dialog mDialogFlat = null;

    private ClientInfo mClientInfo = null;
    private DownloadTaskInfo mDownloadTaskInfo;
    private Dialog updateDialog = null;
    private ImageView btnUpdate;
    private ImageView btnInstall;
    private RelativeLayout progressLayout;
    private TextView updateAllSize;
    private TextView updateDownloadSpeed;
    private ProgressBar progressBar;
    private TextView updateDownloadedSize;
    /**
     * Byte count and timestamp of the last speed sample. The progress branch of mHandler refreshes
     * the speed only when more than 2000 ms have passed since preTime and then moves both forward;
     * starting at 0, the first progress message always refreshes it, since the current time is far
     * past 0.
     */
    private long preBytes = 0;
    private long preTime = 0;

    private List<String> introductionList = new ArrayList<String>();


    private DownloadManager mDownloadManager;

    private RelativeLayout left_menu_layout;
    private TextView tvRecFirst;
    private TextView tvRecSecond;
    private TextView tvRecThird;
    private ImageView ivRecFirst;
    private ImageView ivRecSecond;
    private ImageView ivRecThird;

    private ArrayList<Dialog> mDialogs = new ArrayList<Dialog>();

    private TextView tvShowMsg;

    private LinearLayout mHeaderContainer;
    private LinearLayout mDownloadContainer;
    private LinearLayout mPackageContainer;
    private LinearLayout mSetContainer;
    private LinearLayout mAboutContainer;
    private LinearLayout mConsumerPackageContainer;
    private LinearLayout mServerContainer;
    private LinearLayout mCurrentAccountLayout;
    /**
     * Static: the logout row and its text belong to the class, so whichever MainActivity ran
     * initLeftLayout last owns the views that every mLoginHanlder writes to.
     */
    private static LinearLayout mLoginout;
    private LinearLayout mShareContainer;
    private TextView mShareText;

    private static TextView mLoginoutText;

    private TextView mPackageText;

    private TextView mTitleText;
    private TextView mDownloadText;
    private TextView mSetText;
    private TextView mUpdateText;
    private TextView mHelpeText;
    private TextView mWelcomeTv;
    private TextView mPhoneAccountTv;
    private TextView mLoginTv;
    private View mLineView;
    private ImageView mHeaderIcon;

    private Intent ServiceIntent;
    private ConnectionChangeReceiver myReceiver;

    public static final String OPENXIMGURL = "drawable://" + ResourcesUtil.getDrawableId("ic_launcher");
    public static final int OPENXNAMEID = ResourcesUtil.getString("app_name");
    public static final String OPENXSERVERID = "-1";
    public static final String OPENXDOWNLOADTYPE = "download";
    // 退出推荐内容
    private QuitRecommendInfo quitRecommendInfo;
    // 退出时推荐的内容,分页
    private ArrayList<QuitRecommed> recommends;
    /**
     * Created in initQuit; a non-null result replaces quitRecommendInfo, which onBackPressed reads
     * to choose between the two exit dialogs.
     */
    private AsyncWeakTask<Object, Integer, Object> mQuitRecommedTask;

    private DAOHelper mDAOHelper;

    private RelativeLayout mPart2;

    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * Public static and reachable from any class; both share API objects are replaced on each
     * onCreate, and mTencent's resources are released in onDestroy.
     */
    public static IWXAPI api;
    public static Tencent mTencent;

    private ImageView mCloseIv;
    private Button mStartBtn;
    private Button mQuitBtn;

    private LinearLayout mHelpContainer;


    /**
     * Asks for external-storage write access only when it is not already granted; request code 2
     * tags the request.
     */
    private void initPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 申请写入权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }
    }

    /**
     * Setup order matters here: the window feature is requested before setContentView, the bus is
     * registered before anything is posted, and initView and initEvent build the side menu before
     * showUserGuide can start auto-login, whose result messages write into that menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform throws when a window feature is requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.getLayout("main"));
        //注册eventbus
        EventBus.getDefault().register(this);

        ((EmagApplication) getApplication()).getOpenSettings().setWarningTraffic(true);

        mDAOHelper = DAOHelper.Default(this);

        AgentEngine.getInstance().start(
                this,//Activity
                "YOUR_AGENT_APP_KEY");//ApplicationKey

        ShareUtil.init(getApplicationContext());
        // The receiver registered here is unregistered in onDestroy through
        // unregisterConnectionChangeReceiver.
        registerConnectionChangeReceiver();

        // Started on every creation; startService on a service that is already running only
        // delivers another start request to it.
        ServiceIntent = new Intent(this, PushService.class);
        startService(ServiceIntent);

        //处理推送跳转
        startPushFragment();

        // Starts the push SDK with the API key that BaiduPushUtil reads from the manifest
        // meta-data named "api_key".
        PushManager.startWork(getApplicationContext(),
                PushConstants.LOGIN_TYPE_API_KEY, BaiduPushUtil.getMetaValue(this, "api_key"));

        PushManager.enableLbs(getApplicationContext());


        String pkgName = getPackageName();
        Resources resource = this.getResources();
        // The custom notification layout and its view ids are looked up by name at runtime;
        // Resources.getIdentifier returns 0 for a name that does not exist, so a missing resource
        // yields id 0 instead of an exception.
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                resource.getIdentifier(
                        "notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        // Notifications cancel themselves when tapped and vibrate by default; the finished builder
        // is registered under id 1 below.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(resource.getIdentifier(
                "simple_statusbar_icon", "drawable", pkgName));
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", pkgName));
        // The sound is passed as a content URI string under the internal audio media table.
        cBuilder.setNotificationSound(Uri.withAppendedPath(
                Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
        PushManager.setNotificationBuilder(this, 1, cBuilder);

        // Second routing pass over the launch intent's extras, after startPushFragment has handled
        // the jumpType-based routing.
        startBaiduPush();


        // A folder saved earlier takes priority: it is created if missing and applied only when
        // writable, and in that case the path is also posted as a DownloadPathEvent. The
        // empty-string test cannot throw on null, because "".equals(null) is false, and the null
        // test after it then rejects null.
        String getInternalDataPath = DataStore.getInternalData(MainActivity.this, Strings.DOWNLOAD_PATH_SAVE);
        if (!"".equals(getInternalDataPath) && getInternalDataPath != null) {
            File file = new File(getInternalDataPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.canWrite()) {
                DownloadManager.Default(this).setStoragePath(getInternalDataPath);
                EventBus.getDefault().post(new DownloadPathEvent(getInternalDataPath));
            }
        } else {
            // Without a saved path, storage volumes are listed and at most the first two are
            // visited: with three volumes the loop bound is 2, with one volume it is 1.
            StorageList storageList = new StorageList(this);
            String[] pathList = storageList.getVolumePaths();
            for (int i = 0; i < (pathList.length > 2 ? 2 : pathList.length); i++) {
                File file = new File(pathList[i] + "/migu");
                Log.i("pathList", pathList.length + "***********" + pathList[i] + file.exists());
                // A missing folder is created; the storage path is the first volume's folder
                // whether or not it was just created.
                if (!file.exists()) {
                    file.mkdir();
                }
                if (pathList.length > 0) {
                    File file2 = new File(pathList[0] + "/migu");
                    DownloadManager.Default(this).setStoragePath(file2.getAbsolutePath());
                    EventBus.getDefault().post(new DownloadPathEvent(file2.getAbsolutePath()));
                }
                // With exactly two volumes, an app-specific folder under the second volume's
                // Android/data path is also created.
                if (pathList.length == 2) {
                    File file1 = new File(pathList[1] + "/Android/data/" + getPackageName() + "/files/migu");
                    if (!file1.exists()) {
                        file1.mkdirs();
                    }
                }
            }
        }
        // initQuit only posts the fetch; the posted runnable runs after onCreate returns, so the
        // quitRecommendInfo created below is in place before any result can replace it.
        initQuit();
        initPermission();
        recommends = new ArrayList<QuitRecommed>();
        quitRecommendInfo = new QuitRecommendInfo();
        // 创建微博分享api对象
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getApplicationContext(),
                ShareUtil.WB_SHARE_ID);
        mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

        //创建qq分享api对象
        mTencent = Tencent.createInstance(ShareUtil.QQ_SHARE_ID, this.getApplicationContext());
        //若Activity被销毁系统会保存当前状态，在这个环境中，会丢掉微博客户端触发的事件
        if (savedInstanceState != null) {
            // Only a recreated activity, one with saved state, replays the Weibo response from its
            // current intent; later responses arrive through onNewIntent.
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // The session id is the digits of the current millisecond time followed by the device id
        // string, concatenated into one static value.
        ExtraHeaderInfo.sessionId = System.currentTimeMillis() + TelephonyMgr.getDeviceId(this);
        // initView must precede initEvent because initEvent passes drawerLayout, found during
        // initView, to the drawer toggle.
        initView();
        initEvent();
        // Set before showUserGuide, which may load the content fragment right away.
        CustomPageFragment.isNeedLogin = true;
        
        //欢迎界面
        showUserGuide(this);
        // The launch log is sent on every onCreate, including recreation of the activity.
        SendLaunchLog();
        this.mDownloadManager = DownloadManager.Default(this);
        
		// The third argument turns on signature checking in the WeChat SDK; the app is registered
		// with the same id right after.
		api = WXAPIFactory.createWXAPI(getApplicationContext(), ShareUtil.WX_SHARE_ID, true);
		//将该app注册到微信
		api.registerApp(ShareUtil.WX_SHARE_ID);
		
		//cmcc sdk初始化
		TokenInfo tokenInfo = new TokenInfo();
		// MiguSdk is initialised with the app id, source id and current token from
		// LoginRegisterUtil before queryLocalTel is called.
		tokenInfo.setAppid(LoginRegisterUtil.APP_ID);
		tokenInfo.setSourceid(LoginRegisterUtil.APP_SOURCEID);
		tokenInfo.setToken(LoginRegisterUtil.getToken());
		MiguSdk.initializeApp(this, tokenInfo);
		
		// Result codes 1 and 3 are only logged and every other code is ignored, so this lookup has
		// no effect on the UI.
		MiguSdk.queryLocalTel(this, new LocalTelCallBack.ITelCallback() {
			public void onResult(int resultCode, String message) {
				switch(resultCode) {
				case 1:
					Log.i("TAG", "获取号码成功");
					break;
				case 3:
					Log.i("TAG", "获取号码失败");
					break;
				default:
					break;
				}
			}
		});
    }

    /**
     * Launch event: actionType "1" and event "99" with the other keys sent as empty strings rather
     * than left out; no callback is passed to uploadLogInfo.
     */
    private void SendLaunchLog() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("actionType", "1");//应用启动
        map.put("actionResult", "1");//success
        map.put("event", "99");//启动
        map.put("eventType", "");
        map.put("pageId", "");
        map.put("pageType", "");
        map.put("target", "");
        map.put("object", "");
        map.put("objectId", "");
        CatchLog.uploadLogInfo(this, map, null);
    }


    /**
     * Differs from the launch event: actionType "2", a sourcePageId key and no event key. It is
     * sent from the exit dialogs just before finish().
     */
    private void SendQuitLog() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("actionType", "2");//应用退出
        map.put("sourcePageId", "");
        map.put("pageId", "");
        map.put("actionResult", "1");//成功
        map.put("eventType", "");
        map.put("pageType", "");
        map.put("target", "");
        map.put("object", "");
        map.put("objectId", "");
        CatchLog.uploadLogInfo(this, map, null);
    }

    /**
     * Click event with actionType "3", event "3" and objectId "11"; its only caller here is the
     * guide-finish listener.
     */
    private void sendStepLog() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("actionType", "3");//点击
        map.put("actionResult", "1");//success
        map.put("event", "3");
        map.put("eventType", "");
        map.put("pageId", "");
        map.put("pageType", "");
        map.put("target", "");
        map.put("object", "");
        map.put("objectId", "11");
        CatchLog.uploadLogInfo(this, map, null);
    }


    /**
     * Set in showUserGuide; also hidden by the WHAT_GONE_GUAIDVIEW bus event.
     */
    private UserGuideView guideLayout;

    /**
     * 首次启动时显示引导层，否则直接加载内容
     *
     * @param context
     */
    private void showUserGuide(Context context) {
        // The flag is read with default true, so a fresh install shows the guide; this method only
        // reads it and never writes it.
        SharedPreferences pref = context.getSharedPreferences("guidePref", Context.MODE_PRIVATE);
        boolean showGuide = pref.getBoolean("firstInit", true);

        guideLayout = (UserGuideView) findViewById(ResourcesUtil.getId("userGuide"));
        // When the guide is skipped, content loads immediately; otherwise loading, and with it
        // auto-login, waits for onGuideFinish. Hiding the guide through the WHAT_GONE_GUAIDVIEW
        // event does not call startCustomContent.
        if (!showGuide || LoginRegisterUtil.isSpecialApp()) {
            guideLayout.setVisibility(View.GONE);
            startCustomContent(this);
        } else {
            guideLayout.setVisibility(View.VISIBLE);
            guideLayout
                    .setOnGuideFinishListener(new UserGuideView.OnGuideFinishListener() {
                        @Override
                        public void onGuideFinish(UserGuideView v) {
                            sendStepLog();
                            startCustomContent(MainActivity.this);
                        }
                    });
        }
    }

    /**
     * 登录&&请求视图
     */

    private void startCustomContent(Context context) {
        // 用本地缓存的用户信息恢复登录状态
        if (UserUtil.getUserFromSP(MainActivity.this) != null) {
            // A cached LocalUserInfo is copied field by field into a UserInfo and into
            // LoginRegisterUtil's static session id and pass id before autoLogin runs, so the
            // cached session is in place during the login attempt.
            LocalUserInfo userInfo = UserUtil.getUserFromSP(MainActivity.this);
            UserInfo info = new UserInfo();
            info.setMsisdn(userInfo.getMsisdn());
            info.setPackageName(userInfo.getPackageName());
            info.setUserIcon(userInfo.getUserIcon());
            info.setUsessionId(userInfo.getUsessionId());
            info.setPassid(userInfo.getPassid());
            LoginRegisterUtil.usessionId = userInfo.getUsessionId();
            LoginRegisterUtil.setPassId(userInfo.getPassid());
            LoginRegisterUtil.setUser(info);
        }
        // Both callbacks post to mLoginHanlder instead of touching views; on success the order
        // query starts first and the UserInfo travels in msg.obj. The content fragment below is
        // loaded without waiting for either outcome.
        LoginRegisterUtil.autoLogin(context,
                new AutoLoginCallback() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        //查询套餐信息
                        OrderHelper.queryOrder(MainActivity.this);
                        // 通知客户端,登录成功
                        Message message = Message.obtain();
                        message.what = REFRESH_LOGIN_MSG;
                        message.arg1 = REFRESH_LOGIN_SUCCESS;
                        message.obj = data;
                        mLoginHanlder.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // 通知客户端,登录失败
                        Message message = Message.obtain();
                        message.what = REFRESH_LOGIN_MSG;
                        message.arg1 = REFRESH_LOGIN_FAILT;
                        mLoginHanlder.sendMessage(message);
                    }
                });
        System.out.println("testLauchTime");
        // 启动加载自定义页面，
        startLoadCustomContent();
    }

    /**
     * Any null or empty name or password posts a failure message at once and returns. Otherwise
     * the token reply is parsed by LoginRegisterUtil.parseJson, whose outcome becomes a success or
     * failure message; a null JSON reply posts nothing, leaving the side menu as it was.
     */
    void localAutoLogin(final Context context, String name, String password) {
        if (name == null || TextUtils.isEmpty(name) || password == null || TextUtils.isEmpty(password)) {
            Message message = Message.obtain();
            message.what = REFRESH_LOGIN_MSG;
            message.arg1 = REFRESH_LOGIN_FAILT;
            mLoginHanlder.sendMessage(message);
            return;
        }
        AuthnHelper mHelper = LoginRegisterUtil.getAuthnHelper(MainActivity.this);
        mHelper.getAccessTokenByCondition(LoginRegisterUtil.APP_ID, LoginRegisterUtil.APP_KEY, 2, name, password, new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                if (jsonObject != null) {
                    LoginRegisterUtil.parseJson(context, jsonObject, new AutoLoginCallback() {

                        @Override
                        public void onSuccess(UserInfo data) {
                            Message message = Message.obtain();
                            message.what = REFRESH_LOGIN_MSG;
                            message.arg1 = REFRESH_LOGIN_SUCCESS;
                            message.obj = data;
                            mLoginHanlder.sendMessage(message);
                        }

                        @Override
                        public void onFailure(String msg) {
                            Message message = Message.obtain();
                            message.what = REFRESH_LOGIN_MSG;
                            message.arg1 = REFRESH_LOGIN_FAILT;
                            mLoginHanlder.sendMessage(message);
                        }

                    });
                }
            }
        });
    }

    /**
     * Creates the "Main" page through FragmentFactory and swaps it into main_content_frame with a
     * fade. commitAllowingStateLoss lets this run even after the activity state has been saved
     * without throwing IllegalStateException; the cost is that the transaction can be lost if the
     * activity is restored.
     */
    public void startLoadCustomContent() {
        Action action = new Action();
        action.setType("Main");
        // The cast expects FragmentFactory to return a CustomPageFragment for type "Main"; any
        // other fragment type would throw ClassCastException here.
        mCustomContentFragment = (CustomPageFragment) FragmentFactory.createFragment(this, action);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(ResourcesUtil.getAnim("fade_in"),
                ResourcesUtil.getAnim("fade_out"));
        transaction.replace(ResourcesUtil.getId("main_content_frame"),
                mCustomContentFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Page switches, page content requests, more-requests and list updates are left empty: this
     * activity does nothing for them.
     */
    @Override
    public void onPageSwitch(PageSwitcherInterface switcherInterface, int viewId) {

    }

    @Override
    public void requestPageContent(PageSwitcherInterface switcherInterface,
                                   Item item) {
    }

    /**
     * Opens CustomUIActivity with the item inside a Bundle keyed by CustomUIActivity's simple
     * name, the same key used for the outer extra. The static ExtraHeaderInfo source fields are
     * set first; viewName and index fall back to "", while viewId is copied as is and may be null.
     */
    @Override
    public void onContentSwitch(View v, Item item) {
        Intent intent = new Intent(MainActivity.this, CustomUIActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(CustomUIActivity.class.getSimpleName(), item);
        ExtraHeaderInfo.sourceViewId = item.getValue("viewId");
        ExtraHeaderInfo.sourceViewName = item.getValue("viewName") == null ? "" : item.getValue("viewName");
        ExtraHeaderInfo.sourceViewIndex = item.getValue("index") == null ? "" : item.getValue("index");
        intent.putExtra(CustomUIActivity.class.getSimpleName(), bundle);
        startActivity(intent);
    }

    /**
     * Last item passed to startActivity; read back in onActivityResult for request code 10087 to
     * open the h5 page after login.
     */
    private Item mItem;

    /**
     * Maps an action id to a destination. Most ids build an Action whose type names the page and
     * pass the item, sometimes wrapped in AnimDataInfo, to FragmentFactory; game detail and the
     * download manager start GenericActivity with extras instead. For example id 4 opens
     * "Single_Music_Detail", id 22 closes this activity, and ids not listed, such as 10 or 12, do
     * nothing.
     */
    @Override
    public void startActivity(View v, int actionId, Item item) {
        // 将该Item缓存，登录后使用
        mItem = item;
        Action action = new Action();
        switch (actionId) {
            case 0:
                action.setType("search");
                action.setWhat(1);
                FragmentFactory.startFragment(MainActivity.this, action,
                        ResourcesUtil.getRString("title_search"));
                break;
            case 1:
                openLeftLayout();
                break;
            case 2:
                action.setType("DownloadManager");
                Intent intent = new Intent();
                intent.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("title_download_manager"));
                intent.putExtra("EXTRA_ACTION", action);
                intent.putExtra("EXTRA_ACTION_SEARCH", false);
                intent.putExtra("EXTRA_ACTION_SHARE", false);
                intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
                intent.setClass(MainActivity.this, GenericActivity.class);
                startActivity(intent);
                overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
                break;
            // The tapped view is recorded in AnimData through setStartInfo, and GenericActivity
            // gets share and download actions enabled but search disabled.
            case 3:
                action.setType("GameDetail");
                AnimDataInfo data1 = new AnimDataInfo();
                AnimData animData1 = new AnimData();
                animData1.setStartInfo(v);
                data1.setAnimData(animData1);
                data1.setData(item);
                action.setData(data1);
                Intent goGameDetail = new Intent();
                goGameDetail.putExtra("EXTRA_TITLE_NAME", "");
                goGameDetail.putExtra("EXTRA_ACTION", action);
                goGameDetail.putExtra("EXTRA_ACTION_SEARCH", false);
                goGameDetail.putExtra("EXTRA_ACTION_SHARE", true);
                goGameDetail.putExtra("EXTRA_ACTION_DOWNLOAD", true);
                goGameDetail.setClass(MainActivity.this, GenericActivity.class);
                startActivity(goGameDetail);
                overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
                break;
            case 4:
                action.setType("Single_Music_Detail");
                action.setData(item);
                FragmentFactory.startFragment(MainActivity.this, action, "");
                break;
            case 5:
                action.setType("Album_Detail");
                action.setData(item);
                FragmentFactory.startFragment(MainActivity.this, action, "", false, true, true);
                break;
            case 6:
                action.setType("read_detail");
                AnimDataInfo data = new AnimDataInfo();
                data.setData(item);
                action.setData(data);
                FragmentFactory.startFragment(MainActivity.this, action, "");
                break;
            case 7:
                action.setType("Video_Detail");
                action.setData(item);
                FragmentFactory.startFragment(MainActivity.this, action, "");
                break;
            case 8:
                action.setType("Comic_Detail");
                action.setData(item);
                FragmentFactory.startFragment(MainActivity.this, action, "");
                break;
            case 9:
                action.setType("Cartoon_Detail");
                AnimDataInfo data2 = new AnimDataInfo();
                data2.setData(item);
                action.setData(data2);
                FragmentFactory.startFragment(MainActivity.this, action, "");
                break;
            case 31:
                action.setType("varietyDetail");
                action.setData(item);
                FragmentFactory.startFragment(MainActivity.this, action, "");
                break;
            // A logged-out user is sent to login without a request code; KEY_LOGIN makes login
            // (or register) open the package page afterwards when the package is not subscribed.
            case 11:
                if (LoginRegisterUtil.getUser() == null) {
                    Intent login = new Intent(MainActivity.this, LoginActivity.class);
                    login.putExtra(OrderHelper.KEY_LOGIN, OrderHelper.VALUE_LOGIN);
                    startActivity(login);
                } else {
                    OrderHelper.jumpToPackageInfo(MainActivity.this, item);
                }
                break;
            case 13:
                action.setType("image_show");
                action.setData(item);
                FragmentFactory.startFragment(MainActivity.this, action, null, false, true, false);
                break;
            case 14:
                action.setType("single_image_show");
                action.setData(item);
                FragmentFactory.startFragment(MainActivity.this, action, "", false, true, false);
                break;
            case 15:
                action.setType("custom_web_content");
                action.setData(item);
                FragmentFactory.startFragment(MainActivity.this, action, "");
                break;

            // A logged-out user whose item has no "zwh" value goes to login for result 10087, and
            // the page then opens from onActivityResult using mItem. An item with "zwh", or a
            // logged-in user, opens the h5 page directly.
            case 16:
                if (!LoginRegisterUtil.hasLogin()) {
                    if (item.getValue("zwh") == null) {
                        Intent login = new Intent(MainActivity.this, LoginActivity.class);
                        startActivityForResult(login, 10087);
                    } else {
                        action.setType("h5webpage");
                        action.setData(item);
                        FragmentFactory.startFragment(MainActivity.this, action, "");
                    }
                } else {
                    action.setType("h5webpage");
                    action.setData(item);
                    FragmentFactory.startFragment(MainActivity.this, action, "");
                }
                break;
            case 21:
                action.setType("image_show");
                action.setData(item);
                FragmentFactory.startFragment(MainActivity.this, action, "");
                break;
            case 22:
                finish();
                break;

            // Routes by the item's "action" value; only "local:news" and "local:playlist" lead
            // anywhere, and a null or other value does nothing.
            case 20:
                String actionValue = item.getValue("action");
                if ("local:news".equals(actionValue)) {
                    action.setType("infoDetail");
                    action.setData(item);
                    FragmentFactory.startFragment(MainActivity.this, action, "");
                } else if ("local:playlist".equals(actionValue)) {
                    action.setType("songSheetDetail");
                    action.setData(item);
                    FragmentFactory.startFragment(MainActivity.this, action, "");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Routes the current intent's push extras: "jumpType" picks the kind of target and, for "3",
     * "type" picks the detail page, while "item" is kept in pushItem. Called from onCreate and
     * again from onNewIntent after setIntent, so each new intent is routed once. Missing extras or
     * an unknown jumpType do nothing.
     */
    private void startPushFragment() {
        System.out.println("MainActivity:startPushFragment");
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String type = bundle.getString("type");
            String jumpType = bundle.getString("jumpType");
            pushItem = (Item) bundle.getSerializable("item");
            Action pushAction = new Action();
            // Example: jumpType "3" with type "local:videoDetail" opens Video_Detail with the
            // pushed item; with jumpType "2" the same item opens as custom web content whatever
            // its type.
            if ("3".equals(jumpType)) {
                if ("local:bookDetail".equals(type)) {
                    pushAction.setType("read_detail");
                    AnimDataInfo pushdata = new AnimDataInfo();
                    AnimData pushAnimData = new AnimData();
                    pushdata.setAnimData(pushAnimData);
                    pushdata.setData(pushItem);
                    pushAction.setData(pushdata);
                    FragmentFactory.startFragment(MainActivity.this, pushAction, "");
                } else if ("local:videoDetail".equals(type)) {
                    pushAction.setType("Video_Detail");
                    pushAction.setData(pushItem);
                    FragmentFactory.startFragment(MainActivity.this, pushAction, "");
                } else if ("local:comicDetail".equals(type)) {
                    pushAction.setType("Comic_Detail");
                    pushAction.setData(pushItem);
                    FragmentFactory.startFragment(MainActivity.this, pushAction, "");
                } else if ("local:cartoonDetail".equals(type)) {
                    pushAction.setType("Cartoon_Detail");
                    AnimDataInfo pushdata = new AnimDataInfo();
                    AnimData pushInfo = new AnimData();
                    pushdata.setAnimData(pushInfo);
                    pushdata.setData(pushItem);
                    pushAction.setData(pushdata);
                    FragmentFactory.startFragment(MainActivity.this, pushAction, "");
                } else if ("local:gameDetail".equals(type)) {
                    pushAction.setType("GameDetail");
                    AnimDataInfo pushdata = new AnimDataInfo();
                    AnimData pushInfo = new AnimData();
                    pushdata.setAnimData(pushInfo);
                    pushdata.setData(pushItem);
                    pushAction.setData(pushdata);
                    Intent goGameDetails = new Intent();
                    goGameDetails.putExtra("EXTRA_TITLE_NAME", "");
                    goGameDetails.putExtra("EXTRA_ACTION", pushAction);
                    goGameDetails.putExtra("EXTRA_ACTION_SEARCH", false);
                    goGameDetails.putExtra("EXTRA_ACTION_SHARE", true);
                    goGameDetails.putExtra("EXTRA_ACTION_DOWNLOAD", true);
                    goGameDetails.setClass(MainActivity.this, GenericActivity.class);
                    startActivity(goGameDetails);
                    overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
                } else if ("local:musicDetail".equals(type)) {
                    pushAction.setType("Single_Music_Detail");
                    pushAction.setData(pushItem);
                    FragmentFactory.startFragment(MainActivity.this, pushAction, "");
                }
            } else if ("2".equals(jumpType)) {
                pushAction.setType("custom_web_content");
                pushAction.setData(pushItem);
                FragmentFactory.startFragment(MainActivity.this, pushAction, "");
            } else if ("1".equals(jumpType)) {
                // The extras bundle itself is reused: the item is added under CustomUIActivity's
                // simple name and the whole bundle, type and jumpType included, is passed on.
                // pushItem must be non-null here because its values are read directly.
                Intent intent = new Intent(MainActivity.this, CustomUIActivity.class);
                bundle.putSerializable(CustomUIActivity.class.getSimpleName(), pushItem);
                ExtraHeaderInfo.sourceViewId = pushItem.getValue("viewId");
                ExtraHeaderInfo.sourceViewName = pushItem.getValue("viewName") == null ? "" : pushItem.getValue("viewName");
                ExtraHeaderInfo.sourceViewIndex = pushItem.getValue("index") == null ? "" : pushItem.getValue("index");
                intent.putExtra(CustomUIActivity.class.getSimpleName(), bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public void requestMore(View targetView, Item item) {
    }

    /**
     * Both managers belong to EmagApplication and are only handed out here, so every caller shares
     * the application's instances.
     */
    @Override
    public SimpleDownlManager getDownloadManager() {
        return ((EmagApplication) getApplication()).getDownloadManager();
    }

    @Override
    public OrderManager getOrderManager() {
        return ((EmagApplication) getApplication()).getOrderManager();
    }

    @Override
    public void onUpdateList(boolean isLogo, Item data,
                             OnDataChangeListener listener) {
    }

    /**
     * Back first tries to pop a fragment back-stack entry, and super.onBackPressed is never
     * called, so back alone never finishes the activity. With no exit image the plain ExitDialog2
     * is used, otherwise ExitDialog shows the image URL. In both, cancel is the exit path: it
     * sends the quit log, finishes and stops music, while confirm and close only dismiss.
     */
    @Override
    public void onBackPressed() {
        boolean popped = getFragmentManager().popBackStackImmediate();
        if (!popped) {
            if (quitRecommendInfo.getDataImage() == null || "".equals(quitRecommendInfo.getDataImage())) {
                final ExitDialog2 dialog2 = new ExitDialog2(MainActivity.this);
                dialog2.show();
                dialog2.setClicklistener(new ExitDialog2.ClickListenerInterface() {

                    @Override
                    public void doConfirm() {
                        dialog2.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        dialog2.dismiss();
                        SendQuitLog();
                        finish();
                        finishMusic();
                    }

                    @Override
                    public void doClose() {
                        dialog2.dismiss();
                    }
                });
            } else {
                String mQuitUrl;
                mQuitUrl = quitRecommendInfo.getDataImage();
                final ExitDialog dialog = new ExitDialog(MainActivity.this, mQuitUrl);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                dialog.setClicklistener(new ExitDialog.ClickListenerInterface() {

                    @Override
                    public void doConfirm() {
                        dialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        dialog.dismiss();
                        SendQuitLog();
                        finish();
                        finishMusic();
                    }

                    @Override
                    public void doClose() {
                        dialog.dismiss();
                    }

                    // Opens the recommended target by jump type: "3" a detail page chosen by the
                    // function value, with contentid and, when pkgId is not "", packageId; "1" a
                    // web page; "2" a custom page through CustomUIActivity with the page id under
                    // "page"; "4" an h5 page. Any other type does nothing.
                    @Override
                    public void doFunction() {
                        String type = quitRecommendInfo.getJumpType();
                        String contentId = quitRecommendInfo.getContentId();
                        String function = quitRecommendInfo.getFunctionUrl();
                        String pkgId = quitRecommendInfo.getPkgId();
                        Action action = new Action();
                        Item item = new Item();
                        if ("3".equals(type)){
                            if (!"".equals(pkgId)){
                                item.put("packageId", pkgId);
                            }
                            item.put("contentid",contentId);
                            if ("local:gameDetail".equals(function)){
                                action.setType("GameDetail");
                                AnimDataInfo pushdata = new AnimDataInfo();
                                AnimData pushInfo = new AnimData();
                                pushdata.setAnimData(pushInfo);
                                pushdata.setData(item);
                                action.setData(pushdata);
                                Intent goGameDetails = new Intent();
                                goGameDetails.putExtra("EXTRA_TITLE_NAME", "");
                                goGameDetails.putExtra("EXTRA_ACTION", action);
                                goGameDetails.putExtra("EXTRA_ACTION_SEARCH", false);
                                goGameDetails.putExtra("EXTRA_ACTION_SHARE", true);
                                goGameDetails.putExtra("EXTRA_ACTION_DOWNLOAD", true);
                                goGameDetails.setClass(MainActivity.this, GenericActivity.class);
                                startActivity(goGameDetails);
                            }else if ("local:musicDetail".equals(function)){
                                action.setType("Single_Music_Detail");
                                action.setData(item);
                                FragmentFactory.startFragment(MainActivity.this, action, "");
                            }else if	("local:cartoonDetail".equals(function)){
                                action.setType("Cartoon_Detail");
                                AnimDataInfo data2 = new AnimDataInfo();
                                data2.setData(item);
                                action.setData(data2);
                                FragmentFactory.startFragment(MainActivity.this, action, "");
                            }else if("local:comicDetail".equals(function)){
                                action.setType("Comic_Detail");
                                action.setData(item);
                                FragmentFactory.startFragment(MainActivity.this, action, "");
                            }else if ("local:videoDetail".equals(function)){
                                action.setType("Video_Detail");
                                action.setData(item);
                                FragmentFactory.startFragment(MainActivity.this, action, "");
                            }else if("local:bookDetail".equals(function)){
                                action.setType("read_detail");
                                AnimDataInfo data = new AnimDataInfo();
                                data.setData(item);
                                action.setData(data);
                                FragmentFactory.startFragment(MainActivity.this, action, "");
                            }
                        }else if ("1".equals(type)){
                            String wapUrl;
                            if (quitRecommendInfo.getWapUrl().contains("http")){
                                wapUrl = quitRecommendInfo.getWapUrl();
                            }else{
                                wapUrl = "http://"+quitRecommendInfo.getWapUrl();
                            }
                            item.put("url",wapUrl);
                            action.setType("custom_web_content");
                            action.setData(item);
                            FragmentFactory.startFragment(MainActivity.this, action, "");
                        }else if ("2".equals(type)){
                            String pageId = quitRecommendInfo.getPageId();
                            item.put("page", pageId);
                            Intent intent = new Intent(MainActivity.this, CustomUIActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(CustomUIActivity.class.getSimpleName(), item);
                            // The item here holds only "page", so viewId is set to null and
                            // viewName and index become "".
                            ExtraHeaderInfo.sourceViewId = item.getValue("viewId");
                            ExtraHeaderInfo.sourceViewName = item.getValue("viewName") == null ? "" : item.getValue("viewName");
                            ExtraHeaderInfo.sourceViewIndex = item.getValue("index") == null ? "" : item.getValue("index");
                            intent.putExtra(CustomUIActivity.class.getSimpleName(), bundle);
                            startActivity(intent);
                        }else if ("4".equals(type)){
                            String wapUrl;
                            if (quitRecommendInfo.getWapUrl().contains("http")){
                                wapUrl = quitRecommendInfo.getWapUrl();
                            }else{
                                wapUrl = "http://"+quitRecommendInfo.getWapUrl();
                            }
                            item.put("url",wapUrl);
                            action.setType("h5webpage");
                            action.setData(item);
                            FragmentFactory.startFragment(MainActivity.this, action, "");
                        }

                    }

                });


            }
        }
    }

    /**
     * The sliding layout can be dragged open only when the app is not special and the left menu is
     * wanted; initQuit's result may later switch interception on when isNeedSidebar is "1".
     */
    public void initView() {
        mSlidingLayout = (LeftRightSlidingLayout) findViewById(ResourcesUtil.getId("slider"));
        // 特殊应用或不需要左侧布局时，不允许滑出左侧布局
        if (LoginRegisterUtil.isSpecialApp() || !LoginRegisterUtil.isNeedShowLeft()) {
            mSlidingLayout.setInterceptable(false);
        } else {
            mSlidingLayout.setInterceptable(true);
        }
        initLeftLayout();
    }

    /**
     * Installs only a non-empty path ending in ".apk", such as update.apk; a null or empty path,
     * or one like update.zip, shows a toast instead.
     */
    public void installApk(String downloadFilePath) {
        System.out.println("downloadFilePath:" + downloadFilePath);
        if (!TextUtils.isEmpty(downloadFilePath) && (downloadFilePath.endsWith(".apk"))) {
            PackagerManager.install(MainActivity.this, downloadFilePath);
        } else {
            Toast.makeText(MainActivity.this, "安装文件不存在或者不可安装！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 创建左侧布局
     */
    public void initLeftLayout() {
        // Inflates the slide menu, binds its rows to the click listeners declared below and
        // attaches it to main_left_drawer_layout filling the parent. The TextViews found here are
        // the ones mLoginHanlder rewrites, so this must run before any login message is handled.
        drawerLayout = (GenericDrawerLayout) findViewById(ResourcesUtil.getId("main_drawer_layout"));
        View leftView = LayoutInflater.from(getApplicationContext()).inflate(ResourcesUtil.getLayout("layout_slide_menu"), null);
        mHeaderContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("slideslip_head_container"));
        mDownloadContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_download_container"));
        mPackageContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_package_container"));

        // 如果包ID为空，隐藏
        if ("".equals(OrderHelper.getPackageId())) {
            mPackageContainer.setVisibility(View.GONE);
        } else {
            mPackageContainer.setVisibility(View.VISIBLE);
        }
        mSetContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_set_container"));
        mCurrentAccountLayout = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("current_account_layout"));
        mAboutContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_about_container"));
        mConsumerPackageContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_order_container"));

        mServerContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_server_container"));
        mShareContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_share_container"));
        mLoginout = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslip_login_out"));
        mLoginoutText = (TextView) leftView.findViewById(ResourcesUtil.getId("sideslip_login_out_text"));

        mPackageText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_page_text"));

        mShareText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_help_text"));

        mDownloadContainer.setOnClickListener(onDownloadClick);
        mPackageContainer.setOnClickListener(onPackageClick);
        mSetContainer.setOnClickListener(onSetClick);
        mAboutContainer.setOnClickListener(onAboutClick);
        mLoginout.setOnClickListener(onLogoutClick);
        mShareContainer.setOnClickListener(onShareClick);
        mServerContainer.setOnClickListener(onServerClick);
        mConsumerPackageContainer.setOnClickListener(onOrderPackageClick);

        left_menu_layout = (RelativeLayout) findViewById(ResourcesUtil.getId("main_left_drawer_layout"));
        // 设置头像
        mHeaderIcon = (ImageView) leftView.findViewById(ResourcesUtil.getId("slideslip_headpic"));

        // The avatar opens login only while logged out; onLoginClick does nothing for a logged-in
        // user.
        mHeaderIcon.setOnClickListener(onLoginClick);
        // 设置用户名
        mTitleText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_title"));
        mTitleText.setVisibility(View.GONE);
        mDownloadText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_download_text"));

        mPackageText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_package_text"));

        mSetText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_set_text"));

        mUpdateText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_update_text"));

        mHelpeText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_help_text"));

        mWelcomeTv = (TextView) leftView.findViewById(ResourcesUtil.getId("tv_welcome"));
        mLoginTv = (TextView) leftView.findViewById(ResourcesUtil.getId("tv_left_login"));
        mLineView = leftView.findViewById(ResourcesUtil.getId("line_view"));
        //手机号登录显示
        mPhoneAccountTv = (TextView) leftView.findViewById(ResourcesUtil.getId("phone_account"));

        // MATCH_PARENT in both directions makes the inflated menu fill the drawer container; the
        // RelativeLayout params type matches left_menu_layout.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        left_menu_layout.addView(leftView, params);
    }

    /**
     * Created on the main thread, so every login result is handled there. A success with no user
     * or no msisdn still shows the register and login prompts; a success with a number shows it,
     * disables the account text and greets the user back. Messages with any other what are
     * ignored.
     */
    public Handler mLoginHanlder = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_LOGIN_MSG:
                    int loginResult = msg.arg1;
                    UserInfo user = (UserInfo) msg.obj;
                    if (loginResult == REFRESH_LOGIN_SUCCESS) {
                        if (user == null || TextUtils.isEmpty(user.getMsisdn())) {
                            mTitleText.setVisibility(View.GONE);
                            mPhoneAccountTv.setText(ResourcesUtil.getRString("left_free_register"));
                            mPhoneAccountTv.setTextSize(14);
                            mLoginTv.setText(ResourcesUtil.getRString("login"));
                            mLoginTv.setTextColor(Color.argb(255, 255, 210, 0));
                            mLoginTv.setTextSize(14);
                            mLineView.setVisibility(View.VISIBLE);
                            mWelcomeTv.setText(ResourcesUtil.getRString("left_no_login"));
                            //登录可以点击
                            mPhoneAccountTv.setEnabled(true);
                            mLoginTv.setEnabled(true);
                            mLoginTv.setOnClickListener(onLoginClick);
                            mPhoneAccountTv.setOnClickListener(onRegistClick);
                        } else {
                            mTitleText.setText(user.getMsisdn());
                            mTitleText.setVisibility(View.VISIBLE);
                            mPhoneAccountTv.setText(user.getMsisdn());
                            //不可点击
                            mPhoneAccountTv.setEnabled(false);
                            mPhoneAccountTv.setTextSize(14);
                            mLoginTv.setText(ResourcesUtil.getRString("left_active_user"));
                            mLoginTv.setTextColor(Color.argb(255, 234, 234, 234));
                            mWelcomeTv.setText(ResourcesUtil.getRString("left_welcome_back"));
                            mLineView.setVisibility(View.GONE);
                        }
                        // Any success, even one without a number, turns the bottom row into logout
                        // with the logout listener.
                        mLoginoutText.setText(ResourcesUtil.getRString("logout"));
                        mLoginout.setOnClickListener(onLogoutClick);
                    } else if (loginResult == REFRESH_LOGIN_FAILT) {
                        // On failure the bottom row becomes a login entry whose click runs
                        // onLoginClick.
                        mLoginoutText.setText(ResourcesUtil.getRString("go_login"));
                        mLoginout.setOnClickListener(onLoginClick);

                        mTitleText.setVisibility(View.GONE);
                        mPhoneAccountTv.setText(ResourcesUtil.getRString("left_free_register"));
                        mPhoneAccountTv.setTextSize(14);
                        mLoginTv.setText(ResourcesUtil.getRString("login"));
                        mLoginTv.setTextColor(Color.argb(255, 255, 210, 0));
                        mPhoneAccountTv.setEnabled(true);
                        mLineView.setVisibility(View.VISIBLE);
                        mWelcomeTv.setText(ResourcesUtil.getRString("left_no_login"));

                        //登录可以点击
                        mLoginTv.setEnabled(true);
                        mLoginTv.setOnClickListener(onLoginClick);
                        mPhoneAccountTv.setOnClickListener(onRegistClick);
                    }
                    break;
            }

        }
    };
    /**
     * The register text opens GenericActivity with a "user_register" action and the share, search
     * and download actions turned off.
     */
    private View.OnClickListener onRegistClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Action action = new Action();
            action.setType("user_register");
            Intent register = new Intent();
            register.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("register"));
            register.putExtra("EXTRA_ACTION", action);
            register.putExtra("EXTRA_ACTION_SHARE", false);
            register.putExtra("EXTRA_ACTION_SEARCH", false);
            register.putExtra("EXTRA_ACTION_DOWNLOAD", false);
            register.setClass(MainActivity.this, GenericActivity.class);
            startActivity(register);
        }
    };

    /**
     * Drives the update views. FINISH stores the path and installs it, then hides the update
     * button and progress and shows install, touching each view only if it exists.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_STATUS_FINISH:
                    mDownloadFilePath = (String) msg.obj;
                    installApk(mDownloadFilePath);
                    if (btnUpdate != null) {
                        btnUpdate.setVisibility(View.GONE);
                    }
                    if (btnInstall != null) {
                        btnInstall.setVisibility(View.VISIBLE);
                    }
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    break;

                case DOWNLOAD_STATUS_PROGRESS:
                    int current = msg.arg1;
                    int total = msg.arg2;
                    progressLayout.setVisibility(View.VISIBLE);
                    System.out.println("update:" + current + "----" + total);
                    // Integer percent: 512000 of 2048000 bytes gives 512000*100/2048000 = 25.
                    progressBar.setProgress(current * 100 / total);
                    updateDownloadedSize.setText(getCurrentSize(current) + "/");
                    updateAllSize.setText(getCurrentSize(total));
                    long cTime = System.currentTimeMillis();
                    // Speed is resampled only after more than 2000 ms; between samples the
                    // previous speed text stays on screen.
                    if (cTime - preTime > 2000) {
                        int speed = DownloadListener.calculateSpeeds(current, preBytes, cTime, preTime);
                        updateDownloadSpeed.setText(speed + "kb/s");
                        preBytes = current;
                        preTime = cTime;
                    }
                    btnUpdate.setVisibility(View.GONE);
                    break;
                case DOWNLOAD_STATUS_FAILT:
                    break;

                case DOWNLOAD_STATUS_INSUFFICIENT_MEMORY:

                    break;
            }
        }

    };

    /**
     * A logged-in user opens the "order" page; otherwise a dialog offers login, started for result
     * 10086 so onActivityResult can open the page after a login.
     */
    private OnClickListener onOrderPackageClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 判断是否登录
            if (LoginRegisterUtil.hasLogin()) {
                Action action = new Action();
                action.setType("order");
                FragmentFactory.startFragment(MainActivity.this, action,
                        ResourcesUtil.getRString("order_query"));
            } else {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivityForResult(intent, 10086);
                                break;
                        }
                    }
                };
                DialogManager.showAlertDialog(MainActivity.this, "提示", ResourcesUtil.getRString("use_need_login_alert"), new String[]{"确定", "取消"}, listener, false, false);
            }
        }
    };

    private OnClickListener onDownloadClick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Action action = new Action();
            action.setType("DownloadManager");
            Intent download = new Intent();
            download.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("title_download_manager"));
            download.putExtra("EXTRA_ACTION", action);
            download.putExtra("EXTRA_ACTION_SEARCH", false);
            download.putExtra("EXTRA_ACTION_SHARE", false);
            download.putExtra("EXTRA_ACTION_DOWNLOAD", false);
            download.setClass(MainActivity.this, GenericActivity.class);
            startActivity(download);
            overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
        }
    };

    /**
     * Same login gate as the order entry but with request code 10088; when logged in,
     * onPackageClick chooses between the order-query page and a toast.
     */
    private OnClickListener onPackageClick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // 判断是否登录
            if (LoginRegisterUtil.hasLogin()) {
                onPackageClick();
            } else {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivityForResult(intent, 10088);
                                break;
                        }
                    }
                };
                DialogManager.showAlertDialog(MainActivity.this, "提示", ResourcesUtil.getRString("use_need_login_alert"), new String[]{"确定", "取消"}, listener, false, false);
            }
        }
    };

    /**
     * Opens the share panel with the app name and a URL ending in LoginRegisterUtil.sAppId,
     * anchored on the tapped view.
     */
    private OnClickListener onShareClick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            MyShare myShare = new MyShare(MainActivity.this, ResourcesUtil.getRString("app_name"), "",
                    "", "http://share.example/h5/api/h5/" + LoginRegisterUtil.sAppId, "client");
            myShare.show(view);
        }
    };

    /**
     * Logged-out users go through LoginRegisterUtil.checkLogin; logged-in users get the "imServer"
     * page in GenericActivity, with no title extra.
     */
    private OnClickListener onServerClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // 判断是否登录
            if (!LoginRegisterUtil.hasLogin()) {
                LoginRegisterUtil.checkLogin(MainActivity.this);
            } else {
                Action action = new Action();
                action.setType("imServer");
                action.setWhat(1);
                Intent server = new Intent();
                server.putExtra("EXTRA_ACTION", action);
                server.putExtra("EXTRA_ACTION_SHARE", false);
                server.putExtra("EXTRA_ACTION_SEARCH", false);
                server.putExtra("EXTRA_ACTION_DOWNLOAD", false);
                server.setClass(MainActivity.this, GenericActivity.class);
                startActivity(server);
            }
        }
    };


    /**
     * Settings and about open GenericActivity with a title and the Action only; share, search and
     * download are all turned off.
     */
    private OnClickListener onSetClick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Action action = new Action();
            action.setType("setting");
            Intent setting = new Intent();
            setting.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("setting_title"));
            setting.putExtra("EXTRA_ACTION", action);
            setting.putExtra("EXTRA_ACTION_SHARE", false);
            setting.putExtra("EXTRA_ACTION_SEARCH", false);
            setting.putExtra("EXTRA_ACTION_DOWNLOAD", false);
            setting.setClass(MainActivity.this, GenericActivity.class);
            startActivity(setting);
        }
    };

    private OnClickListener onAboutClick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Action action = new Action();
            action.setWhat(1);
            action.setType("about");
            Intent about = new Intent();
            about.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("left_about"));
            about.putExtra("EXTRA_ACTION", action);
            about.putExtra("EXTRA_ACTION_SHARE", false);
            about.putExtra("EXTRA_ACTION_SEARCH", false);
            about.putExtra("EXTRA_ACTION_DOWNLOAD", false);
            about.setClass(MainActivity.this, GenericActivity.class);
            startActivity(about);
        }
    };


    /**
     * Asks for confirmation; the positive button logs out with true passed and posts a failure
     * message so the side menu returns to its logged-out look.
     */
    private OnClickListener onLogoutClick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            DialogManager.showAlertDialog(MainActivity.this, "提示", "确定退出账户？", new String[]{"退出", "取消"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:

                            LoginRegisterUtil.logout(MainActivity.this, true);
                            Message message = Message.obtain();
                            message.what = REFRESH_LOGIN_MSG;
                            message.arg1 = REFRESH_LOGIN_FAILT;
                            mLoginHanlder.sendMessage(message);
                            break;
                    }
                }

            }, false, false).show();
        }
    };

    private OnClickListener onLoginClick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!LoginRegisterUtil.hasLogin()) {
                Intent login = new Intent(MainActivity.this,
                        LoginActivity.class);
                startActivity(login);
            }
        }
    };

    /**
     * The toggle's overrides only call through to super, except onDrawerSlide, which is empty; the
     * toggle is then set as the drawer's listener.
     */
    private void initEvent() {
        // 定义ActionBar点击事件
        drawerbar = new ActionBarDrawerToggle(this, drawerLayout,
                ResourcesUtil.getDrawableId("default_icon"),
                ResourcesUtil.getString("app_name"),
                ResourcesUtil.getString("app_name")) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                return super.onOptionsItemSelected(item);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.setDrawerListener(drawerbar);
    }

    /**
     * Reached from startActivity for action id 1.
     */
    public void openLeftLayout() {
        if (mSlidingLayout != null) {
            mSlidingLayout.openLeft();
        }
    }

    /**
     * Posts to a Handler made on the main thread, so the task is built and started after onCreate
     * returns. doInBackgroundImpl fetches through NetManager; onPostExecute may enable the sliding
     * menu when ExtraHeaderInfo.isNeedSidebar is "1" and keeps the earlier quitRecommendInfo when
     * the result is null.
     */
    private void initQuit() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mQuitRecommedTask = new AsyncWeakTask<Object, Integer, Object>() {

                    @Override
                    protected Object doInBackgroundImpl(Object... params) throws Exception {
                        // 访问接口,
                        return NetManager.getQuitRecommendInfo(MainActivity.this);
                    }

                    @Override
                    protected void onPostExecute(Object[] objs, Object result) {
                        super.onPostExecute(objs, result);
                        if (ExtraHeaderInfo.isNeedSidebar != null){
                            if ("1".equals(ExtraHeaderInfo.isNeedSidebar)){
                                mSlidingLayout.setInterceptable(true);
                            }
                        }
                        // 保存取得的退出推荐信息
                        if (result != null) {
                            quitRecommendInfo = (QuitRecommendInfo) result;
                        }
                    }
                };
                mQuitRecommedTask.execute("");
            }
        });

    }

    /**
     * needPackageOrder true opens the order-query page; false only shows a toast.
     */
    public void onPackageClick() {
        if(OrderHelper.needPackageOrder()){
            Action action = new Action();
            action.setType("orderQuery");
            FragmentFactory.startFragment(MainActivity.this, action,
                    ResourcesUtil.getRString("order_query"));
        }else {
            ToastManager.showShort(MainActivity.this, "无可用套餐包");
        }
    }

    /**
     * EventBus delivers this on the main thread; the destination path goes to mHandler as
     * DOWNLOAD_STATUS_FINISH, which installs it.
     */
    public void onEventMainThread(DownloadEvent downloadEvent) {
        String dlDestination = downloadEvent.getMsg();
        Message message = Message.obtain();
        message.what = DOWNLOAD_STATUS_FINISH;
        message.obj = dlDestination;
        mHandler.sendMessage(message);

    }

    /**
     * A null or empty message is ignored; "loginState" means success with the event's info as the
     * user, and any other non-empty message means failure.
     */
    public void onEventMainThread(LoginStateEvent loginEvent) {
        if (!TextUtils.isEmpty(loginEvent.getMsg())) {
            Message message = mLoginHanlder.obtainMessage();
            if ("loginState".equals(loginEvent.getMsg())) {
                message.what = REFRESH_LOGIN_MSG;
                message.obj = loginEvent.getInfo();
                message.arg1 = REFRESH_LOGIN_SUCCESS;
                mLoginHanlder.sendMessage(message);
            } else {
                message.what = REFRESH_LOGIN_MSG;
                message.arg1 = REFRESH_LOGIN_FAILT;
                mLoginHanlder.sendMessage(message);
            }
        }
    }

    /**
     * Only BaseEventType.WHAT_GONE_GUAIDVIEW is handled: it hides the guide if it is still
     * showing. Other event codes are ignored.
     */
    public void onEventMainThread(BaseEvent baseEvent) {
        if (BaseEventType.WHAT_GONE_GUAIDVIEW == baseEvent.what) {
            if (guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
                guideLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Teardown for what onCreate set up: the network key and cached package info are cleared, the
     * user is logged out with false passed (the logout dialog passes true), the bus and
     * connectivity receiver are unregistered, music is stopped and the QQ SDK resources are
     * released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NetManager.clearKey();
        OrderHelper.sPackageInfo = null;
        LoginRegisterUtil.logout(MainActivity.this, false);
        EventBus.getDefault().unregister(this);

        this.finishMusic();
        unregisterConnectionChangeReceiver();
        if (mTencent != null){
            mTencent.releaseResource();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * errCode 0, 1 and 2 show success, cancel and failure toasts, the last with the SDK's error
     * message appended; other codes show nothing.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case 0:
                ToastManager.showShort(MainActivity.this, ResourcesUtil.getRString("share_success"));
                break;
            case 1:
                ToastManager.showShort(MainActivity.this, ResourcesUtil.getRString("share_cancel"));
                break;
            case 2:
                ToastManager.showShort(MainActivity.this, ResourcesUtil.getRString("share_failed")
                        + "Error Message:" + baseResp.errMsg);
                break;
        }
    }

    /**
     * setIntent must come before the routing calls, since startPushFragment and startBaiduPush
     * read getIntent(); without it they would route the old intent's extras again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
        setIntent(intent);
        startPushFragment();
        startBaiduPush();
        System.out.println("MainActivity:onNewIntent");
    }


    /**
     * Every callback is empty, so QQ share results are received without any feedback.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }
    };

    /**
     * Only resultCode 10087 triggers a follow-up page, and the request code picks it: 10086 order,
     * 10087 h5 page built from mItem, 10088 order query. Request codes 10103 and 10104 are
     * forwarded to Tencent.onActivityResultData whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10087) {
            Action action = new Action();
            switch (requestCode) {
                case 10086:
                    action.setType("order");
                    FragmentFactory.startFragment(MainActivity.this, action,
                            ResourcesUtil.getRString("order_query"));
                    break;
                case 10087:
                    action.setType("h5webpage");
                    action.setData(mItem);
                    FragmentFactory.startFragment(MainActivity.this, action, "");
                    break;
                case 10088:
                    action.setType("orderQuery");
                    FragmentFactory.startFragment(MainActivity.this, action, ResourcesUtil.getRString("order_query"));
            }
        }

        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }

        Log.d("shareInfo", "--->" + requestCode + "-----" + resultCode);
    }

    /**
     * Resets the shared music agent to an empty current track and an empty list, then stops it;
     * called from the exit dialogs and from onDestroy.
     */
    private void finishMusic(){
        NetMusicAgent agent = NetMusicAgent.getInstance(this);
        agent.getCurrentMusic();

        if (agent != null) {
            agent.setCurrentMusic(new NetMusicInfo());
            agent.setMusicData(new ArrayList<>());
            agent.stop();
        }
        agent.getCurrentMusic();
    }

    /**
     * Listens for the connectivity change broadcast action; the receiver is kept in myReceiver so
     * onDestroy can unregister it.
     */
    private void registerConnectionChangeReceiver() {
        System.out.println("ConnectionChangeReceiverzhuce");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterConnectionChangeReceiver() {
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }

    /**
     * Sizes are truncated, not rounded: 500000 bytes gives kb 488 and "488KB"; 1572864 bytes gives
     * kb 1536, so mb 1 and "1MB"; 0 or a negative length gives "0KB", and 1023 bytes also gives
     * "0KB".
     */
    private String getCurrentSize(long length) {
        String filesize = "";
        if (length > 0) {
            int mb = 0;
            int kb = (int) (length / (1024));
            if (kb >= 1024) {
                mb = kb / (1024);
                filesize += mb + "MB";
            } else {
                filesize += kb + "KB";
            }
        } else {
            filesize += "0" + "KB";
        }
        return filesize;
    }

    /**
     * Last pushed item, written by both startPushFragment and startBaiduPush.
     */
    private Item pushItem;

    /**
     * Second routing pass over the same extras, keyed only by lowercase "type" names and ignoring
     * jumpType. The three single-sign-on types open an h5 page, "webview" opens custom web content
     * and "pageview" forwards the whole extras bundle to CustomUIActivity. startPushFragment's
     * jumpType routing does not look at type, so one intent can open a page from each pass.
     */
    private void startBaiduPush() {

        System.out.println("MainActivity:startPushFragment");
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String type = bundle.getString("type");
            pushItem = (Item) bundle.getSerializable("item");
            Action pushAction = new Action();

            if ("bookdetail".equals(type)) {
                pushAction.setType("read_detail");
                AnimDataInfo pushdata = new AnimDataInfo();
                AnimData pushAnimData = new AnimData();
                pushdata.setAnimData(pushAnimData);
                pushdata.setData(pushItem);
                pushAction.setData(pushdata);
                FragmentFactory.startFragment(MainActivity.this, pushAction, "");
            } else if ("videodetail".equals(type)) {
                pushAction.setType("Video_Detail");
                pushAction.setData(pushItem);
                FragmentFactory.startFragment(MainActivity.this, pushAction, "");
            } else if ("comicdetail".equals(type)) {
                pushAction.setType("Comic_Detail");
                pushAction.setData(pushItem);
                FragmentFactory.startFragment(MainActivity.this, pushAction, "");
            } else if ("cartoondetail".equals(type)) {
                pushAction.setType("Cartoon_Detail");
                AnimDataInfo pushdata = new AnimDataInfo();
                AnimData pushInfo = new AnimData();
                pushdata.setAnimData(pushInfo);
                pushdata.setData(pushItem);
                pushAction.setData(pushdata);
                FragmentFactory.startFragment(MainActivity.this, pushAction, "");
            } else if ("gamedetail".equals(type)) {
                pushAction.setType("GameDetail");
                AnimDataInfo pushdata = new AnimDataInfo();
                AnimData pushInfo = new AnimData();
                pushdata.setAnimData(pushInfo);
                pushdata.setData(pushItem);
                pushAction.setData(pushdata);
                Intent goGameDetails = new Intent();
                goGameDetails.putExtra("EXTRA_TITLE_NAME", "");
                goGameDetails.putExtra("EXTRA_ACTION", pushAction);
                goGameDetails.putExtra("EXTRA_ACTION_SEARCH", false);
                goGameDetails.putExtra("EXTRA_ACTION_SHARE", true);
                goGameDetails.putExtra("EXTRA_ACTION_DOWNLOAD", true);
                goGameDetails.setClass(MainActivity.this, GenericActivity.class);
                startActivity(goGameDetails);
                overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
            } else if ("musicdetail".equals(type)) {
                pushAction.setType("Single_Music_Detail");
                pushAction.setData(pushItem);
                FragmentFactory.startFragment(MainActivity.this, pushAction, "");
            } else if ("wapsso".equals(type)){//单点登录h5
                pushAction.setType("h5webpage");
                pushAction.setData(pushItem);
                FragmentFactory.startFragment(MainActivity.this, pushAction, "");
            } else if ("ssozwh5".equals(type)){
                pushAction.setType("h5webpage");
                pushAction.setData(pushItem);
                FragmentFactory.startFragment(MainActivity.this, pushAction, "");
            } else if ("wapssonologin".equals(type)){
                pushAction.setType("h5webpage");
                pushAction.setData(pushItem);
                FragmentFactory.startFragment(MainActivity.this, pushAction, "");
            } else if ("webview".equals(type)) {
                pushAction.setType("custom_web_content");
                pushAction.setData(pushItem);
                FragmentFactory.startFragment(MainActivity.this, pushAction, "");
            } else if ("pageview".equals(type)) {
                Intent intent = new Intent(MainActivity.this, CustomUIActivity.class);
                bundle.putSerializable(CustomUIActivity.class.getSimpleName(), pushItem);
                ExtraHeaderInfo.sourceViewId = pushItem.getValue("viewId");
                ExtraHeaderInfo.sourceViewName = pushItem.getValue("viewName") == null ? "" : pushItem.getValue("viewName");
                ExtraHeaderInfo.sourceViewIndex = pushItem.getValue("index") == null ? "" : pushItem.getValue("index");
                intent.putExtra(CustomUIActivity.class.getSimpleName(), bundle);
                startActivity(intent);
            }
        }
    }
}
