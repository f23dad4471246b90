/*
 * Decides whether the device's SIM matches one of three hard-coded subscriber-ID prefixes, reading
 * the ID through TelephonyManager.
 */
package com.cmcc.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * 判断用户登录能力
 */
public final class LoginCapability {
    private Context context;

    public LoginCapability(Context context) {
        this.context = context;
    }

    public boolean isCmccSimCard() {
        try {

            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = mTelephonyManager.getSubscriberId();

            // An empty or null subscriber ID, or a SecurityException when READ_PHONE_STATE is not
            // granted, gives false rather than an error.
            if (!TextUtils.isEmpty(imsi)) {
                if (isCmccImsi(imsi)) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            Log.w("CMCC_AUTH_PAY_SDK", "Permission READ_PHONE_STATE is not Granted");
        }

        return false;
    }

    /**
     * 判断是否移动卡，imsi 前缀为：46000，46002，46007
     */
    static public boolean isCmccImsi(String imsi) {
        // Only the start of the string is compared, and the argument must not be null.
        if (imsi.startsWith("46000") || imsi.startsWith("46002")
                || imsi.startsWith("46007")) {
            return true;
        }
        return false;
    }
}
