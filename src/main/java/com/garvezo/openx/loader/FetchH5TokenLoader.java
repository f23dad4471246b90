/*
 * Requests a token for an H5 key and URL and returns the returnMsg value from the XML reply. When
 * built with fetchToken false, each load returns "" without a request. An empty reply or an
 * unparseable one throws NullPointerException with a message, and any result code other than
 * "20000" throws DataloaderException carrying the code and the reply's msg.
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

public class FetchH5TokenLoader extends BaseTaskLoader<String> {
    
    private String mKey;
    private String mUrl;
    private Context mContext;
    /**
     * Defaults to true, so the three-argument constructor always performs the request.
     */
    private boolean mFetchToken=true;
    
    private static final String TAG = FetchH5TokenLoader.class.getSimpleName();
    
    public FetchH5TokenLoader(Context context,
            String h5Key,
            String url) {
        super(context);
        mContext = context;
        mKey = h5Key;
        mUrl = url;
    }

    public FetchH5TokenLoader(Context context,
    		String h5Key,
    		String url,boolean fetchToken) {
    	this(context,h5Key,url);
    	this.mFetchToken=fetchToken;
    }

    @Override
    protected String loadInBackgroundImpl(boolean isRefresh) throws Exception {
        // The refresh flag is ignored. The choice between a request and "" depends only on the
        // flag set at construction.
        return mFetchToken?fetchH5Token():"";
    }

    @Override
    protected void onReleaseData(String data) {
        
    }
    
    /**
     * The key and URL are sent as the key and url parameters. The failure order is: empty reply,
     * then parse failure, then a result code other than "20000".
     */
    private String fetchH5Token() throws DataloaderException {

        // request content info
        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("key", mKey);
        paramValues.put("url", mUrl);
        String xml = NetManager.requestWithRawResult(mContext,
                "http://share.example/h5/api/migu/getToken", paramValues);

        if (TextUtils.isEmpty(xml)) {
            throw new NullPointerException("cannot fetch h5 key.");
        }

        Element response = DomManager.parseData(xml);

        if (response == null) {
            throw new NullPointerException("h5 key parse error.");
        }

        String code = response.get("code");
        if (!"20000".equals(code)) {
            // The server's msg becomes the exception message, and the code stays available through
            // getResultCode.
            String message =  response.get("msg");
            throw new DataloaderException(code,message);
        }
        return response.get("returnMsg");
    }
}
