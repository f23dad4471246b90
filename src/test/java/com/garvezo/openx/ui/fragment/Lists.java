package com.garvezo.openx.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.callback.AutoLoginCallback;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.plugin.dmr.DownloadEngineTest;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.ContentAccount;
import stubs.server.ContentLists;
import stubs.server.StubServer;

/** Helpers of the search, history, collection and download tests: fresh servers, sign-in, screens, waiting, views. */
final class Lists {

	private Lists() {
	}

	/** Servers started with their stored records, nobody signed in, the download engine on this test's context. */
	static void reset() throws Exception {
		StubServer.start();
		ContentAccount.reset();
		ContentLists.reset();
		LoginRegisterUtil.setUser(null);
		LoginRegisterUtil.usessionId = "";
		DownloadEngineTest.freshEngine();
	}

	/** Signs the number in as the app does after the sign-in SDK answered (behind its check): checkToken, saved user. */
	static UserInfo signIn(Context context, String msisdn) throws Exception {
		JSONObject token = new JSONObject().put("resultCode", 102000).put("token", ContentAccount.issueToken(msisdn))
				.put("passid", ContentAccount.passid(msisdn)).put("sourceid", "1");
		final UserInfo[] user = new UserInfo[1];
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

	/** The screen FragmentFactory opens for the action from a plain activity. */
	static <T extends Activity> T open(Class<T> type, String actionType, Object data) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Action action = new Action();
		action.setType(actionType);
		action.setData(data);
		FragmentFactory.startFragment(from, action, "", true, false, true);
		return follow(from, type);
	}

	/** The activity the given one started last, built and shown. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("started " + next);
		}
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The Action the activity started last carries (EXTRA_ACTION). */
	static Action startedAction(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("nothing started");
		}
		return (Action) next.getSerializableExtra("EXTRA_ACTION");
	}

	/** Runs the main looper until cond holds (a view not there yet counts as not yet), at most 15 s. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			RuntimeException failure = null;
			try {
				if (Boolean.TRUE.equals(cond.call())) {
					return;
				}
			} catch (RuntimeException e) {
				failure = e;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out", failure);
			}
			Thread.sleep(20);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(View root, String id) {
		return (T) root.findViewById(ResourcesUtil.getId(id));
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The first shown TextView under view with exactly this text, or null. */
	static TextView find(View view, String text) {
		return AppStart.findText(view, text);
	}

	/** A finger down, moved by dx, and up on the view at (x, y) of its own area. */
	static void swipe(View view, float x, float y, float dx) {
		long t = 0;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		idle();
	}

	/** A tap on the view at (x, y) of its own area. */
	static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
