/*
 * Runs the confirm step shared by the third-party pay types. sendConfirmRequest posts a signed
 * confirm XML, and the reply reaches the handler as message 8. handleSdkAddr then verifies it and
 * hands the returned sdkAddr to the subclass's startPay. For the "wechatpay" type the handler
 * itself is also passed on: message 1 then shows a confirm dialog whose action sends a signed
 * result query, and the reply comes back as message 4 for handleResponse. Failure messages and
 * exceptions send a result record with empty order fields. All branches read and write the static
 * SdkConfig.resultCode and resultMessage.
 */
package com.cmcc.migupaysdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cmcc.migupaysdk.PayResultDispatcher;
import com.cmcc.migupaysdk.SdkConfig;
import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayConfirmParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXmlParams;
import com.cmcc.migupaysdk.exception.PayFailureException;
import com.cmcc.migupaysdk.exception.PaySdkException;
import com.cmcc.migupaysdk.exception.SdkException;
import com.cmcc.migupaysdk.widget.WechatPayConfirmDialog;
import com.cmcc.util.BeanXmlSerializer;
import com.cmcc.util.HttpUtil;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.ParamsUtil;
import com.cmcc.util.RandomUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SignUtil;
import com.cmcc.util.UrlUtil;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * 向第三方支付接口发送请求
 * 
 *
 */
public abstract class BasePayConfirm {
	/**
	 * A single record reused by every handler branch and by handleResponse. Each branch sets the
	 * fields it sends on top of whatever earlier branches left. It starts as ten empty strings.
	 */
	private PayResultXmlParams payResult = new PayResultXmlParams("", "", "", "", "", "", "", "", "", "");
	
	protected Context context;
	private String payType;
	/**
	 * Set only by handleSdkAddr, after the confirm response passes the code and sign checks.
	 */
	private String sdkAddr; // 从归集接口得到的签名数据
	/**
	 * Generated in the dialog action, then compared with the nonce echoed back in the query
	 * response. Message 4 must therefore follow that action, because handleResponse calls equals
	 * on this field.
	 */
	private String nonce; // 随机生成的nonce，与orderid一起用md5摘要算法生成sign，用于生成查询地址
	
	protected PayRequestParams payRequestParams;
	protected PayAskResponseParams payAskResponseParams;
	/**
	 * Holds the raw "code" from the query response, kept apart from the mapped
	 * SdkConfig.resultCode that is sent out.
	 */
	private String resultCode;
	
	private PayResultDispatcher payResultSender = PayResultDispatcher.getInstance();

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * instances must be built on a thread that has one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1: // 微信安装检查通过
				WechatPayConfirmDialog wechatPayConfirmDialog;
				wechatPayConfirmDialog = new WechatPayConfirmDialog(context);
				wechatPayConfirmDialog.setListener(new WechatPayConfirmDialog.ActionListener() {
					@Override
					public void onAction() {
						// Unlike sendConfirmRequest, this path always reloads the host, and it
						// draws a fresh 20-character nonce for each query.
						SdkConfig.baseUrl = UrlUtil.getUrlHost(context);
						
						nonce = RandomUtil.randomString(20);
						
						StringBuilder url = new StringBuilder();
						url.append(SdkConfig.baseUrl);
						url.append("/pay/wxsafe/query_result.xml?orderid=");
						url.append(payAskResponseParams.getOrderId());
						url.append("&nonce=");
						url.append(nonce);
						url.append("&digestAlg=MD5");
						url.append("&sign=");
						// The digest input is "nonce=<nonce>&orderid=<orderId>" with the sign key
						// appended directly, with no separator. For nonce "abc" and order "42" it
						// is "nonce=abc&orderid=42" followed by the key.
						StringBuilder s = new StringBuilder();
						s.append("nonce=").append(nonce)
								.append("&orderid=")
								.append(payAskResponseParams.getOrderId())
								.append(KeyProvider.getSignKey());
						url.append(SignUtil.digest(s.toString()));
						try {
							// No body is sent. The reply returns to this same handler as message
							// 4. If the call throws, the error is only logged and no result is
							// sent.
							HttpUtil.asyncRequestWithContext(context, 0, null, url.toString(), 4, handler);
						} catch (SdkException e) {
							Log.e("BasePayConfirmThread", e.getLocalizedMessage(), e);
						}
					}
				});
				wechatPayConfirmDialog.show();
				break;
				
			case 4: // 向支付接口发送查询 得到响应结束交易
				handleResponse((String) msg.obj);
				break;
				
			case 5: // 微信安装检查未通过
				// The cast requires an Activity context. The progress dialog is dismissed only
				// when that activity is a PayTypeActivity.
				Toast.makeText(getContext(), ResourceUtil.getStringId(context, "sdk_install_wechat"), Toast.LENGTH_LONG).show();
				Activity at = (Activity) getContext();
				if (at instanceof PayTypeActivity) {
					((PayTypeActivity) getContext()).dismissProgressDialog();
				}
				break;
				
