/*
 * Stores each user's music playlist in the music_playlist table through DataBaseOpenHelper,
 * turning NetMusicInfo beans into rows and rows back into beans. A row is identified by the pair
 * of musicId and userId, and insertMusicInfo checks that pair before it writes.
 * insertMusicInfoList replaces a user's rows as a whole. createDownloadedMusicInfo is the single
 * mapper from a row map to a bean, used by both readers.
 */
package com.garvezo.openx.manager;

import android.text.TextUtils;

import cn.emagsoftware.util.DateUtilities;

import com.dalravik.plugin.music.bean.NetMusicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收藏音乐列表管理类
 */
public final class MusicPlayListManager {
    private MusicPlayListManager() {
    }

    public static void insertMusicInfoList(List<NetMusicInfo> data, String userid) {
        // A null or empty list leaves the stored playlist untouched, because the delete below only
        // runs when there is something to insert.
        int size = data == null ? 0 : data.size();
        if (size > 0) {
            // Clearing first makes the new list a full replacement. With an empty userid the
            // delete is skipped but the inserts still run, so the old rows for that userid stay.
            deleteMusicInfo(userid);
            for (int i = 0; i < size; i++) {
                insertMusicInfo(data.get(i), userid);
            }
        }
    }

    public static void insertMusicInfo(NetMusicInfo musicinfo, String userid) {
        // A null lookup means no row holds this sid for this user. Duplicates within one list are
        // therefore stored once: two entries with the same sid give a single row.
        if (getMusicInfo(musicinfo.getSid(), userid) == null) {
            String sql = "insert into music_playlist(userId,musicId,musicName,musicSinger,musicImage,musicUrl,musicLrc,create_time,musicQuality,musicPrice,isGaoqing,isWusun,isSave,pkgid) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            DataBaseOpenHelper.getInstance().execSQL(
                    sql,
                    new Object[]{userid, musicinfo.getSid(),
                            musicinfo.getName(), musicinfo.getArtistName(),
                            musicinfo.getImage(), musicinfo.getUrl(),
                            musicinfo.getMusicLrc(),
                            DateUtilities.getFormatDate("yyyy-MM-dd HH:mm:ss"),
                            musicinfo.getMusicQuality(),
                            musicinfo.getPrice(),
                            musicinfo.getIsGaoQing(),
                            musicinfo.getIsWuSun(),
                            musicinfo.getIsSave(),
                            musicinfo.getPkgid()});
        }
    }

    public static void deleteMusicInfo(String userid) {
        if (!TextUtils.isEmpty(userid)) {
            String sql = "delete from music_playlist where userId = ?";
            DataBaseOpenHelper.getInstance().execSQL(sql, new Object[]{userid});
        }
    }

    public static NetMusicInfo getMusicInfo(String musicId, String userid) {
        Map<String, String> map = DataBaseOpenHelper
                .getInstance()
                .rawQueryForFirstRow("select * from music_playlist where musicId = ? and userId = ?",
                        new String[]{musicId, userid});
        return createDownloadedMusicInfo(map);
    }

    public static List<NetMusicInfo> getMusicInfos(String userId) {
        String sql = "select * from music_playlist where userId = ?";
        List<Map<String, String>> list = DataBaseOpenHelper.getInstance()
                .rawQuery(sql, new String[]{userId});
        List<NetMusicInfo> ret = new ArrayList<NetMusicInfo>(list.size());
        for (Map<String, String> map : list) {
            ret.add(createDownloadedMusicInfo((map)));
        }
        return ret;
    }


    private static NetMusicInfo createDownloadedMusicInfo(
            Map<String, String> map) {
        // A null map gives a null bean, which getMusicInfo passes on and insertMusicInfo reads as
        // not yet stored.
        if (map == null)
            return null;
        NetMusicInfo musicinfo = new NetMusicInfo();
        musicinfo.setSid(map.get("musicId"));
        musicinfo.setName(map.get("musicName"));
        musicinfo.setArtistName(map.get("musicSinger"));
        musicinfo.setImage(map.get("musicImage"));
        musicinfo.setUrl(map.get("musicUrl"));
        musicinfo.setMusicLrc(map.get("musicLrc"));
        musicinfo.setMusicQuality(map.get("musicQuality"));
        // parseInt throws NumberFormatException when musicPrice is missing or not an integer, so
        // every row read back needs a numeric price.
        musicinfo.setPrice(Integer.parseInt(map.get("musicPrice")));
        musicinfo.setIsGaoQing(map.get("isGaoqing"));
        musicinfo.setIsWuSun(map.get("isWusun"));
        return musicinfo;
    }

}
