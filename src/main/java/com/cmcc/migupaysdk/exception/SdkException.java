package com.cmcc.migupaysdk.exception;

/**
 * A failure inside the SDK while preparing or sending a request.
 */
public class SdkException extends Exception {

	private static final long serialVersionUID = 1L;

	public SdkException(String message) {
		super(message);
	}
}
