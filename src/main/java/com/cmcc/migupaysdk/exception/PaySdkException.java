package com.cmcc.migupaysdk.exception;

/**
 * A pay server reply the SDK could not accept (unreadable, or its signature does not verify); the
 * code is in SdkConfig.resultCode.
 */
public class PaySdkException extends Exception {

	private static final long serialVersionUID = 1L;

	public PaySdkException(String message) {
		super(message);
	}
}
