package com.garvezo.openx.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvezo.openx.ui.entity.QuestionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import cn.emagsoftware.ui.LoaderResult;
import stubs.server.ContentWeb;
import stubs.server.StubServer;

/** The questionnaire's questions come in with their options, and the answers reach the server. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

	@Test
	public void questionsInAnswersOut() throws Exception {
		StubServer.start();
		LoaderResult<List<QuestionInfo>> questions = new QuestionnaireLoader(RuntimeEnvironment.getApplication()).loadInBackground();
		assertNull(questions.getException());
		assertEquals(2, questions.getData().size());
		assertEquals("q1", questions.getData().get(0).getqId());
		assertEquals(4, questions.getData().get(0).getOptions().size());

		int before = ContentWeb.RECEIVED.size();
		LoaderResult<Object> sent = new SubQuestionnaireLoader(RuntimeEnvironment.getApplication(), "q1:q1o1").loadInBackground();
		assertNull(sent.getException());
		Map<String, String> received = ContentWeb.RECEIVED.get(before);
		assertEquals("subQuestion", received.get("path"));
		assertEquals("q1:q1o1", received.get("result"));
	}
}
