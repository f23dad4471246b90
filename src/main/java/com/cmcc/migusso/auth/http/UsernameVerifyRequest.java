/*
 * Verifies a temporary username with a verification code under the DUP code. The constructor
 * stores the username in the inherited username field and makes a random cnonce. addParams sends
 * the username, the code, the encrypted cnonce and isSipApp. verifyAuth builds ha1 from the
 * username and the code, and passes it with the nonce and cnonce to
 * KeyHandlerNative.generateKeyHttpAlt.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.util.PhoneUtil;
import com.cmcc.util.RsaUtil;

import java.security.SecureRandom;

import org.apache.http.HttpResponse;

public final class UsernameVerifyRequest extends BaseAuthRequest {
	private String cnonce;
	private String isSipApp;
	private String verificationCode;

	public UsernameVerifyRequest(Context context, String tempUsername, String verificationCode, String isSipApp,
			String appId) {
		super(context, "DUP", appId);
		this.username = tempUsername;
		this.verificationCode = verificationCode;
		this.isSipApp = isSipApp;
		this.cnonce = PhoneUtil.hash(Long.toString(new SecureRandom().nextLong()));
	}

	@Override
	protected final void addParams() {
		this.params2.put("username", this.username);
		this.params2.put("verificationcode", this.verificationCode);
		this.params2.put("enccnonce", RsaUtil.getInstance(this.context).encrypt(this.cnonce));
		this.params2.put("isSipApp", this.isSipApp);
	}

	@Override
	protected final void handleResponse(HttpResponse response) {
		handleAuthResponse(response);
	}

	@Override
	protected final Boolean verifyAuth(String key, String nonce, long kslifetime, String btid, long sqn,
			String authStr, String mac) {
		if (TextUtils.isEmpty(nonce)) {
			return Boolean.valueOf(false);
		} else {
			// Unlike ThirdPartyLoginRequest, the second part of ha1 is the verification code, so
			// the stored code and username must be the same ones that were sent in addParams.
			String ha1 = PhoneUtil.hash(username + ":auth.example:"
					+ verificationCode);
			new StringBuilder("result : nonce=").append(nonce).append(",cnonce=").append(this.cnonce).append(",btid=")
					.append(btid).append(",mac=").append(mac).append(",kslifetime=").append(kslifetime);
			boolean rtn = KeyHandlerNative.generateKeyHttpAlt(key, ha1, nonce, this.cnonce, kslifetime, btid,
					sqn, authStr, mac);

			return Boolean.valueOf(rtn);
		}
	}

}
