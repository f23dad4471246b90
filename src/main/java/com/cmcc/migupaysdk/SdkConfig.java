package com.cmcc.migupaysdk;

/**
 * The SDK's state shared between its screens: the code and message of the last result, the pay
 * server's address (urlHost as handed in, baseUrl as used for the pay requests) and the signed-in
 * account's name and type (1 phone, 3 email, 4 nickname). UrlUtil keeps urlHost, accountName and
 * accountType in the "params" preferences as well.
 */
public final class SdkConfig {

	public static String resultCode;

	public static String resultMessage;

	public static String baseUrl;

	public static String urlHost;

	public static String accountName;

	public static int accountType;

	private SdkConfig() {
	}
}
