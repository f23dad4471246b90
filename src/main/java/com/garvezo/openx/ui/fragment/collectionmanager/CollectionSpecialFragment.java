/*
 * Fills a swipe-to-refresh RecyclerView with thirty rows built in memory, titled "Title:0" to
 * "Title:29", and requests nothing from a loader. While checkbox mode is on a tap toggles a row's
 * checked flag; otherwise a row with a content id opens a "Video_Detail" fragment, and a swipe
 * delete removes the row through the adapter. Pull-to-refresh only shows a toast after two seconds
 * and stops the spinner. CollectionEvent messages redraw the list or check every row, with the
 * EventBus registration made in onCreate ended in onDestroy.
 */
package com.garvezo.openx.ui.fragment.collectionmanager;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.CollectionActivity;
import com.garvezo.openx.ui.fragment.BaseFragment;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.ui.fragment.collectionmanager.adapter.MyCollectionAdapter;
import com.garvezo.openx.ui.fragment.collectionmanager.listener.OnItemClickListener;
import com.garvezo.openx.ui.view.ItemRemoveRecyclerView;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CollectionSpecialFragment extends BaseFragment{

    private View wholeView;
    private ItemRemoveRecyclerView recyclerView;
    private int size = 0;
    /**
     * Backing list shared with the adapter, so toggles and removals appear after
     * notifyDataSetChanged.
     */
    private List<CollectionBean> collectionInfo;
    private MyCollectionAdapter adapter;
    private List<CollectionInfo> videoList;
    private CollectionBean collectionBean;
    private Dialog mProgressDialog = null;
    private String mCollectionType;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // After two seconds the toast shows only while attached, but the spinner is stopped
            // either way.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),"刷新",Toast.LENGTH_SHORT).show();
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 2000);
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("CollectionVideoFragment");
        Log.i("collection", "videoCreate");
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //获取类型
        mCollectionType = (String) getArguments().get("type");
        System.out.println("CollectionVideoFragment=" +mCollectionType);
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_collection_fragment"),null);
        Log.i("collection", "videoCreateview");
        recyclerView = (ItemRemoveRecyclerView) wholeView.findViewById(ResourcesUtil.getId("id_item_remove_recyclerview"));
        Button button = (Button) wholeView.findViewById(ResourcesUtil.getId("delete"));
        mSwipeRefreshLayout = (SwipeRefreshLayout) wholeView.findViewById(ResourcesUtil.getId("swipe_layout"));
        //下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        // Builds the rows and adapter before the view is returned, so the list is filled on first
        // display.
        initdata();
        return wholeView;
    }

    private void initdata() {
        collectionInfo = new ArrayList<>();
        // Each row starts unchecked with checkboxes hidden and no content id, so a tap outside
        // checkbox mode opens nothing until ids are set.
        for(int i = 0;i<30;i++){
            collectionBean = new CollectionBean();
            collectionBean.setChecked(false);
            collectionBean.setImageurl("sss");
            collectionBean.setTitle("Title:"+i);
            collectionBean.setShowCheckBox(false);
            collectionInfo.add(collectionBean);
        }
        // Records the row count, thirty here.
        size = collectionInfo.size();
        // Passes an empty type string where the read list passes "50".
        adapter = new MyCollectionAdapter(getActivity(), collectionInfo,"");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnScrollListener(mOnScrollListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i("recyclerView", "" + position);
                // In checkbox mode a toast names the tapped row's title before its checked flag is
                // flipped.
                if (CollectionActivity.isShowChcekBox) {
                    Toast.makeText(getActivity(), "** 勾选："+collectionInfo.get(position).getTitle()+" **", Toast.LENGTH_SHORT).show();
                    if (collectionInfo.get(position).getChecked()) {
                        collectionInfo.get(position).setChecked(false);
                    } else {
                        collectionInfo.get(position).setChecked(true);
                    }

                    adapter.notifyDataSetChanged();
                }else if(!TextUtils.isEmpty(collectionInfo.get(position).getContentId())){

                    Action action = new Action();
                    action.setType("Video_Detail");
                    DataFieldUtil.Item item = new DataFieldUtil.Item();

                    item.put("contentid", collectionInfo.get(position).getContentId());
                    item.put("packageId", collectionInfo.get(position).getPackageId());
                    // The item itself is the action's data here, not wrapped in an AnimDataInfo.
                    action.setData(item);
                    FragmentFactory.startFragment(getActivity(), action, "");

            }
            }

            @Override
            public void onDeleteClick(int position) {
                // The adapter removes the row at this position; no loader is involved, so the
                // removal lasts only while this list exists.
                adapter.removeItem(position);
            }

            @Override
            public void onLoadMore(boolean needLoadmore) {

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; "showCheckBox" only redraws, and CURRENT_ITEM_SPECIAL checks every
     * row without removing any.
     */
    public void onEventMainThread(CollectionEvent collectionEvent) {
        String msg = collectionEvent.getMsg();
        if("showCheckBox".equals(msg)){
            adapter.notifyDataSetChanged();
        }else if(CollectionActivity.CURRENT_ITEM_SPECIAL.equals(msg)){
            // An empty list skips the loop and the redraw.
            if(collectionInfo !=null && collectionInfo.size()>0){
                for (int i=0;i<collectionInfo.size();i++){
                    collectionBean = collectionInfo.get(i);
                    collectionBean.setChecked(true);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the dialog so dismisProgressDialog can close it.
     */
    private void showProgressDialog() {
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
    }

    /**
     * Does nothing when no dialog is stored; clearing the field keeps a second call from
     * cancelling again.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }
}
