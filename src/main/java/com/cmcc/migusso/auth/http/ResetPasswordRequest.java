/*
 * Sends an "RP" request to the user-management URL with the number and validation code as given
 * and the new password RSA-encrypted in the constructor. Only the reply's result code reaches the
 * listener, through logHeaders, which maps 103203 to 103108.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.RsaUtil;

import org.apache.http.HttpResponse;

public final class ResetPasswordRequest extends BaseAuthRequest {
    private String msisdn = null;
    private String validCode = null;
    private String encPassword = null;

    public ResetPasswordRequest(Context context, String msisdn, String password, String
            validCode, String appId) {
        super(context, "RP", UrlConfig.getUserManageUrl(), "UserManage", appId);
        this.msisdn = msisdn;
        // The plain password is not kept; only its ciphertext is.
        this.encPassword = RsaUtil.getInstance(this.context).encrypt(password);
        this.validCode = validCode;
    }

    @Override
    protected final void addParams() {
        this.params2.put("msisdn", this.msisdn);
        this.params2.put("encpasswd", this.encPassword);
        this.params2.put("validcode", this.validCode);
    }

    @Override
    protected final void handleResponse(HttpResponse httpResponse) {
        this.logHeaders(httpResponse);
    }

    @Override
    protected final Boolean verifyAuth(String passId, String nonce, long lifetime, String
            btid, long sqn, String wwwAuthenticate, String mac) {
        // Always false; logHeaders never calls verifyAuth.
        return false;
    }
}
