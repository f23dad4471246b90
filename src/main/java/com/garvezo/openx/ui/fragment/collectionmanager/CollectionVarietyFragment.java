/*
 * Shows a paged, swipe-to-refresh list of collection entries, with single-row and bulk removal.
 * onCreateView builds the adapter over the shared collectionInfo list and then loads page 1
 * through loaddata. Scrolling to the bottom requests the next page, and a swipe reloads page 1 and
 * clears the list. Removals go through removeCollection, started by a row's delete action or by
 * EventBus messages handled in onEventMainThread. Each removed row raises deleteNum, which later
 * page loads pass to CollectionDetailLoader until a refresh resets it.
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

public class CollectionVarietyFragment extends BaseFragment {

    private CollectionBean collectionBean;
    /**
     * The adapter holds this same list, so every add, remove or clear here must be followed by
     * adapter.notifyDataSetChanged().
     */
    private List<CollectionBean> collectionInfo;
    private List<CollectionInfo> videoList;
    private MyCollectionAdapter adapter;
    private ItemRemoveRecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    public final static String TAG = "MiguYuLe-CollectionVarietyFragment";
    protected LinearLayoutManager mLayoutManager;
    private View wholeView;
    /**
     * Page number of the most recent request, starting at 1; onLoadFailure rolls it back when a
     * later page fails.
     */
    private int size = 0;
    private Dialog mProgressDialog = null;
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * mCounts holds the count string from the last successful load; a value of "0" stops further
     * load-more requests.
     */
    private String mCollectionType, mCounts;
    /**
     * Comma-separated ids of the checked rows, rebuilt by each removeCollection call and sent to
     * CollectionRemoveLoader.
     */
    private String isCheckedId = "";
    /**
     * Rows removed since the last refresh; it goes up once per row removed and goes back to 0 on a
     * swipe refresh.
     */
    private int deleteNum = 0;
    /**
     * Set by a swipe refresh so the next load callback clears the list and stops the refresh
     * spinner.
     */
    private boolean isRefresh = false;
    /**
     * 标记最后可见Item的索引
     */
    private int lastVisibleItem = 0;

    /**
     * 是否需要加载更多的标记
     */
    private boolean isNeedLoadMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("CollectionVideoFragment");
        OpenUtil.log(TAG, "videoCreate");
        // This registration is paired with the unregister in onDestroy; onEventMainThread receives
        // events only while the fragment is registered.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must not be null here, or this line throws before the view is built.
        mCollectionType = (String) this.getArguments().get("type");
        System.out.println("CollectionVideoFragment=" + mCollectionType);
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_collection_fragment"), null);
        OpenUtil.log(TAG, "videoCreateview");
        recyclerView = (ItemRemoveRecyclerView) wholeView.findViewById(ResourcesUtil.getId("id_item_remove_recyclerview"));
        mSwipeRefreshLayout = (SwipeRefreshLayout) wholeView.findViewById(ResourcesUtil.getId("swipe_layout"));
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        // initview must run before loaddata, because the load callbacks write into collectionInfo
        // and notify the adapter that initview creates.
        initview();
        loaddata(pageIndex, pageSize);
        return wholeView;
    }

    private void initview() {
        collectionInfo = new ArrayList<>();
        adapter = new MyCollectionAdapter(getActivity(), collectionInfo, "31");
        recyclerView.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setOnScrollListener(mOnScrollListener);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                OpenUtil.log(TAG, "recyclerView" + position);
                // In checkbox mode a tap toggles the row's checked flag, which removeCollection
                // later reads; otherwise it opens the detail screen.
                if (CollectionActivity.isShowChcekBox) {
                    Toast.makeText(getActivity(), "** 勾选：" + collectionInfo.get(position).getTitle() + " **", Toast.LENGTH_SHORT).show();
                    if (collectionInfo.get(position).getChecked()) {
                        collectionInfo.get(position).setChecked(false);
                    } else {
                        collectionInfo.get(position).setChecked(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Rows with an empty content id open nothing; the Action carries the content,
                    // package and content-set ids as its data.
                    if (!TextUtils.isEmpty(collectionInfo.get(position).getContentId())) {
                        Action action = new Action();
                        action.setType("varietyDetail");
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
            public void onDeleteClick(int position) {
                // Only this row is left checked, so removing by checked state removes just this
                // row.
                for (int i = 0; i < collectionInfo.size(); i++) {
                    collectionInfo.get(i).setChecked(i == position);
                }
                removeCollection("");
            }

            @Override
            public void onLoadMore(boolean needLoadmore) {
                // The RecyclerView reports whether more items can load; the scroll listener checks
                // this flag and clears it after each page request.
                isNeedLoadMore = needLoadmore;
            }
        });
    }

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The reload waits 2000 ms, and the check on getActivity() skips it if the fragment
            // has been detached during the wait.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    // A refresh starts again from page 1 with no removals counted, because the
                    // list is cleared and reloaded.
                    pageIndex = 1;
                    deleteNum = 0;
                    loaddata(pageIndex, pageSize);
                    isRefresh = true;
                }
            }, 2000);
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {


        // RecyclerView滑动状态改变时调用，停止在底部时加载更多
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Load more fires only when scrolling stops with the last row visible. For example,
            // with 10 items the last position is 9, and 9 + 1 == 10 matches getItemCount().
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            System.out.println("RecyclerView==" + newState + "--" + lastVisibleItem + "---" + adapter.getItemCount());
            if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1)
                    == adapter.getItemCount() && !"0".equals(mCounts) && isNeedLoadMore) {
                Toast.makeText(getActivity(), "滑到最底部了，去加载更多吧！", Toast.LENGTH_SHORT)
                        .show();
                // Clearing the flag before loading stops another idle event from requesting a
                // second page until onLoadMore sets it again.
                isNeedLoadMore = false;
                pageIndex++;
                loaddata(pageIndex, pageSize);
            }
        }

        // 如果RecyclerView滑动了，则调用此方法
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            System.out.println("RecyclerViewonScrolled==" + lastVisibleItem + "---" + adapter.getItemCount());
        }
    };

    /**
     * The parameters are final so the anonymous callbacks can read them; they hide the fields of
     * the same name, so the callbacks write the field through CollectionVarietyFragment.this.
     */
    private void loaddata(final int pageIndex, final int pageSize) {
        showProgressDialog();
        // Page loads use loader id 0 and removals use id 1, so starting one through
        // restartLoader does not replace a pending loader of the other kind.
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<CollectionInfo>() {
            @Override
            public Loader<LoaderResult<CollectionInfo>> onCreateLoader(int arg0, Bundle arg1) {
                // deleteNum counts items removed since the last refresh and goes to the loader with
                // the page values.
                return new CollectionDetailLoader(getActivity(), "31", pageIndex, pageSize, deleteNum);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<CollectionInfo>> loader, Exception ex, boolean b) {
                dismisProgressDialog();
                // A failed later page rolls the field back. For example, if page 3 fails,
                // pageIndex goes back to 2, so the next load-more asks for page 3 again. Page 1 is
                // never rolled back.
                if (pageIndex > 1) {
                    CollectionVarietyFragment.this.pageIndex = pageIndex - 1;
                }
                if (isRefresh){
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
                // dismisProgressDialog does nothing once the dialog is null, so this second call
                // has no further effect.
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<CollectionInfo>> loader, CollectionInfo collectionBean, boolean b) {
                dismisProgressDialog();
                // A null result goes through the failure path, so the page rollback and the
                // refresh reset still happen.
                if (collectionBean == null) {
                    onLoadFailure(loader, null, b);
                } else {
                    // mCounts is stored before the list changes, so the scroll listener sees the
                    // latest count.
                    mCounts = collectionBean.getCounts();
                    if (isRefresh){
                        // On a refresh the old rows are cleared before page 1 is appended, so no
                        // rows appear twice.
                        collectionInfo.clear();
                        adapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                        isRefresh = false;
                    }
                    // An empty or missing page leaves the list as it is; pages are only ever
                    // appended here.
                    if (collectionBean.getCollectionList() != null && collectionBean.getCollectionList().size() > 0){
                        collectionInfo.addAll(collectionBean.getCollectionList());
                        if (collectionInfo != null && collectionInfo.size() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void initdata(List<CollectionBean> collectionList) {
    }

    private void removeCollection(final String removeType) {
        // With removeType "31" an empty id string is sent. Otherwise the ids of all checked rows
        // are joined, each followed by a comma. For example, checked ids 5 and 8 give "5,8,".
        if ("31".equals(removeType)) {
            isCheckedId = "";
        } else {
            isCheckedId = "";
            if (collectionInfo != null && collectionInfo.size() > 0) {
                for (int i = 0; i < collectionInfo.size(); i++) {
                    if (collectionInfo.get(i).getChecked()) {
                        isCheckedId += collectionInfo.get(i).getId() + ",";
                    }
                }
            }
        }
        OpenUtil.log(TAG, "removeCollection---" + deleteNum + "--" + isCheckedId);
        // This uses loader id 1, separate from loaddata's id 0, so a removal and a page load
        // do not replace each other.
        getLoaderManager().restartLoader(1, null, new BaseLoaderCallbacks<String>() {
            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int arg0, Bundle arg1) {
                // removeType and isCheckedId are read when the loader is created, so both must be
                // set before restartLoader runs.
                return new CollectionRemoveLoader(getActivity(), "2", removeType, isCheckedId, "", "2", "");
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception ex, boolean b) {
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String collectionBean, boolean b) {
                if (collectionBean == null) {
                    onLoadFailure(loader, null, b);
                } else {
                    // On success with "31" the whole list is cleared. Otherwise each checked row
                    // is removed through the iterator, which avoids a
                    // ConcurrentModificationException while the loop runs.
                    if ("31".equals(removeType)) {
                        collectionInfo.clear();
                    } else {
                        if (collectionInfo != null && collectionInfo.size() > 0) {
                            final Iterator<CollectionBean> iter = collectionInfo.iterator();
                            CollectionBean info;
                            while (iter.hasNext()) {
                                info = iter.next();
                                if (info.getChecked()) {
                                    iter.remove();
                                    // This count goes to later page loads through loaddata's
                                    // onCreateLoader.
                                    ++deleteNum;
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
        // Unregistering here matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    // EventBus在主线程回调的事件处理方法
    public void onEventMainThread(CollectionEvent collectionEvent) {
        String msg = collectionEvent.getMsg();
        // "showCheckBox" moves the row layouts with setmItemLayoutScrollToRight and redraws the
        // rows.
        if ("showCheckBox".equals(msg)) {
            //根据需要修改界面
            recyclerView.setmItemLayoutScrollToRight();
            adapter.notifyDataSetChanged();
        } else if (CollectionActivity.CURRENT_ITEM_VARIETY.equals(msg)) {
            // Every row is marked checked and then removed with removeType "31"; nothing happens
            // when the list is empty.
            if (collectionInfo != null && collectionInfo.size() > 0) {
                for (int i = 0; i < collectionInfo.size(); i++) {
                    collectionBean = collectionInfo.get(i);
                    collectionBean.setChecked(true);
                }
                adapter.notifyDataSetChanged();
                removeCollection("31");
            }
        } else if (CollectionActivity.COLLECTION_DELETE_ISCHECKED.equals(msg)) {
            // Removes only the rows the user has checked in checkbox mode.
            removeCollection("");
        }
    }

    private void showProgressDialog() {
        // Any earlier dialog is closed first, so mProgressDialog refers to at most one open
        // dialog.
        dismisProgressDialog();
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
    }

    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            // The field is set to null so that repeated calls to this method do nothing.
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }


}
