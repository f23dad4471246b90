package com.cmcc.util;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

/**
 * The pay SDK's keys. They are kept by the native key library (KeyHandlerNative's pay secrets,
 * rows 21-28) and are not written in the code.
 */
public final class KeyProvider {

	private KeyProvider() {
	}

	/** Key of the MD5 request and reply signatures. */
	public static String getSignKey() {
		return KeyHandlerNative.getSecretByIndex(21);
	}

	/** Same as {@link #getSignKey()}; one endpoint is signed under both names. */
	public static String getKey() {
		return getSignKey();
	}

	/** Salt of the pay password hash. */
	public static String getPasswordSalt() {
		return KeyHandlerNative.getSecretByIndex(22);
	}

	/** Same as {@link #getPasswordSalt()}; called by this name in the pay SDK. */
	public static String getPasswdSalt() {
		return getPasswordSalt();
	}

	/** AES key of the encrypted passid and stored settings. */
	public static String getAesKey() {
		return KeyHandlerNative.getSecretByIndex(23);
	}

	/** Same as {@link #getAesKey()}; called by this name in the pay SDK. */
	public static String getEncryptKey() {
		return getAesKey();
	}

	/** The pay server's RSA public key (Base64), kept in five parts. */
	public static String getPublicKey() {
		StringBuilder sb = new StringBuilder();
		for (int i = 24; i <= 28; i++) {
			String part = KeyHandlerNative.getSecretByIndex(i);
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
