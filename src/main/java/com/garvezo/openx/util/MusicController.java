/*
 * Drives track playback through the NetMusicAgent from getInstance and keeps the agent's play list
 * in step with a copy stored per user. Each play path first looks up a finished download by the
 * track's sid and plays the local file with its stored metadata; otherwise it plays the track's
 * path, or fetches a stream URL in the background through getPlayUrl. Agent callbacks in mPlayUI
 * post messages to BaseHandler, which calls handlePlayMode on completion or error to pick the next
 * track. UI changes go out as EventBus events tagged by strings. mCurrentMusic, the static
 * WHERE_FROM_TAG and ExtraPackageInfo.packageId are state that these paths share.
 */
package com.garvezo.openx.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;
import cn.emagsoftware.util.AsyncWeakTask;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.bean.PlayMode;
import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.MyAgentExecListener;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.eventEntity.MusicWindowEvent;
import com.garvezo.openx.eventEntity.SongSheetEvent;
import com.garvezo.openx.manager.DownloadedMusicManager;
import com.garvezo.openx.manager.MusicPlayListManager;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class MusicController {

    private String TAG = MusicController.class.getSimpleName();
    /**
     * The agent comes from NetMusicAgent.getInstance. It holds the play list returned by
     * getMusicData, the current track and the play state, which every play and list method here
     * reads.
     */
    private NetMusicAgent mNetMusicAgent;
    /**
     * mCurrentMusic is set by mPlayUI.onPlayStart and by playMusic. playSingle compares its sid to
     * decide between toggling and starting a new track. mPreviousMusic takes the old value
     * whenever onPlayStart reports a different object.
     */
    private NetMusicInfo mCurrentMusic, mPreviousMusic;
    /**
     * Receives the requests built in loadDownloadUrl and loadDownloadUrlList. Each request uses
     * the track sid as its download id, and the play paths later query DAOHelper by that same id.
     */
    private DownloadManager mDownloadManager;
    private List<NetMusicInfo> mSongSheetInfo;// 如果有传入list 则用它；如果没有，则为空。
    private Context mContext;
    /**
     * transId and tid are overwritten from fetch responses on both the playback and the download
     * paths, including from the download threads. mPackageId is stored by both constructors.
     */
    private String transId, tid, mPackageId;
    /**
     * Rebuilt on every getTransId call and returned as a one-element list.
     */
    private List<MemberPackageInfo> memberPackageInfoList;
    private MemberPackageInfo memberPackageInfo;
    public static int WHERE_FROM_SINGLEMUSIC = 1;//单曲页面
    public static int WHERE_FROM_OTHER = 2;
    /**
     * getPlayUrl reads this tag. 0 skips a failed track through ON_ERROR_NEXT, and 1 (the same
     * value as WHERE_FROM_SINGLEMUSIC) handles the order, login and other codes. The field is
     * static and not final, so setting it affects every controller.
     */
    public static int WHERE_FROM_TAG = 0;
    /**
     * Starts true. The first time the user accepts the mobile-network prompt in playByRandom or
     * playBySequence it becomes false, so later picks on this controller play without asking.
     */
    private boolean wifiTip = true;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this controller. Messages from the background fetches and the agent callbacks are
     * therefore handled on that thread, which must have a Looper.
     */
    private BaseHandler mBaseHandler = new BaseHandler();

    /**
     * Registers mPlayUI with the agent so its playback callbacks reach this controller, and takes
     * the default download manager for the context.
     */
    public MusicController(Context context, String packageId) {
        mContext = context;
        mPackageId = packageId;
        mNetMusicAgent = NetMusicAgent.getInstance(context);
        mNetMusicAgent.setListener(mPlayUI);
        mDownloadManager = DownloadManager.Default(mContext);
    }

    /**
     * Same setup as the other constructor, but it also keeps the given song sheet list.
     */
    public MusicController(Context context, List<NetMusicInfo> mSongSheetInfo, String packageId) {
        mContext = context;
        mPackageId = packageId;
        this.mSongSheetInfo = mSongSheetInfo;
        mNetMusicAgent = NetMusicAgent.getInstance(context);
        mNetMusicAgent.setListener(mPlayUI);
        mDownloadManager = DownloadManager.Default(mContext);
    }

    private AsyncWeakTask<Object, Integer, Object> mBackLoadPlayUrlTask;
    private AsyncWeakTask<Object, Integer, Object> mBackGetTransIdTask;
    private NetMusicInfo mGetMusic;

    public void closeMusicController() {
    }

    public void show() {
        Toast.makeText(mContext, "下一首", Toast.LENGTH_SHORT).show();
    }

    /**
     * BaseHandler reads this each time a track ends or fails, so a mode change on the agent
     * applies to the very next step.
     */
    protected PlayMode getPlayMode() {
        return mNetMusicAgent.getPlayMode();
    }

    /**
     * Chooses what plays after a track ends or fails. Single loop restarts the agent's current
     * track directly on the agent. Sequence stops after the last entry. Random picks another
     * entry. Loop goes through playNext. Any other mode does nothing.
     */
    public void handlePlayMode(PlayMode playMode) {
        switch (playMode) {
            case PLAY_MODE_SINGLE_LOOP:
                mNetMusicAgent.playSingle(mNetMusicAgent.getCurrentMusic());
                break;
            case PLAY_MODE_SEQUENCE:
                playBySequence();
                break;
            case PLAY_MODE_RANDOM:
                playByRandom();
                break;
            case PLAY_MODE_LOOP:
                playNext();
                break;
            default:
                break;
        }
    }

    private void setMusicPlayInfo(NetMusicInfo info) {
        List<NetMusicInfo> songSheetSerialList = new ArrayList<NetMusicInfo>();
        ListIterator<NetMusicInfo> it = songSheetSerialList.listIterator();
        while (it.hasNext()) {
            NetMusicInfo m = it.next();
            if (mCurrentMusic != null && m.getSid() == mCurrentMusic.getSid()) {
                m = mCurrentMusic;
            }
            if (mPreviousMusic != null && m.getSid() == mPreviousMusic.getSid()) {
                mPreviousMusic.isPlaying = false;
                m = mPreviousMusic;
            }
        }
        // mCurrentMusic is seeded only when it is null; a current track that is already set is
        // left as it is.
        if (mCurrentMusic == null) {
            mCurrentMusic = info;
        }
    }

    /**
     * Plays the agent's next track, and does nothing when the agent has none. A finished download
     * plays from its local file. Otherwise, a track with no path has its URL fetched and played
     * asynchronously, and a track that has a path is handed back to the agent's own next().
     */
    public void playNext() {
        NetMusicInfo info = mNetMusicAgent.getNextMusic();
        if (info != null) {
            // A playing track is paused before the switch. If the next track has the same sid as
            // mCurrentMusic, playSingle then routes to playMusic, which acts on the state this
            // pause leaves.
            if (mNetMusicAgent.getCurrentPlayState() == PlayState.PLAY) {
                mNetMusicAgent.pause();
            }
            DAOHelper mDAOHelper = DAOHelper.Default(mContext);
            // The download id is the track sid, matching the rqDownloadId set by the download
            // methods, so a successful task means a local copy exists at dlDestination.
            DownloadTaskInfo mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(info.getSid());
            // A task that exists but has not succeeded counts as not downloaded and falls through
            // to the network branch.
            if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()) {
                info.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
                MusicInfo mMusicInfo = DownloadedMusicManager.getMusicInfo(info.getSid());
                // Stored metadata is copied only when the stored lyrics are non-empty; without
                // lyrics, quality, price and the flags stay as the track had them. The stored
                // price is a string: "3" becomes 3 and an empty string becomes 0.
                if (mMusicInfo != null && !TextUtils.isEmpty(mMusicInfo.getMusicLrc())) {
                    info.setMusicLrc(mMusicInfo.getMusicLrc());
                    info.setMusicQuality(mMusicInfo.getMusicQuality());
                    info.setPrice(TextUtils.isEmpty(mMusicInfo.getMusicPrice()) ? 0 : Integer.parseInt(mMusicInfo.getMusicPrice()));
                    info.setIsGaoQing(mMusicInfo.getIsGaoqing());
                    info.setIsWuSun(mMusicInfo.getIsWusun());
                }
                playSingle(info);
            } else {
                // An empty path means there is no stream URL yet. loadPlayUrl fetches it on a
                // background task, and getPlayUrl plays the track when the fetch succeeds.
                if (TextUtils.isEmpty(info.getPath())) {
                    loadPlayUrl(info);
                } else {
                    mNetMusicAgent.next();
                }
            }
        }
    }

    /**
     * Same steps as playNext, for a track the caller supplies instead of the agent's next one. The
     * branch for a track with a path still calls the agent's next() rather than playing mInfo.
     */
    public void playNext(NetMusicInfo mInfo) {
        if (mInfo != null) {
            if (mNetMusicAgent.getCurrentPlayState() == PlayState.PLAY) {
                mNetMusicAgent.pause();
            }
            DAOHelper mDAOHelper = DAOHelper.Default(mContext);
            DownloadTaskInfo mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(mInfo.getSid());
            if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()) {
                mInfo.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
                MusicInfo mMusicInfo = DownloadedMusicManager.getMusicInfo(mInfo.getSid());
                if (mMusicInfo != null && !TextUtils.isEmpty(mMusicInfo.getMusicLrc())) {
                    mInfo.setMusicLrc(mMusicInfo.getMusicLrc());
                    mInfo.setMusicQuality(mMusicInfo.getMusicQuality());
                    mInfo.setPrice(TextUtils.isEmpty(mMusicInfo.getMusicPrice()) ? 0 : Integer.parseInt(mMusicInfo.getMusicPrice()));
                    mInfo.setIsGaoQing(mMusicInfo.getIsGaoqing());
                    mInfo.setIsWuSun(mMusicInfo.getIsWusun());
                }
                playSingle(mInfo);
            } else {
                if (TextUtils.isEmpty(mInfo.getPath())) {
                    loadPlayUrl(mInfo);
                } else {
                    mNetMusicAgent.next();
                }
            }
        }
    }

    /**
     * Mirror of playNext that uses the agent's previous track. It calls prev() when the track
     * already has a path.
     */
    public void playPre() {
        NetMusicInfo info = mNetMusicAgent.getPreMusic();
        if (info != null) {
            if (mNetMusicAgent.getCurrentPlayState() == PlayState.PLAY) {
                mNetMusicAgent.pause();
            }
            DAOHelper mDAOHelper = DAOHelper.Default(mContext);
            DownloadTaskInfo mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(info.getSid());
            if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()) {
                info.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
                MusicInfo mMusicInfo = DownloadedMusicManager.getMusicInfo(info.getSid());
                if (mMusicInfo != null && !TextUtils.isEmpty(mMusicInfo.getMusicLrc())) {
                    info.setMusicLrc(mMusicInfo.getMusicLrc());
                    info.setMusicQuality(mMusicInfo.getMusicQuality());
                    info.setPrice(TextUtils.isEmpty(mMusicInfo.getMusicPrice()) ? 0 : Integer.parseInt(mMusicInfo.getMusicPrice()));
                    info.setIsGaoQing(mMusicInfo.getIsGaoqing());
                    info.setIsWuSun(mMusicInfo.getIsWusun());
                }
                playSingle(info);
            } else {
                if (TextUtils.isEmpty(info.getPath())) {
                    loadPlayUrl(info);
                } else {
                    mNetMusicAgent.prev();
                }
            }
        }
    }

    /**
     * Math.random() lies in [0, 1), so multiplying by size and truncating gives 0..size-1. With
     * size 5 and a draw of 0.73 the index is 3. The modulo keeps the result in range if the
     * product ever reaches size.
     */
    private int getRandomIndex() {
        int size = mNetMusicAgent.getMusicData().size();
        int index = (int) (Math.random() * size);
        if (index >= size) {
            index %= size;
        }
        return index;
    }

    /**
     * Picks a random entry other than the current one. With two or more entries it draws an index;
     * if that entry is the agent's current track object, it calls itself again to redraw. With
     * exactly one entry it plays the current track again. With none it does nothing.
     */
    public void playByRandom() {
        int index;
        int defaultPrice = 0;
        final int dInt = mNetMusicAgent.getMusicData().size();
        if (dInt > 1) {
            index = getRandomIndex();
            // Compares object references, not sids, so a different object with the same sid counts
            // as a new pick.
            if (mNetMusicAgent.getMusicData().get(index) != mNetMusicAgent
                    .getCurrentMusic()) {
                DAOHelper mDAOHelper = DAOHelper.Default(mContext);
                DownloadTaskInfo mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(mNetMusicAgent.getMusicData().get(index).getSid());
                // A finished download plays straight from its local file on the agent. This skips
                // playSingle's pause/resume toggle and the mobile-network prompt.
                if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()) {
                    mGetMusic = mNetMusicAgent.getMusicData().get(index);
                    MusicInfo mMusicInfo = DownloadedMusicManager.getMusicInfo(mNetMusicAgent.getMusicData().get(index).getSid());
                    if (mMusicInfo != null && !TextUtils.isEmpty(mMusicInfo.getMusicLrc())) {
                        mGetMusic.setMusicLrc(mMusicInfo.getMusicLrc());
                        mGetMusic.setMusicQuality(mMusicInfo.getMusicQuality());
                        mGetMusic.setPrice(!TextUtils.isEmpty(mMusicInfo.getMusicPrice()) ? Integer.parseInt(mMusicInfo.getMusicPrice()) : defaultPrice);
                        mGetMusic.setIsGaoQing(mMusicInfo.getIsGaoqing());
                        mGetMusic.setIsWuSun(mMusicInfo.getIsWusun());
                    }
                    mGetMusic.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
                    mNetMusicAgent.playSingle(mGetMusic);
                } else {
                    // Streaming branch. The prompt appears only when the stored switch equals "1",
                    // wifiTip is still true and the active connection is not Wi-Fi. With no active
                    // network info, the track plays directly.
                    String getInternaldata = DataStore.getInternalData(mContext,
                            DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                    if ("1".equals(getInternaldata) && wifiTip) {
                        TelephonyMgr telephonyMgr = new TelephonyMgr();
                        NetworkInfo info = telephonyMgr.getActiveNetworkInfo(mContext);
                        if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
                            // Only the positive button plays the track and turns wifiTip off; the
                            // other button leaves playback stopped. The list is read at click
                            // time, so the track played is whichever entry sits at index then.
                            DialogManager.showAlertDialog(mContext, ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("network_type_download_tip"), new int[]{ResourcesUtil.getString("network_type_download_tip_yes"), ResourcesUtil.getString("network_type_download_tip_no")}, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        startPlayMusicOfData(mNetMusicAgent.getMusicData().get(index));
                                        wifiTip = false;
                                    }
                                }
                            }, true, false);
                        } else {
                            startPlayMusicOfData(mNetMusicAgent.getMusicData().get(index));
                        }
                    } else {
                        startPlayMusicOfData(mNetMusicAgent.getMusicData().get(index));
                    }
                }
            } else {
                // Redraws when the pick is the current track. With two or more entries, a
                // different one is eventually drawn.
                playByRandom();
            }
        } else if (dInt == 1) {
            String getInternaldata = DataStore
                    .getInternalData(mContext,
                            DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
            if ("1".equals(getInternaldata) && wifiTip) {
                TelephonyMgr telephonyMgr = new TelephonyMgr();
                NetworkInfo info = telephonyMgr.getActiveNetworkInfo(mContext);
                if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
                    DialogManager.showAlertDialog(mContext, ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("network_type_download_tip"), new int[]{ResourcesUtil.getString("network_type_download_tip_yes"), ResourcesUtil.getString("network_type_download_tip_no")}, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                startPlayMusicOfData(mNetMusicAgent
                                        .getCurrentMusic());
                                wifiTip = false;
                            }
                        }
                    }, true, false);
                } else {
                    startPlayMusicOfData(mNetMusicAgent.getCurrentMusic());
                }
            } else {
                startPlayMusicOfData(mNetMusicAgent.getCurrentMusic());
            }
        }
    }

    /**
     * Finds the position of mMusic by sid. Returns 0 when the list or the track is null, and -1
     * when no entry matches or the track's sid is null.
     */
    private int indexOf(List<NetMusicInfo> mInfos, NetMusicInfo mMusic) {
        if (mInfos == null || mMusic == null) {
            return 0;
        }
        for (int i = 0; i < mInfos.size(); i++) {
            if (mMusic.getSid() != null && mMusic.getSid().equals(mInfos.get(i).getSid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Plays the entry after the current one, and does nothing once the current track is last. With
     * list [A, B, C]: current B gives index 1 and plays C; current C gives 2, and 3 is not below
     * 3, so playback stops. A current track not in the list gives -1 and plays A at 0; no current
     * track gives 0 and plays B.
     */
    public void playBySequence() {
        int index = indexOf(mNetMusicAgent.getMusicData(), mNetMusicAgent.getCurrentMusic());
        int defaultPrice = 0;
        if (index + 1 < mNetMusicAgent.getMusicData().size()) {
            final NetMusicInfo muiscInfo = mNetMusicAgent.getMusicData().get(index + 1);
            DAOHelper mDAOHelper = DAOHelper.Default(mContext);
            DownloadTaskInfo mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(muiscInfo.getSid());
            // The downloaded branch copies stored metadata under the same lyrics rule as playNext,
            // then sets the local path and plays on the agent directly.
            if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()) {
                mGetMusic = muiscInfo;
                MusicInfo mMusicInfo = DownloadedMusicManager.getMusicInfo(muiscInfo.getSid());
                if (mMusicInfo != null && !TextUtils.isEmpty(mMusicInfo.getMusicLrc())) {
                    mGetMusic.setMusicLrc(mMusicInfo.getMusicLrc());
                    mGetMusic.setMusicQuality(mMusicInfo.getMusicQuality());
                    mGetMusic.setPrice(!TextUtils.isEmpty(mMusicInfo.getMusicPrice()) ? Integer.parseInt(mMusicInfo.getMusicPrice()) : defaultPrice);
                    mGetMusic.setIsGaoQing(mMusicInfo.getIsGaoqing());
                    mGetMusic.setIsWuSun(mMusicInfo.getIsWusun());
                }
                mGetMusic.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
                mNetMusicAgent.playSingle(mGetMusic);
            } else {
                String getInternaldata = DataStore
                        .getInternalData(mContext,
                                DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                if ("1".equals(getInternaldata) && wifiTip) {
                    TelephonyMgr telephonyMgr = new TelephonyMgr();
                    NetworkInfo info = telephonyMgr.getActiveNetworkInfo(mContext);
                    if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
                        // Declining leaves the sequence stopped at the current track. Accepting
                        // plays muiscInfo and turns off further prompts on this controller.
                        DialogManager.showAlertDialog(mContext, ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("network_type_download_tip"), new int[]{ResourcesUtil.getString("network_type_download_tip_yes"), ResourcesUtil.getString("network_type_download_tip_no")}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    startPlayMusicOfData(muiscInfo);
                                    wifiTip = false;
                                }
                            }
                        }, true, false);
                    } else {
                        startPlayMusicOfData(muiscInfo);
                    }
                } else {
                    startPlayMusicOfData(muiscInfo);
                }
            }
        }
    }

    /**
     * Toggles when the track has the same sid as mCurrentMusic, and starts it fresh otherwise. A
     * track with a null sid always takes the fresh-start branch.
     */
    public void playSingle(final NetMusicInfo music) {
        if (mCurrentMusic != null
                && music.getSid() != null
                && music.getSid().equals(mCurrentMusic.getSid())) {
            playMusic(music);
        } else {
            mNetMusicAgent.playSingle(music);
        }
    }

    @SuppressWarnings("static-access")
    private void playMusic(final NetMusicInfo music) {
        PlayState playstate = mNetMusicAgent.getCurrentPlayState();
        mCurrentMusic = music;
        switch (playstate) {
            case PLAY:
                mNetMusicAgent.pause();
                System.out.println("playstate-----pause");
                break;
            case PAUSE:
                mNetMusicAgent.replay();
                break;
            case STOP:
                mNetMusicAgent.playSingle(music);
                break;
        }
    }

    /**
     * Replaces the agent's play list with infoList and stores it for the user before playing info.
     * The stored copy is written before the play step begins. Unlike playNext, a track that has a
     * path plays through playSingle.
     */
    public void startPlayMusic(NetMusicInfo info, List<NetMusicInfo> infoList) {
        mNetMusicAgent.setMusicData(infoList);
        saveMusicToDatastore();
        DAOHelper mDAOHelper = DAOHelper.Default(mContext);
        DownloadTaskInfo mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(info.getSid());
        if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()) {
            info.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
            MusicInfo mMusicInfo = DownloadedMusicManager.getMusicInfo(info.getSid());
            if (mMusicInfo != null && !TextUtils.isEmpty(mMusicInfo.getMusicLrc())) {
                info.setMusicLrc(mMusicInfo.getMusicLrc());
                info.setMusicQuality(mMusicInfo.getMusicQuality());
                info.setPrice(TextUtils.isEmpty(mMusicInfo.getMusicPrice()) ? 0 : Integer.parseInt(mMusicInfo.getMusicPrice()));
                info.setIsGaoQing(mMusicInfo.getIsGaoqing());
                info.setIsWuSun(mMusicInfo.getIsWusun());
            }
            playSingle(info);
        } else {
            if (TextUtils.isEmpty(info.getPath())) {
                loadPlayUrl(info);
            } else {
                playSingle(info);
            }
        }
    }

    /**
     * Plays one track without touching the play list: from the local file when its download
     * finished, through a background URL fetch when it has no path, and otherwise through
     * playSingle. The play-mode and list-editing methods use it as their common entry.
     */
    public void startPlayMusicOfData(NetMusicInfo info) {
        DAOHelper mDAOHelper = DAOHelper.Default(mContext);
        DownloadTaskInfo mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(info.getSid());
        if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()) {
            info.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
            MusicInfo mMusicInfo = DownloadedMusicManager.getMusicInfo(info.getSid());
            if (mMusicInfo != null && !TextUtils.isEmpty(mMusicInfo.getMusicLrc())) {
                info.setMusicLrc(mMusicInfo.getMusicLrc());
                info.setMusicQuality(mMusicInfo.getMusicQuality());
                info.setPrice(TextUtils.isEmpty(mMusicInfo.getMusicPrice()) ? 0 : Integer.parseInt(mMusicInfo.getMusicPrice()));
                info.setIsGaoQing(mMusicInfo.getIsGaoqing());
                info.setIsWuSun(mMusicInfo.getIsWusun());
            }
            playSingle(info);
        } else {
            if (TextUtils.isEmpty(info.getPath())) {
                loadPlayUrl(info);
            } else {
                playSingle(info);
            }
        }
    }

    /**
     * Posts the showProgressDialog event, then runs getPlayUrl on an AsyncWeakTask. The dismiss
     * event is posted here only for a non-null result. For null results, LOAD_URL_ERROR and
     * NEED_LOGIN post the dismiss themselves, the 500004 branch posts none, and the 20001 branch
     * leaves it to showPackageOrder.
     */
    public void loadPlayUrl(final NetMusicInfo info) {
        EventBus.getDefault().post(new SongSheetEvent("showProgressDialog"));
        mBackLoadPlayUrlTask = new AsyncWeakTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackgroundImpl(Object... params)
                    throws Exception {
                return getPlayUrl(info);
            }

            @Override
            protected void onPostExecute(Object[] objs, Object result) {
                super.onPostExecute(objs, result);
                if (result != null) {
                    EventBus.getDefault().post(new SongSheetEvent("dismisProgressDialog"));
                }
            }
        };
        mBackLoadPlayUrlTask.execute("");
    }

    /**
     * Runs on the background task: fetches a stream URL for info, plays it on success, and reports
     * other outcomes through mBaseHandler or EventBus. It returns null after a transport or parse
     * failure and, when WHERE_FROM_TAG is 1, for codes 500004, 20001 and 19999. Every other path
     * returns info, which lets loadPlayUrl post the dismiss event.
     */
    private NetMusicInfo getPlayUrl(NetMusicInfo info) {
        // A track's pkgid replaces the static ExtraPackageInfo.packageId, which showPackageOrder
        // and getTransId read later. A track without a pkgid leaves the previous value in place.
        if (info.getPkgid() != null) {
            ExtraPackageInfo.packageId = info.getPkgid();
        }
        System.out.println("getPlayUrl:" + ExtraPackageInfo.packageId);
        String url = "http://203.0.113.14:8081/miguInterface/api/migu/fetchUrl";
        // contentCode carries the sid. contentType is sent as "20" on every fetch in this class.
        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("contentCode", info.getSid());
        paramValues.put("contentType", "20");
        String xml = NetManager.requestWithRawResult(mContext, url, paramValues);
        // An empty body and an unparsable body both end in LOAD_URL_ERROR. On the handler's
        // thread, that shows a failure toast and posts the dismiss event.
        if (TextUtils.isEmpty(xml)) {
            Message msg = Message.obtain();
            msg.what = BaseHandler.LOAD_URL_ERROR;
            mBaseHandler.sendMessage(msg);
            return null;
        }
        Element response = DomManager.parseData(xml);
        if (response == null) {
            Message msg = Message.obtain();
            msg.what = BaseHandler.LOAD_URL_ERROR;
            mBaseHandler.sendMessage(msg);
            return null;
        }
        String status = response.get("code");
        if (!"20000".equals(status)) {
            // With tag 0, the failed track goes to ON_ERROR_NEXT. Its handler makes the track the
            // agent's current one and calls playNext, so playback moves past it.
            if (WHERE_FROM_TAG == 0) {
                Message msg = new Message();
                msg.what = BaseHandler.ON_ERROR_NEXT;
                msg.obj = info;
                mBaseHandler.sendMessage(msg);
            } else if (WHERE_FROM_TAG == 1) {
                // Code 500004: transId and tid are kept, and the dianboorder window event is
                // posted only if a transId came back.
                if ("500004".equals(status)) {
                    if (!TextUtils.isEmpty(response.get("transId"))) {
                        transId = response.get("transId");
                        EventBus.getDefault().post(new MusicWindowEvent(
                                "dianboorder"));
                    }
                    if (!TextUtils.isEmpty(response.get("tid"))) {
                        tid = response.get("tid");
                    }
                    return null;
                } else if ("20001".equals(status)) {
                    EventBus.getDefault().post(new MusicWindowEvent(
                            "packageorder"));
                    showPackageOrder(ExtraPackageInfo.packageId);
                    if (!TextUtils.isEmpty(response.get("transId"))) {
                        transId = response.get("transId");
                    }
                    return null;
                } else if ("19999".equals(status)) {
                    mBaseHandler.sendEmptyMessage(BaseHandler.NEED_LOGIN);
                    return null;
                } else {
                    // Other codes only log through REFRESH_CURRENT_TIME; an empty message logs
                    // 0--0--0. Execution then falls through to return info.
                    mBaseHandler.sendEmptyMessage(BaseHandler.REFRESH_CURRENT_TIME);
                }
            }
        } else {
            // On success, every child of the url element adds its string value, and the first one
            // becomes both path and url before the agent plays the track. The ispkg and urltype
            // values are copied into urlDetail.
            UrlDetailInfo urlDetail = new UrlDetailInfo();
            String pakType = response.get("ispkg");
            urlDetail.setIspkg(pakType);
            String urltype = response.get("urltype");
            urlDetail.setUrltype(urltype);
            Element list = response.find("url");
            if (list != null && !list.isLeaf()) {
                for (Element element : list.getChildren()) {
                    String urlStr = element.get("string");
                    urlDetail.addList(urlStr);
                }
            }
            List<String> urls = urlDetail.getListUrl();
            info.setPath(urls.get(0));
            info.setUrl(urls.get(0));
            if (!TextUtils.isEmpty(response.get("musicLrc"))) {
                info.setMusicLrc(response.get("musicLrc"));
            }
            // The play call here, on the background task, is what completes loadPlayUrl; its
            // callers do not play the track themselves.
            mNetMusicAgent.playSingle(info);
        }
        return info;
    }

    /**
     * 加入歌曲
     */

    public void addMusicToList(NetMusicInfo musicInfo) {
        // Drops entries whose sid matches musicInfo and appends musicInfo at the end; if the list
        // was empty after the removal, the track is started before being appended. A null list
        // from the agent is replaced by a new one-element list, which is not started. Either way
        // the result is stored for the user.
        List<NetMusicInfo> data = mNetMusicAgent.getMusicData();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (musicInfo != null && data.get(i).getSid() != null && data.get(i).getSid().equals(musicInfo.getSid())) {
                    data.remove(i);
                }
            }
            if (data.size() == 0) {
                startPlayMusicOfData(musicInfo);
            }
            data.add(musicInfo);
            Toast.makeText(mContext, "添加至播放列表", Toast.LENGTH_SHORT).show();
        } else {
            List<NetMusicInfo> songList = new ArrayList<NetMusicInfo>();
            songList.add(musicInfo);
            mNetMusicAgent.setMusicData(songList);
            Toast.makeText(mContext, "添加至播放列表", Toast.LENGTH_SHORT).show();
        }
        saveMusicToDatastore();
    }

    /**
     * 加入歌曲list
     *
     * @param infos
     */
    public void addMusicListToList(List<NetMusicInfo> infos) {
        // Bulk form of addMusicToList. It removes entries that share a sid with any of infos,
        // starts the first of infos if nothing remains, then appends infos in order. If either
        // list is null, infos becomes the agent's whole list and playback is not started.
        List<NetMusicInfo> data = mNetMusicAgent.getMusicData();
        if (data != null && infos != null) {
            for (int j = 0; j < infos.size(); j++) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getSid() != null && data.get(i).getSid().equals(infos.get(j).getSid())) {
                        data.remove(i);
                    }
                }
            }
            if (data.size() == 0 && infos.size() > 0) {
                startPlayMusicOfData(infos.get(0));
            }
            for (int i = 0; i < infos.size(); i++) {
                data.add(infos.get(i));
            }
            Toast.makeText(mContext, "添加至播放列表", Toast.LENGTH_SHORT).show();
        } else {
            mNetMusicAgent.setMusicData(infos);
            Toast.makeText(mContext, "添加至播放列表", Toast.LENGTH_SHORT).show();

        }
        saveMusicToDatastore();
    }


    /**
     * 下一首播放
     */

    public void addToListNext(NetMusicInfo musicInfo) {
        // Queues musicInfo right after the agent's current track. Nothing happens, not even a
        // save, when musicInfo has the current track's sid. Matching entries are removed first. If
        // the list is then empty or nothing is current, the track is started and appended. If the
        // current track is not found by sid, musicInfo goes at the end.
        List<NetMusicInfo> data = mNetMusicAgent.getMusicData();
        NetMusicInfo mCurrent = mNetMusicAgent.getCurrentMusic();
        if (musicInfo == null || mCurrent == null || musicInfo.getSid() == null || mCurrent.getSid() == null || !musicInfo.getSid().equals(mCurrent.getSid())) {
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (musicInfo != null && data.get(i).getSid() != null && data.get(i).getSid().equals(musicInfo.getSid())) {
                        data.remove(i);
                    }
                }
                if (data.size() > 0 && mCurrent != null) {
                    boolean added = false;
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getSid() != null && data.get(i).getSid().equals(mCurrent.getSid())) {
                            // Inserting at i + 1 puts the new entry where the loop looks next.
                            // Because its sid differs from the current one, it is not matched
                            // again.
                            data.add(i + 1, musicInfo);
                            added = true;
                        }
                    }
                    if (!added) {
                        data.add(musicInfo);
                    }
                } else {
                    startPlayMusicOfData(musicInfo);
                    data.add(musicInfo);
                }
                Toast.makeText(mContext, "添加至播放列表", Toast.LENGTH_SHORT).show();
            } else {
                List<NetMusicInfo> songList = new ArrayList<NetMusicInfo>();
                songList.add(musicInfo);
                mNetMusicAgent.setMusicData(songList);
                Toast.makeText(mContext, "添加至播放列表", Toast.LENGTH_SHORT).show();
            }
            saveMusicToDatastore();
        }
    }

    /**
     * 下一首列表播放
     */

    public void addListToListNext(List<NetMusicInfo> infos) {
        // Queues infos right after the current track, keeping their order; the current track stays
        // in place even when infos contain it. Other entries that share a sid with infos are
        // removed first. If nothing is current or the list empties, infos are appended and the
        // first one started. When the agent's list is null or empty, non-empty infos replace it
        // and the first one is started.
        List<NetMusicInfo> data = mNetMusicAgent.getMusicData();
        System.out.println("addListToListNext:" + (infos != null ? infos.size() : 0) + "---" + (data != null ? data.size() : 0));
        NetMusicInfo mCurrent = mNetMusicAgent.getCurrentMusic();
        if (data != null && infos != null && infos.size() > 0 && data.size() > 0) {
            for (int j = 0; j < infos.size(); j++) {
                for (int i = 0; i < data.size(); i++) {
                    if (data != null && data.size() > 0 && data.get(i).getSid() != null && data.get(i).getSid().equals(infos.get(j).getSid())) {
                        if (mCurrent == null || mCurrent.getSid() == null || !mCurrent.getSid().equals(infos.get(j).getSid())) {
                            data.remove(i);
                        }
                    }
                }
            }
            if (data.size() > 0 && mCurrent != null) {
                boolean isOneOfCurrent = false;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getSid() != null && data.get(i).getSid().equals(mCurrent.getSid())) {
                        for (int j = 0; j < infos.size(); j++) {
                            // Indexes shift when infos contain the current track. With data [A, C,
                            // B], current C at i = 1 and infos [X, C, Y]: X goes to 1+0+1 = 2, C
                            // sets the flag, and Y goes to 1+2 = 3, giving [A, C, X, Y, B].
                            // Without the flag, Y would land at 4, after B.
                            if (mCurrent != null && mCurrent.getSid() != null && mCurrent.getSid().equals(infos.get(j).getSid())) {
                                isOneOfCurrent = true;
                            } else if (isOneOfCurrent) {
                                data.add(i + j, infos.get(j));
                            } else {
                                data.add(i + j + 1, infos.get(j));
                            }
                        }
                    }
                }
            } else {
                if (infos.size() > 0) {
                    startPlayMusicOfData(infos.get(0));
                }
                for (int j = 0; j < infos.size(); j++) {
                    data.add(infos.get(j));
                }
            }
            Toast.makeText(mContext, "添加至播放列表", Toast.LENGTH_SHORT).show();
        } else {
            if (infos != null && infos.size() > 0) {
                mNetMusicAgent.setMusicData(infos);
                startPlayMusicOfData(infos.get(0));
            }
            Toast.makeText(mContext, "添加至播放列表", Toast.LENGTH_SHORT).show();
        }
        saveMusicToDatastore();
    }

    /**
     * 列表单曲下载
     *
     * @param mMusicInfoList
     * @param mType
     */
    public void loadDownloadUrlList(final List<NetMusicInfo> mMusicInfoList, final String mType) {
        // Requests a download URL for each track in turn on one new thread, so the list is handled
        // serially and the caller is not blocked. musicType carries mType and musicUsingType is
        // "1". A failure on one track is logged through REFRESH_CURRENT_TIME, or for codes 500004
        // and 20001 only updates transId and tid, and the loop moves on to the next track.
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mMusicInfoList.size(); i++) {
                    final NetMusicInfo downloadNetMusicInfo = mMusicInfoList.get(i);
                    String url = "http://203.0.113.14:8081/miguInterface/api/migu/fetchUrl";
                    Map<String, String> paramValues = new HashMap<String, String>();
                    paramValues.put("contentCode", downloadNetMusicInfo.getSid());
                    paramValues.put("contentType", "20");
                    paramValues.put("musicType", mType);
                    paramValues.put("musicUsingType", "1");
                    String xml = NetManager.requestWithRawResult(mContext, url, paramValues);
                    if (TextUtils.isEmpty(xml)) {
                        mBaseHandler.sendEmptyMessage(BaseHandler.REFRESH_CURRENT_TIME);
                        continue;
                    }

                    Element response = DomManager.parseData(xml);
                    if (response == null) {
                        mBaseHandler.sendEmptyMessage(BaseHandler.REFRESH_CURRENT_TIME);
                        continue;
                    }
                    String status = response.get("code");
                    if (!"20000".equals(status)) {
                        if ("500004".equals(status)) {
                            if (!TextUtils.isEmpty(response.get("transId"))) {
                                transId = response.get("transId");
                            }
                            if (!TextUtils.isEmpty(response.get("tid"))) {
                                tid = response.get("tid");
                            }
                            continue;
                        } else if ("20001".equals(status)) {
                            if (!TextUtils.isEmpty(response.get("transId"))) {
                                transId = response.get("transId");
                            }
                            continue;
                        } else {
                            mBaseHandler.sendEmptyMessage(BaseHandler.REFRESH_CURRENT_TIME);
                        }
                    } else {
                        UrlDetailInfo urlDetail = new UrlDetailInfo();
                        Element list = response.find("url");
                        if (list != null && !list.isLeaf()) {
                            for (Element element : list.getChildren()) {
                                String urlStr = element.get("string");
                                // Only the first url child is used; the break after it ends the
                                // inner loop. rqDownloadId is the sid so the play paths can find
                                // the task by sid, and the MusicInfo row saves the lyrics,
                                // quality, flags and price that those paths copy back when the
                                // file plays.
                                Request req = new Request();
                                req.rqContentId = downloadNetMusicInfo.getSid();
                                req.rqDownloadId = downloadNetMusicInfo.getSid();
                                req.rqIcon = downloadNetMusicInfo.getImage();
                                req.rqMiniType = "mime_type_audio";
                                req.rqTitle = downloadNetMusicInfo.getName();
                                req.rqUrl = urlStr;
                                req.rqDescription = downloadNetMusicInfo.getArtistName();
                                // The download starts before the metadata row is inserted.
                                mDownloadManager.start(req, mDownloadListener);
                                MusicInfo musicInfo = new MusicInfo();
                                musicInfo.setMusicId(downloadNetMusicInfo.getSid());
                                musicInfo.setMusicName(downloadNetMusicInfo.getName());
                                musicInfo.setMusicSinger(downloadNetMusicInfo.getArtistName());
                                musicInfo.setMusicImgUrl(downloadNetMusicInfo.getImage());
                                musicInfo.setMusicUrl("");
                                if (!TextUtils.isEmpty(response.get("musicLrc"))) {
                                    musicInfo.setMusicLrc(response.get("musicLrc"));
                                }
                                musicInfo.setMusicQuality(downloadNetMusicInfo.getMusicQuality());
                                musicInfo.setIsGaoqing(downloadNetMusicInfo.getIsGaoQing());
                                musicInfo.setIsWusun(downloadNetMusicInfo.getIsWuSun());
                                // The price is stored as its decimal string, so 3 becomes "3", and
                                // the play paths parse it back with Integer.parseInt.
                                musicInfo.setMusicPrice(downloadNetMusicInfo.getPrice() + "");
                                DownloadedMusicManager.insertMusicInfo(musicInfo);
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(response.get("transId"))) {
                            urlDetail.setTransId(response.get("transId"));
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 单曲下载
     *
     * @param mMusicInfo
     * @param mType
     */
    public void loadDownloadUrl(final NetMusicInfo mMusicInfo, final String mType) {
        // Single-track form of loadDownloadUrlList, run on its own thread with the same request
        // fields, status handling and first-URL download step.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = "http://203.0.113.14:8081/miguInterface/api/migu/fetchUrl";
                Map<String, String> paramValues = new HashMap<String, String>();
                paramValues.put("contentCode", mMusicInfo.getSid());
                paramValues.put("contentType", "20");
                paramValues.put("musicType", mType);
                paramValues.put("musicUsingType", "1");
                String xml = NetManager.requestWithRawResult(mContext, url, paramValues);
                if (TextUtils.isEmpty(xml)) {
                    mBaseHandler.sendEmptyMessage(BaseHandler.REFRESH_CURRENT_TIME);
                } else {
                    Element response = DomManager.parseData(xml);
                    if (response == null) {
                        mBaseHandler.sendEmptyMessage(BaseHandler.REFRESH_CURRENT_TIME);
                    } else {
                        String status = response.get("code");
                        if (!"20000".equals(status)) {
                            if ("500004".equals(status)) {
                                if (!TextUtils.isEmpty(response.get("transId"))) {
                                    transId = response.get("transId");
                                }
                                if (!TextUtils.isEmpty(response.get("tid"))) {
                                    tid = response.get("tid");
                                }
                            } else if ("20001".equals(status)) {
                                if (!TextUtils.isEmpty(response.get("transId"))) {
                                    transId = response.get("transId");
                                }
                            } else {
                                mBaseHandler.sendEmptyMessage(BaseHandler.REFRESH_CURRENT_TIME);
                            }
                        } else {
                            UrlDetailInfo urlDetail = new UrlDetailInfo();
                            Element list = response.find("url");
                            if (list != null && !list.isLeaf()) {
                                for (Element element : list.getChildren()) {
                                    String urlStr = element.get("string");
                                    Request req = new Request();
                                    req.rqContentId = mMusicInfo.getSid();
                                    req.rqDownloadId = mMusicInfo.getSid();
                                    req.rqIcon = mMusicInfo.getImage();
                                    req.rqMiniType = "mime_type_audio";
                                    req.rqTitle = mMusicInfo.getName();
                                    req.rqUrl = urlStr;
                                    req.rqDescription = mMusicInfo.getArtistName();
                                    mDownloadManager.start(req, mDownloadListener);
                                    MusicInfo musicInfo = new MusicInfo();
                                    musicInfo.setMusicId(mMusicInfo.getSid());
                                    musicInfo.setMusicName(mMusicInfo.getName());
                                    musicInfo.setMusicSinger(mMusicInfo.getArtistName());
                                    musicInfo.setMusicImgUrl(mMusicInfo.getImage());
                                    musicInfo.setMusicUrl("");
                                    if (!TextUtils.isEmpty(response.get("musicLrc"))) {
                                        musicInfo.setMusicLrc(response.get("musicLrc"));
                                    }
                                    musicInfo.setMusicQuality(mMusicInfo.getMusicQuality());
                                    musicInfo.setIsGaoqing(mMusicInfo.getIsGaoQing());
                                    musicInfo.setIsWusun(mMusicInfo.getIsWuSun());
                                    musicInfo.setMusicPrice(mMusicInfo.getPrice() + "");
                                    DownloadedMusicManager.insertMusicInfo(musicInfo);
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(response.get("transId"))) {
                                urlDetail.setTransId(response.get("transId"));
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the Looper of the thread that created mBaseHandler. It turns messages from the agent
     * listener, the download listener and the fetch code into play-mode steps, toasts, login
     * checks and EventBus events. ON_PAUSE_UI, ON_REPLAY and DOWNLOAD_FINISH are accepted and
     * ignored.
     */
    public class BaseHandler extends Handler {
        public static final int REFRESH_CURRENT_TIME = 1;
        public static final int ON_PLAY_UI = 2;
        public static final int ON_PAUSE_UI = 3;
        public static final int DO_SEEK_PLAY = 4;
        public static final int ON_REPLAY = 5;
        public static final int ON_STOP_UI = 6;
        public static final int DOWNLOAD_FINISH = 7;
        public static final int ON_ERROR = 8;
        public static final int LOAD_URL_ERROR = 9;
        public static final int NEED_LOGIN = 10;
        public static final int ON_ERROR_NEXT = 11;
        public static final int MUSIC_DOWNLOAD_START = 12;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_CURRENT_TIME:
                    int current = msg.arg1;
                    int total = msg.arg2;
                    // Progress percent, guarded against a zero total: 30 of 120 gives 3000 / 120 =
                    // 25. The senders in this class use empty messages, so both args are 0 and the
                    // log reads 0--0--0.
                    int percent = total == 0 ? 0 : (current * 100 / (total));
                    Log.i(TAG, current + "--" + total + "--" + percent);
                    break;
                case ON_PLAY_UI:
                    String windowTag = (String) msg.obj;
                    // Only the windowDialodRefresh tag that onPlayStart sends leads to an event;
                    // any other String is ignored.
                    if ("windowDialodRefresh".equals(windowTag)) {
                        EventBus.getDefault().post(new SongSheetEvent("windowDialodRefresh"));
                    }
                    break;
                case ON_PAUSE_UI:
                    break;
                case ON_REPLAY:
                    break;
                case ON_STOP_UI:
                // Completion and seek-play both advance according to the play mode. ON_ERROR does
                // the same after a playback error.
                case DO_SEEK_PLAY:
                    handlePlayMode(getPlayMode());
                    break;
                case DOWNLOAD_FINISH:
                    break;
                case ON_ERROR:
                    handlePlayMode(getPlayMode());
                    break;
                case LOAD_URL_ERROR:
                    ToastManager.showShort(mContext, ResourcesUtil.getRString("toast_message_fail"));
                    EventBus.getDefault().post(new SongSheetEvent("dismisProgressDialog"));
                    break;
                case NEED_LOGIN:
                    EventBus.getDefault().post(new SongSheetEvent("dismisProgressDialog"));
                    LoginRegisterUtil.checkLogin(mContext);
                    break;
                case ON_ERROR_NEXT:
                    // Making the failed track current first lets getNextMusic return the track
                    // after it, rather than the track after whatever was playing.
                    NetMusicInfo info = (NetMusicInfo) msg.obj;
                    mNetMusicAgent.setCurrentMusic(info);
                    playNext();
                    break;
                case MUSIC_DOWNLOAD_START:
                    EventBus.getDefault().post(new SongSheetEvent("singlemusicdown"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Playback callbacks from the agent. Most of them only log. Completion and error post to
     * mBaseHandler so the next track is chosen on the handler's thread, and onPlayStart updates
     * the current and previous tracks and asks for a window refresh.
     */
    public MyAgentExecListener mPlayUI = new MyAgentExecListener(getClass().getName()) {
        @Override
        public void onPlayBefore(String path) {
            Log.i(TAG, "onPlayBefore");
        }

        @Override
        public void onPlayStart(NetMusicInfo info, int duration) {
            // Reference comparison. The first start of a new object moves the old current track to
            // mPreviousMusic and records the duration. A restart of the same object only sends the
            // refresh.
            if (info != mCurrentMusic) {
                mPreviousMusic = mCurrentMusic;
                mCurrentMusic = info;
                mCurrentMusic.setDuration(duration);
            }
            Message msg = Message.obtain();
            msg.what = BaseHandler.ON_PLAY_UI;
            msg.obj = "windowDialodRefresh";
            mBaseHandler.sendMessage(msg);
        }

        @Override
        public void afterStart() {
            Log.i(TAG, "afterStart");
        }

        @Override
        public void onInitStart() {
            Log.i(TAG, "onInitStart");
        }

        @Override
        public void onInitEnd() {
            Log.i(TAG, "onInitEnd");
        }

        @Override
        public void onPlayError(String path, int error) {
            mBaseHandler.sendEmptyMessage(BaseHandler.ON_ERROR);
            Log.i(TAG, "onPlayError");
        }

        @Override
        public void afterExit() {
            Log.i(TAG, "afterExit");
        }

        @Override
        public void onTrackTime(int currentTime, int duration) {
        }

        @Override
        public void onPlayBuffering(String path, int percent) {
            Log.i(TAG, "onPlayBuffering");
        }

        @Override
        public void afterPlay() {
            Log.i(TAG, "afterPlay");
        }

        @Override
        public void afterPause() {
            Message pauseMsg = Message.obtain();
            pauseMsg.what = BaseHandler.ON_PAUSE_UI;
            pauseMsg.obj = mCurrentMusic;
        }

        @Override
        public void afterReplay() {
            Message rePlayMsg = Message.obtain();
            rePlayMsg.what = BaseHandler.ON_REPLAY;
            rePlayMsg.obj = mCurrentMusic;
        }

        @Override
        public void onPlayCompletion(String path) {
            // Completion goes through the handler instead of calling handlePlayMode here, so the
            // next track is chosen on the handler's thread.
            mBaseHandler.sendEmptyMessage(BaseHandler.ON_STOP_UI);
            Log.i(TAG, "onPlayCompletion");
        }

        @Override
        public void afterNext() {
            Log.i(TAG, "afterNext");
        }

        @Override
        public void afterPre() {
            Log.i(TAG, "afterPre");
        }

        @Override
        public void onSeekStart() {
        }

        @Override
        public void onSeekEnd() {
            Log.i(TAG, "onSeekEnd");
        }
    };

    /**
     * Passed with every download request. Only onPending reaches the handler, where
     * MUSIC_DOWNLOAD_START posts the singlemusicdown event; the other callbacks only log.
     */
    private MyDownloadListener mDownloadListener = new MyDownloadListener(
            getClass().getName()) {

        @Override
        public void onStop() {
            Log.i("MyDownloadListener", "onStop----------");
        }

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
            Log.i("MyDownloadListener", "onProgress----------");
        }

        @Override
        public void onRunning() {
            Log.i("MyDownloadListener", "onRunning----------");
        }

        @Override
        public void onPending() {
            mBaseHandler.sendEmptyMessage(BaseHandler.MUSIC_DOWNLOAD_START);
            Log.i("MyDownloadListener", "onPending----------");
        }

        @Override
        public void onFinish(String dlDestination) {
            Log.i("MyDownloadListener", "onFinish----------" + dlDestination);
        }

        @Override
        public void onError(int errorType) {
            Log.i("MyDownloadListener", "onError----------");
        }
    };

    /**
     * Fetches package order details with getTransId on an AsyncWeakTask. With a result, it posts
     * the dismiss event, then starts the login check if nobody is logged in; otherwise it opens a
     * PackageOrderDialog with the argument "2" over the one-element list. A null result shows
     * nothing.
     */
    private void showPackageOrder(final String packageId) {
        mBackGetTransIdTask = new AsyncWeakTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackgroundImpl(Object... params)
                    throws Exception {
                return getTransId(packageId);
            }

            @Override
            protected void onPostExecute(Object[] objs, Object result) {
                super.onPostExecute(objs, result);
                if (result != null) {
                    EventBus.getDefault().post(new SongSheetEvent("dismisProgressDialog"));
                    if (!LoginRegisterUtil.hasLogin()) {
                        LoginRegisterUtil.checkLogin(mContext);
                    } else {
                        PackageOrderDialog mPackageOrderDialog = new PackageOrderDialog(
                                mContext, "2");
                        mPackageOrderDialog.create((List<MemberPackageInfo>) result);
                    }
                }
            }
        };
        mBackGetTransIdTask.execute("");
    }

    /**
     * Queries the package transId endpoint for the package in ExtraPackageInfo.packageId, sending
     * passId (empty with no user), channel id and product id. Returns null on an empty or
     * unparsable body or any code other than 20000. Otherwise it returns a one-element list whose
     * transId and tid default to empty strings; the package fields are filled only when a non-leaf
     * package element exists.
     */
    private List<MemberPackageInfo> getTransId(final String packageId) {
        memberPackageInfoList = new ArrayList<MemberPackageInfo>();
        memberPackageInfo = new MemberPackageInfo();
        String url = "http://203.0.113.14:8081/miguInterface/api/service/fetchPkgTransId";
        Map<String, String> requestArgs = new HashMap<String, String>();
        requestArgs.put("passId", LoginRegisterUtil.getUser() != null ? LoginRegisterUtil.getUser().getPassid() : "");
        requestArgs.put("packageId", ExtraPackageInfo.packageId);
        requestArgs.put("channelId", LoginRegisterUtil.sChannelId);
        requestArgs.put("productId", LoginRegisterUtil.sProductId);
        String xml = NetManager.requestWithRawResult(mContext, url, requestArgs);
        android.util.Log.i(TAG, "----------" + xml);
        if (xml == null || TextUtils.isEmpty(xml)) {
            return null;
        }
        Element response = DomManager.parseData(xml);
        if (response == null) {
            return null;
        }
        String status = response.get("code");
        if (!"20000".equals(status)) {
            return null;
        }
        String isSubscribe = response.get("isSubscribe");
        // transId and tid here are locals, so the fields with the same names are not changed by
        // this method.
        String transId = response.get("transId") == null ? "" : response.get("transId");
        memberPackageInfo.setTransId(transId);
        String tid = response.get("tid") == null ? "" : response.get("tid");
        memberPackageInfo.setTid(tid);
        Element packageinfo = response.find("package");
        if (packageinfo != null && !packageinfo.isLeaf()) {
            String packageName = packageinfo.get("packageName") == null ? ""
                    : packageinfo.get("packageName");
            memberPackageInfo.setPackageName(packageName);
            String packagePrice = packageinfo.get("packagePrice") == null ? ""
                    : packageinfo.get("packagePrice");
            memberPackageInfo.setPackagePrice(packagePrice);
            String packageIdValue = packageinfo.get("packageId") == null ? ""
                    : packageinfo.get("packageId");
            memberPackageInfo.setPackageId(packageIdValue);
        }
        memberPackageInfoList.add(memberPackageInfo);
        return memberPackageInfoList;
    }

    private Dialog mProgressDialog = null;

    //进度条
    private void showProgressDialog() {
        if (mContext != null) {
            mProgressDialog = DialogManager.showProgressDialog(mContext, "提示", "正在获取...", null, null, false, true);
        }
    }

    /**
     * Cancels the dialog and clears the reference, so a second call does nothing.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * 设置播放列表保存datastore
     */
    public void saveMusicToDatastore() {
        List<NetMusicInfo> musicList = mNetMusicAgent.getMusicData();
        String userid;
        if (LoginRegisterUtil.getUser() != null && !TextUtils.isEmpty(LoginRegisterUtil.getUser().getMsisdn())) {
            userid = LoginRegisterUtil.getUser().getMsisdn();
        } else {
            userid = "nouser";
        }
        deleteAllmusicInfo();
        if (musicList != null && musicList.size() > 0) {
            MusicPlayListManager.insertMusicInfoList(musicList, userid);
        }
    }

    /**
     * Reads the list stored under the same id rule as saveMusicToDatastore. The initial empty list
     * is replaced by whatever MusicPlayListManager returns.
     */
    public List<NetMusicInfo> getMusicDataFromDataStore() {
        List<NetMusicInfo> musicList = new ArrayList<NetMusicInfo>();
        String userid;
        if (LoginRegisterUtil.getUser() != null && !TextUtils.isEmpty(LoginRegisterUtil.getUser().getMsisdn())) {
            userid = LoginRegisterUtil.getUser().getMsisdn();
        } else {
            userid = "nouser";
        }
        musicList = MusicPlayListManager.getMusicInfos(userid);
        return musicList;
    }

    /**
     * Deletes every stored play-list entry for the user id, chosen as in saveMusicToDatastore.
     */
    public void deleteAllmusicInfo() {
        String userid;
        if (LoginRegisterUtil.getUser() != null && !TextUtils.isEmpty(LoginRegisterUtil.getUser().getMsisdn())) {
            userid = LoginRegisterUtil.getUser().getMsisdn();
        } else {
            userid = "nouser";
        }
        MusicPlayListManager.deleteMusicInfo(userid);
    }

}
