package com.garvezo.openx.ui.entity;

import java.io.Serializable;

/**
 * An answer option of a questionnaire question (or the user's own answer).
 */
public class QuestionOptionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String optionDesc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOptionDesc() {
		return optionDesc;
	}

	public void setOptionDesc(String optionDesc) {
		this.optionDesc = optionDesc;
	}
}
