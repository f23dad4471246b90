package com.garvezo.openx.manager;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubs.server.ContentServer;
import stubs.server.StubServer;

/** Every request carries signatures made with the server's key; a stale key is fetched anew once. */
@RunWith(RobolectricTestRunner.class)
public class NetManagerSigningTest {

	private static final String CONFIG = "http://203.0.113.14:8081/miguInterface/api/service/fetchConfig";

	@Test
	public void signedRequestIsAnsweredAndStaleKeyIsFetchedAgain() throws Exception {
		StubServer.start();
		Context context = RuntimeEnvironment.getApplication();

		String answer = NetManager.request(context, CONFIG, new HashMap<String, String>());
		assertTrue(answer, answer.contains("<code>20000</code>"));

		ContentServer.rotateKey();
		// The plain call keeps the old key, so the server refuses its signature ...
		String refused = NetManager.requestWithRawResult(context, CONFIG, null);
		assertTrue(refused, refused.contains("<code>40303</code>"));
		// ... while request() fetches the new key on 40303 and repeats the call once.
		answer = NetManager.request(context, CONFIG, new HashMap<String, String>());
		assertTrue(answer, answer.contains("<code>20000</code>"));
		answer = NetManager.requestWithRawResult(context, CONFIG, null);
		assertTrue(answer, answer.contains("<code>20000</code>"));
	}
}
