/*
 * Fetches application configuration from a fixed endpoint and maps the parsed response tree into
 * an AppConfigInfo. The loader's background method delegates to the static getFetchConfig, which
 * other code can also call directly with any Context. A null parse result raises
 * NullPointerException, and a code other than 20000 raises DataloaderException carrying the
 * server's code and message. Otherwise each optional field is copied only when it is present and
 * non-empty, so AppConfigInfo keeps its own defaults for anything the server omits.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.ui.BaseTaskLoader;

import android.util.Log;
import com.garvezo.openx.bean.AppConfigInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.entity.UserIconInfo;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.List;

public class AppConfigLoader extends BaseTaskLoader<AppConfigInfo> {

    /**
     * Kept so the background load can pass it to the network request.
     */
    private Context mContext;

    public AppConfigLoader(Context ctx) {

        super(ctx);
        mContext = ctx;
    }

    @Override
    protected AppConfigInfo loadInBackgroundImpl(boolean forceLoad) throws Exception {

        Thread.sleep(10000);
        return getFetchConfig(mContext);
    }

    /**
     * Nothing is released when the loader discards a result.
     */
    @Override
    protected void onReleaseData(AppConfigInfo data) {

    }

    public static AppConfigInfo getFetchConfig(Context context) throws DataloaderException {

        String url = "http://203.0.113.14:8081/miguInterface/api/service/fetchConfig";
        // The request is made with no parameter map.
        String responseContent = NetManager.requestWithRawResult(context, url, null);
        Element response = DomManager.parseData(responseContent);
        // A null tree is reported as an exception rather than returned, so the caller never gets a
        // config built from nothing.
        if (null == response) {

            throw new NullPointerException("cannot fetch app config.");
        }

        Log.i("FetchConfig", responseContent);
        String code = response.get("code");
        // Success is only the exact string 20000. A missing code is null, which also fails here,
        // giving a DataloaderException with a null code and whatever msg holds.
        if (!"20000".equals(code)) {

            String msg = response.get("msg");
            throw new DataloaderException(code, msg);
        }

        //解析响应数据
        AppConfigInfo config = new AppConfigInfo();

        // Empty values are skipped, so the field keeps whatever default AppConfigInfo gives it.
        if (!TextUtils.isEmpty(response.get("helpWordUrl"))) {
            config.mHelpUrl = response.get("helpWordUrl");
        }

        if (!TextUtils.isEmpty(response.get("pipingPathAndroid"))) {

            config.mPipingPathAndroid = response.get("pipingPathAndroid");
        }

        // Each headList child is expected to wrap a headPortrait element; its url, headName,
        // headDescribe and grade become one UserIconInfo, in document order. A leaf or missing
        // headList leaves mUserDefaultList untouched.
        Element headListElement = response.find("headList");
        if (headListElement != null && !headListElement.isLeaf()) {
            List<UserIconInfo> infoList = new ArrayList<>();
            List<Element> children = headListElement.getChildren();
            for (Element e : children) {
                Element headIconElement = e.find("headPortrait");
                UserIconInfo icon = new UserIconInfo();
                icon.setIcon(headIconElement.get("url"));
                icon.setNickName(headIconElement.get("headName"));
                icon.setDesc(headIconElement.get("headDescribe"));
                icon.setUseLevel(headIconElement.get("grade"));
                infoList.add(icon);
            }
            config.mUserDefaultList = infoList;
        }

        // Each child of informations wraps an information element whose content text, null
        // included, is collected in document order into mVersionInfo.
        Element miguInfoListElement = response.find("informations");
        if (miguInfoListElement != null && !miguInfoListElement.isLeaf()) {

            List<String> infoList = new ArrayList<>();
            List<Element> children = miguInfoListElement.getChildren();
            for (Element e : children) {

                Element informationElement = e.find("information");
                String content = informationElement.get("content");
                infoList.add(content);
            }
            config.mVersionInfo = infoList;
        }

        String productIntroductionUrl = response.get("productIntroductionUrl");

        if (!TextUtils.isEmpty(productIntroductionUrl))
            config.mProductUrl = productIntroductionUrl;

        String versionIntroductionUrl = response.get("versionIntroductionUrl");

        if (!TextUtils.isEmpty(versionIntroductionUrl))
            config.mVersionUrl = versionIntroductionUrl;

        String channelLevel = response.get("channelLevel");
        if (!TextUtils.isEmpty(channelLevel))
            config.mChannelLevel = channelLevel;

        String attach = response.get("attach");
        if (!TextUtils.isEmpty(attach))
            config.mAttach = attach;

        String origin = response.get("origin");
        if (!TextUtils.isEmpty(origin))
            config.mOrigin = origin;

        // Marketing fields are read with getAttribute rather than get. The MarketingInfo object is
        // attached to the config even when none of these fields is present.
        AppConfigInfo.MarketingInfo marketingInfo = new AppConfigInfo.MarketingInfo();

        Element element = response.getAttribute("marketingImageUrl");
        if (element != null && !TextUtils.isEmpty(element.getText())) {

            marketingInfo.mMarketingImageUrl = response.getAttribute("marketingImageUrl").getText();
        }

        element = response.getAttribute("marketingStaySecond");
        if (element != null && !TextUtils.isEmpty(element.getText())) {
            try {
                // A non-numeric value such as "abc" falls back to 0 seconds instead of failing the
                // whole load, while "5" yields 5.
                marketingInfo.mMarketingStaySecond = Integer.parseInt(element.getText());
            } catch (NumberFormatException e) {
                marketingInfo.mMarketingStaySecond = 0;
            }
        }

        element = response.getAttribute("marketingOnClick");
        if (element != null && !TextUtils.isEmpty(element.getText())) {

            marketingInfo.mMarketingOnClick = element.getText();

        }

        element = response.getAttribute("side");
        if (element != null && !TextUtils.isEmpty(element.getText())) {

            marketingInfo.mSide = element.getText();

        }

        config.mMarketInfo = marketingInfo;
        return config;
    }
}
