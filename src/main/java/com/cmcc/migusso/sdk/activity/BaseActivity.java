/*
 * Base screen for the SDK's activities. onCreate applies a light untitled theme, registers the
 * activity with ActivityCollector, then calls the subclass hooks in a fixed order. It keeps appId
 * and appKey across recreation through the saved-state bundle, manages one loading dialog that is
 * created on demand, and maps an interface code to a logo color and name. Async results arrive
 * through handleAsyncResult and reach subclasses via handleResult.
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

import com.cmcc.migusso.sdk.dialog.ProcessingDialog;

import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	protected String appId;
	protected String appKey;
	protected View contentView;
	protected Context context;
	protected int logoColor;
	protected String logoName;
	protected boolean logoHidden = false;
	protected ProcessingDialog loadingDialog;

	protected abstract View createContentView();

	protected abstract void initListeners();

	protected abstract void initVariables();

	protected abstract void initViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Light);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityCollector.getInstance().addActivity(this);
		// initVariables runs before context is assigned and before any view exists, so it must not
		// use this.context or views. initViews and initListeners run after setContentView, so they
		// can look views up.
		this.initVariables();
		this.context = this;
		this.contentView = createContentView();
		setContentView(contentView);
		this.initViews();
		this.initListeners();
		// Restores only when the subclass left either id empty, and only when both saved values
		// are non-empty, so a half pair is not applied.
		if (savedInstanceState != null && (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey))) {
			String savedAppId = savedInstanceState.getString("appid");
			String savedAppKey = savedInstanceState.getString("appkey");
			if (!TextUtils.isEmpty(savedAppId) && !TextUtils.isEmpty(savedAppKey)) {
				appId = savedAppId;
				appKey = savedAppKey;
			}
		}
	}

	@Override
	public Resources getResources() {
		// Each call resets the resource configuration to defaults, including font scale 1, before
		// returning it, so system settings such as text size do not apply to these screens.
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the pair only when both are set, matching the both-or-nothing check on restore.
		if (outState != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
			outState.putString("appid", appId);
			outState.putString("appkey", appKey);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Same rule as in onCreate. It runs after onStart, so when onCreate already restored both
		// values this block is skipped.
		if (savedInstanceState != null && (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey))) {
			String savedAppId = savedInstanceState.getString("appid");
			String savedAppKey = savedInstanceState.getString("appkey");
			if (!TextUtils.isEmpty(savedAppId) && !TextUtils.isEmpty(savedAppKey)) {
				appId = savedAppId;
				appKey = savedAppKey;
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.getInstance().removeActivity(this);
		// A dialog still showing when the activity goes away is dismissed here, and the reference
		// is cleared.
		if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
	}

	/**
	 * Creates the dialog on demand and reuses it, and a repeated call while it shows does nothing.
	 * hideLoading clears the reference, so the next call builds a new dialog.
	 */
	protected final void showLoading() {
		if (this.loadingDialog == null)
			this.loadingDialog = new ProcessingDialog(this.context);
		if (!this.loadingDialog.isShowing())
			this.loadingDialog.show();
	}

	/**
	 * Does nothing by default; subclasses override it to act on results passed into
	 * handleAsyncResult.
	 */
	protected void handleResult(JSONObject jsonobj) {
	}

	/** Entry point for async results (MiguUI.notifyCurrentActivity); forwards to handleResult. */
	public final void handleAsyncResult(JSONObject jsonobj) {
		handleResult(jsonobj);
	}

	protected final void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}

	protected final void hideLoading() {
		if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Checks run in order, two codes per branch. For example, a code containing 206004 or 012500
	 * gives logo_game with 0xFF6CB730, and a code matching strings from two groups takes the
	 * first. No match hides the logo and sets an empty name. An empty or null code only sets the
	 * gray color and leaves logoName and logoHidden unchanged.
	 */
	protected final void applyLogoStyle(String interfaceCode) {
		if (TextUtils.isEmpty(interfaceCode)) {
			logoColor = 0xFF888888;
			return;
		}
		if (!interfaceCode.contains("206004") && !interfaceCode.contains("012500")) {
			if (!interfaceCode.contains("205004") && !interfaceCode.contains("012400")) {
				if (!interfaceCode.contains("220006") && !interfaceCode.contains("012100")) {
					if (!interfaceCode.contains("203005") && !interfaceCode.contains("012300")) {
						if (!interfaceCode.contains("204001") && !interfaceCode.contains("012200")) {
							this.logoColor = 0xFF888888;
							this.logoName = "";
							this.logoHidden = true;
						} else {
							this.logoColor = 0xFF10BEC2;
							this.logoName = "logo_read";
						}
					} else {
						this.logoColor = 0xFFEE9617;
						this.logoName = "logo_video";
					}
				} else {
					this.logoColor = 0xFFF8235A;
					this.logoName = "logo_music";
				}
			} else {
				this.logoColor = 0xFF770266;
				this.logoName = "logo_anime";
			}
		} else {
			this.logoColor = 0xFF6CB730;
			this.logoName = "logo_game";
		}
	}
}
