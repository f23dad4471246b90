/*
 * Runs one queued request and chooses HttpHelper's body or parameter path from the request type.
 * It feeds the response bytes to the ResponseHandler and updates the shared NetworkState flag. In
 * every case it then reports a code and the handler to the TaskCallback. The code is the HTTP
 * status on success, or the value set by whichever catch ran.
 */
package com.melnevo.miguqingongsdk.network.http.task;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import com.melnevo.miguqingongsdk.network.http.json.ResponseHandler;
import com.melnevo.miguqingongsdk.network.http.request.Request2;
import com.melnevo.miguqingongsdk.utils.HttpHelper;

public class HttpRequestTask implements HttpTask
{
	private Request2 request;
	private ResponseHandler response;
	private TaskCallback callback;
	public Context context;
	
	private HttpHelper httpHelper;
	public int resultCode;
	
	private int statusCode;
	 
	public HttpRequestTask(Request2 request,
			ResponseHandler response, TaskCallback callback, Context context)
	{
		this.callback = callback;
		this.request = request;
		this.response = response;
		this.context = context;
		
		resultCode = 257;
		
	}
	
	public Request2 getRequest()
	{
		return request;
	}

	public ResponseHandler getResponse()
	{
		return response;
	}

	public TaskCallback getCallback()
	{
		return callback;
	}
	public Context getContext()
	{
		return context;
	}

	public void run()
	{
		// Preset so that a failure outside the two typed catches, such as a runtime exception
		// before the status is read, still reports a code.
		statusCode = 4096;
		try
		{
			// 处理请求任务
			byte [] responseData = null;
			// Type 1 pairs the encoded body with readBytes (a POST). Every other type pairs the
			// params with fetchBytes (a GET with a query).
			if(1 == getRequest().getType())
			{
				httpHelper = new HttpHelper(getRequest().getAction(), getRequest().getUrl(), getRequest().getHeaders(), getRequest().getEncodedBody(), getContext());
				responseData = httpHelper.readBytes();
			}
			else{
				httpHelper = new HttpHelper(getRequest().getAction(), getRequest().getUrl(), getRequest().getHeaders(), getRequest().getParams(), getContext());
				responseData = httpHelper.fetchBytes();
			}
			statusCode = httpHelper.getStatusCode2();
			getResponse().onResponse(responseData);
			NetworkState.setNetworkError(false);
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			statusCode = 4099;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			statusCode = 4097;
			NetworkState.setNetworkError(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs after success and after every failure, so the callback must check the code
			// before trusting the handler's parsed fields.
			ResponseHandler resp = getResponse();
			if(getCallback() != null)
			{
				getCallback().onTaskComplete(statusCode, resp);
			}
		}
	}

}
