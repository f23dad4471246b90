/*
 * Lets the user enter a new login password twice, checks it locally, and submits it through
 * AuthnHelper.changePassword for the account named in the launching Intent. initVariables reads
 * the app id, key and colors, and createContentView builds the views that initListeners wires up,
 * so initListeners must run after the views exist. Two text watchers keep filled flags that
 * together enable the confirm button. The server callback turns each outcome into a Message code
 * (17 success, 18 server error with text, 19 failure) and posts it to a main-looper Handler, which
 * sets the activity result, shows dialogs or writes error labels.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.ViewUtil;
import com.cmcc.util.PhoneUtil;

import org.json.JSONObject;

/**
 * 
 * 设置密码Activity
 * 
 */
public class SetPasswordActivity extends BaseActivity {
	
	private TitleBar titleBar;
	private ScrollView scrollView;
	private ClearEditText passwordInput; // 输入密码
	private TextView strengthText; // 密码强度
	private ClearEditText confirmInput; // 确认密码
	private TextView errorText;
	private TextView confirmErrorText;
	private CircleButton confirmButton;
	
	/**
	 * Set by the two text watchers from whether each field is non-empty; the confirm button is
	 * enabled only while both are true.
	 */
	private boolean passwordFilled = false;
	private boolean confirmFilled = false;
	/**
	 * Snapshots of both fields taken on each confirm click, used for validation and sent to the
	 * server.
	 */
	private String password;
	private String confirmPassword;
	/**
	 * Read from the "userName" Intent extra; when it is null or empty, the confirm click still
	 * validates but never calls the server.
	 */
	private String userName;
	private String miguUiAppId;
	private String miguUiAppKey;
	private AuthnHelper authnHelper;
	
	@Override
	protected final void initVariables() {
		// The app id also selects the logo style, and the id and key are both passed with each
		// changePassword request.
		miguUiAppId = MiguUI.getInstance().getAppid();
		applyLogoStyle(miguUiAppId);
		miguUiAppKey = MiguUI.getInstance().getAppkey();
		authnHelper = new AuthnHelper(this);
		// With the logo hidden, the theme color replaces logoColor, which tints the inputs and the
		// confirm button when createContentView builds them afterwards.
		if (logoHidden) {
			logoColor = MiguUI.getInstance().getThemeColor();
		}
		userName = getIntent().getStringExtra("userName");
	}

	@Override
	protected final void initViews() {}

