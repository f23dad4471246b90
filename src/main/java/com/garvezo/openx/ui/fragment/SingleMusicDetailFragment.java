/*
 * Runs a full-screen player page for one track and the play list around it. It works out which
 * track to show from the incoming Action data, a finished download record, the agent's current
 * track or a server lookup. It then fills a wrap-around ViewPager of cover pages, the lyric view,
 * the seek bar and the download control. Playback callbacks from NetMusicAgent and download
 * callbacks both reach the views only through mHandler. Loader callbacks fetch play and download
 * URLs, and failures branch into package or per-item order dialogs or a login prompt. Lifecycle
 * methods register listeners, save the list through MusicController, and stop the player only when
 * isNeedClosePlayer allows it.
 */
package com.garvezo.openx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.bean.PlayMode;
import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.MyAgentExecListener;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.bean.CheckSubscribeInfo;
import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.eventEntity.BaiduPushEvent;
import com.garvezo.openx.eventEntity.SingleMusicEvent;
import com.garvezo.openx.eventEntity.SongSheetEvent;
import com.garvezo.openx.loader.CheckSubscribeLoader;
import com.garvezo.openx.loader.CollectionRemoveLoader;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.loader.MemberUpLoader;
import com.garvezo.openx.loader.SingleMusicDetailLoader;
import com.garvezo.openx.loader.SingleMusicDetailMusicListLoader;
import com.garvezo.openx.loader.UrlDetailLoader;
import com.garvezo.openx.loader.getTransIdLoader;
import com.garvezo.openx.manager.DownloadedMusicManager;
import com.garvezo.openx.manager.HistoryInfoManager;
import com.garvezo.openx.manager.MusicPlayListManager;
import com.garvezo.openx.manager.MusicWindowManager;
import com.garvezo.openx.manager.OpenSetting;
import com.garvezo.openx.resource.Action;
import cn.emagsoftware.ui.ToastManager;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.entity.MemberUpInfo;
import com.garvezo.openx.ui.fragment.downloadmanager.listener.OperateClickListener;
import com.garvezo.openx.ui.view.CircleImageView;
import com.garvezo.openx.ui.view.CircleNumberProgressBar;
import com.garvezo.openx.ui.view.GenericViewPager;
import com.garvezo.openx.ui.view.LyricView;
import com.garvezo.openx.ui.view.MiguDayDialog;
import com.garvezo.openx.ui.view.MusicQualityChooseDialog;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.ui.view.SongSheetListPop;
import com.garvezo.openx.util.CatchLog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.FileUtil;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.MemberDialogHelper;
import com.garvezo.openx.util.MusicController;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.Share;
import com.garvezo.openx.util.SingleOrderDialog;
import com.garvezo.openx.util.TelephonyMgr;
import com.garvezo.openx.util.OpenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits getSerializable, createLoadingView, createFailedView and the onRefresh/getRefreshTypes
 * hooks from BaseFragment; none of them is defined here.
 */
public class SingleMusicDetailFragment extends BaseFragment {

    public static final String TAG = "MiguYuLe-SingleMusicDetailFragment";

    /**
     * Display states for the download control, passed to showDownloadStatus. Their values 0-3
     * overlap PLAY_PLAY..PLAY_STOP, but SHOW_* values are never sent to mHandler, so the overlap
     * causes no clash.
     */
    private final int SHOW_DOWNLOAD = 0;// 显示下载状态
    private final int SHOW_DOWNLOADED = 1;// 显示下载完成状态
    private final int SHOW_DOWNLOADING = 2;// 显示下载中状态
    private final int SHOW_DOWNLOAD_PAUSE = 3;// 显示暂停中状态
    /**
     * What-codes for mHandler, numbered after PLAY_PLAY..PLAY_STOP (0-3) so that every case in its
     * switch is distinct.
     */
    private static final int PLAY_TIMES = 4;// 播放进度
    private static final int PLAY_NEXT_PRE = 5;// 播放上一首、下一首状态
    private static final int DOWNLOAD_PROGRESS = 6;// 下载进度
    /**
     * Public so that code outside this class that holds mHandler can post it; mHandler is given to
     * LyricView. arg1 carries the target position, which goes straight to seekTo.
     */
    public static final int PLAY_SEEKTO = 7;// 拖动播放
    public static final int PLAY_SONGSHEET = 8;

    /**
     * One listener instance is used for every download started here and for addListener. Its
     * preBytes/preTime fields hold the speed-sampling window read by refreshDownloadProgress.
     */
    private DownloadListener mDownloadListener = new DownloadListener();
    private NetMusicAgent mNetMusicAgent;

    private ImageView singleMusicLooperPlay;
    private ImageView singleMusicPrePlay;
    private ImageView singleMusicNextPlay;
    private ImageView singleMusicPlay;
    private ImageView singleMusicDownload;
    private CircleNumberProgressBar singleMusicDownloading;
    private ImageView singleMusicDownloaded;
    private ImageView singleMusicMenu;

    private TextView singleMusicTitle;
    private TextView singleMusicAuthor;
    private Button singleMusicShare;
    private Button singleMusicDownloadManager;
    private ImageView singleMusicMemberLogo;
    private TextView singleMusicPlayTime;
    private TextView totalMusicPlayTime;
    private SeekBar singleMusicSeekBar;

    private Animation mRotate;

    private final int PLAY_PLAY = 0;
    private final int PLAY_PAUSE = 1;
    private final int PLAY_REPLAY = 2;
    private final int PLAY_STOP = 3;
    /**
     * Snapshot of the list MusicController keeps in DataStore; when it is non-empty it replaces
     * the contents of musicPagerLs.
     */
    private List<NetMusicInfo> musicList=new ArrayList<NetMusicInfo>();
    private int mMusicCurrentIndex;
    private File mDownloadDir;
    private View mView;
    private View mCurrentView;
    private String mSpcode;
    private String cpId;
    private LinearLayout singleMusicBg;
    private GenericViewPager viewpager_music_show;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private Bundle mSavedInstanceState;
    private LyricView mLyricView=null;
    private LinearLayout mCircleContent=null;
    
    private ImageView mCollection_iv;

    /**
     * Loop flag for the lyric thread: set true in onCreateView and false in onDestroyView, which
     * lets MyRunable's while loop end.
     */
    private boolean isLoadingLrc=false;
    /**
     * Once the user accepts the mobile-data prompt on a play or download click, this is set false
     * and later clicks skip the prompt for the rest of this fragment's life.
     */
    private boolean wifiTip = true;
    private Button single_music_seekto;
    private LinearLayout single_music_seekto_layout;
    
    /**
     * "1" shows the collected icon and "2" the not-collected one. Any other value leaves the icon
     * unchanged and makes the collection click do nothing.
     */
    private String isSave;
    
    private int pageIndex=0;
    
    /**
     * Unpadded play list; musicPagerAdapterLs is always rebuilt from it through
     * changeViewPagerList.
     */
    private List<NetMusicInfo> musicPagerLs=new ArrayList<NetMusicInfo>();
    
    private List<MemberPackageInfo> mMemberInfoLs;
	private String mMemberPkgId;

	private String mMemberLevel;

	private String mMemberStatus;

	private String mGetTransid;

	private String mGetTid;

	private MemberPackageInfo mUserPackageInfo;

	private String mGetPackageName;

	private String mGetPackagePrice;

	private String mCpId;

	private String mMemberPkgName;

	private String whereFrom;

	private String mGetisSubscribed;

	private LinearLayout wrapper;

	private List<TransInfo> mTransInfoList;

	private String tid;

	private String transId;
	/**
	 * Filled only when an order exception carries exactly one TransInfo: subType "0" sets
	 * chapterPrice and subType "1" sets bookPrice.
	 */
	private String chapterPrice="";
	private String bookPrice="";
	
	/**
	 * List the pager shows. For n > 1 tracks it holds n + 2 entries, with a copy of the last track
	 * at 0 and a copy of the first at n + 1, so a swipe past either end can wrap.
	 */
	private List<NetMusicInfo> musicPagerAdapterLs=new ArrayList<NetMusicInfo>();
	
	private MusicPageAdapter musicPageAdapter;
	
	private boolean isPageSelected=false;
	
	private boolean viewPagerScroll=false;
	private String contentSetId;

	/**
	 * Set true when a swipe changes track, so refreshMusicInfo leaves the title and pager position
	 * alone while playback catches up. Prev/next clicks, PLAY_STOP and some menu results clear it.
	 */
	private boolean isScrolling=false;
	
	private boolean isRight=false;
	private boolean isLeft=false;
	
	private MusicController musicController;
	private String packageId;
	private String contentId;

	private int lastValue=-1;
	
	/**
	 * Set when the incoming contentId is found in musicPagerLs; the position keeps the last match
	 * if the id occurs more than once.
	 */
	private boolean isOfMusicList=false;
	private int isOfMusicListPosition;
	private String fromMusicListData;
	private DataFieldUtil.Item item;
	private String jumpAspirecnUrl;
	private DataFieldUtil.Item pushItem;
	private int musicTime;
	/**
	 * Counts playback errors. PLAY_STOP compares it with the unpadded list size, so, for example,
	 * a third error on a three-track list closes the page.
	 */
	private int errorMusicNum=0;
	private int startX;

