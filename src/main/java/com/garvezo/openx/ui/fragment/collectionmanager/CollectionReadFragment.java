/*
 * Shows the user's collected items of type "50" in a swipe-to-refresh RecyclerView, loading them
 * page by page through CollectionDetailLoader and removing them through CollectionRemoveLoader.
 * Page loads start from onCreateView, from the pull-to-refresh listener after a two second delay,
 * and from the scroll listener when the last row is visible and the view has reported that more
 * can be loaded. Each successful page appends to collectionInfo, the list the adapter renders, and
 * a refresh clears it first. CollectionEvent messages switch the list into checkbox mode, remove
 * every row, or remove the checked rows; the EventBus registration made in onCreate is ended in
 * onDestroy.
 */
package com.garvezo.openx.ui.fragment.collectionmanager;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.garvezo.openx.bean.CollectionBean;
import com.garvezo.openx.bean.CollectionInfo;
import com.garvezo.openx.eventEntity.CollectionEvent;
import com.garvezo.openx.loader.CollectionDetailLoader;
import com.garvezo.openx.loader.CollectionRemoveLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.CollectionActivity;
import com.garvezo.openx.ui.fragment.BaseFragment;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.ui.fragment.collectionmanager.adapter.MyCollectionAdapter;
import com.garvezo.openx.ui.fragment.collectionmanager.listener.OnItemClickListener;
import com.garvezo.openx.ui.view.ItemRemoveRecyclerView;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.OpenUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Paged list of collected items of one type. Pages append to collectionInfo, pull-to-refresh
 * restarts from page 1, and removals run through their own loader id.
 */
public class CollectionReadFragment extends BaseFragment {

