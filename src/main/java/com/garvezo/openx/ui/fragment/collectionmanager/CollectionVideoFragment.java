/*
 * Shows a paged list of collected videos in a swipe-to-remove RecyclerView and lets the user open
 * or delete entries. Pages come from loader id 0 (CollectionDetailLoader) and are appended to
 * collectionInfo, the list the adapter is given; pull-to-refresh resets the page index and deleted
 * count, then replaces the list when the first page arrives. Deletions go through loader id 1
 * (CollectionRemoveLoader), either for the checked rows or for the whole list, and rows are
 * dropped locally only after a non-null response. EventBus messages from CollectionActivity switch
 * checkbox mode, delete all or delete the checked rows. Registration lasts from onCreate to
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
import com.garvezo.openx.ui.view.VerticalSwipeRefreshLayout;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.OpenUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectionVideoFragment extends BaseFragment{

    private ItemRemoveRecyclerView recyclerView;
    private MyCollectionAdapter adapter;
    private View wholeView;
    private int size = 0;
    /**
     * Null whenever no dialog is showing; showProgressDialog creates one only when this is null,
     * so overlapping loads share a single dialog.
     */
    private Dialog mProgressDialog = null;
    private String mCollectionType;
    /**
     * One-based page number of the last requested page: raised on reaching the bottom, lowered by
     * one when a later page fails, and set back to 1 on refresh.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Every page load appends to this list and every removal edits it in place, followed by
     * notifyDataSetChanged so the adapter redraws.
     */
    private List<CollectionBean> collectionInfo;
    private List<CollectionInfo> videoList;
    public static final String TAG = "MiguYuLe-CollectionVideoFragment";
    /**
     * Rebuilt from empty on each removeCollection call, then read when the remove loader is
     * created.
     */
    private String isCheckedId = "";
    //删除item的数量
    private int deleteNum = 0;
    private VerticalSwipeRefreshLayout mSwipeRefreshLayout;
    //页面是否处于下拉刷新状态
    private boolean isRefresh = false;
    //最后一个可见item的位置
    private int lastVisibleItem = 0;
    private CollectionBean collectionBean;
    /**
     * Count string from the last successful page; the scroll listener requests no further page
     * while it equals "0".
     */
    private String mCounts;
    protected LinearLayoutManager mLayoutManager;
    /**
     * Set by the view's onLoadMore callback and cleared when a page is requested, so reaching the
     * bottom triggers at most one load until the view sets it again.
     */
    private boolean isNeedLoadMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("CollectionVideoFragment");
        EventBus.getDefault().register(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        mCollectionType = (String) getArguments().get("type");
        System.out.println("CollectionVideoFragment=" + mCollectionType);
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_collection_fragment"), null);
        recyclerView = (ItemRemoveRecyclerView) wholeView.findViewById(ResourcesUtil.getId("id_item_remove_recyclerview"));
        mSwipeRefreshLayout = (VerticalSwipeRefreshLayout) wholeView.findViewById(ResourcesUtil.getId("swipe_layout"));
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        // initview must run before loaddata, because the load callbacks append to collectionInfo
        // and notify the adapter that initview creates.
        initview();
        loaddata(pageIndex, pageSize);
        return wholeView;
    }

    private void initview() {
        collectionInfo = new ArrayList<>();
        adapter = new MyCollectionAdapter(getActivity(), collectionInfo, "30");
        recyclerView.setAdapter(adapter);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnScrollListener(mOnScrollListener);

        //set item click listener
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OpenUtil.log(TAG, "recyclerView" + position);
                // In checkbox mode a tap only toggles the row's checked flag; otherwise it opens
                // the video detail page.
                if (CollectionActivity.isShowChcekBox) {
                    if (collectionInfo.get(position).getChecked()) {
                        collectionInfo.get(position).setChecked(false);
                    } else {
                        collectionInfo.get(position).setChecked(true);
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    // Rows with an empty content id ignore the tap; the others pass their content,
                    // package and content set ids to the detail action.
                    if (!TextUtils.isEmpty(collectionInfo.get(position).getContentId())) {
                        Action action = new Action();
                        action.setType("Video_Detail");
                        DataFieldUtil.Item item = new DataFieldUtil.Item();
                        item.put("contentid",collectionInfo.get(position).getContentId());
                        item.put("packageId",collectionInfo.get(position).getPackageId());
                        item.put("contentSetId",collectionInfo.get(position).getContentSetId());
                        action.setData(item);
                        FragmentFactory.startFragment(getActivity(),action,"");
                    }


                }

            }

            @Override
            public void onDeleteClick(int position) {
                // Only this row is left checked, so the checked-rows path removes just this row.
                for (int i = 0; i < collectionInfo.size(); i++) {
                    collectionInfo.get(i).setChecked(i == position);
                }
                removeCollection("");

            }

            @Override
            public void onLoadMore(boolean needLoadmore) {
                // The scroll listener reads this flag and loads another page only while it is
                // true.
                isNeedLoadMore = needLoadmore;

            }
        });

    }

    /**
     * restartLoader with id 0 drops any running page load and starts a new one. The parameters
     * hide the fields of the same name, so the failure callback writes the rollback through
     * CollectionVideoFragment.this.
     */
    private void loaddata(int pageIndex, int pageSize) {
        showProgressDialog();
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<CollectionInfo>() {
            @Override
            public Loader<LoaderResult<CollectionInfo>> onCreateLoader(int id, Bundle args) {
                // deleteNum is read at the moment the loader is created, not when the result
                // arrives.
                return new CollectionDetailLoader(getActivity(), "30", pageIndex, pageSize, deleteNum);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<CollectionInfo>> loader, Exception ex, boolean fromCacheOrNetwork) {
                // If page 3 fails, pageIndex goes back to 2, so the next scroll to the bottom asks
                // for page 3 again; a failed first page leaves it at 1.
                if (pageIndex > 1) {
                    CollectionVideoFragment.this.pageIndex = pageIndex - 1;
                }
                if (isRefresh) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<CollectionInfo>> loader, CollectionInfo info, boolean fromCacheOrNetwork) {

                dismisProgressDialog();
                // A null result goes down the failure path, so the page rollback and the refresh
                // spinner reset still happen.
                if (info == null) {
                    onLoadFailure(loader, null, fromCacheOrNetwork);
                    return;
                }
                mCounts = info.getCounts();
                // Old rows are cleared only once the new first page has arrived, so a failed
                // refresh keeps the previous list on screen.
                if (isRefresh) {
                    collectionInfo.clear();
                    adapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefresh = false;
                }

                // A null or empty page appends nothing, but mCounts has already been updated from
                // it.
                if(info.getCollectionList() != null && info.getCollectionList().size() > 0){
                    collectionInfo.addAll(info.getCollectionList());
                    if (collectionInfo != null && collectionInfo.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }
                }

            }

        });


    }

    private void initdata(List<CollectionBean> collectionInfo) {

        // When an adapter already exists, the passed list is not used and only a redraw is
        // signalled.
        if (adapter == null) {
            adapter = new MyCollectionAdapter(getActivity(), collectionInfo, "30");
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * 删除收藏列表
     */
    private void removeCollection(final String removeType) {

        // removeType "30" sends an empty id string and on success clears the whole list; any other
        // value sends the checked ids and on success removes only the checked rows.
        if ("30".equals(removeType)) {
            isCheckedId = "";
        } else {
            isCheckedId = "";
            if (collectionInfo != null && collectionInfo.size() > 0) {
                for (int i = 0; i < collectionInfo.size(); i++) {
                    if (collectionInfo.get(i).getChecked()) {
                        // Ids are joined with a trailing comma, so checked ids 12 and 15 give
                        // "12,15,". deleteNum counts these rows once the removal succeeds.
                        isCheckedId += collectionInfo.get(i).getId() + ",";
                    }
                }
            }
        }
        OpenUtil.log(TAG,"removeCollection---"+deleteNum+"--"+isCheckedId);
        // Loader id 1 is restarted, so a new removal replaces one that is still running.
        getLoaderManager().restartLoader(1, null, new BaseLoaderCallbacks<String>() {

            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int id, Bundle args) {
                // isCheckedId is captured here, at loader creation, from the value just built
                // above.
                return new CollectionRemoveLoader(getActivity(), "2", removeType, isCheckedId, "", "2", "");
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception ex, boolean fromCacheOrNetwork) {
                dismisProgressDialog();

            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String respBean, boolean fromCacheOrNetwork) {
                // A null response counts as failure, which leaves collectionInfo and deleteNum
                // unchanged.
                if (null == respBean) {
                    onLoadFailure(loader, null, fromCacheOrNetwork);
                    return;
                }
                // Clearing everything leaves deleteNum as it was; only per-row removal adds to it.
                if ("30".equals(removeType)) {
                    collectionInfo.clear();

                } else {
                    if (collectionInfo != null && collectionInfo.size() > 0) {

                        // The iterator's own remove is used so rows can be dropped while looping.
                        // For rows A (checked), B and C (checked), the list becomes [B] and
                        // deleteNum rises by 2.
                        for (Iterator<CollectionBean> iterator = collectionInfo.iterator(); iterator.hasNext(); ) {
                            CollectionBean info = iterator.next();
                            if (info.getChecked()){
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

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            //执行数据加载操作
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    pageIndex = 1;
                    // The reload starts again from page 1, so removals counted against earlier
                    // pages are dropped.
                    deleteNum=0;
                    loaddata(pageIndex, pageSize);
                    // onLoadSuccess reads this flag to clear the old rows and stop the spinner
                    // when the new page arrives.
                    isRefresh = true;

                }
            }, 2000);//2秒后更新数据

        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // With 10 items, last visible position 9 gives 9 + 1 == 10 == getItemCount(), so the
            // list counts as scrolled to the bottom once scrolling stops.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            System.out.println("RecyclerView==" + newState + "--" + lastVisibleItem + "---" + adapter.getItemCount());
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
            	//判断是否有更多数据要去加载
            	if(!"0".equals(mCounts)){
            		if(isNeedLoadMore==true){
            			Toast.makeText(getActivity(), "滑到最底部了，去加载更多吧！", Toast.LENGTH_SHORT).show();
                        isNeedLoadMore = false;
                        pageIndex++;
                        loaddata(pageIndex, pageSize);
            		}
            	}
            }


        }



        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            System.out.println("RecyclerViewonScrolled==" + lastVisibleItem + "---" + adapter.getItemCount());

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread because of its onEventMainThread name. recyclerView
     * and adapter must already exist, so onCreateView has to have run before any event arrives.
     */
    public void onEventMainThread(CollectionEvent event) {
        String msg = event.getMsg();

        if ("showCheckBox".equals(msg)) {
            recyclerView.setmItemLayoutScrollToRight();
            adapter.notifyDataSetChanged();
        } else if (CollectionActivity.CURRENT_ITEM_VIDEO.equals(msg)) {
            // Every row is marked checked and the list is redrawn before the delete-all request;
            // an empty list sends no request.
            if (collectionInfo != null && collectionInfo.size() > 0) {
                for (int i = 0; i < collectionInfo.size(); i++) {
                    collectionBean = collectionInfo.get(i);
                    collectionBean.setChecked(true);
                }
                adapter.notifyDataSetChanged();
                removeCollection("30");
            }

        } else if (CollectionActivity.COLLECTION_DELETE_ISCHECKED.equals(msg)) {
            // Removes only the rows the user has checked while in checkbox mode.
            removeCollection("");
        }

    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
        }
    }

    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            // The field is set back to null after cancel, so the next showProgressDialog builds a
            // new dialog.
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }


}
