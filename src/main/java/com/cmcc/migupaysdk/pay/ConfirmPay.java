/*
 * Starts a payment. The constructor stores the host and order XML and registers the caller with
 * PayResultDispatcher. goToPay posts the order to the ask endpoint, and the reply reaches the
 * handler as message 8. handleAskResponse fills both parameter beans, verifies the reply's sign
 * and reads idEXT from the order XML. "1", "2" and "4" select CmPay, AlipayPay and WechatPay,
 * which continue with sendConfirmRequest. A missing or other value opens PayTypeActivity. Failures
 * are reported as results with empty order fields.
 */
package com.cmcc.migupaysdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcc.migupaysdk.PayResultDispatcher;
import com.cmcc.migupaysdk.SdkConfig;
import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXmlParams;
import com.cmcc.migupaysdk.exception.PayFailureException;
import com.cmcc.migupaysdk.exception.PaySdkException;
import com.cmcc.util.HttpUtil;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.LoadingDialog;
import com.cmcc.util.LogUtil;
import com.cmcc.util.ParamsUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SignUtil;
import com.cmcc.util.UrlUtil;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * 发送一次支付请求
 * 
 *
 */
public class ConfirmPay {
	
	private Context context;
	private String urlHost;
	private LoadingDialog progressDialog;
	private String requestXml;
	/**
	 * Copied as the string "true" or "false" into payRequestParams once the ask response succeeds.
	 */
	private boolean phonePayNeeded = true;
	/**
	 * Both beans stay as freshly constructed until handleAskResponse fills them from the ask
	 * response and the order XML.
	 */
	private PayRequestParams payRequestParams = new PayRequestParams();
	private PayAskResponseParams payAskResponseParams = new PayAskResponseParams();
	private String signResponse;
	

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading dialog is dismissed for every message, including unhandled what values,
			// before the switch.
			progressDialog.dismiss();
			switch (msg.what) {
			case 8:// 获得响应 向归集接口发送 确认支付
				signResponse = (String) msg.obj;
				try {
					handleAskResponse(signResponse);
				} catch (PaySdkException e) {
					LogUtil.error(e.getLocalizedMessage(), e);
					// Overrides any "9104" set by handleAskResponse. The PayFailureException
					// branch instead keeps the server's code and message.
					SdkConfig.resultCode = "9000";
					SdkConfig.resultMessage = "";
					sendFailureResult();
				} catch (PayFailureException e) {
					sendFailureResult();
					LogUtil.error(e.getLocalizedMessage(), e);
				}
				break;
				
			case 9998:
				SdkConfig.resultCode = "9000";
				SdkConfig.resultMessage = "";
				PayResultXmlParams payResult = new PayResultXmlParams();
				payResult.setOrderId("");
				payResult.setTransactionID("");
				payResult.setOrderResult("0");
				payResult.setCode(SdkConfig.resultCode);
				payResult.setMessage(SdkConfig.resultMessage);
				payResult.setOtherType("");
				payResult.setBizEXT(payRequestParams.getBizEXT());
				payResult.setTotalPrice("");
				payResult.setOtherPrice("");
				PayResultDispatcher payResultSender = PayResultDispatcher.getInstance();
				payResultSender.sendPayResult(context, payResult);
				break;
                    
			case 9999:
				SdkConfig.resultCode = "7002";
				SdkConfig.resultMessage = "网络连接出错";
				PayResultXmlParams payResult1 = new PayResultXmlParams();
				payResult1.setOrderId("");
				payResult1.setTransactionID("");
				payResult1.setOrderResult("0");
				payResult1.setCode(SdkConfig.resultCode);
				payResult1.setMessage(SdkConfig.resultMessage);
				payResult1.setOtherType("");
				payResult1.setBizEXT(payRequestParams.getBizEXT());
				payResult1.setTotalPrice("");
				payResult1.setOtherPrice("");
				PayResultDispatcher payResultSender1 = PayResultDispatcher.getInstance();
				payResultSender1.sendPayResult(context, payResult1);
				 break;
				
			default:
				break;
			}

		}
	};
	
	
	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文对象
	 * @deprecated 请使用ConfirmPay(Context, String, String, boolean)构造函数
	 */
	@Deprecated
	public ConfirmPay(Context context, String urlHost, String order) {
		this.context = context;
		this.urlHost = urlHost;
		UrlUtil.setUrlHost(context, urlHost);
		PayResultDispatcher.getInstance().setCaller(context);
		this.phonePayNeeded = true;
		requestXml = order;
		progressDialog = new LoadingDialog(context);
	}
	/**
	 * 初始化
	 * 
	 * @param context 上下文对象
	 * @param urlHost 测试地址或正式地址
	 * @param orderInfo 支付参数
	 * @param isPhonePayNeeded 是否允许话费支付
	 */
	public ConfirmPay(Context context, String urlHost, String orderInfo, boolean isPhonePayNeeded) {
		this.context = context;
		this.urlHost = urlHost;
		// goToPay later reads the host back through UrlUtil.getUrlHost(context), not through the
		// urlHost field.
		UrlUtil.setUrlHost(context, urlHost);
		PayResultDispatcher.getInstance().setCaller(context);
		this.requestXml = orderInfo;
		this.phonePayNeeded = isPhonePayNeeded;
		progressDialog = new LoadingDialog(context);
	}
	
	/**
	 * 跳转到相应页面支付
	 */
	public void goToPay() {
		SdkConfig.baseUrl = UrlUtil.getUrlHost(context);
		progressDialog.show(ResourceUtil.getStringId(context, "app_progress_msg"));
		try {
			StringBuilder url = new StringBuilder();
			url.append(SdkConfig.baseUrl).append("/pay/ask-for.html");
			String xml = requestXml;
			StringBuilder req = new StringBuilder();
			req.append("xml=").append(xml).append("&nav=sdk");
			HttpUtil.asyncRequest(req.toString(), url.toString(), 8, handler);
		} catch (Exception e) {
			LogUtil.error(e.getLocalizedMessage(), e);
			return;
		}
	}

	/**
	 * 处理支付询问的响应，验签通过后按支付方式继续支付
	 * 
	 * @param response
	 */
	private void handleAskResponse(String response) throws PaySdkException, PayFailureException {
		try {
			HashMap<String, String> verifyMap = (HashMap<String, String>) SignUtil.parseXml(response);

			// The ask bean is filled before the code check, so it holds server fields even when
			// the code is not "200".
			ParamsUtil.mapToBean(payAskResponseParams, verifyMap);

			if (TextUtils.equals(verifyMap.get("code"), "200")) {
				HashMap<String, String> map = (HashMap<String, String>) SignUtil.parseXml(requestXml);
				ParamsUtil.mapToBean(payRequestParams, map);
				// Only this success path fills payRequestParams from the order XML.
				payRequestParams.setIsPhonePayNeeded(String.valueOf(phonePayNeeded));

				boolean isVerifyPass = SignUtil.verifySign(verifyMap, KeyProvider.getSignKey());
				
				if(isVerifyPass){
					Intent it;
					// A null idEXT opens PayTypeActivity with the raw response as "signResponse".
					// An unknown value such as "3" opens it without that extra.
					String payType = SignUtil.parseXml(requestXml).get("idEXT");
					if(payType == null){
						it = new Intent(context, PayTypeActivity.class);
						it.putExtra("urlHost", urlHost);
						it.putExtra("entrance_type", 4);
						it.putExtra("payRequestParams", payRequestParams);
						it.putExtra("payAskResponseParams", payAskResponseParams);
						it.putExtra("signResponse", response);
						context.startActivity(it);
						return;
					}
					
					if ("1".equals(payType)) {
						CmPay pay = new CmPay(context, payRequestParams, payAskResponseParams);
						pay.sendConfirmRequest();
					} else if ("2".equals(payType)) {
						AlipayPay pay = new AlipayPay(context, payRequestParams, payAskResponseParams);
						pay.sendConfirmRequest();
					} else if ("4".equals(payType)) {
						WechatPay pay = new WechatPay(context, payRequestParams, payAskResponseParams);
						pay.sendConfirmRequest();
					} else {
						it = new Intent(context, PayTypeActivity.class);
						it.putExtra("urlHost", urlHost);
						it.putExtra("entrance_type", 4);
						it.putExtra("payRequestParams", payRequestParams);
						it.putExtra("payAskResponseParams", payAskResponseParams);
						context.startActivity(it);
					}
				
				}else{
					SdkConfig.resultCode = "9104";
					SdkConfig.resultMessage = "";
					throw new PaySdkException("");
				}

			}else{
				
				// The server's code and message become the reported failure, which the handler
				// sends through sendFailureResult.
				SdkConfig.resultCode = verifyMap.get("code");
				SdkConfig.resultMessage = verifyMap.get("message");
				throw new PayFailureException(response);
			}
		} catch (XmlPullParserException e) {
			LogUtil.error(e.getLocalizedMessage(), e);
			throw new PaySdkException("");
		} catch (IOException e) {
			LogUtil.error(e.getLocalizedMessage(), e);
			throw new PaySdkException("");
		}
	}

	/**
	 * 发送失败的支付结果
	 */
	private void sendFailureResult() {
		PayResultXmlParams payResult = new PayResultXmlParams();
		payResult.setOrderId("");
		payResult.setTransactionID("");
		payResult.setOrderResult("0");
		payResult.setCode(SdkConfig.resultCode);
		payResult.setMessage(SdkConfig.resultMessage);
		payResult.setOtherType("");
		payResult.setBizEXT(payRequestParams.getBizEXT());
		payResult.setTotalPrice("");
		payResult.setOtherPrice("");
		PayResultDispatcher payResultSender = PayResultDispatcher.getInstance();
		payResultSender.sendPayResult(context, payResult);
	}

}
