/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * standard Base64 of bytes to a one-line string and back.
 */
package cn.emagsoftware.util;

public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
