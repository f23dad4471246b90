package com.garvezo.openx.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garvezo.openx.ui.fragment.collectionmanager.listener.OnItemClickListener;
import com.garvezo.openx.util.ResourcesUtil;

/**
 * RecyclerView of the collection lists whose rows slide left to show their delete button. A row
 * is a horizontal layout holding the content "item_layout" and, past the right edge, the button
 * "item_delete". A tap on a row gives onItemClick, a tap on a shown button onDeleteClick; a drag
 * towards the end of the list gives onLoadMore(true), back towards its start onLoadMore(false).
 */
public class ItemRemoveRecyclerView extends RecyclerView {

	private final int mTouchSlop;
	private OnItemClickListener mListener;
	private View mTouchRow;
	private int mTouchPosition = NO_POSITION;
	private View mOpenRow;
	private int mDeleteWidth;
	private float mDownX, mDownY, mLastX;
	private boolean mDraggingRow, mMoved;

	public ItemRemoveRecyclerView(Context context) {
		this(context, null);
	}

	public ItemRemoveRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemRemoveRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** Slides the row whose delete button shows back to its place. */
	public void setmItemLayoutScrollToRight() {
		if (mOpenRow != null) {
			mOpenRow.scrollTo(0, 0);
			mOpenRow = null;
		}
	}

	protected void onRowClick(View view, int position) {
		if (mListener != null) mListener.onItemClick(view, position);
	}

	protected void onRowDelete(int position) {
		if (mListener != null) mListener.onDeleteClick(position);
	}

	protected void onPull(boolean towardsEnd) {
		if (mListener != null) mListener.onLoadMore(towardsEnd);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			startTouch(e);
		}
		if (e.getAction() == MotionEvent.ACTION_MOVE && mTouchRow != null && !mMoved
				&& Math.abs(e.getX() - mDownX) > mTouchSlop && Math.abs(e.getX() - mDownX) > Math.abs(e.getY() - mDownY)) {
			return true;
		}
		return super.onInterceptTouchEvent(e) || mOpenRow != null;
	}

	private void startTouch(MotionEvent e) {
		mDownX = mLastX = e.getX();
		mDownY = e.getY();
		mDraggingRow = false;
		mMoved = false;
		mTouchRow = findChildViewUnder(e.getX(), e.getY());
		mTouchPosition = mTouchRow != null ? getChildAdapterPosition(mTouchRow) : NO_POSITION;
		View delete = mTouchRow != null ? mTouchRow.findViewById(ResourcesUtil.getId("item_delete")) : null;
		mDeleteWidth = delete != null ? delete.getWidth() : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(e);
				break;
			case MotionEvent.ACTION_MOVE: {
				float dx = e.getX() - mDownX, dy = e.getY() - mDownY;
				if (!mMoved && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
					mMoved = true;
					mDraggingRow = mTouchRow != null && mDeleteWidth > 0 && Math.abs(dx) > Math.abs(dy);
					if (mOpenRow != null && mOpenRow != mTouchRow) setmItemLayoutScrollToRight();
					if (!mDraggingRow) onPull(dy < 0);
				}
				if (mDraggingRow) {
					int x = (int) (mTouchRow.getScrollX() + mLastX - e.getX());
					mTouchRow.scrollTo(Math.max(0, Math.min(x, mDeleteWidth)), 0);
					mLastX = e.getX();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				if (mDraggingRow) {
					boolean open = mTouchRow.getScrollX() > mDeleteWidth / 2;
					mTouchRow.scrollTo(open ? mDeleteWidth : 0, 0);
					mOpenRow = open ? mTouchRow : null;
					return true;
				}
				if (!mMoved && mTouchRow != null && mTouchPosition != NO_POSITION) {
					if (mTouchRow == mOpenRow) {
						// the shown delete button sits at the row's right edge
						if (e.getX() >= mTouchRow.getRight() - mDeleteWidth) onRowDelete(mTouchPosition);
						setmItemLayoutScrollToRight();
					} else if (mOpenRow != null) {
						setmItemLayoutScrollToRight();
					} else {
						onRowClick(mTouchRow, mTouchPosition);
					}
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(e);
	}
}
