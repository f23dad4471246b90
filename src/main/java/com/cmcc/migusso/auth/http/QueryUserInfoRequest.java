/*
 * Fetches profile data for a login id with a "QU" request; the id is RSA-encrypted once in the
 * constructor. On 103000 the JSON in the "Query-Result" header yields avatar, implicit, a nickname
 * decoded with EncodeUtil, and msisdn and email decrypted with RsaUtil when present. All five go
 * to the listener as strings and default to "" when absent. Other codes pass through notifyError
 * unchanged, and a missing "resultCode" header gives 102222.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.EncodeUtil;
import com.cmcc.util.LogUtil;
import com.cmcc.util.RsaUtil;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public final class QueryUserInfoRequest extends BaseAuthRequest {
    private String loginId;
    private String encLoginId;

    public QueryUserInfoRequest(Context context, String loginId, String appId) {
        super(context, "QU", UrlConfig.getUserManageUrl(), "UserManage", appId);
        this.loginId = loginId;
        this.encLoginId = RsaUtil.getInstance(this.context).encrypt(this.loginId);
    }

    @Override
    protected final void addParams() {
        this.params2.put("encloginid", this.encLoginId);
    }

    @Override
    protected final void handleResponse(HttpResponse httpResponse) {
        if (!httpResponse.containsHeader("resultCode")) {
            this.notifyError(102222);
        } else {
            int resultCode;
            // Unlike logHeaders, this does not map 103203 to 103108; every non-success code is
            // passed through as is.
            if (103000 != (resultCode = Integer.valueOf(httpResponse.getHeaders("resultCode")[0].getValue()))) {
                this.notifyError(resultCode);
            } else {
                String queryResult = httpResponse.getHeaders("Query-Result")[0].getValue();
                String avatar = "";
                String nickname = "";
                String msisdn = "";
                String email = "";
                String implicit = "";

                try {
                    JSONObject object;
                    // A missing nickname key gives "" to decodeString.
                    nickname = EncodeUtil.decodeString((object = new JSONObject(queryResult)).optString("nickname"));
                    avatar = object.optString("avatar");
                    implicit = object.optString("implicit");
                    String msisdnTmp = object.optString("msisdn");
                    String emailTmp = object.optString("email");
                    // Decryption runs only for non-empty values, so absent fields stay "" instead
                    // of being decrypted.
                    if (!TextUtils.isEmpty(msisdnTmp)) {
                        msisdn = RsaUtil.getInstance(this.context).decrypt(object.optString("msisdn"));
                    }

                    if (!TextUtils.isEmpty(emailTmp)) {
                        email = RsaUtil.getInstance(this.context).decrypt(object.optString("email"));
                    }
                } catch (JSONException e) {
                    LogUtil.error(e.getLocalizedMessage(), e);
                }

                if (this.listener != null) {
                    Bundle bundle;
                    (bundle = new Bundle()).putInt("resultCode", resultCode);
                    bundle.putString("avatar", avatar);
                    bundle.putString("nickname", nickname);
                    bundle.putString("msisdn", msisdn);
                    bundle.putString("email", email);
                    bundle.putString("implicit", implicit);
                    this.listener.onResult(bundle);
                }
            }
        }

    }

    @Override
    protected final Boolean verifyAuth(String passId, String nonce, long lifetime, String
            btid, long sqn, String wwwAuthenticate, String mac) {
        // Always false; handleResponse here never calls verifyAuth.
        return false;
    }
}
