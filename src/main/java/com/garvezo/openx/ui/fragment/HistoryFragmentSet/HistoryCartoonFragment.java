/*
 * Shows a paged list of history entries in a RecyclerView and lets the user open, check and delete
 * them. onCreateView builds the list, adapter and listeners, then loads page 0. Scrolling to the
 * bottom requests the next page once the view has reported that more can be loaded. Deletes go
 * through removeHistory, which runs a remove loader and then drops the checked rows from the
 * shared historyList. HistoryEvent messages arriving through EventBus switch on check mode, delete
 * everything, or delete the checked rows; registration happens in onCreate and is undone in
 * onDestroy.
 */
package com.garvezo.openx.ui.fragment.HistoryFragmentSet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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

public class HistoryCartoonFragment extends BaseFragment {
	private static final String TAG = "MiguYuLe-HistoryCartoonFragment";
	private View wholeView;
	private int size = 0;
	private Dialog mProgressDialog = null;
	private ItemRemoveHistoryView recyclerView;
	private List<HistoryInfo> historyList;
	private List<HistoryInfo> deleteList;
	private HistoryAdapter adapter;
	private String isCheckedId;
	private String mType;
	private HistoryInfo historyInfo;
	protected LinearLayoutManager mLayoutManager;
	/**
	 * Index of the last page that loaded successfully. It is only advanced in onLoadSuccess, so
	 * the next load-more asks for this value plus one.
	 */
	private int pageIndex = 0;
	private int pageSize = 6;
	private boolean delAll = false;
	/**
	 * Added to after each successful delete and passed to every later HistoryListLoader.
	 */
	private int deleteNum = 0;
	private int lastVisibleItem = 0;

