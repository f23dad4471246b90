package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Details.idle;
import static com.garvezo.openx.ui.fragment.Details.root;
import static com.garvezo.openx.ui.fragment.Details.view;
import static com.garvezo.openx.ui.fragment.Details.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.view.SlidingUpPanelLayout;
import com.garvezo.openx.util.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game screen: a page tap opens it, its gifts are claimed and looked up, the game downloads. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {

	@Before
	public void setUp() throws Exception {
		Details.reset();
	}

	/** The game page's first game, opened by its tap. */
	private static GenericActivity tapFirstGame() throws Exception {
		Activity page = Details.page("game", "星际跑酷");
		ImageView cell = null;
		for (ImageView iv : Details.all(root(page), ImageView.class)) {
			if (cell == null && iv.hasOnClickListeners()) {
				cell = iv;
			}
		}
		cell.performClick();
		final GenericActivity detail = Details.follow(page);
		waitFor(() -> "星际跑酷".equals(((TextView) view(root(detail), "tvGameDetailName")).getText().toString()));
		return detail;
	}

	private static Button giftButton(ListView gifts, int row) {
		return view(gifts.getAdapter().getView(row, null, gifts), "btn_receieve_gifts");
	}

	@Test
	public void giftsAreClaimedOnceAndTheirCodeShows() throws Exception {
		GenericActivity detail = tapFirstGame();
		Details.signIn(detail, "13800000001");
		final View root = root(detail);
		final ListView gifts = view(root, "list_game_gifts");
		waitFor(() -> gifts.getAdapter() != null && gifts.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, view(root, "tv_more_gifts").getVisibility());

		final Button claim = giftButton(gifts, 0);
		assertEquals("领取", claim.getText().toString());
		claim.performClick();
		waitFor(() -> "查看".equals(claim.getText().toString()));
		assertEquals("领取礼包成功", ShadowToast.getTextOfLatestToast());
		claim.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Details.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "XJPK-7Q2M") != null);

		// the third gift (on the next page) has no codes left
		view(root, "tv_more_gifts").performClick();
		waitFor(() -> gifts.getAdapter().getCount() == 3);
		giftButton(gifts, 2).performClick();
		waitFor(() -> "激活码已兑完！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the panel's slide run its course (frames drawn as time passes) until it rests in the state. */
	private static void settle(SlidingUpPanelLayout panel, SlidingUpPanelLayout.PanelState state) {
		for (int i = 0; i < 50 && panel.getPanelState() != state; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			panel.computeScroll();
		}
		assertEquals(state, panel.getPanelState());
	}

	@Test
	public void screenshotsShowAndBackLowersTheRaisedPanelBeforeLeaving() throws Exception {
		GenericActivity detail = tapFirstGame();
		final View root = root(detail);
		android.support.v4.view.ViewPager shots = view(root, "myGameDetailScreenShots");
		waitFor(() -> shots.getAdapter() != null);
		int count = shots.getAdapter().getCount();
		assertTrue(count > 1);
		assertEquals(count, ((android.view.ViewGroup) view(root, "llScreenshotNav")).getChildCount());

		SlidingUpPanelLayout panel = view(root, "sliding_layout");
		panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		settle(panel, SlidingUpPanelLayout.PanelState.EXPANDED);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(detail.isFinishing());
		settle(panel, SlidingUpPanelLayout.PanelState.COLLAPSED);
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(detail.isFinishing());
	}

	/** With the download tip on and no network at all, the download asks first instead of crashing. */
	@Test
	public void downloadWithTheTipOnAndNoNetworkAsksFirst() throws Exception {
		GenericActivity detail = tapFirstGame();
		final Button action = view(root(detail), "btnGameDetailAction");
		waitFor(() -> action.hasOnClickListeners());
		DataStore.setInternalData(detail, DataStore.SWITCH_TYPE_DOWNLOAD_TIP, "1");
		try {
			shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			action.performClick();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(Details.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前为非WLAN网络") != null);
		} finally {
			DataStore.setInternalData(detail, DataStore.SWITCH_TYPE_DOWNLOAD_TIP, "0");
		}
	}

	@Test
	public void theGameDownloadsAndInstallsIntoTheGameFolderOnly() throws Exception {
		GenericActivity detail = tapFirstGame();
		final View root = root(detail);
		String folder = ((EmagApplication) detail.getApplication()).getOpenSettings().getDownloadDir();
		final Button action = view(root, "btnGameDetailAction");
		waitFor(() -> action.hasOnClickListeners());
		action.performClick();
		waitFor(() -> "安装".equals(action.getText().toString()));
		action.performClick();
		idle();
		Intent install = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith(".apk"));
		assertTrue(install.getData().getPath().contains("/game/"));
		// the download folder the user chose stays as it was (no ".../game" stored, so no "/game/game" later)
		assertEquals(folder, ((EmagApplication) detail.getApplication()).getOpenSettings().getDownloadDir());
	}
}
