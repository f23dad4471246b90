package com.garvezo.openx.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lyrics of the playing song ("[mm:ss.xx]line" LRC text), one line under the other, the line of
 * the play time highlighted. The player moves the lines by offsetY (SelectIndex, SpeedLrc); the
 * user may drag them, and undateProgress then asks the player's handler to seek to the line in the
 * middle of the view.
 */
public class LyricView extends View {

	/** SingleMusicDetailFragment.PLAY_SEEKTO: seek to arg1 ms. */
	private static final int MSG_SEEK_TO = 7;
	private static final long DRAG_HOLD_MS = 3000;
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	private final List<Integer> mTimes = new ArrayList<Integer>();
	private final List<String> mLines = new ArrayList<String>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTextSize;
	private final float mInterval;
	private final int mTouchSlop;
	private int mIndex = 0;
	private float mOffsetY = 0;
	private boolean mScrolling = false;
	private boolean mMoved = false;
	private float mLastY;
	private Handler mHandler;

	private final Runnable mEndDrag = new Runnable() {
		@Override
		public void run() {
			mScrolling = false;
		}
	};

	public LyricView(Context context) {
		this(context, null);
	}

	public LyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mTextSize = 16 * density;
		mInterval = 12 * density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mTextSize);
	}

	/** Reads LRC text; a line with several time tags is shown at each of them. */
	public void analyticalLrc(String lrc) {
		mTimes.clear();
		mLines.clear();
		mIndex = 0;
		if (!TextUtils.isEmpty(lrc)) {
			for (String row : lrc.split("\\r?\\n")) {
				Matcher m = TIME_TAG.matcher(row);
				List<Integer> times = new ArrayList<Integer>();
				int end = 0;
				while (m.find() && m.start() == end) {
					String frac = m.group(3) != null ? (m.group(3) + "00").substring(0, 3) : "000";
					times.add(Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000
							+ Integer.parseInt(frac));
					end = m.end();
				}
				for (Integer time : times) {
					int at = 0;
					while (at < mTimes.size() && mTimes.get(at) <= time) at++;
					mTimes.add(at, time);
					mLines.add(at, row.substring(end).trim());
				}
			}
		}
		mOffsetY = getDefaultHeight();
		invalidate();
	}

	public boolean isExistLrc() {
		return !mLines.isEmpty();
	}

	/** Makes the line sung at time (ms) the current one and returns its index. */
	public int SelectIndex(int time) {
		int index = 0;
		for (int i = 0; i < mTimes.size() && mTimes.get(i) <= time; i++) {
			index = i;
		}
		mIndex = index;
		return index;
	}

	/** Offset that puts the first line in the middle of the view. */
	public float getDefaultHeight() {
		return getHeight() / 2f;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public float getInterval() {
		return mInterval;
	}

	public float getOffsetY() {
		return mOffsetY;
	}

	public void setOffsetY(float offsetY) {
		mOffsetY = offsetY;
	}

	/** Step by which the lines move up on one tick towards the current line (negative: down). */
	public float SpeedLrc() {
		float target = getDefaultHeight() - mIndex * (mTextSize + mInterval);
		float distance = mOffsetY - target;
		return Math.abs(distance) < 1 ? distance : distance / 10f;
	}

	/** True while the user drags the lyrics (and for a moment after). */
	public boolean isisScrolling() {
		return mScrolling;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** Asks the player to seek to the line now in the middle of the view. */
	public void undateProgress() {
		removeCallbacks(mEndDrag);
		mScrolling = false;
		if (mHandler == null || mTimes.isEmpty()) {
			return;
		}
		int index = Math.round((getDefaultHeight() - mOffsetY) / (mTextSize + mInterval));
		index = Math.max(0, Math.min(index, mTimes.size() - 1));
		Message msg = Message.obtain(mHandler, MSG_SEEK_TO, mTimes.get(index), 0);
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				mMoved = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mMoved && Math.abs(event.getY() - mLastY) < mTouchSlop) {
					return true;
				}
				if (isExistLrc()) {
					removeCallbacks(mEndDrag);
					mMoved = true;
					mScrolling = true;
					mOffsetY += event.getY() - mLastY;
					mLastY = event.getY();
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!mMoved) {
					performClick();
				} else {
					postDelayed(mEndDrag, DRAG_HOLD_MS);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (mMoved) {
					postDelayed(mEndDrag, DRAG_HOLD_MS);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getWidth() / 2f;
		for (int i = 0; i < mLines.size(); i++) {
			float y = mOffsetY + i * (mTextSize + mInterval);
			if (y < -mTextSize || y > getHeight() + mTextSize) {
				continue;
			}
			mPaint.setColor(i == mIndex ? 0xFF2492D6 : 0xFF999999);
			canvas.drawText(mLines.get(i), x, y, mPaint);
		}
	}
}
