/*
 * Shows a floating music-control window over other apps and keeps it in step with a shared network
 * music agent. The public constructor hooks the agent's callbacks, builds a separate styled Dialog
 * kept in a static field, registers for EventBus events and hides the floating window manager.
 * showMusicWindowDialog then builds the view, binds the controls and toggles that dialog. Button
 * taps go to the agent or a MusicController. Track-time callbacks reach the progress bar through a
 * Handler, and SongSheetEvent messages refresh the title, artist, cover and play icon. Dismissing
 * the window unregisters from EventBus and shows the floating window manager again.
 */
package com.garvezo.openx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.dialog.DialogManager;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.bean.PlayMode;
import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.MyAgentExecListener;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.eventEntity.SongSheetEvent;
import com.garvezo.openx.manager.MusicWindowManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.MusicController;
import com.garvezo.openx.util.ResourcesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

public class MusicWindowDialog extends Dialog{
	
	private String TAG = "MusicWindowDialog";
    private ImageView musicImg;// 音乐图片 
    private TextView musicTitle;// 音乐标题 
    private TextView musicSinger;// 音乐歌手 
    private ImageView musciPre;// 音乐上一首 
    private ImageView musciPlay;// 音乐播放 
    private ImageView musciNext;// 音乐下一首 
    private ImageView musciLoop;// 音乐循环 
    private ProgressBar musicDialogProgressBar;
    private RelativeLayout musicDialogRl;
    private LinearLayout musicDialogDismiss;
    /**
     * Set by refreshMusicInfo and read by the detail click handler, so the detail click relies on
     * showMusicWindowDialog having refreshed it first.
     */
    private NetMusicInfo mCurrentMusic;
    private static final int  PLAY_TIMES = 1;
    /**
     * The window the user actually sees is this separate Dialog, not the MusicWindowDialog
     * instance. It is static, so each new instance replaces it, and closeDialog and isShowDialog
     * act on the most recently built one.
     */
    private static Dialog dialog;
    private MusicController musicController;
    private Dialog mProgressDialog = null;
    
    private Context context;
    private NetMusicAgent mNetMusicAgent;
    
    
    /**
     * Neither private constructor sets context, the agent, the controller or the shown dialog, so
     * only the public constructor prepares an instance for showMusicWindowDialog.
     */
    private MusicWindowDialog(Context context, int theme) {
		super(context, theme);
	}

	 private MusicWindowDialog(Context context, boolean cancelable,
		        OnCancelListener cancelListener) {
		        super(context, cancelable, cancelListener);
		    }

	public MusicWindowDialog(Context context) {
		super(context);
		this.context = context;
		mNetMusicAgent = NetMusicAgent.getInstance(context);
		// mPlayUI and mHandler are field initializers, which run before this constructor body, so
		// the listener passed here is already built.
		mNetMusicAgent.setListener(mPlayUI);
		musicController = new MusicController(context,"");
		dialog = new Dialog(context, ResourcesUtil.getStyle("dialog"));
		// Window features must be requested before the first setContentView, otherwise Android
		// throws; showMusicWindowDialog sets the content on every call.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The matching unregister is in the dismiss listener set by showMusicWindowDialog. An
		// instance that is never shown stays registered.
		EventBus.getDefault().register(this);
		MusicWindowManager.closeWindowManager();
	}
	
