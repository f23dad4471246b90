/*
 * Sends an "LT" request to the lifetime-sync URL with the header name "query". It carries a btid
 * looked up through AccountStore and a stored sqn value. Only the reply's result code, success
 * included, reaches the listener through notifyError.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;

import com.cmcc.migusso.auth.account.AccountStore;
import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.PreferenceUtil;

import java.util.Map;

import org.apache.http.HttpResponse;

public final class QuerySqnRequest extends BaseAuthRequest {
    /**
     * Used as a passid for the AccountStore lookup and as the preference key for the sqn, not sent
     * as is.
     */
    private String btid;

    public QuerySqnRequest(Context context, String btid, String appId) {
        super(context, "LT", UrlConfig.getSynLifeTimeUrl(), "query", appId);
        this.btid = btid;
    }

    @Override
    protected final void addParams() {
        this.params2.put("btid", AccountStore.getBtidByPassid(this.context, this.btid));
        Map<String, String> params = this.params2;
        Context context = this.context;
        String key = this.btid;
        // The value stored under the constructor's btid key is sent in its string form as "sqn".
        params.put("sqn", new StringBuilder().append(PreferenceUtil.get(context, key)).toString());
    }

    @Override
    protected final void handleResponse(HttpResponse httpResponse) {
        if (!httpResponse.containsHeader("resultCode")) {
            this.notifyError(102222);
        } else {
            int resultCode;
            // Only 103000 counts as success; a non-numeric header throws NumberFormatException out
            // of execute2.
            if (103000 != (resultCode = Integer.parseInt(httpResponse.getHeaders("resultCode")
                    [0].getValue()))) {
                this.notifyError(resultCode);
            } else {
                // Success also goes through notifyError, so the bundle holds only "resultCode"
                // 103000.
                this.notifyError(103000);
            }
        }

    }

    @Override
    protected final Boolean verifyAuth(String passId, String nonce, long lifetime, String
            btid, long sqn, String wwwAuthenticate, String mac) {
        // Always false; this handler never calls verifyAuth.
        return false;
    }
}
