/*
 * Sends a "CP" request to the user-management URL with the number as given and the old and new
 * passwords each RSA-encrypted in the constructor. Only the reply's "resultCode" reaches the
 * listener, through logHeaders, which maps 103203 to 103108.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.RsaUtil;

import org.apache.http.HttpResponse;

public final class ChangePasswordRequest extends BaseAuthRequest {
    private String msisdn = null;
    private String encOldPassword = null;
    private String encNewPassword = null;

    public ChangePasswordRequest(Context context, String msisdn, String oldPassword, String
            newPassword, String appId) {
        super(context, "CP", UrlConfig.getUserManageUrl(), "UserManage", appId);
        this.msisdn = msisdn;
        // The plain passwords are not kept in fields; only their ciphertext is.
        this.encOldPassword = RsaUtil.getInstance(this.context).encrypt(oldPassword);
        this.encNewPassword = RsaUtil.getInstance(this.context).encrypt(newPassword);
    }

    @Override
    protected final void addParams() {
        this.params2.put("msisdn", this.msisdn);
        this.params2.put("encoldpasswd", this.encOldPassword);
        this.params2.put("encpasswd", this.encNewPassword);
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
