/*
 * Loads one page of locally stored history records for the logged-in number and page type through
 * HistoryInfoManager, optionally dropping short entries. The page offset is pulled back by the
 * number of records already deleted, so deletions do not shift later pages past unseen rows.
 */
package com.garvezo.openx.loader;

import android.content.Context;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.manager.HistoryInfoManager;
import com.garvezo.openx.util.LoginRegisterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取历史记录
 */

public class HistoryListLoader extends BaseTaskLoader<List<HistoryInfo>> {
    
    private String pageType;
    private int pageIndex;
    private int pageSize;
    /**
     * Count of records removed since earlier pages were loaded; it is subtracted from the computed
     * offset.
     */
    private int pageDelNum;
    /** 是否要过滤少于2分钟的视频历史记录*/
    private boolean isNeedFilter = false;
    /**
     * 120000 ms. When filtering is on, entries whose total time is at or below this are removed.
     */
    private long FILTER_TIME = 2*60*1000;//2分钟设置为过滤标准

    public HistoryListLoader(Context context,String pageType, int pageIndex, int pageSize,int pageDelNum) {
        super(context);
        this.pageType = pageType;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.pageDelNum = pageDelNum;
    }
    
    public HistoryListLoader(Context context,String pageType, int pageIndex, int pageSize,int pageDelNum,boolean isNeedFilter) {
        super(context);
        this.pageType = pageType;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.pageDelNum = pageDelNum;
        this.isNeedFilter = isNeedFilter;
    }
    
    private List<HistoryInfo> getHistoryList() {
        List<HistoryInfo> historyList = new ArrayList<HistoryInfo>();
        // Example: pageIndex 2, pageSize 10 and pageDelNum 3 give offset 20 - 3 = 17.
        int offset = (pageIndex * pageSize) - pageDelNum;
        historyList = HistoryInfoManager.getHistoryList(LoginRegisterUtil.getMsisdn(), pageType, offset, pageSize);
        //需要过滤的话,播放时间少于2分钟则不计入记录
        if (isNeedFilter) {
            for (int i = 0; i < historyList.size(); i++) {
                // getTotalTime must parse as a long; otherwise Long.parseLong throws
                // NumberFormatException and the load fails.
                if (Long.parseLong(historyList.get(i).getTotalTime()) <= FILTER_TIME) {
                    historyList.remove(i);
                    // Stepping i back after a removal makes the element that shifted into slot i
                    // get checked too.
                    i--;
                }
            }
        }
        return historyList;
    }
    
    @Override
    protected List<HistoryInfo> loadInBackgroundImpl(boolean arg0) throws Exception {
        return getHistoryList();
    }

    @Override
    protected void onReleaseData(List<HistoryInfo> infos) {
        
    }

}