			case 8:// 向归集接口发送确认支付请求，得到响应后 向支付端发送确认支付请求
				try {
					// The two exceptions report differently. PaySdkException overwrites SdkConfig
					// with "9000", replacing the "9104" that handleSdkAddr sets on a failed sign.
					// PayFailureException keeps the server code and message that handleSdkAddr
					// copied in.
					handleSdkAddr((String) msg.obj);
				} catch (PaySdkException e) {
					Log.e("BasePayConfirmThread", e.getLocalizedMessage(), e);
					
					SdkConfig.resultCode = "9000";
					SdkConfig.resultMessage = "";
					payResult.setOrderId("");
					payResult.setTransactionID("");
					payResult.setOrderResult("0");
					payResult.setCode(SdkConfig.resultCode);
					payResult.setBizEXT(payRequestParams.getBizEXT());
					payResult.setMessage(SdkConfig.resultMessage);
					payResult.setOtherType("");
					payResult.setTotalPrice("");
					payResult.setOtherPrice("");
					PayResultDispatcher payResultSender = PayResultDispatcher.getInstance();
					payResultSender.sendPayResult(context, payResult);
				} catch (PayFailureException e) {
					payResult.setOrderId("");
					payResult.setTransactionID("");
					payResult.setOrderResult("0");
					payResult.setCode(SdkConfig.resultCode);
					payResult.setBizEXT(payRequestParams.getBizEXT());
					payResult.setMessage(SdkConfig.resultMessage);
					payResult.setOtherType("");
					payResult.setTotalPrice("");
					payResult.setOtherPrice("");
					PayResultDispatcher payResultSender = PayResultDispatcher.getInstance();
					payResultSender.sendPayResult(context, payResult);
					Log.e("BasePayConfirmThread", e.getLocalizedMessage(), e);
				}
				break;
				
			// Sends a failure with code "9000" and an empty message.
			case 9998:
				SdkConfig.resultCode = "9000";
				SdkConfig.resultMessage = "";
				payResult.setOrderId("");
				payResult.setTransactionID("");
				payResult.setOrderResult("0");
				payResult.setCode(SdkConfig.resultCode);
				payResult.setBizEXT(payRequestParams.getBizEXT());
				payResult.setMessage(SdkConfig.resultMessage);
				payResult.setOtherType("");
				payResult.setTotalPrice("");
				payResult.setOtherPrice("");
				PayResultDispatcher payResultSender = PayResultDispatcher.getInstance();
				payResultSender.sendPayResult(context, payResult);
				break;
				
			case 9999:
				// Reports a network connection error with code "7002".
				SdkConfig.resultCode = "7002";
				SdkConfig.resultMessage = "网络连接出错";
				payResult.setOrderId("");
				payResult.setTransactionID("");
				payResult.setOrderResult("0");
				payResult.setCode(SdkConfig.resultCode);
				payResult.setBizEXT(payRequestParams.getBizEXT());
				payResult.setMessage(SdkConfig.resultMessage);
				payResult.setOtherType("");
				payResult.setTotalPrice("");
				payResult.setOtherPrice("");
				PayResultDispatcher payResultSender2 = PayResultDispatcher.getInstance();
				payResultSender2.sendPayResult(context, payResult);
				break;
				
			// Sends whatever SdkConfig.resultCode and resultMessage already hold, without changing
			// them.
			case 10:
				payResult.setOrderId("");
				payResult.setTransactionID("");
				payResult.setOrderResult("0");
				payResult.setCode(SdkConfig.resultCode);
				payResult.setBizEXT(payRequestParams.getBizEXT());
				payResult.setMessage(SdkConfig.resultMessage);
				payResult.setOtherType("");
				payResult.setTotalPrice("");
				payResult.setOtherPrice("");
				PayResultDispatcher payResultSender1 = PayResultDispatcher.getInstance();
				payResultSender1.sendPayResult(context, payResult);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * payType becomes the confirm request's action. handleSdkAddr also uses it to decide whether
	 * startPay receives the handler.
	 */
	public BasePayConfirm(Context context, String payType, PayRequestParams payRequestParams,
			PayAskResponseParams payAskResponseParams) {
		this.context = context;
		this.payType = payType;

		this.payRequestParams = payRequestParams;
		this.payAskResponseParams = payAskResponseParams;
	}

	
	/**
	 * Called with the sdkAddr from the confirm response. handler is this class's handler for
	 * "wechatpay" and null for every other type.
	 */
	public abstract void startPay(String sdkAddr, Handler handler);
	
	public final Context getContext() {
		return this.context;
	}
	
