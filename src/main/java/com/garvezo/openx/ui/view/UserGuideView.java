package com.garvezo.openx.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The guide laid over the main screen on the first start. A tap ends it: it hides, notes in
 * guidePref/firstInit that the guide has been seen, and tells its listener.
 */
public class UserGuideView extends FrameLayout {

	public interface OnGuideFinishListener {
		void onGuideFinish(UserGuideView v);
	}

	private OnGuideFinishListener mListener;

	public UserGuideView(Context context) {
		this(context, null);
	}

	public UserGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishGuide();
			}
		});
	}

	public void setOnGuideFinishListener(OnGuideFinishListener listener) {
		mListener = listener;
	}

	private void finishGuide() {
		SharedPreferences pref = getContext().getSharedPreferences("guidePref", Context.MODE_PRIVATE);
		pref.edit().putBoolean("firstInit", false).apply();
		setVisibility(View.GONE);
		if (mListener != null) {
			OnGuideFinishListener listener = mListener;
			mListener = null;
			listener.onGuideFinish(this);
		}
	}
}
