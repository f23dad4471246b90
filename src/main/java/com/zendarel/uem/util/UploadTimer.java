/*
 * Drives a repeating hourly alarm that broadcasts a fixed action to this app's own package. The
 * constructor, reached through getInstance, fills the static AlarmManager and PendingIntent. The
 * static startTimer and stopTimer use those fields, so getInstance must have run before either is
 * called.
 */
package com.zendarel.uem.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 定时器类
 * */
public class UploadTimer {
	
	Context context;
	static AlarmManager alarmManager;
	static PendingIntent pendingIntent;
	final static String logTag = UploadTimer.class.getSimpleName();
	
	private  UploadTimer(Context context){
		this.context = context;
			if(this.alarmManager ==null){
				this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			}
			if(pendingIntent == null){
				Intent intent = new Intent("com.android.migu.uem");
				// Limits delivery of the broadcast to this app's package.
				intent.setPackage(context.getPackageName());
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			}
	}
	
	private static UploadTimer  instance = null;
	
	public synchronized static UploadTimer getInstance(Context context){
		if (instance == null){
			instance = new UploadTimer(context);
		}
		return instance;
	}
	
	/**
	 * 设置定时器
	 * */
	public static void startTimer(){
		Logger.info(logTag, "------------start timer------------");
		try{
			// Fires first at the current time and then every hour, waking the device if it is
			// asleep.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
		} catch (Exception e1){
			e1.printStackTrace();
		}
	}
	
	/**
	 * 关闭定时器
	 * */
	public static void stopTimer(){
		Logger.info(logTag, "------------close timer------------");
		// Cancels by the same PendingIntent that was scheduled, which is why that intent is kept
		// in a static field.
		alarmManager.cancel(pendingIntent);
	}
}
