package com.garvezo.openx.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.callback.AutoLoginCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.ContentLog;
import stubs.server.StubServer;

/** The behaviour log (CatchLog) reaches the content server's customBehaviorLog with the phone's common fields. */
@RunWith(RobolectricTestRunner.class)
public class BehaviourLogTest {

	@Test
	public void guideFinishSendsStepLog() throws Exception {
		Activity splash = AppStart.launch();
		Activity main = AppStart.next(splash);
		main.findViewById(ResourcesUtil.getId("userGuide")).performClick();
		String log = received("objectId_@_11");
		assertTrue(log, log.contains("actionType_@_3") && log.matches(".*phoneScreen_@_\\d+\\*\\d+.*"));
	}

	@Test
	public void launchAndQuitAreReported() throws Exception {
		ContentLog.RECEIVED.clear();
		Activity main = AppStart.next(AppStart.launch());
		assertTrue(received("actionType_@_1").contains("event_@_99"));
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getId("btn_quit")).performClick(); // the exit dialog's quit
		received("actionType_@_2");
	}

	@Test
	public void loginLogWithApplicationContext() throws Exception {
		StubServer.start();
		CatchLog.destory(); // the log starts from the context the sign-in hands it, not an Activity
		LoginRegisterUtil.parseUserJson(RuntimeEnvironment.getApplication(), new JSONObject("{\"resultCode\":103000}"),
				new AutoLoginCallback() {
					@Override
					public void onSuccess(UserInfo info) {
					}

					@Override
					public void onFailure(String msg) {
					}
				});
		String log = received("event_@_2");
		assertTrue(log, log.matches(".*phoneScreen_@_\\d+\\*\\d+.*"));
	}

	@Test
	public void savedLogIsSentBeforeItIsDeleted() throws Exception {
		StubServer.start();
		String state = Environment.getExternalStorageState();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // log.dat lies on the SD card
		try {
			CatchLog.updateInitMap(RuntimeEnvironment.getApplication(), null, false);
			CatchLog.saveLogContent("offline_@_1", true);
			AppStart.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return LogFileManager.getInstance().isSdcardFileExist("log.dat");
				}
			});
			CatchLog.saveLogContent("offline_@_2", true);
			AppStart.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					String saved = LogFileManager.getInstance().readStringFileFromSdcard("log.dat");
					return saved != null && saved.contains("offline_@_2");
				}
			});
			CatchLog.uploadLocalLogInfo();
			assertTrue(received("offline_@_1").contains("offline_@_1_EMAG_offline_@_2"));
			assertFalse(LogFileManager.getInstance().isSdcardFileExist("log.dat"));
		} finally {
			ShadowEnvironment.setExternalStorageState(state); // later tests keep their storage
		}
	}

	/** The customBehavior text of the first report holding part, once the stand-in has it. */
	private static String received(final String part) throws Exception {
		final String[] found = new String[1];
		AppStart.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				synchronized (ContentLog.RECEIVED) {
					for (Map<String, String> report : ContentLog.RECEIVED) {
						if (String.valueOf(report.get("customBehavior")).contains(part)) {
							found[0] = report.get("customBehavior");
							return true;
						}
					}
				}
				return false;
			}
		});
		return found[0];
	}
}
