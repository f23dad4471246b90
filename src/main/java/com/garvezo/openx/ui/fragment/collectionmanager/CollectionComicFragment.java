/*
 * Shows the user's comic collection as a paged list with pull-to-refresh, paging when scrolled to
 * the bottom, per-row delete and multi-select by check box. Pages come from CollectionDetailLoader
 * and are appended to collectionInfo, the list that the adapter built in initdata() reads.
 * Removals go through CollectionRemoveLoader, and only after it succeeds are rows dropped from
 * that same list. pageIndex, deleteNum, isRefresh and isNeedLoadMore are shared by the loader
 * callbacks, the refresh and scroll listeners and the EventBus handler. EventBus registration in
 * onCreate pairs with unregistration in onDestroy.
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

public class CollectionComicFragment extends BaseFragment {


    public static final String TAG = "MiguYuLe-CollectionComicFragment";
    private View wholeView;
    private ItemRemoveRecyclerView recyclerView;
    private List<CollectionInfo> videoList;
    private List<CollectionBean> collectionInfo;
    private CollectionBean collectionBean;
    private MyCollectionAdapter adapter;
    private int size = 0;
    private String mCollectionType;
    private Dialog mProgressDialog = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set once a refresh has started a page-1 load. A successful load then clears the old rows
     * before appending, and a failed one only stops the spinner; both reset the flag.
     */
    private boolean isRefresh = false;
    /**
     * 1-based page number of the last page requested. The scroll listener raises it and a failed
     * load lowers it again.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Comma-separated ids of the checked rows with a trailing comma, such as "7,9,", rebuilt by
     * each removeCollection call.
     */
    private String isCheckedId = "";
    /**
     * Counts rows removed since the last refresh and is passed to every page request. A refresh
     * sets it back to 0.
     */
    private int deleteNum = 0;
    protected LinearLayoutManager mLayoutManager;
    private int lastVisibleItem = 0;
    /**
     * Reported by the recycler view through onLoadMore. It must be true before the scroll listener
     * asks for another page.
     */
    private boolean isNeedLoadMore = false;
    /**
     * Counts string from the last successful page. A value of "0" stops further paging.
     */
    private String mCounts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("CollectionVideoFragment");
        OpenUtil.log(TAG,"videoCreate");
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires arguments holding a "type" entry. A non-String value there would throw
        // ClassCastException.
        mCollectionType = (String)getArguments().get("type");
        System.out.println("CollectionVideoFragment="+mCollectionType);
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_collection_fragment"), null);
        OpenUtil.log(TAG,"videoCreateview");

        recyclerView = (ItemRemoveRecyclerView) wholeView.findViewById(ResourcesUtil.getId("id_item_remove_recyclerview"));
        mSwipeRefreshLayout = (SwipeRefreshLayout) wholeView.findViewById(ResourcesUtil.getId("swipe_layout"));
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        // initdata() must run first because the load callbacks use collectionInfo, the adapter and
        // mSwipeRefreshLayout.
        initdata();
        loaddata(pageIndex, pageSize);
        return wholeView;
    }

    private void initdata() {
        collectionInfo = new ArrayList<>();
        adapter = new MyCollectionAdapter(getActivity(), collectionInfo, "40");
        recyclerView.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnScrollListener(mOnScrollListener);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OpenUtil.log(TAG,position+"");
                // In check-box mode a tap toggles the row's checked flag instead of opening it.
                if (CollectionActivity.isShowChcekBox) {
                    if (collectionInfo.get(position).getChecked()) {
                        collectionInfo.get(position).setChecked(false);
                    } else {
                        collectionInfo.get(position).setChecked(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Rows without a content id ignore the tap. Otherwise a Comic_Detail action
                    // carrying the row's content, package and content-set ids is started.
                    if (!TextUtils.isEmpty(collectionInfo.get(position).getContentId())) {
                        Action action = new Action();
                        action.setType("Comic_Detail");
                        DataFieldUtil.Item item = new DataFieldUtil.Item();
                        item.put("contentid", collectionInfo.get(position).getContentId());
                        item.put("packageId", collectionInfo.get(position).getPackageId());
                        item.put("contentSetId", collectionInfo.get(position).getContentSetId());
                        action.setData(item);
                        FragmentFactory.startFragment(getActivity(), action, "");
                    }
                }
            }

            @Override
            public void onDeleteClick(final int position) {
                // Only this row is left checked, so removing by checked state removes just this
                // row.
                for (int i = 0; i < collectionInfo.size(); i++) {
                    collectionInfo.get(i).setChecked(i == position);
                }
                removeCollection("");
            }

            @Override
            public void onLoadMore(boolean needLoadmore) {
                isNeedLoadMore = needLoadmore;
            }
        });
    }

    private void loaddata(final int pageIndex, final int pageSize) {
        showProgressDialog();
        // Page loads use loader id 0 and removeCollection uses id 1, so a removal does not replace
        // a pending page load.
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<CollectionInfo>() {
            @Override
            public Loader<LoaderResult<CollectionInfo>> onCreateLoader(int id, Bundle args) {
                // pageIndex and pageSize are the values captured by this call, while deleteNum is
                // whatever the field holds when the loader is created.
                return new CollectionDetailLoader(getActivity(), "40", pageIndex, pageSize, deleteNum);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<CollectionInfo>> loader, Exception ex, boolean fromCache) {
                // Undoes the scroll listener's increment so the next scroll asks for the same page
                // again. For example, a failed page 3 leaves pageIndex at 2, and page 1 stays at
                // 1.
                if (pageIndex > 1) {
                    CollectionComicFragment.this.pageIndex = pageIndex - 1;
                }
                if (isRefresh) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<CollectionInfo>> loader, CollectionInfo collectionBean, boolean fromCache) {
                dismisProgressDialog();
                // A null result is treated as a failure, so pageIndex is rolled back and any
                // refresh spinner stops.
                if (collectionBean == null) {
                    onLoadFailure(loader, null, fromCache);
                } else {
                    mCounts = collectionBean.getCounts();
                    // On a refresh the old rows are cleared only when the new first page arrives,
                    // so they stay visible while it loads.
                    if (isRefresh) {
                        collectionInfo.clear();
                        adapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                        isRefresh = false;
                    }
                    // An empty or missing page leaves the list as it is.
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

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The reload starts 2000 ms after the gesture and is skipped if the fragment has been
            // detached by then.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    pageIndex = 1;
                    deleteNum = 0;
                    loaddata(pageIndex, pageSize);
                    // Tells the success callback to replace the list rather than append to it.
                    isRefresh = true;
                }
            }, 2000);
        }
    };
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            System.out.println("RecyclerViewonScrolled==" + lastVisibleItem + "---" + adapter.getItemCount());
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The last visible position is recomputed on every scroll state change.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            System.out.println("RecyclerView==" + newState + "--" + lastVisibleItem + "---" + adapter.getItemCount());
            // 判断是否滚动到底部
            if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == adapter.getItemCount() && !"0".equals(mCounts) && isNeedLoadMore) {
                Toast.makeText(getActivity(), "滑到最底部了，去加载更多吧！", Toast.LENGTH_SHORT).show();
                // Cleared so that further idle events load nothing until the recycler view reports
                // onLoadMore(true) again.
                isNeedLoadMore = false;
                pageIndex++;
                loaddata(pageIndex, pageSize);
            }

        }
    };


    private void initdata(List<CollectionBean> collectionList) {
        for (int i = 0; i < collectionList.size(); i++) {

        }
        // Replaces the adapter with one bound to collectionList and type "40". After this, changes
        // to collectionInfo are no longer shown.
        adapter = new MyCollectionAdapter(getActivity(), collectionList, "40");
        recyclerView.setAdapter(adapter);
    }

    /**
     * A removeType of "40" sends no ids and clears the whole list on success. Any other value
     * sends the ids of the checked rows and removes only those rows. For example, with ids 7 and 9
     * checked, "7,9," is sent, and on success both rows go and deleteNum grows by 2.
     */
    private void removeCollection(final String removeType) {
        if ("40".equals(removeType)) {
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
        OpenUtil.log(TAG,deleteNum + "--" + isCheckedId);
        // No progress dialog is opened here, but a failure still dismisses any dialog that is
        // open.
        getLoaderManager().restartLoader(1, null, new BaseLoaderCallbacks<String>() {
            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int id, Bundle args) {
                return new CollectionRemoveLoader(getActivity(), "2", removeType, isCheckedId, "", "2", "");
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception ex, boolean fromCache) {
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String collectionBean, boolean fromCache) {
                if (collectionBean == null) {
                    onLoadFailure(loader, null, fromCache);
                } else {
                    // The list changes only after the server call succeeds. On failure the rows
                    // and their checked flags stay as they were.
                    if ("40".equals(removeType)) {
                        collectionInfo.clear();
                    } else {
                        if (collectionInfo != null && collectionInfo.size() > 0) {
                            Iterator<CollectionBean> iterator = collectionInfo.iterator();
                            while (iterator.hasNext()) {
                                CollectionBean info = iterator.next();
                                if (info.getChecked()) {
                                    // Iterator.remove deletes during the loop without raising
                                    // ConcurrentModificationException.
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
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for every posted CollectionEvent. Messages other than
     * the three handled here are ignored.
     */
    public void onEventMainThread(CollectionEvent collectionEvent) {
        String msg = collectionEvent.getMsg();
        if ("showCheckBox".equals(msg)) {
            recyclerView.setmItemLayoutScrollToRight();
            adapter.notifyDataSetChanged();
        } else if (CollectionActivity.CURRENT_ITEM_COMIC.equals(msg)) {
            // Checks every row so they show as selected, then removes all comics. An empty list
            // does nothing.
            if (collectionInfo != null && collectionInfo.size() > 0) {
                for (int i = 0; i < collectionInfo.size(); i++) {
                    collectionBean = collectionInfo.get(i);
                    collectionBean.setChecked(true);
                }
                adapter.notifyDataSetChanged();
                removeCollection("40");
            }
        } else if (CollectionActivity.COLLECTION_DELETE_ISCHECKED.equals(msg)) {
            // Removes only the rows the user has checked.
            removeCollection("");
        }
    }

    /**
     * Closes any open dialog first so that repeated loads never stack dialogs.
     */
    private void showProgressDialog() {
        dismisProgressDialog();
        mProgressDialog = DialogManager.showProgressDialog(getActivity(),
                "提示", "正在获取...", null, null, false, true);
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

}
