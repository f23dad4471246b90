package com.garvezo.openx.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.bean.CollectionBean;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.callback.AutoLoginCallback;
import com.garvezo.openx.loader.CollectionDetailLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.CustomUIActivity;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ContentAccount;
import stubs.server.ContentDetail;
import stubs.server.StubServer;

/** Test helpers for the detail screens: pages, taps, signed-in state, waiting, finding views. */
final class Details {

	/** Every episode's media plays 45 minutes and is ready at once. */
	static final int MEDIA_MS = 45 * 60 * 1000;

	private Details() {
	}

	/** Servers up, account records fresh, nobody signed in; any media source plays MEDIA_MS. */
	static void reset() throws Exception {
		StubServer.start();
		ContentAccount.reset();
		ContentDetail.reset();
		LoginRegisterUtil.setUser(null);
		LoginRegisterUtil.setPassId("");
		LoginRegisterUtil.usessionId = "";
		ExtraPackageInfo.packageId = "";
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
	}

	/** Signs the number in through the app's own auto-login step, with a token the server issued. */
	static UserInfo signIn(Context context, String msisdn) throws Exception {
		final UserInfo[] user = new UserInfo[1];
		JSONObject token = new JSONObject().put("resultCode", 102000).put("token", ContentAccount.issueToken(msisdn))
				.put("passid", ContentAccount.passid(msisdn)).put("sourceid", "1");
		LoginRegisterUtil.parseJson(context, token, new AutoLoginCallback() {
			@Override
			public void onSuccess(UserInfo info) {
				user[0] = info;
			}

			@Override
			public void onFailure(String msg) {
				throw new AssertionError("sign-in refused: " + msg);
			}
		});
		return user[0];
	}

	/** CustomUIActivity (the page host) showing the server's page, once the page is in. */
	static Activity page(String pageId, final String shows) throws Exception {
		final Activity activity = AppStart.pageHost(pageId).get();
		waitFor(() -> text(root(activity), shows) != null);
		return activity;
	}

	/** The detail screen FragmentFactory opens for the action, as the page host's taps open it. */
	static GenericActivity open(String type, Object data) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Action action = new Action();
		action.setType(type);
		action.setData(data);
		FragmentFactory.startFragment(from, action, "");
		return follow(from);
	}

	/** Taps the screen's share button and the chat entry of the share panel (the chat app installed); gives the link the chat app got. */
	static String share(View root) {
		PackageInfo chat = new PackageInfo();
		chat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chat);
		view(root, "genericBtnShare").performClick();
		GridView targets = view(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "gvShare");
		view(targets.getAdapter().getView(0, null, targets), "shareIcon").performClick();
		SendMessageToWX.Req sent = WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		if (sent.scene != SendMessageToWX.Req.WXSceneSession) {
			throw new AssertionError("sent to " + sent.scene);
		}
		return ((WXWebpageObject) sent.message.mediaObject).webpageUrl;
	}

	/** The content ids of the signed-in user's first page of collections of the type, as its tab loads them. */
	static List<String> collected(Context context, String type) {
		List<String> ids = new ArrayList<String>();
		for (CollectionBean bean : new CollectionDetailLoader(context, type, 1, 10, 0).loadInBackground().getData()
				.getCollectionList()) {
			ids.add(bean.getContentId());
		}
		return ids;
	}

	static DataFieldUtil.Item item(String... pairs) {
		DataFieldUtil.Item item = new DataFieldUtil.Item();
		for (int i = 0; i < pairs.length; i += 2) {
			item.put(pairs[i], pairs[i + 1]);
		}
		return item;
	}

	/** The GenericActivity the activity started last, built and shown. */
	static GenericActivity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !GenericActivity.class.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("started " + next);
		}
		return Robolectric.buildActivity(GenericActivity.class, next).setup().get();
	}

	/** The screen's video surface comes up, as a device's does once the view is shown. */
	static void surfaceReady(View root) {
		SurfaceView surface = view(root, "surfaceview");
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
	}

	static Action action(Intent intent) {
		return (Action) intent.getSerializableExtra("EXTRA_ACTION");
	}

	/** Runs the main looper until cond holds (loaders answer on worker threads), at most 20 s. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		AppStart.waitFor(cond);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(View root, String id) {
		return (T) root.findViewById(ResourcesUtil.getId(id));
	}

	static String text(View root, String id, boolean byId) {
		return ((TextView) view(root, id)).getText().toString();
	}

	/** The first shown TextView whose text starts with prefix, or null. */
	static TextView text(View view, String prefix) {
		for (TextView tv : all(view, TextView.class)) {
			if (tv.getText() != null && tv.getText().length() > 0 && tv.getText().toString().startsWith(prefix)
					&& tv.isShown()) {
				return tv;
			}
		}
		return null;
	}

	static <T extends View> List<T> all(View view, Class<T> type) {
		return AppStart.all(view, type);
	}
}
