/*
 * Builds and drives a login screen entirely in code. The screen has scaled account and password
 * fields, a password login button, a one-tap login button, links to SMS login, password recovery
 * and registration, up to three third-party login icons, and a title-bar action that requests a
 * visitor id. createContentView reads the logo choice, slot ids and icon names that initVariables
 * fills from the MiguUI singleton, so it relies on initVariables having run first. Every token
 * response goes through parseResponseFromGetToken, which either hands the token to the host
 * TokenProcess on a worker thread or posts an error text to mHandler. mHandler runs on the main
 * looper and is how async paths write into messageTv and hide the loading indicator.
 */
package com.cmcc.migusso.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.JSONCallBack;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.common.ThirdAuthEvent;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.activity.BaseActivity;
import com.cmcc.migusso.sdk.activity.FindPasswordActivity;
import com.cmcc.migusso.sdk.activity.RegisterActivity;
import com.cmcc.migusso.sdk.activity.SmsLoginActivity;
import com.cmcc.util.DeviceUtil;
import com.cmcc.util.DoubleClickUtil;
import com.cmcc.util.LogUtil;
import com.cmcc.util.ViewUtil;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.CustomEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.zendarel.g.fun.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Layout sizes are instance fields rather than constants because fitSreenSize rescales them for
 * each device. Clicks on the buttons, links and icons all reach the single onClick override, which
 * dispatches by view id.
 */
public class LoginActivity extends BaseActivity {


	private static final String TAG = "LoginActivity";

	/**
	 * These dp sizes are used as written and are never divided by scale, unlike the margin and
	 * height fields further down.
	 */
	private static final float LOGO_WIDTH = 100;
	private static final float THIRD_ICON_WIDTH = 48;
	private static final float MARGIN_LEFT = 17;
	private static final float MARGIN_TOP = 5;
	private static final float EDIT_MARGIN_LEFT = 17;

	/**
	 * Request codes for startActivityForResult. onActivityResult matches on them to decide whether
	 * a finished child screen should also close this one.
	 */
	private static final int GO_SMSLOGINACTIVITY = 50;
	private static final int GO_FINDPASSWORDACTIVITY = 51;
	private static final int GO_REGISTERACTIVITY = 52;
	public static final int LOGIN_ERROR = 0x14;

	private TitleBar titleBar;
	private ImageView logoImgv;
	private CustomEditText usernameEt;
	private CustomEditText passwordEt;
	private TextView forgetPwdTv;
	private TextView messageTv;
	private CircleButton loginBtn;
	private TextView smsLoginTv;
	private TextView registerTv;
	private CircleButton autoLoginBtn;

	/**
	 * Each text watcher keeps one of these flags up to date. The login button is enabled only
	 * while both are true. Both start false, which matches loginBtn.setEnabled(false) in
	 * createContentView.
	 */
	private boolean userNotEmpty = false;
	private boolean pwdNotEmpty = false;

	private ImageView centerImgv;
	private ImageView leftImgv;
	private ImageView rightImgv;
	private TextView thirdLoginTv;

	/**
	 * At construction the field initializers below run with scale 1, so they hold the unscaled dp
	 * values until fitSreenSize overwrites them.
	 */
	private float scale = 1;
	private float TITLEBAR_HEIGHT = 41 / scale;
	private float LOGO_HEIGHT = 32 / scale;
	private float LOGO_TOPMARGIN = 30 / scale;
	private float LOGO_TOPMARGIN_FREE = 10 / scale;
	private float USERNAMEET_TOPMARGIN = 85 / scale;
	private float PWDRL_TOPMARGIN = 22 / scale;
	private float LOGINBTN_TOPMARGIN = 45 / scale;
	private float MESSAGETV_TOPMARGIN = 3 / scale;
	private float AUTOLOGINBTN_TOPMARGIN = 20 / scale;
	private float LOGINREGISTERRL_TOPMARGIN = 15 / scale;
	private float THIRDLOGINTV_TOPMARGIN = 92 / scale;
	private float THRIDLOGINIMGRL_TOPMARGIN = 20 / scale;
	

	private String userName;
	private String password;

	/**
	 * The views are given these ids so that onClick can switch on getId() and the icon layout
	 * rules can refer to centerImgvId. Being static final ints, they can serve as case labels.
	 */
	private static final int titleBarId = R.id.llgenericToolbar;
	private static final int logoImgvId = R.id.layout_error;
	private static final int usernameEtId = R.id.iv_back;
	private static final int passwordEtId = R.id.title;
	private static final int forgetPwdTvId = R.id.search;
	private static final int messageTvId = R.id.download;
	private static final int loginBtnId = R.id.share;

	private static final int smsLoginTvId = R.id.title_line;
	private static final int registerTvId = R.id.myscrollview;
	private static final int autoLoginBtnId = R.id.content;