	@Override
	protected final void initListeners() {
		titleBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Recomputes the button state, then rates the text. Disallowed characters show the format
		// hint, fewer than 6 characters clears the label, and otherwise strength 0, 1 or 2 is
		// shown as weak, medium or strong in black. Any other strength value leaves the label
		// unchanged.
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				passwordFilled = (!TextUtils.isEmpty(s.toString()));
				if (passwordFilled && confirmFilled) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
				
				// The character check runs before the length check, so a 3-character input with a
				// disallowed character still shows the hint instead of a cleared label.
				if (PhoneUtil.hasInvalidChars(s.toString())) {
					showError(strengthText, "请输入6-16位数字、字母和特殊字符");
					return;
				}
				
				// The label is cleared and reset to red, so the next message written to it is red
				// and not the black used for strength.
				if (s.toString().length() < 6) {
					strengthText.setText("");
					strengthText.setTextColor(Color.RED);
					return;
				}
				
				int strength = PhoneUtil.getPasswordStrength(s.toString());
				if (0 == strength) {
					strengthText.setText("密码强度：弱");
					strengthText.setTextColor(Color.BLACK);
				} else if (1 == strength) {
					strengthText.setText("密码强度：中");
					strengthText.setTextColor(Color.BLACK);
				} else if (2 == strength) {
					strengthText.setText("密码强度：强");
					strengthText.setTextColor(Color.BLACK);
				}
			}
		});
		
		// Only updates the button state; the two passwords are compared on click, not while
		// typing.
		confirmInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				confirmFilled = (!TextUtils.isEmpty(s.toString()));
				if (passwordFilled && confirmFilled) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
			}
		});
		
		// Returning false lets the field still handle the touch and take focus; the hint appears
		// only while the password is under 6 characters, e.g. "abc12".
		confirmInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (passwordInput.getText().toString().length() < 6) {
					showError(strengthText, "请输入6-16位数字、字母和特殊字符");
				}
				return false;
			}
		});
		
		// Checks run in order and stop at the first failure: empty password, password rejected by
		// PhoneUtil.isValidPassword, empty confirmation, then mismatch. Password errors go to the
		// strength label, confirmation errors to confirmErrorText.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password = passwordInput.getText().toString();
				confirmPassword = confirmInput.getText().toString();
				if (TextUtils.isEmpty(password)) {
					showError(strengthText, "请输入6-16位数字、字母和特殊字符");
					passwordInput.requestFocus();
					return;
				}
				
				if (!PhoneUtil.isValidPassword(password)) {
					showError(strengthText, "请输入6-16位数字、字母和特殊字符");
					passwordInput.requestFocus();
					return;
				}
				
				if (TextUtils.isEmpty(confirmPassword)) {
					showError(confirmErrorText, "您两次输入的密码不一致");
					confirmInput.requestFocus();
					return;
				}
				
				if (!password.equals(confirmPassword)) {
					showError(confirmErrorText, "您两次输入的密码不一致");
					passwordInput.requestFocus();
					return;
				}
				
				// Passing null clears all three labels without writing a new message.
				showError(null, "");
				
				if (null != authnHelper && !TextUtils.isEmpty(userName)) {
					// The fourth argument is passed as null. The callback touches no views; it
					// only builds a Message for the handler, which runs on the main looper.
					authnHelper.changePassword(miguUiAppId, miguUiAppKey, userName, null, password, new TokenListener() {
						@Override
						public void onGetTokenComplete(JSONObject jobj) {
							// A null response is handled like the failure codes below (code 19),
							// with no message text.
							if (null == jobj) {
								Message msg = Message.obtain();
								msg.what = 19;
								handler.sendMessage(msg);
							} else {
								// A missing resultCode becomes -1, which falls through to the
								// code-18 branch and uses the response's resultString as text.
								int resultCode = jobj.optInt("resultCode", -1);
								if (102000 == resultCode) {
									Message msg = Message.obtain();
									msg.what = 17;
									handler.sendMessage(msg);
								} else {
									// 这些错误码按设置失败处理
									if ((102220 == resultCode) || (102221 == resultCode) || 
											(102222 == resultCode) || (102102 == resultCode)) {
										// These four codes go to code 19, whose branch shows a
										// fixed failure dialog regardless of msg.obj.
										Message msg = Message.obtain();
										msg.what = 19;
										msg.obj = getErrorMessage(resultCode, jobj);
										handler.sendMessage(msg);
									} else {
										// The code rides in arg1 so the handler can pick the
										// label; for example, 103131 puts the too-simple text
										// under the password field.
										Message msg = Message.obtain();
										msg.what = 18;
										msg.arg1 = resultCode;
										msg.obj = getErrorMessage(resultCode, jobj);
										handler.sendMessage(msg);
									}
								}
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Bound to the main looper so the callback's messages update views on the UI thread; every
	 * message first hides the loading indicator.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
				case 17:
					Intent data = new Intent();
					// Success returns RESULT_OK with "settedPwd" set to true, and the success
					// dialog opens on top of this activity.
					data.putExtra("settedPwd", true);
					setResult(RESULT_OK, data);

					CommonReminderDialog crd = new CommonReminderDialog(context, "密码设置成功", "下次请使用新密码登录");
					crd.show();
					break;
				case 18:
					// Without a message text nothing is shown and the labels keep their current
					// content.
					if (null != msg.obj) {
						int resultCode = msg.arg1;
						// Codes 103131 and 103266 concern the new password's content, so they
						// appear under the password field; every other code appears in the central
						// errorText.
						switch (resultCode) {
							case 103131:
								showError(strengthText, msg.obj.toString());
								break;
							case 103266:
								showError(strengthText, msg.obj.toString());
								break;
							default:
								showError(errorText, msg.obj.toString());
								break;
						}
					}
					break;
				case 19:
					// Failure also returns RESULT_OK but without the "settedPwd" extra, so that
					// extra is what separates success from failure for the caller.
					setResult(RESULT_OK);
					CommonReminderDialog crd1 = new CommonReminderDialog(context, "密码设置失败", "网络忙，请稍后再试~");
					crd1.show();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Maps four known codes to fixed texts. Any other code takes the response's "resultString",
	 * which org.json's optString returns as an empty string when absent, or null when jobj is
	 * null.
	 */
	private static String getErrorMessage(int resultCode, JSONObject jobj) {
		String resultMessage = null;
		switch (resultCode) {
			case 103212: // 修改密码时原密码错误
				resultMessage = "您输入的原密码错误";
				break;
			case 103131: // 密码过于简单
				resultMessage = "您的密码过于简单";
				break;
			case 103103: // 手机号未注册
				resultMessage = "手机号码未注册";
				break;
			case 103266: // 修改密码时新密码的格式不对(6-16位数字、字母和字符组合)
				resultMessage = "请输入6至16位的数字、字母或字符";
				break;
			default:
				if (null != jobj) {
					resultMessage = jobj.optString("resultString");
				}
				break;
		}
		return resultMessage;
	}
	
	/**
	 * Clears all three labels and resets two of them to red before writing errMsg into the chosen
	 * one, so only one error is visible at a time.
	 */
	private void showError(TextView textView, String errMsg) {
		errorText.setText("");
		strengthText.setText("");
		strengthText.setTextColor(Color.RED);
		confirmErrorText.setText("");
		confirmErrorText.setTextColor(Color.RED);
		if (null != textView) {
			textView.setText(errMsg);
		}
	}

	@Override
	protected final View createContentView() {
		// Builds the whole view tree in code: a title bar above a scroll view that holds the form
		// column. The fields assigned here are the ones initListeners and the handler dereference.
		LinearLayout rootView = new LinearLayout(context);
		rootView.setBackgroundColor(Color.WHITE);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootView.setOrientation(LinearLayout.VERTICAL);
		
		titleBar = new TitleBar(context);
		LinearLayout.LayoutParams layoutParamsTitleBar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 40));
		titleBar.setLayoutParams(layoutParamsTitleBar);
		titleBar.setTitle("设置登录密码");
		titleBar.setTitleSize();
		titleBar.showDivider();
		
		scrollView = new ScrollView(context);
		LinearLayout.LayoutParams layoutParamsScrollView = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(layoutParamsScrollView);
		scrollView.setVerticalScrollBarEnabled(false);
		
		LinearLayout changeLayout = new LinearLayout(context);
		changeLayout.setBackgroundColor(Color.WHITE);
		changeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		changeLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Both inputs and the button read logoColor at construction, so it must already hold its
		// final value from initVariables.
		passwordInput = new ClearEditText(context, logoColor);
		LinearLayout.LayoutParams layoutParamsPasswordInput = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsPasswordInput.setMargins(ViewUtil.dpToPx(context, 17), ViewUtil.dpToPx(context, 23), ViewUtil.dpToPx(context, 17), 0);
		passwordInput.setLayoutParams(layoutParamsPasswordInput);
		passwordInput.setHint("请输入6~16位数字、字母和特殊字符组合");
		// The length filter caps input at 16 characters, the upper bound in the hint. The lower
		// bound of 6 is enforced only by the watchers and the click validation.
		passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setHintTextColor(Color.parseColor("#a4a4a4"));
		passwordInput.setTextSize(15);
		
		strengthText = new TextView(context);
		LinearLayout.LayoutParams layoutParamsStrengthText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsStrengthText.setMargins(ViewUtil.dpToPx(context, 17), 0, 0, 0);
		strengthText.setLayoutParams(layoutParamsStrengthText);
		strengthText.setTextSize(12);
		strengthText.setTextColor(Color.RED);
		strengthText.setVisibility(View.VISIBLE);
		
		confirmInput = new ClearEditText(context, logoColor);
		LinearLayout.LayoutParams layoutParamsConfirmInput = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsConfirmInput.setMargins(ViewUtil.dpToPx(context, 17), ViewUtil.dpToPx(context, 7), ViewUtil.dpToPx(context, 17), 0);
		confirmInput.setLayoutParams(layoutParamsConfirmInput);
		confirmInput.setHint("请再次输入密码");
		confirmInput.setHintTextColor(Color.parseColor("#a4a4a4"));
		confirmInput.setTextSize(15);
		confirmInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		confirmInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		confirmErrorText = new TextView(context);
		LinearLayout.LayoutParams layoutParamsConfirmErrorText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsConfirmErrorText.setMargins(ViewUtil.dpToPx(context, 17), 0, 0, 0);
		confirmErrorText.setLayoutParams(layoutParamsConfirmErrorText);
		confirmErrorText.setTextSize(12);
		confirmErrorText.setTextColor(Color.RED);
		confirmErrorText.setVisibility(View.VISIBLE);
		
		errorText = new TextView(context);
		LinearLayout.LayoutParams layoutParamsErrorText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 80dp top margin places errorText well below the confirmation label, in the gap
		// before the confirm button.
		layoutParamsErrorText.setMargins(ViewUtil.dpToPx(context, 17), ViewUtil.dpToPx(context, 80), ViewUtil.dpToPx(context, 17), 0);
		errorText.setLayoutParams(layoutParamsErrorText);
		errorText.setTextSize(12);
		errorText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		errorText.setTextColor(Color.RED);
		errorText.setVisibility(View.VISIBLE);
		
		confirmButton = new CircleButton(context, logoColor);
		confirmButton.setId(2131296295);
		LinearLayout.LayoutParams layoutParamsConfirmButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 45));
		layoutParamsConfirmButton.setMargins(ViewUtil.dpToPx(context, 17), 0, ViewUtil.dpToPx(context, 17), 0);
		confirmButton.setLayoutParams(layoutParamsConfirmButton);
		confirmButton.setText("确定");
		confirmButton.setTextSize(18);
		// Starts disabled; only the two text watchers enable it, once both fields are non-empty.
		confirmButton.setEnabled(false);

		changeLayout.addView(passwordInput);
		changeLayout.addView(strengthText);
		changeLayout.addView(confirmInput);
		changeLayout.addView(confirmErrorText);
		changeLayout.addView(errorText);
		changeLayout.addView(confirmButton);
		
		// 不触发软键盘
		changeLayout.setFocusable(true);
		// Focus in touch mode lets the container itself take focus when the screen opens, so
		// neither input is focused first.
		changeLayout.setFocusableInTouchMode(true);
		
		scrollView.addView(changeLayout);
		
		rootView.addView(titleBar);
		rootView.addView(scrollView);
		
		return rootView;
	}
	
}
