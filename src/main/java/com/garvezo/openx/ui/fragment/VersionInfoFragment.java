package com.garvezo.openx.ui.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.loader.VersionInfoLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.OpenUtil;

/**
 * 版本信息界面
 *
 */
public class VersionInfoFragment extends BaseFragment{
	public static final String TAG = "MiguYuLe-VersionInfoFragment";
	// 整个视图
	private RelativeLayout wholeView;
	// 显示版本信息
	private RelativeLayout rlVersionInfo;
	// 显示咪咕文化信息
	private RelativeLayout rlMiguInfo;
	// 显示咪咕文化logo
	private ImageView ivShowLogo;
	// 显示版本特性
	private TextView tvVersionInfo;
	// 显示产品信息（咪咕文化简介）
	private TextView tvMiguInfo;
	// 显示产品版权信息
	private TextView tvShowCopyRight;
	// 显示版本名称
	private TextView tvVersionName;
	// 返回键
	private LinearLayout llBack;
	private ScrollView svVersionInfo;
	private ScrollView svMiguInfo;
	// 显示的版本信息
	private String versionInfo = "";
	private boolean isShowVersion = false;//版本为显示状体
	private boolean isShowMigu =false;//咪咕介绍为显示状体
	/**
	 * 连续快速点击logo的次数，达到9次时切换正式/测试版本标记
	 */
	private int mSecretNumber = 0;
	/**
	 * Taps closer together than this many milliseconds count as part of one rapid sequence.
	 */
	private static final long MIN_CLICK_INTERVAL = 500;
	private long mLastClickTime = 0;
	
	/**
	 * 创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((GenericActivity)getActivity()).showTitleBar(false);
		wholeView = (RelativeLayout) inflater.inflate(ResourcesUtil.getLayout("layout_version_detail"), null);
		rlVersionInfo = (RelativeLayout)wholeView.findViewById(ResourcesUtil.getId("rlVersionInfo"));
		rlMiguInfo = (RelativeLayout)wholeView.findViewById(ResourcesUtil.getId("rlMiguInfo"));

		ivShowLogo = (ImageView) wholeView.findViewById(ResourcesUtil.getId("ivShowMiguLogo"));
		tvVersionInfo = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvShowVersionInfo"));
		tvMiguInfo = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvShowMiguInfo"));
		tvShowCopyRight = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvShowCopyRight"));
		tvVersionName = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvShowVersionName"));
		llBack = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llBackBtn"));
		svVersionInfo = (ScrollView) wholeView.findViewById(ResourcesUtil.getId("svShowVersionInfo"));
		svMiguInfo = (ScrollView) wholeView.findViewById(ResourcesUtil.getId("svShowMiguInfo"));
		tvShowCopyRight.setText("©"+ResourcesUtil.getRString("copyright_content"));
		ivShowLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// uptimeMillis is used because it is monotonic and ignores wall-clock changes.
				long mCurrentClickTime = SystemClock.uptimeMillis();
				// On the first tap mLastClickTime is 0, so the elapsed time is the whole uptime
				// and the count resets to 0. Each later quick tap adds one, so the toggle fires on
				// the tenth tap. Further quick taps go past 9 and cannot toggle again until a
				// pause of at least 500 ms resets the count.
				long elapsedTime = mCurrentClickTime - mLastClickTime;
				mLastClickTime = mCurrentClickTime;
				if (elapsedTime < MIN_CLICK_INTERVAL) {
					mSecretNumber++;
					if (mSecretNumber == 9) {
						String isRelease=DataStore.getInternalData(getActivity(), "isRelease");
						// Only a stored value that is non-empty and not "1" switches to "1". A
						// null, empty or "1" value switches to "0", so an unset flag first becomes
						// "0" and the label gets the T.
						if (isRelease != null && !TextUtils.isEmpty(isRelease) && !"1".equals(isRelease)) {
							DataStore.setInternalData(getActivity(), "isRelease", "1");
							tvVersionName.setText("咪咕娱乐V"
									+ OpenUtil.getAppVersion(getActivity()));
						} else {
							DataStore.setInternalData(getActivity(), "isRelease", "0");
							tvVersionName.setText("咪咕娱乐V"
									+ OpenUtil.getAppVersion(getActivity())+"T");
						}
					}
				} else {
					mSecretNumber = 0;
				}

			}
		});

		rlVersionInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null or empty URL the tap does nothing.
				if(!TextUtils.isEmpty(EmagApplication.versionUrl)){
				Action action = new Action();
					DataFieldUtil.Item data = new DataFieldUtil.Item();
					data.put("url",EmagApplication.versionUrl);
					data.put("EXTRA_TITLE_NAME","版本特性");
					action.setType("custom_web_content");
					action.setData(data);
					FragmentFactory.startFragment(getActivity(),action,"");}


			}
		});
		rlMiguInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(EmagApplication.productUrl)){
				Action action = new Action();
				DataFieldUtil.Item data = new DataFieldUtil.Item();
				data.put("url",EmagApplication.productUrl);
				data.put("EXTRA_TITLE_NAME","咪咕文化简介");
				action.setType("custom_web_content");
				action.setData(data);
				FragmentFactory.startFragment(getActivity(),action,"");}
			}
		});
		// Items are numbered from 1 and separated by a blank line, with none after the last. For
		// example, ["a","b"] gives "1  a\n\n2  b".
		if(EmagApplication.versionInfo!=null&&EmagApplication.versionInfo.size()>0){
			for(int i = 0;i<EmagApplication.versionInfo.size();i++){
				if(i == EmagApplication.versionInfo.size()-1){
					versionInfo +=(i+1)+"  "+EmagApplication.versionInfo.get(i);
				}else{
					versionInfo +=(i+1)+"  "+EmagApplication.versionInfo.get(i)+"\n\n";
				}
			}
			tvVersionInfo.setText(versionInfo);
		}
		String versionName = "咪咕娱乐V"+ OpenUtil.getAppVersion(getActivity());
		// Only "0" adds the T, which matches what the logo toggle writes.
		if(DataStore.getInternalData(getActivity(), "isRelease")!=null&&"0".equals(DataStore.getInternalData(getActivity(), "isRelease"))){
			versionName +="T";
		}
		tvVersionName.setText(versionName);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});
		return wholeView;
	}

	/**
	 * 获取介绍
	 */
	private void fetchIntroduction(final int type) {
		// Restarting loader 0 makes each call build a fresh VersionInfoLoader for the given type
		// instead of returning an earlier result.
		getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<String>() {

			@Override
			public Loader<LoaderResult<String>> onCreateLoader(int arg0, Bundle arg1) {
	    		return new VersionInfoLoader(getActivity(), type);
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String data,
					boolean refreshBySoftReference) {
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception exception,
					boolean refreshBySoftReference) {
			}
			
		});
	}

}
