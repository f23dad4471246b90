/*
 * Exchanges a random cnonce under the WP code. addParams sends the cnonce RSA-encrypted as kek,
 * together with isSipApp. verifyAuth passes the server nonce and the plain cnonce to
 * KeyHandlerNative.generateKeyWap2, and returns false at once when the nonce is empty.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.util.PhoneUtil;
import com.cmcc.util.RsaUtil;

import java.security.SecureRandom;

import org.apache.http.HttpResponse;

public final class WapPasswordRequest extends BaseAuthRequest {
	private String cnonce;
	private String isSipApp;

	public WapPasswordRequest(Context context, String isSipApp, String appId) {
		super(context, "WP", appId);
		this.isSipApp = isSipApp;
		// Only the encrypted form leaves the device, and the plain value must stay unchanged until
		// verifyAuth uses it.
		this.cnonce = PhoneUtil.hash(Long.toString(new SecureRandom().nextLong()));
	}

	@Override
	protected final void addParams() {
		this.params2.put("kek", RsaUtil.getInstance(this.context).encrypt(this.cnonce));
		this.params2.put("isSipApp", this.isSipApp);
	}

	@Override
	protected final void handleResponse(HttpResponse response) {
		handleAuthResponse(response);
	}

	@Override
	protected final Boolean verifyAuth(String key, String nonce, long kslifetime, String btid, long sqn,
			String authStr, String mac) {
		boolean rtn = false;
		if (TextUtils.isEmpty(nonce))
			rtn = false;
		else {
			new StringBuilder("result : nonce=").append(nonce).append(",cnonce=").append(this.cnonce).append(",btid=")
					.append(btid).append(",mac=").append(mac).append(",kslifetime=").append(kslifetime);
			rtn = KeyHandlerNative.generateKeyWap2(key, nonce, this.cnonce, kslifetime, btid,
					sqn, authStr, mac);
		}
		return Boolean.valueOf(rtn);
	}

}
