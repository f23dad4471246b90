/*
 * Builds the JSONObject results the auth flow returns: a code with an optional message, a user
 * list, a login result, profile data, device details and an avatar. Each builder creates a fresh
 * JSONObject and copies named Bundle entries under the same keys. It returns the object even if a
 * put fails; the error is only logged, so the object may be partly filled. The login, profile,
 * device and avatar builders set resultCode to the fixed success value 102000 instead of reading
 * it from the Bundle. No state is kept between calls.
 */
package com.cmcc.migusso.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 认证返回用到的json生成器<br/>
 *
 */
public final class AuthResponses {
    // 生成返回码对应的json
    public static JSONObject resultCodeJson(int resultCode) {
        // Codes outside the listed cases fall to default and keep this initial message.
        String resultString = "";
        switch (resultCode) {
        case 102001:
            resultString = "";
            break;
        case 102202:
            resultString = "";
            break;
        case 102203:
            resultString = "";
            break;
        case 102204:
            resultString = "";
            break;
        default:
            break;
        }
        return resultJson(resultCode, resultString);
    }

    /**
     * resultCode is always set, but resultString is added only when TextUtils.isEmpty is false, so
     * resultJson(102203, null) yields just {"resultCode":102203}.
     */
    public static JSONObject resultJson(int resultCode, String resultString) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", resultCode);
            if(!TextUtils.isEmpty(resultString)) {
                json.put("resultString", resultString);
            }
        } catch (JSONException e) {
            // The failure is only logged; the object is still returned with whatever keys were set
            // before it.
            LogUtil.logError("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }
    
    /**
     * 返回用户列表和结果码
     * <p>
     * 说明<br/>
     * resultCode<br/>
     * 返回码<br/>
     * <p>
     * userlist<br/>
     * 用户列表
     */
    public static JSONObject userListJson(Bundle bundle) {
        //用户列表和结果码
        JSONObject json = new JSONObject();
        // The Bundle must be non-null, since a NullPointerException here is not caught. get
        // returns the stored object unchanged, so resultCode keeps whatever type the caller put
        // in. A missing key gives null, which JSONObject.put treats as removing the key.
        try {
            json.put("resultCode", bundle.get("resultCode"));
            json.put("userlist", bundle.get("userlist"));
        } catch (JSONException e) {
            LogUtil.logError("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }
    
    /**
     * 返回登录结果
     * <p>
     * 说明<br/>
     * passid String<br/>
     * 用户ID<br/>
     * token String<br/>
     * 令牌<br/>
     * resultCode int<br/>
     * 返回码，固定为102000<br/>
     * password String<br/>
     * 用户密码（仅在密码非空时返回）<br/>
     * username String<br/>
     * 用户帐号（仅在密码非空时返回）<br/>
     */
    public static JSONObject loginJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            // Fixed at 102000 whatever the Bundle holds; only passid, token and the optional
            // credentials come from it.
            json.put("resultCode", 102000);
            json.put("passid", bundle.getString("passid"));
            json.put("token", bundle.getString("token"));
            String password = bundle.getString("password");
            // username and password are added together only when password is non-empty, so a
            // Bundle with a username but no password yields neither key.
            if(!TextUtils.isEmpty(password)){
                json.put("username", bundle.getString("username"));
                json.put("password", password);
            }
            new StringBuilder("json = ").append(json.toString());
        } catch (JSONException e) {
            LogUtil.logError("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

    /**
     * 返回用户信息
     * <p>
     * 说明<br/>
     * resultCode int<br/>
     * 返回码，固定为102000<br/>
     * avatar   String<br/>
     * 头像<br/>
     * nickname String<br/>
     * 统一帐号昵称<br/>
     * msisdn   String<br/>
     * 统一帐号手机号码<br/>
     * email    String<br/>
     * 统一帐号电子邮箱<br/>
     * implicit String<br/>
     */
    public static JSONObject profileJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", 102000);
            // getString returns null for a missing or non-String entry, and putting null removes
            // the key, so absent profile fields are left out instead of appearing as null.
            json.put("avatar", bundle.getString("avatar"));
            json.put("nickname", bundle.getString("nickname"));
            json.put("msisdn", bundle.getString("msisdn"));
            json.put("email", bundle.getString("email"));
            json.put("implicit", bundle.getString("implicit"));
        } catch (JSONException e) {
            LogUtil.logError("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

    /**
     * 返回本机信息
     * <p>
     * 说明<br/>
     * deviceid	String<br/>
     * 设备标识<br/>
     * deviceidtype	String<br/>
     * 设备标识类型<br/>
     * resultCode	int<br/>
     * 返回码，固定为102000<br/>
     * customerid	String<br/>
     * sdk客户标识<br/>
     */
    public static JSONObject deviceJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", 102000);
            json.put("deviceid", bundle.getString("deviceid"));
            json.put("deviceidtype", bundle.getString("deviceidtype"));
            json.put("customerid", bundle.getString("customerid"));
        } catch (JSONException e) {
            LogUtil.logError("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

    /**
     * 返回用户头像
     * <p>
     * 说明<br/>
     * avatar	String<br/>
     * 用户头像<br/>
     * resultCode	int<br/>
     * 返回码，固定为102000<br/>
     */
    public static JSONObject avatarJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", 102000);
            json.put("avatar", bundle.getString("avatar"));
        } catch (JSONException e) {
            LogUtil.logError("JSONException : " + e.getLocalizedMessage(), e);
        }
        return json;
    }

}
