/*
 * Stand-in for the WeChat share SDK (not available here). There is no WeChat client or server to
 * share to: every request sent is recorded in SENT (tests read it) and sendReq answers true (sent).
 * The app registers no WeChat result activity, so no answer comes back beyond that. Whether
 * WeChat is installed is read from the package manager (package com.tencent.mm); the installed
 * client's version code stands for its API level.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {

	/** Every request sent, oldest first. */
	public static final List<SendMessageToWX.Req> SENT =
			Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(context.getApplicationContext(), appId);
	}

	private static final class WXAPI implements IWXAPI {

		private final Context context;
		private String appId;

		WXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return appId != null && appId.length() > 0;
		}

		private PackageInfo client() {
			try {
				return context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		@Override
		public boolean isWXAppInstalled() {
			return client() != null;
		}

		@Override
		public int getWXAppSupportAPI() {
			PackageInfo info = client();
			return info == null ? 0 : info.versionCode;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			SENT.add(req);
			return true;
		}
	}
}
