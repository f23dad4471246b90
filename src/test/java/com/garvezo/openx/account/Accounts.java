package com.garvezo.openx.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.garvezo.openx.AppStart;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.callback.AutoLoginCallback;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.zendarel.sdk.api.MiguSdk;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ContentAccount;
import stubs.server.StubServer;

/** Test helpers: a signed-in state behind the sign-in check, opening screens, waiting, finding views. */
final class Accounts {

	private Accounts() {
	}

	/**
	 * The sign-in SDK as it answers once its app-signature check has passed (which the stand-in
	 * never lets happen): every login is accepted with a token the content server issued for the
	 * number, SMS codes, registration and reset succeed. Answers arrive later on the main thread,
	 * as the SDK's do. Calls are kept in {@link #calls}. A test puts it in place of the SDK a
	 * screen holds ({@link #signedInSdk}).
	 */
	static class SignedInSdk extends AuthnHelper {
		/** The number one-tap login finds. */
		static String phone = "13800000001";
		static final List<String> calls = new ArrayList<String>();

		SignedInSdk(Context context) {
			super(context);
		}

		@Override
		public void getAccessToken(String appId, String appKey, String user, String type, TokenListener l) {
			calls.add("onetap");
			answer(l, token(phone));
		}

		@Override
		public void getAccessTokenByCondition(String appId, String appKey, int type, String user, String pwd, TokenListener l) {
			calls.add("login " + type + " " + user + " " + pwd);
			answer(l, token(user));
		}

		@Override
		public void getSmsCode(String appId, String appKey, String user, String busiType, TokenListener l) {
			calls.add("sms " + user + " " + busiType);
			answer(l, code(102000));
		}

		@Override
		public void registerUser(String appId, String appKey, String user, String pwd, String code, TokenListener l) {
			calls.add("register " + user + " " + pwd + " " + code);
			answer(l, code(102000));
		}

		@Override
		public void resetPassword(String appId, String appKey, String user, String pwd, String code, TokenListener l) {
			calls.add("reset " + user + " " + pwd + " " + code);
			answer(l, code(102000));
		}

		private static void answer(final TokenListener l, final JSONObject json) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onGetTokenComplete(json);
				}
			});
		}
	}

	/** Puts the signed-in SDK in place of the one the screen (activity or fragment) keeps in mAuthnHelper. */
	static void signedInSdk(Object screen) throws Exception {
		java.lang.reflect.Field field = screen.getClass().getDeclaredField("mAuthnHelper");
		field.setAccessible(true);
		field.set(screen, new SignedInSdk(RuntimeEnvironment.getApplication()));
	}

	/** The fragment showing in the login screen's content area. */
	static Object content(android.support.v4.app.FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(ResourcesUtil.getId("content"));
	}

	static JSONObject code(int code) {
		try {
			return new JSONObject().put("resultCode", code);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The SDK's login answer: 102000 with a token the content server accepts for the number. */
	static JSONObject token(String msisdn) {
		try {
			return code(102000).put("token", ContentAccount.issueToken(msisdn)).put("passid", ContentAccount.passid(msisdn))
					.put("sourceid", "1");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Servers started and their records fresh, nobody signed in, no package, billing unpaid. */
	static void reset() throws Exception {
		StubServer.start();
		ContentAccount.reset();
		SignedInSdk.calls.clear();
		SignedInSdk.phone = "13800000001";
		LoginRegisterUtil.setUser(null);
		LoginRegisterUtil.setPassId("");
		LoginRegisterUtil.setToken(null);
		LoginRegisterUtil.usessionId = "";
		OrderHelper.sPackageInfo = null;
		ExtraPackageInfo.packageId = "";
		MiguSdk.billing = MiguSdk.UNPAID;
	}

	/** Signs the number in through the app's own auto-login step after the SDK (checkToken, icon, saved user). */
	static UserInfo signIn(Context context, String msisdn) {
		final UserInfo[] user = new UserInfo[1];
		LoginRegisterUtil.parseJson(context, token(msisdn), new AutoLoginCallback() {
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

	/** A GenericActivity opened by FragmentFactory on the action, as the app's menus and pages open it. */
	static GenericActivity open(String type, Object data, int what) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Action action = new Action();
		action.setType(type);
		action.setData(data);
		action.setWhat(what);
		FragmentFactory.startFragment(from, action, "");
		return follow(from, GenericActivity.class);
	}

	/** The screen the activity started last, built and shown. */
	static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("started " + next);
		}
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Runs the main looper until cond holds (loaders and requests answer on worker threads; a view not there yet counts as not yet), at most 15 s. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		AppStart.waitFor(cond);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The view with the given id name (ResourcesUtil.getId) under root. */
	@SuppressWarnings("unchecked")
	static <T extends View> T view(View root, String id) {
		return (T) root.findViewById(ResourcesUtil.getId(id));
	}

	static String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	static void click(View root, String id) {
		view(root, id).performClick();
		idle();
	}

	static void type(View root, String id, String text) {
		((TextView) view(root, id)).setText(text);
	}

	/** The content view of the dialog shown last. */
	static View dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? null : dialog.getWindow().getDecorView();
	}

	/** The first shown TextView under view showing exactly text, or null. */
	static TextView find(View view, String text) {
		return AppStart.findText(view, text);
	}
}
