package com.garvezo.openx.account;

import static com.garvezo.openx.account.Accounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.fragment.MineFragment;
import com.garvezo.openx.ui.fragment.UserIconSettingFragment;
import com.garvezo.openx.util.LoginRegisterUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

/** The avatar screen: a picture from the gallery is cropped, uploaded and becomes the user's icon. */
@RunWith(RobolectricTestRunner.class)
public class UserIconTest {

	@Before
	public void setUp() throws Exception {
		Accounts.reset();
	}

	private final StringBuilder mRefreshed = new StringBuilder();

	@Test
	public void galleryPictureBecomesTheIcon() throws Exception {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mRefreshed.append(intent.getStringExtra(cn.emagsoftware.ui.GenericActivity.EXTRA_REFRESH_TYPE)).append(' ');
			}
		}, new IntentFilter(cn.emagsoftware.ui.GenericActivity.ACTION_REFRESH));
		Accounts.signIn(RuntimeEnvironment.getApplication(), "13800000002");
		GenericActivity page = Accounts.open("userIconSetting", null, 0);
		UserIconSettingFragment icon = (UserIconSettingFragment) page.getSupportFragmentManager().findFragmentByTag("CONTENT");
		File picture = new File(page.getCacheDir(), "me.png");
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		icon.onActivityResult(UserIconSettingFragment.PHOTO_PICKED_WITH_DATA, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> LoginRegisterUtil.getUser().getUserIcon().startsWith("http://203.0.113.10:8081/interface/head/"));
		assertTrue(mRefreshed.toString(), mRefreshed.toString().contains("userIconChanged"));
	}

	@Test
	public void aGalleryFileThatIsNoPictureClosesTheDialogWithAMessage() throws Exception {
		Accounts.signIn(RuntimeEnvironment.getApplication(), "13800000002");
		GenericActivity page = Accounts.open("userIconSetting", null, 0);
		UserIconSettingFragment icon = (UserIconSettingFragment) page.getSupportFragmentManager().findFragmentByTag("CONTENT");
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device decodes: text is no picture
		File notAPicture = new File(page.getCacheDir(), "me.txt");
		FileOutputStream out = new FileOutputStream(notAPicture);
		out.write("not a picture".getBytes("UTF-8"));
		out.close();

		icon.onActivityResult(UserIconSettingFragment.PHOTO_PICKED_WITH_DATA, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(notAPicture)));
		waitFor(() -> "icon setting failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cameraPictureFromThePersonalCentreBecomesTheIcon() throws Exception {
		Accounts.signIn(RuntimeEnvironment.getApplication(), "13800000001");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.getInstance()).commitNow();
		Accounts.click(host.getWindow().getDecorView(), "mine_headpic");
		GenericActivity page = Accounts.follow(host, GenericActivity.class);
		Accounts.click(Accounts.root(page), "ivShowUserIcon");
		java.util.List<android.view.View> windows = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(page.getWindowManager())).getViews();
		Accounts.click(windows.get(windows.size() - 1), "tvTakePhoto");
		Intent capture = shadowOf(page).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera writes the picture where it was asked to
		Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor(() -> LoginRegisterUtil.getUser().getUserIcon().startsWith("http://203.0.113.10:8081/interface/head/"));
	}
}
