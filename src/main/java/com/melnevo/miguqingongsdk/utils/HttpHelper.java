/*
 * Performs one HTTP exchange with the Apache client and returns the body as bytes. With a body,
 * openStream and readBytes POST it; with a parameter map, fetchBytes sends a GET with a query
 * string. Both paths retry on a status other than 200 or 206 and use the system proxy on mobile
 * networks. Both record the status code and merge Set-Cookie values into a static map shared by
 * all instances.
 */
package com.melnevo.miguqingongsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpHelper
{
	/**
	 * Shared by every instance and written only under lock. Each value is the cookie value,
	 * optionally followed by ;expire_time= and the text after Expires=.
	 */
	public static HashMap cookies = new HashMap();
	private static final Object lock = new Object();;

	private HttpClient httpClient;
	private HttpRequestBase httpRequest;
	private HttpResponse httpResponse;
	public InputStream inputStream;
	public Context context;
	private long contentLength = 0;
	private Map requestParams;
	private Header[] requestHeaders;
	private String requestBody;
	private byte[] responseBytes;
	private Header[] responseHeaders;

	private String baseUrl;
	private long readOffset = 0;

	private int statusCode = -1; // HttpStatus
	public final int statusIdle = 0;
	public final int statusReady = 1;
	public final int statusUnknown = -1;

	public final int errorNetwork = -500;
	public final int errorTimeout = -1000;

	private int connectTimeout = 10000;
	/**
	 * Number of attempts per request. Only a status other than 200 or 206 leads to another
	 * attempt, and a failing last attempt throws IOException.
	 */
	public int maxRetries = 2;
	private int bufferSize = 8192;

	public int lastError = -1;

	private String actionCommand;

	/**
	 * A non-null body makes openStream send a POST. trim removes blanks around the URL and throws
	 * if the URL is null.
	 */
	public HttpHelper(String action, String url, Header[] headers, String body, Context context)
	{
		this.actionCommand = action;
		this.context = context;
		baseUrl = url.trim();
		requestBody = body;
		requestHeaders = headers;
	}

	public HttpHelper(String action, String url, Header[] headers, Map params, Context context)
	{
		this.actionCommand = action;
		this.context = context;
		baseUrl = url.trim();
		requestParams = params;
		requestHeaders = headers;
	}

	/**
	 * True only with a non-null context, an active mobile network and a non-empty system default
	 * proxy host. Wi-Fi or no connection gives false.
	 */
	public static boolean isMobileProxyActive(Context context)
	{
		if (context == null)
		{
			return false;
		}
		else
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null)
			{
				return false;
			}
			else
			{
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo == null)
				{
					return false;
				}
				else
				{
					if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
					{
						String proxyHost = android.net.Proxy.getDefaultHost();
						return (proxyHost != null) && !proxyHost.equals("");

					}
					return false;
				}
			}
		}
	}

	/**
	 * Splits each Set-Cookie header on ';' and each piece on '='. A two-part piece maps its name
	 * to its value; any other piece maps its trimmed name to null, or to the expiry suffix alone
	 * when Expires= is present. Attributes such as Path are stored as entries too, and later
	 * headers overwrite earlier names.
	 */
	private void storeCookies()
	{
		synchronized (lock)
		{
			try
			{
				for (int i = 0; i < responseHeaders.length; i++)
				{
					Header responseHeader = responseHeaders[i];
					if (responseHeader == null)
						continue;
					if (!responseHeader.getName().equalsIgnoreCase("Set-Cookie"))
						continue;
					String content = responseHeader.getValue();
					if (content != null && content.contains("Expires="))
					{
						int index = content.indexOf("Expires=");
						// Everything after Expires= is kept, including later attributes. For
						// example, 'a=1; Expires=X; Path=/' gives expire_time 'X; Path=/' and
						// stores a as '1;expire_time=X; Path=/'.
						String expire_time = content.substring(index + "Expires=".length());
						String[] trim = content.split(";");
						if (trim != null && trim.length > 0)
						{
							for (int j = 0; j < trim.length; j++)
							{
								String[] cookie = trim[j].split("=");
								if (cookie != null && cookie.length == 2)
								{
									cookies.put(cookie[0].trim(), cookie[1] + ";expire_time=" + expire_time);
								}
								else
								{
									if (cookie[0] != null)
										cookies.put(cookie[0].trim(), ";expire_time=" + expire_time);
								}
							}
						}
					}
					else
					{
						String[] trim = content.split(";");
						if (trim != null && trim.length > 0)
						{
							for (int j = 0; j < trim.length; j++)
							{
								String[] cookie = trim[j].split("=");
								if (cookie != null && cookie.length == 2)
								{
									cookies.put(cookie[0].trim(), cookie[1]);
								}
								else
								{
									if (cookie[0] != null)
										cookies.put(cookie[0].trim(), null);
									else
										cookies.put(trim[j].trim(), null);

								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any failure, such as a null header array, is printed and leaves the cookies
				// merged so far.
				e.printStackTrace();
			}
		}
	}

	private void prepareRequest()
	{

	}

	public int getStatusCode2()
	{
		return this.statusCode;
	}

	/**
	 * Loops up to maxRetries times, building a fresh request and client each round. The URL is
	 * baseUrl followed by actionCommand.
	 */
	public InputStream openStream() throws IOException
	{
		for (int i = 0; i < maxRetries; i++)
		{
			Log.i("HttpUtils", "mUrl=" + baseUrl);
			Log.i("HttpUtils", "mActionCommand=" + actionCommand);
			if (requestBody != null)
			{
				httpRequest = new HttpPost(baseUrl + actionCommand);
				StringEntity httpEntity = new StringEntity(requestBody, HTTP.UTF_8);
				((HttpPost) httpRequest).setEntity(httpEntity);
			}
			else
			{
				httpRequest = new HttpGet(baseUrl + actionCommand);
			}

			// wap网络方式
			HttpHost httpHost = null;
			if (HttpHelper.isMobileProxyActive(context))
			{
				String proxyHost = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				httpHost = new HttpHost(proxyHost, port);// 设置代理服务器地址和
			}

			// 设置请求和传输超时时间
			httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			if (httpHost != null)
			{
				httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
			}
			else
			{
				httpParams.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}

			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			Log.i("HttpUtils", "mHttpRequest : uri = " + httpRequest.getURI().toString());

			try
			{
			httpResponse = httpClient.execute(httpRequest);

			// WAIT FOR HTTP RESPONSE
			statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.i("HttpUtils", "mHttpRequest :nRespStatus = " + statusCode);
			// Both 200 and 206 count as success. The entity is wrapped in BufferedHttpEntity so
			// its bytes stay readable after the finally block shuts down the connection manager.
			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT)
			{
				responseHeaders = httpResponse.getAllHeaders();
				storeCookies();

				HttpEntity entity = httpResponse.getEntity();
				if (entity != null)
				{
					entity = new BufferedHttpEntity(entity);
				}

				// The length is -1 when the server sent none, and readers switch to chunked
				// copying on that value.
				contentLength = entity.getContentLength();
				Log.i("HttpUtils", "response contentLength=" + contentLength);

				inputStream = entity.getContent();
				break;
			}

			if (i == maxRetries - 1)
			{
				throw new IOException();
			}
			}
			finally
			{
				// Runs every round, including when execute throws. Such an exception leaves the
				// loop at once, with no retry.
				httpClient.getConnectionManager().shutdown();
			}
		}

		return inputStream;
	}

	/**
	 * Reads openStream's body into an array and caches it in responseBytes. A known length fills
	 * an array of exactly that size; a length of -1 copies 8192-byte chunks into a growing buffer.
	 */
	public byte[] readBytes() throws IOException
	{
		byte[] buffer = new byte[bufferSize];
		byte[] fileData = null;
		InputStream stream = null;

		while ((stream = openStream()) != null)
		{
			int len = (int) (contentLength);

			// unknown length
			if (len == -1)
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int numRead = 0;
				while ((numRead = stream.read(buffer, 0, buffer.length)) != -1)
				{
					bos.write(buffer, 0, numRead);
				}

				fileData = bos.toByteArray();
				if (bos != null)
					bos.close();
			}
			else
			{

				fileData = new byte[len];
				int offset = 0;
				int numRead = 0;
				// If the stream ends early, the tail stays zero-filled: a length of 100 with 60
				// bytes delivered returns 100 bytes, the last 40 of them zero.
				while (offset < len)
				{
					numRead = stream.read(fileData, offset, len - offset);
					if (numRead == -1)
					{
						break;
					}
					offset += numRead;
				}

				if (offset < len)
				{
					responseBytes = null;
				}
			}

			responseBytes = fileData;
			// fileData.length equals len for a known length, and any length passes when len is -1,
			// so the loop always ends after the first stream.
			if (fileData.length >= len)
			{
				break;
			}

			continue;
		}

		return responseBytes;
	}

	/**
	 * Builds a GET URL from the parameter map and fetches it with the same retry, proxy and cookie
	 * rules as openStream. It then reads the whole body, returning null if no stream was obtained.
	 */
	public byte[] fetchBytes() throws IOException
	{
		byte[] bytes = null;
		inputStream = null;

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(baseUrl);
		urlBuilder.append(actionCommand);
		if (requestParams != null && requestParams.size() > 0)
		{
			urlBuilder.append('?');
			Iterator itr = requestParams.keySet().iterator();
			while (itr.hasNext())
			{
				String name = (String) itr.next();
				urlBuilder.append(URLEncoder.encode(name, "UTF-8"));
				urlBuilder.append('=');
				Object valueObject = requestParams.get(name);
				if (valueObject instanceof String)
				{
					urlBuilder.append(URLEncoder.encode((String) valueObject, "UTF-8"));
				}
				else
				{
					urlBuilder.append(valueObject);
				}
				if (itr.hasNext())
				{
					urlBuilder.append('&');
				}
			}
		}

		// baseUrl is replaced with the full URL, so a second fetchBytes call on the same instance
		// would append the query again.
		baseUrl = urlBuilder.toString();

		for (int i = 0; i < maxRetries; i++)
		{

			httpRequest = new HttpGet(baseUrl);
			prepareRequest();

			// wap网络方式
			HttpHost httpHost = null;
			if (HttpHelper.isMobileProxyActive(context))
			{
				String proxyHost = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				httpHost = new HttpHost(proxyHost, port);// 设置代理服务器地址和
			}

			httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			if (httpHost != null)
			{
				httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
			}
			else
			{
				httpParams.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}
			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);// 设置连接超时和 Socket 超时
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			try
			{
			httpResponse = httpClient.execute(httpRequest);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT)
			{
				responseHeaders = httpResponse.getAllHeaders();
				storeCookies();

				HttpEntity entity = httpResponse.getEntity();
				if (entity != null)
				{
					entity = new BufferedHttpEntity(entity);
				}
				contentLength = entity.getContentLength();
				inputStream = entity.getContent();
				break;
			}
			if (i == maxRetries - 1)
			{
				throw new IOException();
			}
			}
			finally
			{
				httpClient.getConnectionManager().shutdown();
			}
		}

		if (inputStream != null)
		{
			// Uses the same reading rules as readBytes, but unknown lengths are copied in
			// 2048-byte chunks.
			int len = (int) (contentLength);

			byte[] buffer = null;

			// unknown length
			if (len == -1)
			{
				buffer = new byte[2048];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int numRead = 0;
				while ((numRead = inputStream.read(buffer, 0, buffer.length)) != -1)
				{
					bos.write(buffer, 0, numRead);
				}

				bytes = bos.toByteArray();

				if (bos != null)
				{
					bos.close();
				}
			}
			else
			{
				bytes = new byte[len];
				int offset = 0;
				int numRead = 0;
				while (offset < len)
				{
					numRead = inputStream.read(bytes, offset, len - offset);
					if (numRead == -1)
					{
						break;
					}
					offset += numRead;
				}

			}
			responseBytes = bytes;

			bytes = responseBytes;
		}

		return bytes;
	}

}
