package com.norronex.reader.bean;

import android.widget.LinearLayout;

import com.norronex.reader.view.ReaderPageView;

/**
 * 小说阅读器每一页
 */
public class ReaderPageInfo{

	private int mTextIndex;
	private ReaderPageView mContentView;


	/**
	 * index is the page's starting character offset in the full text.
	 */
	public ReaderPageInfo(int index, ReaderPageView contentView) {
		this.mTextIndex = index;
		this.mContentView = contentView;
	}

	/**
	 * 本页在全文中的起始字符位置
	 */
	public int getTextIndex() {
		return mTextIndex;
	}

	/**
	 * This delegates to the page's text view (the last child of the page view), whose hashCode
	 * the text view sends when it has laid out its text. A page without a view hashes to 0.
	 */
	@Override
	public int hashCode() {
		return getContentView() != null ? getContentView().getChildAt(
				getContentView().getChildCount() - 1).hashCode() : 0;
	}

	public LinearLayout getContentView() {
		return mContentView;
	}

	public void setContentView(ReaderPageView view) {
		this.mContentView = view;
	}

	public void updateProcess(int pageSize) {
		if (mContentView != null) {
			mContentView.updateProcess(pageSize);
		}
	}
}
