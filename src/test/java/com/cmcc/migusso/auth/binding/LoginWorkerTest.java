package com.cmcc.migusso.auth.binding;

import static com.cmcc.migusso.Sso.APP_ID;
import static com.cmcc.migusso.Sso.APP_KEY;
import static com.cmcc.migusso.Sso.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.cmcc.migusso.Sso;
import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.service.IPCCallback;
import com.cmcc.migusso.service.ISsoService;
import com.cmcc.migusso.service.SsoService;
import com.cmcc.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The account list and SIM rules the service's commands rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginWorkerTest {

	private static final String USERS = "[{\"username\":\"13900000021\",\"passid\":\"501\",\"isMasterPhone\":true},"
			+ "{\"username\":\"13900000022\",\"passid\":\"502\",\"isMasterPhone\":false}]";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Sso.start();
		Sso.registerApp(app);
		PreferenceUtil.putString(app, "username", USERS);
	}

	@Test
	public void changeAccountFromAnotherHelperDropsTheUserForGood() throws Exception {
		final AuthnHelper first = new AuthnHelper(app);
		assertEquals(USERS, answer(l -> first.getAccountList(APP_ID, APP_KEY, l)).getString("userlist"));
		// the app makes a new helper for every call
		final AuthnHelper second = new AuthnHelper(app);
		JSONObject changed = answer(l -> second.changeAccount("13900000021", l));
		assertEquals(102000, changed.getInt("resultCode"));
		assertFalse(changed.getString("userlist").contains("13900000021"));
		assertFalse(PreferenceUtil.getString(app, "username", "").contains("13900000021"));
		assertTrue(PreferenceUtil.getString(app, "username", "").contains("13900000022"));
	}

	@Test
	public void logoutDropsTheAccountTheServerNoLongerKnows() throws Exception {
		// the passid a sign-in of this account left in the SDK (the native key stand-in lets none finish)
		java.lang.reflect.Field passId = AuthnHelper.class.getDeclaredField("passId");
		passId.setAccessible(true);
		passId.set(null, "502");
		final AuthnHelper helper = new AuthnHelper(app);
		assertEquals(102000, answer(l -> helper.cleanSSO(l)).getInt("resultCode"));
		assertFalse(PreferenceUtil.getString(app, "username", "").contains("13900000022"));
		assertTrue(PreferenceUtil.getString(app, "username", "").contains("13900000021"));
		passId.set(null, null);
	}

	@Test
	public void removedSimDropsTheMasterAccountAndStillAnswers() throws Exception {
		PreferenceUtil.putString(app, "IMSI", "460001234567890");
		final AuthnHelper helper = new AuthnHelper(app);
		assertEquals(102201, answer(l -> helper.getAccessToken(APP_ID, APP_KEY, "", "default", l)).getInt("resultCode"));
		assertFalse(PreferenceUtil.getString(app, "username", "").contains("13900000021"));
	}

	/** Auto login for an app that is neither single sign-on nor a sip app answers 102207. */
	@Test
	public void autoLoginForAnAppNeitherSingleSignOnNorSipAnswers102207() throws Exception {
		PreferenceUtil.putString(app, APP_ID, PreferenceUtil.getString(app, APP_ID, null).replace(",1,", ",0,"));
		final BlockingQueue<IBinder> binders = new ArrayBlockingQueue<IBinder>(1);
		app.bindService(new Intent().setClassName(app.getPackageName(), SsoService.class.getName()), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.add(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		Bundle request = new Bundle();
		request.putInt("commandid", 3);
		request.putString("appid", APP_ID);
		request.putString("issipapp", "0");
		final BlockingQueue<Bundle> answers = new ArrayBlockingQueue<Bundle>(4);
		ISsoService.ISsoServiceStub.asInterface(binders.poll()).sendCommand(request, new IPCCallback.IPCCallbackStub() {
			@Override
			public void onResult(Bundle result) {
				answers.add(result);
			}
		});
		Bundle answer = answers.poll(5, TimeUnit.SECONDS);
		assertNotNull("no answer", answer);
		assertEquals(102207, answer.getInt("resultCode"));
	}
}
