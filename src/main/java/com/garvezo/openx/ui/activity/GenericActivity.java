/*
 * Hosts one content fragment per screen, chosen by the Action in the launching Intent, inside a
 * title bar and an optional left slide-out menu. onCreate reads the Intent extras and uses the
 * Action type to decide whether the left menu and the swipe-to-close gesture apply. It then builds
 * the views of the matching layout variant and attaches the fragment under the tag CONTENT, which
 * onKeyDown later looks up. Navigation from the menu, the title bar and startFragment opens a new
 * instance of this same activity with fresh extras. The menu's login labels are refreshed through
 * mLoginHanlder on every resume and after logout, and Weibo and Tencent results come back through
 * onNewIntent, onActivityResult and onResponse.
 */
package com.garvezo.openx.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;
import cn.emagsoftware.util.AsyncWeakTask;

import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.fragment.BaseFragment;
import com.garvezo.openx.ui.fragment.CartoonChapterFragment;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.ui.view.LeftRightSlidingLayout;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.util.AccessTokenKeeper;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.ShareUtil;
import com.plugin.dmr.DownloadManager;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Serves as its own gesture listener, so the detector fed by dispatchTouchEvent reports flings to
 * onFling, and as the Weibo share response receiver that onResponse implements.
 */
public class GenericActivity extends BaseActivity
        implements GestureDetector.OnGestureListener, IWeiboHandler.Response, View.OnTouchListener {

	public static final String TAG = "GenericActivity";

	public Dialog mDialogFlat = null;
	/** 更新的dialog. */
	private Dialog updateDialog = null;
	private ArrayList<Dialog> mDialogs = new ArrayList<Dialog>();

	/** 标题栏 */
	private View mTitleBar;
	private ActionBarDrawerToggle drawerbar;
	/** 左拉菜单的外部控件 */
	private LeftRightSlidingLayout mSlidingLayout;
	/** 左拉菜单外部层 */
	private RelativeLayout left_menu_layout;
	/** 无左侧菜单时的内容层 */
	private LinearLayout contentWithoutLeft;
	/** 左拉菜单的头部控件，下载管理 */
	private LinearLayout mHeaderContainer, mDownloadContainer,
			/** 套餐包管理 */
			mPackageContainer,
			/** 系统设置 */
			mSetContainer,
			/** 关于 */
			mAboutContainer,
			/** 分享 */
			mShareContainer,
			/** 个人包条目合集*/
			mConsumerPackageContainer;
	/** 退出登录 */
	private LinearLayout mLoginout;

	/** 套餐包管理 */
	private TextView mPackageText,
			/** 下载管理 */
			mDownloadText,
			/** 系统设置 */
			mSetText,
			/** 检查更新 */
			mUpdateText,
			mWelcomeTv,
			mLoginTv,
			mPhoneAccountTv;
	/** 登录/退出登录 */
	private TextView mLoginoutText;

	private TextView mTitleText;

	/** 分割线 */
	private View mLineView;
	private ImageView mHeaderIcon;

	// 版本检查的Task
	private AsyncWeakTask<Object, Integer, Object> mCheckVersionTask;

	// 版本检查的Task
	private AsyncWeakTask<Object, Integer, Object> mVersionTask;

	/** 手势 */
	private GestureDetector mGestureDetector;
	/**
	 * Static, so a value set here applies to every instance created afterwards; initView paints
	 * the sliding layout with it.
	 */
	public static int BG_COLOR = 0;
	// 可下载的apk文件的路径
	private static String mDownloadFilePath;

	private DownloadManager mDownloadManager;
	/**
	 * Intent extra keys read by onCreate: a title string resource id (-1 when absent), a title
	 * string, the serialized Action, and three booleans that toggle the search, share and download
	 * icons.
	 */
	public static final String EXTRA_TITLE_RESID = "EXTRA_TITLE_RESID";
	public static final String EXTRA_TITLE_NAME = "EXTRA_TITLE_NAME";
	public static final String EXTRA_ACTION = "EXTRA_ACTION";
	public static final String EXTRA_ACTION_SEARCH = "EXTRA_ACTION_SEARCH";
	public static final String EXTRA_ACTION_SHARE = "EXTRA_ACTION_SHARE";
	public static final String EXTRA_ACTION_DOWNLOAD = "EXTRA_ACTION_DOWNLOAD";

	public boolean isNeedShowLeft() {
		return isNeedShowLeft;
	}

	public boolean isNeedClose() {
		return isNeedClose;
	}
	public boolean isFromSingleMusic() {
		return isFromSingleMusic;
	}

	/**
	 * Both are set once in onCreate from the launching Action, before initView runs.
	 * isNeedShowLeft then selects which of the two parallel view sets, the plain ids or the
	 * _without_left ids, every later lookup uses.
	 */
	boolean isNeedShowLeft, isNeedClose;
	private boolean isFromSingleMusic = false;

	public static final int DOWNLOAD_STATUS_FINISH = 1;// 以下载完成状态码
	public static final int DOWNLOAD_STATUS_FAILT = 2;// 下载失败状态码
	public static final int DOWNLOAD_STATUS_INSUFFICIENT_MEMORY = 3;// 下载内存不足状态码

	public static final String OPENXSERVERID = "-1";
	public static final String OPENXDOWNLOADTYPE = "download";
	/**
	 * Resolved once when the class loads, so ResourcesUtil must already be able to resolve
	 * resources at that point.
	 */
	public static final String OPENXIMGURL = "drawable://" + ResourcesUtil.getDrawableId("ic_launcher");
	public static final int OPENXNAMEID = ResourcesUtil.getString("app_name");

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("generic"));
		
		Intent intent = getIntent();
		// -1 marks a missing resource id; a real id takes priority over EXTRA_TITLE_NAME below.
		int titleResId = intent.getIntExtra(EXTRA_TITLE_RESID, -1);
		String titleStr = intent.getStringExtra(EXTRA_TITLE_NAME);
		// EXTRA_ACTION must be present: both helpers below and the getWhat checks further down
		// dereference the Action without a null check.
		Action action = (Action) intent.getSerializableExtra(EXTRA_ACTION);
		// Computed before initView, which reads isNeedShowLeft to choose which container is
		// visible.
		isNeedShowLeft = isNeedShowLeft(action);
		isNeedClose = isNeedClose(action);

		// The detector must exist before the first touch arrives, because dispatchTouchEvent
		// passes it every event.
		initGesture();
		
		initView();
		
		// 分享初始化
		ShareUtil.init(this.getApplicationContext());

		mDownloadManager = DownloadManager.Default(this);
		// 微博分享
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this.getApplicationContext(), ShareUtil.WB_SHARE_ID);
		mWeiboShareAPI.registerApp();
		// When the activity is recreated from saved state, any Weibo response carried by the
		// original Intent is delivered to onResponse.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		boolean isShowSearch = intent.getBooleanExtra(EXTRA_ACTION_SEARCH, false);
		// The defaults differ: search stays hidden unless asked for, while share and download show
		// unless turned off. So startFragment, which sets only the title and action, gets share
		// and download icons but no search icon.
		boolean isShowShare = intent.getBooleanExtra(EXTRA_ACTION_SHARE, true);
		boolean isShowDownload = intent.getBooleanExtra(EXTRA_ACTION_DOWNLOAD, true);

		// Every title bar view exists twice in the layout; the _without_left copy is used when no
		// left menu is shown.
		View back = findViewById(isNeedShowLeft ? ResourcesUtil.getId("back") : ResourcesUtil.getId("back_without_left"));
		TextView title = (TextView) findViewById(isNeedShowLeft ? ResourcesUtil.getId("title") : ResourcesUtil.getId("title_without_left"));
		ImageView imageView=(ImageView)findViewById(ResourcesUtil.getId("generic_back"));
		ImageView ivSearch = (ImageView) findViewById(isNeedShowLeft ? ResourcesUtil.getId("search") : ResourcesUtil.getId("search_without_left"));
		ImageView ivShare = (ImageView) findViewById(isNeedShowLeft ? ResourcesUtil.getId("share") : ResourcesUtil.getId("share_without_left"));
		ImageView ivDownload = (ImageView) findViewById(isNeedShowLeft ? ResourcesUtil.getId("download") : ResourcesUtil.getId("download_without_left"));

		ivSearch.setVisibility(isShowSearch ? View.VISIBLE : View.GONE);
		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Action search = new Action();
				search.setType("search");
				 // what 1 makes the new instance hide its title bar, as checked in onCreate.
				 search.setWhat(1);
				startFragment(search, ResourcesUtil.getRString("title_search"));
			}
		});
		ivShare.setVisibility(isShowShare ? View.VISIBLE : View.GONE);
		// Download uses INVISIBLE rather than GONE, so its slot still takes up space in the bar.
		ivDownload.setVisibility(isShowDownload ? View.VISIBLE : View.INVISIBLE);
		ivDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same navigation as go2DownloadManager(false): a new instance showing the
				// download manager, with all three title bar icons turned off.
				Action action = new Action();
				action.setType("DownloadManager");
				Intent intent = new Intent();
				intent.putExtra(EXTRA_TITLE_NAME, ResourcesUtil.getRString("title_download_manager"));
				intent.putExtra(EXTRA_ACTION, action);
				intent.putExtra(EXTRA_ACTION_SEARCH, false);
				intent.putExtra(EXTRA_ACTION_SHARE, false);
				intent.putExtra(EXTRA_ACTION_DOWNLOAD, false);
				intent.setClass(GenericActivity.this, GenericActivity.class);
				startActivity(intent);
				GenericActivity.this.overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));

			}

		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only special channels get the left menu here; elsewhere the back arrow simply
				// closes this screen.
				if (LoginRegisterUtil.isSpecialApp()) {// 特殊渠道有侧拉菜单的逻辑
					openLeftLayout();
				} else {
					finish();
				}
			}
		});

		if (titleResId != -1) {
			title.setText(titleResId);
		} else if (titleStr != null) {
			title.setText(titleStr);
		}

		// mTitleBar
		mTitleBar = findViewById(isNeedShowLeft ? ResourcesUtil.getId("llgenericToolbar") : ResourcesUtil.getId("llgenericToolbar_without_left"));
		// what 1 hides the title bar; the search and about entries set it. what 2 marks a download
		// manager opened for single music, which is exposed through isFromSingleMusic.
		if (action.getWhat() == 1){
			mTitleBar.setVisibility(View.GONE);
		}
		if (action.getWhat() == 2){
			isFromSingleMusic = true;
		}
		// After recreation the fragment manager restores the CONTENT fragment itself, and adding
		// it again would stack a second copy, so the factory runs only on first creation.
		if (getSupportFragmentManager().findFragmentByTag("CONTENT") == null) {
			getSupportFragmentManager().beginTransaction()
							.add(isNeedShowLeft ? ResourcesUtil.getId("content") : ResourcesUtil.getId("content_without_left"), FragmentFactory.createFragment(this, action), "CONTENT")
							.commit();
		}
	}

	/*
	 * 仅特殊渠道下的某些类型的Action显示侧拉菜单 @Param -> Action action
	 */
	private boolean isNeedShowLeft(Action action) {
		boolean isNeedShowLeft = false;
		String type = action.getType();
		// Example: type Video_Detail in a special app gives true, while the same type in another
		// app, or type search anywhere, gives false.
		if ("Comic_Detail".equals(type) 
				|| "Video_Detail".equals(type)
				|| "Cartoon_Detail".equals(type)
				|| "read_detail".equals(type) 
				|| "Single_Music_Detail".equals(type) 
				|| "varietyDetail".equals(type)) {
			if (LoginRegisterUtil.isSpecialApp()) {
				isNeedShowLeft = true;
			} else {
				isNeedShowLeft = false;
			}
		}

		return isNeedShowLeft;
	}

	/**
	 * 某些类型的Action不需要右划关闭
	 * 
	 * @param action
	 */
	private boolean isNeedClose(Action action) {
		// A false result disables the edge swipe in onFling that finishes the activity.
		// image_show, search and read_content turn it off; every other type, null included, leaves
		// it on.
		boolean isNeedClose = true;
		String type = action.getType();
		if ("image_show".equals(type) || "search".equals(type) || "read_content".equals(type)) {
			isNeedClose = false;
		}
		return isNeedClose;
	}

	/**
	 * 初始化微博授权
	 * 本地Token无效且已安装支持的微博客户端时，进行SSO授权。
	 */
	private void initWeiboAuth() {
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", REDIRECT_URL, "");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// SSO starts only when the stored token is no longer valid and the installed Weibo client
		// supports the API. Its result comes back through onActivityResult into mSsoHandler and
		// from there to AuthListener.
		if (!mAccessToken.isSessionValid()) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				mSsoHandler.authorizeClientSso(new AuthListener());
			}
		}
	}

	private Oauth2AccessToken mAccessToken;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a valid token is saved; an invalid one still replaces mAccessToken, and only a
			// toast follows.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(GenericActivity.this, mAccessToken);
			} else {
				ToastManager.showShort(GenericActivity.this, ResourcesUtil.getRString("weibo_auth_failed"));
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ToastManager.showShort(GenericActivity.this, "Auth exception :" + e.getMessage());
		}

		@Override
		public void onCancel() {
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Share results delivered in a new Intent are passed to onResponse here.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * mTitleBar is set only in onCreate, so callers must wait until creation has finished.
	 */
	public void showTitleBar(boolean isShow) {
		mTitleBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setTitleBarText(String titleBarText) {
		// Looks up the same title view that onCreate used, following isNeedShowLeft.
		TextView title = (TextView) findViewById(isNeedShowLeft ? ResourcesUtil.getId("title") : ResourcesUtil.getId("title_without_left"));
		title.setText(titleBarText);
	}

	/**
	 * Each call opens a new instance rather than swapping the fragment here. Because only the
	 * title and action are set, onCreate's defaults hide search and show share and download.
	 */
	public void startFragment(Action action, String title) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_TITLE_NAME, title);
		intent.putExtra(EXTRA_ACTION, action);
		intent.setClass(this, GenericActivity.class);
		startActivity(intent);
		this.overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
	}

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("deprecation")
	public void initView() {
		mSlidingLayout = (LeftRightSlidingLayout) findViewById(ResourcesUtil.getId("slider"));
		// 阴影
		mSlidingLayout.setShadowDrawable(ResourcesUtil.getDrawable("main_sliding_shadow"), getResources().getDimensionPixelOffset(ResourcesUtil.getDimen("main_sliding_shadow_overrange")));
		// 背景颜色
		mSlidingLayout.setBackgroundColor(BG_COLOR);

		contentWithoutLeft = (LinearLayout) findViewById(ResourcesUtil.getId("content_without_left_window"));
		// Exactly one container is visible: the sliding layout, which intercepts drags only when
		// the left menu is wanted, or the plain content window.
		if (isNeedShowLeft) {
			mSlidingLayout.setInterceptable(true);
			mSlidingLayout.setVisibility(View.VISIBLE);
			contentWithoutLeft.setVisibility(View.GONE);
		} else {
			mSlidingLayout.setInterceptable(false);
			mSlidingLayout.setVisibility(View.GONE);
			contentWithoutLeft.setVisibility(View.VISIBLE);
		}

		// The menu is inflated even when the sliding layout is hidden, so the menu fields that
		// mLoginHanlder touches are set once onCreate has run.
		initLeftLayout();
	}

	public void initLeftLayout() {
		// Inflated without a parent, so its own root layout params are dropped; the addView call
		// at the end supplies MATCH_PARENT in both directions.
		View leftView = LayoutInflater.from(GenericActivity.this.getApplicationContext()).inflate(ResourcesUtil.getLayout("layout_slide_menu"), null);
		mHeaderContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("slideslip_head_container"));
		mDownloadContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_download_container"));
		mPackageContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_package_container"));
		// An empty package id hides the package entry; any other value shows it.
		if ("".equals(OrderHelper.getPackageId())) {
			mPackageContainer.setVisibility(View.GONE);
		} else {
			mPackageContainer.setVisibility(View.VISIBLE);
		}
		mSetContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_set_container"));
		mAboutContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_about_container"));
		mLoginout = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslip_login_out"));
		mLoginoutText = (TextView) leftView.findViewById(ResourcesUtil.getId("sideslip_login_out_text"));

		mPackageText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_page_text"));
		mShareContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_share_container"));
		mWelcomeTv = (TextView) leftView.findViewById(ResourcesUtil.getId("tv_welcome"));
		// The texts and click listeners of the login and account rows are not set here;
		// mLoginHanlder fills them in on each resume.
		mLoginTv = (TextView) leftView.findViewById(ResourcesUtil.getId("tv_left_login"));
		mLineView = leftView.findViewById(ResourcesUtil.getId("line_view"));
		mPhoneAccountTv = (TextView) leftView.findViewById(ResourcesUtil.getId("phone_account"));

		mConsumerPackageContainer = (LinearLayout) leftView.findViewById(ResourcesUtil.getId("sideslide_order_container"));

		mConsumerPackageContainer.setOnClickListener(onOrderPackageClick);
		mDownloadContainer.setOnClickListener(onDownloadClick);
		mPackageContainer.setOnClickListener(onPackageClick);
		mSetContainer.setOnClickListener(onSetClick);
		mAboutContainer.setOnClickListener(onAboutClick);
		mLoginout.setOnClickListener(onLogoutClick);
		mShareContainer.setOnClickListener(onShareClick);

		left_menu_layout = (RelativeLayout) findViewById(ResourcesUtil.getId("generic_left_drawer_layout"));
		// 侧拉头像
		mHeaderIcon = (ImageView) leftView.findViewById(ResourcesUtil.getId("slideslip_headpic"));
		mHeaderIcon.setOnClickListener(onLoginClick);
		// 侧拉名字
		mTitleText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_title"));
		// Hidden until mLoginHanlder shows the phone number of a logged-in user.
		mTitleText.setVisibility(View.GONE);
		// 侧拉文字
		mDownloadText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_download_text"));
		mPackageText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_package_text"));
		mSetText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_set_text"));
		mUpdateText = (TextView) leftView.findViewById(ResourcesUtil.getId("slideslip_update_text"));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		left_menu_layout.addView(leftView, params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown;
		// Back is resolved in order. First an open left menu is closed, in special channels only.
		// Then the content fragment gets the key, and only if it does not consume it does the
		// default handling run.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (LoginRegisterUtil.isSpecialApp()) {// 针对特殊渠道有侧拉菜单的逻辑
				if (mSlidingLayout != null && mSlidingLayout.isOpenLeft()) {
					mSlidingLayout.close();
					return true;
				}
			}
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("CONTENT");
			// A CartoonChapterFragment always sees back; other BaseFragments see it only when
			// isNeedHandleKeyEvent returns true.
			if (fragment instanceof CartoonChapterFragment) {
				CartoonChapterFragment cf = (CartoonChapterFragment) fragment;
				onKeyDown = cf.onKeyDown(keyCode, event);
				if (!onKeyDown) {
					onKeyDown = super.onKeyDown(keyCode, event);
				}
				return onKeyDown;

			} else {
				if (fragment != null && fragment instanceof BaseFragment) {
					BaseFragment bf = (BaseFragment) fragment;
					if (bf.isNeedHandleKeyEvent()) {
						onKeyDown = bf.onKeyDown(keyCode, event);
						if (!onKeyDown) {
							onKeyDown = super.onKeyDown(keyCode, event);
						}
						return onKeyDown;
					}
				}
			}

		}
		// Other keys, and back when no fragment claimed it, go to the default handling.
		onKeyDown = super.onKeyDown(keyCode, event);
		return onKeyDown;
	}

	public View getShareButton() {
		// Searched within mTitleBar using the id of the layout variant in use.
		return mTitleBar.findViewById(isNeedShowLeft ? ResourcesUtil.getId("share") : ResourcesUtil.getId("share_without_left"));
	}

	public void openLeftLayout() {
		if (mSlidingLayout != null) {
			mSlidingLayout.openLeft();
		}
	}

	public void startActivity(View v, int type, DataFieldUtil.Item item) {
		Action action = new Action();
		// Only types 15 and 20 lead anywhere. Any other type does nothing, and so does type 20
		// with an action value other than local:news or local:playlist.
		switch (type) {
			case 15:// 自定义链接
				action.setType("custom_web_content");
				action.setData(item);
				FragmentFactory.startFragment(this, action, "");
				break;
			case 20:
				String actionValue = item.getValue("action");
				if ("local:news".equals(actionValue)/* **资讯详情页 **/) {
					action.setType("infoDetail");
					action.setData(item);
					FragmentFactory.startFragment(this, action, "");
				} else if ("local:playlist".equals(actionValue)/* 歌单详情页 **/) {
					action.setType("songSheetDetail");
					action.setData(item);
					FragmentFactory.startFragment(this, action, "");
				}
				break;
			default:
				break;
		}
	}
	
	public void onPackageClick() {
		// Opens the order query with all three title bar icon flags false; without a package
		// order, only a toast appears.
		if (OrderHelper.needPackageOrder()) {
			Action action = new Action();
			action.setType("orderQuery");
			FragmentFactory.startFragment(this, action, ResourcesUtil.getRString("order_query"), false, false, false);
		} else {
			ToastManager.showShort(this, "无可用套餐包");
		}
	}

	/**
	 * 安装应用程序
	 * 
	 * @param downloadFilePath 安装包的路径
	 */
	public void installApk(String downloadFilePath) {
		// Rejects null, empty or non-.apk paths before installing; a path ending in .zip, for
		// example, only shows a toast.
		if (TextUtils.isEmpty(downloadFilePath) || !downloadFilePath.endsWith(".apk")) {
			Toast.makeText(this, "安装文件不存在或者不可安装！", Toast.LENGTH_SHORT).show();
			return;
		}
		PackagerManager.install(this, downloadFilePath);
	}

	/** 进入下载管理页 */
	public void go2DownloadManager(Boolean isSingleMusic) {
		Action action = new Action();
		action.setType("DownloadManager");
		// isSingleMusic must not be null, because this check unboxes it.
		if (isSingleMusic){
			// what 2 makes the new instance report isFromSingleMusic as true.
			action.setWhat(2);
		}
		Intent intent = new Intent();
		intent.putExtra(EXTRA_TITLE_NAME, ResourcesUtil.getRString("title_download_manager"));
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(EXTRA_ACTION_SEARCH, false);
		intent.putExtra(EXTRA_ACTION_SHARE, false);
		intent.putExtra(EXTRA_ACTION_DOWNLOAD, false);
		intent.setClass(this, GenericActivity.class);
		startActivity(intent);
		this.overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so coming back from LoginActivity or another screen updates
		// the menu's login labels.
		UserInfo user=LoginRegisterUtil.user;
		Message msg = Message.obtain();
		msg.what = REFRESH_LOGIN_MSG;
		if (user != null) {
			msg.arg1 = REFRESH_LOGIN_SUCCESS;
			msg.obj=user;
		}else{
			msg.arg1 = REFRESH_LOGIN_FAILT;
		}
		// Posted rather than handled directly, so the update runs later on the handler's thread.
		mLoginHanlder.sendMessage(msg);
	}

	public static final int REFRESH_LOGIN_MSG = 0x0FFFFFFF;
	/** 登录成功 */
	public static final int REFRESH_LOGIN_SUCCESS = 0xFF0FFFFF;
	/** 免登录 */
	public static final int REFRESH_LOGIN_FAILT = 0xFFFFF0FF;

	/** 刷新订单状态 */
	public static final int REFRESH_ORDER_MSG = 0x0FFFFFFA;
	public static final int REFRESH_ORDER_SUCCESS = 0x0FFFFFFB;
	public static final int REFRESH_ORDER_FAILT = 0x0FFFFFFC;

	/** 里面主要更改使用状态左侧menu的变化 */
	public Handler mLoginHanlder = new Handler() {

		// The handler is bound to the thread that constructs the activity, so menu views are
		// updated there. A success with no user or an empty phone number shows the same
		// not-logged-in labels as a failure, but keeps the exit entry as logout; only a failure
		// turns that entry into go to login.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only REFRESH_LOGIN_MSG is matched; any other what value falls to default and changes
			// nothing.
			switch (msg.what) {
				case REFRESH_LOGIN_MSG:
					int loginResult = msg.arg1;
					UserInfo user=(UserInfo) msg.obj;
					if (loginResult == REFRESH_LOGIN_SUCCESS) {
						// Example: a user whose msisdn is empty counts as free-login, so the
						// register and login prompts stay active.
						if(user==null||TextUtils.isEmpty(user.getMsisdn())){//免登
							mTitleText.setVisibility(View.GONE);
							mPhoneAccountTv.setText(ResourcesUtil.getString("left_free_register"));
							mPhoneAccountTv.setTextSize(14);
							mLoginTv.setText(ResourcesUtil.getString("login"));
							mLoginTv.setTextColor(Color.argb(255, 0xff, 0xd2, 0x00));
							mLoginTv.setTextSize(14);
							mLineView.setVisibility(View.VISIBLE);
							mWelcomeTv.setText(ResourcesUtil.getString("left_no_login"));
							mPhoneAccountTv.setEnabled(true);
							mLoginTv.setEnabled(true);
							mLoginTv.setOnClickListener(onLoginClick);
							mPhoneAccountTv.setOnClickListener(onRegistClick);
							mHeaderIcon.setEnabled(true);
						}else{
							// A known number is shown both in the title and in the account row.
							// The row and the header icon are disabled so they no longer open
							// register or login.
							mTitleText.setText(user.getMsisdn());
							mTitleText.setVisibility(View.VISIBLE);
							mPhoneAccountTv.setText(user.getMsisdn());
							mPhoneAccountTv.setTextSize(14);
							mPhoneAccountTv.setEnabled(false);
							mLoginTv.setText(ResourcesUtil.getString("left_active_user"));
							mLoginTv.setTextColor(Color.argb(255, 0xea, 0xea, 0xea));
							mWelcomeTv.setText(ResourcesUtil.getString("left_welcome_back"));
							mLineView.setVisibility(View.GONE);
							mHeaderIcon.setEnabled(false);
						}
						mLoginoutText.setText(ResourcesUtil.getRString("logout"));
						mLoginout.setOnClickListener(onLogoutClick);
						
					} else if (loginResult == REFRESH_LOGIN_FAILT) {
						mLoginoutText.setText(ResourcesUtil.getRString("go_login"));
						mLoginout.setOnClickListener(onLoginClick);
						
						mTitleText.setVisibility(View.GONE);
						mPhoneAccountTv.setText(ResourcesUtil.getString("left_free_register"));
						mPhoneAccountTv.setTextSize(14);
						mLoginTv.setText(ResourcesUtil.getString("login"));
						mLoginTv.setTextColor(Color.argb(255, 0xff, 0xd2, 0x00));
						mLineView.setVisibility(View.VISIBLE);
						mWelcomeTv.setText(ResourcesUtil.getString("left_no_login"));
						mPhoneAccountTv.setEnabled(true);
						mLoginTv.setEnabled(true);
						mHeaderIcon.setEnabled(true);
						mLoginTv.setOnClickListener(onLoginClick);
						mPhoneAccountTv.setOnClickListener(onRegistClick);
					}

					break;

				default:
					break;
			}
		}
	};

	/**
	 * 用户名条目点击事件
	 */
	private View.OnClickListener onRegistClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Action action = new Action();
			action.setType("user_register");
			FragmentFactory.startFragment(GenericActivity.this, action, ResourcesUtil.getRString("register"));
		}
	};

	/**
	 * 套餐条目点击事件
	 */
	private View.OnClickListener onOrderPackageClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};

	//下载按钮单击事件
	private View.OnClickListener onDownloadClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			go2DownloadManager(false);
		}
	};

	//套餐按钮单击事件
	private View.OnClickListener onPackageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			//付费内容未登录状态暂时不跳转 
			if (LoginRegisterUtil.getUser() != null) {
				// Only logged-in users reach onPackageClick; everyone else gets a long toast
				// asking them to log in.
				onPackageClick();
			}else{
				Toast.makeText(GenericActivity.this.getApplicationContext(),ResourcesUtil.getRString("video_detail_collect_login_info"), Toast.LENGTH_LONG).show();
			}
			
		}
	};

	//分享单击事件
	private View.OnClickListener onShareClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The shared link ends with LoginRegisterUtil.sAppId, so it differs per app id.
			MyShare myShare = new MyShare(GenericActivity.this, ResourcesUtil.getRString("app_name"), "", "",
					"http://share.example/h5/api/h5/" + LoginRegisterUtil.sAppId, "client");
			myShare.show(view);
		}
	};

	//系统设置单击事件
	private View.OnClickListener onSetClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Action action = new Action();
			action.setType("setting");
			Intent intent = new Intent();
			intent.putExtra(EXTRA_TITLE_NAME, ResourcesUtil.getRString("setting_title"));
			intent.putExtra(EXTRA_ACTION, action);
			intent.putExtra(EXTRA_ACTION_SHARE, false);
			intent.putExtra(EXTRA_ACTION_SEARCH, false);
			intent.putExtra(EXTRA_ACTION_DOWNLOAD, false);
			intent.setClass(GenericActivity.this, GenericActivity.class);
			// Unlike startFragment and the download entry, this does not override the transition
			// animation.
			startActivity(intent);
		}
	};

	//关于单击事件
	private View.OnClickListener onAboutClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Action action = new Action();
			// what 1 makes the about screen open without a title bar.
			action.setWhat(1);
			action.setType("about");
			Intent intent = new Intent();
			intent.putExtra(EXTRA_TITLE_NAME, ResourcesUtil.getRString("left_about"));
			intent.putExtra(EXTRA_ACTION, action);
			intent.putExtra(EXTRA_ACTION_SHARE, false);
			intent.putExtra(EXTRA_ACTION_SEARCH, false);
			intent.putExtra(EXTRA_ACTION_DOWNLOAD, false);
			intent.setClass(GenericActivity.this, GenericActivity.class);
			startActivity(intent);
		}
	};
	
	//退出登录单击事件
	private View.OnClickListener onLogoutClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogManager.showAlertDialog(GenericActivity.this, "提示", "确定退出账户？", new String[] { "退出", "取消" }, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button logs out. After LoginRegisterUtil.logout, the
					// handler receives a failure with no user, which switches the menu to its
					// logged-out state without waiting for a resume.
					switch (which){
						case DialogInterface.BUTTON_NEGATIVE:// 取消
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_POSITIVE:// 确定退出
							LoginRegisterUtil.logout(GenericActivity.this, true);
							Message msg = Message.obtain();
							msg.what = REFRESH_LOGIN_MSG;
							msg.arg1 = REFRESH_LOGIN_FAILT;
							mLoginHanlder.sendMessage(msg);
							break;
						default:
							break;
					}
				}
			}, false, false).show();
			
		}
	};



	// 登陆/注册条目:登录逻辑
	private View.OnClickListener onLoginClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent login = new Intent(GenericActivity.this, LoginActivity.class);
			// The login outcome is picked up by onResume, which reads LoginRegisterUtil.user again
			// when this activity returns to the front.
			startActivityForResult(login,0);
			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After the default handling, a Weibo SSO result is forwarded only if initWeiboAuth has
		// created mSsoHandler. Only the two request codes below are passed to Tencent with
		// qqShareListener.
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		/**
		 * 腾讯分享response值处理（QQ分享、QQ空间分享）
		 */
		if (requestCode == 10103 || requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);

		}
	}

	
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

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
	 * Holds the Weibo API created by the most recent onCreate; initWeiboAuth also uses it to check
	 * client support.
	 */
	public static IWeiboShareAPI mWeiboShareAPI;

	/**
	 * 建立手势
	 */
	private void initGesture() {
		// Uses this activity as the listener; onFling is the only callback here that acts.
		mGestureDetector = new GestureDetector(this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Finishes only on a right swipe that starts within verticalMinDistance / 2 = 90 px of the
		// left edge and travels more than 180 px. The swipe must also be more horizontal than
		// vertical and have non-zero horizontal speed, on a screen with no left menu and
		// isNeedClose true. Example: moving from x 40 to x 300 with 50 px of vertical drift
		// finishes; starting at x 120 does not.
		if (e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
		} else if (e1.getX() < verticalMinDistance / 2 && (e2.getX() - e1.getX() > verticalMinDistance) && Math.abs(velocityX) > minVelocity) {
			if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY()) && !isNeedShowLeft&&isNeedClose) {
				finish();
			}
		}
		// Always false, so the swipe is never consumed and touch handling continues as usual.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Compared in onFling with horizontal travel in pixels; half of it, 90, bounds the starting
	 * edge zone.
	 */
	private int verticalMinDistance = 180;
	private int minVelocity = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches the detector before the view tree does, so the edge swipe works even
		// over child views that consume touches; the detector's return value is ignored.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes outside 0 to 2 show nothing; only a failure appends the SDK's errMsg to the toast.
		switch (baseResp.errCode) {
		case 0:// 分享成功
			ToastManager.showShort(this, ResourcesUtil.getRString("share_success"));
			break;
		case 1:// 分享取消
			ToastManager.showShort(this, ResourcesUtil.getRString("share_cancel"));
			break;
		case 2:// 分享失败
			ToastManager.showShort(this, ResourcesUtil.getRString("share_failed") + "Error Message:" + baseResp.errMsg);
			break;
		default:
			break;
		}
	}
}
