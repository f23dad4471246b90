package com.cmcc.migusso.sdk.auth;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthResponsesTest {

	@Test
	public void userInfoCarriesTheBoundNumber() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("nickname", "n");
		bundle.putString("msisdn", "13900000031");
		assertEquals("13900000031", AuthResponses.profileJson(bundle).getString("msisdn"));
	}
}
