/*
 * Sends an "NS" request to the user-management URL with the login id RSA-encrypted and the
 * nickname transformed by EncodeUtil, both in the constructor. Only the reply's result code
 * reaches the listener, through logHeaders, which maps 103203 to 103108.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.EncodeUtil;
import com.cmcc.util.RsaUtil;

import org.apache.http.HttpResponse;

public final class SetNicknameRequest extends BaseAuthRequest {
    private String loginId = null;
    private String nickname = null;
    private String encLoginId = null;
    private String encNickname = null;

    public SetNicknameRequest(Context context, String loginId, String nickname, String appId) {
        super(context, "NS", UrlConfig.getUserManageUrl(), "UserManage", appId);
        this.loginId = loginId;
        this.encLoginId = RsaUtil.getInstance(this.context).encrypt(this.loginId);
        this.nickname = nickname;
        // The nickname goes through EncodeUtil rather than RsaUtil, and it is sent under the
        // "nickname" key.
        this.encNickname = EncodeUtil.encodeString(this.nickname);
    }

    @Override
    protected final void addParams() {
        this.params2.put("encloginid", this.encLoginId);
        this.params2.put("nickname", this.encNickname);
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
