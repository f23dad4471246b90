/*
 * Stand-in for the Weibo SDK (not available here): its helper that names each shared object.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {

	private Utility() {
	}

	/** A fresh random id, 32 hex digits. */
	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
