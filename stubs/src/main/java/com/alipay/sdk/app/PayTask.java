/*
 * Stand-in for the Alipay client SDK's PayTask, which the pay SDK calls on a worker thread with the
 * order string the pay server handed out (sdkAddr). There is no Alipay app or account here, so no
 * payment can be made: pay() always answers unpaid, in the SDK's result form
 * resultStatus={4000};memo={...};result={} (4000: the order was not paid), with no signed result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={4000};memo={Alipay is not available: order not paid};result={}";
	}
}
