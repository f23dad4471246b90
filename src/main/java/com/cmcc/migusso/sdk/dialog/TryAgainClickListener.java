package com.cmcc.migusso.sdk.dialog;

import android.view.View;

/**
 * "Try again": closes the dialog and leaves the login screen as it was.
 */
final class TryAgainClickListener implements View.OnClickListener {
    final LoginRemindDialog dialog;

    TryAgainClickListener(LoginRemindDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
