/*
 * Builds, signs and sends one blocking HTTP GET per request object and reports the outcome to a
 * ResultListener as a Bundle holding an int "resultCode". execute2 first has the subclass fill
 * params2 through addParams and then adds the shared fields. It joins every pair into one header
 * value that starts with requestType, signs it with RsaUtil and sends it without following
 * redirects. A 200 reply goes to the subclass's handleResponse, which ends either in logHeaders,
 * for a plain result code, or in handleAuthResponse, which parses the server's auth data and calls
 * back into the subclass's verifyAuth. Failures are reported through notifyError as numeric codes.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cmcc.migusso.auth.account.AccountStore;
import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.DeviceUtil;
import com.cmcc.util.EncodeUtil;
import com.cmcc.util.LogUtil;
import com.cmcc.util.PreferenceUtil;
import com.cmcc.util.RsaUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * 网络请求基类
 */
public abstract class BaseAuthRequest {
    /**
     * Starts the header value and decides whether a stored btid is attached; subclasses pass
     * values such as "UP", "QU" or "LT".
     */
    protected String requestType;
    /**
     * Chooses whose passid and btid execute2 looks up; handleAuthResponse overwrites it with the
     * server's "username" element before verifyAuth runs.
     */
    protected String username;
    protected Context context;
    /**
     * Target of the GET; the three-argument constructor takes it from UrlConfig.getAuthRequestUrl.
     */
    private String url;
    /**
     * Sent as "appid" only when addParams has not already put that key.
     */
    private String appId;
    /**
     * Pairs for one request. HashMap keeps no order, so the order of pairs in the header, and
     * therefore the bytes that are signed, follows the map's iteration order and not the order of
     * insertion.
     */
    protected Map<String, String> params2;
    /**
     * Name of the header that carries the joined pairs; it is "Authorization" unless the
     * five-argument constructor replaces it.
     */
    private String authHeaderName;
    /**
     * The exact string that is both signed and sent; it is rebuilt on each execute2.
     */
    private String authHeaderValue;
    /**
     * Set at the start of execute2. When it is null, notifyError and the subclass handlers drop
     * their results without any callback.
     */
    protected ResultListener listener;

    /**
     * Uses the default auth URL and the "Authorization" header name.
     */
    public BaseAuthRequest(Context context, String requestType, String appId) {
        this.params2 = new HashMap<String, String>();
        this.authHeaderName = "Authorization";
        this.url = UrlConfig.getAuthRequestUrl();
        this.context = context;
        this.requestType = requestType;
        this.appId = appId;
    }

    /**
     * The default header name is set first and then replaced by the argument, so whatever the
     * caller passes, null included, reaches setHeader.
     */
    public BaseAuthRequest(Context context, String requestType, String url, String authHeaderName, String appId) {
        this.params2 = new HashMap<String, String>();
        this.authHeaderName = "Authorization";
        this.context = context;
        this.requestType = requestType;
        this.url = url;
        this.authHeaderName = authHeaderName;
        this.appId = appId;
    }

    private static void logHeaders2(HttpResponse httpResponse) {
        Header[] headers = httpResponse.getAllHeaders();
        int length = headers.length;

        for (int i = 0; i < length; ++i) {
            Header header = headers[i];
            new StringBuilder().append(header.getName()).append(":").append(header.getValue()).toString();
        }
    }

