package com.garvezo.openx.parse;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garvezo.openx.bean.CustomSubPageInfo;
import com.garvezo.openx.loader.CustomPageLoader;
import com.garvezo.openx.parse.virtualView.BaseView;
import com.garvezo.openx.parse.virtualView.GroupLinear;
import com.garvezo.openx.parse.virtualView.ViewAttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** A tab's page from the server as CustomPageLoader hands it to the pager. */
@RunWith(RobolectricTestRunner.class)
public class SubPageTest {

	@Test
	public void bodyWithoutStyleBecomesAColumn() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		CustomSubPageInfo info = new CustomPageLoader(app, "plain", "").fetchCustomPageContent(app);

		assertEquals("div", info.getPageElement().getTag());
		assertEquals("direction:1;", info.getPageElement().getAttribute("style").getText());
		BaseView view = LayoutParser.inflateViewBases(info.getPageElement(),
				new ViewAttributeSet(info.getDataResource(), new LayoutParser()), app);
		assertEquals(GroupLinear.class, view.getClass());
	}
}
