/*
 * Runs the password login screen: it reads a phone number and password, asks the auth helper for a
 * token, then sends that token to a check endpoint and turns the returned XML into a UserInfo. On
 * success it stores credentials and user data, posts a login event and a refresh broadcast, may
 * open a package detail page, then finishes with result 10087. On failure it shows an error
 * through mHandler and uploads a failure log. Register, reset-password and fast-login screens are
 * swapped into the "content" container on the back stack. A layout listener detects the soft
 * keyboard from root height changes and refocuses the field last touched.
 */
package com.garvezo.openx.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.GenericActivity;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.eventEntity.LoginStateEvent;
import com.garvezo.openx.loader.UserIconLoader;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.entity.LocalUserInfo;
import com.garvezo.openx.ui.entity.UserIconInfo;
import com.garvezo.openx.ui.fragment.FastLoginFragment;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.ui.fragment.RegisterFragment;
import com.garvezo.openx.ui.fragment.ResetPasswordFragment;
import com.garvezo.openx.ui.view.MusicWindowDialog;
import com.garvezo.openx.util.CatchLog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.SharedPreferencesUtil;
import com.garvezo.openx.util.UserUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录页
 * 
 */
public class LoginActivity extends BaseActivity implements OnLayoutChangeListener{
	private final static String TAG = "MiguYuLe-LoginActivity";
	public static final String TOKEN_TYPE_TEST = "0";
	public static final String TOKEN_TYPE_ONLINE = "1";
	private EditText mEditTextUser, mEditTextPw;
	private Button mFastLoginBtn;
	private Button mBtnGoLogin;
	private View mImageViewBack;
	private TextView mTextViewRegister; // 注册按钮
	private TextView mTextViewResetPassword;
	private LinearLayout mLyoutError;
	private TextView mTextViewError;
	/**
	 * Both are captured when the login button is clicked and reused later by parseJson,
	 * saveUserInfo and SendLoginLog, so they always hold the values of the latest attempt.
	 */
	private String phoneNo;
	private String passWord;// 密码
	private AuthnHelper mAuthnHelper;
	/**
	 * Read from the "KEY_LOGIN" intent extra; only the value "VALUE_LOGIN" opens the package
	 * detail page after an unsubscribed user logs in.
	 */
	private String orderStr;
    /**
     * mReqTime is set on the login click, and mActionResponseTime is the elapsed milliseconds
     * since then, uploaded as actionResponseTime; a click at 1000 and a reply at 1350 give 350.
     */
    private long mReqTime;       //请求时间
    private long mActionResponseTime;    //响应时间
	private ScrollView mScrollView;
	private Handler aaaHandler = new Handler();
	private ImageView mIsShowPwd;
	private boolean isShowPwd = false;
	/**
	 * keyHeight is a third of the screen height, so on a 1800 px screen a root shrink of more than
	 * 600 px is taken as the keyboard opening.
	 */
	private int screenHeight=0;//屏幕高度
	private int keyHeight=0; //软件盘弹起后所占高度阀值
	private View activityRootView;
	/**
	 * Set to 1 when the password field is touched and reset to 0 when the keyboard closes;
	 * onLayoutChange uses it to pick which field gets focus.
	 */
	private int editFocus;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismisProgressDialog();
			switch (msg.what) {
			case 1:
				SendLoginLog(false, null);
				String result = (String) msg.obj;
				mLyoutError.setVisibility(View.VISIBLE);
				mTextViewError.setText(result);
				break;
			default:
				break;
			}
		}

	};

	private Dialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// FLAG_SECURE is set before the content is built, so the window, including the password
		// field, is kept out of screenshots and non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		super.onCreate(savedInstanceState);
		if(MusicWindowDialog.isShowDialog()){
			MusicWindowDialog.closeDialog();
		}
		mAuthnHelper = LoginRegisterUtil.getAuthnHelper(this);
		orderStr = getIntent().getStringExtra("KEY_LOGIN");
		setContentView(ResourcesUtil.getLayout("activity_login"));
		activityRootView  = findViewById(ResourcesUtil.getId("root_layout"));
		mEditTextUser = (EditText) findViewById(ResourcesUtil.getId("edittext_user"));
		mEditTextPw = (EditText) findViewById(ResourcesUtil.getId("edittext_pw"));
		mEditTextPw.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				editFocus = 1;
				// Returning false lets the EditText still handle the touch itself, placing the
				// cursor and raising the keyboard.
				return false;
			}
		});
		screenHeight = getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
		keyHeight = screenHeight/3;//阀值设置为屏幕高度的1/3	
		mBtnGoLogin = (Button) findViewById(ResourcesUtil.getId("btn_go_login"));
		mImageViewBack = findViewById(ResourcesUtil.getId("iv_back"));
		mTextViewRegister = (TextView) findViewById(ResourcesUtil.getId("tv_register"));
		mTextViewResetPassword = (TextView) findViewById(ResourcesUtil.getId("tv_resetPasswd"));
		//快速登录
		mFastLoginBtn = (Button) findViewById(ResourcesUtil.getId("btn_fast_login"));
		mFastLoginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fragment replaces the "content" container and goes on the back stack, so the
				// back key or back arrow returns to the login form.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				FastLoginFragment setFragment = new FastLoginFragment();
				ft.replace(ResourcesUtil.getId("content"), setFragment);
				ft.addToBackStack(null);
				ft.commit();
				LoginRegisterUtil.hideInputMethod(LoginActivity.this, mEditTextUser);
				
			}
		});
		mEditTextUser.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters inserted by this edit, so the style follows
				// the edit, not the field's length: typing a digit lights the login buttons, while
				// deleting one character of eleven gives count 0 and switches them to the dark
				// style.
				if(count!=0){
					mTextViewRegister.setBackgroundResource(ResourcesUtil.getDrawableId("bg_login_dark"));
					mTextViewRegister.setTextColor(getResources().getColor(ResourcesUtil.getColor("text_login_dark")));
					mBtnGoLogin.setBackgroundResource(ResourcesUtil.getDrawableId("bg_login_button"));
					mBtnGoLogin.setTextColor(getResources().getColor(ResourcesUtil.getColor("text_login_login")));
					mFastLoginBtn.setBackgroundResource(ResourcesUtil.getDrawableId("bg_login_button"));
					mFastLoginBtn.setTextColor(getResources().getColor(ResourcesUtil.getColor("text_login_login")));
				}else{
					mTextViewRegister.setBackgroundResource(ResourcesUtil.getDrawableId("bg_login_button"));
					mTextViewRegister.setTextColor(getResources().getColor(ResourcesUtil.getColor("text_login_login")));
					mBtnGoLogin.setBackgroundResource(ResourcesUtil.getDrawableId("bg_login_dark"));
					mBtnGoLogin.setTextColor(getResources().getColor(ResourcesUtil.getColor("text_login_dark")));
					mFastLoginBtn.setBackgroundResource(ResourcesUtil.getDrawableId("bg_login_dark"));
					mFastLoginBtn.setTextColor(getResources().getColor(ResourcesUtil.getColor("text_login_dark")));
				}

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	
		mLyoutError = (LinearLayout) findViewById(ResourcesUtil.getId("layout_error"));
		mTextViewError = (TextView) findViewById(ResourcesUtil.getId("tv_error_str"));
		mScrollView = (ScrollView) findViewById(ResourcesUtil.getId("myscrollview"));
		mScrollView.setVerticalScrollBarEnabled(false);
		setListener();
		mIsShowPwd = (ImageView) findViewById(ResourcesUtil.getId("icon_show_pwd"));
		 mIsShowPwd.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
            	 	// 切换密码明文/密文显示
            	 	if (isShowPwd) {
            	 		mIsShowPwd.setImageResource(ResourcesUtil.getDrawableId("icon_no_show_pwd"));
            	 		mEditTextPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            	 	} else {
            	 		mEditTextPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            	 		mIsShowPwd.setImageResource(ResourcesUtil.getDrawableId("icon_show_pwd_normal"));
            	 	}
            	 	isShowPwd = !isShowPwd;
            	 	mEditTextPw.postInvalidate();
     				// Changing the transformation moves the cursor, so the selection is put back
     				// at the end of the text and typing continues after the last character.
     				CharSequence text = mEditTextPw.getText();
    				if (text instanceof Spannable) {
    					Spannable spanText = (Spannable) text;
    					Selection.setSelection(spanText, text.length());
    				}
             }
     });
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Keyboard detection through onLayoutChange starts once the activity is visible.
		activityRootView.addOnLayoutChangeListener(this);
	}

    @Override
    public void onBackPressed() {
 
        super.onBackPressed();
		// The count is read after super.onBackPressed has popped a fragment, so 0 means the login
		// form is showing again and its title is restored.
		int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
		if(backStackEntryCount == 0){
			TextView tvTitle = (TextView) findViewById(ResourcesUtil.getId("title"));
			tvTitle.setText(ResourcesUtil.getString("login"));
		}
		OpenUtil.log(TAG, "------------>onBackPressed" + backStackEntryCount);
    }
	
	private void setListener() {
		mTextViewRegister.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				RegisterFragment setFragment = new RegisterFragment();
				ft.replace(ResourcesUtil.getId("content"), setFragment);
				ft.addToBackStack(null);
				ft.commit();
				LoginRegisterUtil.hideInputMethod(LoginActivity.this, mEditTextUser);
			}
		});
		mTextViewResetPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ResetPasswordFragment setFragment = new ResetPasswordFragment();
				ft.replace(ResourcesUtil.getId("content"), setFragment);
				ft.addToBackStack(null);
				ft.commit();
				LoginRegisterUtil.hideInputMethod(LoginActivity.this, mEditTextUser);
			
			}
		});
		mBtnGoLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * 检查输入框输入状态，并处理操作
				 */
				phoneNo = mEditTextUser.getText().toString();
				// Phone is checked before password; either empty shows a toast and sends no
				// request.
				if (TextUtils.isEmpty(phoneNo)) {
					showToast("请输入手机号码");
					return;
				}
				passWord = mEditTextPw.getText().toString();
				if (TextUtils.isEmpty(passWord)) {
					showToast("请输入密码");
					return;
				}
                mReqTime = System.currentTimeMillis();
				showProgressDialog();
				// Passes mode 2 with the phone number and password; the result arrives
				// asynchronously in onGetTokenComplete.
				mAuthnHelper.getAccessTokenByCondition(LoginRegisterUtil.APP_ID, LoginRegisterUtil.APP_KEY,
						2, phoneNo, passWord, new TokenListener() {

							@Override
							public void onGetTokenComplete(JSONObject object) {
								// A null result only closes the dialog and records the elapsed
								// time; no error text or log is produced.
								if (object == null) {
									dismisProgressDialog();
									mActionResponseTime = System.currentTimeMillis() - mReqTime;
								} else {
									// 结果中含有token，只记录结果码
									Log.i("", "------->onGetTokenComplete:" + object.optInt("resultCode", -1));
									parseJson(object);
								}
							}
						});

			}
		});
		mImageViewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is read before popping: 1 means this pop returns to the login form, so
				// the title is reset; 0 means there is nothing to pop and the activity closes.
				int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
				if(backStackEntryCount == 1){
					TextView tvTitle = (TextView) findViewById(ResourcesUtil.getId("title"));
					tvTitle.setText(ResourcesUtil.getString("login"));
				}
				if(backStackEntryCount >0){
					getSupportFragmentManager().popBackStack();
					LoginRegisterUtil.hideInputMethod(LoginActivity.this, mEditTextUser);
				}else{
					finish();	
				}
				
			}
		});
	}

	/** 返回结果解析 */
	private void parseJson(JSONObject object) {
		int resultCode = object.optInt("resultCode", -1);
		OpenUtil.log(TAG, "----resultCode" + resultCode + "===102000");
		if (resultCode == 102000) {
			String token = object.optString("token", null);
			String passid = object.optString("passid", null);
			String sourceId = object.optString("sourceid", null);
			String url = "http://203.0.113.10:8081/miguInterface/api/migu/checkToken";
			OpenUtil.log(TAG, "------->url：" + url);
			LoginRegisterUtil.setPassId(passid);
			LoginRegisterUtil.setToken(token);
			// The check request carries the token and the app source id; NetManager.request
			// returns the XML reply within this call, and parseXml yields null on failure, with
			// failedCode "20002" selecting a specific message.
			Map<String, String> paramValues = new HashMap<String, String>();
			paramValues.put("token", token);
			paramValues.put("sourceId", LoginRegisterUtil.APP_SOURCEID); // 咪咕SDK
			String xml = NetManager.request(this, url, paramValues);

            // Measured after the check call, so the time covers both the token request and the
            // check round trip.
            mActionResponseTime = System.currentTimeMillis() - mReqTime;
			OpenUtil.log(TAG, "------->parseJson-xml：" + xml);
			UserInfo info = LoginRegisterUtil.parseXml(xml);
			if (info == null) {
				if("20002".equals(LoginRegisterUtil.failedCode)){
					noticeMessage(1, "该应用不支持此运营商号码登录");
				}else{
					noticeMessage(1, "登录失败");
				}
			} else {
				// The typed name and password are stored so they can be read back from DataStore
				// later.
				DataStore.setInternalData(this, "MiguName", phoneNo);
				DataStore.setInternalData(this, "MiguPassword", passWord);
				LoginRegisterUtil.usessionId = info.getUsessionId();
				info.setPassid(passid);
				info.setToken(token);
				info.setSourceId(sourceId);
				SendLoginLog(true,info);
				SharedPreferencesUtil.saveAutoLogin(LoginActivity.this, true);
				// isSubscribed is read right after queryOrder, and only an unsubscribed user who
				// came with "VALUE_LOGIN" is sent to the package detail page.
				OrderHelper.queryOrder(LoginActivity.this); // 查询包月
				if(!OrderHelper.isSubscribed()){//如果未订购
					if (!TextUtils.isEmpty(orderStr) && orderStr.equals("VALUE_LOGIN")) {
						Action action = new Action();
						action.setType("orderQuery");
						DataFieldUtil.Item item = new DataFieldUtil.Item();
						action.setData(item);
						FragmentFactory.startFragment(this, action, ResourcesUtil.getRString("title_package_detail"), false, false, false);
					}
				}
				
				
				// If stored icon info exists, its icon is copied onto the current global user
				// before saveUserInfo reads it.
				UserIconInfo iInfo = UserIconLoader.getUserIconInfo(this, 1);
				if (iInfo!=null) {	
					LoginRegisterUtil.getUser().setUserIcon(iInfo.getIcon());
				}
				
				// The result is set before finish so the calling screen receives 10087.
				setResult(10087);
				saveUserInfo();
				// Login success is announced two ways, an EventBus LoginStateEvent and a
				// "loginStateChanged" refresh, so listeners of either mechanism update.
				EventBus.getDefault().post(new LoginStateEvent("loginState", "success",info));
				GenericActivity.sendRefresh(getBaseContext(), "loginStateChanged", null);
				finish();
			}
		} else {
			String resultStr = object.optString("resultString", null);
			OpenUtil.log(TAG, "------>resultStr" + resultStr);
			noticeMessage(1, resultStr);
			EventBus.getDefault().post(new LoginStateEvent("loginFail", "fail",null));
		}
	}

	/**
	 * Copies the typed name and password plus fields of the global user into a LocalUserInfo; if
	 * there is no global user, an empty LocalUserInfo is saved. The write runs on a new thread so
	 * it does not hold up the login flow.
	 */
	private void saveUserInfo() {
		LocalUserInfo info = new LocalUserInfo();
		if(LoginRegisterUtil.getUser()!=null){
			info.setPhoneName(phoneNo);
			info.setMsisdn(LoginRegisterUtil.getUser().getMsisdn());
			info.setPassid(LoginRegisterUtil.getUser().getPassid());
			info.setPhonePwd(passWord);
			info.setPackageName(LoginRegisterUtil.getUser().getPackageName());
			info.setUserIcon(LoginRegisterUtil.getUser().getUserIcon());
			info.setUsessionId(LoginRegisterUtil.getUser().getUsessionId());
		}
		final UserUtil util = new UserUtil();
		new Thread(new Runnable() {
			@Override
			public void run() {
				util.saveUserToSP(LoginActivity.this, info);
				
			}
		}).start();
	
	
	}

	
	/**
	 * 用户登录日志上传
	 * 
	 * @param isSuccess
	 *            登录成功或者失败
	 * @param user 
	 */
	private void SendLoginLog(boolean isSuccess,UserInfo user) {
		// The same "1" or "0" fills both actionResult and target. With a user, msisdn and passId
		// come from it and object from the global user, using an empty string when its msisdn is
		// null; without one, the typed phone number fills msisdn and object. The remaining fields
		// are fixed values.
		String result = isSuccess ? "1" : "0";
		Map<String, String> logMap = new HashMap<String, String>();
		logMap.put("actionType", "3");
		logMap.put("actionResult", result);
		if (user!=null) {
			logMap.put("msisdn", user.getMsisdn());
			logMap.put("passId", user.getPassid());
			logMap.put("object", LoginRegisterUtil.getUser().getMsisdn()==null?"":LoginRegisterUtil.getUser().getMsisdn());
		} else {
			logMap.put("msisdn", phoneNo);
			logMap.put("object", phoneNo);
		}
		logMap.put("actionResponseTime", mActionResponseTime+"");
		logMap.put("event", "2");
		logMap.put("eventType", "1");
		logMap.put("pageId", "201");
		logMap.put("pageType", "");
		logMap.put("objectId", "02");
		logMap.put("target", result);
		CatchLog.uploadLogInfo(this, logMap, null);
	}

	private void showProgressDialog() {
		// The dialog is kept so dismisProgressDialog can cancel it; that method nulls the field,
		// so extra dismiss calls do nothing.
		mProgressDialog = DialogManager.showProgressDialog(LoginActivity.this, "提示", "正在登录...", null, null, false, true);
	}

	private void dismisProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	private void showToast(String message) {
		Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	private void noticeMessage(int what, String text) {
		// Message.obtain reuses a pooled message; routing through mHandler lets the error appear
		// on the thread whose looper mHandler was created with, the one that built the activity.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = text;
		mHandler.sendMessage(msg);
	}
	@Override
	public void onLayoutChange(View v, int left, int top, int right,int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be non-zero to skip the first layout. A drop larger than keyHeight
        // means the keyboard opened: with keyHeight 600, bottom going from 1800 to 1000 is a drop
        // of 800, so the view scrolls to the end and a field is refocused.
        if(oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)){
            		mScrollView.fullScroll(ScrollView.FOCUS_DOWN);	
        		// Building this log line calls requestFocus on both fields, leaving focus on the
        		// user field, so the branch below must run after it to set the final focus.
        		Log.i("requestFocus", mEditTextPw.requestFocus()+"  "+mEditTextUser.requestFocus()+editFocus);
        		if(editFocus == 1){
        			mEditTextPw.setFocusable(true);
                    mEditTextPw.setFocusableInTouchMode(true);
        			mEditTextPw.requestFocus();
        		}else{
        			mEditTextUser.setFocusable(true);
                    mEditTextUser.setFocusableInTouchMode(true);
        			mEditTextUser.requestFocus();
        		 }
        }else if(oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)){
        	// A growth larger than keyHeight means the keyboard closed, so the touch marker resets
        	// and the next opening focuses the user field.
        	editFocus = 0;
        }
    
		
	}
}
