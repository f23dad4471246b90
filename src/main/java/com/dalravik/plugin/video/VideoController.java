/*
 * Runs one inline video block: it binds the controls of an inflated layout, plays the URL in a
 * VideoInfo through a VideoView, and keeps a portrait control bar and a landscape bar in step.
 * Play buttons go through checkPlayState to initVideo, which loads the URI, and to play, which
 * starts the view. A background poller then pushes the position into both seek bars and labels
 * every 500 ms. pause, play, the poller and onResume share mPositionWhenPaused, mIsPlaying and the
 * isPlaying loop flag. onConfigurationChanged switches between portrait tap toggling and landscape
 * swipes that seek or change the volume.
 */
package com.dalravik.plugin.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvezo.openx.parse.ViewPaserUtil;
import cn.emagsoftware.util.OptionalExecutorTask;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.TelephonyMgr;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One instance per inline block. The container passed to the constructor must come from
 * createVideoViewContainer, because initView looks up every control by resource id and calls
 * methods on each one straight away.
 */
public class VideoController {

    private final static String TAG = "VideoController";
    /**
     * Controllers keyed by their VideoView id. The constructor gives each VideoView an id of its
     * own (every block is inflated from one layout) and registers here, and playFullScreen passes
     * the same id as KEY_VIDEO_ID.
     */
    public static Map<Integer, VideoController> sVideoControllers = new HashMap<Integer, VideoController>();
    /**
     * Swipe distance in pixels that the landscape forward and rewind buttons pass to forward and
     * backward. On a 1080-pixel-wide screen with a 600,000 ms video, 30 / 1080 × 600000 gives a
     * jump of about 16,666 ms.
     */
    private final static int VIDEO_SPEED = 30;

    /**
     * Intent extra keys that playFullScreen fills with the VideoView id, the paused position (-1
     * when none) and whether playback was on.
     */
    public final static String KEY_VIDEO_ID = "VideoViewID";

    public final static String KEY_PAUSE_POSITION = "VideoViewPausePostion";

    public final static String KEY_PLAYING_STATE = "VideoViewState";

    /**
     * Internal-data key that landTouchListener sets to "1" on its first lift; after that,
     * onConfigurationChanged leaves the gesture hint image hidden.
     */
    public final static String KEY_SP_CHECK_GESTURE = "CheckGesture";

    /**
     * Root of the inflated block. Every control is looked up under it, and onResume moves it from
     * one parent to another.
     */
    private View mWholeView;

    /**
     * Activity that the landscape narrow button finishes; it is cleared after finish, so a second
     * tap does nothing.
     */
    private Activity mParentActivity;

    private RelativeLayout mVideoControlView;

    private TextView mTvProgress = null;

    private Context mContext;

    private VideoInfo mVideoInfo;

    private VideoView mVideoView;

    private LinearLayout mLoadingView;

    /**
     * Current poller. startProgressTask cancels any earlier one before storing its replacement, so
     * the controller holds one task reference at a time.
     */
    private OptionalExecutorTask<Object, Object, Object> mTask = null;

    /**
     * Loop flag for the progress poller. The error listener and onPause clear it in this class.
     */
    private volatile boolean isPlaying;

    /**
     * Position in ms saved by pause(), or -1 when there is none. The play paths resume from it and
     * reset it to -1; while it is set, the poller reports it instead of the live position.
     */
    private int mPositionWhenPaused = -1;

    /**
     * Last position requested through seekTo. onPrepared seeks there, so a seek made while nothing
     * is playing takes effect once the media is ready.
     */
    private int mCurrentProcess;

    /**
     * Set by play once the non-WiFi prompt has been passed (isNotWifi true); while it is true,
     * onPrepared no longer pauses to ask again.
     */
    private boolean isPrepared = false;

    /**
     * Set in onPrepared when TelephonyMgr.isWiFi returns false and playback is paused for the
     * warning dialog.
     */
    private boolean isNotWifi = false;

    private StringBuilder mFormatBuilder = new StringBuilder();

