/*
 * Builds a full-screen collection screen with seven tabs. onCreateView hides the activity's title
 * bar, inflates the detail layout and builds an ordered list of tab descriptors, each with a
 * display name and an Action type. initView then turns each descriptor into a radio button in a
 * RadioGroup and a fragment from FragmentFactory shown in a TabPager. Clicks and checked-state
 * changes keep the button and the page in step. selectIndex holds the current tab and is saved
 * under "TAB" so the same tab is reselected when the view is rebuilt.
 */
package com.garvezo.openx.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvezo.openx.bean.CollectionTabInfo;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.fragment.collectionmanager.CollectionVideoFragment;
import com.garvezo.openx.ui.tools.apdapterview.TabPager;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/***
 * 收藏
 * 
 */
public class CollectionDetailFragment extends BaseFragment{
	
	private View wholeView;
	private RelativeLayout wrapper;
	private LayoutInflater layoutInflater;
	private View tabWrapper;
	private TabPager mTabPager;
	/**
	 * Current tab position: it comes from the focus flag, a button click or the saved bundle, and
	 * is written back under "TAB" in onSaveInstanceState.
	 */
	private int selectIndex = 0;
	private LinearLayout mColectionAllDelete;
	private LinearLayout mCollectionBackIv;
	
	//存放收藏按钮
	private LinearLayout mCollectionVideo,mCollectionCartoon,mCollectionRead,
	mCollectionMusic,mCollectionComic,mCollectionSpecial,mCollectionLive;
	//存放图片
	private ImageView mCollectionVideoIv,mCollectionCartoonIv,mCollectionReadIv,
	mCollectionMusicIv,mCollectionComicIv,mCollectionSpecialIv,mCollectionLiveIv;
	//存放文字
	private TextView mCollectionVideoTv,mCollectionCartoonTv,mCollectionReadTv,
	mCollectionMusicTv,mCollectionComicTv,mCollectionSpecialTv,mCollectionLiveTv;

