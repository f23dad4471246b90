package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Details.root;
import static com.garvezo.openx.ui.fragment.Details.text;
import static com.garvezo.openx.ui.fragment.Details.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericH5Activity;
import com.garvezo.openx.util.LoginRegisterUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import stubs.server.ContentWeb;

/** Web links of a server page: the web page with its script objects, and the signed-in H5 page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	private static final String INTRO = "http://203.0.113.10:8081/appInterface/web/intro.html";

	@Before
	public void setUp() throws Exception {
		Details.reset();
	}

	/** The page opened in the web host, built as the phone builds it. */
	private static GenericH5Activity web(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(GenericH5Activity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(GenericH5Activity.class, next).setup().get();
	}

	/** What the page's script asks of the "android" object opens; the type the screen opens for it. */
	private static String jump(Activity web, Object script, String id, String contentType) throws Exception {
		Method m = script.getClass().getMethod("jumpAndroidDetail", String.class, String.class);
		m.invoke(script, id, contentType);
		return Details.action(shadowOf(web).getNextStartedActivity()).getType();
	}

	@Test
	public void webLinkScriptsAndBack() throws Exception {
		Activity page = Details.page("web", "活动介绍");
		text(root(page), "活动介绍").performClick();
		GenericH5Activity web = web(page);
		WebView wv = view(root(web), "customWebView");
		assertEquals(INTRO + "?from=page", shadowOf(wv).getLastLoadedUrl());

		// the page's script opens details by content type (20 a song, 21 an album, as the member screen has them)
		Object script = shadowOf(wv).getJavascriptInterface("android");
		assertEquals("GameDetail", jump(web, script, "1001", "10"));
		assertEquals("Single_Music_Detail", jump(web, script, "3001", "20"));
		assertEquals("Album_Detail", jump(web, script, "3101", "21"));

		// a link followed in the page: back returns to the first page, the next back closes the screen
		shadowOf(wv).pushEntryToHistory(INTRO + "?from=page");
		shadowOf(wv).pushEntryToHistory(INTRO + "#more");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Details.idle();
		assertTrue(web.isFinishing());
	}

	/** A web link whose localAction holds a flag without a value opens with the pairs it has. */
	@Test
	public void webLinkWithABareFlagInItsLocalActionOpens() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Action action = new Action();
		action.setType(FragmentFactory.ACTION_CUSTOM_WEB);
		action.setData(Details.item("url", INTRO, "localAction", "{showtitle:1,fullscreen}"));
		FragmentFactory.startFragment(from, action, "");
		GenericH5Activity web = web(from);
		assertEquals(INTRO, shadowOf((WebView) view(root(web), "customWebView")).getLastLoadedUrl());
		assertEquals(View.VISIBLE, view(root(web), "layout_top").getVisibility());
	}

	/** A signed-in user's H5 page gets the session's one-time token in its address. */
	@Test
	public void h5PageOpensWithToken() throws Exception {
		Activity page = Details.page("web", "签到有礼");
		Details.signIn(page, "13800000002");
		text(root(page), "签到有礼").performClick();
		GenericH5Activity h5 = web(page);
		assertEquals("h5webpage", Details.action(h5.getIntent()).getType());
		final WebView wv = view(root(h5), "mWebView");
		Details.waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
		String token = ContentWeb.TOKENS.get(LoginRegisterUtil.usessionId);
		assertEquals(INTRO + "?token=" + token, shadowOf(wv).getLastLoadedUrl());
	}
}
