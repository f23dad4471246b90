/*
 * Keeps history records in history_record, with one row per combination of contentId,
 * contentSetId, packageId and userId. insertHistory looks that combination up and either inserts a
 * full row or hands over to updateHistory, which rewrites every column except the four ids and
 * type. transHistoryInfo turns query rows into HistoryInfo objects. getHistoryList pages through
 * one user's entries of one type, newest first. The delete methods remove rows either by the four
 * ids or by type for the signed-in user.
 */
package com.garvezo.openx.manager;

import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.util.LoginRegisterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 历史记录的数据库操作类 </p>
 *
 * <p> 提供 查询，更新，删除 和插入操作 </p>
 *
 */
public class HistoryInfoManager
{
    public void HistoryInfoManager(){}

    /**
     * If the same content is saved twice for the same user, the second call finds the row and
     * updates it, so the table still holds one row for those four ids.
     */
    public static void insertHistory(HistoryInfo info)
    {
        if(getHistoryInfo(info.getContentId(),info.getContentSetId(),info.getPackageId(),info.getUserId()) == null)
        {
            String sql = "insert into history_record(userId,contentId,packageId,contentSetId,chapterId," +
                                                    "type,img,totalTime,playTime,saveTime," +
                                                    "title,author,summary,bookType,serialName," +
                                                    "serialOrder,serialPrice,serialScore) values (?,?,?,?,?,?,?,?,?,?," +
                                                                                                 "?,?,?,?,?,?,?,?)";
            // Eighteen values follow the column list above in order; userId comes first here,
            // while getHistoryInfo takes it last.
            DataBaseOpenHelper.getInstance().execSQL(sql, new Object[]{info.getUserId(),info.getContentId(),info.getPackageId(),info.getContentSetId(),info.getChapterId(),
                                                                       info.getType(),info.getImg(),info.getTotalTime(),info.getPlayTime(),info.getSaveTime(),
                                                                       info.getTitle(),info.getAuthor(),info.getSummary(),info.getBookType(),info.getSerialName(),
                                                                       info.getSerialOrder(),info.getSerialPrice(),info.getSerialScore()});
        }else{
            updateHistory(info);
        }
    }

    /**
     * Matches on all four ids and leaves type untouched. When no row has those ids nothing
     * changes, since an UPDATE that matches no row is not an error.
     */
    public static void updateHistory(HistoryInfo info){
        String sql = "update history_record set chapterId = ?,img = ?,totalTime = ?,playTime = ?,saveTime = ?," +
                                              "title = ?,author = ?,summary = ?,bookType = ?,serialName = ?," +
                                              "serialOrder = ?,serialPrice = ?,serialScore = ?" +
                     " where contentId = ? and packageId = ? and contentSetId = ? and userId = ?";
        DataBaseOpenHelper.getInstance().execSQL(sql, new Object[]{info.getChapterId(),info.getImg(),info.getTotalTime(),info.getPlayTime(),info.getSaveTime(),
                                                                   info.getTitle(),info.getAuthor(),info.getSummary(),info.getBookType(),info.getSerialName(),
                                                                   info.getSerialOrder(),info.getSerialPrice(),info.getSerialScore(),
                                                                   info.getContentId(),info.getPackageId(),info.getContentSetId(),info.getUserId()});
    }

    public static void deleteHistory(HistoryInfo info){
        String sql = "delete from history_record where contentId = ? and packageId = ? and contentSetId = ? and userId = ?";
        DataBaseOpenHelper.getInstance().execSQL(sql,new Object[]{info.getContentId(),info.getPackageId(),info.getContentSetId(),info.getUserId()});
    }

    /**
     * Arguments come in the order contentId, contentSetId, packageId, userId, which differs from
     * the column order in insert and update; swapping two ids finds no row instead of failing.
     */
    public static HistoryInfo getHistoryInfo(String contentId,String contentSetId,String packageId,String userId){
        Map<String,String> map = DataBaseOpenHelper.getInstance().rawQueryForFirstRow("select _id,userId,contentId,packageId,contentSetId,chapterId," +
                                                                                           "type,img,totalTime,playTime,saveTime," +
                                                                                           "title,author,summary,bookType,serialName,serialOrder" +
                                                                                           ",serialPrice,serialScore " +
                                                                                    "from history_record " +
                                                                                    "where contentId = ? and contentSetId = ? and packageId = ? and userId = ?",
                                                                                    new String[]{contentId,contentSetId,packageId,userId});
        return transHistoryInfo(map);
    }

    /**
     * Skips offSet rows and returns at most maxResult, ordered by saveTime text descending. For
     * example, offSet 20 with maxResult 10 yields the 21st to 30th entries. No match gives an
     * empty list, never null.
     */
    public static List<HistoryInfo> getHistoryList(String userId,String type,int offSet,int maxResult){
        String sql = "select _id,userId,contentId,packageId,contentSetId,chapterId," +
                                 "type,img,totalTime,playTime,saveTime," +
                                 "title,author,summary,bookType,serialName,serialOrder," +
                                 "serialPrice,serialScore " +
                     "from history_record where type = ? and userId = ? order by saveTime desc limit ?,?";
        List<Map<String,String>> cursor = DataBaseOpenHelper.getInstance().rawQuery(sql,new String[]{type,userId,String.valueOf(offSet),String.valueOf(maxResult)});
        List<HistoryInfo> list = new ArrayList<HistoryInfo>();
        if(cursor != null && cursor.size() > 0){
            for(int i = 0;i < cursor.size();i++){
                HistoryInfo info = new HistoryInfo();
                info = transHistoryInfo(cursor.get(i));
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Runs one delete statement per element; a null or empty list does nothing.
     */
    public static void deleteHistoryList(List<HistoryInfo> list){
        if(list != null && list.size() != 0){
            for(int i = 0;i<list.size();i++){
                deleteHistory(list.get(i));
            }
        }
    }

    /**
     * Scoped to the signed-in user. When LoginRegisterUtil.getMsisdn() returns null the id becomes
     * the empty string, so only rows of that type saved with an empty userId are removed.
     */
    public static void deleteHistoryType(String type){
        String sql = "delete from history_record where type = ? and userId = ?";
        String userId = LoginRegisterUtil.getMsisdn() == null ? "" : LoginRegisterUtil.getMsisdn();
        DataBaseOpenHelper.getInstance().execSQL(sql,new Object[]{type,userId});
    }

    /**
     * A null map means no row and gives null. _id is copied into the id field, which insert and
     * update never write themselves.
     */
    private static HistoryInfo transHistoryInfo(Map<String,String> data){
        if(data == null){
            return null;
        }
        HistoryInfo info = new HistoryInfo();
        info.setId(data.get("_id"));
        info.setUserId(data.get("userId"));
        info.setContentId(data.get("contentId"));
        info.setChapterId(data.get("chapterId"));
        info.setContentSetId(data.get("contentSetId"));
        info.setPackageId(data.get("packageId"));
        info.setImg(data.get("img"));
        info.setType(data.get("type"));
        info.setTitle(data.get("title"));
        info.setTotalTime(data.get("totalTime"));
        info.setPlayTime(data.get("playTime"));
        info.setSaveTime(data.get("saveTime"));
        info.setSummary(data.get("summary"));
        info.setAuthor(data.get("author"));
        info.setBookType(data.get("bookType"));
        info.setSerialName(data.get("serialName"));
        info.setSerialOrder(data.get("serialOrder"));
        info.setSerialPrice(data.get("serialPrice"));
        info.setSerialScore(data.get("serialScore"));
        return info;
    }
}
