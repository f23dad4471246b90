/*
 * Serializable bundle describing an action: a type, a URL, an int code, two string arguments, and
 * data and extra-data objects, each with a getter and setter.
 */
package com.garvezo.openx.resource;

import java.io.Serializable;

public class Action implements Serializable {
	/**
	 * A fixed id keeps older serialized forms readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

    public static final String ACTION_KEY_ID = "contentid";

	private String        mType;
	/**
	 * Serializing fails with NotSerializableException if this field or mExtraData holds an object
	 * that is not Serializable.
	 */
	private Object        mData;
	private String 		  mUrl;
	private int			  mWhat;
	private String        mArg3;
	private String        mArg4;
	private int           mArg0;
	private int           mArg1;
	
	private Object mExtraData;

	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public Object getData() {
		return mData;
	}

	public void setData(Object mData) {
		this.mData = mData;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public int getWhat() {
		return mWhat;
	}

	public void setWhat(int mWhat) {
		this.mWhat = mWhat;
	}

	public void setArg3(String arg3) {
		this.mArg3 = arg3;
	}

	public void setArg4(String arg4) {
		this.mArg4 = arg4;
	}

	public String getArg3() {
		return mArg3;
	}

	public String getArg4() {
		return mArg4;
	}

	public Object getExtraData() {
		return mExtraData;
	}

	public void setExtraData(Object data) {
		mExtraData = data;
	}
		
}
