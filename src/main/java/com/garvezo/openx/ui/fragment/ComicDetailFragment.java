/*
 * Shows the detail page for one animated comic: it reads the launch item, loads detail data
 * through a loader, then replaces a centred loading view with the full layout and fills in the
 * description, episode grid, screenshots and recommendation pages. Playback uses a MediaPlayer
 * drawn on a SurfaceView. When an episode has no stream URL, UrlDetailLoader fetches one, and its
 * failures can lead to login, a per-episode order or a package order instead. The fields
 * mVideoSerial, mPositionWhenPaused (-1 means start fresh) and the static
 * ExtraPackageInfo.packageId carry state between these flows. Touch gestures seek, change
 * brightness or change volume, and when the view is destroyed the position is written to history
 * before the player is released.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.net.NetManager;
import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;
import cn.emagsoftware.util.LogManager;
import cn.emagsoftware.util.OptionalExecutorTask;

import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.bean.CheckSubscribeInfo;
import com.garvezo.openx.bean.ComicInfo;
import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.bean.MiguZoneInfo;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.eventbus.NetworkChangeEvent;
import com.garvezo.openx.loader.CheckSubscribeLoader;
import com.garvezo.openx.loader.CollectionRemoveLoader;
import com.garvezo.openx.loader.ComicDetailLoader;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.loader.MemberUpLoader;
import com.garvezo.openx.loader.UrlDetailLoader;
import com.garvezo.openx.loader.getTransIdLoader;
import com.garvezo.openx.manager.HistoryInfoManager;
import com.garvezo.openx.manager.MusicWindowManager;
import com.garvezo.openx.manager.VideoRecommendViewControl;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.entity.MemberUpInfo;
import com.garvezo.openx.ui.view.MiguDayDialog;
import com.garvezo.openx.ui.view.MoreVideoUtil;
import com.garvezo.openx.ui.view.MusicWindowDialog;
import com.garvezo.openx.ui.view.MyGridView;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.ui.view.MyViewPager;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.MemberDialogHelper;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.Share;
import com.garvezo.openx.util.SharedPreferencesUtil;
import com.garvezo.openx.util.SingleOrderDialog;
import com.garvezo.openx.util.StringUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComicDetailFragment extends BaseFragment implements SurfaceHolder.Callback, MoreVideoUtil.OnSelectListener
{
	/**
	 * Public download status codes. The values are not contiguous (nothing is assigned 3), so code
	 * that maps states to these numbers must not assume a range.
	 */
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 4;
	public static final int DOWNLOAD_STATUS_FAILT = 1;
	public static final int DOWNLOAD_STATUS_FINISH = 2;
	public static final int DOWNLOAD_STATUS_PAUSE = 0;
	public static final int DOWNLOAD_STATUS_PENDING = 5;

	private static final String TAG = "ComicDetailFragment";

	/**
	 * Full detail layout, inflated up front and kept detached until the detail load succeeds, when
	 * it replaces the loading view inside wrapper. Every view lookup in this class goes through
	 * it.
	 */
	private View wholeView;

	/**
	 * Grid adapter for one page of episodes. initSerialView and the page tabs pass it a subList
	 * view of serialList covering only the current page, not the whole list.
	 */
	class MySerialAdapter extends BaseAdapter
	{
		/**
		 * Holds the page slice, so indexes here are relative to the page: index 0 is the first
		 * episode of that page, not of the whole comic.
		 */
		private List<VideoSerial> serialList;

		public MySerialAdapter(List<VideoSerial> chapterList)
		{
			serialList = chapterList;
		}

		@Override
		public int getCount()
		{
			// Count is capped at pageSize: a full page slice of 20 gives 20 cells, and a last page
			// slice of 7 gives 7.
			return pageSize < serialList.size() ? pageSize : serialList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns items in list order even when order is false, while getView mirrors
			// positions in that case, so the two disagree in reversed mode.
			return serialList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Standard holder reuse: a cell is inflated only when no recycled view is offered, and
			// its child views are cached in the tag so later binds skip findViewById.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_grid_item_video_serial"), null);

				holder = new ViewHolder();
				holder.item = convertView.findViewById(ResourcesUtil.getId("item"));
				holder.tvSerial = (TextView) convertView.findViewById(ResourcesUtil.getId("tv_serial"));
				holder.freeImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("iv_video_free"));
				holder.predictionImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("iv_video_prediction"));
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			VideoSerial serial;
			// With order false the slice is shown mirrored within this page only: with 7 items,
			// position 0 shows index 6 and position 6 shows index 0.
			if (order)
			{
				serial = serialList.get(position);
			}
			else
			{
				serial = serialList.get(serialList.size() - 1 - position);
			}
			// Free type "0" shows the free badge. The prediction badge stays invisible in both
			// branches, so it is never shown by this adapter.
			if ("0".equals(serial.getFreeType()))
			{
				holder.freeImg.setVisibility(View.VISIBLE);
				holder.predictionImg.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.freeImg.setVisibility(View.INVISIBLE);
				holder.predictionImg.setVisibility(View.INVISIBLE);
			}
			// Label, highlight colours and click listener are rebound on every call because a
			// recycled convertView still carries the previous episode's state.
			handlePlayClickEvent(holder, serial);
			return convertView;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Music playing through the shared music agent is paused so it does not mix with the
		// video's audio. Music that is stopped or has no current track is left alone.
		mNetMusicAgent = NetMusicAgent.getInstance(getActivity());
		if (null != mNetMusicAgent)
		{
			if (null != mNetMusicAgent.getCurrentMusic() && PlayState.PLAY == mNetMusicAgent.getCurrentPlayState())
			{
				mNetMusicAgent.pause();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		((GenericActivity) getActivity()).showTitleBar(false);

		// The launch Action's data is a DataFieldUtil.Item whose keys give the content ids and,
		// when the page is opened from history, the point to resume from.
		Action action = (Action) getSerializable();
		mVideoRecommendViewControl = new VideoRecommendViewControl(getActivity());
		DataFieldUtil.Item item = (DataFieldUtil.Item) action.getData();
		mItem = item;
		contentId = item.getValue("contentid");
		// Optional ids fall back to an empty string so that later loaders, sharing and the history
		// record receive "" rather than null.
		if (item.getValue("contentSetId") != null && !TextUtils.isEmpty(item.getValue("contentSetId")))
		{
			contentSetId = item.getValue("contentSetId");
		}
		else
		{
			contentSetId = "";
		}

		if (item.getValue("packageId") != null && !TextUtils.isEmpty(item.getValue("packageId")))
		{
			packageId = item.getValue("packageId");
		}
		else
		{
			packageId = "";
		}

		// A playTime value marks a launch from history. It must parse as an int; lastPlayPosition
		// is the millisecond offset that onPrepared seeks to once, and isFromHistory also makes
		// onLoadSuccess start playback without a tap.
		if (item.getValue("playTime") != null && !TextUtils.isEmpty(item.getValue("playTime")))
		{
			lastPlayPosition = Integer.parseInt(item.getValue("playTime"));
			isFromHistory = true;
		}

		// The saved chapter fields are copied onto the first episode in onLoadSuccess, so playback
		// resumes the chapter that was saved rather than episode one.
		if (item.getValue("chapterId") != null && !TextUtils.isEmpty(item.getValue("chapterId")))
		{
			lastSerialId = item.getValue("chapterId");
		}

		if (item.getValue("serialName") != null && !TextUtils.isEmpty(item.getValue("serialName")))
		{
			lastSerialName = item.getValue("serialName");
		}

		if (item.getValue("serialOrder") != null && !TextUtils.isEmpty(item.getValue("serialOrder")))
		{
			lastSerialOrder = item.getValue("serialOrder");
		}

		if (item.getValue("serialPrice") != null && !TextUtils.isEmpty(item.getValue("serialPrice")))
		{
			lastSerialPrice = item.getValue("serialPrice");
		}

		if (item.getValue("serialScore") != null && !TextUtils.isEmpty(item.getValue("serialScore")))
		{
			lastSerialScore = item.getValue("serialScore");
		}

		Log.i("UrlDetailLoader", packageId);
		// Static value set here, before every loader start and in onResume, and cleared in
		// onDestroyView, so it carries this fragment's package id while the page is active.
		ExtraPackageInfo.packageId = packageId;
		// wrapper is the view this method returns. Until the detail load succeeds it holds only
		// the centred loading view.
		wrapper = new RelativeLayout(getActivity());
		wrapper.setGravity(Gravity.CENTER);
		wrapper.addView(createLoadingView());
		// Kept for the volume gesture. adjustVolumeBasedOnYDisplacement fetches it again if it is
		// null.
		mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_comic_detail"), null);
		// initView must come before loadData because the load callbacks write into views
		// (collection icon, member banner) that initView looks up.
		initView();
		// pageIndex is still 0 here, so the first detail loader uses id 0; onRefresh reloads with
		// id 1.
		loadData(pageIndex);
		// Registration is what routes NetworkChangeEvent to onEventMainThread. It is undone in
		// onDestroyView, so each created view registers exactly once.
		EventBus.getDefault().register(this);
		return wrapper;
	}

	@Override
	public void onPause()
	{
		// The position is stored before pausing so that the next play() resumes with seekTo from
		// that point instead of preparing the stream again.
		if (mPlayer != null)
		{
			mPositionWhenPaused = mPlayer.getCurrentPosition();
			pause();
		}
		super.onPause();
	}

	private void initView()
	{
		mLoadingView = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_loading"));
		mImgGesture = (ImageView) wholeView.findViewById(ResourcesUtil.getId("img_gesture_land"));
		mVideoTopView = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("top_bar_video"));
		mVideoTopView.setBackgroundDrawable(ResourcesUtil.getDrawable("video_title_bar_bg"));
		ImageView back_btn = (ImageView) wholeView.findViewById(ResourcesUtil.getId("genericBtnBack"));
		back_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				// The horizontal control bar is visible only in landscape, so back first returns
				// to portrait. In portrait it pauses playback and closes the activity.
				if (view_video_controll_horizontal.getVisibility() == View.VISIBLE)
				{
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else
				{
					pause();
					getActivity().finish();
				}
			}

		});
		video_title = (TextView) wholeView.findViewById(ResourcesUtil.getId("genericTvTitle"));
		video_title.setVisibility(View.VISIBLE);
		Button video_share_iv = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnShare"));
		video_share_iv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// mComicInfo stays null until the detail load succeeds, so sharing before then
				// only shows a toast.
				if (null != mComicInfo)
				{
					// The same "40" type code is passed to UrlDetailLoader and stored in the
					// history record.
					String url = Share.createShareText(contentId, packageId, "40");
					MyShare myShare = new MyShare(getActivity(), mComicInfo.getTitle(), "", "", url, "video");
					myShare.show(view);
				}
				else
				{
					ToastManager.showShort(getActivity(), "视频信息获取失败，请稍后再试");
				}

			}
		});

		mVideoDownloadManager = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnDownManager"));
		mVideoDownloadManager.setOnClickListener(onDownloadClick);
		view_video_controll = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("view_video_controll"));
		view_video_controll_vertical = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("view_video_controll_vertical"));
		view_video_controll_horizontal = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("view_video_controll_horizontal"));
		mRlVideo = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("rlVideoDetailVideo"));
		// The video area is sized 16:9 from the screen width using integer math: 1080 px wide
		// gives 1080 * 9 / 16 = 607 px high.
		mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth * 9 / 16));
		video_start = (Button) wholeView.findViewById(ResourcesUtil.getId("video_start"));
		mTvProgress = ((TextView) wholeView.findViewById(ResourcesUtil.getId("txt_time")));
		txt_time_right = ((TextView) wholeView.findViewById(ResourcesUtil.getId("txt_time_right")));
		txt_time_horizontal = ((TextView) wholeView.findViewById(ResourcesUtil.getId("txt_time_horizontal")));
		txt_time_horizontal_right = ((TextView) wholeView.findViewById(ResourcesUtil.getId("txt_time_horizontal_right")));
		mSeekBarPortrait = ((SeekBar) wholeView.findViewById(ResourcesUtil.getId("seek_bar")));
		seek_bar_horizontal = (SeekBar) wholeView.findViewById(ResourcesUtil.getId("seek_bar_horizontal"));
		// Each seek bar gets its own listener instance, but the two behave the same.
		mSeekBarPortrait.setOnSeekBarChangeListener(getSeekbarChangeListener());
		seek_bar_horizontal.setOnSeekBarChangeListener(getSeekbarChangeListener());
		mBtnPlayVideo = (Button) wholeView.findViewById(ResourcesUtil.getId("btn_play"));
		mBtnZoomPortrait = (Button) wholeView.findViewById(ResourcesUtil.getId("btn_zoom"));

		mBtnZoomPortrait.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
		mWatermark = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_detail_watermark"));
		mDownloadZoneBtn = (Button) wholeView.findViewById(ResourcesUtil.getId("download_zone_btn"));
		mZoneDownloadManager = DownloadManager.Default(getActivity());

		mMemberLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("show_layout_member"));
		mMemberLogo = (ImageView) wholeView.findViewById(ResourcesUtil.getId("show_member_logo"));
		mMemberUpgrade = (TextView) wholeView.findViewById(ResourcesUtil.getId("member_upgrade_btn"));
		mMemberUpgrade.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Upgrading needs a login. A logged-in user moves on to fetch the package
				// transaction id, which opens the order dialog.
				if (!LoginRegisterUtil.hasLogin())
				{
					LoginRegisterUtil.checkLogin(getActivity());
				}
				else
				{
					getLoadTransId();
				}
			}

		});

		mCollection_iv = (ImageView) wholeView.findViewById(ResourcesUtil.getId("collection_image"));
		mCollection_iv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!LoginRegisterUtil.hasLogin())
				{
					LoginRegisterUtil.checkLogin(getActivity());
				}
				else
				{
					// isSave "1" means collected, so a tap removes it (type "2"). "2" means not
					// collected, so a tap adds it with type "1" and service type "40". Any other
					// value, including null before the load, does nothing.
					if ("1".equals(isSave))
					{
						changeCollectionState("2", "");
					}
					else if ("2".equals(isSave))
					{
						changeCollectionState("1", "40");
					}
				}
			}

		});

		// surfaceCreated builds the MediaPlayer, so the player does not exist until this surface
		// is ready.
		mSurfaceView = (SurfaceView) wholeView.findViewById(ResourcesUtil.getId("surfaceview"));
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		// Push-buffer surfaces are required for MediaPlayer video output on old platform versions;
		// newer versions ignore the call.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The same gesture listener serves both orientations; onConfigurationChanged assigns it
		// again after each rotation.
		mSurfaceView.setOnTouchListener(landTouchListener);
		setListener();
		// Both calls read the stored gesture flag: until closeVideoGesture saves true, the gesture
		// hint is shown and the controls start hidden.
		showGesture();
		showControlView();
	}

	private void initMiguZone()
	{
		refreshDownloadStatus();
		// The button's current label picks the action: download, retry and continue start the
		// download, install opens the saved apk, and open launches the companion app if it is
		// installed.
		mDownloadZoneBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String content = ((Button) v).getText().toString();
				if ("下载".equals(content) || "重试".equals(content) || "继续".equals(content))
				{
					// A stored switch value of "1" asks for confirmation on networks other than
					// Wi-Fi. No active network counts as Wi-Fi, so the download starts without
					// asking.
					String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
					if ("1".equals(getInternaldata))
					{
						TelephonyMgr mTelephonyMgr = new TelephonyMgr();
						NetworkInfo networkInfo = mTelephonyMgr.getActiveNetworkInfo(getActivity());
						// Only the Wi-Fi type skips the prompt; any mobile or other network type
						// asks first.
						int connType = networkInfo == null ? ConnectivityManager.TYPE_WIFI : networkInfo.getType();
						if (connType != ConnectivityManager.TYPE_WIFI)
						{
							DialogManager.showAlertDialog(getActivity(), ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("network_type_download_tip"),
									new int[]
									{ ResourcesUtil.getString("network_type_download_tip_yes"), ResourcesUtil.getString("network_type_download_tip_no") },
									new android.content.DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											switch (which)
											{
											case DialogInterface.BUTTON_POSITIVE:// 是
												// Every path builds the same Request with the fixed
												// download id "miguzone", which
												// refreshDownloadStatus later uses to find this task
												// in the database.
												Request rq = new Request();
												rq.rqDownloadId = "miguzone";
												rq.rqContentId = "miguzone";
												rq.rqDescription = "cn.migu.miguhui";
												rq.rqTitle = "咪咕Zone";
												rq.rqIcon = MiguZoneInfo.miguZoneIcon;
												rq.rqUrl = MiguZoneInfo.miguZoneDownUrl;
												rq.rqMiniType = "mime_type_apk";
												mZoneDownloadManager.start(rq, mIDownloadListener);
												mDownloadZoneBtn.setText("下载中");
												break;
											case DialogInterface.BUTTON_NEGATIVE:// 否
												break;
											}
										}
									}, true, false);

						}
						else
						{
							Request rq = new Request();
							rq.rqDownloadId = "miguzone";
							rq.rqContentId = "miguzone";
							rq.rqDescription = "cn.migu.miguhui";
							rq.rqTitle = "咪咕Zone";
							rq.rqIcon = MiguZoneInfo.miguZoneIcon;
							rq.rqUrl = MiguZoneInfo.miguZoneDownUrl;
							rq.rqMiniType = "mime_type_apk";
							mZoneDownloadManager.start(rq, mIDownloadListener);
							mDownloadZoneBtn.setText("下载中");
						}
					}
					else
					{
						Request rq = new Request();
						rq.rqDownloadId = "miguzone";
						rq.rqContentId = "miguzone";
						rq.rqDescription = "cn.migu.miguhui";
						rq.rqTitle = "咪咕Zone";
						rq.rqIcon = MiguZoneInfo.miguZoneIcon;
						rq.rqUrl = MiguZoneInfo.miguZoneDownUrl;
						rq.rqMiniType = "mime_type_apk";
						mZoneDownloadManager.start(rq, mIDownloadListener);
						mDownloadZoneBtn.setText("下载中");
					}

				}
				else if ("安装".equals(content))
				{
					// localApkString is set only when a finished task is found or the listener
					// reports completion, so install does nothing before that.
					if (!TextUtils.isEmpty(localApkString))
					{
						PackagerManager.install(getActivity(), localApkString);
					}
				}
				else if ("打开".equals(content))
				{
					// The installed-package check guards against the app having been removed since
					// the label was set.
					if (PackagerManager.isPackageInstalled(getActivity(), "cn.migu.miguhui"))
					{
						PackagerManager.openApp(getActivity(), "cn.migu.miguhui");
					}
				}
			}
		});
	}

	/**
	 * 刷新下载状态
	 */
	private void refreshDownloadStatus()
	{
		// The button label comes from the stored task. Installed takes priority over every other
		// state, then paused, running and success are checked in that order. No stored task, or a
		// state matching none of these, leaves the label as it is.
		DAOHelper dao = DAOHelper.Default(getActivity());
		DownloadTaskInfo dt = dao.queryDownloadTaskByDownloadId("miguzone");
		if (dt != null)
		{
			// Either the task's own installed flag or a live package check counts as installed.
			if (dt.isInstalled() || PackagerManager.isPackageInstalled(getActivity(), "cn.migu.miguhui"))
			{
				mDownloadZoneBtn.setText("打开");
			}
			else if (dt.isPause())
			{
				mDownloadZoneBtn.setText("继续");

			}
			else if (dt.isRunning())
			{
				// A running download is attached to this fragment's listener so its later
				// callbacks update this button.
				mZoneDownloadManager.addListener(dt.dlDownloadId, mIDownloadListener);
				mDownloadZoneBtn.setText("下载中");
			}
			else if (dt.isSuccess())
			{
				// The apk path is remembered so that an install tap can use it.
				localApkString = dt.dlDestination;
				mDownloadZoneBtn.setText("安装");
			}
		}
	}

	private void showControlView()
	{
		// Controls stay hidden until the gesture hint has been dismissed once, which saves the
		// flag as true.
		if (!SharedPreferencesUtil.getVideoGesture(getActivity()))
		{
			mVideoTopView.setVisibility(View.GONE);
			view_video_controll.setVisibility(View.GONE);
		}
		else
		{
			mVideoTopView.setVisibility(View.VISIBLE);
			view_video_controll.setVisibility(View.VISIBLE);
		}
	}

	private void initPlayer()
	{
		if (mVideoSerial != null)
		{
			// A URL of the form "a>>b" keeps only "b". Strings that do not split into exactly two
			// parts are left unchanged; initVideo strips the same way before each play.
			String[] strs = mVideoSerial.getSerialUrl().split(">>");
			if (strs.length == 2)
			{
				mVideoSerial.setSerialUrl(strs[1]);
			}
			mVideoSerial.getSerialUrl();
		}
		// Built when the surface is created, so setDisplay gets a holder whose surface exists.
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setDisplay(mSurfaceView.getHolder());
		mPlayer.setOnCompletionListener(new OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				mBtnPlayVideo.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_play_selector"));
				LogManager.logD(ComicDetailFragment.class, "播放完毕");
			}
		});
		// When the media server dies, the player is released and initPlayer builds a new one that
		// replaces mPlayer. Returning false also makes MediaPlayer call the completion listener,
		// which resets the play icon.
		mPlayer.setOnErrorListener(new OnErrorListener()
		{
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				isPlaying = false;
				// Only server death rebuilds the player; other errors are logged and leave mPlayer
				// as it is.
				if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
				{
					mPlayer.release();
					initPlayer();
					mLoadingView.setVisibility(View.GONE);
				}
				LogManager.logE(ComicDetailFragment.class, "video play error(what---:" + what);
				return false;
			}
		});
		mPlayer.setOnPreparedListener(new OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// The seek bar maximum is the duration in milliseconds, so bar progress, seekTo
				// positions and getCurrentPosition all use one scale.
				mSeekBarPortrait.setMax(mp.getDuration());
				seek_bar_horizontal.setMax(mp.getDuration());
				String start = StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(0)));
				String total = StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(mp.getDuration())));
				// totalTime goes into the history record written in onDestroyView.
				playTime = String.valueOf(0);
				totalTime = String.valueOf(mp.getDuration());
				mTvProgress.setText(start);
				txt_time_right.setText(total);
				txt_time_horizontal.setText(start);
				txt_time_horizontal_right.setText(total);
				mSurfaceView.setBackgroundDrawable(null);

				mLoadingView.setVisibility(View.GONE);
				mWatermark.setVisibility(View.GONE);
				// The history resume happens once: the flag is cleared so later prepares of other
				// episodes start at 0.
				if (isFromHistory)
				{
					mp.seekTo(lastPlayPosition);
					isFromHistory = false;
				}
				mp.start();
				// Starts the polling task that moves both seek bars and time labels every 500 ms.
				updatePrigress();
				mLoadingView.setVisibility(View.GONE);
			}
		});
		mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
	}

	private void initRecommend(ComicInfo info)
	{
		// Nothing is built when all recommendation lists are empty, so the section keeps its
		// layout default.
		if (!info.isRecommendEmpty())
		{
			LinearLayout layout_video_related_recommendation = (LinearLayout) wholeView.findViewById(ResourcesUtil
					.getId("layout_video_related_recommendation"));
			MyViewPager mFlipLayout = (MyViewPager) wholeView.findViewById(ResourcesUtil.getId("viewpager_detail_recommend"));
			final RadioGroup mRadioGroup = (RadioGroup) wholeView.findViewById(ResourcesUtil.getId("video_recommendation_spot"));
			final List<View> viewContainter = new ArrayList<View>();
			// 填充视频原始列表
			int tabSize = 0;
			// Each non-empty list adds one dot and one page in the same order (videos, games,
			// music, reads), so page i always matches dot i.
			if (info.getVideoList().size() > 0)
			{
				tabSize++;
				RadioButton mRadioButton = new RadioButton(getActivity());
				mRadioButton.setButtonDrawable(android.R.color.transparent);
				mRadioButton.setBackgroundResource(ResourcesUtil.getDrawableId("video_radio_button_selector"));
				RadioGroup.LayoutParams tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(getActivity(), 8), UIUtil.dip2px(getActivity(),
						8));
				// Only the first dot gets side margins; the dots added after it use zero margins.
				tvParam.setMargins(UIUtil.dip2px(getActivity(), 4), 0, UIUtil.dip2px(getActivity(), 4), 0);
				mRadioGroup.addView(mRadioButton, tvParam);
				// Only the video list gets a real recommendation view; game, music and read pages
				// are plain summary layouts.
				viewContainter.add(mVideoRecommendViewControl.getVideoRecommendView(info.getVideoList()));
			}
			if (info.getGameList().size() > 0)
			{
				tabSize++;
				RadioButton mRadioButton = new RadioButton(getActivity());
				mRadioButton.setButtonDrawable(android.R.color.transparent);
				mRadioButton.setBackgroundResource(ResourcesUtil.getDrawableId("video_radio_button_selector"));
				RadioGroup.LayoutParams tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(getActivity(), 8), UIUtil.dip2px(getActivity(),
						8));
				mRadioGroup.addView(mRadioButton, tvParam);
				viewContainter.add(LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_video_summary"), null));
			}
			if (info.getMusicList().size() > 0)
			{
				tabSize++;
				RadioButton mRadioButton = new RadioButton(getActivity());
				mRadioButton.setButtonDrawable(android.R.color.transparent);
				mRadioButton.setBackgroundResource(ResourcesUtil.getDrawableId("video_radio_button_selector"));
				RadioGroup.LayoutParams tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(getActivity(), 8), UIUtil.dip2px(getActivity(),
						8));
				mRadioGroup.addView(mRadioButton, tvParam);
				viewContainter.add(LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_video_summary"), null));
			}

			if (info.getReadList().size() > 0)
			{
				tabSize++;
				RadioButton mRadioButton = new RadioButton(getActivity());
				mRadioButton.setButtonDrawable(android.R.color.transparent);
				mRadioButton.setBackgroundResource(ResourcesUtil.getDrawableId("video_radio_button_selector"));
				RadioGroup.LayoutParams tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(getActivity(), 8), UIUtil.dip2px(getActivity(),
						8));
				mRadioGroup.addView(mRadioButton, tvParam);
				viewContainter.add(LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_video_summary"), null));
			}

			// Pages are created once up front and added or removed by the adapter, so each page
			// view has only one parent at a time.
			mFlipLayout.setAdapter(new PagerAdapter()
			{
				@Override
				public int getCount()
				{
					return viewContainter.size();
				}

				// Removes the same view that instantiateItem added for this position, since
				// isViewFromObject compares by identity.
				@Override
				public void destroyItem(ViewGroup container, int position, Object object)
				{
					((ViewPager) container).removeView(viewContainter.get(position));
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position)
				{
					((ViewPager) container).addView(viewContainter.get(position));
					return viewContainter.get(position);
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1)
				{
					return arg0 == arg1;
				}

				@Override
				public int getItemPosition(Object object)
				{
					return super.getItemPosition(object);
				}
			});

			OnPageChangeListener listener = new OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int arg0)
				{
					// Checking one button in the RadioGroup unchecks the others, so the dots
					// follow the current page.
					if (mRadioGroup.getChildCount() > 0)
					{
						((RadioButton) mRadioGroup.getChildAt(arg0)).setChecked(true);
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{
				}

				@Override
				public void onPageScrollStateChanged(int arg0)
				{
				}
			};
			mFlipLayout.setOnPageChangeListener(listener);
			// The listener is not called for the first page, so it is invoked by hand to mark dot
			// 0 at the start.
			if (viewContainter.size() > 0)
			{
				listener.onPageSelected(0);
			}
		}
	}

	private void loadData(int pageSize)
	{
		ExtraPackageInfo.packageId = packageId;
		// The parameter is the loader id, not a page size; the loader itself reads the pageIndex
		// field. initLoader reuses an existing loader with the same id along with its data, which
		// is why onRefresh destroys id 1 before loading again.
		getLoaderManager().initLoader(pageSize, null, new BaseLoaderCallbacks<ComicInfo>()
		{
			@Override
			public Loader<LoaderResult<ComicInfo>> onCreateLoader(int id, Bundle args)
			{
				return new ComicDetailLoader(getActivity(), pageIndex, contentId);
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<ComicInfo>> loader, Exception ex, boolean first)
			{
				dismisProgressDialog();
				// The loader's jump exception, when it asks for a jump, opens its URL in a web
				// content fragment. In every failure case this activity finishes afterwards.
				if (ex != null && ex instanceof ComicDetailLoader.Jump2MiguQuLoadException)
				{
					ComicDetailLoader.Jump2MiguQuLoadException urlException = (ComicDetailLoader.Jump2MiguQuLoadException) ex;
					if (urlException.jumpToMiguQu())
					{
						jumpAspirecnUrl = urlException.getJumpAspirecnUrl();

						Action action = new Action();
						pushItem = new DataFieldUtil.Item();
						pushItem.put("url", jumpAspirecnUrl);
						pushItem.put("localAction", "{showtitle:1}");
						action.setType("custom_web_content");
						action.setData(pushItem);
						FragmentFactory.startFragment(getActivity(), action, "");
					}
				}
				// Finishing happens on every failure, so a failed first load closes the page
				// rather than leaving the loading view.
				getActivity().finish();
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<ComicInfo>> loader, ComicInfo result, boolean first)
			{
				// A null result is treated as a failure and so also finishes the activity.
				if (result == null)
				{
					onLoadFailure(loader, null, first);
				}
				else
				{
					mComicInfo = result;
					mVideoType = mComicInfo.getVideoType();

					serialList = mComicInfo.getSerialList();

					// The member package details are copied into mUserPackageInfo, which
					// showMemberException hands to the upgrade dialog.
					mMemberLevel = mComicInfo.getLevel();
					mMemberStatus = mComicInfo.getStatus();
					mMemberPkgId = mComicInfo.getMemberPkgId();
					mMemberPkgName = mComicInfo.getMemberPkgName();
					mUserPackageInfo = new MemberPackageInfo();
					mUserPackageInfo.setPackageLevel(mMemberLevel);
					mUserPackageInfo.setPackageStatus(mMemberStatus);
					mUserPackageInfo.setPackageId(mMemberPkgId);
					mUserPackageInfo.setPackageName(mMemberPkgName);

					isSubscribed = mComicInfo.getIsSubscribe();
					//分包下单会用到cpid
					cpId = mComicInfo.getCpId();
					isSave = mComicInfo.getIsSave();
					if ("1".equals(isSave))
					{
						mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected"));
					}
					else if ("2".equals(isSave))
					{
						mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected"));
					}

					// A member package whose status is not "2" replaces the shared package id for
					// later requests.
					if (mMemberPkgId != null && !TextUtils.isEmpty(mMemberPkgId) && !"2".equals(mMemberStatus))
					{
						ExtraPackageInfo.packageId = mMemberPkgId;
					}

					// The upgrade banner is shown only when packageId is set. Logged-in users see
					// it only if the content is not subscribed ("true"); logged-out users see it
					// whenever packageId is set.
					if (LoginRegisterUtil.hasLogin())
					{
						if (TextUtils.isEmpty(packageId))
						{
							mMemberLayout.setVisibility(View.GONE);
						}
						else
						{
							if ("true".equals(isSubscribed))
							{
								mMemberLayout.setVisibility(View.GONE);
							}
							else
							{
								mMemberLayout.setVisibility(View.VISIBLE);
							}
						}

					}
					else
					{
						if (TextUtils.isEmpty(packageId))
						{
							mMemberLayout.setVisibility(View.GONE);
						}
						else
						{
							mMemberLayout.setVisibility(View.VISIBLE);
						}
					}

					// The first episode becomes the default one. With an empty list, mVideoSerial
					// keeps its previous value, which is null on the first load.
					if (mComicInfo.getSerialList().size() > 0)
					{
						mVideoSerial = mComicInfo.getSerialList().get(0);
					}
					// The views are filled while wholeView is still detached, then swapped into
					// wrapper in place of the loading view.
					initVideoContent();
					wholeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					wrapper.removeAllViews();
					wrapper.addView(wholeView);
					wrapper.setGravity(Gravity.TOP | Gravity.LEFT);
					dismisProgressDialog();
					// 修改标题
					((GenericActivity) getActivity()).setTitleBarText(mComicInfo.getTitle());
					// Resuming from history writes the saved chapter fields onto the first episode
					// object, which is also the first entry of serialList, and clears its URL so
					// that checkVideoUrl fetches a fresh stream for that chapter.
					if (isFromHistory)
					{
						if (lastSerialId != null && !TextUtils.isEmpty(lastSerialId))
						{
							// This only happens when a saved chapter id exists. Without one, the
							// first episode is played as loaded.
							mVideoSerial.setSerialId(lastSerialId);
							mVideoSerial.setSerialScore(lastSerialScore);
							mVideoSerial.setSerialPrice(lastSerialPrice);
							mVideoSerial.setSerialName(lastSerialName);
							mVideoSerial.setSerialOrder(lastSerialOrder);
							mVideoSerial.setSerialUrl("");
						}
						playHistoryVideo();
					}
				}
			}
		});
	}

	private void playHistoryVideo()
	{
		// Same flow as mPlayButtonListener: pause if playing, otherwise authenticate, fetch the
		// URL if it is empty, then play. Nothing happens while mPlayer is still null.
		if (!TelephonyMgr.isNetworkConnected(getActivity()))
		{
			ToastManager.showShort(getActivity(), "世上最遥远的距离就是没有网!");
			return;
		}
		// mPlayer exists only after the surface is created, so an early load finishing first skips
		// the automatic resume.
		if (mPlayer != null)
		{
			if (mPlayer.isPlaying())
			{
				mPositionWhenPaused = mPlayer.getCurrentPosition();
				pause();
			}
			else
			{
				if (OrderHelper.checkAuthentication(getActivity()))
				{
					if (mVideoSerial == null)
					{
						ToastManager.showShort(getActivity(), "下载链接获取失败");
						return;
					}
					if (!checkVideoUrl(mVideoSerial))
						return;
					playVideo();
				}
			}
		}
	}

	private void loadOtherData(int id)
	{
		showProgressDialog();
		ExtraPackageInfo.packageId = packageId;
		// restartLoader always fetches again, unlike initLoader. On success only the episode
		// section is rebuilt; the rest of the page keeps its content.
		getLoaderManager().restartLoader(id, null, new BaseLoaderCallbacks<ComicInfo>()
		{
			@Override
			public Loader<LoaderResult<ComicInfo>> onCreateLoader(int loaderId, Bundle args)
			{
				return new ComicDetailLoader(getActivity(), pageIndex, contentId);
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<ComicInfo>> loader, Exception ex, boolean first)
			{
				dismisProgressDialog();
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<ComicInfo>> loader, ComicInfo result, boolean first)
			{
				if (result == null)
				{
					onLoadFailure(loader, null, first);
				}
				else
				{
					mComicInfo = result;
					mVideoType = result.getVideoType();
					serialList = result.getSerialList();
					// An empty episode list leaves the old grid in place.
					if (result.getSerialList().size() > 0)
					{
						initSerialView();
					}
					dismisProgressDialog();
				}
			}
		});
	}

	private void initVideoContent()
	{
		// The order matters: initDescView sets video_chose_episode, which the layout callback in
		// initTextView needs, and initSerialView builds mSerialGridview before any
		// refreshSelectedState call can reach it.
		video_title.setText("" + mComicInfo.getTitle());
		initDescView();
		initSerialView();
		initScreenshot(mComicInfo);
		initRecommend(mComicInfo);
		initComeFrom(mComicInfo);
	}

	private void initComeFrom(ComicInfo comicInfo)
	{
		ImageView video_come_from_logo = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_come_from_logo"));
		video_come_from_logo.setBackgroundDrawable(ResourcesUtil.getDrawable("comic_come_from_logo"));
	}

	/** 0: 书价与单集价均有 1: 仅书价 2: 其余 **/
	private void getChargeType(ComicInfo comicInfo, VideoSerial videoSerial, CartoonDetailFragment.IChoseResult choseResult)
	{
		// Reports 0 when both the comic price and the episode price are non-empty, 1 when only the
		// comic price is set, and 2 otherwise, which includes the case where only the episode
		// price is set.
		if (!TextUtils.isEmpty(comicInfo.getVideoPrice()) && !TextUtils.isEmpty(videoSerial.getSerialPrice()))
		{
			choseResult.onChoseResult(0);
		}
		else if (!TextUtils.isEmpty(comicInfo.getVideoPrice()))
		{
			choseResult.onChoseResult(1);
		}
		else
		{
			choseResult.onChoseResult(2);
		}
	}

	public void loadUrl(final VideoSerial videoSerial)
	{
		ExtraPackageInfo.packageId = packageId;
		// Playback URL requests share loader id Integer.MAX_VALUE (the order and collection requests
		// have ids of their own). Starting one replaces a URL request still running.
		getLoaderManager().restartLoader(Integer.MAX_VALUE, null, new BaseLoaderCallbacks<UrlDetailInfo>()
		{

			@Override
			public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(int i, Bundle bundle)
			{
				// Requests a URL for the episode's id with the same "40" type code and the
				// collection id from the launch item.
				return new UrlDetailLoader(getActivity(), contentId, "40", videoSerial.getSerialId(), contentSetId);
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<UrlDetailInfo>> loader, UrlDetailInfo detailInfo, boolean b)
			{
				// A null info or an empty URL list counts as failure. No exception is passed, so
				// the failure path only shows the generic toast.
				if (detailInfo == null || detailInfo.getListUrl() == null || detailInfo.getListUrl().size() == 0)
				{
					onLoadFailure(loader, null, b);
				}
				else
				{
					// A positive count together with a day URL opens the dialog first; playback
					// still goes on below.
					if (!TextUtils.isEmpty(detailInfo.getDrowChange()) && !TextUtils.isEmpty(detailInfo.getDayUrl()))
					{
						int times = Integer.parseInt(detailInfo.getDrowChange());
						if (times > 0)
						{
							MiguDayDialog miguDayDialog = new MiguDayDialog(getActivity(), detailInfo.getDayUrl());
							miguDayDialog.create();
						}
					}
					// Only the first URL is used. Setting mPositionWhenPaused to -1 makes
					// initVideo reset the player with the new source and makes play() prepare it
					// from the start.
					String videoData = detailInfo.getListUrl().get(0);
					videoSerial.setSerialUrl(videoData);
					mVideoSerial = videoSerial;
					mPositionWhenPaused = -1;
					// Pausing first stops the old stream before initVideo resets the player.
					if (mPlayer.isPlaying())
					{
						mPlayer.pause();
					}

					playVideo();
					// The grid and popup highlight follow the episode that actually started, which
					// may differ from the last tapped one if several URL loads overlapped.
					refreshSelectedState(serialList, videoSerial);
					dismisProgressDialog();
				}
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<UrlDetailInfo>> loader, Exception exception, boolean b)
			{
				dismisProgressDialog();
				// Exception cases are checked in order: login, then per-episode order, then
				// package order. Any other case falls through to the failure toast.
				if (exception != null && exception instanceof UrlDetailLoader.UrlLoadException)
				{
					UrlDetailLoader.UrlLoadException urlException = (UrlDetailLoader.UrlLoadException) exception;
					if (urlException.needLogin())
					{
						LoginRegisterUtil.checkLogin(getActivity());
						return;
					}
					else if (urlException.needDianboOrder(mTransInfoList))
					{
						tid = urlException.getTid();
						mTransInfoList = urlException.getTransInfoLists();
						// With one offer, its subType sets transId and either chapterPrice ("0")
						// or bookPrice ("1").
						if (mTransInfoList.size() == 1)
						{
							if (mTransInfoList.get(0).getSubType().equals("0"))
							{
								transId = mTransInfoList.get(0).getTransId();
								chapterPrice = mTransInfoList.get(0).getPrice();
							}
							else if (mTransInfoList.get(0).getSubType().equals("1"))
							{
								transId = mTransInfoList.get(0).getTransId();
								bookPrice = mTransInfoList.get(0).getPrice();
							}
						}
						else if (mTransInfoList.size() == 2)
						{
							if (mTransInfoList.get(0).getSubType().equals("0"))
							{
								transId = mTransInfoList.get(0).getTransId();
								chapterPrice = mTransInfoList.get(0).getPrice();
							}
							else if (mTransInfoList.get(0).getSubType().equals("1"))
							{
								transId = mTransInfoList.get(0).getTransId();
								bookPrice = mTransInfoList.get(0).getPrice();
							}
							// With two offers, the second one is applied last, so its transId is
							// the one kept. For example, [subType "0" price 2, subType "1" price
							// 10] gives chapterPrice 2, bookPrice 10 and transId from the second
							// offer.
							if (mTransInfoList.get(1).getSubType().equals("0"))
							{
								transId = mTransInfoList.get(1).getTransId();
								chapterPrice = mTransInfoList.get(1).getPrice();
							}
							else if (mTransInfoList.get(1).getSubType().equals("1"))
							{
								transId = mTransInfoList.get(1).getTransId();
								bookPrice = mTransInfoList.get(1).getPrice();
							}
						}
						// The charge type picks the dialog's layout; the dialog also receives the
						// full offer list, tid and cpId for the order.
						getChargeType(mComicInfo, videoSerial, new CartoonDetailFragment.IChoseResult()
						{
							@Override
							public void onChoseResult(int type)
							{
								SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(getActivity(), mTransInfoList, tid, cpId);
								mSingleOrderDialog.create(getActivity(), type, "40", mComicInfo.getId(), videoSerial.getSerialId(),
										chapterPrice, videoSerial.getSerialName(), bookPrice, mComicInfo.getTitle(), "", new SingleOrderDialog.SingleBookCallback()
										{
											@Override
											public void onSingleBookResult(String[] results)
											{
												// A successful order returns the stream URL in
												// results[0], which is then played from the start.
												String videoData = results[0];
												videoSerial.setSerialUrl(videoData);
												mVideoSerial = videoSerial;
												mPositionWhenPaused = -1;
												playVideo();
											}
										});
							}
						});
						return;
					}
					else if (urlException.needPackageOrder())
					{
						// A package order first asks for the subscription state; that load opens
						// the package dialog.
						loadCheckSubscribe();
						return;
					}
				}
				// Reached for a null exception, a non-URL exception or a URL exception that
				// matched no case.
				ToastManager.showShort(getActivity(), com.garvezo.openx.util.ResourcesUtil.getRString("toast_message_fail"));
			}

		});
	}

	private void getLoadTransId()
	{
		// Loader ids count down from Integer.MAX_VALUE to keep request types apart: -2 for the
		// transaction id, -3 for member upgrade, -4 for the subscription check and -5 for
		// collection.
		getLoaderManager().restartLoader(Integer.MAX_VALUE - 2, null, new BaseLoaderCallbacks<Map<String, String>>()
		{

			@Override
			public Loader<LoaderResult<Map<String, String>>> onCreateLoader(int i, Bundle bundle)
			{
				return new getTransIdLoader(getActivity(), packageId);
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<Map<String, String>>> loader, Map<String, String> transIdInfo, boolean b)
			{
				if (transIdInfo == null)
				{
					onLoadFailure(loader, null, b);
				}
				else
				{
					// When the content is already subscribed, the transaction id is blanked, which
					// leads to the server error toast below instead of an order dialog.
					mGetisSubscribed = transIdInfo.get("isSubscribe");
					if (mGetisSubscribed.equals("true"))
					{
						mGetTransid = "";
					}
					else
					{
						mGetTransid = transIdInfo.get("transId");
					}

					mGetTid = transIdInfo.get("tid");
					mCpId = transIdInfo.get("cpId");

					// Both the transaction id and tid must be non-empty to build the one-entry
					// package list shown in the order dialog.
					if (!TextUtils.isEmpty(mGetTransid) && !TextUtils.isEmpty(mGetTid))
					{
						mMemberInfoLs = new ArrayList<MemberPackageInfo>();
						MemberPackageInfo mMemberPackageInfo = new MemberPackageInfo();
						mMemberPackageInfo.setPackageId(packageId);
						mMemberPackageInfo.setTid(mGetTid);
						mMemberPackageInfo.setTransId(mGetTransid);
						mMemberPackageInfo.setPackagePrice(mComicInfo.getPackagePrice());
						mMemberPackageInfo.setPackageName(mComicInfo.getPackageName());
						mMemberPackageInfo.setCpId(mCpId);
						mMemberInfoLs.add(mMemberPackageInfo);
						if (null != mMemberInfoLs)
						{
							ShowPackageOrderDiolag(mMemberInfoLs);
						}
					}
					else
					{
						Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<Map<String, String>>> loader, Exception ex, boolean first)
			{
				if (ex != null && ex instanceof DataloaderException)
				{
					DataloaderException e = ((DataloaderException) ex);
				}
				Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void loadPackageInfo(final String level, final String status)
	{
		ExtraPackageInfo.packageId = packageId;
		// Asks for upgrade options for the given level and status. A returned list opens the order
		// dialog; a failure that carries a result code shows the upgrade dialog for that code.
		getLoaderManager().restartLoader(Integer.MAX_VALUE - 3, null, new BaseLoaderCallbacks<MemberUpInfo>()
		{

			@Override
			public Loader<LoaderResult<MemberUpInfo>> onCreateLoader(int i, Bundle bundle)
			{
				return new MemberUpLoader(getActivity(), level, status, "2");
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<MemberUpInfo>> loader, MemberUpInfo detailInfo, boolean b)
			{
				if (detailInfo == null)
				{
					onLoadFailure(loader, null, b);
					return;
				}
				mMemberInfoLs = new ArrayList<MemberPackageInfo>();
				// The list is replaced by the loader's member list, so the empty list created just
				// above is never the one shown.
				mMemberInfoLs = detailInfo.getMemberList();
				// 升级弹出下单
				if (null != mMemberInfoLs)
				{
					ShowPackageOrderDiolag(mMemberInfoLs);
				}
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<MemberUpInfo>> loader, Exception exception, boolean b)
			{
				if (exception != null && exception instanceof DataloaderException)
				{
					DataloaderException e = ((DataloaderException) exception);
					// Failures without a result code show nothing.
					if (!TextUtils.isEmpty(e.getResultCode()))
					{
						showMemberException(e.getResultCode());
					}
				}
			}

		});
	}

	/** 查询订购关系 **/
	private void loadCheckSubscribe()
	{
		ExtraPackageInfo.packageId = packageId;
		// Queries the current subscription state. A result opens the package order dialog with its
		// member list; a data failure shows a long toast.
		getLoaderManager().restartLoader(Integer.MAX_VALUE - 4, null, new BaseLoaderCallbacks<CheckSubscribeInfo>()
		{

			@Override
			public Loader<LoaderResult<CheckSubscribeInfo>> onCreateLoader(int i, Bundle bundle)
			{
				return new CheckSubscribeLoader(getActivity());
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<CheckSubscribeInfo>> loader, CheckSubscribeInfo detailInfo, boolean b)
			{
				if (detailInfo == null)
				{
					onLoadFailure(loader, null, b);
				}
				else
				{
					// The list is passed on without a null check; ShowPackageOrderDiolag passes it
					// to the dialog as it is.
					mMemberInfoLs = detailInfo.getMemberPackageInfoList();
					ShowPackageOrderDiolag(mMemberInfoLs);
				}
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<CheckSubscribeInfo>> loader, Exception exception, boolean b)
			{
				// Failures that are not DataloaderException show nothing.
				if (exception != null && exception instanceof DataloaderException)
				{
					Toast.makeText(getActivity(), ResourcesUtil.getString("package_state_undefind"), Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	/** 异常连续包月提示 **/
	private void showMemberException(String eCode)
	{
		// Builds the dialog for the error code using the package details gathered on the last
		// successful detail load.
		MemberDialogHelper mMemberDialogHelper = new MemberDialogHelper(getActivity());
		mMemberDialogHelper.showUpGradeDialog(getActivity(), eCode, mUserPackageInfo);
	}

	/** 显示包月下单Dialog **/
	private void ShowPackageOrderDiolag(List<MemberPackageInfo> memberList)
	{
		// Login is checked again here because several loader callbacks reach this method.
		if (!LoginRegisterUtil.hasLogin())
		{
			LoginRegisterUtil.checkLogin(getActivity());
		}
		else
		{
			PackageOrderDialog mPackageOrderDialog = new PackageOrderDialog(getActivity(), "4");
			mPackageOrderDialog.create(memberList);
		}

	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog()
	{
		// The returned dialog is kept so that dismisProgressDialog can cancel it from whichever
		// callback finishes the request.
		mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
	}

	/**
	 * 关闭进度框
	 */
	private void dismisProgressDialog()
	{
		// The null check lets every loader callback call this whether or not a dialog was shown,
		// and clearing the field makes a second call do nothing.
		if (mProgressDialog != null)
		{
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	private OnSeekBarChangeListener getSeekbarChangeListener()
	{
		return new OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Seeking applies only while playing. A drag while paused moves the bar but not
				// the player, and the next progress update or play puts the bar back.
				int progress = seekBar.getProgress();
				if (mPlayer != null && mPlayer.isPlaying())
				{
					mPlayer.seekTo(progress);
					String start = StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(progress)));
					String total = StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(mPlayer.getDuration())));
				}
				// Both start and stop of a drag restart the ten-second hide timer, so the controls
				// stay up while the user is seeking.
				closeControlBar();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				closeControlBar();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

			}
		};
	}

	private void setListener()
	{
		// The big start button and the play button in the control bar share one toggle listener.
		video_start.setOnClickListener(mPlayButtonListener);
		mBtnPlayVideo.setOnClickListener(mPlayButtonListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Any rotation restarts the hide timer for the control bar.
		closeControlBar();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			showGesture();
			video_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			view_video_controll_vertical.setVisibility(View.GONE);
			view_video_controll_horizontal.setVisibility(View.VISIBLE);
			// Landscape hides the status bar with the fullscreen flag; portrait clears it again.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			LogManager.logE(VideoDetailFragment.class, "ORIENTATION_LANDSCAPE");
			// In landscape both the video container and the surface fill the parent, and the
			// watermark moves to its landscape size and margins at the top right.
			mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			mSurfaceView.setLayoutParams(lp);

			RelativeLayout.LayoutParams mWatermarkParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_width_land")),
					getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_height_land")));
			mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			mWatermarkParams.setMargins(0, getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_top_margin_land")), getResources()
					.getDimensionPixelSize(ResourcesUtil.getDimen("watermark_right_margin_land")), 0);
			mWatermark.setLayoutParams(mWatermarkParams);

			mBtnZoomPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_narrow_selector"));
			// The zoom button's listener is replaced in both branches, so it always requests the
			// orientation opposite to the current one.
			mBtnZoomPortrait.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});

			mSurfaceView.setOnTouchListener(landTouchListener);
		}
		else
		{
			showGesture();
			video_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			view_video_controll_vertical.setVisibility(View.VISIBLE);
			view_video_controll_horizontal.setVisibility(View.GONE);
			mSurfaceView.setOnTouchListener(landTouchListener);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Portrait goes back to the 16:9 box computed from the width read in initView.
			mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth * 9 / 16));

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth * 9 / 16);
			mSurfaceView.setLayoutParams(lp);

			RelativeLayout.LayoutParams mWatermarkParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_width_portrait")),
					getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_height_portrait")));
			mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			mWatermarkParams.setMargins(0, getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_top_margin_portrait")), getResources().getDimensionPixelSize(
					ResourcesUtil.getDimen("watermark_right_margin_portrait")), 0);
			mWatermark.setLayoutParams(mWatermarkParams);

			// The zoom icon switches back from the narrow icon to the zoom icon.
			mBtnZoomPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_zoom_selector"));
			mBtnZoomPortrait.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			});

		}
	}

	private void showGesture()
	{
		if (mImgGesture != null)
		{
			// The hint shows until the flag is saved as true, which happens on the first play or
			// the first touch release.
			if (!SharedPreferencesUtil.getVideoGesture(getActivity()))
			{
				mImgGesture.setVisibility(View.VISIBLE);
			}
			else
			{
				mImgGesture.setVisibility(View.GONE);
			}
		}
	}

	View.OnClickListener mPlayButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The network check comes first, so without a connection a tap neither pauses nor
			// plays.
			if (!TelephonyMgr.isNetworkConnected(getActivity()))
			{
				ToastManager.showShort(getActivity(), "世上最遥远的距离就是没有网!");
				return;
			}
			if (mPlayer != null)
			{
				if (mPlayer.isPlaying())
				{
					mPositionWhenPaused = mPlayer.getCurrentPosition();
					pause();
				}
				else
				{
					// Playback needs authentication. When checkVideoUrl returns false it has
					// started loadUrl, and that load's success starts playback itself.
					if (OrderHelper.checkAuthentication(getActivity()))
					{
						if (mVideoSerial == null)
						{
							ToastManager.showShort(getActivity(), "下载链接获取失败");
							return;
						}
						if (!checkVideoUrl(mVideoSerial))
							return;
						playVideo();
					}
				}
			}
		}
	};

	private void playVideo()
	{
		boolean b = ((EmagApplication) getActivity().getApplication()).getOpenSettings().needWarningForTraffic();
		String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
		// A switch value of "1" with wifiTip still true means a network other than Wi-Fi must be
		// confirmed. Accepting clears wifiTip, so the prompt does not appear again while this
		// fragment lives.
		if ("1".equals(getInternaldata) && wifiTip)
		{
			TelephonyMgr mTelephonyMgr = new TelephonyMgr();
			NetworkInfo networkInfo = mTelephonyMgr.getActiveNetworkInfo(getActivity());
			int connType = networkInfo == null ? ConnectivityManager.TYPE_WIFI : networkInfo.getType();
			if (connType != ConnectivityManager.TYPE_WIFI)
			{
				DialogManager.showAlertDialog(getActivity(), ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("network_type_download_tip"), new int[]
				{ ResourcesUtil.getString("network_type_download_tip_yes"), ResourcesUtil.getString("network_type_download_tip_no") }, new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:// 是
							wifiTip = false;
							if (mPlayer != null)
							{
								initVideo(mVideoSerial);
								if (mPositionWhenPaused != -1)
								{
									play(mPositionWhenPaused);
									mPositionWhenPaused = -1;
								}
								else
								{
									play(mPositionWhenPaused);
								}
							}
							break;
						case DialogInterface.BUTTON_NEGATIVE:// 否
							dialog.dismiss();
							break;
						}
					}
				}, false, false);
				// Returning here leaves playback to the dialog's positive button.
				return;
			}
		}
		// Without a player nothing happens. With one, initVideo prepares the source and play()
		// either resumes from the saved position or prepares from the start.
		if (mPlayer != null)
		{
			initVideo(mVideoSerial);
			// A saved position is resumed and consumed; -1 is passed through unchanged, so play()
			// takes the prepareAsync path.
			if (mPositionWhenPaused != -1)
			{
				play(mPositionWhenPaused);
				mPositionWhenPaused = -1;
			}
			else
			{
				play(mPositionWhenPaused);
			}
		}
	}

	private boolean checkVideoUrl(VideoSerial videoSerial)
	{
		// Returns true when a URL is already there. Otherwise it shows progress, starts loadUrl
		// and returns false, so callers stop and let the load start playback.
		boolean libagLoad = true;
		VideoSerial video = videoSerial;
		if (TextUtils.isEmpty((videoSerial.getSerialUrl())))
		{
			showProgressDialog();
			loadUrl(video);
			libagLoad = false;
		}
		return libagLoad;
	}

	/**
	 * 初始化数据
	 */
	private void initVideo(VideoSerial video)
	{
		if (video == null)
			return;
		// Strips the same "a>>b" form as initPlayer, keeping only the part after the separator
		// when there are exactly two parts.
		String[] strs = video.getSerialUrl().split(">>");
		if (strs.length == 2)
		{
			video.setSerialUrl(strs[1]);
		}
		OpenUtil.log("VideoDetail", "url=" + video.getSerialUrl());
		try
		{
			// Only a fresh start resets the player and sets the new source; with a saved position
			// the current stream is kept so that play() can seek within it.
			if (mPositionWhenPaused == -1)
			{
				mPlayer.reset();
				mPlayer.setDataSource(getActivity(), Uri.parse(video.getSerialUrl()));
				mLoadingView.setVisibility(View.VISIBLE);
			}
		}
		catch (IOException e)
		{
			// A failed setDataSource is only logged; the later prepareAsync then throws
			// IllegalStateException, which play() turns into a toast.
			OpenUtil.log("VideoDetail", "设置播放器地址异常");
		}
	}

	/**
	 * The single polling task. updatePrigress cancels the old one before starting a new one, and
	 * onDestroyView cancels it.
	 */
	private OptionalExecutorTask<Object, Object, Object> mTask = null;

	private void updatePrigress()
	{
		// Cancelling with interrupt ends a sleeping loop, so two tasks never update the bars at
		// the same time.
		if (null != mTask)
		{
			mTask.cancel(true);
			mTask = null;
		}
		mTask = new OptionalExecutorTask<Object, Object, Object>()
		{
			@Override
			protected Object doInBackground(Object... arg0)
			{
				try
				{
					// isPlaying is set true here and cleared by the error listener, which ends the
					// loop on the next check; the loop also ends when the player stops playing.
					isPlaying = true;
					while (isPlaying && mPlayer.isPlaying())
					{
						if (mPlayer.getDuration() > -1)
						{
							// While a saved pause position exists, the bars show that position
							// rather than the live one.
							if (mPositionWhenPaused != -1)
							{
								publishProgress(mPositionWhenPaused);
							}
							else
							{
								publishProgress(mPlayer.getCurrentPosition());
							}
						}
						// Updates are published about twice per second.
						Thread.sleep(500);
					}
				}
				catch (Exception e)
				{
					LogManager.logE(VideoDetailFragment.class, "VideoDetail Progress", e);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values)
			{
				super.onProgressUpdate(values);
				// Values come from boxed ints passed to publishProgress; both seek bars and both
				// start labels move together.
				if (values[0] instanceof Integer)
				{
					int progress = Integer.parseInt(String.valueOf(values[0]));
					mSeekBarPortrait.setProgress(progress);
					seek_bar_horizontal.setProgress(progress);
					String start = StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(progress)));
					mTvProgress.setText(start);
					txt_time_horizontal.setText(start);
				}
			}
		};
		// The argument is ignored by doInBackground.
		mTask.execute("");
	}

	/**
	 * 播放
	 */
	private void play(int position)
	{
		// A negative position means a fresh source: prepareAsync leads to onPrepared, which starts
		// playback and polling. Otherwise it seeks, starts and begins polling directly.
		if (position < 0)
		{
			try
			{
				mPlayer.prepareAsync();
			}
			catch (IllegalStateException e)
			{
				Toast.makeText(getActivity(), "动画播放失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		else
		{
			// This path assumes the player already holds a prepared source, which initVideo keeps
			// when a position is saved.
			mPlayer.seekTo(position);
			mPlayer.start();
			updatePrigress();
		}
		// The pause icon is set right away, before an asynchronous prepare has finished.
		mBtnPlayVideo.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_pause_selector"));
		video_start.setVisibility(View.GONE);
		// Playing once saves the gesture flag, so the hint is not shown again.
		closeVideoGesture();
		closeControlBar();
	}

	/**
	 * 暂停
	 */
	private void pause()
	{
		// Does nothing when the player is missing or already paused, so repeated calls are
		// harmless.
		if (mPlayer != null && mPlayer.isPlaying())
		{
			mPlayer.pause();
			mBtnPlayVideo.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_play_selector"));
			closeControlBar();
		}

	}

	/**
	 * Touch-down point of the current gesture; the tap threshold and the axis test are measured
	 * from it.
	 */
	private int startX;
	private int startY;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Flags for the current gesture: once brightness or volume has been adjusted, the same drag
	 * cannot turn into a seek.
	 */
	private boolean mIsAjustVolumOrBright = false;
	private boolean mIsSeekGesture = false;
	/**
	 * Movement under 30 px on both axes from the touch-down point is treated as a tap, not a
	 * gesture.
	 */
	private static final int GRESTURE_THRESHOLD = 30;

	/**
	 * Maps horizontal drag to time in proportion to screen width: a 270 px step on a 1080 px
	 * screen for a 600000 ms video moves 150000 ms back. Returns 0 when not playing; the caller
	 * clamps negative results to 0 for display.
	 */
	private int backward(float delataX)
	{
		int current = 0;
		if (mPlayer != null && mPlayer.isPlaying())
		{
			int position = mPlayer.getCurrentPosition();
			int width = getActivity().getResources().getDisplayMetrics().widthPixels;
			// delataX is the distance since the last move event, so each event seeks by its own
			// small step.
			int mStep = (int) (((float) delataX) / width * (float) mPlayer.getDuration());
			current = position - mStep;
			mPlayer.seekTo(current);
		}
		return current;
	}

	/**
	 * Same scaling as backward but adds the step. The returned position is not capped at the
	 * duration.
	 */
	private int forward(float delataX)
	{
		int current = 0;
		if (mPlayer != null && mPlayer.isPlaying())
		{
			int position = mPlayer.getCurrentPosition();
			int width = getActivity().getResources().getDisplayMetrics().widthPixels;
			int mStep = (int) (((float) delataX) / width * (float) mPlayer.getDuration());
			current = position + mStep;
			mPlayer.seekTo(current);
		}
		return current;
	}

	/**
	 * off gesture
	 */
	private void closeVideoGesture()
	{
		// Saving true means the hint stays hidden and showControlView shows the controls on later
		// openings.
		SharedPreferencesUtil.saveVideoGesture(getActivity(), true);
		if (mImgGesture.getVisibility() == View.VISIBLE)
		{
			mImgGesture.setVisibility(View.GONE);
		}
	}

	private void closeControlBar()
	{
		// Only one hide is pending at a time: removing first means every call pushes the hide back
		// to ten seconds from now.
		uiHandler.removeCallbacks(mRunnable);
		uiHandler.postDelayed(mRunnable, 10000);
	}

	/**
	 * Gesture overlay, looked up on first show. The touch listener hides it 500 ms after a volume,
	 * brightness or seek gesture ends.
	 */
	private LinearLayout video_gesture_dialog;

	/**
	 * VideoGestureDialog
	 * 
	 * @param direction
	 *            0:vol to zero 1:vol to up 2:rewind 3:forward 4:brightness
	 *            adjustment
	 */
	private void showVideoGestureDialog(Activity activity, String direction, String info)
	{
		// For direction "0", "1" and "4", info must be an integer string for the progress bar. For "2"
		// and "3" it is display text.
		video_gesture_dialog = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_gesture_dialog"));
		// The overlay is only shown here; hiding is left to the delayed runnable posted on touch
		// release.
		if (video_gesture_dialog.getVisibility() != View.VISIBLE)
		{
			video_gesture_dialog.setVisibility(View.VISIBLE);
		}
		TextView tvVideoGesture_title = (TextView) video_gesture_dialog.findViewById(ResourcesUtil.getId("tvVideoGesture_title"));
		ImageView iv = (ImageView) video_gesture_dialog.findViewById(ResourcesUtil.getId("ivVideoGestureDialog"));
		TextView tv = (TextView) video_gesture_dialog.findViewById(ResourcesUtil.getId("tvVideoGestureDialog"));
		ProgressBar tvVideoGesture_progress = (ProgressBar) video_gesture_dialog.findViewById(ResourcesUtil.getId("tvVideoGesture_progress"));
		// Volume directions differ only in icon: "0" is used when the level is 0 and "1"
		// otherwise.
		if ("0".equals(direction))
		{
			tvVideoGesture_title.setText("音量");
			iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_volume_zero"));
			tv.setVisibility(View.GONE);
			tvVideoGesture_progress.setVisibility(View.VISIBLE);
			tvVideoGesture_progress.setProgress(Integer.parseInt(info));
		}
		else if ("1".equals(direction))
		{
			tvVideoGesture_title.setText("音量");
			iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_volume_up"));
			tv.setVisibility(View.GONE);
			tvVideoGesture_progress.setVisibility(View.VISIBLE);
			tvVideoGesture_progress.setProgress(Integer.parseInt(info));
		}
		else if ("2".equals(direction))
		{
			tvVideoGesture_title.setText("快退");
			iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_rewind"));
			tvVideoGesture_progress.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(info);
		}
		else if ("3".equals(direction))
		{
			tvVideoGesture_title.setText("快进");
			iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_forward"));
			tvVideoGesture_progress.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(info);
		}
		else if ("4".equals(direction))
		{
			tvVideoGesture_title.setText("亮度");
			iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_brightness_adjustment"));
			tv.setVisibility(View.GONE);
			tvVideoGesture_progress.setVisibility(View.VISIBLE);
			tvVideoGesture_progress.setProgress(Integer.parseInt(info));
		}
	}

	private String mMemberStatus;
	private LinearLayout mVideoPlayersLayout;
	private LinearLayout mVideoAuthorLayout;

	private TextView mTvProgress = null;
	private TextView txt_time_right = null;
	private TextView txt_time_horizontal = null;
	private TextView txt_time_horizontal_right = null;
	private TextView mTextViewOrder;
	private SeekBar mSeekBarPortrait;

	private SeekBar seek_bar_horizontal;
	private Button mBtnPlayVideo;

	private Button mBtnZoomPortrait;
	private Dialog mProgressDialog = null;
	private Button mDownloadZoneBtn;

	private LinearLayout video_chose_episode;
	private LinearLayout mMemberLayout;
	private ComicInfo mComicInfo;
	private ImageView mMemberLogo;
	private TextView mMemberUpgrade;
	private TextView mScoreTv;
	private ImageView mCollection_iv;

	private TextView mAuthorTv;
	private TextView video_leading_players;
	private TextView mDescTv;

	private void initDescView()
	{
		TextView video_name = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_name"));
		String videoNamestr = mComicInfo.getTitle();
		// Titles longer than 8 characters are cut to 8 plus "...", so a 10-character title shows
		// its first 8.
		if (!TextUtils.isEmpty(videoNamestr) && videoNamestr.length() > 8)
		{
			videoNamestr = videoNamestr.substring(0, 8) + "...";
		}
		video_name.setText("" + videoNamestr);
		mAuthorTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_author"));
		video_leading_players = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_leading_players"));
		mVideoAuthorLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_author_layout"));
		mVideoPlayersLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_players_layout"));
		TextView video_come_from = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_come_from"));
		video_come_from.setText(mComicInfo.getVideoArea());
		TextView video_style = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_style"));
		video_style.setText("" + mComicInfo.getVideoContentType());
		TextView video_sincere_recommendation = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_sincere_recommendation"));
		video_sincere_recommendation.setText("" + mComicInfo.getShortLead());
		LinearLayout video_sincere_recommendation_layout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_sincere_recommendation_layout"));
		// An empty short lead hides its whole row. The text set just above is then not visible.
		if (TextUtils.isEmpty(mComicInfo.getShortLead()) || null == mComicInfo.getShortLead())
		{
			video_sincere_recommendation_layout.setVisibility(View.GONE);
		}
		final LinearLayout layout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_describe_content"));
		video_chose_episode = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_chose_episode"));
		final LinearLayout video_chose_pack_up = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_chose_pack_up"));
		final LinearLayout video_chose_open = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_chose_open"));
		mScoreTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_score"));
		mDescTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_summary"));

		// The author row is hidden when the author is empty; the protagonist row follows the same
		// rule.
		mAuthorTv.setText(mComicInfo.getVideoAuthor());
		if (TextUtils.isEmpty(mComicInfo.getVideoAuthor()))
		{
			mVideoAuthorLayout.setVisibility(View.GONE);
		}
		else
		{
			mAuthorTv.setText(mComicInfo.getVideoAuthor());
			mVideoAuthorLayout.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(mComicInfo.getVideoProtagonist()))
		{
			mVideoPlayersLayout.setVisibility(View.GONE);
		}
		else
		{
			video_leading_players.setText(mComicInfo.getVideoProtagonist());
			mVideoPlayersLayout.setVisibility(View.VISIBLE);
		}

		video_leading_players.setText(mComicInfo.getVideoProtagonist());
		mDescTv.setText(mComicInfo.getVideoDesc());

		// The listener is never removed, so it runs after every layout pass and the expand toggle
		// follows the current line count and ellipsis state.
		ViewTreeObserver vto = mDescTv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				initTextView();
			}
		});
		// Collapse limits the description to four lines; expand removes the limit. Only one of the
		// two buttons is visible at a time.
		video_chose_pack_up.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				mDescTv.setMaxLines(4);
				video_chose_pack_up.setVisibility(View.GONE);
				video_chose_open.setVisibility(View.VISIBLE);
			}
		});
		video_chose_open.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				mDescTv.setMaxLines(Integer.MAX_VALUE);

				video_chose_pack_up.setVisibility(View.VISIBLE);
				video_chose_open.setVisibility(View.GONE);
			}
		});
	}

	private void initTextView()
	{
		// The layout is null before the first measure, so nothing is decided until text has been
		// laid out.
		Layout l = mDescTv.getLayout();
		if (null != l)
		{
			int count = l.getLineCount();
			if (count > 0)
			{
				// An ellipsized last line means text is hidden, so the expand row is shown.
				if (l.getEllipsisCount(count - 1) > 0)
				{
					video_chose_episode.setVisibility(View.VISIBLE);
				}
				else
				{
					// Four or fewer lines hide the row. Longer text that is not ellipsized, as
					// when fully expanded, leaves the row as it is so the collapse button stays
					// reachable.
					if (count <= 4)
					{
						video_chose_episode.setVisibility(View.GONE);
					}

				}
			}
		}
	}

	/**
	 * Current episode page for the grid. The tab listeners change it, and ComicDetailLoader reads
	 * it when created.
	 */
	private int pageIndex = 0;
	/**
	 * Default id, overwritten from the launch item in onCreateView before any loader runs.
	 */
	private String contentId = "300001";
	private MyGridView mSerialGridview;
	private LinearLayout mLayoutMenuOne;
	private LinearLayout mLayoutMenuTwo;
	private LinearLayout mLayoutMenuThree;
	private LinearLayout mLayoutMenuFour;
	private LinearLayout mLayoutMenuFive;
	private TextView mTextMenuOne;
	private TextView mTextMenuTwo;
	private TextView mTextMenuThree;
	private TextView mTextMenuFour;
	private TextView mTextMenuFive;
	private int itemHeight = 40;
	private boolean isExpandText = false;
	private List<VideoSerial> serialList = new ArrayList<VideoSerial>();
	private int pageNum = 0;
	/**
	 * Episodes per grid page; MySerialAdapter caps its count at this value.
	 */
	private int pageSize = 20;
	/**
	 * Size of a partial last page, 0 when the episode count divides evenly; set by initPageSize.
	 */
	private int videoSurplus = 0;
	private int totalNum;
	private List<String> mListPage = new ArrayList<String>();
	/**
	 * true shows each page in list order; false mirrors each page in MySerialAdapter.
	 */
	private boolean order = true;

	private void initSerialView()
	{
		// Only video type "2" shows the episode section; other types leave it at its layout
		// default.
		if ("2".equals(mVideoType))
		{
			LinearLayout layout_video_session = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_video_session"));
			layout_video_session.setVisibility(View.VISIBLE);
			LinearLayout video_chose_all = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_chose_all"));
			TextView tv_video_all = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_video_all"));
			video_chose_all.setVisibility(View.VISIBLE);
			tv_video_all.setVisibility(View.VISIBLE);
			video_chose_all.setOnClickListener(new OnClickListener()
			{
				public void onClick(View view)
				{
					showMoreVideoPopupWindow();
				}
			});
			// The total label counts the whole list, e.g. 45 episodes give "45集全".
			tv_video_all.setText(mComicInfo.getSerialList().size() + "集全");
			LinearLayout video_without_chose = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_without_chose"));
			LinearLayout video_with_chose = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_with_chose"));
			// With no episodes a placeholder is shown and the grid, tabs and popup are never
			// built.
			if (serialList != null && serialList.size() > 0)
			{
				video_without_chose.setVisibility(View.GONE);
				video_with_chose.setVisibility(View.VISIBLE);
				mLayoutMenuOne = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_book_menu_1"));
				mLayoutMenuTwo = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_book_menu_2"));
				mLayoutMenuThree = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_book_menu_3"));
				mLayoutMenuFour = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_book_menu_4"));
				mLayoutMenuFive = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_book_menu_5"));
				mTextMenuOne = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_book_menu_1"));
				mTextMenuTwo = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_book_menu_2"));
				mTextMenuThree = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_book_menu_3"));
				mTextMenuFour = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_book_menu_4"));
				mTextMenuFive = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_book_menu_5"));
				mTextViewOrder = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_reverse_order"));
				mSerialGridview = (MyGridView) wholeView.findViewById(ResourcesUtil.getId("session_grid"));
				// Page counts must be computed before the slice below uses pageNum and
				// videoSurplus.
				initPageSize();
				setSerialListener();
				// The slice starts at pageSize * pageIndex and holds pageSize items, or
				// videoSurplus on a partial last page. With 45 episodes, pageNum is 3 and
				// videoSurplus is 5, so page 2 covers indexes 40 to 44.
				mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageSize * pageIndex, pageSize * pageIndex
						+ (pageIndex + 1 == pageNum ? (videoSurplus == 0 ? pageSize : videoSurplus) : pageSize))));
				// The popup gets the whole list and reports picks back through onSelect.
				mMoreVideoPopupWindow = new MoreVideoUtil(getActivity(), serialList, this);
			}
			else
			{
				video_without_chose.setVisibility(View.VISIBLE);
				video_with_chose.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * initScreenshot(剧照/相册)
	 */
	private void initScreenshot(ComicInfo mComicInfo)
	{
		DataFieldUtil.DataList dl = mComicInfo.getScreenShotList();
		// Fewer than three screenshots leave the section hidden.
		if (dl == null || dl.getDataList().isEmpty() || dl.getDataList().size() < 3)
		{
			return;
		}
		final DataFieldUtil.Item item = new DataFieldUtil.Item();
		// The whole list is stored as JSON so the viewer can page through every screenshot, not
		// only the three thumbnails.
		item.put("dataid", dl.toJson().toString());
		item.put("title", mComicInfo.getTitle());
		// replace only rewrites a pair that exists, so "index" is put once here.
		item.put("index", "0");
		final Action action = new Action();
		LinearLayout layout_video_screenshot = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_video_screenshot"));
		layout_video_screenshot.setVisibility(View.VISIBLE);
		ImageView video_screeshot_1 = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_1"));
		// The first three thumbnails load the "logo" value of the first three entries; each click
		// sets "index" to its own position before opening the viewer.
		ImageLoaderUtil.getInstance().loadImage(((DataFieldUtil.Item) dl.getDataList().get(0)).getValue("logo"), video_screeshot_1);
		video_screeshot_1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				item.replace("index", "0", true);
				action.setType("image_show");
				action.setData(item);
				FragmentFactory.startFragment(getActivity(), action, null, false, true, false);
			}
		});

		ImageView video_screeshot_2 = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_2"));
		ImageLoaderUtil.getInstance().loadImage(((DataFieldUtil.Item) dl.getDataList().get(1)).getValue("logo"), video_screeshot_2);
		video_screeshot_2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				item.replace("index", "1", true);
				action.setType("image_show");
				action.setData(item);
				FragmentFactory.startFragment(getActivity(), action, null, false, true, false);

			}
		});

		ImageView video_screeshot_3 = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_3"));
		ImageLoaderUtil.getInstance().loadImage(((DataFieldUtil.Item) dl.getDataList().get(2)).getValue("logo"), video_screeshot_3);
		video_screeshot_3.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				item.replace("index", "2", true);
				action.setType("image_show");
				action.setData(item);
				FragmentFactory.startFragment(getActivity(), action, null, false, true, false);

			}
		});

		TextView video_screeshot_count = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_count"));
		// The count label shows the full list size, which can be larger than three.
		video_screeshot_count.setText("共" + dl.getDataList().size() + "张");

	}

	/**
	 * Cached child views of one grid cell, stored in the cell's tag.
	 */
	class ViewHolder
	{
		public View item;
		public TextView tvSerial;
		public ImageView freeImg;
		public ImageView predictionImg;
	}

	private void handlePlayClickEvent(ViewHolder holder, final VideoSerial serial)
	{
		// An episode with no name shows its order number padded to three digits, e.g. order 7
		// shows "007". The order must then parse as an int.
		if (TextUtils.isEmpty(serial.getSerialName()) || serial.getSerialName() == null)
		{
			holder.tvSerial.setText(jointStr(Integer.parseInt(serial.getSerialOrder())));
		}
		else
		{
			holder.tvSerial.setText(serial.getSerialName());
		}

		// The checked episode gets a blue background with white text; all others get a light
		// background with black text.
		if (serial.isChecked())
		{
			holder.item.setBackgroundColor(Color.parseColor("#309DD8"));
			holder.tvSerial.setTextColor(Color.parseColor("#ffffff"));
		}
		else
		{
			holder.item.setBackgroundColor(Color.parseColor("#ECF3F9"));
			holder.tvSerial.setTextColor(Color.parseColor("#000000"));
		}
		holder.item.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The highlight moves before authentication, so the tapped episode is marked even
				// if the checks stop playback.
				refreshSelectedState(serialList, serial);
				if (OrderHelper.checkAuthentication(getActivity()))
				{
					// Clicks before the surface has built the player do nothing beyond the
					// highlight.
					if (mPlayer == null || serial == null)
					{
						return;
					}
					// A missing URL starts loadUrl, whose success handler plays the episode, so
					// the code below is skipped.
					if (!checkVideoUrl(serial))
						return;
					// Playback restarts only for a different episode or when nothing is playing,
					// so tapping the episode already playing does nothing.
					if (mVideoSerial == null || !mVideoSerial.getSerialId().equals(serial.getSerialId()) || !mPlayer.isPlaying())
					{
						mVideoSerial = serial;
						mPositionWhenPaused = -1;
						playVideo();
					}
				}
			}
		});
	}

	/**
	 * 刷新选中的集
	 */
	private void refreshSelectedState(List<VideoSerial> orderList, VideoSerial sVideoSerial)
	{
		// Exactly the entries whose id matches end up checked. The match is by id, so a different
		// object for the same episode still works. mSerialGridview and mMoreVideoPopupWindow are
		// refreshed only when initSerialView has built them.
		for (int i = 0; i < orderList.size(); i++)
		{
			// Comparing ids calls getSerialId on the chosen episode, which must have a non-null
			// id.
			if (sVideoSerial.getSerialId().equals(orderList.get(i).getSerialId()))
			{
				if (!orderList.get(i).isChecked())
				{
					orderList.get(i).setIsChecked(true);
				}
			}
			else
			{
				if (orderList.get(i).isChecked())
				{
					orderList.get(i).setIsChecked(false);
				}
			}
		}
		// The grid adapter holds page slices that are views of the same objects, so notifying it
		// repaints the new checked flags.
		if (mSerialGridview != null)
		{
			((BaseAdapter) mSerialGridview.getAdapter()).notifyDataSetChanged();
		}
		if (mMoreVideoPopupWindow != null)
		{
			mMoreVideoPopupWindow.notifyDataSetChanged();
		}
	}

	/**
	 * SerialListener
	 */
	private void setSerialListener()
	{
		mTextViewOrder.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (mComicInfo == null)
					return;
				// The label names the order a tap will switch to, so ascending display shows the
				// reverse-order text.
				order = !order;
				if (order)
					mTextViewOrder.setText("倒序");
				else
					mTextViewOrder.setText("正序");
				// Rebuilds the adapter for the current page so that the new order flag applies.
				mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageSize * pageIndex, pageSize * pageIndex
						+ (pageIndex + 1 == pageNum ? (videoSurplus == 0 ? pageSize : videoSurplus) : pageSize))));
			}
		});
		mLayoutMenuOne.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Each tab sets pageIndex, colours itself and rebuilds the grid with that page's
				// slice.
				pageIndex = 0;
				setTextColor(0);
				mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageSize * pageIndex, pageSize * pageIndex
						+ (pageIndex + 1 == pageNum ? (videoSurplus == 0 ? pageSize : videoSurplus) : pageSize))));
			}
		});
		// Tab listeners are nested so tab k+1 is bound only when there are more than k pages: two
		// pages bind tabs one and two, and tabs three to five stay without a listener.
		if (mListPage.size() != 1)
		{
			mLayoutMenuTwo.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					pageIndex = 1;
					setTextColor(1);
					mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageSize * pageIndex, pageSize * pageIndex
							+ (pageIndex + 1 == pageNum ? (videoSurplus == 0 ? pageSize : videoSurplus) : pageSize))));
				}
			});
			if (mListPage.size() != 2)
			{
				mLayoutMenuThree.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						pageIndex = 2;
						setTextColor(2);
						mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageSize * pageIndex, pageSize * pageIndex
								+ (pageIndex + 1 == pageNum ? (videoSurplus == 0 ? pageSize : videoSurplus) : pageSize))));
					}
				});

				if (mListPage.size() != 3)
				{
					mLayoutMenuFour.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							pageIndex = 3;
							setTextColor(3);
							mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageSize * pageIndex, pageSize * pageIndex
									+ (pageIndex + 1 == pageNum ? (videoSurplus == 0 ? pageSize : videoSurplus) : pageSize))));
						}
					});

					if (mListPage.size() != 4)
					{
						mLayoutMenuFive.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								pageIndex = 4;
								setTextColor(4);
								mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageSize * pageIndex, pageSize * pageIndex
										+ (pageIndex + 1 == pageNum ? (videoSurplus == 0 ? pageSize : videoSurplus) : pageSize))));
							}
						});
					}
				}
			}
		}
	}

	private void initPageSize()
	{
		// Counts the list, then computes pageNum and videoSurplus. For example, 45 episodes with
		// pageSize 20 give 3 pages, the last holding 5.
		totalNum = serialList.size();
		// videoSurplus is the size of a partial last page, and 0 when the count is a multiple of
		// pageSize.
		if (totalNum % pageSize == 0)
		{
			videoSurplus = 0;
			pageNum = totalNum / pageSize;
		}
		else
		{
			videoSurplus = totalNum % pageSize;
			pageNum = totalNum / pageSize + 1;
		}

		mListPage = new ArrayList<String>();
		// Each tab label is a padded range: 45 episodes give "001-020", "021-040" and "041-045".
		for (int i = 0; i < pageNum; i++)
		{
			int pageStart = pageSize * i + 1;
			int pageEnd = 0;
			// The last page ends at totalNum rather than a multiple of pageSize.
			if (pageNum == (i + 1))
			{
				pageEnd = totalNum;
			}
			else
			{
				pageEnd = pageSize * (i + 1);
			}
			Log.d("", "---->" + pageStart + "--->" + pageEnd + "--->" + pageNum);
			String pageStartStr = jointStr(pageStart);
			String pageEndStr = jointStr(pageEnd);

			mListPage.add(pageStartStr + "-" + pageEndStr);
		}

		// Unused tabs are hidden; for four and five only the text views are hidden, while for two
		// and three the whole layouts are. At most five tabs exist, so with more than five pages
		// the later pages have no tab.
		if (mListPage.size() == 1)
		{
			mTextMenuOne.setText(mListPage.get(0));
			mLayoutMenuTwo.setVisibility(View.INVISIBLE);
			mLayoutMenuThree.setVisibility(View.INVISIBLE);
			mTextMenuFour.setVisibility(View.INVISIBLE);
			mTextMenuFive.setVisibility(View.INVISIBLE);
		}
		else if (mListPage.size() == 2)
		{
			mTextMenuOne.setText(mListPage.get(0));
			mTextMenuTwo.setText(mListPage.get(1));
			mLayoutMenuThree.setVisibility(View.INVISIBLE);
			mTextMenuFour.setVisibility(View.INVISIBLE);
			mTextMenuFive.setVisibility(View.INVISIBLE);
		}
		else if (mListPage.size() == 3)
		{
			mTextMenuOne.setText(mListPage.get(0));
			mTextMenuTwo.setText(mListPage.get(1));
			mTextMenuThree.setText(mListPage.get(2));
			mTextMenuFour.setVisibility(View.INVISIBLE);
			mTextMenuFive.setVisibility(View.INVISIBLE);

		}
		else if (mListPage.size() == 4)
		{
			mTextMenuOne.setText(mListPage.get(0));
			mTextMenuTwo.setText(mListPage.get(1));
			mTextMenuThree.setText(mListPage.get(2));
			mTextMenuFour.setText(mListPage.get(3));
			mTextMenuFive.setVisibility(View.INVISIBLE);
		}
		else if (mListPage.size() >= 5)
		{
			// With five or more pages the first five labels are shown.
			mTextMenuOne.setText(mListPage.get(0));
			mTextMenuTwo.setText(mListPage.get(1));
			mTextMenuThree.setText(mListPage.get(2));
			mTextMenuFour.setText(mListPage.get(3));
			mTextMenuFive.setText(mListPage.get(4));
		}
	}

	private String jointStr(int pageStart)
	{
		String pageStartStr = "";
		// Pads to three digits: 7 gives "007", 42 gives "042", and 123 or more is left as it is.
		if (pageStart < 10)
		{
			pageStartStr = "00" + pageStart;
		}
		else if (pageStart >= 10 && pageStart < 100)
		{
			pageStartStr = "0" + pageStart;
		}
		else
		{
			pageStartStr = "" + pageStart;
		}
		return pageStartStr;
	}

	private void setTextColor(int index)
	{
		// All tabs are reset to grey first, so exactly one tab is highlighted for an index from 0
		// to 4 and none for any other index.
		mTextMenuOne.setTextColor(Color.parseColor("#A9A9A9"));
		mTextMenuTwo.setTextColor(Color.parseColor("#A9A9A9"));
		mTextMenuThree.setTextColor(Color.parseColor("#A9A9A9"));
		mTextMenuFour.setTextColor(Color.parseColor("#A9A9A9"));
		mTextMenuFive.setTextColor(Color.parseColor("#A9A9A9"));

		if (index == 0)
		{
			mTextMenuOne.setTextColor(Color.parseColor("#11a8f7"));
		}
		else if (index == 1)
		{
			mTextMenuTwo.setTextColor(Color.parseColor("#11a8f7"));
		}
		else if (index == 2)
		{
			mTextMenuThree.setTextColor(Color.parseColor("#11a8f7"));
		}
		else if (index == 3)
		{
			mTextMenuFour.setTextColor(Color.parseColor("#11a8f7"));
		}
		else if (index == 4)
		{
			mTextMenuFive.setTextColor(Color.parseColor("#11a8f7"));
		}
	}

	@Override
	public boolean isNeedHandleKeyEvent()
	{
		// Opts this fragment into receiving key events through onKeyDown.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// In landscape, back returns to portrait and is consumed; otherwise the base handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (view_video_controll_horizontal != null && view_video_controll_horizontal.getVisibility() == View.VISIBLE)
			{
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRefresh(String refreshType, Bundle values)
	{
		// A login or order change rebuilds the page behind a loading view with loader id 1. Any
		// earlier loader with that id is destroyed first, so the data is requested again.
		if ("loginStateChanged".equals(refreshType) || "orderStateChanged".equals(refreshType))
		{
			wrapper.removeAllViews();
			wrapper.setGravity(Gravity.CENTER);
			wrapper.addView(createLoadingView());
			getLoaderManager().destroyLoader(1);
			loadData(1);
		}
	}

	@Override
	protected String[] getRefreshTypes()
	{
		// The two refresh types handled by onRefresh.
		return new String[]
		{ "loginStateChanged", "orderStateChanged" };
	}

	private String CheckPackageId(String level, String status)
	{
		String checkPackageId;
		// Level "-1", or a status other than "0" and "1", gives the content's packageId; otherwise
		// the member package id is used.
		if (!"-1".equals(level))
		{
			if (!"1".equals(status) && !"0".equals(status))
			{
				checkPackageId = packageId;
			}
			else
			{
				checkPackageId = mMemberPkgId;
			}
		}
		else
		{
			checkPackageId = packageId;
		}
		return checkPackageId;
	}

	private void changeCollectionState(final String type, final String serviceType)
	{
		getLoaderManager().restartLoader(Integer.MAX_VALUE - 5, null, new BaseLoaderCallbacks<String>()
		{
			@Override
			public Loader<LoaderResult<String>> onCreateLoader(int id, Bundle args)
			{
				// Sends the change with content, package and collection ids; type "1" adds and "2"
				// removes, as chosen by the collection click handler.
				return new CollectionRemoveLoader(getActivity(), type, serviceType, contentId, packageId, "1", contentSetId);
			}

			@Override
			protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception ex, boolean first)
			{
				dismisProgressDialog();
				Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_failure"), Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String code, boolean first)
			{
				// Any non-null code counts as success. The result is worked out from the isSave
				// value held before the request, which is flipped along with the icon and the
				// toast.
				if (code == null)
				{
					onLoadFailure(loader, null, first);
				}
				else if ("1".equals(isSave))
				{
					// A successful removal flips "1" to "2", so the next tap adds again.
					mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected"));
					Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_delete_success"), Toast.LENGTH_SHORT).show();
					isSave = "2";
				}
				else if ("2".equals(isSave))
				{
					mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected"));
					Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_success"), Toast.LENGTH_SHORT).show();
					isSave = "1";
				}
			}
		});
	}

	public void onEventMainThread(NetworkChangeEvent event)
	{
		// Named by the EventBus main-thread convention, so it runs on the UI thread. A toast with
		// the new network type is shown only while playing.
		if (mPlayer != null && mPlayer.isPlaying())
		{
			String cntType = NetManager.getCurNetworkDetailType(getActivity());
			ToastManager.showShort(getActivity(), cntType);
		}
	}

	@Override
	public void onResume()
	{
		// Sets the shared package id back to this page's value when returning from another screen.
		ExtraPackageInfo.packageId = packageId;
		MusicWindowManager.closeWindowManager();
		MusicWindowDialog.closeDialog();
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		// History is written first, while mPlayer still exists, so the current playback position
		// is saved.
		insertHistory();
		EventBus.getDefault().unregister(this);
		ExtraPackageInfo.packageId = "";
		if (mTask != null)
		{
			mTask.cancel(true);
			mTask = null;
		}
		// The task is cancelled before the player is stopped and released, so the polling loop
		// does not touch a released player.
		if (mPlayer != null && mPlayer.isPlaying())
		{
			mPlayer.stop();
		}
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
		// The music window is shown again when this view goes away, mirroring the close in
		// onResume.
		MusicWindowManager.showWindowManager();
		super.onDestroyView();
	}

	private MediaPlayer mPlayer;
	private AudioManager mAudioManager;
	private static final int VIDEO_SPEED = 10000;
	/**
	 * Handler for the control-bar hide timer, bound to the thread that builds the fragment.
	 */
	Handler uiHandler = new Handler();
	/**
	 * Hides the top bar and controls; closeControlBar schedules it ten seconds after the last
	 * interaction.
	 */
	Runnable mRunnable = new Runnable()
	{
		public void run()
		{
			mVideoTopView.setVisibility(View.INVISIBLE);
			view_video_controll.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * Loop flag for the polling task: true while polling, and false after a player error.
	 */
	private boolean isPlaying = false;
	/**
	 * -1 means no saved position; any other value is a millisecond offset that play() resumes from
	 * and then clears.
	 */
	private int mPositionWhenPaused = -1;
	private SurfaceView mSurfaceView;
	private RelativeLayout mRlVideo;
	private int mScreenWidth;
	private RelativeLayout mVideoTopView;// 头部bar
	private RelativeLayout wrapper;
	private Button mVideoDownloadManager;// 下载管理
	private LinearLayout mLoadingView;// loading
	private TextView video_title;// 视频title
	private ImageView mImgGesture;// 手势图
	private Button video_start;
	private LinearLayout view_video_controll_horizontal;
	private LinearLayout view_video_controll_vertical;
	private RelativeLayout view_video_controll;
	private MoreVideoUtil mMoreVideoPopupWindow;

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		// The first surface creation builds the player; a later one only attaches the new surface
		// to the existing player.
		if (mPlayer != null)
		{
			mPlayer.setDisplay(holder);
		}
		else if (mSurfaceView != null)
		{
			initPlayer();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	Handler mZoneHandler = new Handler();
	/**
	 * Download callbacks may come from the download thread, so each label change is posted through
	 * mZoneHandler.
	 */
	private MyDownloadListener mIDownloadListener = new MyDownloadListener(getClass().getName())
	{

		public void onFinish(String fileAbsPath)
		{
			// The path is stored before posting, so an install tap right after the label changes
			// already has it.
			localApkString = fileAbsPath;
			mZoneHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (mDownloadZoneBtn != null)
						mDownloadZoneBtn.setText("安装");
				}
			});
		}

		public void onError(int stateCode)
		{
			mZoneHandler.post(new Runnable()
			{

				@Override
				public void run()
				{
					mDownloadZoneBtn.setText("重试");
				}
			});
		}

		public void onPending()
		{
		}

		public void onProgress(long progress, long max)
		{
		}

		public void onRunning()
		{
			mZoneHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (mDownloadZoneBtn != null)
						mDownloadZoneBtn.setText("下载中");
				}
			});
		}

		@Override
		public void onStop()
		{
			mZoneHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (mDownloadZoneBtn != null)
						mDownloadZoneBtn.setText("继续");
				}
			});
		}

	};
	private String localApkString;

	private OnClickListener onDownloadClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Opens the download manager screen in a GenericActivity with search, share and
			// download buttons turned off.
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
			getActivity().overridePendingTransition(com.garvezo.openx.util.ResourcesUtil.getAnim("fade_in_left"),
					com.garvezo.openx.util.ResourcesUtil.getAnim("push_right_out"));
		}
	};
	private OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener()
	{
		// Buffering progress is only logged.
		public void onBufferingUpdate(MediaPlayer mp, int percent)
		{
			Log.i("VideoDetailFragment", "loading...." + percent + "%");

		}
	};
	private PopupWindow mPopupWindowCategory;
	private VideoRecommendViewControl mVideoRecommendViewControl;
	private String mVideoType;
	private DataFieldUtil.Item mItem;
	private List<MemberPackageInfo> mMemberInfoLs;
	private TextView mActorTv;
	private MemberPackageInfo mUserPackageInfo;
	private String mMemberLevel;
	private String mMemberPkgId;
	private String mMemberPkgName;
	private String mCpId;
	private String isSave;
	private String isSubscribed;
	/**
	 * Fixed maximum music stream level used for percentage conversion; it is not read from
	 * AudioManager.
	 */
	public static int MAX_VOLUME = 15;
	private NetMusicAgent mNetMusicAgent;
	private DownloadManager mZoneDownloadManager;
	private String downloadZoneUrl;
	private DataFieldUtil.Item pushItem;
	private String jumpAspirecnUrl;
	private String cpId;
	private String packageId;
	private VideoSerial mVideoSerial;
	private ImageView mWatermark;
	private List<TransInfo> mTransInfoList;
	/**
	 * true until the user accepts the mobile network prompt in playVideo.
	 */
	private boolean wifiTip = true;

	// 当前主动调整音量大小（0-100之间）
	private static int mVolumeSize = -1;
	// 手势控制屏幕亮度，0-100之前
	private int mBrightnessSize = -1;

	@SuppressWarnings("unused")
	private String chapterPrice = "";
	@SuppressWarnings("unused")
	private String bookPrice = "";
	private String tid;
	private String totalTime = "0";
	private String playTime = "0";
	private String transId;
	private String mGetTransid;
	private String mGetTid;
	private String mGetisSubscribed;
	private String mSpcode;
	/** 收藏接口id **/
	private String contentSetId;
	/**
	 * Set from the launch item when a play time is saved; cleared after the first seek in
	 * onPrepared.
	 */
	private boolean isFromHistory = false;
	private String lastSerialId = "";
	private String lastSerialName = "";
	private String lastSerialOrder = "";
	private String lastSerialPrice = "";
	private String lastSerialScore = "";
	private int lastPlayPosition;

	/** 播放手势 Begin **/
	private OnTouchListener landTouchListener = new OnTouchListener()
	{
		// DOWN records the start point. MOVE beyond the threshold decides what the drag does. UP
		// toggles the controls for a tap, or hides the gesture overlay 500 ms after a gesture.
		// Every event is consumed.
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean isGestureSuccessful = false;
			float currentX = event.getX();
			float currentY = event.getY();
			switch (event.getAction())
			{
			// Each new touch clears both gesture flags, so every drag is classified again from
			// scratch.
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = currentX;
				mLastMotionY = currentY;
				startX = (int) currentX;
				startY = (int) currentY;
				mIsSeekGesture = false;
				mIsAjustVolumOrBright = false;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				closeVideoGesture();
				// No gesture means a tap: visible controls are hidden, and hidden ones are shown
				// and the hide timer restarted.
				if (!mIsSeekGesture && !mIsAjustVolumOrBright)
				{
					mLastMotionX = 0;
					mLastMotionY = 0;
					startX = 0;
					if (view_video_controll.getVisibility() == View.VISIBLE)
					{
						view_video_controll.setVisibility(View.INVISIBLE);
						mVideoTopView.setVisibility(View.INVISIBLE);
					}
					else
					{
						view_video_controll.setVisibility(View.VISIBLE);
						mVideoTopView.setVisibility(View.VISIBLE);
						closeControlBar();
					}
				}
				else
				{
					// After a gesture the overlay stays for 500 ms and the controls are left as
					// they are.
					uiHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (video_gesture_dialog != null && video_gesture_dialog.getVisibility() == View.VISIBLE)
							{
								video_gesture_dialog.setVisibility(View.GONE);
							}
						}
					}, 500);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = currentX - mLastMotionX;
				float deltaY = currentY - mLastMotionY;
				float absDeltaX = Math.abs(deltaX);
				float absDeltaY = Math.abs(deltaY);
				// Movement is measured from the touch-down point, so a drag stays a tap until it
				// moves 30 px on either axis.
				if (Math.abs(startY - currentY) < GRESTURE_THRESHOLD && Math.abs(startX - currentX) < GRESTURE_THRESHOLD)
				{
					break;
				}
				// The horizontal test is stricter in landscape: dx must be more than twice dy,
				// while in portrait dx only has to exceed dy. For example, dx 50 and dy 30 seeks
				// in portrait but not in landscape.
				if (getActivity().getWindowManager().getDefaultDisplay().getWidth() > getActivity().getWindowManager().getDefaultDisplay().getHeight())
				{
					// 横屏，y移动距离和x移动距离成2倍，认为是x移动
					isGestureSuccessful = Math.abs(startY - currentY) * 2 < Math.abs(startX - currentX);
				}
				else
				{
					// 竖屏，y移动距离小于x移动距离，认为是x移动
					isGestureSuccessful = Math.abs(startY - currentY) < Math.abs(startX - currentX);
				}
				// A horizontal drag seeks unless this drag has already changed brightness or
				// volume.
				if (isGestureSuccessful && !mIsAjustVolumOrBright)
				{
					mIsSeekGesture = true;
					int position = 0;
					String title = "";
					if (deltaX > 0)
					{
						title = "forward";
						position = forward(absDeltaX);
					}
					else if (deltaX < 0)
					{
						title = "rewind";
						position = backward(absDeltaX);
					}
					// A negative result is shown as 0. backward also returns 0 when not playing,
					// so the overlay then shows 0.
					if (position < 0)
					{
						position = 0;
					}
					if ("forward".equals(title))
					{
						showVideoGestureDialog(getActivity(), "3", StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(position))));
					}
					else if ("rewind".equals(title))
					{
						showVideoGestureDialog(getActivity(), "2", StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(position))));
					}
				}
				else
				{
					// Vertical drags in the left two-fifths change brightness and in the right
					// two-fifths change volume; the middle fifth does nothing. On a 1080 px width
					// the split points are 432 px and 648 px.
					if (currentX < (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 2) / 5)
					{
						// 调整亮度
						Log.w(TAG, "adjustBrightnessBasedOnYDisplacement");
						adjustBrightnessBasedOnYDisplacement(currentY - startY);
						mIsAjustVolumOrBright = true;
					}
					else if (currentX > (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 3) / 5)
					{
						// 调整音量
						Log.w(TAG, "adjustVolumeBasedOnYDisplacement");
						adjustVolumeBasedOnYDisplacement(currentY - startY);
						mIsAjustVolumOrBright = true;
					}
				}
				// Updating the last point keeps each seek step incremental, while brightness and
				// volume use the total offset from startY.
				mLastMotionX = currentX;
				mLastMotionY = currentY;
				break;
			default:
			}
			return true;

		}
	};

	/**
	 * Toggles the controls on each touch-down and consumes every event.
	 */
	private OnTouchListener portraitTouchListener = new OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				if (view_video_controll.getVisibility() == View.VISIBLE)
				{
					view_video_controll.setVisibility(View.INVISIBLE);
					mVideoTopView.setVisibility(View.INVISIBLE);
				}
				else
				{
					view_video_controll.setVisibility(View.VISIBLE);
					mVideoTopView.setVisibility(View.VISIBLE);
					closeControlBar();
				}
				break;
			default:
			}
			return true;
		}
	};

	/** 播放手势 End **/

	@SuppressWarnings("deprecation")
	private void adjustBrightnessBasedOnYDisplacement(float displacement)
	{
		// The window's own attributes are changed, so the new brightness applies to this activity
		// only and the system setting stays the same.
		android.view.WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		if (-1 == mBrightnessSize)
		{
			try
			{
				// The first call turns the system value from 0 to 255 into a percentage: 128 gives
				// 50. If the setting cannot be read, 50 is used.
				mBrightnessSize = (android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) * 100) / 255;
				if (1 == android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE))
				{
					// In automatic mode the window brightness is first set from the percentage
					// clamped to between 0.02 and 1.0.
					lp.screenBrightness = (float) Math.max(0.02, Math.min(mBrightnessSize, 1.0));
					getActivity().getWindow().setAttributes(lp);
				}
			}
			catch (Settings.SettingNotFoundException e)
			{
				Log.w(TAG, "Failed to get Settings.System.SCREEN_BRIGHTNESS");
				mBrightnessSize = 50;
			}
		}

		Log.w(TAG, "mBrightnessSize = " + mBrightnessSize + ", displacement = " + displacement);

		// A full screen-height drag counts as 200 points, plus 1 per call: moving up 108 px on a
		// 1080 px screen gives delta 20, so the size rises by 21. Dragging down lowers it.
		float delta = Math.abs((200 * displacement) / getActivity().getWindowManager().getDefaultDisplay().getHeight());
		int newSize = mBrightnessSize;
		if (displacement > 0)
		{
			newSize -= (int) (delta + 1);
		}
		else
		{
			newSize += (int) (delta + 1);
		}
		// Clamped to between 2 and 100, so the window brightness stays between 0.02 and 1.0 and
		// the screen never goes fully dark.
		if (newSize > 100)
		{
			newSize = 100;
		}
		else if (newSize < 2)
		{
			newSize = 2;
		}
		if (newSize != mBrightnessSize)
		{
			mBrightnessSize = newSize;
			// The window is updated only when the value changed; the overlay is refreshed either
			// way.
			lp.screenBrightness = mBrightnessSize / (float) 100;
			getActivity().getWindow().setAttributes(lp);
		}
		showVideoGestureDialog(getActivity(), "4", "" + mBrightnessSize);
	}

	/**
	 * The current stream volume is turned into a percentage, moved by the same drag scaling as
	 * brightness, clamped to between 0 and 100, converted back to a stream level and applied
	 * without system UI.
	 */
	private void adjustVolumeBasedOnYDisplacement(float displacement)
	{
		if (null == mAudioManager)
		{
			mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		}

		// Check current volume size
		int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The stored percentage is read again from the stream whenever it no longer matches, e.g.
		// after the hardware keys: level 9 of 15 gives 60%.
		if (vol != Math.round(((float) mVolumeSize * (float) MAX_VOLUME) / (float) 100))
		{
			// Calculate the percentage
			mVolumeSize = Math.round(((float) vol * 100) / (float) MAX_VOLUME);
		}

		// Same scale as brightness: a full-height drag counts as 200 points, plus 1 per call.
		float delta = Math.abs((200 * displacement) / getActivity().getWindowManager().getDefaultDisplay().getHeight());
		int newSize = mVolumeSize;
		if (displacement > 0)
		{
			newSize -= (int) (delta + 1);
		}
		else
		{
			newSize += (int) (delta + 1);
		}
		// Unlike brightness, volume may reach 0.
		if (newSize > 100)
		{
			newSize = 100;
		}
		else if (newSize < 0)
		{
			newSize = 0;
		}
		mVolumeSize = newSize;
		// 60% converts to round(60 * 15 / 100) = 9; setStreamVolume is called only when the level
		// changes.
		vol = Math.round(((float) mVolumeSize * (float) MAX_VOLUME) / 100f);
		if (vol != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
		{
			Log.d(TAG, "setStreamVolume " + vol + ", volumeSize = " + mVolumeSize);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
		}
		// The overlay shows the applied level as a whole percentage: level 0 uses the mute icon
		// and level 9 shows 60.
		if ((vol * 100) / MAX_VOLUME == 0)
		{
			showVideoGestureDialog(getActivity(), "0", "" + ((vol * 100) / MAX_VOLUME));
		}
		else if ((vol * 100) / MAX_VOLUME > 0)
		{
			showVideoGestureDialog(getActivity(), "1", "" + ((vol * 100) / MAX_VOLUME));
		}
	}

	/**
	 * Popup picks follow the same flow as a grid tap: highlight first, then authenticate, fetch
	 * the URL if needed, and restart only for a different episode or when nothing is playing.
	 */
	@Override
	public void onSelect(int position, Object object)
	{
		if (object != null && object instanceof VideoSerial)
		{
			VideoSerial serial = ((VideoSerial) object);
			refreshSelectedState(serialList, serial);
			if (OrderHelper.checkAuthentication(getActivity()))
			{
				if (null == mPlayer || null == serial)
				{
					return;
				}
				if (!checkVideoUrl(serial))
					return;
				// The chosen episode becomes current and -1 forces a fresh source in playVideo.
				if (null == mVideoSerial || !mVideoSerial.getSerialId().equals(serial.getSerialId()) || !mPlayer.isPlaying())
				{
					mVideoSerial = serial;
					mPositionWhenPaused = -1;
					playVideo();
				}
			}
		}
	}

	public void showMoreVideoPopupWindow()
	{
		if (null != mMoreVideoPopupWindow && !mMoreVideoPopupWindow.isShowing())
		{
			// Anchored to the bottom of wholeView; it is shown only when it exists and is not
			// already showing.
			mMoreVideoPopupWindow.showAtLocation(wholeView, Gravity.BOTTOM, 0, -100000);
			mMoreVideoPopupWindow.update();
		}
	}

	public void hideMoreVideoPopupWindow()
	{
		if (null != mMoreVideoPopupWindow && mMoreVideoPopupWindow.isShowing())
		{
			mMoreVideoPopupWindow.dismiss();
		}
	}

	/**
	 * Nothing is saved if the detail never loaded.
	 */
	private void insertHistory()
	{
		HistoryInfo historyInfo = new HistoryInfo();
		historyInfo.setUserId(LoginRegisterUtil.getMsisdn() == null ? "" : LoginRegisterUtil.getMsisdn());
		historyInfo.setContentId(contentId);
		// Episode fields fall back to "" when no episode is current, matching the defaults
		// onCreateView expects when reading the history item.
		if (null != mComicInfo)
		{
			historyInfo.setAuthor(mComicInfo.getVideoAuthor());
			historyInfo.setSummary(mComicInfo.getVideoDesc());
			historyInfo.setBookType(mComicInfo.getVideoContentType());
			historyInfo.setImg(mComicInfo.getBakImage());
			// 当videoSerial为null时
			historyInfo.setChapterId(mVideoSerial == null ? "" : mVideoSerial.getSerialId());
			historyInfo.setSerialName(mVideoSerial == null ? "" : mVideoSerial.getSerialName());
			historyInfo.setSerialOrder(mVideoSerial == null ? "" : mVideoSerial.getSerialOrder());
			historyInfo.setSerialPrice(mVideoSerial == null ? "" : mVideoSerial.getSerialPrice());
			historyInfo.setSerialScore(mVideoSerial == null ? "" : mVideoSerial.getSerialScore());
			historyInfo.setContentSetId(contentSetId == null ? "" : contentSetId);
			historyInfo.setPackageId(packageId == null ? "" : packageId);
			historyInfo.setTitle(mComicInfo.getTitle());
			historyInfo.setType("40");
			historyInfo.setTotalTime(totalTime);
			// The play time comes from the live player, so this must run before the player is
			// released.
			historyInfo.setPlayTime(mPlayer == null ? "" : "" + mPlayer.getCurrentPosition());
			historyInfo.setSaveTime("" + System.currentTimeMillis());
			HistoryInfoManager.insertHistory(historyInfo);
		}
	}
}
