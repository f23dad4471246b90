/*
 * Runs an SMS-based handshake in which one random value, rand, travels both inside a data SMS and,
 * RSA-encrypted, in the HTTP params. execute2 sends the SMS first and starts the HTTP request only
 * if sending did not throw; otherwise the listener gets 102208. The response goes to
 * handleAuthResponse, and verifyAuth feeds the server nonce and the same rand to
 * KeyHandlerNative.generateKeySms.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.EncodeUtil;
import com.cmcc.util.DeviceUtil;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.RsaUtil;

import java.security.SecureRandom;

import org.apache.http.HttpResponse;

/** 
 * description: 用于获取短信握手后，获取认证信息的请求。
 */
public final class SmsHandshakeRequest extends BaseAuthRequest {
	private String rand;
	/**
	 * Sent as the count param and printed in verifyAuth's attempt text, but nothing in this class
	 * changes it from 0.
	 */
	private Integer count = Integer.valueOf(0);
	private String isSipApp;

	public SmsHandshakeRequest(Context context, String isSipApp, String appId) {
		super(context, "HS", appId);
		this.isSipApp = isSipApp;
		// rand hashes the current time, the device id and a SecureRandom long, so it differs per
		// instance. It must stay the same across the SMS, addParams and verifyAuth.
		this.rand = PhoneUtil.hash(new StringBuilder().append(System.currentTimeMillis()).append(DeviceUtil.getDeviceId(context))
				.append(new SecureRandom().nextLong()).toString());
	}

	@Override
	protected final void addParams() {
		this.params2.put("rand", this.rand);
		this.params2.put("encckek", RsaUtil.getInstance(this.context).encrypt(this.rand));
		this.params2.put("isSipApp", this.isSipApp);
		this.params2.put("count", new StringBuilder().append(this.count).toString());
	}

	@Override
	public final void execute2(ResultListener listener) {
		boolean sendSms = sendDataSms();
		if (!sendSms) {
			if (listener != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("resultCode", 102208);
				listener.onResult(bundle);
			}
		} else
			super.execute2(listener);
	}

	private boolean sendDataSms() {
		try {
			new StringBuilder(" smshttp sendDataSMS, ").append(Thread.currentThread().getName());
			SmsManager smsManager = SmsManager.getDefault();
			byte randBytes[] = this.rand.getBytes();
			// The payload is one leading byte 48, then the rand bytes, then the first 20 bytes of
			// the fixed marker string. For example, if rand encodes to 32 bytes, the payload is 53
			// bytes long.
			byte smsData[] = new byte[21 + randBytes.length];
			smsData[0] = 48;
			System.arraycopy(randBytes, 0, smsData, 1, randBytes.length);
			System.arraycopy("[示例身份核验]".getBytes(), 0, smsData, 1 + randBytes.length, 20);
			// Sent as a data message to port 2000 at the address from UrlConfig.getAppId(), with
			// no sent or delivery intents, so returning true only means the call did not throw.
			smsManager.sendDataMessage(UrlConfig.getAppId(),
					null,
			(short) 2000, smsData, null, null);
			new StringBuilder("des address :").append(UrlConfig.getAppId()).append(",data content:")
					.append(EncodeUtil.encodeBytes(smsData));
			return true;
		} catch (Exception exception) {
			Log.w("ACME_AUTH_PAY_SDK", "Permission SEND_SMS not Granted");
		}
		return false;
	}

	@Override
	protected final void handleResponse(HttpResponse response) {
		handleAuthResponse(response);
	}

	@Override
	protected final Boolean verifyAuth(String mKey, String nonce, long kslifetime, String btid, long sqn,
			String authStr, String mac) {
		boolean result = false;
		// An empty or null nonce fails at once, without calling the native key code.
		if (TextUtils.isEmpty(nonce)) {
			new StringBuilder("try ").append(this.count).append("th time, FAIL");
			result = false;
		} else {
			new StringBuilder("try ").append(this.count).append("th time, SUCCESS");
			result = KeyHandlerNative.generateKeySms(mKey, nonce, rand, kslifetime, btid,
					sqn, authStr, mac);
		}
		return result;
	}

}
