/*
 * Owns the SQLite database named "OpenApp" at schema version 4 and defines the tables that
 * DownloadedMusicManager, HistoryInfoManager and LoadPageInfoManager query. createInstance must
 * run before any getInstance call, because getInstance only returns the static field and gives
 * null until then. onCreate builds the version 4 schema in one pass for a new database. onUpgrade
 * brings a database stored at version 1, 2 or 3 to that same schema by running every change
 * between that version and 4. No table is keyed by musicId, pageId or the history ids, so the
 * managers keep one row per key by looking a row up before inserting.
 */
package com.garvezo.openx.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.emagsoftware.database.sqlite.GenericSQLiteOpenHelper;

/**
 * <p> 游戏中心客户端所有业务相关的表也在这里定义 </p>
 *
 */
public class DataBaseOpenHelper extends GenericSQLiteOpenHelper
{
    /**
     * Set once by createInstance and never cleared, so one helper serves the whole process.
     */
    private static DataBaseOpenHelper helper = null;
    private Context context = null;

    /**
     * Private so that instances come only from createInstance. The version 4 passed to super is
     * the one that onUpgrade's cases lead up to, so raising it needs matching changes there.
     */
    private DataBaseOpenHelper(Context context)
    {
        super(context, "OpenApp", 4);
        this.context = context;
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two helpers;
     * later calls keep the first instance and ignore their context.
     */
    public static synchronized void createInstance(Context context)
    {
        if (helper == null)
        {
            // The application context is stored rather than the caller's, so a helper held in a
            // static field does not keep an Activity or other short-lived context alive.
            helper = new DataBaseOpenHelper(context.getApplicationContext());
        }
    }

    /**
     * Neither synchronized nor lazy: it returns null until createInstance has run, and every
     * manager method in this package dereferences the result directly.
     */
    public static DataBaseOpenHelper getInstance()
    {
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Eleven text columns; the last four are the ones onUpgrade adds for old versions 1 and 2.
        // SQLite does not enforce varchar lengths, so the sizes only describe intent.
        db.execSQL("create table music_downloaded(musicId varchar(50),musicName varchar(50),musicSinger varchar(50),musicImage varchar(1024),musicUrl varchar(1024),musicLrc varchar(10240),create_time varchar(20),musicQuality varchar(10),musicPrice varchar(10),isGaoqing varchar(2),isWusun varchar(2))");
        db.execSQL("create table search_record(searchRecord varchar(100),create_time varchar(20))");
        // LoadPageInfoManager keeps one row per pageId here, holding the publish stamp and the
        // stored body and data text.
        db.execSQL("create table load_pageinfo(pageId varchar(50),publishStamp varchar(20),pageBody varchar(10240),pageData varchar(10240))");
        // _id autoincrements and is the only declared key. HistoryInfoManager identifies a row by
        // contentId, contentSetId, packageId and userId together, and all times are stored as
        // text.
        db.execSQL("create table history_record(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                               "userId varchar(30)," +
                                               "contentId varchar(50)," +
                                               "packageId varchar(50)," +
                                               "contentSetId varchar(50)," +
                                               "chapterId varchar(50)," +
                                               "type varchar(8)," +
                                               "img varchar(60)," +
                                               "totalTime varchar(30)," +
                                               "playTime varchar(30)," +
                                               "saveTime varchar(50)," +
                                               "title varchar(50)," +
                                               "author varchar(100)," +
                                               "summary varchar(10240)," +
                                               "bookType varchar(50)," +
                                               "serialName varchar(100)," +
                                               "serialOrder varchar(30)," +
                                               "serialPrice varchar(20)," +
                                               "serialScore varchar(20))");
        // music_playlist repeats the music_downloaded columns, adds userId, isSave and pkgid, and
        // declares no key of its own.
        db.execSQL("create table music_playlist(userId varchar(50)," +
                                               "musicId varchar(50)," +
                                               "musicName varchar(50)," +
                                               "musicSinger varchar(50)," +
                                               "musicImage varchar(1024)," +
                                               "musicUrl varchar(1024)," +
                                               "musicLrc varchar(10240)," +
                                               "create_time varchar(20)," +
                                               "musicQuality varchar(10)," +
                                               "musicPrice varchar(10)," +
                                               "isGaoqing varchar(2)," +
                                               "isWusun varchar(2)," +
                                               "isSave varchar(2)," +
                                               "pkgid varchar(50))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Each case ends in break rather than falling through, so each one lists every change
        // needed to go straight from that version to version 4. Adding a version 5 means appending
        // its changes to all three cases and adding a case 4. Any other oldVersion runs nothing.
        switch (oldVersion)
        {
            case 1:
                // This case creates search_record and load_pageinfo as well as everything cases 2
                // and 3 create, so it is a superset of both.
                db.execSQL("create table search_record(searchRecord varchar(100),create_time varchar(20))");
                // SQLite adds one column per ALTER TABLE statement, hence four statements;
                // existing rows get null in each new column.
                db.execSQL("ALTER TABLE music_downloaded add 'musicQuality' varchar(10)");
                db.execSQL("ALTER TABLE music_downloaded add 'musicPrice' varchar(10)");
                db.execSQL("ALTER TABLE music_downloaded add 'isGaoqing' varchar(2)");
                db.execSQL("ALTER TABLE music_downloaded add 'isWusun' varchar(2)");
                db.execSQL("create table load_pageinfo(pageId varchar(50),publishStamp varchar(20),pageBody varchar(10240),pageData varchar(10240))");
                db.execSQL("create table history_record(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                       "userId varchar(30)," +
                                                       "contentId varchar(50)," +
                                                       "packageId varchar(50)," +
                                                       "contentSetId varchar(50)," +
                                                       "chapterId varchar(50)," +
                                                       "type varchar(8)," +
                                                       "img varchar(60)," +
                                                       "totalTime varchar(30)," +
                                                       "playTime varchar(30)," +
                                                       "saveTime varchar(50)," +
                                                       "title varchar(50)," +
                                                       "author varchar(100)," +
                                                       "summary varchar(10240)," +
                                                       "bookType varchar(50)," +
                                                       "serialName varchar(100)," +
                                                       "serialOrder varchar(30)," +
                                                       "serialPrice varchar(20)," +
                                                       "serialScore varchar(20))");
                db.execSQL("create table music_playlist(userId varchar(50)," +
                                                       "musicId varchar(50)," +
                                                       "musicName varchar(50)," +
                                                       "musicSinger varchar(50)," +
                                                       "musicImage varchar(1024)," +
                                                       "musicUrl varchar(1024)," +
                                                       "musicLrc varchar(10240)," +
                                                       "create_time varchar(20)," +
                                                       "musicQuality varchar(10)," +
                                                       "musicPrice varchar(10)," +
                                                       "isGaoqing varchar(2)," +
                                                       "isWusun varchar(2)," +
                                                       "isSave varchar(2)," +
                                                       "pkgid varchar(50))");
                break;
            case 2:
                // This case assumes search_record and load_pageinfo already exist, so it adds only
                // the four music_downloaded columns and the two tables that case 3 also creates.
                db.execSQL("ALTER TABLE music_downloaded add 'musicQuality' varchar(10)");
                db.execSQL("ALTER TABLE music_downloaded add 'musicPrice' varchar(10)");
                db.execSQL("ALTER TABLE music_downloaded add 'isGaoqing' varchar(2)");
                db.execSQL("ALTER TABLE music_downloaded add 'isWusun' varchar(2)");
                db.execSQL("create table history_record(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                       "userId varchar(30)," +
                                                       "contentId varchar(50)," +
                                                       "packageId varchar(50)," +
                                                       "contentSetId varchar(50)," +
                                                       "chapterId varchar(50)," +
                                                       "type varchar(8)," +
                                                       "img varchar(60)," +
                                                       "totalTime varchar(30)," +
                                                       "playTime varchar(30)," +
                                                       "saveTime varchar(50)," +
                                                       "title varchar(50)," +
                                                       "author varchar(100)," +
                                                       "summary varchar(10240)," +
                                                       "bookType varchar(50)," +
                                                       "serialName varchar(100)," +
                                                       "serialOrder varchar(30)," +
                                                       "serialPrice varchar(20)," +
                                                       "serialScore varchar(20))");
                db.execSQL("create table music_playlist(userId varchar(50)," +
                                                       "musicId varchar(50)," +
                                                       "musicName varchar(50)," +
                                                       "musicSinger varchar(50)," +
                                                       "musicImage varchar(1024)," +
                                                       "musicUrl varchar(1024)," +
                                                       "musicLrc varchar(10240)," +
                                                       "create_time varchar(20)," +
                                                       "musicQuality varchar(10)," +
                                                       "musicPrice varchar(10)," +
                                                       "isGaoqing varchar(2)," +
                                                       "isWusun varchar(2)," +
                                                       "isSave varchar(2)," +
                                                       "pkgid varchar(50))");
                break;
            case 3:
                // This case assumes music_downloaded already has all eleven columns. These
                // statements must match onCreate's text so that upgraded and new databases end up
                // with the same schema.
                db.execSQL("create table history_record(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                       "userId varchar(30)," +
                                                       "contentId varchar(50)," +
                                                       "packageId varchar(50)," +
                                                       "contentSetId varchar(50)," +
                                                       "chapterId varchar(50)," +
                                                       "type varchar(8)," +
                                                       "img varchar(60)," +
                                                       "totalTime varchar(30)," +
                                                       "playTime varchar(30)," +
                                                       "saveTime varchar(50)," +
                                                       "title varchar(50)," +
                                                       "author varchar(100)," +
                                                       "summary varchar(10240)," +
                                                       "bookType varchar(50)," +
                                                       "serialName varchar(100)," +
                                                       "serialOrder varchar(30)," +
                                                       "serialPrice varchar(20)," +
                                                       "serialScore varchar(20))");
                db.execSQL("create table music_playlist(userId varchar(50)," +
                                                       "musicId varchar(50)," +
                                                       "musicName varchar(50)," +
                                                       "musicSinger varchar(50)," +
                                                       "musicImage varchar(1024)," +
                                                       "musicUrl varchar(1024)," +
                                                       "musicLrc varchar(10240)," +
                                                       "create_time varchar(20)," +
                                                       "musicQuality varchar(10)," +
                                                       "musicPrice varchar(10)," +
                                                       "isGaoqing varchar(2)," +
                                                       "isWusun varchar(2)," +
                                                       "isSave varchar(2)," +
                                                       "pkgid varchar(50))");
                break;
        }
    }
}
