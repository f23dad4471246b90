/*
 * Shows a bottom sheet where the user picks a download quality for one song, and reports the
 * choice through OnQualityChooseListener. create() builds the dialog, runs init to bind the views,
 * shows it, and then stretches it to the display width at the bottom. The three tiers share
 * mLayouts, mPriceViews and mCheckImages by index: 0 normal, 1 high quality and 2 lossless.
 * Tapping a tier moves the check mark there and records its type code in mCurrentType. The
 * download button reports that code with flag "1". The member upgrade button either starts a login
 * check or reports a null type with flag "2".
 */
package com.garvezo.openx.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;

public class MusicQualityChooseDialog extends Dialog {

	
	
	/**
	 * Both buttons call this directly, so the listener passed to create must not be null.
	 */
	OnQualityChooseListener mClickListener;
	
	static final int QUALITY_SIZE=3; 
	
	/**
	 * 各档布局内容
	 */
	View mLayouts[];
	
	/**
	 * 各档价格
	 */
	TextView mPriceViews[];
	
	/**
	 * 选中标志位图
	 */
	View mCheckImages[];
	
	/**
	 * 当前选中档次
	 */
	String mCurrentType="0";
	
	/**
	 * 按钮
	 */
	View mDownloadButton;	

	private LinearLayout mMemberLayout;
	private ImageView mMemberLogo;
	private TextView mMemberUpgrade;
    /**
     * Set only by the public constructor, which is the one create() uses. The member upgrade
     * button reads it for the login check.
     */
    private Context context;
	public MusicQualityChooseDialog(Context context) {
		super(context);
        this.context = context;
	}
	private MusicQualityChooseDialog(Context context, int theme) {
		super(context, theme);
	}
	private MusicQualityChooseDialog(Context context,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	private void init(String packageId,boolean ispkgid,String
            level,NetMusicInfo netMusicInfo,OnQualityChooseListener listener){
		
		this.mClickListener = listener;
		
		Window window = getWindow();
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		window.requestFeature(Window.FEATURE_NO_TITLE);		
		
		this.setCancelable(true);
		this.setContentView(ResourcesUtil.getLayout("layout_dialog_music_quality"));

		
		mLayouts = new View[3];
		mPriceViews = new TextView[3];
		mCheckImages = new View[3];
		
		//普通
		View quality = this.findViewById(ResourcesUtil.getId("quality_simple"));
		View checkView = quality.findViewById(ResourcesUtil.getId("check_simple"));
		TextView price = (TextView) quality.findViewById(ResourcesUtil.getId("price_simple"));
		// The listener reads the three arrays only when tapped, and all three slots are filled
		// further down in init before the dialog is shown.
		quality.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				mCurrentType = "0";
				mCheckImages[0].setVisibility(View.VISIBLE);
				mCheckImages[1].setVisibility(View.INVISIBLE);
				mCheckImages[2].setVisibility(View.INVISIBLE);
				mLayouts[0].setBackgroundColor(Color.WHITE);
				mLayouts[1].setBackgroundColor(Color.WHITE);
				mLayouts[2].setBackgroundColor(Color.WHITE);
			}
		});		
		mLayouts[0] = quality;
		mPriceViews[0] = price;
		mCheckImages[0] = checkView;
		
		//高清
		quality = this.findViewById(ResourcesUtil.getId("quality_gaoqing"));
		checkView = quality.findViewById(ResourcesUtil.getId("check_gaoqing"));
		price = (TextView) quality.findViewById(ResourcesUtil.getId("price_gaoqing"));
		quality.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				mCurrentType = "2";
				mCheckImages[0].setVisibility(View.INVISIBLE);
				mCheckImages[1].setVisibility(View.VISIBLE);
				mCheckImages[2].setVisibility(View.INVISIBLE);
				mLayouts[0].setBackgroundColor(Color.WHITE);
				mLayouts[1].setBackgroundColor(Color.WHITE);
				mLayouts[2].setBackgroundColor(Color.WHITE);
			}
		});

		if(ispkgid) {
			price.setText(netMusicInfo.getDialogPkgName());
		}else {
			// Shows getPrice() divided by 100 with the yuan sign, so 200 appears as "2.0元". When
			// ispkgid is true, the package name is shown instead.
			price.setText(netMusicInfo.getPrice()/100.f+"元");
		}
		mLayouts[1] = quality;
		mPriceViews[1] = price;
		mCheckImages[1] = checkView;
		//歌曲不支持当前格式，则不显示该档次
		if(!"1".equals(netMusicInfo.getIsGaoQing()))
		{
			quality.setVisibility(View.GONE);
		}		
		
		//无损
		quality = this.findViewById(ResourcesUtil.getId("quality_wusun"));
		checkView = quality.findViewById(ResourcesUtil.getId("check_wusun"));
		price = (TextView) quality.findViewById(ResourcesUtil.getId("price_wusun"));
		quality.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				mCurrentType = "3";
				mCheckImages[0].setVisibility(View.INVISIBLE);
				mCheckImages[1].setVisibility(View.INVISIBLE);
				mCheckImages[2].setVisibility(View.VISIBLE);
				mLayouts[0].setBackgroundColor(Color.WHITE);
				mLayouts[1].setBackgroundColor(Color.WHITE);
				mLayouts[2].setBackgroundColor(Color.WHITE);
			}
		});
		if(ispkgid) {
			price.setText(netMusicInfo.getDialogPkgName());
		}else {
			price.setText(netMusicInfo.getPrice()/100.f+"元");
		}
		mLayouts[2] = quality;
		mPriceViews[2] = price;
		mCheckImages[2] = checkView;
		//歌曲不支持当前格式，则不显示该档次
		if(!"1".equals(netMusicInfo.getIsWuSun()))
		{
			quality.setVisibility(View.GONE);
		}		

		mDownloadButton = this.findViewById(ResourcesUtil.getId("downloadMusic"));
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				// Reports the tier tapped last, or "0" if none was tapped. The dialog closes after
				// the listener returns.
				mClickListener.onQualityChoose(mCurrentType,"1");
				MusicQualityChooseDialog.this.dismiss();
			}
		});
		
		mMemberLayout = (LinearLayout) findViewById(ResourcesUtil.getId("show_layout_member"));
		mMemberLogo = (ImageView) findViewById(ResourcesUtil.getId("show_member_logo"));
		mMemberUpgrade = (TextView) findViewById(ResourcesUtil.getId("member_upgrade_btn"));
		mMemberUpgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // A logged-out user gets the login check and no callback. The listener hears about
                // an upgrade only when someone is logged in.
                if(!LoginRegisterUtil.hasLogin()){
                    LoginRegisterUtil.checkLogin(context);
                    MusicQualityChooseDialog.this.dismiss();
                }else {
                    mClickListener.onQualityChoose(null,"2");
                    MusicQualityChooseDialog.this.dismiss();
                }
			}
		});
		
		// The member row is hidden right after its views and handler are set up, and nothing in
		// this class shows it again.
		mMemberLayout.setVisibility(View.GONE);
		
		
	}
	
	public static void create(String packageId,Activity activity,boolean ispkgid,String level,NetMusicInfo netMusicInfo,OnQualityChooseListener listener){
		MusicQualityChooseDialog dialog = new MusicQualityChooseDialog(activity);
		dialog.init(packageId,ispkgid,level,netMusicInfo,listener);
		dialog.show();
		// Only the width is overridden. p keeps the dialog's other current attributes, and
		// setAttributes applies the full display width after show(), together with the bottom
		// gravity.
		final Display d=dialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(p);   
		
	}
	
	public interface OnQualityChooseListener {
		
		/**
		 * 选档
		 * @param type 档次
		 */
		void onQualityChoose(String type,String flag);
	}
}
