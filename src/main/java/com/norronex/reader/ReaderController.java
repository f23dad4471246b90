/*
 * Splits a chapter's text into pages one at a time and then shows them in a JazzyViewPager. Each
 * page is built with up to 500 characters and placed in the hidden ViewFlipper so it gets laid
 * out. When message 128 reports how many characters fit, the next page starts at that offset. Once
 * the offset reaches the end of the text, the controller sets every page's progress label,
 * notifies the caller and gives the pager an adapter over the collected pages. After that, swipes
 * past the first or last page ask the caller for another chapter.
 */
package com.norronex.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.norronex.reader.bean.ReaderPageInfo;
import com.norronex.reader.view.JazzyViewPager;
import com.norronex.reader.view.OutlineContainer;
import com.norronex.reader.view.ReaderPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 小说展示 主构造器
 */
public class ReaderController {

	// 一页最多展示字符数
	public static final int MAX_CHARS_EACH_PAGE = 500;
	/**
	 * The minimum horizontal travel, in MotionEvent x pixels between down and up, for a swipe to
	 * count as a page turn.
	 */
	public static final int TOUCH_SLOP = 100;

	private Context mContext;
	private int mContentLength;
	private String mTitle;
	private String mText;
	private JazzyViewPager mJazzy;
	private ViewFlipper mBufferView;
	private Handler mHandler;
	private ILoadingCallback mCallback;
	// 全部页面已排版完成
	private boolean mLoaded;
    // 记录page
	List<ReaderPageInfo> mPages = new ArrayList<ReaderPageInfo>();

	public ReaderController(Context context) {
		this.mContext = context;

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 页面排版完成：arg1 为本页显示的字符数，arg2 为页面的 hashCode
				case 128:
					if (!mLoaded && !isContainsPage(msg.arg2)) {
						// 登记页面。 同时绑定下一个待加载页面
						int pageIndex = mPages.size();
						// init must run before any message arrives, because it adds the first page
						// that pageIndex - 1 relies on. A report that does not match an earlier
						// page is taken to belong to the last entry. For example, a page starting
						// at 500 with arg1 480 gives charNum 980.
						ReaderPageInfo prePageInfo = mPages.get(pageIndex - 1);
						int charNum = prePageInfo.getTextIndex();
						charNum += msg.arg1;
						if (charNum >= mContentLength) {
							// 刷新所有页面进度
							updatePageIndex();
							mLoaded = true;
							mCallback.onLoadingComplete();
						} else {
							ReaderPageView nextPageView = createOnePage(
									pageIndex + 1, charNum);
							ReaderPageInfo info = new ReaderPageInfo(charNum,
									nextPageView);
							mPages.add(info);
							// Only the page still waiting for layout stays in the flipper, so the
							// previous page is removed first.
							mBufferView.removeAllViews();
							mBufferView.addView(nextPageView);
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public void init(Context context, String title, String content,
			ViewFlipper bufferView, JazzyViewPager vp, final ILoadingCallback callback) {
		this.mContext = context;
		this.mTitle = title;
		this.mText = content;
		this.mBufferView = bufferView;
		this.mJazzy = vp;
		this.mContentLength = mText.length();

		/**
		 * 加载页面
		 */
		mCallback = new ILoadingCallback() {
			@Override
			public void onLoadingComplete() {
				if (callback != null) {
					callback.onLoadingComplete();
				}
				initViewPager(JazzyViewPager.TransitionEffect.Tablet);
			}

			@Override
			public void onRefreshChapter(int freshCode) {
				if (callback != null) {
					callback.onRefreshChapter(freshCode);
				}
			}
		};

		// Page numbers start at 1 and text offsets start at 0.
		ReaderPageInfo firstInfo = new ReaderPageInfo(0, createOnePage(1, 0));
		mPages.add(firstInfo);
		mBufferView.addView(firstInfo.getContentView());
	}

	private void initViewPager(JazzyViewPager.TransitionEffect effect) {
		mJazzy.setTransitionEffect(effect);
		mJazzy.setAdapter(new MainAdapter());
		mJazzy.setPageMargin(30);
		mJazzy.setFlingListener(mFlingListener);
		mJazzy.setOffscreenPageLimit(3);
	}

	/**
	 * 阅读器一页实现
	 * 
	 * @param currChar
	 *            本页从全文的第currChar个记录开始
	 */
	private ReaderPageView createOnePage(int pageIndex, int currChar) {
		// The clamp keeps substring inside the text: with 1200 characters and currChar 980,
		// endIndex becomes 1200 instead of 1480.
		int endIndex = currChar + MAX_CHARS_EACH_PAGE;
		if (endIndex >= mContentLength) {
			endIndex = mContentLength;
		}
		String text = mText.substring(currChar, endIndex);

		return new ReaderPageView(mContext, mTitle, text, pageIndex, currChar,
				mHandler);
	}

	/**
	 * 是否包含当前页：已接上下一页的页面。最后一页还在等自己的排版结果，不算在内。
	 */
	private boolean isContainsPage(int index) {
		boolean isContains = false;
		for (ReaderPageInfo info : mPages.subList(0, mPages.size() - 1)) {
			// This matches because ReaderPageInfo.hashCode returns its text view's hashCode, the
			// same value sent in arg2.
			if (index == info.hashCode()) {
				isContains = true;
				break;
			}
		}
		return isContains;
	}

	private void updatePageIndex() {
		int pageSize = mPages.size();
		for (ReaderPageInfo info : mPages) {
			info.updateProcess(pageSize);
		}
	}

	/**
	 * 监听翻页
	 * 
	 * @param next
	 *            true 向后，false 向前
	 */
	private void pageChanged(boolean next) {
		int index = mJazzy.getCurrentItem();
		// Only the edges trigger a callback: a backward swipe on page 0 sends code 0 and a forward
		// swipe on the last page sends code 1.
		if ((index == mJazzy.getAdapter().getCount() - 1) && next) {
			mCallback.onRefreshChapter(1);
		} else if ((index == 0) && !next) {
			mCallback.onRefreshChapter(0);
		}
	}

	private class MainAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position >= mPages.size()) {
				return null;
			}

			ReaderPageInfo info = mPages.get(position);
			LinearLayout view = info.getContentView();
			if (view == null) {
				return null;
			}

			// The page is taken out of the buffer flipper first, because a view can have only one
			// parent.
			mBufferView.removeView(view);
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Records which view belongs to each position so that destroyItem can look it up
			// again.
			mJazzy.setObjectForPosition(view, position);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mJazzy.findViewFromObject(position));
		}

		@Override
		public int getCount() {
			return mPages.isEmpty() ? 0 : mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The pager may wrap a page in an OutlineContainer, so the check compares that
			// container's first child.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}
	}

	float lastX = 0;
	private IFlingListener mFlingListener = new IFlingListener() {


		@Override
		public void onFling(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				float currX = event.getX();
				float deltaX = currX - lastX;
				// A positive delta is a rightward swipe and turns back. For example, down at 400
				// and up at 250 gives -150, which turns forward.
				if (deltaX > TOUCH_SLOP) {
					pageChanged(false);
				}

				if (deltaX < -TOUCH_SLOP) {
					pageChanged(true);
				}
			}
		}
	};

}
