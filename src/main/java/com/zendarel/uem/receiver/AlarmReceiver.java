package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarel.uem.upload.UploadScheduler;

/** UploadTimer's alarm (com.android.migu.uem): uploads when one is due. */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		UploadScheduler.uploadIfDue(context);
	}
}
