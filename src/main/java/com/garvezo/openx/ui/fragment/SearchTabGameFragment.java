/*
 * Shows the game hits of a search as a list that grows a page at a time as the user scrolls. The
 * first page arrives as a SearchResult under "result" in a Bundle, which may be the arguments,
 * saved state or a refresh bundle. initData turns that result into holderList, the adapter and the
 * footer state. Scrolling to the end while isNeedLoadingMoreData is true bumps pageNumber and
 * starts a SearchTask, whose onPostExecute appends the next page to the same holderList.
 * isNeedUpdateData holds back the first initData until the fragment is reported visible.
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

import com.garvezo.openx.bean.GameInfo;
import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.bean.SearchResult;
import com.garvezo.openx.loader.SearchLoader;
import com.garvezo.openx.ui.dataholder.SearchItemDataHolder;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchTabGameFragment extends BaseFragment {

	private SearchResult mSearchResult;
	private Bundle mBundle;

	private LinearLayout mLayoutSearchContent;
	private ListView mList;
	private GenericAdapter mGenericAdapter;
	
	boolean isNeedUpdateData = false;
    /**
     * Rebuilds the list from page 1. The pending task is cancelled first, and a cancelled
     * AsyncTask never reaches onPostExecute, so a page requested for the old result cannot be
     * appended to the rebuilt list.
     */
    private void initData(){
    	pageNumber = 1;
    	if(mSearchTask != null){
    		mSearchTask.cancel(false);
    		mSearchTask = null;
    	}
    	// With isRefresh false the fragment arguments are the source; otherwise mBundle was
    	// already set by onRefresh or onCreateView.
    	if(!isRefresh){
    		mBundle = getArguments();
    	}
		this.mSearchResult = (SearchResult) mBundle.get("result");
		if(holderList != null && holderList.size() > 0){
			holderList.clear();
		}
		if (null != mSearchResult && !mSearchResult.getGameList().isEmpty()) {
			keyword = mSearchResult.getKeyWord();
			
			
			// The footer is attached only once, so repeated rebuilds do not stack footers.
			if(mList != null && mList.getFooterViewsCount() == 0){
				mList.addFooterView(footer);
			}
			
			// A short first page means there is nothing more to fetch. With a page size of 20, 12
			// games turn paging off and the footer shows its last-page text, while 20 games turn
			// it on.
			if (mSearchResult.getGameList().size() < SearchMainFragment.pageSize) {
				isNeedLoadingMoreData = false;
				showLoadMoreFooter(isNeedLoadingMoreData);
			}else{
				isNeedLoadingMoreData = true;
				showLoadMoreFooter(isNeedLoadingMoreData);
			}
			
			for (int i = 0; i < mSearchResult.getGameList().size(); i++) {
				holderList.add(new SearchItemDataHolder(mSearchResult.getGameList().get(i),getActivity()));
			}
			// The adapter wraps holderList itself, the same list that later pages are appended to.
			mGenericAdapter = new GenericAdapter(getActivity(), holderList);
			mList.setAdapter(mGenericAdapter);
			mLayoutSearchContent.removeAllViews();
			mLayoutSearchContent.addView(mList);
		} else {
			// A null result, or one without games, puts the failed layout in place of the list and
			// turns paging off.
			isNeedLoadingMoreData = false;
			mLayoutSearchContent.removeAllViews();
			mLayoutSearchContent.addView(
					LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("search_result_failed"), null));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once per instance. It arms isNeedUpdateData so the next visible hint loads data. A
		// tag longer than one character that ends in "0" fires that hint at once.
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
		// The footer views must exist before initData, which attaches the footer and sets its
		// text. Both branches store the saved bundle in mBundle, but isRefresh is true only when
		// it holds a "result"; without one, initData reads getArguments() instead.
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
		// Each time the fragment becomes visible the adapter is redrawn, and the deferred first
		// load runs exactly once.
		if(isVisibleToUser){
			notifyDataSetChanged();
		}
		if (isNeedUpdateData && isVisibleToUser) {
			isNeedUpdateData = false;
			initData();
		}
	}

	private void notifyDataSetChanged() {
		if (mGenericAdapter != null && mList != null && holderList != null && holderList.size() > 0) {
			mGenericAdapter.setDataHolders(holderList);
			mGenericAdapter.notifyDataSetChanged();
		}
	}


	private String keyword;
	private String searchType = "10";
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
					// Loads the next page when the list comes to rest with its last row on screen.
					// The flag is cleared before the task starts, so further idle events cannot
					// start a second request until onPostExecute sets it again. For example, with
					// page 1 shown, the request goes out with pageNumber 2.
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
				// Orders by name, then by type parsed as an integer in descending order. Two
				// entries with the same name and types "1" and "2" sort as "2" then "1".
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

	@Override
	public void onResume() {
		super.onResume();
		notifyDataSetChanged();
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
	      return SearchLoader.search(context, keyword, searchType,""+SearchMainFragment.pageSize, ""+pageNumber, "","");
	    }
	    
	    @Override
	    protected void onPostExecute(SearchResult result) {
	      super.onPostExecute(result);
	      // Only a full page of games turns loading back on. Paging stops when a request returns
	      // null, no games or a shorter page.
	      if (result == null || result.isEmpty() || result.getGameList().isEmpty()) {
	    	  isNeedLoadingMoreData = false;
	    	  showLoadMoreFooter(isNeedLoadingMoreData);
	      } else {
	    	  // With pageSize 20, a page of 20 keeps paging on and a page of 7 ends it. The new
	    	  // holders go onto holderList, which is then handed back to the adapter.
	    	  isNeedLoadingMoreData = result.getGameList().size() >= SearchMainFragment.pageSize;
	    	  showLoadMoreFooter(isNeedLoadingMoreData);
	    	  List<DataHolder> mholderList = new ArrayList<>();
	    	  if(!result.getGameList().isEmpty()){
	        	  for (GameInfo info : result.getGameList()) {
	        		  mholderList.add(new SearchItemDataHolder(info,getActivity()));
	        	  }
	    	  }
	    	  holderList.addAll(mholderList);
	    	  mGenericAdapter.setDataHolders(holderList);
	    	  mGenericAdapter.notifyDataSetChanged();
	    	  
	    	  mLayoutSearchContent.removeAllViews();
	    	  mLayoutSearchContent.addView(mList);
	      }
	    }
	}



	private boolean isRefresh = false;
	
	@Override
	protected void onRefresh(String refreshType, Bundle bundle) {
		// "refreshData" rebuilds from the supplied bundle instead of the arguments; "notify" only
		// redraws the current rows.
		if ("refreshData".equals(refreshType)) {
			isRefresh = true;
			mBundle = bundle;
			initData();
		}else if("notify".equals(refreshType)){
			notifyDataSetChanged();
		}
	}
	
	@Override
	protected String[] getRefreshTypes() {
		return new String[]{"refreshData","notify"};
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The saved result is what onCreateView reads back to rebuild the list after recreation.
		if (mSearchResult != null) {
			outState.putSerializable("result", mSearchResult);
		}
		super.onSaveInstanceState(outState);
	}
}
