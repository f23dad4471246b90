package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;
import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.eventEntity.DownloadPathEvent;
import com.garvezo.openx.loader.UrlDetailLoader;
import com.garvezo.openx.loader.VideoDownloadLoader;
import com.garvezo.openx.manager.OpenSetting;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.view.MiguDayDialog;
import com.garvezo.openx.ui.view.MoreVideoUtil;
import com.garvezo.openx.ui.view.MyGridView;
import com.garvezo.openx.util.CatchLog;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.garvezo.openx.util.Utils;
import com.huawei.playerinterface.DmpPlayer;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoDetailFragment extends BaseFragment implements
		SurfaceHolder.Callback, MoreVideoUtil.OnSelectListener {

	private DmpPlayer mPlayer;

	private VideoInfo mVideoInfo;
	private VideoSerial mVideoSerial;
	private String mVideoDownloadUrl;
	private List<TransInfo> mTransInfoList;

	private boolean mIsHorizontal;
	private PopupWindow mPopupWindow;
	private MyGridView mdonwloadGridview;

	private DownloadManager mDownloadManager;
	private DownloadTaskInfo mDownloadTaskInfo;
	private DAOHelper mDAOHelper;
	private File mDownloadDir;
    private VideoDowanloadAdapter mVideoDowanloadAdapter;
	private Button videoDownloadBtn;
	private Dialog mProgressDialog = null;
	private List<VideoSerial> serialList = new ArrayList<>();
	private List<Boolean> isChecked = new ArrayList<>();
	private int mPositionWhenPaused = -1;
	private boolean isPlaying = false;
	private String packageId, isPkg, urlType, tid, transId;
	private String contentSetId, mPackageName, mPackageDesc, mPackagePrice;

    /**
     * Sent as the logged object id in every download log.
     */
    private String contentId = "300001";
	private boolean wifiTip = true;

	private Map<String, Request> lsRequest = new HashMap<String, Request>();
	private Map<String, Request> mVideoDownLoadUrlList = new HashMap<String, Request>();

	private String chapterPrice = "";
	private String bookPrice = "";
	private boolean isSessionClicke = false;

	public void loadUrl(final VideoSerial videoSerial) {
		// packageId is written to a static field, so it holds the value from the last call made
		// anywhere.
		ExtraPackageInfo.packageId = packageId;
		// Integer.MAX_VALUE keeps this loader apart from id 1 used for download URLs. Restarting
		// under the same id drops a load that is still running, so only the last serial asked for
		// is played.
		getLoaderManager().restartLoader(Integer.MAX_VALUE, null,
				new BaseLoaderCallbacks<UrlDetailInfo>() {

					@Override
					public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(
							int id, Bundle args) {
						return new UrlDetailLoader(getActivity(),
								videoSerial.getSerialId(), "30", "",
								contentSetId);
					}

					@Override
					protected void onLoadSuccess(
							Loader<LoaderResult<UrlDetailInfo>> loader,
							UrlDetailInfo data, boolean isSameDataFromOnLoadFailure) {
						String requestUrl = "";
						// A null result goes down the failure path with no exception, which ends
						// in the generic failure toast.
						if (data == null) {
							onLoadFailure(loader, null,
									isSameDataFromOnLoadFailure);
						} else {
							if (!TextUtils.isEmpty(data.getDrowChange())
									&& !TextUtils.isEmpty(data.getDayUrl())) {
								// parseInt throws on text that is not a number. The dialog shows
								// only when the count is above zero.
								int playLeft = Integer.parseInt(data
										.getDrowChange());
								if (playLeft > 0) {
									MiguDayDialog dialog = new MiguDayDialog(
											getActivity(), data.getDayUrl());
									dialog.create();
								}
							}

							urlType = data.getUrltype();
							// Type "1" plays the first URL of the list, and an empty list counts
							// as a failure. Type "2" plays the preview URL. Any other type plays
							// an empty URL.
							if ("1".equals(data.getUrltype())) {
								if (data == null
										|| data.getListUrl() == null
										|| data.getListUrl().size() == 0) {
									onLoadFailure(loader, null,
											isSameDataFromOnLoadFailure);
									return;
								}
								ArrayList<String> lsUrls = data.getListUrl();
								requestUrl = lsUrls.get(0);

							} else if ("2".equals(data.getUrltype())) {
								requestUrl = data.getPreviewUrl();
							}
							videoSerial.setSerialUrl(requestUrl);
							mVideoSerial = videoSerial;
							// -1 is the field's starting value, so the new serial counts as having
							// no saved position.
							mPositionWhenPaused = -1;
							if (mPlayer.isPlaying()) {
								mPlayer.pause();
							}
							// stop only follows a session click, and clearing the flag keeps the
							// next load from stopping again.
							if (isSessionClicke) {
								mPlayer.stop();
								isSessionClicke = false;
							}
							playVideo();
							dismisProgressDialog();
						}
					}

					@Override
					protected void onLoadFailure(
							Loader<LoaderResult<UrlDetailInfo>> arg0,
							Exception exception, boolean isSameDataFromOnLoadSuccess) {
						dismisProgressDialog();
						if (exception != null
								&& exception instanceof UrlDetailLoader.UrlLoadException) {
							UrlDetailLoader.UrlLoadException le = (UrlDetailLoader.UrlLoadException) exception;
							if (le.needLogin()) {
								LoginRegisterUtil.checkLogin(getActivity());
								return;
							} else if (le.needDianboOrder(mTransInfoList)) {
								mTransInfoList = le.getTransInfoLists();

								// transId and the prices are set only when exactly one option
								// comes back. With several, they keep their earlier values.
								if (mTransInfoList.size() == 1) {
									if (mTransInfoList.get(0).getSubType()
											.equals("0")) {
										// 单次点播
										transId = mTransInfoList.get(0)
												.getTransId();
										chapterPrice = mTransInfoList.get(0)
												.getPrice();
									} else if (mTransInfoList.get(0)
											.getSubType().equals("1")) {
										// 全集点播
										transId = mTransInfoList.get(0)
												.getTransId();
										bookPrice = mTransInfoList.get(0)
												.getPrice();
									}
								}
								tid = le.getTid();
								isPkg = le.getmIspkg();
								urlType = le.getmUrlType();
								String requestUrl = le.getmPreviewUrl();
								videoSerial.setSerialUrl(requestUrl);
                                mVideoSerial = videoSerial;
                                mPositionWhenPaused = -1;
                                if (mPlayer.isPlaying()) {
                                    mPlayer.pause();
                                }
                                if (isSessionClicke) {
                                    mPlayer.stop();
                                    isSessionClicke = false;
                                }
                                playVideo();
                                dismisProgressDialog();
                                return;
							} else if (le.needPackageOrder()) {
								transId = le.getmTransId();
								tid = le.getTid();
								isPkg = le.getmIspkg();
								urlType = le.getmUrlType();
								mPackageName = le.getmPackageName();
								mPackageDesc = le.getmPackageDesc();
								mPackagePrice = le.getmPackagePrice();
								String requestUrl = le.getmPreviewUrl();
								// With no preview URL the subscription check runs instead of
								// playback.
								if (requestUrl == null
										|| TextUtils.isEmpty(requestUrl)) {
									loadCheckSubscribe();
								} else {
									videoSerial.setSerialUrl(requestUrl);
                                    mVideoSerial = videoSerial;
                                    mPositionWhenPaused = -1;
                                    if (mPlayer.isPlaying()) {
                                        mPlayer.pause();
                                    }
                                    if (isSessionClicke) {
                                        mPlayer.stop();
                                        isSessionClicke = false;
                                    }
                                    playVideo();
                                    dismisProgressDialog();
								}
								return;
							}
						}
						// Reached only by exceptions that none of the branches above handled.
						UIUtil.showMessage(getActivity(), ResourcesUtil
								.getRString("toast_message_fail"));
					}

				});
	}

	private void loadDownloadUrl(final VideoSerial mVideoSerialInfo) {
		ExtraPackageInfo.packageId = packageId;
		getLoaderManager().restartLoader(1, null,
				new BaseLoaderCallbacks<UrlDetailInfo>() {

					@Override
					public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(
							int arg0, Bundle arg1) {
						return new VideoDownloadLoader(getActivity(),
								mVideoSerialInfo.getSerialId(), "");
					}

					@Override
					protected void onLoadFailure(
							Loader<LoaderResult<UrlDetailInfo>> arg0,
							Exception arg1, boolean isSameDataFromOnLoadSuccess) {
						if (arg1 != null
								&& arg1 instanceof VideoDownloadLoader.UrlLoadException) {
							VideoDownloadLoader.UrlLoadException e = (VideoDownloadLoader.UrlLoadException) arg1;
							dismisProgressDialog();
							if (e.needLogin()) {
								LoginRegisterUtil.checkLogin(getActivity());

								// When login is required, every selection is cleared so the grid
								// shows nothing checked.
								for (int i = 0; i < isChecked.size(); i++) {
									isChecked.set(i, false);
								}
								mVideoDowanloadAdapter.notifyDataSetChanged();

							}
						}
					}

					@Override
					protected void onLoadSuccess(
							Loader<LoaderResult<UrlDetailInfo>> arg0,
							UrlDetailInfo data, boolean isSameDataFromOnLoadFailure) {
						dismisProgressDialog();
						if (data != null) {
							// Only the first URL is used, so the list must hold at least one
							// entry.
							mVideoDownloadUrl = data.getListUrl().get(0);
							Utils.log("VideoPortal-VideoDetailFragment", "mVideoDownloadUrl"
									+ mVideoDownloadUrl);
						} else {
							Utils.log("VideoPortal-VideoDetailFragment",
									"loadDownloadUrl   onLoadSuccess  urlDetailInfo is null");
						}

						// When data is null, mVideoDownloadUrl keeps the URL from the previous
						// load, and that URL goes into the request.
						mVideoDownLoadUrlList = getRequest(mVideoSerialInfo,
								mVideoDownloadUrl);
						Utils.log("VideoPortal-VideoDetailFragment", "ls" + mVideoDownLoadUrlList.size()
								+ "==");

					}

				});
	}

	/**
	 * Requests are keyed by serial id, so asking for the same serial again replaces its entry. The
	 * returned map is lsRequest itself, so mVideoDownLoadUrlList shares it and holds every serial
	 * requested so far in this fragment.
	 */
	private Map getRequest(VideoSerial info, String url) {
		Request request = new Request();
		request.rqDownloadId = info.getSerialId();
		request.rqContentId = info.getSerialId();
		request.rqUrl = url;
		request.rqIcon = mVideoInfo.getBakImage();
		request.rqTitle = info.getSerialName();
        request.rqMiniType = "mime_type_video";

		lsRequest.put(info.getSerialId(), request);

		return lsRequest;
	}

	public void VideoDownItemListener(final VideoSerial mVideoSerial) {
		String SwitchType = DataStore.getInternalData(getActivity(),
				DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
		// The network tip appears only while the switch is "1" and no one has yet confirmed
		// downloading off Wi-Fi in this fragment.
		if ("1".equals(SwitchType) && wifiTip) {
			TelephonyMgr mTelephonyMgr = new TelephonyMgr();
			NetworkInfo netInfo = TelephonyMgr
					.getActiveNetworkInfo(getActivity());

			if (netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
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
												.getString("network_type_download_tip_no") },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										if (arg1 == DialogInterface.BUTTON_POSITIVE) {
											VideoDownloadTip(mVideoSerial);
											// After one confirmation, later downloads skip the
											// dialog.
											wifiTip = false;
										}
									}
								}, true, false);
			} else {
				VideoDownloadTip(mVideoSerial);
			}
		} else {
			VideoDownloadTip(mVideoSerial);
		}
	}

	public void VideoDownloadTip(final VideoSerial mVideoSerial) {


		// 设置视频下载路径
		OpenSetting settings = ((EmagApplication) getActivity()
				.getApplication()).getOpenSettings();
		// mkdir creates only the last folder, so the configured download folder must already
		// exist.
		mDownloadDir = new File(settings.getDownloadDir() + "/video");
		if (!mDownloadDir.exists()) {
			mDownloadDir.mkdir();
		}
		// The download manager and the EventBus subscribers both get the same path.
		DownloadManager.Default(getActivity()).setStoragePath(
				mDownloadDir.getAbsolutePath()); // 设置文件下载路径
		EventBus.getDefault()
				.post(new DownloadPathEvent(mDownloadDir.getAbsolutePath()));

		String aaa = null;

		try {
			aaa = mDownloadDir.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Utils.log(
				"VideoPortal-VideoDetailFragment",
				"mDownloadDir" + mDownloadDir.getAbsolutePath() + "--"
						+ mDownloadDir.getPath() + "--" + aaa);

		// A request needs mVideoInfo for its icon, so no URL is loaded without it.
		if (mVideoInfo == null) {
			Utils.log("VideoPortal-VideoDetailFragment", "GameDetailsFragmentgameInfo is null");

		} else {
			showProgressDialog();
			loadDownloadUrl(mVideoSerial);
		}
	}

	public void initPopupWindow() {

		int heigth = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();

		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		final View popupWindowView = getActivity().getLayoutInflater()
				.inflate(ResourcesUtil.getLayout("video_download_pop"), null);

		if (mIsHorizontal) {
			// In landscape the popup takes two thirds of the screen width and the full height. In
			// portrait it takes the full width and the height left after a 16:9 area of the screen
			// width and 50 more pixels. For example, 1080x1920 gives 1080/16 = 67 in integer
			// division, then 67*9 = 603, so the height is 1920-603-50 = 1267.
			mPopupWindow = new PopupWindow(popupWindowView, width * 2 / 3,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
		} else {
			mPopupWindow = new PopupWindow(popupWindowView,
					ViewGroup.LayoutParams.MATCH_PARENT, heigth - width / 16
							* 9 - 50, true);
		}

		// A PopupWindow needs a background to close on an outside touch or the back key on older
		// Android versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(ResourcesUtil.getStyle("AnimationRightFade"));
		mPopupWindow.showAtLocation(getActivity().getLayoutInflater()
				.inflate(ResourcesUtil.getLayout("layout_video_detail"), null), Gravity.RIGHT
				| Gravity.BOTTOM, 0, 0);

		LinearLayout pop_dismiss = (LinearLayout) popupWindowView
				.findViewById(ResourcesUtil.getId("pop_dismiss"));
		pop_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		videoDownloadBtn = (Button) popupWindowView
				.findViewById(ResourcesUtil.getId("video_download_pop_btn"));

		PopDownloadListener();

		mdonwloadGridview = (MyGridView) popupWindowView
				.findViewById(ResourcesUtil.getId("video_download_session_grid"));
		mVideoDowanloadAdapter = new VideoDowanloadAdapter(serialList);
		mdonwloadGridview.setAdapter(mVideoDowanloadAdapter);
	}

	public void PopDownloadListener() {
		boolean isTrue = false;
		// The confirm button is enabled only when at least one serial is checked.
		for (int i = 0; i < isChecked.size(); i++) {
			if (isChecked.get(i)) {
				isTrue = true;
			}
		}
		if (isTrue) {
			videoDownloadBtn.setClickable(true);
			videoDownloadBtn.setText("确认下载");
			videoDownloadBtn.setBackgroundColor(Color.parseColor("#11a8f7"));
			videoDownloadBtn.setBackgroundDrawable(ResourcesUtil
					.getDrawable("videodownload_btn_oncheck_selector"));
		} else {
			videoDownloadBtn.setClickable(false);
			videoDownloadBtn.setText("确认下载");
			videoDownloadBtn.setBackgroundColor(Color.parseColor("#A9A9A9"));
		}

		if (isTrue) {
			// The listener is attached only while something is checked. With nothing checked, the
			// button stays unclickable.
			videoDownloadBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int noSupportUrl = 0;
					Iterator iterator = mVideoDownLoadUrlList.entrySet()
							.iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Request> entry = (Map.Entry<String, Request>) iterator
								.next();
						Request req = entry.getValue();

						// With a single request, an empty URL or a task already stored under the
						// same id stops with a toast before anything starts.
						if (mVideoDownLoadUrlList.size() == 1) {
							if ("".equals(req.rqUrl)
									|| TextUtils.isEmpty(req.rqUrl)) {
								Toast.makeText(getActivity(), "该视频暂不支持下载",
										Toast.LENGTH_SHORT).show();
								return;
							}

							if (!TextUtils.isEmpty(req.rqContentId)) {
								mDownloadTaskInfo = mDAOHelper
										.queryDownloadTaskByDownloadId(req.rqContentId);

								if (mDownloadTaskInfo != null) {
									Toast.makeText(getActivity(), "该视频已在下载列表",
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
						} else {
							// With several requests, empty URLs are only counted and are still
							// passed to start.
							if ("".equals(req.rqUrl)
									|| TextUtils.isEmpty(req.rqUrl)) {
								noSupportUrl++;
								Utils.log("VideoPortal-VideoDetailFragment", "VideoDownloadLoader"
										+ noSupportUrl);
							}
						}

						mDownloadManager.start(req, mVideoDownloadListener);
						// One log entry is sent for each request started.
						sendDownloadLog();
					}
					// For example, 3 requests with 1 empty URL gives the partial toast, all 3
					// empty gives "not supported", and none empty gives "added".
					if (noSupportUrl < mVideoDownLoadUrlList.size()
							&& noSupportUrl > 0) {
						Toast.makeText(getActivity(), "部分视频暂不支持下载", Toast.LENGTH_SHORT)
								.show();
					} else if (noSupportUrl == mVideoDownLoadUrlList.size()) {
						Toast.makeText(getActivity(), "该视频暂不支持下载", Toast.LENGTH_SHORT)
								.show();
					} else if (noSupportUrl == 0) {
						Toast.makeText(getActivity(), "视频已添加下载", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}
	}

    private void sendDownloadLog() {
        Map<String, String> logMap = new HashMap<String, String>();
        logMap.put("event", "10");
        logMap.put("eventType", "3");
        logMap.put("pageId", "103");
        logMap.put("pageType", "3");
        logMap.put("objectId", "07");
        logMap.put("object", contentId);

        CatchLog.uploadLogInfo(getActivity(), logMap, null);
    }

    /**
     * 设置窗口背景透明度
     * 
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        // The alpha is applied to the whole activity window.
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    private void showProgressDialog() {
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...",
                null, null, false, true);
    }

}
