/*
 * Shows a paged list of video history records in an item-removal list, with a toggle that hides
 * records shorter than SHORT_VIDEO_TIME. Pages come through loader 0 and are appended to
 * historyList, while setShortList copies the long records from the same page into
 * noneShortHistoryList. The adapter is pointed at whichever of the two lists isNeedFilter selects.
 * Scrolling to the last row while idle requests the next page. EventBus messages from the host
 * screen show check boxes, delete the checked records or delete them all through loader 1, and
 * both lists share the same HistoryInfo instances and their check flags.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;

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
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功    能：历史记录视频界面
 * 功能描述：完成视频列表界面的显示
 */
public class HistoryVideoFragment extends BaseFragment {
    public static final String TAG = "MiguYuLe-HistoryVideoFragment";

    private ItemRemoveHistoryView recyclerView;
    private HistoryAdapter adapter;
    /**
     * Every record loaded so far across pages, in load order.
     */
    private List<HistoryInfo> historyList;
    private HistoryInfo historyInfo;
    /**
     * Records collected for the pending remove request; emptied when that request succeeds or
     * fails.
     */
    private List<HistoryInfo> deleteList;
    private View wholeView;
    //判断是否删除所有历史记录
    private boolean delAll = false;

    private String mHistoryType;
    /**
     * Records from historyList whose totalTime is at least SHORT_VIDEO_TIME; the adapter shows
     * this list while isNeedFilter is true.
     */
    private List<HistoryInfo> noneShortHistoryList;
    /**
     * Starts true, so the first adapter is built on the filtered list; the filter button flips it.
     */
    private boolean isNeedFilter = true;
    private RelativeLayout rlShowFilter;
    private ImageView ivFilter;
    private int size = 0;
    /**
     * Non-null only while a progress dialog is up, so showProgressDialog never opens a second one.
     */
    private Dialog mProgressDialog = null;
    /**
     * Zero-based number of the most recent page requested.
     */
    private int pageIndex = 0;
    //默认一页刷新10个
    private int pageSize = 10;
    private String isCheckedId = "";
    /**
     * Size of the last page loaded; zero blocks further load-more requests.
     */
    private int mCounts;
    /**
     * Running count of records sent in checked-item deletes, passed to HistoryListLoader with each
     * page request; a failed remove subtracts its batch again, and delete-all does not add to it.
     */
    private int deleteNum = 0;
    private int lastVisibleItem = 0;
    /**
     * 过滤点击布局
     */
    private LinearLayout llFilterVideo;
    /**
     * Set by the list view through onLoadMore and cleared when a page request starts, so one
     * scroll to the end starts at most one load.
     */
    private boolean isNeedLoadMore = false;
    /**
     * 根据时间戳定义过滤时间长
     */
    private long SHORT_VIDEO_TIME = 2 * 60 * 1000;
    protected LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; between the two calls onEventMainThread
        // receives HistoryEvent messages.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires fragment arguments to be set; the type value is only stored here.
        mHistoryType = (String) getArguments().get("type");
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_fragment_history_video"), null);
        recyclerView = (ItemRemoveHistoryView) wholeView.findViewById(ResourcesUtil.getId("irrvVideo"));
        rlShowFilter = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("rlShowFilter"));
        ivFilter = (ImageView) wholeView.findViewById(ResourcesUtil.getId("ivFilterShortVideo"));
        llFilterVideo = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("llfilter_video"));
        // Must follow the view lookups, since initview attaches listeners and the adapter to
        // recyclerView and llFilterVideo.
        initview();
        // A new view starts from page zero with no deletions counted, matching the empty lists
        // initview has just created.
        pageIndex = 0;
        deleteNum = 0;
        loaddata(pageIndex, pageSize);
        return wholeView;
    }

    /**
     * Creates the three lists anew, wires the layout manager and scroll listener, and binds the
     * adapter to the list isNeedFilter selects.
     */
    private void initview() {
        historyList = new ArrayList<>();
        noneShortHistoryList = new ArrayList<>();
        deleteList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnScrollListener(mOnScrollListener);
        if (isNeedFilter){
            adapter = new HistoryAdapter(getActivity(), noneShortHistoryList, "30");
        }else{
            adapter = new HistoryAdapter(getActivity(), historyList, "30");
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Log.i("recyclerView", "" + position);
                // In check mode a tap toggles the row's check flag and mirrors it with setCheck;
                // otherwise the tap opens the record.
                if (HistoryActivity.isShowCheck) {
                    if (adapter.getAdapterList().get(position).isChecked()) {
                        adapter.getAdapterList().get(position).setChecked(false);
                        setCheck(adapter.getAdapterList().get(position), false);
                    } else {
                        adapter.getAdapterList().get(position).setChecked(true);
                        setCheck(adapter.getAdapterList().get(position), true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Rows without a content id do nothing when tapped outside check mode.
                    if (!TextUtils.isEmpty(adapter.getAdapterList().get(position).getContentId())) {
                        // Packs the record's identifiers and play position into a Video_Detail
                        // action that FragmentFactory uses to open the detail screen.
                        Action action = new Action();
                        action.setType("Video_Detail");
                        DataFieldUtil.Item item = new DataFieldUtil.Item();
                        item.put("contentid", adapter.getAdapterList().get(position).getContentId());
                        item.put("packageId", adapter.getAdapterList().get(position).getPackageId());
                        item.put("contentSetId", adapter.getAdapterList().get(position).getContentSetId());
                        item.put("playTime", adapter.getAdapterList().get(position).getPlayTime());
                        item.put("chapterId", adapter.getAdapterList().get(position).getChapterId());
                        item.put("serialName", adapter.getAdapterList().get(position).getSerialName());
                        item.put("serialOrder", adapter.getAdapterList().get(position).getSerialOrder());
                        item.put("serialPrice", adapter.getAdapterList().get(position).getSerialPrice());
                        item.put("serialScore", adapter.getAdapterList().get(position).getSerialScore());
                        action.setData(item);
                        FragmentFactory.startFragment(getActivity(), action, "");
                    }
                }
            }

            @Override
            public void onDeleteClick(int position) {
                // A single-row delete reuses the batch path: it checks the row and sends a
                // checked-items removal, so rows already checked are removed along with it.
                adapter.getAdapterList().get(position).setChecked(true);
                setCheck(adapter.getAdapterList().get(position), true);
                removeHistoryInfo("");
            }

            @Override
            public void onLoadMore(boolean needLoadmore) {
                // Stores the list view's request; the scroll listener reads it before loading a
                // page.
                isNeedLoadMore = needLoadmore;
            }
        });

        llFilterVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the filter off switches the icon to the normal image and the adapter to
                // the full list; the else branch does the reverse.
                if (isNeedFilter) {
                    isNeedFilter = false;
                    String url = "drawable://" + ResourcesUtil.getDrawableId("iv_filter_short_normal");
                    ImageLoaderUtil.getInstance().loadImage(url, ivFilter);
                    filterData(isNeedFilter);
                } else {
                    isNeedFilter = true;
                    String url = "drawable://" + ResourcesUtil.getDrawableId("iv_filter_short_click");
                    ImageLoaderUtil.getInstance().loadImage(url, ivFilter);
                    filterData(isNeedFilter);
                }
            }
        });
    }

    /**
     * Copies a check state to the record with the same id in the list the adapter is not showing;
     * getId must be non-null for every record in that list, since equals is called on it.
     */
    private void setCheck(HistoryInfo info, boolean isCheck) {
        if (isNeedFilter) {
            for (int i = 0; i < historyList.size(); i++) {
                if (historyList.get(i).getId().equals(info.getId())) {
                    historyList.get(i).setChecked(isCheck);
                }
            }
        } else {
            for (int i = 0; i < noneShortHistoryList.size(); i++) {
                if (noneShortHistoryList.get(i).getId().equals(info.getId())) {
                    noneShortHistoryList.get(i).setChecked(isCheck);
                }
            }
        }
    }

    /**
     * Points the adapter at noneShortHistoryList when isNeed is true and at historyList otherwise,
     * then redraws; nothing is reloaded.
     */
    private void filterData(boolean isNeed) {
        if (isNeed) {
            adapter.changeAdapterList(noneShortHistoryList);
        } else {
            adapter.changeAdapterList(historyList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 批量删除历史记录
     */
    private void removeHistoryInfo(final String removeType) {
        // A removeType of "30" sends a delete-all with an empty batch; any other value collects
        // the checked rows of the shown list into deleteList and adds their number to deleteNum,
        // so three checked rows add 3.
        if ("" != removeType && "30" .equals(removeType)) {
            delAll = true;
        } else {
            delAll = false;
            if (adapter.getAdapterList() != null && adapter.getAdapterList().size() > 0) {
                for (int i = 0; i < adapter.getAdapterList().size(); i++) {
                    if (adapter.getAdapterList().get(i).isChecked()) {
                        deleteList.add(adapter.getAdapterList().get(i));
                        deleteNum++;
                    }
                }
            }
        }
        // Uses loader id 1, separate from the page loads of loaddata, so a pending page load is
        // not replaced.
        getLoaderManager().restartLoader(1, null, new BaseLoaderCallbacks<String>() {
            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int id, Bundle args) {
                // delAll is read when the loader is built, so it reflects the branch just taken
                // above.
                return new HistoryRemoveLoader(getActivity(), deleteList, "30", delAll);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception ex, boolean isCache) {
                // Takes this batch back out of the running count so later page requests get the
                // count from before this delete.
                deleteNum -= deleteList.size();
                deleteList.clear();
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String result, boolean isCache) {
                // A null result is handled as a failure, which rolls back the count.
                if (result == null) {
                    onLoadFailure(loader, null, isCache);
                } else {
                    // Cleared on success; a failure clears it too and takes its entries back out
                    // of deleteNum.
                    deleteList.clear();
                    // Delete-all empties both lists and hides the filter bar; otherwise checked
                    // records are removed from both lists, which covers either view because the
                    // lists hold the same instances.
                    if ("" != removeType && "30" .equals(removeType)) {
                        historyList.clear();
                        noneShortHistoryList.clear();
                        rlShowFilter.setVisibility(View.GONE);
                    } else {
                        if (historyList != null && historyList.size() > 0) {
                            for (Iterator<HistoryInfo> iterator = historyList.iterator(); iterator.hasNext(); ) {
                                HistoryInfo info = iterator.next();
                                if (info.isChecked()) {
                                    iterator.remove();
                                }
                            }
                        }
                        if (noneShortHistoryList != null && noneShortHistoryList.size() > 0) {
                            for (Iterator<HistoryInfo> iterator = noneShortHistoryList.iterator(); iterator.hasNext(); ) {
                                HistoryInfo info = iterator.next();
                                if (info.isChecked()) {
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

    /**
     * 获取历史记录分页数据
     */
    private void loaddata(final int pageIndex, final int pageSize) {
        // Requests one page through loader 0; restartLoader replaces a page load still pending,
        // and the callbacks use the pageIndex and pageSize parameters, not the fields.
        showProgressDialog();
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<List<HistoryInfo>>() {
            @Override
            public Loader<LoaderResult<List<HistoryInfo>>> onCreateLoader(int id, Bundle args) {
                // The count of records deleted so far goes to the loader along with the page
                // number and size.
                return new HistoryListLoader(getActivity(), "30", pageIndex, pageSize, deleteNum, false);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<List<HistoryInfo>>> loader, Exception ex, boolean isCache) {
                // Rolls the field back one page so the next scroll retries it, so a failed page 3
                // sets pageIndex back to 2; page zero stays at zero.
                if (pageIndex > 0) {
                    HistoryVideoFragment.this.pageIndex = pageIndex - 1;
                }
                dismisProgressDialog();
                ToastManager.showShort(getActivity(), "加载失败");
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<List<HistoryInfo>>> loader, List<HistoryInfo> historyInfoList, boolean isCache) {
                dismisProgressDialog();
                // A null list is handled like a failure.
                if (historyInfoList == null) {
                    onLoadFailure(loader, null, isCache);
                } else {
                    // An empty page sets mCounts to 0, which stops the scroll listener from asking
                    // for more.
                    mCounts = historyInfoList.size();
                    if (historyInfoList != null && historyInfoList.size() > 0) {
                        // The whole page is appended to historyList and only its long records to
                        // noneShortHistoryList, so both lists keep load order.
                        historyList.addAll(historyInfoList);
                        setShortList(historyInfoList);
                        adapter.notifyDataSetChanged();

                    }
                }
            }
        });
    }

    //滑动监听加载更多数据
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Loads the next page only when scrolling stops with the last adapter row visible, the
            // last page was non-empty and the list view asked for more; with 10 rows,
            // lastVisibleItem 9 plus one equals the count of 10.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            System.out.println("RecyclerView==" + newState + "--" + lastVisibleItem + "---" + adapter.getItemCount());
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    if (mCounts != 0 && isNeedLoadMore) {
                        ToastManager.showShort(getActivity(), "加载更多");
                        isNeedLoadMore = false;
                        // Advanced before loading; loaddata rolls it back if the page fails.
                        pageIndex++;
                        loaddata(pageIndex, pageSize);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            System.out.println("RecyclerViewonScrolled==" + lastVisibleItem + "---" + adapter.getItemCount());
        }
    };

    /**
     * Appends each record of the page whose totalTime is non-empty and at least SHORT_VIDEO_TIME
     * to noneShortHistoryList; records with an empty totalTime are left out.
     */
    private void setShortList(List<HistoryInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            // parseLong throws NumberFormatException for a non-numeric totalTime, which
            // stops the rest of the page being sorted.
            if (!TextUtils.isEmpty(list.get(i).getTotalTime()) && Long.parseLong(list.get(i).getTotalTime()) >= SHORT_VIDEO_TIME) {
                noneShortHistoryList.add(list.get(i));
            }
        }

    }

    /**
     * Opens a non-cancelable-by-default progress dialog only when none is showing, so repeated
     * page requests share one dialog.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
        }

    }

    /**
     * Cancels the dialog and clears the field so the next showProgressDialog can open a new one.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * 处理历史记录页面发出的事件
     */
    public void onEventMainThread(HistoryEvent historyEvent) {
        // The message string selects the action: showCheckBox, the video-tab key from
        // HistoryActivity, or delete_checked.
        String msg = historyEvent.getMsg();
        if ("showCheckBox" .equals(msg)) {
            // Asks the list view to shift its row layout, then redraws the rows.
            recyclerView.setmItemLayoutScrollToRight();
            adapter.notifyDataSetChanged();
        } else if (HistoryActivity.CURRENT_ITEM_VIDEO.equals(msg)) {
            // Checks every item in the shown list and then sends a delete-all whenever the history
            // holds any item. With the filter on, short items are cleared locally too, even though
            // they were never checked.
            if (historyList != null && historyList.size() > 0) {
                for (int i = 0; i < adapter.getAdapterList().size(); i++) {
                    historyInfo = adapter.getAdapterList().get(i);
                    historyInfo.setChecked(true);
                }
                adapter.notifyDataSetChanged();
                removeHistoryInfo("30");
            }
        } else if ("delete_checked" .equals(msg)) {
            // Removes whatever rows are currently checked in the shown list.
            removeHistoryInfo("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
