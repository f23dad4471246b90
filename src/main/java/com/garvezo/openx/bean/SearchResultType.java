/*
 * Wraps one int type code, fixed by the constructor and read back with getType.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;

public class SearchResultType implements Serializable{
	private static final long serialVersionUID = 1L;
	int type;
	public SearchResultType(int type){
		this.type=type;
	}
	
	public int getType(){
		return type;
	}
}
