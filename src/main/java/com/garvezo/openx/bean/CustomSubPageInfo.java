/*
 * Builds a renderable page from a template and its data. Each constructor yields the template's
 * body element, retagged as a div with direction settings prepended to its style, and a
 * DataResource parsed from the data element. One constructor works from a LoadedPageInfo's body
 * and data strings. The other parses a server response, inserts or refreshes the page record
 * through LoadPageInfoManager according to the update flag, and then prepares the template the
 * same way.
 */
package com.garvezo.openx.bean;

import android.content.Context;

import com.garvezo.openx.manager.LoadPageInfoManager;
import com.garvezo.openx.parse.DataResource;
import com.garvezo.openx.ui.entity.LoadedPageInfo;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

public class CustomSubPageInfo {
    Element mTemplateElement = null;
    /* 模板数据部分 */
    DataResource mDataResource = null;

    private static final String FIELD_BODY = "body";

    private static final String FIELD_STYLE = "style";

    private static final String FIELD_UPDATE_FLAG = "templateNeedUpdate";

    private static final String FIELD_PUBLISH_TIMESTAMP = "publishStamp";

    private static final String FIELD_TEMPLATE = "template";

    private static final String FIELD_DATA = "data";

    public CustomSubPageInfo(Context context, LoadedPageInfo pageInfo) {
        // 解析模板
        this.mTemplateElement = DomManager.parseData(pageInfo.getPageBody());
        Element dataElement = DomManager.parseData(pageInfo.getPageData());
        // Keeps only the body element of the parsed template as the page root.
        mTemplateElement = this.mTemplateElement.getAttribute(FIELD_BODY);
        this.mTemplateElement.setTag("div");
        // If the body has no style entry, an empty one is inserted as the first child, so the
        // getText read below has an element to work on.
        if (mTemplateElement.getAttribute(FIELD_STYLE) == null) {
            mTemplateElement.getChildren().add(0, new Element(FIELD_STYLE, ""));
        }
        StringBuilder styleBuilder = new StringBuilder(
                this.mTemplateElement.getAttribute(FIELD_STYLE).getText());

        // Prepends the card layout settings; for example, a style of "width:10" becomes
        // "direction:1;scrollable:1;display:card;width:10".
        styleBuilder.insert(0, "direction:1;scrollable:1;display:card;");
        this.mTemplateElement.set(FIELD_STYLE, styleBuilder.toString());// 加入方向

        // 解析数据
        this.mDataResource = new DataResource();
        this.mDataResource.parseDataSet(dataElement);

    }

    public CustomSubPageInfo(Context context, String result, String pageId) {
        Element rootElement = DomManager.parseData(result);
        // An unparsable response is rejected before any page record is touched.
        if (rootElement == null) {
            throw new NullPointerException("data parse error!");
        }
        // 模板根元素
        String isNeedUpdate = rootElement.get(FIELD_UPDATE_FLAG);
        String publishTimeStamp = rootElement.get(FIELD_PUBLISH_TIMESTAMP);
        this.mTemplateElement = rootElement.getAttribute(FIELD_TEMPLATE);
        Element dataElement = rootElement.getAttribute(FIELD_DATA);
        String pageBody = DomManager.serializeDom(mTemplateElement, true);
        String pageData = DomManager.serializeDom(dataElement, true);
        LoadedPageInfo pageInfo = new LoadedPageInfo();
        pageInfo.setPageId(pageId);
        pageInfo.setPublishStamp(publishTimeStamp);
        pageInfo.setPageBody(pageBody);
        pageInfo.setPageData(pageData);
        // Runs before the flag check, so for a page seen for the first time the record is inserted
        // before the "0" branch reads its body back.
        if(LoadPageInfoManager.getPageInfo(pageId)==null){
            //如果有数据库里没有的情况
            LoadPageInfoManager.InsertLoadedPageInfo(pageInfo);
        }
        // "0" stores the new data but swaps in the stored template, and "1" passes the whole
        // record to updatePageInfo and keeps the response template. Any other value, including a
        // missing flag, leaves the stored record as it was and uses the response template.
        if ("0".equals(isNeedUpdate)) {
            // 0 强制更新数据,模板使用数据库中的
            LoadPageInfoManager.updatePageInfoData(pageInfo);
            // 获取数据库中的模板
            this.mTemplateElement = DomManager.parseData(LoadPageInfoManager.getPageInfo(
                    pageId).getPageBody());
        } else if ("1".equals(isNeedUpdate)) {
            // 1 更新模板,并提取出新的模板
            LoadPageInfoManager.updatePageInfo(pageInfo);
        }
        // 模板从body里取出
        this.mTemplateElement = this.mTemplateElement.getAttribute(FIELD_BODY);
        this.mTemplateElement.setTag("div");
        Element styleElement = mTemplateElement.getAttribute(FIELD_STYLE);
        if(styleElement==null){
            mTemplateElement.getChildren().add(0, new Element(FIELD_STYLE, ""));
        }
        StringBuilder styleBuilder = new StringBuilder(
                this.mTemplateElement.getAttribute(FIELD_STYLE).getText());

        // Only the direction setting is prepended here; for example, "width:10" becomes
        // "direction:1;width:10".
        styleBuilder.insert(0, "direction:1;");
        this.mTemplateElement.set(FIELD_STYLE, styleBuilder.toString());// 加入方向

        // 数据
        this.mDataResource = new DataResource();
        this.mDataResource.parseDataSet(dataElement);
    }

    public Element getPageElement() {
        return mTemplateElement;
    }

    public DataResource getDataResource() {
        return mDataResource;
    }

}
