/*
 * Date formatting, network availability and upload interval helpers used by the upload code.
 */
package com.zendarel.uem.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	
	private static final String logTag = TimeUtil.class.getSimpleName();
	private static SimpleDateFormat dateFormat = null;
	
	/**
	 * Eight digits, year-month-day, in the default time zone; UploadTask builds its encryption key
	 * from this value, so that key changes at local midnight.
	 */
	public static String getTodayDate() {
		dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(new Date());
	}
	
	public static  String getDateTime(){
		dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
		// 获取当前时间
	    Date curDate = new Date(System.currentTimeMillis());
	    // 将当前时间格式化为需要的类型
	    return dateFormat.format(curDate);
	}
	
	public static boolean isNetworkAvailable(Context context){
		boolean networkAvailable = false;
		try{   		
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// Returns false when there is no active network, and also when any exception is
			// thrown.
			if(connectivityManager.getActiveNetworkInfo() != null){
				networkAvailable = connectivityManager.getActiveNetworkInfo().isAvailable();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return networkAvailable;
    }
	/** 返回一个随机的上传间隔（毫秒）
	 *
	 * */
	public static long getUploadInterval(){
		//0到9分钟的随机值,单位是毫秒
		long randomT = ((int)(10*Math.random()))*60*1000;
		//1小时,单位是毫秒
		long oneHour = 3600*1000;
		// (int)(10*Math.random()) is 0 to 9, so the result runs from 3600000 to 4140000 ms; for
		// example 0.37 gives 3, and 180000 + 3600000 = 3780000 ms, which is 63 minutes.
		long nextUploadTime = randomT + oneHour ;
		Logger.debug(logTag, "---Returned upload Interval time---"+(nextUploadTime/60/1000));
		return nextUploadTime;
	}
}
