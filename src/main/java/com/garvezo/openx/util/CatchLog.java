/*
 * Collects device and app attributes into CatchData, turns caller-supplied key/value maps into
 * single separator-joined records and posts them to a remote log endpoint on a three-thread pool.
 * Records can also be appended to a local "log.dat" file and later sent together in one request.
 * updateInitMap or uploadLogInfo must run first, because they create the instance and the pool;
 * until then, and after destory, the file-based methods silently do nothing. File reads, deletes
 * and appends all hold the CatchLog class lock, so an append cannot fall between a read and its
 * delete.
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.garvezo.openx.callback.SimpleCallback;
import com.garvezo.openx.manager.NetManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传日志工具类
 */
public class CatchLog {

	private static final String TAG = "CatchLog";
	public static final String SPLIT_KEYVALUE = "_@_";// 分隔符 key-value 之间使用
	public static final String SPLIT_COMMA = "_,_";// 分隔符，用来隔开每一列的数据
	public static final String SPLIT_STRING = "_EMAG_"; // 分隔符： 需要跟换行符如：“\n”区分开来，专门用于提交到本地
														// 日志文件 上传到接口时候，该字符串又发挥"\n"的作用
	public static final DateFormat DATE_LONG = OpenUtil.getDateFormat("yyyy-MM-dd HH:mm:ss");
	private static CatchLog sInstance;
	private static Context context;

	public static final int HANDLE_LOCALLOG = 0;
	private static ExecutorService pool = null;

	/**
	 * Runs on a pool thread; the trailing newline added here is what uploadLocalLogInfo later uses
	 * to tell records apart.
	 */
	public static void saveLogContent(final String logcontent, final boolean isAdd) {
		if (pool != null) {
			pool.execute(new Runnable() {

				@Override
				public void run() {
					synchronized (CatchLog.class) {
						LogFileManager.getInstance().saveString2SdcardFile("log.dat", logcontent + "\n", isAdd);
					}
					OpenUtil.log(TAG, "logcontent--:" + logcontent);
				}
			});
		}

	}

	/**
	 * Each construction replaces the static pool and context; initLog is the only caller, and only
	 * when sInstance is null.
	 */
	private CatchLog(Context context) {
		CatchLog.context = context;
		pool = Executors.newFixedThreadPool(3);//初始化线程池，最大容纳三个线程
	}

	/**
	 * Returns null until initLog has run through updateInitMap or uploadLogInfo, and again after
	 * destory.
	 */
	public static final CatchLog getInstance() {
		return sInstance;
	}

	/**
	 * If package info is unavailable, versionId and appName stay null.
	 */
	private static void initLog(Context context) {
		// Creating the instance first also creates the pool that the upload and save methods
		// depend on.
		sInstance = new CatchLog(context);
		CatchData.getInstance().setmIMEI(OpenUtil.getFormatString(TelephonyMgr.getIMEI(context), 16));
		CatchData.getInstance().setmIMSI(OpenUtil.getFormatString(TelephonyMgr.getIMSI(context), 16));
		CatchData.getInstance().setmPhoneBrand(OpenUtil.getFormatString(Build.BRAND, 12));
		CatchData.getInstance().setmPhoneModel(OpenUtil.getFormatString(Build.MODEL, 12));
		CatchData.getInstance().setmPhoneScreen(OpenUtil.getFormatString(CatchLogUtil.getScreen(context), 10));
		CatchData.getInstance().setmPhoneOS(OpenUtil.getFormatString(CatchLogUtil.getOS(), 12));
		CatchData.getInstance().setmAppId(LoginRegisterUtil.sAppId);
		CatchData.getInstance().setmChannelCode(LoginRegisterUtil.sChannelId);
		CatchData.getInstance().setmPlatform("1");
		CatchData.getInstance().setmUUID(CatchLogUtil.getUUID(context));
		PackageInfo pkgInfo = OpenUtil.getPackageInfo(context, 0);
		if (pkgInfo != null) {
			CatchData.getInstance().setmVersionId(OpenUtil.getFormatString(pkgInfo.versionName, 12));
			CatchData.getInstance().setmAppName(OpenUtil.getFormatString(context.getPackageManager().getApplicationLabel(pkgInfo.applicationInfo).toString(), 80));
		}
	}

	public static void uploadLocalLogInfo() {
		if (pool != null) {
			pool.execute(new Runnable() {

				@Override
				public void run() {
					String localLogContent;
					synchronized (CatchLog.class) {
						// Reading and deleting under the same lock keeps an append from
						// saveLogContent from landing in a file that is about to be removed.
						localLogContent = LogFileManager.getInstance().readStringFileFromSdcard("log.dat");
						if (!TextUtils.isEmpty(localLogContent)) {
							LogFileManager.getInstance().delSdcardFile("log.dat");
						}
					}
					if (!TextUtils.isEmpty(localLogContent)) {
						// Drops the final newline, then joins the remaining records with
						// SPLIT_STRING; for example "a\nb\n" becomes "a_EMAG_b".
						localLogContent = localLogContent.substring(0, localLogContent.length() - 1).replaceAll("\n", SPLIT_STRING);
						Map<String, String> paramValues = new HashMap<String, String>();
						paramValues.put("customBehavior", localLogContent);
						paramValues.put("type", "2");
						NetManager.requestWithRawResult(context, "http://203.0.113.14:8081/appInterface/api/service/customBehaviorLog", paramValues);
					}
				};
			});

		}
	}

