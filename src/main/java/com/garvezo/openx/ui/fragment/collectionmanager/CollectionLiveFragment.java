/*
 * Shows the live collection as a list of generated rows titled "Title:0", "Title:1" and so on,
 * adding 30 more each time scrolling reaches the bottom. No loader or server call is made. In
 * check-box mode taps toggle a row's checked flag, otherwise they only show a toast. Delete
 * removes a row through the adapter, and a refresh shows a toast and stops the spinner after 2
 * seconds. size is shared by initdata and the scroll listener to number each new batch. A
 * CURRENT_ITEM_LIVE event from EventBus checks every row.
 */
package com.garvezo.openx.ui.fragment.collectionmanager;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.bean.CollectionBean;
import com.garvezo.openx.bean.CollectionInfo;
import com.garvezo.openx.eventEntity.CollectionEvent;
import com.garvezo.openx.ui.activity.CollectionActivity;
import com.garvezo.openx.ui.fragment.BaseFragment;
import com.garvezo.openx.ui.fragment.collectionmanager.adapter.MyCollectionAdapter;
import com.garvezo.openx.ui.fragment.collectionmanager.listener.OnItemClickListener;
import com.garvezo.openx.ui.view.ItemRemoveRecyclerView;
import com.garvezo.openx.util.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CollectionLiveFragment extends BaseFragment {

    private View wholeView;
    private ItemRemoveRecyclerView recyclerView;
    private List<CollectionInfo> videoList;
    private List<CollectionBean> collectionInfo;
    private CollectionBean collectionBean;
    private MyCollectionAdapter adapter;
    /**
     * Number of rows generated so far, which sets the first title of the next batch. Deleting rows
     * does not change it.
     */
    private int size = 0;
    private String mCollectionType;
    private Dialog mProgressDialog = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("CollectionVideoFragment");
        Log.i("collection","videoCreate");
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires arguments holding a "type" entry, as a String.
        mCollectionType = (String)getArguments().get("type");
        System.out.println("CollectionVideoFragment="+mCollectionType);
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_collection_fragment"), null);
        Log.i("collection","videoCreateview");

        recyclerView = (ItemRemoveRecyclerView) wholeView.findViewById(ResourcesUtil.getId("id_item_remove_recyclerview"));
        Button button = (Button)wholeView.findViewById(ResourcesUtil.getId("delete"));
        mSwipeRefreshLayout = (SwipeRefreshLayout)wholeView.findViewById(ResourcesUtil.getId("swipe_layout"));
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        initdata();
        return wholeView;
    }
    /**
     * Builds 30 unchecked rows and binds the adapter, layout manager, scroll listener and click
     * listener to them.
     */
    private void initdata() {
        collectionInfo = new ArrayList<>();
        /** 测试数据*/
        for (int i = 0; i < 30; i++){
            collectionBean = new CollectionBean();
            collectionBean.setChecked(false);
            collectionBean.setImageurl("sss");
            collectionBean.setTitle("Title:"+i);
            collectionBean.setShowCheckBox(false);
            collectionInfo.add(collectionBean);
        }
        // size is 30 after the loop, so the first extra batch is numbered from 30.
        size = collectionInfo.size();
        adapter = new MyCollectionAdapter(getActivity(),collectionInfo,"");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnScrollListener(mOnScrollListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i("recyclerView",position+"");
                // Toggles the tapped row and shows its title in a toast.
                if (CollectionActivity. isShowChcekBox){
                    Toast.makeText(getActivity(), "** 勾选："+collectionInfo.get(position).getTitle()+" **", Toast.LENGTH_SHORT).show();
                    if (collectionInfo.get(position).getChecked()){
                        collectionInfo.get(position).setChecked(false);
                    }else {
                        collectionInfo.get(position).setChecked(true);
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    // Outside check-box mode a tap only shows a toast naming the row.
                    Toast.makeText(getActivity(), "** 跳转到："+collectionInfo.get(position).getTitle()+" **", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDeleteClick(int position) {
                // Deletion is handed to the adapter's removeItem, and size is not changed.
                adapter.removeItem(position);
            }

            @Override
            public void onLoadMore(boolean needLoadmore) {

            }
        });
    }
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // After 2000 ms the toast is shown only if the fragment is still attached, but the
            // spinner is stopped in every case.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "刷新", Toast.LENGTH_SHORT).show();
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 2000);
        }
    };
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) is false once the list cannot scroll further down. Every
            // onScrolled call in that state adds a batch, so size goes from 30 to 60 with rows
            // Title:30 to Title:59.
            if(!recyclerView.canScrollVertically(1)){
                // 到达底部，加载更多
                Toast.makeText(getActivity(), "滑到最底部了，去加载更多吧！", Toast.LENGTH_SHORT).show();
                size += 30;
                for (int i = size-30; i < size; i++){
                    collectionBean = new CollectionBean();
                    collectionBean.setChecked(false);
                    collectionBean.setImageurl("sss");
                    collectionBean.setTitle("Title:"+i);
                    collectionBean.setShowCheckBox(false);
                    collectionInfo.add(collectionBean);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(CollectionEvent collectionEvent) {
        String msg = collectionEvent.getMsg();
        // The showCheckBox event only redraws the rows.
        if ("showCheckBox".equals(msg)) {
            adapter.notifyDataSetChanged();
        } else if (CollectionActivity.CURRENT_ITEM_LIVE.equals(msg)) {
            // Marks every row as checked and redraws. No removal follows.
            if (collectionInfo != null && collectionInfo.size() > 0) {
                for (int i = 0; i < collectionInfo.size(); i++) {
                    collectionBean = collectionInfo.get(i);
                    collectionBean.setChecked(true);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    private void showProgressDialog(){
        mProgressDialog = DialogManager.showProgressDialog(getActivity(),
                "提示", "正在获取...", null, null, false, true);
    }

    /**
     * Does nothing when no dialog is open, and clears the field after cancelling.
     */
    private void dismisProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

}
