package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Lists.find;
import static com.garvezo.openx.ui.fragment.Lists.root;
import static com.garvezo.openx.ui.fragment.Lists.view;
import static com.garvezo.openx.ui.fragment.Lists.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.manager.HistoryInfoManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.HistoryActivity;
import com.garvezo.openx.util.DataFieldUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The history screen from the personal centre: short plays hidden, resume on tap, swipe to delete, delete all. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Before
	public void setUp() throws Exception {
		Lists.reset();
	}

	/** A record as the detail screens save one on leaving (nobody signed in: user ""). */
	private static void played(String type, String id, String title, long total, long at, long saved) {
		HistoryInfo info = new HistoryInfo();
		info.setUserId("");
		info.setContentId(id);
		info.setContentSetId("");
		info.setPackageId("");
		info.setType(type);
		info.setTitle(title);
		info.setSummary("");
		info.setTotalTime(String.valueOf(total));
		info.setPlayTime(String.valueOf(at));
		info.setChapterId(id + "002");
		info.setSerialName("第2集");
		info.setSaveTime(String.valueOf(saved));
		HistoryInfoManager.insertHistory(info);
	}

	private static List<HistoryInfo> stored(String type) {
		return HistoryInfoManager.getHistoryList("", type, 0, 10);
	}

	@Test
	public void listsResumesSwipesAwayAndClearsAType() throws Exception {
		played("30", "300101", "长河之上", 45 * 60000, 600000, 3);
		played("30", "300102", "少年游", 60000, 30000, 2);
		played("50", "500101", "山城旧事", 0, 0, 1);

		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.getInstance()).commitNow();
		view(root(home), "mine_history").performClick();
		final HistoryActivity history = Lists.follow(home, HistoryActivity.class);
		final View root = root(history);

		// plays under two minutes are left out until the filter is turned off
		waitFor(() -> find(root, "长河之上") != null);
		assertNull(find(root, "少年游"));
		view(root, "llfilter_video").performClick();
		waitFor(() -> find(root, "少年游") != null);

		// a tap reopens the video where it stopped
		RecyclerView list = view(root, "irrvVideo");
		View first = list.getChildAt(0);
		Lists.tap(list, first.getWidth() / 2, first.getTop() + first.getHeight() / 2);
		Action resume = Lists.startedAction(history);
		assertEquals("Video_Detail", resume.getType());
		DataFieldUtil.Item item = (DataFieldUtil.Item) resume.getData();
		assertEquals("300101", item.getValue("contentid"));
		assertEquals("600000", item.getValue("playTime"));
		assertEquals("300101002", item.getValue("chapterId"));

		// a row slid left shows its delete button, which removes the record
		View second = list.getChildAt(1);
		float y = second.getTop() + second.getHeight() / 2;
		Lists.swipe(list, second.getWidth() - 20, y, -second.getWidth() / 2);
		Lists.tap(list, second.getWidth() - 10, y);
		waitFor(() -> stored("30").size() == 1 && find(root, "少年游") == null);
		assertEquals("300101", stored("30").get(0).getContentId());

		// delete mode, then "delete all" on the video tab clears the videos only
		view(root, "ivHistoryDelete").performClick();
		assertEquals(View.VISIBLE, view(root, "rlBottom").getVisibility());
		view(root, "btnDeleteAll").performClick();
		waitFor(() -> stored("30").isEmpty() && find(root, "长河之上") == null);
		assertEquals(1, stored("50").size());
	}

	@Test
	public void deleteAllClearsAHistoryOfOnlyShortVideos() throws Exception {
		played("30", "300102", "少年游", 60000, 30000, 2);
		played("30", "300103", "星海日记", 90000, 10000, 1);

		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.getInstance()).commitNow();
		view(root(home), "mine_history").performClick();
		final View root = root(Lists.follow(home, HistoryActivity.class));
		view(root, "llfilter_video").performClick();
		waitFor(() -> find(root, "少年游") != null);
		view(root, "llfilter_video").performClick();
		waitFor(() -> find(root, "少年游") == null);

		view(root, "ivHistoryDelete").performClick();
		view(root, "btnDeleteAll").performClick();
		waitFor(() -> stored("30").isEmpty());
		view(root, "ivHistoryBack").performClick();
	}
}
