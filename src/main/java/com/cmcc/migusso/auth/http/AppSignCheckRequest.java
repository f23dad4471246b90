/*
 * Queries the ckRequest URL about one app id and turns the reply headers into a result Bundle for
 * the listener. A missing resultCode header or any code other than 103000 becomes an error code.
 * On success the Query-Result header supplies sourceId, isSipApp, epackage and esign.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.migusso.auth.account.UrlConfig;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;

public final class AppSignCheckRequest extends BaseAuthRequest {
	private String signAppId = null;
	
	public AppSignCheckRequest(Context context, String appId) {
		// The URL is read from UrlConfig now, so a later setServer call does not affect this
		// instance.
		super(context, "CK", UrlConfig.getCkRequestUrl(), "query", appId);
		signAppId = appId;
	}

	@Override
	protected final void addParams() {
		params2.put("appid", signAppId);
	}

	@Override
	protected final Boolean verifyAuth(String presentUserName, String passid, long time, String uuid, long milliSeconds, String nonce,
			String signature) {
		return false;
	}

	@Override
	protected final void handleResponse(HttpResponse resp) {
		if (!resp.containsHeader("resultCode")) {
			notifyError(102222);
			return;
		}

		int errCode = Integer.parseInt(resp.getHeaders("resultCode")[0].getValue());

		if (103000 != errCode) {
			notifyError(errCode);
			return;
		}

		Header header = resp.getHeaders("Query-Result")[0]; 
		HeaderElement elements[] = header.getElements();
		String sourceId = "";
		String isSipApp = "";
		String epackage = "";
		String esign = "";
		for (HeaderElement elem : elements) {
			String name = elem.getName();
			String value = elem.getValue();
			// Cuts the name after its first space, so CK sourceId becomes sourceId; a name without
			// a space is kept whole, since indexOf gives -1 and the cut starts at 0.
			name = name.substring(name.indexOf(" ") + 1);
			if ("sourceId".equals(name)) {
				sourceId = value;
			} else if ("isSipApp".equals(name)) {
				isSipApp = value;
			} else if ("epackage".equals(name)) {
				epackage = value;
			} else if ("esign".equals(name)) {
				esign = value;
			}
		}
		
		if(TextUtils.isEmpty(isSipApp)){
			isSipApp = "1";
		}

		if (listener != null) {
			Bundle ret = new Bundle();
			ret.putInt("resultCode", 103000);
			ret.putString("sourceid", sourceId);
			ret.putString("issipapp", isSipApp);
			ret.putString("epackage", epackage);
			ret.putString("esign", esign);
			listener.onResult(ret);
		}
	}
}
