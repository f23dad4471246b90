/*
 * Runs the Alipay step of a recharge. After ChargeBase's confirm request returns an order string,
 * startPay hands it to PayTask on a new thread. The returned status then selects the success or
 * failure result page through onPayFinished.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cmcc.migupaysdk.bean.PayResult;

/**
 * Description：支付宝支付的处理
 */
public final class AlipayCharge extends ChargeBase {
    public AlipayCharge(Context context, String passId, String action, String orderId, String rechargeAmount, int entranceType) {
        super(context, passId, action, orderId, rechargeAmount, entranceType);
    }

    @Override
    public final void startPay(final String orderInfo, Handler handler) {
        // PayTask.pay returns only once the payment flow ends, so it runs on its own thread.
        // onPayFinished is therefore called from this worker thread, not from the handler's
        // thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // Requires context to be an Activity; any other Context throws ClassCastException
                // here.
                PayTask alipay = new PayTask((Activity) context);
                String result = alipay.pay(orderInfo, true);
                PayResult payResult = new PayResult(result);
                Boolean checkSign = payResult.getCheckSign();
                String resultStatus = payResult.getResultStatus();
                    
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 判断resultStatus 为9000则代表支付成功
                    if (checkSign) {
                        // 验签成功，跳转到支付成功的页面
                        onPayFinished(true);
                    } else {
                    	onPayFinished(false);
                    }
                } else {
                    // Any status other than 9000 or 6001 opens the failure page, while 6001 ends
                    // with no page at all.
                    if (TextUtils.equals(resultStatus, "6001")) {
                        // 6001 时不跳转结果页
                    } else {
                        onPayFinished(false);
                    }
                }

            }
        };
        
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
