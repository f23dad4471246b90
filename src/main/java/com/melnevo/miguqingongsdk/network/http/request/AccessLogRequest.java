/*
 * Builds the body of the "accessLog" call. It holds launch and page times from SettingDP, the
 * device IP and id from DeviceInfo, and the channel, with appId and appKey passed through
 * CryptoUtil.encrypt. The JSON text is then run through ByteEncoder.
 */
package com.melnevo.miguqingongsdk.network.http.request;

import android.content.Context;

import com.melnevo.miguqingongsdk.sdk.SettingDP;
import com.melnevo.miguqingongsdk.utils.ByteEncoder;
import com.melnevo.miguqingongsdk.utils.CryptoUtil;
import com.melnevo.miguqingongsdk.utils.DeviceInfo;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessLogRequest extends BaseRequest {
	public Context context;
	/**
	 * Never assigned, so getRequestHeaders returns null.
	 */
	private Header[] headers = null;

	public AccessLogRequest(Context context) {
		this.context = context;
	}

	private String action = "accessLog";

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public Map getParams() {
		// No params map; the request data is built in buildBody.
		return null;
	}


	@Override
	public String buildBody(){
		JSONObject json=new JSONObject();
		try {
			json.put("appLaunchTime", SettingDP.getAppStartTime());
			json.put("IP", DeviceInfo.getIpAddress2(context));
			json.put("imei", DeviceInfo.getDeviceId2(context));
			// imei, imsi and name all take the same getDeviceId2 value.
			json.put("imsi", DeviceInfo.getDeviceId2(context));
			json.put("name", DeviceInfo.getDeviceId2(context));
			// The page times are converted to strings, while appLaunchTime is put as whatever
			// getAppStartTime returns.
			json.put("pageLaunchTime", String.valueOf(SettingDP.getHomePageStartTime()));
			json.put("pageExitTime", String.valueOf(SettingDP.getPageExitTime()));
			json.put("channelID", SettingDP.getChannelId());
			json.put("appId", CryptoUtil.encrypt(SettingDP.getAppId()));
			json.put("appKey", CryptoUtil.encrypt(SettingDP.getAppKey()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// getBytes() uses the platform default charset.
		return ByteEncoder.encode(json.toString().getBytes());
	}

	@Override
	protected Header[] getRequestHeaders() {
		return headers;
	}

}
