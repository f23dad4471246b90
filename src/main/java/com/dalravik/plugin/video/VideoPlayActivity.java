/*
 * Shows an existing VideoController full screen, found by the id the launching intent holds in the
 * static registry. The intent also passes the play state. The activity finishes when the intent,
 * the id or the controller is missing.
 */
package com.dalravik.plugin.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;

public class VideoPlayActivity extends Activity{
   
	VideoController mController;
	boolean mIsPlaying;
	int mPositionWhenPaused;

	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent == null){
			finish();
		} else {
			int videoControllerId = intent.getIntExtra("VideoViewID", 0);
			mIsPlaying = intent.getBooleanExtra("VideoViewState", false);
			mPositionWhenPaused = intent.getIntExtra("VideoViewPausePostion", -1);
			// The default 0 means no id was passed, so only positive ids are looked up.
			if (videoControllerId <= 0) {
			    finish();
			} else {
				mController = VideoController.sVideoControllers.get(videoControllerId);
				if (mController == null) {
					finish();
					return;
				}
				mController.onConfigurationChanged(true);
				mController.setParentActivity(this);
				checkPlayState();
				
				// A view can have only one parent, so the controller's view must leave its old
				// layout before setContentView.
				ViewParent parent = mController.getWholeView().getParent();
				if(parent instanceof ViewGroup){
					((ViewGroup)parent).removeAllViews();
				}
				setContentView(mController.getWholeView());
			}
		}
	}
	
	/**
	 * Replays when the intent said the video was playing; otherwise pauses.
	 */
	public void checkPlayState() {
		if (mIsPlaying) {
			mController.replay();
		} else {
			mController.pause();
		}
	}

}
