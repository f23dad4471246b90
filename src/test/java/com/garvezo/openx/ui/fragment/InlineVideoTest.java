package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Details.idle;
import static com.garvezo.openx.ui.fragment.Details.root;
import static com.garvezo.openx.ui.fragment.Details.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.dalravik.plugin.video.VideoController;
import com.dalravik.plugin.video.VideoInfo;
import com.dalravik.plugin.video.VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The video block of a page's picture-and-text article (VideoController) and its full screen. */
@RunWith(RobolectricTestRunner.class)
public class InlineVideoTest {

	@Before
	public void setUp() throws Exception {
		Details.reset();
	}

	private static VideoPlayActivity fullScreen(Activity from, View block) throws Exception {
		view(block, "btn_zoom").performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
	}

	@Test
	public void theArticleVideoPlaysAndGoesFullScreen() throws Exception {
		Activity page = Details.page("news", "星际跑酷新赛季");
		VideoView video = Details.all(root(page), VideoView.class).get(0);
		View block = (View) video.getParent().getParent();
		view(block, "btn_play").performClick();
		idle();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertTrue(shadowOf(video).getVideoURIString().endsWith("tone.wav"));

		VideoPlayActivity full = fullScreen(page, block);
		assertSame(block, ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(View.VISIBLE, view(block, "rlVideoDetailTopLand").getVisibility());
	}

	@Test
	public void eachBlockGoesFullScreenWithItsOwnVideo() throws Exception {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout column = new LinearLayout(page);
		page.setContentView(column);
		View[] blocks = new View[2];
		for (int i = 0; i < 2; i++) {
			blocks[i] = VideoController.createVideoViewContainer(page);
			new VideoController(page, new VideoInfo("http://203.0.113.10:8081/appInterface/res/tone.wav", "", "60"), blocks[i]);
			column.addView(blocks[i]);
		}
		VideoPlayActivity full = fullScreen(page, blocks[0]);
		assertSame(blocks[0], ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0));
	}

	/** Full screen recreated after the process was killed: no controller is registered, so it closes. */
	@Test
	public void fullScreenWithoutItsControllerCloses() {
		VideoController.sVideoControllers.clear();
		Intent intent = new Intent().putExtra("VideoViewID", 7).putExtra("VideoViewState", true);
		assertTrue(Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get().isFinishing());
	}
}
