/*
 * Stand-in for the Weibo share SDK (not available here). There is no Weibo client or server to
 * share to: every request is recorded in SHARED (tests read it) and answered as a success. The
 * answer goes back the way the client sends it, as an intent handed to handleWeiboResponse, for
 * the activity that sent the request when it is an IWeiboHandler.Response (posted on the main
 * thread). The web form also hands the token it was given back to its auth listener.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WeiboShareSDK {

	/** Every share request sent, oldest first. */
	public static final List<SendMessageToWeiboRequest> SHARED =
			Collections.synchronizedList(new ArrayList<SendMessageToWeiboRequest>());

	static final String WEIBO_PACKAGE = "com.sina.weibo";
	static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
	static final String EXTRA_ERR_MSG = "weibo_resp_errmsg";

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI(context.getApplicationContext(), appKey);
	}

	private static final class ShareAPI implements IWeiboShareAPI {

		private final Context context;
		private final String appKey;
		private final Handler main = new Handler(Looper.getMainLooper());

		ShareAPI(Context context, String appKey) {
			this.context = context;
			this.appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			return appKey != null && appKey.length() > 0;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return isWeiboAppInstalled();
		}

		@Override
		public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
			SHARED.add(request);
			answer(activity);
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request,
				AuthInfo authInfo, final String token, final WeiboAuthListener listener) {
			SHARED.add(request);
			if (listener != null) {
				main.post(new Runnable() {
					@Override
					public void run() {
						Bundle values = new Bundle();
						values.putString("access_token", token);
						listener.onComplete(values);
					}
				});
			}
			answer(activity);
			return true;
		}

		private void answer(Activity activity) {
			if (!(activity instanceof IWeiboHandler.Response)) {
				return;
			}
			final IWeiboHandler.Response handler = (IWeiboHandler.Response) activity;
			final Intent result = new Intent(activity, activity.getClass());
			result.putExtra(EXTRA_ERR_CODE, 0);
			result.putExtra(EXTRA_ERR_MSG, "");
			main.post(new Runnable() {
				@Override
				public void run() {
					handleWeiboResponse(result, handler);
				}
			});
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
			response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			handler.onResponse(response);
			return true;
		}
	}
}
