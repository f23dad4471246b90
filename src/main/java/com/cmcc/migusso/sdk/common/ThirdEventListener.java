package com.cmcc.migusso.sdk.common;

import android.app.Activity;

/** The host's handler of a third-party login icon (QQ, WeChat, Taobao, Weibo) on the login page. */
public interface ThirdEventListener {
	void onCallBack(int eventId, Activity activity);
}
