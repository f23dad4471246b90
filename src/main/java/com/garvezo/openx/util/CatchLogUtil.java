/*
 * Static helpers that gather the device facts used by the logging code: screen size, OS release, a
 * device-derived UUID, network type codes, root detection through a shell, and whole seconds
 * elapsed since the class loaded. getFormatString trims values and strips CatchLog's separators so
 * they cannot break a record apart.
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 上传日志管理类
 */
public class CatchLogUtil {

	
	/**
	 * Captured when this class is first initialised, not when the app starts.
	 */
	public static final long STARTTIME = System.currentTimeMillis();

	/**
	 * 计算当前返回事件在调用接口时的时间差
	 *  
	 */
	public static String getEventInvokeTime() {
		// Whole seconds since STARTTIME, never less than 1: 2500 ms gives "2", and 800 ms gives
		// "1".
		long eventTime = System.currentTimeMillis();
		long seconds = 1;
		if(eventTime - STARTTIME>1000){
			seconds = (eventTime - STARTTIME)/1000;
		}
		OpenUtil.log("eventInvokeTime", "eventInvokeTime--:" + seconds);
		return seconds + "";
	}

	

	/**
	 * 获取联网的详细类型
	 */
	public static String getNetworkDetailType(Context context) {
		
		String apnType = TelephonyMgr.getNetworkApnType(context);
		// The first matching substring wins, in this order; "CMNET" gives "1", and an empty type
		// or no match gives "7".
		return TextUtils.isEmpty(apnType)?"7":apnType.contains("WIFI") ? "0" : apnType.contains("CMNET") ? "1" : apnType.contains("CMWAP") ? "2" : apnType.contains("CTNET") ? "3" : apnType.contains("CTWAP") ? "4" : apnType.contains("UNINET") ? "5" : apnType.contains("UNIWAP") ? "6" : "7";
	}

	/** 获取手机像素：1280*720 */
	public static String getScreen(Context context) {
		// The result is width*height in the current orientation, for example "720*1280".
		DisplayMetrics dm = new DisplayMetrics();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(dm);
		return display.getWidth() + "*" + display.getHeight();
	}

	/** 返回手机操作版本信息 **/
	public static String getOS() {
		String mOS = (Build.VERSION.RELEASE);
		if (!TextUtils.isEmpty(mOS) && mOS.length() > 12) {
			mOS = mOS.substring(0, 12);
		}
		return mOS;
	}

	/** 判断当前设备是否Root **/
	public static boolean isRoot() {
		boolean isRoot = false;
		String binPath = "/system/bin/sh";
		String sys = System.getenv("PATH");
		ArrayList<String> commands = new ArrayList<String>();
		// Builds one "ls -l <dir>/su" per PATH entry; the check below looks for a setuid listing
		// owned by root with this exact spacing.
		String[] path = sys.split(":");
		for (int i = 0; i < path.length; i++) {
			String commod = "ls -l " + path[i] + "/su";
			commands.add(commod);
		}

		ArrayList<String> res = run(binPath, commands);
		String response = "";
		for (int i = 0; i < res.size(); i++) {
			response += res.get(i);
		}

		if (response.contains("-rwsr-sr-x root     root")) {
			isRoot = true;
		}
		OpenUtil.log("isRoot = ", "" + isRoot);
		return isRoot;
	}

	/** 使用命令行方式执行命令并返回输出 **/
	public static ArrayList<String> run(String shell, ArrayList<String> commands) {
		Process process = null;
		ArrayList<String> output = new ArrayList<String>();
		try {
			process = Runtime.getRuntime().exec(shell);
			BufferedOutputStream shellInput = new BufferedOutputStream(process.getOutputStream());
			BufferedReader shellOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));

			for (String command : commands) {
				// Appending 2>&1 folds each command's error output into the stream read below.
				shellInput.write((command + (" 2>&1\n")).getBytes());
			}

			// Sending exit lets the shell end, so readLine reaches end of stream instead of
			// blocking.
			shellInput.write("exit\n".getBytes());
			shellInput.flush();

			String line = null;
			while ((line = shellOutput.readLine()) != null) {
				output.add(line);
			}
			process.waitFor();

			return output;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			try {
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
			}
		}
		// After an I/O error or an interruption, whatever lines were read so far are returned.
		return output;
	}

	/** 过滤掉指定字符串 ,超出字符串时候截取 */
	public static String getFormatString(String source, int size) {
		String value = "";
		if (size > 0 || !TextUtils.isEmpty(source)) {

			// With a positive size and an empty source the result is size zeros, so size 4 gives
			// "0000"; a longer source is cut to size before the separators are removed, so the
			// result can be shorter than size. When size is not positive and source is empty,
			// source comes back unchanged.
			if (size > 0 && TextUtils.isEmpty(source)) {
				for (int i = 0; i < size; i++) {
					value += "0";
				}
				source = value;
			} else if (source.length() <= size) {
				source = source.replace(CatchLog.SPLIT_COMMA, "").replace(CatchLog.SPLIT_KEYVALUE, "").replace(CatchLog.SPLIT_STRING, "");
			} else if (source.length() > size) {
				source = source.substring(0, size).replace(CatchLog.SPLIT_COMMA, "").replace(CatchLog.SPLIT_KEYVALUE, "").replace(CatchLog.SPLIT_STRING, "");
			}
		}
		return source;
	}

	static String mUUID = null;

	public static String getUUID(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Concatenating with "" turns a null value into the text "null", so missing ids still
		// hash; the Android ID forms the high 64 bits, and the device and SIM hashes form the low
		// 64.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * @param content 输入字符串
	 * @return
	 */
	public static String checkString(String content) {
		content = TextUtils.isEmpty(content)?"":content;
		return content;
	}

}
