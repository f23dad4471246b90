/*
 * Builds the body of the "activateApp" call. The activation code, appId and appKey are each
 * encrypted with CryptoUtil and sent with a fixed platformId, the device id and the channel. A
 * digest over the three encrypted strings is added, and the JSON text is then ByteEncoder-encoded.
 */
package com.melnevo.miguqingongsdk.network.http.request;

import android.content.Context;
import android.util.Log;

import com.melnevo.miguqingongsdk.sdk.SettingDP;
import com.melnevo.miguqingongsdk.utils.ByteEncoder;
import com.melnevo.miguqingongsdk.utils.CryptoUtil;
import com.melnevo.miguqingongsdk.utils.DeviceInfo;
import com.melnevo.miguqingongsdk.utils.DigestUtil;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateAppRequest extends BaseRequest {
	/**
	 * Set once in the constructor from NetworkManager.activateApp and read only in buildBody.
	 */
	private String activeCode;
	private Header[] headers = null;
	public Context context;

	public ActivateAppRequest(Context context, String activeCode) {
		this.context = context;
		this.activeCode = activeCode;
	}

	private String action = "activateApp";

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
		return null;
	}


	@Override
	public String buildBody(){
		JSONObject json=new JSONObject();
		String enc_activecode,enc_appid,enc_appkey;
		try {

			String ori_activecode=activeCode;
			enc_activecode=CryptoUtil.encrypt(ori_activecode);
			Log.i("ActivateAppReq","enc_active_code = "+enc_activecode);
			json.put("activeCode",enc_activecode);
			json.put("platformId","1");
			json.put("imei", DeviceInfo.getDeviceId2(context));
			json.put("channelId", SettingDP.getChannelId());

			String ori_app_id = SettingDP.getAppId();
			enc_appid=CryptoUtil.encrypt(ori_app_id);
			Log.i("ActivateAppReq","ori_app_id = "+ori_app_id);
			Log.i("ActivateAppReq","enc_app_id = "+enc_appid);
			// The decrypt call only feeds this log line and does not change the body.
			Log.i("ActivateAppReq","dec_app_id = "+CryptoUtil.decrypt(enc_appid));
			json.put("appId",enc_appid);

			String ori_app_key = SettingDP.getAppKey();
			enc_appkey=CryptoUtil.encrypt(ori_app_key);
			Log.i("ActivateAppReq","enc_app_key = "+enc_appkey);
			json.put("appKey", enc_appkey);

			// The digest input joins the encrypted values in the order code, appId, appKey, so
			// changing that order or any of the encryptions changes the digest.
			json.put("digest",DigestUtil.digest(enc_activecode+enc_appid+enc_appkey));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This log line prints the JSON before ByteEncoder encodes it.
		Log.i("ActivateAppReq","reqjson = "+json.toString());
		return ByteEncoder.encode(json.toString().getBytes());
	}

	@Override
	protected Header[] getRequestHeaders() {
		return headers;
	}

}
