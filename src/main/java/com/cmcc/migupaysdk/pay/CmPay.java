/*
 * Confirms with action "cmpay" through BasePayConfirm. Once the sdkAddr arrives, startPay opens
 * WebActivity on that address, passing both parameter beans as extras. It ignores the handler and
 * sends no result from here.
 */
package com.cmcc.migupaysdk.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cmcc.migupaysdk.activity.WebActivity;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;

public final class CmPay extends BasePayConfirm{

	public CmPay(Context context, PayRequestParams payRequestParams,
			PayAskResponseParams payAskResponseParams) {
		super(context, "cmpay", payRequestParams, payAskResponseParams);
	}

	@Override
	public final void startPay(String sdkAddr, Handler handler) {
		Intent it;
		it = new Intent(getContext(), WebActivity.class);
		it.putExtra("url", sdkAddr);
		it.putExtra("payRequestParams", payRequestParams);
		it.putExtra("payAskResponseParams", payAskResponseParams);
		getContext().startActivity(it);
	}
}
