/*
 * Builds a scrolling list view from a layout element. parseStyleAttribute reads the named data
 * source and an optional column count, loads one child template, and slices the data into rows of
 * up to mColumns items, each wrapped in a ListDataHolder. measureRealSize must run before
 * createView, because it builds the footer that createView attaches and it measures the template
 * against the list's inner size. createView wraps a ListView fed by NoUpdateAdapter inside a
 * horizontal scroll view and sets the footer to its end-of-list text. Each row is rendered by
 * binding every item in turn to the shared template and asking it for a layout.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvezo.openx.parse.ViewPaserUtil;
import cn.emagsoftware.ui.adapterview.DataHolder;
import com.garvezo.openx.ui.view.GenericHorizontalScrollView;
import com.garvezo.openx.ui.view.NoUpdateAdapter;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.List;

public class RefreshViewList extends BaseView {

	public static final String VIEW_TAG = "refreshList";
	
	public static final String FIELD_DATA_SOURCE = "datasource";
	public final static String FIELD_LIST_COLUMNS = "columns";
	
	//配置列数
	int mColumns = 1;
	//数据集
	public List<DataFieldUtil.Item> mDataList = null;
	//模板
	BaseView mChildTemplate = null;
	//Context
	private Context mContext;
	//适配器
	private NoUpdateAdapter mGenericAdapter;
	//列数在配置的情况下，需要把数据集分割成小的数据集
	int mTotalRows = 1;
	/**
	 * Holds one ListDataHolder per row and is passed to the adapter in createView; it stays empty
	 * when there is no data source, the list is empty or mColumns is zero or less.
	 */
	private List<DataHolder> holderList = new ArrayList<DataHolder>();
	
	@Override
	public void parseStyleAttribute(Element me, ViewAttributeSet attr, Context context) {
		this.mContext = context;
		mViewStyle = new ViewStyle(attr);

		// The datasource attribute names a list in the data resource; a missing attribute, an
		// empty name or an unknown list leaves mDataList null, which later yields no rows.
		Element elf = me.getAttribute(FIELD_DATA_SOURCE);// 获得key
		if (elf != null) {
			String data = elf.getText();// 获得值
			if (data != null && !TextUtils.isEmpty(data)) {
				DataFieldUtil.DataList list = attr.getDataResource().getList(data);
				if (list != null)
					mDataList = list.getDataList();
			}
		}
		elf = me.getAttribute(FIELD_LIST_COLUMNS);
		if(elf != null) {
			String columns = elf.getText();
			// Integer.parseInt throws NumberFormatException on non-numeric text, so a malformed
			// columns attribute aborts parsing.
			mColumns = Integer.parseInt(columns);
		}
		ViewAttributeSet childAttribute = new ViewAttributeSet(attr.getDataResource(), mLayoutParser); 
		mChildTemplate = mLayoutParser.loadListTemplate(me, childAttribute, context);
		if(mChildTemplate == null) {
			throw new IllegalStateException("cannot load list's child view.");
		}
		LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The template's own margins are copied into its layout params so each cell keeps its
		// configured spacing inside the horizontal row.
		childLayoutParams.setMargins(mChildTemplate.mViewStyle.mMarginLeft, mChildTemplate.mViewStyle.mMarginTop,
										mChildTemplate.mViewStyle.mMarginRight, mChildTemplate.mViewStyle.mMarginBottom);
		mChildTemplate.setLayoutParameter(childLayoutParams);
		
		//列表可以配置列数，需要对数据List重新分割
		if(mDataList != null && mDataList.size() > 0 && mColumns > 0) {
			// Example: 7 items with 3 columns give 2 full rows here (items 0-2 and 3-5), then the
			// remainder of 1 becomes a third row holding item 6, so mTotalRows ends at 3.
			mTotalRows = mDataList.size() / mColumns; //完整的行数
			int i = 0 ;
			for(i = 0 ;i < mTotalRows ; i ++) {
				DataFieldUtil.DataList myDataList = new DataFieldUtil.DataList();
				for(int j = 0 ; j < mColumns ; j++ ) {
					myDataList.add(mDataList.get(i*mColumns + j));
				}				
				holderList.add(new ListDataHolder(myDataList));
			}
			int m = mDataList.size() % mColumns;
			if(m != 0) {
				DataFieldUtil.DataList myDataList = new DataFieldUtil.DataList();
				for(int n = 0; n < m ; n++) {
					// After the loop i equals the number of full rows, so i*mColumns is the index
					// of the first leftover item.
					myDataList.add(mDataList.get(i*mColumns + n));
				}
				holderList.add(new ListDataHolder(myDataList));
				mTotalRows++;
			}
		}
		
	}
	
	@Override
	public void measureRealSize(final int screenWidth, final int screenHeight) {
		// The footer is built here, as wide as the screen and 100 px high; createView relies on it
		// already existing.
		footer = getFooterView(mContext, screenWidth);
		int width = ViewPaserUtil.parseSizeToPix(screenWidth, mViewStyle.mWidth);
		int height = ViewPaserUtil.parseSizeToPix(screenHeight, mViewStyle.mHeight);

		// The template is measured against the list's size minus its padding.
		int childScreeenWidth = width - mViewStyle.mPaddingLeft - mViewStyle.mPaddingRight;
		int childScreeenHeight = height - mViewStyle.mPaddingTop - mViewStyle.mPaddingBottom;
		mChildTemplate.measureRealSize(childScreeenWidth, childScreeenHeight);

		setMeasureSize(ViewPaserUtil.getRealSize(width, mViewStyle.mWidth),
				ViewPaserUtil.getRealSize(height, mViewStyle.mHeight));
		
	}


	@Override
	public void createView(Context context, BaseGroup diyViewParent) {
	
		ListView mainView = new ListView(context);
		
		// The footer is added before the adapter is set, the order ListView requires on older
		// Android releases.
		mainView.addFooterView(footer);
		// The footer starts in its end-of-list state, with the spinner hidden and the end message
		// shown.
		showRequestMoreOverFooterView(context);
		mGenericAdapter = new NoUpdateAdapter(context, holderList);
		if (mGenericAdapter != null) {
			mainView.setAdapter(mGenericAdapter);
		}
		mainView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The list sits inside a horizontal scroll view with its scroll bar hidden; fillViewport
		// makes the list span at least the viewport width, and setContainerView receives both the
		// inner list and the outer wrapper.
		GenericHorizontalScrollView mHScrollview = new GenericHorizontalScrollView(context);
		mHScrollview.setHorizontalScrollBarEnabled(false);
		mHScrollview.setFillViewport(true);
		mHScrollview.addView(mainView); 
		setContainerView(mainView, mHScrollview);
	}

	@Override
	public void bindContentData(DataFieldUtil.Item data) {

	}
	
	private void showRequestMoreOverFooterView(Context context) {
		// Child 0 is the ProgressBar and child 1 the TextView, in the order getFooterView adds
		// them.
		footer.getChildAt(0).setVisibility(View.GONE);
		((TextView) footer.getChildAt(1)).setText("已到达最后一页!");
	}
	
	private void showRequestMoreFooterView(Context context) {
		footer.getChildAt(0).setVisibility(View.VISIBLE);
		((TextView) footer.getChildAt(1)).setText("正在加载请稍后...");
	}
	
	/* 模拟加载更多页面footer view */
	private LinearLayout footer;

	private LinearLayout getFooterView(Context context, int width) {
		AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(width, 100);
		LinearLayout mLinearLayout = new LinearLayout(context);
		// Orientation 0 is LinearLayout.HORIZONTAL, so the spinner and text sit side by side,
		// centered.
		mLinearLayout.setOrientation(0);
		mLinearLayout.setGravity(Gravity.CENTER);
		mLinearLayout.setLayoutParams(mLayoutParams);
		ProgressBar mProgressbar = new ProgressBar(context);
		TextView mTextView = new TextView(context);
		mTextView.setTextColor(Color.BLACK);
		mTextView.setText("加载更多");
		mTextView.setTextSize(18);
		mLinearLayout.addView(mProgressbar);
		mLinearLayout.addView(mTextView);
		return mLinearLayout;
	}
	
	/**
	 * Wraps one row's DataList; the adapter calls onCreateView to build its view, and onUpdateView
	 * does nothing, so a row's content is set only when its view is created.
	 */
	private class ListDataHolder extends DataHolder {
		public ListDataHolder(Object object) {
			super(object);
		}

		@Override
		public View onCreateView(Context context, int position, Object data) {
			DataFieldUtil.DataList myDataList = (DataFieldUtil.DataList)data;
			LinearLayout childLayout = new LinearLayout(context);
			childLayout.setGravity(Gravity.LEFT);
			childLayout.setOrientation(LinearLayout.HORIZONTAL);
			// The single shared template is rebound for each cell before getLayout is called with
			// a null parent, so each cell's view is produced right after its own item is bound.
			for (int i = 0 ;i<myDataList.getDataList().size(); i++) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				childLayout.setLayoutParams(layoutParams);
				
				mChildTemplate.bindData(myDataList.getDataList().get(i));
				// The global index is the row position times the column count plus the column,
				// e.g. row 2, column 1 with 3 columns gives 7, matching the item's place in
				// mDataList.
				mChildTemplate.bindIndex(position*mColumns + i);
				View childView = mChildTemplate.getLayout(context, null);
				childLayout.addView(childView);
			}
			return childLayout;
		}
		@Override
		public void onUpdateView(Context context, int position, View view, Object data) {
			
		}
	}

}
