package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Details.idle;
import static com.garvezo.openx.ui.fragment.Details.item;
import static com.garvezo.openx.ui.fragment.Details.root;
import static com.garvezo.openx.ui.fragment.Details.view;
import static com.garvezo.openx.ui.fragment.Details.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.manager.HistoryInfoManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.DataFieldUtil;
import com.plugin.dmr.database.DAOHelper;

import cn.emagsoftware.net.NetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The video detail screen: a page tap opens it, it plays, previews, downloads, keeps history. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

	@Before
	public void setUp() throws Exception {
		Details.reset();
	}

	/** Waits until the show's detail is in, then gives the screen's root. */
	private static View loaded(final Activity detail, final String title) throws Exception {
		waitFor(() -> title.equals(((TextView) view(root(detail), "genericTvTitle")).getText().toString()));
		return root(detail);
	}

	/** Taps episode i of the screen's episode grid. */
	private static void tapEpisode(View root, int i) {
		GridView grid = view(root, "session_grid");
		View cell = grid.getAdapter().getView(i, null, grid);
		view(cell, "item").performClick();
	}

	private static void waitPlaying(View root) throws Exception {
		waitFor(() -> "45:00".equals(((TextView) view(root, "txt_time_right")).getText().toString()));
	}

	@Test
	public void pageTapOpensTheShowAndPlaysItsFreeEpisode() throws Exception {
		Activity page = Details.page("video", "热播剧集");
		ImageView cover = null;
		for (ImageView iv : Details.all(root(page), ImageView.class)) {
			if (cover == null && iv.hasOnClickListeners()) {
				cover = iv;
			}
		}
		cover.performClick();
		GenericActivity detail = Details.follow(page);
		Action action = (Action) detail.getIntent().getSerializableExtra("EXTRA_ACTION");
		assertEquals("Video_Detail", action.getType());
		View root = loaded(detail, "长河之上");
		assertEquals("001-006", ((TextView) view(root, "tv_book_menu_1")).getText().toString());
		assertEquals(6, ((GridView) view(root, "session_grid")).getAdapter().getCount());

		view(root, "btn_play").performClick();
		waitPlaying(root);
		assertEquals(View.GONE, view(root, "viedo_free_tv").getVisibility());

		// a change of network while playing is told (SystemStatusManager posts NetworkChangeEvent)
		int toasts = ShadowToast.shownToastCount();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(NetManager.getCurNetworkDetailType(detail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidEpisodePreviewStopsAfterFiveMinutesAndAsksToSignIn() throws Exception {
		GenericActivity detail = Details.open("Video_Detail", item("contentid", "300101"));
		View root = loaded(detail, "长河之上");
		tapEpisode(root, 2);
		waitPlaying(root);
		assertEquals(View.VISIBLE, view(root, "viedo_free_tv").getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(Details.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "如果您需要观看完整内容请立即登录"));
		assertFalse(view(root, "btn_play").isClickable());
	}

	@Test
	public void signedInUserGetsTheOrderAfterThePreview() throws Exception {
		GenericActivity detail = Details.open("Video_Detail", item("contentid", "300101"));
		Details.signIn(detail, "13800000001");
		View root = loaded(detail, "长河之上");
		tapEpisode(root, 3);
		waitPlaying(root);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// the order dialog for episode 4 at 1.00 yuan; billing answers unpaid, so nothing plays on
		assertNotNull(Details.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "第4集"));
		assertEquals(View.VISIBLE, view(root, "viedo_free_btn").getVisibility());
	}

	@Test
	public void downloadQueuesThePickedEpisodeAndAReloadStillWorks() throws Exception {
		GenericActivity detail = Details.open("Video_Detail", item("contentid", "300101"));
		Details.signIn(detail, "13800000001");
		View root = loaded(detail, "长河之上");
		view(root, "video_download_layout").performClick();
		idle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final View content = pop.getContentView();
		GridView grid = view(content, "video_download_session_grid");
		view(grid.getAdapter().getView(0, null, grid), "item").performClick();
		waitFor(() -> view(content, "video_download_pop_btn").hasOnClickListeners());
		view(content, "video_download_pop_btn").performClick();
		assertEquals("视频已添加下载", ShadowToast.getTextOfLatestToast());
		waitFor(() -> DAOHelper.Default(detail).queryDownloadTaskByDownloadId("300101001") != null);

		// a sign-in change reloads the detail; it has a loader id of its own, not the download URL's
		cn.emagsoftware.ui.GenericActivity.sendRefresh(detail, "loginStateChanged", null);
		idle();
		loaded(detail, "长河之上");
		assertEquals(6, ((GridView) view(root(detail), "session_grid")).getAdapter().getCount());
	}

	@Test
	public void leavingKeepsTheHistoryAndTheHistoryResumes() throws Exception {
		ActivityController<GenericActivity> first = controller(item("contentid", "300101"));
		View root = loaded(first.get(), "长河之上");
		tapEpisode(root, 1);
		waitPlaying(root);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		first.pause().stop().destroy();
		HistoryInfo info = HistoryInfoManager.getHistoryInfo("300101", "", "", "");
		assertEquals("30", info.getType());
		assertEquals("300101002", info.getChapterId());
		assertTrue(Integer.parseInt(info.getPlayTime()) >= 60000);

		DataFieldUtil.Item again = item("contentid", info.getContentId(), "packageId", info.getPackageId(), "contentSetId",
				info.getContentSetId(), "playTime", info.getPlayTime(), "chapterId", info.getChapterId(), "serialName",
				info.getSerialName(), "serialOrder", info.getSerialOrder(), "serialPrice", info.getSerialPrice(),
				"serialScore", info.getSerialScore());
		final View resumed = loaded(controller(again).get(), "长河之上");
		waitFor(() -> ((TextView) view(resumed, "txt_time")).getText().toString().startsWith("01:"));
	}

	@Test
	public void screenshotsAndRecommendationsOpenWhatWasTapped() throws Exception {
		GenericActivity detail = Details.open("Video_Detail", item("contentid", "300101"));
		View root = loaded(detail, "长河之上");
		view(root, "video_screeshot_2").performClick();
		Intent shot = shadowOf(detail).getNextStartedActivity();
		Action viewer = Details.action(shot);
		assertEquals("image_show", viewer.getType());
		assertEquals("1", ((DataFieldUtil.Item) viewer.getData()).getValue("index"));

		// the show recommends videos and a game: a page for each, both in the pager
		ViewPager pager = view(root, "viewpager_detail_recommend");
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, pager.getChildCount());
		GridView grid = Details.all(pager, GridView.class).get(0);
		view(grid.getAdapter().getView(0, null, grid), "video_recommend_item").performClick();
		Action next = Details.action(shadowOf(detail).getNextStartedActivity());
		assertEquals("Video_Detail", next.getType());
		assertEquals("300102", ((DataFieldUtil.Item) next.getData()).getValue("contentid"));
	}

	@Test
	public void shareSendsTheShowsLinkAndCollectKeepsTheShow() throws Exception {
		GenericActivity detail = Details.open("Video_Detail", item("contentid", "300101"));
		Details.signIn(detail, "13800000001");
		View root = loaded(detail, "长河之上");
		String link = Details.share(root);
		assertTrue(link, link.contains("contentId=300101") && link.endsWith("contentType=30"));

		// not collected yet: a tap collects the show under the video type
		waitFor(() -> view(root, "collection_image").hasOnClickListeners());
		view(root, "collection_image").performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Details.collected(detail, "30").contains("300101"));
	}

	private static ActivityController<GenericActivity> controller(DataFieldUtil.Item item) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Action action = new Action();
		action.setType("Video_Detail");
		action.setData(item);
		FragmentFactory.startFragment(from, action, "");
		return Robolectric.buildActivity(GenericActivity.class, shadowOf(from).getNextStartedActivity()).setup();
	}
}
