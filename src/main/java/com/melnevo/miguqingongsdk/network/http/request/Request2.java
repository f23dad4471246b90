/*
 * Describes one HTTP call for HttpRequestTask: its action, URL, type, headers, params and encoded
 * body.
 */
package com.melnevo.miguqingongsdk.network.http.request;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;

public interface Request2 {
	public String getAction();

	public String getUrl();

	public int getType();

	public Header[] getHeaders();

	public Map getParams();

	public String getEncodedBody() throws UnsupportedEncodingException;

}
