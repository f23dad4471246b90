/*
 * Bundles three values that are fixed at construction: a message, a result string and the user
 * info. No null checks are made, so any of them may be null if the sender passes null.
 */
package com.garvezo.openx.eventEntity;

import com.garvezo.openx.bean.UserInfo;

// 登录状态改变时发送的事件
public class LoginStateEvent {
    private String msg;
    private String result;
    private UserInfo info;

    public LoginStateEvent(String msg,String result,UserInfo info) {
        this.msg = msg;
        this.result = result;
        this.info=info;
    }

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfo getInfo() {
        return info;
    }
}
