package com.zendarel.uem.model;

import org.json.JSONException;
import org.json.JSONObject;

/** One stored event: what the receivers and trackers put in its five fields. */
public class KeyValueRecord {

	private String key = "";
	private String value = "";
	private String type = "";
	private String time = "";
	private String extra = "";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("key", key).put("value", value).put("type", type).put("time", time).put("extra", extra);
	}

	@Override
	public String toString() {
		try {
			return toJson().toString();
		} catch (JSONException e) {
			return key;
		}
	}
}
