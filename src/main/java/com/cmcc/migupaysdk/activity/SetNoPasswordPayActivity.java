/*
 * Shows the password-free payment setting for the user in the "passId" extra and lets the user
 * switch it on or off. onCreate shows a loading dialog, and queryPayStatus then posts a signed XML
 * request that carries a new nonce. The handler accepts a reply only when it echoes that nonce and
 * has a valid signature, and it then sets isPasswordFree, limitAmount and the visible rows. A
 * touch on the switch opens a password dialog, and only a verified password starts a
 * PasswordLimitTask that enables ("1") or disables ("2") the feature, flipping the local state on
 * success.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.Constants;
import com.cmcc.migupaysdk.bean.QueryPayUserInfo;
import com.cmcc.migupaysdk.exception.SdkException;
import com.cmcc.migupaysdk.widget.ConfirmPasswordDialog;
import com.cmcc.migupaysdk.widget.SlideSwitch;
import com.cmcc.util.AesUtil;
import com.cmcc.util.BeanXmlSerializer;
import com.cmcc.util.HttpUtil;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.LoadingDialog;
import com.cmcc.util.ParamsUtil;
import com.cmcc.util.PasswordLimitTask;
import com.cmcc.util.RandomUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SignUtil;
import com.cmcc.util.UrlUtil;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class SetNoPasswordPayActivity extends BaseActivity implements View.OnClickListener {
	Context context;
	private ImageView titleBackIcon;
	private TextView titleText;
	private LinearLayout successLayout;
	private Button confirmButton;
	private final String userPayTypeAction = "getUserPayType";
	/**
	 * Passed to the async request as its request type.
	 */
	private final int queryType = 1;// 查询免密详情
	private TextView amountText;
	RelativeLayout limitLayout;
	View dividerLine;
	private Handler handler;
	LoadingDialog loadingDialog;
	String passId;// 统一UID
	public SlideSwitch slideSwitch;// 免密开关
	/**
	 * Stays false until a verified query reply says type "1", and it decides which set type a
	 * toggle sends.
	 */
	Boolean isPasswordFree = false;// 是否开通
	TextView hintText;
	/**
	 * Set to true by any query failure, and nothing in this class clears it; once true, the touch
	 * listener swallows every touch, so the switch can no longer be toggled.
	 */
	Boolean hasError = false;
	ConfirmPasswordDialog verifyDialog;
	/**
	 * Created fresh by each queryPayStatus call before the request goes out, so it is set by the
	 * time the reply is compared against it.
	 */
	String nonce;
	/**
	 * Defaults to 500 until the server reply or onNewIntent replaces it; -1 means unlimited.
	 */
	int limitAmount = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceUtil.getLayoutId(context,
				"activity_set_password_success"));
		successLayout = (LinearLayout) findViewById(ResourceUtil.getId(context,
				"ll_set_password_success"));
		confirmButton = (Button) findViewById(ResourceUtil.getId(context,
				"btn_confirm"));
		titleText = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_title_name"));
		titleBackIcon = (ImageView) findViewById(ResourceUtil.getId(context,
				"iv_title_back"));
		limitLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context,
				"rl_no_password_pay_limit"));
		amountText = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_no_password_pay_amount"));
		slideSwitch = (SlideSwitch) findViewById(ResourceUtil.getId(context,
				"switchbutton"));
		dividerLine = findViewById(ResourceUtil.getId(context,
				"v_divider_line"));
		hintText = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_no_password_pay_hint"));

		// Every message the handler receives dismisses this dialog first, so success, network
		// error and system error all close it.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show(ResourceUtil
				.getStringId(context, "app_progress_msg"));
		passId = getIntent().getStringExtra("passId");

		// Must exist before queryPayStatus runs below, because the request is given this handler
		// to post its result to.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadingDialog.dismiss();
				switch (msg.what) {
				case 1:
					// The reply body arrives as a String in msg.obj.
					String resultString = (String) msg.obj;
					try {
						// Any code other than "200" skips the update and falls through to showing
						// the switch with the default off state.
						if ("200".equals(SignUtil.parseXml(resultString).get("code"))) {
							// 先验证业务结果数据的正确性
							Map<String, String> map = SignUtil.parseXml(resultString);
							String nonceBack = map.get("nonce");
							// The echoed nonce ties the reply to this request, and the signature
							// is checked with the sign key; if either check fails, state and views
							// stay at their defaults.
							if (nonce.equals(nonceBack) && SignUtil.verifySign(map,
									KeyProvider.getSignKey())) {
								if ("1".equals(map.get("type"))) {

									//免密支付
									isPasswordFree = true;
									// The switch is always given the inverse of isPasswordFree,
									// here and in every later update.
									slideSwitch.setSwitchState(!isPasswordFree);
									// An unlimited quota is stored as -1, which showLimitAmount
									// displays as unlimited; otherwise the text is parsed, so
									// "1000" becomes 1000.
									if("true".equals(map.get("isInfinite")))
									{
										limitAmount = -1;
									}
									else
									{
										limitAmount = Integer.parseInt(map.get("limitAmount"));
									}
									showLimitAmount(limitAmount);
									limitLayout.setVisibility(View.VISIBLE);
									dividerLine.setVisibility(View.VISIBLE);
									hintText.setText(ResourceUtil.getStringId(
											context, "setnopasswordpay_tv3"));
								} else if ("2".equals(map.get("type"))) {
									isPasswordFree = false;
									slideSwitch.setSwitchState(!isPasswordFree);
									// 非免密支付
									limitLayout.setVisibility(View.GONE);
									dividerLine.setVisibility(View.GONE);
									hintText.setText(ResourceUtil.getStringId(
											context, "setnopasswordpay_tv1"));
								}
								slideSwitch.setVisibility(View.VISIBLE);
							}
						}
						// Reached on every non-exception path of case 1, because the switch starts
						// INVISIBLE and must appear even when the reply was rejected.
						slideSwitch.setVisibility(View.VISIBLE);
					} catch (XmlPullParserException e) {
						Log.e("SetNoPasswordPayActivity",
								e.getLocalizedMessage(), e);
						slideSwitch.setVisibility(View.VISIBLE);
						Toast.makeText(context, ResourceUtil.getStringId(context,
								"system_error"), Toast.LENGTH_SHORT).show();
						hasError = true;
					} catch (IOException e) {
						Log.e("SetNoPasswordPayActivity",
								e.getLocalizedMessage(), e);
						slideSwitch.setVisibility(View.VISIBLE);
						Toast.makeText(context, ResourceUtil.getStringId(context,
								"system_error"), Toast.LENGTH_SHORT).show();
						hasError = true;
					}
					break;
				// Network and system errors both reveal the switch but set hasError, so later
				// touches are ignored.
				case Constants.NETERROR:
					slideSwitch.setVisibility(View.VISIBLE);
					Toast.makeText(context, ResourceUtil.getStringId(context,
							"net_error"), Toast.LENGTH_SHORT).show();
					hasError = true;
					break;
				case Constants.SYSTEM_ERROR:
					slideSwitch.setVisibility(View.VISIBLE);
					Toast.makeText(context, ResourceUtil.getStringId(context,
							"system_error"), Toast.LENGTH_SHORT).show();
					hasError = true;
					break;
				default:
					break;
				}
			}
		};

		// The layout is shared with the post-password-setup screen, so its success area and
		// confirm button are hidden here.
		successLayout.setVisibility(View.GONE);
		confirmButton.setVisibility(View.GONE);
		
		queryPayStatus();

		titleText.setText(ResourceUtil.getStringId(context,
				"setnopasswordpay_title"));
		titleBackIcon.setOnClickListener(this);
		// Hidden until the handler gets a reply or error; the request is asynchronous, so the
		// handler runs after onCreate returns and this line always takes effect first.
		slideSwitch.setVisibility(View.INVISIBLE);

		slideSwitch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// UP is consumed, moves and other actions pass through, and only DOWN opens the
				// dialog, so one tap opens one dialog.
				if (action == MotionEvent.ACTION_UP) {
					return true;
				}

				if (hasError) {
					return true;
				}
				if (action != MotionEvent.ACTION_DOWN) {
					return false;
				}
				verifyDialog = new ConfirmPasswordDialog(context,
						passId,
						new ConfirmPasswordDialog.VerifyListener() {
							@Override
							public void onVerified(boolean success) {
								if (success) {
									// Enabling sends type "1" with the current limitAmount, and
									// disabling sends "2" with it.
									if (!isPasswordFree) {
										// 设置免密
										new PasswordLimitTask(
												context,
												passId,
												limitAmount,
												"1",
												new PasswordLimitTask.SetLimitListener() {
													@Override
													public void onSuccess() {
														// State flips only after the server confirms, and
														// the views are then redrawn from the new value.
														isPasswordFree = !isPasswordFree;
														slideSwitch
																.setSwitchState(!isPasswordFree);
														if (isPasswordFree) {
															limitLayout
																	.setVisibility(View.VISIBLE);
															hintText.setText(ResourceUtil
																	.getStringId(
																			context,
																			"setnopasswordpay_tv3"));
															dividerLine
														   	.setVisibility(View.VISIBLE);
														} else {
															limitLayout
																	.setVisibility(View.GONE);
															hintText.setText(ResourceUtil
																	.getStringId(
																			context,
																			"setnopasswordpay_tv1"));
															dividerLine
														   	.setVisibility(View.GONE);
														}
													}

													@Override
													public void onFailure() {
														// On failure the state and views stay unchanged and
														// only a fixed toast is shown.
														Toast.makeText(
																context,
																"验签失败",
																Toast.LENGTH_SHORT)
																.show();
													}
												}).send();
									} else {

										//关闭免密
										new PasswordLimitTask(
												context,
												passId,
												limitAmount,
												"2",
												new PasswordLimitTask.SetLimitListener() {
													@Override
													public void onSuccess() {
														isPasswordFree = !isPasswordFree;
														slideSwitch
																.setSwitchState(!isPasswordFree);
														if (isPasswordFree) {
															limitLayout
																	.setVisibility(View.VISIBLE);
															hintText.setText(ResourceUtil
																	.getStringId(
																			context,
																			"setnopasswordpay_tv3"));
															dividerLine
														   	.setVisibility(View.VISIBLE);
														} else {
															limitLayout
																	.setVisibility(View.GONE);
															hintText.setText(ResourceUtil
																	.getStringId(
																			context,
																			"setnopasswordpay_tv1"));
															dividerLine
														   	.setVisibility(View.GONE);
														}
													}

													@Override
													public void onFailure() {
														Toast.makeText(
																context,
																"验签失败",
																Toast.LENGTH_SHORT)
																.show();
													}
												}).send();
									}

								}
							}
						});
				
				// Clears the window background so only the dialog's own layout is visible.
				verifyDialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				verifyDialog.show();
				return false;
			}
		});

		limitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent limitIntent = new Intent(context,
						NoPasswordPayLimitActivity.class);
				// The same key is written again below, so the limit screen receives the passId
				// field value.
				limitIntent.putExtra("passId", getIntent()
						.getStringExtra("passId"));
				limitIntent.putExtra("limitamount", limitAmount);
				limitIntent.putExtra("passId", passId);
				startActivity(limitIntent);

			}

		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra falls back to 500.
		limitAmount = intent.getIntExtra("limitamount", 500);
		showLimitAmount(limitAmount);
	}

	/**
	 * Shows text only for 500, 1000, 5000, 10000 and -1; any other value, such as 2000, leaves the
	 * previous text in place.
	 */
	public final void showLimitAmount(int limitAmount) {
		switch (limitAmount) {
		case 500:
			amountText.setText(ResourceUtil.getStringId(context,
					"no_password_pay_amount_500"));
			break;
		case 1000:
			amountText.setText(ResourceUtil.getStringId(context,
					"no_password_pay_amount_1000"));
			break;
		case 5000:
			amountText.setText(ResourceUtil.getStringId(context,
					"no_password_pay_amount_5000"));
			break;
		case 10000:
			amountText.setText(ResourceUtil.getStringId(context,
					"no_password_pay_amount_10000"));
			break;
		case -1:
			amountText.setText(ResourceUtil.getStringId(context,
					"no_password_pay_amount_unlimited"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {// 后退事件
			finish();
		}
	}

	/** 查询免密详情 */
	private void queryPayStatus() {

		// Builds the request: MD5 as digest name, a 20-character nonce, and passId AES-ECB
		// encrypted to hex. The parameter string is signed before setSign, so the signature does
		// not cover itself, and the bean is then sent as the form field "xml".
		try {
			QueryPayUserInfo userInfo = new QueryPayUserInfo();
			userInfo.setDigestAlg("MD5");

			nonce = RandomUtil.randomString(20);
			userInfo.setNonce(nonce);
			userInfo.setIDValue(AesUtil.encryptEcbHex(passId.getBytes(), KeyProvider.getEncryptKey()));
			String param = ParamsUtil
					.toParamString(userInfo);
			String sign = SignUtil.sign(param, KeyProvider.getSignKey());
			userInfo.setSign(sign);
			String postdata = "xml=" + BeanXmlSerializer.toXml(userInfo);

			HttpUtil.asyncRequestWithContext(context,
					1, postdata,
					UrlUtil.getUrlHost(context)
							+ "/query/queryFreeLimit.do", queryType,
					handler);
		} catch (SdkException e) {
			// Failures are only logged and no message reaches the handler, so the loading dialog
			// stays up and the switch stays invisible.
			Log.e("SetNoPasswordPayActivity", e.getLocalizedMessage(), e);
		} catch (Exception e) {
			Log.e("SetNoPasswordPayActivity", e.getLocalizedMessage(), e);
		}
	}
	
	
}
