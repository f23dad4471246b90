package com.garvezo.openx.ui.activity;

import android.os.Bundle;

import com.garvezo.openx.ui.fragment.SplashLoadingFragment;
import com.garvezo.openx.util.ResourcesUtil;

/**
 * The launcher: shows the splash (SplashLoadingFragment, whose presenter counts down, shows the
 * advert or the bundled GIF, refreshes the client config) and then hands over to MainActivity.
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("activity_splash"));
		// On re-creation the fragment manager restores the splash fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(ResourcesUtil.getId("splash_fragment_frame"), new SplashLoadingFragment())
					.commit();
		}
	}
}
