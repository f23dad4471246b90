/*
 * Lets a user bind a phone number to their account. The user enters a number, requests an SMS
 * code, then submits the number and code together with the user name from the launching intent.
 * Both network calls go through AuthnHelper with TokenListener callbacks that update no views
 * themselves. Instead they post message codes to the main-looper handler, which places error
 * texts, drives the resend countdown and shows result dialogs. After a successful code request a
 * Timer posts one tick per second. onDestroy and that callback share the activity lock and the
 * destroyed flag, so no timer is created after teardown.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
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

/**
 * The whole layout is built in code. The two buttons get explicit ids so that the single onClick
 * switch can tell them apart.
 */
public class BindPhoneNumActivity extends BaseActivity {

	private AuthnHelper authnHelper;
	private TitleBar titleBar;

	private ClearEditText phoneEdit, codeEdit;
	private CircleButton submitButton;
	private StrokeCircleButton getCodeButton;
	private TextView errorView, phoneErrorView, codeErrorView;
	private String userName;
	/**
	 * Created by the code-request callback under the activity lock. It is cancelled and set to
	 * null by onDestroy or when the countdown ends, and it is null before the first successful
	 * request.
	 */
	Timer timer;
	private String miguUiAppId;
	private String miguUiAppKey;
	private String phoneNumber;

	/**
	 * Set in onDestroy and checked inside the same lock before a timer is created, so a late
	 * server reply cannot start ticks for a destroyed activity.
	 */
	private boolean destroyed = false;
	/**
	 * Updated by the two text watchers. The submit button is enabled only while both flags are
	 * true, that is, while both fields hold text.
	 */
	private boolean hasPhone = false;
	private boolean hasCode = false;
	private int maxCountdown = 60;
	/**
	 * Decremented once per tick on the main thread, counting from maxCountdown down to zero. It is
	 * reset to maxCountdown when the countdown ends, so the next request starts again at 60.
	 */
	int countdown = maxCountdown;

	@Override
	protected final void initVariables() {
		miguUiAppId = MiguUI.getInstance().getAppid();
		applyLogoStyle(miguUiAppId);
		miguUiAppKey = MiguUI.getInstance().getAppkey();
		authnHelper = new AuthnHelper(this);
		// When logoHidden is true, the theme color from MiguUI replaces logoColor, which is later
		// passed to both edit fields and both buttons.
		if (logoHidden) {
			logoColor = MiguUI.getInstance().getThemeColor();
		}
		// May be null or empty. In that case submit passes validation but sends nothing, because
		// bindNewPhone is only called with a non-empty user name.
		userName = getIntent().getStringExtra("userName");
	}

