package com.garvezo.openx.ui.fragment;

import android.app.Activity;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.emagsoftware.util.LogManager;
import cn.emagsoftware.util.OptionalExecutorTask;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.ui.view.MoreVideoUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.SharedPreferencesUtil;
import com.garvezo.openx.util.StringUtil;
import com.garvezo.openx.util.Utils;
import com.huawei.playerinterface.DmpPlayer;

/**
 * Plays one video through DmpPlayer and mirrors progress on a portrait and a horizontal seek bar
 * and time labels. urlType "2" disables seeking and shows order or login prompts.
 */
public class VideoDetailFragment extends BaseFragment implements SurfaceHolder.Callback,
		MoreVideoUtil.OnSelectListener {

	private DmpPlayer mPlayer;

	private ImageView mVideoBakImage;
	private SurfaceView mSurfaceView;
	private LinearLayout mLoadingView;
	private TextView mTvProgress = null;
	private TextView txt_time_right = null;

	private TextView txt_time_horizontal = null;
	private TextView txt_time_horizontal_right = null;

	private OptionalExecutorTask<Object, Object, Object> mTask = null;

	private boolean mPreview = false;

	private boolean isPlaying = false;
	private boolean isFirst = true;

	private boolean mVideoComplete = false;
	private int lastPlayPosition;


	private Button mBtnPlayVideo;
	private Button video_start;
	private ImageView mImgGesture;
	private VideoInfo mVideoInfo;

	private TextView mAuthorTv;
	private TextView mScoreTv;

	private TextView mVideoOrderTv;
	private TextView mDescTv;
	private LinearLayout mVideoFreeBtn;
	private LinearLayout mVideoFreeTv;

	private LinearLayout mVideoPlayersLayout;
	private LinearLayout mVideoAuthorLayout;

	private String urlType;
	private ImageView mWatermark;

	private String totalTime = "0";
	private String playTime = "0";

	private boolean isFromHistory = false;
	private View wholeView;
	private SeekBar mSeekBarPortrait;
	private SeekBar seek_bar_horizontal;
    Handler uiHandler = new Handler();

	/**
	 * Sets the source only when video is non-null, registers the prepared and completion
	 * listeners, and starts the progress polling task.
	 */
	private void initVideo(VideoSerial video) {
		mVideoBakImage.setVisibility(View.GONE);
		if (video != null) {
			mPlayer.setDataSource(getActivity(), video.getSerialUrl());
		}
		// 类型为 "2" 时禁用拖动条
		if ("2".equals(urlType)) {
			mSeekBarPortrait.setEnabled(false);
			seek_bar_horizontal.setEnabled(false);
		} else {
			mSeekBarPortrait.setEnabled(true);
			seek_bar_horizontal.setEnabled(true);
		}

		mPlayer.setOnPreparedListener(new DmpPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(DmpPlayer mp) {
				// Max is in the player's duration units, the same units getCurrentPosition feeds
				// into setProgress.
				mSeekBarPortrait.setMax(mp.getDuration());
				seek_bar_horizontal.setMax(mp.getDuration());
				String head = StringUtil.formatLongToTimeStr(Long
						.parseLong(String.valueOf(0)));
				String total = StringUtil.formatLongToTimeStr(Long
						.parseLong(String.valueOf(mp.getDuration())));

				playTime = String.valueOf(0);
				totalTime = String.valueOf(mp.getDuration());
				Utils.log("MiguYuLe-VideoDetailFragment",
						"DownloadTaskInfoonPrepared");
				// The preview seek runs before the history seek, so if both flags are set the
				// history position is the last one issued. Each flag is cleared so it applies to
				// one prepare only.
				if (mPreview) {
					mp.seekTo(mPreviewPosition, -1);
					head = StringUtil.formatLongToTimeStr(Long
							.parseLong(String.valueOf(mPreviewPosition)));
					playTime = String.valueOf(mPreviewPosition);
					Utils.log("MiguYuLe-VideoDetailFragment", "mPreviewPosition2" + mPreviewPosition + "--" + head);
					mPreview = false;
				}
				mTvProgress.setText(head);
				txt_time_right.setText(total);
				txt_time_horizontal.setText(head);
				txt_time_horizontal_right.setText(total);

				mSurfaceView.setBackgroundDrawable(null);
				mLoadingView.setVisibility(View.GONE);
				mWatermark.setVisibility(View.GONE);
				if (isFromHistory) {
					mp.seekTo(lastPlayPosition, 1);
					isFromHistory = false;
				}
				// Started only after the preview and history seeks have been issued.
				mp.start();
				
				// Type "1" hides the free-trial views; type "2" shows them, and the order button
				// text depends on login state.
				if ("1".equals(urlType)) {
					mVideoFreeTv.setVisibility(View.GONE);
					mVideoFreeBtn.setVisibility(View.GONE);
                    
				} else if ("2".equals(urlType)) {
					
					mVideoFreeTv.setVisibility(View.VISIBLE);
					if (LoginRegisterUtil.hasLogin()) {
					
						mVideoOrderTv.setText("立即订购");
					} else {
					
						mVideoOrderTv.setText("立即登陆");
					}
				}
			}
		});
		mPlayer.setOnCompletionListener(new DmpPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(DmpPlayer dmpPlayer) {
				// For type "2" the order button appears at the end, with the trial text only for
				// users who are not logged in.
				if ("2".equals(urlType)) {
				
					mVideoFreeBtn.setVisibility(View.VISIBLE);

					if (LoginRegisterUtil.hasLogin()) {
						mVideoFreeTv.setVisibility(View.GONE);
					} else {
						mVideoFreeTv.setVisibility(View.VISIBLE);
					}

				}
				mVideoComplete = true;
			}
		});
		
		// Cancels the previous polling task first so only one loop publishes progress at a time.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mTask = new OptionalExecutorTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					isPlaying = true;
					// Polls every 500 ms until isPlaying turns false; any exception, including an
					// interrupt during the sleep, is logged and ends the loop.
					while (isPlaying) {
						if (mPlayer.getDuration() > -1) {
							int current;
							// -1 means no paused position is stored; any other value is reported
							// instead of asking the player.
							if (mPositionWhenPaused != -1) {
								current = mPositionWhenPaused;
							} else {
								current = mPlayer.getCurrentPosition();
							}
							publishProgress(current);
							
							// 5*60*1000 = 300000 ms, so for type "2" mVideoFree is posted to the
							// UI thread on every half-second tick once playback passes five
							// minutes, not just once.
							if(current>5*60*1000 && "2".equals(urlType)){
                              uiHandler.post(mVideoFree);
							}
						}
						Thread.sleep(500);
					}
				} catch (Exception e) {
					LogManager.logE(VideoDetailFragment.class,
							"VideoDetail Progress", e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				// publishProgress receives an autoboxed int, so anything else is ignored.
				if (values[0] instanceof Integer) {
					int current = Integer.parseInt(String.valueOf(values[0]));

					mSeekBarPortrait.setProgress(current);
					seek_bar_horizontal.setProgress(current);
					String head = StringUtil.formatLongToTimeStr(Long
							.parseLong(String.valueOf(current)));
					String total = StringUtil.formatLongToTimeStr(Long
							.parseLong(String.valueOf(mPlayer.getDuration())));

					playTime = String.valueOf(current);
					totalTime = String.valueOf(mPlayer.getDuration());

					mTvProgress.setText(head);
					txt_time_right.setText(total);

					txt_time_horizontal.setText(head);
					txt_time_horizontal_right.setText(total);
				}
			}
		};
		mTask.execute("");
	}
	private int mPositionWhenPaused = -1;
	/**
	 * The first call only prepares, and onPrepared starts playback, so pos is ignored then; later
	 * calls seek to pos.
	 */
	private void play(int pos) {
		
		if (isFirst) {
			mPlayer.prepare();
			isFirst = false;
			Utils.log("MiguYuLe-VideoDetailFragment", "DownloadTaskInfo************");
		} else {
			mPlayer.seekTo(pos, 1);
		}
		mBtnPlayVideo.setBackgroundResource(ResourcesUtil
				.getDrawableId("video_detail_pause_selector"));
		// Stays visible until onPrepared hides it.
		mLoadingView.setVisibility(View.VISIBLE);

		video_start.setVisibility(View.GONE);
		closeVideoGesture();
		closeControlBar();
	}

	private void pause() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				mBtnPlayVideo.setBackgroundResource(ResourcesUtil
						.getDrawableId("video_detail_play_selector"));
				closeControlBar();
			}
		}
	}

	private int backward(float delataX) {
		int c = mPlayer.getCurrentPosition();

		DisplayMetrics metrics = getActivity().getResources()
				.getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		// Seek span is the swipe's share of screen width times duration, in float before
		// truncation. Example: width 1080, delta 270, duration 600000 ms gives 150000 ms.
		int realSeek = (int) (delataX / screenWidth * mPlayer.getDuration());

		c -= realSeek;
		mPlayer.seekTo(c, -1);
		return c;
	}

	private int forward(float delataX) {
		int c = mPlayer.getCurrentPosition();

		DisplayMetrics metrics = getActivity().getResources()
				.getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int realSeek = (int) (delataX / screenWidth * mPlayer.getDuration());

		c += realSeek;
		mPlayer.seekTo(c, -1);
		return c;
	}

	private void closeVideoGesture() {
		// Saves the flag that the gesture hint has been seen, on every call.
		SharedPreferencesUtil.saveVideoGesture(getActivity(), true);
		if (mImgGesture.getVisibility() == View.VISIBLE) {
			mImgGesture.setVisibility(View.GONE);
		}
	}

	private void closeControlBar() {
		// Removing before posting keeps a single pending hide and restarts the 10 s countdown from
		// the latest call.
		uiHandler.removeCallbacks(mRunnable);
		uiHandler.postDelayed(mRunnable, 10 * 1000);
	}

	private LinearLayout video_gesture_dialog;

	/**
	 * 弹出视频手势对话框
	 */
	private void showVideoGestureDialog(Activity activity, String flat,
			String info) {
		video_gesture_dialog = (LinearLayout) wholeView
				.findViewById(ResourcesUtil.getId("video_gesture_dialog"));
		if (video_gesture_dialog.getVisibility() != View.VISIBLE) {
			video_gesture_dialog.setVisibility(View.VISIBLE);
		}

		TextView tvVideoGesture_title = (TextView) video_gesture_dialog
				.findViewById(ResourcesUtil.getId("tvVideoGesture_title"));
		ImageView iv = (ImageView) video_gesture_dialog
				.findViewById(ResourcesUtil.getId("ivVideoGestureDialog"));
		TextView tv = (TextView) video_gesture_dialog
				.findViewById(ResourcesUtil.getId("tvVideoGestureDialog"));

		ProgressBar tvVideoGesture_progress = (ProgressBar) video_gesture_dialog
				.findViewById(ResourcesUtil.getId("tvVideoGesture_progress"));

		if ("0".equals(flat)) {
			tvVideoGesture_title.setText("音量");
			iv.setBackgroundResource(ResourcesUtil
					.getDrawableId("video_detail_volume_zero"));
			tv.setVisibility(View.GONE);
			tvVideoGesture_progress.setVisibility(View.VISIBLE);
			tvVideoGesture_progress.setProgress(Integer.parseInt(info));
		} else if ("1".equals(flat)) {
			tvVideoGesture_title.setText("音量");
			iv.setBackgroundResource(ResourcesUtil
					.getDrawableId("video_detail_volume_up"));
			tv.setVisibility(View.GONE);
			tvVideoGesture_progress.setVisibility(View.VISIBLE);
			tvVideoGesture_progress.setProgress(Integer.parseInt(info));
		} else if ("2".equals(flat)) {
			tvVideoGesture_title.setText("快退");
			iv.setBackgroundResource(ResourcesUtil
					.getDrawableId("video_detail_rewind"));
			tvVideoGesture_progress.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(info);
		} else if ("3".equals(flat)) {
			tvVideoGesture_title.setText("快进");
			iv.setBackgroundResource(ResourcesUtil
					.getDrawableId("video_detail_forward"));
			tvVideoGesture_progress.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(info);
		} else if ("4".equals(flat)) {
			tvVideoGesture_title.setText("亮度");
			iv.setBackgroundResource(ResourcesUtil
					.getDrawableId("video_detail_brightness_adjustment"));
			tv.setVisibility(View.GONE);
			tvVideoGesture_progress.setVisibility(View.VISIBLE);
			tvVideoGesture_progress.setProgress(Integer.parseInt(info));
		}
	}

	private LinearLayout video_chose_open, video_chose_pack_up,
			video_chose_episode;

	// 初始化影片介绍视图
	private void initDescView() {

		TextView video_name = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_name"));
		String videoNamestr = mVideoInfo.getTitle();
		// 超过8个只后截取8个换省略号
		if(!TextUtils.isEmpty(videoNamestr)){
			// Example: a 10-character title becomes its first 8 characters plus "...".
			if(videoNamestr.length()>8){
				videoNamestr = videoNamestr.substring(0, 8)+"...";
			}
		}
		video_name.setText(""+videoNamestr);

		mAuthorTv = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("video_author"));
		video_leading_players = (TextView) wholeView
				.findViewById(ResourcesUtil.getId("video_leading_players"));
		TextView video_come_from = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("video_come_from"));
		video_come_from.setText(mVideoInfo.getVideoArea());

		TextView video_style = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("video_style"));
		video_style.setText(""+(mVideoInfo.getVideoContentType()));

		LinearLayout video_sincere_recommendation_layout=(LinearLayout) wholeView.findViewById(ResourcesUtil
				.getId("video_sincere_recommendation_layout"));
		TextView video_sincere_recommendation = (TextView) wholeView
				.findViewById(ResourcesUtil
						.getId("video_sincere_recommendation"));
		video_sincere_recommendation.setText("" + mVideoInfo.getShortLead());
		if(TextUtils.isEmpty(mVideoInfo.getShortLead()) || mVideoInfo.getShortLead()==null){
			video_sincere_recommendation_layout.setVisibility(View.GONE);
		}

		LinearLayout layout = (LinearLayout) wholeView
				.findViewById(ResourcesUtil.getId("video_describe_content"));
		video_chose_episode = (LinearLayout) wholeView
				.findViewById(ResourcesUtil.getId("video_chose_episode"));
		video_chose_pack_up = (LinearLayout) wholeView
				.findViewById(ResourcesUtil.getId("video_chose_pack_up"));
		video_chose_open = (LinearLayout) wholeView
				.findViewById(ResourcesUtil.getId("video_chose_open"));

		mScoreTv = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("video_score"));
		mDescTv = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("video_summary"));

		if (TextUtils.isEmpty(mVideoInfo.getVideoAuthor())) {
			mVideoAuthorLayout.setVisibility(View.GONE);
		} else {
			mAuthorTv.setText(mVideoInfo.getVideoAuthor());
			mVideoAuthorLayout.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(mVideoInfo.getVideoProtagonist())) {
			mVideoPlayersLayout.setVisibility(View.GONE);
		} else {
			video_leading_players.setText(mVideoInfo.getVideoProtagonist());
			mVideoPlayersLayout.setVisibility(View.VISIBLE);
		}

		mDescTv.setText(mVideoInfo.getVideoDesc());

		// This listener fires on every layout pass, so the expand control is re-checked after each
		// expand or collapse.
		ViewTreeObserver observer = mDescTv.getViewTreeObserver();

		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				initTextView();
			}
		});

		video_chose_pack_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Four lines matches the threshold used in initTextView.
				mDescTv.setMaxLines(4);
				video_chose_pack_up.setVisibility(View.GONE);
				video_chose_open.setVisibility(View.VISIBLE);
			}

		});

		video_chose_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDescTv.setMaxLines(Integer.MAX_VALUE);
				video_chose_pack_up.setVisibility(View.VISIBLE);
				video_chose_open.setVisibility(View.GONE);
			}

		});
	}
	
	

	// 重新检查 textview 是否显示省略号，有则显示一个展开的图标
	private void initTextView() {

		// getLayout returns null before the first layout pass, so nothing is checked then.
		Layout l = mDescTv.getLayout();
		if (l != null) {
			int lines = l.getLineCount();
			if (lines > 0) {
				// 如果有省略号
				if (l.getEllipsisCount(lines - 1) > 0) {
					video_chose_episode.setVisibility(View.VISIBLE);
				} else if (lines <= 4) {
					video_chose_episode.setVisibility(View.GONE);
				}
			}
		}

	}
	


	private int mPreviewPosition;

	private TextView video_leading_players;

	
}
