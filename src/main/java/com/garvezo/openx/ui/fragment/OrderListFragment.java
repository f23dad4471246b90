/*
 * Shows the user's orders as a paged list with sticky headers. Each page comes from an
 * OrderListLoader that is restarted for every page. onCreateView returns a wrapper that shows a
 * loading view first. If the first page succeeds, the wrapper shows the inflated list layout
 * instead; if that page fails or is empty, it shows a no-order view. Reaching the end of the list
 * calls OnLoadingMore, which advances pageNum and restarts the loader. Each result is appended to
 * mList, which the adapter shares, and loadingFinished then hides the footer and clears isLoading.
 * Tapping a row opens an order detail screen with that row's SingleOrderInfo.
 */
package com.garvezo.openx.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;

import com.garvezo.openx.loader.OrderListLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.OrderListInfo;
import com.garvezo.openx.ui.entity.SingleOrderInfo;
import com.garvezo.openx.ui.fragment.downloadmanager.adapter.StickyListAdapter;
import com.garvezo.openx.ui.view.StickyListHeadersListView;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.ArrayList;

/**
 * 我的订单列表界面
 */

public class OrderListFragment extends BaseFragment implements StickyListHeadersListView.OnHeaderClickListener,
        AdapterView.OnItemClickListener, StickyListHeadersListView.OnLoadingMoreLinstener{
    private StickyListAdapter adapter;
    private StickyListHeadersListView mStickyLV;
    private TextView progressBarTextView,tvTitle;
    private RelativeLayout moredata;
    private View wholeView;
    private Button btnBack;
    private static final String TAG = "MiguYuLe-OrderListFragment";
    /**
     * Stops page loads from overlapping. It is set only in OnLoadingMore and cleared only in
     * loadingFinished, so a failed page must still reach loadingFinished or paging stops for good.
     */
    private boolean isLoading = false;
    /**
     * Page number passed to OrderListLoader, starting at 1. A failed or empty page decrements it
     * again, so the next scroll asks for the same page.
     */
    private int pageNum = 1;
    /**
     * Holds the rows of every page loaded so far. The same list is given to adapter.init, so
     * appending to it and calling notifyDataSetChanged is enough to show a new page.
     */
    private ArrayList<SingleOrderInfo> mList;
    private View progressBarView;
    private AnimationDrawable loadingAnimation;
    private LinearLayout wrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The wrapper is the view this fragment returns. Its only child is swapped between the
        // loading view, the list layout and the no-order view.
        wrapper = new LinearLayout(getActivity());
        wrapper.setGravity(Gravity.CENTER);
        wrapper.addView(createLoadingView());
        ((GenericActivity)getActivity()).showTitleBar(false);
        mList = new ArrayList<SingleOrderInfo>();
        adapter = new StickyListAdapter();
        // Inflated here but attached to the wrapper only after the first page succeeds.
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_list_order"), null);
        tvTitle = (TextView)wholeView.findViewById(ResourcesUtil.getId("tvOrderTitle"));
        btnBack = (Button)wholeView.findViewById(ResourcesUtil.getId("btnOrderBack"));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mStickyLV = (StickyListHeadersListView) wholeView.findViewById(ResourcesUtil.getId("stickyLV"));
        // Footer row holding the progress indicator and its text for paging. The list counts it as
        // the position right after the last order, which onItemClick relies on.
        moredata = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("moredata"), null);
        progressBarView = moredata.findViewById(ResourcesUtil.getId("loadmore_foot_progressbar"));
        progressBarTextView = (TextView) moredata.findViewById(ResourcesUtil.getId("loadmore_foot_text"));
        // The cast requires the progress view's background in the moredata layout to be an
        // AnimationDrawable.
        loadingAnimation = (AnimationDrawable) progressBarView.getBackground();
        mStickyLV.addFooterView(moredata);
        mStickyLV.setOnItemClickListener(this);
        mStickyLV.setOnHeaderClickListener(this);
        mStickyLV.setLoadingMoreListener(this);
        // true marks the first load, which decides how the callbacks in LoadData update the
        // screen.
        LoadData(true);
        return wrapper;
    }

    /**
     * Reached only for paging loads, on both success and failure. It hides the footer, allows the
     * next OnLoadingMore and redraws the list with any appended rows.
     */
    public void loadingFinished() {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        progressBarView.setVisibility(View.INVISIBLE);
        progressBarTextView.setVisibility(View.INVISIBLE);
        isLoading = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnLoadingMore() {
        progressBarView.setVisibility(View.VISIBLE);
        progressBarTextView.setVisibility(View.VISIBLE);
        // onCreateLoader reads pageNum when the loader is created, so it must be advanced before
        // LoadData, and only when a load starts.
        loadingAnimation.start();
        // If the end-of-list callback fires again while a page is still loading, it only shows the
        // footer again and does not start a second load.
        if (!isLoading) {
            isLoading = true;
            pageNum++;
            LoadData(false);
        }//end if
    }

    private void LoadData(final boolean isOnCreatView) {
        // Loader id 0 with restartLoader drops any previous loader and builds a new one for the
        // current pageNum. The anonymous callbacks capture isOnCreatView for this call only.
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<OrderListInfo>(){
            @Override
            public Loader<LoaderResult<OrderListInfo>> onCreateLoader(int id, Bundle args) {
                return new OrderListLoader(getActivity(), pageNum);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<OrderListInfo>> loader, Exception e, boolean cancelled) {
                // If the first page fails, the user has no orders to show: the loading view is
                // replaced by the no-order view and the list layout is never attached.
                if (isOnCreatView) {
                    wrapper.removeAllViews();
                    wrapper.addView(creatNoOrderView());
                }else{
                    // Example: if page 3 fails, pageNum goes back to 2, so the next OnLoadingMore
                    // asks for page 3 again.
                    pageNum--;
                    loadingFinished();
                }
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<OrderListInfo>> loader, OrderListInfo orderList, boolean cancelled) {
                // A null or empty page goes through the failure path. Past the last page of data
                // this rolls pageNum back and hides the footer without adding rows.
                if (orderList == null || orderList.getOrderList().size() == 0) {
                    onLoadFailure(loader,null,cancelled);
                } else {
                    for (int i = 0; i < orderList.getOrderList().size(); i++) {
                        mList.add(orderList.getOrderList().get(i));
                    }//end for
                    // The adapter and list layout are set up only once, on the first page; later
                    // pages only append to mList.
                    if (isOnCreatView){
                        adapter.init(getActivity(), mList);
                        mStickyLV.setAdapter(adapter);
                        wrapper.removeAllViews();
                        wrapper.addView(wholeView);
                    }
                    if (!isOnCreatView) {
                        loadingFinished();
                    }
                }//end else
            }
        });
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits right after the last order. With 10 orders, position 10 is the footer,
        // and a tap on it is ignored.
        if (position != mList.size()){
            Action action = new Action();
            action.setType("orderDetail");
            // The tapped order becomes the action data for the "orderDetail" screen.
            action.setData(mList.get(position));
            startFragment(action,"");
        }//end if
    }

    private View creatNoOrderView(){
        return LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_no_order"),null);
    }//end creatNoOrderView
}//end class
