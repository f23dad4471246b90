package com.garvezo.openx.ui.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.manager.VideoRecommendViewControl;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.view.MoreVideoUtil;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.StringUtil;
import com.garvezo.openx.util.Utils;
import com.huawei.playerinterface.DmpPlayer;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.database.DAOHelper;

import de.greenrobot.event.EventBus;

/**
 * Video detail screen: reads the selected item's fields, hosts the player, and handles touch
 * gestures to show the control bars, seek, and adjust brightness or volume.
 */
public class VideoDetailFragment extends BaseFragment implements SurfaceHolder.Callback, MoreVideoUtil.OnSelectListener{

    private String contentSetId;
    private int lastPlayPosition;
    private DAOHelper mDAOHelper;
    private DownloadManager mDownloadManager;
    private DataFieldUtil.Item mItem;
    private DmpPlayer mPlayer;
    private PowerManager mPowerManager;
    private LinearLayout mVideoDownloadLayout;
    private LinearLayout mVideoFreeTv;
    private VideoRecommendViewControl mVideoRecommendViewControl;
    private RelativeLayout mVideoTopView;
    private String packageId;
    private String urlType;
    private LinearLayout video_gesture_dialog;
    private RelativeLayout view_video_controll;
    private View wholeView;
    private int pageIndex = 0;
    private String contentId = "300001";
    private boolean mSixMinutes = true;
    private boolean isFromHistory = false;
    private String lastSerialId = "";
    private String lastSerialName = "";
    private String lastSerialOrder = "";
    private String lastSerialPrice = "";
    private String lastSerialScore = "";
    Handler uiHandler = new Handler();

    /**
     * 播放位置，恢复播放时使用
     */
    private int mPositionWhenPaused = -1;
    /**
     * 音乐播放
     */
    private NetMusicAgent mNetMusicAgent;

    private AudioManager mAudioManager;
    private float mLastMotionX;
    private float mLastMotionY;
    private int startX;
    private int startY;
    private boolean mIsAjustVolumOrBright = false;
    private boolean mIsSeekGesture = false;

