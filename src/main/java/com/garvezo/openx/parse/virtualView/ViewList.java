/*
 * Renders a "list" element as a vertical XListView whose rows each hold mColumns copies of a child
 * template, filled from a named datasource list. parseStyleAttribute must run first: it reads the
 * list, column count, paging and sizing flags and loads the child template. measureRealSize and
 * createView then use that template's size to fix the list's height and width. When paging is on,
 * scrolling to the bottom asks the layout parser for the next page, and mDataChangeListener
 * appends the result and refreshes the adapter.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garvezo.openx.parse.BaseInterface;
import com.garvezo.openx.parse.ViewPaserUtil;
import com.garvezo.openx.ui.view.GenericHorizontalScrollView;
import com.garvezo.openx.ui.view.XListView;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.List;

public class ViewList extends BaseView {

	public static final String VIEW_TAG = "list";
	public static final String FIELD_DATA_SOURCE = "datasource";
	public static final String FIELD_LIST_COLUMNS = "columns";
	/**is auto paging when pull the scroll to the bottom.*/
	private static final String FIELD_ISPAGING = "ispaging";
	/**is list scroll only by outter(false) or inner(true).*/
	private static final String FIELD_SUPPORT_SCROLL = "isscrolling";
	/**the pull item's count each time.*/
	private static final String FIELD_PAGE_SIZE = "pagesize";
	/**whether the list impact the pageheight(size).*/
	private static final String FIELD_MATCH_PARENT = "scrollHeight";
	/**[loadmore param]the dsId */
	private static final String FIELD_DATA_ID = "dsId";
	/**[loadmore param]the page number*/
	private static final String FIELD_NEXT_PAGE = "pageNumber";

	/**
	 * Number of data items placed side by side in one row; each adapter row covers this many
	 * items.
	 */
	int mColumns = 1;
	public List<DataFieldUtil.Item> mDataList = null;
	BaseView mChildTemplate = null;
	private boolean mCouldLoadMore = false;
	private boolean mCouldScroll = false;
	private boolean mWrapSize = false;
	/** the pull number each time. default 10*/
	private int mPageSize = 10;
	/**next pagenumber: the page's own data is page 1*/
	private int mNextPage = 2;
	/**
	 * Name of the datasource list; it is sent back as dsId on every load-more request so the
	 * parser knows which list to extend.
	 */
	private String mDsId;
	
	@Override
	public void parseStyleAttribute(Element me, ViewAttributeSet set, Context context) {
		mViewStyle = new ViewStyle(set);
		Element elf = me.getAttribute("datasource");
		if(elf != null) {
			String data = elf.getText();
			if(data != null && !TextUtils.isEmpty(data)) {
				if(set.getDataResource().getList(data) != null) {
					mDataList = set.getDataResource().getList(data).getDataList();
				} else {
					mDataList = new ArrayList<DataFieldUtil.Item>();
				}
				mDsId = data;
			}
		}
		elf = me.getAttribute(FIELD_LIST_COLUMNS);
		if(elf != null) {
			String columns = elf.getText();
			mColumns = Integer.parseInt(columns);
			// A very large column count is cut down to the item count: with 3 items and columns
			// 1000, mColumns becomes 3.
			if(mDataList.size() > 0 && mColumns > 999 && mDataList.size() < mColumns) {
				mColumns = mDataList.size();
			}
		}
		elf = me.getAttribute(FIELD_ISPAGING);
		if(elf != null) {
			String isPaging = elf.getText();
			if("true".equals(isPaging)) {
				mCouldLoadMore = true;
			}
		}
		elf = me.getAttribute(FIELD_SUPPORT_SCROLL);
		if(elf != null) {
			String couldScroll = elf.getText();
			if("true".equals(couldScroll)) {
				mCouldScroll = true;
			}
		}
		elf = me.getAttribute(FIELD_PAGE_SIZE);
		if(elf != null) {
			String pageSize = elf.getText();
			if(!TextUtils.isEmpty(pageSize)) {
				try {
					mPageSize = Integer.parseInt(pageSize);
				} catch(NumberFormatException e) {
					e.printStackTrace();
					mPageSize = 10;
				}
			}
		}
		elf = me.getAttribute(FIELD_MATCH_PARENT);
		if(elf != null) {
			String wrapSize = elf.getText();
			if(!TextUtils.isEmpty(wrapSize)) {
				// Only the text "false" (any case) turns on wrap sizing, and it forces paging and
				// inner scrolling off because the list then shows every item at full height.
				if("false".equalsIgnoreCase(wrapSize)) {
					mWrapSize = true;
					mCouldLoadMore = false;
					mCouldScroll = false;
				}
			}
		}
		
		// The child gets its own attribute set that shares this view's data resource; every row
		// cell is a clone of this template, so the list cannot be built without it.
		ViewAttributeSet childSet = new ViewAttributeSet(set.getDataResource(), mLayoutParser);
		mChildTemplate = mLayoutParser.loadListTemplate(me, childSet, context);
		if(mChildTemplate == null) {
			throw new IllegalStateException("cannot load list's child view.");
		}
		
		// The template's margins are copied into the layout params so that cloned cells laid out
		// side by side in a row keep their spacing.
		LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		childLayoutParams.setMargins(mChildTemplate.mViewStyle.mMarginLeft, 
				mChildTemplate.mViewStyle.mMarginTop, 
				mChildTemplate.mViewStyle.mMarginRight, 
				mChildTemplate.mViewStyle.mMarginBottom);
		mChildTemplate.setLayoutParameter(childLayoutParams);
	}

	@Override
	public void measureRealSize(int measureWidth, int measureHeight) {
		int width = ViewPaserUtil.parseSizeToPix(measureWidth, mViewStyle.mWidth);
		int height = ViewPaserUtil.parseSizeToPix(measureHeight, mViewStyle.mHeight);
		int paddingWidth = width - mViewStyle.mPaddingLeft - mViewStyle.mPaddingRight;
		int paddingHeight = height - mViewStyle.mPaddingTop - mViewStyle.mPaddingBottom;
		// The template is measured inside this view's padding, and its height plus vertical
		// margins gives the height of one row.
		mChildTemplate.measureRealSize(paddingWidth, paddingHeight);
		int baseChildHeight = mChildTemplate.getMeasureHeight() + mChildTemplate.getViewStyle().mMarginTop
				+ mChildTemplate.getViewStyle().mMarginBottom;
		int finalHeight = height;
		// In wrap mode the height comes from the data: 7 items in 3 columns is 7/3 = 2 rows plus 1
		// for the remainder, so 3 rows times the row height plus top and bottom padding.
		if(mWrapSize) {
			int rows = mDataList.size() / mColumns;
			if(mDataList.size() % mColumns != 0) {
				rows++;
			}
			finalHeight = baseChildHeight * rows;
			finalHeight += mViewStyle.mPaddingTop + mViewStyle.mPaddingBottom;
		}
		setMeasureSize(width, finalHeight);
	}

	@Override
	public void bindContentData(DataFieldUtil.Item item) {
		//the list's item views get their data in the adapter.
	}

	/**
	 * Created in createView; onLoadMore calls update() on it after new items are appended.
	 */
	ViewListAdapter mAdapter;
	
	@Override
	public void createView(Context context, BaseGroup parent) {
		XListView xListView = new XListView(context);

		xListView.setFastScrollEnabled(false);
		mAdapter = new ViewListAdapter();
		xListView.setAdapter(mAdapter);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(mCouldLoadMore);
		xListView.setScrollEnable(mCouldScroll);
		xListView.setDivider(null);
		xListView.setVerticalScrollBarEnabled(false);
		xListView.setHorizontalScrollBarEnabled(false);
		xListView.setXListViewListener(mXListListener);
		
		// The list sits in a LinearLayout inside a horizontal scroll view, so rows wider than the
		// screen can be scrolled sideways.
		GenericHorizontalScrollView scrollView = new GenericHorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setFillViewport(true);
		LinearLayout wrapperLayout = new LinearLayout(context);
		int baseChildWidth = mChildTemplate.getMeasuredWidth() + mChildTemplate.getViewStyle().mMarginLeft
				+ mChildTemplate.getViewStyle().mMarginRight;
		// List width is mColumns times one cell's width including margins, e.g. 3 columns of a 100
		// px cell with 10 px side margins gives 360 px.
		wrapperLayout.addView(xListView, new LinearLayout.LayoutParams(mColumns * baseChildWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		scrollView.addView(wrapperLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		// onLoadMore later casts mContainerView back to XListView.
		setContainerView(xListView, scrollView);
		setActionEvent(null);
	}
	
	/**
	 * Adapts mDataList into rows: row p shows items p*mColumns through p*mColumns + mColumns - 1.
	 */
	private class ViewListAdapter extends BaseAdapter {
		
		int mTotalSize = 0;
		
		private ViewListAdapter() {
			update();
		}
		
		/**
		 * Row count is the item count divided by mColumns, rounded up; it must be called again
		 * whenever mDataList grows, or new rows stay hidden.
		 */
		private void update() {
			int size = mDataList.size();
			mTotalSize = size / mColumns;
			if(size % mColumns != 0) {
				mTotalSize++;
			}
		}
		
		@Override
		public int getCount() {
			return mTotalSize;
		}

		@Override
		public Object getItem(int position) {
			// Returns only the first item of the row.
			return mDataList.get(mColumns * position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row gets one cloned cell per column, and the cells are kept in the row's tag
			// so a recycled row can be rebound without cloning again.
			if(convertView == null) {
				LinearLayout layout = new LinearLayout(parent.getContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				BaseView[] baseViews = new BaseView[mColumns];
				for(int i = 0; i < mColumns; i++) {
					try {
						BaseView baseView = (BaseView) mChildTemplate.clone();
						if(mColumns * position + i < mDataList.size()) {
							baseView.bindData(mDataList.get(mColumns * position + i));
							baseView.bindIndex(mColumns * position + i);
						}
						baseViews[i] = baseView;
						layout.addView(baseView.getLayout(parent.getContext(), null));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				layout.setTag(baseViews);
				convertView = layout;
			}
			// Every call, new or recycled, rebinds each cell to its current index, since a
			// recycled row may still hold another row's data.
			BaseView[] views = (BaseView[]) convertView.getTag();
			for(int i = 0; i < mColumns; i++) {
				BaseView baseView = views[i];
				int index = mColumns * position + i;
				if(index < mDataList.size()) {
					baseView.bindData(mDataList.get(index));
					baseView.bindIndex(index);
					baseView.setVisibility(View.VISIBLE);
				} else {
					// Slots past the end of the data in the last row are made INVISIBLE, not GONE,
					// so the filled cells keep their column positions.
					baseView.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
		
	}

	private XListView.IXListViewListener mXListListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
		};

		// Asks the parser for the next page, passing the page number, page size and datasource id
		// as item fields.
		@Override
		public void onLoadMore() {
			DataFieldUtil.Item item = new DataFieldUtil.Item();
			item.put(FIELD_NEXT_PAGE, ""+mNextPage);
			item.put("pageSize", ""+mPageSize);
			item.put(FIELD_DATA_ID, ""+mDsId);
			mLayoutParser.onUpdateList(false, item, mDataChangeListener);
		}
	};

	private BaseInterface.OnDataChangeListener mDataChangeListener = new BaseInterface.OnDataChangeListener() {

		@Override
		public void onRefresh(boolean success, List<DataFieldUtil.Item> data, DataFieldUtil.Item reserveTag) {
		}

		@Override
		public void onLoadMore(boolean success, List<DataFieldUtil.Item> data, DataFieldUtil.Item reserveTag) {
			if(success && data != null) {
				mDataList.addAll(data);
				mAdapter.update();
				mAdapter.notifyDataSetChanged();
				// A page shorter or longer than mPageSize is taken as the last one, and further
				// pull-to-load is turned off.
				if(data.size() != mPageSize) {
					((XListView) mContainerView).setPullLoadEnable(false);
				}
				// The page counter only advances on a successful load, so a failed load retries
				// the same page.
				mNextPage++;
			}
			((XListView) mContainerView).stopLoadMore();
		}
	};
}
