/*
 * Gets the final code and the handler when an HttpRequestTask finishes, whether it succeeded or
 * failed.
 */
package com.melnevo.miguqingongsdk.network.http.task;

import com.melnevo.miguqingongsdk.network.http.json.ResponseHandler;

public interface TaskCallback
{

	public void onTaskComplete(int resultCode, ResponseHandler response);
	
}
