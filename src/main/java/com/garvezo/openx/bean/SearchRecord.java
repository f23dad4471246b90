/*
 * Holds one search entry: the searched text, its creation time as an unparsed string, and a flag
 * that starts true until setLocal changes it. Every field is read and written directly through its
 * accessors.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;

public class SearchRecord implements Serializable{
	private static final long serialVersionUID = 2L;
	public static final String SEARCH_RECORD = "searchRecord";
	public static final String SEARCH_CREAT_TIME = "create_time";


	private String searchRecord;
	private String createtime;
	private boolean isLocal=true;
	
	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getSearchRecord() {
		return searchRecord;
	}

	public void setSearchRecord(String searchRecord) {
		this.searchRecord = searchRecord;
	}
	
}
