/*
 * Callback that receives the user info when an automatic login succeeds, or a message when it
 * fails.
 */
package com.garvezo.openx.callback;

import com.garvezo.openx.bean.UserInfo;

public interface AutoLoginCallback {

    void onSuccess(UserInfo info);

    void onFailure(String msg);
}
