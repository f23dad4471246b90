package com.cmcc.migusso.sdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cmcc.migusso.sdk.activity.FindPasswordActivity;

/**
 * "Forgot password": closes the dialog and opens the find-password screen for the login screen
 * that showed it (request 51, as its own forgot-password link).
 */
final class ForgetPasswordClickListener implements View.OnClickListener {
    final LoginRemindDialog dialog;

    ForgetPasswordClickListener(LoginRemindDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(dialog.context, FindPasswordActivity.class);
        ((Activity) dialog.context).startActivityForResult(intent, 51);
    }
}
