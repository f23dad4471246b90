package com.dalravik.plugin.music.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.dalravik.plugin.music.util.FileUtils;
import android.util.Log;

import java.io.Serializable;

/**
 * Implements Cloneable so that clone() can call Object.clone without it throwing
 * CloneNotSupportedException.
 */
public class NetMusicInfo implements Serializable, Cloneable {

    /**
     * Fixed serialization version, so serialized instances keep deserializing as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private static final String TAG = "NetMusicInfo";

    public static final String JUMP_ASPIRECN_URL = "jumpAspirecnUrl";

    private String isSubscribe;
    private int id;
    private String sid;
    private String name;// 音乐名称
    private String path;
    /**
     * Tried first by getPlayPath, which uses it only when FileUtils reports that the file exists.
     */
    private String downloadedMusicLocalPath;// 在线播放下载后的地址
    private int duration;
    private int numalbum;
    private String mime_type;
    private long fileSize;
    private long lastModified;
    private String cpId;
    private int playTimes;// 音乐被收听的次数
    private String pinyin;
    private String isSave;

    private String isGaoQing;
    private String isWuSun;


    private String contentSetId;
    private String jumpAspirecnUrl;
    private double rating;// 评分
    private String url;
    private String musicQuality;
    private String subTitle;
    private String pkgid;


    private String image;
    private String albumTitle;

    private String artistName;

    private int price;

    private String musicLrc;

    private String level;

    private String status;

    private String memberPkgId;
    private String memberPkgName;

    private String dialogPkgName;

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPkgid() {
        return pkgid;
    }

    public void setPkgid(String pkgid) {
        this.pkgid = pkgid;
    }

    public String getIsGaoQing() {
        return isGaoQing;
    }

    public void setIsGaoQing(String isGaoQing) {
        this.isGaoQing = isGaoQing;
    }

    public String getIsWuSun() {
        return isWuSun;
    }

    public void setIsWuSun(String isWuSun) {
        this.isWuSun = isWuSun;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsSubscribe(String isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public String getIsSubscribe() {
        return isSubscribe;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public void setIsSave(String isSave) {
        this.isSave = isSave;
    }

    public String getIsSave() {
        return isSave;
    }

    public String getJumpAspirecnUrl() {
        return jumpAspirecnUrl;
    }

    public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
        this.jumpAspirecnUrl = jumpAspirecnUrl;
    }

    public void setContentSetId(String contentSetId) {
        this.contentSetId = contentSetId;
    }

    public String getContentSetId() {
        return contentSetId;
    }

    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    public void setPath(String path) {
        if (path != null && path.startsWith("http://")) {
            path = Uri.encode(path, ALLOWED_URI_CHARS);
        }
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public String getMusicQuality() {
        return musicQuality;
    }

    public void setMusicQuality(String musicQuality) {
        this.musicQuality = musicQuality;
    }

    /**
     * Falls back in three steps, so the result may be the downloaded file, a cached copy or the
     * raw path, which itself may be null.
     */
    public String getPlayPath() {
        String playPath = downloadedMusicLocalPath;
        if (FileUtils.isFileExist(playPath)) {
            Log.i(TAG, "getPlayPath:" + playPath);
        } else {
            // The cache name is built from the song name: name "Song" gives CACHE_PATH + "Song",
            // and then "Song.mp3" is checked; a null name yields the text "null".
            playPath = FileUtils.CACHE_PATH + getName();
            Log.i(TAG, "getPlayPath-name:" + playPath);
            if (FileUtils.isFileExist(playPath + ".mp3")) {
                playPath = playPath + ".mp3";
                Log.i(TAG, "getPlayPath:" + playPath);
            } else {
                playPath = path;
                Log.i(TAG, "getPlayPath:" + playPath);
            }
        }
        return playPath;
    }

    /**
     * Returns null when path is null or empty.
     */
    public String getPathName() {
        String pathName = null;
        if (!TextUtils.isEmpty(path)) {
            // A local path yields its last segment, "/sdcard/music/a.mp3" giving "a.mp3"; anything
            // else, such as a URL, yields name + ".mp3".
            if (path.startsWith("/")) {
                try {
                    // A path made only of slashes splits into an empty array, so the index throws;
                    // the exception is caught and null is returned.
                    String s[] = path.split("/");
                    pathName = s[s.length - 1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                pathName = name + ".mp3";
            }
            Log.d(TAG, "pathName = " + pathName);
        }
        return pathName;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public double getRating() {
        return rating;
    }

    public int getNumalbum() {
        return numalbum;
    }

    public void setNumalbum(int numalbum) {
        this.numalbum = numalbum;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Holds one of the Collected constants and starts as COLLECTED_NO.
     */
    private int isCollected = Collected.COLLECTED_NO;

    public int getCollected() {
        return isCollected;
    }

    public void setCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public interface Collected {
        public static final int COLLECTED_NO = 0;// 没收藏
        public static final int COLLECTED = 1;// 收藏
    }

    /**
     * Shallow field copy from Object.clone; every field is a primitive or an immutable String, so
     * the copy shares no mutable state. Being protected, only this package and subclasses can call
     * it.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDownloadedMusicLocalPath(String downloadedMusicLocalPath) {
        this.downloadedMusicLocalPath = downloadedMusicLocalPath;
    }

    public String getDownloadedMusicLocalPath() {
        return downloadedMusicLocalPath;
    }

    public String getMusicLrc() {
        return musicLrc;
    }

    public void setMusicLrc(String musicLrc) {
        this.musicLrc = musicLrc;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setMemberPkgId(String memberPkgId) {
        this.memberPkgId = memberPkgId;
    }

    public String getMemberPkgId() {
        return memberPkgId;
    }

    public void setMemberPkgName(String memberPkgName) {
        this.memberPkgName = memberPkgName;
    }

    public String getMemberPkgName() {
        return memberPkgName;
    }

    public void setDialogPkgName(String dialogPkgName) {
        this.dialogPkgName = dialogPkgName;
    }

    public String getDialogPkgName() {
        return dialogPkgName;
    }

    /**
     * Prints only a subset of fields as key=value pairs separated by semicolons, with a newline
     * before and after.
     */
    @Override
    public String toString() {
        return "\n songId=" + sid + ";name=" + name + ";path=" + path + ";url=" + url
                + ";artistName=" + artistName + ";albumTitle=" + albumTitle + ";duration=" + duration
                + ";image=" + image + ";downloadedMusicLocalPath=" + downloadedMusicLocalPath
                + ";musicLrc=" + musicLrc + "\n";
    }

    /**
     * Compares only path, and only when this object's path is non-empty; otherwise the result is
     * false.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof NetMusicInfo && !TextUtils.isEmpty(path)) {
            NetMusicInfo musicInfo = (NetMusicInfo) object;
            result = path.equals(musicInfo.getPath());
        }
        return result;
    }

    /**
     * Matches equals by hashing path alone, with 0 for a null path.
     */
    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    /**
     * 标识是否正在播放
     **/
    public boolean isPlaying;


}
