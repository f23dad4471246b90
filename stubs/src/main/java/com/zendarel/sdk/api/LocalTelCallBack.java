/*
 * Stand-in for the carrier billing SDK (not available here): the answer of the query for this
 * phone's own number.
 */
package com.zendarel.sdk.api;

public final class LocalTelCallBack {

	private LocalTelCallBack() {
	}

	public interface ITelCallback {
		/**
		 * @param resultCode 1 number found, 3 not found
		 * @param message    the number, or why there is none
		 */
		void onResult(int resultCode, String message);
	}
}
