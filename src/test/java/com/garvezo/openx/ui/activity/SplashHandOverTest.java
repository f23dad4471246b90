package com.garvezo.openx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.bean.AppConfigInfo;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.ShareUtil;
import com.garvezo.openx.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The splash hands over to the main screen, keeps the server's advert settings, and keeps the activation gate. */
@RunWith(RobolectricTestRunner.class)
public class SplashHandOverTest {

	@Test
	public void firstStartEntersAtOnceAndKeepsServerAdvertForNextStart() throws Exception {
		Activity splash = AppStart.launch();
		assertEquals(MainActivity.class, AppStart.next(splash).getClass());
		final Context context = RuntimeEnvironment.getApplication();
		AppStart.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SharedPreferencesUtil.getLoadingInfo(context).mMarketingStaySecond == 3;
			}
		});
		AppConfigInfo.MarketingInfo info = SharedPreferencesUtil.getLoadingInfo(context);
		assertEquals("page:game", info.mMarketingOnClick);
		assertTrue(info.mMarketingImageUrl.endsWith("/res/splash.png"));
	}

	@Test
	public void skipTapEntersBeforeCountdownEnds() throws Exception {
		AppConfigInfo.MarketingInfo stay = new AppConfigInfo.MarketingInfo();
		stay.mMarketingStaySecond = 5;
		SharedPreferencesUtil.updateLoadingInfo(RuntimeEnvironment.getApplication(), stay);

		Activity splash = AppStart.launch();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());

		splash.findViewById(ResourcesUtil.getId("timeCountTxt")).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void activationIdsSendToActivationScreen() throws Exception {
		// As a fourth line of share.txt gives them; no activation code is stored.
		ShareUtil.MIGU_QINGONG_APPID = "qgapp";
		ShareUtil.MIGU_QINGONG_APPKEY = "qgkey";
		ShareUtil.MIGU_QINGONG_CHANNERID = "qgchannel";
		try {
			Activity splash = AppStart.launch();
			final Activity gate = AppStart.next(splash);
			assertEquals(MiGuQinGongActivity.class, gate.getClass());
			// the activation server is a licence server: it refuses, and the refusal reaches the screen
			((EditText) gate.findViewById(ResourcesUtil.getId("qg_edt_check"))).setText("QG2024-ABCD");
			gate.findViewById(ResourcesUtil.getId("qg_check")).performClick();
			AppStart.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "激活码无效".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			assertFalse(gate.isFinishing());
			assertNull(shadowOf(gate).getNextStartedActivity());
			assertNull(gate.getSharedPreferences(MiGuQinGongActivity.QG_SHARED_PREFERENCES_NAME, 0)
					.getString(MiGuQinGongActivity.QG_SHARED_PREFERENCES_CHECK_NUM, null));
		} finally {
			ShareUtil.MIGU_QINGONG_APPID = "";
			ShareUtil.MIGU_QINGONG_APPKEY = "";
			ShareUtil.MIGU_QINGONG_CHANNERID = "";
		}
	}
}