	/**
	 * 发送确认支付请求
	 */
	public final void sendConfirmRequest() {
		PayConfirmParams payConfirmParams = new PayConfirmParams();
		payConfirmParams.setAction(payType);
		payConfirmParams.setDigestAlg("");
		payConfirmParams.setNav("sdk");
		payConfirmParams.setOrderId(payAskResponseParams.getOrderId());
		// The sign is computed from the parameter string before setSign runs, so the sign field is
		// not part of its own input.
		String sign = SignUtil.sign(ParamsUtil.toParamString(payConfirmParams), KeyProvider.getSignKey());
		payConfirmParams.setSign(sign);

		String confirmXml = "xml=" + BeanXmlSerializer.toXml(payConfirmParams);
		
		if(SdkConfig.baseUrl == null) {
			SdkConfig.baseUrl = UrlUtil.getUrlHost(context);
		}
		
		StringBuilder url = new StringBuilder();
		url.append(SdkConfig.baseUrl).append("/pay/confirm/other.html");
		
		try {
			HttpUtil.asyncRequestWithContext(context, 1, confirmXml, url.toString(), 8, handler);
		} catch (SdkException e) {
			Log.e("BasePayConfirmThread", e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * 处理确认支付的响应，得到sdkAddr后开始支付
	 * 
	 * @param resp
	 */
	protected final void handleSdkAddr(String resp) throws PayFailureException, PaySdkException {
		try {
			HashMap<String, String> map = (HashMap<String, String>) SignUtil.parseXml(resp);

			if (TextUtils.equals(map.get("code"), "200")) {
				boolean isVerify = SignUtil.verifySign(map, KeyProvider.getSignKey());

				if(isVerify){
					sdkAddr = map.get("sdkAddr");
					// 微信支付单独加上一步确认安装微信的操作
					if("wechatpay".equals(payType)){
						startPay(sdkAddr, handler);
					}else{
						startPay(sdkAddr, null);
					}
					
				}else{
					SdkConfig.resultCode = "9104";
					SdkConfig.resultMessage = "";
					throw new PaySdkException("");
				}
			} else {
				SdkConfig.resultCode = map.get("code");
				SdkConfig.resultMessage = map.get("message");
				throw new PayFailureException(resp);
			}
		} catch (XmlPullParserException e) {
			Log.e("BasePayConfirmThread", e.getLocalizedMessage(), e);
			throw new PaySdkException("");
		} catch (IOException e) {
			Log.e("BasePayConfirmThread", e.getLocalizedMessage(), e);
			throw new PaySdkException("");
		}
	}

	/**
	 * 处理支付结果
	 * 
	 * @param resp
	 */
	protected final void handleResponse(String resp) {
		try {
			HashMap<String, String> map = (HashMap<String, String>) SignUtil.parseXml(resp);
			
			resultCode = map.get("code");
			// The 500 branch reads this server message. "".equals(null) is false, so a missing
			// message maps to "4000", not to cancelled.
			SdkConfig.resultMessage = map.get("message");
			String echoNonce = map.get("nonce");
			if (nonce.equals(echoNonce)) {
				boolean verifyResult = SignUtil.verifySign(map, KeyProvider.getSignKey());
				if(verifyResult) {
					if ("200".equals(resultCode)) {
						payResult.setOrderResult("1");
						SdkConfig.resultCode = "200";
						SdkConfig.resultMessage = "";
					} else if ("500".equals(resultCode)) {
						String message = SdkConfig.resultMessage;
						if("".equals(message)){
							payResult.setOrderResult("2");
							SdkConfig.resultCode = "6001";
							SdkConfig.resultMessage = "用户中途取消";
						}else{
							payResult.setOrderResult("0");
							SdkConfig.resultCode = "4000";
							SdkConfig.resultMessage = "";
						}
					} else {
						payResult.setOrderResult("0");
						Toast.makeText(context, map.get("message"), Toast.LENGTH_SHORT).show();
						SdkConfig.resultCode = "9104";
						SdkConfig.resultMessage = "";
					}
				} else {
					payResult.setOrderResult("0");
					Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
					SdkConfig.resultCode = "9104";
					SdkConfig.resultMessage = "";
				}
			} else {
				payResult.setOrderResult("0");
				Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
				SdkConfig.resultCode = "9104";
				SdkConfig.resultMessage = "";
			}
			
			payResult.setOrderId(payAskResponseParams.getOrderId());
			payResult.setTransactionID(payRequestParams.getTransactionId());
			payResult.setCode(SdkConfig.resultCode);
			payResult.setMessage(SdkConfig.resultMessage);
			payResult.setBizEXT(payRequestParams.getBizEXT());
			// otherType "4" tags this record as a query-based result. As in AlipayPay, the total
			// price fills both price fields.
			payResult.setOtherType("4");
			payResult.setTotalPrice(payRequestParams.getTotalPrice());
			payResult.setOtherPrice(payRequestParams.getTotalPrice());
			payResultSender.sendPayResult(context, payResult);
		} catch (XmlPullParserException e) {
			Log.e("BasePayConfirmThread", e.getLocalizedMessage(), e);
		} catch (IOException e) {
			Log.e("BasePayConfirmThread", e.getLocalizedMessage(), e);
		}
	}

}
