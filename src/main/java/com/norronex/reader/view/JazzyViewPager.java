package com.norronex.reader.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norronex.reader.IFlingListener;

import java.util.HashMap;

/**
 * 带翻页动画的 ViewPager：按 TransitionEffect 变换各页，记录每个位置的页面对象，
 * 并把触摸事件交给 IFlingListener（阅读器据此判断在首页、末页之外的滑动）。
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		/** 平板式：各页绕竖直中轴转动 */
		Tablet,
		/** 立体环形：两侧的页缩小、转向并变淡，像排在一个圆上 */
		D3Circle
	}

	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();
	private IFlingListener mFlingListener;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(final TransitionEffect effect) {
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				float p = Math.max(-1f, Math.min(1f, position));
				page.setPivotX(page.getWidth() / 2f);
				page.setPivotY(page.getHeight() / 2f);
				if (effect == TransitionEffect.Tablet) {
					page.setRotationY(30f * p);
				} else {
					float scale = 1f - 0.2f * Math.abs(p);
					page.setScaleX(scale);
					page.setScaleY(scale);
					page.setRotationY(-45f * p);
					page.setAlpha(1f - 0.5f * Math.abs(p));
				}
			}
		});
	}

	public void setFlingListener(IFlingListener listener) {
		mFlingListener = listener;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/** 位置 position 上的页面对象对应的子视图，没有时为 null */
	public View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		PagerAdapter adapter = getAdapter();
		if (obj == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mFlingListener != null) {
			mFlingListener.onFling(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
