/*
 * Keeps one server time string, stored and returned unchanged by setTime and getTime.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;

public class TimeInfo implements Serializable{
	private String serverTime;

	public String getTime(){
		return serverTime;
	}
	
	public void setTime(String time) {
		this.serverTime = time;
	}

}
