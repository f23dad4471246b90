/*
 * Keeps hasNewPassword and the OK button's enabled state in step with the new-password field, and
 * shows a live hint beneath it. It shares the activity's flags with OldPasswordWatcher, so either
 * watcher can enable OK once both flags are true.
 */
package com.cmcc.migusso.sdk.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.util.PhoneUtil;

final class NewPasswordWatcher implements TextWatcher {
    final ChangePasswordActivity activity;

    NewPasswordWatcher(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Updates hasNewPassword and the OK button the same way OldPasswordWatcher does, then picks a hint for the new
     * field. Invalid characters show the format error, under 6 characters shows nothing, and
     * otherwise strength 0, 1 or 2 shows a black label.
     */
    @Override
    public final void afterTextChanged(Editable editable) {
        // Clearing first also resets the new label to red, so any branch below that leaves the
        // label alone ends with it empty. A strength outside 0 to 2 therefore shows nothing.
        activity.showError(null, "");
        String s = editable.toString();
        boolean flag;
        if(!TextUtils.isEmpty(s))
            flag = true;
        else
            flag = false;
        activity.hasNewPassword = flag;
        if(activity.hasOldPassword && activity.hasNewPassword)
            activity.okButton.setEnabled(true);
        else
            activity.okButton.setEnabled(false);

        // Characters rejected by PhoneUtil.hasInvalidChars show the format message at any length,
        // because this check runs before the length check.
        if(PhoneUtil.hasInvalidChars(editable.toString()))
            activity.showError(activity.newPasswordError, "\u8BF7\u8F93\u51656-16\u4F4D\u6570\u5B57\u3001\u5B57\u6BCD\u548C\u7279\u6B8A\u5B57\u7B26");
        else
        if(editable.toString().length() < 6) {
            activity.newPasswordError.setText("");
            activity.newPasswordError.setTextColor(0xffff0000);
        } else {
            int strength = PhoneUtil.getPasswordStrength(editable.toString());
            // Strength hints are black, unlike errors; showError turns the label red again before
            // it writes an error.
            if(strength == 0) {
                activity.newPasswordError.setText("\u5BC6\u7801\u5F3A\u5EA6\uFF1A\u5F31");
                activity.newPasswordError.setTextColor(0xff000000);
            } else
            if(strength == 1) {
                activity.newPasswordError.setText("\u5BC6\u7801\u5F3A\u5EA6\uFF1A\u4E2D");
                activity.newPasswordError.setTextColor(0xff000000);
            } else
            if(strength == 2) {
                activity.newPasswordError.setText("\u5BC6\u7801\u5F3A\u5EA6\uFF1A\u5F3A");
                activity.newPasswordError.setTextColor(0xff000000);
            }
        }
    }
}
