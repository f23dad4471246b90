/*
 * WeChat variant of ChargeBase: startPay opens the address from the confirm reply as an
 * ACTION_VIEW uri, then tells ChargeBase's handler the outcome, sending message 1 about two
 * seconds later if it opened, or message 5 at once if it did not.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Description： 微信支付跳转的处理
 */
public final class WechatCharge extends ChargeBase {
    public WechatCharge(Context context, String passId, String action, String orderId, String rechargeAmount, int entranceType) {
        super(context, passId, action, orderId, rechargeAmount, entranceType);
    }

    @Override
    public final void startPay(final String url, Handler handler) {
        boolean installed = true;
        // Obtained before the attempt so that either outcome sends this same Message to the
        // handler's thread.
        final Message message = handler.obtainMessage();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);//直接跳转微信客户端
        } catch (Exception e) {
            // Any exception from startActivity, such as no app able to handle the uri, counts as
            // WeChat not installed.
            installed = false;
            Log.e("WechatConfirm", e.getLocalizedMessage(), e);
        }
        if (installed) {//跳转成功后延时通知查询支付结果
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupted sleep still sends message 1, only sooner.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Log.e("WechatConfirm", e.getLocalizedMessage(), e);
                    }
                    message.what = 1;
                    message.sendToTarget();
                }
            });
            thread.start();
        } else {
            message.what = 5;
            message.sendToTarget();
        }
    }
}
