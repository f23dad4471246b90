/*
 * Shows four drawables in a JazzyViewPager with its D3Circle transition, each page taking 70% of
 * the pager width. A background thread moves to the next page every five seconds and wraps to the
 * first page after the last. Page changes are posted to the UI thread. The loop runs while the
 * volatile isChange is true; it is set once the adapter is attached and cleared in onDestroyView
 * or when the fragment no longer has an activity.
 */
package com.garvezo.openx.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norronex.reader.view.JazzyViewPager;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class D3CircleFragment extends BaseFragment {

	View view = null;
	JazzyViewPager viewPager;
	MyPagerAdapter mPageAdapter;
	List<Drawable> img = new ArrayList<Drawable>();
	/**
	 * Written on the UI thread and read by the background loop, hence volatile; the loop only
	 * checks it after each sleep, so stopping can lag by up to five seconds.
	 */
	volatile boolean isChange = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(ResourcesUtil.getLayout("layout_d3circle"), null);

		// Clearing first keeps a recreated view at four images instead of appending another set.
		img.clear();

		img.add(ResourcesUtil.getDrawable("share_thumb_comic"));
		img.add(ResourcesUtil.getDrawable("share_thumb_emoji"));
		img.add(ResourcesUtil.getDrawable("share_thumb_game"));
		img.add(ResourcesUtil.getDrawable("share_thumb_music"));

		viewPager = (JazzyViewPager)view.findViewById(ResourcesUtil.getId("viewpage_test"));
		// With four pages and an offscreen limit of four, every page stays instantiated.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.D3Circle);
		viewPager.setPageMargin(UIUtil.dip2px(getActivity(), 18));
		mPageAdapter = new MyPagerAdapter();
		mPageAdapter.setData(img);
		viewPager.setAdapter(mPageAdapter);
		// Set only after the adapter is attached, so the first tick always finds an adapter to
		// read the count from.
		isChange = true;

		// advances the pager every five seconds until the view is destroyed or the activity is gone
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(isChange) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(getActivity()!=null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// With a count of 4 and item 3 showing, current becomes 4; 4 > 4
								// is false, so the pager returns to item 0.
								int current = viewPager.getCurrentItem() + 1;
								if(mPageAdapter.getCount()>current) {
									viewPager.setCurrentItem(current);
								} else {
									viewPager.setCurrentItem(0);
								}
							}
						});
					} else {
						isChange = false;
					}
				}
			}
		}).start();

		return view;
	}

	@Override
	public void onDestroyView() {
		isChange = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The count is cached by setData, so later changes to the list do not change the number of
	 * pages.
	 */
	class MyPagerAdapter extends PagerAdapter {
		List<Drawable> data;
		int count;
		public void setData(List<Drawable> imgs){
			data = imgs;
			count = imgs.size();
		}
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public float getPageWidth(int position) {
			// At 0.7 of the pager width, part of each neighbouring page stays visible.
			return 0.7f;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view==o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("item_image_show_test"),null);
			ImageView iv = (ImageView)view.findViewById(ResourcesUtil.getId("iv_show_test"));
			iv.setBackgroundDrawable(data.get(position%count));
			container.addView(view);
			// Registers the page view with the pager under its position.
			viewPager.setObjectForPosition(view, position);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	}
}