    // Landscape touch handling: a tap toggles the control bars, a horizontal swipe seeks,
    // a vertical swipe on the left adjusts brightness and on the right adjusts volume.
    private View.OnTouchListener landTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    VideoDetailFragment.this.mLastMotionX = x;
                    VideoDetailFragment.this.mLastMotionY = y;
                    VideoDetailFragment.this.startX = (int) x;
                    VideoDetailFragment.this.startY = (int) y;
                    VideoDetailFragment.this.mIsSeekGesture = false;
                    VideoDetailFragment.this.mIsAjustVolumOrBright = false;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    VideoDetailFragment.this.closeVideoGesture();
                    // A touch with no seek and no adjustment is a tap, and it toggles the control
                    // bars.
                    if (!VideoDetailFragment.this.mIsSeekGesture && !VideoDetailFragment.this.mIsAjustVolumOrBright) {
                        VideoDetailFragment.this.mLastMotionX = 0.0F;
                        VideoDetailFragment.this.mLastMotionY = 0.0F;
                        VideoDetailFragment.this.startX = 0;
                        if (VideoDetailFragment.this.view_video_controll.getVisibility() == View.VISIBLE) {
                            // The top bars are made INVISIBLE, which keeps their layout space. The
                            // free-trial and download views are set to GONE.
                            VideoDetailFragment.this.view_video_controll.setVisibility(View.INVISIBLE);
                            VideoDetailFragment.this.mVideoTopView.setVisibility(View.INVISIBLE);
                            VideoDetailFragment.this.mVideoFreeTv.setVisibility(View.GONE);
                            VideoDetailFragment.this.mVideoDownloadLayout.setVisibility(View.GONE);
                            break;
                        }
                        VideoDetailFragment.this.view_video_controll.setVisibility(View.VISIBLE);
                        VideoDetailFragment.this.mVideoTopView.setVisibility(View.VISIBLE);
                        if ("2".equals(VideoDetailFragment.this.urlType) && VideoDetailFragment.this.mSixMinutes) {
                            VideoDetailFragment.this.mVideoFreeTv.setVisibility(View.VISIBLE);
                        }
                        VideoDetailFragment.this.mVideoDownloadLayout.setVisibility(View.VISIBLE);
                        VideoDetailFragment.this.closeControlBar();
                        break;
                    }
                    // After a seek or an adjustment, the gesture dialog is hidden 500 ms later if
                    // it is still showing.
                    VideoDetailFragment.this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (VideoDetailFragment.this.video_gesture_dialog != null
                                    && VideoDetailFragment.this.video_gesture_dialog.getVisibility() == View.VISIBLE) {
                                VideoDetailFragment.this.video_gesture_dialog.setVisibility(View.GONE);
                            }
                        }
                    }, 500L);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The seek step uses the distance since the previous MOVE event, while
                    // brightness and volume use the total distance from the touch-down point.
                    float deltaX = x - VideoDetailFragment.this.mLastMotionX;
                    float deltaY = y - VideoDetailFragment.this.mLastMotionY;
                    float absDeltaX = Math.abs(deltaX);
                    Math.abs(deltaY);
                    // ignore small movements
                    if (Math.abs(VideoDetailFragment.this.startY - y) < 30.0F
                            && Math.abs(VideoDetailFragment.this.startX - x) < 30.0F) {
                        break;
                    }
                    boolean isSeek;
                    if (VideoDetailFragment.this.getActivity().getWindowManager().getDefaultDisplay().getWidth()
                            > VideoDetailFragment.this.getActivity().getWindowManager().getDefaultDisplay()
                            .getHeight()) {
                        // In landscape a move counts as a seek only when the horizontal travel is
                        // more than twice the vertical travel. With dx=100 and dy=40 this is a
                        // seek; with dy=60 it is not. In portrait, dy=60 would still be a seek.
                        if (Math.abs(VideoDetailFragment.this.startY - y) * 2.0F
                                < Math.abs(VideoDetailFragment.this.startX - x)) {
                            isSeek = true;
                        } else {
                            isSeek = false;
                        }
                    } else if (Math.abs(VideoDetailFragment.this.startY - y)
                            < Math.abs(VideoDetailFragment.this.startX - x)) {
                        isSeek = true;
                    } else {
                        isSeek = false;
                    }
                    // Once brightness or volume has been adjusted in this gesture, a later
                    // horizontal move does not switch to seeking. Both flags are cleared only on
                    // ACTION_DOWN.
                    if (isSeek && !VideoDetailFragment.this.mIsAjustVolumOrBright) {
                        // Seeking is never done when urlType is "2". The free-trial label is shown
                        // only for that type.
                        if (!"2".equals(VideoDetailFragment.this.urlType)) {
                            VideoDetailFragment.this.mIsSeekGesture = true;
                            int current = 0;
                            String flat = "";
                            if (deltaX > 0.0F) {
                                flat = "forward";
                                current = VideoDetailFragment.this.forward(absDeltaX);
                            } else if (deltaX < 0.0F) {
                                flat = "rewind";
                                current = VideoDetailFragment.this.backward(absDeltaX);
                            }
                            // Clamp at zero so the dialog never shows a negative time.
                            if (current < 0) {
                                current = 0;
                            }
                            if (!"2".equals(VideoDetailFragment.this.urlType)) {
                                if ("forward".equals(flat)) {
                                    VideoDetailFragment.this.showVideoGestureDialog(VideoDetailFragment.this.getActivity(),
                                            "3",
                                            StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(current))));
                                } else if ("rewind".equals(flat)) {
                                    VideoDetailFragment.this.showVideoGestureDialog(VideoDetailFragment.this.getActivity(),
                                            "2",
                                            StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(current))));
                                }
                            }
                        }
                    } else if (x < VideoDetailFragment.this.getActivity().getWindowManager().getDefaultDisplay()
                            .getWidth() * 2 / 5) {
                        Utils.log("VideoApp-VideoDetailFragment", "adjustBrightnessBasedOnYDisplacement");
                        VideoDetailFragment.this.adjustBrightnessBasedOnYDisplacement(y
                                - VideoDetailFragment.this.startY);
                        VideoDetailFragment.this.mIsAjustVolumOrBright = true;
                    } else if (x > VideoDetailFragment.this.getActivity().getWindowManager().getDefaultDisplay()
                            .getWidth() * 3 / 5) {
                        Utils.log("VideoApp-VideoDetailFragment", "adjustVolumeBasedOnYDisplacement");
                        VideoDetailFragment.this.adjustVolumeBasedOnYDisplacement(y
                                - VideoDetailFragment.this.startY);
                        VideoDetailFragment.this.mIsAjustVolumOrBright = true;
                    }
                    VideoDetailFragment.this.mLastMotionX = x;
                    VideoDetailFragment.this.mLastMotionY = y;
                    break;
                }
                default:
                    break;
            }
            // Every event is consumed so this view keeps receiving the MOVE and UP events of the
            // gesture.
            return true;
        }
    };

    // Portrait touch handling: a touch toggles the control bars
    private View.OnTouchListener portraitTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // In portrait there are no seek or adjust gestures. The bars toggle on touch-down
            // instead of on release.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (VideoDetailFragment.this.view_video_controll.getVisibility() == View.VISIBLE) {
                        VideoDetailFragment.this.view_video_controll.setVisibility(View.INVISIBLE);
                        VideoDetailFragment.this.mVideoTopView.setVisibility(View.INVISIBLE);
                        VideoDetailFragment.this.mVideoFreeTv.setVisibility(View.GONE);
                        break;
                    }
                    VideoDetailFragment.this.view_video_controll.setVisibility(View.VISIBLE);
                    VideoDetailFragment.this.mVideoTopView.setVisibility(View.VISIBLE);
                    if ("2".equals(VideoDetailFragment.this.urlType) && VideoDetailFragment.this.mSixMinutes) {
                        VideoDetailFragment.this.mVideoFreeTv.setVisibility(View.VISIBLE);
                    }
                    VideoDetailFragment.this.closeControlBar();
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadManager = DownloadManager.Default(getActivity());
		mDAOHelper = DAOHelper.Default(getActivity());
		mPowerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on for as long as this window shows the video.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Playback is paused at once if the screen is already off when the fragment is created.
		if(!mPowerManager.isScreenOn()) {
			pause();
		}
		//播放音乐视频，先暂停音乐
		mNetMusicAgent = NetMusicAgent.getInstance(getActivity());
		// Music that is currently playing is paused so the two streams do not play together.
		if(mNetMusicAgent != null && mNetMusicAgent.getCurrentMusic() != null) {
			if(mNetMusicAgent != null && mNetMusicAgent.getCurrentPlayState() == PlayState.PLAY){
				mNetMusicAgent.pause();
			}
		}
	}
	
    private RelativeLayout wrapper;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	((GenericActivity)getActivity()).showTitleBar(false);
        Action action = (Action) getSerializable();
        mVideoRecommendViewControl = new VideoRecommendViewControl(getActivity());
        DataFieldUtil.Item item = (DataFieldUtil.Item) action.getData();
        mItem = item;
        // This always overwrites the default content id, even when the item has no "contentid"
        // value.
        contentId = item.getValue("contentid");
        // Optional fields fall back to an empty string, so they are never null later on.
        if(item.getValue("contentSetId") != null && !TextUtils.isEmpty(item.getValue("contentSetId"))){
    		contentSetId = item.getValue("contentSetId");
    	}else{
    		contentSetId = "";
    	}
    	if(item.getValue("packageId") != null && !TextUtils.isEmpty(item.getValue("packageId"))){
            packageId = item.getValue("packageId");
        }else{
            packageId = "";
        }
        Utils.log("VideoApp-VideoDetailFragment", "ExtraPackageInfo"+packageId+"+++"+contentId);
        if(item.getValue("playTime") != null && !TextUtils.isEmpty(item.getValue("playTime"))) {
            // A non-numeric playTime throws NumberFormatException here. Only a present playTime
            // marks the start as coming from history.
            lastPlayPosition = Integer.parseInt(item.getValue("playTime"));
            isFromHistory = true;
        }
        if(item.getValue("chapterId") != null && !TextUtils.isEmpty(item.getValue("chapterId"))) {
        	lastSerialId = item.getValue("chapterId");        	
        }
        if(item.getValue("serialName") != null && !TextUtils.isEmpty(item.getValue("serialName"))) {
        	lastSerialName = item.getValue("serialName");  
        }
        if(item.getValue("serialOrder") != null && !TextUtils.isEmpty(item.getValue("serialOrder"))) {
        	lastSerialOrder = item.getValue("serialOrder");        	
        }
        if(item.getValue("serialPrice") != null && !TextUtils.isEmpty(item.getValue("serialPrice"))) {
        	lastSerialPrice = item.getValue("serialPrice");        	
        }
        if(item.getValue("serialScore") != null && !TextUtils.isEmpty(item.getValue("serialScore"))) {
        	lastSerialScore = item.getValue("serialScore");        	
        }
        Log.i("ExtraPackageInfo",packageId+"+++" +contentId);
        // The returned wrapper holds only a loading view at first. wholeView is inflated without a
        // parent so it can be attached once the data is ready.
        wrapper = new RelativeLayout(getActivity());
        wrapper.setGravity(Gravity.CENTER);
        wrapper.addView(createLoadingView());
        // The audio manager is fetched before initPlayer and initView, so both can use it.
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_video_detail"), null);
        initPlayer();
        initView();
        loadData(pageIndex);
        // Registration happens last, after the views exist and the load has started. EventBus
        // throws if the same instance registers twice, so each registration needs a matching
        // unregister.
        EventBus.getDefault().register(this);
        return wrapper;
    }

    @Override
    public void onPause() {
        if (mPlayer != null) {
            // The position is read before pausing so playback can resume at the same point. A
            // value of -1 means no position was saved, which happens when there is no player.
            mPositionWhenPaused = mPlayer.getCurrentPosition();
            pause();
        }
        super.onPause();
    }
}
