/*
 * Runs HttpClient GET requests with 10-second connect and read timeouts, tries each request at
 * most twice, and packs the outcome into an MHttpResponse. getResponse reads the body as UTF-8
 * text. getCacheResponse passes the stream of a 200 response to MHttpResponse with the target file
 * name and discards other bodies. Each call builds its own client and shuts down its connection
 * manager before returning.
 */
package com.dalravik.plugin.music.manager.cache;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	private static String TAG = "HttpUtils";

	public static final int HTTP_SUCCESS = 200;
	public static final int HTTP_FAIL = 500;

	private static HttpClient createHttpClient() {
		HttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		// 10 seconds timeout
		params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 10); 
		params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1000 * 10);
		return hc;
	}
	
	public static MHttpResponse getResponse(String url){
		MHttpResponse response = new MHttpResponse();
		HttpClient httpClient = createHttpClient();
		HttpGet httpGet = new HttpGet(url);
		// The loop breaks on 200, so a non-200 status or an exception on the first try leads to
		// one retry. The status of the last attempt is returned, and it is HTTP_FAIL if that
		// attempt threw.
		for(int i = 0;i < 2;i++){
			try {
				Log.d(TAG, "getResponse[url:"+url+"]["+i+"]");
				HttpResponse hr = httpClient.execute(httpGet);
				Log.d(TAG, "status:" + hr.getStatusLine().getStatusCode());
				response.setStatus(hr.getStatusLine().getStatusCode());
				response.setContent(EntityUtils.toString(hr.getEntity(),HTTP.UTF_8));
				response.setLength(hr.getEntity().getContentLength());
				Log.d(TAG, "getResponse-result[" + response.getStatus()+"]["+ response.getContent()+"]");
				if(response.getStatus() == HTTP_SUCCESS){
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:"+e.getMessage());
				e.printStackTrace();
				// HTTP_FAIL marks a thrown request, such as a timeout, apart from any status the
				// server actually sent.
				response.setStatus(HTTP_FAIL);
			}
		}
		httpClient.getConnectionManager().shutdown();
		return response;
	}
	
	public static MHttpResponse getCacheResponse(String url,String file) {
		Log.d(TAG, "getCacheResponse:"+url);
		MHttpResponse httpResponse = new MHttpResponse();
		HttpClient httpClient = createHttpClient();
		HttpGet httpGet = new HttpGet(url);
		// Same two-attempt rule as getResponse: for example, 503 and then 200 returns 200 with the
		// stream from the second try.
		for(int i = 0;i < 2;i++){
			try {
				HttpResponse hr = httpClient.execute(httpGet);
				Log.d(TAG, "status:" + hr.getStatusLine().getStatusCode());
				httpResponse.setStatus(hr.getStatusLine().getStatusCode());
				if(httpResponse.getStatus() == HTTP_SUCCESS){
					httpResponse.setInputStream(hr.getEntity().getContent(),file);
				} else {
					// Reading out the unused body frees the client's connection before the retry
					// uses the same client.
					hr.getEntity().consumeContent();
				}
				httpResponse.setLength(hr.getEntity().getContentLength());
				Log.d(TAG, "getCacheResponse -success["+i+"]"+url);
				if(httpResponse.getStatus() == HTTP_SUCCESS){
					break;
				}
			} catch (Exception e) {
				Log.e(TAG,e.getMessage(),e.getCause());
				httpResponse.setStatus(HTTP_FAIL);
				e.printStackTrace();
			}
		}
		// The shutdown follows the loop, so the one client serves both attempts and is closed on
		// every path.
		httpClient.getConnectionManager().shutdown();
		return httpResponse;
	}
}
