/*
 * Runs a paged single-choice questionnaire. loadData fetches the questions, and refreshView shows
 * one at a time using the shared list and currentIndex. The option, navigation and text handlers
 * record each choice into that list as a QuestionOptionInfo. Options 1 to 4 take their text from
 * the question's own options, while option 5 carries whatever the user typed in the feedback
 * field. Choosing an option on any question but the last jumps ahead; on the last it reveals the
 * commit control, which uses getAnswer to flatten all answers into one delimited string for a
 * loader. Question loading and submission share loader id 0, and after submission succeeds or
 * fails the screen opens the result page and finishes its activity.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.loader.QuestionnaireLoader;
import com.garvezo.openx.loader.SubQuestionnaireLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.QuestionInfo;
import com.garvezo.openx.ui.entity.QuestionOptionInfo;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.List;

public class QuestionnaireFragment extends BaseFragment {
	public static final String TAG = "MiguYuLe-QuestionnaireFragment";
	/**
	 * Separator placed after each question in getAnswer's output; its six characters match the
	 * count removed at the end of getAnswer.
	 */
	public static final String SPLIT_ANSWER_STRING = "_EMAG_";
	/**
	 * Separator between fields of one question; the three characters getAnswer trims after each
	 * question match its length.
	 */
	public static final String SPLIT_ANSWER_COMMA = "_,_";
	/**
	 * Separator between a field name and its value, as in qid_@_7.
	 */
	public static final String SPLIT_ANSWER_KEYVALUE = "_@_";
	/**
	 * Holds the loading view at first, then either the inflated questionnaire layout or the
	 * failure view; onCreateView returns this container.
	 */
	private LinearLayout wrapper;
	private RelativeLayout wholeView;
	private TextView tvQuestion;
	private LinearLayout llOption1, llOption2, llOption3, llOption4, llOption5;
	private Button btnOption1, btnOption2, btnOption3, btnOption4, btnOption5;
	private TextView tvOption1, tvOption2, tvOption3, tvOption4, tvOption5;
	private LinearLayout llPre, llNext;
	private EditText etQuestionFeed;
	private LinearLayout llBack;
	private TextView tvCommit;
	private RelativeLayout mFeedBack;
	/**
	 * Questions from the loader; each entry also stores the user's answer, so moving back and
	 * forth keeps earlier choices. It stays null until loading succeeds, and the handlers that
	 * index it are only reachable once wholeView has been shown.
	 */
	private List<QuestionInfo> lists;
	/**
	 * Index of the question on screen; only refreshView changes it.
	 */
	private int currentIndex = 0;
	private Dialog progressDialog = null;
	private boolean isAutoCheck = false;
	private boolean isCleanState = false;
	/**
	 * Sent as the qtype value of every question in the submitted answer.
	 */
	private final String qType = "02";
	private int checkFlag = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((GenericActivity) getActivity()).showTitleBar(false);
		// The wrapper is returned at once with a loading view, so the screen has content while the
		// questions load.
		wrapper = new LinearLayout(getActivity());
		wrapper.setGravity(Gravity.CENTER);
		wrapper.addView(createLoadingView());

		wholeView = (RelativeLayout) inflater.inflate(ResourcesUtil.getLayout("layout_question_detail"), null);
		tvQuestion = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvQuestion"));
		mFeedBack = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("rlFeedback"));

		llOption1 = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llOption1"));
		llOption2 = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llOption2"));
		llOption3 = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llOption3"));
		llOption4 = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llOption4"));
		llOption5 = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llOption5"));
		btnOption1 = (Button) wholeView.findViewById(ResourcesUtil.getId("btnOption1"));
		btnOption2 = (Button) wholeView.findViewById(ResourcesUtil.getId("btnOption2"));
		btnOption3 = (Button) wholeView.findViewById(ResourcesUtil.getId("btnOption3"));
		btnOption4 = (Button) wholeView.findViewById(ResourcesUtil.getId("btnOption4"));
		btnOption5 = (Button) wholeView.findViewById(ResourcesUtil.getId("btnOption5"));
		tvOption1 = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvOption1"));
		tvOption2 = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvOption2"));
		tvOption3 = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvOption3"));
		tvOption4 = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvOption4"));
		tvOption5 = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvOption5"));

		llPre = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llPreQuestion"));
		llNext = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llNextQuestion"));
		etQuestionFeed = (EditText) wholeView.findViewById(ResourcesUtil.getId("etQuestionFeed"));
		llBack = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llQuestionBackBtn"));
		tvCommit = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvQuestionCommit"));

		// Opens the generic activity on its suggestion action with share, search and download
		// turned off, then closes this screen.
		mFeedBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Action action = new Action();
				action.setType("suggest");
				Intent intent = new Intent();
				intent.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("left_feedback"));
				intent.putExtra("EXTRA_ACTION", action);
				intent.putExtra("EXTRA_ACTION_SHARE", false);
				intent.putExtra("EXTRA_ACTION_SEARCH", false);
				intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
				intent.setClass(getActivity(), GenericActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});

		// Option 1 stores id "1" with the first option's text and marks only its own radio. It
		// then advances, or shows commit if this is the last question. Options 2 to 4 do the same
		// with their own index.
		llOption1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionOptionInfo info = new QuestionOptionInfo();
				info.setId("1");
				// get(0) expects the question to have options; refreshView fills the labels only
				// when there are more than three.
				info.setOptionDesc(lists.get(currentIndex).getOptions().get(0).getOptionDesc());
				lists.get(currentIndex).setAnswerOption(info);

				btnOption1.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_check"));
				btnOption2.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption3.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption4.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption5.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));

				// Example with three questions: on index 2 commit appears, and on index 0 or 1
				// refreshView moves to the next question.
				if (currentIndex == lists.size() - 1) {
					tvCommit.setVisibility(View.VISIBLE);
				}
				if (currentIndex < lists.size() - 1) {
					refreshView(currentIndex + 1);
				}
			}
		});

		llOption2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionOptionInfo info = new QuestionOptionInfo();
				info.setId("2");
				info.setOptionDesc(lists.get(currentIndex).getOptions().get(1).getOptionDesc());
				lists.get(currentIndex).setAnswerOption(info);

				btnOption2.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_check"));
				btnOption1.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption3.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption4.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption5.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));

				if (currentIndex == lists.size() - 1) {
					tvCommit.setVisibility(View.VISIBLE);
				}
				if (currentIndex < lists.size() - 1) {
					refreshView(currentIndex + 1);
				}
			}
		});

		llOption3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionOptionInfo info = new QuestionOptionInfo();
				info.setId("3");
				info.setOptionDesc(lists.get(currentIndex).getOptions().get(2).getOptionDesc());
				lists.get(currentIndex).setAnswerOption(info);

				btnOption3.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_check"));
				btnOption2.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption1.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption4.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption5.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));

				if (currentIndex == lists.size() - 1) {
					tvCommit.setVisibility(View.VISIBLE);
				}
				if (currentIndex < lists.size() - 1) {
					refreshView(currentIndex + 1);
				}
			}
		});

		llOption4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionOptionInfo info = new QuestionOptionInfo();
				info.setId("4");
				info.setOptionDesc(lists.get(currentIndex).getOptions().get(3).getOptionDesc());
				lists.get(currentIndex).setAnswerOption(info);

				btnOption4.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_check"));
				btnOption2.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption3.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption1.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption5.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));

				if (currentIndex == lists.size() - 1) {
					tvCommit.setVisibility(View.VISIBLE);
				}
				if (currentIndex < lists.size() - 1) {
					refreshView(currentIndex + 1);
				}
			}
		});

		// Option 5 opens the feedback field for typing and records the text it holds right now,
		// which is often empty. The next, previous and commit handlers and the keyboard's done
		// action later replace it with the typed text. This handler does not advance, so the user
		// can finish typing.
		llOption5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etQuestionFeed.setEnabled(true);
				etQuestionFeed.requestFocus();
				InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);// 获得这个系统的服务
				inputmanger.showSoftInput(etQuestionFeed, 0);
				QuestionOptionInfo info = new QuestionOptionInfo();
				info.setId("5");
				info.setOptionDesc(etQuestionFeed.getText().toString());
				lists.get(currentIndex).setAnswerOption(info);

				btnOption5.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_check"));
				btnOption2.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption3.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption4.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption1.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
			}
		});

		llBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		tvCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text in the field overrides any radio choice for the current question before the
				// answers are built; empty text leaves the stored choice as it is.
				if (etQuestionFeed.getText() != null && !TextUtils.isEmpty(etQuestionFeed.getText().toString())) {
					QuestionOptionInfo info = new QuestionOptionInfo();
					info.setId("5");
					info.setOptionDesc(etQuestionFeed.getText().toString());
					lists.get(currentIndex).setAnswerOption(info);
				}
				// The dialog is shown before the loader starts and is closed in both callbacks of
				// subQuestionnaire.
				showProgressDialog();
				subQuestionnaire();
			}
		});
		// The previous control is hidden on the first question, so currentIndex - 1 here is never
		// below zero.
		llPre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etQuestionFeed.getText() != null && !TextUtils.isEmpty(etQuestionFeed.getText().toString())) {
					QuestionOptionInfo info = new QuestionOptionInfo();
					info.setId("5");
					info.setOptionDesc(etQuestionFeed.getText().toString());
					lists.get(currentIndex).setAnswerOption(info);
				}
				refreshView(currentIndex - 1);
			}
		});
		// The next control is hidden on the last question, so currentIndex + 1 stays within the
		// list.
		llNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etQuestionFeed.getText() != null && !TextUtils.isEmpty(etQuestionFeed.getText().toString())) {
					QuestionOptionInfo info = new QuestionOptionInfo();
					info.setId("5");
					info.setOptionDesc(etQuestionFeed.getText().toString());
					lists.get(currentIndex).setAnswerOption(info);
				}
				refreshView(currentIndex + 1);
			}
		});
		// Touching the field only highlights option 5; the answer itself is stored later from the
		// typed text. Returning false lets the EditText still take focus and place the cursor.
		etQuestionFeed.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				btnOption5.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_check"));
				btnOption1.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption2.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption3.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
				btnOption4.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));

				if (currentIndex == lists.size() - 1) {
					tvCommit.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		etQuestionFeed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Reacts to both the IME done action and a hardware enter key-down; any other
				// event returns false and gets default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					handled = true;
					View decorView = getActivity().getWindow().peekDecorView();
					if (decorView != null) {
						InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);// 获得这个系统的服务
						inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);// 输入法隐藏
					}

					QuestionOptionInfo info = new QuestionOptionInfo();
					info.setId("5");
					// Unlike the navigation and commit handlers, this stores the text even when it
					// is empty.
					info.setOptionDesc(v.getText().toString());
					lists.get(currentIndex).setAnswerOption(info);
					if (currentIndex == lists.size() - 1) {
						tvCommit.setVisibility(View.VISIBLE);
					}
					if (currentIndex < lists.size() - 1) {
						refreshView(currentIndex + 1);
					}
				}
				return handled;
			}
		});

		// Loading starts only after all listeners are attached, because the success callback calls
		// refreshView on these views.
		loadData();
		return wrapper;
	}

	private void subQuestionnaire() {
		// The answer string is built before the loader starts, so the loader gets a fixed value
		// instead of reading the list later.
		final String answer = getAnswer();
		// Reuses loader id 0 from loadData, so restartLoader replaces the question loader and its
		// callbacks with this one.
		getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<Object>() {
			@Override
			public Loader<LoaderResult<Object>> onCreateLoader(int id, Bundle args) {
				return new SubQuestionnaireLoader(getActivity(), answer);
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<Object>> loader, Object data, boolean isFromCache) {
				Action action;
				dismisProgressDialog();
				// A null result goes through onLoadFailure, which leads to the same result screen
				// as success.
				if (loader == null || data == null) {
					onLoadFailure(loader, null, isFromCache);
					return;
				}
				System.out.print("questionAnswer------>" + data);

				action = new Action();
				action.setType("questionnaireResult");
				startFragment(action, "");
				getActivity().finish();
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<Object>> loader, Exception e, boolean isFromCache) {
				dismisProgressDialog();
				Action action = new Action();
				action.setType("questionnaireResult");
				startFragment(action, "");
				getActivity().finish();
			}
		});
	}

	/**
	 * Flattens all questions into one string: fields are joined by _,_, names and values by _@_,
	 * and questions by _EMAG_. Example for one question with id 7, title T and option 1 "Good":
	 * qid_@_7_,_qtitle_@_T_,_qtype_@_02_,_options_@_1Good. An unanswered question gets an empty
	 * options value, and an option 5 answer also adds an opinion field with the typed text.
	 */
	private String getAnswer() {
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < lists.size(); i++) {
			content.append("qid").append(SPLIT_ANSWER_KEYVALUE).append(lists.get(i).getqId()).append(SPLIT_ANSWER_COMMA);
			content.append("qtitle").append(SPLIT_ANSWER_KEYVALUE).append(lists.get(i).getqTitle()).append(SPLIT_ANSWER_COMMA);
			content.append("qtype").append(SPLIT_ANSWER_KEYVALUE).append(qType).append(SPLIT_ANSWER_COMMA);
			// The options value is the answer id directly followed by its text, with no separator
			// between them.
			content.append("options").append(SPLIT_ANSWER_KEYVALUE).append(lists.get(i).getAnswerOption() == null ? "" : lists.get(i).getAnswerOption().getId() + lists.get(i).getAnswerOption().getOptionDesc()).append(SPLIT_ANSWER_COMMA);
			if (lists.get(i).getAnswerOption() != null && "5".equals(lists.get(i).getAnswerOption().getId())) {
				content.append("opinion").append(SPLIT_ANSWER_KEYVALUE).append(lists.get(i).getAnswerOption().getOptionDesc()).append(SPLIT_ANSWER_COMMA);
			}
			// drop the trailing field separator
			for (int j = 0; j < 3; j++) {
				// Every question's last field ends with _,_, so deleting three characters removes
				// exactly that separator.
				content.deleteCharAt(content.length() - 1);
			}
			// After the last question, the six-character loop below removes this separator again.
			// That loop needs at least one question, which loadData's empty check ensures.
			content.append(SPLIT_ANSWER_STRING);
		}
		// drop the trailing question separator
		for (int k = 0; k < 6; k++)
			content.deleteCharAt(content.length() - 1);
		// Strips line breaks and one escaped character from the whole string, and turns each "",
		// sequence into the field separator.
		return content.toString().replace("\r", "").replace("\n", "").replace("\r\n", "").replace("\u20ac", "").replace("\"\",", "_,_");
	}

	private void showProgressDialog() {
		// The returned dialog is kept so that dismisProgressDialog can close it.
		progressDialog = DialogManager.showProgressDialog(getActivity(), "\u63d0\u793a", "\u6b63\u5728\u63d0\u4ea4\u95ee\u5377...", null, null, false, true);
	}

	private void dismisProgressDialog() {
		// The null check and reset make a second call harmless, as when onLoadSuccess dismisses
		// and then calls onLoadFailure, which dismisses again.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	private void loadData() {
		getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<List<QuestionInfo>>() {
			@Override
			public Loader<LoaderResult<List<QuestionInfo>>> onCreateLoader(int id, Bundle args) {
				return new QuestionnaireLoader(getActivity());
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<List<QuestionInfo>>> loader, List<QuestionInfo> data, boolean isFromCache) {
				// An empty question list is treated like a failed load and shows the failure view.
				if (loader == null || data == null || data.size() == 0) {
					onLoadFailure(loader, null, isFromCache);
					return;
				}
				lists = data;
				// refreshView runs before the layout is swapped in, so the first question is
				// already filled when it appears.
				refreshView(currentIndex);
				wrapper.removeAllViews();
				wrapper.addView(wholeView);
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<List<QuestionInfo>>> loader, Exception e, boolean isFromCache) {
				wrapper.removeAllViews();
				wrapper.addView(createFailedView());
			}
		});
	}

	/**
	 * Redraws the screen for the question at index. It clears all radios, shows the numbered
	 * title, sets currentIndex, fills the option labels and shows previous and next as allowed.
	 * Then it re-marks the saved answer and restores the typed text for option 5. Example: index 0
	 * of 3 shows "1." before the title, hides previous and shows next.
	 */
	private void refreshView(int index) {
		resetView();
		String question = (index + 1) + "." + lists.get(index).getqTitle();
		tvQuestion.setText(question);
		currentIndex = index;

		// Labels are set only when the question has at least four options; otherwise they keep the
		// text of the question shown before. Option 5's label is never set here.
		if (lists.get(index) != null && lists.get(index).getOptions() != null && lists.get(index).getOptions().size() > 3) {
			tvOption1.setText(lists.get(index).getOptions().get(0).getOptionDesc());
			tvOption2.setText(lists.get(index).getOptions().get(1).getOptionDesc());
			tvOption3.setText(lists.get(index).getOptions().get(2).getOptionDesc());
			tvOption4.setText(lists.get(index).getOptions().get(3).getOptionDesc());
		}
		llPre.setVisibility(View.GONE);
		llNext.setVisibility(View.GONE);
		if (index != lists.size() - 1) {
			llNext.setVisibility(View.VISIBLE);
		}
		if (index != 0)
			llPre.setVisibility(View.VISIBLE);
		if (lists.get(index).getAnswerOption() != null) {
			System.out.println("-----------------setCheck");
			String check = lists.get(index).getAnswerOption().getId();
			if ("1".equals(check)) {
				btnOption1.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_check"));
			} else if ("2".equals(check)) {
				btnOption2.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_check"));
			} else if ("3".equals(check)) {
				btnOption3.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_check"));
			} else if ("4".equals(check)) {
				btnOption4.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_check"));
			} else if ("5".equals(check)) {
				btnOption5.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_check"));
			}
		}
		// Clears the field for any answer other than option 5, so text typed for one question does
		// not carry over to the next.
		if (lists.get(index).getAnswerOption() != null && "5".equals(lists.get(index).getAnswerOption().getId())) {
			etQuestionFeed.setText(lists.get(index).getAnswerOption().getOptionDesc());
		} else {
			etQuestionFeed.setText("");
		}
	}

	/**
	 * Clears all radio marks and the title, then hides the soft keyboard if a view has focus.
	 */
	private void resetView() {
		System.out.println("----------------------------resetView");
		btnOption1.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
		btnOption2.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
		btnOption3.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
		btnOption4.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
		btnOption5.setBackgroundDrawable(ResourcesUtil.getDrawable("nps_radio_btn_normal"));
		tvQuestion.setText("");
		// The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
		if (getActivity().getCurrentFocus() != null) {
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 2);
		}
	}
}
