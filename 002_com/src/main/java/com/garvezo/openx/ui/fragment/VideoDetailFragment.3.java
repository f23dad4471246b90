package com.garvezo.openx.ui.fragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.emagsoftware.ui.dialog.DialogManager;
import cn.emagsoftware.util.LogManager;
import com.garvezo.openx.bean.MiguZoneInfo;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.view.MoreVideoUtil;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.Share;
import com.garvezo.openx.util.SharedPreferencesUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.garvezo.openx.util.Utils;
import com.huawei.playerinterface.DmpPlayer;
import com.huawei.playerinterface.MediaFactory;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;

public class VideoDetailFragment extends BaseFragment implements
		SurfaceHolder.Callback, MoreVideoUtil.OnSelectListener {

	private int mScreenWidth;
	private TextView mTvProgress = null, txt_time_right = null,
			txt_time_horizontal = null, txt_time_horizontal_right = null;
	private RelativeLayout mRlVideo, mVideoTopView;
	/** 本地视频显示 */
	private SurfaceView mSurfaceView;
	private DmpPlayer mPlayer;
	/*** 是否正在播放 */
	private boolean isPlaying = false;
	private LinearLayout mLoadingView, mVideoAuthorLayout, mVideoPlayersLayout,
			mVideoFreeBtn, mVideoFreeTv, mVideoDownloadLayout, mMemberLayout;

	private Button video_start, mVideoShareHorizontal;

	private SeekBar mSeekBarPortrait, seek_bar_horizontal;

	private ImageView mImgGesture, mVideoBakImage, mWatermark, mMemberLogo,
			mCollection_iv;

	private Button mBtnPlayVideo, mBtnZoomPortrait, mVideoOrderBtn,
			mVideoDownloadManager, mDownloadZoneBtn;
	private TextView mMemberUpgrade, mVideoOrderTv;

	private VideoSerial mVideoSerial;
	private VideoInfo mVideoInfo;

	private TextView video_title;
	private LinearLayout view_video_controll_horizontal,
			view_video_controll_vertical;
	private RelativeLayout view_video_controll;
	private View wholeView;
	private String packageId;
	private String contentId = "300001";
	private String isPkg, isSave;

	private View subscribeView;

	private DownloadManager mDownloadManager,mZoneDownloadManager;

	private String localApkString;

	/**
	 * Looks up every view by name through ResourcesUtil and wires its listeners. It must run after
	 * wholeView is set, because every lookup goes through it.
	 */
	private void initView() {
		mLoadingView = (LinearLayout) wholeView.findViewById(ResourcesUtil
				.getId("video_loading"));

		mImgGesture = (ImageView) wholeView.findViewById(ResourcesUtil
				.getId("img_gesture_land"));

		mVideoTopView = (RelativeLayout) wholeView.findViewById(ResourcesUtil
				.getId("top_bar_video"));

		mVideoTopView
				.setBackgroundDrawable(ResourcesUtil
						.getDrawable("video_title_bar_bg"));

		subscribeView = wholeView.findViewById(ResourcesUtil
				.getId("layout_video_subscribe"));

		// 返回
		ImageView back_btn = (ImageView) wholeView.findViewById(ResourcesUtil
				.getId("genericBtnBack"));
		// When the landscape controls are showing, back only turns the screen to portrait.
		// Otherwise playback is paused before the activity closes.
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (view_video_controll_horizontal.getVisibility() == View.VISIBLE) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					pause();
					getActivity().finish();
				}
			}
		});

		video_title = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("genericTvTitle"));
		// 分享
		mVideoShareHorizontal = (Button) wholeView
				.findViewById(ResourcesUtil.getId("genericBtnShare"));

		video_title = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("genericTvTitle"));
		video_title.setVisibility(View.VISIBLE);

		mVideoShareHorizontal = (Button) wholeView
				.findViewById(ResourcesUtil.getId("genericBtnShare"));
		mVideoShareHorizontal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs the loaded video info for its title; until it arrives, a message
				// is shown instead.
				if (mVideoInfo != null) {
					String shareText = Share.createShareText(contentId,
							packageId, "30");
					MyShare mShare = new MyShare(getActivity(),
							mVideoInfo.getTitle(), "", "", shareText, "video");
					mShare.show(v);

				} else {
					UIUtil.showMessage(getActivity(), "视频信息获取失败，请稍后再试");
				}
			}
		});

		view_video_controll = (RelativeLayout) wholeView
				.findViewById(ResourcesUtil.getId("view_video_controll"));
		view_video_controll_vertical = (LinearLayout) wholeView
				.findViewById(ResourcesUtil.getId("view_video_controll_vertical"));
		view_video_controll_horizontal = (LinearLayout) wholeView
				.findViewById(ResourcesUtil.getId("view_video_controll_horizontal"));

		mRlVideo = (RelativeLayout) wholeView.findViewById(ResourcesUtil
				.getId("rlVideoDetailVideo"));

		mScreenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		// Keeps the video area at 16:9 of the screen width, using integer division. For example, a
		// width of 1080 gives 1080 * 9 / 16 = 607.
		mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth,
				mScreenWidth * 9 / 16));

		video_start = (Button) wholeView.findViewById(ResourcesUtil
				.getId("video_start"));
		video_start.setVisibility(View.GONE);
		/** 当前播放的进度 */
		mTvProgress = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("txt_time"));
		txt_time_right = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("txt_time_right"));

		txt_time_horizontal = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("txt_time_horizontal"));
		txt_time_horizontal_right = (TextView) wholeView
				.findViewById(ResourcesUtil.getId("txt_time_horizontal_right"));

		mSeekBarPortrait = (SeekBar) wholeView.findViewById(ResourcesUtil
				.getId("seek_bar"));
		seek_bar_horizontal = (SeekBar) wholeView.findViewById(ResourcesUtil
				.getId("seek_bar_horizontal"));
		mSeekBarPortrait.setOnSeekBarChangeListener(getSeekbarChangeListener());
		seek_bar_horizontal
				.setOnSeekBarChangeListener(getSeekbarChangeListener());

		mVideoAuthorLayout = (LinearLayout) wholeView
				.findViewById(ResourcesUtil.getId("video_author_layout"));
		mVideoPlayersLayout = (LinearLayout) wholeView
				.findViewById(ResourcesUtil.getId("video_players_layout"));

		// 播放
		mBtnPlayVideo = (Button) wholeView.findViewById(ResourcesUtil
				.getId("btn_play"));

		// 竖屏模式播放 全屏模式并切换为横屏模式
		mBtnZoomPortrait = (Button) wholeView.findViewById(ResourcesUtil
				.getId("btn_zoom"));
		mBtnZoomPortrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

		// 水印
		mWatermark = (ImageView) wholeView.findViewById(ResourcesUtil
				.getId("video_detail_watermark"));

		// 封面图
		mVideoBakImage = (ImageView) wholeView.findViewById(ResourcesUtil
				.getId("video_bakImage"));

		mVideoFreeBtn = (LinearLayout) wholeView.findViewById(ResourcesUtil
				.getId("viedo_free_btn"));
		mVideoFreeTv = (LinearLayout) wholeView.findViewById(ResourcesUtil
				.getId("viedo_free_tv"));

		mVideoOrderBtn = (Button) wholeView.findViewById(ResourcesUtil
				.getId("video_order_btn"));
		mVideoOrderTv = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("video_order_tv"));

		// When isPkg is "1", the subscription is checked; any other value, including null, opens
		// the order dialog. This button does not check login first, but the text link below does.
		mVideoOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(isPkg)) {
					loadCheckSubscribe();
				} else {
					ShowOrderDiolag();
				}
			}
		});

		mVideoOrderTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginRegisterUtil.hasLogin()) {
					if ("1".equals(isPkg)) {
						loadCheckSubscribe();
					} else {
						ShowOrderDiolag();
					}
				} else {
					LoginRegisterUtil.checkLoginFreeLook(getActivity());
				}

			}
		});

		mVideoDownloadManager = (Button) wholeView
				.findViewById(ResourcesUtil.getId("genericBtnDownManager"));
		mVideoDownloadManager.setOnClickListener(onDownloadClick);

		mVideoDownloadLayout = (LinearLayout) wholeView
				.findViewById(ResourcesUtil.getId("video_download_layout"));
		mVideoDownloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Download options are shown only to logged-in users; otherwise the login flow
				// starts.
				if (!LoginRegisterUtil.hasLogin()) {
					LoginRegisterUtil.checkLogin(getActivity());
				} else {
					initPopupWindow();
				}

			}
		});

		mMemberLayout = (LinearLayout) wholeView
				.findViewById(ResourcesUtil.getId("show_layout_member"));

		mMemberLogo = (ImageView) wholeView.findViewById(ResourcesUtil
				.getId("show_member_logo"));

		mMemberUpgrade = (TextView) wholeView.findViewById(ResourcesUtil
				.getId("member_upgrade_btn"));
		mMemberUpgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!LoginRegisterUtil.hasLogin()) {
					LoginRegisterUtil.checkLogin(getActivity());
				} else {
					getLoadTransId();
				}
			}
		});
		// Zone 应用下载相关View
		mDownloadZoneBtn = (Button) wholeView.findViewById(ResourcesUtil
				.getId("download_zone_btn"));
		mZoneDownloadManager = DownloadManager.Default(getActivity());

		mCollection_iv = (ImageView) wholeView.findViewById(ResourcesUtil
				.getId("collection_image"));
		mCollection_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LoginRegisterUtil.hasLogin()) {
					LoginRegisterUtil.checkLogin(getActivity());
				} else {
					// The state only toggles between "1" and "2". Any other isSave value,
					// including null, makes the tap do nothing.
					if ("1".equals(isSave)) {
						changeCollectionState("2", "");
					} else if ("2".equals(isSave)) {
						changeCollectionState("1", "30");
					}
				}
			}
		});

		mSurfaceView = (SurfaceView) wholeView.findViewById(ResourcesUtil
				.getId("surfaceview"));
		// The player output depends on this fragment's SurfaceHolder callbacks, so the callback is
		// registered as soon as the surface view is found.
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		mSurfaceView.setOnTouchListener(landTouchListener);
		// Called last, because these steps use views found above.
		setListener();
		showGesture();
		showControlView();
	}

	/**
	 * The top bar and the control panel show or hide together, following the stored video gesture
	 * setting.
	 */
	private void showControlView() {
		if (!SharedPreferencesUtil.getVideoGesture(getActivity())) {

			mVideoTopView.setVisibility(View.GONE);
			view_video_controll.setVisibility(View.GONE);
		} else {
			mVideoTopView.setVisibility(View.VISIBLE);
			view_video_controll.setVisibility(View.VISIBLE);
		}
	}

	private void initMiguZone() {
		refreshDownloadStatus();

		// The action is chosen by the button's current label. The labels here must match the ones
		// set in refreshDownloadStatus and in the handlers below.
		mDownloadZoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String btnString = ((Button) v).getText().toString();
				if ("下载".equals(btnString) || "重试".equals(btnString)
						|| "继续".equals(btnString)) {
					String data = DataStore.getInternalData(getActivity(),
							DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
					// When the download tip setting is "1", a download starts at once only on
					// Wi-Fi. On other networks the user must confirm in a dialog first. When the
					// setting is anything else, the download starts without asking.
					if ("1".equals(data)) {
						TelephonyMgr mTelephonyMgr = new TelephonyMgr();
						NetworkInfo ni = mTelephonyMgr
								.getActiveNetworkInfo(getActivity());
						if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
							// The download id "miguzone" must match the id queried in
							// refreshDownloadStatus, so the task can be found again later.
							Request request = new Request();
							request.rqDownloadId = "miguzone";
							request.rqContentId = "miguzone";
							request.rqDescription = "cn.migu.miguhui";
							request.rqTitle = "咪咕Zone";
							request.rqIcon = MiguZoneInfo.miguZoneIcon;
							request.rqUrl = MiguZoneInfo.miguZoneDownUrl;
							request.rqMiniType = "mime_type_apk";
							mZoneDownloadManager.start(request,
									mIDownloadListener);

							mDownloadZoneBtn.setText("下载中");
						} else {
							DialogManager
									.showAlertDialog(
											getActivity(),
											ResourcesUtil
													.getString("generic_dialog_title_tips"),
											ResourcesUtil
													.getString("network_type_download_tip"),
											new int[] {
													ResourcesUtil
															.getString("network_type_download_tip_yes"),
													ResourcesUtil
															.getString("network_type_download_tip_no"), },
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													case DialogInterface.BUTTON_POSITIVE:
														Request request = new Request();
														request.rqDownloadId = "miguzone";
														request.rqContentId = "miguzone";
														request.rqDescription = "cn.migu.miguhui";
														request.rqTitle = "咪咕Zone";
														request.rqIcon = MiguZoneInfo.miguZoneIcon;
														request.rqUrl = MiguZoneInfo.miguZoneDownUrl;
														request.rqMiniType = "mime_type_apk";
														mZoneDownloadManager
																.start(request,
																		mIDownloadListener);

														mDownloadZoneBtn
																.setText("下载中");
														break;

													default:
														break;
													}
												}
											}, true, false);
						}
					} else {
						Request request = new Request();
						request.rqDownloadId = "miguzone";
						request.rqContentId = "miguzone";
						request.rqDescription = "cn.migu.miguhui";
						request.rqTitle = "咪咕Zone";
						request.rqIcon = MiguZoneInfo.miguZoneIcon;
						request.rqUrl = MiguZoneInfo.miguZoneDownUrl;
						request.rqMiniType = "mime_type_apk";
						mZoneDownloadManager.start(request, mIDownloadListener);

						mDownloadZoneBtn.setText("下载中");
					}
				} else if ("安装".equals(btnString)) {
					// localApkString is set only when refreshDownloadStatus finds a finished task.
					// Until then this tap does nothing.
					if (!TextUtils.isEmpty(localApkString)) {
						PackagerManager.install(getActivity(), localApkString);
					}
				} else if ("打开".equals(btnString)) {
					if (PackagerManager.isPackageInstalled(getActivity(),
							"cn.migu.miguhui")) {
						PackagerManager
								.openApp(getActivity(), "cn.migu.miguhui");
					}
				}
			}
		});
	}

	/**
	 * Sets the Zone button label from the stored task with id "miguzone". If there is no task, or
	 * it matches none of the states below, the label stays as it was.
	 */
	private void refreshDownloadStatus() {
		DownloadTaskInfo dlTaskInfo = DAOHelper.Default(getActivity())
				.queryDownloadTaskByDownloadId("miguzone");
		if (dlTaskInfo != null) {
			// The installed check comes first, so an installed app shows "打开" even if a paused,
			// running or finished task record remains.
			if (dlTaskInfo.isInstalled()
					|| PackagerManager.isPackageInstalled(getActivity(),
							"cn.migu.miguhui")) {
				mDownloadZoneBtn.setText("打开");
			} else if (dlTaskInfo.isPause()) {
				// 暂停
				mDownloadZoneBtn.setText("继续");
			} else if (dlTaskInfo.isRunning()) {
				// Re-attaches the listener to a download that is already running, so progress
				// keeps updating the button.
				mDownloadManager.addListener(dlTaskInfo.dlDownloadId,
						mIDownloadListener);
				mDownloadZoneBtn.setText("下载中");
			} else if (dlTaskInfo.isSuccess()) {
				// 下载完毕安装
				localApkString = dlTaskInfo.dlDestination;
				mDownloadZoneBtn.setText("安装");
			}
		}
	}

	/** 准备播放器的具体准备工作 */
	private void initPlayer() {
		String url = null;
		if (mVideoSerial != null) {
			String[] arrayUrl = mVideoSerial.getSerialUrl().split(">>");
			if (arrayUrl.length == 2) {
				mVideoSerial.setSerialUrl(arrayUrl[1]);
			}
			url = mVideoSerial.getSerialUrl();
		}
		// The decoder type is chosen for this URL before the player is created with it.
		int type = MediaFactory.getAdapterDecoder(getActivity(), url);
		mPlayer = MediaFactory.create(getActivity(), type, url);
		Utils.log("MiguYuLe-VideoDetailFragment", "initPlayer" + type + "--"
				+ url);
		mPlayer.setOnCompletionListener(new DmpPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(DmpPlayer mp) {
				mBtnPlayVideo.setBackgroundResource(ResourcesUtil
						.getDrawableId("video_detail_play_selector"));
			}
		});
		mPlayer.setOnErrorListener(new DmpPlayer.OnErrorListener() {
			@Override
			public boolean onError(DmpPlayer mp, int what, int extra, Object obj) {
				// Any error stops the playing state and hides the loading view, so the spinner
				// does not stay up.
				isPlaying = false;
				mLoadingView.setVisibility(View.GONE);
				LogManager.logE(VideoDetailFragment.class, "video play error");
				// 错误码 100 时释放并重新创建播放器
				if (what == 100) {
					// For code 100, the player is released and built again by initPlayer. That
					// call replaces mPlayer and registers all these listeners again on the new
					// instance.
					mPlayer.release();
					initPlayer();
				}
				return false;
			}
		});

		mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
	}

}
