/*
 * Shows the detail screen of one song sheet: a loader fetches the sheet, the header shows its
 * cover, title and collapsible introduction, a list shows its songs, and a bottom bar shows and
 * controls the shared music player. A loading view sits in a wrapper until the loader succeeds,
 * then the inflated layout replaces it, while a failure swaps in a failed view instead. Player
 * callbacks from the listener field become messages for the inner handler, which updates the play
 * button, progress bar, play bar and the list's playing highlight. Row taps, play-all and
 * download-all go through a controller built from the loaded songs, and EventBus messages show or
 * hide a progress dialog, ask for login or confirm a single download. While the fragment is
 * started the floating music window is cleared, and on destroy it is recreated if the player is
 * playing or paused.
 */
package com.garvezo.openx.ui.fragment;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.garvezo.openx.bean.SongSheetInfo;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.eventEntity.SongSheetEvent;
import com.garvezo.openx.loader.SongSheetDetailLoader;
import com.garvezo.openx.manager.MusicPlayListManager;
import com.garvezo.openx.manager.MusicWindowManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.view.GenericListViewRaw;
import com.garvezo.openx.ui.view.IndexLayout;
import com.garvezo.openx.ui.view.SongSheetListPop;
import com.garvezo.openx.ui.view.SongSheetSingelMenu;
import com.garvezo.openx.util.CheckWifiUtil;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.MusicController;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.OpenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * UI 歌单详情
 * */
public class SongSheetDetailFragment extends BaseFragment {
	/**
	 * Song count passed to the loader; set to an empty string when the incoming item has no
	 * musicNumber value.
	 */
	private String musicNum;
	/**
	 * Last sheet delivered by either loader callback; stays null until the first successful load,
	 * and play-all checks it before doing anything.
	 */
	private SongSheetInfo mSongSheetInfo;
	private TextView mDescTv;
	private LinearLayout video_chose_episode,video_chose_pack_up,video_chose_open,playAll;
	/**
	 * Height of the introduction measured with no width limit, so it serves as the height of a
	 * single text line in the content-height formula.
	 */
	private int mTextLineHeight;
	private int mTextLineCount;
	/**
	 * Full header content height, computed as line height times line count plus the expand bar
	 * height; the scroll listener shrinks the content from this value toward zero.
	 */
	private int mSongSheetContentHeight;
	private int mVideoChoseEpisodeHeight;
	/**
	 * Layout params of the header content, shared and mutated by the scroll listener and by the
	 * expand and collapse clicks.
	 */
	private ViewGroup.LayoutParams lp;
	private LinearLayout mSongSheetContent;
	private RelativeLayout songSheetBg;
	private ImageView musicSheetBgImg,mMusicAlbumImg,mPlayBtn,mNextBtn,musicSheetDownload,musicSheetRefresh,musicSheetMenu;
	private Button back_btn,mDownloadManagerBtn;
	private TextView musicSheetTitle,mMusicName,mPropaganda,mMusicSinger;
	private TextView mMusicSubName;
	private ProgressBar musicSheetProgress;
	private LinearLayout mMusicSheetControll,mMusicSheetControllBottom;
	private GenericListViewRaw songSheetListView;
	private SongSheetAdapter songSheetAdapter;
	private PopupWindow mMusicSheetMenuPop,mMusicSheetSingleMenuPop;
	final String musicClassName = "com.garvezo.openx.manager.WindowService";
	/**
	 * Track the player's current and previous song; onPlayStart moves the current one into
	 * previous whenever a different instance starts.
	 */
	private NetMusicInfo mCurrentMusic;
	private NetMusicInfo mPreviousMusic;
	private ActivityManager mActivityManager;
	private String tid;
	private String transId;
	private List<TransInfo> mTransInfoList;
	/**
	 * Set from the download record when a row menu opens, so the menu is shown in its downloaded
	 * or not-downloaded form.
	 */
	private boolean isDownloaded = false;
	private DownloadTaskInfo mDownloadTaskInfo;
	private DownloadManager mDownloadManager;
	private NetMusicInfo mGetMusic;
	private int mScreenHeight;
	/**
	 * Created while the fragment is constructed, so it runs on that thread's looper; every player
	 * callback reaches the views only through messages to it.
	 */
	private BaseHandler mBaseHandler = new BaseHandler();
	/**
	 * Package id from the incoming item, or an empty string; passed to the controller and to each
	 * row menu.
	 */
	private String packageId="";
	private String contentId;
	private DataFieldUtil.Item mItem;
	private NetMusicAgent mNetMusicAgent;
	private MusicController musicController;
	private View wholeView;
	private RelativeLayout wrapper;
	private Dialog mProgressDialog = null;
	/**
	 * Songs of the loaded sheet used for playback and downloads; filled on the first load and
	 * handed to the controller, which keeps this same list.
	 */
	private List<NetMusicInfo> songSheetSerialList = new ArrayList<NetMusicInfo>();
	/**
	 * Rebuilt as a fresh copy of the sheet songs before each play request, so the controller gets
	 * a list separate from the one shown.
	 */
	private List<NetMusicInfo> setMusicDataList =  new ArrayList<NetMusicInfo>();
	/**
	 * Backing list for the adapter; cleared and refilled when the sheet is refreshed.
	 */
	private List<NetMusicInfo> songSheetAdapterList =  new ArrayList<NetMusicInfo>();
	private Map<String,Request> mMusicDownLoadUrlList = new HashMap<String,Request>();
	private Map<String, Request> lsRequest = new HashMap<String,Request>();
	/**
	 * While true, playing or downloading first shows the network tip dialog; it becomes false
	 * after the user accepts the dialog from a row tap.
	 */
	private boolean wifiTip = true;
	private String chapterPrice = "";
	private String bookPrice = "";
	public static final String TAG = "MiguYuLe-SongSheetDetailFragment";
	private List<DownloadTaskInfo> mTasks = new ArrayList<DownloadTaskInfo>();
	/**
	 * True after the play bar is cleared, which keeps progress updates at zero until a song is
	 * shown again.
	 */
	private boolean isNullMusicData = false;
	private DownloadTaskInfo mTask;
	private DAOHelper mDAOHelper;
	private List<ActivityManager.RunningServiceInfo> mServiceList;
	/**
	 * Second condition for closing the player; the bottom menu's delete choice sets it to true
	 * right before closing.
	 */
	private boolean isNeedClosePlayer = true;
	/**
	 * Set when a row menu is used, so the single-download event shows its toast only for downloads
	 * started here; the event handler resets it.
	 */
	private boolean isSingleMusicDownload = false;
	/**
	 * Image loader URI built from a drawable resource id, pointing at the playing animation image.
	 */
	public static final String OPENXIMGURL = "drawable://"+ResourcesUtil.getDrawableId("song_sheet_playing1");
	
