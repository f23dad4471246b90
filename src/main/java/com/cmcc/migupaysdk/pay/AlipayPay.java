/*
 * Runs an Alipay SDK payment on a background thread and turns the SDK's result status into this
 * SDK's own result record. startPay receives the sdkAddr that BasePayConfirm.handleSdkAddr
 * extracts from the confirm response and uses it as the order string, and it ignores the handler
 * argument. After the status is mapped, the record is delivered through PayResultDispatcher with
 * otherType "2". "2" is also the idEXT value that ConfirmPay maps to this class.
 */
package com.cmcc.migupaysdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cmcc.migupaysdk.PayResultDispatcher;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResult;
import com.cmcc.migupaysdk.bean.PayResultXmlParams;

public final class AlipayPay extends BasePayConfirm {
	public AlipayPay(Context context, PayRequestParams payRequestParams,
			PayAskResponseParams payAskResponseParams) {
		super(context, "alipay", payRequestParams, payAskResponseParams);
	}

	@Override
	public final void startPay(final String orderInfo, Handler handler) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) getContext());
				// 调用支付接口
				String result = alipay.pay(orderInfo, true);
				PayResult payResult = new PayResult(result);
				// 支付结果确认状态
				Boolean isSignOk = payResult.getCheckSign();
				String resultInfo = payResult.getResultStatus();
				
				String resultCode = "";
				String orderResultString = "";
				String displayMsg = "";
				
				// 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultInfo, "9000")) {
					if(isSignOk){
						orderResultString = "1";
						resultCode = "200";
						displayMsg = "";
					}else{
						orderResultString = "0";
						resultCode = "7001";
						displayMsg = "";
					}
				} else if(TextUtils.equals(resultInfo, "6001")){
					orderResultString = "2";
					resultCode = "6001";
					displayMsg = "用户中途取消";
				} else if(TextUtils.equals(resultInfo, "8000")){
					orderResultString = "0";
					resultCode = "8000";
					displayMsg = "";
				} else if(TextUtils.equals(resultInfo, "6002")){
					orderResultString = "0";
					resultCode = "6002";
					displayMsg = "";
				} else {
					// 其他值就可以判断为支付失败
					orderResultString = "0";
					resultCode = "4000";
					displayMsg = "";
				}
				PayResultXmlParams payResultXmlParams = new PayResultXmlParams();
				payResultXmlParams.setOrderId(payAskResponseParams.getOrderId());
				payResultXmlParams.setTransactionID(payRequestParams.getTransactionId());
				payResultXmlParams.setOrderResult(orderResultString);
				payResultXmlParams.setCode(resultCode);
				payResultXmlParams.setMessage(displayMsg);
				payResultXmlParams.setOtherType("2");
				payResultXmlParams.setBizEXT(payRequestParams.getBizEXT());
				payResultXmlParams.setTotalPrice(payRequestParams.getTotalPrice());
				// The request's total price fills both totalPrice and otherPrice.
				payResultXmlParams.setOtherPrice(payRequestParams.getTotalPrice());
				
				PayResultDispatcher payResultSender = PayResultDispatcher.getInstance();
				// This dispatch happens on the worker thread started below, not on the thread that
				// called startPay.
				payResultSender.sendPayResult(context, payResultXmlParams);
			}
		};
		// 异步开始支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
