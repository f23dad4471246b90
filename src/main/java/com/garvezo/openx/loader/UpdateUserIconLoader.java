/*
 * Uploads a head image URL with an update type and returns the session id from the reply. Whenever
 * the reply carries a non-empty usessionid, it is written to the shared
 * LoginRegisterUtil.usessionId before the status is checked. A "20000" reply returns that id, or
 * "" when it is absent. An empty or unparseable reply returns null, and other codes throw a
 * DataloaderException carrying the reply's msg.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.LoginRegisterUtil;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

public class UpdateUserIconLoader extends BaseTaskLoader<String> {

    private String imageUrl;
    /**
     * The "1" default is always replaced by the constructor argument, even when that argument is
     * null.
     */
    private String type = "1";

    private static final String TAG = "UpdateUserIconLoader";
    private Context mContext;

    public UpdateUserIconLoader(Context context, String url, String updateType) {
        super(context);
        mContext = context;
        imageUrl = url;
        type = updateType;
    }

    @Override
    protected String loadInBackgroundImpl(boolean forceLoad) throws Exception {
        return UpdateUserIcon(mContext);
    }

    private String UpdateUserIcon(Context context) throws DataloaderException, SocketException {
        String result = null;
        String url = "http://203.0.113.14:8081/miguInterface/api/migu/uploadHeadAndNickName";
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", type);
        param.put("headimage", imageUrl);
        String xml = NetManager
                .requestWithRawResult(
                        context,
                        url,
                        param);

        if (!TextUtils.isEmpty(xml)) {
            Element response = DomManager.parseData(xml);
            if (response != null) {
                String status = response.get("code");
                // The shared session id is updated before the status check, so an error reply that
                // carries a session id still replaces it.
                if (response.get("usessionid") != null && !TextUtils.isEmpty(response.get("usessionid"))) {
                    LoginRegisterUtil.usessionId = response.get("usessionid");
                }
                // A missing code is null and also throws.
                if (!"20000".equals(status)) {
                    String msg = response.get("msg");
                    throw new DataloaderException(status, msg);
                } else
                    result = response.get("usessionid") != null && !TextUtils.isEmpty(response.get("usessionid")) ? response.get("usessionid") : "";
            }
        }
        return result;
    }

    @Override
    protected void onReleaseData(String item) {

    }

}
