package com.garvezo.openx.ui.view;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * WebChromeClient that lets a page's video go full screen: the page's view asks for a custom
 * view, which is shown in videoLayout while nonVideoLayout is hidden, until the video leaves full
 * screen or ends. loadingView is what the page shows while a video loads. The host hears of each
 * change through ToggledFullscreenCallback.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener {

	public interface ToggledFullscreenCallback {
		public void toggledFullscreen(boolean fullscreen);
	}

	private final View mActivityNonVideoView;
	private final ViewGroup mActivityVideoView;
	private final View mLoadingView;
	private final VideoEnabledWebView mWebView;

	private boolean mIsVideoFullscreen = false;
	private View mVideoView;
	private CustomViewCallback mVideoViewCallback;
	private ToggledFullscreenCallback mToggledFullscreenCallback;

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
			VideoEnabledWebView webView) {
		mActivityNonVideoView = activityNonVideoView;
		mActivityVideoView = activityVideoView;
		mLoadingView = loadingView;
		mWebView = webView;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		mToggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (mActivityVideoView == null) {
			callback.onCustomViewHidden();
			return;
		}
		mIsVideoFullscreen = true;
		mVideoView = view;
		mVideoViewCallback = callback;
		if (view instanceof FrameLayout) {
			View focusedChild = ((FrameLayout) view).getFocusedChild();
			if (focusedChild instanceof VideoView) {
				((VideoView) focusedChild).setOnCompletionListener(this);
			}
		}
		if (mActivityNonVideoView != null) {
			mActivityNonVideoView.setVisibility(View.INVISIBLE);
		}
		mActivityVideoView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mActivityVideoView.setVisibility(View.VISIBLE);
		if (mToggledFullscreenCallback != null) {
			mToggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		if (!mIsVideoFullscreen) {
			return;
		}
		mIsVideoFullscreen = false;
		mActivityVideoView.setVisibility(View.INVISIBLE);
		mActivityVideoView.removeView(mVideoView);
		if (mActivityNonVideoView != null) {
			mActivityNonVideoView.setVisibility(View.VISIBLE);
		}
		if (mVideoViewCallback != null) {
			mVideoViewCallback.onCustomViewHidden();
		}
		mVideoView = null;
		mVideoViewCallback = null;
		if (mToggledFullscreenCallback != null) {
			mToggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		return mLoadingView != null ? mLoadingView : super.getVideoLoadingProgressView();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onHideCustomView();
	}
}
