/*
 * Builds a swipeable, paged view for the "page" element, with pages driven by a navigator. The
 * element's own markup is inflated as page 0. Other pages are requested from the navigator the
 * first time they are shown, and their content comes back through parsePageContent as either a
 * parsed layout or a fragment. setNavigator sizes the per-page arrays from the navigator's item
 * count and takes one prepared container per page from the layout parser. mViewArray holds each
 * page's content, while mContainers holds the shells whose mainContainer receives that content and
 * whose loading and fail views show its state. createView and setNavigator may run in either
 * order, and whichever runs second fills page 0.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvezo.openx.parse.BaseInterface;
import com.garvezo.openx.parse.DataResource;
import com.garvezo.openx.parse.LayoutParser;
import com.garvezo.openx.parse.ViewPaserUtil;
import com.garvezo.openx.ui.view.GenericViewPager;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.Random;

public class ViewContentPager extends BaseGroup implements BaseInterface.PageSwitcherInterface{

	public static final String TAG = "page";
	/**
	 * Adds an expandHeight length attribute (default 0), which measureRealSize adds to the height
	 * given to the pager and its pages.
	 */
	private class PageStyle extends ViewStyle{
		
		final static String EXPAND_HEIGHT = "expandHeight";

		int mExpandHeight = 0;
		public PageStyle(ViewAttributeSet attr) {
			super(attr);
			mExpandHeight = attr.getLengthAttribute(EXPAND_HEIGHT, 0);
		}
		
	}
	
	/**
	 * Each page's view is its prepared container itself, so isViewFromObject can compare
	 * identities.
	 */
	private class ContentPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			
			// Without a navigator there is a single page; a navigator reporting 3 items gives 3
			// pages.
			return mNavigatorInterface != null ? mNavigatorInterface.getItemSize() : 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = null;
			// Both checks are needed before requesting: a fragment page may not have attached
			// views yet, but its recorded fragment in mViewArray still stops a second request.
			// mViewArray is only allocated by setNavigator, so mNavigatorInterface is set whenever
			// the request runs.
			if(mContainers != null && mContainers[position] != null){
				
				// request the page content the first time the page is shown
				if(!hasAddedContent(position) && mViewArray != null && mViewArray[position] == null){
					mNavigatorInterface.requestNavigatorContent(position);
				}
				
				// destroyItem only detaches the container, so the content loaded into it survives
				// paging away and is reattached here.
				container.addView(mContainers[position]);
				view = mContainers[position];
			}
			return view;
		}
		
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(mContainers != null && mContainers[position] != null){
				container.removeView(mContainers[position]);
			}
		};
	}
	
	ContentPagerAdapter mAdapter;
	/**
	 * Per-page content, either a BaseView or a Fragment; a slot stays null until that page is
	 * loaded.
	 */
	Object [] mViewArray = null;
	/**
	 * Per-page shell views; each must contain refreshContentBtn, loadFailView, loadingView and
	 * mainContainer.
	 */
	View [] mContainers = null;
	/**
	 * Both the lower bound and the span of the random ids returned by getTempViewId.
	 */
	public static int ID_START = 100000;
	/**
	 * Content inflated from this element in parseStyleAttribute; it becomes page 0.
	 */
	BaseView mCurrentBaseView = null;
	BaseInterface.NavigatorInterface mNavigatorInterface = null;

	@Override
	public void parseStyleAttribute(Element root, ViewAttributeSet attr,
			Context context) {
		mViewStyle = new PageStyle(attr);
		// The element is retagged as div and its viewId blanked before being inflated again, so
		// page 0 is built from the same markup under a different tag and without this view's id.
		root.setTag("div");
		Element viewId = root.getAttribute("viewId");
		if(viewId != null){
			viewId.setText("");
		}
		BaseView baseView = LayoutParser.inflateViewBases(root, attr, context);
		ViewGroup.MarginLayoutParams layoutParameter = generateLayoutParameter(baseView);
		baseView.setLayoutParameter(layoutParameter);
		mCurrentBaseView = baseView;
	}

	@Override
	public void createView(Context context, BaseGroup root) {
		GenericViewPager mPager = new GenericViewPager(context );
		mPager.setBackgroundColor(Color.YELLOW);
		// Fills page 0 only when setNavigator already ran; otherwise setNavigator does it later,
		// and the state call below returns without effect.
		if(mCurrentBaseView != null && mContainers != null){
			View layout = mCurrentBaseView.getLayout(mContainers[0].getContext(), null);
			addContent(0, layout);
		}
		setContentPageState(0, 2);
		
		mAdapter = new ContentPagerAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);
		setContainerView(mPager, mPager);
	}
	
	
	@Override
	public ViewGroup.MarginLayoutParams generateLayoutParameter(BaseView view) {
		// Every page's content gets wrap-content FrameLayout params.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return params;
	}

	@Override
	public void bindContentData(DataFieldUtil.Item resource) {
		
	}


	@Override
	public void measureRealSize(int container_width, int container_height) {
		int w = ViewPaserUtil.parseSizeToPix(container_width, mViewStyle.mWidth);
		int h = ViewPaserUtil.parseSizeToPix(container_height, mViewStyle.mHeight);
		
		// Pages are measured against the expanded height; a resolved height of 600 with
		// expandHeight 40 gives pages 640. Fragment pages fail the instanceof check and are not
		// measured.
		h += ((PageStyle)mViewStyle).mExpandHeight;
		if(mViewArray != null){
			for(int i = 0 ; i < mViewArray.length; i++){
				
				if(mViewArray[i] instanceof BaseView){
					ViewGroup.MarginLayoutParams layoutParameter = generateLayoutParameter((BaseView) mViewArray[i]);
					((BaseView) mViewArray[i]).setLayoutParameter(layoutParameter);
					((BaseView) mViewArray[i]).measureRealSize(w, h);
				}
				
			}
		}
		
		// The pager's own measured height also includes expandHeight.
		setMeasureSize(ViewPaserUtil.getRealSize(w, mViewStyle.mWidth), ViewPaserUtil.getRealSize(h, mViewStyle.mHeight));
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
		
		if(mViewArray != null){
			for(int i=0;i<mViewArray.length;i++){
			
				// Layout requests are passed on only to BaseView pages.
				if(mViewArray[i] instanceof BaseView){
					((BaseView) mViewArray[i]).requestLayout();
				}
			}
		}
	}

	@Override
	public BaseView findViewByID(int id) {
		// Matches only this view's own id (-1 meaning none); page content is not searched.
		if (-1 == mId || mId != id) {
			return null;
		}
		return this;
	}

	@Override
	public void prepareViewLinked(BaseView obj) {
		// Links only the page-0 content, whatever object is passed in.
		mCurrentBaseView.prepareViewLinked(mCurrentBaseView);
	}

	@Override
	public void setCurrentPage(int position) {
		// Before setNavigator, mContainers is null and every request is ignored. The cast relies
		// on the container view being the pager set in createView.
		if(mContainers == null || position < 0 || position >= mContainers.length){
			return;
		}
		
		((ViewPager)mContainerView).setCurrentItem(position);
		
	}

	@Override
	public void setNavigator(BaseInterface.NavigatorInterface navi, BaseView base) {
		mNavigatorInterface = navi;
		assert(mNavigatorInterface != null);
		assert(mNavigatorInterface.getItemSize() > 0);
		
		// Registering lets the navigator switch pages and deliver content back through this
		// object.
		mNavigatorInterface.setPageSwitchInterface(this);
		// The pager was built before any container existed, so createView could not fill page 0.
		boolean pageZeroPending = mContainerView != null && mContainers == null;
		
		int size = mNavigatorInterface.getItemSize();
		mViewArray = new Object[size];
		// Slot 0 always holds the inline content; other slots stay null until loaded.
		mViewArray[0] = mCurrentBaseView;
		
		mContainers = new View[size];
		View[] views = mLayoutParser.createPreparedView(size);
		// Containers are wired only if the parser returns exactly one view per page; otherwise
		// every slot stays null and instantiateItem yields no page views.
		if(views != null && views.length == size){
			for(int i = 0 ; i < size; i++){
				mContainers[i] = views[i];

				ViewGroup step_content = (ViewGroup)mContainers[i];
				View vi = step_content.findViewById(ResourcesUtil.getId("refreshContentBtn"));
				// The tag carries the page index, so the click handler re-requests exactly that
				// page.
				vi.setTag(new Integer(i));
				vi.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Integer n = (Integer) v.getTag();
						
						if(mNavigatorInterface != null){
							mNavigatorInterface.requestNavigatorContent((int)n);
						}
						
					}
					
				});
			}
		}
		
		if(mAdapter != null){
			if(pageZeroPending && mCurrentBaseView != null && mContainers[0] != null){
				View layout = mCurrentBaseView.getLayout(mContainers[0].getContext(), null);
				addContent(0, layout);
				setContentPageState(0, 2);
			}
			// Makes the pager re-read getCount, now taken from the navigator's item count.
			mAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void parsePageContent(int position, Element root,
			DataResource resource, Fragment fragment, Fragment parent) {
		// Ignored until both createView and setNavigator have run, and for positions beyond the
		// page count.
		if(mContainerView == null || mViewArray == null || mViewArray.length <= position){
			return;
		}
		
		if(fragment != null){
			addFragment(position, fragment, parent);
		}else{
			// The page's data is merged into the parser's shared resource before parsing, so its
			// attributes resolve against the combined data.
			mLayoutParser.mergeDataResource(resource);
			ViewAttributeSet attr = new ViewAttributeSet(mLayoutParser.getDataResource(), mLayoutParser);
			
			BaseView base = mLayoutParser.loadPageContent(root, attr, mContainerView.getContext());
			ViewGroup.MarginLayoutParams layoutParameter = generateLayoutParameter(base);
			base.setLayoutParameter(layoutParameter);
			// Measured against the pager's last measured size, which includes expandHeight.
			base.measureRealSize(getMeasuredWidth(), getMeasureHeight());
			base.prepareViewLinked(base);
			
			mViewArray[position] = base;
			
			if(mContainers != null && mContainers[position] != null){
				View layout = base.getLayout(mContainerView.getContext(), null);
				addContent(position, layout);
				// Status 2 hides both the loading and fail indicators.
				setContentPageState(position, 2);
			}
			
		}
	}

	@Override
	public void setContentPageState(int index, int status) {
		if(mContainers == null || index < 0 || index >= mContainers.length){
			return;
		}
		
		View view = mContainers[index];
		setPageContentState(view, status);
		
	}
	
	@Override
	public boolean checkPositionPage(int position) {
		// True means the page needs no loading, either because no navigator is set or because its
		// content exists. Position is not range-checked.
		if(mViewArray == null || mViewArray[position] != null){
			return true;
		}else{
			return false;
		}
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if(mNavigatorInterface != null){
				mNavigatorInterface.onNavigatorChange(arg0);
			}
		}
		
	};

	// status: 1 = load failed, 2 = loaded, anything else = loading
	private void setPageContentState(View view, int status){
		if(view != null){
			View loadFailView = (View) view.findViewById(ResourcesUtil.getId("loadFailView"));
			View loadingView = (View) view.findViewById(ResourcesUtil.getId("loadingView"));
			if(status == 1){
				loadFailView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			}else if(status == 2){
				loadFailView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}else{
				loadingView.setVisibility(View.VISIBLE);
				loadFailView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any failure, such as a null container, is treated as no content.
	 */
	private boolean hasAddedContent(int position){
		try{
			ViewGroup step_content = (ViewGroup)mContainers[position];
			ViewGroup content = (ViewGroup)step_content.findViewById(ResourcesUtil.getId("mainContainer"));
			if(content != null && content.getChildCount() > 0){
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Appends without clearing, so a page whose mainContainer is already filled gains a second
	 * child.
	 */
	private void addContent(int position, View layout){
		ViewGroup step_content = (ViewGroup)mContainers[position];
		ViewGroup content = (ViewGroup)step_content.findViewById(ResourcesUtil.getId("mainContainer"));
		content.addView(layout);
	}
	
	private void addFragment(int position, Fragment fragment, Fragment parent){
		
		if(mContainers == null || mContainers[position] == null){
			return;
		}
		
		ViewGroup step_content = (ViewGroup)mContainers[position];
		ViewGroup content = (ViewGroup)step_content.findViewById(ResourcesUtil.getId("mainContainer"));
		// Every prepared container's mainContainer shares one resource id. It gets a random id
		// here because the transaction below finds its target by id.
		content.setId(getTempViewId());
		content.removeAllViews();
		FragmentTransaction transaction;
		// Without a parent fragment, the pager's context must be a FragmentActivity.
		if(parent == null){
			transaction = ((FragmentActivity)mContainerView.getContext()).getSupportFragmentManager().beginTransaction();
		}else{
			transaction = parent.getChildFragmentManager().beginTransaction();
		}
		transaction.replace(content.getId(), fragment).commit();
		// Recording the fragment makes checkPositionPage true and stops instantiateItem from
		// requesting the page again.
		mViewArray[position] = fragment;
		setContentPageState(position, 2);
	}
	
	private int getTempViewId(){
		
		// With ID_START at 100000, this yields an id from 100000 to 199999.
		return new Random().nextInt(ID_START) + ID_START;
	}

}
