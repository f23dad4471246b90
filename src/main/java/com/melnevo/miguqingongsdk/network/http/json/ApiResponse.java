/*
 * Parses a JSON reply into its result and errMsg strings. A request counts as successful only when
 * result is exactly "200".
 */
package com.melnevo.miguqingongsdk.network.http.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse extends JsonResponse
{
	public String result = null;
	public String errMsg = null;
	
	public String getErrMsg()
	{
		return errMsg;
	}
	
	@Override
	public void parseJson(String jsonData)
	{
		try
        {
			JSONObject jsonObject = new JSONObject(jsonData);
            // Each key is read only if it is present, so a missing key leaves its field unchanged.
            // A parse error is printed and keeps any field already set.
            if(jsonObject.has("result"))
            {
                result = jsonObject.getString("result");
            }
            
            if(jsonObject.has("errMsg"))
            {
                errMsg = jsonObject.getString("errMsg");
            }
            
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
	}

	/**
	 * A null result, from an absent key or unreadable JSON, counts as failure.
	 */
	public boolean isSuccess()
	{
		if(result != null && result.equals("200"))
		{
			return true;
		}
		
		return false;
	}

}
