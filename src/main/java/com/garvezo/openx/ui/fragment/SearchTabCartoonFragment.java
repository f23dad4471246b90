/*
 * Shows the cartoon results of a search as a paged list with a footer row. initData builds the
 * first page from the arguments, a refresh bundle or saved state, and resets paging. When the list
 * comes to rest with its last row visible and more pages are expected, a SearchTask fetches the
 * next page in the background and appends its cartoons to the adapter. isNeedLoadingMoreData gates
 * paging: it is cleared before each request and set again only when a full page returns. Rows are
 * built once, on the first visible hint after onActivityCreated, or on a refresh.
 */
package com.garvezo.openx.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.GenericAdapter;

import com.garvezo.openx.bean.CartoonInfo;
import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.bean.SearchResult;
import com.garvezo.openx.loader.SearchLoader;
import com.garvezo.openx.ui.dataholder.SearchItemDataHolder;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchTabCartoonFragment extends BaseFragment {

    private ListView mList;
    private GenericAdapter mGenericAdapter;
    private LinearLayout mLayoutSearchContent;
    private SearchResult mSearchResult;
    private Bundle mBundle;
    boolean isNeedUpdateData = false;
    private List<DataHolder> holderList = new ArrayList<DataHolder>();
    /**
     * Paging gate. It is true only after a page that held at least pageSize cartoons, and it is
     * cleared as soon as a request starts.
     */
    private boolean isNeedLoadingMoreData = false;
    /**
     * Keyword taken from the current result and reused for every next-page request.
     */
    private String keyword;
    private String searchType = "40:41";
    /**
     * Page to request next. initData sets it back to 1, and the scroll listener raises it before
     * each request.
     */
    private int pageNumber = 1;
    /**
     * The running next-page request, if any. initData cancels it when the result is replaced.
     */
    private SearchTask mSearchTask;
    private int sortGoodsNum = 5;
    private boolean isRefresh = false;
    private View footer;
    private ProgressBar footerProgress;
    private TextView footerContent;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isNeedUpdateData) {
            isNeedUpdateData = true;
            String tag = getTag();
            if (tag.length() > 1) {
                tag = tag.substring(tag.length() - 1, tag.length());
                if (!TextUtils.isEmpty(tag)) {
                    if ("0".equals(tag)) {
                        setUserVisibleHint(true);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(ResourcesUtil.getLayout("search_result"), null);
        initView(mView);
        // The footer is inflated once here and attached to the list by initData.
        footer = inflater.inflate(ResourcesUtil.getLayout("search_result_footer"), null);
        initFooter();
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("result") != null) {
                isRefresh = true;
                mBundle = savedInstanceState;
                initData();
            } else {
                isRefresh = false;
                mBundle = savedInstanceState;
                initData();
            }
        }
        return mView;
    }

    private void initFooter() {
        footerProgress = (ProgressBar) footer.findViewById(ResourcesUtil.getId("search_result_footer_progress"));
        footerContent = (TextView) footer.findViewById(ResourcesUtil.getId("search_result_footer_content"));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Unlike the all-results tab, a later visible hint does nothing once the rows are built.
        if (isNeedUpdateData && isVisibleToUser) {
            isNeedUpdateData = false;
            initData();
        }
    }

    private void initView(View contentView) {
        mLayoutSearchContent = (LinearLayout) contentView.findViewById(ResourcesUtil.getId("search_content"));
        mList = (ListView) contentView.findViewById(ResourcesUtil.getId("list"));
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                    // getCount includes the footer, so this holds when the footer row is on
                    // screen. For example, a full first page plus the footer gives a count of
                    // pageSize + 1 and a last position of pageSize. Clearing the flag before the
                    // request keeps further idle events from starting a second one.
                    if ((view.getLastVisiblePosition() == view.getCount() - 1) && isNeedLoadingMoreData) {
                        isNeedLoadingMoreData = false;
                        pageNumber++;
                        mSearchTask = new SearchTask(getActivity());
                        // The argument is not read by doInBackground, which takes keyword and
                        // pageNumber from the fields.
                        mSearchTask.execute("");
                    }
                    if (view.getFirstVisiblePosition() == 0) {
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void initData() {
        // Cancelling with false lets the background call finish. A cancelled AsyncTask does not
        // reach onPostExecute, though, so a stale page is not appended to the rebuilt rows.
        pageNumber = 1;
        if (mSearchTask != null) {
            mSearchTask.cancel(false);
            mSearchTask = null;
        }
        if (!isRefresh) {
            mBundle = getArguments();
        }
        mSearchResult = (SearchResult) mBundle.get("result");

        if (holderList != null) {
            if (holderList.size() > 0) {
                holderList.clear();
            }
        }
        if (mSearchResult != null && !mSearchResult.getCartoonList().isEmpty()) {
            keyword = mSearchResult.getKeyWord();
            if (mList != null) {
                // Adding only when no footer is present keeps repeated rebuilds from stacking
                // several footers.
                if (mList.getFooterViewsCount() == 0) {
                    mList.addFooterView(footer);
                }
            }
            // A short first page means there is nothing further. If pageSize were 20, then 19
            // cartoons would turn paging off and 20 would leave it on.
            if (mSearchResult.getCartoonList().size() < SearchMainFragment.pageSize) {
                isNeedLoadingMoreData = false;
                showLoadMoreFooter(isNeedLoadingMoreData);
            } else {
                isNeedLoadingMoreData = true;
                showLoadMoreFooter(isNeedLoadingMoreData);
            }
            for (int i = 0; i < mSearchResult.getCartoonList().size(); i++) {
                holderList.add(new SearchItemDataHolder(mSearchResult.getCartoonList().get(i), getActivity()));
            }
            mGenericAdapter = new GenericAdapter(getActivity(), holderList);
            mList.setAdapter(mGenericAdapter);
            mLayoutSearchContent.removeAllViews();
            mLayoutSearchContent.addView(mList);
        } else {
            // With no cartoons, paging is off, so scrolling never requests more pages.
            isNeedLoadingMoreData = false;
            mLayoutSearchContent.removeAllViews();
            mLayoutSearchContent.addView(LayoutInflater.from(getActivity()).inflate(
                    ResourcesUtil.getLayout("search_result_failed"), null));
        }

    }

    /**
     * true shows the progress bar with the loading text; false hides it and shows the end text.
     */
    private void showLoadMoreFooter(boolean loading) {
        if (loading) {
            footerProgress.setVisibility(View.VISIBLE);
            footerContent.setText("正在加载...");
        } else {
            footerProgress.setVisibility(View.GONE);
            footerContent.setText("已到达最后一页!");
        }
    }

    /**
     * Sorts the given list in place by music name, ascending. Equal names are ordered by type,
     * descending.
     */
    private void sortMusicInfos(List<MusicInfo> musics) {
        Collections.sort(musics, new Comparator<MusicInfo>() {
            public int compare(MusicInfo lhs, MusicInfo rhs) {
                int nameDiff = lhs.getMusicName().compareTo(rhs.getMusicName());
                if (nameDiff == 0) {
                    return Integer.valueOf(rhs.getType()).compareTo(Integer.valueOf(lhs.getType()));
                }
                return nameDiff;
            }
        });
    }

    @Override
    protected void onRefresh(String type, Bundle values) {
        // Every refresh type is handled as a rebuild from the supplied bundle, although only
        // refreshData is listed below.
        isRefresh = true;
        mBundle = values;
        initData();
    }

    @Override
    protected String[] getRefreshTypes() {
        return new String[] { "refreshData" };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreateView checks, so a recreated fragment reuses this
        // result.
        if (mSearchResult != null) {
            outState.putSerializable("result", mSearchResult);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches one further page of cartoons for the current keyword and page number, then appends
     * it on the main thread.
     */
    private class SearchTask extends AsyncTask<String, Integer, SearchResult> {
        private Context context;

        public SearchTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The footer switches to the loading state while the request runs.
            showLoadMoreFooter(true);
        }

        @Override
        protected SearchResult doInBackground(String... params) {
            // keyword and pageNumber are read as they stand when the background work runs.
            // pageNumber has already been raised by the scroll listener at that point. The page
            // size, page number and sortGoodsNum are sent as strings.
            SearchResult searchResult = SearchLoader.search(context, keyword, searchType, SearchMainFragment.pageSize
                    + "", pageNumber + "", "1", sortGoodsNum + "");
            return searchResult;
        }

        @Override
        protected void onPostExecute(SearchResult result) {
            super.onPostExecute(result);
            // Only a full page of cartoons re-enables paging. Rows are appended to the adapter's
            // existing ones instead of replacing them.
            if (result != null && !result.isEmpty()) {
                isNeedLoadingMoreData = result.getCartoonList().size() >= SearchMainFragment.pageSize;
                showLoadMoreFooter(isNeedLoadingMoreData);

                // New rows are gathered apart and then appended to mGenericAdapter, which initData
                // must already have created.
                List<DataHolder> mholderList = new ArrayList<DataHolder>();

                if (!result.getCartoonList().isEmpty()) {
                    for (CartoonInfo cartoonInfo : result.getCartoonList()) {
                        mholderList.add(new SearchItemDataHolder(cartoonInfo, getActivity()));
                    }
                }

                mGenericAdapter.addDataHolders(mholderList);
                mGenericAdapter.notifyDataSetChanged();
                // The list is put back into the content container after the append.
                mLayoutSearchContent.removeAllViews();
                mLayoutSearchContent.addView(mList);
            } else {
                // An empty or failed page shows the end text and turns paging off, so a later
                // scroll to the end sends no further request.
                isNeedLoadingMoreData = false;
                showLoadMoreFooter(false);
            }
        }
    }

}
