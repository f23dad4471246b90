/*
 * Sends a "BD" request to the user-management URL under the "UserManage" header. It carries a user
 * id and a new number, both RSA-encrypted with RsaUtil in the constructor, plus the validation
 * code as given. Only the reply's "resultCode" header reaches the listener, through logHeaders.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.RsaUtil;

import org.apache.http.HttpResponse;

public final class ChangeMsisdnRequest extends BaseAuthRequest {
    private String userId = null;
    private String newMsisdn = null;
    private String validCode = null;
    private String encUserId = null;
    private String encNewMsisdn = null;

    public ChangeMsisdnRequest(Context context, String userId, String newMsisdn, String validCode, String appId) {
        super(context, "BD", UrlConfig.getUserManageUrl(), "UserManage", appId);
        this.userId = userId;
        // Encryption happens once here, so the object carries the same ciphertext for every
        // execute2.
        this.encUserId = RsaUtil.getInstance(this.context).encrypt(this.userId);
        this.newMsisdn = newMsisdn;
        this.encNewMsisdn = RsaUtil.getInstance(this.context).encrypt(this.newMsisdn);
        this.validCode = validCode;
    }

    @Override
    protected final void addParams() {
        this.params2.put("encID", this.encUserId);
        this.params2.put("encmsisdnNew", this.encNewMsisdn);
        this.params2.put("validcode", this.validCode);
    }

    @Override
    protected final void handleResponse(HttpResponse httpResponse) {
        this.logHeaders(httpResponse);
    }

    @Override
    protected final Boolean verifyAuth(String passId, String nonce, long lifetime, String
            btid, long sqn, String wwwAuthenticate, String mac) {
        // Always false; only handleAuthResponse calls verifyAuth, and this class never routes
        // through it.
        return false;
    }
}
