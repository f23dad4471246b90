package com.cmcc.migupaysdk.exception;

/**
 * The pay server refused the request; its code and message are in SdkConfig.resultCode and
 * SdkConfig.resultMessage, the reply is the exception's message.
 */
public class PayFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	public PayFailureException(String message) {
		super(message);
	}
}