	public CollectionDetailFragment(){
		
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current tab so initView can read it back from the bundle that onCreateView
		// passes on.
		outState.putInt("TAB", selectIndex);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
        //初始化内容布局
		((GenericActivity) getActivity()).showTitleBar(false);
		wrapper = new RelativeLayout(getActivity());
		wrapper.setGravity(Gravity.CENTER);
		wrapper.addView(createLoadingView());
		//获取布局管理器
		layoutInflater = getActivity().getLayoutInflater();
		//获取填充view
		wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_collection_detail"), null);
		//创建tab数据信息
		ArrayList<CollectionTabInfo> tabInfoList = new ArrayList<CollectionTabInfo>();
		
		
	
		//创建视频信息对象
		CollectionTabInfo videoTabInfo = new CollectionTabInfo();
		// The order of adds to tabInfoList becomes both the button order and the page order, so
		// this video tab is position 0.
		videoTabInfo.setName("视频");
		Action videoAction = new Action();
		videoAction.setType("collectionVideo");
		videoTabInfo.setAction(videoAction);	
		// Focus "1" marks the default tab; initView takes the index of the last descriptor
		// carrying it, which here is index 0.
		videoTabInfo.setFocus("1");
		tabInfoList.add(videoTabInfo);
		
		//创建漫画 信息对象
		CollectionTabInfo cartoonTabInfo = new CollectionTabInfo();
		cartoonTabInfo.setName("漫画");
		Action cartoonAction = new Action();
		cartoonAction.setType("collectionCartoon");
		cartoonTabInfo.setAction(cartoonAction);
		tabInfoList.add(cartoonTabInfo);
		
		
		//创建阅读 信息对象
		CollectionTabInfo readTabInfo = new CollectionTabInfo();
		readTabInfo.setName("阅读");
		Action readAction = new Action();
		readAction.setType("collectionRead");
		readTabInfo.setAction(readAction);
		tabInfoList.add(readTabInfo);
		
		//创建音乐 信息对象
		CollectionTabInfo musicTabInfo = new CollectionTabInfo();
		musicTabInfo.setName("音乐");
		Action musicAction = new Action();
		musicAction.setType("collectionMusic");
		musicTabInfo.setAction(musicAction);
		tabInfoList.add(musicTabInfo);
				
		//创建动画 信息对象
		CollectionTabInfo comicTabInfo = new CollectionTabInfo();
		comicTabInfo.setName("动画");
		Action comicAction = new Action();
		comicAction.setType("collectionComic");
		comicTabInfo.setAction(comicAction);
		tabInfoList.add(comicTabInfo);
		
		
		//创建专题   信息对象
		CollectionTabInfo specialTabInfo = new CollectionTabInfo();
		specialTabInfo.setName("专题");
		Action specialAction = new Action();
		specialAction.setType("collectionSpecial");
		specialTabInfo.setAction(specialAction);
		tabInfoList.add(specialTabInfo);
		
		
		//创建直播    信息对象
		CollectionTabInfo liveTabInfo = new CollectionTabInfo();
		liveTabInfo.setName("直播");
		Action liveAction = new Action();
		liveAction.setType("collectionLive");
		liveTabInfo.setAction(liveAction);
		tabInfoList.add(liveTabInfo);
		// The same bundle goes to initView, so a saved "TAB" value overrides the focus default.
		initView(getActivity(),inflater,wholeView,tabInfoList, savedInstanceState);
		loadData();
		return wholeView;
	}
	/**
	 * Wires buttons and pages only when the list is non-null and non-empty; otherwise only the
	 * fill-parent layout params below are applied and no adapter is attached.
	 */
	private void initView(Context context,LayoutInflater inflate,View wholeView,ArrayList<CollectionTabInfo> arrayList, Bundle savedInstanceState) {
		tabWrapper = wholeView;
		if(arrayList != null) {
			int count = arrayList.size();
			if (count > 0) {
				// Both views are looked up by resource name through ResourcesUtil rather than by
				// generated constants.
				RadioGroup rgMainTab = (RadioGroup) tabWrapper.findViewById(ResourcesUtil.getId("rgMainHead"));
				mTabPager = (TabPager) tabWrapper.findViewById(ResourcesUtil.getId("flMainTabFrame"));
				mTabPager.setId(ResourcesUtil.getId("flMainTabFrame"));
				mTabPager.setScrollContainer(false);
				final List<BaseFragment> views = new ArrayList<BaseFragment>();
				for(int i=0; i<count; i++) {
					CollectionTabInfo info = arrayList.get(i);
					// A fresh button is inflated per tab with no parent, so its sizing comes from
					// the RadioGroup.LayoutParams built below.
					final RadioButton radioButton = (RadioButton) inflate.inflate(ResourcesUtil.getLayout("generic_tab_head_item"), null);
					String focus = info.getFocus();
					//设置默认收藏按钮
					if("1".equals(focus)){
						selectIndex = i;
					}
					radioButton.setText(info.getName());
					radioButton.setTextColor(ResourcesUtil.getColor("member_tab_gray_color"));
					// Every button gets the same height from the service_tab_height dimension, and
					// weight 1 shares the group's spare space evenly among all seven.
					int radioButtonHeight = (int) getContext().getResources().getDimensionPixelSize(ResourcesUtil.getDimen("service_tab_height"));
					RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,radioButtonHeight);
					layoutParams.weight=1;
					// A final copy of the loop index, so each button's listeners capture their own
					// position rather than the loop variable.
					final int index = i;
					// A click records the index and moves the pager; the RadioGroup's own checking
					// then fires the checked listener below, which handles the styling.
					radioButton.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							selectIndex = index;
							mTabPager.setCurrentItem(index);
						}
						
					});
					radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							// The checked button drives the pager and takes the highlight colour
							// and collection_button_line background; an unchecked one reverts to
							// the gray text and the other drawable.
							if(isChecked) {
								mTabPager.setCurrentItem(index);
								buttonView.setTextColor(ResourcesUtil.getColor("text_login_login"));
								radioButton.setBackgroundResource(ResourcesUtil.getDrawableId("collection_button_line"));
							} else {
								buttonView.setTextColor(ResourcesUtil.getColor("member_tab_gray_color"));
								radioButton.setBackgroundResource(ResourcesUtil.getDrawableId("collection_btton_line"));
							}
						}
					});
					rgMainTab.addView(radioButton, layoutParams);
					// The tab's Action rides on the button as its tag.
					radioButton.setTag(info.getAction());
					// Pages are added in the same order as the buttons, so the index i names both
					// the tab and its fragment.
					views.add(FragmentFactory.createFragment(context, info.getAction()));
				}
				
				// Hands out the pre-built fragments by position; using getChildFragmentManager
				// nests them under this fragment's lifecycle.
				mTabPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
					@Override
					public Fragment getItem(int i) {
						return views.get(i);
					}
					@Override
					public int getCount() {
						return views.size();
					}
				});
				
				// With no saved state, the focus-derived index is checked. Otherwise the stored
				// "TAB" value wins, falling back to the focus index if the key is absent. For
				// example, a user on the music tab (index 3) rotates the screen: the bundle holds
				// 3, button 3 is checked and the pager goes to page 3.
				if (savedInstanceState == null) {
					((RadioButton) rgMainTab.getChildAt(selectIndex)).setChecked(true);
				} else {
					selectIndex = savedInstanceState.getInt("TAB", selectIndex);
					((RadioButton) rgMainTab.getChildAt(selectIndex)).setChecked(true);
				}
				// Sets the pager explicitly as well, so the page matches selectIndex whichever
				// branch ran.
				mTabPager.setCurrentItem(selectIndex);
			}
		}
		// Makes the inflated layout fill its parent.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		tabWrapper.setLayoutParams(layoutParams);
		return;
	}	
	
	
	private void loadData(){
		
	}
	private void loadViewPagerInfo() {
		
	}

	/**
	 * A pager over plain views in which each page's key object is the view itself.
	 */
	class Mypager extends PagerAdapter {

		private List<View> views;

		public Mypager(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object returned by instantiateItem is the view, so an identity comparison
			// pairs them.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page's view from the pager when that page is discarded.
			container.removeView((View) object);
		}
	}

	 /**
	  * Serves a fixed list of CollectionVideoFragment pages by position.
	  */
	 class MyViewPagerAdapter extends FragmentPagerAdapter{
	    	
	    	private List<CollectionVideoFragment> mList;
	    	

	    	public MyViewPagerAdapter(FragmentManager fm, List<CollectionVideoFragment> list) {
	    		super(fm);
	    		mList = list;
	    	}

	    	@Override
	    	public Fragment getItem(int i) {
	    		// A present, non-null entry is returned at once. Otherwise the call falls through
	    		// to mList.get(i), which throws IndexOutOfBoundsException for an out-of-range i
	    		// and returns null for a null entry.
	    		if(mList.size() > i){
	    			CollectionVideoFragment page = mList.get(i);
	    			if(page != null){
	    				return page;
	    			}
	    		}
	    		return mList.get(i);
	    	}


	    	@Override
	    	public int getCount() {
	    		return mList.size();
	    	}

	    }

	

	
}
