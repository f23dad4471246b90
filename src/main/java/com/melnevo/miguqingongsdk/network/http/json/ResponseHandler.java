/*
 * Receives the raw response body bytes once a request completes.
 */
package com.melnevo.miguqingongsdk.network.http.json;

public interface ResponseHandler
{
	public void onResponse(byte[] data);
}
