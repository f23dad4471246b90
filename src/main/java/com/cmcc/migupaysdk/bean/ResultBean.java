package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * An error handed to InvokeMyMigu's ErrorCallback: the code and message.
 */
public final class ResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String message;

	public ResultBean(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
