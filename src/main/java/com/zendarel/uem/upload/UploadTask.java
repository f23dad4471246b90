/*
 * Runs one upload off the main thread: it picks the report to send, encrypts each field, posts it
 * and passes the server's answer on for handling. The stored cached report is sent when it is
 * non-empty; otherwise a new JSON report is built. The app key, the report and the SDK version are
 * each encrypted with a key taken from the Base64 form of today's date, so the receiving side has
 * to derive the same date key. However the work ends, the stored upload status goes back to 0,
 * which lets UploadScheduler start the next upload.
 */
package com.zendarel.uem.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.zendarel.uem.comm.ReportManager;
import com.zendarel.uem.util.Config;
import com.zendarel.uem.util.DataEncryptor;
import com.zendarel.uem.util.Logger;
import com.zendarel.uem.util.MetaDataUtil;
import com.zendarel.uem.util.PreferenceStore;
import com.zendarel.uem.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class UploadTask extends AsyncTask<Object, Object, Object>{
	
	private Context context;
	private static final String logTag = UploadTask.class.getSimpleName();
	private static final String sdkVersionArray = "1.0.1|2";
	/**
	 * Keeps the part before '|', so "1.0.1|2" gives "1.0.1".
	 */
	private static final String sdkVersion = sdkVersionArray.substring(0, sdkVersionArray.indexOf("|"));
	
	public UploadTask(Context context) {
		this.context = context;
	}
	
	/**
	 * 上传数据
	 * @return
	 */
	private String uploadData() {
		Logger.debug(logTag, "task start....");
		PreferenceStore.init(context);	
		ReportManager reportManager = ReportManager.getInstance(context);
		String data = "";
		if( PreferenceStore.getCachedReport().equals("")){	
			data = reportManager.buildReportJson();
		}else{
			data =  PreferenceStore.getCachedReport();
		}
		Logger.debug(logTag, "Upload JSONdata info ："+ data); 
		if (data == null || data.isEmpty()) {
			Logger.debug(logTag, "Upload JSONdata info is null："+ data); 
			return null;
		} else{
			String response = "";
			try {
				String enName = "";
				// Without an app key no request is made and handleUploadResponse is not reached.
				if (PreferenceStore.getAppKey() != null && !PreferenceStore.getAppKey().isEmpty()) {
					enName = DataEncryptor.encrypt(PreferenceStore.getAppKey(), 
										MetaDataUtil.toBase64(TimeUtil.getTodayDate()));
				}
				if (enName == null || enName.isEmpty()) {
					return null;
				}
				String enData = DataEncryptor.encrypt(data, 
						MetaDataUtil.toBase64(TimeUtil.getTodayDate()));
				String version = "1.0";
				if (sdkVersion != null && !sdkVersion.isEmpty()) {
					version = DataEncryptor.encrypt(sdkVersion, 
										MetaDataUtil.toBase64(TimeUtil.getTodayDate()));
				}
				Map<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("appKey", enName);
				paraMap.put("data", enData);
				paraMap.put("version", version);
				
				response = HttpPoster.post(Config.uploadUrl, paraMap);		
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even when encryption or the post threw; response then stays "", the same value
			// HttpPoster returns after a caught error.
			reportManager.handleUploadResponse(response);
		}
		Logger.error(logTag, "task end....");	
		return null;
	}

	@Override
	protected Object doInBackground(Object... arg) {
		//上传数据; whatever way it ends, the upload is over
		try {
			return uploadData();
		} finally {
			PreferenceStore.setUploadStatus(0);
		}
	}
}
