package com.garvezo.openx.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.ResourcesUtil;
import com.norronex.reader.view.JazzyViewPager;
import com.plugin.dmr.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** The album, wallpaper, picture and article tiles of the reading page, the folder chooser and the showcase. */
@RunWith(RobolectricTestRunner.class)
public class PicturesAndArticleTest {

	@Test
	public void albumTileLoadsTheAlbum() throws Exception {
		Activity page = Reading.page();
		Reading.tiles(page).get(2).performClick();
		final GenericActivity album = Reading.follow(page);
		Reading.waitFor(() -> !Reading.all(Reading.root(album), ViewPager.class).isEmpty());
		final ViewPager pager = Reading.all(Reading.root(album), ViewPager.class).get(0);
		Reading.waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertNotNull(Reading.text(Reading.root(album), "夏日海岸"));
	}

	@Test
	public void wallpaperTileShowsItsStripFromTheTappedPicture() throws Exception {
		Activity page = Reading.page();
		Reading.text(Reading.root(page), "壁纸").performClick();
		GenericActivity wall = Reading.follow(page);
		ViewPager pager = Reading.all(Reading.root(wall), ViewPager.class).get(0);
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void articleTileShowsTextAndPictureBlocks() throws Exception {
		Activity page = Reading.page();
		Reading.touch(Reading.text(Reading.root(page), "快讯"));
		final GenericActivity article = Reading.follow(page);
		final View root = Reading.root(article);
		Reading.waitFor(() -> Reading.text(root, "星际跑酷新赛季") != null);
		assertNotNull(Reading.text(root, "新赛季“双星接力”"));
		assertNotNull(Reading.text(root, "赛季期间每日登录"));
		assertEquals(3, ((android.view.ViewGroup) root.findViewById(ResourcesUtil.getId("information_img_tv"))).getChildCount());
	}

	/**
	 * The picture screen saves into the download folder; on a fresh install that folder does not
	 * exist, so saving goes through the folder chooser, whose choice is kept and applied.
	 */
	@Test
	public void pictureTileSavesThroughTheFolderChooser() throws Exception {
		Activity page = Reading.page();
		Reading.text(Reading.root(page), "表情").performClick();
		GenericActivity picture = Reading.follow(page);
		View root = Reading.root(picture);
		WebView web = Reading.all(root, WebView.class).get(0);
		assertTrue(new String(android.util.Base64.decode(shadowOf(web).getLastLoadDataWithBaseURL() == null
				? shadowOf(web).getLastLoadData().data : shadowOf(web).getLastLoadDataWithBaseURL().data, 0), "UTF-8")
				.contains("http://203.0.113.10:8081/appInterface/res/banner2.png"));

		// the chooser opens in the cache folder (the stored one does not exist yet); a folder there is picked
		File folder = new File(com.garvezo.openx.manager.FileManager.getCacheDirectory(RuntimeEnvironment.getApplication(), true), "pictures");
		folder.mkdirs();
		root.findViewById(ResourcesUtil.getId("imageDownload")).performClick();
		GenericActivity chooser = Reading.follow(picture);
		View chooserRoot = Reading.root(chooser);
		android.view.ViewGroup row = (android.view.ViewGroup) Reading.text(chooserRoot, "pictures").getParent();
		Reading.all(row, CheckBox.class).get(0).performClick();
		chooserRoot.findViewById(ResourcesUtil.getId("savePath")).performClick();
		String chosen = ((EmagApplication) RuntimeEnvironment.getApplication()).getOpenSettings().getDownloadDir();
		assertEquals(folder.getAbsolutePath(), chosen);
		assertEquals(chosen, DownloadManager.Default(chooser).getStoragePath());

		// back on the picture screen the chosen folder is used
		root.findViewById(ResourcesUtil.getId("imageDownload")).performClick();
		final File saved = new File(chosen, "http203.0.113.108081appInterfaceresbanner2.png");
		Reading.waitFor(() -> saved.isFile());
	}

	@Test
	public void showcaseTurnsFourPicturesOnACircle() throws Exception {
		Activity page = Reading.page();
		Action action = new Action();
		action.setType("d3circle");
		FragmentFactory.startFragment(page, action, "");
		GenericActivity showcase = Reading.follow(page);
		JazzyViewPager pager = Reading.all(Reading.root(showcase), JazzyViewPager.class).get(0);
		assertEquals(4, pager.getAdapter().getCount());
	}
}
