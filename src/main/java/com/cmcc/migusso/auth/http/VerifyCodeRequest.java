/*
 * Sends a "VC" request to the user-management URL with the number and message type as given and a
 * fresh client nonce RSA-encrypted. Only the reply's result code reaches the listener, through
 * logHeaders, which maps 103203 to 103108.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.RsaUtil;

import java.security.SecureRandom;

import org.apache.http.HttpResponse;

public final class VerifyCodeRequest extends BaseAuthRequest {
    private String msgType = null;
    private String msisdn = null;
    private String cnonce = null;

    public VerifyCodeRequest(Context context, String msisdn, String msgType, String appId) {
        super(context, "VC", UrlConfig.getUserManageUrl(), "UserManage", appId);
        this.msisdn = msisdn;
        this.msgType = msgType;
        // The nonce is the PhoneUtil hash of a SecureRandom long, made once per object. Nothing
        // here reads it after sending, since logHeaders never calls verifyAuth.
        this.cnonce = PhoneUtil.hash(Long.toString(new SecureRandom().nextLong()));
    }

    @Override
    protected final void addParams() {
        this.params2.put("msisdn", this.msisdn);
        this.params2.put("msgtype", this.msgType);
        // Encrypted inside addParams, so this happens again on each execute2 call.
        this.params2.put("enccnonce", RsaUtil.getInstance(this.context).encrypt(this.cnonce));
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
