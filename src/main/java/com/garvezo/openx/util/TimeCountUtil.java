package com.garvezo.openx.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on the "get SMS code" button: from start() the button is disabled and shows the
 * seconds left; when the time is up it is enabled again with its own text.
 */
public class TimeCountUtil extends CountDownTimer {

	private Button mButton;
	private CharSequence mText;

	public TimeCountUtil(Context context, long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		mButton = button;
		mText = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mButton.setEnabled(false);
		mButton.setText(String.format(ResourcesUtil.getRString("time_count_tick"), (millisUntilFinished + 999) / 1000));
	}

	@Override
	public void onFinish() {
		mButton.setText(mText);
		mButton.setEnabled(true);
	}
}
