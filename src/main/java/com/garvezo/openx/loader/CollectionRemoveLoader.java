/*
 * Sends a collection change for one content item and returns the server's result code. The
 * constructor supplies every parameter, and mWhereFrom decides whether the id is sent as contentId
 * or as ids. A "20000" reply returns that code, any other code throws a DataloaderException, and
 * an empty or unparseable reply returns null.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.Map;

public class CollectionRemoveLoader extends BaseTaskLoader<String> {

    private Context mContext;

    private String mContentId;

    private String mContentType;

    private String mIsSave;

    private String mPackageId;

    private String mWhereFrom;

    private String mContentSetId;

    /**
     * wherefrom selects the key for contentId: "1" sends it as contentId, "2" sends it as ids, and
     * any other value sends neither.
     */
    public CollectionRemoveLoader(Context context, String isSave, String contentType,
            String contentId, String packageId, String wherefrom, String contentSetId) {
        super(context);
        this.mContentId = contentId;
        this.mContext = context;
        this.mContentType = contentType;
        this.mIsSave = isSave;
        this.mPackageId = packageId;
        this.mWhereFrom = wherefrom;
        this.mContentSetId = contentSetId;
    }

    @Override
    protected String loadInBackgroundImpl(boolean arg0) throws Exception {
        return getCollectionBean(mContext);
    }

    @Override
    protected void onReleaseData(String arg0) {

    }

    private static final String TAG = "CollectionRemoveLoader";

    /**
     * The result is only the status string. For example, a reply with code "20000" returns
     * "20000", while a reply with no code throws.
     */
    private String getCollectionBean(Context context) throws Exception {
        String status = null;
        Map<String, String> paramValues = new HashMap<String, String>();

        if ("1".equals(mWhereFrom)) {
            paramValues.put("contentId", mContentId);
        } else if ("2".equals(mWhereFrom)) {
            paramValues.put("ids", mContentId);
        }
        // These four parameters are sent whichever source mWhereFrom names.
        paramValues.put("contentType", mContentType);
        paramValues.put("isSave", mIsSave);
        paramValues.put("packageId", mPackageId);
        paramValues.put("contentSetId", mContentSetId);
        String requestUrl = "http://203.0.113.14:8081/miguInterface/api/service/collection";
        String xml = NetManager.requestWithRawResult(context, requestUrl, paramValues);
        Log.d(TAG, "Response XML--->  " + xml);
        if (!TextUtils.isEmpty(xml)) {
            Element response = DomManager.parseData(xml);
            if (response != null) {
                // 请求响应信息
                status = response.get("code");
                if (!"20000".equals(status)) {
                    String resultMessage = response.get("msg");
                    throw new DataloaderException(status, resultMessage);
                }

            }
        }

        // Still null when the body was empty or did not parse.
        return status;
    }
}
