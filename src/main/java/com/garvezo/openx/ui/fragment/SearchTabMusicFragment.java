/*
 * Shows the music hits of a search as a list that grows a page at a time. It reads getMusicList
 * and searches with its own searchType. The first page comes under "result" from the arguments,
 * saved state or a refresh bundle, and initData builds holderList and the adapter from it.
 * Scrolling to the end starts a SearchTask for the next page. A visible hint never redraws the
 * adapter; it only runs the deferred first load. Every refresh request rebuilds the list.
 */
package com.garvezo.openx.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.GenericAdapter;

import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.bean.SearchResult;
import com.garvezo.openx.loader.SearchLoader;
import com.garvezo.openx.ui.dataholder.SearchItemDataHolder;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchTabMusicFragment extends BaseFragment {

	private SearchResult mSearchResult;
	private Bundle mBundle;

	private LinearLayout mLayoutSearchContent;
	private ListView mList;
	private GenericAdapter mGenericAdapter;
	
	boolean isNeedUpdateData = false;
	
	/**
	 * Resets to page 1 and cancels any pending page request first. A cancelled AsyncTask skips
	 * onPostExecute, so stale rows cannot be appended to the rebuilt holderList.
	 */
	private void initData(){
		pageNumber=1;
		if(mSearchTask != null){
			mSearchTask.cancel(false);
			mSearchTask = null;
		}
		// With isRefresh false the arguments supply the result; with it true, mBundle was set by
		// onRefresh or onCreateView.
		if(!isRefresh){
    		mBundle = getArguments();
    	}
		this.mSearchResult = (SearchResult) mBundle.get("result");
		if(holderList != null && holderList.size() > 0){
			holderList.clear();
		}
		if (null != mSearchResult && !mSearchResult.getMusicList().isEmpty()) {
			keyword = mSearchResult.getKeyWord();
			
			if(mList != null && mList.getFooterViewsCount() == 0){
				mList.addFooterView(footer);
			}

			// The size of the first page decides paging. With pageSize 20, a page of 20 tracks
			// keeps the loading footer, while 15 switch it to the last-page text.
			if (mSearchResult.getMusicList().size() < SearchMainFragment.pageSize) {
				isNeedLoadingMoreData = false;
				showLoadMoreFooter(isNeedLoadingMoreData);
			}else{
				isNeedLoadingMoreData = true;
				showLoadMoreFooter(isNeedLoadingMoreData);
			}
			for (int i = 0; i < mSearchResult.getMusicList().size(); i++) {
				holderList.add(new SearchItemDataHolder(mSearchResult.getMusicList().get(i),getActivity()));
			}
			mGenericAdapter = new GenericAdapter(getActivity(), holderList);
			mList.setAdapter(mGenericAdapter);
			mLayoutSearchContent.removeAllViews();
			mLayoutSearchContent.addView(mList);
		} else {
			isNeedLoadingMoreData = false;
			mLayoutSearchContent.removeAllViews();
			mLayoutSearchContent.addView(
					LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("search_result_failed"), null));
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs on the first call only. It arms the deferred load and, for a tag longer than one
		// character ending in "0", triggers that load at once through setUserVisibleHint(true).
		if(!isNeedUpdateData){
			isNeedUpdateData = true;
			String tag = getTag();
			if(tag.length() > 1){
				tag = tag.substring(tag.length()-1, tag.length());
				if(!TextUtils.isEmpty(tag) && "0".equals(tag)){
					setUserVisibleHint(true);
				}
			}
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View content = inflater.inflate(ResourcesUtil.getLayout("search_result"), null);
		initView(content);
		footer = inflater.inflate(ResourcesUtil.getLayout("search_result_footer"), null);
		initFooter();
		// The footer views are prepared before initData uses them. A saved bundle with a "result"
		// is used directly. Without one isRefresh is false, so initData reads the arguments
		// instead.
		if(savedInstanceState != null){
			if(savedInstanceState.getSerializable("result") != null){
				isRefresh = true;
				mBundle = savedInstanceState;
				initData();
			}else{
				isRefresh = false;
				mBundle = savedInstanceState;
				initData();
			}
		}
		return content;
	}
	private View footer;
	private ProgressBar footerProgress;
	private TextView footerContent;
	
	private void initFooter() {
		footerProgress = (ProgressBar) footer.findViewById(ResourcesUtil.getId("search_result_footer_progress"));
		footerContent = (TextView) footer.findViewById(ResourcesUtil.getId("search_result_footer_content"));
	}

	private void showLoadMoreFooter(boolean isNeedLoadingMoreData) {
		if(isNeedLoadingMoreData){
			footerProgress.setVisibility(View.VISIBLE);
    		footerContent.setText("正在加载...");
    	}else{
    		footerProgress.setVisibility(View.GONE);
    		footerContent.setText("已到达最后一页!");
    	}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The first visible hint after onActivityCreated runs initData once; later hints do
		// nothing here.
		if (isNeedUpdateData && isVisibleToUser) {
			isNeedUpdateData = false;
			initData();
		}
	}

	private String keyword;
	private String searchType = "20";
	private List<DataHolder> holderList = new ArrayList<>();
	private int pageNumber = 1;
	
	private void initView(View content) {
		mLayoutSearchContent = (LinearLayout) content.findViewById(ResourcesUtil.getId("search_content"));
		mList = (ListView) content.findViewById(ResourcesUtil.getId("list"));
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// When the list is idle with its last row visible and paging allowed, the flag
					// is cleared before the request, so repeated idle events do not start another
					// task. On the first such scroll, pageNumber moves from 1 to 2.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// 拉到底部
						if(isNeedLoadingMoreData){
							isNeedLoadingMoreData = false;
							pageNumber ++;
							mSearchTask = new SearchTask(getActivity());
							mSearchTask.execute("");
						}
		            }
					if (view.getFirstVisiblePosition() == 0) {
						// 拉到顶部
					}
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
	}
	
	private void sortMusicInfos(List<MusicInfo> musics) {
		Collections.sort(musics, new Comparator<MusicInfo>() {
			@Override
			public int compare(MusicInfo lhs, MusicInfo rhs) {
				// Names sort ascending, and equal names put the larger numeric type first, for
				// example "2" before "1". A type that is not an integer makes Integer.valueOf
				// throw.
				int result = lhs.getMusicName().compareTo(rhs.getMusicName());
				if (result == 0) {
					Integer lhsType = Integer.valueOf(lhs.getType());
					Integer rhsType = Integer.valueOf(rhs.getType());
					result = rhsType.compareTo(lhsType);
				}
				return result;
			}
		});
	}
	
	private boolean isNeedLoadingMoreData = false;//上拉加载更多是否加载数据
	private SearchTask mSearchTask;
	private class SearchTask extends AsyncTask<String, Integer, SearchResult>{
		
	    private Context context;
	    
	    public  SearchTask(Context context) {
	      this.context=context;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	      super.onPreExecute();
	      showLoadMoreFooter(true);
	    }
	    
	    @Override
	    protected SearchResult doInBackground(String... params) {
	      // keyword and pageNumber are read when the task runs, not when it is created.
	      return SearchLoader.search(context, keyword, searchType,""+SearchMainFragment.pageSize, ""+pageNumber, "","");
	    }
	    
	    @Override
	    protected void onPostExecute(SearchResult result) {
	      super.onPostExecute(result);
	      // Only a full page of music re-enables loading. A null or empty result, or a shorter
	      // page, stops paging.
	      if (result == null || result.isEmpty()) {
	    	  isNeedLoadingMoreData = false;
	    	  showLoadMoreFooter(isNeedLoadingMoreData);
	      } else {
	    	  // With pageSize 20, a page of 20 keeps paging on and a page of 9 ends it. The new
	    	  // holders are added through the adapter rather than appended to holderList here.
	    	  isNeedLoadingMoreData = result.getMusicList().size() >= SearchMainFragment.pageSize;
	    	  showLoadMoreFooter(isNeedLoadingMoreData);
	    	  List<DataHolder> mholderList = new ArrayList<>();
	    	  if(!result.getMusicList().isEmpty()){
	        	  for (MusicInfo info : result.getMusicList()) {
	        		  mholderList.add(new SearchItemDataHolder(info,getActivity()));
	        		  
	        	  }
	    	  }
	    	  mGenericAdapter.addDataHolders(mholderList);
	        mGenericAdapter.notifyDataSetChanged();
	        mLayoutSearchContent.removeAllViews();
	        mLayoutSearchContent.addView(mList);
	      }
	    }
	    
	}


	private boolean isRefresh = false;
	
	@Override
	protected void onRefresh(String refreshType, Bundle bundle) {
		
		// Every refresh type is handled as a rebuild from the supplied bundle. isRefresh is set so
		// that initData reads this bundle instead of the arguments.
		isRefresh = true;
		mBundle = bundle;
		initData();
	}
	
	@Override
	protected String[] getRefreshTypes() {
		return new String[]{"refreshData"};
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The saved result is what onCreateView reads back after the fragment is recreated.
		if (mSearchResult != null) {
			outState.putSerializable("result", mSearchResult);
		}
		super.onSaveInstanceState(outState);
	}
}