    /**
     * Runs on the calling thread and blocks until the reply or a timeout. Steps: network check,
     * parameter collection, header build, signing, request, dispatch. A RuntimeException caused by
     * an empty parameter map reaches the caller rather than the listener. An IOException from the
     * request is logged and reported as 102102.
     */
    public void execute2(ResultListener listener) {
        // Stored before anything else so that notifyError can reach the listener, including in the
        // offline case just below.
        this.listener = listener;
        if (!DeviceUtil.isNetworkAvailable(this.context)) {
            this.notifyError(102101);
        } else {
            try {
                // Subclass fields go in first. The four shared fields below therefore overwrite
                // any key of the same name, while "appid" is only filled in when it is missing.
                this.addParams();
                // params2 is assigned in both constructors, so in practice this throws when
                // requestType is null or when addParams put nothing.
                if (this.requestType == null || this.params2 == null || this.params2.isEmpty()) {
                    throw new RuntimeException("mUrl or mParams must not be null or empty");
                }

                StringBuilder appKey;
                (appKey = new StringBuilder()).append(this.requestType + " ");
                String btid;
                if (!this.params2.containsKey("appid")) {
                    this.params2.put("appid", this.appId);
                }

                // Only these four types carry a btid. The passid comes from the master account
                // when username is empty and from the matching account otherwise. The btid is
                // looked up only for a non-empty passid and added only if it is non-empty, so an
                // unknown account just sends no btid.
                if ("HS".equals(this.requestType) || "WP".equals(this.requestType)
                        || "UP".equals(this.requestType) || "DUP".equals(this.requestType)) {
                    btid = null;
                    String passId = null;
                    if (TextUtils.isEmpty(this.username)) {
                        passId = AccountStore.getMasterPassid(this.context);
                    } else {
                        passId = AccountStore.getPassidByUsername(this.context, this.username);
                    }

                    if (!TextUtils.isEmpty(passId)) {
                        btid = AccountStore.getBtidByPassid(this.context, passId);
                    }

                    if (!TextUtils.isEmpty(btid)) {
                        this.params2.put("btid", btid);
                    }
                }

                // These four fields are put every time and replace any value that addParams set
                // under the same keys.
                this.params2.put("apptype", "3");
                this.params2.put("Phone_ID", DeviceUtil.getPhoneId(this.context));
                this.params2.put("clientversion", "1.0");
                this.params2.put("sdkversion", "UnionSDK-20AndriodV2.2.2");
                Iterator<Map.Entry<String, String>> iterator = this.params2.entrySet().iterator();

                String key;
                String val;
                // Each pair is appended as key="value" followed by a comma. For example, pairs
                // appid=A and apptype=3 build UP appid="A",apptype="3", in map order.
                while (iterator.hasNext()) {
                    Map.Entry<String, String> pairs;
                    key = (pairs = iterator.next()).getKey();
                    val = pairs.getValue();
                    appKey.append(key).append("=\"").append(val).append("\",");
                }
                // Cuts the trailing comma, so UP appid="A",apptype="3", becomes UP
                // appid="A",apptype="3". The check above guarantees at least one pair, so there is
                // always a comma to remove.
                this.authHeaderValue = (new String(appKey)).substring(0, appKey.length() - 1);
                // The btid variable is reused to hold the signature over the header value's bytes
                // in the platform default charset. It is sent in the "signature" header next to
                // the signed string.
                btid = RsaUtil.getInstance(this.context).sign(this.authHeaderValue.getBytes());
                HttpGet httpGet = new HttpGet(this.url);
                new StringBuilder("mUrl : ").append(this.url);
                httpGet.setHeader(this.authHeaderName, this.authHeaderValue);
                httpGet.setHeader("signature", btid);
                new StringBuilder().append(this.authHeaderName).append(" : ").append(this.authHeaderValue);
                BasicHttpParams httpParams;
                // Redirects are not followed, so a 3xx reply arrives as a non-200 status and is
                // reported as 102221.
                HttpClientParams.setRedirecting(httpParams = new BasicHttpParams(), false);
                DefaultHttpClient httpClient;
                (httpClient = new DefaultHttpClient(httpParams))
                        .getParams().setParameter("http.connection.timeout", Integer.valueOf(10000));
                httpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(15000));
                HttpResponse httpResponse;
                // The connection manager is shut down in finally even when execute throws. The
                // response is then used after shutdown, and the handlers here read only its status
                // line and headers.
                try {
                    httpResponse = httpClient.execute(httpGet);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                HttpResponse response;
                // A null response gives 102220 and any status other than 200 gives 102221. Only a
                // 200 reaches handleResponse.
                if ((response = httpResponse) == null) {
                    this.notifyError(102220);
                    response = null;
                } else if (200 != httpResponse.getStatusLine().getStatusCode()) {
                    this.notifyError(102221);
                    response = null;
                } else {
                    logHeaders2(httpResponse);
                }
                if (response != null) {
                    this.handleResponse(response);
                }
                return;
            } catch (IOException e) {
                LogUtil.error(e.getLocalizedMessage(), e);
            }

            this.notifyError(102102);
        }

    }

    /**
     * Called once per execute2, before the shared fields are added. It must put at least one
     * entry, or execute2 throws.
     */
    protected abstract void addParams();

    /**
     * Checks the server's auth data. handleAuthResponse treats null or false as failure, except
     * that a null result after code 103204 ends handling with no callback at all.
     */
    protected abstract Boolean verifyAuth(String passId, String nonce, long lifetime, String btid, long sqn, String wwwAuthenticate, String mac);

    /**
     * Receives only responses whose status is 200.
     */
    protected abstract void handleResponse(HttpResponse response);

    /**
     * Turns the first "resultCode" header straight into a listener callback. A missing header
     * gives 102222, 103203 is reported as 103108, and any other value, success included, passes
     * through unchanged. A non-numeric value throws NumberFormatException out of execute2.
     */
    protected final void logHeaders(HttpResponse httpResponse) {
        if (!httpResponse.containsHeader("resultCode")) {
            this.notifyError(102222);
        } else {
            int resultCode;
            if (103203 == (resultCode = Integer.valueOf(httpResponse.getHeaders("resultCode")[0].getValue()))) {
                this.notifyError(103108);
            } else {
                this.notifyError(resultCode);
            }
        }
    }