	/**
	 * Inflates a fresh view on every call and rebinds all view fields to it, so older views are no
	 * longer updated. If the dialog is already showing, the call dismisses it instead of showing
	 * it.
	 */
	public void showMusicWindowDialog(){
		LayoutInflater inflater = LayoutInflater.from(context);  
        View view = inflater.inflate(ResourcesUtil.getLayout("music_window_dialog"), null);  
        
        musicImg = (ImageView) view.findViewById(ResourcesUtil.getId("music_window_dialog_img"));
        musicTitle = (TextView) view.findViewById(ResourcesUtil.getId("music_window_dialog_title"));
        musicSinger = (TextView) view.findViewById(ResourcesUtil.getId("music_window_dialog_singer"));
        musciPre = (ImageView) view.findViewById(ResourcesUtil.getId("music_window_dialog_pre"));
        musciPlay = (ImageView) view.findViewById(ResourcesUtil.getId("music_window_dialog_play"));
        musciNext = (ImageView) view.findViewById(ResourcesUtil.getId("music_window_dialog_next"));
        musciLoop = (ImageView) view.findViewById(ResourcesUtil.getId("music_window_dialog_loop"));
        musicDialogProgressBar = (ProgressBar) view.findViewById(ResourcesUtil.getId("music_window_dialog_progress"));
        musicDialogRl = (RelativeLayout) view.findViewById(ResourcesUtil.getId("music_dialog_rl"));
        musicDialogDismiss = (LinearLayout) view.findViewById(ResourcesUtil.getId("music_dialog_dismiss"));
        musicDialogDismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        // Play-mode icon, track info and play icon are filled in before the listeners are
        // attached. refreshMusicInfo also sets mCurrentMusic, which the detail click needs.
        setPlayMode();
        refreshMusicInfo();
        refreshPlayState();
        musciPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changePlayState();
			}
		});
        musciPre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				musicController.playPre();
			}
		});
        musciNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				musicController.playNext();
			}
		});
        musciLoop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changePlayMode();
				
			}
		});
        musicDialogRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the single-song detail screen in GenericActivity. Null ids from the
				// current track are sent as empty strings so every key is always present.
				com.garvezo.openx.resource.Action action = new com.garvezo.openx.resource.Action();
				DataFieldUtil.Item item = new DataFieldUtil.Item();
				item.put("whereFrom", MusicWindowDialog.class.getSimpleName());
				item.put("contentid", mCurrentMusic.getSid()==null?"":mCurrentMusic.getSid());
				item.put("packageId", mCurrentMusic.getPkgid()==null?"":mCurrentMusic.getPkgid());
				item.put("contentSetId", mCurrentMusic.getContentSetId()==null?"":mCurrentMusic.getContentSetId());
				action.setData(item);
				action.setType("Single_Music_Detail");
				Intent intent = new Intent();
				intent.putExtra("EXTRA_ACTION", action);
				intent.setClass(context, GenericActivity.class);
				// NEW_TASK is needed because context may not be an Activity, and Android refuses
				// startActivity from a non-Activity context without this flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				dialog.dismiss();
				dialog.cancel();
			}
		});
        
        dialog.setContentView(view);
        
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = manager.getDefaultDisplay(); //为获取屏幕宽、高
        // Width is 90% of the default display width; for example, a 1080-pixel-wide screen gives
        // (int)(972.0) = 972 pixels.
        lp.width = (int)(d.getWidth() * 0.9); //宽度设置为屏幕的0.9
        dialogWindow.setAttributes(lp);
        
        // TYPE_PHONE lets the dialog sit above other apps' windows, which Android allows only with
        // the system-alert-window permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        if(dialog.isShowing()){
        	dialog.dismiss();
        }else{
        	dialog.show();
        }
        
        // Runs on any dismissal, whether from the close area, the detail click, closeDialog or a
        // second showMusicWindowDialog call.
        dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				EventBus.getDefault().unregister(MusicWindowDialog.this);
				MusicWindowManager.showWindowManager();
			}
		});
	}
	
	/**
	 * Sets only the loop-button icon from the agent's current mode and leaves the mode unchanged.
	 */
	private void setPlayMode(){
		PlayMode playMode = mNetMusicAgent.getPlayMode();
		switch (playMode) {
		case PLAY_MODE_LOOP:
			musciLoop.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_loop"));
			break;
		case PLAY_MODE_SEQUENCE:
			musciLoop.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_sequence"));
			break;
		case PLAY_MODE_RANDOM:
			musciLoop.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_random"));
			break;
		case PLAY_MODE_SINGLE_LOOP:
			musciLoop.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_single"));
			break;
		}
	}
	/**
	 * Moves the agent to the next mode in a fixed cycle, LOOP → SEQUENCE → RANDOM → SINGLE_LOOP →
	 * LOOP. The icon is set straight away rather than on an agent callback.
	 */
	private void changePlayMode(){
		PlayMode playMode = mNetMusicAgent.getPlayMode();
		switch (playMode) {
		case PLAY_MODE_LOOP:
			musciLoop.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_sequence"));
			mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_SEQUENCE);
			break;
		case PLAY_MODE_SEQUENCE:
			musciLoop.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_random"));
			mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_RANDOM);
			break;
		case PLAY_MODE_RANDOM:
			musciLoop.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_single"));
			mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_SINGLE_LOOP);
			break;
		case PLAY_MODE_SINGLE_LOOP:
			musciLoop.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_loop"));
			mNetMusicAgent.setPlayMode(PlayMode.PLAY_MODE_LOOP);
			break;
		}
	}

	/**
	 * Reads the agent's current track into mCurrentMusic and fills cover, title, artist and play
	 * icon from it. The cover is cached in memory and on disk and drawn with a corner radius of
	 * 10.
	 */
	private void refreshMusicInfo(){
		mCurrentMusic = mNetMusicAgent.getCurrentMusic();
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(10))
        .build();
		ImageLoader.getInstance().displayImage(mCurrentMusic.getImage(), musicImg,options);
		
		// Name and subtitle are joined with no separator and null parts are skipped, so name "A"
		// with subtitle "B" gives "AB", and both null gives "".
		String title = "";
		if(mCurrentMusic.getName() != null){
			title+=mCurrentMusic.getName();
		}
		if(mCurrentMusic.getSubTitle() != null){
			title+=mCurrentMusic.getSubTitle();
		}
		musicTitle.setText(title);
		musicSinger.setText(mCurrentMusic.getArtistName());
		refreshPlayState();
	}
	
	/**
	 * PLAY shows the pause icon; PAUSE and STOP both show the play icon. Any other state leaves
	 * the icon as it is.
	 */
	private void refreshPlayState(){
		PlayState mPlayState = mNetMusicAgent.getCurrentPlayState();
		switch (mPlayState) {
		case PLAY:
			musciPlay.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_pause"));
			break;
		case PAUSE:
			musciPlay.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_play"));
			break;
		case STOP:
			musciPlay.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_play"));
			break;
		}
	}
	
	/**
	 * Only PLAY (pause) and PAUSE (resume via replay) are handled, so tapping while stopped does
	 * nothing.
	 */
	private void changePlayState(){
		PlayState mPlayState = mNetMusicAgent.getCurrentPlayState();
		switch (mPlayState) {
		case PLAY:
			mNetMusicAgent.pause();
			musciPlay.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_play"));
			break;
		case PAUSE:
			mNetMusicAgent.replay();
			musciPlay.setImageResource(ResourcesUtil.getDrawableId("music_window_dialog_pause"));
			break;
		}
	}
	
	/**
	 * Turns PLAY_TIMES messages into a 0–100 progress value. Because it is a Handler, the progress
	 * bar is touched on the looper thread this dialog was created on.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PLAY_TIMES:
				int mPlayTimes = msg.arg1;
				int mDurtionTimes = msg.arg2;
				int state;
				// A zero total maps to 0 so the division never divides by zero; otherwise current
				// 30000 with total 120000 gives 3000000 / 120000 = 25.
				if (mDurtionTimes == 0)
					state = 0;
				else
					state = (mPlayTimes * 100) / mDurtionTimes;

				musicDialogProgressBar.setProgress(state);
				System.out.println("PLAY_TIMES:current=" + msg.arg1 + "--total="
						+ msg.arg2);
				break;
			}
		}
	};
	
	/**
	 * Agent callback set in the constructor. Only onTrackTime changes the UI; the other callbacks
	 * log or do nothing. The name passed is that of the outer dialog class.
	 */
	private MyAgentExecListener mPlayUI = new MyAgentExecListener(
			getClass().getName()) {

		@Override
		public void onPlayStart(NetMusicInfo music, int duration) {
			
		}

		@Override
		public void onPlayBefore(String uuid) {
			
		}

		@Override
		public void onPlayError(String uuid, int mediaPlayerErrorCode) {

		}

		@Override
		public void onPlayCompletion(String uuid) {
			
		}

		@Override
		public void onPlayBuffering(String uuid, int percent) {
			Log.i(TAG,"onPlayBuffering");

		}

		@Override
		public void onTrackTime(int current, int total) {
			// Hands the times to mHandler instead of touching views here, so the callback can come
			// from any thread.
			Message msg = mHandler.obtainMessage();
			msg.arg1 = current;
			msg.arg2 = total;
			msg.what = PLAY_TIMES;
			mHandler.sendMessage(msg);
			
			Log.i(TAG,"onTrackTime");
		}

		@Override
		public void onInitStart() {
			Log.i(TAG,"onInitStart");
		}

		@Override
		public void onInitEnd() {
			Log.i(TAG,"onInitEnd");
		}

		@Override
		public void afterStart() {
			Log.i(TAG,"afterStart");
		}

		@Override
		public void afterPlay() {
			Log.i(TAG,"afterPlay");
		}

		@Override
		public void afterPause() {
		}

		@Override
		public void afterReplay() {
		}

		@Override
		public void afterNext() {
			Log.i(TAG,"afterNext");
		}

		@Override
		public void afterPre() {
			Log.i(TAG,"afterPre");
		}

		@Override
		public void onSeekStart() {

		}

		@Override
		public void onSeekEnd() {
			Log.i(TAG,"onSeekEnd");
		}

		@Override
		public void afterExit() {
			Log.i(TAG,"afterExit");
		}
	};
	
	/**
	 * greenrobot EventBus delivers methods with this name on the main thread.
	 * "dismisProgressDialog" and "windowDialodRefresh" reload the track info, "showProgressDialog"
	 * is ignored, and an empty message is skipped entirely.
	 */
	public void onEventMainThread(SongSheetEvent songSheetEvent){
		  if(!TextUtils.isEmpty(songSheetEvent.getMsg())){  
	            String msg = songSheetEvent.getMsg();    
	            if("dismisProgressDialog".equals(msg)){
	            	refreshMusicInfo();
	            }else if("showProgressDialog".equals(msg)){
	            }else if("windowDialodRefresh".equals(msg)){
	            	refreshMusicInfo();
	            }
	            System.out.println("onEventMainThread"+msg);
	        }  
		
	}
	
	public static void showDialog() {
		
		
	}

	/**
	 * Dismisses the most recently built window, if any; this fires its dismiss listener like any
	 * other dismissal.
	 */
	public static void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	private void showProgressDialog() {
		if(context != null){
			// Keeps the handle so dismisProgressDialog can cancel it later.
			mProgressDialog = DialogManager.showProgressDialog(context,"提示","正在获取...",null,null, false, true);
		}
	}
	
	private void dismisProgressDialog(){
		if(mProgressDialog != null){
			// Nulling after cancel makes a second call a no-op.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	/**
	 * True only when a window has been built and is currently on screen.
	 */
	public static boolean isShowDialog() {
		boolean IsShowDialog;
		if (dialog != null) {
			if (dialog.isShowing()) {
				IsShowDialog = true;
			} else {
				IsShowDialog = false;
			}
		} else {
			IsShowDialog = false;
		}
		return IsShowDialog;
	}
}
