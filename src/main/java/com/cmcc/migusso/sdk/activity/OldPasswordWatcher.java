package com.cmcc.migusso.sdk.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Old-password watcher. Any edit clears both error labels, then OK is enabled only if both fields
 * are non-empty. hasNewPassword is kept by NewPasswordWatcher.
 */
final class OldPasswordWatcher implements TextWatcher {
    final ChangePasswordActivity activity;

    OldPasswordWatcher(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        activity.showError(null, "");
        String s = editable.toString();
        boolean flag;
        if(!TextUtils.isEmpty(s))
            flag = true;
        else
            flag = false;
        activity.hasOldPassword = flag;
        if(activity.hasOldPassword && activity.hasNewPassword)
            activity.okButton.setEnabled(true);
        else
            activity.okButton.setEnabled(false);
    }
}
