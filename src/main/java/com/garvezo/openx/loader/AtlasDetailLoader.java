/*
 * Loads detail data for one content item by sending its code and the type 60 to a fixed endpoint,
 * then wraps the inerraticDetail part of the response in a DataFieldUtil.DataList. The raw
 * response is kept in the xml field so the inner exception class can reparse it later. A code
 * other than 20000 raises DataloaderException. An empty body, an unparseable body, or a detail
 * element that is missing or a leaf all yield null.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.Map;

public class AtlasDetailLoader extends BaseTaskLoader<DataFieldUtil.DataList> {

    private static final String TAG = "AtlasDetailLoader";
    /**
     * Holds the last raw response; jumpToMiguQu reads it again, so it reflects whichever load ran
     * most recently on this loader.
     */
    private String xml;
    private int pageNumber;
    private String pageSize = "50";
    private Context context;
    private String contentCode;
    private String contentType;

    public AtlasDetailLoader(Context context, String contentCode, String contentType) {
        super(context);
        this.context = context;
        this.contentType = contentType;
        this.contentCode = contentCode;
    }

    private DataFieldUtil.DataList getAtlasListInfo(Context context) throws DataloaderException {
        String url = "http://203.0.113.14:8081/miguInterface/api/migu/fetchDetail";
        DataFieldUtil.DataList altasListinfo = null;
        Map<String, String> map = new HashMap<>();
        String contentType = "60";
        map.put("contentCode", contentCode);
        map.put("contentType", contentType);
        xml = NetManager.requestWithRawResult(context, url, map);
        Log.d(TAG, "Response XML--->  " + xml);
        if (!TextUtils.isEmpty(xml)) {
            Element e = DomManager.parseData(xml);
            if (null != e) {
                String code = e.get("code");
                if (!"20000".equals(code)) {
                    String msg = e.get("msg");
                    throw new DataloaderException(code, msg);
                }
                Element atlasChildElement = e.find("inerraticDetail");
                // The DataList is built only from a non-leaf element; otherwise the method returns
                // null rather than an empty list.
                if (atlasChildElement != null && !atlasChildElement.isLeaf()) {
                    altasListinfo = new DataFieldUtil.DataList(atlasChildElement);
                }
            }
        }
        return altasListinfo;
    }

    @Override
    protected DataFieldUtil.DataList loadInBackgroundImpl(boolean forceLoad) throws Exception {
        return getAtlasListInfo(context);
    }

    @Override
    protected void onReleaseData(DataFieldUtil.DataList data) {

    }

    /**
     * Non-static inner class, so each instance is bound to one loader and reads that loader's xml
     * field; its private constructor lets only the enclosing class create it.
     */
    public class Jump2MiguQuLoadException extends Exception {

        String mResultCode;
        Context mContext;
        String jumpAspirecnUrl;

        private Jump2MiguQuLoadException(String resultcode) {
            super();
            mResultCode = resultcode;
        }

        public String getJumpAspirecnUrl() {
            return jumpAspirecnUrl;
        }

        public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
            this.jumpAspirecnUrl = jumpAspirecnUrl;
        }

        /**
         * Returns true only for result code 6666666 with a saved response that parses, and in that
         * case also stores jumpAspirecnUrl from the response when it is non-empty. Any other code,
         * or an empty or unparseable response, returns false.
         */
        public boolean jumpToMiguQu() {
            if (!TextUtils.isEmpty(mResultCode) && "6666666".equals(mResultCode)) {
                if (!TextUtils.isEmpty(mResultCode)) {
                    if (!TextUtils.isEmpty(xml)) {
                        Element e = DomManager.parseData(xml);
                        if (null != e) {
                            if (!TextUtils.isEmpty(e.get("jumpAspirecnUrl"))) {
                                setJumpAspirecnUrl(e.get("jumpAspirecnUrl"));
                            }
                            return true;
                        }
                    }
                } else {
                    return true;
                }
            }
            return false;
        }
    }

}