    /**
     * The formatter writes into mFormatBuilder, so both time formatters clear it with setLength(0)
     * before each use; without that, each result would carry the text of every earlier call.
     */
    private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.US);

    private ImageView mImgGesture;

    private ImageView mVideoBackground;

    private Button mBtnPlayPortrait;

    private Button mBtnPlayLand;

    private Button mBtnForwardLand;

    private Button mBtnRewindLand;

    private Button mBtnZoomPortrait;

    private RelativeLayout mRlActionLand;

    private RelativeLayout mRlVideo;// Video Container

    private SeekBar mSeekBarPortrait;

    private SeekBar mSeekBarLand;

    private TextView mTvProgressLand;

    /**
     * Records whether the user's last action was play or pause. Unlike isPlaying, it decides what
     * initPlayState does on resume, and it is sent to the full-screen activity.
     */
    private boolean mIsPlaying = false;

    /**
     * Used by volumeUp and volumeDown to read and set the STREAM_MUSIC volume.
     */
    private AudioManager mAudioManager;

    /**
     * BufferingUpdateListener 
     * Create a new instance of BufferingUpdateListener.
     * 
     */
    private OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener() {
        // Registered only while a buffering stall lasts; its body does nothing with the
        // percentage.
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }
    };

    /**
     * createVideoViewContainer Create a new instance of createVideoViewContainer.
     * 
     * @param context
     * @return
     */
    public static View createVideoViewContainer(Context context) {
        // Inflates the small video layout with no parent; the caller adds it to a container and
        // passes it to the constructor.
        return LayoutInflater.from(context).inflate(ResourcesUtil.getLayout("component_video_small"),
                null);
    }

    /**
     * VideoController The structure of VideoController.
     * 
     * @param context
     * @param info
     * @param container
     */
    public VideoController(Context context, VideoInfo info, View container) {
        mContext = context;
        mVideoInfo = info;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The whole view must be set before initView, which finds every control through
        // getWholeView.
        setWholeView(container);
        initView();
        if (mVideoView != null) {
            mVideoView.setId(View.generateViewId());
            sVideoControllers.put(mVideoView.getId(), VideoController.this);

        }
    }

    /**
     * Besides pausing, clears isPlaying, so the poller's while loop exits at its next check,
     * within about 500 ms.
     */
    public void onPause() {
        pause();
        isPlaying = false;
    }

    /**
     * Expects the view's tag to hold the container the block should return to; with any other tag,
     * the method does nothing.
     */
    public void onResume() {

        Object newParent = mWholeView.getTag();
        if (newParent instanceof ViewGroup) {
            ViewParent oldParent = mWholeView.getParent();
            // Clearing the old parent detaches mWholeView first, because addView throws
            // IllegalStateException for a child that still has a parent.
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeAllViews();
            }
            ((ViewGroup) newParent).addView(mWholeView);
            // Back inline, the portrait layout is applied first; then initPlayState resumes
            // playback or stays paused according to mIsPlaying.
            onConfigurationChanged(false);
            initPlayState();
        }
    }

    /**
     * initView Method. <br>
     * Description: InitView <br>
     */
    private void initView() {

        // The resource ids below must exist in the inflated container, or the chained calls on the
        // found views fail with a NullPointerException.
        mVideoBackground = (ImageView) getWholeView().findViewById(ResourcesUtil.getId("video_background"));
        mLoadingView = (LinearLayout) getWholeView().findViewById(ResourcesUtil.getId("video_loading"));

        // Layout landscape
        mImgGesture = (ImageView) getWholeView().findViewById(ResourcesUtil.getId("img_gesture_land"));
        mVideoControlView = (RelativeLayout) getWholeView().findViewById(ResourcesUtil.getId("view_video_controll"));
        mRlVideo = (RelativeLayout) getWholeView().findViewById(ResourcesUtil.getId("rlVideoDetailVideo"));
        // Sets a 16:9 box from the screen width: 1080 wide gives 1080 × 9 / 16 = 607 pixels high,
        // with integer division dropping the .5.
        mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(ViewPaserUtil.SCREEN_WIDTH,
                (ViewPaserUtil.SCREEN_WIDTH * 9) / 16));

        mTvProgress = (TextView) getWholeView().findViewById(ResourcesUtil.getId("txt_time"));

        mSeekBarPortrait = (SeekBar) getWholeView().findViewById(ResourcesUtil.getId("seek_bar"));
        mSeekBarPortrait.setOnSeekBarChangeListener(getSeekbarChangeListener());

        mBtnPlayPortrait = (Button) getWholeView().findViewById(ResourcesUtil.getId("btn_play"));

        mBtnZoomPortrait = (Button) getWholeView().findViewById(ResourcesUtil.getId("btn_zoom"));
        mBtnZoomPortrait.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                playFullScreen();
            }
        });

        mTvProgressLand = (TextView) getWholeView().findViewById(ResourcesUtil.getId("txt_time_land"));

        // Progress bar
        mSeekBarLand = (SeekBar) getWholeView().findViewById(ResourcesUtil.getId("seek_bar_land"));
        mSeekBarLand.setOnSeekBarChangeListener(getSeekbarChangeListener());
        mRlActionLand = (RelativeLayout) getWholeView().findViewById(ResourcesUtil.getId("rlVideoDetailTopLand"));
        mBtnPlayLand = (Button) getWholeView().findViewById(ResourcesUtil.getId("btnVideoDetailLandPlay"));
        mBtnForwardLand = (Button) getWholeView().findViewById(ResourcesUtil.getId("btnVideoDetailLandForward"));
        mBtnRewindLand = (Button) getWholeView().findViewById(ResourcesUtil.getId("btnVideoDetailLandRewind"));

        // data
        ImageLoaderUtil.getInstance().loadImage(mVideoInfo.imgUrl, mVideoBackground);
        // Both labels start at 00:00, followed by the duration string from VideoInfo, which holds
        // whole seconds; an empty duration leaves the right side blank.
        String tt = formatLongToTimeStr(Long.parseLong(String.valueOf(0)));
        String tl = formatStrTime(mVideoInfo.duration);
        String timeText = tt + "|" + tl;
        mTvProgress.setText(timeText);
        mTvProgressLand.setText(timeText);

        mVideoView = (VideoView) getWholeView().findViewById(ResourcesUtil.getId("videview"));

        // Portrait tap handler until onConfigurationChanged replaces it. Each ACTION_DOWN bumps
        // the count: odd counts hide the controls and even ones show them, and the landscape bar
        // returns only when the display is wider than it is tall.
        mRlVideo.setOnTouchListener(new View.OnTouchListener() {
            int i = 0;// click count

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        i++;
                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                    default:
                        break;
                }
                // Runs for every event, not only ACTION_DOWN, but only a down changes i, so move
                // and up events repeat the same choice.
                if (i % 2 != 0) { // odd times
                    mVideoControlView.setVisibility(View.GONE); // invisible
                    mSeekBarLand.setVisibility(View.GONE);
                    mTvProgressLand.setVisibility(View.GONE);
                } else { // even times
                    mVideoControlView.setVisibility(View.VISIBLE); // visible
                    if (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() > ((Activity) mContext)
                            .getWindowManager()
                            .getDefaultDisplay()
                            .getHeight()) {
                        mSeekBarLand.setVisibility(View.VISIBLE);
                        mTvProgressLand.setVisibility(View.VISIBLE);
                    }
                }
                // Returning true consumes the event, so the rest of the gesture keeps arriving
                // here.
                return true;
            }
        });

        // On completion, only the button icons go back to play.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mBtnPlayPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_play_selector"));
                mBtnPlayLand.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_play_selector"));
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Stops the poller loop and hides the spinner; returning false lets VideoView
                // carry on with its own error handling.
                isPlaying = false;
                mLoadingView.setVisibility(View.GONE);
                return false;
            }
        });

        // On API 17 and up, the info listener goes on the VideoView. onPrepared sets one on the
        // MediaPlayer for API 17 and below, so API 17 registers both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            // Shows the spinner for the length of a buffering stall and attaches
                            // the buffering listener only for that span.
                            mp.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                            mLoadingView.setVisibility(View.VISIBLE);
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            mp.setOnBufferingUpdateListener(null);
                            mLoadingView.setVisibility(View.GONE);
                            break;

                    }
                    // Returning false marks the info as not handled here.
                    return false;
                }
            });
        }

        setListener();
    }

    /**
     * Hands playback to VideoPlayActivity. It sends the view id, the saved paused position (-1 if
     * none) and mIsPlaying, then empties the current parent so mWholeView has no parent and can be
     * added elsewhere.
     */
    private void playFullScreen() {
        Intent intent = new Intent(mContext, VideoPlayActivity.class);
        intent.putExtra(KEY_VIDEO_ID, mVideoView.getId());
        intent.putExtra(KEY_PAUSE_POSITION, mPositionWhenPaused);
        intent.putExtra(KEY_PLAYING_STATE, mIsPlaying);
        ((ViewGroup) mWholeView.getParent()).removeAllViews();
        mContext.startActivity(intent);
    }

    /**
     * seekTo Method. <br>
     * Description: seekTo <br>
     * 
     * @param process
     */
    public void seekTo(int process) {
        // Recorded before the check, so when nothing is playing the position still applies at the
        // next onPrepared. While playing, it seeks at once and updates both bars and labels.
        mCurrentProcess = process;
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.seekTo(process);
            // For example, process 61,500 gives 01:02 before the separator.
            String tt = formatLongToTimeStr(Long.parseLong(String.valueOf(process)));
            String tl = formatStrTime(mVideoInfo.duration);
            String newTime = tt + "|" + tl;
            mSeekBarLand.setProgress(process);
            mSeekBarPortrait.setProgress(process);
            mTvProgress.setText(newTime);
            mTvProgressLand.setText(newTime);
        }
    }

    /**
     * getSeekbarChangeListener Method. <br>
     * Description: seeks to the chosen position when the user releases the seek bar <br>
     */
    private OnSeekBarChangeListener getSeekbarChangeListener() {
        return new OnSeekBarChangeListener() {

            // Seeks only when the finger is released; dragging moves the thumb without seeking.
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTo(seekBar.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        };
    }

    /**
     * checkPlayState, initPlayState and initVideo all test this first; a null or empty URL makes
     * them do nothing.
     */
    private boolean checkVideoUrl() {
        return !TextUtils.isEmpty(mVideoInfo.videoUrl);
    }

    /**
     * Play/pause toggle used by both play buttons and the WiFi dialog. It pauses if the view is
     * playing and resumes from a saved position if there is one; otherwise it loads the URL with
     * the spinner up and plays from the view's current position.
     */
    public void checkPlayState() {

        if (checkVideoUrl()) {
            if (mVideoView != null) {
                if (mVideoView.isPlaying()) {
                    // Pause video
                    pause();
                } else {
                    // Play video

                    if (mPositionWhenPaused != -1) {
                        play(mPositionWhenPaused);
                        // Cleared so the poller goes back to reporting the live position.
                        mPositionWhenPaused = -1;
                    } else {
                        mLoadingView.setVisibility(View.VISIBLE);
                        // initVideo sets the URI and the prepared listener before play starts the
                        // view. The seek in play and the later seek to mCurrentProcess in
                        // onPrepared decide where playback begins.
                        initVideo();
                        play(mVideoView.getCurrentPosition());
                    }
                }
            }
        }

    }

    /**
     * Same branches as checkPlayState, but chosen by mIsPlaying, the state held before the view
     * moved, rather than by whether the view is playing now.
     */
    private void initPlayState() {
        if (checkVideoUrl()) {
            if (mVideoView != null) {
                if (!mIsPlaying) {
                    // Pause video
                    pause();
                } else {
                    // Play video

                    if (mPositionWhenPaused != -1) {
                        play(mPositionWhenPaused);
                        mPositionWhenPaused = -1;
                    } else {
                        mLoadingView.setVisibility(View.VISIBLE);
                        initVideo();
                        play(mVideoView.getCurrentPosition());
                    }
                }
            }
        }
    }

    /**
     * Reloads the URL and plays from the view's position, with the spinner shown until onPrepared
     * hides it.
     */
    public void replay() {
        mLoadingView.setVisibility(View.VISIBLE);
        initVideo();
        play(mVideoView.getCurrentPosition());
    }

    private void setListener() {
        mBtnPlayPortrait.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                checkPlayState();
            }
        });

        mBtnPlayLand.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                checkPlayState();
            }
        });

        // Each tap seeks by the fixed VIDEO_SPEED pixel distance, which forward and backward
        // convert to time.
        mBtnForwardLand.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                forward(VIDEO_SPEED);
            }
        });

        mBtnRewindLand.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                backward(VIDEO_SPEED);
            }
        });
    }

    /**
     * onConfigurationChanged Method. <br>
     * Description: onConfigurationChanged <br>
     */
    public void onConfigurationChanged(boolean isLandScap) {
        // true applies full-screen landscape: the video fills the parent, the portrait controls
        // are hidden, the landscape bar is shown and gestures are handled. false restores the 16:9
        // portrait box with tap toggling and a zoom button that opens full screen.
        if (isLandScap) {
            // The hint is shown first and then hidden again when the stored flag is "1", that is,
            // after a landscape touch has been lifted once.
            mImgGesture.setVisibility(View.VISIBLE);
            String flag = DataStore.getInternalData(mContext, KEY_SP_CHECK_GESTURE);
            if ("1".equals(flag)) {
                mImgGesture.setVisibility(View.GONE);
            } else {
                mImgGesture.setVisibility(View.VISIBLE);
            }
            ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The fullscreen window flag together with MATCH_PARENT lets the video fill the
            // screen.
            mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            mBtnZoomPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_narrow_selector"));
            // In landscape, the same button becomes a narrow button that finishes the parent
            // activity and clears the reference.
            mBtnZoomPortrait.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getParentActivity() != null) {
                        getParentActivity().finish();
                        setParentActivity(null);
                    }
                }
            });

            mSeekBarPortrait.setVisibility(View.GONE);
            mTvProgress.setVisibility(View.GONE);
            mBtnPlayPortrait.setVisibility(View.GONE);
            mSeekBarLand.setVisibility(View.VISIBLE);
            mTvProgressLand.setVisibility(View.VISIBLE);
            mRlActionLand.setVisibility(View.VISIBLE);
            mRlVideo.setOnTouchListener(landTouchListener);
        } else {
            mImgGesture.setVisibility(View.GONE);
            mRlVideo.setOnTouchListener(portraitTouchListener);
            mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(ViewPaserUtil.SCREEN_WIDTH,
                    (ViewPaserUtil.SCREEN_WIDTH * 9) / 16));
            mBtnZoomPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_zoom_selector"));
            mBtnZoomPortrait.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    playFullScreen();
                }
            });

            mSeekBarPortrait.setVisibility(View.VISIBLE);
            mTvProgress.setVisibility(View.VISIBLE);
            mBtnPlayPortrait.setVisibility(View.VISIBLE);
            mSeekBarLand.setVisibility(View.GONE);
            mTvProgressLand.setVisibility(View.GONE);
            mRlActionLand.setVisibility(View.GONE);
        }

    }

    /**
     * Landscape gestures. A lift toggles the controls and stores the hint flag. A move of more
     * than threshold pixels on an axis since the last handled point changes the volume (vertical)
     * or seeks (horizontal), showing the result in a short dialog.
     */
    private OnTouchListener landTouchListener = new OnTouchListener() {

        // Pixels a move must exceed on an axis before it counts; also the tap/drag limit checked
        // on lift.
        private int threshold = 100;

        private boolean isClick = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = x;
                    mLastMotionY = y;
                    startX = (int) x;
                    startY = (int) y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Marks the gesture hint as seen, so landscape mode keeps it hidden from now
                    // on.
                    DataStore.setInternalData(mContext, KEY_SP_CHECK_GESTURE, "1");
                    if (mImgGesture.getVisibility() == View.VISIBLE) {
                        mImgGesture.setVisibility(View.GONE);
                    }
                    // Measured from the down point: a total move of more than 100 pixels on either
                    // axis is not a click.
                    if ((Math.abs(x - startX) > threshold) || (Math.abs(y - startY) > threshold)) {
                        isClick = false;
                    }
                    mLastMotionX = 0f;
                    mLastMotionY = 0f;
                    startX = 0;
                    if (isClick) {

                    }

                    // Every lift toggles the controls, whether the finger moved or not.
                    if (mVideoControlView.getVisibility() == View.VISIBLE) {
                        mVideoControlView.setVisibility(View.GONE);
                        mSeekBarLand.setVisibility(View.GONE);
                        mTvProgressLand.setVisibility(View.GONE);
                    } else if (mVideoControlView.getVisibility() == View.GONE) {
                        mVideoControlView.setVisibility(View.VISIBLE);
                        mSeekBarLand.setVisibility(View.VISIBLE);
                        mTvProgressLand.setVisibility(View.VISIBLE);
                    }

                    isClick = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from the last handled point, not from the down point.
                    boolean isAdjustAudio = false;
                    float deltaX = x - mLastMotionX;
                    float deltaY = y - mLastMotionY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    // If both axes exceed 100, the larger one wins and a tie goes to seeking; if
                    // only Y exceeds, the volume changes; if only X, the video seeks. For example,
                    // dx 40, dy 150 is volume; dx 180, dy 120 is a seek.
                    if (absDeltaX > threshold && absDeltaY > threshold) {
                        if (absDeltaX < absDeltaY) {
                            isAdjustAudio = true;
                        } else {
                            isAdjustAudio = false;
                        }
                    } else if (absDeltaX < threshold && absDeltaY > threshold) {
                        isAdjustAudio = true;
                    } else if (absDeltaX > threshold && absDeltaY < threshold) {
                        isAdjustAudio = false;
                    } else {
                        // Returns before updating the last point, so small moves add up until one
                        // axis passes the threshold.
                        return true;
                    }

                    if (isAdjustAudio) {
                        int audio = 0;
                        // A finger moving down (positive Y) lowers the volume; moving up raises
                        // it.
                        if (deltaY > 0) {
                            audio = volumeDown(absDeltaY);
                        } else if (deltaY < 0) {
                            audio = volumeUp(absDeltaY);
                        }

                        // Code "0" picks the zero-volume icon and "1" the volume icon; the text is
                        // the percentage.
                        if (audio == 0) {
                            showVideoGestureDialog(mContext, "0", audio + "%");
                        } else {
                            showVideoGestureDialog(mContext, "1", audio + "%");
                        }
                    } else {

                        int progress = 0;
                        String flat = "";
                        if (deltaX > 0) {
                            flat = "forward";
                            progress = forward(absDeltaX);
                        } else if (deltaX < 0) {
                            flat = "rewind";
                            progress = backward(absDeltaX);
                        }
                        // A rewind past the start gives a negative value, which the dialog shows
                        // as 00:00.
                        if (progress < 0) {
                            progress = 0;
                        }
                        // Code "3" shows the forward icon and "2" the rewind icon.
                        if ("forward".equals(flat)) {
                            showVideoGestureDialog(mContext, "3",
                                    formatLongToTimeStr(Long.parseLong(String.valueOf(progress))));
                        } else if ("rewind".equals(flat)) {
                            showVideoGestureDialog(mContext, "2",
                                    formatLongToTimeStr(Long.parseLong(String.valueOf(progress))));
                        }

                    }
                    // Moves the reference point only after a handled step, so the next step
                    // measures from here.
                    mLastMotionX = x;
                    mLastMotionY = y;
                    break;
            }

            return true;
        }
    };

    /**
     * portraitTouchListener The structure of portraitTouchListener.
     * 
     */
    private OnTouchListener portraitTouchListener = new OnTouchListener() {
        // Same odd/even tap toggle as the one set in initView, but it leaves the landscape bar and
        // label alone.
        int i = 0;// click count

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    i++;
                    break;
                case MotionEvent.ACTION_UP:

                    break;
                default:
                    break;
            }
            if (i % 2 != 0) { // odd times
                mVideoControlView.setVisibility(View.GONE); // invisible
            } else { // even times
                mVideoControlView.setVisibility(View.VISIBLE); // visible
            }
            return true;
        }
    };

    /**
     * Last handled touch point and the down point for landTouchListener; set on ACTION_DOWN and
     * reset on ACTION_UP.
     */
    private float mLastMotionX;

    private float mLastMotionY;

    private int startX;

    private int startY;

    /**
     * Starts the view, then seeks to process ms. The poller is started only when its loop flag is
     * off, so repeated plays keep a single loop.
     */
    public void play(int process) {
        mVideoView.start();
        mIsPlaying = true;
        if (!isPlaying) {
            startProgressTask();
        }
        mVideoView.seekTo(process);
        mBtnPlayPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_pause_selector"));
        mBtnPlayLand.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_pause_selector"));

        // Once the user has passed the non-WiFi prompt, setting isPrepared stops onPrepared from
        // pausing and asking again.
        if (isNotWifi) {
            isPrepared = true;
        }
    }

    /**
     * pause <br/>
     * Description: pauses playback and remembers the current position
     */
    public void pause() {
        // Does nothing unless the view is playing, so a second pause keeps the first saved
        // position.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mPositionWhenPaused = mVideoView.getCurrentPosition();
            mVideoView.pause();
            mIsPlaying = false;
            mBtnPlayPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_play_selector"));
            mBtnPlayLand.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_play_selector"));
        }
    }

    /**
     * Loads the URL and starts the poller. The prepared callback sets both seek bar maxima to the
     * duration in ms, seeks to mCurrentProcess, stores the duration in whole seconds and hides the
     * spinner and cover image.
     */
    private void initVideo() {
        if (checkVideoUrl()) {
            mVideoView.setVideoURI(Uri.parse(mVideoInfo.videoUrl));
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mSeekBarPortrait.setMax(mp.getDuration());
                    mSeekBarLand.setMax(mp.getDuration());
                    mVideoView.seekTo(mCurrentProcess);
                    // The duration is saved in seconds as a string, the form formatStrTime reads:
                    // 125,400 ms becomes "125" and then 02:05.
                    mVideoInfo.duration = (mp.getDuration() / 1000) + "";
                    String positionTime = formatLongToTimeStr((long) mCurrentProcess);
                    String durationTime = formatStrTime(mVideoInfo.duration);
                    String newTime = positionTime + "/" + durationTime;
                    mTvProgress.setText(newTime);
                    mTvProgressLand.setText(newTime);
                    mVideoView.setBackgroundDrawable(null);
                    mLoadingView.setVisibility(View.GONE);
                    mVideoBackground.setVisibility(View.GONE);
                    // On the first prepare without WiFi, playback pauses and the dialog asks; once
                    // the user has confirmed, isPrepared skips this.
                    if (!isPrepared) {
                        if (!TelephonyMgr.isWiFi(mContext) && mVideoView != null) {
                            mVideoView.pause();
                            isNotWifi = true;
                            showWifiDialog();
                        }
                    }
                    
                    // API 17 and below register the buffering info listener here, on the
                    // MediaPlayer.
                    if(Build.VERSION.SDK_INT <=  Build.VERSION_CODES.JELLY_BEAN_MR1){ // old system
                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                switch (what) {
                                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                        mp.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                                        mLoadingView.setVisibility(View.VISIBLE);
                                        break;
                                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                        mp.setOnBufferingUpdateListener(null);
                                        mLoadingView.setVisibility(View.GONE);
                                        break;

                                }
                                return false;
                            }
                        });
                    }
                }
            });
            // The poller starts before preparation completes. It skips publishing while
            // getDuration returns -1, which VideoView returns until it is able to play.
            startProgressTask();
        }
    }

    /**
     * Starts the progress poller.
     */
    private void startProgressTask() {
        {
            // Cancels the previous task so that repeated starts replace it.
            if (mTask != null) {
                mTask.cancel(true);
                mTask = null;
            }
            // Set before execute, so the new loop's first check passes.
            isPlaying = true;
            mTask = new OptionalExecutorTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        while (isPlaying) {
                            // Skips publishing until the media reports a duration.
                            if (mVideoView.getDuration() > -1) {
                                int total = 0;
                                // While a pause position is saved, that position is reported,
                                // keeping the bars still at the paused point.
                                if (mPositionWhenPaused != -1) {
                                    total = mPositionWhenPaused;
                                } else {
                                    total = mVideoView.getCurrentPosition();
                                }

                                publishProgress(total);
                            }
                            // Polls about twice per second. Any exception, including an interrupt
                            // during the sleep, ends the loop, and the task returns null.
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                    return null;
                }

                protected void onProgressUpdate(Object... values) {
                    super.onProgressUpdate(values);
                    // Updates both bars and labels. The label shows position/duration: 61,500 ms
                    // with duration "125" gives 01:02/02:05.
                    if (values[0] instanceof Integer) {
                        int currentPosition = Integer.parseInt(String.valueOf(values[0]));
                        mSeekBarPortrait.setProgress(currentPosition);
                        mSeekBarLand.setProgress(currentPosition);
                        String tt = formatLongToTimeStr(Long.parseLong(String.valueOf(currentPosition)));
                        String tl = formatStrTime(mVideoInfo.duration);
                        String newTime = tt + "/" + tl;
                        mTvProgress.setText(newTime);
                        mTvProgressLand.setText(newTime);
                    }
                }
            };
            mTask.execute("");
        }
    }

    /**
     * backward <br/>
     * Description: seeks back in proportion to the swipe distance over the screen width
     * 
     * @param delataX
     * @return current position
     */
    private int backward(float delataX) {
        // Seeks back by the same share of the video as the swipe is of the screen width. 270 px on
        // 1080 px with a 600,000 ms video is 150,000 ms, so position 200,000 becomes 50,000.
        int current = mVideoView.getCurrentPosition();
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int backwardTime = (int) ((delataX / screenWidth) * mVideoView.getDuration());
        int currentTime = current - backwardTime;
        mVideoView.seekTo(currentTime);
        return currentTime;
    }

    /**
     * forward <br/>
     * Description: seeks forward in proportion to the swipe distance over the screen width
     * 
     * @param delataX
     * @return current position
     */
    private int forward(float delataX) {
        // Same share-of-duration rule as backward: 108 px of 1080 px on a 600,000 ms video adds
        // 60,000 ms.
        int current = mVideoView.getCurrentPosition();
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int forwardTime = (int) ((delataX / screenWidth) * mVideoView.getDuration());
        int currentTime = current + forwardTime;
        mVideoView.seekTo(currentTime);
        return currentTime;
    }

    /**
     * volumeDown <br/>
     * Description: lowers the music volume in proportion to the swipe distance
     * 
     * @param delatY
     * @return volume in percent
     */
    private int volumeDown(float delatY) {
        // Maps a swipe over the full screen height to three times the volume range. With max 15
        // and a 1920 px screen, 128 px gives (128/1920)×15×3 = 3 steps, so 9 drops to 6 and the
        // method returns 6×100/15 = 40; the floor keeps the volume at 0 or above.
        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        int delta = (int) ((delatY / screenHeight) * streamMaxVolume * 3);

        int nextVolume = Math.max(streamVolume - delta, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nextVolume, 0);
        // Flags 0 set the volume without showing the system volume panel.
        return (nextVolume * 100) / streamMaxVolume;
    }

    /**
     * Mirror of volumeDown, capped at the stream maximum: from 9 of 15, a 128 px swipe on a 1920
     * px screen adds 3 to reach 12 and returns 80.
     */
    private int volumeUp(float delatY) {
        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        int delta = (int) ((delatY / screenHeight) * streamMaxVolume * 3);

        int nextVolume = Math.min(streamVolume + delta, streamMaxVolume);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nextVolume, 0);
        return (nextVolume * 100) / streamMaxVolume;
    }

    /**
     * Non-cancelable prompt about playing on a non-WiFi network. Confirm calls checkPlayState. The
     * view was paused directly rather than through pause(), so unless an earlier pause saved a
     * position, it reloads and plays; play then sets isPrepared because isNotWifi is true, so the
     * next onPrepared does not ask again. Cancel only shows the play icon and leaves the video
     * paused.
     */
    private void showWifiDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("提示")
                .setMessage("您当前在非WiFi网络下播放，会消耗流量，是否确认继续?")
                .setCancelable(false)
                .setPositiveButton(ResourcesUtil.getString("dialog_confirm"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPlayState();
                    }
                })
                .setNegativeButton(ResourcesUtil.getString("dialog_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mBtnPlayPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_play_selector"));
                        mBtnPlayLand.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_play_selector"));
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * showVideoGestureDialog Method. <br>
     * Description: show the result dialog on the center of screen<br>
     * 
     * @param context
     * @param flat
     * @param progressStr
     */
    private void showVideoGestureDialog(Context context, final String flat, String progressStr) {
        // Builds a new centred 90×60 dialog on every call and dismisses it after 1000 ms through a
        // Handler on the calling thread, so each handled move step opens one. Codes "0" to "3"
        // choose the icon; any other code leaves it unset.
        Dialog taskDialog = new Dialog(context, ResourcesUtil.getStyle("video_task_dialog"));
        View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayout("component_video_gesture_dialog"),
                null);
        taskDialog.setContentView(view);
        WindowManager.LayoutParams winParams = taskDialog.getWindow().getAttributes();
        winParams.gravity = Gravity.CENTER; // 中间位置
        taskDialog.getWindow().setLayout(ViewPaserUtil.parseSizeToPix(90), ViewPaserUtil.parseSizeToPix(60));
        taskDialog.getWindow().setAttributes(winParams);
        taskDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                taskDialog.dismiss();
            }
        }, 1000);

        // The content view is filled in after show(), while the dialog is already on screen with
        // this view.
        ImageView iv = (ImageView) view.findViewById(ResourcesUtil.getId("ivVideoGestureDialog"));
        if ("0".equals(flat)) {
            iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_volume_zero"));
        } else if ("1".equals(flat)) {
            iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_volume_up"));
        } else if ("2".equals(flat)) {
            iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_rewind"));
        } else if ("3".equals(flat)) {
            iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_forward"));
        }

        TextView tv = (TextView) view.findViewById(ResourcesUtil.getId("tvVideoGestureDialog"));
        tv.setText(progressStr);
    }

    /**
     * formatLongToTimeStr Method. <br>
     * Description: formatLongToTimeStr <br>
     * 
     * @param time
     * @return
     */
    private String formatLongToTimeStr(Long time) {
        // Rounds ms to the nearest second, then splits the result into minutes and seconds as
        // mm:ss. 61,500 gives 61 s, rounded to 62 and shown as 01:02; 59,499 gives 00:59.
        int minute = 0;
        int hour = 0;
        String strTime = "";
        int timeMs = time.intValue();
        int second = timeMs / 1000;
        // round to the nearest second
        if (timeMs % 1000 >= 500) {
            second++;
        }
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        mFormatBuilder.setLength(0);
        strTime = mFormatter.format("%02d:%02d", minute, second).toString();
        return strTime;
    }

    /**
     * 
     * formatStrTime Method. <br>
     * Description: formatStrTime <br>
     * 
     * @param time
     * @return
     */
    private String formatStrTime(String time) {
        // Reads whole seconds from a string: "125" gives 02:05, and null or empty gives an empty
        // string. Text that is not an integer makes Integer.valueOf throw NumberFormatException.
        int minute = 0;
        int hour = 0;
        String strTime = "";
        if (TextUtils.isEmpty(time)) {
            return strTime;
        }
        int second = Integer.valueOf(time);
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        mFormatBuilder.setLength(0);
        strTime = mFormatter.format("%02d:%02d", minute, second).toString();
        return strTime;
    }

    public View getWholeView() {
        return mWholeView;
    }

    public void setWholeView(View wholeView) {
        mWholeView = wholeView;
    }

    public Activity getParentActivity() {
        return mParentActivity;
    }

    public void setParentActivity(Activity parentActivity) {
        mParentActivity = parentActivity;
    }

}
