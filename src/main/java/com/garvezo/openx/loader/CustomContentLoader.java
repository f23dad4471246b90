/*
 * Loads a configurable page. When a network connection is present at load time, it requests the
 * page from the page service using the page id, page parameters and the cached publish stamp, then
 * builds a CustomizePageInfo from the XML reply. Offline, it builds the page from the
 * LoadedPageInfo cached by LoadPageInfoManager. An empty page id is sent to the server as "" but
 * mapped to "-1" for cache lookups and page construction. When the page id is empty, a non-empty
 * reply is also stored in DataStore under the layout key.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.net.NetManager;
import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.CustomizePageInfo;
import com.garvezo.openx.manager.LoadPageInfoManager;
import com.garvezo.openx.ui.entity.LoadedPageInfo;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.OpenUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CustomContentLoader extends BaseTaskLoader<CustomizePageInfo> {

    /**
     * DataStore key under which the reply for the empty page id is saved.
     */
    static final String FIELD_LAYOUT = "layout";
    /**
     * Stays "" when no id is given; that empty id matches PAGE_MAIN_ID.
     */
    String mPageId = "";
    public static final String PAGE_PARAMS = "page_params";
    public static final String PAGE_PREF = "page_pref";
    String mPageParams = "";
    /**
     * Taken from the cached page info when one exists, otherwise "0", and sent with the request as
     * publishStamp.
     */
    String mPublishStamp = "";
    boolean hasNetWork = true;
    Context mContext;
    public static final String PAGE_MAIN_ID = "";

    public CustomContentLoader(Context context, String pageId, String pageParams) {
        super(context);
        mContext = context;
        if (!TextUtils.isEmpty(pageId)) {
            mPageId = pageId;
        }else {
            // Only the local parameter changes, so the cache lookups below use "-1" while mPageId
            // stays "".
            pageId = "-1";
        }
        if (!TextUtils.isEmpty(pageParams)) {
            mPageParams = pageParams;
        }

        // The stamp is read once here and stays fixed for the life of this loader.
        if (LoadPageInfoManager.getPageInfo(pageId) ==null) {
            mPublishStamp = "0";
        }else {
            mPublishStamp = LoadPageInfoManager.getPageInfo(pageId).getPublishStamp();
        }

        // This value is overwritten at the start of every load, so it reflects only the state at
        // construction.
        if (!NetManager.isNetConnected(getContext())) {
            hasNetWork = false;
        }
    }
    @Override
    protected CustomizePageInfo loadInBackgroundImpl(boolean arg0)
            throws Exception {
        // Connectivity is checked again on every load; the constructor's value is not used for
        // this decision.
        hasNetWork = NetManager.isNetConnected(getContext());
        // offline: build the page from the cached page info
        if (!hasNetWork) {
            // The cached info is passed on as found. If the page was never loaded, getPageInfo may
            // return null.
            LoadedPageInfo pageInfo =  LoadPageInfoManager.getPageInfo(TextUtils.isEmpty(mPageId)?"-1":mPageId);
            return new CustomizePageInfo(mContext,pageInfo);
        }
        return fetchCustomPageContent(getContext());
    }

    @Override
    protected void onReleaseData(CustomizePageInfo data) {

    }

    public CustomizePageInfo fetchCustomPageContent(Context context) {
        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("pageId", mPageId);
        paramValues.put("pageParams", mPageParams);
        paramValues.put("publishStamp", mPublishStamp);
        String xml = com.garvezo.openx.manager.NetManager.request(context,
                "http://203.0.113.10:8081/miguInterface/api/service/fetchPage", paramValues);
        CustomizePageInfo customPageInfo = new CustomizePageInfo(context,
                xml,
                TextUtils.isEmpty(mPageId)?"-1":mPageId);


        // Only the page with the empty id (PAGE_MAIN_ID) is saved, and only for a non-empty reply,
        // replacing any earlier saved layout.
        if (mPageId.equals(PAGE_MAIN_ID) && !TextUtils.isEmpty(xml)) {
            saveContentAsDefault(xml,context);
        }
        return customPageInfo;
    }

    private String loadFromTest(Context context){
        try {
            InputStream open = context.getAssets().open("open_config/a.xml");
            return OpenUtil.convertIs2Str(open);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void saveContentAsDefault(String xml,Context context){
        DataStore.setInternalData(context, FIELD_LAYOUT, xml);
    }

    public static CustomizePageInfo loadLocalPage(Context context){
        String layout = DataStore.getInternalData(context,FIELD_LAYOUT);
        if (!TextUtils.isEmpty(layout)) {

        }
        return null;
    }

}
