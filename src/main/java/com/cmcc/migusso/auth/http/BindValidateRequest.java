/*
 * Submits a phone number and a validation code to the user-management endpoint under the CV_UBD
 * code. The number is RSA-encrypted once in the constructor and sent as encmsisdn alongside
 * validcode. The response is only passed to logHeaders, and verifyAuth always returns false.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.RsaUtil;

import org.apache.http.HttpResponse;

public final class BindValidateRequest extends BaseAuthRequest {

	private String encMsisdn;
	private String msisdn;
	private String validCode;

	public BindValidateRequest(Context context, String msisdn, String validCode, String appId) {
		super(context, "CV_UBD", UrlConfig.getUserManageUrl(), "UserManage", appId);
		this.msisdn = msisdn;
		this.encMsisdn = RsaUtil.getInstance(this.context).encrypt(msisdn);
		this.validCode = validCode;
	}

	@Override
	protected final void addParams() {
		this.params2.put("encmsisdn", this.encMsisdn);
		this.params2.put("validcode", this.validCode);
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
