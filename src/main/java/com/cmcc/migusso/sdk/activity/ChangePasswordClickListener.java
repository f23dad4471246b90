/*
 * Handles the OK tap: it reads both fields into the activity, validates them and, if both pass,
 * sends the change request and turns the reply into a handler message. The checks run in the order
 * old-empty, old-invalid, new-empty, new-invalid, so only the first failing check shows an error,
 * under its field. A reply becomes what 19 when it is null or carries one of four network codes,
 * 17 on 102000, and 18 with the code and the errorMessage text otherwise.
 */
package com.cmcc.migusso.sdk.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.util.PhoneUtil;

import org.json.JSONObject;

final class ChangePasswordClickListener implements View.OnClickListener {
    final ChangePasswordActivity activity;

    ChangePasswordClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.oldPassword = activity.oldPasswordEdit.getText().toString();
        activity.newPassword = activity.newPasswordEdit.getText().toString();

        // Empty and invalid old passwords get the same message text; PhoneUtil.isValidPassword
        // decides what counts as valid.
        if(TextUtils.isEmpty(activity.oldPassword)) {
            activity.showError(activity.oldPasswordError, "\u60A8\u8F93\u5165\u7684\u539F\u5BC6\u7801\u9519\u8BEF");
        } else if(!PhoneUtil.isValidPassword(activity.oldPassword)) {
            activity.showError(activity.oldPasswordError, "\u60A8\u8F93\u5165\u7684\u539F\u5BC6\u7801\u9519\u8BEF");
        } else
        if(TextUtils.isEmpty(activity.newPassword)) {
            activity.showError(activity.newPasswordError, "\u8BF7\u8F93\u51656-16\u4F4D\u6570\u5B57\u3001\u5B57\u6BCD\u548C\u7279\u6B8A\u5B57\u7B26");
            // Focus moves to the new field so the user can correct it; old-password errors leave
            // focus where it is.
            activity.newPasswordEdit.requestFocus();
        } else if(!PhoneUtil.isValidPassword(activity.newPassword)) {
            activity.showError(activity.newPasswordError, "\u8BF7\u8F93\u51656-16\u4F4D\u6570\u5B57\u3001\u5B57\u6BCD\u548C\u7279\u6B8A\u5B57\u7B26");
            activity.newPasswordEdit.requestFocus();
        } else {
            // Clears both labels before sending so old hints do not linger during the request.
            activity.showError(null, "");
            // With no helper or no userName the request is skipped silently. The loading dialog
            // has not been shown yet, so nothing needs dismissing.
            if(activity.authnHelper == null || TextUtils.isEmpty(activity.userName))
                return;
            activity.showLoadingDialog();
            activity.authnHelper.changePassword(activity.appId, activity.appKey, activity.userName, activity.oldPassword, activity.newPassword, new TokenListener() {

                @Override
                public final void onGetTokenComplete(JSONObject response) {
                    if(response == null) {

                        Message msg = Message.obtain();
                        msg.what = 19;
                        activity.handler.sendMessage(msg);
                        return;
                    } else {
                        int resultCode = response.optInt("resultCode", -1);
                        switch(resultCode) {
                            // default only breaks out of the switch; execution then reaches the
                            // what 18 message below, which carries the raw code in arg1. A reply
                            // without resultCode yields -1 and takes this path.
                            default:
                                break;

                            case 102220: 
                            case 102221: 
                            case 102222: 
                            case 102102: 
                                Message msg1 = Message.obtain();
                                msg1.what = 19;
                                // errorMessage has no case for these codes, so obj is the reply's
                                // resultString.
                                msg1.obj = ChangePasswordActivity.errorMessage(resultCode, response);
                                activity.handler.sendMessage(msg1);
                                return;

                            case 102000: 
                                Message msg2 = Message.obtain();
                                msg2.what = 17;
                                activity.handler.sendMessage(msg2);
                                return;
                        }
                        Message msg3 = Message.obtain();
                        msg3.what = 18;
                        msg3.arg1 = resultCode;
                        msg3.obj = ChangePasswordActivity.errorMessage(resultCode, response);
                        activity.handler.sendMessage(msg3);
                        return;
                    }
                }

            });
        }
    }
}
