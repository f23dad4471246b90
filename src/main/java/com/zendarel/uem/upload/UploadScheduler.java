/*
 * Decides when to start a report upload and starts it as a background task. uploadIfDue waits
 * until more than six hours have passed since the last recorded upload. It then lets the stored
 * failure count pick the path: a first try, a retry once the stored retry interval has passed
 * since the last failure, or a reset after three failures. upload prevents overlapping runs with a
 * stored status flag that it sets to 1 and that the task clears when it finishes.
 */
package com.zendarel.uem.upload;

import android.content.Context;

import com.zendarel.uem.util.Logger;
import com.zendarel.uem.util.PreferenceStore;
import com.zendarel.uem.util.TimeUtil;

public class UploadScheduler {

	private static final String logTag = UploadScheduler.class.getSimpleName();
	private static UploadScheduler instance = null;

	public static synchronized UploadScheduler getInstance() {
		if (instance == null){
			instance = new UploadScheduler();
		}
		return instance;
	}
	
	/**
	 * 距上次上传超过6小时时，根据失败次数决定是否上传
	 * @param context
	 */
	public static void uploadIfDue(Context context) {
		PreferenceStore.init(context);
		// 6 * 60 * 60 * 1000 = 21600000 ms.
		long hour6 = 21600000;

		long now = System.currentTimeMillis();
		long lastUploadTime = PreferenceStore.getLastUploadTime();//获取上次上传时间
		UploadScheduler scheduler  = null;
		// Example: 7 hours since the last upload and one failure 40 minutes ago with a 30-minute
		// retry interval takes the second branch and uploads; had the failure been 20 minutes ago,
		// nothing happens on this call.
		if (now - lastUploadTime > hour6 ) {
			Logger.debug(logTag, "  start upload;failedNum="+PreferenceStore.getFailedCount());
			if(PreferenceStore.getFailedCount() ==0){
				scheduler  = UploadScheduler.getInstance();
				scheduler.upload(context);
				Logger.debug(logTag, " First upload ----------");
			}else if(PreferenceStore.getFailedCount() ==1 &&
					(now - PreferenceStore.getLastFailTime())>PreferenceStore.getRetryInterval()){
				//上次失败后已超过重试间隔，再将数据上传一次
				scheduler  = UploadScheduler.getInstance();
				scheduler.upload(context);
				Logger.debug(logTag, "second upload ----------");
			}else if(PreferenceStore.getFailedCount() ==2 &&
					(now - PreferenceStore.getLastFailTime())>PreferenceStore.getRetryInterval()){
				//上次失败后已超过重试间隔，再将数据上传一次
				scheduler  = UploadScheduler.getInstance();
				scheduler.upload(context);
				Logger.debug(logTag, "Third upload ----------");
			}else if(PreferenceStore.getFailedCount() ==3){
				// After three failures no upload is made here; clearing the counters and stamping
				// the last upload time as now makes the next attempt wait another six hours.
				PreferenceStore.setFailedCount(0);
				PreferenceStore.setLastUploadTime(System.currentTimeMillis());
				PreferenceStore.setLastFailTime(0L);
				PreferenceStore.setRetryInterval(0L);
				Logger.debug(logTag, " Fourth upload ----------");
			}
		}
	}
	
	/**
	 * 执行上传
	 * @param context
	 */
	public static void upload(Context context) {
		Logger.debug(logTag, " upload");
		UploadTask task = null;
		PreferenceStore.init(context);
		// 0 表示当前没有正在进行的上传
		if (PreferenceStore.getUploadStatus() == 0) {
			Logger.debug(logTag, "start to upload ...");
	    	// Returning here leaves the status at 0, so a later call can try again once a network
	    	// is available.
	    	if(!TimeUtil.isNetworkAvailable(context)){
	    		Logger.debug(logTag, "network not available ...");
	    		return;
	    	}
			//上传状态变为正在上传，此时不能执行上传操作
			PreferenceStore.setUploadStatus(1);
			task = new UploadTask(context);
			task.execute();
		}
	}		
}
