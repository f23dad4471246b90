/*
 * Asks the user-management service, through a "QG" request, for the account and device record
 * matching this handset. The constructor reads the device id, subscriber id, Wi-Fi MAC and a
 * pseudo-unique id once. Placeholder values become null, and empty ids are left out of the
 * parameters. On 103000 it parses the JSON in the "Query-Result" header, decrypts "customerid"
 * with RsaUtil and passes customerid, deviceid and deviceidtype to the listener. Other codes pass
 * through notifyError unchanged, without the 103203 mapping that logHeaders applies.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.DeviceUtil;
import com.cmcc.util.LogUtil;
import com.cmcc.util.RsaUtil;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public final class QueryDeviceRequest extends BaseAuthRequest {
    private String imei;
    private String imsi;
    private String macAddress;
    private String pseudoUniqueId;

    public QueryDeviceRequest(Context context, String appId) {
        super(context, "QG", UrlConfig.getUserManageUrl(), "UserManage", appId);
        // "wifi" is the WIFI_SERVICE name. Without the READ_PHONE_STATE permission the device and
        // subscriber ids are absent.
        this.imei = DeviceUtil.getDeviceId(this.context);
        // This placeholder id is turned into null so that addParams leaves it out.
        if (this.imei != null && this.imei.equals("000000000000000")) {
            this.imei = null;
        }

        this.imsi = DeviceUtil.getImsi(this.context);
        if (this.imsi != null && this.imsi.equals("000000000000000")) {
            this.imsi = null;
        }

        // Android reports a fixed dummy address when the real MAC is hidden from apps. Both
        // placeholder forms are discarded so that no "mac" pair is sent.
        this.macAddress = ((WifiManager) this.context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
        if (this.macAddress != null && (this.macAddress.equals("02:00:00:00:00:00") || this.macAddress.equals("00:00:00:00:00:00"))) {
            this.macAddress = null;
        }

        this.pseudoUniqueId = DeviceUtil.getPseudoUniqueId();
    }

    @Override
    protected final void addParams() {
        this.params2.put("ostype", "0");
        if (!TextUtils.isEmpty(this.imei)) {
            this.params2.put("imei", this.imei);
        }

        if (!TextUtils.isEmpty(this.imsi)) {
            this.params2.put("imsi", this.imsi);
        }

        if (!TextUtils.isEmpty(this.macAddress)) {
            this.params2.put("mac", this.macAddress);
        }

        // Unlike the three ids above, this one is put even when it is null or empty.
        this.params2.put("pseudouniqueid", this.pseudoUniqueId);
    }

    @Override
    protected final void handleResponse(HttpResponse httpResponse) {
        if (!httpResponse.containsHeader("resultCode")) {
            this.notifyError(102222);
        } else {
            int resultCode;
            // Any code other than 103000, including a missing result, is passed through as is.
            if (103000 != (resultCode = Integer.valueOf(httpResponse.getHeaders("resultCode")[0].getValue()))) {
                this.notifyError(resultCode);
            } else {
                // Reads only the first "Query-Result" header.
                String queryResult = httpResponse.getHeaders("Query-Result")[0].getValue();
                String customerid = "";
                String deviceid = "";
                String deviceidtype = "";

                try {
                    JSONObject object;
                    // optString yields "" for a missing key, and that value is still handed to
                    // decrypt. If the JSON cannot be parsed, all three fields stay "" and the
                    // listener still gets 103000.
                    customerid = (object = new JSONObject(queryResult)).optString("customerid");
                    customerid = RsaUtil.getInstance(this.context).decrypt(customerid);
                    deviceid = object.optString("deviceid");
                    deviceidtype = object.optString("deviceidtype");
                } catch (JSONException e) {
                    LogUtil.error(e.getLocalizedMessage(), e);
                }

                if (this.listener != null) {
                    Bundle bundle;
                    (bundle = new Bundle()).putInt("resultCode", resultCode);
                    bundle.putString("customerid", customerid);
                    bundle.putString("deviceid", deviceid);
                    bundle.putString("deviceidtype", deviceidtype);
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
