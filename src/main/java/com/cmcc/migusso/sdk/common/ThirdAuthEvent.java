package com.cmcc.migusso.sdk.common;

/** A third-party login event id with the host's listener for it (kept by MiguUI, keyed by the id). */
public class ThirdAuthEvent {

	private final int eventCode;
	private final ThirdEventListener callBack;

	public ThirdAuthEvent(int eventCode, ThirdEventListener callBack) {
		this.eventCode = eventCode;
		this.callBack = callBack;
	}

	public ThirdEventListener getCallBack() {
		return callBack;
	}
}
