/*
 * Splash screen view driven by SplashLoadingPresenter. The fragment only inflates the content
 * container, countdown text and progress bar, then hands itself to the presenter, which calls back
 * through the SplashLoadingView methods to fill the container, update the skip text and show or
 * hide the progress bar. The presenter is created in onViewCreated and destroyed in onDestroyView.
 * Tapping the countdown asks the presenter to skip ahead; tapping remote content forwards its
 * SplashActionInfo.
 */
package com.garvezo.openx.ui.fragment;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvezo.openx.bean.SplashActionInfo;
import com.garvezo.openx.presenter.presenter.SplashLoadingPresenter;
import com.garvezo.openx.presenter.view.SplashLoadingView;
import com.garvezo.openx.ui.activity.BaseActivity;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashLoadingFragment extends BaseFragment implements SplashLoadingView {

	private SplashLoadingPresenter mPresenter;
	
	private FrameLayout mContainer;
	private TextView 	mCountTxt;
	private ProgressBar mWaitingBar;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflated against the container without attaching, since the fragment manager attaches
		// the returned view itself.
		View mainLayout = inflater.inflate(ResourcesUtil.getLayout("fragment_splashloading"), container, false);
		mContainer = (FrameLayout) mainLayout.findViewById(ResourcesUtil.getId("splashContainer"));

		mCountTxt = (TextView) mainLayout.findViewById(ResourcesUtil.getId("timeCountTxt"));
		
		mWaitingBar = (ProgressBar) mainLayout.findViewById(ResourcesUtil.getId("waitingProgress"));
		
		return mainLayout;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mPresenter = new SplashLoadingPresenter();
		// The activity must be a BaseActivity. setView precedes initialize, and both run here
		// rather than in onCreateView, so every view field is already assigned when callbacks
		// arrive.
		mPresenter.setView((BaseActivity)getActivity(), this);
		mPresenter.initialize();
		
		mCountTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.performQuickEnter();
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with creation in onViewCreated, so each view hierarchy gets its own presenter.
		mPresenter.destroy();
	}
	
	@Override
	public void updateCountText() {
		// The skip label followed by the presenter's current count; a count of 3 gives "跳过  3".
		mCountTxt.setText("跳过  " + mPresenter.getTimeCount());
	}
	
	@Override
	public void updateLoadingContent(boolean useDefault, boolean gifImg, String imgUrl, SplashActionInfo actionInfo) {
		mContainer.setBackgroundColor(Color.WHITE);
		
		// Each branch inserts its image at child index 0, below any children the container already
		// has, filling it in both directions.
		if(useDefault) {
			// load default pictures
			if (gifImg) {
				Context context = getContext();
				GifImageView loadingGif = new GifImageView(context);
				mContainer.addView(loadingGif, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				try {
					// The default GIF comes from the app's assets; on IOException the trace is
					// printed and the empty GifImageView stays over the white background.
					AssetFileDescriptor afd = context.getAssets().openFd("loading_gif_49_03.gif");
					GifDrawable gifDrawable = new GifDrawable(afd);
					loadingGif.setImageDrawable(gifDrawable);
					loadingGif.setScaleType(ImageView.ScaleType.FIT_XY);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				ImageView loadingImg = new ImageView(getContext());
				loadingImg.setScaleType(ImageView.ScaleType.FIT_XY);
				loadingImg.setImageResource(ResourcesUtil.getDrawableId("loading"));
				mContainer.addView(loadingImg, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
		} else {
			// load remote pictures
			if (gifImg) {
				GifImageView contentGif = new GifImageView(getContext());
				mContainer.addView(contentGif, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				ImageLoaderUtil.getInstance().loadGifImage(imgUrl, contentGif);
			} else {
				ImageView contentImg = new ImageView(getContext());
				contentImg.setScaleType(ImageView.ScaleType.FIT_XY);
				mContainer.addView(contentImg, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				ImageLoaderUtil.getInstance().loadImage(imgUrl, contentImg, 0);
			}
			
			// Only remote content is clickable. The action is stored as the container's tag and
			// read back in the click handler.
			if (actionInfo != null) {
				mContainer.setTag(actionInfo);
				mContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SplashActionInfo actInfo = (SplashActionInfo) v.getTag();
						mPresenter.performSplashClick(actInfo);
					}
				});
			}
		} 
		
	}
	
	@Override
	public void showTimeCount() {
		mCountTxt.setVisibility(View.VISIBLE);
	}

	@Override
	public void showProgressBar() {
		mWaitingBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hideProgressBar() {
		// INVISIBLE keeps the bar's layout space, so nothing shifts when it hides.
		mWaitingBar.setVisibility(View.INVISIBLE);
	}

}
