package com.garvezo.openx.account;

import static com.garvezo.openx.account.Accounts.click;
import static com.garvezo.openx.account.Accounts.root;
import static com.garvezo.openx.account.Accounts.text;
import static com.garvezo.openx.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.server.ContentWeb;

/** The questionnaire from the personal centre, its closing advice, and the feedback box. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private GenericActivity questionnaire;

	/** Signed in, the personal centre's "我要吐槽" opens the questionnaire, its first question shown. */
	@Before
	public void openQuestionnaire() throws Exception {
		Accounts.reset();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.getInstance()).commitNow();
		Accounts.signIn(host, "13800000002");
		click(root(host), "mine_feedback");
		questionnaire = Accounts.follow(host, GenericActivity.class);
		final View q = root(questionnaire);
		Accounts.waitFor(() -> "1.您有多大可能向朋友推荐本应用？".equals(text(q, "tvQuestion")));
	}

	private static Map<String, String> sent(int before) throws Exception {
		Accounts.waitFor(() -> ContentWeb.RECEIVED.size() > before);
		return ContentWeb.RECEIVED.get(before);
	}

	@Test
	public void answersThenAdvice() throws Exception {
		View q = root(questionnaire);
		click(q, "llOption1");
		assertEquals("2.您最常用哪项功能？", text(q, "tvQuestion"));
		assertEquals("音乐", text(q, "tvOption2"));
		assertEquals(View.GONE, Accounts.view(q, "tvQuestionCommit").getVisibility());
		click(q, "llOption2");
		int before = ContentWeb.RECEIVED.size();
		click(q, "tvQuestionCommit");
		Map<String, String> answers = sent(before);
		assertEquals("subQuestion", answers.get("path"));
		assertTrue(answers.get("result"), answers.get("result").startsWith("qid_@_q1_,_qtitle_@_您有多大可能向朋友推荐本应用？_,_qtype_@_02_,_options_@_1非常可能_EMAG_qid_@_q2"));
		assertTrue(answers.get("result").endsWith("options_@_2音乐"));

		Accounts.waitFor(() -> questionnaire.isFinishing());
		GenericActivity result = Accounts.follow(questionnaire, GenericActivity.class);
		type(root(result), "etContent", "希望多些独立游戏");
		before = ContentWeb.RECEIVED.size();
		click(root(result), "btnBackHome");
		Map<String, String> advice = sent(before);
		assertEquals("receiveSuggestion", advice.get("path"));
		assertEquals("希望多些独立游戏", advice.get("suggestion"));
		Accounts.waitFor(() -> result.isFinishing());
	}

	@Test
	public void feedbackBox() throws Exception {
		click(root(questionnaire), "rlFeedback");
		GenericActivity suggest = Accounts.follow(questionnaire, GenericActivity.class);
		type(root(suggest), "suggest_problem_text", "下载偶尔中断");
		int before = ContentWeb.RECEIVED.size();
		click(root(suggest), "btn_left_promote");
		assertEquals("下载偶尔中断", sent(before).get("suggestion"));
		Accounts.waitFor(() -> "提交建议成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(root(suggest), "suggest_problem_text"));
	}
}
