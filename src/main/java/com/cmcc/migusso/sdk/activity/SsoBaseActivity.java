/*
 * Provides the shared base for the SSO screens. It registers each screen with ActivityCollector
 * for its lifetime. It keeps appId and appKey across a recreated instance by saving and restoring
 * them. It also owns one reusable loading dialog. Subclasses must supply initData, and they can
 * override handleResult, which is reached through the final handleAsyncResult.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.cmcc.migusso.sdk.dialog.LoadingDialog;

import org.json.JSONObject;

public abstract class SsoBaseActivity extends Activity implements
		View.OnClickListener {
	protected String appId;
	protected String appKey;
	protected Context context;
	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// This must run before any subclass calls setContentView, which is why it happens in the
		// base onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityCollector.getInstance().addActivity(this);
		// initData runs before context is assigned, so subclasses must not use the context field
		// inside it.
		initData();
		context = SsoBaseActivity.this;
		if (arg0 != null) {
			// Saved values are used only when initData left a value empty, and only if both saved
			// values are non-empty.
			if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
				String tempAppId = arg0.getString("appid");
				String tempAppKey = arg0.getString("appkey");
				if (!TextUtils.isEmpty(tempAppId)
						&& !TextUtils.isEmpty(tempAppKey)) {
					appId = tempAppId;
					appKey = tempAppKey;
				}
			}
		}


	}


	@Override
	public Resources getResources() {
		// Each call resets the configuration to its defaults, so these screens keep the default
		// font scale of 1 whatever the system setting is.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The pair is saved only when both values are set, which matches the both-or-neither rule
		// used on restore.
		if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
			outState.putString("appid", appId);
			outState.putString("appkey", appKey);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
				String tempAppId = savedInstanceState.getString("appid");
				String tempAppKey = savedInstanceState.getString("appkey");
				if (!TextUtils.isEmpty(tempAppId)
						&& !TextUtils.isEmpty(tempAppKey)) {
					appId = tempAppId;
					appKey = tempAppKey;
				}
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		ActivityCollector.getInstance().removeActivity(this);
	}

	protected final void showLoadingDialog() {
		if (null == loadingDialog) {
			loadingDialog = new LoadingDialog(context);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected final void showLoadingDialogWithMessage(String message) {
		if (null == loadingDialog) {
			// The message applies only when the dialog is created. A dialog that already exists
			// keeps its original text.
			loadingDialog = new LoadingDialog(context, message);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected final void dismissLoadingDialog() {
		// The dialog is nulled after dismissal, so the next show call builds a new one with the
		// new message.
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	protected final void showToast(String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}

	protected abstract void initData();

	protected void handleResult(JSONObject jsonobj) {

	}

	/**
	 * This is the final entry point for delivering a result to whichever screen is active. It only
	 * hands the result to handleResult, which does nothing unless a subclass overrides it.
	 */
	public final void handleAsyncResult(JSONObject jsonobj) {
		new StringBuilder("Current Top activity : ")
				.append(SsoBaseActivity.this.getClass().getSimpleName())
				.append(". start handle asyncResult");
		handleResult(jsonobj);
	}
}
