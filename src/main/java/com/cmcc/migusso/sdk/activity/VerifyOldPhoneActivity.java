/*
 * Runs the first step of changing a bound phone number: the user proves they own the current
 * number with an SMS code, and only then moves on to binding a new one. initVariables reads the
 * app id and key, plus the old number from the "msisdn" extra; createContentView builds every view
 * in code, and it must run before initViews, which masks the number into maskedPhone. A get-code
 * click asks AuthnHelper for an SMS code, and on success a one-second Timer drives a countdown on
 * the button. A confirm click sends the code to verifyOldPhone. Every result is posted to a
 * main-looper Handler, which updates the views or starts BindNewPhoneActivity (request 100), whose
 * new number onActivityResult passes back to the caller.
 */
package com.cmcc.migusso.sdk.activity;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.dialog.SimpleErrorDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.StrokeCircleButton;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.migusso.sdk.view.ToastView;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VerifyOldPhoneActivity extends BaseActivity {

	/**
	 * Message codes for handler. GETCODE_SUCCESS is posted on every timer tick while countdown is
	 * above zero, not just once; COUNTDOWN is posted when the countdown ends.
	 */
	private static final int GETCODE_SUCCESS = 17;
	private static final int GETCODE_FAILED = 19;
	private static final int COUNTDOWN = 18;
	private static final int VERIFYCODE_SUCCESS = 20;
	private static final int VERIFYCODE_FAILED = 22;
	private static final int VERIFYCODE_FAILED_OTHER = 21;

	private boolean codeEntered = false;
	private TitleBar titleBar;
	private ClearEditText codeInput;
	private StrokeCircleButton getCodeButton;
	private CircleButton confirmButton;
	private TextView maskedPhone, phoneError, codeError, generalError;
	
	private String oldMsisdn, verifyCode;
	/**
	 * countdown goes down by one for each GETCODE_SUCCESS tick and is reset to maxCountdown on
	 * COUNTDOWN. The button shows 60 down to 1, and the 61st tick, about 60 seconds after the
	 * first, unlocks it again.
	 */
	private int maxCountdown = 60;
	int countdown = maxCountdown;
	/**
	 * Daemon timer that is live only during a countdown. It is cancelled here, before a new
	 * countdown is scheduled, and when COUNTDOWN arrives.
	 */
	Timer timer;
	private String miguUiAppId;
	private String miguUiAppKey;
	private AuthnHelper authnHelper;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so nothing is posted to handler for a destroyed activity.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	protected final void initVariables() {
		miguUiAppId = MiguUI.getInstance().getAppid();
		applyLogoStyle(miguUiAppId);
		miguUiAppKey = MiguUI.getInstance().getAppkey();
		
		authnHelper = new AuthnHelper(this);
		
		// logoColor is the color that createContentView passes to the code input and both buttons.
		if(logoHidden) {
			logoColor = MiguUI.getInstance().getThemeColor();
		}
		
		Intent intent = getIntent();
		// May be null or empty. initViews then skips the mask, and both click paths reject it
		// before any network call.
		oldMsisdn = intent.getStringExtra("msisdn");
	}

	@Override
	protected final void initViews() {
		if(!TextUtils.isEmpty(oldMsisdn)) {
			// Characters 3 to 6 are replaced, so 13812345678 is shown as 138****5678.
			StringBuilder formatPhone = new StringBuilder(oldMsisdn);
			formatPhone.replace(3, 7, "****");
			maskedPhone.setText(formatPhone.toString());
		}
	}

	@Override
	protected final void initListeners() {

		titleBar.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Together with the disabled start state set in createContentView, this keeps
				// confirm clickable only while some text is present.
				codeEntered = !TextUtils.isEmpty(s.toString());

				if (codeEntered) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
			}
		});
		
		codeInput.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the input clears all three error lines. Returning false lets the
				// EditText still handle the touch for focus and the cursor.
				showError(null, "");
				return false;
			}
		});
		
		getCodeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Matches the id given to getCodeButton in createContentView.
		case 2131296294: // 获取验证码按钮
			showError(null, "");
			if(PhoneUtil.isEmpty(oldMsisdn)) {
				showError(phoneError, "原手机号码格式不正确");
				return;
			}
			if(!PhoneUtil.isPhoneNumber(oldMsisdn)) {
				showError(phoneError, "原手机号码格式不正确");
				return;
			}
			if (authnHelper != null) {
				// Failures are turned into GETCODE_FAILED messages. A null reply carries a fixed
				// text and arg1 0, so it reaches the default branch and shows in generalError. A
				// missing resultCode reads as -1. Only 102000 counts as success here.
				authnHelper.getSmsCode(miguUiAppId, miguUiAppKey, oldMsisdn, "7", new TokenListener() {

					@Override
					public void onGetTokenComplete(JSONObject jobj) {
						if(jobj == null) {
							Message msg = Message.obtain();
							msg.what = GETCODE_FAILED;
							msg.obj = new String("获取短信验证码失败");
							handler.sendMessage(msg);
							return;
						}
						int resultCode = jobj.optInt("resultCode", -1);
						if(resultCode != 102000) {
							Message msg = Message.obtain();
							msg.what = GETCODE_FAILED;
							msg.arg1 = resultCode;
							msg.obj = getErrorMessage(resultCode, jobj);
							handler.sendMessage(msg);
							return;
						}
						
						// Cancels any earlier countdown so two timers never tick into the same
						// counter. The isFinishing check stops a timer being started for an
						// activity that is closing.
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (isFinishing()) {
							return;
						}
						timer = new Timer(true);
						// The first tick runs at once, then one runs every 1000 ms. Ticks run on
						// the timer's own thread, so they only post messages and leave all view
						// changes to handler.
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								if (countdown > 0) {
									handler.sendEmptyMessage(GETCODE_SUCCESS);
								} else {
									handler.sendEmptyMessage(COUNTDOWN);
								}
							}
						}, 0, 1000);
					}

				});
			}
			break;
			
		case 2131296295: // 确定按钮
			showError(null, "");
			verifyCode = codeInput.getText().toString();
			if(PhoneUtil.isEmpty(oldMsisdn)) {
				showError(phoneError, "原手机号码格式不正确");
				return;
			}
			if(!PhoneUtil.isPhoneNumber(oldMsisdn)) {
				showError(phoneError, "原手机号码格式不正确");
				return;
			}
			if(TextUtils.isEmpty(verifyCode)) {
				showError(codeError, "请输入正确的短信验证码");
				return;
			}
			// The input accepts only digits and at most 6 characters, so in practice only exactly
			// 6 digits get past this check.
			if(!TextUtils.isEmpty(verifyCode) && verifyCode.length() < 6) {
				showError(codeError, "请输入正确的短信验证码");
				codeInput.requestFocus();
				return;
			}
			
			if (authnHelper != null) {
				showLoading();
				authnHelper.verifyOldPhone(miguUiAppId, miguUiAppKey, oldMsisdn, verifyCode,
						new TokenListener() {

							@Override
							public void onGetTokenComplete(JSONObject jobj) {
								if(jobj == null) {
									Message msg = Message.obtain();
									msg.what = VERIFYCODE_FAILED_OTHER;
									handler.sendMessage(msg);
									return;
								}
								
								int resultCode = jobj.optInt("resultCode", -1);
								// These four codes skip the per-code routing and always show in
								// generalError. Because 102102 is caught here, it never reaches
								// the dialog branch under VERIFYCODE_FAILED.
								if(resultCode == 102220 || resultCode == 102221 || resultCode == 102222 || resultCode == 102102) {
									Message msg = Message.obtain();
									msg.what = VERIFYCODE_FAILED_OTHER;
									msg.obj = getErrorMessage(resultCode, jobj);
									handler.sendMessage(msg);
									return;
								}
								
								if(resultCode != 102000) {
									Message msg = Message.obtain();
									msg.what = VERIFYCODE_FAILED;
									msg.arg1 = resultCode;
									msg.obj = getErrorMessage(resultCode, jobj);
									handler.sendMessage(msg);
									return;
								}
								
								Message msg = Message.obtain();
								msg.what = VERIFYCODE_SUCCESS;
								handler.sendMessage(msg);
							}
							
						});
			}
			break;

		default:
			break;
		}
	}

	// 处理获取短信验证码及验证原手机号的结果
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(Looper.getMainLooper()) {
		// Runs on the main thread. hideLoading is called for every message, timer ticks included,
		// before dispatching on what.
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			
			hideLoading();
			
			switch (what) {
			case GETCODE_SUCCESS:
				// The toast appears only on the first tick (countdown still 60), placed at
				// phoneError's top position.
				if(countdown == maxCountdown) {
					new ToastView(context, "验证码已发送至您的手机，请注意查收").show(phoneError.getTop());
				}
				getCodeButton.setText(countdown + "秒后重新获取");
				countdown--;
				getCodeButton.setEnabled(false);
				break;

			case COUNTDOWN:
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				countdown = maxCountdown;
				getCodeButton.setText("获取验证码");
				getCodeButton.setEnabled(true);
				break;

			case GETCODE_FAILED:
				// For the SMS paths that set a message, msg.obj is never null, because
				// getErrorMessage gets a non-null reply. A missing resultString gives "" from
				// optString, so the chosen error line is set to empty text.
				if(msg.obj != null) {
					int resultCode = msg.arg1;
					String message = msg.obj.toString();
					switch (resultCode) {
					case 102101:
					case 102102:
						SimpleErrorDialog dialog = new SimpleErrorDialog(context, message);
						dialog.show();
						break;
						
					case 103103:
						showError(phoneError, message);
						break;
					case 103106:
						showError(phoneError, message);
						break;
						
					case 103108:
					case 103109:
						showError(codeError, message);
						break;

					default:
						showError(generalError, message);
						break;
					}
				}
				break;
				
			case VERIFYCODE_SUCCESS:
				// The old number goes out under "oldmsisdn", and request code 100 is the one
				// onActivityResult waits for.
				Intent intent = new Intent();
				intent.setClass(VerifyOldPhoneActivity.this, BindNewPhoneActivity.class);
				intent.putExtra("oldmsisdn", oldMsisdn);
				startActivityForResult(intent, 100);
				break;

			case VERIFYCODE_FAILED_OTHER:
				// Falls back to a fixed text when the reply was null, because that path sends no
				// obj.
				showError(generalError, msg.obj != null ? msg.obj.toString() : "验证原手机号失败");
				break;
				
			case VERIFYCODE_FAILED:
				if(msg.obj != null) {
					int resultCode = msg.arg1;
					String message = msg.obj.toString();
					switch (resultCode) {
					case 102101:
					case 102102:
						SimpleErrorDialog dialog = new SimpleErrorDialog(context, message);
						dialog.show();
						break;
						
					case 103103:
						showError(phoneError, message);
						break;
					case 103106:
						showError(phoneError, message);
						break;
						
					case 103108:
					case 103109:
						showError(codeError, message);
						break;

					default:
						showError(generalError, message);
						break;
					}
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Gives fixed texts for the four codes the handler routes to specific lines, and otherwise
	 * uses the server's resultString. It returns null only when jobj is null.
	 */
	private static String getErrorMessage(int resultCode, JSONObject jobj) {
		String message = null;
		switch (resultCode) {
		case 103103:
			message = "手机号码未注册";
			break;
		case 103106:
			message = "请输入正确的手机号码";
			break;
		case 103108:
		case 103109:
			message = "请输入正确的短信验证码";
			break;

		default:
			if(jobj != null) {
				message = jobj.optString("resultString");
			}
			break;
		}
		return message;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on RESULT_OK for request 100. The new number is passed to the caller only if
		// it is non-empty and valid, but the activity finishes in that branch either way. super is
		// called in every case.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 100:
				if(!isFinishing()) {
					String newbindphone = "";
					if(data != null) {
						newbindphone = data.getStringExtra("newbindphone");
					}
					if(!TextUtils.isEmpty(newbindphone)) {
						if(PhoneUtil.isPhoneNumber(newbindphone)) {
							Intent intent = new Intent();
							intent.putExtra("newbindphone", newbindphone);
							setResult(RESULT_OK, intent);
						}
					}
					finish();
				}
				break;
	
			default:
				break;
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears all three error lines first, so at most one error is visible. A null textView just
	 * clears them.
	 */
	private void showError(TextView textView, String message) {
		generalError.setText("");
		phoneError.setText("");
		codeError.setText("");
		if(textView != null )
			textView.setText(message);
	}

	@Override
	protected final View createContentView() {
		// Vertical column: title bar, hint, a row holding the masked number and the get-code
		// button, phone error, code input, code error, general error, confirm button.
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(Color.WHITE);
		layout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		titleBar = new TitleBar(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				ViewUtil.dpToPx(context, 40));
		titleBar.setLayoutParams(params);
		titleBar.setTitleSize();
		titleBar.setTitle("修改绑定手机");
		titleBar.showDivider();
		
		TextView blankHintText = new TextView(context);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(ViewUtil.dpToPx(context, 17), ViewUtil.dpToPx(context, 15), 0, 0);
		blankHintText.setLayoutParams(params);
		blankHintText.setText("请先验证您当前绑定的手机号码");
		blankHintText.setTextSize(14f);
		blankHintText.setTextColor(0xFF727272);
		
		RelativeLayout phoneBox = new RelativeLayout(context);
		params = new LayoutParams(LayoutParams.MATCH_PARENT,  ViewUtil.dpToPx(context, 34));
		params.setMargins(ViewUtil.dpToPx(context, 17), ViewUtil.dpToPx(context, 20), ViewUtil.dpToPx(context, 17), 0);
		phoneBox.setLayoutParams(params);

		maskedPhone = new TextView(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		maskedPhone.setLayoutParams(p);
		maskedPhone.setText("");
		maskedPhone.setTextSize(15);

		getCodeButton = new StrokeCircleButton(context, logoColor);
		// These ids are the values onClick switches on. Changing one here requires changing the
		// matching case there.
		getCodeButton.setId(2131296294);
		p = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(context, 150), ViewUtil.dpToPx(context, 34));
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		getCodeButton.setLayoutParams(p);
		getCodeButton.setText("获取验证码");
		getCodeButton.setGravity(Gravity.CENTER);
		getCodeButton.setTextSize(15);

		phoneBox.addView(maskedPhone);
		phoneBox.addView(getCodeButton);
		
		phoneError = new TextView(context);
		params = new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		params.setMargins(ViewUtil.dpToPx(context, 17), ViewUtil.dpToPx(context, 2), 0, 0);
		phoneError.setLayoutParams(params);
		phoneError.setTextSize(12);
		phoneError.setTextColor(0xFFFF0000);
		phoneError.setVisibility(View.VISIBLE);
		
		codeInput = new ClearEditText(context, logoColor);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(ViewUtil.dpToPx(context, 17), ViewUtil.dpToPx(context, 10), ViewUtil.dpToPx(context, 17), 0);
		codeInput.setLayoutParams(params);
		codeInput.setHint("请输入验证码");
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Together with the numeric input type, this caps the code at 6 digits, which matches the
		// minimum-length check in onClick.
		codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		codeInput.setHintTextColor(Color.parseColor("#a4a4a4"));
		codeInput.setTextSize(15);
		
		codeError = new TextView(context);
		params = new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		params.setMargins(ViewUtil.dpToPx(context, 17), 0, 0, 0);
		codeError.setLayoutParams(params);
		codeError.setTextSize(12);
		codeError.setTextColor(0xFFFF0000);
		codeError.setVisibility(View.VISIBLE);
		
		generalError = new TextView(context);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(ViewUtil.dpToPx(context, 17), ViewUtil.dpToPx(context, 35), ViewUtil.dpToPx(context, 17), 0);
		generalError.setLayoutParams(params);
		generalError.setTextSize(12);
		generalError.setTextColor(0xFFFF0000);
		generalError.setGravity(Gravity.CENTER);

		confirmButton = new CircleButton(context, logoColor);
		confirmButton.setId(2131296295);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 45));
		params.setMargins(ViewUtil.dpToPx(context, 17), 0, ViewUtil.dpToPx(context, 17), 0);
		confirmButton.setLayoutParams(params);
		confirmButton.setTextSize(18);
		// Stays disabled until the text watcher sees input.
		confirmButton.setEnabled(false);
		confirmButton.setText("确定");
		
		layout.addView(titleBar);
		layout.addView(blankHintText);
		layout.addView(phoneBox);
		layout.addView(phoneError);
		layout.addView(codeInput);
		layout.addView(codeError);
		layout.addView(generalError);
		layout.addView(confirmButton);
		
		// Lets the root layout itself take focus when touched.
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		
		return layout;
	}

}
