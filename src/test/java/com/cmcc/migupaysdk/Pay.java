package com.cmcc.migupaysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cmcc.migusso.auth.http.KeyHandlerNative;
import com.cmcc.util.SignUtil;
import com.garvezo.openx.ui.entity.ThirdPayInfo;
import com.garvezo.openx.util.PayUtil;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.server.PayServer;
import stubs.server.StubServer;

/** Test helpers: test-only SDK keys, the pay server stand-in's host and accounts, waiting, views. */
public final class Pay {

	public static final String PHONE_USER = "9100000000000001";
	public static final String PHONE = "13800138000";
	public static final String SALT = "test-salt";

	private Pay() {
	}

	/**
	 * Test-only keys of the pay SDK in place of the native key library's (whose stand-in holds
	 * none): sign key, password salt and AES key; the RSA public key stays missing.
	 */
	@Implements(value = KeyHandlerNative.class, isInAndroidSdk = false)
	public static class TestKeys {
		@Implementation
		protected static String getSecretByIndex(int index) {
			switch (index) {
			case 21:
				return "test-sign-key";
			case 22:
				return SALT;
			case 23:
				return "0123456789abcdef";
			default:
				return null;
			}
		}
	}

	/** Starts the stand-in servers; gives the pay host the SDK is handed. */
	public static String host() throws Exception {
		return "http://127.0.0.1:" + StubServer.start() + PayServer.PREFIX;
	}

	/** The phone user as the data file has it: no coins, no password, password-free off. */
	public static PayServer.Account freshPhoneUser() throws Exception {
		StubServer.start();
		PayServer.Account account = PayServer.account(PHONE_USER);
		account.charged = 0;
		account.donated = 0;
		account.expiring = 0;
		account.passwordHash = null;
		account.passwordFree = false;
		account.freeLimit = 500;
		return account;
	}

	/** A pay password as the server keeps it. */
	public static String passwordHash(String password) {
		return SignUtil.md5(SignUtil.md5(password) + SALT);
	}

	/** The order XML the app's checkout hands to ConfirmPay (PayUtil.getMiguPayXml), with a user token. */
	public static String order(String payType, String price, String token) throws Exception {
		ThirdPayInfo info = new ThirdPayInfo();
		info.setTransactionId("tr" + System.nanoTime());
		info.setProducatInfo("第7章");
		info.setCount("1");
		info.setTotalPrice(price);
		info.setPayType(payType);
		info.setChannelEXT("ch1");
		info.setSign("merchant-sign");
		String xml = PayUtil.getMiguPayXml(info);
		return token == null ? xml : xml.replace("</request>", "<token>" + token + "</token></request>");
	}

	/** Runs the main looper until the condition holds (the requests answer on other threads). */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the activity to start another; gives its intent. */
	public static Intent started(final Activity from) throws Exception {
		return waitFor(() -> shadowOf(from).getNextStartedActivity());
	}

	/** Creates the activity an intent starts. */
	public static <A extends Activity> A open(Class<A> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static View view(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	public static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	public static void click(Activity activity, String id) {
		view(activity, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
