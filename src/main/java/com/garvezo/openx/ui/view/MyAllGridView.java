/*
 * Grid view that stays in auto-fit column mode and measures its own width to fit every adapter
 * item side by side. It fills in a default column width when none is set. On SDK versions below 16
 * it reads the requested column width and spacing from GridView's private fields by reflection,
 * and onMeasure uses those values to force an exact total width.
 */
package com.garvezo.openx.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.emagsoftware.telephony.TelephonyMgr;

import java.lang.reflect.Field;

/**
 * 没有滚动和网格值自动适应屏幕
 */
@SuppressWarnings("ResourceType")
public class MyAllGridView extends MyGridView {

	public MyAllGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyAllGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyAllGridView(Context context) {
		super(context);
		init();
	}

	/**
	 * 初始化GridView
	 */
	private void init() {
		// Goes through the override below, which accepts only AUTO_FIT.
		setNumColumns(AUTO_FIT);
		int width = getRequestedColumnWidthImpl();
		// 未设置列宽时默认使用50dp
		if (width == 0) {
			float density = getResources().getDisplayMetrics().density;
			// 50dp rounded to pixels, so a density of 2.0 gives (int)(100.5) = 100 pixels.
			int columnWidth = (int) ((50 * density) + 0.5f);
			setColumnWidth(columnWidth);
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		// Any other value throws, so auto-fit is the only layout this grid allows.
		if (numColumns != AUTO_FIT) {
			throw new IllegalArgumentException(
					"in MyAllGridView,numColumns can only be set to AUTO_FIT");
		}
		super.setNumColumns(numColumns);
	}

	/**
	 * 获取列宽，低版本通过反射读取
	 */
	@TargetApi(16)
	public int getRequestedColumnWidthImpl() {
		int columnWidth = 0;
		// getRequestedColumnWidth exists only from API 16; older platforms get the same value from
		// the private field. A missing field ends in a RuntimeException rather than a default.
		if (TelephonyMgr.getSDKVersion() >= 16) {
			columnWidth = getRequestedColumnWidth();
		} else {
			try {
				Class<GridView> cls = GridView.class;
				Field request_mRequestedColumnWidth = cls
						.getDeclaredField("mRequestedColumnWidth");
				request_mRequestedColumnWidth.setAccessible(true);
				columnWidth = request_mRequestedColumnWidth.getInt(this);
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return columnWidth;
	}

	/**
	 * 获取列间距，低版本通过反射读取
	 */
	@TargetApi(16)
	public int getRequestedHorizontalSpacingImpl() {
		int horizontalSpacing = 0;
		// Same version split as the column width above, reading the requested horizontal spacing
		// instead.
		if (TelephonyMgr.getSDKVersion() >= 16) {
			horizontalSpacing = getRequestedHorizontalSpacing();
		} else {
			try {
				Class<GridView> cls = GridView.class;
				Field request_mRequestedHorizontalSpacing = cls
						.getDeclaredField("mRequestedHorizontalSpacing");
				request_mRequestedHorizontalSpacing.setAccessible(true);
				horizontalSpacing = request_mRequestedHorizontalSpacing
						.getInt(this);
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return horizontalSpacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the padding plus one column per adapter item plus the gaps between them; for
		// example, 4 items of 100 pixels with 10-pixel spacing and no padding gives 400 + 30 =
		// 430. A null or empty adapter leaves only the padding.
		int w = getPaddingLeft() + getPaddingRight();
		ListAdapter adapter = getAdapter();
		if (adapter != null) {
			final int colCount = adapter.getCount();
			if (colCount > 0) {
				// 增加每一列的宽
				w += getRequestedColumnWidthImpl() * colCount;
				// 因为列与列有间距,总宽度的值要加上列间间隔宽度总和
				w += getRequestedHorizontalSpacingImpl() * (colCount - 1);
			}
		}

		// EXACTLY ignores the parent's width constraint, so the grid always asks for the full
		// width of all items.
		int remeasureWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w,
				View.MeasureSpec.EXACTLY);
		super.onMeasure(remeasureWidthMeasureSpec, heightMeasureSpec);
	}
}
