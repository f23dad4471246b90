/*
 * Stand-in for the QQ share SDK (not available here). There is no QQ client or server to share
 * to: every share (its Bundle, with "target" set to "qq" or "qzone") is recorded in SHARED
 * (tests read it) and answered at once as a success through the listener given, with the
 * response {"ret":0}. Results that arrive later through onActivityResult belong to no pending
 * share here, so onActivityResultData hands nothing on.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

	/** Every share sent, oldest first. */
	public static final List<Bundle> SHARED = Collections.synchronizedList(new ArrayList<Bundle>());

	private final String appId;
	private Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("qq", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("qzone", params, listener);
	}

	private void share(String target, Bundle params, IUiListener listener) {
		Bundle record = new Bundle(params);
		record.putString("target", target);
		record.putString("appId", appId);
		SHARED.add(record);
		if (listener != null) {
			JSONObject response = new JSONObject();
			try {
				response.put("ret", 0);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			listener.onComplete(response);
		}
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public void releaseResource() {
		context = null;
	}
}
