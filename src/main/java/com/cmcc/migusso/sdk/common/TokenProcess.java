package com.cmcc.migusso.sdk.common;

import org.json.JSONObject;

/**
 * 
 * @description 第三方登录后返回值以及后续处理<br/>
 */
public interface TokenProcess {
    /**
     * 处理第三方登录返回的token，返回统一登录的帐号和密码
     * <p>用于获取帐号密码<br/>
     * @param token 第三方登录返回的token
     * @return {帐号填充至username字段，密码填充至password字段}
     */
    JSONObject parseToken(String token);

    /**
     * 统一登录完成后续操作<br/>
     * @param json parseToken返回的json数据
     */
    void afterLogin(JSONObject json);
}