	/**
	 * Player listener registered in onCreate and removed in onDestroy; the callbacks that touch
	 * views only post handler messages.
	 */
	private MyAgentExecListener mPlayUI = new MyAgentExecListener(getClass().getName()) {
		@Override
		public void onPlayBefore(String path) {
		}

		@Override
		public void onPlayStart(NetMusicInfo music, int total) {
			// Compares instances, not ids, so the same song delivered as a new object still shifts
			// current into previous.
			if(music != mCurrentMusic){
				mPreviousMusic = mCurrentMusic;
				mCurrentMusic = music;
			}
			// Stores the track length reported by the player on the current song object.
			mCurrentMusic.setDuration(total);
			System.out.println("onPlayStart="+music.getSid()+"--"+mCurrentMusic.getSid()+"--"+total);
			// The started song rides in the message so the handler can show it in the play bar and
			// highlight its row.
			Message msg = mBaseHandler.obtainMessage();
			msg.what = BaseHandler.ON_PLAY_UI;
			msg.obj = music;
			mBaseHandler.sendMessage(msg);
			OpenUtil.log(TAG, "onPlayStart");
		}

		@Override
		public void onPlayCompletion(String path) {
			// End of a track goes to the stop case, which resets the button and lets the
			// controller choose the next track by play mode.
			mBaseHandler.sendEmptyMessage(BaseHandler.ON_STOP_UI); 
			OpenUtil.log(TAG, "onPlayCompletion");
		}

		@Override
		public void onPlayError(String path, int status) {
			// Errors are handled like completion: the button is reset and the play mode decides
			// what plays next.
			mBaseHandler.sendEmptyMessage(BaseHandler.ON_ERROR); 
			OpenUtil.log(TAG, "onPlayError");
		}

		@Override
		public void onPlayBuffering(String path,int percent) {
			OpenUtil.log(TAG, "onPlayBuffering");
		}

		@Override
		public void onTrackTime(int current, int total) {
			// Position and length travel in arg1 and arg2; the handler turns them into a
			// percentage for the progress bar.
			Message message = mBaseHandler.obtainMessage();  
		    message.arg1 = current;  
		    message.arg2 = total;  
		    message.what = BaseHandler.REFRESH_CURRENT_TIME; 
		    mBaseHandler.sendMessage(message);
		    OpenUtil.log(TAG, "onTrackTime");
		}

		@Override
		public void onInitStart() {
			OpenUtil.log(TAG, "onInitStart");

		}

		@Override
		public void onInitEnd() {
			OpenUtil.log(TAG, "onInitEnd");

		}

		@Override
		public void afterStart() {
			OpenUtil.log(TAG, "afterStart");
		}

		@Override
		public void afterExit() {
			OpenUtil.log(TAG, "afterExit");

		}

		@Override
		public void onSeekStart() {}

		@Override
		public void onSeekEnd() {
			OpenUtil.log(TAG, "onSeekEnd");

		}

		@Override
		public void afterPlay() {
			OpenUtil.log(TAG, "afterPlay");
		}

		@Override
		public void afterPause() {
			// The paused song is read from mCurrentMusic, which onPlayStart keeps up to date.
			Message pauseMsg = Message.obtain();
			pauseMsg.what = BaseHandler.ON_PAUSE_UI;
			pauseMsg.obj = mCurrentMusic;
			mBaseHandler.sendMessage(pauseMsg);
		}

		@Override
		public void afterReplay() {
			Message rePlayMsg = Message.obtain();
			rePlayMsg.what = BaseHandler.ON_REPLAY;
			rePlayMsg.obj = mCurrentMusic;
			mBaseHandler.sendMessage(rePlayMsg);
		}

		@Override
		public void afterNext() {
			OpenUtil.log(TAG, "afterNext");
		}

		@Override
		public void afterPre() {
			OpenUtil.log(TAG, "afterPre");
		}
	};
	
