package com.cmcc.migusso.sdk.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the old-password field clears both error labels. Returning false lets the view still
 * handle the touch normally.
 */
final class ChangePasswordActivity$8 implements android.view.View.OnTouchListener {
    final ChangePasswordActivity activity;

    ChangePasswordActivity$8(ChangePasswordActivity changepasswordactivity) {
        activity = changepasswordactivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        activity.showError(null, "");
        return false;
    }
}
