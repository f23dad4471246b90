package com.cmcc.migusso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.service.SsoService;
import com.cmcc.util.AesUtil;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.PreferenceUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/** Test helpers: the in-app SsoService bound as the phone binds it, and waiting for an AuthnHelper answer. */
public final class Sso {

	public static final String APP_ID = "300011860001";
	public static final String APP_KEY = "0123456789abcdef";

	private Sso() {
	}

	/** Starts the stand-in servers and lets bindService reach a real SsoService. */
	public static Application start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SsoService service = Robolectric.setupService(SsoService.class);
		Intent intent = new Intent().setClassName(app.getPackageName(), SsoService.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, SsoService.class), service.onBind(intent));
		// as on a phone: unbinding does not report a lost service to the unbinding connection
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		return app;
	}

	/**
	 * Test-only state behind the app-signature check: the app's certificate and a cached app
	 * config that this test encrypts with its own app key, as the sign-in server would for a
	 * registered app (the stand-in registers none).
	 */
	public static void registerApp(Application app) throws Exception {
		byte[] cert = { 0x30, 0x01, 0x02, 0x03 };
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { new Signature(cert) };
		String epackage = AesUtil.encryptEcbHex(app.getPackageName().getBytes(), APP_KEY);
		String esign = AesUtil.encryptEcbHex(PhoneUtil.toHexString(cert).getBytes(), APP_KEY);
		PreferenceUtil.putString(app, APP_ID, APP_ID + ",1," + epackage + "," + esign);
	}

	/** The view of the given id name in an activity. */
	public static android.view.View view(android.app.Activity activity, String id) {
		return activity.findViewById(com.cmcc.util.ResourceUtil.getId(activity, id));
	}

	public static void click(android.app.Activity activity, String id) {
		view(activity, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on a button the SDK guards against double taps (DoubleClickUtil: one per second, across screens). */
	public static void tap(android.app.Activity activity, String id) throws InterruptedException {
		Thread.sleep(1000);
		click(activity, id);
	}

	public static void type(android.app.Activity activity, String id, String text) {
		((android.widget.TextView) view(activity, id)).setText(text);
	}

	/** Waits for the service's answer to reach the screen. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	/** The started activity's class, built with the intent its starter made. */
	public static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> expected) {
		Intent intent = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				: shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The first TextView under the view showing this text (or hint), or null. */
	public static android.view.View byText(android.view.View view, String text) {
		if (view instanceof android.widget.TextView && (text.equals(((android.widget.TextView) view).getText().toString())
				|| text.equals(String.valueOf(((android.widget.TextView) view).getHint())))) {
			return view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.view.View found = byText(((android.view.ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public interface Call {
		void run(TokenListener listener) throws Exception;
	}

	/** Makes the call and waits for its one answer (the service replies on its own thread). */
	public static JSONObject answer(Call call) throws Exception {
		final BlockingQueue<JSONObject> answers = new ArrayBlockingQueue<JSONObject>(4);
		call.run(new TokenListener() {
			@Override
			public void onGetTokenComplete(JSONObject result) {
				answers.add(result);
			}
		});
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			JSONObject result = answers.poll(25, TimeUnit.MILLISECONDS);
			if (result != null) {
				return result;
			}
		}
		throw new AssertionError("no answer");
	}
}
