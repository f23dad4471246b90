/*
 * Collects an activation code, sends it with NetworkManager.activateApp, and receives the result
 * through the OnActivateAppListener methods this activity implements, since it passes itself as
 * the listener. Each result callback clears isModifying, then posts dialog dismissal and a toast
 * through runOnUiThread, so the callbacks need not arrive on the main thread. Each one then
 * forwards to the inner mActivateAppListener, which opens MainActivity on success. On success or
 * already-activated, the code is saved to private SharedPreferences, and startMiGuQinGongActivity
 * treats any saved value as activated and goes straight to MainActivity.
 */
package com.garvezo.openx.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvezo.openx.ui.view.QuickLoadingDialog;
import com.garvezo.openx.util.ResourcesUtil;
import com.melnevo.miguqingongsdk.network.http.NetworkManager;
import com.melnevo.miguqingongsdk.network.http.task.OnActivateAppListener;
import com.melnevo.miguqingongsdk.sdk.SettingDP;

public class MiGuQinGongActivity extends BaseActivity implements OnActivateAppListener {
	public static int REQUEST_CODE = 10;
	public static int SUCCESS = 1;
	public static int CHECK_ALREDAY = 0;

	public static String RESUlT = "result";
	public static String CHECK_NUM = "qg_check_num";
	/**
	 * The file name and key under which the activation code is kept; getActiveCode and
	 * setActiveCode are the only readers and writers shown.
	 */
	public static final String QG_SHARED_PREFERENCES_NAME = "qg_shared_preferences_name";
	public static final String QG_SHARED_PREFERENCES_CHECK_NUM = "qg_shared_preferences_check_num";
	private ImageView qg_active_logo;
	private QuickLoadingDialog dialog;
	private EditText qg_edt_check;
	private Button qg_btn_active;
	/**
	 * Captured at click time; onSuccess and onHasActivated persist this field, so it must be set
	 * before activateApp is called.
	 */
	private String activeCode;
	/**
	 * 是否正在激活
	 */
	private boolean isModifying = false;
	private String errMessage;
	/**
	 * Second-stage listener: the outer callbacks do their own UI work first, then call this one;
	 * onHasActivated is routed to the same MainActivity launch as onSuccess.
	 */
	private OnActivateAppListener mActivateAppListener = new OnActivateAppListener() {
		@Override
		public void onCancel() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "用户取消了勤工激活", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onError(String errMsg) {
		}

		@Override
		public void onSuccess() {
			Intent intent = new Intent();
			intent.setClass(MiGuQinGongActivity.this, MainActivity.class);
			startActivity(intent);
		}

		@Override
		public void onHasActivated() {
			onSuccess();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, and setContentView happens
		// inside setupQgPresetInitView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setupQgPresetInitView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void setupQgPresetInitView() {
		setContentView(ResourcesUtil.getLayout("qg_init_preset_qg"));
		qg_active_logo = (ImageView) findViewById(ResourcesUtil.getId("qg_logo"));
		qg_active_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadUrlByBrower(MiGuQinGongActivity.this, "http://portal.example/app-free/mgqg/xq/");
			}
		});
		qg_edt_check = (EditText) findViewById(ResourcesUtil.getId("qg_edt_check"));
		qg_edt_check.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String active_code = s.toString();
				// Length is checked on the untrimmed text, e.g. 7 characters leaves the button
				// disabled and 8 enables it, while the click handler trims before sending. The
				// watcher uses qg_btn_active, which is assigned below; it only runs on later
				// edits.
				if (active_code.length() >= 8) {
					qg_btn_active.setEnabled(true);
				} else {
					qg_btn_active.setEnabled(false);
				}
			}
		});
		qg_btn_active = (Button) findViewById(ResourcesUtil.getId("qg_check"));
		qg_btn_active.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeCode = qg_edt_check.getText().toString().trim();
				// Text made only of spaces can enable the button yet be empty after trimming, so
				// it is rejected here.
				if (TextUtils.isEmpty(activeCode)) {
					Toast.makeText(getApplicationContext(), "请输入激活码", Toast.LENGTH_SHORT).show();
					return;
				}
				// Blocks a second request while one is in flight; every outer result callback
				// resets the flag.
				if (isModifying) {
					Toast.makeText(getApplicationContext(), "正在激活，请稍候", Toast.LENGTH_SHORT).show();
					return;
				}
				isModifying = true;
				errMessage = null;
				// The dialog's own listener only dismisses it, so isModifying stays set until a
				// result callback arrives.
				dialog = new QuickLoadingDialog(MiGuQinGongActivity.this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setShowWaitPromptMessage(ResourcesUtil.getString("qg_wait_prompt_for_migu_qingong"));
				dialog.show();
				NetworkManager.activateApp(getApplicationContext(), activeCode, MiGuQinGongActivity.this);
			}
		});

		// Goes straight to the inner listener's cancel toast, bypassing the outer onCancel, so the
		// flag and dialog are left for onDestroy.
		findViewById(ResourcesUtil.getId("qg_exit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				mActivateAppListener.onCancel();
			}
		});
	}

	private static String getActiveCode(Context context) {
		SharedPreferences shared = context.getSharedPreferences(QG_SHARED_PREFERENCES_NAME, context.MODE_PRIVATE);
		// Returns null when no code has been stored yet.
		String active_code = shared.getString(QG_SHARED_PREFERENCES_CHECK_NUM, null);
		return active_code;
	}

	private static void setActiveCode(Context context, String code) {
		SharedPreferences shared = context.getSharedPreferences(QG_SHARED_PREFERENCES_NAME, context.MODE_PRIVATE);
		// commit writes synchronously, so a following startMiGuQinGongActivity call sees the new
		// value.
		shared.edit().putString(QG_SHARED_PREFERENCES_CHECK_NUM, code).commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any open dialog so its window does not outlive the activity.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 未保存激活码时打开激活界面，否则直接进入主界面
	 */
	public static void startMiGuQinGongActivity(Activity activity) {
		String active_code = getActiveCode(activity);
		// Only null counts as not activated; any stored string, whatever it holds, sends the user
		// to MainActivity.
		if (active_code == null) {
			Intent intent = new Intent();
			intent.setClass(activity, MiGuQinGongActivity.class);
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, MainActivity.class);
			activity.startActivity(intent);
		}
	}

	public static void validateStart(Activity context) {
		SettingDP.pageStartTime(context);
	}

	/**
	 * Besides recording the exit time, this also triggers NetworkManager.validateAccess.
	 */
	public static void validateStop(Activity context) {
		SettingDP.pageExitTime(context);
		pageAccessReq(context);
	}

	private static void pageAccessReq(Activity context) {
		NetworkManager.validateAccess(context);
	}

	/**
	 * 调用浏览器打开url
	 */
	private static void loadUrlByBrower(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// NO_HISTORY keeps the launched browser activity out of the back stack once the user
		// leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		context.startActivity(intent);
	}

	@Override
	public void onCancel() {
		isModifying = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		mActivateAppListener.onCancel();
	}

	@Override
	public void onError(String errMsg) {
		// Stored in the field because the posted runnable reads errMessage later, not the
		// parameter.
		errMessage = errMsg;
		isModifying = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (errMessage != null && errMessage.trim().length() > 0) {
					Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "激活失败，请稍候再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mActivateAppListener.onError(errMsg);
	}

	@Override
	public void onSuccess() {
		isModifying = false;
		// Saving here, before finishing, is what lets later startMiGuQinGongActivity calls skip
		// this screen.
		setActiveCode(this, activeCode);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(getApplicationContext(), "恭喜您，激活成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		// The posted finish closes this screen while the inner listener starts MainActivity, so
		// the activation screen is replaced.
		mActivateAppListener.onSuccess();
	}

	/**
	 * 激活码已被激活过时回调
	 */
	@Override
	public void onHasActivated() {
		isModifying = false;
		// An already-used code is saved as well, so this case is also treated as activated on
		// later launches.
		setActiveCode(this, activeCode);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// errMessage is cleared when a request starts and written only by onError, so any
				// text here comes from the current attempt and is shown ahead of the "already
				// activated" default.
				if (errMessage != null && errMessage.trim().length() > 0) {
					Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "已激活过", Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});
		mActivateAppListener.onHasActivated();
	}
}
