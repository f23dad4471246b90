package com.cmcc.migusso.sdk.dialog;

import android.view.View;

/**
 * The OK button closes the error dialog.
 */
final class ErrorOkClickListener implements View.OnClickListener {
    final SimpleErrorDialog dialog;

    ErrorOkClickListener(SimpleErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
