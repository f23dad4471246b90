/*
 * Ties the hourly upload alarm to the receiver that handles it, and registers a receiver for
 * screen on and off events. register starts UploadTimer's repeating broadcast and registers an
 * AlarmReceiver for that same action. unregister cancels the alarm and unregisters the receivers
 * held in fields. The receiver references live in one shared instance, so unregister acts only on
 * receivers registered through that instance.
 */
package com.zendarel.uem.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zendarel.uem.receiver.AlarmReceiver;
import com.zendarel.uem.receiver.AppReceiver;
import com.zendarel.uem.receiver.NetworkReceiver;
import com.zendarel.uem.receiver.ScreenReceiver;

public class ReceiverRegistry
{

	static final String logTag = ReceiverRegistry.class.getSimpleName();
	private static ReceiverRegistry instance = null;

	public static ReceiverRegistry getInstance(){
		if (instance == null){
			instance = new ReceiverRegistry();
		}
		return instance;
	}
	
	private AppReceiver appReceiver;
	private NetworkReceiver networkReceiver;
	private AlarmReceiver alarmReceiver;

	public final void unregister(Context context){
		
		Logger.debug(logTag, "----------------unRegist-------------");
		// All steps share one try, so if one unregisterReceiver call throws, for example for a
		// receiver that is not registered, the calls after it are skipped.
		try {
			UploadTimer timer = UploadTimer.getInstance(context);
			timer.stopTimer();
			if (appReceiver != null) {
				context.unregisterReceiver(appReceiver);
			}
			if (networkReceiver != null) {
				context.unregisterReceiver(networkReceiver);
			}
			if (alarmReceiver != null) {
				context.unregisterReceiver(alarmReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void register(Context context){
		Logger.debug(logTag, "----------------regist-------------");
		try {
			UploadTimer timer = UploadTimer.getInstance(context);
			timer.startTimer();
			
			alarmReceiver = new AlarmReceiver();
			IntentFilter filter = new IntentFilter();
			// Must match the action of UploadTimer's PendingIntent, or the alarm broadcasts would
			// reach no receiver.
			filter.addAction("com.android.migu.uem");
			context.registerReceiver(alarmReceiver, filter);
		} catch (Exception e) {
			Logger.debug(logTag, "register failed: " + e);
			e.printStackTrace();
		}
	}
	/**
	 * 动态注册
	 * @param context
	 */
	public static void registerScreen(Context context){
		   // Registered at runtime because Android delivers screen on and off broadcasts only to
		   // receivers registered in code, not to those declared in the manifest.
		   ScreenReceiver receiver = new ScreenReceiver(); 
		   IntentFilter filter = new IntentFilter();  
           filter.addAction(Intent.ACTION_SCREEN_OFF);  
           filter.addAction(Intent.ACTION_SCREEN_ON);  
           filter.setPriority(Integer.MAX_VALUE);  
           context.registerReceiver(receiver, filter); 
	}

}
