/*
 * Groups the callback interfaces that the layout parsing code uses to link page switchers,
 * navigators, refresh and load-more results, position tracking and download count views. The outer
 * class has no members of its own and serves only as a namespace.
 */
package com.garvezo.openx.parse;

import android.support.v4.app.Fragment;

import com.garvezo.openx.parse.virtualView.BaseView;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;

import java.util.List;

public class BaseInterface {
    /**
     * Implemented by page-switching containers; ActionEvent holds one and hands it, with a list
     * index, to the layout callback's onPageSwitch.
     */
    public interface PageSwitcherInterface {
        void setNavigator(NavigatorInterface navigator,BaseView container);
        void setContentPageState(int page,int state);
        void parsePageContent(int index, Element data, DataResource mData,Fragment fragment,
                Fragment parentFragment) ;
        void setCurrentPage(int page);
        boolean checkPositionPage(int page);
    };
    
    /**
     * Reports navigator position changes and can be linked to a page switcher through
     * setPageSwitchInterface.
     */
    public interface NavigatorInterface{
        void onNavigatorChange(int position);
        int getItemSize();
        int getCurrentIndex();
        void setPageSwitchInterface(PageSwitcherInterface instance);
        void requestNavigatorContent(int position);
    };
    /**
     * 数据变更监听
     */
    public interface OnDataChangeListener {
        /**
         * 下拉刷新监听函数
         * @param success 是否成功
         * @param list 取得的列表
         * @param data 备份数据
         * 
         */
        public void onRefresh(boolean success,List<DataFieldUtil.Item> list,DataFieldUtil.Item data);
        /**
         * 上拉加载回调函数
         * @param success 是否成功
         * @param list 取得的列表
         * @param data 备份数据
         */
        public void onLoadMore(boolean success,List<DataFieldUtil.Item> list,DataFieldUtil.Item data);
    }
    /**
     * 位置变化的监听器
     *
     */
    public interface LocationObserveInterface{
        void onLocationChange(int max, int location);
        void setMaxLocationChange(int max, int view);
    }
    
    /**
     * Receives a downloading count for a download manager view.
     */
    public interface DownloadManagerViewInterface{
    	void updateDownloadingCount(int count);
    }
}
