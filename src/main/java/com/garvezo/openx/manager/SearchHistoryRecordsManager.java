/*
 * Keeps a list of search keywords in the search_record table through the DataBaseOpenHelper
 * singleton. It can insert a keyword with the current time, list records newest first, look one
 * up, delete by keyword and clear the table. Insertion moves a repeated keyword to the top and
 * stops the table from growing past 20 rows, and every row read back goes through
 * createSearchRecord, which marks it local and trims the keyword.
 */
package com.garvezo.openx.manager;

import android.text.TextUtils;

import cn.emagsoftware.util.DateUtilities;

import com.garvezo.openx.bean.SearchRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索历史记录表操作
 */
public final class SearchHistoryRecordsManager {
    private SearchHistoryRecordsManager() {
    }

    /**
     * Empty or null keywords are ignored; an existing matching record is deleted first, so a
     * repeated search moves to the top with a fresh time.
     */
    public static void insertSearchRecord(SearchRecord mSearchRecord) {

        if (!TextUtils.isEmpty(mSearchRecord.getSearchRecord())) {
        	SearchRecord gt = geSearchRecord(mSearchRecord.getSearchRecord());
            if (gt != null && !TextUtils.isEmpty(gt.getSearchRecord()))
            {

            	deleteRecord(mSearchRecord);
            }
            List<SearchRecord> SearchRecords = getSearchRecords();
            // getSearchRecords orders by create_time descending, so the last element is the
            // oldest; removing it before inserting keeps the table at 20 rows once it reaches that
            // size.
            if (SearchRecords != null && SearchRecords.size() >= 20) {
            	deleteRecord(SearchRecords.get(SearchRecords.size()-1));
                String insertSql = "insert into search_record(searchRecord,create_time) values (?,?)";
                DataBaseOpenHelper.getInstance().execSQL(
                        insertSql,
                        new Object[] { mSearchRecord.getSearchRecord(),
                                DateUtilities.getFormatDate("yyyy-MM-dd HH:mm:ss")});
               
            } else {

                String insertSql = "insert into search_record(searchRecord,create_time) values (?,?)";
                DataBaseOpenHelper.getInstance().execSQL(
                        insertSql,
                        new Object[] { mSearchRecord.getSearchRecord(),
                                DateUtilities.getFormatDate("yyyy-MM-dd HH:mm:ss")});
            }
        }
    }
    
    /**
     * Deletes every row whose trimmed keyword matches the trimmed argument, so near-duplicates
     * that differ only in surrounding spaces go together.
     */
    public static void  deleteRecord(SearchRecord mSearchRecord){
    	DataBaseOpenHelper.getInstance().execSQL(
                "delete from search_record where trim(searchRecord) = trim(?)", new Object[]{mSearchRecord.getSearchRecord()});
    }
  
    public static List<SearchRecord> getSearchRecords(){
    	// create_time is stored as "yyyy-MM-dd HH:mm:ss" text, so sorting the strings puts them in
    	// time order.
    	String queryAll = "select * from search_record order by create_time desc ";
    	
    	List<Map<String, String>> cs = DataBaseOpenHelper.getInstance().rawQuery(queryAll, null);
    	
    	 List<SearchRecord> SearchRecords = new ArrayList<SearchRecord>(cs.size());
    	 
         for (Map<String, String> map : cs)
         {
        	 SearchRecords.add(createSearchRecord(map));
         }
         return SearchRecords;
    	
    }



    /**
     * 根据搜索关键字从本地获取搜索记录
     * 
     * @param SearchRecord 搜索关键字
     * @return 搜索记录，不存在时为null
     */
    public static SearchRecord geSearchRecord(String SearchRecord) {
    	// Matches the keyword exactly, with no trimming, unlike deleteRecord; createSearchRecord
    	// turns a null row into a null result.
    	Map<String, String> row = DataBaseOpenHelper.getInstance().rawQueryForFirstRow(
                "select * from search_record where searchRecord = ?", new String[]{SearchRecord});
        
        return createSearchRecord(row);
    }

    /**
     * 清空本地search_record表
     */
    public static void clearSearchRecordTable() {

        String sql = "delete from search_record ;";
        DataBaseOpenHelper.getInstance().execSQL(sql);
    }

    private static SearchRecord createSearchRecord(Map<String, String> map) {
        SearchRecord sRecord = null;
        if (map != null) {
        	sRecord = new SearchRecord();
        	sRecord.setLocal(true);
        	// Expects the searchRecord column to be non-null, since trim is called on it directly.
        	sRecord.setSearchRecord(map.get("searchRecord").trim());
        	sRecord.setCreatetime(map.get("create_time"));
        }
        return sRecord;
    }
}
