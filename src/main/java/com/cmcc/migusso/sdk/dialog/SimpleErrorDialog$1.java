package com.cmcc.migusso.sdk.dialog;

import android.view.View;

/**
 * The OK button closes the error dialog.
 */
final class SimpleErrorDialog$1 implements View.OnClickListener {
    final SimpleErrorDialog dialog;

    SimpleErrorDialog$1(SimpleErrorDialog simpleerrordialog) {
        dialog = simpleerrordialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