	/**
	 * Set by the view's onLoadMore callback and cleared as soon as a page request fires, so one
	 * bottom-of-list scroll gives one request.
	 */
	private boolean isNeedLoadMore=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onEventMainThread receives HistoryEvent; it must stay paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);//注册
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments bundle.
		mType = (String) getArguments().get("type");
		wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_generic_history_fragment"), null);
		recyclerView = (ItemRemoveHistoryView) wholeView.findViewById(ResourcesUtil.getId("id_item_remove_recyclerview"));

		initView();
		
		loaddata(pageIndex, pageSize);
		return wholeView;
	}

	private void initView() {
		// Both lists and the page state are rebuilt each time the view is created. The adapter
		// keeps this same historyList, so later addAll and remove calls show up after
		// notifyDataSetChanged.
		historyList = new ArrayList<HistoryInfo>();
		pageIndex = 0;
		deleteNum = 0;
		deleteList = new ArrayList<HistoryInfo>();
		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);

		recyclerView.setOnScrollListener(mOnScrollListener);
		adapter = new HistoryAdapter(getActivity(), historyList, "41");
		recyclerView.setAdapter(adapter);

		recyclerView.setOnItemClickListener(new OnItemClickListener() {
			// 点击了item
			@Override
			public void onItemClick(View view, int postion) {
				Log.i("recyclerView", "" + postion);
				// While the activity is in check mode, a tap toggles the row's checked flag
				// instead of opening it.
				if (HistoryActivity.isShowCheck) {
					if (historyList.get(postion).isChecked()) {
						historyList.get(postion).setChecked(false);
					} else {
						historyList.get(postion).setChecked(true);
					}
					adapter.notifyDataSetChanged();
				} else {
					// Rows without a content id are ignored, because the detail action needs
					// contentid, packageId and contentSetId.
					if(!TextUtils.isEmpty(historyList.get(postion).getContentId())){
					Action action = new Action();
					action.setType("Cartoon_Detail");
					DataFieldUtil.Item item = new DataFieldUtil.Item();
						AnimDataInfo data = new AnimDataInfo();
						AnimData animData = new AnimData();
						item.put("contentid", historyList.get(postion).getContentId());
						item.put("packageId", historyList.get(postion).getPackageId());
						item.put("contentSetId", historyList.get(postion).getContentSetId());
						data.setAnimData(animData);
						data.setData(item);
					action.setData(data);
					FragmentFactory.startFragment(getActivity(), action, "");
					}
				}
			}

			@Override
			public void onDeleteClick(int pos) {
				// 单项删除
				historyList.get(pos).setChecked(true);
				removeHistory("");
			}

			@Override
			public void onLoadMore(boolean needLoadMore) {
				isNeedLoadMore=needLoadMore;
			}
		});
		
	}
	// 滚动监听
	private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// 判断滑动到了底部
			lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
			System.out.println("RecyclerView=="+newState+"--"+lastVisibleItem+"---"+adapter.getItemCount());
			// The load-more condition needs three things. For example, with 6 rows and an idle
			// scroll ending at position 5, 5 + 1 == 6 passes the first test. mCounts must be
			// non-zero, because an empty last page stops further requests, and the view must have
			// signalled that it needs more.
			if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()
					&& mCounts != 0&&isNeedLoadMore) {
				Toast.makeText(getActivity(), "加载更多", Toast.LENGTH_SHORT).show();
				isNeedLoadMore=false;
				loaddata(pageIndex + 1, pageSize);
			}

		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			System.out.println("RecyclerViewonScrolled=="+lastVisibleItem+"---"+adapter.getItemCount());

		}

	};

	// 最近一次加载到的条数
	private int mCounts ;
	// 加载历史
	private void loaddata(final int pageIndex, final int pageSize) {
		// Loader id 0 is shared with removeHistory, so restartLoader replaces whichever of the two
		// requests is still running.
		getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<List<HistoryInfo>>() {

			@Override
			public Loader<LoaderResult<List<HistoryInfo>>> onCreateLoader(int arg0, Bundle arg1) {
				// deleteNum holds the total of items deleted since initView last reset it.
				return new HistoryListLoader(getActivity(), "41", pageIndex, pageSize,
						deleteNum);
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<List<HistoryInfo>>> loader, Exception ex,
					boolean refreshFromCache) {
				dismisProgressDialog();
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();

			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<List<HistoryInfo>>> loader,
					List<HistoryInfo> list, boolean refreshFromCache) {

				// A null list is handled as a failure: the progress dialog is dismissed and a
				// toast is shown.
				if (list == null) {
					this.onLoadFailure(loader, null, refreshFromCache);
					return;
				}else {
					// The page index is stored only on success, so a failed page is asked for
					// again with the same index.
					HistoryCartoonFragment.this.pageIndex = pageIndex;
					mCounts =list.size();
					if (list != null && list.size() > 0) {
						// New pages are appended, so rows from earlier pages stay in place.
						historyList.addAll(list);
						if (historyList != null && historyList.size() > 0) {
							adapter.notifyDataSetChanged();
						}
					}

				}
			}
		});
	}

	/**
	 *删除历史
	 */
	// 删除历史
	private void removeHistory(final String removeType) {
		// For the delete-all value the checked rows are not collected; the loader is told to
		// delete everything through delAll.
		if ("41".equals(removeType)) {
			delAll = true;
		} else {
			delAll = false;
			// Otherwise deleteList is rebuilt from every row whose checked flag is set.
			deleteList.clear();
			if (historyList != null && historyList.size() > 0) {
				for (int i = 0; i < historyList.size(); i++) {
					if (historyList.get(i).isChecked()) {
						deleteList.add(historyList.get(i));
					}
				}
			}
		}

		getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<String>() {

			@Override
			public Loader<LoaderResult<String>> onCreateLoader(int arg0, Bundle arg1) {
				return new HistoryRemoveLoader(getActivity(), deleteList, "41",
						delAll);
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception ex, boolean refreshFromCache) {
				dismisProgressDialog();
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String list, boolean refreshFromCache) {
				if (list == null) {
					this.onLoadFailure(loader, null, refreshFromCache);
					return;
				} else {
					// The deleted count is added before deleteList is cleared, so the next page
					// request carries it.
					deleteNum += deleteList.size();
					deleteList.clear();

					if ("41".equals(removeType)) {// 全部删除
						historyList.clear();
					} else {
						if (historyList != null && historyList.size() > 0) {
							// Removing through the iterator allows removal while looping, which a
							// for-each loop would reject with ConcurrentModificationException.
							Iterator<HistoryInfo> iterator = historyList.iterator();
							while (iterator.hasNext()) {
								HistoryInfo h = iterator.next();
								if (h.isChecked()) {
									iterator.remove();
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);//解注册

	}
	/*****  EventBus 方法*******/
	/**
	 * EventBus 主线程事件回调
	 *
	 * @param historyEvent
	 */
	public void onEventMainThread(HistoryEvent historyEvent) {
		String mMsg = historyEvent.getMsg();
		if ("showCheckBox".equals(mMsg)) {
			recyclerView.setmItemLayoutScrollToRight();
			adapter.notifyDataSetChanged();
		} else if (HistoryActivity.CURRENT_ITEM_CARTOON.equals(mMsg)) {
			if (historyList != null && historyList.size() > 0) {
				for (int i = 0; i < historyList.size(); i++) {
					historyInfo = historyList.get(i);
					historyInfo.setChecked(true);
				}
				adapter.notifyDataSetChanged();
				removeHistory("41");
			}
		} else if ("delete_checked".equals(mMsg)) {
			removeHistory("");
		}
	}
	/**
	 * 弹出加载进度
	 */
	private void showProgressDialog() {
		mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示",
				"正在获取...", null, null, false, true);
	}

	/**
	 * 结束加载进度
	 */
	private void dismisProgressDialog() {
		// The null check lets failure paths call this even when no dialog was shown. Nulling the
		// field keeps a second call from cancelling the dialog twice.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}

	}
}
