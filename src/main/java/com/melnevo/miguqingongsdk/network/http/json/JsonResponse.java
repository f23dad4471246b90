/*
 * Base handler that decodes the raw body as UTF-8, logs it and passes the text to the subclass's
 * parseJson. Any failure, including null data, is printed and swallowed.
 */
package com.melnevo.miguqingongsdk.network.http.json;

import android.util.Log;

public abstract class JsonResponse implements ResponseHandler
{
	public abstract void parseJson(String jsonData);
	
	public void onResponse(byte[] data)
	{
		try
		{
			String jsonData = new String(data, "UTF-8");
			Log.i("JsonResp", "--- jsonData = " + jsonData);
			
			parseJson(jsonData);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
