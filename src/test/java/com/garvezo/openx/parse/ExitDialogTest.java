package com.garvezo.openx.parse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garvezo.openx.ui.view.ExitDialog;
import com.garvezo.openx.util.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

	@Test
	public void closeIconCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExitDialog dialog = new ExitDialog(activity, "");
		final StringBuilder calls = new StringBuilder();
		dialog.setClicklistener(new ExitDialog.ClickListenerInterface() {
			public void doConfirm() { calls.append("confirm "); }
			public void doCancel() { calls.append("cancel "); }
			public void doClose() { calls.append("close "); }
			public void doFunction() { calls.append("function "); }
		});
		dialog.show();
		dialog.findViewById(ResourcesUtil.getId("icon_close")).performClick();
		assertEquals("close ", calls.toString());
	}
}