	public static void updateInitMap(Context context, Map<String, String> initMap, boolean isOpenLog) {
		// The debug flag is set on every call, even when the instance already exists.
		OpenUtil.DEBUG=isOpenLog;
		if (sInstance == null) {
			initLog(context);
		}
		// A null or empty map leaves the stored map unchanged.
		if (initMap != null && initMap.size() > 0) {
			CatchData.getInstance().updateInitMap(initMap);
		}
	}

	/**
	 * 将公共参数与map中的内容拼接后异步上传
	 */
	public static void uploadLogInfo(Context context, Map<String, String> map, SimpleCallback uploadLogCallback) {
		try {
			if (sInstance == null) {
				initLog(context);
			}
			// Formatting runs on the calling thread, so actionTime reflects when the call was made
			// rather than when the request runs; a null or empty map still sends an empty record.
			final String content = formatData(map);
			pool.execute(new Runnable() {
				
				@Override
				public void run() {
					String url = "http://203.0.113.14:8081/appInterface/api/service/customBehaviorLog";
					Map<String, String> paramValues = new HashMap<String, String>();
					paramValues.put("customBehavior", content);
					paramValues.put("type", "2");
					NetManager.requestWithRawResult(context, url, paramValues);
				}
			});
		} catch (Exception e) {
			// Failures while initialising or formatting are only printed, so the caller gets no
			// signal.
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param map
	 *            外部需要的上传的内容，封装到map中
	 * @return  1、将收集的公共参数和map中的内容拼接到一个字符串，key与value之间用"_@_"连接，
	 *             每一项之间用"_,_"分隔，map中为空的value以空字符串代替
	 *          2、过滤字符串中的"\r","\n","\r\n"
	 *          map为空时返回空字符串
	 */
	private static String formatData(Map<String, String> map) {
		StringBuilder content = new StringBuilder();
		if (map == null || map.size() == 0) {
			return "";
		}
		// 加入公共参数
		content.append("channelCode").append(SPLIT_KEYVALUE).append(CatchLogUtil.checkString(CatchData.getInstance().getmChannelCode())).append(SPLIT_COMMA);
		content.append("uuid").append(SPLIT_KEYVALUE).append(CatchData.getInstance().getmUUID()).append(SPLIT_COMMA);
		content.append("imei").append(SPLIT_KEYVALUE).append(CatchData.getInstance().getmIMEI()).append(SPLIT_COMMA);
		content.append("imsi").append(SPLIT_KEYVALUE).append(CatchData.getInstance().getmIMSI()).append(SPLIT_COMMA);
		content.append("phoneBrand").append(SPLIT_KEYVALUE).append(CatchData.getInstance().getmPhoneBrand()).append(SPLIT_COMMA);
		content.append("phoneModel").append(SPLIT_KEYVALUE).append(CatchData.getInstance().getmPhoneModel()).append(SPLIT_COMMA);
		content.append("phoneScreen").append(SPLIT_KEYVALUE).append(CatchData.getInstance().getmPhoneScreen()).append(SPLIT_COMMA);
		content.append("phoneOS").append(SPLIT_KEYVALUE).append(CatchData.getInstance().getmPhoneOS()).append(SPLIT_COMMA);
		content.append("appId").append(SPLIT_KEYVALUE).append(CatchData.getInstance().getmAppId()).append(SPLIT_COMMA);
		content.append("appName").append(SPLIT_KEYVALUE).append(CatchData.getInstance().getmAppName()).append(SPLIT_COMMA);
		content.append("versionId").append(SPLIT_KEYVALUE).append(CatchData.getInstance().getmVersionId()).append(SPLIT_COMMA);
		content.append("platform").append(SPLIT_KEYVALUE).append(CatchData.getInstance().getmPlatform()).append(SPLIT_COMMA);
		//获取当前的长整型时间格式转化为String
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss"); 
		String mRequestTime = s.format(Long.valueOf(new Date().getTime()));//当前时间
		content.append("actionTime").append(SPLIT_KEYVALUE).append(mRequestTime).append(SPLIT_COMMA);

		String key, value;
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			key = iterator.next();
			value = TextUtils.isEmpty(map.get(key))?"":map.get(key);
			content.append(key).append(SPLIT_KEYVALUE).append(value).append(SPLIT_COMMA);
		}
		// SPLIT_COMMA is three characters long, so three deletions remove exactly the trailing
		// separator; with a map {page=home} the record ends "..._,_page_@_home".
		for (int i = 0; i < 3; i++) {
			//删除掉末尾多余的分隔符
			content.deleteCharAt(content.length() - 1);
		}

		// Removing line breaks and SPLIT_STRING keeps one record from being split apart when local
		// records are joined by SPLIT_STRING; the last replacement turns two double quotes
		// followed by a comma into the column separator.
		String logContent = content.toString().replace("\r", "").replace("\n", "").replace("\r\n", "").replace("\u20ac", "").replace(SPLIT_STRING, "").replace("\"\",", "_,_");
		return logContent;
	}

	public static void destory() {
		if (sInstance != null) {
			sInstance = null;
		}
		if (pool != null) {
			// shutdown lets tasks already queued finish; setting pool to null turns saveLogContent
			// and uploadLocalLogInfo into no-ops until the next initialisation.
			pool.shutdown();
			pool = null;
		}
	}

}
