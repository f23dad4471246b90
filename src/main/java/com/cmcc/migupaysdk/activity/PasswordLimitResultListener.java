/*
 * Reacts to the result of a PasswordLimitTask started for NoPasswordPayLimitActivity. On success
 * it opens one of two screens, chosen by the activity's entranceType, and passes the limit as
 * "limitamount". On failure it shows a short toast, and the activity stays open for another try.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Intent;
import android.widget.Toast;

import com.cmcc.util.PasswordLimitTask;

final class PasswordLimitResultListener implements PasswordLimitTask.SetLimitListener {
	final NoPasswordPayLimitActivity activity;

	final int limit;

	PasswordLimitResultListener(NoPasswordPayLimitActivity payLimitActivity, int amount) {
		activity = payLimitActivity;
		limit = amount;
	}

	@Override
	public void onSuccess()
    {
        // An entranceType of -1 routes to the no-password settings screen; any other value routes
        // to the success screen.
        if(activity.entranceType == -1)
        {
            Intent intent = new Intent(activity.context, SetNoPasswordPayActivity.class);
            intent.putExtra("limitamount", limit);
            // With CLEAR_TOP and SINGLE_TOP together, an existing instance of the target in the
            // task has the activities above it removed and gets the intent through onNewIntent
            // instead of being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else
        {
            Intent intent = new Intent(activity.context, SetPasswordSuccessActivity.class);
            intent.putExtra("limitamount", limit);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }

	@Override
	public void onFailure() {
        Toast.makeText(activity.context, "\u8BBE\u7F6E\u5931\u8D25", Toast.LENGTH_SHORT).show();
	}

}
