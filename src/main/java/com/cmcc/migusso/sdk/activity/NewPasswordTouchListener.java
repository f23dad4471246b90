/*
 * Clears both password error labels whenever the new-password field is touched, returning false so
 * the field still receives the touch.
 */
package com.cmcc.migusso.sdk.activity;

import android.view.MotionEvent;
import android.view.View;

final class NewPasswordTouchListener implements android.view.View.OnTouchListener {
    final ChangePasswordActivity activity;

    NewPasswordTouchListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        activity.showError(null, "");
        return false;
    }
}
