/*
 * Reads and writes the music_downloaded table through the shared DataBaseOpenHelper. Inserts made
 * through this class keep one row per musicId because each insert first looks the id up.
 * createDownloadedMusicInfo maps each row to a MusicInfo, and the list query returns rows oldest
 * first.
 */
package com.garvezo.openx.manager;

import android.text.TextUtils;

import cn.emagsoftware.util.DateUtilities;

import com.garvezo.openx.bean.MusicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 已下载音乐的数据库操作类 </p>
 *
 * <p> 提供 查询，更新 和插入操作 </p>
 *
 */
public final class DownloadedMusicManager
{

    private DownloadedMusicManager()
    {
    }

    /**
     * For a new musicId, inserts a row stamped with the current time. For a musicId already
     * stored, it only fills in lyrics when the stored lyrics are empty and the new ones are not,
     * and leaves every other field as first saved.
     */
    public static void insertMusicInfo(MusicInfo musicInfo)
    {
        if (getMusicInfo(musicInfo.getMusicId()) == null)
        {
            String sql = "insert into music_downloaded(musicId,musicName,musicSinger,musicImage,musicUrl,musicLrc,create_time,musicQuality,musicPrice,isGaoqing,isWusun) values (?,?,?,?,?,?,?,?,?,?,?)";
            DataBaseOpenHelper.getInstance().execSQL(sql, new Object[]{musicInfo.getMusicId(),musicInfo.getMusicName(),musicInfo.getMusicSinger(),musicInfo.getMusicImgUrl(),musicInfo.getMusicUrl(),musicInfo.getMusicLrc(),DateUtilities.getFormatDate("yyyy-MM-dd HH:mm:ss"),musicInfo.getMusicQuality(),musicInfo.getMusicPrice(),musicInfo.getIsGaoqing(),musicInfo.getIsWusun()});
        } else {
            if(TextUtils.isEmpty(getMusicInfo(musicInfo.getMusicId()).getMusicLrc()) && !TextUtils.isEmpty(musicInfo.getMusicLrc())){
                updateMusicLrc(musicInfo.getMusicId(), musicInfo.getMusicLrc());
            }
        }
    }

    public static MusicInfo getMusicInfo(String musicId){
        Map<String,String> map = DataBaseOpenHelper.getInstance().rawQueryForFirstRow("select * from music_downloaded where musicId = ?" , new String[]{musicId});
        return createDownloadedMusicInfo(map);
    }

    public static void updateMusicLrc(String musicId, String newLrc){
        DataBaseOpenHelper.getInstance().execSQL("update music_downloaded set musicLrc = ? where musicId = ?",new Object[]{newLrc,musicId});
    }

    public static List<MusicInfo> getMusicInfos(){
        // create_time is text in yyyy-MM-dd HH:mm:ss form, with zero-padded fields running from
        // year down to second, so text order matches time order and the oldest download comes
        // first.
        String sql = "select * from music_downloaded order by create_time";
        List<Map<String,String>> list = DataBaseOpenHelper.getInstance().rawQuery(sql, null);
        List<MusicInfo> infos = new ArrayList<MusicInfo>(list.size());
        for (Map<String,String> map : list){
            infos.add(createDownloadedMusicInfo(map));
        }
        return infos;
    }

    /**
     * A null map gives null, which insertMusicInfo reads as no stored row. create_time is not
     * copied into the MusicInfo.
     */
    private static MusicInfo createDownloadedMusicInfo(Map<String,String> data){
        if(data == null){
            return null;
        }

        MusicInfo musicinfo = new MusicInfo();
        musicinfo.setMusicId(data.get("musicId"));
        musicinfo.setMusicName(data.get("musicName"));
        musicinfo.setMusicSinger(data.get("musicSinger"));
        musicinfo.setMusicImgUrl(data.get("musicImage"));
        musicinfo.setMusicUrl(data.get("musicUrl"));
        musicinfo.setMusicLrc(data.get("musicLrc"));
        musicinfo.setMusicQuality(data.get("musicQuality"));
        musicinfo.setMusicPrice(data.get("musicPrice"));
        musicinfo.setIsGaoqing(data.get("isGaoqing"));
        musicinfo.setIsWusun(data.get("isWusun"));
        return musicinfo;
    }
}
