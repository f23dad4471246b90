/*
 * Stand-in for the Weibo auth SDK (not available here): sign-in through the installed Weibo
 * client. authorizeClientSso asks the client (package com.sina.weibo) for an authorisation with
 * startActivityForResult; its answer comes back through the activity's onActivityResult, which
 * passes it to authorizeCallBack: RESULT_OK hands the result's extras to the listener's
 * onComplete, anything else is a cancel. Without the client the listener gets a WeiboException.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	/** The request code the authorisation is started with. */
	public static final int REQUEST_CODE_SSO_AUTH = 7100;

	private final Activity activity;
	private final AuthInfo authInfo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	public void authorizeClientSso(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent();
		intent.setPackage("com.sina.weibo");
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("appKey", authInfo.getAppKey());
		intent.putExtra("redirectUri", authInfo.getRedirectUrl());
		intent.putExtra("scope", authInfo.getScope());
		intent.putExtra("packagename", activity.getPackageName());
		if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
			this.listener = null;
			listener.onWeiboException(new WeiboException("Weibo client not installed"));
			return;
		}
		try {
			activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
		} catch (ActivityNotFoundException e) {
			this.listener = null;
			listener.onWeiboException(new WeiboException("Weibo client not installed"));
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
			return;
		}
		WeiboAuthListener l = listener;
		listener = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			Bundle values = data.getExtras();
			l.onComplete(values != null ? values : new Bundle());
		} else {
			l.onCancel();
		}
	}
}