	@Override
	protected final View createContentView() {

		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setBackgroundColor(Color.WHITE);

		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		// 标题栏
		titleBar = new TitleBar(context);
		LinearLayout.LayoutParams titleBarLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 40));
		titleBar.setLayoutParams(titleBarLayoutParams);
		titleBar.setTitle("手机绑定");
		titleBar.setTitleSize();
		titleBar.showDivider();

		TextView titleTv = new TextView(context);
		LinearLayout.LayoutParams lpTitleTv = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTitleTv.setMargins(ViewUtil.dpToPx(context, 17),
				ViewUtil.dpToPx(context, 15), 0, 0);
		titleTv.setLayoutParams(lpTitleTv);
		titleTv.setText("绑定手机号码后，下次您可使用该手机号码登录。");
		titleTv.setTextSize(14);
		titleTv.setPadding(0, 0, 0, 0);
		titleTv.setTextColor(0xff727272);

		phoneEdit = new ClearEditText(context, logoColor);
		LinearLayout.LayoutParams layoutParamsPhone = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsPhone.setMargins(ViewUtil.dpToPx(context, 17),
				ViewUtil.dpToPx(context, 30), ViewUtil.dpToPx(context, 17), 0);
		phoneEdit.setLayoutParams(layoutParamsPhone);
		phoneEdit.setHint("请先输入手机号码，再点击获取验证码");
		// Caps input at 11 digits. Format is still checked by PhoneUtil.isPhoneNumber on click.
		phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneEdit.setHintTextColor(Color.parseColor("#a4a4a4"));
		phoneEdit.setTextSize(15);

		phoneErrorView = new TextView(context);
		LinearLayout.LayoutParams layoutParamsPhoneError = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsPhoneError.setMargins(ViewUtil.dpToPx(context, 17), 0, 0, 0);
		phoneErrorView.setLayoutParams(layoutParamsPhoneError);
		phoneErrorView.setTextSize(12);
		phoneErrorView.setTextColor(Color.RED);
		phoneErrorView.setVisibility(View.VISIBLE);


		RelativeLayout codeRow = new RelativeLayout(context);
		LinearLayout.LayoutParams layoutParamsCode = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 34));
		layoutParamsCode.setMargins(ViewUtil.dpToPx(context, 17), ViewUtil.dpToPx(context, 10), ViewUtil.dpToPx(context, 17), 0);
		codeRow.setLayoutParams(layoutParamsCode);


		codeEdit = new ClearEditText(context, logoColor);
		RelativeLayout.LayoutParams layoutParamsCodeEdit = new RelativeLayout.LayoutParams(
				ViewUtil.dpToPx(context, 150), ViewGroup.LayoutParams.WRAP_CONTENT);

		layoutParamsCodeEdit.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		codeEdit.setLayoutParams(layoutParamsCodeEdit);
		codeEdit.setHint("请输入验证码");
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// This filter works together with the length check on submit, so only a code of exactly
		// six characters reaches bindNewPhone. Longer input is blocked here, and shorter input is
		// rejected in onClick.
		codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		codeEdit.setHintTextColor(Color.parseColor("#a4a4a4"));
		codeEdit.setTextSize(15);
		codeEdit.setGravity(Gravity.BOTTOM);

		getCodeButton = new StrokeCircleButton(context, logoColor);
		// This id is matched by the first case label in onClick to start the SMS request. The two
		// values must stay equal.
		getCodeButton.setId(2131296294);
		RelativeLayout.LayoutParams layoutParamsCodeBtn = new RelativeLayout.LayoutParams(
				 ViewUtil.dpToPx(context, 150), ViewUtil.dpToPx(context, 34));
		layoutParamsCodeBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		getCodeButton.setLayoutParams(layoutParamsCodeBtn);
		getCodeButton.setText("获取验证码");
		getCodeButton.setGravity(Gravity.CENTER);
		getCodeButton.setTextSize(15);

		codeRow.addView(codeEdit);
		codeRow.addView(getCodeButton);

		codeErrorView = new TextView(context);
		LinearLayout.LayoutParams layoutParamsCodeError = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsCodeError.setMargins(ViewUtil.dpToPx(context, 17), 0, 0, 0);
		codeErrorView.setLayoutParams(layoutParamsCodeError);
		codeErrorView.setTextSize(12);
		codeErrorView.setTextColor(Color.RED);
		codeErrorView.setVisibility(View.VISIBLE);

		errorView = new TextView(context);
		LinearLayout.LayoutParams layoutParamsError = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsError.setMargins(ViewUtil.dpToPx(context, 17),
				ViewUtil.dpToPx(context, 30), ViewUtil.dpToPx(context, 17), 0);
		errorView.setLayoutParams(layoutParamsError);
		errorView.setTextSize(12);
		errorView.setTextColor(Color.RED);
		errorView.setGravity(Gravity.CENTER);

		submitButton = new CircleButton(context, logoColor);
		// This id is matched by the second case label in onClick to start the bind request.
		submitButton.setId(2131296295);
		LinearLayout.LayoutParams layoutParamsSubmit = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 45));
		layoutParamsSubmit.setMargins(ViewUtil.dpToPx(context, 17), 0, ViewUtil.dpToPx(context, 17), 0);
		submitButton.setLayoutParams(layoutParamsSubmit);
		submitButton.setTextSize(18);
		// Starts disabled. The text watchers enable it once both fields hold text.
		submitButton.setEnabled(false);
		submitButton.setText("确定");


		rootLayout.addView(titleBar);
		rootLayout.addView(titleTv);
		rootLayout.addView(phoneEdit);
		rootLayout.addView(phoneErrorView);
		rootLayout.addView(codeRow);
		rootLayout.addView(codeErrorView);
		rootLayout.addView(errorView);
		rootLayout.addView(submitButton);
		rootLayout.setFocusable(true);
		rootLayout.setFocusableInTouchMode(true);
		return rootLayout;

	}

	@Override
	protected final void initViews() {
	}

	@Override
	protected final void initListeners() {

		titleBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				BindPhoneNumActivity activity = BindPhoneNumActivity.this;
				activity.finish();
			}

		});

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public final void beforeTextChanged(CharSequence sequence, int start,
					int count, int after) {

			}
			@Override
			public final void onTextChanged(CharSequence sequence, int start,
					int before, int count) {

			}
			@Override
			public final void afterTextChanged(Editable editable) {
				String s = editable.toString();
				hasPhone = !TextUtils.isEmpty(s);

				// Both watchers compute the same condition from the shared flags, so the field
				// edited last decides the button state.
				if (hasPhone && hasCode) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}

			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public final void beforeTextChanged(CharSequence sequence, int start,
					int count, int after) {

			}

			@Override
			public final void onTextChanged(CharSequence sequence, int start,
					int before, int count) {

			}

			@Override
			public final void afterTextChanged(Editable editable) {
				String s = editable.toString();
				hasCode = !TextUtils.isEmpty(s);

				if (hasPhone && hasCode) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}

			}
		});
		// The activity itself handles both clicks, and onClick dispatches by view id.
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same lock as the code-request callback. Either the callback sees destroyed and
		// returns, or it creates its timer first and this block cancels it.
		synchronized (this) {
			destroyed = true;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case 2131296294:
			// 获取短信验证码
			showError(null, "");
			phoneNumber = phoneEdit.getText().toString();
			if (PhoneUtil.isBlank(phoneNumber)) {
				showError(phoneErrorView, "请输入正确的手机号码");
                return;
			} else if (!PhoneUtil.isPhoneNumber(phoneNumber)) {
				showError(phoneErrorView, "请输入正确的手机号码");
				return;
			}
			if (authnHelper != null) {
				TokenListener tokenListener = new TokenListener() {
					@Override
					public final void onGetTokenComplete(final JSONObject jsonObj) {
						// Results are handed to handler as messages instead of touching views
						// here. Message 19 carries the failure text in obj, and the server code in
						// arg1 when there is one.
						if (jsonObj == null) {
							Message message = Message.obtain();
							message.what = 19;
							message.obj = new String("获取短信验证码失败");
							handler.sendMessage(message);
						} else {
							int resultCode = jsonObj.optInt("resultCode", -1);
							// Any code other than 102000 is treated as a failure. getErrorMessage
							// turns known codes into fixed texts and otherwise uses the reply's
							// resultString.
							if (resultCode != 102000) {
								Message message = Message.obtain();
								message.what = 19;
								message.arg1 = resultCode;
								message.obj = getErrorMessage(resultCode, jsonObj);
								handler.sendMessage(message);
							} else {
								synchronized (BindPhoneNumActivity.this) {
									if (destroyed) {
										return;
									}
									// Any earlier timer is cancelled before it is replaced, so
									// repeated successful requests never leave two timers posting
									// ticks.
									if (timer != null) {
										timer.cancel();
									}
									// 每秒发送一次倒计时消息
									timer = new Timer(true);
									// Fires at once and then every 1000 ms. Trace: with countdown
									// at 60 the first tick sends 17, which shows the toast, sets
									// the label to 60 and drops countdown to 59. After 60 ticks
									// countdown is 0, so the next tick sends 18 instead.
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											if (countdown > 0) {
												handler.sendEmptyMessage(17);
											} else {
												handler.sendEmptyMessage(18);
											}
										}
									}, 0, 1000);
								}
							}
						}
					}
				};

				// Sent only after the local format checks pass. The button is disabled by the
				// first countdown tick, not here, so it stays clickable until a successful reply
				// arrives.
				authnHelper.getSmsCode(miguUiAppId, miguUiAppKey, phoneNumber, "6",
						tokenListener);
			}
			break;
		case 2131296295:
			showError(null, "");
			phoneNumber = phoneEdit.getText().toString();
			String smsPassword = codeEdit.getText().toString();
			if (PhoneUtil.isBlank(phoneNumber)) {
				showError(phoneErrorView, "请输入正确的手机号码");
                return;
			} else if (!PhoneUtil.isPhoneNumber(phoneNumber)) {
				showError(phoneErrorView, "请输入正确的手机号码");
				return;
			}

			if (TextUtils.isEmpty(smsPassword)) {
				showError(codeErrorView, "请输入正确的短信验证码");
                return;
			} else if (!TextUtils.isEmpty(smsPassword) && smsPassword.length() < 6) {
				showError(codeErrorView, "请输入正确的短信验证码");
                codeEdit.requestFocus();
                return;
            } else {
				// With an empty userName nothing is sent and showLoading is not called, so the
				// click ends after validation.
				if (authnHelper != null && !TextUtils.isEmpty(userName)) {
					showLoading();
					TokenListener tokenListener = new TokenListener() {
						@Override
						public void onGetTokenComplete(JSONObject jsonObj) {
							// A null reply becomes message 22 without obj, so only the failure
							// dialog appears and no label text is set.
							if (jsonObj == null) {
								Message message = Message.obtain();
								message.what = 22;
								handler.sendMessage(message);
							} else {
								// resultCode为“102000”时表示绑定成功。
								int resultCode = jsonObj.optInt("resultCode", -1);
								// These four codes go to message 22, which shows the failure
								// dialog and also puts the server's text in errorView. Other
								// non-success codes go to 21 for field-specific placement.
								if (resultCode == 102220 || resultCode == 102221
										|| resultCode == 102222
										|| resultCode == 102102) {
									Message message = Message.obtain();
									message.what = 22;
									message.obj = getErrorMessage(resultCode, jsonObj);
									handler.sendMessage(message);
								} else if (resultCode != 102000) {
									Message message = Message.obtain();
									message.what = 21;
									message.arg1 = resultCode;
									message.obj = getErrorMessage(resultCode, jsonObj);
									handler.sendMessage(message);
								} else {
									Message message = Message.obtain();
									message.what = 20;
									handler.sendMessage(message);
								}
							}
						}
					};
					authnHelper.bindNewPhone(
							miguUiAppId,
							miguUiAppKey,
							userName, phoneNumber, smsPassword,
							tokenListener);
				}
			}
			break;
			default:
				break;
		}
	}

	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			int what = msg.what;
			// Called for every message, including countdown ticks, so the loading indicator shown
			// on submit is hidden by whatever message arrives next.
			hideLoading();
			switch (what) {
			// 获取短信验证码失败
			case 19:
				// Messages without text skip placement. Otherwise the code in arg1 picks the
				// label: phone-related codes go under the phone field, code-related ones under the
				// code row, and anything else goes to errorView.
				if (msg.obj != null) {
					int errorCode = msg.arg1;
					switch (errorCode) {
					case 103103:
					case 103106:
						showError(phoneErrorView, msg.obj.toString());
						break;
					case 103109:
					case 103108:
						showError(codeErrorView, msg.obj.toString());
						break;
					case 103142:
					case 103265:
						showError(phoneErrorView, msg.obj.toString());
						break;
					default:
						showError(errorView, msg.obj.toString());
						break;
					}
				}
				break;
			// 倒计时
			case 17:
				// The toast appears only on the first tick, while countdown still equals
				// maxCountdown. Its position is taken from the phone error label's top.
				if (countdown == maxCountdown) {
					new ToastView(context, "验证码已发送至您的手机，请注意查收").show(phoneErrorView.getTop());
				}
				getCodeButton.setText(countdown + "秒后重新获取");
				// The label is set before decrementing, so it shows 60 down to 1 across the ticks.
				countdown--;
				getCodeButton.setEnabled(false);
				break;
			// 倒计时结束
			case 18:
				// Stops the timer and restores the button so that another code can be requested,
				// with the countdown starting again from maxCountdown.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				countdown = maxCountdown;
				getCodeButton.setText("获取验证码");
				getCodeButton.setEnabled(true);
				break;
			// 绑定成功
			case 20:
				Intent intent = new Intent();
				// The bound number goes back to the caller under the extra key newbindphone.
				// phoneNumber holds the value read at the last button click.
				intent.putExtra("newbindphone", phoneNumber);
				setResult(RESULT_OK, intent);
				CommonReminderDialog bindsuccDialog = new CommonReminderDialog(
						context, "手机绑定成功", "手机号" + phoneNumber + "已绑定您的咪咕账号，今后请使用该手机号登录。");
				bindsuccDialog.show();
				break;
			// 绑定失败
			case 22:
				// A failure also reports RESULT_OK, but without the newbindphone extra, so the
				// caller can tell the outcomes apart by that extra.
				setResult(RESULT_OK);
				CommonReminderDialog bindFailDialog = new CommonReminderDialog(
						context, "手机绑定失败", "网络忙，请稍后再试~");
				bindFailDialog.show();
				if (msg.obj != null) {
					showError(errorView, msg.obj.toString());
				}
				break;
			// 绑定返回错误码
			case 21:
				// Uses the same code-to-label mapping as case 19, applied to errors returned by
				// the bind request.
				if (msg.obj != null) {
					int errorCode = msg.arg1;
					switch (errorCode) {
					case 103103:
					case 103106:
						showError(phoneErrorView, msg.obj.toString());
						break;
					case 103109:
					case 103108:
						showError(codeErrorView, msg.obj.toString());
						break;
					case 103142:
					case 103265:
						showError(phoneErrorView, msg.obj.toString());
						break;
					default:
						showError(errorView, msg.obj.toString());
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps known result codes to fixed texts: 103108 and 103109 share one text, and 103142 and
	 * 103265 share another. Any other code uses resultString from the reply. The method returns
	 * null only for an unmapped code with a null reply.
	 */
	static String getErrorMessage(int resultCode, JSONObject jsonObj) {
		String msg = null;
		switch (resultCode) {
		case 103103:
			msg = "手机号码未注册";
			break;
		case 103106:
			msg = "请输入正确的手机号码";
			break;
		case 103108:
		case 103109:
			msg = "请输入正确的短信验证码";
			break;
		case 103142:
		case 103265:
			msg = "该手机号码已被其他用户绑定";
			break;
		default:
			if(jsonObj!=null){
				msg = jsonObj.optString("resultString");
			}
			break;
		}
		return msg;
	}

	/**
	 * Clears all three labels first, so at most one error is visible at a time. A null textView
	 * leaves them all empty.
	 */
	private void showError(TextView textView, String text) {
		errorView.setText("");
		phoneErrorView.setText("");
		codeErrorView.setText("");
		if (textView != null)
			textView.setText(text);
	}
}
