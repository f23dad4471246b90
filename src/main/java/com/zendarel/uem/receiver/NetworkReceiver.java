package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarel.uem.upload.UploadScheduler;
import com.zendarel.uem.util.TimeUtil;

/** A network coming back: uploads when one is due. */
public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TimeUtil.isNetworkAvailable(context)) {
			UploadScheduler.uploadIfDue(context);
		}
	}
}
