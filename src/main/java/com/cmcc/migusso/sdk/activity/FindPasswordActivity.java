/*
 * Drives a password-reset screen. The user enters a phone number, requests an SMS code, then
 * submits the code and a new password. If the launch intent asks for it, the screen then logs in
 * with the new password. Network calls go through AuthnHelper with TokenListener callbacks; these
 * post numbered messages to a main-looper Handler, which updates views, runs the 60-second resend
 * countdown and reports results. Text watchers enable each button only when its fields are filled,
 * and showError keeps at most one inline error text non-empty. A successful login ends with
 * RESULT_OK; a failed login finishes the screen.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.dialog.SimpleErrorDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.DoubleClickUtil;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own TextWatcher and touch listener for all three inputs, and as the click listener
 * for both buttons. Any edit or touch therefore clears inline errors and re-evaluates button
 * state.
 */
public class FindPasswordActivity extends SsoBaseActivity implements TextWatcher, View.OnTouchListener {

	private TitleBar titleBar;
	private CircleButton smsButton;
	private CircleButton submitButton;
	ClearEditText phoneEdit;
	private TextView phoneErrorText;
	private ClearEditText smsCodeEdit;
	private TextView smsErrorText;
	private PasswordEditText passwordEdit;
	private TextView passwordErrorText;
	/**
	 * Snapshots of the input fields taken when a button is clicked. The login started after a
	 * reset reuses phone and password, so they must hold the values that were submitted.
	 */
	private String phone;
	private String smsCode;
	private String password;

	/**
	 * Recomputed from the fields on every text change; they decide whether the SMS and submit
	 * buttons are enabled.
	 */
	private boolean hasPhone = false;
	private boolean hasSmsCode = false;
	private boolean hasPassword = false;

	private ICallBack pwdSafeCallBack;
	private BoolCallBack findPwdCallBack;
	private AuthnHelper authnHelper;
	TokenProcess tokenProcess;

