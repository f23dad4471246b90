package com.garvezo.openx.ui.fragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.emagsoftware.ui.dialog.DialogManager;
import cn.emagsoftware.util.OptionalExecutorTask;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.manager.VideoRecommendViewControl;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.view.MoreVideoUtil;
import com.garvezo.openx.ui.view.MyGridView;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.garvezo.openx.util.Utils;
import com.huawei.playerinterface.DmpPlayer;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDetailFragment extends BaseFragment implements SurfaceHolder.Callback, MoreVideoUtil.OnSelectListener {
    public static final String TAG = "MiguYuLe-VideoDetailFragment";


    public static final int DOWNLOAD_STATUS_PAUSE = 0;
    public static final int DOWNLOAD_STATUS_FAILT = 1;
    public static final int DOWNLOAD_STATUS_FINISH = 2;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 4;
    public static final int DOWNLOAD_STATUS_PENDING = 5;
    private int pageIndex = 0;
    private boolean isExpandText = false;
    private int pageNum = 0;
    private int pageSize = 20;
    public static int MAX_VOLUME = 15;
    private int mPreviewPosition;

    private Button mVideoOrderBtn;
    private LinearLayout mVideoFreeBtn;

    private int mScreenWidth;
    private int lastPlayPosition;
    private Dialog mProgressDialog = null;
    private Button mDownloadZoneBtn;
    private RelativeLayout mRlVideo;
    private DownloadTaskInfo mDownloadTaskInfo;
    private static final int GRESTURE_THRESHOLD = 30;
    private boolean wifiTip = true;
    private static final int VIDEO_SPEED = 10000;
    /**
     * Static, so one value is shared by every instance of this fragment.
     */
    private static int mVolumeSize = -1;
    private AudioManager mAudioManager;
    private ImageView mImgGesture;
    private PowerManager mPowerManager;
    private boolean mIsHorizontal, mIsAjustVolumOrBright = false;
    private boolean mIsSeekGesture = false;
    private Button mVideoShareHorizontal;
    private Button video_start;
    private RelativeLayout wrapper, mVideoTopView;

    private DownloadManager mZoneDownloadManager;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. The
     * download callbacks below post their button text changes there instead of changing the view
     * on the callback's own thread.
     */
    Handler mZoneHandler = new Handler();
    private String isPkg;
    private MyDownloadListener mIDownloadListener = new MyDownloadListener(this
            .getClass().getName()) {

        @Override
        public void onFinish(String dlDestination) {
            // The finished file path is kept before the button text changes to install, so it is
            // set by the time the button shows it.
            localApkString = dlDestination;
            mZoneHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The button may not be bound yet when a callback arrives, so the text update
                    // is skipped rather than done later.
                    if (mDownloadZoneBtn != null) {
                        mDownloadZoneBtn.setText("安装");
                    }

                }
            });
        }

        @Override
        public void onProgress(long currentBytes, long totalBytes) {

        }

        @Override
        public void onRunning() {
            mZoneHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadZoneBtn != null) {
                        mDownloadZoneBtn.setText("下载中");
                    }

                }
            });
        }

        @Override
        public void onPending() {

        }

        @Override
        public void onStop() {
            mZoneHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadZoneBtn != null) {
                        mDownloadZoneBtn.setText("继续");
                    }

                }
            });

        }

        @Override
        public void onError(int error) {
            mZoneHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadZoneBtn.setText("重试");
                }

            });
        }
    };
    private TextView video_title;
    private LinearLayout video_chose_episode;
    private LinearLayout video_chose_open;
    private LinearLayout video_chose_pack_up;
    private LinearLayout mVideoPlayersLayout;
    private int startX;
    private int startY;
    private LinearLayout video_gesture_dialog;
    private Button mBtnZoomPortrait;
    private ImageView mMemberLogo;
    private TextView mMemberUpgrade, mActorTv, mAuthorTv, mScoreTv;
    private LinearLayout mMemberLayout, mVideoAuthorLayout;

    private String mCpId;
    private String mSpcode;
    private Button videoDownloadBtn;
    private LinearLayout mVideoDownloadLayout;
    private DAOHelper mDAOHelper;
    private String localApkString;
    private String downloadZoneUrl;
    private PopupWindow mPopupWindow;
    private TextView mVideoOrderTv;
    private DmpPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new DmpPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(DmpPlayer mp, int percent) {
            Utils.log(TAG, "VideoDetailFragmentloading...." + percent + "%");
            // The loading view is shown only for 1 to 49 percent. Both 0 and 50 or more hide it,
            // so 30 shows it and 50 hides it.
            if (percent > 0 && percent < 50) {
                mLoadingView.setVisibility(View.VISIBLE);
            } else
                mLoadingView.setVisibility(View.GONE);
        }

        @Override
        public void onStartPlaying(DmpPlayer dmpPlayer) {

        }
    };
    private TextView mDescTv;
    private View wholeView;
    private SeekBar mSeekBarPortrait, seek_bar_horizontal;
    private RelativeLayout view_video_controll;
    private LinearLayout view_video_controll_vertical, view_video_controll_horizontal;
    private ImageView mVideoBakImage, mWatermark;

    private List<TransInfo> mTransInfoList;
    private String mVideoDownloadUrl;
    private DownloadManager mDownloadManager;
    private List<MemberPackageInfo> mMemberInfoLs;
    private MemberPackageInfo mMemberPackageInfo, mUserPackageInfo;
    private String mPackageTransId, mPackageTid, mMemberPkgId, mMemberPkgName, mPackageName, mPackageDesc, mPackagePrice;
    private String mMemberLevel, mMemberStatus;

    private LinearLayout mLayoutMenuOne, mLayoutMenuTwo, mLayoutMenuThree, mLayoutMenuFour, mLayoutMenuFive;
    private TextView mTextMenuOne, mTextMenuTwo, mTextMenuThree, mTextMenuFour, mTextMenuFive;
    private ImageView mCollection_iv;
    private PopupWindow mPopupWindowCategory;

    private String packageId, isSubscribed;

    private String contentSetId;
    private String cpId;
    private String isSave;
    private String jumpAspirecnUrl;
    private Button mBtnPlayVideo;
    private File mDownloadDir;
    private String mGetTid;
    private String mGetTransid;
    private String mGetisSubscribed;
    private DataFieldUtil.Item mItem;
    private float mLastMotionX;
    private float mLastMotionY;
    private LinearLayout mLoadingView;
    private MoreVideoUtil mMoreVideoPopupWindow;
    private NetMusicAgent mNetMusicAgent;
    private DmpPlayer mPlayer;
    private MyGridView mSerialGridview;
    private SurfaceView mSurfaceView;
    private TextView mTextViewOrder;
    private VideoDowanloadAdapter mVideoDowanloadAdapter;
    private Button mVideoDownloadManager;
    private LinearLayout mVideoFreeTv;
    private String mVideoFreeType;
    private VideoInfo mVideoInfo;
    private VideoRecommendViewControl mVideoRecommendViewControl;
    private VideoSerial mVideoSerial;
    private String mVideoType;
    private MyGridView mdonwloadGridview;
    private DataFieldUtil.Item pushItem;
    private View subscribeView;
    private String tid;
    private int totalNum;
    private String transId;
    private String urlType;
    private TextView video_leading_players;
    private TextView mTvProgress = null;
    private TextView txt_time_right = null;
    private TextView txt_time_horizontal = null;
    private TextView txt_time_horizontal_right = null;
    private OptionalExecutorTask<Object, Object, Object> mTask = null;
    private List<VideoSerial> serialList = new ArrayList<>();
    private List<Boolean> isChecked = new ArrayList<>();
    /**
     * -1 means no pause position has been recorded yet.
     */
    private int mPositionWhenPaused = -1;
    private boolean isPlaying = false;
    private String contentId = "300001";
    private int itemHeight = 40;
    private int videoSurplus = 0;
    private List<String> mListPage = new ArrayList<>();
    private boolean order = true;
    private boolean isFirst = true;
    private int mBrightnessSize = -1;
    private boolean mVideoComplete = false;
    private boolean mPreview = false;
    private boolean mSixMinutes = true;
    private Map<String, Request> lsRequest = new HashMap<>();
    private Map<String, Request> mVideoDownLoadUrlList = new HashMap<>();
    private Map<String, String> memberInfoMap = new HashMap<>();
    private String chapterPrice = "";
    private String bookPrice = "";
    private boolean isSessionClicke = false;
    private String totalTime = "0";
    private String playTime = "0";
    private boolean isFromHistory = false;
    private String lastSerialId = "";
    private String lastSerialName = "";
    private String lastSerialOrder = "";
    private String lastSerialPrice = "";
    private String lastSerialScore = "";
    Handler uiHandler = new Handler();

    // Warns once about downloading over a non-wifi network when the download tip switch is on
    private View.OnClickListener mDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String getInternaldata = DataStore.getInternalData(getActivity(),
                    DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
            // Both conditions must hold: the stored download-tip switch must be exactly "1", and
            // the user must not yet have accepted the warning in this fragment.
            if ("1".equals(getInternaldata) && wifiTip) {
                new TelephonyMgr();
                NetworkInfo info = TelephonyMgr.getActiveNetworkInfo(getActivity());
                // Type 1 is ConnectivityManager.TYPE_WIFI, so the warning dialog appears for any
                // active network that is not Wi-Fi.
                if (info.getType() != 1) {
                    DialogManager.showAlertDialog(getActivity(),
                            ResourcesUtil.getString("generic_dialog_title_tips"),
                            ResourcesUtil.getString("network_type_download_tip"),
                            new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),
                                    ResourcesUtil.getString("network_type_download_tip_no")},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // -1 is DialogInterface.BUTTON_POSITIVE. Choosing the first
                                    // button clears wifiTip, so this fragment instance stops
                                    // warning. Any other choice leaves the warning on for the next
                                    // click.
                                    if (which == -1) {
                                        wifiTip = false;
                                    }
                                }
                            }, true, false);
                }
            }
        }
    };

    private MyDownloadListener mVideoDownloadListener = new MyDownloadListener(this
            .getClass().getName()) {
        @Override
        public void onRunning() {
            Utils.log(TAG, "MyDownloadListeneronRunning----------");
        }

        @Override
        public void onPending() {
            Utils.log(TAG, "MyDownloadListeneronPending----------");
        }

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
            Utils.log(TAG, "MyDownloadListeneronProgress----------");
        }

        @Override
        public void onStop() {
            Utils.log(TAG, "MyDownloadListeneronStop----------");
        }

        @Override
        public void onError(int errorType) {
            Utils.log(TAG, "MyDownloadListeneronError----------");
        }

        @Override
        public void onFinish(String dlDestination) {
            // Of the video download callbacks, only a finished download changes the UI, by
            // refreshing the download grid. The others only log.
            mVideoDowanloadAdapter.notifyDataSetChanged();
            Utils.log(TAG, "MyDownloadListeneronFinish----------");
        }
    };

    // Opens the download manager screen
    private View.OnClickListener onDownloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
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
            getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"),
                    ResourcesUtil.getAnim("push_right_out"));
        }
    };

    View.OnClickListener mPlayButtonListener = new View.OnClickListener() {


        @Override
        public void onClick(View view) {

            // With no network, both pausing and resuming are blocked, not just starting playback.
            if (!TelephonyMgr
                    .isNetworkConnected(getActivity())) {
                UIUtil.showMessage(getActivity(), "世上最遥远的距离就是没有网!");

                return;
            }
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    // The position is read before pause() so a later resume can continue from the
                    // same point.
                    mPositionWhenPaused = mPlayer.getCurrentPosition();
                    pause();
                } else {
                    // Playback starts only when three checks pass in order: authentication
                    // succeeds, a serial is selected, and its URL passes checkVideoUrl.
                    if (OrderHelper.checkAuthentication(getActivity())) {
                        if (mVideoSerial == null) {
                            UIUtil.showMessage(getActivity(), "下载链接获取失败");
                        } else if (checkVideoUrl(mVideoSerial)) {
                            // 播放
                            playVideo();
                        }
                    }
                }
            }
        }
    };
    // Hides the player controls
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // The top bar and controls become INVISIBLE and keep their layout space. The
            // free-preview tip and the download row become GONE and release theirs.
            mVideoTopView.setVisibility(View.INVISIBLE);
            view_video_controll.setVisibility(View.INVISIBLE);
            mVideoFreeTv.setVisibility(View.GONE);
            mVideoDownloadLayout.setVisibility(View.GONE);
        }

    };

    Runnable mVideoFree = new Runnable() {

        @Override
        public void run() {

            // The preview cut-off applies only when urlType is "2". mSixMinutes makes it act at
            // most once per fragment, even if the runnable is posted again.
            if ("2".equals(urlType) && mSixMinutes) {// 试看
                pause();
                if (LoginRegisterUtil.hasLogin()) {
                    mVideoFreeBtn.setVisibility(View.VISIBLE);
                    mVideoFreeTv.setVisibility(View.GONE);
                    // When isPkg is "1", the package subscription check runs. Otherwise the
                    // single-item order dialog opens directly.
                    if ("1".equals(isPkg)) {
                        loadCheckSubscribe();
                    } else {
                        ShowOrderDiolag();
                    }
                } else {
                    // A logged-out user gets the login prompt and the free-preview tip instead of
                    // the order flow.
                    LoginRegisterUtil.checkLoginFreeLook(getActivity());
                    mVideoFreeTv.setVisibility(View.VISIBLE);
                }

                // Clearing the flag and disabling the play button happen on both branches. After
                // the preview ends, this runnable does nothing more and the button cannot restart
                // playback.
                mSixMinutes = false;
                mBtnPlayVideo.setClickable(false);
            }
        }
    };

}
