package com.garvezo.openx.bean;

import java.io.Serializable;

/**
 * The answer to a submitted suggestion.
 */
public class SuggestInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String suggestion;

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}
}
