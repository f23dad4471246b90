package com.garvezo.openx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shared values resources, read the way the code reads them (by name through ResourcesUtil). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

	private Application app;
	private Resources res;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ResourcesUtil.init(app);
		res = app.getResources();
	}

	@Test
	public void formatStringsTakeWhatTheirCallersPass() {
		String[] oneArg = { "member_tip_gold", "member_bronze_tip", "member_order_failed_gold", "member_migu_tip",
				"member_tip_highest_level_info", "member_order_silver_unorder", "member_unorder_bronze_info",
				"home_dialog_package", "money_per_month", "yuan", "order_number", "goods_type_tv",
				"promote_bussiness_tv", "member_content_video_play_times", "quit_recommend_tip" };
		for (String name : oneArg) {
			assertTrue(name, String.format(ResourcesUtil.getRString(name), "«x»").contains("«x»"));
		}
		assertTrue(app.getString(ResourcesUtil.getString("update_dialog_version"), "2.1").contains("2.1"));
		// MusicSwitchView.makeTimeString: hours, total minutes, minutes, total seconds, seconds
		assertEquals("1:02:05", String.format(app.getString(ResourcesUtil.getString("durationformatlong")), 1L, 62L, 2L, 3725L, 5L));
		assertEquals("2:05", String.format(app.getString(ResourcesUtil.getString("durationformatshort")), 0L, 2L, 2L, 125L, 5L));
		// RegisterVaildFragment replaces "{0}" with the phone number
		assertTrue(ResourcesUtil.getRString("register_userphone_desc").contains("{0}"));
	}

	@Test
	public void themesAndWindowAnimations() {
		int[] attrs = { android.R.attr.windowIsFloating, android.R.attr.windowNoTitle,
				android.R.attr.windowFullscreen, android.R.attr.windowIsTranslucent };
		TypedArray dialog = app.obtainStyledAttributes(ResourcesUtil.getStyle("dialog"), attrs);
		assertTrue(dialog.getBoolean(0, false) && dialog.getBoolean(1, false));
		TypedArray splash = app.obtainStyledAttributes(ResourcesUtil.getStyle("SplashTheme"), attrs);
		assertTrue(splash.getBoolean(1, false) && splash.getBoolean(2, false));
		TypedArray translucent = app.obtainStyledAttributes(ResourcesUtil.getStyle("TranslucentTheme"), attrs);
		assertTrue(translucent.getBoolean(1, false) && translucent.getBoolean(3, false));
		TypedArray app1 = app.obtainStyledAttributes(ResourcesUtil.getStyle("AppTheme"), new int[] { android.R.attr.windowActionBar });
		assertTrue(!app1.getBoolean(0, true));
		TypedArray right = app.obtainStyledAttributes(ResourcesUtil.getStyle("AnimationRightFade"),
				new int[] { android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation });
		assertEquals(ResourcesUtil.getAnim("in_righttoleft"), right.getResourceId(0, 0));
		assertEquals(ResourcesUtil.getAnim("out_lefttoright"), right.getResourceId(1, 0));
	}

	@Test
	public void statesLookDifferent() {
		ColorStateList tab = res.getColorStateList(ResourcesUtil.getColor("tab_selector_tv_color"), null);
		assertNotEquals(tab.getDefaultColor(), tab.getColorForState(new int[] { android.R.attr.state_checked }, 0));
		StateListDrawable back = (StateListDrawable) ResourcesUtil.getDrawable("btn_back_selector");
		int normal = ((ColorDrawable) back.getCurrent()).getColor();
		back.setState(new int[] { android.R.attr.state_pressed });
		assertNotEquals(normal, ((ColorDrawable) back.getCurrent()).getColor());
		// ViewBanner marks the current page's dot by enabling it
		StateListDrawable dot = (StateListDrawable) ResourcesUtil.getDrawable("point_background");
		dot.setState(new int[] { android.R.attr.state_enabled });
		int on = ((ColorDrawable) dot.getCurrent()).getColor();
		dot.setState(new int[0]);
		assertNotEquals(on, ((ColorDrawable) dot.getCurrent()).getColor());
		// MusicDetailFragment casts this one to AnimationDrawable
		assertEquals(3, ((AnimationDrawable) ResourcesUtil.getDrawable("music_play_status")).getNumberOfFrames());
	}

	@Test
	public void styleablesReadByReflectionMatchTheAttributes() {
		int[] jazzy = ResourcesUtil.getStyleableArray(app, "JazzyListView");
		AttributeSet set = Robolectric.buildAttributeSet()
				.addAttribute(ResourcesUtil.getAttr(app, "effect"), "fade")
				.addAttribute(ResourcesUtil.getAttr(app, "only_animate_fling"), "true").build();
		TypedArray a = app.obtainStyledAttributes(set, jazzy);
		assertEquals(2, a.getInt(ResourcesUtil.getStyleable(app, "JazzyListView_effect"), 0));
		assertTrue(a.getBoolean(ResourcesUtil.getStyleable(app, "JazzyListView_only_animate_fling"), false));
		int[] round = ResourcesUtil.getStyleableArray(app, "CircleNumberProgressBar");
		set = Robolectric.buildAttributeSet().addAttribute(ResourcesUtil.getAttr(app, "roundWidth"), "4px")
				.addAttribute(ResourcesUtil.getAttr(app, "max"), "50").build();
		a = app.obtainStyledAttributes(set, round);
		assertEquals(4f, a.getDimension(ResourcesUtil.getStyleable(app, "CircleNumberProgressBar_roundWidth"), 0), 0f);
		assertEquals(50, a.getInteger(ResourcesUtil.getStyleable(app, "CircleNumberProgressBar_max"), 0));
	}
}
