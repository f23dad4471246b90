/*
 * First step of resetting a password, confirmed through an SMS code sent to the phone number
 * passed in the intent. Tapping send builds a signed request with a fresh nonce and posts it
 * through HttpUtil. The reply arrives on the handler, and only a reply that is code 200, echoes
 * the nonce and has a valid signature starts the countdown and unlocks the code field. Typing
 * exactly six characters pre-builds a signed verify request and enables confirm; confirm posts it,
 * and a reply passing the same three checks opens PasswordManageStepOneActivity in reset mode. The
 * nonces and validateRequest are the state shared between the click handler, the text watcher and
 * the handler.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.Constants;
import com.cmcc.migupaysdk.bean.SendSmsParams;
import com.cmcc.migupaysdk.bean.VerifySmsParams;
import com.cmcc.migupaysdk.exception.SdkException;
import com.cmcc.util.BeanXmlSerializer;
import com.cmcc.util.CountDownButton;
import com.cmcc.util.HttpUtil;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.LoadingDialog;
import com.cmcc.util.ParamsUtil;
import com.cmcc.util.RandomUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SignUtil;
import com.cmcc.util.UrlUtil;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ForgetPasswordStepOneActivity extends BaseActivity implements OnClickListener {

	final Context context = this;

	/**
	 * Message codes handed to HttpUtil.asyncRequest and switched on in the handler next to
	 * Constants.NETERROR and Constants.SYSTEM_ERROR; they are constant variables, so a value that
	 * duplicated another case label would not compile.
	 */
	private final int MSG_SEND_CODE = 0;
	private final int MSG_VERIFY_CODE = 1;

	private ImageView backIcon;
	private TextView titleText;
	private TextView phoneText;
	Button sendButton;
	Button confirmButton;
	EditText codeInput;
	TextView hintText;
	LinearLayout layout;

	private String sendUrl;
	private String validateUrl;
	/**
	 * Full "xml=..." body for the verify call, rebuilt by the text watcher each time the input
	 * reaches six characters and sent as it stands when confirm is tapped.
	 */
	String validateRequest;

	CountDownButton countDownTimer;
	String phoneNo = null;
	/**
	 * Random 20-character strings; each reply must echo the one from its own request, so a new
	 * send or a new six-character entry makes a late reply to the older request fail the nonce
	 * check.
	 */
	String sendNonce;
	String verifyNonce;

	LoadingDialog loadingDialog;

	View underline;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context, "activity_forget_password_step_one"));
		// 加载过程等待框
		loadingDialog = new LoadingDialog(context);
		// Both endpoints share the host returned by UrlUtil.getUrlHost and differ only in path.
		sendUrl = UrlUtil.getUrlHost(context) + "/user/sendNewSMS.do";
		validateUrl = UrlUtil.getUrlHost(context) + "/user/validateNewSMS.do";
		phoneNo = getIntent().getStringExtra("phoneNo");
		// Created in onCreate, so the handler runs on the main thread and may touch views
		// directly. The loading dialog is dismissed for every message, including send replies for
		// which it was never shown.
		handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				// 处理短信请求结果
				loadingDialog.dismiss();
				switch (msg.what) {
                case MSG_VERIFY_CODE:
                    String response = (String) msg.obj;
                    try {
                        // A verify reply must pass three checks in order: code "200", nonce equal
                        // to verifyNonce, and a signature that checks against the sign key. A
                        // missing or non-200 code falls to the hint branch, while a nonce or
                        // signature mismatch only shows a failure toast.
                        if (!TextUtils.isEmpty(response) && "200".equals(SignUtil.parseXml(response).get("code"))) {
                            Map<String, String> sMap = SignUtil.parseXml(response);
                            String tmpNonce = sMap.get("nonce");
                            // verifyNonce is not null here, because confirm is enabled only after
                            // the text watcher has set it.
                            if (verifyNonce.equals(tmpNonce)){
                                if(SignUtil.verifySign(sMap, KeyProvider.getSignKey())){
                                    // Hides the keyboard before this screen finishes, so it does
                                    // not stay open over the next screen.
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

                                    // 进入下一界面
                                    Intent intent = new Intent(context, PasswordManageStepOneActivity.class);
                                    // Passes passId and entrance_type on from this screen's own
                                    // intent; entrance_type becomes -1 when this screen received
                                    // none.
                                    intent.putExtra("passId", getIntent().getStringExtra("passId"));
                                    intent.putExtra("phoneNo", phoneNo);
                                    intent.putExtra("passwordManageType",Constants.PASSWORD_RESET);
                                    intent.putExtra("entrance_type", getIntent().getIntExtra("entrance_type", -1));
                                    startActivity(intent);
                                    finish();
                                }else{
                                    Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // A rejected code disables confirm and shows the hint. Both stay so
                            // until the text leaves six characters, which hides the hint, and
                            // reaches six again, which enables confirm.
                            confirmButton.setEnabled(false);
                            hintText.setVisibility(View.VISIBLE);
                        }
                    } catch (XmlPullParserException e) {
                        Log.e(ForgetPasswordStepOneActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
                    } catch (IOException e) {
                        Log.e(ForgetPasswordStepOneActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
                    }
                    break;

				case MSG_SEND_CODE:
					// Reuses the response variable declared in the verify case, since both cases
					// share the switch block's scope.
					response = (String) msg.obj;
					try {
						if ("200".equals(SignUtil.parseXml(response).get("code"))) {
                            Map<String, String> sMap = SignUtil.parseXml(response);
                            String tmpNonce = sMap.get("nonce");
							if (sendNonce.equals(tmpNonce)) {
								if (SignUtil.verifySign(sMap, KeyProvider.getSignKey())) {
									showToast();
									// The countdown runs on the send button itself; when it
									// finishes, the label changes to the "get again" string.
									countDownTimer = new CountDownButton(
											sendButton,
											getString(ResourceUtil.getStringId(context, "forget_passwordstepone_toast2")));
									countDownTimer.start();
									// The code field is enabled only here, after a send reply has
									// passed all three checks.
									codeInput.setEnabled(true);
									countDownTimer.setOnFinishListener(new CountDownButton.OnFinishListener() {
										@Override
                                        public void onFinish2() {
											sendButton.setText(ResourceUtil.getStringId(context, "forget_passwordstepone_reget"));
										}
									});
								} else {
									Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, ResourceUtil.getStringId(context, "forget_passwordstepone_toast3"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (XmlPullParserException e) {
						Log.e(ForgetPasswordStepOneActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
					} catch (IOException e) {
						Log.e(ForgetPasswordStepOneActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
					}
					break;

				// A network error disables confirm; the user has to edit the code back to six
				// characters to enable it again.
				case Constants.NETERROR:
					Toast.makeText(context, ResourceUtil.getStringId(context, "net_error"), Toast.LENGTH_SHORT).show();
					confirmButton.setEnabled(false);
					break;
				case Constants.SYSTEM_ERROR:
					Toast.makeText(context, ResourceUtil.getStringId(context, "system_error"), Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		};
		titleText = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		titleText.setText(ResourceUtil.getStringId(context, "forget_passwordstepone_title"));
		backIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
		phoneText = (TextView) findViewById(ResourceUtil.getId(context, "tv_phone_num"));
		phoneText.setText(phoneNo);
		sendButton = (Button) findViewById(ResourceUtil.getId(context, "send_message"));
		confirmButton = (Button) findViewById(ResourceUtil.getId(context, "btnConfirm"));
		confirmButton.setEnabled(false);
		codeInput = (EditText) findViewById(ResourceUtil.getId(context, "et_message"));
		codeInput.setEnabled(false);

		hintText = (TextView) findViewById(ResourceUtil.getId(context, "messageHint"));

		backIcon.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		layout = (LinearLayout) findViewById(ResourceUtil.getId(context, "layout"));
		// Touching the blank layout hides the keyboard for whichever view has focus; returning
		// true consumes the touch.
		layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击空白处收起软键盘
				View current = getCurrentFocus();
				if (current != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(current.getWindowToken(), 0);
				}

				return true;
			}
		});
		underline = findViewById(ResourceUtil.getId(context, "underline"));
		// The underline takes the theme color while the code field has focus and grey otherwise.
		codeInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					underline.setBackgroundResource(ResourceUtil.getColorId(context, "grey_line"));
				} else {
					underline.setBackgroundResource(ResourceUtil.getColorId(context, "main_theme_color"));
				}
			}
		});
		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a length of exactly six prepares a request: after "12345" confirm stays
				// disabled, and the sixth digit builds a signed request and enables confirm. Any
				// other length disables confirm and hides the hint.
				if (s.length() == 6) {
					verifyNonce = RandomUtil.randomString(20); // 随机串,每次请求唯一

                    // 创建请求参数
                    VerifySmsParams verifyParams = new VerifySmsParams();
                    verifyParams.setDigestAlg("MD5");
                    verifyParams.setNonce(verifyNonce);
                    verifyParams.setPhoneNo(phoneNo);
                    verifyParams.setVerifyCode(String.valueOf(s));
                    // 签名
                    String verifSign = ParamsUtil.toParamString(verifyParams);
                    String signMd5Key = KeyProvider.getSignKey();
                    verifSign = SignUtil.sign(verifSign, signMd5Key);
                    verifyParams.setSign(verifSign);
                    validateRequest = "xml=" + BeanXmlSerializer.toXml(verifyParams);
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
					hintText.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Shows the "code sent" message centered on screen instead of in the default toast position.
	 */
	protected void showToast() {
		Toast toast = Toast.makeText(context, ResourceUtil.getStringId(context, "forget_passwordstepone_toast1"),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) { // 标题栏返回按钮
			finish();
		} else if (v.getId() == ResourceUtil.getId(context, "send_message")) { // 发送短信
            // 创建请求参数实体
            SendSmsParams sendParams = new SendSmsParams();
            // A new nonce on every tap replaces the previous one, so only the reply to the latest
            // send can pass the nonce check.
            sendNonce = RandomUtil.randomString(20); // 随机串,每次请求唯一
            sendParams.setNonce(sendNonce);
            sendParams.setPhoneNo(phoneNo);
            sendParams.setDigestAlg("MD5");
            // 签名
            String sign = ParamsUtil.toParamString(sendParams);
            String signKey = KeyProvider.getSignKey();
            sign = SignUtil.sign(sign, signKey);
            sendParams.setSign(sign);

            try {
                // No loading dialog is shown for sending; if building the request throws
                // SdkException, the error is only logged and nothing changes on screen.
                HttpUtil.asyncRequest("xml=" + BeanXmlSerializer.toXml(sendParams), sendUrl, MSG_SEND_CODE, handler);

			} catch (SdkException e) {
				Log.e(ForgetPasswordStepOneActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
			}
		} else if (v.getId() == ResourceUtil.getId(context, "btnConfirm")) {
			try {// 验证短信验证码，进入下一界面
				// The dialog is shown before the request; the handler dismisses it, and the catch
				// block dismisses it if the request could not be started.
				loadingDialog.show(ResourceUtil.getStringId(context, "app_progress_msg"));
				HttpUtil.asyncRequest(validateRequest, validateUrl, MSG_VERIFY_CODE, handler);
			} catch (SdkException e) {
				loadingDialog.dismiss();
				Log.e(ForgetPasswordStepOneActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
			}
		}
	}
}
