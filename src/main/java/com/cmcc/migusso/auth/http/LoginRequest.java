/*
 * Logs a user in with an "UP" request to the default auth URL. The constructor fixes the username
 * form, the RSA-encrypted password and a random client nonce. Because "UP" is a btid type,
 * BaseAuthRequest also attaches any stored btid for this username. The reply goes through
 * handleAuthResponse, which calls verifyAuth with the server's nonce, btid, sqn and mac.
 * verifyAuth hashes the username and password and lets KeyHandlerNative.generateKeyHttp decide
 * success.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.util.EncodeUtil;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.RsaUtil;

import java.security.SecureRandom;

import org.apache.http.HttpResponse;

public final class LoginRequest extends BaseAuthRequest {
    private String password = null;
    private String encPassword = null;
    private String cnonce = null;
    private boolean usernameIsChinese = false;
    /**
     * Holds the EncodeUtil form of the username and is set only when the name contains Chinese
     * characters; otherwise it stays null.
     */
    private String decryptedUsername = null;
    private String isSipApp;

    public LoginRequest(Context context, String username, String password, String isSipApp, String appId) {
        super(context, "UP", appId);
        this.username = username;
        if (PhoneUtil.containsChinese(username)) {
            this.decryptedUsername = EncodeUtil.encodeString(username);
            this.usernameIsChinese = true;
        }

        this.password = password;
        this.encPassword = RsaUtil.getInstance(this.context).encrypt(password);
        // The client nonce is the PhoneUtil hash of a random 64-bit number, made once per object.
        // It is sent encrypted in addParams and reused in verifyAuth, so the same object must
        // handle its own reply.
        this.cnonce = PhoneUtil.hash(Long.toString(new SecureRandom().nextLong()));
        this.isSipApp = isSipApp;
    }

    @Override
    protected final void addParams() {
        if (this.usernameIsChinese) {
            this.params2.put("username", this.decryptedUsername);
        } else {
            this.params2.put("username", this.username);
        }

        this.params2.put("enccnonce", RsaUtil.getInstance(this.context).encrypt(this.cnonce));
        this.params2.put("encpasswd", this.encPassword);
        // "1" marks that the username was sent in its encoded form, "0" that it was sent as given.
        this.params2.put("isusernamecn", this.usernameIsChinese ? "1" : "0");
        this.params2.put("isSipApp", this.isSipApp);
    }

    @Override
    protected final void handleResponse(HttpResponse httpResponse) {
        this.handleAuthResponse(httpResponse);
    }

    @Override
    protected final Boolean verifyAuth(String responsePassid, String responseNonce, long lifetime, String responseBtid, long responseSqn, String wwwAuthenticate, String mac) {
        // Without a server nonce the result is false, which gives 103117. This also covers the
        // 103204 call with null arguments, after which handleAuthResponse reports 103204.
        if (TextUtils.isEmpty(responseNonce)) {
            return false;
        } else {
            // Uses the raw username, not the encoded one, and the plain password. By this point
            // username may already hold the server's value, because handleAuthResponse sets it
            // before calling verifyAuth.
            String ha1 = PhoneUtil.hash(this.username + ":idmp.example:" + this.password);

            new StringBuilder("result : ha1=").append(ha1).append(",nonce=").append(responseNonce).append(",cnonce=").append(this.cnonce).append(",btid=").append(responseBtid).append(",mac=").append(mac).append(",kslifetime=").append(lifetime).append(",sqn=").append(responseSqn);
            String cnonce = this.cnonce;
            // The native Boolean passes straight through, and handleAuthResponse treats both null
            // and false as failure.
            return KeyHandlerNative.generateKeyHttp(responsePassid, ha1, responseNonce, cnonce, lifetime, responseBtid, responseSqn, wwwAuthenticate, mac);
        }
    }
}
