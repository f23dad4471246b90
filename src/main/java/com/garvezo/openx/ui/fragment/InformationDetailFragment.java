/*
 * Shows one information article full-screen, without the activity title bar. The content id is
 * read from the Action handed to the fragment, and a centred loading view is shown while
 * InformationDetailLoader fetches the article. On success the detail layout replaces the loading
 * view, gets its title, name, time and comment, and has its body built from the item list: type
 * "1" items become text views and type "2" items become images sized to the screen. A failed or
 * empty load shows the failed view instead.
 */
package com.garvezo.openx.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;

import com.garvezo.openx.bean.InformationInfo;
import com.garvezo.openx.bean.InformationItem;
import com.garvezo.openx.loader.InformationDetailLoader;
import com.garvezo.openx.parse.ViewPaserUtil;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class InformationDetailFragment extends BaseFragment{
	
	/**
	 * Values of InformationItem.type that addContent handles; other types are skipped.
	 */
	public static final String TEXT = "1";
	public static final String IMAGE = "2";
	
	/**
	 * Default that onCreateView always replaces with the Action's "contentid".
	 */
	private String contentId = "300001";
	/**
	 * Used as the loader id for the single detail load.
	 */
	private int pageIndex = 0;
	
	private List<InformationItem> mItems = new ArrayList<InformationItem>();
	
	/** 包含loading ， failed 的view， 主要根据布局变化 */
	private RelativeLayout wrapper;
	/** 咪咕岳乐详情布局 */
	private View wholeView;
	
	private TextView mInformationTitle;
	private TextView mInformationName;
	private TextView mInformationTime;
	private LinearLayout mInfoImgTv;
	private TextView mInfoComment;
	private LinearLayout mInfoBack;
	
	private List<DataFieldUtil.Item> mDataList = null;
	
	
			

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//不要标题栏
		((GenericActivity)getActivity()).showTitleBar(false);
		
		//获取数据
		Action action = (Action) getSerializable();
		// Expects getSerializable to return an Action whose data is a DataFieldUtil.Item.
		contentId = ((DataFieldUtil.Item) action.getData()).getValue("contentid");
		
		// The wrapper holds one child at a time: loading view, failed view, or the detail layout.
		wrapper = new RelativeLayout(getActivity());
		wrapper.setGravity(Gravity.CENTER);
		wrapper.addView(createLoadingView());
		// Inflated without a parent and attached to the wrapper only once data has arrived.
		wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_detail_information"), null);
		initView();
		loadData(pageIndex);
		
		return wrapper;
	}
	
	private void initView(){
		mInformationTitle = (TextView) wholeView.findViewById(ResourcesUtil.getId("information_title"));
		mInformationName = (TextView) wholeView.findViewById(ResourcesUtil.getId("information_name"));
		mInformationTime = (TextView) wholeView.findViewById(ResourcesUtil.getId("information_time"));
		mInfoImgTv = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("information_img_tv"));
		mInfoComment = (TextView) wholeView.findViewById(ResourcesUtil.getId("info_comment"));
		mInfoBack = (LinearLayout)wholeView.findViewById(ResourcesUtil.getId("info_back"));
		mInfoBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	
	/** 加载数据 */
	private void loadData(int t){
		
		// initLoader with a fixed id means a loader already present under that id is reused rather
		// than created again.
		getLoaderManager().initLoader(t, null, new BaseLoaderCallbacks<InformationInfo>() {

			@Override
			public Loader<LoaderResult<InformationInfo>> onCreateLoader(int arg0,
					Bundle arg1) {
				return new InformationDetailLoader(getActivity(), contentId);
			}

			@Override
			protected void onLoadFailure(
					Loader<LoaderResult<InformationInfo>> loader,
					Exception ex, boolean b) {
				wrapper.removeAllViews();
				wrapper.addView(createFailedView());
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<InformationInfo>> loader,
					InformationInfo informationInfo, boolean b) {
				
				// A null article goes down the failure path and shows the failed view.
				if (informationInfo == null) {
					onLoadFailure(loader, null, b);
					return;
				}
				
				initInformationContent(informationInfo);
				
				wholeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				wrapper.removeAllViews();
				wrapper.addView(wholeView);
				// Centred gravity suits the loading and failed views, but the detail page must
				// start at the top-left.
				wrapper.setGravity(Gravity.LEFT | Gravity.TOP);
				
			}
			
		});			
		
	}
	
	
	
	/** 初始化数据内容 */
	private void initInformationContent(InformationInfo informationInfo){
		mInformationTitle.setText(informationInfo.getTitle());
		mInformationName.setText(informationInfo.getName());
		mInformationTime.setText(informationInfo.getTime());
		mInfoComment.setText(informationInfo.getmComment());
		
		// The list is then replaced by the article's own list, which addContent walks.
		mItems.clear();
		mItems = informationInfo.getmInfoList();
		
		addContent(getActivity(), mInfoImgTv);
	}
	
	/** 添加内容 */
	private void addContent(Context context, ViewGroup root){
		// An empty list adds nothing, leaving the body container empty.
		if(!mItems.isEmpty()){
			for(InformationItem item : mItems){
				if(TEXT.equals(item.type)){
					root.addView(getTextView(context, item.content));
				}else if(IMAGE.equals(item.type)){
					root.addView(getImageView(context, item.content));
				}
			}
		}
		
	}
	
	/**
	 * Each text block uses 16dp grey text with 3 extra spacing and 20 top margin, converted by
	 * ViewPaserUtil.parseSizeToPix.
	 */
	private TextView getTextView(Context context, String text){
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setTextColor(Color.parseColor("#585858"));
		tv.setLineSpacing(ViewPaserUtil.parseSizeToPix(3), 1.0f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = ViewPaserUtil.parseSizeToPix(20);
		tv.setLayoutParams(params);
		return tv;
	}
	
	/** 底部占位的空白view */
	private TextView getBottom(Context context){
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setTextColor(Color.WHITE);
		tv.setLineSpacing(ViewPaserUtil.parseSizeToPix(3), 1.0f);
		int height = ViewPaserUtil.parseSizeToPix(100);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
		params.topMargin = ViewPaserUtil.parseSizeToPix(10);
		tv.setLayoutParams(params);
		return tv;
	}
	
	@SuppressWarnings("deprecation")
	private ImageView getImageView(Context context, String url){
		final ImageView image = new ImageView(context);
		// FIT_XY stretches the bitmap into the bounds set on load, so the height computed below
		// sets the shown aspect.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// The height starts as wrap_content and is replaced once the bitmap is loaded.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = ViewPaserUtil.parseSizeToPix(20);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		image.setLayoutParams(params);
		DisplayImageOptions options = ImageLoaderUtil.getInstance().getDefaultDisplayImageOption();
		ImageLoader.getInstance().displayImage(url, image, options, new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				
				// Scale is screen width over bitmap width, capped at 3: a 540px-wide image on a
				// 1080px screen gives 2, while a 200px-wide one gives 5.4 and is capped to 3.
				float s = (float)(ViewPaserUtil.SCREEN_WIDTH / (float)width);
				if(s > 3.0f){
					s = 3.0f;
				}
				
				// Only the height is scaled, since the width already matches the parent; a
				// 300px-high bitmap at scale 2 becomes 600.
				height = (int) (height * s);
				
				// The params set in getImageView are still attached, so the cast to
				// LinearLayout.LayoutParams holds.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
				params.height = height;
				
				image.setLayoutParams(params);
				
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
		return image;
	}

}