	private static final int leftImgvId = R.id.edittext_user;
	private static final int rightImgvId = R.id.tv_resetPasswd;
	private static final int centerImgvId = R.id.edittext_pw;

	private TokenProcess mTokenProcess;
	private String mAppid;
	private String mAppkey;
	private AuthnHelper mAuthnHelper;

	private ICallBack mCancelBack;
	private JSONCallBack mVisitorCallBack;
	private Map<Integer, ThirdAuthEvent> mThirdEventProcessMap;
	/**
	 * Holds the sorted keys of the third-party map. How many there are (one, two or three) decides
	 * which icon slots get filled.
	 */
	private ArrayList<Integer> mEventIds = new ArrayList<Integer>();
	private int mLogoResId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the scaled sizes are already in place for anything
		// super.onCreate triggers, including createContentView, which reads them.
		fitSreenSize();
		super.onCreate(savedInstanceState);
	}

	// Scales the layout dimensions to the screen height (640dp reference).
	private void fitSreenSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Without display metrics the unscaled defaults from the field initializers stay in
		// effect.
		if (dm == null) {
			return;
		}

		float density = dm.density;
		int screenW = dm.widthPixels;
		int screenH = dm.heightPixels;
		// scale is 640 divided by the screen height in dp, so each size grows with taller screens.
		// For example, density 3 and 2160 px give 1920/2160 ≈ 0.889, and TITLEBAR_HEIGHT becomes
		// 41/0.889 ≈ 46.1 dp. A 1920 px screen at density 3 gives scale 1 and leaves every size
		// unchanged.
		if (screenH > 0 && screenW > 0) {
			scale = 640 * density / screenH;
			TITLEBAR_HEIGHT = 41 / scale;
			LOGO_HEIGHT = 32 / scale;
			LOGO_TOPMARGIN = 30 / scale;
			LOGO_TOPMARGIN_FREE = 10 / scale;
			USERNAMEET_TOPMARGIN = 85 / scale;
			PWDRL_TOPMARGIN = 22 / scale;
			LOGINBTN_TOPMARGIN = 45 / scale;
			MESSAGETV_TOPMARGIN = 3 / scale;
			AUTOLOGINBTN_TOPMARGIN = 20 / scale;
			LOGINREGISTERRL_TOPMARGIN = 15 / scale;
			THIRDLOGINTV_TOPMARGIN = 92 / scale;
			THRIDLOGINIMGRL_TOPMARGIN = 20 / scale;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any error text still showing when the screen comes back to the front, for
		// instance after a child activity is cancelled.
		messageTv.setText("");
	}

	@Override
	protected void onDestroy() {
		// Once mAuthnHelper is null, onLogin and onAutoLogin skip the request.
		mAuthnHelper = null;
		// Drops any queued result messages so the handler does not write to the views of a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initVariables() {
		mAppid = MiguUI.getInstance().getAppid();
		applyLogoStyle(mAppid);
		mAppkey = MiguUI.getInstance().getAppkey();
		mAuthnHelper = new AuthnHelper(this);
		mTokenProcess = MiguUI.getInstance().getTokenProcess();
		loadThirdEventProcess();
		mVisitorCallBack = MiguUI.getInstance().getVisitorCallBack();
		mCancelBack = MiguUI.getInstance().getCancelBack();

		// Only when logoHidden is set do the host theme colour and logo resource replace the
		// defaults. createContentView reads mLogoResId only in that same case.
		if (logoHidden) {
			logoColor = MiguUI.getInstance().getThemeColor();
			mLogoResId = MiguUI.getInstance().getLogo();
		}
	}

	// Event ids: 1 = QQ, 2 = Weibo, 3 = WeChat.
	private void loadThirdEventProcess() {
		// When the host registered no processes, the map is null and all three slot ids keep their
		// default of 0.
		mThirdEventProcessMap = MiguUI.getInstance()
				.getThirdEventProcessesMap();
		if (mThirdEventProcessMap == null) {
			return;
		}

		@SuppressWarnings("rawtypes")
		Iterator iter = mThirdEventProcessMap.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			mEventIds.add((Integer) entry.getKey());
		}
		// Sorting makes placement depend only on which ids are registered. For example, keys {3,
		// 1, 2} sort to [1, 2, 3], giving center 1 (icon_qq), left 2 (icon_weibo) and right 3
		// (icon_wechat).
		Collections.sort(mEventIds);
		// A count of zero or more than three matches none of these branches, so every slot id
		// stays at 0.
		if (mEventIds.size() == 3) {
			centerEventId = mEventIds.get(0);
			leftEventId = mEventIds.get(1);
			rightEventId = mEventIds.get(2);
		}
		// With two ids the center slot stays 0, which leaves the middle position empty between the
		// two icons.
		if (mEventIds.size() == 2) {
			leftEventId = mEventIds.get(0);
			rightEventId = mEventIds.get(1);
		}
		if (mEventIds.size() == 1) {
			centerEventId = mEventIds.get(0);
		}
		// A slot id outside 1 to 3, including the unset 0, leaves that slot's icon name null.
		switch (centerEventId) {
		case 1:
			mCenterStr = "icon_qq";
			break;
		case 3:
			mCenterStr = "icon_wechat";
			break;
		case 2:
			mCenterStr = "icon_weibo";
			break;
		}
		switch (leftEventId) {
		case 1:
			mLeftStr = "icon_qq";
			break;
		case 3:
			mLeftStr = "icon_wechat";
			break;
		case 2:
			mLeftStr = "icon_weibo";
			break;
		}
		switch (rightEventId) {
		case 1:
			mRightStr = "icon_qq";
			break;
		case 3:
			mRightStr = "icon_wechat";
			break;
		case 2:
			mRightStr = "icon_weibo";
			break;
		}
	}

	@Override
	protected View createContentView() {
		// The root is a vertical LinearLayout, and its children are added at the end in
		// top-to-bottom order.
		LinearLayout layoutRoot = new LinearLayout(context);
		layoutRoot.setBackgroundColor(Color.WHITE);
		layoutRoot
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutRoot.setOrientation(LinearLayout.VERTICAL);

		titleBar = new TitleBar(context);
		LinearLayout.LayoutParams titleBarParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				ViewUtil.dpToPx(context, TITLEBAR_HEIGHT));
		titleBar.setLayoutParams(titleBarParams);
		titleBar.setUnderlineVisiable(false);
		titleBar.setRightTextColor(logoColor);

		// When logoHidden is false, the logo comes from assets at a fixed 100x32dp, scaled. Otherwise
		// the host-supplied resource is used at its own size.
		if (!logoHidden) {
			logoImgv = new ImageView(context);
			logoImgv.setId(logoImgvId);
			LinearLayout.LayoutParams logoImgvParams = new LinearLayout.LayoutParams(
					ViewUtil.dpToPx(context, LOGO_WIDTH),
					ViewUtil.dpToPx(context, LOGO_HEIGHT));
			logoImgvParams.topMargin = ViewUtil.dpToPx(context, LOGO_TOPMARGIN);
			logoImgvParams.gravity = Gravity.CENTER_HORIZONTAL;
			logoImgv.setImageDrawable(ViewUtil.loadAssetDrawable(context,
					logoName));
			logoImgv.setScaleType(ScaleType.CENTER_CROP);
			logoImgv.setVisibility(View.VISIBLE);
			logoImgv.setLayoutParams(logoImgvParams);
		} else {
			logoImgv = new ImageView(context);
			logoImgv.setId(logoImgvId);
			LinearLayout.LayoutParams logoImgvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			logoImgvParams.gravity = Gravity.CENTER_HORIZONTAL;
			logoImgvParams.topMargin = ViewUtil.dpToPx(context,
					LOGO_TOPMARGIN_FREE);
			logoImgv.setImageResource(mLogoResId);
			// logoHidden is true in this branch, so the logo is always visible here.
			logoImgv
					.setVisibility(logoHidden ? View.VISIBLE : View.INVISIBLE);
			logoImgv.setScaleType(ScaleType.CENTER_CROP);
			logoImgv.setLayoutParams(logoImgvParams);

		}

		// logoColor is passed to the custom fields and buttons, so they take on the same theme
		// colour as the links.
		usernameEt = new CustomEditText(context, logoColor);
		usernameEt.setId(usernameEtId);
		usernameEt.setInputType(InputType.TYPE_CLASS_TEXT);
		LinearLayout.LayoutParams userParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		userParams.setMargins(ViewUtil.dpToPx(context, MARGIN_LEFT),
				ViewUtil.dpToPx(context, USERNAMEET_TOPMARGIN),
				ViewUtil.dpToPx(context, MARGIN_LEFT), 0);
		usernameEt.setLayoutParams(userParams);
		usernameEt.setHint("请输入手机号/邮箱");
		// The account input is capped at 30 characters and the password at 20, applied as the user
		// types.
		usernameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				30) });
		usernameEt.setHintTextColor(Color.parseColor("#a4a4a4"));
		usernameEt.setTextSize(15);
		usernameEt.setFocusable(true);

		RelativeLayout pwdRL = new RelativeLayout(context);
		LinearLayout.LayoutParams pwdRLParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pwdRLParams.setMargins(ViewUtil.dpToPx(context, MARGIN_LEFT),
				ViewUtil.dpToPx(context, PWDRL_TOPMARGIN),
				ViewUtil.dpToPx(context, MARGIN_LEFT), 0);
		pwdRL.setLayoutParams(pwdRLParams);

		passwordEt = new CustomEditText(context, logoColor);
		passwordEt.setId(passwordEtId);
		RelativeLayout.LayoutParams passwordEtParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		passwordEt.setLayoutParams(passwordEtParams);
		passwordEt.setHint("请输入密码");
		passwordEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		// Combining the text class with the password variation makes the field show masked
		// characters.
		passwordEt.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEt.setHintTextColor(Color.parseColor("#a4a4a4"));
		passwordEt.setTextSize(15);
		passwordEt.setPadding(0, ViewUtil.dpToPx(context, 6), 0,
				ViewUtil.dpToPx(context, 6));

		pwdRL.addView(passwordEt);

		forgetPwdTv = new TextView(context);
		RelativeLayout.LayoutParams forgetPwdTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The link is right-aligned and vertically centred in pwdRL, so it sits over the right end
		// of the full-width password field.
		forgetPwdTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		forgetPwdTv.setId(forgetPwdTvId);
		forgetPwdTv.setText("忘记密码？");
		forgetPwdTv.setTextSize(15);

		try {
			forgetPwdTv.setTextColor(logoColor);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		forgetPwdTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		forgetPwdTv.setLayoutParams(forgetPwdTvParams);

		pwdRL.addView(forgetPwdTv);

		// This red line is the screen's only error display. onClick, both touch listeners,
		// onLogin, onThirdEventCallBack and mHandler all write to it.
		messageTv = new TextView(context);
		LinearLayout.LayoutParams messageTvParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		messageTvParams.setMargins(0, ViewUtil.dpToPx(context, MESSAGETV_TOPMARGIN), 0,
				ViewUtil.dpToPx(context, 3));
		messageTv.setLayoutParams(messageTvParams);
		messageTv.setPadding(0, 0, 0, 0);
		messageTv.setText("");
		messageTv.setTextSize(12);
		messageTv.setTextColor(Color.RED);
		messageTv.setGravity(Gravity.CENTER);

		loginBtn = new CircleButton(context, logoColor);
		loginBtn.setId(loginBtnId);
		// The button's height, not a margin, comes from LOGINBTN_TOPMARGIN, so it is 45 dp before
		// scaling.
		LinearLayout.LayoutParams loginBtnParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context,
						LOGINBTN_TOPMARGIN));
		loginBtnParams.setMargins(ViewUtil.dpToPx(context, MARGIN_LEFT), 0,
				ViewUtil.dpToPx(context, MARGIN_LEFT), 0);
		loginBtn.setText("登录");
		loginBtn.setTextSize(18);
		loginBtn.setLayoutParams(loginBtnParams);
		// The button stays disabled until both text watchers have seen non-empty text.
		loginBtn.setEnabled(false);

		autoLoginBtn = new CircleButton(context, logoColor);
		autoLoginBtn.setId(autoLoginBtnId);
		// This button uses the same scaled height as the login button, and its own top margin
		// comes from AUTOLOGINBTN_TOPMARGIN.
		LinearLayout.LayoutParams autoLoginBtnParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context,
						LOGINBTN_TOPMARGIN));
		autoLoginBtnParams.setMargins(ViewUtil.dpToPx(context, MARGIN_LEFT),
				ViewUtil.dpToPx(context,AUTOLOGINBTN_TOPMARGIN),
				ViewUtil.dpToPx(context, MARGIN_LEFT), 0);
		autoLoginBtn.setText("一键登录（中国移动用户）");
		autoLoginBtn.setTextSize(18);
		autoLoginBtn.setLayoutParams(autoLoginBtnParams);

		RelativeLayout loginRegisterRL = new RelativeLayout(context);
		LinearLayout.LayoutParams loginRLParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		loginRLParams.setMargins(ViewUtil.dpToPx(context, MARGIN_LEFT),
				ViewUtil.dpToPx(context, LOGINREGISTERRL_TOPMARGIN),
				ViewUtil.dpToPx(context, MARGIN_LEFT), 0);
		loginRegisterRL.setLayoutParams(loginRLParams);

		smsLoginTv = new TextView(context);
		RelativeLayout.LayoutParams smsLoginTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		smsLoginTv.setId(smsLoginTvId);
		smsLoginTv.setText("短信登录");
		smsLoginTv.setTextSize(15);
		smsLoginTv.setTextColor(0xFF858585);
		smsLoginTv.setPadding(0, 0, 0, 0);
		smsLoginTv.setLayoutParams(smsLoginTvParams);
		loginRegisterRL.addView(smsLoginTv);

		registerTv = new TextView(context);
		RelativeLayout.LayoutParams registerTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		registerTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		registerTv.setId(registerTvId);
		registerTv.setText("注册账号");
		registerTv.setTextSize(15);
		registerTv.setPadding(0, 0, 0, 0);
		registerTv.setTextColor(logoColor);
		registerTv.setLayoutParams(registerTvParams);
		loginRegisterRL.addView(registerTv);

		// This block holds the third-party label and the icon row. The margins used inside it are
		// bottom margins measured from the bottom of the block, despite the TOPMARGIN names.
		RelativeLayout thirdLoginRL = new RelativeLayout(context);
		RelativeLayout.LayoutParams thirdLoginRLParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		thirdLoginRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		thirdLoginRL.setLayoutParams(thirdLoginRLParams);

		thirdLoginTv = new TextView(context);
		RelativeLayout.LayoutParams thirdLoginTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The label sits 92 dp (scaled) above the bottom and the icon row 20 dp above it, which
		// puts the label over the icons. The label starts GONE.
		thirdLoginTvParams.bottomMargin=ViewUtil.dpToPx(context, THIRDLOGINTV_TOPMARGIN);
		thirdLoginTvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		thirdLoginTv.setGravity(Gravity.CENTER);
		thirdLoginTv.setTextSize(15);
		thirdLoginTv.setTextColor(0xFFA4A4A4);
		thirdLoginTv.setPadding(0, 0, 0, 0);
		thirdLoginTv.setText("第三方登录");
		thirdLoginTv.setVisibility(View.GONE);
		thirdLoginTv.setLayoutParams(thirdLoginTvParams);

		RelativeLayout thridLoginImgRL = new RelativeLayout(context);
		RelativeLayout.LayoutParams thridLoginImgRLParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		thridLoginImgRLParams.bottomMargin=ViewUtil.dpToPx(context, THRIDLOGINIMGRL_TOPMARGIN);
		thridLoginImgRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		thridLoginImgRL.setLayoutParams(thridLoginImgRLParams);

		// The center icon is always added, even when empty, because the left and right icons are
		// positioned against its id. An empty center still takes up 48 dp and keeps the gap
		// between them.
		centerImgv = new ImageView(context);
		centerImgv.setId(centerImgvId);
		RelativeLayout.LayoutParams centerImgvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerImgvParams.width = ViewUtil.dpToPx(context, THIRD_ICON_WIDTH);
		centerImgvParams.height = ViewUtil.dpToPx(context, THIRD_ICON_WIDTH);
		centerImgvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerImgv.setLayoutParams(centerImgvParams);
		centerImgv.setClickable(true);
		centerImgv.setScaleType(ScaleType.CENTER_CROP);
		// An icon gets its drawable only if the map holds a process for that slot's id. Any icon
		// that does also makes the label visible.
		if (mThirdEventProcessMap != null) {
			if(mThirdEventProcessMap.get(centerEventId)!=null){
			centerImgv.setImageDrawable(ViewUtil.loadAssetDrawable(
					context, mCenterStr));
			thirdLoginTv.setVisibility(View.VISIBLE);}
		}
		thridLoginImgRL.addView(centerImgv);

		leftImgv = new ImageView(context);
		leftImgv.setId(leftImgvId);
		RelativeLayout.LayoutParams leftImgvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftImgvParams.width = ViewUtil.dpToPx(context, THIRD_ICON_WIDTH);
		leftImgvParams.height = ViewUtil.dpToPx(context, THIRD_ICON_WIDTH);
		// Left sits 30 dp to the left of the center icon, and right mirrors it on the other side.
		leftImgvParams.addRule(RelativeLayout.LEFT_OF, centerImgvId);
		leftImgvParams.rightMargin = ViewUtil.dpToPx(context, 30);
		leftImgv.setLayoutParams(leftImgvParams);
		leftImgv.setClickable(true);
		leftImgv.setScaleType(ScaleType.CENTER_CROP);
		if (mThirdEventProcessMap != null) {
			if(mThirdEventProcessMap.get(leftEventId)!=null){
			leftImgv.setImageDrawable(ViewUtil.loadAssetDrawable(context,
					mLeftStr));
			thirdLoginTv.setVisibility(View.VISIBLE);}
		}
		thridLoginImgRL.addView(leftImgv);

		rightImgv = new ImageView(context);
		rightImgv.setId(rightImgvId);
		RelativeLayout.LayoutParams rightImgvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightImgvParams.width = ViewUtil.dpToPx(context, THIRD_ICON_WIDTH);
		rightImgvParams.height = ViewUtil.dpToPx(context, THIRD_ICON_WIDTH);
		rightImgvParams.addRule(RelativeLayout.RIGHT_OF, centerImgvId);
		rightImgvParams.leftMargin = ViewUtil.dpToPx(context, 30);
		rightImgv.setLayoutParams(rightImgvParams);
		rightImgv.setClickable(true);
		rightImgv.setScaleType(ScaleType.CENTER_CROP);
		if (mThirdEventProcessMap != null) {
			if(mThirdEventProcessMap.get(rightEventId)!=null){
			rightImgv.setImageDrawable(ViewUtil.loadAssetDrawable(context,
					mRightStr));
			thirdLoginTv.setVisibility(View.VISIBLE);
			}
		}
		thridLoginImgRL.addView(rightImgv);
		
		thirdLoginRL.addView(thridLoginImgRL);
		thirdLoginRL.addView(thirdLoginTv);

		layoutRoot.addView(titleBar);
		layoutRoot.addView(logoImgv);
		layoutRoot.addView(usernameEt);
		layoutRoot.addView(pwdRL);
		layoutRoot.addView(messageTv);
		layoutRoot.addView(loginBtn);
		layoutRoot.addView(autoLoginBtn);
		layoutRoot.addView(loginRegisterRL);
		layoutRoot.addView(thirdLoginRL);

		layoutRoot.setFocusable(true);
		layoutRoot.setFocusableInTouchMode(true);
		return layoutRoot;
	}

	/**
	 * initViews is left empty: the views are created and configured in createContentView.
	 */
	@Override
	protected void initViews() {
	}

	/**
	 * These slot ids use 0 to mean no process is assigned. The icon names are asset names passed
	 * to ViewUtil.loadAssetDrawable.
	 */
	private String mCenterStr;
	private int centerEventId;
	private int rightEventId;
	private String mRightStr;
	private String mLeftStr;
	private int leftEventId;

	@Override
	public void onBackPressed() {
		// Tells the host that login was cancelled before the activity closes; the title-bar back
		// button does the same below.
		if (mCancelBack != null) {
			mCancelBack.callback();
		}
		super.onBackPressed();
	}

	@Override
	protected void initListeners() {
		titleBar.setBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelBack != null) {
					mCancelBack.callback();
				}
				LoginActivity.this.finish();
			}

		});

		usernameEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The first touch on the account field hides the logo, moves the field up to a 25
				// dp top margin and shows the title, giving the keyboard more room.
				logoImgv.setVisibility(View.GONE);
				LinearLayout.LayoutParams userNameParams = (LinearLayout.LayoutParams) usernameEt
						.getLayoutParams();
				userNameParams.topMargin = ViewUtil.dpToPx(context, 25);
				titleBar.setUnderlineVisiable(true);
				titleBar.setTitle("登录");

				messageTv.setText("");
				usernameEt.setFocusable(true);
				usernameEt.requestFocus();

				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(usernameEt, 0);
				// Returning false lets the field go on handling the touch itself, for example
				// placing the cursor.
				return false;
			}
		});

		titleBar.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				// The title-bar action requests a visitor id instead of a login token. The
				// listener reports the whole response to the host either way.
				mAuthnHelper.getVisitorId(mAppid, mAppkey, new TokenListener() {
					@Override
					public void onGetTokenComplete(JSONObject jsonobj) {
						hideLoading();
						// A missing resultCode reads as -1, which falls into the failure branch.
						int resultCode = jsonobj
								.optInt("resultCode", -1);
						String resultString = jsonobj.optString("resultString");
						String customerid = jsonobj.optString("customerid");
						switch (resultCode) {
						// 102000 is also the success code in parseResponseFromGetToken. On success
						// the screen closes without showing anything.
						case 102000:
							if (mVisitorCallBack != null) {
									mVisitorCallBack.callback(jsonobj);
								}
							LoginActivity.this.finish();
							break;
						default:
							if (mVisitorCallBack != null) {
								mVisitorCallBack.callback(jsonobj);
							}
							// The handler ignores the what value 0x01, so only resultString
							// matters here.
							Message msg = Message.obtain(mHandler, 0x01,
									resultString);
							mHandler.sendMessage(msg);
							break;
						}
					}
				});
			}
		});

		usernameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher updates its own flag and then recomputes the button state from both
				// flags. Clearing either field therefore disables login again.
				if (TextUtils.isEmpty(s.toString())) {
					userNotEmpty = false;
				} else {
					userNotEmpty = true;
				}
				if (userNotEmpty && pwdNotEmpty) {
					loginBtn.setEnabled(true);
				} else {
					loginBtn.setEnabled(false);
				}
			}
		});

		passwordEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Touching the password field clears any old error, just as touching the account
				// field does.
				messageTv.setText("");
				return false;
			}
		});

		passwordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					pwdNotEmpty = false;
				} else {
					pwdNotEmpty = true;
				}
				if (userNotEmpty && pwdNotEmpty) {
					loginBtn.setEnabled(true);
				} else {
					loginBtn.setEnabled(false);
				}
			}
		});

		// These views all share the activity's onClick, which tells them apart by the ids set in
		// createContentView.
		forgetPwdTv.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		autoLoginBtn.setOnClickListener(this);
		smsLoginTv.setOnClickListener(this);
		registerTv.setOnClickListener(this);

		centerImgv.setOnClickListener(this);
		leftImgv.setOnClickListener(this);
		rightImgv.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from SMS login, password recovery or registration closes this screen as
		// well. Any other result keeps the user here.
		switch (requestCode) {
		case GO_SMSLOGINACTIVITY:
			if (resultCode == RESULT_OK) {
				LoginActivity.this.finish();
			}
			break;
		case GO_FINDPASSWORDACTIVITY:
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "BACK FROM RESET PASSWORD SUCCESS.");
				LoginActivity.this.finish();
			}
			break;
		case GO_REGISTERACTIVITY:
			if (resultCode == RESULT_OK) {
				LoginActivity.this.finish();
			}
			break;
		default:

		}

	}

	@Override
	public void onClick(View v) {
		// Every click clears the previous error before the new action runs.
		messageTv.setText("");
		switch (v.getId()) {
		case forgetPwdTvId:
			Intent intent = new Intent(LoginActivity.this,
					FindPasswordActivity.class);
			intent.putExtra("FROM_DEFAULT_LOGINACTIVITY", true);
			startActivityForResult(intent, GO_FINDPASSWORDACTIVITY);
			break;
		case loginBtnId:
			InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
       // Hides the keyboard before the login attempt so the loading indicator and any error text
       // are not covered.
       imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			onLogin();
			break;
		case autoLoginBtnId:
			onAutoLogin();
			break;
		case smsLoginTvId:
			Intent smsLoginIntent = new Intent(LoginActivity.this,
					SmsLoginActivity.class);
			startActivityForResult(smsLoginIntent, GO_SMSLOGINACTIVITY);
			break;
		case registerTvId:
			Intent registerIntent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivityForResult(registerIntent, GO_REGISTERACTIVITY);
			break;
		case leftImgvId:
			// A tap that isFastClick reports as too quick is dropped, so one gesture does not
			// start a third-party login twice.
			if (!DoubleClickUtil.isFastClick()) {
				onThirdEventCallBack(leftEventId);
			}
			break;
		case centerImgvId:
			if (!DoubleClickUtil.isFastClick()) {
				onThirdEventCallBack(centerEventId);
			}
			break;
		case rightImgvId:
			if (!DoubleClickUtil.isFastClick()) {
				onThirdEventCallBack(rightEventId);
			}
			break;
		default:
			break;
		}
	}


	private void onThirdEventCallBack(int EventId) {
		// 3 is the WeChat event id
		if (EventId == 3) {
			LogUtil.info("wechat install ? "
					+ DoubleClickUtil.isWeChatInstalled(this));
			// Neither this check nor the network check below returns early. They only show a toast
			// or an error text, and the registered callback still runs afterwards.
			if (!DoubleClickUtil.isWeChatInstalled(this)) {
				showToast("请先安装微信客户端");
				}
		}
		if (!DeviceUtil.isNetworkAvailable(this)) { 
				messageTv.setText("网络不可用");
				}

		// The host callback gets the event id and this activity, and it is skipped when the slot
		// has no process or the process has no callback.
		if (mThirdEventProcessMap != null) {
			if(mThirdEventProcessMap.get(EventId) != null){
				if (mThirdEventProcessMap.get(EventId).getCallBack() != null) {
					mThirdEventProcessMap.get(EventId).getCallBack()
							.onCallBack(EventId, this);
				}
			}
		}
	}

	private void onAutoLogin() {
		// Does nothing once onDestroy has cleared the helper. The response reaches the same parser
		// as password login.
		if (mAuthnHelper != null) {
			showLoading();
			mAuthnHelper.getAccessToken(mAppid, mAppkey, null, "default",
					new TokenListener() {
						public void onGetTokenComplete(JSONObject json) {
							parseResponseFromGetToken(json);
						}
					});
		}
	}

	private void onLogin() {
		userName = usernameEt.getText().toString();
		password = passwordEt.getText().toString();
		// An empty account and an empty password produce the same message, and no request is sent
		// in either case.
		if (TextUtils.isEmpty(userName)) {
			messageTv.setText("用户名或密码错误");
		} else if (TextUtils.isEmpty(password)) {
			messageTv.setText("用户名或密码错误");
		} else if (mAuthnHelper != null) {
			showLoading();
			mAuthnHelper.getAccessTokenByCondition(mAppid, mAppkey,
					2, userName, password,
					new TokenListener() {
						@Override
						public void onGetTokenComplete(JSONObject json) {
							parseResponseFromGetToken(json);

						}
					});
		}
	}

	/**
	 * Maps known result codes to fixed texts: 102201 gets the auto-login text, and 103103, 103105
	 * and 103106 all get the wrong-credentials text. Any other code returns "", and the caller
	 * then falls back to the server's resultString.
	 */
	private String getLoginErrorString(int loginErrorCode) {
		String loginErrorString = "";
		switch (loginErrorCode) {
		case 102201: // 自动登录失败
			loginErrorString = "自动登录失败";
			break;
		case 103103: // 用户名或密码错误
		case 103105:
		case 103106:
			loginErrorString = "用户名或密码错误";
			break;
		}
		return loginErrorString;
	}

	private void parseResponseFromGetToken(JSONObject json) {
		Log.d(TAG, "json resultCode : "
				+ (json != null ? String.valueOf(json.optInt("resultCode", -1)) : "null"));
		// A null response still goes through mHandler, so the loading indicator is hidden and a
		// failure text is shown.
		if (json == null) {
			Message msg = Message.obtain();
			msg.obj = "登录失败";
			mHandler.sendMessage(msg);
		} else {
			int resultCode = json.optInt("resultCode", -1);
			// Any code other than 102000 is an error. The fixed text from getLoginErrorString
			// takes priority over the server text.
			if (resultCode != 102000) {
				Message msg = Message.obtain();
				String errorString = getLoginErrorString(resultCode);
				if (TextUtils.isEmpty(errorString)) {
					msg.obj = json.optString("resultString");
				} else {
					msg.obj = errorString;
				}
				mHandler.sendMessage(msg);

			} else {
				// The null fallback makes a missing token null, and TextUtils.isEmpty treats null
				// and "" the same way.
				final String token = json.optString("token", null);
				if (!TextUtils.isEmpty(token)) {
					// parseToken runs on a new thread so it stays off the main thread. Failures
					// come back through mHandler, which updates the UI on the main looper.
					new Thread() {
						@Override
						public void run() {
							if (mTokenProcess == null) {
								Log.d(TAG, "mTokenProcess is null");
								// Without a TokenProcess the token cannot be checked, so the
								// result is reported as a failed login.
								mHandler.obtainMessage(0, "登录失败").sendToTarget();
							} else {
								JSONObject resultJson = mTokenProcess
										.parseToken(token);
								if (resultJson != null) {
									Log.d(TAG, resultJson.toString());
									boolean resultFlag = resultJson
											.optBoolean("result");
									int errorCode = resultJson
											.optInt("errorCode");
									String resutString = resultJson
											.optString("errorString");

									// On success the host gets the parsed result through
									// afterLogin before the screen finishes.
									if (resultFlag) {
										LoginActivity.this
												.hideLoading();
										mTokenProcess.afterLogin(resultJson);
										LoginActivity.this.finish();
									} else {
										Message msg = Message.obtain();
										if (!TextUtils.isEmpty(resutString)) {
											// The host's errorString is preferred, and the fixed
											// failure text is used only when it is empty.
											msg.obj = resutString;
										} else {
											msg.obj = new String("登录失败");
										}
										mHandler.sendMessage(msg);
										// afterLogin receives the same JSON on failure as well, so
										// the host sees both outcomes.
										mTokenProcess.afterLogin(resultJson);
									}

								} else {
									mHandler.obtainMessage(0, "登录失败").sendToTarget();
								}

							}
						}

					}.start();
				} else {
					// A success code with no token is reported as its own error text instead of
					// being treated as success.
					Message msg = Message.obtain();
					msg.obj = new String("token为空");
					mHandler.sendMessage(msg);
				}

			}

		}
	}

	@Override
	protected void handleResult(JSONObject resultJson) {
		// This matches the handling on the token thread in parseResponseFromGetToken, except for
		// the text of the error a null result gives.
		if (resultJson == null) {
			Message msg = Message.obtain();
			msg.obj = new String("登录出错");
			mHandler.sendMessage(msg);
		} else {
			LogUtil.debug("LoginActivity handleAsyncResult",
					resultJson.toString());
			// A missing "result" key reads as false and takes the failure branch.
			boolean resultFlag = resultJson.optBoolean("result");
			int errorCode = resultJson.optInt("errorCode");
			String resutString = resultJson.optString("errorString");

			if (resultFlag) {
				LoginActivity.this.hideLoading();
				// Unlike the token thread, this path checks mTokenProcess for null before each
				// afterLogin call.
				if (mTokenProcess != null) {
					mTokenProcess.afterLogin(resultJson);
				}
				LoginActivity.this.finish();
			} else {
				Message msg = Message.obtain();
				if (!TextUtils.isEmpty(resutString)) {
					msg.obj = resutString;
				} else {
					msg.obj = new String("登录失败");
				}
				mHandler.sendMessage(msg);
				if (mTokenProcess != null) {
					mTokenProcess.afterLogin(resultJson);
				}
			}

		}
	}

	// Shows the message carried in msg.obj and hides the progress dialog.
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Messages without an object leave the current error text alone, and the loading
			// indicator is hidden in every case.
			if (msg.obj != null) {
				messageTv.setText(msg
						.obj.toString());
			}
			LoginActivity.this.hideLoading();
		}
	};


}
