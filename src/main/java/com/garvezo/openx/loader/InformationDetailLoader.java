/*
 * Fetches one article detail by content id and maps the XML reply into an InformationInfo holding
 * a title, source, date, comment and a list of body items. An empty or unparseable reply gives
 * null, and a code other than "20000" throws DataloaderException with the code and msg.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.InformationInfo;
import com.garvezo.openx.bean.InformationItem;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 咨询详情loader
 */
public class InformationDetailLoader extends BaseTaskLoader<InformationInfo> {

    private static final String TAG = "InformationDetailLoader";
    private Context context;
    private String contentId;

    public InformationDetailLoader(Context context, String contentId) {
        super(context);
        this.context = context;
        this.contentId = contentId;
    }

    @Override
    protected InformationInfo loadInBackgroundImpl(boolean arg0) throws Exception {
        return getInformationInfo(context);
    }

    @Override
    protected void onReleaseData(InformationInfo arg0) {

    }

    private InformationInfo getInformationInfo(Context context) throws DataloaderException {
        InformationInfo data = null;
        Map<String, String> paramValues = new HashMap<String, String>();
        // 请求地址
        String url = "http://203.0.113.10:8081/appInterface/api/app/fetchDetail";
        // The same endpoint as the game detail request; here only this contentType and the id are
        // sent, with no paging parameters.
        String contentType = "80";
        paramValues.put("contentCode", contentId);
        paramValues.put("contentType", contentType);
        String xml = NetManager.requestWithRawResult(context, url, paramValues);
        Log.d(TAG, "Response XML--->  " + xml);
        if (TextUtils.isEmpty(xml))
            return data;
        // 解析XML
        Element element = DomManager.parseData(xml);
        if (element == null) {
            return data;
        }
        // 获取错误码，若不为OK则返回异常
        String code = element.get("code");
        if (!"20000".equals(code)) {
            String msg = element.get("msg");
            throw new DataloaderException(code, msg);
        }

        // 填充咨询详情的基础信息
        Element InfoTypeElement = element.find("advisoryInfoDetail");

        data = new InformationInfo();
        // get is called twice for each field: the first call only decides whether to fall back to
        // "", so blank title, source, date and comment all become "" rather than null.
        data.setTitle(TextUtils.isEmpty(InfoTypeElement.get("title")) ? "" : InfoTypeElement.get("title"));
        data.setName(TextUtils.isEmpty(InfoTypeElement.get("source")) ? "" : InfoTypeElement.get("source"));
        data.setTime(TextUtils.isEmpty(InfoTypeElement.get("date")) ? "" : InfoTypeElement.get("date"));
        data.setmComment(TextUtils.isEmpty(InfoTypeElement.get("comment")) ? "" : InfoTypeElement.get("comment"));

        // itemList sits inside advisoryInfoDetail, not at the root.
        Element ListElement = InfoTypeElement.find("itemList");
        List<InformationItem> InfoList = new ArrayList<InformationItem>();
            // 判断ListElement是否为空
        if (ListElement != null && !ListElement.isLeaf()){
                List<Element> infolist = ListElement.getChildren();
                // Each child wraps an item element, whose cusContent and contentType become one
                // InformationItem, kept in reply order.
                for (Element e : infolist) {
                    Element InfoItem = e.find("item");
                    InformationItem item = new InformationItem();
                    item.setContent(InfoItem.get("cusContent"));
                    item.setType(InfoItem.get("contentType"));
                    InfoList.add(item);
                }
                // Set only when itemList exists and has children, so otherwise InformationInfo
                // keeps its own list value.
                data.setmInfoList(InfoList);
            }
        return data;
    }
}
