/*
 * Drives a one-screen sign-up: the user enters a phone number, requests an SMS code, types the
 * code and a password twice, and submits. Form checks run in a fixed order before any call reaches
 * the AuthnHelper. Helper callbacks send failures through noticeMessage to mHandler, which shows
 * the error row, toasts it and closes the progress dialog. A successful registration is logged
 * with its measured response time. It then signs in at once with the same phone number and
 * password, fetches the user profile and finishes the host activity. The phoneNo and password
 * fields carry form values into these later log and login steps.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.dialog.DialogManager;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.resource.Action;
import cn.emagsoftware.ui.ToastManager;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.activity.LoginActivity;
import com.garvezo.openx.util.CatchLog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.SharedPreferencesUtil;
import com.garvezo.openx.util.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterFragment extends BaseFragment {
	private Activity activity;
	/**
	 * Accepts 8 to 16 characters drawn only from letters, digits and _~@#$^. Because the pattern
	 * is anchored with ^ and $, find() acts as a full match: "abc12345" passes, while "abc1234" (7
	 * characters) or "abc 12345" (contains a space) fails.
	 */
	private static Pattern mPasswordPattern = Pattern.compile("^[a-zA-Z\\d_~@#$^]{8,16}$");

	private EditText phoneEdt;// 输入手机号
	private Button mButtonGetCode;// 获取验证码
	private Button mRegisterSubmit;// 注册按钮
	private CheckBox agreeCheckBox;
	private TextView userProtocol;
	private LinearLayout mBackLayout;// 返回按钮
	private TextView mTitleTv;

	private TextView mTextViewError;
	private LinearLayout mLyoutError;

	private EditText mEditTextCode;// 验证码输入框
	private EditText mEdtpassword;// 密码输入框
	private EditText mEdtpasswordAgain;// 确认密码输入框
	private TextView mUserAgreeTv;
	private String orderStr;

	private Dialog mProgressDialog = null;

	/**
	 * A new countdown is built on each code request, running 60000 ms and ticking every 1000 ms on
	 * the get-code button. It is started only when registerParseJson sees a successful code
	 * request.
	 */
	TimeCountUtil timeCountUtil;

	private AuthnHelper mAuthnHelper;

	/**
	 * These are static, so the values are shared across instances. mReqTime is stamped on the
	 * submit tap, and mResTime becomes the elapsed milliseconds when the register callback fires.
	 * For example, a tap at 1000 and a reply at 1850 give 850.
	 */
	private static long mReqTime;//请求时间
	private static long mResTime;//响应时间

	private String phoneNo;
	private String password;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Pans the window instead of resizing it when the keyboard opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View wholeView = inflater.inflate(ResourcesUtil.getLayout("fragment_register"), null);
		mAuthnHelper = LoginRegisterUtil.getAuthnHelper(activity);
		View includeTitle = wholeView.findViewById(ResourcesUtil.getId("title_bar"));
		// Inside GenericActivity, the activity's own title bar is hidden and the fragment's
		// included bar is shown. Under LoginActivity the included bar is hidden. Any other host
		// leaves the bar as inflated.
		if (getActivity() instanceof GenericActivity) {
			((GenericActivity) getActivity()).showTitleBar(false);
			includeTitle.setVisibility(View.VISIBLE);
		} else if (getActivity() instanceof LoginActivity) {
			includeTitle.setVisibility(View.GONE);
		}

		// 获取验证码
		mButtonGetCode = (Button) wholeView.findViewById(ResourcesUtil.getId("btn_achieve_authcode"));
		// 账号
		phoneEdt = (EditText) wholeView.findViewById(ResourcesUtil.getId("edittext_user"));
		// 服务协议
		userProtocol = (TextView) wholeView.findViewById(ResourcesUtil.getId("user_agreement"));
		//验证码
		mEditTextCode= (EditText)wholeView.findViewById(ResourcesUtil.getId("edittext_vaild_code"));

		// 相关协议布局
		wholeView.findViewById(ResourcesUtil.getId("layout_agreement")).setVisibility(View.GONE);
		// 服务协议复选框(register)
		agreeCheckBox = (CheckBox) wholeView.findViewById(ResourcesUtil.getId("checkbox_agree"));
		// Pre-checked, so a get-code tap goes ahead unless the box has been cleared.
		agreeCheckBox.setChecked(true);
		// 错误提示文本框
		mTextViewError = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_error_str"));
		// 错误提示布局
		mLyoutError = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_error"));
		//密码输入框
		mEdtpassword= (EditText) wholeView.findViewById(ResourcesUtil.getId("edittext_password"));
		//确认密码输入框
		mEdtpasswordAgain= (EditText)wholeView.findViewById(ResourcesUtil.getId("edittext_password_again"));
		//注册按钮
		mRegisterSubmit = (Button) wholeView.findViewById(ResourcesUtil.getId("register_submit"));
		//用户协议
		mUserAgreeTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_user_agree"));
		mUserAgreeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		//返回按钮
		mBackLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("iv_back"));
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		mTitleTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("title"));
		mTitleTv.setText("注册");
		//注册按钮点击事件
		mRegisterSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timestamp is taken before registerSubmit, so mResTime covers the validation
				// plus the whole register round trip.
				mReqTime = System.currentTimeMillis();
				registerSubmit();
			}
		});

		// parseJson uses this extra to decide whether to open the package detail page after login.
		// A missing extra gives null, which parseJson treats as no.
		orderStr = getActivity().getIntent().getStringExtra("KEY_LOGIN");
		// Looks up the title in the host activity's layout, not the fragment's. This requires the
		// activity to contain a view with that id.
		TextView registerTitle = (TextView) getActivity().findViewById(ResourcesUtil.getId("title"));
		registerTitle.setText(ResourcesUtil.getString("register"));
		setLinstener();
		return wholeView;
	}

	/**
	 * Wires the agreement link and the get-code button. Called once from onCreateView, after every
	 * view has been found.
	 */
	private void setLinstener() {
		mUserAgreeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens GenericActivity with a useagreement action, with share, search and
				// download all turned off.
				Action action = new Action();
				action.setType("useagreement");
				Intent intent = new Intent();
				intent.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("agree_user_agreement_title"));
				intent.putExtra("EXTRA_ACTION", action);
				intent.putExtra("EXTRA_ACTION_SHARE", false);
				intent.putExtra("EXTRA_ACTION_SEARCH", false);
				intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
				intent.setClass(RegisterFragment.this.getActivity(), GenericActivity.class);
				RegisterFragment.this.startActivity(intent);
			}
		});
		mButtonGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (agreeCheckBox.isChecked()) {
					getSmsCode("1");
					// The timer is built after getSmsCode returns, because getSmsCode only starts
					// the request. registerParseJson later starts the timer on success.
					timeCountUtil = new TimeCountUtil(getActivity(), 60000, 1000, mButtonGetCode);
				} else {
					ToastManager.showShort(RegisterFragment.this.getActivity(),
							ResourcesUtil.getString("agree_user_agreement"));
				}
			}
		});
	}


	/**
	 * 获取验证码
	 */
	private void getSmsCode(String busiType) {
		// Stores the number in phoneNo. An empty number only shows a toast and sends no request.
		phoneNo = phoneEdt.getText().toString();
		if (TextUtils.isEmpty(phoneNo)){
			showToast("请输入手机号码");
		}else {
			showProgressDialog();
			mAuthnHelper.getSmsCode(LoginRegisterUtil.APP_ID, LoginRegisterUtil.APP_KEY, phoneNo, busiType, new TokenListener() {
				@Override
				public void onGetTokenComplete(JSONObject json) {
					Log.d("", "---->" + json);
					// A null reply is reported as a failure through the Handler, which also closes
					// the progress dialog.
					if (json != null) {
						registerParseJson(json);
					} else {
						noticeMessage(1, "获取验证码失败");
					}
				}
			});
		}
	}

	/**
	 * On success (102000), this closes the dialog, starts the 60-second countdown, hides any
	 * earlier error and dismisses the keyboard. Any other code, including a missing resultCode
	 * read as -1, shows the server's resultString through the Handler.
	 */
	private void registerParseJson(JSONObject json) {
		int resultCode = json.optInt("resultCode", -1);
		if (resultCode == 102000) {
			Log.d("", "----resultCode==AuthnConstants.CLIENT_CODE_SUCCESS");
			dismisProgressDialog();
			timeCountUtil.start();
			mLyoutError.setVisibility(View.INVISIBLE);
			LoginRegisterUtil.hideInputMethod(activity, phoneEdt);
		}else {
			String resultStr = json.optString("resultString",null);
			Log.d("","------>resultStr"+ resultStr);
			noticeMessage(1, resultStr);
		}
	}

	/**
	 * 注册提交
	 */
	private void registerSubmit() {
		// Checks run in this order: phone, code, password, confirmation, equality, then pattern.
		// Each stops at the first failure with one toast. The dialog is shown and registerUser is
		// called only when every check passes.
		String phoneNum = phoneEdt.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			showToast("请输入手机号码");
		} else {
			String vaildCode = mEditTextCode.getText().toString();
			if (TextUtils.isEmpty(vaildCode)) {
				showToast("请输入验证码");
			} else {
				password = mEdtpassword.getText().toString();
				if (TextUtils.isEmpty(password)) {
					showToast("请输入密码");
				} else {
					String passwordAgain = mEdtpasswordAgain.getText().toString();
					if (TextUtils.isEmpty(passwordAgain)) {
						showToast("请输入确认密码");
					} else {
						if (password.equals(passwordAgain)) {
							Matcher matcher = mPasswordPattern.matcher(password);
							if (!matcher.find()) {
								showToast("密码由8-16位英文字母数字以及_~@#$^等特殊字符组成");
							} else {
								//提交注册信息
								phoneNo = phoneNum;
								// phoneNo was just set to the submitted number. SendRegisterLog
								// and loginSubmit therefore use the number actually registered,
								// even if the code was requested with a different one.
								showProgressDialog();
								mAuthnHelper.registerUser(LoginRegisterUtil.APP_ID, LoginRegisterUtil.APP_KEY, phoneNum, password, vaildCode, new TokenListener() {
									@Override
									public void onGetTokenComplete(JSONObject json) {
										Log.d("", "---------->json : " + json);
										// Elapsed time from the submit tap to this callback;
										// SendRegisterLog reads it.
										mResTime = System.currentTimeMillis()-mReqTime;
										// A null reply logs a failure and closes the dialog
										// without putting any message on screen.
										if (json == null) {
											// 解析异常,注册失败
											SendRegisterLog(false);
											dismisProgressDialog();
										} else {
											int resultCode = json.optInt("resultCode", -1);
											if (resultCode == 102000) {
												Log.d("", "---------->json : " + "注册成功");
												SendRegisterLog(true);
												// On success the progress dialog stays up;
												// loginSubmit or parseJson closes it later.
												loginSubmit();
											} else {
												String message = json.optString("resultString");
												Log.d("", "---------->json : " + "message:" + message);
												noticeMessage(1, message);
												SendRegisterLog(false);
											}
										}
									}
								});
							}
						} else {
							showToast("两次输入密码不一致");
						}
					}
				}
			}
		}

	}

	//发送注册日志
	private void SendRegisterLog(boolean b){
		// true maps to "1" and false to "0". That value fills both actionResult and target, and
		// phoneNo is sent as object. The other fields are fixed codes, and the map is passed to
		// CatchLog for upload.
		String actionResult;
		if(b){
			actionResult = "1";
		}else {
			actionResult = "0";
		}
		Map<String ,String> map = new HashMap<String ,String>();
		map.put("actionType","4");
		map.put("actionResult",actionResult);
		map.put("actionResponseTime",""+mResTime);
		map.put("event","1");
		map.put("eventType","");
		map.put("pageId","202");
		map.put("pageType","");
		map.put("objectId","01");
		map.put("object",phoneNo);//用户手机号码
		map.put("target",actionResult);
		CatchLog.uploadLogInfo(getActivity(),map,null);
	}

	/**
	 * 提交登录信息
	 */
	private void loginSubmit(){
		// Signs in with the phoneNo and password just registered, passing 2 as the condition
		// argument. A null reply only closes the dialog.
		LoginRegisterUtil.getAuthnHelper(activity).
				getAccessTokenByCondition(LoginRegisterUtil.APP_ID, LoginRegisterUtil.APP_KEY,
						2, phoneNo, password, new TokenListener() {
					@Override
					public void onGetTokenComplete(JSONObject json) {
						Log.i("RegisterLogin",phoneNo);
						if (json == null){
							dismisProgressDialog();
							return;
						}
						Log.i("onGetTokenComplete", "------->onGetTokenComplete:" + json.optInt("resultCode", -1));
						parseJson(json);
					}
				});
	}

	//解析登录结果并获取用户信息
	private void parseJson(JSONObject json) {
		// On 102000, this stores passid and token in LoginRegisterUtil. It then posts the token
		// and the app source id to the checkToken endpoint and parses the XML reply into a
		// UserInfo.
		int resultCode = json.optInt("resultCode", -1);
		Log.i("resultCode","----resultCode" + resultCode + "===" + "102000");
		if (resultCode == 102000){  //登录成功
			String token = json.optString("token", null);
			String passid = json.optString("passid",null);
			String sourceId = json.optString("sourceid",null);
			String url = "http://203.0.113.14:8081/miguInterface/api/migu/checkToken";
			Log.d("","------->url："+ url);
			LoginRegisterUtil.setPassId(passid);
			LoginRegisterUtil.setToken(token);
			Map<String, String> paramValues = new HashMap<String, String>();
			paramValues.put("token", token);
			paramValues.put("sourceId", LoginRegisterUtil.APP_SOURCEID);
			String xml = NetManager.request(getActivity(), url, paramValues);
			Log.d("parseJson","------->parseJson-xml："+ xml);
			UserInfo user = LoginRegisterUtil.parseXml(xml);
			// A null user means the profile step failed, even though the login code was a success.
			if (user == null) {
				noticeMessage(1, "登录失败");
			} else {
				user.setPassid(passid);
				user.setToken(token);
				user.setSourceId(sourceId);
				// Turns auto-login on and queries the order state before choosing the next page.
				SharedPreferencesUtil.saveAutoLogin(getActivity(), true);
				OrderHelper.queryOrder(getActivity());
				// The package detail page opens only when the user has no subscription and
				// orderStr equals VALUE_LOGIN. For example, a null orderStr skips it.
				if (!OrderHelper.isSubscribed() && !TextUtils.isEmpty(orderStr) && orderStr.equals("VALUE_LOGIN")) {
					Action action = new Action();
					action.setType("orderQuery");
					DataFieldUtil.Item item = new DataFieldUtil.Item();
					action.setData(item);
					FragmentFactory.startFragment(getActivity(), action, ResourcesUtil.
							getRString("title_package_detail"), false, false, false);
				}
				noticeMessage(1, "登录成功");
				// Broadcasts loginStateChanged, then closes the dialog and finishes the host
				// activity.
				cn.emagsoftware.ui.GenericActivity.sendRefresh(getActivity(), "loginStateChanged", null);
				dismisProgressDialog();
				getActivity().finish();
			}
		} else { //登录失败
			String resultStr = json.optString("resultString", null);
			Log.d("", "------>resultStr" + resultStr);
			noticeMessage(1, resultStr);
		}
	}

	private void showToast(String message) {
		Toast.makeText(activity, message,Toast.LENGTH_SHORT).show();
	}


	/**
	 * 发送消息给主线程
	 */
	private void noticeMessage(int what, String message) {
		// Callbacks use this to hand text to mHandler instead of touching views directly.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	// 用于更新UI的Handler
	Handler mHandler = new Handler() {
		// For what 1, this shows the error row with the text, toasts it and closes the dialog; a
		// null text becomes an empty string. Other codes are ignored. The Handler is built without
		// a Looper argument, so it binds to the looper of the thread that constructs the fragment.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					String message = msg.obj == null ? "" : (String) msg.obj;
					mLyoutError.setVisibility(View.VISIBLE);
					mTextViewError.setText(message);
					showToast(message.toString());
					dismisProgressDialog();
				}
				break;
			}
		}
	};

	/**
	 * 关闭进度框
	 */
	private void dismisProgressDialog() {
		// Clears the reference after cancelling, so a second call does nothing.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// Each call replaces the stored reference, so dismisProgressDialog can close only the
		// latest dialog.
		mProgressDialog = DialogManager.showProgressDialog(getActivity(),
				"提示", "正在提交...", null, null, false, true);
	}

}
