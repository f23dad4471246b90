package com.cmcc.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cmcc.migupaysdk.exception.SdkException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {
    
    private static String TAG = "OkHttpUtil";

    /**
     * This is asynchronized http request
     */
    public static void asyncRequest(final String requestBody, final String urlStr, 
    			final int requestType, final Handler handler) throws SdkException {
        // In base of Async Task to send http request
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String> () {

			@Override
			protected String doInBackground(Void... arg0) {
				String result = null;
				HttpURLConnection conn = openConnection2(1, urlStr, requestBody);
				// if connect successfully
				if (null != conn) {
					int resultCode = 0;
					try {
						resultCode = conn.getResponseCode();
						if (HttpURLConnection.HTTP_OK == resultCode) {
							// get the returned data
							InputStream input = conn.getInputStream();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024];
							int len;
							// collect the response body in a ByteArrayOutputStream
							try {
								while ((len = input.read(buffer)) != -1) {
									baos.write(buffer, 0, len);
								}
							} finally {
								input.close();
							}
							result = baos.toString();
							baos.close();
							Message msg = handler.obtainMessage(requestType);
							msg.obj = result;
							// send the result back to the handle
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(9998);
							msg.obj = resultCode;
							// send the error code back to the handle
							handler.sendMessage(msg);
						}
					} catch (IOException e) {
						// network error
						Message msg = handler.obtainMessage(9999);
						msg.obj = resultCode;
						// send the error code back to the handle
						handler.sendMessage(msg);
					} finally {
						conn.disconnect();
					}

				}else {
					handler.sendMessage(handler.obtainMessage(9999));
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
			}
        	
        };
        
        task.execute();
    }
    
    /**
     * asynchronized http request
     * customized with dialog
     * @param requestType is input type
     */
    public static void asyncRequestWithContext(final Context context, final int connectType,
    										final String requestBody,
    										final String urlStr, final int requestType, final Handler handler) throws SdkException {
        // In base of Async Task to send http request
    	LoadingDialog progress = new LoadingDialog(context);
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String> () {

			@Override
			protected String doInBackground(Void... arg0) {
				String result = null;
				HttpURLConnection conn = openConnection2(connectType, urlStr, requestBody);
				// if connect successfully
				if (null != conn) {
					int resultCode = 0;
					try {
						resultCode = conn.getResponseCode();
						if (HttpURLConnection.HTTP_OK == resultCode) {
							// get the returned data
							InputStream input = conn.getInputStream();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024];
							int len;
							// collect the response body in a ByteArrayOutputStream
							try {
								while ((len = input.read(buffer)) != -1) {
									baos.write(buffer, 0, len);
								}
							} finally {
								input.close();
							}
							result = baos.toString();
							baos.close();
							Message msg = handler.obtainMessage(requestType);
							msg.obj = result;
							// send the result back to the handle
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(9998);
							msg.obj = resultCode;
							// send the error code back to the handle
							handler.sendMessage(msg);
						}
					} catch (IOException e) {
						// network error
						Message msg = handler.obtainMessage(9999);
						msg.obj = resultCode;
						// send the error code back to the handle
						handler.sendMessage(msg);
					} finally {
						conn.disconnect();
					}

				}else {
					handler.sendMessage(handler.obtainMessage(9999));
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
			}
        	
        };
        
        task.execute();
    }
    
    /**
     * According to the connect type to get the connection
     */
    public static HttpURLConnection openConnection2(int connectType, String urlStr, String postBody) {
        HttpURLConnection connection = null;
        switch (connectType) {
        case 0:
            connection = openGetConnection(urlStr);
            break;
        case 1:
            connection = openPostConnection(urlStr, postBody);
            break;
        default:
            connection = null;
            break;
        }
        return connection;
    }
    
    /**
     * Get a GET connection
     */
    private static HttpURLConnection openGetConnection(String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded; charset=utf-8");
            conn.setRequestMethod("GET");
            // set connect timeout
            conn.setReadTimeout(15 * 1000);
            conn.setConnectTimeout(15 * 1000);
            return conn;

        } catch (Exception ex) {
        	Log.e(TAG, ex.getLocalizedMessage(), ex);
            return null;
        }
    }
    
    /**
     * Get the connection by URL and post body
     * @return URLConnection or null (if error occurs)
     */
    private static HttpURLConnection openPostConnection(String urlStr, String requestBody) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // set unused cache
            connection.setUseCaches(false);
            // set input available
            connection.setDoInput(true);
            connection.setReadTimeout(15 * 1000);
            connection.setConnectTimeout(15 * 1000);
            // set POST Method
            connection.setRequestMethod("POST");
            // set output available
            connection.setDoOutput(true);

            // set Content-Type
            connection.setRequestProperty("Content-Type",
                                          "application/x-www-form-urlencoded; charset=utf-8");

            byte[] sendBytes = requestBody.getBytes("utf-8");
            if (null != sendBytes) {
                OutputStream outStream = connection.getOutputStream();
                DataOutputStream dataOut = new DataOutputStream(outStream);
                dataOut.write(sendBytes);
                dataOut.flush();
                dataOut.close();
            }

            return connection;

        } catch (IOException ex) {
        	Log.e(TAG, ex.getLocalizedMessage(), ex);
            return null;
        }
    }
}
