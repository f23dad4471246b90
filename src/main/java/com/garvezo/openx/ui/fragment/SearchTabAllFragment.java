/*
 * Shows a combined search result as one list in which each of five categories gets a header row,
 * at most its first two items and a closing type row. The categories appear in a fixed order:
 * video, game, music, read and cartoon. The result comes from the fragment arguments, a refresh
 * bundle or saved state, and initData rebuilds the shared holder list from it. Building is put off
 * until the fragment first becomes visible after onActivityCreated. After that, visibility, resume
 * and the notify refresh only push the existing rows back into the adapter.
 */
package com.garvezo.openx.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.GenericAdapter;

import com.garvezo.openx.bean.CartoonInfo;
import com.garvezo.openx.bean.GameInfo;
import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.bean.ReadDetailInfo;
import com.garvezo.openx.bean.SearchResult;
import com.garvezo.openx.bean.SearchResultType;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.ui.dataholder.SearchItemDataHolder;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchTabAllFragment extends BaseFragment {

    private ListView mList;
    private GenericAdapter mAdapter;
    private LinearLayout mLayoutSearchContent;
    private SearchResult mSearchResult;
    private Bundle mBundle;
    /**
     * Set true once in onActivityCreated and cleared by the first visible hint after it. A hint
     * that arrives before onActivityCreated builds nothing, and rows are built at most once this
     * way.
     */
    boolean isNeedUpdateData = false;
    /**
     * Row list shared with the adapter. initData clears and refills this same object rather than
     * replacing it, so the adapter and this field always hold the same list.
     */
    private List<DataHolder> holderList = new ArrayList<DataHolder>();
    /**
     * When true, initData reads the result from mBundle as already set. When false, initData
     * replaces mBundle with the fragment arguments.
     */
    private boolean isRefresh = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isNeedUpdateData) {
            isNeedUpdateData = true;
            String tag = getTag();
            // Only the last character of the tag matters. A tag such as "tab0" ends in "0", so the
            // fragment is treated as visible at once. A one-character tag is skipped entirely.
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
        // Saved state that holds a result restores that result. Without one, isRefresh is false,
        // so initData ignores the saved bundle and reads the arguments instead.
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every visible hint redraws the current rows; only the first one after onActivityCreated
        // also builds them.
        if (isVisibleToUser) {
            notifyDataSetChanged();
        }
        if (isNeedUpdateData && isVisibleToUser) {
            isNeedUpdateData = false;
            initData();
        }
    }

    private void notifyDataSetChanged() {
        if (mAdapter != null && mList != null) {
            // A null or empty list is not pushed, so the adapter keeps whatever rows it last
            // showed.
            if (holderList == null ? false : holderList.size() > 0) {
                mAdapter.setDataHolders(holderList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView(View contentView) {
        mLayoutSearchContent = (LinearLayout) contentView.findViewById(ResourcesUtil.getId("search_content"));
        mList = (ListView) contentView.findViewById(ResourcesUtil.getId("list"));
    }

    private void initData() {
        if (!isRefresh) {
            mBundle = getArguments();
        }
        mSearchResult = (SearchResult) mBundle.get("result");

        // Clearing first keeps rows from an earlier result from piling up with the new ones, since
        // the adapter shares this list.
        if (holderList != null) {
            if (holderList.size() > 0) {
                holderList.clear();
            }
        }

        if (mSearchResult != null && !mSearchResult.isEmpty()) {

            // Each category block follows the same pattern. For example, five videos give a
            // header, the first two videos and the type row, four rows in all. subList is a view
            // onto the result's own list, and only the first two entries are read from it.
            if (!mSearchResult.getVideoList().isEmpty()) {
                holderList.add(new SearchItemDataHolder(ResourcesUtil.getRString("header_video"), getActivity()));
                List<VideoInfo> videoInfos = mSearchResult.getVideoList();
                if (videoInfos.size() > 2) {
                    videoInfos = videoInfos.subList(0, 2);
                }
                for (int i = 0; i < videoInfos.size(); i++) {
                    holderList.add(new SearchItemDataHolder(videoInfos.get(i), getActivity()));
                }
                // The closing row carries a SearchResultType code, and each category block passes
                // its own value.
                holderList.add(new SearchItemDataHolder(new SearchResultType(30), getActivity()));
            }

            if (!mSearchResult.getGameList().isEmpty()) {
                holderList.add(new SearchItemDataHolder(ResourcesUtil.getRString("header_game"), getActivity()));
                List<GameInfo> gameInfos = mSearchResult.getGameList();
                if (gameInfos.size() > 2) {
                    gameInfos = gameInfos.subList(0, 2);
                }
                for (int i = 0; i < gameInfos.size(); i++) {
                    holderList.add(new SearchItemDataHolder(gameInfos.get(i), getActivity()));
                }
                holderList.add(new SearchItemDataHolder(new SearchResultType(10), getActivity()));
            }

            if (!mSearchResult.getMusicList().isEmpty()) {
                holderList.add(new SearchItemDataHolder(ResourcesUtil.getRString("header_music"), getActivity()));
                List<MusicInfo> musicInfos = mSearchResult.getMusicList();
                if (musicInfos.size() > 2) {
                    musicInfos = musicInfos.subList(0, 2);
                }
                for (int i = 0; i < musicInfos.size(); i++) {
                    holderList.add(new SearchItemDataHolder(musicInfos.get(i), getActivity()));
                }
                holderList.add(new SearchItemDataHolder(new SearchResultType(20), getActivity()));
            }

            if (!mSearchResult.getReadList().isEmpty()) {
                holderList.add(new SearchItemDataHolder(ResourcesUtil.getRString("header_read"), getActivity()));
                List<ReadDetailInfo> readDetailInfos = mSearchResult.getReadList();
                if (readDetailInfos.size() > 2) {
                    readDetailInfos = readDetailInfos.subList(0, 2);
                }
                for (int i = 0; i < readDetailInfos.size(); i++) {
                    holderList.add(new SearchItemDataHolder(readDetailInfos.get(i), getActivity()));
                }
                holderList.add(new SearchItemDataHolder(new SearchResultType(50), getActivity()));
            }

            if (!mSearchResult.getCartoonList().isEmpty()) {
                holderList.add(new SearchItemDataHolder(ResourcesUtil.getRString("header_cartoon_and_comic"),
                        getActivity()));
                List<CartoonInfo> cartoonInfos = mSearchResult.getCartoonList();
                if (cartoonInfos.size() > 2) {
                    cartoonInfos = cartoonInfos.subList(0, 2);
                }
                for (int i = 0; i < cartoonInfos.size(); i++) {
                    holderList.add(new SearchItemDataHolder(cartoonInfos.get(i), getActivity()));
                }
                holderList.add(new SearchItemDataHolder(new SearchResultType(40),
                        getActivity()));
            }

            // A new adapter is made over the same holderList on each build. The list view is then
            // put back into the content container, in place of any failure view shown before.
            mAdapter = new GenericAdapter(getActivity(), holderList);
            mList.setAdapter(mAdapter);
            mLayoutSearchContent.removeAllViews();
            mLayoutSearchContent.addView(mList);
        } else {
            // A null or empty result swaps the list for the failure layout, and holderList stays
            // empty.
            mLayoutSearchContent.removeAllViews();
            mLayoutSearchContent.addView(LayoutInflater.from(getActivity()).inflate(
                    ResourcesUtil.getLayout("search_result_failed"), null));
        }
    }

    /**
     * Sorts the given list in place by music name, ascending. Equal names are ordered by type,
     * descending, so two entries with the same name and types 3 and 1 come out as 3, then 1.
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
    public void onResume() {
        super.onResume();
        // Resuming redraws from holderList without rebuilding it from the result.
        notifyDataSetChanged();
    }

    @Override
    protected void onRefresh(String type, Bundle values) {
        // refreshData rebuilds from the supplied bundle, which becomes mBundle; notify only
        // redraws the current rows.
        if ("refreshData".equals(type)) {
            isRefresh = true;
            mBundle = values;
            initData();
        } else if ("notify".equals(type)) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected String[] getRefreshTypes() {
        // The two refresh types that onRefresh handles.
        return new String[]{"refreshData", "notify"};
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreateView looks for, so a recreated fragment restores the
        // same result instead of reading the arguments.
        if (mSearchResult != null) {
            outState.putSerializable("result", mSearchResult);
        }
        super.onSaveInstanceState(outState);
    }
}
