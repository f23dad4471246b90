/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * the whole body of an HTTP response, read by HttpConnectionManager.
 */
package cn.emagsoftware.net.http;

public class HttpResponseResult {

	private final byte[] mData;

	HttpResponseResult(byte[] data) {
		mData = data;
	}

	public byte[] getData() {
		return mData;
	}
}
