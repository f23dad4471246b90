/*
 * Stand-in for the carrier billing SDK (not available here): the answer of a payment.
 */
package com.zendarel.sdk.api;

public final class PayCallBack {

	private PayCallBack() {
	}

	public interface IPayCallback {
		/**
		 * @param resultCode 1 paid, 2 failed, 3 cancelled
		 * @param statusCode the billing's own status code
		 * @param message    what happened, in words
		 */
		void onResult(int resultCode, String statusCode, String message);
	}
}
