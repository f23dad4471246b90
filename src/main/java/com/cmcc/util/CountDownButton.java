/*
 * Turns a Button into a 60-second countdown: start disables it and starts the timer, each tick
 * writes the remaining seconds followed by text, and on finish the button is re-enabled, its text
 * restored and the optional listener notified.
 */
package com.cmcc.util;

import android.os.CountDownTimer;
import android.widget.Button;

/***
 * 倒计时自定义button
 * 
 */
public final class CountDownButton {

	// 基于系统时间的计时器
	private CountDownTimer timer;
	private OnFinishListener listener;
	private Button button;

	public CountDownButton(final Button button,final String text) {
		this.button = button;
		timer = new CountDownTimer(60000, 990) {
			public void onTick(long millisUntilFinished) {
				// Adding 15 ms before dividing keeps a tick at 59985 ms showing 60 rather than 59.
				button.setText((millisUntilFinished + 15) / 1000 + text);
				new StringBuilder("time = ").append(millisUntilFinished).append(" text = ").append((millisUntilFinished + 15) / 1000);
			}

			public void onFinish() {
				button.setEnabled(true);
				button.setText(text);
				if (null != listener) {
					listener.onFinish2();
				}
			}
		};
	}

	public void start() {
		this.button.setEnabled(false);
		this.timer.start();
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	/***
	 * 按钮时间到了的回调接口
	 * 
	 */
	public interface OnFinishListener {
		public void onFinish2();
	}
}
