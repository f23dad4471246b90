package com.cmcc.migupaysdk.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;

/**
 * 微信支付：打开支付地址，随后由BasePayConfirm询问用户并查询支付结果
 */
public final class WechatPay extends BasePayConfirm {

	public WechatPay(Context context, PayRequestParams payRequestParams,
			PayAskResponseParams payAskResponseParams) {
		super(context, "wechatpay", payRequestParams, payAskResponseParams);
	}

	@Override
	public final void startPay(String sdkAddr, Handler handler) {
		boolean installed = true;
		final Message message = handler.obtainMessage();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sdkAddr));
			getContext().startActivity(intent);// 直接跳转微信客户端
		} catch (Exception e) {
			installed = false;
			Log.e("WechatPay", e.getLocalizedMessage(), e);
		}
		if (installed) {// 跳转成功后延时通知查询支付结果
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						Log.e("WechatPay", e.getLocalizedMessage(), e);
					}
					message.what = 1;
					message.sendToTarget();
				}
			}).start();
		} else {
			message.what = 5;
			message.sendToTarget();
		}
	}
}
