package com.cmcc.migusso.sdk.dialog;

import android.view.View;

/**
 * The OK button closes the upgrade-failed dialog.
 */
final class UpgradeFailOkClickListener implements View.OnClickListener {
    final UpgradeFailDialog dialog;

    UpgradeFailOkClickListener(UpgradeFailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
