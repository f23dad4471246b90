/*
 * String keys for a response: its tag name, plus the code, message, key, shortLead and
 * serviceMobile fields.
 */
package com.garvezo.openx.resource;

public class Field {
	public class Response {
		public static final String TAG = "response";
		public static final String STATUS = "code";
		public static final String MESSAGE = "msg";
		public static final String KEY = "key";
		public static final String SHORTLEAD = "shortLead";
		public static final String SERVICEMOBILE = "serviceMobile";
	}
}
