/*
 * Sends a phone number and a password to the user-management endpoint under the UG code. The
 * password is RSA-encrypted in the constructor, and only the encrypted form is kept in a field.
 * Responses are only passed to logHeaders, and verifyAuth always returns false.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.RsaUtil;

import org.apache.http.HttpResponse;

public final class UserPasswordRequest extends BaseAuthRequest {
	private String encPasswd;
	private String msisdn;

	public UserPasswordRequest(Context context, String msisdn, String passwd, String appId) {
		super(context, "UG", UrlConfig.getUserManageUrl(), "UserManage", appId);
		this.msisdn = msisdn;
		this.encPasswd = RsaUtil.getInstance(this.context).encrypt(passwd);
	}

	@Override
	protected final void addParams() {
		this.params2.put("msisdn", this.msisdn);
		this.params2.put("encpasswd", this.encPasswd);
	}

	@Override
	protected final void handleResponse(HttpResponse response) {
		logHeaders(response);
	}

	@Override
	protected final Boolean verifyAuth(String key, String nonce, long kslifetime, String btid, long sqn,
			String authStr, String mac) {
		return Boolean.valueOf(false);
	}

}