	public SongSheetDetailFragment(){
		
	}
	/**
	 * Takes the shared player agent and registers the listener, gets the download manager and
	 * download database helper, and registers with EventBus; onDestroy removes both registrations.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNetMusicAgent = NetMusicAgent.getInstance(getActivity());
		mNetMusicAgent.setListener(mPlayUI);
		mDownloadManager = DownloadManager.Default(getActivity());
		mDAOHelper = DAOHelper.Default(getActivity());
		mActivityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		((GenericActivity) getActivity()).showTitleBar(false);
		// The screen's input arrives as an Action whose data is an item with contentid,
		// musicNumber and packageId values.
		Action action = (Action) getSerializable();
		DataFieldUtil.Item item = (DataFieldUtil.Item) action.getData();
		mItem = item;
		contentId = item.getValue("contentid");
		// Both optional values fall back to an empty string, so later code never receives null for
		// them.
		if(item.getValue("musicNumber") != null && !TextUtils.isEmpty(item.getValue("musicNumber"))){
			musicNum = item.getValue("musicNumber");
		}else{
			musicNum = "";
		}
		if(item.getValue("packageId") != null && !TextUtils.isEmpty(item.getValue("packageId"))){
			packageId = (String) item.getValue("packageId");
		}else{
			packageId = "";
		}
		// The stored play list is keyed by the user's phone number, or by "nouser" when nobody is
		// logged in.
		String userid = "nouser";
		if(LoginRegisterUtil.getUser() != null && !TextUtils.isEmpty(LoginRegisterUtil.getUser().getMsisdn())){
			userid = LoginRegisterUtil.getUser().getMsisdn();
		}
		// Only a stopped or released player gets the saved list, so a song that is already playing
		// keeps its own queue.
		if(mNetMusicAgent.getCurrentPlayState() == PlayState.STOP || mNetMusicAgent.getCurrentPlayState() == PlayState.RELEASE){
			List<NetMusicInfo> list = MusicPlayListManager.getMusicInfos(userid);
			if(list != null && list.size() > 0){
				mNetMusicAgent.setMusicData(list);
			}
		}
		// Marks this screen as the controller's caller; onResume sets it again and onDestroyView
		// resets it to 0.
		MusicController.WHERE_FROM_TAG = 1;
		// The wrapper is what the fragment returns; it first holds a centered loading view, and
		// the load callbacks swap its child.
		wrapper = new RelativeLayout(getActivity());
		wrapper.setGravity(Gravity.CENTER);
		wrapper.addView(createLoadingView());
		// Inflated with no parent so it can be added to the wrapper later, once the sheet has
		// loaded.
		wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_songsheet_detail"), null);
		// Views are looked up before the loader starts, because the success callback fills them
		// and initLoader can deliver a result it already holds.
		initView();
		loadData("0");
		setListener();
		return wrapper;
	}

	private void initView() {
		video_chose_episode = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_chose_episode"));
		video_chose_pack_up = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_chose_pack_up"));
		video_chose_open = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_chose_open"));
		mDescTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("introduction"));
		playAll = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("play_all"));
		// Play-all switches to sequence mode and starts from the first song, or from a random
		// index when the agent reports random mode.
		playAll.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_SEQUENCE);
				if(mSongSheetInfo !=null && mSongSheetInfo.getSongSheetSerialList() !=null && mSongSheetInfo.getSongSheetSerialList().size() > 0){
					// A new list is made rather than the old one cleared, because the controller
					// may still hold the previous one.
					setMusicDataList =  new ArrayList<NetMusicInfo>();//先清空数据
					setMusicDataList.addAll(songSheetSerialList);
					// With the tip enabled, playback starts only when the dialog returns "1"; any
					// other choice does nothing.
					if(wifiTip){
						CheckWifiUtil.showWifiTipDialog(getActivity(), new CheckWifiUtil.OnNetInfoChooseListener() {
							
							@Override
							public void onNetInfoChoose(String Choose) {
								if("1".equals(Choose)){
									mNetMusicAgent.setMusicData(songSheetSerialList);
									if(songSheetSerialList != null && songSheetSerialList.size() > 0){
										PlayMode playMode = mNetMusicAgent.getPlayMode();
										if(playMode == PlayMode.PLAY_MODE_RANDOM){
											musicController.startPlayMusic(songSheetSerialList.get(getRandomIndex()), setMusicDataList);
										}else{
											musicController.startPlayMusic(songSheetSerialList.get(0), setMusicDataList);
										}
									}
								}
							}
						});
					}else{
						mNetMusicAgent.setMusicData(songSheetSerialList);
						if(songSheetSerialList != null && songSheetSerialList.size() > 0){
							PlayMode playMode = mNetMusicAgent.getPlayMode();
							if(playMode == PlayMode.PLAY_MODE_RANDOM){
								musicController.startPlayMusic(songSheetSerialList.get(getRandomIndex()), setMusicDataList);
							}else{
								musicController.startPlayMusic(songSheetSerialList.get(0), setMusicDataList);
							}
						}
					}
				}
			}});
		songSheetBg = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("song_sheet_bg"));
		musicSheetDownload = (ImageView) wholeView.findViewById(ResourcesUtil.getId("music_sheet_download")); 
		// Asks the controller for download URLs of every song in the sheet, behind the same
		// network tip dialog as playback.
		musicSheetDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(wifiTip){
					CheckWifiUtil.showWifiTipDialog(getActivity(), new CheckWifiUtil.OnNetInfoChooseListener() {
						
						@Override
						public void onNetInfoChoose(String Choose) {
							if("1".equals(Choose)){
								musicController.loadDownloadUrlList(songSheetSerialList,"0");
							}
						}
					});
				}else{
					musicController.loadDownloadUrlList(songSheetSerialList,"0");
				}
				
			}
		});
		musicSheetRefresh = (ImageView) wholeView.findViewById(ResourcesUtil.getId("music_sheet_refresh"));
		// Reloads the sheet with isChange "1"; only the list is replaced, the header stays as it
		// was.
		musicSheetRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeData("1");
			}
		});
		musicSheetMenu = (ImageView) wholeView.findViewById(ResourcesUtil.getId("music_sheet_menu"));
		songSheetListView = (GenericListViewRaw) wholeView.findViewById(ResourcesUtil.getId("music_sheet_ls"));
		musicSheetTitle = (TextView) wholeView.findViewById(ResourcesUtil.getId("genericTvTitle"));
		musicSheetBgImg = (ImageView) wholeView.findViewById(ResourcesUtil.getId("song_sheet_bg_img"));
		
		mMusicAlbumImg = (ImageView) wholeView.findViewById(ResourcesUtil.getId("music_img"));
		mMusicName = (TextView) wholeView.findViewById(ResourcesUtil.getId("music_name"));
		mPropaganda = (TextView) wholeView.findViewById(ResourcesUtil.getId("propaganda"));
		mMusicSinger = (TextView) wholeView.findViewById(ResourcesUtil.getId("music_singer"));
		mPlayBtn = (ImageView) wholeView.findViewById(ResourcesUtil.getId("song_sheet_buttom_play"));
		mNextBtn = (ImageView) wholeView.findViewById(ResourcesUtil.getId("song_sheet_next"));
		musicSheetProgress = (ProgressBar) wholeView.findViewById(ResourcesUtil.getId("music_sheet_progress"));
		mSongSheetContent = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("song_sheet_content"));
		back_btn = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnBack"));
		mMusicSheetControll = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("music_sheet_controll"));
		mMusicSheetControllBottom = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("song_sheet_controller_bottom"));
		mDownloadManagerBtn = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnDownManager"));
		ImageView bottommenu = (ImageView) wholeView.findViewById(ResourcesUtil.getId("song_sheet_buttom_menu"));
		// Opens the play queue popup only when the agent has songs; the "3" choice closes the
		// player, clears the bar and redraws the rows.
		bottommenu.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mNetMusicAgent != null && mNetMusicAgent.getMusicData() != null && mNetMusicAgent.getMusicData().size() > 0){
					SongSheetListPop songSheetListPop = new SongSheetListPop(getActivity(),"1");
					songSheetListPop.showPop(new SongSheetListPop.OnMenuDeleteListener() {
						
						@Override
						public void onMenuDelete(String type) {
							if("3".equals(type)){
								isNeedClosePlayer = true;
								closeMusicPlay();
								cleanMusicPlayBar();
								songSheetAdapter.notifyDataSetChanged();
							}
						}
					});
				}else{
					Toast.makeText(getActivity(), "无播放列表", Toast.LENGTH_SHORT).show();
				}
			}});
		
		mDownloadManagerBtn.setOnClickListener(onDownloadClick);
		RelativeLayout topBar = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("top_bar_song_sheet"));
		// Kept from the content view so the scroll listener can change its height in place.
		lp = mSongSheetContent.getLayoutParams();
		mScreenHeight = getScreenHeight();
		 // 计算控制条的高度
        int topBarHeight = getResources().getDimensionPixelOffset(ResourcesUtil.getDimen("song_sheet_top_bar"));
        final int titleBarHeight = getResources().getDimensionPixelOffset(ResourcesUtil.getDimen("song_sheet_title_bar"));
        final IndexLayout index = (IndexLayout) wholeView.findViewById(ResourcesUtil.getId("song_sheet_indexlayout"));
        final float mDescTvtextSize = mDescTv.getTextSize();
        index.setTopBarHeight(titleBarHeight);
        topBar.setBackgroundColor(Color.argb(0, 97, 181, 237));
        index.setOnScrollListener(new IndexLayout.OnScrollListener() {

            @Override
            public void onScroll(int scrollY) {
                // Scroll fraction drives both colors and the content height; for example with a
                // max scroll of 400 and scrollY 100 the fraction is 0.25 and the alpha is 63.
                float percent = (float) scrollY / index.getMaxScrollY(); // 百分比
                int top = index.getMaxScrollY() - scrollY;
                System.out.println("setOnScrollListener="+scrollY +","+index.getMaxScrollY());
                topBar.setBackgroundColor(Color.argb((int) (255 * percent), 97, 181, 237));
                mMusicSheetControll.setBackgroundColor(Color.argb((int) (255 * percent),220,220,220));
                System.out.println("textsize"+musicSheetTitle.getTextSize()+"----"+mDescTvtextSize+"---"+(mDescTvtextSize*percent));
                // Shrinks the content by the scroll percentage; with a full height of 600 and 25
                // percent scrolled the height becomes 600 * 75 / 100 = 450.
                lp.height = mSongSheetContentHeight*(100-((int) (percent * 100)))/100;
                mSongSheetContent.setLayoutParams(lp);
                System.out.println("setOnScrollListener=height---"+lp.height+"--"+mSongSheetContentHeight+"--"+(int) (percent * 100)+"--"+percent*100);
            }
        });
        // Starts at the top, where the bar is transparent and the header content has its full
        // height.
        index.scrollToPosition(0);
		back_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}});
		// Opens the song menu screen with the sheet songs and the sheet name, using an empty title
		// when the name is null.
		musicSheetMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Action action = new Action();
				action.setType("songSheetMenu");
				HashMap<String, Object> dataMap = new HashMap<String,Object>();
				dataMap.put("list", songSheetSerialList);
				dataMap.put("title",(mSongSheetInfo.getMusicSheetName() != null) ? mSongSheetInfo.getMusicSheetName() :"");
				action.setData(dataMap);
				FragmentFactory.startFragment(getActivity(), action, ResourcesUtil.getRString("title_music_detail"),
						false, true, false);
			}
			
		});
		// The text layout exists only after a layout pass, so the ellipsis check runs on each
		// global layout.
		ViewTreeObserver observer = mDescTv.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				initTextView();
			}
		});
		video_chose_pack_up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapses to 4 lines; the height is recomputed after the relayout posted here,
				// and the content goes back to wrap content.
				mDescTv.setMaxLines(4);
				video_chose_pack_up.setVisibility(View.GONE);
				video_chose_open.setVisibility(View.VISIBLE);
				mDescTv.post(new Runnable() {
					
					@Override
					public void run() {
						mSongSheetContentHeight = mTextLineHeight *mDescTv.getLineCount() + mVideoChoseEpisodeHeight;	
					}
				});
				lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				mSongSheetContent.setLayoutParams(lp);
			}
		});
		video_chose_open.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Expands to all lines; like collapsing, the stored height is recomputed after
				// layout so later scrolling shrinks from the new size.
				mDescTv.setMaxLines(Integer.MAX_VALUE);
				video_chose_pack_up.setVisibility(View.VISIBLE);
				video_chose_open.setVisibility(View.GONE);
				mDescTv.post(new Runnable() {
					
					@Override
					public void run() {
						mSongSheetContentHeight = mTextLineHeight *mDescTv.getLineCount() + mVideoChoseEpisodeHeight;	
					}
				});
				lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				mSongSheetContent.setLayoutParams(lp);
			}
		});
		// The play button only toggles state when the agent holds a queue; otherwise a toast says
		// there is no play list.
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mNetMusicAgent != null && mNetMusicAgent.getMusicData() != null && mNetMusicAgent.getMusicData().size() > 0){
					changePlayState();
				}else{
					Toast.makeText(getActivity(), "无播放列表", Toast.LENGTH_SHORT).show(); 	
				}
				
			}
		});
		// Next is guarded the same way and leaves the choice of the next song to the controller.
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mNetMusicAgent != null && mNetMusicAgent.getMusicData() != null && mNetMusicAgent.getMusicData().size() > 0){
					musicController.playNext();
				}else{
					Toast.makeText(getActivity(), "无播放列表", Toast.LENGTH_SHORT).show(); 	
				}
			}
		});
	}

	/**
	 * Math.random() gives a value in [0, 1), so n falls in [0, size); for size 10 and 0.73 the
	 * index is 7, and the modulo only guards the upper bound.
	 */
	private int getRandomIndex() {
		int size = mNetMusicAgent.getMusicData().size();
		int n = (int) (Math.random() * size);
		if(n >= size){
			n = n % size;
		}
		return n;
	}
	/**
	 * The top of the visible window frame is taken as the status bar height and subtracted from
	 * the display height.
	 */
	public int getScreenHeight(){
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		DisplayMetrics metric = new DisplayMetrics();
		Display d =  getActivity().getWindowManager().getDefaultDisplay();
		d.getMetrics(metric);
		return d.getHeight() - statusBarHeight;
	}