    /**
     * Log tag passed to every OpenUtil.log call here.
     */
    public static final String TAG = "MiguYuLe-CollectionReadFragment";
    private View wholeView;
    private ItemRemoveRecyclerView recyclerView;
    private int size = 0;
    private List<CollectionBean> collectionInfo;
    private MyCollectionAdapter adapter;
    private List<CollectionInfo> videoList;
    private CollectionBean collectionBean;
    private Dialog mProgressDialog = null;
    private String mCollectionType;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 1-based number of the last requested page; raised before a load-more request and lowered
     * again by one when that load fails, so the same page is asked for next time.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Counts rows removed since the last refresh from page 1. It is reset when a refresh starts
     * and is passed with every page request.
     */
    private int deleteNum = 0;
    /**
     * Total count string from the last successful page; while it equals "0" the scroll listener
     * requests no more pages, and while it is still null paging is allowed.
     */
    private String mCounts;
    /**
     * Comma-terminated id list, e.g. checked ids 7 and 9 give "7,9,". It is cleared at the start
     * of every removal.
     */
    private String isCheckedId = "";
    /**
     * Set right after a refresh request is made; the next success clears the list before
     * appending, and both success and failure stop the spinner and reset the flag.
     */
    private boolean isRefresh = false;
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 加载新数据
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable fires two seconds later, when the fragment may have been
                    // detached; without an activity the load is skipped.
                    if (getActivity() == null) {
                        return;
                    }
                    // Restarts paging from the first page with no removal offset.
                    pageIndex = 1;
                    deleteNum = 0;
                    loaddata(pageIndex, pageSize);
                    isRefresh = true;
                }
            }, 2000);
        }
    };

    // 最后可见的位置
    private int lastVisibleItem = 0;
    /**
     * Set by the recycler view through onLoadMore and cleared when a page is requested, so one
     * scroll to the bottom triggers one request until the view reports again.
     */
    private boolean isNeedLoadMore = false;
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Recomputed on every scroll state change; the bottom is reached when this position
            // plus one equals the adapter's item count.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            System.out.println("RecyclerView==" + newState + "--" + lastVisibleItem + "---" + adapter.getItemCount());
            // 判断是否滑动到底部了
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem + 1 == adapter.getItemCount() && !"0".equals(mCounts) && isNeedLoadMore) {
                // 加载更多数据
                Toast.makeText(getActivity(), "滑到最底部了，去加载更多吧！", Toast.LENGTH_SHORT).show();
                // With 10 rows, the last visible position 9 plus 1 equals the count 10 once
                // scrolling stops, so page 2 is requested; clearing the flag first keeps later
                // idle events from requesting page 3 at once.
                isNeedLoadMore = false;
                pageIndex++;
                loaddata(pageIndex, pageSize);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            System.out.println("RecyclerViewonScrolled==" + lastVisibleItem + "---" + adapter.getItemCount());
        }
    };
    /**
     * Created in initdata and read by the scroll listener, so scroll events rely on initdata
     * having run.
     */
    protected LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("CollectionVideoFragment");
        OpenUtil.log(TAG, "videoCreate");
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //获取类型
        mCollectionType = (String) getArguments().get("type");
        System.out.println("CollectionVideoFragment=" +mCollectionType);
        // Inflated with no parent, so layout parameters from the container are not applied to the
        // root view.
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_collection_fragment"), null);
        OpenUtil.log(TAG, "videoCreateview");
        recyclerView = (ItemRemoveRecyclerView) wholeView.findViewById(ResourcesUtil.getId("id_item_remove_recyclerview"));
        mSwipeRefreshLayout = (SwipeRefreshLayout) wholeView.findViewById(ResourcesUtil.getId("swipe_layout"));
        //下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        // Must run before loaddata, because the load callbacks append to collectionInfo and notify
        // the adapter created here.
        initdata();
        // 加载数据
        loaddata(pageIndex, pageSize);
        return wholeView;
    }

    /**
     * Creates the empty list and the adapter that shares it, so later additions and removals on
     * collectionInfo show after notifyDataSetChanged; also wires the layout manager, scroll
     * listener and row callbacks.
     */
    private void initdata() {
        collectionInfo = new ArrayList<>();
        adapter = new MyCollectionAdapter(getActivity(), collectionInfo, "50");
        recyclerView.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnScrollListener(mOnScrollListener);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OpenUtil.log(TAG, "recyclerView" + position);
                // In checkbox mode a tap flips the row's checked flag; otherwise a row with a
                // non-empty content id opens a "read_detail" fragment carrying its contentid,
                // packageId and contentSetId alongside an empty AnimData.
                if (CollectionActivity.isShowChcekBox) {
                    if (collectionInfo.get(position).getChecked()) {
                        collectionInfo.get(position).setChecked(false);
                    } else {
                        collectionInfo.get(position).setChecked(true);
                    }

                    adapter.notifyDataSetChanged();
                } else if (!TextUtils.isEmpty(collectionInfo.get(position).getContentId())) {

                    Action action = new Action();
                    action.setType("read_detail");
                    DataFieldUtil.Item item = new DataFieldUtil.Item();
                    AnimDataInfo data = new AnimDataInfo();
                    AnimData anim = new AnimData();

                    item.put("contentid", collectionInfo.get(position).getContentId());
                    item.put("packageId", collectionInfo.get(position).getPackageId());
                    item.put("contentSetId", collectionInfo.get(position).getContentSetId());
                    data.setAnimData(anim);
                    data.setData(item);
                    action.setData(data);
                    FragmentFactory.startFragment(getActivity(), action, "");

                }
            }

            @Override
            public void onDeleteClick(int position) {
                // 删除事件
                for (int i = 0; i < collectionInfo.size(); i++) {
                    // Leaves only the swiped row checked so removeCollection sends just its id;
                    // swiping position 2 of 5 rows gives flags false, false, true, false, false.
                    collectionInfo.get(i).setChecked(i == position);
                }
                removeCollection("");
            }

            @Override
            public void onLoadMore(boolean needLoadmore) {
                // Stored for the scroll listener, which loads the next page only while this is
                // true.
                isNeedLoadMore = needLoadmore;
            }
        });
    }

    /**
     * Page loads use loader id 0 and removeCollection uses id 1, so a removal does not replace a
     * page load still running. The parameters are final copies, so the loader sees the page
     * values from this call.
     */
    private void loaddata(final int pageIndex, final int pageSize) {
        // showProgressDialog closes any open dialog first, so overlapping loads keep a single
        // dialog.
        showProgressDialog();
        // restartLoader replaces any earlier loader with id 0, so a newer page request supersedes
        // an older one still running.
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<CollectionInfo>() {
            @Override
            public Loader<LoaderResult<CollectionInfo>> onCreateLoader(int id, Bundle args) {
                // deleteNum is read when the loader is created, so rows removed before this
                // request are counted; after three removals, page 2 is requested with deleteNum 3.
                return new CollectionDetailLoader(getActivity(), "50", pageIndex, pageSize, deleteNum);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<CollectionInfo>> loader, Exception ex, boolean isCache) {
                dismisProgressDialog();
                // A failed page 3 sets pageIndex back to 2, undoing the scroll listener's
                // increment; page 1 is never lowered.
                if (pageIndex > 1) {
                    CollectionReadFragment.this.pageIndex = pageIndex - 1;
                }
                if (isRefresh) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<CollectionInfo>> loader, CollectionInfo collectionBean, boolean isCache) {
                dismisProgressDialog();
                // A null result takes the failure path so the page rollback and spinner reset also
                // apply.
                if (collectionBean == null) {
                    onLoadFailure(loader, null, isCache);
                } else {
                    //总数量
                    mCounts = collectionBean.getCounts();
                    // Old rows are dropped only once the new first page has arrived, so a failed
                    // refresh keeps the previous list on screen.
                    if (isRefresh) {
                        collectionInfo.clear();
                        adapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                        isRefresh = false;
                    }

                    // An empty page appends nothing, though mCounts is still updated from it.
                    if (collectionBean.getCollectionList() != null && collectionBean.getCollectionList().size() > 0) {
                        collectionInfo.addAll(collectionBean.getCollectionList());
                        if (collectionInfo != null && collectionInfo.size() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds a new adapter backed by the given list in place of the current one; collectionInfo
     * itself is left untouched.
     */
    private void initdata(List<CollectionBean> collectionList) {
        for (int i=0;i<collectionList.size();i++){

        }
        adapter = new MyCollectionAdapter(getActivity(), collectionList, "50");
        recyclerView.setAdapter(adapter);
    }

    /**
     * Type "50" removes everything and sends an empty id list; any other type sends the checked
     * rows, so checked ids 7 and 9 give "7,9,". This uses loader id 1, and on success "50" empties
     * the list while otherwise each checked row is dropped and counted in deleteNum.
     */
    private void removeCollection(final String removeType) {
        isCheckedId = "";
        if("50".equals(removeType)){
            isCheckedId = "";
        }else if(collectionInfo != null && collectionInfo.size() > 0){
            isCheckedId = "";
            for(int i = 0 ;i<collectionInfo.size();i++){
                if(collectionInfo.get(i).getChecked()){
                    isCheckedId += collectionInfo.get(i).getId()+",";
                }
            }
        }
        OpenUtil.log(TAG, "removeCollection---"+deleteNum+"--"+isCheckedId);
        getLoaderManager().restartLoader(1, null, new BaseLoaderCallbacks<String>() {
            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int id, Bundle args) {
                // isCheckedId is read at loader creation, after it was rebuilt above for this
                // call.
                return new CollectionRemoveLoader(getActivity(), "2", removeType, isCheckedId,"","2","");
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception ex, boolean isCache) {
                // The list and the rows' checked flags stay as they were, so the same rows remain
                // selected.
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String collectionBean, boolean isCache) {
                if (collectionBean == null) {
                    onLoadFailure(loader, null, isCache);
                } else {
                    if("50".equals(removeType)){
                        collectionInfo.clear();
                    }else if(collectionInfo != null && collectionInfo.size() > 0){
                        // Iterator.remove deletes while walking the list without a
                        // ConcurrentModificationException.
                        for(Iterator<CollectionBean> iterator = collectionInfo.iterator();iterator.hasNext();){
                            CollectionBean info = iterator.next();
                            if(info.getChecked()){
                                iterator.remove();
                                // Adds one per removed row, so the next page request passes the
                                // count removed since the last refresh; clearing everything with
                                // type "50" does not change it.
                                deleteNum++;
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
     * EventBus delivers these on the main thread; "showCheckBox" redraws in checkbox mode,
     * CURRENT_ITEM_READ removes all rows and COLLECTION_DELETE_ISCHECKED removes the checked ones.
     */
    public void onEventMainThread(CollectionEvent collectionEvent) {
        String msg = collectionEvent.getMsg();
        if ("showCheckBox".equals(msg)) {
            // 显示多选列表
            recyclerView.setmItemLayoutScrollToRight();
            adapter.notifyDataSetChanged();
        } else if (CollectionActivity.CURRENT_ITEM_READ.equals(msg)) {
            // Checks every row, redraws, then requests removal of all with type "50"; an empty
            // list sends no request.
            if (collectionInfo != null && collectionInfo.size() > 0) {
                for (int i = 0; i < collectionInfo.size(); i++) {
                    collectionBean = collectionInfo.get(i);
                    collectionBean.setChecked(true);
                }
                adapter.notifyDataSetChanged();
                removeCollection("50");
            }
        } else if(CollectionActivity.COLLECTION_DELETE_ISCHECKED.equals(msg)){
            removeCollection("");
        }
    }

    private void showProgressDialog() {
        dismisProgressDialog();
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
    }

    /**
     * Does nothing when no dialog is open; nulling the field lets later calls tell that none is
     * shown.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

}