	/**
	 * Read from the launch intent and defaulting to true. When false, a successful reset returns
	 * RESULT_OK without logging in.
	 */
	boolean needLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "sso_activity_findpassword"));
		// Keeps the soft keyboard shown while this screen is visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		titleBar = (TitleBar) findViewById(ResourceUtil.getId(this, "sso_findpwd_title_bar"));
		phoneEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_findpwd_username_edt"));
		phoneErrorText = (TextView) findViewById(ResourceUtil.getId(this, "sso_findpwd_username_errtv"));
		smsCodeEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_findpwd_smscode_edt"));
		smsButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_findpwd_getsms_btn"));
		smsErrorText = (TextView) findViewById(ResourceUtil.getId(this, "sso_findpwd_smscode_errtv"));
		passwordEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_findpwd_pwd_edt"));
		passwordErrorText = (TextView) findViewById(ResourceUtil.getId(this, "sso_findpwd_pwd_errtv"));
		submitButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_findpwd_btn"));
		smsButton.setEnabled(false);
		submitButton.setEnabled(false);
		// A caller-supplied number is prefilled only if it passes the phone check, and only then
		// does the SMS button start out enabled.
		String number = getIntent().getStringExtra("INPUT_PHONENUMBER");
		if (number != null && PhoneUtil.isPhoneNumber(number)) {
			phoneEdit.setText(number);
			smsButton.setEnabled(true);
		}

		// 获取是否需要登录
		needLogin = getIntent().getBooleanExtra("FLAG_NEED_LOGIN", true);

		titleBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before finishing, using the phone field's window token to
				// identify the window.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
				}
				finish();
			}
		});
		smsButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		passwordEdit.setOnTouchListener(this);
		phoneEdit.setOnTouchListener(this);
		smsCodeEdit.setOnTouchListener(this);
		passwordEdit.addTextChangedListener(this);
		phoneEdit.addTextChangedListener(this);
		smsCodeEdit.addTextChangedListener(this);
	}

	@Override
	protected final void initData() {
		appId = MiguUI.getInstance().getAppid();
		appKey = MiguUI.getInstance().getAppkey();
		authnHelper = new AuthnHelper(this);
		tokenProcess = MiguUI.getInstance().getTokenProcess();
		findPwdCallBack = MiguUI.getInstance().getFindPwdCallBack();
		pwdSafeCallBack = MiguUI.getInstance().getPwdSafeCallBack();
	}

	@Override
	protected void onDestroy() {
		authnHelper = null;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * Countdown state. countdownLeft equals countdownTotal only when no countdown is running,
	 * which afterTextChanged uses to decide whether the SMS button may be enabled.
	 */
	private int countdownTotal = 60;
	int countdownLeft = countdownTotal;
	Timer countdownTimer;

	@Override
	public void onClick(View v) {
		// Any click first clears all inline errors, so only the error from this click stays
		// visible.
		showError(null, "");
		if (v.getId() == ResourceUtil.getId(this, "sso_findpwd_getsms_btn")) {
			// 获取短信验证码
			if (DoubleClickUtil.isFastClick()) {
				return;
			}
			phone = phoneEdit.getText().toString();
			if (PhoneUtil.isEmpty(phone)) {
				showError(phoneErrorText, "请输入正确的手机号码");
				phoneEdit.requestFocus();
				return;
			}
			if (!PhoneUtil.isPhoneNumber(phone)) {
				showError(phoneErrorText, "请输入正确的手机号码");
				phoneEdit.requestFocus();
				return;
			}
			showError(null, "");
			if (authnHelper != null) {
				// The callback may run off the main thread, so outcomes go to handler as messages:
				// 19 carries a failure text, and success starts the countdown.
				authnHelper.getSmsCode(appId, appKey, phone, "2", new TokenListener() {
					@Override
					public void onGetTokenComplete(JSONObject jsonObject) {
						// A null response has arg1 left at 0, so handler's default branch shows
						// this text in a dialog.
						if (jsonObject == null) {
							Message msg = Message.obtain();
							msg.what = 19;
							msg.obj = new String("获取短信验证码失败");
							handler.sendMessage(msg);
							return;
						}
						// 102000 is the only code treated as success; a missing code reads as -1
						// and counts as failure.
						int resultCode = jsonObject.optInt("resultCode", -1);
						if (resultCode != 102000) {
							Message msg = Message.obtain();
							msg.what = 19;
							msg.arg1 = resultCode;
							String alert = "";
							switch (resultCode) {
							case 103103:
								alert = "手机号码未注册";
								break;
							case 103106:
								alert = "请输入正确的手机号码";
								break;
							case 103109:
								alert = "短信验证码输入有误";
								break;
							case 103131:
								alert = "您的密码过于简单";
								break;
							case 103266:
								alert = "密码格式有误，请输入6至16位的数字、字母或字符";
								break;
							case 103108:
								alert = "短信验证码输入有误";
								break;
							default:
								break;
							}
							// Codes without a fixed text, such as the network-busy codes, fall
							// back to the server's resultString. optString gives "" rather than
							// null, so msg.obj is never null here.
							if (TextUtils.isEmpty(alert)) {
								alert = jsonObject.optString("resultString");
							}
							msg.obj = alert;
							handler.sendMessage(msg);
							return;
						}
						// Skips starting a countdown for a screen that is already closing.
						if (isFinishing()) {
							return;
						}
						// Cancels any earlier timer, so repeated successful requests never run two
						// countdowns at once.
						if (countdownTimer != null) {
							countdownTimer.cancel();
						}
						// Daemon timer firing at once and then every 1000 ms. The tick only posts
						// messages and never touches views. With countdownLeft at 60, ticks show
						// 60 down to 1; the next tick sees 0 and posts 18 to reset.
						countdownTimer = new Timer(true);
						countdownTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (countdownLeft > 0) {
									handler.sendEmptyMessage(17);
								} else
									handler.sendEmptyMessage(18);
							}
						}, 0, 1000);
					}
				});
			}
		} else if (v.getId() == ResourceUtil.getId(this, "sso_findpwd_btn")) {
			// 提交
			phone = phoneEdit.getText().toString();
			// All three fields are re-read at submit time, because the stored values may be stale
			// from an earlier SMS request.
			smsCode = smsCodeEdit.getText().toString();
			password = passwordEdit.getText().toString();

			if (TextUtils.isEmpty(phone)) {
				showError(phoneErrorText, "请输入正确的手机号码");
				phoneEdit.requestFocus();
				return;
			}
			if (!PhoneUtil.isPhoneNumber(phone)) {
				showError(phoneErrorText, "请输入正确的手机号码");
				phoneEdit.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(smsCode)) {
				showError(smsErrorText, "短信验证码输入有误");
				smsCodeEdit.requestFocus();
				return;
			}
			// Codes shorter than six characters are rejected: "12345" fails, while "123456" passes
			// to the password check.
			if (!TextUtils.isEmpty(smsCode) && smsCode.length() < 6) {
				showError(smsErrorText, "短信验证码输入有误");
				smsCodeEdit.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(password)) {
				showError(passwordErrorText, "密码格式有误，请输入6至16位的数字、字母或字符");
				passwordEdit.requestFocus();
				return;
			}
			if (!PhoneUtil.isValidPassword(password)) {
				showError(passwordErrorText, "密码格式有误，请输入6至16位的数字、字母或字符");
				passwordEdit.requestFocus();
				return;
			}
			showError(null, "");
			if (authnHelper != null) {
				// The loading dialog opened here is dismissed by handler case 20 on failure, or by
				// case 22 or 23 once the follow-up login ends.
				showLoadingDialog();
				authnHelper.resetPassword(appId, appKey, phone, password, smsCode, new TokenListener() {
					@Override
					public void onGetTokenComplete(JSONObject jsonObject) {
						if (jsonObject == null) {
							Message msg = Message.obtain();
							msg.what = 20;
							msg.obj = new String("重置密码失败");
							handler.sendMessage(msg);
							return;
						}
						int resultCode = jsonObject.optInt("resultCode", -1);
						if (resultCode != 102000) {
							Message msg = Message.obtain();
							msg.what = 20;
							msg.arg1 = resultCode;
							String alert = "";
							switch (resultCode) {
							case 103103:
								alert = "手机号码未注册";
								break;
							case 103106:
								alert = "请输入正确的手机号码";
								break;
							case 103109:
							case 103108:
								alert = "短信验证码输入有误";
								break;
							case 103131:
								alert = "您的密码过于简单";
								break;
							case 103266:
								alert = "密码格式有误，请输入6至16位的数字、字母或字符";
								break;
							default:
								break;
							}
							if (TextUtils.isEmpty(alert)) {
								alert = jsonObject.optString("resultString");
							}
							msg.obj = alert;
							handler.sendMessage(msg);
							return;
						}
						// Success posts 21, which notifies the callback and may start a login with
						// the same phone and password.
						Message msg = Message.obtain();
						msg.what = 21;
						handler.sendMessage(msg);
					}
				});
			}
		} else if (v.getId() == ResourceUtil.getId(this, "sso_findpwd_btn")) {
			if (pwdSafeCallBack != null) {
				pwdSafeCallBack.callback();
			}
		}
	}

	/**
	 * Bound to the main looper, so every view update from network callbacks and the timer runs on
	 * the UI thread. Messages that arrive after finish() are ignored.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(android.os.Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 17:
				// Shows the current value and then decrements it; the timer reads the decremented
				// value on its next tick.
				smsButton.setText("请(" + countdownLeft + ")秒后重试");
				countdownLeft--;
				smsButton.setEnabled(false);
				break;
			case 18:
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				// Restoring countdownLeft to countdownTotal marks the countdown as over. Without
				// it, afterTextChanged would keep the SMS button disabled.
				countdownLeft = countdownTotal;
				smsButton.setText("获取验证码");
				hasPhone = !TextUtils.isEmpty(phoneEdit.getText());
				if (hasPhone) {
					smsButton.setEnabled(true);
				}
				break;
			case 19:
				if (msg.obj != null) {
					// Network-status codes show a generic dialog and ignore msg.obj. Phone and
					// password codes appear inline under their field; SMS-code errors and unknown
					// codes show msg.obj in a dialog.
					switch (msg.arg1) {
					case 102220:
					case 102221:
					case 102222:
					case 102102:
						SimpleErrorDialog dialog = new SimpleErrorDialog(context, "网络忙，请稍后重试~");
						dialog.show();
						break;
					case 102101:
						SimpleErrorDialog dialog2 = new SimpleErrorDialog(context, "网络不可用，请稍后重试~");
						dialog2.show();
						break;
					case 103103:
						showError(phoneErrorText, msg.obj.toString());
						break;
					case 103106:
						showError(phoneErrorText, msg.obj.toString());
						break;
					case 103109:
					case 103108:
						SimpleErrorDialog dialog3 = new SimpleErrorDialog(context, msg.obj.toString());
						dialog3.show();
						break;
					case 103131:
						showError(passwordErrorText, msg.obj.toString());
						break;
					case 103266:
						showError(passwordErrorText, msg.obj.toString());
						break;
					default:
						SimpleErrorDialog dialog4 = new SimpleErrorDialog(context, msg.obj.toString());
						dialog4.show();
						break;
					}

				}
				break;
			case 20:
				dismissLoadingDialog();
				if (msg.obj != null) {
					switch (msg.arg1) {
					case 102220:
					case 102221:
					case 102222:
					case 102102:
						SimpleErrorDialog dialog = new SimpleErrorDialog(context, "网络忙，请稍后重试~");
						dialog.show();
						break;
					case 102101:
						SimpleErrorDialog dialog2 = new SimpleErrorDialog(context, "网络不可用，请稍后重试~");
						dialog2.show();
						break;
					case 103103:
						showError(phoneErrorText, msg.obj.toString());
						break;
					case 103106:
						showError(phoneErrorText, msg.obj.toString());
						break;
					case 103109:
					case 103108:
						SimpleErrorDialog dialog3 = new SimpleErrorDialog(context, msg.obj.toString());
						dialog3.show();
						break;
					case 103131:
						showError(passwordErrorText, msg.obj.toString());
						break;
					case 103266:
						showError(passwordErrorText, msg.obj.toString());
						break;
					default:
						SimpleErrorDialog dialog4 = new SimpleErrorDialog(context, msg.obj.toString());
						dialog4.show();
						break;
					}

				}

				// Reports the failed reset to the host app after the error has been shown.
				if (findPwdCallBack != null) {
					findPwdCallBack.callback(false);
				}

				break;
			case 21:
				showError(null, "");
				if (findPwdCallBack != null) {
					findPwdCallBack.callback(true);
				}

				// Without login, the reset alone completes the screen with RESULT_OK.
				if (!needLogin) {
					setResult(RESULT_OK);
					finish();
					return;
				} else {
					// Phone and password are checked again before they are used as login
					// credentials.
					if (TextUtils.isEmpty(phone)) {
						showError(phoneErrorText, "请输入正确的手机号码");
						return;
					}
					if (!PhoneUtil.isPhoneNumber(phone)) {
						showError(phoneErrorText, "请输入正确的手机号码");
						return;
					}
					if (TextUtils.isEmpty(password)) {
						showError(passwordErrorText, "请输入登录密码");
						return;
					}
					if (authnHelper != null) {
						showLoadingDialog();
						authnHelper.getAccessTokenByCondition(appId, appKey, 2, phone, password, new TokenListener() {
							@Override
							public void onGetTokenComplete(JSONObject jsonObject) {
								if (jsonObject == null) {
									Message msg = Message.obtain();
									msg.what = 22;
									msg.obj = new String("登录失败");
									handler.sendMessage(msg);
									return;
								}
								int resultCode = jsonObject.optInt("resultCode", -1);
								if (resultCode != 102000) {
									Message msg = Message.obtain();
									msg.what = 22;
									msg.obj = jsonObject.optString("resultString");
									handler.sendMessage(msg);
									return;
								}
								final String token = jsonObject.optString("token", null);
								if (TextUtils.isEmpty(token)) {
									Message msg = Message.obtain();
									msg.what = 22;
									msg.obj = new String("token为空");
									handler.sendMessage(msg);
									return;
								}
								// parseToken runs on a separate thread, and handleResult posts its
								// outcome back through handler. Both empty-message failures post
								// 22 with a null obj, which finishes the screen without a dialog.
								new Thread() {
									public void run() {
										if (tokenProcess == null) {
											handler.sendEmptyMessage(22);
											return;
										}
										JSONObject jsonObject = tokenProcess.parseToken(token);
										if (jsonObject == null) {
											handler.sendEmptyMessage(22);
											return;
										}
										handleResult(jsonObject);
									}
								}.start();
							}
						});
					}
				}
				break;
			case 22:
				dismissLoadingDialog();
				if (msg.obj != null) {
					SimpleErrorDialog dialog4 = new SimpleErrorDialog(context, msg.obj.toString());
					dialog4.show();
				}
				// Any login failure closes the screen, after showing a dialog when a text was
				// supplied.
				FindPasswordActivity.this.finish();
				break;
			case 23:
				dismissLoadingDialog();
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Clears all three error labels first, then fills and shows only the one given. Passing null
	 * just clears them.
	 */
	private void showError(TextView textView, String error) {
		phoneErrorText.setText("");
		smsErrorText.setText("");
		passwordErrorText.setText("");
		if (textView != null) {
			textView.setText(error);
			textView.setVisibility(TextView.VISIBLE);
		}
	}

	@Override
	protected final void handleResult(JSONObject jsonObject) {
		if (jsonObject == null) {
			Message msg = Message.obtain();
			msg.what = 22;
			msg.obj = new String("登录出错");
			handler.sendMessage(msg);
			return;
		}
		jsonObject.toString();
		// A missing "result" reads as false, so an unexpected response counts as a failed login.
		boolean success = jsonObject.optBoolean("result");
		jsonObject.optInt("errorCode");
		String msg = jsonObject.optString("errorString");
		if (success) {
			if (tokenProcess != null) {
				// afterLogin receives the parsed result on both the success and failure branches.
				// Success posts 23, which closes the screen with RESULT_OK.
				tokenProcess.afterLogin(jsonObject);
			}
			handler.sendEmptyMessage(23);
		} else {
			Message msgs = Message.obtain();
			msgs.what = 22;
			// Uses the server's errorString when present, otherwise a fixed login-failed text.
			if (!TextUtils.isEmpty(msg)) {
				msgs.obj = msg;
			} else {
				msgs.obj = new String("登录失败");
			}
			handler.sendMessage(msgs);
			if (tokenProcess != null) {
				tokenProcess.afterLogin(jsonObject);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit clears errors and re-derives the has* flags from the current field contents.
		showError(null, "");
		hasPhone = !TextUtils.isEmpty(phoneEdit.getText());
		hasSmsCode = !TextUtils.isEmpty(smsCodeEdit.getText());
		hasPassword = !TextUtils.isEmpty(passwordEdit.getText());
		// The SMS button stays off during a countdown even if a phone number is present. For
		// example, with countdownLeft at 42 it remains disabled until case 18 restores it to 60.
		if (hasPhone && countdownLeft == countdownTotal) {
			smsButton.setEnabled(true);
		} else {
			smsButton.setEnabled(false);
		}
		// Submit is enabled only when all three fields are non-empty; format checks happen later
		// in onClick.
		if (hasPhone && hasSmsCode && hasPassword) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touched view handle the event normally; this listener only
		// clears errors.
		showError(null, "");
		return false;
	}

}
