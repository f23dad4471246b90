/*
 * Requests one page of gift entries for a content item and turns the XML reply into a
 * GameGiftsInfo. The constructor fixes the content id, first count and page index, while the page
 * size stays "4". An empty or unparseable reply gives null, and a code other than "20000" becomes
 * a DataloaderException carrying the code and msg. Otherwise each root child tagged gift
 * contributes one GiftInfo, in reply order.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.GameGiftsInfo;
import com.garvezo.openx.bean.GiftInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.OpenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取游戏礼包
 */

public class GameGiftsLoader extends BaseTaskLoader<GameGiftsInfo> {
    
    private String contentId ;
    private String firstCount;
    /**
     * The "1" default is always replaced by the constructor argument, even when that argument is
     * null.
     */
    private String pageIndex = "1";
    /**
     * Never reassigned, so every request asks for four entries.
     */
    private String pageSize = "4";
    
    public GameGiftsLoader(Context context, String contentId,String firstCount,String pageIndex) {
        super(context);
        this.contentId = contentId;
        this.pageIndex = pageIndex;
        this.firstCount = firstCount;
    }

    @Override
    protected GameGiftsInfo loadInBackgroundImpl(boolean isLaunch) throws Exception {
        return getGameGiftsInfo(getContext());
    }

    @Override
    protected void onReleaseData(GameGiftsInfo info) {
        
    }
    
    private GameGiftsInfo getGameGiftsInfo(Context context) throws DataloaderException {
        GameGiftsInfo data = null;
        String url = "http://203.0.113.10:8081/appInterface/api/app/fetchGifPromotion";
        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("contentCode", contentId);
        paramValues.put("firstCount", firstCount);
        paramValues.put("pageIndex", pageIndex);
        paramValues.put("pageSize", pageSize);
        // Kept local, since nothing reads the raw text after this method returns.
        String xml = NetManager.requestWithRawResult(context, url, paramValues);
        OpenUtil.log("xml=" + xml);
        if (TextUtils.isEmpty(xml))
            return data;
        Element element = DomManager.parseData(xml);
        if (element == null) {
            return data;
        }
        String code = element.get("code");
        if (!"20000".equals(code)) {
            String msg = element.get("msg");
            throw new DataloaderException(code, msg);
        }
        data = new GameGiftsInfo();
        /*解析数据*/
        List<GiftInfo> giftList = new ArrayList<GiftInfo>();
        // counts is copied as text from the root, separately from how many gift children are
        // parsed below.
        data.setCounts(element.get("counts"));
        List<Element> children = element.getChildren();
        for (Element e : children) {
            // Children with any other tag are skipped. For a matching child, the fields are read
            // from the gift element that find returns from it, not from the child directly.
            if ("gift".equals(e.getTag())) {
                Element ee = e.find("gift");
                GiftInfo info = new GiftInfo();
                info.setPrize(ee.get("prize"));
                info.setId(ee.get("id"));
                info.setMsisdn(ee.get("msisdn"));
                info.setType(ee.get("type"));
                info.setStatus(ee.get("status"));
                info.setPromotionId(ee.get("promotionId"));
                info.setName(ee.get("name"));
                info.setContent(ee.get("content"));
                info.setLogId(ee.get("logId"));
                info.setProLimitEnd(ee.get("proLimitEnd"));
                giftList.add(info);
            }
        }
        // Set even when no gift children matched, so a successful reply gives an empty list rather
        // than none.
        data.setGiftInfos(giftList);
        return data;
    }
    

}
