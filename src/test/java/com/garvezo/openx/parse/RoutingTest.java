package com.garvezo.openx.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.CustomUIActivity;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.activity.GenericH5Activity;
import com.garvezo.openx.ui.activity.GenericTransparentActivity;
import com.garvezo.openx.ui.activity.LoginActivity;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubs.server.StubServer;

/** Every tap action of page:routes reaches its screen through both page hosts; FragmentFactory's keys. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

	@Test
	public void eachActionOpensItsScreenFromEitherPageHost() throws Exception {
		LoginRegisterUtil.setUser(null);
		Activity page = Pages.open("routes").get();
		checkRoutes(page);

		Bundle bundle = new Bundle();
		DataFieldUtil.Item item = new DataFieldUtil.Item();
		item.put("page", "routes");
		bundle.putSerializable(GenericTransparentActivity.class.getSimpleName(), item);
		Activity popUp = Robolectric.buildActivity(GenericTransparentActivity.class,
				new Intent().putExtra(GenericTransparentActivity.class.getSimpleName(), bundle)).setup().get();
		final ViewGroup frame = (ViewGroup) Pages.root(popUp).findViewById(ResourcesUtil.getId("main_content_frame"));
		Pages.waitFor(() -> frame.getChildCount() > 0);
		checkRoutes(popUp);
	}

	/** Taps each "go <screen>" line and checks the screen started: an Action type or an activity's name. */
	private static void checkRoutes(Activity host) {
		int lines = 0;
		for (TextView line : Pages.all(Pages.root(host), TextView.class)) {
			String text = line.getText().toString();
			if (!text.startsWith("go ")) continue;
			lines++;
			if (!line.performClick()) AppStart.tap(line);
			Intent intent = shadowOf(host).getNextStartedActivity();
			assertNotNull(text, intent);
			String target = text.split(" ")[1];
			String component = intent.getComponent().getClassName();
			if (target.endsWith("Activity")) {
				assertTrue(text, component.endsWith("." + target));
			} else {
				assertEquals(text, target, ((Action) intent.getSerializableExtra("EXTRA_ACTION")).getType());
				boolean web = target.equals("custom_web_content") || target.equals("h5webpage");
				assertEquals(text, (web ? GenericH5Activity.class : GenericActivity.class).getName(), component);
			}
		}
		assertEquals(21, lines);
	}

	@Test
	public void detailScreenHostOpensNewsAndPlaylistLinks() throws Exception {
		StubServer.start();
		Action action = new Action();
		action.setType("about");
		Intent intent = new Intent().putExtra(GenericActivity.EXTRA_ACTION, action);
		GenericActivity host = Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
		for (String link : new String[] {"local:news", "local:playlist"}) {
			DataFieldUtil.Item item = new DataFieldUtil.Item();
			item.put("action", link);
			host.startActivity(null, 20, item);
			Action opened = (Action) shadowOf(host).getNextStartedActivity().getSerializableExtra("EXTRA_ACTION");
			assertEquals(link.equals("local:news") ? "infoDetail" : "songSheetDetail", opened.getType());
		}
	}

	@Test
	public void factoryMakesAScreenForEveryKey() throws Exception {
		for (Field field : FragmentFactory.class.getFields()) {
			if (!field.getName().startsWith("ACTION_")) continue;
			Action action = new Action();
			action.setType((String) field.get(null));
			assertNotNull(field.getName(), FragmentFactory.createFragment(null, action));
		}
	}
}
