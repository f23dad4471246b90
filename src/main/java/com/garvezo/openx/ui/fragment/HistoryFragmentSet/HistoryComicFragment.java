/*
 * Shows a paged list of comic history entries in a RecyclerView, lets the user open an entry or
 * mark and delete entries, and reacts to commands posted through EventBus. onCreateView builds the
 * list and adapter through initView, then requests page 0. Each successful page is appended to
 * historyList, which is passed to the adapter. Scrolling to the last item while the adapter has
 * flagged more data requests the next page. Deletion marks entries as checked, sends them through
 * a remove loader, and on success drops them from historyList; the page and remove requests both
 * run on loader id 0.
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

public class HistoryComicFragment extends BaseFragment{

    private static final String TAG = "MiguYuLe-HistoryComicFragment";

    private String mType;
    private View wholeView;
    private List<HistoryInfo> historyList;
    private List<HistoryInfo> deleteList;
    private ItemRemoveHistoryView recyclerView;
    private HistoryAdapter adapter;
    private String isCheckedId;
    private HistoryInfo historyInfo;
    private int size = 0;
    private Dialog mProgressDialog = null;
    /**
     * Index of the last page that came back with at least one entry; the scroll listener asks for
     * the page after it, and only onLoadSuccess moves it forward, so an empty or failed page
     * leaves it unchanged.
     */
    private int pageIndex = 0;
    private int pageSize = 6;
    /**
     * True while the pending remove request deletes every entry rather than only the entries in
     * deleteList.
     */
    private boolean delAll = false;
    /**
     * Count of entries sent for selective deletion, passed to every later page request; a batch
     * still held in deleteList from a failed or unfinished request is subtracted before a new
     * batch is counted.
     */
    private int deleteNum = 0;
    /**
     * Size of the most recent page; 0 stops the scroll listener from requesting further pages.
     */
    private int mCounts;
    private int lastVisibleItem = 0;
    /**
     * Set through the adapter's onLoadMore callback and cleared once a next-page request starts,
     * so one scroll to the bottom triggers at most one request.
     */
    private boolean isNeedLoadMore = false;
    protected LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; while registered, onEventMainThread receives
        // every posted HistoryEvent.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mType = (String) getArguments().get("type");
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_generic_history_fragment"), null);
        recyclerView = (ItemRemoveHistoryView) wholeView.findViewById(ResourcesUtil.getId("id_item_remove_recyclerview"));
        // initView must run before loaddata, since the load callbacks append to historyList and
        // notify the adapter that initView creates.
        initView();
        loaddata(pageIndex, pageSize);
        return wholeView;
    }

    private void initView(){
        // New empty lists are made each time the view is built; historyList is handed to the
        // adapter below, and every later change to it is followed by notifyDataSetChanged.
        historyList = new ArrayList<HistoryInfo>();
        deleteList = new ArrayList<HistoryInfo>();
        pageIndex = 0;
        deleteNum = 0;
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnScrollListener(mOnScrollListener);
        adapter = new HistoryAdapter(getActivity(), historyList, "30");
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // In selection mode a tap only toggles the checked flag; outside it the tap opens
                // the detail page.
                if(HistoryActivity.isShowCheck){
                    if(historyList.get(position).isChecked()){
                        historyList.get(position).setChecked(false);
                    } else{
                        historyList.get(position).setChecked(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Entries without a content id are ignored; otherwise the entry's fields are
                    // copied into a Comic_Detail action and opened through FragmentFactory.
                    if(!TextUtils.isEmpty(historyList.get(position).getContentId())) {
                        Action action = new Action();
                        action.setType("Comic_Detail");
                        DataFieldUtil.Item item = new DataFieldUtil.Item();
                        item.put("contentid",historyList.get(position).getContentId());
                        item.put("packageId",historyList.get(position).getPackageId());
                        item.put("contentSetId",historyList.get(position).getContentSetId());
                        item.put("playTime",historyList.get(position).getPlayTime());
                        item.put("chapterId",historyList.get(position).getChapterId());
                        item.put("serialName",historyList.get(position).getSerialName());
                        item.put("serialOrder",historyList.get(position).getSerialOrder());
                        item.put("serialPrice",historyList.get(position).getSerialPrice());
                        item.put("serialScore",historyList.get(position).getSerialScore());
                        action.setData(item);
                        FragmentFactory.startFragment(getActivity(), action, "");
                    }

                }
            }

            @Override
            public void onDeleteClick(int position) {
                // The swiped entry joins any entries already checked, because removeHistory("")
                // deletes every checked entry, not only this one.
                historyList.get(position).setChecked(true);
                removeHistory("");
            }

            @Override
            public void onLoadMore(boolean isNeedMore) {
                isNeedLoadMore = isNeedMore;
            }
        });
    }

    private void loaddata(final int pageIndex, final int pageSize) {
        // Loader id 0 is also used by removeHistory, so starting either request replaces the other
        // if it has not finished.
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<List<HistoryInfo>>() {
            @Override
            public Loader<LoaderResult<List<HistoryInfo>>> onCreateLoader(int id, Bundle args) {
                // deleteNum is read when the loader is created, so each page request carries the
                // deletion count current at that moment.
                return new HistoryListLoader(getActivity(), "40", pageIndex, pageSize, deleteNum);
            }
            @Override
            protected void onLoadFailure(Loader<LoaderResult<List<HistoryInfo>>> loader,
                                         Exception e, boolean requestApiSuccess) {
                dismisProgressDialog();
                Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            protected void onLoadSuccess(Loader<LoaderResult<List<HistoryInfo>>> loader, List<HistoryInfo> historyInfos, boolean requestApiSuccess) {
                // A null result is handled exactly like a failure: the progress dialog is
                // dismissed and a toast is shown.
                if (historyInfos == null) {
                    onLoadFailure(loader, null, requestApiSuccess);
                } else {
                    // Recorded before the empty check, so an empty page sets mCounts to 0 and the
                    // scroll listener stops paging. Example: pages of 6, 6 and then 0 entries
                    // leave 12 rows and no further requests.
                    mCounts = historyInfos.size();
                    if(historyInfos != null && historyInfos.size() > 0) {
                        HistoryComicFragment.this.pageIndex = pageIndex;
                        historyList.addAll(historyInfos);
                        if(historyList != null && historyList.size() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * removeType "40" deletes everything; any other value deletes only the entries that are
     * currently checked.
     */
    private void removeHistory(final String removeType) {
        if("40".equals(removeType)) {
            delAll = true;
        } else {
            delAll = false;
            // Backs out the batch left in deleteList by a request that failed or has not finished,
            // so counting those entries again does not double them. Example: deleteNum 5 with 2
            // entries still pending drops to 3, then returns to 5 if those 2 are still checked.
            deleteNum -= deleteList.size();
            deleteList.clear();
            if(historyList != null && historyList.size() > 0) {
                for(int i=0; i<historyList.size(); i++){
                    if(historyList.get(i).isChecked()) {
                        deleteList.add(historyList.get(i));
                        deleteNum += 1;
                    }
                }
            }
        }
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<String>() {
            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int id, Bundle args) {
                // deleteList and delAll are read when the loader is created; in delete-all mode
                // deleteList is not rebuilt and keeps whatever it held.
                return new HistoryRemoveLoader(getActivity(), deleteList, "40", delAll);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception e, boolean requestApiSuccess) {
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String data, boolean requestApiSuccess) {

                if (data == null) {
                    onLoadFailure(loader, null, requestApiSuccess);
                } else {
                    // Cleared only on success, so a failed batch stays in deleteList and is
                    // subtracted from deleteNum on the next selective removal.
                    deleteList.clear();
                    if("40".equals(removeType)) {
                        historyList.clear();
                    } else {
                        if(historyList != null && historyList.size() > 0) {
                            // Removing through the iterator avoids the skipped entries or
                            // ConcurrentModificationException that removing by index or inside a
                            // for-each loop would cause.
                            Iterator<HistoryInfo> it = historyList.iterator();
                            while (it.hasNext()) {
                                HistoryInfo hf = it.next();
                                if (hf.isChecked()) {
                                    it.remove();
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
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted HistoryEvent, and the message text
     * selects the action.
     */
    public void onEventMainThread(HistoryEvent histroyEvent) {
        String msg = histroyEvent.getMsg();
        if("showCheckBox".equals(msg)) {
            recyclerView.setmItemLayoutScrollToRight();
            adapter.notifyDataSetChanged();
        } else if(HistoryActivity.CURRENT_ITEM_COMIC.equals(msg)) {
            // No delete-all request is sent for an empty list. Entries are marked checked and
            // redrawn before the request, but on success the whole list is cleared whatever the
            // flags.
            if(historyList != null && historyList.size() > 0) {
                for(int i=0; i<historyList.size(); i++) {
                    historyInfo = historyList.get(i);
                    historyInfo.setChecked(true);
                }
                adapter.notifyDataSetChanged();
                removeHistory("40");
            }
        } else if("delete_checked".equals(msg)) {
            removeHistory("");
        }
    }

    private void showProgressDialog() {//显示加载LOader
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
    }

    private void dismisProgressDialog() {//隐藏Loder
        // Does nothing when no dialog is showing; nulling the field makes a second call do nothing
        // as well.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }
    /**
     * 监听RecyclerView滚动到最低部时加载其余内容
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // The listener is created with the fragment, before initView assigns mLayoutManager
            // and adapter, but it only reads them once scroll events arrive after the view is
            // built.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            System.out.println("RecyclerView==" + newState + "--" + lastVisibleItem + "---" + adapter.getItemCount());
            // Requests the next page only when scrolling has stopped, the last adapter position is
            // visible, the last page was non-empty and the adapter has flagged more data. Example:
            // 6 rows with last visible position 5 gives 5 + 1 == 6, so page pageIndex + 1 is
            // requested.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1)== adapter.getItemCount() && mCounts != 0 && isNeedLoadMore == true) {
                Toast.makeText(getActivity(), "加载更多", Toast.LENGTH_SHORT).show();
                // Cleared before the request, so further idle events start no other request until
                // the adapter sets the flag again.
                isNeedLoadMore = false;
                loaddata(pageIndex + 1,pageSize);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            System.out.println("RecyclerViewonScrolled==" + lastVisibleItem + "---" + adapter.getItemCount());
        }
    };
}
