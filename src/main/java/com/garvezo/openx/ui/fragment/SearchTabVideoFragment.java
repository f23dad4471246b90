/*
 * Shows the video items of a search result as a paged list inside one search tab. initData builds
 * the first page from the SearchResult in the arguments, a refresh bundle or saved state, and puts
 * either the list or a failure layout into the content container. Reaching the footer while
 * isNeedLoadingMoreData is set starts a SearchTask for the next page, and its rows are appended to
 * the current adapter. Tasks are not cancelled. Each one records loadGeneration when it is
 * created, and drops its result if a full load has run since.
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

import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.bean.SearchResult;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.loader.SearchLoader;
import com.garvezo.openx.ui.dataholder.SearchItemDataHolder;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchTabVideoFragment extends BaseFragment {
    private LinearLayout mLayoutSearchContent;
    private ListView mList;
    private GenericAdapter mGenericAdapter;
    private Bundle mBundle;
    private SearchResult mSearchResult;
    /**
     * Pending first load: onActivityCreated sets it, and the first true visible hint clears it and
     * calls initData.
     */
    boolean isNeedUpdateData = false;
    /**
     * Rows of the first page, reused by initData, which clears and refills it for each new
     * adapter.
     */
    private List<DataHolder> holderList = new ArrayList<DataHolder>();
    /**
     * Set only while the last page was full. The scroll listener clears it before a fetch, so one
     * idle scroll starts at most one task.
     */
    private boolean isNeedLoadingMoreData = false;
    // search category code passed to the loader
    private String keyword, searchType = "30";
    private View footer;
    private ProgressBar footerProgress;
    private TextView footerContent;
    /**
     * Next page to request. initData resets it to 1 and the scroll listener raises it before each
     * fetch, so the first fetch asks for page 2.
     */
    private int pageNumber = 1;
    // Incremented by every full load so page fetches started before it can be told apart.
    private int loadGeneration = 0;

    /**
     * Makes initData read mBundle instead of the arguments, and stays true once a refresh or a
     * restore with a result has set it.
     */
    private boolean isRefresh = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isNeedUpdateData) {
            isNeedUpdateData = true;
            String tempString = getTag();
            // For a tag like "tab0" the last character is "0", so the hint runs initData right
            // away. Any other ending defers the load until the tab is shown.
            if (tempString.length() > 1) {
                // the tab whose tag ends in "0" loads its data right away
                tempString = tempString.substring(tempString.length() - 1, tempString.length());
                if (!TextUtils.isEmpty(tempString) && "0".equals(tempString)) {
                    this.setUserVisibleHint(true);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourcesUtil.getLayout("search_result"), null);
        initView(view);
        footer = inflater.inflate(ResourcesUtil.getLayout("search_result_footer"), null);
        initFooter();
        // Without saved state the load waits for the visible hint. With saved state it happens
        // now, from the stored result if there is one and from the arguments otherwise.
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
        return view;
    }

    /**
     * Looks up the views that showLoadMoreFooter changes, so the footer must already be inflated.
     */
    private void initFooter() {
        footerProgress = (ProgressBar) footer.findViewById(ResourcesUtil
                .getId("search_result_footer_progress"));
        footerContent = (TextView) footer.findViewById(ResourcesUtil
                .getId("search_result_footer_content"));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is cleared first, so later visible hints leave the loaded list alone.
        if (isNeedUpdateData && isVisibleToUser) {
            isNeedUpdateData = false;
            initData();
        }
    }

    private void initView(View view) {

        mLayoutSearchContent = (LinearLayout) view
                .findViewById(ResourcesUtil.getId("search_content"));
        mList = (ListView) view.findViewById(ResourcesUtil.getId("list"));
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                // The check runs only after scrolling stops with the last row visible, and that
                // row is the footer.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The last position is the footer because getCount counts it: 20 rows plus the
                    // footer make 21, so the check fires when position 20 is visible.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)
                            && isNeedLoadingMoreData) {
                        isNeedLoadingMoreData = false;
                        // Raised before the task runs, since doInBackground reads pageNumber from
                        // the field.
                        pageNumber++;
                        // The new task captures the current loadGeneration, which lets
                        // onPostExecute reject it after a later full load.
                        new SearchTask(getActivity()).execute("");
                    }
                    if (view.getFirstVisiblePosition() == 0) {
                    }
                    break;

                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
    }

    /**
     * Full reload of the first page. It resets the page number, starts a new generation so older
     * page fetches are ignored, and rebuilds the list from the current bundle's result with a new
     * adapter.
     */
    private void initData() {
        pageNumber = 1;
        loadGeneration++;
        if (!isRefresh) {
            mBundle = getArguments();
        }
        mSearchResult = (SearchResult) mBundle.get("result");
        if (holderList != null && holderList.size() > 0) {
            holderList.clear();
        }
        if (mSearchResult != null && !mSearchResult.getVideoList().isEmpty()) {
            keyword = mSearchResult.getKeyWord();
            // The footer count check stops repeated loads from adding the footer twice. On the
            // first load the footer goes in before setAdapter, as older ListView versions require.
            if (mList != null && mList.getFooterViewsCount() == 0)
                mList.addFooterView(footer);
            // With a page size of 20, a first page of 12 videos means there is nothing more and
            // shows the last-page text, while exactly 20 keeps paging on.
            if (mSearchResult.getVideoList().size() < SearchMainFragment.pageSize) {
                isNeedLoadingMoreData = false;
                showLoadMoreFooter(isNeedLoadingMoreData);
            } else {
                isNeedLoadingMoreData = true;
                showLoadMoreFooter(isNeedLoadingMoreData);
            }
            for (int i = 0; i < mSearchResult.getVideoList().size(); i++) {
                holderList.add(new SearchItemDataHolder(mSearchResult.getVideoList()
                        .get(i), getActivity()));
            }
            mGenericAdapter = new GenericAdapter(getActivity(), holderList);
            mList.setAdapter(mGenericAdapter);
            // The list replaces whatever the container held, such as an earlier failure layout.
            mLayoutSearchContent.removeAllViews();
            mLayoutSearchContent.addView(mList);
        } else {
            // No result, or no video items, shows the failure layout with paging off. The previous
            // adapter and footer stay untouched.
            isNeedLoadingMoreData = false;
            // 显示搜索错误和重新搜索
            mLayoutSearchContent.removeAllViews();
            mLayoutSearchContent.addView(LayoutInflater.from(getActivity()).inflate(
                    ResourcesUtil.getLayout("search_result_failed"), null));
        }
    }

    /**
     * Picks between the spinner with the loading text and a hidden spinner with the last-page
     * text.
     */
    private void showLoadMoreFooter(boolean isNeedLoadingMoreData) {
        if (isNeedLoadingMoreData) {
            footerProgress.setVisibility(View.VISIBLE);
            footerContent.setText("正在加载...");
        } else {
            footerProgress.setVisibility(View.GONE);
            footerContent.setText("已到达最后一页!");
        }
    }

    /**
     * Sorts in place by name ascending. Items with the same name are ordered by type descending,
     * since rhs's type is compared against lhs's: types 2 and 5 put the type-5 item first.
     */
    private void sortMusicInfos(List<MusicInfo> musics) {
        Collections.sort(musics, new Comparator<MusicInfo>() {
            @Override
            public int compare(MusicInfo lhs, MusicInfo rhs) {
                int keyVal = lhs.getMusicName().compareTo(rhs.getMusicName());
                if (keyVal == 0) {
                    Integer valL = Integer.valueOf(rhs.getType());
                    Integer valR = Integer.valueOf(lhs.getType());
                    keyVal = valL.compareTo(valR);
                }
                return keyVal;
            }
        });
    }

    @Override
    protected void onRefresh(String type, Bundle arg) {
        // With isRefresh set, initData reads the result from arg instead of the fragment
        // arguments.
        isRefresh = true;
        mBundle = arg;
        initData();
    }

    @Override
    protected String[] getRefreshTypes() {
        return new String[] {
            "refreshData"
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the first-page result from initData. Appended pages are lost on a restore,
        // which reloads from page 1.
        if (mSearchResult != null) {
            outState.putSerializable("result", mSearchResult);
        }
        super.onSaveInstanceState(outState);
    }

    private class SearchTask extends AsyncTask<String, Integer, SearchResult> {
        private Context context;
        /**
         * A field initializer, so it reads the outer loadGeneration when the task is constructed,
         * not when it runs.
         */
        private final int generation = loadGeneration;

        public SearchTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The footer shows loading while the request runs. On success it keeps that state
            // while a further page may exist.
            showLoadMoreFooter(true);
        }

        @Override
        protected SearchResult doInBackground(String... params) {
            // Called on a background thread with the current keyword and pageNumber. The numbers
            // go as strings, and the two trailing arguments are empty.
            return SearchLoader.search(context, keyword, searchType,
                    SearchMainFragment.pageSize + "", pageNumber + "", "", "");
        }

        @Override
        protected void onPostExecute(SearchResult result) {
            super.onPostExecute(result);
            // A full load has happened since this task began, so its page belongs to an old list
            // and would also overwrite the new load's footer state.
            if (generation != loadGeneration) {
                return;
            }
            // Only a full page of video items sets paging on again. A shorter page, or a null or
            // empty result, ends paging and shows the last-page footer.
            if (result != null && !result.isEmpty()) {
                isNeedLoadingMoreData = result.getVideoList().size() >= SearchMainFragment.pageSize;
                showLoadMoreFooter(isNeedLoadingMoreData);
                List<DataHolder> mholderList = new ArrayList<DataHolder>();
                // The result may be non-empty while holding no videos. Then no rows are added, and
                // paging is already off from the size check.
                if (!result.getVideoList().isEmpty()) {
                    for (VideoInfo video : result.getVideoList()) {
                        mholderList.add(new SearchItemDataHolder(video,
                                getActivity()));
                    }
                }
                // Appends to the adapter built by initData, keeping the earlier pages in the list.
                mGenericAdapter.addDataHolders(mholderList);
                mGenericAdapter.notifyDataSetChanged();
                mLayoutSearchContent.removeAllViews();
                mLayoutSearchContent.addView(mList);

            } else {
                isNeedLoadingMoreData = false;
                showLoadMoreFooter(false);
            }
        }

    }
}
