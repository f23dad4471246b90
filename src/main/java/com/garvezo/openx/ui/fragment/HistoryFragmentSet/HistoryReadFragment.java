/*
 * Shows reading-history entries in a RecyclerView, loading them page by page and deleting either
 * the checked rows or the whole list. Pages are loaded by a loader with id 0 and appended to
 * historyList, which is the same list the adapter displays. Deletions run through a loader with id
 * 1 and then remove rows from that list. Messages from the hosting activity arrive over EventBus
 * and switch on checkbox mode, delete everything, or delete the checked rows. The static
 * HistoryActivity.isShowCheck flag decides whether a tap toggles a row's check or opens its detail
 * screen.
 */
package com.garvezo.openx.ui.fragment.HistoryFragmentSet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.ixmetia.animation.animationdetail.AnimData;
import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.eventEntity.HistoryEvent;
import com.garvezo.openx.loader.HistoryListLoader;
import com.garvezo.openx.loader.HistoryRemoveLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.HistoryActivity;
import com.garvezo.openx.ui.adapter.HistoryAdapter;
import com.garvezo.openx.ui.fragment.BaseFragment;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.ui.view.ItemRemoveHistoryView;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HistoryReadFragment extends BaseFragment {
	private static final String TAG = "MiguYuLe-HistoryReadFragment";
	private View wholeView;
	private ItemRemoveHistoryView recyclerView;
	/**
	 * Set by removeHistory just before the remove loader is restarted, and read when that loader
	 * is created.
	 */
	private boolean delAll = false;
	/**
	 * This is the same instance handed to the adapter in initView, so changing it and calling
	 * notifyDataSetChanged updates the screen; a new instance is created only when the view is
	 * recreated.
	 */
	private List<HistoryInfo> historyList;
	private HistoryInfo historyInfo;
	/**
	 * Rebuilt from the checked rows on each selective removal and cleared after a successful
	 * removal.
	 */
	private List<HistoryInfo> deleteList;
	private HistoryAdapter adapter;
	private String mType ;
	private int size = 0;
	private Dialog mProgressDialog = null;
	private int pageIndex = 0;
	private int pageSize = 6;
	
	private int deleteNum = 0;
	private String isCheckedId;
	/**
	 * Size of the most recently loaded page; a value of 0 stops further load-more requests from
	 * the scroll listener.
	 */
	private int mCounts ;
	protected LinearLayoutManager mLayoutManager;
	 private int lastVisibleItem = 0;// 判断滚动的时候最后可见的Item位置
	 /**
	  * Set by the view's onLoadMore callback and cleared when a load-more starts, so each setting
	  * triggers at most one page request.
	  */
	 private boolean isNeedLoadMore = false;//是否需要加载更多

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here must be paired with the unregister in onDestroy, or events would keep
		// reaching a destroyed fragment.
		EventBus.getDefault().register(this);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mType= (String) getArguments().get("type");
		wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_generic_history_fragment"),null);
		recyclerView = (ItemRemoveHistoryView) wholeView.findViewById(ResourcesUtil.getId("id_item_remove_recyclerview"));
		// initView must run before loaddata, because the load callbacks append into the
		// historyList and adapter that it creates.
		initView();
		// Resetting the page and the removed-row count makes a recreated view start again from the
		// first page.
		pageIndex = 0;
		deleteNum = 0;
		loaddata(pageIndex,pageSize);
		return wholeView;
	}

	private void initView() {
		historyList = new ArrayList<HistoryInfo>();
		deleteList = new ArrayList<HistoryInfo>();
		adapter = new HistoryAdapter(getActivity(), historyList,"50");
		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setOnScrollListener(mOnScrollListener);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// In check mode a tap only flips the row's checked state; no detail screen is
				// opened.
				if(HistoryActivity.isShowCheck){
					if(historyList.get(position).isChecked()){
						historyList.get(position).setChecked(false);
					}else{
						historyList.get(position).setChecked(true);
					}
					adapter.notifyDataSetChanged();
					
				}else if(TextUtils.isEmpty(historyList.get(position).getContentId())){
					return;
				}else {
					// Builds a read_detail action that carries the row's content, package and
					// content-set ids, then lets FragmentFactory open it.
					Action action = new Action();
					action.setType("read_detail");
					DataFieldUtil.Item item = new DataFieldUtil.Item();
					AnimDataInfo data = new AnimDataInfo();
					AnimData anim = new AnimData();
					item.put("contentid", historyList.get(position).getContentId());
					item.put("packageId", historyList.get(position).getPackageId());
					item.put("contentSetId", historyList.get(position).getContentSetId());
					data.setAnimData(anim);
					data.setData(item);
					action.setData(data);
					FragmentFactory.startFragment(getActivity(), action, "");
				}
				
			}
			@Override
			public void onDeleteClick(int position) {
				// Marks this row and uses the selective path, so any other rows already checked
				// are removed along with it.
				historyList.get(position).setChecked(true);
				removeHistory("");
			}

			@Override
			public void onLoadMore(boolean needLoadmore) {
				isNeedLoadMore = needLoadmore;
			}
		});
	}
	
	private void loaddata(final int pageIndex,final int pageSize) {
		// Uses loader id 0; removeHistory uses id 1, so starting one does not replace the
		// callbacks of the other.
		getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<List<HistoryInfo>>(){
			@Override
			public Loader<LoaderResult<List<HistoryInfo>>> onCreateLoader(int arg0, Bundle arg1) {
				// The page index, page size and running removed-row count are captured when the
				// loader is created.
				return new HistoryListLoader(getActivity(),"50", pageIndex, pageSize, deleteNum);
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<List<HistoryInfo>>> arg0, Exception arg1,boolean arg2) {
				// Sets the field to one below the page that failed, so the next load-more
				// increment asks for the same page again; for example, if page 2 fails the field
				// becomes 1 and the next scroll requests 2.
				HistoryReadFragment.this.pageIndex = pageIndex - 1;
				dismisProgressDialog();
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<List<HistoryInfo>>> arg0, List<HistoryInfo> historyInfoList,boolean arg2) {
				// A null list is handled as a failure with a null exception.
				if (historyInfoList == null) {
					onLoadFailure(arg0,  null, arg2);
					return;
				}
				// An empty page stores 0 here, which blocks any further load-more.
				mCounts = historyInfoList.size();
				if (historyInfoList != null && historyInfoList.size() > 0) {
					// Pages are appended and never replace earlier ones, so the list grows in
					// request order.
					historyList.addAll(historyInfoList);
				
					if(historyList!=null && historyList.size()>0){
						adapter.notifyDataSetChanged();
					}
				}

			}
		});
	}

	/**
	 * "50" sends delAll to the loader. Any other value sends only the checked rows and, once they
	 * are removed, adds their number to deleteNum, which is reset only when the view is recreated
	 * and is passed to every later list load.
	 */
	private void removeHistory(final String removeType) {
		if("50".equals(removeType)){
			delAll = true;
		}else{
			delAll = false;
			// A new list is built on each call from the rows that are checked at that moment.
			deleteList = new ArrayList<HistoryInfo>();
			if(historyList!=null && historyList.size() >0){
				for (int i = 0; i < historyList.size(); i++) {
					if(historyList.get(i).isChecked()){
						
						deleteList.add(historyList.get(i));
					}
				}
				
			}
		}
		
		getLoaderManager().restartLoader(1,null, new BaseLoaderCallbacks<String>(){
			@Override
			public Loader<LoaderResult<String>> onCreateLoader(int arg0, Bundle arg1) {
				// deleteList and delAll are read only when the loader is created, so both must be
				// set before the restart.
				return new HistoryRemoveLoader(getActivity(),deleteList,"50",delAll);
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<String>> arg0, Exception arg1,boolean arg2) {
				dismisProgressDialog();
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<String>> arg0, String result,boolean arg2) {
				if (result == null) {
					onLoadFailure(arg0,  null, arg2);
					return;
				}
				deleteList.clear();
				if("50".equals(removeType)){
					// The delete-all path empties the local list without adding to deleteNum.
					historyList.clear();
				}else{
					if(historyList!=null && historyList.size() >0){
						// Removing through the iterator avoids a ConcurrentModificationException
						// during traversal; each removed row adds one to deleteNum, so three
						// checked rows raise it by 3.
						Iterator<HistoryInfo> iterator = historyList.iterator();
						while(iterator.hasNext()){
							HistoryInfo history = iterator.next();
							if(history.isChecked()){
								iterator.remove();
								deleteNum++;
							}
						}
					}					
				}
				adapter.notifyDataSetChanged();

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * EventBus calls this method on the main thread because of its name, so it can touch the views
	 * directly.
	 */
	public void onEventMainThread(HistoryEvent historyEvent){
		String msg = historyEvent.getMsg();
		if("showCheckBox".equals(msg)){
			// Shifts the item layouts for check mode and redraws the rows.
			recyclerView.setmItemLayoutScrollToRight();
			adapter.notifyDataSetChanged();
		}else if(HistoryActivity.CURRENT_ITEM_READ.equals(msg)){
			// Runs only when there are rows: it checks them all, then requests delete-all; an
			// empty list sends no request.
			if(historyList!=null && historyList.size()>0){
				for (int i = 0; i < historyList.size(); i++) {
					historyInfo = historyList.get(i);
					historyInfo.setChecked(true);
				}
				adapter.notifyDataSetChanged();
				removeHistory("50");
			}
		}else if("delete_checked".equals(msg)){
			removeHistory("");
		}
	}
	
	 //滚动的监听
	 private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
	     @Override
	     public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		     super.onScrollStateChanged(recyclerView, newState);
		     lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
		     System.out.println("RecyclerView=="+newState+"--"+lastVisibleItem+"---"+adapter.getItemCount());
		    
		     // Detects that the list came to rest on its last item; for example, with 6 items the
		     // last visible position is 5, and 5+1 equals 6.
		     if((newState == RecyclerView.SCROLL_STATE_IDLE)&&((lastVisibleItem+1) == adapter.getItemCount())){
		    	 if(mCounts != 0 && isNeedLoadMore){
		    		 Toast.makeText(getActivity(),"加载更多", Toast.LENGTH_SHORT).show();
			    	 // The flag is cleared before the request so that later idle events do not
			    	 // send duplicate page loads.
			    	 isNeedLoadMore = false;
			    	 pageIndex ++;
			    	 loaddata(pageIndex,pageSize);
		    	 }
		     }
	     }
	
	     @Override
	     public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		     super.onScrolled(recyclerView, dx, dy);
		     System.out.println("RecyclerViewonScrolled=="+lastVisibleItem+"---"+adapter.getItemCount());
	     }
	 };
	 
		private void showProgressDialog() {
			mProgressDialog = DialogManager.showProgressDialog(getActivity(),
					"提示", "正在获取...", null, null, false, true);
		}
		private void dismisProgressDialog() {
			// The null check lets this be called when no dialog is showing, and clearing the field
			// makes repeated calls do nothing.
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		}
}
