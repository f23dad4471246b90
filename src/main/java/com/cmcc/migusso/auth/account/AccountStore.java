/*
 * Keeps the locally known accounts as a JSON array of objects with username, passid and
 * isMasterPhone fields, stored as one string under the preference key username. Readers re-parse
 * that string on every call and return null when it is empty or unparsable. Writers rebuild the
 * array and write the whole string back. The passid found for a username then serves as the
 * preference key for a per-user long value.
 */
package com.cmcc.migusso.auth.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cmcc.util.EncodeUtil;
import com.cmcc.util.LogUtil;
import com.cmcc.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountStore {
	
	/**
	 * 读取USERNAME数组
	 * @param context
	 * @return
	 */
	private static List<String> getUsernames(Context context) {
		// Returns null, not an empty list, when nothing is stored or parsing fails; entries with a
		// missing or empty username are skipped.
		List<String> usernames = new ArrayList<String>();
		try {
			String username = PreferenceUtil.getString(context, "username", null);
			if(TextUtils.isEmpty(username)) {
				return null;
			}
			JSONArray users = new JSONArray(username);
			for(int i=0; i<users.length(); i++){
				String usr = users.getJSONObject(i).optString("username");
				if(!TextUtils.isEmpty(usr)) {
					usernames.add(usr);
				}
			}
			
			return usernames;
		} catch (JSONException e) {
			LogUtil.error(e.getLocalizedMessage(), e);
			return null;
		}
	}
	
	public static JSONObject getMasterUser(Context context){
		try {
			String username = PreferenceUtil.getString(context, "username", null);
			if(TextUtils.isEmpty(username)) {
				return null;
			}
			JSONArray users = new JSONArray(username);
		    for(int i=0; i<users.length(); i++){
		        // A missing flag counts as false; when several entries are flagged, the first in
		        // array order wins.
		        if(users.getJSONObject(i).optBoolean("isMasterPhone", false)){
		            return users.getJSONObject(i);
		        }
		    }
		    return null;
		} catch (JSONException e) {
			LogUtil.error(e.getLocalizedMessage(), e);
			return null;
		}
	}
	
	public static String getPassidByUsername(Context context, String username) {
		JSONObject jsonObject = getUserByUsername(context, username);
	    if (jsonObject == null){
	        return null;
	    }
	    // optString gives an empty string, not null, when the matching entry has no passid.
	    return jsonObject.optString("passid");
	}
	
	public static String getMasterPassid(Context context){
	    JSONObject jsonObject = getMasterUser(context);
	    if (jsonObject == null){
	        return null;
	    }
	    return jsonObject.optString("passid");
	}
	
	/**
	 * 通过手机号码获取对应的账号详情
	 * @param context
	 * @param username
	 * @return
	 */
	public static JSONObject getUserByUsername(Context context, String username){
	    try {
            String accountList = PreferenceUtil.getString(context, "username", null);
            if(TextUtils.isEmpty(accountList)){
                return null;
            }
            JSONArray jsonArray = new JSONArray(accountList);
            for(int i=0; i<jsonArray.length(); i++){
                // Exact, case-sensitive match; an entry without a username reads as empty, so it
                // matches an empty argument but never null.
                if(jsonArray.getJSONObject(i).optString("username").equals(username)){
                    return jsonArray.getJSONObject(i);
                }
            }
            return null;
        } catch (JSONException e) {
            LogUtil.error(e.getLocalizedMessage(), e);
            return null;
        }
	}

	public static void saveUser(Context context, String username, String passid, boolean isMasterPhone) {
	    if (TextUtils.isEmpty(username)) return;
		try {
			String oriAccountStr = PreferenceUtil.getString(context, "username", null);
			List<String> usernames = getUsernames(context);
			// Nothing stored creates a one-element array, an unseen username is appended, and a
			// known one is updated in place. Unparsable stored text makes getUsernames return
			// null, so control reaches the last branch, where parsing throws and nothing is
			// written.
			if(TextUtils.isEmpty(oriAccountStr)) {
				JSONObject user = new JSONObject();
				user.put("username", username);
				user.put("passid", passid);
				user.put("isMasterPhone", isMasterPhone);
				JSONArray users = new JSONArray();
				users.put(user);
				
				PreferenceUtil.putString(context, "username", users.toString());
			} else if(usernames != null && !usernames.contains(username)) {
				JSONArray users = new JSONArray(oriAccountStr);
				JSONObject user = new JSONObject();
				user.put("username", username);
				user.put("passid", passid);
				user.put("isMasterPhone", isMasterPhone);
				users.put(user);
				
				PreferenceUtil.putString(context, "username", users.toString());
			} else {
				JSONArray users = new JSONArray(oriAccountStr);
				for(int i=0; i<users.length(); i++){
					JSONObject user = users.getJSONObject(i);
					// Every entry with this username is updated; setting isMasterPhone here does
					// not clear it on other entries.
					if(username.equals(user.optString("username"))) {
						user.put("username", username);
						user.put("passid", passid);
						user.put("isMasterPhone", isMasterPhone);
					}
				}
				PreferenceUtil.putString(context, "username", users.toString());
			}
		} catch (JSONException e) {
			LogUtil.error(e.getLocalizedMessage(), e);
		}
	}
	/**
	 * 删除passid对应的USER数据，返回其用户名
	 * @param context
	 * @param passid
	 */
	public static String removeUserByPassid(Context context, String passid){
	    String username = null;
	    try{
            String allUser = PreferenceUtil.getString(context, "username", null);
            // The substring test only avoids parsing; removal itself uses the exact field
            // comparison below.
            if(TextUtils.isEmpty(allUser) || !allUser.contains(passid)){
                return null;
            }
            JSONArray jsonArray = new JSONArray();
            JSONArray oldJsonArray = new JSONArray(allUser);
            for(int i=0; i<oldJsonArray.length(); i++){
                JSONObject jsonObject = oldJsonArray.getJSONObject(i);
                if(passid.equals(jsonObject.optString("passid"))){
                    // Entries sharing the passid are all dropped, and the name of the last one is
                    // returned.
                    username = jsonObject.optString("username");
                    continue;
                }
                jsonArray.put(jsonObject);
            }
            // An emptied list is stored as an empty string, which every reader here treats as no
            // accounts.
            String newValue = "";
            if(jsonArray.length() > 0){
                newValue = jsonArray.toString();
            }
            PreferenceUtil.putString(context, "username", newValue);
        } catch (JSONException e) {
            LogUtil.error(e.getLocalizedMessage(), e);
        }
	    return username;
	}
	
	public static long getLongByUsername(Context context, String username) {
		String passid = getPassidByUsername(context, username);
		long value = PreferenceUtil.getLong(context, passid);
		return value;
	}

	public static void saveLongByUsername(Context context, String username, long value) {
		String passid = getPassidByUsername(context, username);
		// Without a passid there is no key to write under, so the value is dropped.
		if (TextUtils.isEmpty(passid)) return;
		PreferenceUtil.putLong(context, passid, value);
	}
	
	public static String getBtidByPassid(Context context, String passid){
        if (TextUtils.isEmpty(passid)) {
            Log.w("CMCC_AUTH_PAY_SDK", "readBtidByPassid passid is null");
        }
        // Passid 123 reads key BTID_123, with an empty string as the fallback before decoding; an
        // empty passid only logs a warning and the read still happens.
        return EncodeUtil.decodeString(PreferenceUtil.getString(context, "BTID_" + passid, ""));
    }
}
