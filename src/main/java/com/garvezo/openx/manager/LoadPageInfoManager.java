/*
 * Stores page records in load_pageinfo keyed by pageId. InsertLoadedPageInfo adds a row the first
 * time a pageId is seen and otherwise overwrites the stamp, body and data. The narrower update
 * methods change only some of those columns, and getPageInfo maps a row back to a LoadedPageInfo
 * or returns null.
 */
package com.garvezo.openx.manager;

import com.garvezo.openx.ui.entity.LoadedPageInfo;

import java.util.Map;

/**
 * <p>Title: 已加载页面信息的数据库操作类 </p>
 *
 * <p> 提供 查询，更新 和插入操作 </p>
 *
 */
public class LoadPageInfoManager
{
    private LoadPageInfoManager(){}

    /**
     * Looking the id up before writing keeps one row per pageId, and a second call with the same
     * id replaces all three stored values.
     */
    public static void InsertLoadedPageInfo(LoadedPageInfo info)
    {
        if(getPageInfo(info.getPageId()) == null){
            String sql = "insert into load_pageinfo(pageId,publishStamp,pageBody,pageData) values (?,?,?,?)";
            DataBaseOpenHelper.getInstance().execSQL(sql,new Object[]{info.getPageId(),info.getPublishStamp(),info.getPageBody(),info.getPageData()});
        }else{
            updatePageInfo(info);
        }
    }

    public static LoadedPageInfo getPageInfo(String pageId){
        Map<String,String> map = DataBaseOpenHelper.getInstance().rawQueryForFirstRow("select * from load_pageinfo where pageId = ?" , new String[]{pageId});
        return createDownloadedPageInfo(map);
    }


    public static void updatePageInfo(LoadedPageInfo info){
        DataBaseOpenHelper.getInstance().execSQL("update load_pageinfo set publishStamp = ?,pageBody = ?,pageData = ? where pageId = ?",new Object[]{info.getPublishStamp(),info.getPageBody(),info.getPageData(),info.getPageId()});
    }

    /**
     * These partial updates act only on an existing row; for an unknown pageId they change
     * nothing, so InsertLoadedPageInfo must have run first. updatePageInfoBody also rewrites the
     * stamp, while updatePageInfoData does not.
     */
    public static void updatePageInfoStamp(LoadedPageInfo info){
        DataBaseOpenHelper.getInstance().execSQL("update load_pageinfo set publishStamp = ? where pageId = ?",new Object[]{info.getPublishStamp(),info.getPageId()});
    }

    public static void updatePageInfoBody(LoadedPageInfo info){
        DataBaseOpenHelper.getInstance().execSQL("update load_pageinfo set publishStamp = ?,pageBody = ? where pageId = ?",new Object[]{info.getPublishStamp(),info.getPageBody(),info.getPageId()});
    }

    public static void updatePageInfoData(LoadedPageInfo info){
        DataBaseOpenHelper.getInstance().execSQL("update load_pageinfo set pageData = ? where pageId = ?",new Object[]{info.getPageData(),info.getPageId()});
    }

    /**
     * A null map gives null, which InsertLoadedPageInfo takes to mean no stored row.
     */
    private static LoadedPageInfo createDownloadedPageInfo(Map<String,String> data){
        if(data == null){
            return null;
        }

        LoadedPageInfo info = new LoadedPageInfo();
        info.setPageId(data.get("pageId"));
        info.setPublishStamp(data.get("publishStamp"));
        info.setPageBody(data.get("pageBody"));
        info.setPageData(data.get("pageData"));
        return info;
    }
}
