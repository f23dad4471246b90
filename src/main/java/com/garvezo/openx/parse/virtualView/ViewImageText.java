/*
 * Renders the "pictext" element as a vertically scrolling article built from a data list. In each
 * item, pictextType chooses text, image or video, and pictextContent holds the text or the URL.
 * parseStyleAttribute reads the list once into mItems and registers a state listener with the
 * layout parser. createView then turns the items, in order, into child views and adds a blank
 * spacer at the end. Each video item gets a VideoController kept in mVideoControllers, and the
 * parser's pause, resume and configuration events are passed to all of them. bindContentData does
 * nothing, so the content is fixed at parse time.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalravik.plugin.video.VideoController;
import com.dalravik.plugin.video.VideoInfo;
import com.garvezo.openx.parse.StateChangeListener;
import com.garvezo.openx.parse.ViewPaserUtil;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ViewImageText extends BaseView {
	
	public static final String VIEW_TAG = "pictext";
	public static final String FIELD_DATA_SOURCE = "datasource";
	/**
	 * Item type codes are compared as strings; any other value makes addContent skip the item.
	 */
	public static final String TEXT = "1";
	public static final String IMAGE = "2";
	public static final String VIDEO = "3";
	
	public class ImgTextItem{
		public String type;
		public String content;
		
		public ImgTextItem(String type, String content){
			this.type = type;
			this.content = content;
		}
	}
	
	List<DataFieldUtil.Item> mDataList = null;
	
	/**
	 * Rebuilt from mDataList on each parse; cleared first so items do not repeat.
	 */
	List<ImgTextItem> mItems = new ArrayList<ImgTextItem>();
	/**
	 * One controller for each video view built by getVideoView, kept so lifecycle events can reach
	 * them.
	 */
	List<VideoController> mVideoControllers = new ArrayList<VideoController>();
	
	@Override
	public void parseStyleAttribute(Element root, ViewAttributeSet attr, Context context) {
		mViewStyle = new ViewStyle(attr);
		
		// Registered even when there is no datasource, so lifecycle events always reach this view.
		attr.getLayoutParser().registerStateChangeListener(mStateChangeListener);
		Element elf = root.getAttribute(FIELD_DATA_SOURCE);
		if (elf != null) {
			String dataId = elf.getText();
			// A missing, empty or unknown datasource leaves mItems empty, and then only the spacer
			// is shown.
			if (!TextUtils.isEmpty(dataId)) {
				DataFieldUtil.DataList dataList = attr.getDataResource().getList(dataId);
				if (dataList != null) {
					mDataList = dataList.getDataList();
					
					if (mDataList != null) {
						mItems.clear();
						for (DataFieldUtil.Item item : mDataList) {
							ImgTextItem imgText = new ImgTextItem(item.getValue("pictextType"),
										item.getValue("pictextContent"));
							mItems.add(imgText);
						}
					}
				}
			}
		}
		
	}

	@Override
	public void createView(Context context, BaseGroup root) {
		LinearLayout content;
		
		ScrollView scrollContent = new ScrollView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		scrollContent.setLayoutParams(params);
		
		content = new LinearLayout(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The same padding of parseSizeToPix(10) is applied on all four sides.
		int padding = ViewPaserUtil.parseSizeToPix(10);
		content.setPadding(padding, padding, padding, padding);
		
		content.setLayoutParams(params);
		content.setOrientation(LinearLayout.VERTICAL);
		
		addContent(context, content);
		
		// The spacer is added after all items so it always sits at the bottom.
		content.addView(getBottom(context));
		
		scrollContent.addView(content);
		
		setContainerView(scrollContent, scrollContent);
	}
	
	private void addContent(Context context, ViewGroup content) {
		if (!mItems.isEmpty()) {
				for (ImgTextItem item : mItems) {
					// Putting the constant first means a null pictextType is skipped instead of
					// throwing.
					if (TEXT.equals(item.type)) {
						content.addView(getTextView(context, item.content));
					} else if (IMAGE.equals(item.type)) {
						content.addView(getImageView(context, item.content));
					} else if (VIDEO.equals(item.type)) {
						content.addView(getVideoView(context, item.content));
					}
				}
		}
	}
	
	private TextView getTextView(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		// Text items use gray text at 16dip, with parseSizeToPix(3) of extra line spacing.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setTextColor(Color.GRAY);
		tv.setLineSpacing(ViewPaserUtil.parseSizeToPix(3), 1f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = ViewPaserUtil.parseSizeToPix(10);
		tv.setLayoutParams(params);
		return tv;
	}
	
	// empty spacer at the end of the content
	private TextView getBottom(Context context) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setTextColor(Color.WHITE);
		tv.setLineSpacing(ViewPaserUtil.parseSizeToPix(3), 1f);
		// The spacer has no text and a fixed height of parseSizeToPix(100).
		int h = ViewPaserUtil.parseSizeToPix(100);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, h);
		params.topMargin = ViewPaserUtil.parseSizeToPix(10);
		tv.setLayoutParams(params);
		return tv;
	}
	
	private ImageView getImageView(Context context, String url) {
		final ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// Full width and wrap-content height at first; the load listener sets the final height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = ViewPaserUtil.parseSizeToPix(10);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		image.setLayoutParams(params);
		DisplayImageOptions options = ImageLoaderUtil.getInstance().getDefaultDisplayImageOption();
		ImageLoader.getInstance().displayImage(url, image, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bitmap) {
				// scale the height to the screen width, at most 3x
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();	
				// For a screen width of 1080, a 540x300 bitmap gives s = 2 and a height of 600,
				// while a 200x100 bitmap gives s = 5.4, capped to 3, for a height of 300. h *= s
				// truncates to an int.
				float s  = ((float)ViewPaserUtil.SCREEN_WIDTH) / w;
				if(s > 3.0f){
					s = 3.0f;
				}
				h *= s;
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
				params.height = h;
				image.setLayoutParams(params);
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		
		return image;
	}

	@Override
	public void bindContentData(DataFieldUtil.Item resource) {
	}
	
	private View getVideoView(Context context, String url){
		
		LinearLayout contenter = new LinearLayout(context);
		// A full-width 16:9 box computed with integer division; for a width of 1080 this is 1080 *
		// 9 / 16 = 607.
		contenter.setLayoutParams(new LinearLayout.LayoutParams(ViewPaserUtil.SCREEN_WIDTH,
				ViewPaserUtil.SCREEN_WIDTH * 9/16));
		
		View wholeView =  VideoController.createVideoViewContainer(context);
		
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.videoUrl = url;
		VideoController vc = new VideoController(context, videoInfo, wholeView);
		mVideoControllers.add(vc);
		
		contenter.addView(wholeView);
		// The container is tagged with its controller and the video view with its container, so
		// the controller can be reached from either view.
		wholeView.setTag(contenter);
		contenter.setTag(vc);
		return contenter;
	}
	
	/**
	 * Resumes every video controller built so far.
	 */
	public void onResume(){
		if(!mVideoControllers.isEmpty()){
			for(VideoController controller : mVideoControllers){
				controller.onResume();
			}
		}
	}
	
	/**
	 * Pauses every video controller built so far.
	 */
	public void onPause(){
		if(!mVideoControllers.isEmpty()){
			for(VideoController controller : mVideoControllers){
				controller.onPause();
			}
		}
	}
	
	public void onConfigurationChanged(Configuration config){
		if(!mVideoControllers.isEmpty()){
			for(VideoController controller : mVideoControllers){
				// The Configuration argument is not read; every controller receives true.
				controller.onConfigurationChanged(true);
			}
		}
	}
	
	public StateChangeListener mStateChangeListener = new StateChangeListener() {
		
		// what: 1 = pause, 2 = configuration changed, 3 = resume
		@Override
		public void onStateChanged(int what, int arg, Object obj) {
			// Any other code is ignored; code 2 expects obj to be a Configuration.
			switch(what){
			case 1:
				ViewImageText.this.onPause();
				break;
			case 2:
				ViewImageText.this.onConfigurationChanged((Configuration)obj);
				break;
			case 3:
				ViewImageText.this.onResume();
				break;
			}
		}
	};

}
