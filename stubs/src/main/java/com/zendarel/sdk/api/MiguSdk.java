/*
 * Stand-in for the carrier billing SDK (not available here). There is no carrier to charge, so
 * no payment is ever made: every pay call goes to MiguSdk.billing, which is UNPAID, and UNPAID
 * answers 2 (failed) on the main thread. The phone's own number can't be had either:
 * queryLocalTel answers 3 (not found).
 *
 * Tests: billing is the one place a paid answer can come from. A test that needs a paid order
 * puts its own Billing (written in src/test, e.g. one that answers 1) into MiguSdk.billing and
 * puts UNPAID back when it is done. Nothing in the app or the stubs makes a paid answer.
 */
package com.zendarel.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MiguSdk {

	/** Settles a payment and answers the callback. */
	public interface Billing {
		void pay(Context context, CommonInfo commonInfo, CommonPayInfo[] payInfos, String cpparam,
				String extra, PayCallBack.IPayCallback callback);
	}

	/** No carrier billing here: every payment fails (2). */
	public static final Billing UNPAID = new Billing() {
		@Override
		public void pay(Context context, CommonInfo commonInfo, CommonPayInfo[] payInfos,
				String cpparam, String extra, final PayCallBack.IPayCallback callback) {
			if (callback == null) {
				return;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onResult(2, "-1", "no carrier billing available");
				}
			});
		}
	};

	/** Where every payment goes; UNPAID unless a test puts its own in. */
	public static volatile Billing billing = UNPAID;

	private static TokenInfo tokenInfo;

	private MiguSdk() {
	}

	/** Keeps who is paying until exitApp. */
	public static synchronized void initializeApp(Context context, TokenInfo info) {
		tokenInfo = info;
	}

	/** Forgets who was paying. */
	public static synchronized void exitApp(Context context) {
		tokenInfo = null;
	}

	public static void queryLocalTel(Context context, final LocalTelCallBack.ITelCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(3, "no carrier to ask for the number");
			}
		});
	}

	public static void pay(Context context, CommonInfo commonInfo, CommonPayInfo[] payInfos,
			String cpparam, String extra, PayCallBack.IPayCallback callback) {
		billing.pay(context, commonInfo, payInfos, cpparam, extra, callback);
	}
}