    /**
     * Handles login-style replies. Codes other than 103000 are mapped as in logHeaders, except
     * that 103204 first calls verifyAuth with null and zero arguments. On 103000 it requires a
     * non-empty "mac" header, parses "WWW-Authenticate" into fields and passes them to verifyAuth.
     * On true it stores the btid per passid and reports success with the parsed account data.
     */
    protected final void handleAuthResponse(HttpResponse httpResponse) {
        if (!httpResponse.containsHeader("resultCode")) {
            this.notifyError(102222);
        } else {
            int resultCode;
            if (103000 != (resultCode = Integer.valueOf(httpResponse.getHeaders("resultCode")[0].getValue()))) {
                if (103204 == resultCode && this.verifyAuth((String) null, (String) null,
                        0L, (String) null, 0L, (String) null, (String) null) == null) {
                    return;
                }

                if (103203 == resultCode) {
                    this.notifyError(103108);
                } else {
                    this.notifyError(resultCode);
                }
            } else {
                String mac;
                // An empty mac value is reported as 103117 before any parsing.
                if (TextUtils.isEmpty(mac = httpResponse.getHeaders("mac")[0].getValue())) {
                    this.notifyError(103117);
                } else {
                    String wwwAuthenticateValue;
                    Header wwwAuthenticate;
                    wwwAuthenticateValue = (wwwAuthenticate = httpResponse.getHeaders("WWW-Authenticate")[0]).getValue();
                    // getElements splits the header value at commas into name=value elements.
                    HeaderElement[] elements = wwwAuthenticate.getElements();
                    int length = elements.length;
                    String nonce = null;
                    String btid = null;
                    String spassword = null;
                    String passId = null;
                    String email = null;
                    String msisdn = null;
                    long lifetime = 0L;
                    long sqn = 0L;
                    String authType = "";

                    for (int i = 0; i < length; ++i) {
                        HeaderElement element;
                        String key = (element = elements[i]).getName();
                        String val = element.getValue();
                        // Keeps only the text after the first space, which strips a leading scheme
                        // word from the first element: "X Nonce" becomes "Nonce". A name without a
                        // space is unchanged, because indexOf returns -1 and substring starts at
                        // 0.
                        key = key.substring(key.indexOf(" ") + 1);
                        if ("Nonce".equals(key)) {
                            nonce = val;
                        } else if ("BTID".equals(key)) {
                            btid = val;
                        } else if ("lifetime".equals(key)) {
                            // lifetime and sqn stay 0 when their elements are absent; a
                            // non-numeric value throws NumberFormatException.
                            lifetime = Long.valueOf(val);
                        } else if ("expiretime".equals(key)) {
                            // expiretime is not used
                            ;
                        } else if ("sqn".equals(key)) {
                            sqn = Long.valueOf(val);
                        } else if ("username".equals(key)) {
                            // The server's username replaces the field; this is also the value
                            // verifyAuth sees and the one the success bundle reports.
                            this.username = val;
                        } else if ("spassword".equals(key)) {
                            spassword = val;
                        } else if ("passid".equals(key)) {
                            passId = val;
                        } else if ("authtype".equals(key)) {
                            authType = val;
                        } else if ("msisdn".equals(key)) {
                            msisdn = val;
                        } else if ("email".equals(key)) {
                            email = val;
                        }
                    }

                    Boolean verified;
                    // A null result and a false result both end as 103117.
                    if ((verified = this.verifyAuth(passId, nonce, lifetime, btid, sqn, wwwAuthenticateValue,
                            mac)) == null) {
                        this.notifyError(103117);
                    } else if (!verified.booleanValue()) {
                        this.notifyError(103117);
                    } else {
                        // The btid is saved under "BTID_" plus the passid, encoded with
                        // EncodeUtil. If either is empty, nothing is saved and only a warning is
                        // logged, but success is still reported.
                        if (!TextUtils.isEmpty(passId) && !TextUtils.isEmpty(btid)) {
                            PreferenceUtil.putString(this.context, new StringBuilder("BTID_").append(passId).toString(),
                                    EncodeUtil.encodeString(btid));
                        } else {
                            Log.w("EXAMPLE_AUTH_PAY_SDK", "updateBtidSqn save passid or btid is null");
                        }
                        new StringBuilder("resultCode = ").append(resultCode).append(", uname = ")
                                .append(this.username).append(", passid = ").append(passId).append(", sqn = ").append(sqn);
                        String username = this.username;
                        if (this.listener != null) {
                            Bundle bundle;
                            (bundle = new Bundle()).putInt("resultCode", 103000);
                            bundle.putString("username", username);
                            bundle.putLong("sqn", sqn);
                            bundle.putString("passid", passId);
                            bundle.putString("password", spassword);
                            bundle.putString("authType", authType);
                            bundle.putString("msisdn", msisdn);
                            bundle.putString("email", email);
                            this.listener.onResult(bundle);
                        }
                    }
                }
            }
        }

    }

    /**
     * Also used for success codes, for example 103000 from QuerySqnRequest. The bundle carries
     * only "resultCode", and without a listener the result is dropped.
     */
    protected final void notifyError(int resultCode) {
        if (this.listener != null) {
            Bundle bundle;
            (bundle = new Bundle()).putInt("resultCode", resultCode);
            this.listener.onResult(bundle);
        }

    }

    /**
     * Called on whichever thread ran execute2.
     */
    public interface ResultListener {
        void onResult(Bundle bundle);
    }
}
