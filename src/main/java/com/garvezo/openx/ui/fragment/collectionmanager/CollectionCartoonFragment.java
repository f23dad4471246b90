/*
 * Shows the user's saved items of collection type "41" as a paged list with swipe-to-refresh,
 * scroll-to-load-more, tap-to-open and deletion. Pages arrive through loader id 0 and are appended
 * to collectionInfo, the same list the adapter draws from. Deletions go through loader id 1 and
 * then drop the affected rows from that list. Edit mode, delete-all and delete-checked are driven
 * by EventBus messages, so the fragment must stay registered from onCreate until onDestroy.
 * pageIndex, deleteNum and isRefresh are shared between the scroll, refresh and loader callbacks.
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

public class CollectionCartoonFragment extends BaseFragment {

    public static final String TAG = "MiguYuLe-CollectionCartoonFragment";
    private String mCollectionType;
    private View wholeView;
    private ItemRemoveRecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MyCollectionAdapter adapter;
    private List<CollectionInfo> videoList;
    private List<CollectionBean> collectionInfo;
    private CollectionBean collectionBean;
    /**
     * Comma-joined ids of the checked rows, rebuilt on each removal, for example rows with ids 7
     * and 9 checked give "7,9,".
     */
    private String isCheckedId = "";
    private int size = 0;
    private Dialog mProgressDialog = null;
    /**
     * One-based page number: incremented on load-more, rolled back on a failed load and reset to 1
     * on refresh.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private String mCounts;
    /**
     * Rows deleted since the last refresh; it is passed to every page request and reset to 0 on
     * refresh.
     */
    private int deleteNum = 0;
    /**
     * True from a swipe refresh until its page result arrives; a successful result then clears the
     * list before appending.
     */
    private boolean isRefresh = false;
    private int lastVisibleItem = 0;
    protected LinearLayoutManager mLayoutManager;
    /**
     * Set by the recycler view's onLoadMore callback and cleared once a next-page request is made,
     * so each bottom-reached idle scroll loads at most one page per signal.
     */
    private boolean isNeedLoadMore = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("CollectionVideoFragment");
        // Needed for onEventMainThread to receive messages; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be set before the view is created, since a null bundle throws here.
        mCollectionType = (String) getArguments().get("type");
        System.out.println("CollectionVideoFragment=" + mCollectionType);
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_collection_fragment"), null);
        recyclerView = (ItemRemoveRecyclerView) wholeView.findViewById(ResourcesUtil.getId("id_item_remove_recyclerview"));
        mSwipeRefreshLayout = (SwipeRefreshLayout) wholeView.findViewById(ResourcesUtil.getId("swipe_layout"));
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        // The list and adapter must exist before the first load, because the success callback
        // appends to collectionInfo and notifies the adapter.
        initdata();
        loaddata(pageIndex, pageSize);
        return wholeView;
    }

    private void initdata() {
        collectionInfo = new ArrayList<>();
        // The adapter holds this same list instance, so later edits to collectionInfo followed by
        // notifyDataSetChanged are what the screen shows.
        adapter = new MyCollectionAdapter(getActivity(), collectionInfo,"41");
        recyclerView.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnScrollListener(mOnScrollListener);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OpenUtil.log(TAG, position + "");
                //编辑状态点击条目时，切换选中状态
                if (CollectionActivity.isShowChcekBox) {
                    if (collectionInfo.get(position).getChecked()) {
                        collectionInfo.get(position).setChecked(false);
                    } else {
                        collectionInfo.get(position).setChecked(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    //跳转详情页面
                    if(!TextUtils.isEmpty(collectionInfo.get(position).getContentId())) {
                        Action action = new Action();
                        action.setType("Cartoon_Detail");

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
            }

            //删除逻辑
            @Override
            public void onDeleteClick(int position) {
                // Only this row is left checked, so removing by checked state removes just this
                // row.
                for (int i = 0; i < collectionInfo.size(); i++) {
                    collectionInfo.get(i).setChecked(i == position);
                }
                // An empty remove type takes the branch that collects checked ids, which here is
                // only this row.
                removeCollection("");
            }


            @Override
            public void onLoadMore(boolean needLoadmore) {
                isNeedLoadMore = needLoadmore ;
            }
        });
    }

    /**
     * restartLoader with id 0 drops any pending page request. The final parameters shadow the
     * fields, so the callbacks see the page they asked for.
     */
    private void loaddata(final int pageIndex, final int pageSize) {
        showProgressDialog();
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<CollectionInfo>() {
            @Override
            public Loader<LoaderResult<CollectionInfo>> onCreateLoader(int id, Bundle args) {
                // deleteNum is read when the loader is created, so deletions made after this point
                // count only for the next request.
                return new CollectionDetailLoader(getActivity(), "41", pageIndex, pageSize, deleteNum);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<CollectionInfo>> loader, Exception e, boolean reloaded) {
                // Undo the page bump from load-more. For example, a failed request for page 3 sets
                // the field back to 2, so the next bottom scroll asks for page 3 again. The
                // parameter shadows the field, hence the qualified name.
                if (pageIndex > 1) {
                    CollectionCartoonFragment.this.pageIndex = pageIndex - 1;
                }
                if (isRefresh) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<CollectionInfo>> loader,
                                         CollectionInfo collectionBean, boolean reloaded) {
                dismisProgressDialog();
                // A null result counts as a failure, so the page rollback and refresh reset also
                // happen here.
                if (collectionBean == null) {
                    onLoadFailure(loader, null, reloaded);
                } else {
                    mCounts = collectionBean.getCounts();
                    // On refresh the old rows stay visible until new data arrives, and only then
                    // is the list cleared.
                    if (isRefresh) {
                        collectionInfo.clear();
                        adapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                        isRefresh = false;
                    }
                    // An empty or missing page leaves the list as it was.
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
     * 初始化数据
     */

    private void initdata(List<CollectionBean> listData) {
        for (int i = 0; i < listData.size(); i++) {
        }
        // Binds a new adapter to the given list instead of collectionInfo.
        adapter = new MyCollectionAdapter(getActivity(), listData,"41");
        recyclerView.setAdapter(adapter);

    }

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        public void onRefresh() {
            // The reload starts two seconds after the gesture. The activity check stops it once
            // the fragment has been detached in the meantime.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    // Refresh starts again from the first page with no deletions counted.
                    pageIndex = 1;
                    deleteNum = 0;
                    loaddata(pageIndex, pageSize);
                    // Set once the load has been started; the success callback reads it to clear
                    // the old rows.
                    isRefresh = true;
                }
            }, 2000);
        }
    };

    /**
     * 删除收藏
     */
    private void removeCollection(final String removeType) {
        // "41" deletes every row, so no ids are collected; any other type sends only the checked
        // rows' ids.
        if ("41".equals(removeType)) {
            isCheckedId = "";
        } else {
            isCheckedId = "";
//       删除批量检测id
            if (collectionInfo != null && collectionInfo.size() > 0) {
                for (int i = 0; i < collectionInfo.size(); i++) {
                    if (collectionInfo.get(i).getChecked()) {
                        isCheckedId = isCheckedId + collectionInfo.get(i).getId() + ",";
                    }
                }
            }
        }
        Log.i("removeCollection---", deleteNum + "--" + isCheckedId);

        // Page loads use loader id 0 and deletes use id 1, so neither replaces a pending load of
        // the other kind.
        getLoaderManager().restartLoader(1, null, new BaseLoaderCallbacks<String>() {
            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int id, Bundle args) {
                return new CollectionRemoveLoader(getActivity(), "2", removeType, isCheckedId, "", "2", "");
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception e, boolean reloaded) {
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String collectionBean, boolean reloaded) {
                if (collectionBean == null) {
                    onLoadFailure(loader, null, reloaded);
                } else {
                    // Delete-all empties the local list. Otherwise each checked row is removed
                    // through the iterator, which avoids a ConcurrentModificationException, and is
                    // added to deleteNum.
                    if ("41".equals(removeType)) {
                        collectionInfo.clear();
                    } else {
                        if (collectionInfo != null && collectionInfo.size() > 0) {
                            for (Iterator<CollectionBean> iterator = collectionInfo.iterator(); iterator.hasNext(); ) {
                                CollectionBean collection = iterator.next();
                                //Remove the current element from the iterator and the list.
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
        // Pairs with the registration in onCreate, so events no longer reach a destroyed fragment.
        EventBus.getDefault().unregister(this);

    }

    /**
     * 响应EventBus事件
     */
    public void onEventMainThread(CollectionEvent event) {
        String msg = event.getMsg();
        if ("showCheckBox".equals(msg)) {
            // Resets any row left scrolled by a swipe, then redraws so the check boxes show.
            recyclerView.setmItemLayoutScrollToRight();
            adapter.notifyDataSetChanged();
        } else if (CollectionActivity.CURRENT_ITEM_CARTOON.equals(msg)) {
            // Marks every row checked so the screen reflects the pending delete-all; an empty list
            // sends no request.
            if (collectionInfo != null && collectionInfo.size() > 0) {
                for (int i = 0; i < collectionInfo.size(); i++) {
                    collectionBean = collectionInfo.get(i);
                    collectionBean.setChecked(true);
                }
                adapter.notifyDataSetChanged();
                removeCollection("41");
            }
        } else if (CollectionActivity.COLLECTION_DELETE_ISCHECKED.equals(msg)) {
                removeCollection("");
        }
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            System.out.println("RecyclerViewonScrolled==" + lastVisibleItem + "---" + adapter.getItemCount());
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            System.out.println("RecyclerView==" + newState + "--" + lastVisibleItem + "---" + adapter.getItemCount());
            // Load more only when scrolling stops with the last item visible. For example, with 10
            // items the last visible position must be 9.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == adapter.getItemCount()) {
                // A count of "0" blocks further pages. Before the first successful load mCounts is
                // null, which passes this check.
                if (!"0".equals(mCounts)&&isNeedLoadMore) {
                    Toast.makeText(getActivity(), "滑到最底部了，去加载更多吧！", Toast.LENGTH_SHORT).show();
                    isNeedLoadMore = false;
                    pageIndex++;
                    loaddata(pageIndex, pageSize);
                }
            }
        }
    };

    private void showProgressDialog() {
        // Any earlier dialog is closed first, so only the newest one is held and later dismissed.
        dismisProgressDialog();
        mProgressDialog = DialogManager.showProgressDialog(getActivity(),"提示", "正在获取...",null, null, false, true);
    }

    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            // Clearing the reference lets repeated dismiss calls, such as the failure path run
            // after a null success, do nothing.
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }
}
