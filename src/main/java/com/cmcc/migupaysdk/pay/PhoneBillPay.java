/*
 * Reports that a payment has moved to phone-bill payment. notifyPaymentTransferred sends a result
 * with orderResult "3", code "302" and the request's bizEXT through PayResultDispatcher. The
 * record's other fields keep whatever the no-argument PayResultXmlParams constructor gives them.
 */
package com.cmcc.migupaysdk.pay;

import android.content.Context;

import com.cmcc.migupaysdk.PayResultDispatcher;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXmlParams;

public final class PhoneBillPay {

	private Context context;

	/**
	 * Created once per instance, so repeated notifications resend this same record object.
	 */
	private PayResultXmlParams payResult = new PayResultXmlParams();

	protected PayRequestParams payRequestParams;
	protected PayAskResponseParams payAskResponseParams;

	public PhoneBillPay(Context context, PayRequestParams payRequestParams,
			PayAskResponseParams payAskResponseParams) {
		this.context = context;
		this.payRequestParams = payRequestParams;
		this.payAskResponseParams = payAskResponseParams;
	}

	/**
	 * 发送支付结果：支付已转移到话费支付
	 */
	public final void notifyPaymentTransferred() {
		payResult.setOrderResult("3");
		payResult.setCode("302");
		payResult.setMessage("支付发生转移(话费支付)");
		payResult.setBizEXT(payRequestParams.getBizEXT());
		PayResultDispatcher payResultSender = PayResultDispatcher.getInstance();
		payResultSender.sendPayResult(context, payResult);
	}

}
