/*
 * Carrier-billing variant of ChargeBase: startPay opens ChargeMiGuCMCCPayActivity with the address
 * from the confirm reply plus the account, amount and entrance type.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cmcc.migupaysdk.activity.ChargeMiGuCMCCPayActivity;

/**
 * Description：运营商支付的处理
 */
public final class CmccCharge extends ChargeBase {
    public CmccCharge(Context context, String passId, String action, String orderId, String rechargeAmount, int entranceType) {
        super(context, passId, action, orderId, rechargeAmount, entranceType);
    }

    @Override
    public final void startPay(String url, Handler handler) {//跳转到运营商支付的页面中
        // The handler is not used, so this path posts nothing back to ChargeBase; the address
        // travels as the url extra.
        Intent intent = new Intent(context, ChargeMiGuCMCCPayActivity.class);
        intent.putExtra("passId", passId);
        intent.putExtra("url", url);
        intent.putExtra("chargeAmount", amount);
        intent.putExtra("entrance_type",entranceType);
        context.startActivity(intent);
    }
}
