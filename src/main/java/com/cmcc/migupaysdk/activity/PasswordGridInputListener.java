/*
 * Grid listener for PasswordManageStepOneActivity. a(String) sends the entered string, along with
 * the activity's manage type, passId and incoming entrance_type, to PasswordManageStepTwoActivity
 * and waits for a result. a() hides the activity's hint. It reads the activity's fields directly,
 * so they must already be set when the grid calls it.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Intent;
import android.view.View;

import com.jungly.gridpasswordview.GridPasswordView;

final class PasswordGridInputListener implements GridPasswordView.a {
    final PasswordManageStepOneActivity activity;

    PasswordGridInputListener(PasswordManageStepOneActivity stepOneActivity) {
        activity = stepOneActivity;
    }

	@Override
	public void a(String psw) {
		Intent intent = new Intent(activity.context, PasswordManageStepTwoActivity.class);
        intent.putExtra("passwordManageType", activity.passwordManageType);
        // A missing entrance_type extra is passed on as -1.
        intent.putExtra("entrance_type", activity.getIntent().getIntExtra("entrance_type", -1));
        intent.putExtra("passId", activity.passId);
        intent.putExtra("psw", psw);
        activity.startActivityForResult(intent, 0);
	}

	@Override
	public void a() {
		activity.hintView.setVisibility(View.INVISIBLE);
	}
}
