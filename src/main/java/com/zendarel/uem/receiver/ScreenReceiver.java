package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarel.uem.collect.AppUsageTracker;
import com.zendarel.uem.storage.EventStore;
import com.zendarel.uem.upload.UploadScheduler;
import com.zendarel.uem.util.Logger;
import com.zendarel.uem.util.ReceiverRegistry;

public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // Both screen events try an upload first: on, before registering, and off, before
                // unregistering and recording the close time.
                uploadIfNeeded(context);
                ReceiverRegistry.getInstance().register(context);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                uploadIfNeeded(context);
                ReceiverRegistry.getInstance().unregister(context);
                AppUsageTracker.getInstance();
                AppUsageTracker.saveAppClose(context, String.valueOf(System.currentTimeMillis()));
            }
        }
    }

    private static void uploadIfNeeded(Context context) {
        int number = EventStore.getInstance(context).getCount();
        Logger.log(" number=:", String.valueOf(number));
        // The upload starts only once at least 5 events are stored; with 4 stored, nothing
        // happens.
        if (number >= 5) {
            UploadScheduler.getInstance();
            UploadScheduler.upload(context);
        }
    }
}