	/**
	 * Agent and download callbacks post here instead of touching views, so all view updates run on
	 * this handler's thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PLAY_PLAY:// 播放
				// A start callback closes the loading dialog and swaps the button to pause, so the
				// next click pauses.
				dismisProgressDialog();
				singleMusicPlay.setImageResource(ResourcesUtil.getDrawableId("single_music_pause"));
				singleMusicPlay.setOnClickListener(mOnMusicPauseClick);
				// Clearing isPageSelected, plus refreshMusicInfo, moves the pager to the playing
				// track unless a swipe is still in progress.
				isPageSelected=false;
				refreshMusicInfo(mGetMusic);
				// instantiateItem tags each cover ImageView with its adapter position, so looking
				// up the current item's tag finds the visible cover. The result is null when that
				// page has not been created yet.
				if(viewpager_music_show.findViewWithTag(viewpager_music_show.getCurrentItem())!=null){
					viewpager_music_show.findViewWithTag(viewpager_music_show.getCurrentItem()).startAnimation(mRotate);
				}
				// Re-read from the agent so later actions (download, share, collect) use the track
				// that actually started.
				mGetMusic=mNetMusicAgent.getCurrentMusic();
				refreshDownloadStatus();
				break;
			case PLAY_PAUSE:// 暂停
				singleMusicPlay.setImageResource(ResourcesUtil.getDrawableId("single_music_play"));
				singleMusicPlay.setOnClickListener(mOnMusicPlayClick);
				if(viewpager_music_show.findViewWithTag(viewpager_music_show.getCurrentItem())!=null){
					viewpager_music_show.findViewWithTag(viewpager_music_show.getCurrentItem()).clearAnimation();
				}
				break;
			case PLAY_REPLAY:// 继续播放
				singleMusicPlay.setImageResource(ResourcesUtil.getDrawableId("single_music_pause"));
				singleMusicPlay.setOnClickListener(mOnMusicPauseClick);
				if(viewpager_music_show.findViewWithTag(viewpager_music_show.getCurrentItem())!=null){
					viewpager_music_show.findViewWithTag(viewpager_music_show.getCurrentItem()).startAnimation(mRotate);
				}
				break;
			case PLAY_STOP:// 停止播放
				// A stop or error keeps the loading dialog up while the next track is chosen;
				// onPlayStart or a later branch closes it.
				showProgressDialog();
				singleMusicPlay.setImageResource(ResourcesUtil.getDrawableId("single_music_play"));
				singleMusicPlay.setOnClickListener(mOnMusicPlayClick);
				if(viewpager_music_show.findViewWithTag(viewpager_music_show.getCurrentItem())!=null){
					viewpager_music_show.findViewWithTag(viewpager_music_show.getCurrentItem()).clearAnimation();
				}
				
				isScrolling=false;
				// Gives up when the error count reaches the number of tracks, showing a "no
				// playable song" toast and closing the host activity.
				if(errorMusicNum>=musicPagerLs.size()){
					Toast.makeText(getActivity(), "无可用播放歌曲", Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
				break;
			case PLAY_TIMES:
				// arg1 is the elapsed and arg2 the total playback time in milliseconds, as
				// produced by onTrackTime.
				refreshPlayProgress(msg.arg1, msg.arg2);
				System.out.println("PLAY_TIMES:current="+msg.arg1+"--total="+msg.arg2);
				break;
			case PLAY_NEXT_PRE:
				
				// After next/previous the agent already holds the new track, so mGetMusic follows
				// it before the screen is refreshed.
				mGetMusic=mNetMusicAgent.getCurrentMusic();
				refreshMusicInfo(mGetMusic);
				break;
			case DOWNLOAD_PROGRESS:
				refreshDownloadProgress(msg.arg1, msg.arg2);
				break;
			case PLAY_SEEKTO:
				mNetMusicAgent.seekTo(msg.arg1);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Bridges NetMusicAgent callbacks to mHandler. It is attached in initViews and onResume and
	 * removed in onPause, so callbacks stop while the page is paused.
	 */
	private MyAgentExecListener mListener = new MyAgentExecListener(this.getClass().getName() ){

        @Override
        public void onTrackTime(int current, int total) {
        	PlayState state = mNetMusicAgent.getCurrentPlayState();
        	isPageSelected=false;
            // Ticks are dropped while the state is STOP, so the 0/0 reset that refreshMusicInfo
            // applies on stop is not overwritten.
            if(state!=PlayState.STOP){
                Message msg = Message.obtain();
                msg.what = PLAY_TIMES;
                msg.arg1 = current;
                msg.arg2 = total;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onPlayStart(NetMusicInfo file, int total) {
        	dismisProgressDialog();
            Message msg = Message.obtain();
            msg.what = PLAY_PLAY;
            msg.obj = file;
            mHandler.sendMessage(msg);
            OpenUtil.log(TAG, "MyAgentExecListeneronPlayStart");
        }

        @Override
        public void onPlayError(String errorPath, int errorType) {
        	dismisProgressDialog();
        	// The message is posted before the counter increments, but the handler runs later on
        	// its own thread, so the PLAY_STOP check normally sees the updated count.
        	mHandler.sendEmptyMessage(PLAY_STOP);
        	errorMusicNum++;
            OpenUtil.log(TAG, "MyAgentExecListeneronPlayError");
        }

        @Override
        public void onPlayCompletion(String path) {
        	dismisProgressDialog();
        	mHandler.sendEmptyMessage(PLAY_STOP);
            OpenUtil.log(TAG, "MyAgentExecListeneronPlayCompletion");
        }

        @Override
        public void onPlayBuffering(String path, int percent) {
            OpenUtil.log(TAG, "MyAgentExecListeneronPlayBuffering");
        }

        @Override
        public void onPlayBefore(String path) {
        	
            OpenUtil.log(TAG, "MyAgentExecListeneronPlayBefore");
            isPageSelected=false;
        }

        @Override
        public void onInitStart() {
            OpenUtil.log(TAG, "MyAgentExecListeneronInitStart");
        }

        @Override
        public void onInitEnd() {
            OpenUtil.log(TAG, "MyAgentExecListeneronInitEnd");
        }

        @Override
        public void afterStart() {
            OpenUtil.log(TAG, "MyAgentExecListenerafterStart");
        }

        @Override
        public void afterExit() {
            OpenUtil.log(TAG, "MyAgentExecListenerafterExit");
        }

        @Override
        public void afterPlay() {
        	mHandler.sendEmptyMessage(PLAY_PLAY);
            OpenUtil.log(TAG, "MyAgentExecListenerafterPlay");
        }

        @Override
        public void afterPause() {
            mHandler.sendEmptyMessage(PLAY_PAUSE);
            OpenUtil.log(TAG, "MyAgentExecListenerafterPause");
        }

        @Override
        public void afterReplay() {
            // A resume is reported as PLAY_PLAY rather than PLAY_REPLAY. This runs the full
            // refresh (info, animation, download state), not just the icon swap.
            mHandler.sendEmptyMessage(PLAY_PLAY);
            OpenUtil.log(TAG, "MyAgentExecListenerafterReplay");
        }

        @Override
        public void afterNext() {
            mHandler.sendEmptyMessage(PLAY_NEXT_PRE);
            OpenUtil.log(TAG, "MyAgentExecListenerafterNext");
        }

        @Override
        public void afterPre() {
            mHandler.sendEmptyMessage(PLAY_NEXT_PRE);
            OpenUtil.log(TAG, "MyAgentExecListenerafterPre");
        }
        
        @Override
        public void onSeekStart() {
        	
            OpenUtil.log(TAG, "MyAgentExecListeneronSeekStart");
        }

        @Override
        public void onSeekEnd() {
            OpenUtil.log(TAG, "MyAgentExecListeneronSeekEnd");
        }
    };

    /**
     * Starts true and is cleared whenever this page adopts or starts a track, so leaving the page
     * keeps playback going. The empty-list and close menu actions and SingleMusicEvent set it true
     * again before closing.
     */
    private  boolean  isNeedClosePlayer=true;

    private void refreshPlayProgress(int current, int total) {
    	// Keeps the latest total; the seek-bar percentage is then derived from it, e.g. 45000 of
    	// 180000 ms gives 25.
    	musicTime=total;
    	refreshPlayTime(current, total);
        // 进度条
        mLyricView.SelectIndex(current);
        // A zero total maps to 0 so the stop reset (0, 0) cannot divide by zero.
        int percent = total == 0 ? 0 : (int) (current * 100 / total);
        singleMusicSeekBar.setProgress(percent);
    }
    private void refreshPlayTime(int current, int total) {
    	
    	// 时间
    	System.out.println("time:current=*****"+current+"--total="+total);
    	singleMusicPlayTime.setText(getTimes(current));
    	// Shows elapsed and remaining time: 45000 of 180000 ms displays "00:45" and "02:15".
    	totalMusicPlayTime.setText(getTimes(total - current));
    }

    /**
     * 根据播放模式播放下一首
     */
    protected void handlePlayMode(PlayMode playMode) {
    	// The dialog goes up before the mode switch because every branch starts loading a new
    	// track; the start callback closes it.
    	showProgressDialog();
    	switch (playMode) {
    	case PLAY_MODE_LOOP:
    		if (isAdded()) {
    			// The list-loop case is skipped once the fragment is detached; the other modes run
    			// regardless.
    			musicController.playNext();
    		}
    		break;
    	case PLAY_MODE_RANDOM:
    		musicController.playByRandom();
    		break;
    	case PLAY_MODE_SEQUENCE:
    		musicController.playBySequence();
    		break;
    	case PLAY_MODE_SINGLE_LOOP:
    		// Single loop replays the agent's current track instead of asking the controller for
    		// another one.
    		mNetMusicAgent.playSingle(mNetMusicAgent.getCurrentMusic());
    		break;
    	default:
    		break;
    	}
    }

    /**
     * 按歌曲id查找位置，找不到时返回0
     */
    private int indexOf(List<NetMusicInfo> musicInfos, NetMusicInfo musicInfo) {
    	// Matches on sid, ignoring case, and returns the first hit. A missing track and null
    	// arguments both give 0, which cannot be told apart from a real first entry.
    	if (musicInfos != null && musicInfo != null) {
    		for (int i = 0; i < musicInfos.size(); i++) {
    			if (musicInfo.getSid().equalsIgnoreCase(musicInfos.get(i).getSid())) {
    				return i;
    			}
    		}
    	}
    	return 0;
    }

    private int getRandomIndex() {
    	int size = mNetMusicAgent.getMusicData().size();
    	// Math.random() is in [0, 1), so the floor lies in 0..size-1, e.g. size 5 and 0.99 give 4;
    	// the modulo step only keeps that bound.
    	int random = (int) (Math.random() * size);
    	if (random >= size) {
    		random = random % size;
    	}
    	return random;
    }

    private NetMusicInfo getNextMusicInfo(NetMusicInfo musicInfo) {
    	List<NetMusicInfo> infos = mNetMusicAgent.getMusicData();
    	NetMusicInfo info = null;
    	if (infos != null && infos.size() > 0 && musicInfo != null) {
    		int index = indexOf(infos, musicInfo);
    		// Wraps from the last entry to the first, e.g. index 2 of three tracks returns entry
    		// 0. Null comes back for an empty list or a null argument.
    		if (index + 1 == infos.size()) {
    			info = infos.get(0);
    		} else {
    			info = infos.get(index + 1);
    		}
    	}
    	return info;
    }

    private NetMusicInfo getPrevMusicInfo(NetMusicInfo musicInfo) {
    	List<NetMusicInfo> infos = mNetMusicAgent.getMusicData();
    	NetMusicInfo info = null;
    	if (infos != null && infos.size() > 0 && musicInfo != null) {
    		int index = indexOf(infos, musicInfo);
    		// Index 0, which also covers a track not found by indexOf, wraps to the last entry.
    		if (index == 0) {
    			info = infos.get(infos.size() - 1);
    		} else {
    			info = infos.get(index - 1);
    		}
    	}
    	return info;
    }

    protected PlayMode getPlayMode() {
    	return mNetMusicAgent.getPlayMode();
    }

    private void refreshMusicInfo(NetMusicInfo music) {
    	// Records the pager position first, then copies the track's ids into contentId, packageId
    	// and contentSetId. Sharing, collecting, history and URL loaders all read these fields.
    	mMusicCurrentIndex=viewpager_music_show.getCurrentItem();
    	if (music != null) {
    		contentId=music.getSid();
    		packageId=music.getPkgid();
    		contentSetId=music.getContentSetId();
    		if(!isScrolling){
    			singleMusicAuthor.setText(music.getArtistName());
    			singleMusicTitle.setText("" + music.getName());
    			if(musicPagerAdapterLs.size()==1){
    				viewpager_music_show.setCurrentItem(0, false);
    			}
    			else{
    				// Searches only the interior pages so the wrap copies at either end are never
    				// chosen; e.g. [C,A,B,C,A] puts track B on page 2.
    				for(int i=1;i<musicPagerAdapterLs.size()-1;i++){
    					if(music.getSid().equals(musicPagerAdapterLs.get(i).getSid())){
    						// Skipping the jump when already on that page avoids an extra page
    						// change.
    						if(viewpager_music_show.getCurrentItem()!=i){
    							viewpager_music_show.setCurrentItem(i, false);
    						}
    						OpenUtil.log(TAG, "MyAgentExecListenersetCurrentItem"+i);
    					}
    				}
    			}
    		}
    		isSave = music.getIsSave();
    		if("1".equals(music.getIsSave())){
    			mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected"));
    		}
    		else if("2".equals(music.getIsSave())){
    			mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected"));
    		}
    		// Empty lyrics are still passed as "" so the previous track's lyrics are replaced.
    		if(!TextUtils.isEmpty(music.getMusicLrc())){
    			mLyricView.analyticalLrc(music.getMusicLrc());
    		}
    		else{
    			mLyricView.analyticalLrc("");
    		}
    	}
    	// Runs even for a null track: a stopped player always resets the time and progress display
    	// to zero.
    	PlayState state = mNetMusicAgent.getCurrentPlayState();
    	if (state == PlayState.STOP) {
    		refreshPlayProgress(0, 0);
    		System.out.println("time:---------");
    	}
    }

    /**
     * 将毫秒转换为时间字符串
     */
    private String getTimes(long times) {
    	// Converts milliseconds by division, e.g. 3725000 gives h=1, m=2, s=5 and "01:02:05".
    	// Under an hour the hour part is omitted (125000 gives "02:05"), and hours of 10 or more
    	// print unpadded.
    	int ss = 1000;
    	int mm = ss * 60;
    	int hh = mm * 60;
    	int h = (int) (times / hh);
    	int m = (int) ((times - hh * h) / mm);
    	int s = (int) ((times - h * hh - mm * m) / ss);
    	StringBuffer sb = new StringBuffer();
    	if (h > 0) {
    		if (h > 9) {
    			sb.append(h);
    		} else {
    			sb.append("0").append(h);
    		}
    		sb.append(":");
    	}
    	if (m > 9) {
    		sb.append(m);
    	} else {
    		sb.append("0").append(m);
    	}
    	sb.append(":");
    	if (s > 9) {
    		sb.append(s);
    	} else {
    		sb.append("0").append(s);
    	}
    	return sb.toString();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    
    private void init() {
        // The agent is fetched here, before onCreateView, because onCreateView reads its music
        // data straight away.
        mNetMusicAgent = NetMusicAgent.getInstance(getActivity());
        mRotate = AnimationUtils.loadAnimation(getActivity(), ResourcesUtil.getAnim("single_music_rotate"));
        // The linear interpolator keeps the cover rotation at a constant speed, with no easing at
        // each loop.
        mRotate.setInterpolator(new LinearInterpolator());
        ((GenericActivity) getActivity()).showTitleBar(false);
        // Registration lets the onEventMainThread methods below receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * 播放进度seek拖动监听函数
     */
    private SeekBar.OnSeekBarChangeListener mOnMusicSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
		public void onStopTrackingTouch(SeekBar seekBar) {
            NetMusicInfo music = mNetMusicAgent.getCurrentMusic();
            PlayState playStatus = mNetMusicAgent.getCurrentPlayState();
            if (music != null && playStatus!=PlayState.STOP) {
                // Converts the bar's percentage to milliseconds, e.g. 40 on a 200000 ms track
                // seeks to 80000. Nothing happens with no track or a stopped player.
                int seekTo = seekBar.getProgress() * music.getDuration() / 100;
                mNetMusicAgent.seekTo(seekTo);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
		public void onProgressChanged(SeekBar bar, int progress, boolean isFromUser) {
            NetMusicInfo music = mNetMusicAgent.getCurrentMusic();
            PlayState playStatus = mNetMusicAgent.getCurrentPlayState();
            int seekTo = 0;
            if (music != null && playStatus!=PlayState.STOP) {
                // With no track or a stopped player the lyric position falls back to 0.
                seekTo = bar.getProgress() * music.getDuration() / 100;
            } 
            // Only user drags move the lyrics. The new offset is defaultHeight minus the line
            // index times the line pitch, e.g. 300 - 5 * (30 + 10) = 100.
            if (isFromUser && mLyricView.isExistLrc()) {// 滑动歌词
				// 绘制歌词　
				mLyricView.setOffsetY(mLyricView.getDefaultHeight() - mLyricView.SelectIndex(seekTo)
						* (mLyricView.getTextSize() + mLyricView.getInterval()));
					}
        }
    };
    
    private View.OnClickListener mOnMusicDownloadManagerClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((GenericActivity) getActivity()).go2DownloadManager(true);
        }

    };

    private View.OnClickListener mOnMusicShareClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            StringBuilder content = new StringBuilder();
            if (mGetMusic != null) {
            	// Builds the share text from the track sid, the fragment's packageId and a fixed
            	// "20".
            	String shareText = Share.createShareText(mGetMusic.getSid(), packageId, "20");
            	MyShare myShare = new MyShare(getActivity(), mGetMusic.getName(), "", "", shareText, "music");
        		myShare.show(v);
            }
            else {
            	ToastManager.showShort(getActivity(), "无法分享当前地址");
            }
        }

    };

    private View.OnClickListener mOnMusicLoopPlayClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	changePlayMode();
        }

    };

    private View.OnClickListener mOnMusicPlayPreClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// Static flag shared with MusicController, set to 1 before each controller call made
        	// from this page and reset to 0 in onDestroyView.
        	MusicController.WHERE_FROM_TAG=1;
        	// Cleared so the refresh that follows the track change moves the pager to the new
        	// track.
        	isScrolling=false;
        	musicController.playPre();
        }

    };

    private View.OnClickListener mOnMusicPlayClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	showProgressDialog();
        	// A finished download is played from its local file before any network check, so
        	// offline playback never shows the mobile-data prompt.
        	DAOHelper mDAOHelper = DAOHelper.Default(getActivity());
        	if (mGetMusic != null && !TextUtils.isEmpty(mGetMusic.getSid())) {
        		DownloadTaskInfo mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(mGetMusic.getSid());
                if(mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess())
                {
                	MusicInfo mMusicInfo =DownloadedMusicManager.getMusicInfo(mGetMusic.getSid());
                	// Stored metadata is copied only when it includes lyrics; otherwise the local
                	// path alone is set.
                	if(mMusicInfo!=null&&!TextUtils.isEmpty(mMusicInfo.getMusicLrc())){
                		mGetMusic.setMusicLrc(mMusicInfo.getMusicLrc());
                		mGetMusic.setMusicQuality(mMusicInfo.getMusicQuality());
                		// The price is stored as a string, and an empty one maps to 0.
                		mGetMusic.setPrice(TextUtils.isEmpty(mMusicInfo.getMusicPrice())?0:Integer.parseInt(mMusicInfo.getMusicPrice()));
                		mGetMusic.setIsGaoQing(mMusicInfo.getIsGaoqing());
                		mGetMusic.setIsWuSun(mMusicInfo.getIsWusun());
                		mLyricView.analyticalLrc(mMusicInfo.getMusicLrc());
                	}
                	mGetMusic.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
                	mNetMusicAgent.playSingle(mGetMusic);
                	refreshDownloadStatus();
                	return;
                }
			}
        	
        	String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
    		// The prompt applies only when the stored switch is "1" and has not been accepted yet.
    		// A null network info (no active network) skips it and playback is attempted directly.
    		if ("1".equals(getInternaldata) && wifiTip) {
    			TelephonyMgr tel = new TelephonyMgr();
    			NetworkInfo info = tel.getActiveNetworkInfo(getActivity());
    			if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
    				dismisProgressDialog();
    				DialogManager.showAlertDialog(getActivity(), ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil
    						.getString("network_type_download_tip"), new int[] {
    							ResourcesUtil.getString("network_type_download_tip_yes"), ResourcesUtil.getString("network_type_download_tip_no") }, new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    							switch (which) {
    							case DialogInterface.BUTTON_POSITIVE:
    								showProgressDialog();
    								PlayState state = mNetMusicAgent.getCurrentPlayState();
    								NetMusicInfo playingMusic=mNetMusicAgent.getCurrentMusic();
    								// Resume applies only when the agent holds the same sid and is
    								// paused. A different track or any other state goes through a
    								// fresh URL request.
    								if(playingMusic!=null && mGetMusic!=null && playingMusic.getSid()!=null&& playingMusic.getSid().equals(mGetMusic.getSid()) && state == PlayState.PAUSE){
    									mNetMusicAgent.replay();
    									dismisProgressDialog();
    								}
    								else{
									if (mGetMusic != null) {
    									loadPlayUrl(mGetMusic);
    								}
    								}
    								// Accepting once turns the prompt off for later plays and
    								// downloads on this page.
    								wifiTip = false;
    								break;
    							case DialogInterface.BUTTON_NEGATIVE:
    								break;
    							default:
    								break;
    							}
    						}
    					}, true, false);

    			} else {
    				// On Wi-Fi the same resume-or-load decision runs without a dialog.
    				PlayState state = mNetMusicAgent.getCurrentPlayState();
    				NetMusicInfo playingMusic=mNetMusicAgent.getCurrentMusic();
					if(playingMusic!=null && mGetMusic!=null && playingMusic.getSid()!=null&& playingMusic.getSid().equals(mGetMusic.getSid()) && state == PlayState.PAUSE){
						mNetMusicAgent.replay();
						dismisProgressDialog();
					}
					else{
    				if (mGetMusic != null) {
    					loadPlayUrl(mGetMusic);
    				}
					}
    			}
    		}
    		else {
    		// With the prompt switched off the same resume-or-load decision runs directly.
    		PlayState state = mNetMusicAgent.getCurrentPlayState();
			NetMusicInfo playingMusic=mNetMusicAgent.getCurrentMusic();
			if(playingMusic!=null && mGetMusic!=null && playingMusic.getSid()!=null&& playingMusic.getSid().equals(mGetMusic.getSid()) && state == PlayState.PAUSE){
				mNetMusicAgent.replay();
				dismisProgressDialog();
			}
			else{
				if (mGetMusic != null) {
					loadPlayUrl(mGetMusic);
				}
			}
    		}
        }

    };

    private View.OnClickListener mOnMusicReplayClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	mNetMusicAgent.replay();
        }

    };

    private View.OnClickListener mOnMusicPauseClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	mNetMusicAgent.pause();
        }

    };

    private View.OnClickListener mOnMusicPlayNextClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	showProgressDialog();
        	MusicController.WHERE_FROM_TAG=1;
        	musicController.playNext();
        	isPageSelected=false;
        	isScrolling=false;
        }

    };

    private View.OnClickListener mOnMusicDownloadClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
			// Same mobile-data gate as playback, guarding SingleMusicDownloadTip, which opens the
			// quality choice.
			String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
    		if ("1".equals(getInternaldata) && wifiTip) {
    			TelephonyMgr tel = new TelephonyMgr();
    			NetworkInfo info = tel.getActiveNetworkInfo(getActivity());
    			if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
    				DialogManager.showAlertDialog(getActivity(), ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil
    						.getString("network_type_download_tip"), new int[] {
    							ResourcesUtil.getString("network_type_download_tip_yes"), ResourcesUtil.getString("network_type_download_tip_no") }, new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    							switch (which) {
    							case DialogInterface.BUTTON_POSITIVE:
    								SingleMusicDownloadTip();
    								wifiTip = false;
    								break;
    							case DialogInterface.BUTTON_NEGATIVE:
    								break;
    							default:
    								break;
    							}
    						}
    					}, true, false);

    			} else {
    				SingleMusicDownloadTip();
                }
            } else {
            	SingleMusicDownloadTip();
            }
        }
    };
    private View.OnClickListener mOnMusicDownloadedClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
			DialogManager.showAlertDialog(getActivity(), "提示", "是否删除已有歌曲?", new String[] { "是", "否" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						if (mGetMusic != null) {
							// Before deleting, quality, price and format flags are copied from the
							// stored record into mGetMusic so the track keeps them after the
							// record is gone.
							DownloadTaskInfo info = DownloadManager.Default(getActivity()).queryDownloadTaskByDownloadId(mGetMusic.getSid());
							if (info != null && info.isSuccess())
	                        {
								MusicInfo mMusicInfo =DownloadedMusicManager.getMusicInfo(mGetMusic.getSid());
								 if(mMusicInfo!=null){
									 mGetMusic.setMusicQuality(mMusicInfo.getMusicQuality());
									 mGetMusic.setPrice(TextUtils.isEmpty(mMusicInfo.getMusicPrice())?0:Integer.parseInt(mMusicInfo.getMusicPrice()));
									 mGetMusic.setIsGaoQing(mMusicInfo.getIsGaoqing());
									 mGetMusic.setIsWuSun(mMusicInfo.getIsWusun());
								 }
								// Removes the task row and then the file at its destination, so
								// the next status check finds no task.
								DAOHelper.Default(getActivity()).deleteTaskInfo(info);
								FileUtil.deleteFileWithPath(info.dlDestination);
	                        }
							// Resets the ring to 0%; refreshDownloadStatus then shows the plain
							// download button because the task no longer exists.
							singleMusicDownloading.setProgressAndContent(0, "0%");
							refreshMusicInfo(mGetMusic);
							refreshDownloadStatus();
						}

						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					}
				}
			}, false, false);
        }
    };
    
    /**
     * Lyric scroller: every 10 ms it moves the offset by SpeedLrc while lyrics exist and the user
     * is not dragging them. The redraw is posted to mHandler because invalidate belongs on the
     * view's thread.
     */
    class MyRunable implements Runnable {
    	@Override
    	public void run() {
    		 while (isLoadingLrc) {
    			 try {
    				 Thread.sleep(10);
    				 if (mLyricView.isExistLrc()&&!mLyricView.isisScrolling()) {// 播放歌词
    					 mLyricView.setOffsetY(mLyricView.getOffsetY() - mLyricView.SpeedLrc());
    					 mHandler.post(mUpdateResults);
    				 }
    			 } catch (InterruptedException e) {
    				 e.printStackTrace();
    			 }
    		 }
    	}
    }

    Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			mLyricView.invalidate();
		}
	};
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflater, container and state are kept so onRefresh can rebuild the page later through
        // loadMusicInfo.
        mInflater = inflater;
        mContainer = container;
        mSavedInstanceState = savedInstanceState;
        isLoadingLrc = true;
        showProgressDialog();
        // The Action's data item supplies dataid, whereFrom, contentid, contentSetId, packageId
        // and index.
        Action action = (Action) getSerializable();
        item = (DataFieldUtil.Item) action.getData();
        mItem = item;
       
        fromMusicListData=item.getValue("dataid");
        
        whereFrom=item.getValue("whereFrom");
        
        contentId=item.getValue("contentid");
        
        // Null and empty values both become "", so later string use never sees null.
        if(item.getValue("contentSetId")!=null&&!TextUtils.isEmpty(item.getValue("contentSetId"))){
        	contentSetId=item.getValue("contentSetId");
        }
        else{
        	contentSetId="";
        }
       
        if(item.getValue("packageId")!=null&&!TextUtils.isEmpty(item.getValue("packageId"))){
        	packageId=item.getValue("packageId");
        }
        else{
        	packageId="";
        }
        
        // The controller is built with the page's packageId, which must be resolved first.
        musicController=new MusicController(getActivity(),packageId);
         
        MusicController.WHERE_FROM_TAG=1;
        // The list saved by the controller overrides the agent's list whenever it is non-empty.
        musicPagerLs=mNetMusicAgent.getMusicData();
        musicList=musicController.getMusicDataFromDataStore();
        if(musicList!=null&&musicList.size()>0){
        	musicPagerLs.clear();
        	musicPagerLs.addAll(musicList);
        }
         
         // Finding the requested track here lets loadMusicInfo start it straight from the list
         // without a server call.
         if(!TextUtils.isEmpty(contentId)&&musicPagerLs!=null){
        	 for(int i=0;i<musicPagerLs.size();i++){
        		 if(contentId.equals(musicPagerLs.get(i).getSid())){
        			 isOfMusicList=true;
        			 isOfMusicListPosition=i;
        			
        		 }
        	 }
         }
         if (musicPagerLs != null) {
				// The padded list must exist before initViews builds the adapter from it.
				musicPagerAdapterLs = changeViewPagerList(musicPagerLs);
			} 
         
		// The page inflates into this empty wrapper, so a refresh can clear and refill it without
		// replacing the fragment's root view.
		wrapper = new LinearLayout(getActivity());
		loadMusicInfo(inflater);
		return wrapper;
    }

    /**
     * 加载音乐信息
     */
    private void loadMusicInfo(LayoutInflater inflater) {
		wrapper.setGravity(Gravity.CENTER);
		// Play lists are stored per user: the phone number when logged in, otherwise the fixed key
		// "nouser".
		String userid="";
		if(LoginRegisterUtil.getUser() != null&&!TextUtils.isEmpty(LoginRegisterUtil.getUser().getMsisdn())){
			userid=LoginRegisterUtil.getUser().getMsisdn();
		}
		else{
			userid="nouser";
		}
		if(MusicPlayListManager.getMusicInfos(userid)!=null&&MusicPlayListManager.getMusicInfos(userid).size()>0){
			 musicPagerLs=MusicPlayListManager.getMusicInfos(userid);
		 }

		mView = inflater.inflate(ResourcesUtil.getLayout("layout_single_music"), wrapper, true);
		initViews(mView);    
	    initMusicLrc();
		// 判断是否有页面参数传入
		if (!TextUtils.isEmpty(fromMusicListData)&&!TextUtils.isEmpty(contentId)) {
			String index=item.getValue("index");
			// Non-digit index values fall back to 0, e.g. "3" selects the fourth entry of the
			// parsed list.
			mCurrentIndex=TextUtils.isDigitsOnly(index)?Integer.parseInt(index):0;
			loadDataFromJson(mCurrentIndex, fromMusicListData); // 解析数据
		} else if (TextUtils.isEmpty (contentId)) {
			// 无数据加载
			isNeedClosePlayer=false;
        	// With no content id the page just mirrors whatever the agent is already playing.
        	mGetMusic = mNetMusicAgent.getCurrentMusic();
        	initPlayingStatus();
        	refreshDownloadStatus(); 
        	setPlayMode();
            dismisProgressDialog();
        	if(mGetMusic!=null&&!TextUtils.isEmpty(mGetMusic.getMusicLrc())){
        		mLyricView.analyticalLrc(mGetMusic.getMusicLrc());
        	}
		} else {
			// 判断歌曲是否已下载
			DAOHelper mDAOHelper = DAOHelper.Default(getActivity());
			DownloadTaskInfo mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(contentId);
			// A finished download is rebuilt from its task record: dlObligate_1 holds the image,
			// dlDescription the artist and dlTitle the name.
			if(mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()){
				isNeedClosePlayer=false;
				mGetMusic=new NetMusicInfo();
				mGetMusic.setUrl(mDownloadTaskInfo.dlUri);
				mGetMusic.setSid(mDownloadTaskInfo.dlDownloadId);
				mGetMusic.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
				mGetMusic.setImage(mDownloadTaskInfo.dlObligate_1);
				mGetMusic.setArtistName(mDownloadTaskInfo.dlDescription);
				mGetMusic.setName(mDownloadTaskInfo.dlTitle);
				MusicInfo mMusicInfo =DownloadedMusicManager.getMusicInfo(contentId);
				if(mMusicInfo!=null&&!TextUtils.isEmpty(mMusicInfo.getMusicLrc())){
					mGetMusic.setMusicLrc(mMusicInfo.getMusicLrc());
					mGetMusic.setMusicQuality(mMusicInfo.getMusicQuality());
             		mGetMusic.setPrice(TextUtils.isEmpty(mMusicInfo.getMusicPrice())?0:Integer.parseInt(mMusicInfo.getMusicPrice()));
             		mGetMusic.setIsGaoQing(mMusicInfo.getIsGaoqing());
             		mGetMusic.setIsWuSun(mMusicInfo.getIsWusun());
             		mLyricView.analyticalLrc(mMusicInfo.getMusicLrc());
                }
				musicPagerLs=mNetMusicAgent.getMusicData();
			    boolean isNeedAddToList=true;
			    // Checks by sid whether the track is already in the list; if not, the stored list
			    // is reloaded, the track appended and the result saved.
			    for(int i=0;i<musicPagerLs.size();i++){
			    	if(musicPagerLs.get(i).getSid().equals(mGetMusic.getSid())){
			    		isNeedAddToList=false;
			    	}
			    }
			    if(isNeedAddToList){
			    	musicPagerLs= musicController.getMusicDataFromDataStore();
				    musicPagerLs.add(mGetMusic);
				    musicController.saveMusicToDatastore();
			    }
			    musicPagerAdapterLs = changeViewPagerList(musicPagerLs);
			    musicPageAdapter = new MusicPageAdapter(getActivity(), musicPagerAdapterLs);
				viewpager_music_show.setAdapter(musicPageAdapter);
			    musicPageAdapter.notifyDataSetChanged();
			
			    refreshMusicInfo(mGetMusic);
			    // The agent is pointed at the downloaded track, but it plays at once only when
			    // opened from the download manager's OperateClickListener.
			    mNetMusicAgent.setCurrentMusic(mGetMusic); 
			    if (!TextUtils.isEmpty(whereFrom)) {
			    	if(whereFrom.equals(OperateClickListener.class.getSimpleName())){
			    		mNetMusicAgent.playSingle(mGetMusic);
			    	}
				}
			
			    initPlayingStatus();
			    refreshDownloadStatus();
			    setPlayMode();
			    dismisProgressDialog();
			}
			
			else if (mNetMusicAgent.getCurrentMusic() != null&&!TextUtils.isEmpty(mNetMusicAgent.getCurrentMusic().getPath()) && !TextUtils.isEmpty(whereFrom)) {
				//当前有正在播放的音乐，直接获取播放中的数据
				isNeedClosePlayer=false;
	        	mGetMusic = mNetMusicAgent.getCurrentMusic();
	        	initPlayingStatus();
	        	refreshDownloadStatus();
	        	setPlayMode();
	            dismisProgressDialog();
	        	if(mGetMusic!=null&&!TextUtils.isEmpty(mGetMusic.getMusicLrc())){
	        		mLyricView.analyticalLrc(mGetMusic.getMusicLrc());
	        		isSave = mGetMusic.getIsSave();
	        		if("1".equals(mGetMusic.getIsSave())){
	        			mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected"));
	        		}
	        		else if("2".equals(mGetMusic.getIsSave())){
	        			mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected"));
	        		}
	        	}
			}
			else if (TextUtils.isEmpty (whereFrom)) {
				//如果正在播放该歌曲则刷新UI
				if (mNetMusicAgent.getCurrentMusic () != null && mNetMusicAgent.getCurrentMusic ().getSid () != null && mNetMusicAgent.getCurrentMusic ().getSid ().equals (contentId)) {
					isNeedClosePlayer=false;
					mGetMusic = mNetMusicAgent.getCurrentMusic ();
					initPlayingStatus ();
					refreshDownloadStatus ();
					setPlayMode ();
					dismisProgressDialog ();
					if (mGetMusic != null && !TextUtils.isEmpty (mGetMusic.getMusicLrc ())) {
						mLyricView.analyticalLrc (mGetMusic.getMusicLrc ());
					}
				}
				else if(isOfMusicList){
					
					isNeedClosePlayer=false;
					// The track is in the list, so the controller starts it from there without a
					// detail request.
					musicController.startPlayMusicOfData(musicPagerLs.get(isOfMusicListPosition));
					mGetMusic=musicPagerLs.get(isOfMusicListPosition);
				    dismisProgressDialog();
				}
				else{
					// Otherwise details are fetched from the server with isPlay true, which
					// requests a play URL once they arrive; the current track is stopped
					// meanwhile.
					wrapper.addView(createLoadingView());
					isNeedClosePlayer=false;
					loadData(contentId,true);
					if (mNetMusicAgent != null && mNetMusicAgent.getCurrentMusic() != null) {
				        mNetMusicAgent.stop();
				    }
				}
			}
		}
		
	    
       
		// Runs after initViews and replaces the back, download-manager and share handlers set
		// there for the same view ids.
		handleActionBarEvent(mView);
	}

    
    private Thread mLrcThread;

    private void initMusicLrc() {
    	//歌词刷新
    	if (mLrcThread == null || !mLrcThread.isAlive()) {
	     mLrcThread = new Thread(new MyRunable());
	     mLrcThread.start();
    	}
	}

	/**
     * 加载进度条
     */
    private Dialog mProgressDialog = null;
    
    @SuppressLint("NewApi")
	private void showProgressDialog() {
		try {
			// The dialog is created once and then re-shown. Any exception, for example when no
			// activity is attached, is ignored.
			if (mProgressDialog == null) {
				mProgressDialog =DialogManager.showProgressDialog(getActivity(), "提示", "正在加载...", null, null, true, true);
			} 
			else if (!mProgressDialog.isShowing()&&getActivity()!=null) {
				mProgressDialog.show();
			}
		} catch (Exception e) {

		}
	}

    @SuppressLint("NewApi")
	private void dismisProgressDialog() {
		// Dismisses only while attached and showing, so repeated calls from several callbacks are
		// harmless.
		if (mProgressDialog != null && mProgressDialog.isShowing ()&&getActivity()!=null) {
			mProgressDialog.dismiss ();
		}
	}


	/**
     * 重写actionBarEvent事件
     */
    private void handleActionBarEvent(View container){
    	ImageView back = (ImageView) container.findViewById(ResourcesUtil.getId("genericBtnBack"));
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Finishes before closing the player; closeMusicPlay still stops playback only if
                // isNeedClosePlayer allows.
                getActivity().finish();
                closeMusicPlay();
            }
        });
    	Button download = (Button) container.findViewById(ResourcesUtil.getId("genericBtnDownManager"));
    	 download.setOnClickListener(new View.OnClickListener(){
             @Override
             public void onClick(View v) {
            	 // Opens the download manager as a new GenericActivity whose action type is
            	 // "DownloadManager", with search, share and download buttons off.
            	 Action action = new Action();
            	 action.setType("DownloadManager");
            	 Intent intent = new Intent();
            	 intent.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("title_download_manager"));
            	 intent.putExtra("EXTRA_ACTION", action);
            	 intent.putExtra("EXTRA_ACTION_SEARCH", false);
            	 intent.putExtra("EXTRA_ACTION_SHARE", false);
            	 intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
            	 intent.setClass(getActivity(), GenericActivity.class);
            	 startActivity(intent);
            	 getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
             }
         });
    	Button share = (Button) container.findViewById(ResourcesUtil.getId("genericBtnShare"));
    	share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	if (mGetMusic != null) {
                	String shareText = Share.createShareText(mGetMusic.getSid(), packageId, "20");
                	MyShare myShare = new MyShare(getActivity(), mGetMusic.getName(), "", "", shareText, "music");
            		myShare.show(v);
                }
                else {
                	ToastManager.showShort(getActivity(), "无法分享当前音乐");
                }
            }
        });
    }

	/**
	 * 加载播放链接
	 */
	private void loadPlayUrl(final NetMusicInfo info) {
		// The static package id used by the URL loader comes from the track when it has one,
		// otherwise from this page.
		if(info.getPkgid()!=null){
			ExtraPackageInfo.packageId=info.getPkgid();
		}
		else{
			ExtraPackageInfo.packageId=packageId;
		}
		// The loader is keyed by the track id on the activity's loader manager, so a repeat
		// request for the same track replaces the earlier one. musicUsingType "0" asks for a play
		// URL.
		getActivity().getSupportLoaderManager().restartLoader(info.getId(), null, new BaseLoaderCallbacks<UrlDetailInfo>() {
			@Override
			public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(int id, Bundle args) {
				UrlDetailLoader urlDetailLoader=new UrlDetailLoader(getActivity(), info.getSid(), "20","",contentSetId);
				urlDetailLoader.addtData("musicUsingType", "0");
				return urlDetailLoader;
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<UrlDetailInfo>> loader, Exception exception, boolean fromCache) {
				dismisProgressDialog();
				if (exception != null) {
					// Failures are cast to UrlLoadException, so this loader is expected to fail
					// only with that type. Checks run in order: package order, per-item order,
					// login, then a toast and the next track.
					UrlDetailLoader.UrlLoadException urlLoadException = (UrlDetailLoader.UrlLoadException) exception;
					if (urlLoadException.needPackageOrder()) {
						loadCheckSubscribe();
					} else if (urlLoadException.needDianboOrder(mTransInfoList)) {
						mTransInfoList = urlLoadException.getTransInfoLists();
						// A single TransInfo sets a price by subType, and the dialog below is
						// given bookPrice.
						if (mTransInfoList.size() == 1) {
							if(mTransInfoList.get(0).getSubType().equals("0")){
								chapterPrice = mTransInfoList.get(0).getPrice();
							}
							else if(mTransInfoList.get(0).getSubType().equals("1")){
								bookPrice = mTransInfoList.get(0).getPrice();
							}
						}
						SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(getActivity(), mTransInfoList, tid, mGetMusic.getCpId());
						mSingleOrderDialog.create(getActivity(), 2, "20", contentId, "", bookPrice + "", info.getName(), "", "", "", new SingleOrderDialog.SingleBookCallback() {
							@Override
							public void onSingleBookResult(String[] result) {
								// The order dialog's first result element is the play URL, which
								// is played at once.
								info.setUrl(result[0]);
								mNetMusicAgent.playSingle(info);
								refreshDownloadStatus();
							}
						});
					} else if (urlLoadException.needLogin()) {
						LoginRegisterUtil.checkLogin(getActivity());
					} else {
						ToastManager.showShort(getActivity(), "播放链接获取失败！");
						musicController.playNext();
					}
				} else {
					ToastManager.showShort(getActivity(), "播放链接获取失败！");
					musicController.playNext();
				}
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<UrlDetailInfo>> loader, UrlDetailInfo detailInfo, boolean fromCache) {
				// A positive count in getDrowChange opens a MiguDayDialog for getDayUrl before
				// playback.
				if(detailInfo !=null && !TextUtils.isEmpty(detailInfo.getDrowChange()) && !TextUtils.isEmpty(detailInfo.getDayUrl())){
					int times=Integer.parseInt(detailInfo.getDrowChange());
					if(times>0){
						MiguDayDialog dialog=new MiguDayDialog(getActivity(),detailInfo.getDayUrl());
						dialog.create();
					}
				}
				// Only the first URL is used, for both url and path. Lyrics are stored and parsed
				// before playSingle so the lyric view is ready when play begins.
				if(detailInfo !=null && detailInfo.getListUrl().size()>0){
					  List<String> urls=detailInfo.getListUrl();
					  String url=urls.get(0);
	            	  info.setUrl(url);
	            	  info.setPath(url);
	            	  
	            	  info.setMusicLrc(detailInfo.getMusicLrc());
	            	  mLyricView.analyticalLrc(detailInfo.getMusicLrc());
	            	  
					  mNetMusicAgent.playSingle(info);
					  // From here on, leaving the page does not stop this track.
					  isNeedClosePlayer=false;
					  refreshDownloadStatus();
				}
				else{
					dismisProgressDialog();
					// No URL came back, so the dialog closes and the controller moves on to the
					// next track.
					musicController.playNext();
				}
			}
		});
	}

	/**
	 * 加载下载链接
	 */
	private void loadDownloadUrl(final NetMusicInfo info,final String type) {
		// Same loader key as loadPlayUrl, so a download request replaces a pending play request
		// for the same track. musicUsingType "1" plus the chosen musicType select a download URL.
		showProgressDialog();
		getActivity().getSupportLoaderManager().restartLoader(info.getId(), null, new BaseLoaderCallbacks<UrlDetailInfo>() {
			@Override
			public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(int id, Bundle args) {
				UrlDetailLoader urlDetailLoader=new UrlDetailLoader(getActivity(), info.getSid(), "20","",contentSetId);
				urlDetailLoader.addtData("musicUsingType", "1");
				urlDetailLoader.addtData("musicType",type);
				return urlDetailLoader;
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<UrlDetailInfo>> loader, Exception exception, boolean fromCache) {
				dismisProgressDialog();
				if (exception != null) {
					UrlDetailLoader.UrlLoadException urlLoadException = (UrlDetailLoader.UrlLoadException) exception;
					// Unlike playback, the per-item order is checked before the package order. The
					// tid and transId from a single TransInfo are kept.
					if (urlLoadException.needDianboOrder(mTransInfoList)) {
						tid=urlLoadException.getTid();
						mTransInfoList = urlLoadException.getTransInfoLists();
						if (mTransInfoList.size() == 1) {
							if(mTransInfoList.get(0).getSubType().equals("0")){
								transId=mTransInfoList.get(0).getTransId();
								chapterPrice = mTransInfoList.get(0).getPrice();
							}
							else if(mTransInfoList.get(0).getSubType().equals("1")){
								transId=mTransInfoList.get(0).getTransId();
								bookPrice = mTransInfoList.get(0).getPrice();
							}
						}
						
						SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(getActivity(), mTransInfoList, tid, mGetMusic.getCpId());
						mSingleOrderDialog.create(getActivity(), 2, "20", contentId, "", chapterPrice + "", info.getName(), "", "", type, new SingleOrderDialog.SingleBookCallback() {
							@Override
							public void onSingleBookResult(String[] result) {
								// After ordering, the returned URL starts a download with the same
								// request fields as the success path.
								String url = result[0];
								info.setUrl(url);
								info.setPath(url);
								 Request req = new Request();
	          					 // The download id is the track sid, which refreshDownloadStatus
	          					 // later uses to find the task; the content id is the page's.
	          					 req.rqContentId = contentId;
	          					 req.rqDownloadId = info.getSid();
	          					 req.rqIcon = info.getImage();
	          					 req.rqMiniType = "mime_type_audio";
	          					 req.rqTitle = info.getName();
	          					 req.rqUrl = info.getUrl();
	          					 req.rqDescription = info.getArtistName();
	          					 DownloadManager.Default(getActivity()).start(req, mDownloadListener);
							}
						});
					} else if (urlLoadException.needPackageOrder()) {
						loadCheckSubscribe();
					} else if (urlLoadException.needLogin()) {
						LoginRegisterUtil.checkLogin(getActivity());
					} else {
						ToastManager.showShort(getActivity(), ResourcesUtil.getString("download_geturl_error"));
					}
				} else {
					ToastManager.showShort(getActivity(), ResourcesUtil.getString("download_geturl_error"));
				}
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<UrlDetailInfo>> loader, final UrlDetailInfo detailInfo, boolean fromCache) {
				dismisProgressDialog();
				// The download log is sent before the URL is checked.
				sendDownloadLog();
				if (detailInfo != null && detailInfo.getListUrl().size()> 0) {
					mGetMusic = info;
					String url = detailInfo.getListUrl().get(0);
					 mGetMusic.setUrl(url);
					 Request req = new Request();
					 req.rqContentId = contentId;
					 req.rqDownloadId = mGetMusic.getSid();
					 req.rqIcon = mGetMusic.getImage();
					 req.rqMiniType = "mime_type_audio";
					 req.rqTitle = mGetMusic.getName();
					 req.rqUrl = mGetMusic.getUrl();
					 req.rqDescription = mGetMusic.getArtistName();
					 DownloadManager.Default(getActivity()).start(req, mDownloadListener);
					//保存下载歌曲的详细信息
					new Thread(new Runnable() {
						@Override
						public void run() {
							MusicInfo mMusicInfo=new MusicInfo();
							mMusicInfo.setMusicId(mGetMusic.getSid());
							mMusicInfo.setMusicName(mGetMusic.getName());
							mMusicInfo.setMusicSinger(mGetMusic.getArtistName());
							mMusicInfo.setMusicImgUrl(mGetMusic.getImage());
							mMusicInfo.setMusicUrl("");
							mMusicInfo.setMusicLrc(detailInfo.getMusicLrc());
							mMusicInfo.setMusicQuality(mGetMusic.getMusicQuality());
							mMusicInfo.setIsGaoqing(mGetMusic.getIsGaoQing());
							mMusicInfo.setIsWusun(mGetMusic.getIsWuSun());
							mMusicInfo.setMusicPrice(mGetMusic.getPrice()+"");
							DownloadedMusicManager.insertMusicInfo(mMusicInfo);
						}
					}).start();
				  }
				else {
					ToastManager.showShort(getActivity(), ResourcesUtil.getString("download_geturl_error"));
				}
			}
		});
	}
	
	/**
	 * 上报下载日志
	 */
	private void sendDownloadLog(){
		// Fixed event codes plus the page's contentId, uploaded with no callback.
		Map<String, String> map = new HashMap<String, String>();
		map.put("event", "10");
		map.put("eventType", "2");
		map.put("pageId", "104");
		map.put("pageType", "2");
		map.put("objectId", "07");
		map.put("object", contentId);
		CatchLog.uploadLogInfo(getActivity(), map, null);
	}
	
	/**
     * 解析传入的json数据加载歌曲列表
     */
	private void loadDataFromJson(final int index, final String data) {
		ExtraPackageInfo.packageId=packageId;
        // Keyed by index on the activity's loader manager; the loader parses the passed-in data
        // string into tracks.
        getActivity().getSupportLoaderManager().restartLoader(index, null,
                new BaseLoaderCallbacks<List<NetMusicInfo>>() {

                    @Override
                    public Loader<LoaderResult<List<NetMusicInfo>>> onCreateLoader(int id, Bundle args) {
                        return new SingleMusicDetailMusicListLoader(getActivity(), data);
                    }

                    @Override
                    protected void onLoadFailure(Loader<LoaderResult<List<NetMusicInfo>>> loader, Exception exception, boolean fromCache) {
                    	dismisProgressDialog();
        				wrapper.removeAllViews();
        				wrapper.addView(createFailedView());
                    }

                    @Override
                    protected void onLoadSuccess(Loader<LoaderResult<List<NetMusicInfo>>> loader, List<NetMusicInfo> list, boolean fromCache) {
                        if (list != null && !list.isEmpty()) {
                        	// The index must lie inside the parsed list; that entry becomes the
                        	// track the page focuses on.
                        	NetMusicInfo m=list.get(index);
                        	// The parsed list replaces the agent's data and the agent is
                        	// re-initialised before any track is chosen.
                        	mNetMusicAgent.setMusicData(list);
                        	mNetMusicAgent.init();
                        	DAOHelper mDAOHelper = DAOHelper.Default(getActivity());
                        	DownloadTaskInfo mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(contentId);
                			// A finished download is adopted with its local path and no network
                			// call; otherwise details are fetched without starting playback.
                			if(mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()){
    							mGetMusic=m;
                            	mGetMusic.setDownloadedMusicLocalPath(mDownloadTaskInfo.dlDestination);
                            	refreshMusicInfo(mGetMusic);
                            	mNetMusicAgent.setCurrentMusic(mGetMusic); 
                            	initPlayingStatus();
                            	refreshDownloadStatus();
                            	setPlayMode();
                                dismisProgressDialog();	
                    		}
                			else {
                				loadData(m.getSid(),false);
							}
                        }
                        else {
                        	dismisProgressDialog();
            				wrapper.removeAllViews();
            				wrapper.addView(createFailedView());
						}
                    }
                });
    }
	
	
	/**
     * 加载单曲数据
     * @param contentId
     */
    private void loadData(final String contentId,final boolean isPlay) {
    	ExtraPackageInfo.packageId=packageId;
        // Uses the fragment's loader manager with id 0, so a new lookup replaces a pending one.
        getLoaderManager().restartLoader(0, null,new BaseLoaderCallbacks<NetMusicInfo>() {

                    @Override
                    public Loader<LoaderResult<NetMusicInfo>> onCreateLoader(int arg0,Bundle arg1) {
                        return new SingleMusicDetailLoader(getActivity(), contentId);
                    }

                    @Override
                    protected void onLoadFailure(Loader<LoaderResult<NetMusicInfo>> loader, Exception e, boolean fromCache) {
                    	dismisProgressDialog();
                    	// Only the jump exception with jumpToMiguQu set opens a web-content page
                    	// for its URL. Every failure, jump or not, then finishes the host
                    	// activity.
                    	if(e!=null&&e instanceof SingleMusicDetailLoader.Jump2MiguQuLoadException){
                    		SingleMusicDetailLoader.Jump2MiguQuLoadException urlLoadException=(SingleMusicDetailLoader.Jump2MiguQuLoadException) e;
                        	if(urlLoadException.jumpToMiguQu()){
                        		jumpAspirecnUrl=urlLoadException.getJumpAspirecnUrl();
                        		Action action = new Action();
                        		pushItem=new DataFieldUtil.Item();
                        		pushItem.put("url", jumpAspirecnUrl);
                        		pushItem.put("localAction", "{showtitle:1}");
                        		action.setType("custom_web_content");
                        		action.setData(pushItem);
                        		FragmentFactory.startFragment(getActivity(),action, "");
                        	}
                        }
                    	getActivity().finish();
                    }

                    @Override
                    protected void onLoadSuccess(Loader<LoaderResult<NetMusicInfo>> loader, NetMusicInfo musicInfo, boolean fromCache) {
                        if(musicInfo==null)
                        {
                        	dismisProgressDialog();
            				wrapper.removeAllViews();
            				wrapper.addView(createFailedView());
                        }
                        else
                        {
                        	// Member level, status and package are kept in mUserPackageInfo, which
                        	// showMemberException passes to the upgrade dialog.
                        	mMemberLevel = musicInfo.getLevel();
            				mMemberStatus = musicInfo.getStatus();
            				mMemberPkgId = musicInfo.getMemberPkgId();
            				mMemberPkgName=musicInfo.getMemberPkgName();
            				cpId = musicInfo.getCpId();
                        	mUserPackageInfo = new MemberPackageInfo();
            				mUserPackageInfo.setPackageLevel(mMemberLevel);
            				mUserPackageInfo.setPackageStatus(mMemberStatus);
            				mUserPackageInfo.setPackageId(mMemberPkgId);
            				mUserPackageInfo.setPackageName(mMemberPkgName);
                        	mGetMusic = musicInfo;
                        	// The track is stamped with this page's cpId, packageId and
                        	// contentSetId before it becomes the agent's current music.
                        	mGetMusic.setCpId(cpId);
                        	mGetMusic.setPkgid(packageId);
                        	mGetMusic.setContentSetId(contentSetId);
                        	mNetMusicAgent.setCurrentMusic(mGetMusic);
                        	isSave=musicInfo.getIsSave();
                        	musicPagerLs=mNetMusicAgent.getMusicData();
                        	boolean isNeedAddToList=true;
                    	    // The sid check avoids adding a duplicate; a new track is appended to
                    	    // the stored list and saved.
                    	    for(int i=0;i<musicPagerLs.size();i++){
   			    	            if(musicPagerLs.get(i).getSid().equals(musicInfo.getSid())){
   			    		             isNeedAddToList=false;          //判断序列中是否有该歌曲
   			    	            }
   			                }
                    	    if(isNeedAddToList){
                    	    	musicList= musicController.getMusicDataFromDataStore();
                    	    	if(musicList!=null&&musicList.size()>0){
                    	    		musicPagerLs.clear();
                    	    		musicPagerLs.addAll(musicList);
                    	    	}
                    	    	musicPagerLs.add(musicInfo);
                    	    	musicController.saveMusicToDatastore();
							}
                    	    musicPagerAdapterLs = changeViewPagerList(musicPagerLs);
                    	    musicPageAdapter = new MusicPageAdapter(getActivity(), musicPagerAdapterLs);
                			viewpager_music_show.setAdapter(musicPageAdapter);
                    	    musicPageAdapter.notifyDataSetChanged();
                    	    isNeedClosePlayer=false;
			    		    refreshMusicInfo(musicInfo);
			    		    // Plays at once only when the detail already has a path; with isPlay
			    		    // true a play URL is still requested below.
			    		    if(!TextUtils.isEmpty(musicInfo.getPath())){
			    		    	mNetMusicAgent.playSingle(musicInfo);
			    		    	mLyricView.analyticalLrc(musicInfo.getMusicLrc());
			    		    }
			    		    
                    	    initPlayingStatus();
                    	    refreshDownloadStatus();
                    	    // A member package replaces the static package id unless the id is
                    	    // empty or the status is "2".
                    	    if(mMemberPkgId!=null&&!TextUtils.isEmpty(mMemberPkgId)&&!"2".equals(mMemberStatus)){
                    	    	ExtraPackageInfo.packageId=mMemberPkgId;
                    	    }
                    	    setPlayMode();
                    	    if(isPlay){
                    	    	loadPlayUrl(mGetMusic);
                    	    }
                    	    else{
                    	    	dismisProgressDialog();
                    	    }
                    	}
                    }
                });
    }
    
    private void showMemberLogo(){
    	// The member badge appears only for a logged-in user with a non-empty interest icon URL.
    	if (LoginRegisterUtil.getUser()!=null) {
    		String interestIcon = LoginRegisterUtil.getUser().getInterestIcon();
    		if (!TextUtils.isEmpty(interestIcon)) {
    			singleMusicMemberLogo.setVisibility(View.VISIBLE);
    			ImageLoaderUtil.getInstance().loadImage(interestIcon, singleMusicMemberLogo);
    		}
    	}
    }
    /**
     * 根据当前播放状态初始化播放、暂停状态
     */
    private void initPlayingStatus() {
    	NetMusicInfo music = mNetMusicAgent.getCurrentMusic();
    	String currentSoundId = "";
    	if (music == null) {
    		currentSoundId = "";
    	}
    	else {
    		currentSoundId = music.getSid();
    	}
    	// Syncs the buttons only when the agent's current sid equals mGetMusic's. PLAY maps to
    	// PLAY_PLAY, PAUSE to PLAY_PAUSE and PREPARE to PLAY_REPLAY, while STOP leaves the buttons
    	// as they are.
    	if (mGetMusic != null && mGetMusic.getSid() != null && currentSoundId != null && currentSoundId.equals(mGetMusic.getSid())) {
    		PlayState state = mNetMusicAgent.getCurrentPlayState();
    		if (state == PlayState.PLAY) {// 继续播放或者播放中
    			mHandler.sendEmptyMessage(PLAY_PLAY);
    		} 
    		else if (state == PlayState.PAUSE) {// 暂停
    			mHandler.sendEmptyMessage(PLAY_PAUSE);
    		} 
    		else if (state == PlayState.PREPARE) {// 准备
    			mHandler.sendEmptyMessage(PLAY_REPLAY);
    		} 
    		else if (state == PlayState.STOP) {// 停止
    		}
    	}
    }

    /**
     * 刷新下载状态
     */
    private void refreshDownloadStatus() {
    	// Maps the task found by the sid to a display state, e.g. a running task gives
    	// SHOW_DOWNLOADING. A task matching none of the checks keeps SHOW_DOWNLOAD.
    	int type = SHOW_DOWNLOAD;
    	DownloadTaskInfo info ;
    	if (mGetMusic != null) {
    		info = DownloadManager.Default(getActivity()).queryDownloadTaskByDownloadId(mGetMusic.getSid());
    		if (info != null) {
    			if (info.isSuccess()) {
    				type = SHOW_DOWNLOADED;// 下载完成
    			} else if (info.isRunning()) {
    				type = SHOW_DOWNLOADING;// 下载中
    			} else if (info.isError() || info.isInsufficientMemory() || info.isPause()) {
    				type = SHOW_DOWNLOAD_PAUSE;// 停止下载
    			}
    		}
    		else{
    			type = SHOW_DOWNLOAD;// 下载
    		}
    	}
    	else {
    		// With no track an empty task is passed, but showDownloadStatus returns early when
    		// mGetMusic is null.
    		info = new DownloadTaskInfo();
    		type = SHOW_DOWNLOAD;// 下载
		}
    	showDownloadStatus(type,info);
    }

    /**
	 * 修改播放模式
	 */
	private void changePlayMode() {
		// Cycles LOOP to SEQUENCE to RANDOM to SINGLE_LOOP and back to LOOP, then redraws the icon
		// from the new mode.
		PlayMode mode = mNetMusicAgent.getPlayMode();
		switch (mode) {
		case PLAY_MODE_LOOP:
			ToastManager.showShort(getActivity(), "列表循环");
			mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_SEQUENCE);
			break;
		case PLAY_MODE_RANDOM:
			ToastManager.showShort(getActivity(), "单曲循环");
			mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_SINGLE_LOOP);
			break;
		case PLAY_MODE_SEQUENCE:
			ToastManager.showShort(getActivity(), "随机播放");
			mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_RANDOM);
			break;
		case PLAY_MODE_SINGLE_LOOP:
			ToastManager.showShort(getActivity(), "顺序播放");
			mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_LOOP);
			break;
		}
		setPlayMode();
	}

	/**
	 * 设置播放模式
	 */
	private void setPlayMode() {
		// Icon only; the mode itself lives in the agent.
		PlayMode mode = mNetMusicAgent.getPlayMode();
		switch (mode) {
		case PLAY_MODE_LOOP:
			singleMusicLooperPlay.setImageResource(ResourcesUtil.getDrawableId("playmode_loop"));
			break;
		case PLAY_MODE_RANDOM:
			singleMusicLooperPlay.setImageResource(ResourcesUtil.getDrawableId("playmode_random"));
			break;
		case PLAY_MODE_SEQUENCE:
			singleMusicLooperPlay.setImageResource(ResourcesUtil.getDrawableId("playmode_seqence"));
			break;
		case PLAY_MODE_SINGLE_LOOP:
			singleMusicLooperPlay.setImageResource(ResourcesUtil.getDrawableId("playmode_single_loop"));
			break;
		}

	}

	public void SingleMusicDownloadTip() {
		OpenSetting openSetting = ((EmagApplication) getActivity().getApplication()).getOpenSettings();
		// Downloads go into a "music" folder under the configured directory. mkdir creates only
		// that last level, and the storage path is set before any request.
		mDownloadDir = new File(openSetting.getDownloadDir() + "/music");
		if (!mDownloadDir.exists()) {
			mDownloadDir.mkdir();
		}
		DownloadManager.Default(getActivity()).setStoragePath(mDownloadDir.getAbsolutePath());
		final NetMusicInfo music = mNetMusicAgent.getCurrentMusic();
		boolean ispkgid;
		if (TextUtils.isEmpty(packageId)) {
			ispkgid = false;
		} else {
			ispkgid = true;
		}
		// Prefers the page's track and falls back to the agent's current one. btnType "1"
		// downloads with the chosen quality; "2" starts the package order flow.
		if (mGetMusic != null) {
			MusicQualityChooseDialog.create(packageId, getActivity(), ispkgid, mMemberLevel, mGetMusic, new MusicQualityChooseDialog.OnQualityChooseListener() {
				@Override
				public void onQualityChoose(String type, String btnType) {
					OpenUtil.log(TAG, "onQualityChoose" + btnType);
					if ("1".equals(btnType)) {
						loadDownloadUrl(mGetMusic, type);
					} else if ("2".equals(btnType)) {
						getLoadTransId();
					}
				}
			});
		} else if (music != null) {
			MusicQualityChooseDialog.create(packageId, getActivity(), ispkgid, mMemberLevel, music, new MusicQualityChooseDialog.OnQualityChooseListener() {
				@Override
				public void onQualityChoose(String type, String btnType) {
					OpenUtil.log(TAG, "onQualityChoose" + btnType);
					if ("1".equals(btnType)) {
						loadDownloadUrl(music, type);
					} else if ("2".equals(btnType)) {
						getLoadTransId();
					}

				}
			});
		}
	}

	private void getLoadTransId() {
		// Integer.MAX_VALUE is also the key for loadPackageInfo, loadCheckSubscribe and
		// changeCollectionState, so starting one of these replaces a pending one.
		getLoaderManager().restartLoader(Integer.MAX_VALUE, null, new BaseLoaderCallbacks<Map<String, String>>() {

			@Override
			public Loader<LoaderResult<Map<String, String>>> onCreateLoader(int arg0, Bundle arg1) {
				return new getTransIdLoader(getActivity(),packageId);
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<Map<String, String>>> loader, Map<String, String> transIdInfo, boolean fromCache) {
				if (transIdInfo == null) {
					onLoadFailure(loader, null, fromCache);
				} else {
					mGetisSubscribed = transIdInfo.get("isSubscribe");
					// A subscribed answer empties the trans id, which leads to the else branch
					// below.
					if (mGetisSubscribed.equals("true")) {
						mGetTransid = "";
					} else {
						mGetTransid = transIdInfo.get("transId");
					}
					mGetTid = transIdInfo.get("tid");
					mGetPackageName = transIdInfo.get("packageName");
					mGetPackagePrice = transIdInfo.get("packagePrice");

					mCpId = transIdInfo.get("cpId");
					// An order entry is built only when both a trans id and a tid came back.
					if(!TextUtils.isEmpty(mGetTransid)&&!TextUtils.isEmpty(mGetTid)){
						mMemberInfoLs = new ArrayList<MemberPackageInfo>();
						MemberPackageInfo memberPackageInfo = new MemberPackageInfo();
						memberPackageInfo.setPackageId(packageId);
						memberPackageInfo.setTid(mGetTid);
						memberPackageInfo.setTransId(mGetTransid);
						memberPackageInfo.setPackagePrice(mGetPackagePrice);
						memberPackageInfo.setPackageName(mGetPackageName);
						memberPackageInfo.setCpId(mCpId);
						mMemberInfoLs.add(memberPackageInfo);
						if (mMemberInfoLs!=null) {
							ShowPackageOrderDiolag(mMemberInfoLs);
						}
					}
					else {
						Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<Map<String, String>>> loader, Exception exception, boolean fromCache) {
				if (exception != null && exception instanceof DataloaderException) {
					DataloaderException e = (DataloaderException) exception;
				}
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The name string passed to super identifies this listener to the download library. Every
	 * callback posts its view work to mHandler.
	 */
	private class DownloadListener extends MyDownloadListener {
        public long preBytes;
        public long preTime;
        
        public DownloadListener() {
			super("com.garvezo.openx.ui.fragment.SingleMusicDetailFragment.DownloadListener");
		}

		@Override
        public void onRunning() {
            // Zeroing the sample makes the first progress callback pass the 2-second check at
            // once.
            preTime = 0;
            preBytes = 0;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDownloadStatus(SHOW_DOWNLOADING, null);
                }
            });
        }

        @Override
        public void onPending() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showDownloadStatus(SHOW_DOWNLOADING, null);
				}
			});
        }

        @Override
        public void onProgress(final long currentBytes, final long totalBytes) {
        	// Copied into final locals so the posted runnable can use them.
        	final long cb = currentBytes;
        	final long tb = totalBytes;
        	mHandler.post(new Runnable() {
    			@Override
    			public void run() {
    				refreshDownloadProgress(cb, tb);
    			}
    		});
        }

        @Override
        public void onStop() {
            
        }

        @Override
        public void onError(int errorType) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A failed download shows the plain download button again so the user can
					// retry.
					showDownloadStatus(SHOW_DOWNLOAD, null);
				}
			});
        }

		@Override
		public void onFinish(String filePath) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showDownloadStatus(SHOW_DOWNLOADED, null);
				}
			});
         }
    }

    private void showDownloadStatus(int type,DownloadTaskInfo info) {
    	// Returns until the views exist and a track is set, so early callbacks do nothing.
    	if (singleMusicDownload == null || singleMusicDownloaded == null || singleMusicDownloading == null || mGetMusic == null) {
    		return;
        }
    	// All three controls are hidden first so exactly one is visible afterwards.
    	singleMusicDownload.setVisibility(View.GONE);
    	singleMusicDownloading.setVisibility(View.GONE);
    	singleMusicDownloaded.setVisibility(View.GONE);
    	switch (type) {
    	case SHOW_DOWNLOAD_PAUSE:// 显示暂停中状态
    		if(isAdded()){
    			singleMusicDownloading.setVisibility(View.VISIBLE);
    			Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(),ResourcesUtil.getDrawableId("single_music_download_stop"));  
    			// A paused or failed task shows its byte progress, e.g. 3 MB of 12 MB gives 25;
    			// this case relies on a non-null info, which only refreshDownloadStatus supplies.
    			int percent = info.dlTotalBytes != 0 ? (int)(info.dlCurrentBytes * 100 / info.dlTotalBytes) : 0;
    			singleMusicDownloading.setProgressAndImage(percent, bm);
    			singleMusicDownloading.setOnClickListener(mOnMusicDownloadClick);	
    		}
    		break;
    	case SHOW_DOWNLOADED:// 显示下载完成状态
    		singleMusicDownloaded.setVisibility(View.VISIBLE);
    		break;
    	case SHOW_DOWNLOADING:// 显示下载中状态
			singleMusicDownloading.setVisibility(View.VISIBLE);
			// Registers under the sid so progress keeps arriving after the page is re-entered
			// mid-download.
			DownloadManager.Default(getActivity()).addListener(mGetMusic.getSid(), mDownloadListener);
			break;
    	case SHOW_DOWNLOAD:// 显示下载状态
    		singleMusicDownload.setVisibility(View.VISIBLE);
    		singleMusicDownload.setOnClickListener(mOnMusicDownloadClick);
    		break;
    	default:
    		break;
    	}
    }
    private void refreshDownloadProgress(long current, long total) {
        long currentBytes = current;
        long totalBytes = total;
        // Percentage of bytes, e.g. 5,000,000 of 20,000,000 gives 25; a zero total shows 0.
        int progress = totalBytes != 0 ? (int)(100 * currentBytes / totalBytes) : 0;
        long cTime = System.currentTimeMillis() ;
        // Samples at most every 2 seconds: progress and speed are drawn and the sample moves
        // forward, and between samples nothing is redrawn.
        if (cTime - mDownloadListener.preTime > 2000) {
        	int speed = com.garvezo.openx.ui.fragment.downloadmanager.listener.DownloadListener.calculateSpeeds(currentBytes, mDownloadListener.preBytes, cTime, mDownloadListener.preTime) ;
        	singleMusicDownloading.setProgressAndContent(progress, String.valueOf(speed));
        	mDownloadListener.preBytes = currentBytes ;
        	mDownloadListener.preTime = cTime ;
        }
    }

    private void initViews(View container) {
    	// The agent listener is set before anything can trigger a playback callback.
    	mNetMusicAgent.setListener(mListener);
        singleMusicBg = (LinearLayout) container.findViewById(ResourcesUtil.getId("singleMusicBg"));
        singleMusicTitle = (TextView) container.findViewById(ResourcesUtil.getId("single_music_title"));
        singleMusicAuthor = (TextView) container.findViewById(ResourcesUtil.getId("single_music_author"));
        singleMusicShare = (Button) container.findViewById(ResourcesUtil.getId("genericBtnShare"));
        singleMusicDownloadManager = (Button) container.findViewById(ResourcesUtil.getId("genericBtnDownManager"));
        singleMusicMemberLogo = (ImageView) container.findViewById(ResourcesUtil.getId("genericBtnMember"));
        singleMusicPlayTime = (TextView) container.findViewById(ResourcesUtil.getId("single_music_play_time"));
        totalMusicPlayTime = (TextView) container.findViewById(ResourcesUtil.getId("single_music_totaltime"));
        singleMusicMenu = (ImageView) container.findViewById(ResourcesUtil.getId("single_music_menu"));
        
        singleMusicLooperPlay = (ImageView) container.findViewById(ResourcesUtil.getId("single_music_loop_play"));
        singleMusicPrePlay = (ImageView) container.findViewById(ResourcesUtil.getId("single_music_previous"));
        singleMusicNextPlay = (ImageView) container.findViewById(ResourcesUtil.getId("single_music_next"));
        singleMusicPlay = (ImageView) container.findViewById(ResourcesUtil.getId("single_music_play"));
        singleMusicDownload = (ImageView) container.findViewById(ResourcesUtil.getId("single_music_download"));
        singleMusicDownloading = (CircleNumberProgressBar) container.findViewById(ResourcesUtil.getId("single_music_downloading"));
        singleMusicDownloaded = (ImageView) container.findViewById(ResourcesUtil.getId("single_music_downloaded"));
        singleMusicDownloaded.setOnClickListener(mOnMusicDownloadedClick);
        
        singleMusicSeekBar = (SeekBar) container.findViewById(ResourcesUtil.getId("single_music_seekbar"));
        
        mCircleContent=(LinearLayout) mView.findViewById(ResourcesUtil.getId("single_music_circlecontent"));
		
		viewpager_music_show = (GenericViewPager) mView.findViewById(ResourcesUtil.getId("viewpager_music_show"));	
		
		// The adapter is attached only for a non-empty list; a single track shows page 0, and
		// otherwise the current track is searched among the interior pages.
		if (musicPagerLs != null&&musicPagerLs.size()!=0) {
			musicPageAdapter = new MusicPageAdapter(getActivity(),musicPagerAdapterLs);
			viewpager_music_show.setAdapter(musicPageAdapter);
			Message msg=Message.obtain();
			msg.what=PLAY_SONGSHEET;
			mHandler.sendMessage(msg);
		} 
		if(musicPagerAdapterLs.size()==1){
			viewpager_music_show.setCurrentItem(0, false);
		}
		else{
			for(int i=1;i<musicPagerAdapterLs.size()-1;i++){
				if(mNetMusicAgent.getCurrentMusic()!=null&&mNetMusicAgent.getCurrentMusic().getSid()!=null){
					if(mNetMusicAgent.getCurrentMusic().getSid().equals(musicPagerAdapterLs.get(i).getSid())){
						viewpager_music_show.setCurrentItem(i, false);
					}
				}
			}
		}
		viewpager_music_show.setOnPageChangeListener(musicPageChangeListener);
		
		mLyricView=(LyricView) mView.findViewById(ResourcesUtil.getId("single_music_lyricview"));
		// The lyric view gets mHandler, through which it can post messages such as PLAY_SEEKTO.
		mLyricView.setHandler(mHandler);

		single_music_seekto_layout=(LinearLayout) mView.findViewById(ResourcesUtil.getId("single_music_seekto_layout"));
		
		single_music_seekto=(Button) mView.findViewById(ResourcesUtil.getId("single_music_seekto"));
		single_music_seekto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLyricView.undateProgress();
			}
		});
		mCollection_iv = (ImageView) container.findViewById(ResourcesUtil.getId("collection_image"));
		mCollection_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!LoginRegisterUtil.hasLogin()) {
					LoginRegisterUtil.checkLogin(getActivity());
				} else {
					// Uses the current isSave: "1" requests type "2" with an empty service type,
					// and "2" requests type "1" with "20".
					if ("1".equals(isSave)) {// 取消收藏
						changeCollectionState("2","");
					} else if ("2".equals(isSave)) {// 加入收藏
						changeCollectionState("1","20");
					}
				}
			}
		});
		
		mLyricView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the lyrics returns to the cover and hides the seek-to bar.
				mCircleContent.setVisibility(View.VISIBLE);
				mLyricView.setVisibility(View.GONE);
				single_music_seekto_layout.setVisibility(View.GONE);
			}
		});
		
		
		ImageView back = (ImageView) container.findViewById(ResourcesUtil.getId("genericBtnBack"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMusicPlay();
                getActivity().finish();
				
			}
		});
		
		
		singleMusicMenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	// Result types from the song-sheet popup: "1" means the list changed, "2" the mode
            	// changed, "3" close, "4" only clears isScrolling.
            	SongSheetListPop songSheetListPop=new SongSheetListPop(getActivity(),"2");
        	    songSheetListPop.showPop(new SongSheetListPop.OnMenuDeleteListener() {	
        		@Override
        		public void onMenuDelete(String type) {
        			if("1".equals(type)){
        				
        				// The pager is rebuilt from the agent's current list. An emptied list
        				// closes the player and the page.
        				musicPagerLs=mNetMusicAgent.getMusicData();
        				if(changeViewPagerList(musicPagerLs)!=null){
        				   musicPagerAdapterLs=changeViewPagerList(musicPagerLs);
        				   musicPageAdapter = new MusicPageAdapter(getActivity(), musicPagerAdapterLs);
        				   viewpager_music_show.setAdapter(musicPageAdapter);
        				}
        				  
        				
        				isScrolling=false;
        				refreshMusicInfo(mNetMusicAgent.getCurrentMusic());
        				if(viewpager_music_show!=null&&viewpager_music_show.findViewWithTag(viewpager_music_show.getCurrentItem())!=null){
        				  viewpager_music_show.findViewWithTag(viewpager_music_show.getCurrentItem()).startAnimation(mRotate);
        				}
        				if(musicPagerLs==null||musicPagerLs.size()==0){
        					isNeedClosePlayer=true;
        					closeMusicPlay();

        					getActivity().finish();
        				}
        			}
        			else if("2".equals(type)){
        				setPlayMode();
        			}
        			else if("3".equals(type)){
        				isNeedClosePlayer=true;
        				closeMusicPlay();

        				getActivity().finish();
        			}
        			else if("4".equals(type)){
        				isScrolling=false;
        			}
        		}
        	   });
           }
         });
		
		singleMusicShare.setOnClickListener(mOnMusicShareClick);
		singleMusicDownloadManager.setOnClickListener(mOnMusicDownloadManagerClick);
		singleMusicLooperPlay.setOnClickListener(mOnMusicLoopPlayClick);
		singleMusicPrePlay.setOnClickListener(mOnMusicPlayPreClick);
		singleMusicPlay.setOnClickListener(mOnMusicPlayClick);
		singleMusicNextPlay.setOnClickListener(mOnMusicPlayNextClick);
		singleMusicDownload.setOnClickListener(mOnMusicDownloadClick);
		singleMusicSeekBar.setOnSeekBarChangeListener(mOnMusicSeekListener);
		singleMusicSeekBar.setIndeterminate(false);
        singleMusicSeekBar.setProgress(0);
        // Looked up in the host activity's layout, not the fragment's.
        final View shareButton = getActivity().findViewById(ResourcesUtil.getId("share"));
        shareButton.setOnClickListener(mOnMusicShareClick);
        showMemberLogo();
        
	}
  private ImageView getImageView(String url){
    	
    	CircleImageView circleImageView=new CircleImageView(getActivity());
    	
    	ImageLoader.getInstance().displayImage(url, circleImageView);
    	
    	return circleImageView;
    }



	/**
	 * The track this page shows and acts on. Swipes, loaders and start callbacks replace it, so it
	 * can briefly differ from the agent's current track.
	 */
	private NetMusicInfo mGetMusic;
	/**
	 * Set from the "index" value when a list is passed in; -1 until then.
	 */
	private int mCurrentIndex = -1;
	private DataFieldUtil.Item mItem;

    @Override
    public void onStop() {
        super.onStop();
    }

	@Override
	public boolean isNeedHandleKeyEvent() {
		return true;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning false leaves the key for the host to handle after the player is possibly
    	// closed.
    	closeMusicPlay();
        return false;
    }

    /**
     * 关闭音乐播放
     */
    private void closeMusicPlay() {
    	// Stops only when a close is wanted and the player is not RESET or RELEASE. The agent's
    	// current track and list are replaced with empty values before stop.
    	if (isCanStop()&&isNeedClosePlayer) {
    		if(mGetMusic!=null){
    			mGetMusic.isPlaying=false;
    		}
    		mNetMusicAgent.setCurrentMusic(new NetMusicInfo());
    		mNetMusicAgent.setMusicData(new ArrayList<NetMusicInfo>());
			mNetMusicAgent.stop();
		}
    }

    /**
     * 是否可以停止播放
     * 
     * @return
     */
    private boolean isCanStop() {
    	return mNetMusicAgent != null && mNetMusicAgent.getCurrentPlayState() != PlayState.RESET && mNetMusicAgent.getCurrentPlayState() != PlayState.RELEASE;
    }

	/**
	 * An external close request forces a stop and finishes the host.
	 */
	public void onEventMainThread(SingleMusicEvent event) {
		if (getActivity() != null) {
			isNeedClosePlayer=true;
			closeMusicPlay();
			getActivity().finish();
		}
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Saves the list once more before unregistering from events.
    	musicController.saveMusicToDatastore();
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onDestroyView() {
    	//插入历史记录
    	insertHistory();
    	super.onDestroyView();
    	// Ends the lyric thread's loop, and then the static flags are reset for other pages.
    	isLoadingLrc=false;
    	musicController.saveMusicToDatastore();
    	MusicController.WHERE_FROM_TAG=0;
    	ExtraPackageInfo.packageId="";
    }
    
    private void insertHistory() {
    	HistoryInfo info=new HistoryInfo();
		info.setUserId(LoginRegisterUtil.getMsisdn() == null ? "" : LoginRegisterUtil.getMsisdn());
		info.setContentId(contentId);
		
		// Only a known track is recorded, with type "20" and zero play and total times.
		if(mGetMusic!=null){
		info.setAuthor(mGetMusic.getArtistName());
		info.setSummary("");
		info.setBookType("");
		info.setImg(mGetMusic.getImage());
		info.setChapterId("");
		info.setSerialOrder("");
		info.setSerialName("");
		info.setSerialScore("");
		info.setSerialPrice("");
		info.setContentSetId(contentSetId==null?"":contentSetId);
		info.setPackageId(packageId==null?"":packageId);
		info.setTitle(mGetMusic.getName());
		info.setType("20");
		info.setTotalTime("0");
		info.setPlayTime("0");
		info.setSaveTime(System.currentTimeMillis()+"");
		HistoryInfoManager.insertHistory(info);
		}
	}
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	// Detaching also tries to stop, subject to isNeedClosePlayer.
    	closeMusicPlay();
    }
    
    @Override
	public void onResume() {
		super.onResume ();
		// onPause removes the listener, so it is attached again here. The floating player window
		// is cleared while this page is visible.
		mNetMusicAgent.setListener(mListener);
		refreshDownloadStatus();
		MusicController.WHERE_FROM_TAG=1;
		MusicWindowManager.cleanWindowManager();
		ExtraPackageInfo.packageId= packageId;
	}
    
    private void loadPackageInfo(final String level, final String status) {
    	ExtraPackageInfo.packageId=packageId;
    	// Shares the Integer.MAX_VALUE key. Success opens the order dialog with the member list; a
    	// DataloaderException with a result code opens the upgrade dialog.
    	getLoaderManager().restartLoader(Integer.MAX_VALUE, null, new BaseLoaderCallbacks<MemberUpInfo>() {

    			@Override
    			public Loader<LoaderResult<MemberUpInfo>> onCreateLoader(int arg0,Bundle arg1) {
    				return new MemberUpLoader(getActivity(), level, status, "2");
    			}

    			@Override
    			protected void onLoadSuccess(Loader<LoaderResult<MemberUpInfo>> loader, MemberUpInfo detailInfo, boolean fromCache) {
    				if (detailInfo == null) {
    					onLoadFailure(loader, null, fromCache);
    				} else {
    					mMemberInfoLs = new ArrayList<MemberPackageInfo>();
    					mMemberInfoLs = detailInfo.getMemberList();
    					if (mMemberInfoLs!=null) {
    						ShowPackageOrderDiolag(mMemberInfoLs);
						}
    				}
    			}

    			@Override
    			protected void onLoadFailure(Loader<LoaderResult<MemberUpInfo>> loader, Exception exception, boolean fromCache) {
    				if (exception != null && exception instanceof DataloaderException) {
    					DataloaderException e = (DataloaderException) exception;
    					if (!TextUtils.isEmpty(e.getResultCode())) {
    						showMemberException(e.getResultCode());
    					}
    				}
    			}
    		});
    	}

    private void loadCheckSubscribe() {
    	ExtraPackageInfo.packageId=packageId;
    	getLoaderManager().restartLoader(Integer.MAX_VALUE, null, new BaseLoaderCallbacks<CheckSubscribeInfo>() {

    		@Override
    		public Loader<LoaderResult<CheckSubscribeInfo>> onCreateLoader(int arg0, Bundle arg1) {
    			// Success shows the order dialog with the returned member packages. Only a
    			// DataloaderException shows a toast, and other failures are silent.
    			return new CheckSubscribeLoader(getActivity());
    		}

    		@Override
    		protected void onLoadSuccess(Loader<LoaderResult<CheckSubscribeInfo>> loader, CheckSubscribeInfo detailInfo, boolean fromCache) {
    			if (detailInfo == null) {
    				onLoadFailure(loader, null, fromCache);
    			} else {
    				mMemberInfoLs = detailInfo.getMemberPackageInfoList();
    				ShowPackageOrderDiolag(mMemberInfoLs);
    			}
    		}

    		@Override
    		protected void onLoadFailure(Loader<LoaderResult<CheckSubscribeInfo>> loader, Exception exception, boolean fromCache) {
    			if (exception != null && exception instanceof DataloaderException) {
    				Toast.makeText(getActivity(), ResourcesUtil.getString("package_state_undefind"), Toast.LENGTH_LONG).show();
    			}
    		}
    	});
    }
   
    private void showMemberException(String vlaue) {
		MemberDialogHelper memberDialogHelper = new MemberDialogHelper(getActivity());
		memberDialogHelper.showUpGradeDialog(getActivity(), vlaue, mUserPackageInfo);
    }
    
    private void ShowPackageOrderDiolag(List<MemberPackageInfo> memberList){
    	// Ordering needs a login; without one only the login check runs and no dialog opens.
    	if (!LoginRegisterUtil.hasLogin ()) {
			LoginRegisterUtil.checkLogin (getActivity());
		}
		else {
			PackageOrderDialog mPackageOrderDialog=new PackageOrderDialog(getActivity(),"2");
			mPackageOrderDialog.create(memberList);
		}
    }
    
    @Override
	protected void onRefresh(String refreshType, Bundle bundle) {
		if ("loginStateChanged".equals(refreshType) || "orderStateChanged".equals(refreshType)) {
			wrapper.removeAllViews();
			wrapper.setGravity(Gravity.CENTER);
			loadMusicInfo(mInflater);
			OpenUtil.log(TAG, "onRefresh" + refreshType);
		}
    }
    @Override
	protected String[] getRefreshTypes() {
		return new String[] { "loginStateChanged","orderStateChanged" };
    }

    /**
     * 根据会员等级和状态获取包ID
     * @return
     */
    private String CheckPackageId(String level,String status){
    	String Id;
    	// Returns the member package id when level is not "-1" and status is "1" or "0", otherwise
    	// packageId; e.g. level "3" and status "0" give mMemberPkgId.
    	if (!"-1".equals(level)) {
    		if ("1".equals(status)||"0".equals(status)) {
				Id=mMemberPkgId;
			}
    		else {
    			Id=packageId;
			}
		}
    	else {
    		Id=packageId;
		}
    	return Id;
    }
    
    private float mLastMotionX;

	private View.OnTouchListener landTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			float x = event.getX();
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			OpenUtil.log(TAG, "OnTouchListener"+new Date(System.currentTimeMillis()).getTime()+"###");
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				Date startDate = new Date(System.currentTimeMillis());
				startTime =startDate.getTime();
				// The down position and time are the baseline for the horizontal distance and
				// duration measured on release.
				mLastMotionX = x;
				break;

			case MotionEvent.ACTION_MOVE:
				float MoveX = x - mLastMotionX;
				musicbgMove((int) MoveX);

				break;
			case MotionEvent.ACTION_UP:
				mNewMotionX = x;
				Date stopDate = new Date(System.currentTimeMillis());
				stopTime = stopDate.getTime();
				// Duration and signed horizontal distance of the gesture decide between tap and
				// swipe below.
				long deltaT = stopTime-startTime;
				float deltaX = mNewMotionX - mLastMotionX;
				// A tap is a movement under 50 px in either direction that is shorter than the tap
				// timeout, and it toggles between cover and lyrics. Longer swipes are only logged.
				if (deltaX > 50&&deltaT> ViewConfiguration.getTapTimeout()) {
					OpenUtil.log(TAG, "OnTouchListener1111111");
				} else if (deltaX < -50&&deltaT> ViewConfiguration.getTapTimeout()) {
					OpenUtil.log(TAG, "OnTouchListener2222222");	
				}
				else if(deltaX>-50&&deltaX<50&&deltaT<ViewConfiguration.getTapTimeout()){
					// 点击时在封面和歌词之间切换
					if(mCircleContent.getVisibility()==View.VISIBLE){
					mCircleContent.setVisibility(View.GONE);	
					mLyricView.setVisibility(View.VISIBLE);
					single_music_seekto_layout.setVisibility(View.GONE);
					}
					else if (mCircleContent.getVisibility()==View.GONE) {
						mCircleContent.setVisibility(View.VISIBLE);
						mLyricView.setVisibility(View.GONE);
						single_music_seekto_layout.setVisibility(View.GONE);
					}
				}
				OpenUtil.log(TAG, "OnTouchListener"+deltaT+"--"+startTime+"--"+stopTime+"--"+ViewConfiguration.getTapTimeout());
				break;
			}

			return true;

		}
	};


	private float mNewMotionX;
	private long startTime;
	private long stopTime;

	private void musicbgMove(int MoveX) {

	}
    
    @Override
    public void onPause() {
        // The listener is removed while paused. A paused or playing track leaves a floating
        // window; a stopped one removes it.
        mNetMusicAgent.removeListener(mListener);
        PlayState playstate =	mNetMusicAgent.getCurrentPlayState();
     	switch (playstate) {
		case PAUSE:

			MusicWindowManager.create(getActivity().getApplicationContext());

			break;
		case STOP:

			MusicWindowManager.cleanWindowManager();
			break;

		case PLAY:

			MusicWindowManager.create(getActivity().getApplicationContext());
			break;

		default:

			break;
		}

        super.onPause();
    }
    
	private void ChangeMusicByViewpager(int position) {
		// Marks the change as swipe-driven so refreshMusicInfo does not move the pager while the
		// new track starts.
		isScrolling=true;
		singleMusicAuthor.setText(musicPagerAdapterLs.get(position).getArtistName());
		singleMusicTitle.setText("" + musicPagerAdapterLs.get(position).getName());
		// The current track is paused before the controller starts the chosen one.
		mNetMusicAgent.pause();
		musicController.startPlayMusicOfData(musicPagerAdapterLs.get(position));
		mGetMusic=musicPagerAdapterLs.get(position);
		if(!TextUtils.isEmpty(musicPagerAdapterLs.get(position).getMusicLrc())){
			mLyricView.analyticalLrc(musicPagerAdapterLs.get(position).getMusicLrc());
		}
		else{
			mLyricView.analyticalLrc("");	
		}
		

	}
	
	/**
	 * 多于一首时在首尾各加一页，用于循环滑动
	 */
	private List<NetMusicInfo> changeViewPagerList(List<NetMusicInfo> list){
		List<NetMusicInfo> newList=new ArrayList<NetMusicInfo>();
		// Pads lists of two or more for wrap-around paging, e.g. [A,B,C] becomes [C,A,B,C,A]; one
		// track stays as is, and an empty list gives an empty list.
		if(list.size()==1){
			newList.addAll(list);
		}
		else if(list.size()>1){
			newList.addAll(list);
			NetMusicInfo firstInfo=newList.get(newList.size()-1);
			NetMusicInfo lastInfo=newList.get(0);
			newList.add(0, firstInfo);
			newList.add(lastInfo);
			
		}
		return newList;
	}
	
	private class MusicPageAdapter extends PagerAdapter {
		
		private Context context;
		private List<NetMusicInfo> musicPagerLsAdapter;

		public MusicPageAdapter(Context context, List<NetMusicInfo> list) {
			this.context = context;
			musicPagerLsAdapter=list;
		}
		
		 @Override  
	     public void notifyDataSetChanged() {  
	        super.notifyDataSetChanged(); 
	     }

		
		@Override
		public int getItemPosition(Object object) {
			
			// POSITION_NONE makes the pager rebuild every page on each notifyDataSetChanged, so a
			// replaced list never shows stale covers.
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			return musicPagerLsAdapter.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view=LayoutInflater.from(context).inflate(ResourcesUtil.getLayout("music_bg_viewpager_item"), null);
			ImageView musicBgPagerItem=(ImageView) view.findViewById(ResourcesUtil.getId("single_music_pager_picture"));
			
			// Covers are cached in memory and on disk and honour EXIF orientation.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.build();
			ImageLoader.getInstance().displayImage(musicPagerLsAdapter.get(position).getImage(), musicBgPagerItem, options);
			musicBgPagerItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCircleContent.setVisibility(View.GONE);
					mLyricView.setVisibility(View.VISIBLE);
					single_music_seekto_layout.setVisibility(View.GONE);
				}
			});
 
			container.addView(view);
			// The position tag is what findViewWithTag uses to start and stop the cover rotation.
			musicBgPagerItem.setTag(position);
			return view;
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
	}
	
	//滑动切换歌曲 OnPageChangeListener
	ViewPager.OnPageChangeListener musicPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int i, float v, int i1) {
			OpenUtil.log(TAG, "musicPageChangeListeneronPageScrolled  i= " + i+"--v="+v+"--i1="+i1);
			
		}
		
		
		@Override
		public void onPageSelected(int i) {
			OpenUtil.log(TAG, "musicPageChangeListeneronPageSelected = " + i);
			OpenUtil.log(TAG, "musicPageChangeListener"+mMusicCurrentIndex+"---"+i);
			// Acts only while the pager is settling, that is after a user swipe. Jumps made here
			// with setCurrentItem(..., false) do not settle, so they do not re-enter.
			if(isViewpagerScroll){
				
				
				// Page 0 holds the copy of the last track, so the pager jumps to its real page
				// size-2, e.g. page 3 of [C,A,B,C,A].
				if (i == 0) {//第一首向前滑动，跳转到最后一首
					viewpager_music_show.setCurrentItem(musicPagerAdapterLs.size()-2, false);
					showProgressDialog();
					isPageSelected=false;
					ChangeMusicByViewpager(musicPagerAdapterLs.size()-2);
				   }
				 else if(i==musicPagerAdapterLs.size()-1)
				   { //最后一首之后向后滑动，跳转到第一首
					// The last page holds the copy of the first track, so the pager jumps to page
					// 1 and starts that track.
					viewpager_music_show.setCurrentItem(1, false);
					ChangeMusicByViewpager(1);
					showProgressDialog();
					isPageSelected=false;
					}
				else {
					ChangeMusicByViewpager(i);
				}
				
			}
		 OpenUtil.log(TAG, "MyAgentExecListeneronPageSelected"+isPageSelected);
		}

		@Override
		public void onPageScrollStateChanged(int i) {
			// Only the settling state counts as a swipe; idle and dragging both clear the flag.
			if(i==ViewPager.SCROLL_STATE_SETTLING){
				isViewpagerScroll=true;
			}
			else{
				isViewpagerScroll=false;
			}
			
			
		
			OpenUtil.log(TAG, "musicPageChangeListeneronPageScrollStateChanged = " + i);
		}
	};
	
	private boolean isViewpagerScroll=false;

	public void onEventMainThread(SongSheetEvent songSheetEvent) {
		if(!TextUtils.isEmpty(songSheetEvent.getMsg())){
			String msg=songSheetEvent.getMsg();
			// Another screen can close this page's loading dialog by posting this message.
			if("dismisProgressDialog".equals(msg)){
				dismisProgressDialog();
				System.out.println("ProgressDialog--dismiss");
			}
		}
	}
	public void onEventMainThread(BaiduPushEvent baiduPushEvent) {
		if(!TextUtils.isEmpty(baiduPushEvent.getMsg())){
			String msg=baiduPushEvent.getMsg();
			// A push message finishes the host; the player is stopped only if the detach path
			// allows it.
			if("closeMusic".equals(msg)){
				getActivity().finish();
			}
		}
	}
	
	private void changeCollectionState(final String type, final String ServiceType) {
		getLoaderManager().restartLoader(Integer.MAX_VALUE, null, new BaseLoaderCallbacks<String>() {
			
			@Override
			public Loader<LoaderResult<String>> onCreateLoader(int arg0, Bundle arg1) {
				// Sends the requested type and service type with the page's content, package and
				// content-set ids.
				return new CollectionRemoveLoader(getActivity(),type,ServiceType,contentId,packageId,"1",contentSetId);
			}
			
			@Override
			protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception ex, boolean fromCache){
				dismisProgressDialog();
				Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_failure"), Toast.LENGTH_SHORT).show();				
			}
			
			@Override
			protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String code,
					boolean fromCache) {
				// A null code is treated like a failure.
				if(code ==null){
					onLoadFailure(loader, null, fromCache);
				}
				else{
					// The icon and isSave flip from their current value, not from the returned
					// code, and the new value is written back to mGetMusic.
					if ("1".equals(isSave)) {
						mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected"));
						Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_delete_success"), Toast.LENGTH_SHORT).show();
						isSave = "2";
						mGetMusic.setIsSave(isSave);
					} else if("2".equals(isSave)){
						mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected"));
						Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_success"), Toast.LENGTH_SHORT).show();
						isSave = "1";
						mGetMusic.setIsSave(isSave);
						}
					  }
					}
		});
	}
}
