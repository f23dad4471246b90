/*
 * Turns a page template and its data into an initialized LayoutParser, exposed through
 * getLayoutParser. One constructor works from a LoadedPageInfo's body and data strings. The other
 * parses a server response, records the page's publish stamp, name and id in ExtraHeaderInfo
 * static fields, inserts or refreshes the page record through LoadPageInfoManager according to the
 * update flag, and then initializes the parser. The parser is created with the object, and init is
 * the last call in each constructor, after the data has been parsed.
 */
package com.garvezo.openx.bean;

import android.content.Context;
import android.util.Log;

import com.garvezo.openx.manager.LoadPageInfoManager;
import com.garvezo.openx.parse.DataResource;
import com.garvezo.openx.parse.LayoutParser;
import com.garvezo.openx.ui.entity.ExtraHeaderInfo;
import com.garvezo.openx.ui.entity.LoadedPageInfo;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.net.URLEncoder;

public class CustomizePageInfo {
    /**
     * Created with the object, but usable only after the constructor's final init call.
     */
    private LayoutParser mLayoutParser = new LayoutParser();

    private static final String FIELD_TEMPLATE = "template";

    private static final String FIELD_DATA = "data";

    private static final String FIELD_PAGE_NAME = "pageName";

    private static final String FIELD_PUBLISH_TIMESTAMP = "publishStamp";

    private static final String FIELD_UPDATE_FLAG = "templateNeedUpdate";

    public CustomizePageInfo(Context context, LoadedPageInfo loadedPageInfo) {
        // 解析模板
        Element templateElement = DomManager.parseData(loadedPageInfo.getPageBody());
        // 解析数据
        Element dataElement = DomManager.parseData(loadedPageInfo.getPageData());
        DataResource dataResource = new DataResource();
        dataResource.parseDataSet(dataElement);

        mLayoutParser.init(templateElement, dataResource, context);
    }

    public CustomizePageInfo(Context context, String templateInfo, String pageId) {
        Element rootElement = DomManager.parseData(templateInfo);
        Element templateElement = null;
        Element dataElement = null;
        if (rootElement == null) {
            throw new NullPointerException("data parse error!");
        }
        // 模板根元素
        String isNeedUpdate = rootElement.get(FIELD_UPDATE_FLAG);
        String publishTimeStamp = rootElement.get(FIELD_PUBLISH_TIMESTAMP);
        // Written to a shared static even when the stamp is null, so it overwrites whatever an
        // earlier page set.
        ExtraHeaderInfo.sourcePageVersion = publishTimeStamp;
        templateElement = rootElement.getAttribute(FIELD_TEMPLATE);
        Element pageElement = rootElement.getAttribute("page");
        // Without a page element, sourcePageName and sourcePageId keep the values from the
        // previous page.
        if (pageElement != null) {
            String name = pageElement.getAttr("name");
            try {
                // A null name throws inside the try and is caught, clearing sourcePageName.
                // Example: the name "a b" becomes "a+b".
                ExtraHeaderInfo.sourcePageName = URLEncoder.encode(
                        new String(name.getBytes(), "UTF-8"), "UTF-8");
            } catch (Exception e) {
                ExtraHeaderInfo.sourcePageName = "";
                e.printStackTrace();
            }
            ExtraHeaderInfo.sourcePageId = pageElement.getAttr("id");
        }
        dataElement = rootElement.getAttribute(FIELD_DATA);
        String pageBody = DomManager.serializeDom(templateElement, true);
        String pageData = DomManager.serializeDom(dataElement, true);
        LoadedPageInfo pageInfo = new LoadedPageInfo();
        pageInfo.setPageId(pageId);
        pageInfo.setPublishStamp(publishTimeStamp);
        pageInfo.setPageBody(pageBody);
        pageInfo.setPageData(pageData);
        if (LoadPageInfoManager.getPageInfo(pageId) == null) {
            // 如果有数据库里没有的情况
            LoadPageInfoManager.InsertLoadedPageInfo(pageInfo);
        }
        // "0" refreshes the stored data and reuses the stored template, while "1" stores the
        // response template unless its serialized body is null or empty, a case that is only
        // logged.
        if ("0".equals(isNeedUpdate)) {
            // 0 强制更新数据,模板使用数据库中的
            LoadPageInfoManager.updatePageInfoData(pageInfo);
            // 获取数据库中的模板
            templateElement = DomManager.parseData(LoadPageInfoManager.getPageInfo(pageId)
                    .getPageBody());
        } else if ("1".equals(isNeedUpdate)) {
            // 1 更新模板,并提取出新的模板
            if (pageInfo.getPageBody() == null || "".equals(pageInfo.getPageBody())) {
                Log.e("templateInfo", "模版需要更新，但字段为空!");
            } else {
                LoadPageInfoManager.updatePageInfo(pageInfo);
            }
        }

        // The data element comes from the response in every branch; only the template may be
        // swapped for the stored one.
        DataResource dataResource = new DataResource();
        dataResource.parseDataSet(dataElement);

        mLayoutParser.init(templateElement, dataResource, context);
    }

    public LayoutParser getLayoutParser() {
        return mLayoutParser;
    }
}
