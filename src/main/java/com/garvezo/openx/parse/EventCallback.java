/*
 * Lets parsed views ask a host to switch pages, fetch page content, switch content, start
 * activities, load more and update lists. It also gives them the download and order managers.
 * LayoutParser implements it and forwards most calls to a host callback set on it.
 */
package com.garvezo.openx.parse;

import android.view.View;

import com.garvezo.openx.manager.OrderManager;
import com.garvezo.openx.manager.SimpleDownlManager;
import com.garvezo.openx.util.DataFieldUtil;

/************************************************
 *
 * Doc
 * 事件回调接口，主要用来定义一些常用回调方法
 * Function
 *      onPageSwitch:切换page事件
 *      requestPageContent：请求page内容事件
 *      onContentSwitch ：切换内容事件
 *
 *************************************************/
public interface EventCallback {
    public void onPageSwitch(BaseInterface.PageSwitcherInterface view, int switchTo);

    public void requestPageContent(BaseInterface.PageSwitcherInterface view, DataFieldUtil.Item item);

    public void onContentSwitch(View v, DataFieldUtil.Item item);

    public void startActivity(View v, int actiontype, DataFieldUtil.Item item);

    public void requestMore(View target, DataFieldUtil.Item ly);

    public SimpleDownlManager getDownloadManager();

    public OrderManager getOrderManager();

    public void onUpdateList(boolean checkUpdate, DataFieldUtil.Item dataCache, BaseInterface.OnDataChangeListener listener);
}
