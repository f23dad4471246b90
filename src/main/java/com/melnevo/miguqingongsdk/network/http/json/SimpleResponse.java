/*
 * Uses the same JSON parsing as ApiResponse, reading result and errMsg only when each key exists.
 * It has no success check or getter, so callers read the public fields directly.
 */
package com.melnevo.miguqingongsdk.network.http.json;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleResponse extends JsonResponse
{
	public String result = null;
	public String errMsg = null;

	@Override
	public void parseJson(String jsonData)
	{
		try
        {
			JSONObject jsonObject = new JSONObject(jsonData);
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
}
