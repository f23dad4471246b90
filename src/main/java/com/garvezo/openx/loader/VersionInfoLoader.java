/*
 * Fetches a single URL string for a numeric introduction type from a fixed fetchIntroduction
 * endpoint on a background loader thread. The type is sent as its decimal string. A result code of
 * "20000" returns the reply's url value, and any other code throws DataloaderException with the
 * code and message. An empty or unparsable reply returns null.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.Map;

public class VersionInfoLoader extends BaseTaskLoader<String> {

    private Context mContext;
    private String mType;
    public VersionInfoLoader(Context context, int type) {
        super(context);
        mContext=context;
        mType=type+"";
    }

    @Override
    protected String loadInBackgroundImpl(boolean arg0) throws Exception {
        return getVersionUrl(mContext);
    }

    private String getVersionUrl(Context context) throws DataloaderException{
        String url = "http://203.0.113.14:8081/miguInterface/api/migu/fetchIntroduction";
        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("type", mType);
        String xml = NetManager.requestWithRawResult(context, url, paramValues);
        // Both null and empty replies return null, as does XML that fails to parse, so null means
        // no usable reply rather than a server error.
        if (xml==null||TextUtils.isEmpty(xml)) {
            return null;
        }
        Element dataElement = DomManager.parseData(xml);
        if (dataElement==null) {
            return null;
        }
        String resultCode = dataElement.get("code");
        String resultMsg;
        // Only the exact code "20000" succeeds; a missing code is null and falls into the throwing
        // branch.
        if ("20000".equals(resultCode)) {
            return dataElement.get("url");
        } else {
            resultMsg = dataElement.get("msg");
            throw new DataloaderException(resultCode, resultMsg);
        }
    }

    @Override
    protected void onReleaseData(String arg0) {

    }


}
