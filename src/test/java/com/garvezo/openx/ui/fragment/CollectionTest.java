package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Lists.find;
import static com.garvezo.openx.ui.fragment.Lists.root;
import static com.garvezo.openx.ui.fragment.Lists.view;
import static com.garvezo.openx.ui.fragment.Lists.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvezo.openx.bean.CollectionBean;
import com.garvezo.openx.bean.CollectionInfo;
import com.garvezo.openx.loader.CollectionDetailLoader;
import com.garvezo.openx.loader.CollectionRemoveLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.CollectionActivity;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.DataFieldUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The signed-in user's collections: tabs, opening, edit mode, refresh, and the paging the list rests on. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	private Context mContext;

	@Before
	public void setUp() throws Exception {
		Lists.reset();
		mContext = RuntimeEnvironment.getApplication();
		Lists.signIn(mContext, "13800000002");
	}

	/** Collects the content as the detail screens' collect button does. */
	private void collect(String type, String id) {
		assertEquals("20000", new CollectionRemoveLoader(mContext, "1", type, id, "", "1", "").loadInBackground().getData());
	}

	/** The content ids of a page of the user's collections of a type, as the tabs load them. */
	private List<String> page(String type, int number, int size, int deleted) {
		CollectionInfo info = new CollectionDetailLoader(mContext, type, number, size, deleted).loadInBackground().getData();
		List<String> ids = new ArrayList<String>();
		for (CollectionBean bean : info.getCollectionList()) {
			ids.add(bean.getContentId());
		}
		return ids;
	}

	/** The personal centre with its collection entry tapped. */
	private static FragmentActivity tapMineCollection() {
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.getInstance()).commitNow();
		view(root(home), "mine_collection").performClick();
		return home;
	}

	private static CollectionActivity openFromMine() throws Exception {
		return Lists.follow(tapMineCollection(), CollectionActivity.class);
	}

	@Test
	public void signedOutTheEntryAsksToSignInFirst() throws Exception {
		com.garvezo.openx.util.LoginRegisterUtil.setUser(null);
		FragmentActivity home = tapMineCollection();
		View ask = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(find(ask, "需要登录后，才能使用，是否确认登录？"));
		find(ask, "确认").performClick();
		assertEquals(com.garvezo.openx.ui.activity.LoginActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listsOpensEditsAndRefreshesTheUsersCollections() throws Exception {
		final CollectionActivity screen = openFromMine();
		final View root = root(screen);
		waitFor(() -> find(root, "长河之上") != null && find(root, "少年游") != null);
		final RecyclerView videos = view(root, "id_item_remove_recyclerview");

		View first = videos.getChildAt(0);
		Lists.tap(videos, first.getWidth() / 2, first.getTop() + first.getHeight() / 2);
		Action opened = Lists.startedAction(screen);
		assertEquals("Video_Detail", opened.getType());
		assertEquals("300101", ((DataFieldUtil.Item) opened.getData()).getValue("contentid"));

		// edit mode: tap to mark, then delete the marked ones
		view(root, "collection_top_delete").performClick();
		Lists.idle();
		View second = videos.getChildAt(1);
		Lists.tap(videos, second.getWidth() / 2, second.getTop() + second.getHeight() / 2);
		view(root, "bottom_all_delete").performClick();
		waitFor(() -> find(root, "少年游") == null);
		assertEquals("[300101]", page("30", 1, 10, 0).toString());

		// a pull reloads the list with what was collected meanwhile
		collect("30", "300103");
		SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(view(root, "swipe_layout"), "mListener");
		pull.onRefresh();
		waitFor(() -> find(root, "星海日记") != null);
		assertNotNull(find(root, "长河之上"));

		// the reading tab
		((RadioButton) ((RadioGroup) view(root, "rgMainHead")).getChildAt(2)).setChecked(true);
		waitFor(() -> find(root, "山城旧事") != null && find(root, "作者：叶知秋") != null);
	}

	@Test
	public void deleteAllOnTheVarietyTabRemovesVarietiesNotVideos() throws Exception {
		collect("31", "310101");
		final CollectionActivity screen = openFromMine();
		final View root = root(screen);
		waitFor(() -> find(root, "长河之上") != null);
		((RadioButton) ((RadioGroup) view(root, "rgMainHead")).getChildAt(5)).setChecked(true);
		waitFor(() -> find(root, "周末去哪儿") != null);

		view(root, "collection_top_delete").performClick();
		view(root, "bottom_all_checked").performClick();
		waitFor(() -> find(root, "周末去哪儿") == null && page("31", 1, 10, 0).isEmpty());
		assertEquals("[300101, 300102]", page("30", 1, 10, 0).toString());
	}

	@Test
	public void aPullShowsAnEmptyListWhenEveryRowWasRemovedMeanwhile() throws Exception {
		final CollectionActivity screen = openFromMine();
		final View root = root(screen);
		waitFor(() -> find(root, "长河之上") != null && find(root, "少年游") != null);
		assertEquals("20000", new CollectionRemoveLoader(mContext, "2", "30", "", "", "2", "").loadInBackground().getData());
		SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(view(root, "swipe_layout"), "mListener");
		pull.onRefresh();
		waitFor(() -> find(root, "长河之上") == null && find(root, "少年游") == null);
	}

	@Test
	public void aSlidRowIsTheOnlyOneDeletedWhileAnotherIsStillTicked() throws Exception {
		collect("31", "310101");
		collect("31", "310102");
		final CollectionActivity screen = openFromMine();
		final View root = root(screen);
		waitFor(() -> find(root, "长河之上") != null);
		((RadioButton) ((RadioGroup) view(root, "rgMainHead")).getChildAt(5)).setChecked(true);
		waitFor(() -> find(root, "周末去哪儿") != null && find(root, "厨房大作战") != null);
		View cell = find(root, "周末去哪儿");
		while (!(cell instanceof RecyclerView)) {
			cell = (View) cell.getParent();
		}
		RecyclerView varieties = (RecyclerView) cell;

		// tick the first row in edit mode, leave edit mode, then slide the second one away
		view(root, "collection_top_delete").performClick();
		Lists.idle();
		View first = varieties.getChildAt(0);
		Lists.tap(varieties, first.getWidth() / 2, first.getTop() + first.getHeight() / 2);
		view(root, "collection_top_delete").performClick();
		Lists.idle();
		View second = varieties.getChildAt(1);
		float y = second.getTop() + second.getHeight() / 2;
		Lists.swipe(varieties, second.getWidth() - 20, y, -second.getWidth() / 2);
		Lists.tap(varieties, second.getWidth() - 10, y);
		waitFor(() -> find(root, "周末去哪儿") == null);
		assertEquals("[310102]", page("31", 1, 10, 0).toString());
	}

	@Test
	public void theNextPageStartsAfterTheLastShownRowWhenRowsWereDeleted() throws Exception {
		collect("30", "300103");
		collect("30", "300104");
		collect("30", "300105");
		List<String> first = page("30", 1, 2, 0);
		assertEquals("[300105, 300104]", first.toString());
		CollectionInfo one = new CollectionDetailLoader(mContext, "30", 1, 2, 0).loadInBackground().getData();
		assertEquals("3", one.getCounts());

		// the first row of page 1 is deleted by its row id, as the list's delete does
		String rowId = one.getCollectionList().get(0).getId();
		assertEquals("20000", new CollectionRemoveLoader(mContext, "2", "", rowId + ",", "", "2", "").loadInBackground().getData());
		assertEquals("[300103, 300101]", page("30", 2, 2, 1).toString());
		assertEquals("[300102]", page("30", 3, 2, 1).toString());
	}

	@Test
	public void leavingTheLiveTabDuringAPullDoesNotCrash() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Action live = new Action();
		live.setType("collectionLive");
		FragmentFactory.startFragment(from, live, "");
		ActivityController<GenericActivity> screen = Robolectric.buildActivity(GenericActivity.class,
				Shadows.shadowOf(from).getNextStartedActivity()).setup();
		View root = root(screen.get());
		waitFor(() -> find(root, "Title:0") != null);
		SwipeRefreshLayout swipe = view(root, "swipe_layout");
		swipe.setRefreshing(true);
		SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
		pull.onRefresh();

		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(swipe.isRefreshing());
	}
}
