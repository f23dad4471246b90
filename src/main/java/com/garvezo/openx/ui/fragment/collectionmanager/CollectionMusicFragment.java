/*
 * Shows the user's collected music items in a paged list with pull-to-refresh, and deletes a
 * single row, the checked rows or every row through a remote loader. Page loads go through
 * CollectionDetailLoader and append rows to collectionInfo, the list the adapter renders; a
 * refresh clears that list before the new first page is appended. A removal builds a
 * comma-separated id string from the checked rows. On success it drops those rows locally and
 * counts them in deleteNum, which later page loads pass to their loader. EventBus messages from
 * the hosting activity turn on checkbox mode, delete every row, or delete the checked rows.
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

public class CollectionMusicFragment extends BaseFragment {

    public static final String TAG = "MiguYuLe-CollectionMusicFragmentf";
    private int size = 0;
    private Dialog mProgressDialog = null;
    /**
     * 1-based number of the most recently requested page; the scroll listener advances it and a
     * failed load moves it back.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Number of rows removed since the last refresh; passed to each page load and reset to 0 on
     * refresh.
     */
    private int deleteNum = 0;
    /**
     * Marks that the next page-load result should replace the rows rather than extend them.
     */
    private boolean isRefresh = false;
    private View wholeView;
    private ItemRemoveRecyclerView recyclerView;
    private MyCollectionAdapter adapter;
    private CollectionBean collectionBean;
    private String mCollectionType, mCounts;
    /**
     * The same list instance given to the adapter; it is changed in place so notifyDataSetChanged
     * shows the changes.
     */
    private List<CollectionBean> collectionInfo;
    private String isCheckedId = "";
    private List<CollectionInfo> videoList;
    protected LinearLayoutManager mLayoutManager;
    private int lastVisibleItem = 0;
    /**
     * Set by the recycler view's onLoadMore callback and reset when the scroll listener starts a
     * load, so one signal starts at most one page load.
     */
    private boolean isNeedLoadMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("CollectionVideoFragment");
        OpenUtil.log(TAG, "videoCreate");
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Requires arguments to have been set on the fragment; otherwise getArguments() returns
        // null and this line throws.
        mCollectionType = (String) getArguments().get("type");
        System.out.println("CollectionVideoFragment=" + mCollectionType);
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_collection_fragment"), null);
        OpenUtil.log(TAG, "videoCreateview");
        recyclerView = (ItemRemoveRecyclerView) wholeView.findViewById(ResourcesUtil.getId("id_item_remove_recyclerview"));
        mSwipeRefreshLayout = (SwipeRefreshLayout) wholeView.findViewById(ResourcesUtil.getId("swipe_layout"));
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        // Must run before loaddata, because the load callbacks append to collectionInfo and notify
        // the adapter created here.
        initdata();
        loaddata(pageIndex, pageSize);
        return wholeView;
    }

    private void initdata() {
        collectionInfo = new ArrayList<CollectionBean>();
        adapter = new MyCollectionAdapter(getActivity(), collectionInfo, "20");
        recyclerView.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnScrollListener(mOnScrollListener);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OpenUtil.log(TAG, "" + position);
                // In checkbox mode a tap toggles the row's checked flag instead of opening the
                // item.
                if (CollectionActivity.isShowChcekBox) {
                    if (collectionInfo.get(position).getChecked()) {
                        collectionInfo.get(position).setChecked(false);
                    } else {
                        collectionInfo.get(position).setChecked(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Rows without a content id are not opened; otherwise the item's ids are
                    // packed into an Action that opens the single-music detail screen.
                    if (!TextUtils.isEmpty(collectionInfo.get(position).getContentId())) {
                        Action action = new Action();
                        action.setType("Single_Music_Detail");
                        DataFieldUtil.Item item = new DataFieldUtil.Item() ;
                        item.put("contentid", collectionInfo.get(position).getContentId()) ;
                        item.put("packageId", collectionInfo.get(position).getPackageId());
                        item.put("contentSetId", collectionInfo.get(position).getContentSetId());
                        action.setData(item);
                        FragmentFactory.startFragment(getActivity() , action , "");
                    }
                }
            }

            @Override
            public void onDeleteClick(int p) {
                // Only this row is left checked, so removing by checked state removes just this
                // row.
                for (int i = 0; i < collectionInfo.size(); i++) {
                    collectionInfo.get(i).setChecked(i == p);
                }
                removeCollection("");
            }

            @Override
            public void onLoadMore(boolean needLoadmore) {
                // Only records the flag; the scroll listener decides when a load actually starts.
                isNeedLoadMore = needLoadmore;
            }
        });
    }

    private void loaddata(final int pageIndex, final int pageSize) {
        showProgressDialog();
        // Page loads use loader id 0 and removals use id 1, so starting one does not replace the
        // other's callbacks.
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<CollectionInfo>() {
            @Override
            public Loader<LoaderResult<CollectionInfo>> onCreateLoader(int i, Bundle bundle) {
                return new CollectionDetailLoader(getActivity(),"20", pageIndex, pageSize,deleteNum);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<CollectionInfo>> loader, Exception e, boolean b) {
                // A failed refresh only stops the spinner. A failed later page moves pageIndex
                // back so the next scroll retries that page; for example, a failure on page 3
                // resets it to 2.
                if (isRefresh) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                } else if (pageIndex > 1) {
                    CollectionMusicFragment.this.pageIndex = pageIndex - 1;
                }
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<CollectionInfo>> loader, final CollectionInfo collectionBean, final boolean needUpdate) {
                dismisProgressDialog();
                // A null result takes the failure path, which also calls dismisProgressDialog
                // again; that call does nothing once the dialog reference is null.
                if(collectionBean==null){
                    onLoadFailure(loader,null,needUpdate);
                }else{
                    // mCounts is updated even for an empty page, and the scroll listener checks it
                    // before loading further pages.
                    mCounts=collectionBean.getCounts();
                    // Clearing before appending makes the refreshed first page replace the old
                    // rows instead of being added after them.
                    if (isRefresh) {
                        collectionInfo.clear();
                        adapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                        isRefresh = false;
                    }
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
     * Builds a new adapter over the passed list rather than over collectionInfo, and sets it on
     * the recycler view.
     */
    private void initdata(List<CollectionBean> collectionList) {
        for (int k = 0; k < collectionList.size(); k++) {
        }
        adapter = new MyCollectionAdapter(getActivity(), collectionList, "20");
        recyclerView.setAdapter(adapter);
    }

    private void removeCollection(String removeType) {
        // A "20" request (delete all) sends no ids. Otherwise the ids of checked rows are joined
        // with a trailing comma, so ids 5 and 8 give "5,8,"; with nothing checked the string stays
        // empty.
        if ("20".equals(removeType)) {
            isCheckedId = "";
        } else {
            isCheckedId = "";
            if (collectionInfo != null && collectionInfo.size() > 0) {
                for (int i = 0; i < collectionInfo.size(); i++) {
                    if (collectionInfo.get(i).getChecked()) {
                        isCheckedId = isCheckedId + collectionInfo.get(i).getId() + ",";
                    }
                }
            }
        }
        OpenUtil.log(TAG, "removeCollection---" + deleteNum + "--" + isCheckedId);
        // Uses loader id 1, so a page load still in flight keeps its callbacks.
        getLoaderManager().restartLoader(1, null, new BaseLoaderCallbacks<String>() {
            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int i, Bundle bundle) {
                // The removal type and the id string built above are passed to the loader; the
                // other arguments are fixed values passed as they stand.
                return new CollectionRemoveLoader(getActivity(), "2", removeType, isCheckedId, "", "2","");
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception e, boolean b) {
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String collectionBean, boolean b) {
                if(collectionBean==null){
                    onLoadFailure(loader,null,b);
                }else{
                    // After a delete-all, every local row is dropped. Otherwise checked rows are
                    // removed through the iterator, which avoids a ConcurrentModificationException
                    // while walking the list, and each removal adds one to deleteNum.
                    if ("20".equals(removeType)) {
                        collectionInfo.clear();
                    } else {
                        if (collectionInfo != null && collectionInfo.size() > 0) {
                            Iterator<CollectionBean> iterator = collectionInfo.iterator();
                            while (iterator.hasNext()) {
                                CollectionBean collection = iterator.next();
                                if (collection.getChecked()) {
                                    iterator.remove();
                                    deleteNum++;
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
        // Pairs with the registration in onCreate so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Under greenrobot EventBus naming, this handler runs on the main thread, so it can touch the
     * views directly.
     */
    public void onEventMainThread(CollectionEvent iEvent) {
        String msg = iEvent.getMsg();
        if ("showCheckBox".equals(msg)) {
            // Entering checkbox mode scrolls item layouts over and redraws the rows so their
            // checkboxes show.
            recyclerView.setmItemLayoutScrollToRight();
            adapter.notifyDataSetChanged();
        } else if (CollectionActivity.CURRENT_ITEM_MUSIC.equals(msg)) {
            // Delete-all first marks every row checked, so the success callback can clear them;
            // with an empty list nothing is sent.
            if (collectionInfo != null && collectionInfo.size() > 0) {
                for (int i = 0; i < collectionInfo.size(); i++) {
                    collectionBean = collectionInfo.get(i);
                    collectionBean.setChecked(true);
                }
                adapter.notifyDataSetChanged();
                removeCollection("20");
            }
        } else if (CollectionActivity.COLLECTION_DELETE_ISCHECKED.equals(msg)) {
            removeCollection("");
        }
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The reload runs after a 2000 ms delay. The getActivity() check skips it if the
            // fragment is no longer attached by then.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    // A refresh starts over from page 1 with no removals counted, matching the
                    // list that is about to be cleared.
                    pageIndex = 1;
                    deleteNum = 0;
                    loaddata(pageIndex, pageSize);
                    isRefresh = true;
                }
            }, 2000);
        }
    };
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            System.out.println("RecyclerView==" + newState + "--" + (lastVisibleItem) + "---" + adapter.getItemCount());
            // Loads the next page only when scrolling stops on the last row. For example, with 10
            // rows and last visible position 9, 9 + 1 == 10 triggers the load, unless mCounts is
            // "0" or no onLoadMore signal is pending.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == adapter.getItemCount()) {
                if (!"0".equals(mCounts) && isNeedLoadMore) {
                    Toast.makeText(getActivity(), "滑到最底部了，去加载更多吧！", Toast.LENGTH_SHORT).show();
                    isNeedLoadMore=false;
                    // pageIndex is increased before the request, and onLoadFailure moves it back
                    // if the request fails.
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

    // Load progress dialog
    private void showProgressDialog() {
        // Any dialog still showing is closed first, so at most one progress dialog is referenced
        // at a time.
        dismisProgressDialog();
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null,
                false, true);
    }

    private void dismisProgressDialog() {
        // Safe to call repeatedly; after the first call the reference is null and later calls
        // return without doing anything.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }
}
