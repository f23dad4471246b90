/*
 * Builds an image carousel from a data list named in the markup. parseStyleAttribute turns each
 * list item into a BannerInfo (image URL and caption) and an ActionEvent at the same index, and
 * parseViewProperties reads the auto-scroll switch and interval. createView then wraps a pager
 * over those lists in a layout with a row of indicator dots and a caption bar. The adapter, page
 * listener and scroll task all read the shared lists and previousPointEnale, so the lists must be
 * filled before createView runs. While the pager is attached to a window, a background scheduler
 * moves it to the next page every interval seconds and wraps to the first.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.garvezo.openx.parse.ActionEvent;
import com.garvezo.openx.parse.ViewPaserUtil;
import com.garvezo.openx.ui.view.GenericViewPager;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataFieldUtil.DataList;
import com.garvezo.openx.util.DataFieldUtil.Item;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ViewBanner extends BaseView {
	public static final String VIEW_TAG = "banner";
	
	public static final String FIELD_DATA_SOURCE = "datasource";
	/**
	 * Markup value "1" turns auto-scroll on, an empty value keeps it on, and any other text turns
	 * it off.
	 */
	public static final String FIELD_SWITCH = "isAuto";
	public static final String FIELD_INTERVAL = "interval";
	
	private Context mContext = null;
	/**
	 * Parallel to mActionList: index i in both lists comes from the same data item, and the
	 * adapter relies on that pairing.
	 */
	ArrayList<BannerInfo> mBannerList = new ArrayList<ViewBanner.BannerInfo>();  
	/**
	 * Index of the dot currently enabled; it starts at 0 to match the dot that createView enables.
	 */
	private int previousPointEnale=0;
	LinearLayout llPointGroup = null;
	TextView subjectText = null;
	ViewPager vp = null;
	/**
	 * Holds an unconverted size of 40 until createView replaces it with pixels; the dots are a
	 * quarter of it square.
	 */
	int BOTTOM_HEIGHT = 40;	
	List<DataFieldUtil.Item>	mDataList = null;
	List<ActionEvent>	mActionList = new ArrayList<ActionEvent>();
	private boolean mBannerSwitch = true;
	/**
	 * Seconds between automatic page advances, used both as the first delay and as the period.
	 */
	private int	mInterval = 5;
	/**
	 * Set when any item has a non-empty name; only then does the caption bar get a background
	 * drawable.
	 */
	private boolean isShowbottomIv = false;
	
	@Override
	public void parseStyleAttribute(Element me, ViewAttributeSet attribute_set,	Context context) {
		mViewStyle = new ViewStyle(attribute_set);
		Element elf = me.getAttribute(FIELD_DATA_SOURCE);
		// Without a datasource attribute the lists stay empty and the banner has no pages.
		if (elf == null) {
			return ;
		}
		String data = elf.getText();
		if(!TextUtils.isEmpty(data)){
			// A name that matches no list leaves the banner empty.
			DataList list = attribute_set.getDataResource().getList(data);
			if (list != null) {
				mDataList = list.getDataList();
			
				if (mDataList != null) {
					for (Item item : mDataList) {
						if(!TextUtils.isEmpty(item.getValue("name"))){
							isShowbottomIv = true;
						}
						BannerInfo bannerInfo = new BannerInfo(item.getValue("imageUrl"),item.getValue("name"));
						mBannerList.add(bannerInfo);
						// An action is added for every item, with an empty string when onclick is
						// missing, so this list keeps the same length as mBannerList.
						ActionEvent actionEvent = new ActionEvent(context,TextUtils.isEmpty(item.getValue("onclick")) ? 
									"" : item.getValue("onclick"),attribute_set.getDataResource(),attribute_set.getLayoutParser());
						mActionList.add(actionEvent);
					}
				}
			}
		}
	}
	
	@Override
	public void parseViewProperties(Element me, ViewAttributeSet attribute_set,	Context context) {
		super.parseViewProperties(me, attribute_set, context);
		Element elf = me.getAttribute(FIELD_SWITCH);
		if(elf != null){
			String  mSwitch = elf.getText();
			// For example "1" gives true, "0" gives false, and "" gives true.
			mBannerSwitch = TextUtils.isEmpty(mSwitch) ? true : mSwitch.equals("1") ;
		}
		elf = me.getAttribute(FIELD_INTERVAL);
		if (elf != null) {
			String interval = elf.getText();
			// An empty value falls back to 5 seconds.
			mInterval = TextUtils.isEmpty(interval) ? 5 :Integer.parseInt(interval);
		}
	}

	@Override
	public void createView(Context context, BaseGroup parent) {		
		try {
			mContext = context;
			// If this returns 80 px, each dot is 20 by 20 px and the bottom bar is 80 px high.
			BOTTOM_HEIGHT = ViewPaserUtil.parseSizeToPix(BOTTOM_HEIGHT);
			
			llPointGroup = new LinearLayout(mContext);
			// One dot per banner, all disabled at first; the enabled state marks the current page.
			for(int i=0;i<mBannerList.size();i++){  
				View point = new View(mContext);
				point.setBackgroundResource(ResourcesUtil.getDrawableId("point_background"));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BOTTOM_HEIGHT/4, BOTTOM_HEIGHT/4);
				layoutParams.leftMargin =ViewPaserUtil.parseSizeToPix(4);
				point.setLayoutParams(layoutParams);
				point.setEnabled(false);
				llPointGroup.addView(point);
			}
			
			RelativeLayout rl = new RelativeLayout(mContext);
			vp = new AutoScrollBanner(mContext);
			vp.setAdapter(new BannerAdapter());
			LayoutParams rl_layout_params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			rl.addView(vp, rl_layout_params);
			// The listener keeps the dots and the caption in step with the selected page.
			vp.setOnPageChangeListener(new BannerListener());
			
			RelativeLayout bottomLayout = new RelativeLayout(mContext);
			if(isShowbottomIv){
				bottomLayout.setBackgroundDrawable(ResourcesUtil.getDrawable("generic_banner_text_bg"));
			}
			bottomLayout.setGravity(Gravity.BOTTOM);
			bottomLayout.setPadding(0, 0, 0, ViewPaserUtil.parseSizeToPix(5));
			LayoutParams bottomPrams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			bottomPrams.rightMargin = ViewPaserUtil.parseSizeToPix(10);
			 bottomPrams.topMargin = ViewPaserUtil.parseSizeToPix(10);
			bottomPrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 bottomPrams.addRule(RelativeLayout.CENTER_VERTICAL);
			bottomLayout.addView(llPointGroup, bottomPrams);
			
			subjectText = new TextView(mContext);
			subjectText.setTextColor(Color.WHITE);
			subjectText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			subjectText.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);
			bottomLayout.addView(subjectText,params);
			
			// The bar spans the full width and sits at the bottom, over the pager.
			LayoutParams rll_layout_params = new LayoutParams(LayoutParams.MATCH_PARENT,BOTTOM_HEIGHT);
			rll_layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rl.addView(bottomLayout,rll_layout_params);
			
			vp.setCurrentItem(0);
			// Dot 0 is enabled directly so the indicator matches page 0 before any page-change
			// callback arrives.
			if(llPointGroup.getChildCount() > 0){
				 llPointGroup.getChildAt(0).setEnabled(true);
			 }
			setContainerView(rl, rl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pager subclass that ties the auto-scroll timer to window attachment, so it advances only
	 * while shown.
	 */
	private class AutoScrollBanner extends GenericViewPager {
		ScheduledExecutorService mScheduledExecutorService = null;
		public AutoScrollBanner(Context context) {
			super(context);
		}

		public AutoScrollBanner(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected	void		onAttachedToWindow() {
			super.onAttachedToWindow();
			// When auto-scroll is off, no timer is started.
			if( mBannerSwitch){
				// Shutting down an earlier executor first keeps one timer per pager across
				// repeated attaches.
				if( mScheduledExecutorService != null){
					mScheduledExecutorService.shutdownNow();
					mScheduledExecutorService = null;
				}
				mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
				// With an interval of 5, the first advance comes 5 s after attach and then one
				// every 5 s.
				mScheduledExecutorService.scheduleAtFixedRate(new ScrollTask(this), mInterval, mInterval, TimeUnit.SECONDS);
			}
		}

		@Override
		protected	void		onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Stopping here keeps the timer from advancing a pager that is no longer on screen.
			if( mScheduledExecutorService != null){
				mScheduledExecutorService.shutdownNow();
				mScheduledExecutorService = null;
			}
		}
		
		private	class	ScrollTask implements Runnable {
			AutoScrollBanner mBanner = null;
			private ScrollTask(AutoScrollBanner banner) {
				mBanner = banner;
			}

			@Override
			public void run() {
				final int id = mBanner.getCurrentItem();
				int childCount = mBanner.getAdapter().getCount();
				if( childCount > 0){
					// With 3 pages and index 2, (2+1)%3 = 0, so the pager wraps back to the first
					// page.
					final	int	nextId = (id+1)%childCount;
					// The page change is posted to the pager's UI thread because the task runs on
					// the scheduler thread.
					AutoScrollBanner.this.post(new Runnable() {
						
						@Override
						public void run() {
							mBanner.setCurrentItem(nextId, true);
							
						}
					});
				}
			}
		}
	}
	
	/**
	 * One page per BannerInfo; each page is a single ImageView.
	 */
	private class BannerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mBannerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object ;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ScaleType.FIT_XY);
			// The placeholder shows until the loader sets the downloaded image.
			imageView.setImageResource(ResourcesUtil.getDrawableId("default_icon"));
			ImageLoaderUtil.getInstance().loadImage(mBannerList.get(position).getPicUrl(),imageView,
					ImageLoaderUtil.createRoundedDisplayImageOptions(mViewStyle.border_radius));
			container.addView(imageView);
			
			// The action built from the same data item is bound to this page's index and attached
			// to the image.
			mActionList.get(position).bindIndex(position);
			imageView.setTag(mId);
			mActionList.get(position).attachActionEvent(imageView);
			return imageView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Discarded pages are removed; a page that comes back is rebuilt and its image loaded
			// again.
			container.removeView((View)object);
		}
	}
	
	/**
	 * 广告页面切换监听类
	 */
	private class BannerListener  implements OnPageChangeListener{

		// 页面状态发生改变的时候回调的方法
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		// 页面在滚动过程中的一些操作
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		}

		// 页面被选中的时候回调的方法 ,position代表的是被选中页面的索引位置
		@Override
		public void onPageSelected(int position) {
			// Guards the modulo below, which would divide by zero on an empty list.
			if(mBannerList.size() == 0){
				return ;
			}
			// Keeps the index inside the dot row; with the adapter count equal to the list size it
			// is already in range.
			position = position % mBannerList.size();
			// 把前一个点置为未选中状态
			llPointGroup.getChildAt(previousPointEnale).setEnabled(false);
			// 把当前的点置为选中状态
			llPointGroup.getChildAt(position).setEnabled(true);
			// 把当前的点的位置赋值给变量previousPointEnale
			previousPointEnale = position;
			
			// Caption is one line, at most 19 ems wide, cut with an ellipsis at the end.
			subjectText.setSingleLine();
			subjectText.setMaxEms(19);
			subjectText.setEllipsize(TruncateAt.END);
			subjectText.setText(mBannerList.get(position).getSubject());
		}
	}
	
	/**
	 * Content is fixed at parse time, so bound data is ignored.
	 */
	@Override
	public void bindContentData(Item data) {
	}
	
	private class BannerInfo implements Cloneable{
		String	mPicUrl = null;
		String subject = null;
		
		public BannerInfo(String picUrl,String subject) {
			mPicUrl = picUrl;
			this.subject = subject;
		}
		
		public String getSubject() {
			return subject;
		}

		public String getPicUrl(){
			return mPicUrl;
		}
		
		@Override
		protected Object clone() throws CloneNotSupportedException {
			// super.clone copies references; non-empty strings are then re-created, and null or
			// empty ones are kept as they are.
			BannerInfo info = (BannerInfo) super.clone();
			if (! TextUtils.isEmpty(mPicUrl)){
				info.mPicUrl = new String(mPicUrl);
			}
			if (! TextUtils.isEmpty(subject)){
				info.subject = new String(subject);
			}
			return info;
		}
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// The copy gets its own banner and action lists filled with cloned elements, so changing
		// its lists leaves the original's untouched; other fields stay as super.clone leaves them.
		ViewBanner viewBanner = (ViewBanner) super.clone();
		ArrayList<ViewBanner.BannerInfo> bannerList = new ArrayList<ViewBanner.BannerInfo>();
		for (BannerInfo bannerInfo : mBannerList) {
			bannerList.add((BannerInfo) bannerInfo.clone());
		}
		viewBanner.mBannerList = bannerList;
			
		List<ActionEvent> tempList = new ArrayList<ActionEvent>();
		for (ActionEvent actionEvent : mActionList) {
			tempList.add((ActionEvent) actionEvent.clone());
		}
		viewBanner.mActionList = tempList;
		
		return viewBanner;
	}
}