	/**
	 * Shows the expand bar when the last line is ellipsized and hides it when the text fits in 4
	 * lines; other cases, such as expanded long text, keep the current visibility.
	 */
	private void initTextView() {
		Layout layout = mDescTv.getLayout();
        if(layout != null){
            int lines = layout.getLineCount();
            if(lines > 0){
                if (layout.getEllipsisCount(lines - 1) > 0){
                	video_chose_episode.setVisibility(View.VISIBLE);
                } else if(lines <= 4) {
                	video_chose_episode.setVisibility(View.GONE);
                }
            }
        }
	}

	/**
	 * The album image in the play bar opens the detail screen of the song now playing, passing its
	 * id, package id and content set id.
	 */
	private void setListener() {
		mMusicAlbumImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No song in the player means no detail screen, only a log line.
				if (mNetMusicAgent.getCurrentMusic() != null) {
						Action action = new Action();
						action.setType("Single_Music_Detail");
						DataFieldUtil.Item item = new DataFieldUtil.Item();
						item.put("whereFrom",SongSheetDetailFragment.class.getSimpleName());
						item.put("contentid",mNetMusicAgent.getCurrentMusic().getSid());
						item.put("packageId",mNetMusicAgent.getCurrentMusic().getPkgid());
						item.put("contentSetId",mNetMusicAgent.getCurrentMusic().getContentSetId());
						action.setData(item);
						FragmentFactory.startFragment(getActivity(), action, ResourcesUtil.getRString("title_music_detail"),
								false, true, false);
				} else {
					OpenUtil.log(TAG, "sheetmMusicAlbumImage onClick current play music is null");
				}
			}
		});
	}
	
	/**
	 * Starts loader 0 with the sheet id, the change flag and the song count; the first success
	 * builds the whole screen, later refreshes go through changeData.
	 */
	private void loadData(final String isChange) {
		getLoaderManager().initLoader(0, null, new BaseLoaderCallbacks<SongSheetInfo>() {

			@Override
			public Loader<LoaderResult<SongSheetInfo>> onCreateLoader(int arg0,Bundle arg1) {
				return new SongSheetDetailLoader(getActivity(),contentId,isChange,musicNum);
			}

			@Override
			protected void onLoadFailure(
					Loader<LoaderResult<SongSheetInfo>> loader,
					Exception exception, boolean isCached) {
				// The failed view replaces whatever the wrapper holds, and any progress dialog is
				// closed.
				wrapper.removeAllViews();
				wrapper.addView(createFailedView());
				dismisProgressDialog();
			}

			@Override
			protected void onLoadSuccess(
					Loader<LoaderResult<SongSheetInfo>> loader,
					SongSheetInfo songSheetInfo, boolean isCached) {
				// A null sheet is handled exactly like a load failure.
				if (songSheetInfo == null) {
					onLoadFailure(loader, null, isCached);
					return;
				}else{
					mSongSheetInfo = songSheetInfo;
					initSongSheetContent(songSheetInfo);
					// Match-parent params are set first so the inflated layout fills the wrapper
					// once added.
					wholeView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					wrapper.removeAllViews();
					wrapper.addView(wholeView);
					wrapper.setGravity(Gravity.LEFT | Gravity.TOP);
					dismisProgressDialog();
					// Sheet songs are appended to a list that is never cleared here; the
					// controller below is built on this same list.
					songSheetSerialList.addAll(songSheetInfo.getSongSheetSerialList());
					// The controller is built only now, so play, next and download clicks made
					// before the first success have no controller to call.
					musicController = new MusicController(getActivity(),
							songSheetSerialList,packageId);
					// If the player already has a song, the play bar shows it before the sheet is
					// checked.
					NetMusicInfo info = mNetMusicAgent.getCurrentMusic();
					if(info != null){
						setMusicPlayBar(info);	
						mCurrentMusic = info;
						
					}
					
					if(info == null){ 	
						if(songSheetSerialList!= null && songSheetSerialList.size() > 0){
							info = songSheetSerialList.get(0);
						}
						
						
					}else{
						// While playing, the sheet's own instance with the same id is used, so the
						// posted play message highlights the matching row.
						PlayState playstate = mNetMusicAgent.getCurrentPlayState();
			 			switch (playstate) {
			 			case PLAY:
			 				
			 				if(songSheetSerialList!= null && songSheetSerialList.size() > 0){
			 					for (NetMusicInfo netMusicInfo : songSheetSerialList) {
				 					if(netMusicInfo.getSid().equals(info.getSid())){
				 						info = netMusicInfo;
				 					}
				 				}
				 				Message msg = mBaseHandler.obtainMessage(BaseHandler.ON_PLAY_UI);
				 				msg.obj = info;
				 				msg.sendToTarget();
			 				}
			 				
			 				break;
			 			case PAUSE:
			 			case STOP:
			 			case RESET:
			 			case RELEASE:
			 				if(songSheetSerialList!= null && songSheetSerialList.size() > 0){
			 					info = songSheetSerialList.get(0);
			 				}
			 				
			 			}
					}
					
				}
			}
		});
	}
	/**
	 * Same loader id as loadData but restarted, so the loader runs again with the new change flag.
	 */
	private void changeData(final String isChange){
		getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<SongSheetInfo>() {

			@Override
			public Loader<LoaderResult<SongSheetInfo>> onCreateLoader(int arg0,Bundle arg1) {
				return new SongSheetDetailLoader(getActivity(),contentId,isChange,musicNum);
			}

			@Override
			protected void onLoadFailure(
					Loader<LoaderResult<SongSheetInfo>> loader,
					Exception exception, boolean isCached) {
				wrapper.removeAllViews();
				wrapper.addView(createFailedView());
				dismisProgressDialog();
			}

			@Override
			protected void onLoadSuccess(
					Loader<LoaderResult<SongSheetInfo>> loader,
					SongSheetInfo songSheetInfo, boolean isCached) {
				if (songSheetInfo == null) {
					onLoadFailure(loader, null, isCached);
					return;
				}else{
					mSongSheetInfo = songSheetInfo;
					// Only the list is rebuilt; header, controller and play bar are kept.
					isChangeSongSheet(songSheetInfo);
				}
			}
		});
	}
	/**
	 * Fills the header from the sheet, measures the introduction and expand bar, then binds the
	 * songs to a new adapter.
	 */
	private void initSongSheetContent(SongSheetInfo songSheetInfo) {
		ImageLoader.getInstance().displayImage(songSheetInfo.getMusicSheetImage(), musicSheetBgImg,ImageLoaderUtil.getInstance().getDefaultDisplayImageOption());
		musicSheetTitle.setVisibility(View.VISIBLE);
		musicSheetTitle.setText(""+songSheetInfo.getMusicSheetName());
		mDescTv.setText(songSheetInfo.getIntroduction());
		// Measured before layout so the line height and bar height are known when the content
		// height is computed.
		measureView(mDescTv);
		measureView(video_chose_episode);
		mVideoChoseEpisodeHeight = video_chose_episode.getMeasuredHeight();
		mTextLineHeight = mDescTv.getMeasuredHeight();
		// Posted so the line count is read after the text has been laid out; for a 30px line, 4
		// lines and a 40px bar the height is 160.
		mDescTv.post(new Runnable() {
			
			@Override
			public void run() {
				mTextLineCount = mDescTv.getLineCount();
				mSongSheetContentHeight = mTextLineHeight*mTextLineCount + mVideoChoseEpisodeHeight;	
			}
		});
		// The adapter list gets the sheet songs separately from the playback list, so the two can
		// change apart.
		songSheetAdapterList.addAll(songSheetInfo.getSongSheetSerialList());
		if(songSheetSerialList !=null){
			songSheetAdapter =  new SongSheetAdapter(songSheetAdapterList);
			songSheetListView.setAdapter(songSheetAdapter);
		}
	}
	/**
	 * Replaces the adapter contents with the refreshed sheet and sets a new adapter on the list.
	 */
	private void isChangeSongSheet(SongSheetInfo songSheetInfo) {
		songSheetAdapterList.clear();
		songSheetAdapterList.addAll(songSheetInfo.getSongSheetSerialList());
		if(songSheetSerialList !=null){
			songSheetAdapter =  new SongSheetAdapter(songSheetAdapterList);
			songSheetListView.setAdapter(songSheetAdapter);
		}
	}
	/**
	 * Measures a view outside a layout pass: without params it assumes match-parent width and
	 * wrap-content height.
	 */
	private void measureView(View child) {
	    ViewGroup.LayoutParams p = child.getLayoutParams();
	    if (p == null) {
	        p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    }
	    // A parent spec of 0 is UNSPECIFIED, so the width is not bounded and text is measured
	    // without wrapping.
	    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
	    int lpHeight = p.height;
	    int childHeightSpec;
	    // A positive fixed height is measured exactly; wrap and match values are measured with no
	    // height limit.
	    if (lpHeight > 0) {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
	    } else {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	    }
	    child.measure(childWidthSpec, childHeightSpec);
	}
	/**
	 * Measures a throwaway TextView with the given text, pixel text size and maximum width, and
	 * returns the resulting height.
	 */
	public int getHeight(String text, int textSize, int deviceWidth) {
	    TextView textView = new TextView(getActivity());
	    textView.setText(text);
	    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.AT_MOST);
	    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	    textView.measure(widthMeasureSpec, heightMeasureSpec);
	    return textView.getMeasuredHeight();
	}
	/**
	 * Handler cases read the play mode from the agent each time, just before the controller acts
	 * on it.
	 */
	protected PlayMode getPlayMode() {
		return mNetMusicAgent.getPlayMode();
	}

	/**
	 * Binds one row on every getView call: number, title, playing animation, quality badge,
	 * downloaded badge and the two click handlers.
	 */
	private void handlePlayClickEvent(ViewHolder holder, final NetMusicInfo serial, final int position) {
		holder.itemNum.setText(""+(position+1));
		holder.songItemTitle.setText(serial.getName());
		//如果是播放歌曲的话，切换为播放动画
		if(mNetMusicAgent.getCurrentMusic() != null && mNetMusicAgent.getCurrentMusic().getSid() != null && 
				mNetMusicAgent.getCurrentMusic().getSid().equals(serial.getSid())
				&&  mNetMusicAgent.getCurrentPlayState() != PlayState.STOP){
			// This row's id matches the player's current song and the player is not stopped, so
			// the number gives way to the animation.
			holder.itemNum.setVisibility(View.GONE);
			holder.songPlaying.setVisibility(View.VISIBLE);
		}else{
			holder.itemNum.setVisibility(View.VISIBLE);
			holder.songPlaying.setVisibility(View.GONE);
		}
		// "HQ" and "SQ" get their own badges; any other value, null included, gets the standard
		// badge.
		String quality = serial.getMusicQuality();
		if("HQ".equals(quality)){
			holder.songItemQuality.setBackgroundDrawable(ResourcesUtil.getDrawable("song_sheet_quality_hq"));
		}else if("SQ".equals(quality)){
			holder.songItemQuality.setBackgroundDrawable(ResourcesUtil.getDrawable("song_sheet_quality_sq"));
		}else{
			holder.songItemQuality.setBackgroundDrawable(ResourcesUtil.getDrawable("song_sheet_quality_standard"));
		}
		// A database lookup for each bound row; only a successful download record shows the
		// downloaded mark.
		mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(serial.getSid());
		if(mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()){
			holder.songDownloaded.setVisibility(View.VISIBLE);
		}else{
			holder.songDownloaded.setVisibility(View.GONE);
		}
		// A row tap plays that song with a fresh copy of the sheet as the queue.
		holder.item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMusicDataList =  new ArrayList<NetMusicInfo>();//先清空数据
				setMusicDataList.addAll(songSheetSerialList);
				mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId((serial.getSid() != null) ? serial.getSid() : "");
				// Any download record for the song, finished or not, skips the network tip dialog.
				if(wifiTip && (mDownloadTaskInfo == null)){
					CheckWifiUtil.showWifiTipDialog(getActivity(), new CheckWifiUtil.OnNetInfoChooseListener() {
						
						@Override
						public void onNetInfoChoose(String Choose) {
							if("1".equals(Choose)){
								musicController.startPlayMusic(serial,setMusicDataList);
								// Accepting once from a row turns the tip off for the rest of this
								// screen's life.
								wifiTip = false;
							}
						}
					});
				}else{
					musicController.startPlayMusic(serial, setMusicDataList);
				}
				
			}
		});
		holder.songSheetSubTitle.setText(serial.getSubTitle());
		holder.songItemSinger.setText(serial.getArtistName());
		// The row menu shows download or delete depending on whether a successful download record
		// exists for the song.
		holder.songItemMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isSingleMusicDownload = true;
				mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(serial.getSid());
				if(mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()){
					isDownloaded = true;
				}else{
					isDownloaded = false;
				}
				SongSheetSingelMenu songSheetSingelMenu = new SongSheetSingelMenu(getActivity(),serial, packageId);
				songSheetSingelMenu.showPop(isDownloaded,new SongSheetSingelMenu.OnMenuChooseListener() {
					
					@Override
					public void onMenuChoose(String Choosetype,
							String type) {
						isSingleMusicDownload = true;
						// "1" asks the controller for a download URL of the given type; "2"
						// cancels the download task for this song and redraws the list.
						if("1".equals(Choosetype)){
							musicController.loadDownloadUrl(serial,type);
						}else if("2".equals(Choosetype)){
							// All tasks are read into mTasks and the song's task removed from that
							// list after the download manager cancels it.
							mTasks = mDAOHelper.queryAllDownloadTasks();
							mTask = mDAOHelper.queryDownloadTaskByDownloadId(serial.getSid());
							if(mTask != null){
								DownloadManager.Default(getActivity()).cancel(mTask.dlDownloadId);
								mTasks.remove(mTask);
								Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
								songSheetAdapter.notifyDataSetChanged();
							}
						}
						
					}
				});
			}});
	}
	
	/**
	 * Sets mCurrentMusic only when none is known yet, then refreshes the play bar with the given
	 * song.
	 */
	private void setMusicPlayInfo(NetMusicInfo music){
		ListIterator<NetMusicInfo> it = songSheetSerialList.listIterator();
		while (it.hasNext()) {
			NetMusicInfo m = it.next();
			if (mCurrentMusic != null) {
				if (TextUtils.equals(m.getSid(), mCurrentMusic.getSid())) {
					m = mCurrentMusic;
				}
			}

			// When the previous song's id is found in the sheet, its playing flag is cleared.
			if (mPreviousMusic != null) {
				if (TextUtils.equals(m.getSid(), mPreviousMusic.getSid())) {
					mPreviousMusic.isPlaying = false;
					mPreviousMusic = mPreviousMusic;
				}
			}
		}
		
		if(mCurrentMusic == null){
			mCurrentMusic = music;	
		}
		setMusicPlayBar(music);
		
	}
	
	/**
	 * Shows the song in the bottom bar; unless the player is stopped the bar is cleared first, and
	 * a song without an id leaves it cleared.
	 */
	private void setMusicPlayBar(NetMusicInfo music){
		String url = music.getImage();
		PlayState playstate = mNetMusicAgent.getCurrentPlayState();
		if(playstate != PlayState.STOP){
			cleanMusicPlayBar();
		}
		if(music != null && music.getSid() == null){
			cleanMusicPlayBar();
		}else{
			isNullMusicData = false;
			// Album art is loaded only for a non-empty URL, with memory and disk caching and EXIF
			// orientation applied.
			if (!TextUtils.isEmpty(url)) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

				ImageLoader.getInstance().displayImage(url, mMusicAlbumImg,
						options);
			}
			// Name and subtitle are joined with no separator, so "Song" and "(Live)" give
			// "Song(Live)"; a null part is skipped.
			String musicTitle = "";
			if(music.getName() != null){
				musicTitle += music.getName();
			}
			if(music.getSubTitle() != null){
				musicTitle += music.getSubTitle();
			}
			mMusicAlbumImg.setClickable(true);
			mMusicName.setText(musicTitle);
			mPropaganda.setVisibility(View.GONE);
			mMusicSinger.setText(music.getArtistName());
		}
	}
	
	/**
	 * Resets the bar to its empty state: banner text visible, no art, progress 0, album image not
	 * clickable, and the empty flag set.
	 */
	private void cleanMusicPlayBar(){
		mPropaganda.setVisibility(View.VISIBLE);
		mMusicName.setText("");
		mMusicSinger.setText("");
		ImageLoader.getInstance().displayImage(null, mMusicAlbumImg);
		mMusicAlbumImg.setClickable(false);
		musicSheetProgress.setProgress(0);
		isNullMusicData = true;
	}
	/**
	 * Sets the window's alpha from 0.0 (transparent) to 1.0 (opaque).
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}
	
	/**
	 * Shows at most one dialog; a second request while one is open does nothing.
	 */
	private void showProgressDialog(){
		if (mProgressDialog == null) {
			mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
		}
	}
	
	/**
	 * Cancels and forgets the dialog so the next show creates a new one.
	 */
	private void dismisProgressDialog(){
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		OpenUtil.log(TAG, "showWindowonActivityCreated");
	}
	/**
	 * Hides the floating music window while this screen is visible; onDestroy may bring it back.
	 */
	@Override
	public void onStart() {
		super.onStart();
		MusicWindowManager.cleanWindowManager();
		OpenUtil.log(TAG, "showWindowonStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * Refreshes the rows so download badges and highlight reflect changes made elsewhere, and
	 * clears the bar if the player has stopped.
	 */
	@Override
	public void onResume() {
		super.onResume();
		dismisProgressDialog();
		MusicController.WHERE_FROM_TAG = 1;
		MusicWindowManager.cleanWindowManager();
		if(songSheetAdapter != null){
			songSheetAdapter.notifyDataSetChanged();
		}
		PlayState playState = mNetMusicAgent.getCurrentPlayState();
		switch (playState) {
		case STOP:
			cleanMusicPlayBar();
			if(songSheetAdapter != null){
				songSheetAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		OpenUtil.log(TAG, "showWindowonResume");
	}
	/**
	 * After unregistering, a playing or paused player gets the floating window back on the
	 * application context, and a stopped one has it cleared.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mNetMusicAgent.removeListener(mPlayUI);
		PlayState playstate = mNetMusicAgent.getCurrentPlayState();
		switch (playstate) {
		case PLAY:
			MusicWindowManager.create(getActivity().getApplicationContext());
			break;
		case PAUSE:
			MusicWindowManager.create(getActivity().getApplicationContext());
			break;
		case STOP:
			MusicWindowManager.cleanWindowManager();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Releases the caller mark set in onCreateView and onResume.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MusicController.WHERE_FROM_TAG = 0;
	}
	/**
	 * Linear search of the running services by class name; returns at the first match and false
	 * for an empty list.
	 */
	private boolean MusicServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList, String className) {  
	    boolean isRunning = false;  
	    for (int i = 0; i < mServiceList.size(); i++) {
	        if (className.equals(mServiceList.get(i).service.getClassName()) == true) {  
	            isRunning = true;  
	            break;  
	        }  
	    }  
	    return isRunning;  
	}
	
	/**
	 * Runs only when the player is in a stoppable state and closing is requested; it empties the
	 * agent's current song and queue before stopping.
	 */
	private void closeMusicPlay(){
		if(isCanStop() && isNeedClosePlayer){
			if(mGetMusic != null){
				mGetMusic.isPlaying = false;
			}
			mNetMusicAgent.setCurrentMusic(new NetMusicInfo());
			mNetMusicAgent.setMusicData(new ArrayList<NetMusicInfo>());
			mNetMusicAgent.stop();
		}
	}
	
	/**
	 * Reset and released players are not stopped again; a null agent also counts as not stoppable.
	 */
	private boolean isCanStop() {
		return mNetMusicAgent != null
				&& mNetMusicAgent.getCurrentPlayState() != PlayState.RESET
				&& mNetMusicAgent.getCurrentPlayState() != PlayState.RELEASE;
	}
	/**
	 * EventBus calls this on the main thread; empty messages are ignored and unknown ones do
	 * nothing.
	 */
	public void onEventMainThread(SongSheetEvent songSheetEvent) {
		if(!TextUtils.isEmpty(songSheetEvent.getMsg())){
			String msg = songSheetEvent.getMsg();
			if("dismisProgressDialog".equals(msg)){
				dismisProgressDialog();
				System.out.println("ProgressDialog--dismiss");
			}else if("showProgressDialog".equals(msg)){
				showProgressDialog();
				System.out.println("ProgressDialog--show");
			}else if("needlogin".equals(msg)){
				dismisProgressDialog();
				LoginRegisterUtil.checkLogin(getActivity());		
			}else if("singlemusicdown".equals(msg)){
				if(isSingleMusicDownload){
					Toast.makeText(getActivity(), "已加入下载列表", Toast.LENGTH_SHORT).show();
				}
				isSingleMusicDownload = false;
			}
		}
	}
	/**
	 * 更换按钮播放、暂停状态
	*/
	private void changePlayState() {
		// Pauses when playing and resumes when paused; a stopped player starts the first song of
		// its queue, and other states are left alone.
		PlayState playState = mNetMusicAgent.getCurrentPlayState();
		switch (playState) {
		case PLAY:
			mNetMusicAgent.pause();
			mPlayBtn.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_play"));
			break;
		case PAUSE:
			mNetMusicAgent.replay();
			mPlayBtn.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_pause"));
			break;
		case STOP:
			// The click handler has already checked that the agent's queue is not empty before
			// this index 0 is read.
			mNetMusicAgent.playSingle(mNetMusicAgent.getMusicData().get(0));
			mPlayBtn.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_pause"));
			break;
		default:
			break;
		}
		
	}
	/**
	 * Caches a row's views in the row's tag so recycled rows skip the lookups.
	 */
	class ViewHolder {
		
		public View item;
		public TextView itemNum;
		public GifImageView songPlaying;
		public TextView songItemTitle;
		public TextView songSheetSubTitle;
		public ImageView songDownloaded;
		public ImageView songItemMenu;
		public ImageView songItemQuality;
		public TextView songItemSinger;
	}
	/**
	 * Same shape as ViewHolder, but with a plain ImageView for the playing mark.
	 */
	class MenuViewHolder {
		public View item;
		public TextView itemNum;
		public ImageView songPlaying;
		public TextView songItemTitle;
		public TextView songSheetSubTitle;
		public ImageView songDownloaded;
		public ImageView songItemMenu;
		public ImageView songItemQuality;
		public TextView songItemSinger;
	}
	/**
	 * Adapter over the list passed in; each row is bound through handlePlayClickEvent.
	 */
	class SongSheetAdapter extends BaseAdapter{
		
		private List<NetMusicInfo> songSheetSerialList;

		/**
		 * Keeps the passed list itself, so changes to that list show after notifyDataSetChanged.
		 */
		public SongSheetAdapter(List<NetMusicInfo> list) {
			songSheetSerialList = list;
			OpenUtil.log(TAG, "dom"+songSheetSerialList.size());
		}

		@Override
		public int getCount() {
			return songSheetSerialList.size();
		}

		@Override
		public Object getItem(int position) {
			return songSheetSerialList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so ids move when the list changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is built once and reused afterwards through its tag.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_song_sheet_item"), null);
				holder = new ViewHolder();
				holder.item = convertView.findViewById(ResourcesUtil.getId("item"));
				holder.itemNum = (TextView) convertView.findViewById(ResourcesUtil.getId("song_sheet_num"));
				// The animated view is made in code and added to the row's frame once; if the
				// asset fails to open, the error is printed and the view stays empty.
				GifImageView gifImageView=new GifImageView(parent.getContext());
				try {
				    InputStream in=getResources().getAssets().open("song_sheet_playing1.mp3");
				    GifDrawable gifFromAssets=new GifDrawable(in);
				    gifImageView.setImageDrawable(gifFromAssets);
				}
				catch (IOException e) {
				    e.printStackTrace();
				}
				
				FrameLayout layout = (FrameLayout) convertView.findViewById(ResourcesUtil.getId("song_playing_img_layout"));
				layout.addView(gifImageView);
				
				holder.songPlaying = gifImageView;
				holder.songItemTitle = (TextView) convertView.findViewById(ResourcesUtil.getId("song_item_title"));
				holder.songSheetSubTitle = (TextView) convertView.findViewById(ResourcesUtil.getId("song_item_subtitle"));
				holder.songDownloaded = (ImageView) convertView.findViewById(ResourcesUtil.getId("song_sheet_item_downloaded"));
				holder.songItemQuality = (ImageView) convertView.findViewById(ResourcesUtil.getId("song_sheet_item_quality"));
				holder.songItemSinger = (TextView) convertView.findViewById(ResourcesUtil.getId("song_sheet_item_singer"));
				holder.songItemMenu = (ImageView) convertView.findViewById(ResourcesUtil.getId("song_sheet_item_menu"));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Binding runs for new and recycled rows alike, so every field and listener is reset
			// for the current position.
			handlePlayClickEvent(holder,songSheetSerialList.get(position),position);
			return convertView;
		}
		
	}
	
	/**
	 * Turns player callbacks into view updates on the handler's thread; the codes below name each
	 * update.
	 */
	public class BaseHandler extends Handler {
		public static final int REFRESH_CURRENT_TIME = 1; // 更新当前播放时间
		public static final int ON_PLAY_UI = 2; // 播放后显示
		public static final int ON_PAUSE_UI = 3; // 暂停后显示
		public static final int DO_SEEK_PLAY = 4; // 滑动播放
		public static final int ON_REPLAY = 5; // 播放后显示
		public static final int ON_STOP_UI = 6; // 播放结束显示
		public static final int DOWNLOAD_FINISH = 7; //歌曲下载完成
		public static final int ON_ERROR = 8; //播放出错

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Progress is a percentage, for example 45000 of 180000 gives 25; a zero total gives
			// 0, and a cleared bar stays at 0.
			case REFRESH_CURRENT_TIME:
				if(isNullMusicData){
					musicSheetProgress.setProgress(0);
				}else{
					int current = msg.arg1;  
					int total = msg.arg2;  
					int mProgress;
					if (total == 0){
						mProgress = 0;
					}else {  
						mProgress = (current * 100) / total;  
					} 
					OpenUtil.log(TAG, current+"--"+total+"--"+mProgress);
					musicSheetProgress.setProgress(mProgress);
				}				
				break;
			// Shows the pause icon and redraws the rows, then marks the delivered song as playing
			// and shows it in the bar.
			case ON_PLAY_UI:
				mPlayBtn.setImageResource(ResourcesUtil.getDrawableId("song_sheet_pause_btn"));
				if(songSheetAdapter != null){
					songSheetAdapter.notifyDataSetChanged();
				}
				NetMusicInfo music = (NetMusicInfo) msg.obj;
				if (music != null && songSheetAdapter != null) {
					mCurrentMusic = music;
					mCurrentMusic.isPlaying = true;
					setMusicPlayInfo(mCurrentMusic);
					setMusicPlayBar(music);
				}
				break;
			// Needs the adapter to exist; shows the play icon and marks the current song not
			// playing.
			case ON_PAUSE_UI:
				if(songSheetAdapter != null){
					mPlayBtn.setImageResource(ResourcesUtil.getDrawableId("song_sheet_play_btn"));
					mCurrentMusic.isPlaying = false;
					setMusicPlayInfo(mCurrentMusic);
					setMusicPlayBar(mCurrentMusic);
					songSheetAdapter.notifyDataSetChanged();
				}
				break;
			case ON_REPLAY:
				mPlayBtn.setImageResource(ResourcesUtil.getDrawableId("song_sheet_pause_btn"));
				break;
			// Falls through to ON_STOP_UI, so a seek message resets the button and hands the play
			// mode to the controller.
			case DO_SEEK_PLAY:			
				
			case ON_STOP_UI:
				mPlayBtn.setImageResource(ResourcesUtil.getDrawableId("song_sheet_play_btn"));
				if(musicController != null){
					musicController.handlePlayMode(getPlayMode());
				}
				break;
			// Redraws the rows so a finished download shows its badge.
			case DOWNLOAD_FINISH:
				songSheetAdapter.notifyDataSetChanged();
				break;
			// Same handling as a stop: play icon back and the controller decides by play mode what
			// follows.
			case ON_ERROR:
				mPlayBtn.setImageResource(ResourcesUtil.getDrawableId("song_sheet_play_btn"));
				if(musicController != null){
					musicController.handlePlayMode(getPlayMode());
				}
				break;
			}
		};
	};
	/**
	 * Opens the download manager in a new generic activity with search, share and download actions
	 * turned off, then runs a slide transition.
	 */
	private android.view.View.OnClickListener onDownloadClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Action action = new Action();
			action.setType("DownloadManager");
			//跳转到DownloadManager页面
			Intent intent = new Intent();
			intent.putExtra("EXTRA_TITLE_NAME",
					ResourcesUtil.getRString("title_download_manager"));
			intent.putExtra("EXTRA_ACTION", action);
			intent.putExtra("EXTRA_ACTION_SEARCH", false);
			intent.putExtra("EXTRA_ACTION_SHARE", false);
			intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
			intent.setClass(getActivity(), GenericActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
		}
		
	};
}
