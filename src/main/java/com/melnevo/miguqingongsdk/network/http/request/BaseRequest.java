/*
 * Gives every request the same base URL and routes getHeaders and getEncodedBody to each
 * subclass's getRequestHeaders and buildBody.
 */
package com.melnevo.miguqingongsdk.network.http.request;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public abstract class BaseRequest implements Request2 {
	@Override
	public String getUrl() {
		return "http://203.0.113.20:8099/mgqg3/index.php/Home/App/";
	}

	public abstract String buildBody();

	protected abstract Header[] getRequestHeaders();

	@Override
	public Header[] getHeaders() {
		return getRequestHeaders();
	}

	@Override
	public String getEncodedBody() throws UnsupportedEncodingException {

		String ret = buildBody();
		// The bytes are taken in the default charset and decoded as UTF-8; on Android the default
		// is UTF-8, so the text comes back unchanged.
		return new String(ret.getBytes(), "utf-8");
	}
}
