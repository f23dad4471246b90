package com.garvezo.openx.ui.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A questionnaire question: its id, title and options, and the option the user answered with.
 */
public class QuestionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String qId;
	private String qTitle;
	private List<QuestionOptionInfo> options;
	private QuestionOptionInfo answerOption;

	public String getqId() {
		return qId;
	}

	public void setqId(String qId) {
		this.qId = qId;
	}

	public String getqTitle() {
		return qTitle;
	}

	public void setqTitle(String qTitle) {
		this.qTitle = qTitle;
	}

	public List<QuestionOptionInfo> getOptions() {
		return options;
	}

	public void setOptions(List<QuestionOptionInfo> options) {
		this.options = options;
	}

	public QuestionOptionInfo getAnswerOption() {
		return answerOption;
	}

	public void setAnswerOption(QuestionOptionInfo answerOption) {
		this.answerOption = answerOption;
	}
}
