/*
 * Runs one video's detail screen. onCreateView reads the launch item, creates the player, then
 * starts VideoDetailLoader, and its success callback fills the views and picks the first episode.
 * Play requests go through checkVideoUrl or checkVideoUrlItem, then loadUrl (UrlDetailLoader),
 * then playVideo, initVideo and play. A polling task then mirrors the position on both seek bars
 * every 500 ms. urlType, isPkg and the loader exceptions choose between order, package and login
 * prompts. The loaders share this fragment's LoaderManager under fixed ids counting down from
 * Integer.MAX_VALUE, and every request path writes the static ExtraPackageInfo.packageId first.
 */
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
import com.garvezo.openx.util.OpenUtil;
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
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.dalravik.plugin.music.bean.PlayState;
import com.garvezo.openx.util.StringUtil;
import de.greenrobot.event.EventBus;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import cn.emagsoftware.util.LogManager;
import com.garvezo.openx.bean.MiguZoneInfo;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.Share;
import com.garvezo.openx.util.SharedPreferencesUtil;
import com.huawei.playerinterface.MediaFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import com.garvezo.openx.loader.VideoDetailLoader;
import com.garvezo.openx.manager.MusicWindowManager;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.view.MusicWindowDialog;
import com.garvezo.openx.ui.view.MyViewPager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;
import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.loader.UrlDetailLoader;
import com.garvezo.openx.loader.VideoDownloadLoader;
import com.garvezo.openx.manager.OpenSetting;
import com.garvezo.openx.ui.view.MiguDayDialog;
import com.garvezo.openx.util.CatchLog;
import java.io.IOException;
import java.util.Iterator;
import android.content.res.Configuration;
import android.view.ViewGroup.LayoutParams;
import com.garvezo.openx.bean.CheckSubscribeInfo;
import com.garvezo.openx.loader.CheckSubscribeLoader;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.loader.MemberUpLoader;
import com.garvezo.openx.loader.getTransIdLoader;
import com.garvezo.openx.ui.entity.MemberUpInfo;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.util.MemberDialogHelper;
import com.garvezo.openx.util.SingleOrderDialog;
import android.app.Activity;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import com.garvezo.openx.util.ImageLoaderUtil;
import android.provider.Settings;
import android.view.KeyEvent;
import cn.emagsoftware.net.NetManager;
import cn.emagsoftware.ui.ToastManager;
import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.eventbus.NetworkChangeEvent;
import com.garvezo.openx.loader.CollectionRemoveLoader;
import com.garvezo.openx.manager.HistoryInfoManager;

/**
 * Video detail screen: reads the selected item's fields, hosts the player, and handles touch
 * gestures to show the control bars, seek, and adjust brightness or volume.
 *
 * Detail screen for one video: loads its info, member package state and episode list, builds the
 * detail views, and can resume playback of an episode restored from history.
 *
 * 收看视频Fragment
 *
 * Plays one video through DmpPlayer and mirrors progress on a portrait and a horizontal seek bar
 * and time labels. urlType "2" disables seeking and shows order or login prompts.
 *
 * Video detail screen. It hosts the DmpPlayer surface through SurfaceHolder.Callback and receives
 * episode picks from MoreVideoUtil through OnSelectListener.
 */
public class VideoDetailFragment extends BaseFragment implements SurfaceHolder.Callback, MoreVideoUtil.OnSelectListener {
    public static final String TAG = "MiguYuLe-VideoDetailFragment";


    public static final int DOWNLOAD_STATUS_PAUSE = 0;
    public static final int DOWNLOAD_STATUS_FAILT = 1;
    public static final int DOWNLOAD_STATUS_FINISH = 2;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 4;
    public static final int DOWNLOAD_STATUS_PENDING = 5;
    /**
     * Zero-based index of the episode page the grid shows. The five page tabs set it to 0..4, and
     * the detail loaders also receive it when they are created.
     */
    private int pageIndex = 0;
    private boolean isExpandText = false;
    /**
     * Page bookkeeping filled by initPageSize. With pageSize 20 and 45 episodes, pageNum becomes
     * 3, videoSurplus 5, and the tabs read "001-020", "021-040", "041-045".
     */
    private int pageNum = 0;
    private int pageSize = 20;
    /**
     * Assumed top index of the music stream. adjustVolumeBasedOnYDisplacement maps its 0..100
     * percent scale onto 0..MAX_VOLUME and back, so 60 percent becomes index 9 when this is 15.
     */
    public static int MAX_VOLUME = 15;
    /**
     * Position taken in ShowOrderDiolag just before the single-order dialog opens. After a
     * successful order, onPrepared seeks the new stream back to it once, guarded by mPreview.
     */
    private int mPreviewPosition;

    private Button mVideoOrderBtn;
    private LinearLayout mVideoFreeBtn;

    /**
     * Screen width read once in initView. The portrait video box and surface are mScreenWidth by
     * mScreenWidth * 9 / 16, so 1080 px gives 607 px of height.
     */
    private int mScreenWidth;
    /**
     * Millisecond position parsed from the launch item's "playTime". playVideo passes it to
     * play(), and onPrepared seeks to it while isFromHistory is still set.
     */
    private int lastPlayPosition;
    private Dialog mProgressDialog = null;
    private Button mDownloadZoneBtn;
    private RelativeLayout mRlVideo;
    private DownloadTaskInfo mDownloadTaskInfo;
    /**
     * Same 30-pixel value as the dead zone written as a literal in the move branch of
     * landTouchListener.
     */
    private static final int GRESTURE_THRESHOLD = 30;
    /**
     * Starts true. The first time the user accepts a non-Wi-Fi warning it drops to false, and
     * playVideo and VideoDownItemListener then skip their warning for the rest of this fragment
     * instance.
     */
    private boolean wifiTip = true;
    private static final int VIDEO_SPEED = 10000;
    /**
     * Volume as a 0..100 percent, static so it outlives one fragment. It is -1 until the first
     * volume drag, and adjustVolumeBasedOnYDisplacement resyncs it from the real stream whenever
     * the two disagree.
     */
    private static int mVolumeSize = -1;
    // 播放器相关属性
    private AudioManager mAudioManager;
    /**
     * Gesture hint overlay. It is visible while the stored video-gesture flag is false, and
     * closeVideoGesture hides it and stores the flag as true.
     */
    private ImageView mImgGesture;
    private PowerManager mPowerManager;
    /**
     * 判断当前Fragment是竖屏还是横屏
     */
    private boolean mIsHorizontal, mIsAjustVolumOrBright = false;
    /**
     * Marks a drag that has seeked at least once; ACTION_UP then skips the tap handling that
     * toggles the control bars. mIsAjustVolumOrBright, declared above, does the same for
     * brightness and volume drags and also blocks seeking for the rest of that touch. ACTION_DOWN
     * clears both flags.
     */
    private boolean mIsSeekGesture = false;
    private Button mVideoShareHorizontal;
    private Button video_start;
    private RelativeLayout wrapper, mVideoTopView;

    /**
     * Download manager for the zone app package. Its events arrive through mIDownloadListener,
     * which turns each event into a button label.
     */
    private DownloadManager mZoneDownloadManager;

    /**
     * The download callbacks post their label changes through this handler, so the button is only
     * touched on the thread that created the fragment.
     */
    Handler mZoneHandler = new Handler();
    /**
     * Set from the order exception in loadUrl. "1" sends the order button, the order tip and the
     * trial cut-off to loadCheckSubscribe's package dialog; any other value sends them to
     * ShowOrderDiolag.
     */
    private String isPkg;
    /**
     * The zone button's text is the download state. Finish writes "安装", running "下载中", stop "继续"
     * and error "重试", and the click handler in initMiguZone reads that text back to decide whether
     * to start, install or open. Progress and pending events change nothing.
     */
    private MyDownloadListener mIDownloadListener = new MyDownloadListener(this
            .getClass().getName()) {

        @Override
        public void onFinish(String dlDestination) {
            // The destination is stored before the label changes, so a click on "安装" finds the
            // path to install.
            localApkString = dlDestination;
            mZoneHandler.post(new Runnable() {
                @Override
                public void run() {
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
    /**
     * Touch-down point of the current landscape drag. The dead zone, the seek-or-adjust choice and
     * the brightness and volume displacement are all measured from it.
     */
    private int startX;
    private int startY;
    private LinearLayout video_gesture_dialog;
    private Button mBtnZoomPortrait;
    private ImageView mMemberLogo;
    private TextView mMemberUpgrade, mActorTv, mAuthorTv, mScoreTv;
    private LinearLayout mMemberLayout, mVideoAuthorLayout;

    /**
     * cpId returned by getTransIdLoader, kept apart from cpId, which comes with the video details
     * and goes to SingleOrderDialog.
     */
    private String mCpId;
    private String mSpcode;
    private Button videoDownloadBtn;
    private LinearLayout mVideoDownloadLayout;
    /**
     * Download task store. It is queried by serial id to mark finished episodes and to refuse a
     * single download that is already listed.
     */
    private DAOHelper mDAOHelper;
    /**
     * Local path of the finished zone app package, set by the download listener or by
     * refreshDownloadStatus.
     */
    private String localApkString;
    private String downloadZoneUrl;
    private PopupWindow mPopupWindow;
    private TextView mVideoOrderTv;
    /**
     * Shows the loading view only while the buffered percent is 1..49; 0 or 50 and above hide it.
     * A report of 30 shows the spinner, and a following 60 clears it. play() also shows it and
     * onPrepared hides it.
     */
    private DmpPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new DmpPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(DmpPlayer mp, int percent) {
            OpenUtil.log(TAG, "VideoDetailFragmentloading...." + percent + "%");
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

    /**
     * Order options from the last order exception in loadUrl. It is handed to needDianboOrder and
     * to SingleOrderDialog; transId and the prices are read from it only when it holds exactly one
     * entry.
     */
    private List<TransInfo> mTransInfoList;
    private String mVideoDownloadUrl;
    private DownloadManager mDownloadManager;
    /**
     * Package list last fetched by getLoadTransId, loadPackageInfo or loadCheckSubscribe, then
     * passed to PackageOrderDialog.
     */
    private List<MemberPackageInfo> mMemberInfoLs;
    private MemberPackageInfo mMemberPackageInfo, mUserPackageInfo;
    /**
     * Filled from the package-order exception in loadUrl. mMemberPkgId and mMemberPkgName come
     * from the video details instead.
     */
    private String mPackageTransId, mPackageTid, mMemberPkgId, mMemberPkgName, mPackageName, mPackageDesc, mPackagePrice;
    private String mMemberLevel, mMemberStatus;

    private LinearLayout mLayoutMenuOne, mLayoutMenuTwo, mLayoutMenuThree, mLayoutMenuFour, mLayoutMenuFive;
    private TextView mTextMenuOne, mTextMenuTwo, mTextMenuThree, mTextMenuFour, mTextMenuFive;
    private ImageView mCollection_iv;
    private PopupWindow mPopupWindowCategory;

    /**
     * packageId comes from the launch item ("" when missing) and goes with every request.
     * isSubscribed is the details' subscription flag; "true" hides the member bar for a logged-in
     * user.
     */
    private String packageId, isSubscribed;

    private String contentSetId;
    private String cpId;
    /**
     * Collection flag from the video details. "1" shows the collected icon and a tap removes it;
     * "2" shows the empty icon and a tap adds it; any other value leaves the icon and the tap
     * inert. A successful change flips it.
     */
    private String isSave;
    private String jumpAspirecnUrl;
    private Button mBtnPlayVideo;
    private File mDownloadDir;
    private String mGetTid;
    private String mGetTransid;
    private String mGetisSubscribed;
    /**
     * Item carried by the launch Action. onCreateView copies its values into the fields below.
     */
    private DataFieldUtil.Item mItem;
    /**
     * Last point seen by the move branch, so each ACTION_MOVE seeks by the distance since the
     * previous move, not since touch-down.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    private LinearLayout mLoadingView;
    /**
     * Full-list episode picker built by initSerialView. It calls back into onSelect and is redrawn
     * by refreshSelectedState.
     */
    private MoreVideoUtil mMoreVideoPopupWindow;
    /**
     * 音乐播放
     */
    private NetMusicAgent mNetMusicAgent;
    /**
     * Built by initPlayer, rebuilt after error 100 and on a login or order refresh, and released
     * in onDestroyView.
     */
    private DmpPlayer mPlayer;
    private MyGridView mSerialGridview;
    /** 本地视频显示 */
    /** SurfaceView控件 */
    private SurfaceView mSurfaceView;
    private TextView mTextViewOrder;
    /**
     * Adapter of the download popup, rebuilt each time initPopupWindow runs.
     * mVideoDownloadListener redraws it when an episode finishes.
     */
    private VideoDowanloadAdapter mVideoDowanloadAdapter;
    private Button mVideoDownloadManager;
    private LinearLayout mVideoFreeTv;
    private String mVideoFreeType;
    /** 此视频介绍信息*/
    private VideoInfo mVideoInfo;
    private VideoRecommendViewControl mVideoRecommendViewControl;
    /**
     * Episode the play controls act on. It is the first episode after each detail load, then
     * replaced by loadUrl and by episode picks. An empty URL on it sends play requests through
     * loadUrl first.
     */
    private VideoSerial mVideoSerial;
    /**
     * Only "2" builds the episode section in initSerialView.
     */
    private String mVideoType;
    private MyGridView mdonwloadGridview;
    private DataFieldUtil.Item pushItem;
    private View subscribeView;
    private String tid;
    /**
     * Episode count used by initPageSize.
     */
    private int totalNum;
    /**
     * transId and tid come from the order exceptions in loadUrl; tid is passed on to
     * SingleOrderDialog.
     */
    private String transId;
    /** 视频播放地址类型 */
    private String urlType;
    private TextView video_leading_players;
    private TextView mTvProgress = null;
    private TextView txt_time_right = null;
    private TextView txt_time_horizontal = null;
    private TextView txt_time_horizontal_right = null;
    /**
     * Polling task that feeds the seek bars and time labels. initVideo cancels the previous one
     * before starting another, and onDestroyView cancels the last.
     */
    private OptionalExecutorTask<Object, Object, Object> mTask = null;
    /** 此视频的播放列表*/
    private List<VideoSerial> serialList = new ArrayList<>();
    /**
     * One flag per entry of serialList, indexed by adapter position in the download popup. The
     * detail load rebuilds it as all false, keeping its length equal to serialList. Checking an
     * entry starts a download URL request; unchecking drops that request.
     */
    private List<Boolean> isChecked = new ArrayList<>();
    /**
     * -1 means no pause position has been recorded yet.
     * 播放位置，恢复播放时使用；点击暂停时位置
     */
    private int mPositionWhenPaused = -1;
    /*** 是否正在播放 */
    private boolean isPlaying = false;
    /**
     * Overwritten in onCreateView by the item's "contentid". It is then sent to VideoDetailLoader,
     * the share text, history, the collection request and the download log.
     */
    private String contentId = "300001";
    private int itemHeight = 40;
    /**
     * Episodes on a last, partly filled page. It stays 0 when the count is a multiple of pageSize,
     * and then the last page holds a full pageSize.
     */
    private int videoSurplus = 0;
    /**
     * Page tab labels such as "001-020", rebuilt by initPageSize. setSerialListener stops wiring
     * tabs once it reaches this list's size.
     */
    private List<String> mListPage = new ArrayList<>();
    /**
     * true shows each page in list order; false makes both adapters read from the end of their
     * list. A tap on tv_reverse_order flips it and rebuilds the current page.
     */
    private boolean order = true;
    /**
     * While true, play() calls prepare() and the stream starts from onPrepared; once false, play()
     * only seeks. A new URL from checkVideoUrl or checkVideoUrlItem, or a successful order, sets
     * it back to true.
     */
    private boolean isFirst = true;
    /**
     * Brightness as a percent kept within 2..100. It is -1 until the first brightness drag reads
     * the system setting.
     */
    private int mBrightnessSize = -1;
    private boolean mVideoComplete = false;
    /**
     * One-shot flag set after a successful single order, so the next onPrepared seeks to
     * mPreviewPosition and clears it.
     */
    private boolean mPreview = false;
    /**
     * True until mVideoFree has once paused playback past 300000 ms on urlType "2". The touch
     * listeners also show the trial tip only while it is true.
     */
    private boolean mSixMinutes = true;
    /**
     * Download requests keyed by serial id. getRequest adds to it and returns this same map, which
     * becomes mVideoDownLoadUrlList. A second pick of an episode replaces its request, and an
     * uncheck removes it under both names.
     */
    private Map<String, Request> lsRequest = new HashMap<>();
    private Map<String, Request> mVideoDownLoadUrlList = new HashMap<>();
    private Map<String, String> memberInfoMap = new HashMap<>();
    /**
     * Prices of a single-episode or whole-series order, taken from a one-entry mTransInfoList by
     * subType "0" or "1".
     */
    private String chapterPrice = "";
    private String bookPrice = "";
    /**
     * Set when a new episode is picked or a URL fetch starts. loadUrl's callbacks then stop the
     * current stream once before playing the new URL, and clear it.
     */
    private boolean isSessionClicke = false;
    /**
     * Millisecond times kept as strings, updated by onPrepared and every progress tick. totalTime
     * goes into the history record.
     */
    private String totalTime = "0";
    private String playTime = "0";
    /**
     * True when the launch item carried "playTime". The detail load then restores the saved
     * episode and plays it, and onPrepared seeks to lastPlayPosition and clears the flag.
     */
    private boolean isFromHistory = false;
    /**
     * Saved episode fields from the launch item. When lastSerialId is non-empty, they are written
     * over the first episode before a history resume.
     */
    private String lastSerialId = "";
    private String lastSerialName = "";
    private String lastSerialOrder = "";
    private String lastSerialPrice = "";
    private String lastSerialScore = "";
    /**
     * Main-thread handler for the control-bar hide timer, the trial cut-off and the delayed
     * gesture-dialog hide.
     */
    Handler uiHandler = new Handler();

    // Warns once about downloading over a non-wifi network when the download tip switch is on
    private View.OnClickListener mDownloadClickListener = new View.OnClickListener() {
        // Shows the non-Wi-Fi warning only when the download tip switch reads "1" and wifiTip is
        // still true. It starts no download itself.
        @Override
        public void onClick(View v) {
            String getInternaldata = DataStore.getInternalData(getActivity(),
                    DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
            if ("1".equals(getInternaldata) && wifiTip) {
                new TelephonyMgr();
                NetworkInfo info = TelephonyMgr.getActiveNetworkInfo(getActivity());
                // The warning dialog appears for any active network that is not Wi-Fi.
                if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                    DialogManager.showAlertDialog(getActivity(),
                            ResourcesUtil.getString("generic_dialog_title_tips"),
                            ResourcesUtil.getString("network_type_download_tip"),
                            new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),
                                    ResourcesUtil.getString("network_type_download_tip_no")},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing the first button clears wifiTip, so this fragment
                                    // instance stops warning. Any other choice leaves the warning
                                    // on for the next click.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        wifiTip = false;
                                    }
                                }
                            }, true, false);
                }
            }
        }
    };

    /**
     * Shared by every episode download started from the popup. Each event only logs, except
     * onFinish, which redraws the popup so a finished episode loses its tap and shows its mark.
     */
    private MyDownloadListener mVideoDownloadListener = new MyDownloadListener(this
            .getClass().getName()) {
        @Override
        public void onRunning() {
            OpenUtil.log(TAG, "MyDownloadListeneronRunning----------");
        }

        @Override
        public void onPending() {
            OpenUtil.log(TAG, "MyDownloadListeneronPending----------");
        }

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
            OpenUtil.log(TAG, "MyDownloadListeneronProgress----------");
        }

        @Override
        public void onStop() {
            OpenUtil.log(TAG, "MyDownloadListeneronStop----------");
        }

        @Override
        public void onError(int errorType) {
            OpenUtil.log(TAG, "MyDownloadListeneronError----------");
        }

        @Override
        public void onFinish(String dlDestination) {
            mVideoDowanloadAdapter.notifyDataSetChanged();
            OpenUtil.log(TAG, "MyDownloadListeneronFinish----------");
        }
    };

    // Opens the download manager screen
    private View.OnClickListener onDownloadClick = new View.OnClickListener() {
        // Opens GenericActivity on the download manager page, with its search, share and download
        // buttons turned off.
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

    /**
     * Toggle for both play buttons. While playing, it records the position and pauses. Otherwise,
     * after the network and authentication checks, it plays the current episode, or fetches its
     * URL first when it has none. Nothing happens while mPlayer is null.
     */
    View.OnClickListener mPlayButtonListener = new View.OnClickListener() {


        @Override
        public void onClick(View view) {

            if (!TelephonyMgr
                    .isNetworkConnected(getActivity())) {
                ToastManager.showShort(getActivity(), "世上最遥远的距离就是没有网!");

                return;
            }
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    // Recorded before pausing, so the polling task keeps showing this position and
                    // playVideo resumes from it.
                    mPositionWhenPaused = mPlayer.getCurrentPosition();
                    pause();
                } else {
                    if (OrderHelper.checkAuthentication(getActivity())) {
                        if (mVideoSerial == null) {
                            ToastManager.showShort(getActivity(), "下载链接获取失败");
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

        // Posted by closeControlBar 10 s after the last control activity. It hides the top bar,
        // the control bar, the trial tip and the download entry.
        @Override
        public void run() {
            mVideoTopView.setVisibility(View.INVISIBLE);
            view_video_controll.setVisibility(View.INVISIBLE);
            mVideoFreeTv.setVisibility(View.GONE);
            mVideoDownloadLayout.setVisibility(View.GONE);
        }

    };

    /**
     * The polling task posts this every 500 ms once the position passes 300000 ms on urlType "2",
     * and mSixMinutes lets the body run only once. It pauses playback. A logged-in user then gets
     * the order flow chosen by isPkg, anyone else the login prompt. The play button stays
     * unclickable until a successful single order enables it again.
     */
    Runnable mVideoFree = new Runnable() {

        @Override
        public void run() {

            if ("2".equals(urlType) && mSixMinutes) {// 试看
                pause();
                if (LoginRegisterUtil.hasLogin()) {
                    mVideoFreeBtn.setVisibility(View.VISIBLE);
                    mVideoFreeTv.setVisibility(View.GONE);
                    if ("1".equals(isPkg)) {
                        loadCheckSubscribe();
                    } else {
                        ShowOrderDiolag();
                    }
                } else {
                    LoginRegisterUtil.checkLoginFreeLook(getActivity());
                    mVideoFreeTv.setVisibility(View.VISIBLE);
                }

                mSixMinutes = false;
                mBtnPlayVideo.setClickable(false);
            }
        }
    };

    // Landscape touch handling: a tap toggles the control bars, a horizontal swipe seeks,
    // a vertical swipe on the left adjusts brightness and on the right adjusts volume.
    private View.OnTouchListener landTouchListener = new View.OnTouchListener() {
        // Once a touch leaves the 30-px dead zone it is classified. Horizontal travel seeks;
        // otherwise a drag on the left two-fifths sets brightness and on the right two-fifths sets
        // volume. A touch that makes no gesture toggles the bars.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                // Clearing both gesture flags makes every touch start unclassified.
                case MotionEvent.ACTION_DOWN: {
                    VideoDetailFragment.this.mLastMotionX = x;
                    VideoDetailFragment.this.mLastMotionY = y;
                    VideoDetailFragment.this.startX = (int) x;
                    VideoDetailFragment.this.startY = (int) y;
                    VideoDetailFragment.this.mIsSeekGesture = false;
                    VideoDetailFragment.this.mIsAjustVolumOrBright = false;
                    break;
                }
                // After a gesture, the gesture dialog hides 500 ms later. After a plain tap the
                // bars toggle, and showing them arms the 10 s auto-hide. closeVideoGesture runs on
                // every release, so the hint is stored as seen.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    VideoDetailFragment.this.closeVideoGesture();
                    if (!VideoDetailFragment.this.mIsSeekGesture && !VideoDetailFragment.this.mIsAjustVolumOrBright) {
                        VideoDetailFragment.this.mLastMotionX = 0.0F;
                        VideoDetailFragment.this.mLastMotionY = 0.0F;
                        VideoDetailFragment.this.startX = 0;
                        if (VideoDetailFragment.this.view_video_controll.getVisibility() == View.VISIBLE) {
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
                    float deltaX = x - VideoDetailFragment.this.mLastMotionX;
                    float deltaY = y - VideoDetailFragment.this.mLastMotionY;
                    float absDeltaX = Math.abs(deltaX);
                    Math.abs(deltaY);
                    // ignore small movements
                    if (Math.abs(VideoDetailFragment.this.startY - y) < 30.0F
                            && Math.abs(VideoDetailFragment.this.startX - x) < 30.0F) {
                        break;
                    }
                    // In landscape (width > height), horizontal travel must exceed twice the
                    // vertical to count as a seek; in portrait it only has to exceed it. Landscape
                    // example: 100 px across and 40 down gives 80 < 100, a seek. 100 across and 60
                    // down gives 120, not a seek, so x then picks brightness or volume.
                    boolean isSeek;
                    if (VideoDetailFragment.this.getActivity().getWindowManager().getDefaultDisplay().getWidth()
                            > VideoDetailFragment.this.getActivity().getWindowManager().getDefaultDisplay()
                            .getHeight()) {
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
                    // Once brightness or volume has moved in this touch, horizontal travel no
                    // longer seeks. On urlType "2" a horizontal drag does nothing at all, because
                    // the brightness and volume branches belong to the outer test.
                    if (isSeek && !VideoDetailFragment.this.mIsAjustVolumOrBright) {
                        if (!"2".equals(VideoDetailFragment.this.urlType)) {
                            VideoDetailFragment.this.mIsSeekGesture = true;
                            int current = 0;
                            String seekDirection = "";
                            // forward and backward seek by this move's delta scaled to the full
                            // duration. A zero delta seeks nothing and shows no dialog.
                            if (deltaX > 0.0F) {
                                seekDirection = "forward";
                                current = VideoDetailFragment.this.forward(absDeltaX);
                            } else if (deltaX < 0.0F) {
                                seekDirection = "rewind";
                                current = VideoDetailFragment.this.backward(absDeltaX);
                            }
                            // The clamp only changes the time shown; backward has already passed
                            // the unclamped, possibly negative, position to seekTo.
                            if (current < 0) {
                                current = 0;
                            }
                            if (!"2".equals(VideoDetailFragment.this.urlType)) {
                                if ("forward".equals(seekDirection)) {
                                    VideoDetailFragment.this.showVideoGestureDialog(VideoDetailFragment.this.getActivity(),
                                            "3",
                                            StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(current))));
                                } else if ("rewind".equals(seekDirection)) {
                                    VideoDetailFragment.this.showVideoGestureDialog(VideoDetailFragment.this.getActivity(),
                                            "2",
                                            StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(current))));
                                }
                            }
                        }
                    } else if (x < VideoDetailFragment.this.getActivity().getWindowManager().getDefaultDisplay()
                            .getWidth() * 2 / 5) {
                        OpenUtil.log("VideoApp-VideoDetailFragment", "adjustBrightnessBasedOnYDisplacement");
                        // The displacement is the total since touch-down, so each move event
                        // applies another step sized by the whole drag so far.
                        VideoDetailFragment.this.adjustBrightnessBasedOnYDisplacement(y
                                - VideoDetailFragment.this.startY);
                        VideoDetailFragment.this.mIsAjustVolumOrBright = true;
                    } else if (x > VideoDetailFragment.this.getActivity().getWindowManager().getDefaultDisplay()
                            .getWidth() * 3 / 5) {
                        OpenUtil.log("VideoApp-VideoDetailFragment", "adjustVolumeBasedOnYDisplacement");
                        VideoDetailFragment.this.adjustVolumeBasedOnYDisplacement(y
                                - VideoDetailFragment.this.startY);
                        VideoDetailFragment.this.mIsAjustVolumOrBright = true;
                    }
                    // Kept for the next move's delta.
                    VideoDetailFragment.this.mLastMotionX = x;
                    VideoDetailFragment.this.mLastMotionY = y;
                    break;
                }
                default:
                    break;
            }
            // Returning true for every event keeps the move and up events of the touch coming to
            // this view.
            return true;
        }
    };

    // Portrait touch handling: a touch toggles the control bars
    private View.OnTouchListener portraitTouchListener = new View.OnTouchListener() {
        // A touch-down toggles the bars and arms the hide timer. Unlike the landscape handler, it
        // leaves the download entry alone.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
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
    
    /**
     * Keeps the screen on for the host window. Background music is paused when NetMusicAgent has a
     * current track in the PLAY state.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadManager = DownloadManager.Default(getActivity());
		mDAOHelper = DAOHelper.Default(getActivity());
		mPowerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(!mPowerManager.isScreenOn()) {
			pause();
		}
		//播放音乐视频，先暂停音乐
		mNetMusicAgent = NetMusicAgent.getInstance(getActivity());
		if(mNetMusicAgent != null && mNetMusicAgent.getCurrentMusic() != null) {
			if(mNetMusicAgent != null && mNetMusicAgent.getCurrentPlayState() == PlayState.PLAY){
				mNetMusicAgent.pause();
			}
		}
	}
    /**
     * Reads the launch item, shows a loading view in wrapper and starts the detail load; wholeView
     * replaces the loading view only in the loader's success callback. initPlayer runs before
     * initView because the surface callback registered there attaches the display to mPlayer.
     * mVideoSerial is still null at this point, so the player is created without a URL.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	((GenericActivity)getActivity()).showTitleBar(false);
        Action action = (Action) getSerializable();
        mVideoRecommendViewControl = new VideoRecommendViewControl(getActivity());
        DataFieldUtil.Item item = (DataFieldUtil.Item) action.getData();
        mItem = item;
        contentId = item.getValue("contentid");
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
        OpenUtil.log("VideoApp-VideoDetailFragment", "ExtraPackageInfo"+packageId+"+++"+contentId);
        if(item.getValue("playTime") != null && !TextUtils.isEmpty(item.getValue("playTime"))) {
            // A non-numeric "playTime" throws NumberFormatException here.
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
        wrapper = new RelativeLayout(getActivity());
        wrapper.setGravity(Gravity.CENTER);
        wrapper.addView(createLoadingView());
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_video_detail"), null);
        initPlayer();
        initView();
        loadData(pageIndex);
        // Paired with the unregister in onDestroyView. It delivers NetworkChangeEvent to
        // onEventMainThread.
        EventBus.getDefault().register(this);
        return wrapper;
    }

    @Override
    public void onPause() {
        // The position is kept in mPositionWhenPaused. Nothing restarts playback on resume; the
        // user presses play again.
        if (mPlayer != null) {
            mPositionWhenPaused = mPlayer.getCurrentPosition();
            pause();
        }
        super.onPause();
    }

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
		// In landscape, where the horizontal bar is visible, back only returns to portrait. In
		// portrait it pauses and finishes the activity.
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
				if (mVideoInfo != null) {
					// The "30" type string is the same one passed to UrlDetailLoader, history and
					// the collection request.
					String shareText = Share.createShareText(contentId,
							packageId, "30");
					MyShare mShare = new MyShare(getActivity(),
							mVideoInfo.getTitle(), "", "", shareText, "video");
					mShare.show(v);

				} else {
					ToastManager.showShort(getActivity(), "视频信息获取失败，请稍后再试");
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

		// 16:9 box: the height is width * 9 / 16 in integer math, so 1080 px wide gives 607 px.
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
		// Each bar gets its own listener instance from getSeekbarChangeListener.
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
		// The download entry needs a login before the popup opens.
		mVideoDownloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
		// isSave "1" asks for removal with an empty service type; "2" asks to add with "30". The
		// icon and the flag change only in changeCollectionState's success callback.
		mCollection_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LoginRegisterUtil.hasLogin()) {
					LoginRegisterUtil.checkLogin(getActivity());
				} else {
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
		SurfaceHolder holder = mSurfaceView.getHolder();
		// Registering here makes surfaceCreated attach mPlayer to the surface.
		holder.addCallback(this);
		// The landscape handler is used in both orientations, and onConfigurationChanged sets it
		// again on each rotation.
		mSurfaceView.setOnTouchListener(landTouchListener);
		setListener();
		// Both calls read the same stored gesture flag, so until the first gesture the hint shows
		// and the bars start hidden.
		showGesture();
		showControlView();
	}

	/**
	 * With the stored gesture flag false (no gesture made yet), the bars start hidden. After
	 * closeVideoGesture has stored true, they start visible.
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
		// The label is first set from the stored task, because the click handler below reads that
		// label as the state.
		refreshDownloadStatus();

		mDownloadZoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String btnString = ((Button) v).getText().toString();
				// "下载", "重试" and "继续" all start a request under the same fixed download id. With
				// the tip switch on, Wi-Fi starts it at once and any other network, or none, asks
				// first. With the switch off it starts at once. wifiTip plays no part here.
				if ("下载".equals(btnString) || "重试".equals(btnString)
						|| "继续".equals(btnString)) {
					String data = DataStore.getInternalData(getActivity(),
							DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
					if ("1".equals(data)) {
						TelephonyMgr mTelephonyMgr = new TelephonyMgr();
						NetworkInfo ni = mTelephonyMgr
								.getActiveNetworkInfo(getActivity());
						if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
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

	private void refreshDownloadStatus() {
		// Restores the zone button from the stored task. Installed (by task or by package check)
		// shows "打开" and paused shows "继续". Running re-attaches the listener so later events keep
		// updating the label, and success stores the path and shows "安装". With no stored task the
		// layout's label stays.
		DownloadTaskInfo dlTaskInfo = DAOHelper.Default(getActivity())
				.queryDownloadTaskByDownloadId("miguzone");
		if (dlTaskInfo != null) {
			if (dlTaskInfo.isInstalled()
					|| PackagerManager.isPackageInstalled(getActivity(),
							"cn.migu.miguhui")) {
				mDownloadZoneBtn.setText("打开");
			} else if (dlTaskInfo.isPause()) {
				// 暂停
				mDownloadZoneBtn.setText("继续");
			} else if (dlTaskInfo.isRunning()) {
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
		// Strips a prefix ending in ">>" when the URL splits into exactly two parts: "a>>b"
		// becomes "b", while "a>>b>>c" stays whole. With no episode yet, the player and its
		// decoder type are created for a null URL.
		String url = null;
		if (mVideoSerial != null) {
			String[] arrayUrl = mVideoSerial.getSerialUrl().split(">>");
			if (arrayUrl.length == 2) {
				mVideoSerial.setSerialUrl(arrayUrl[1]);
			}
			url = mVideoSerial.getSerialUrl();
		}
		int type = MediaFactory.getAdapterDecoder(getActivity(), url);
		mPlayer = MediaFactory.create(getActivity(), type, url);
		OpenUtil.log("MiguYuLe-VideoDetailFragment", "initPlayer" + type + "--"
				+ url);
		// initVideo replaces this completion listener the first time it runs.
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
				isPlaying = false;
				mLoadingView.setVisibility(View.GONE);
				LogManager.logE(VideoDetailFragment.class, "video play error");
				// 错误码 100 时释放并重新创建播放器
				if (what == 100) {
					// The recursive initPlayer gives the new player the same listeners. Its
					// display is set here only while the surface is valid; otherwise
					// surfaceCreated sets it later.
					mPlayer.release();
					initPlayer();
					if (mSurfaceView.getHolder().getSurface().isValid()) {
						mPlayer.setDisplay(mSurfaceView);
					}
				}
				return false;
			}
		});

		mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
	}


    /**
     * Adds one page and one indicator dot per non-empty list, in the order video, game, music,
     * read, so page i and dot i always match. Only the first dot gets side margins. Nothing is
     * built when isRecommendEmpty() is true.
     */
    private void initRecommend(VideoInfo videoinfo){

        if (!videoinfo.isRecommendEmpty()) {
            final LinearLayout mRecommendViewGroup = (LinearLayout) wholeView
                    .findViewById(ResourcesUtil
                            .getId("layout_video_related_recommendation"));
            MyViewPager mFlipLayout = (MyViewPager) wholeView
                    .findViewById(ResourcesUtil
                            .getId("viewpager_detail_recommend"));
            RadioGroup mRadioGroup = (RadioGroup) wholeView
                    .findViewById(ResourcesUtil
                            .getId("video_recommendation_spot"));
            RadioGroup.LayoutParams tvParam = null;

            final List<View> viewContainter = new ArrayList<View>();

            if (videoinfo.getVideoList().size() > 0) {
                RadioButton mRadioButton = new RadioButton(getActivity());
                mRadioButton.setButtonDrawable(android.R.color.transparent);
                mRadioButton.setBackgroundResource(ResourcesUtil
                        .getDrawableId("video_radio_button_selector"));
                tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(
                        getActivity(), 8), UIUtil.dip2px(getActivity(), 8));
                tvParam.setMargins(UIUtil.dip2px(getActivity(), 4), 0,
                        UIUtil.dip2px(getActivity(), 4), 0);
                mRadioGroup.addView(mRadioButton, tvParam);
                viewContainter.add(mVideoRecommendViewControl
                        .getVideoRecommendView(videoinfo.getVideoList()));
            }

            if (videoinfo.getGameList().size() > 0) {
                RadioButton mRadioButton = new RadioButton(getActivity());
                mRadioButton.setButtonDrawable(android.R.color.transparent);
                mRadioButton.setBackgroundResource(ResourcesUtil
                        .getDrawableId("video_radio_button_selector"));
                tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(
                        getActivity(), 8), UIUtil.dip2px(getActivity(), 8));
                mRadioGroup.addView(mRadioButton, tvParam);
                viewContainter.add(LayoutInflater.from(getActivity()).inflate(ResourcesUtil
                        .getLayout("layout_video_summary"), null));
            }

            if (videoinfo.getMusicList().size() > 0) {
                RadioButton mRadioButton = new RadioButton(getActivity());
                mRadioButton.setButtonDrawable(android.R.color.transparent);
                mRadioButton.setBackgroundResource(ResourcesUtil
                        .getDrawableId("video_radio_button_selector"));
                tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(
                        getActivity(), 8), UIUtil.dip2px(getActivity(), 8));
                mRadioGroup.addView(mRadioButton, tvParam);
                viewContainter.add(LayoutInflater.from(getActivity()).inflate(ResourcesUtil
                        .getLayout("layout_video_summary"), null));
            }

            if (videoinfo.getReadList().size() > 0) {
                RadioButton mRadioButton = new RadioButton(getActivity());
                mRadioButton.setButtonDrawable(android.R.color.transparent);
                mRadioButton.setBackgroundResource(ResourcesUtil
                        .getDrawableId("video_radio_button_selector"));
                tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(
                        getActivity(), 8), UIUtil.dip2px(getActivity(), 8));
                mRadioGroup.addView(mRadioButton, tvParam);
                viewContainter.add(LayoutInflater.from(getActivity()).inflate(ResourcesUtil
                        .getLayout("layout_video_summary"), null));
            }

            // Serves the prebuilt views. isViewFromObject compares by identity because
            // instantiateItem returns the view itself.
            mFlipLayout.setAdapter(new PagerAdapter() {

                @Override
                public int getCount() {
                    return viewContainter.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    ((ViewPager) container).removeView(viewContainter.get(position));
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ((ViewPager) container).addView(viewContainter.get(position));
                    return viewContainter.get(position);
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                @Override
                public int getItemPosition(Object object) {

                    return super.getItemPosition(object);

                }
            });

            final RadioGroup group = mRadioGroup;
            final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    if (group.getChildCount() > 0) {
                        RadioButton radioButton = (RadioButton) group
                                .getChildAt(i);
                        radioButton.setChecked(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            };

            mFlipLayout.setOnPageChangeListener(listener);
            // The listener is called directly for page 0 so the first dot starts checked, since
            // setting the listener does not report the initial page.
            if (viewContainter.size() > 0) {
                listener.onPageSelected(0);
            }
        }
    }

    //从视频接口获取
    private void loadData(int t) {
        // Loads the details under loader id t: 0 from onCreateView, or 1 from onRefresh after that
        // id is destroyed, so a refresh never reuses a kept result. The static package id is
        // written first, as on every request path here.
        ExtraPackageInfo.packageId = this.packageId;
        OpenUtil.log("MiguYuLe-VideoDetailFragment", "ExtraPackageInfo" + this.packageId +"--"+ExtraPackageInfo.packageId);
        LoaderManager manager = getLoaderManager();
        manager.initLoader(t, null,  new BaseLoaderCallbacks<VideoInfo>() {

            @Override
            public Loader<LoaderResult<VideoInfo>> onCreateLoader(int arg0, Bundle arg1) {
                ExtraPackageInfo.packageId = packageId;
                return new VideoDetailLoader(getActivity(), pageIndex, contentId);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<VideoInfo>> loader, Exception e, boolean arg2) {
                // Every failure finishes the activity. When the exception is a jump that asks for
                // it, a web page with the returned URL is opened first.
                dismisProgressDialog();
                //加载器要求跳转时，打开返回的网页
                if(e != null && e instanceof VideoDetailLoader.Jump2MiguQuLoadException){
                    VideoDetailLoader.Jump2MiguQuLoadException urlLoadException = (VideoDetailLoader.Jump2MiguQuLoadException)e;
                    if(urlLoadException.jumpToMiguQu()){
                        jumpAspirecnUrl = urlLoadException.getJumpAspirecnUrl();

                        Action action = new Action();
                        pushItem = new DataFieldUtil.Item();

                        pushItem.put("url",jumpAspirecnUrl);
                        pushItem.put("localAction", "{showtitle:1}");

                        action.setType("custom_web_content");
                        action.setData(pushItem);

                        FragmentFactory.startFragment(getActivity(),action,"");
                    }
                }
                getActivity().finish();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<VideoInfo>> loader, VideoInfo video,
                                         boolean arg2) {
                // A null result counts as failure, which finishes the activity.
                if (video == null) {
                    onLoadFailure(loader,null,arg2);
                    return;
                }
                mVideoInfo = video;

                mVideoType = video.getVideoType();
                serialList = video.getSerialList();

                mMemberLevel = video.getLevel();
                mMemberStatus = video.getStatus();
                mMemberPkgId = video.getUserPkgId();
                mMemberPkgName = video.getUserPkgName();

                mUserPackageInfo = new MemberPackageInfo();
                mUserPackageInfo.setPackageLevel(mMemberLevel);
                mUserPackageInfo.setPackageStatus(mMemberStatus);
                mUserPackageInfo.setPackageId(mMemberPkgId);
                mUserPackageInfo.setPackageName(mMemberPkgName);

                isSubscribed = video.getIsSubscribe();
                cpId = video.getCpId();

                isSave = video.getIsSave();

                // The user's own package id replaces the shared static unless the member status is
                // "2".
                if((mMemberPkgId != null) && !TextUtils.isEmpty(mMemberPkgId)){
                    if (!("2").equals(mMemberStatus)) {
                        ExtraPackageInfo.packageId = mMemberPkgId;
                    }
                }

                // Member bar rules: hidden with no packageId; for a logged-in user also hidden
                // when subscribed is "true"; otherwise shown.
                if (LoginRegisterUtil.hasLogin()) {
                    if (TextUtils.isEmpty(packageId)) {
                        mMemberLayout.setVisibility(View.GONE);
                    }else if (("true").equals(isSubscribed)) {
                        mMemberLayout.setVisibility(View.GONE);
                    }else{
                        mMemberLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    if (TextUtils.isEmpty(packageId)) {
                        mMemberLayout.setVisibility(View.GONE);
                    }
                    else {
                        mMemberLayout.setVisibility(View.VISIBLE);
                    }
                }

                OpenUtil.log("MiguYuLe-VideoDetailFragment", "onRefresh"+ mVideoInfo.getSerialList().size() + "------" + mMemberLevel+"---"+mMemberStatus);

                // 将播放列表中所有的分集初始化为非选中状态
                isChecked.clear();
                for (int i = 0; i < serialList.size(); i++) {
                    isChecked.add(i, false);
                }
                // The first episode becomes current. An empty list keeps whatever was current
                // before, which is null on the first load.
                if(video.getSerialList().size() > 0){
                    mVideoSerial = video.getSerialList().get(0);
                }


                if(("1").equals(isSave)){
                    mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected"));
                }else if(("2").equals(isSave)){
                    mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected"));
                }

                // The views are filled before wholeView is swapped in for the loading view.
                initVideoContent();
                wholeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                wrapper.removeAllViews();
                wrapper.addView(wholeView);
                wrapper.setGravity(Gravity.LEFT | Gravity.TOP);
                dismisProgressDialog();

                ((GenericActivity)getActivity()).setTitleBarText(mVideoInfo.getTitle());

                // For a history resume, the saved episode's fields are written over the first
                // episode object itself and its URL is cleared. playHistoryVideo then goes through
                // checkVideoUrl, and loadUrl fetches the saved episode's address.
                if (isFromHistory){
                    if(lastSerialId != null && !TextUtils.isEmpty(lastSerialId)) {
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
        }) ;

    }

    private void playHistoryVideo(){
        // Same steps as mPlayButtonListener, run once without a tap. After a history restore the
        // URL is empty, so it ends in loadUrl.
        if (!TelephonyMgr.isNetworkConnected(getActivity())) {
            ToastManager.showShort(getActivity(),
                    "世上最遥远的距离就是没有网!");
        }else if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPositionWhenPaused = mPlayer.getCurrentPosition();
                pause();
            } else {
                if (!OrderHelper.checkAuthentication(getActivity())){
                    return;
                }
                if (mVideoSerial == null) {

                    ToastManager.showShort(getActivity(), "下载链接获取失败");

                } else {
                    boolean urlAvailable = checkVideoUrl(mVideoSerial);
                    if (urlAvailable) {
                        playVideo();
                    }

                }

            }

        }
    }

    //重新加载之后的视频播放列表内容
    private void loadOtherData(int t){
        // Restarts the detail loader and only rebuilds the episode section. isChecked and the
        // member and collection state stay as they were.
        showProgressDialog();
        ExtraPackageInfo.packageId = this.packageId;
        LoaderManager manager = getLoaderManager();
        manager.restartLoader(t, null, new BaseLoaderCallbacks<VideoInfo>() {


            @Override
            public Loader<LoaderResult<VideoInfo>> onCreateLoader(int arg0, Bundle arg1) {
                return new VideoDetailLoader(getActivity(), pageIndex, contentId);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<VideoInfo>> loader, Exception arg1, boolean arg2) {
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<VideoInfo>> loader, VideoInfo video,
                                         boolean arg2) {
                if (video == null) {
                    onLoadFailure(loader,null,arg2);
                    return;
                }
                mVideoInfo = video;

                mVideoType = video.getVideoType();
                serialList = video.getSerialList();

                if(video.getSerialList().size() > 0){
                    initSerialView();
                }

                dismisProgressDialog();

            }
        });
    }

    @Override
    public void onResume() {
        // Puts this screen's package id back in the shared static, which other screens may have
        // changed. It also closes the floating music window and dialog; onDestroyView shows the
        // window again.
        ExtraPackageInfo.packageId = this.packageId;
        OpenUtil.log("MiguYuLe-VideoDetailFragment", "baseactivityvideoonResume");

        MusicWindowManager.closeWindowManager();
        MusicWindowDialog.closeDialog();
        super.onResume();
    }

    //初始化视频详情内容
    private void initVideoContent() {
        video_title.setText(""+mVideoInfo.getTitle());
        initDescView();
        initSerialView();

        // The recommendation pages are built after the description and episode views; the game,
        // music and read pages are each a new copy of layout_video_summary.
        initScreenshot(mVideoInfo);

        initRecommend(mVideoInfo);

        initComeFrom(mVideoInfo);
    }

    private void initComeFrom(VideoInfo mVideoInfo) {
        // Shows the same resource logo for every video.
        ImageView video_come_from_logo = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_come_from_logo"));
        Drawable drawable = ResourcesUtil.getDrawable("video_come_from_logo");
        video_come_from_logo.setBackgroundDrawable(drawable);
    }

	public void loadUrl(final VideoSerial videoSerial) {
		// Fetches one episode's play address. urltype "1" plays the first URL of the list, and an
		// empty list counts as failure. "2" plays the preview URL, and any other type stores an
		// empty URL. On success the URL stays on the episode, so later plays skip the fetch.
		ExtraPackageInfo.packageId = packageId;
		// Integer.MAX_VALUE is this loader's own id; the other loaders use ids of their own. Restarting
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
						if (data == null) {
							onLoadFailure(loader, null,
									isSameDataFromOnLoadFailure);
						} else {
							// A positive count from getDrowChange opens MiguDayDialog with the day
							// URL. A non-numeric value throws NumberFormatException.
							if (!TextUtils.isEmpty(data.getDrowChange())
									&& !TextUtils.isEmpty(data.getDayUrl())) {
								int playLeft = Integer.parseInt(data
										.getDrowChange());
								if (playLeft > 0) {
									MiguDayDialog dialog = new MiguDayDialog(
											getActivity(), data.getDayUrl());
									dialog.create();
								}
							}

							urlType = data.getUrltype();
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
							// isFirst was set by checkVideoUrl or checkVideoUrlItem, so playVideo
							// prepares the new source instead of seeking. isSessionClicke makes
							// the old stream stop once first.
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
					}

					// Failure routing. A login need opens the login prompt. A per-item order need
					// records the order options and plays the preview URL. A package order need
					// records the package fields, then plays the preview or, when there is none,
					// opens the package dialog. Anything else shows the failure toast.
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

								// With more than one order option, transId and the prices keep
								// their old values.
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
								// Fields for the preview that follows: tid and isPkg steer the
								// later order prompt, and urlType decides whether seeking is
								// locked.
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
								// An empty preview URL goes straight to the package dialog, and
								// nothing plays.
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
						ToastManager.showShort(getActivity(), ResourcesUtil
								.getRString("toast_message_fail"));
					}

				});
	}

	private void loadDownloadUrl(final VideoSerial mVideoSerialInfo) {
		// Fetches a download URL for one episode under its own loader id. A restart drops an
		// unfinished earlier request, so two quick picks can leave only the second one's request
		// in the map. Only a login failure is handled: the user is prompted and every episode is
		// unchecked.
		ExtraPackageInfo.packageId = packageId;
		getLoaderManager().restartLoader(Integer.MAX_VALUE - 1, null,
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
							mVideoDownloadUrl = data.getListUrl().get(0);
							OpenUtil.log("VideoPortal-VideoDetailFragment", "mVideoDownloadUrl"
									+ mVideoDownloadUrl);
						} else {
							mVideoDownloadUrl = "";
							OpenUtil.log("VideoPortal-VideoDetailFragment",
									"loadDownloadUrl   onLoadSuccess  urlDetailInfo is null");
						}

						// When no URL came back, an empty URL goes into the request.
						mVideoDownLoadUrlList = getRequest(mVideoSerialInfo,
								mVideoDownloadUrl);
						OpenUtil.log("VideoPortal-VideoDetailFragment", "ls" + mVideoDownLoadUrlList.size()
								+ "==");

					}

				});
	}

	/**
	 * Builds the download request for one episode, keyed by its serial id so a second pick
	 * replaces the first, with the video's cover as icon. It returns lsRequest itself.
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

	/**
	 * Warning gate before a download URL fetch. It asks only when the tip switch is "1", wifiTip
	 * is true and the network is missing or not Wi-Fi. Accepting fetches and clears wifiTip;
	 * declining leaves the episode checked with no request added.
	 */
	public void VideoDownItemListener(final VideoSerial mVideoSerial) {
		String SwitchType = DataStore.getInternalData(getActivity(),
				DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
		if ("1".equals(SwitchType) && wifiTip) {
			TelephonyMgr mTelephonyMgr = new TelephonyMgr();
			NetworkInfo netInfo = TelephonyMgr
					.getActiveNetworkInfo(getActivity());

			if (netInfo == null || netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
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
		// Only the download manager gets the path. No DownloadPathEvent goes out: that event
		// stores the chosen download folder, and this is only its video subfolder.
		DownloadManager.Default(getActivity()).setStoragePath(
				mDownloadDir.getAbsolutePath()); // 设置文件下载路径

		String aaa = null;

		try {
			aaa = mDownloadDir.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		OpenUtil.log(
				"VideoPortal-VideoDetailFragment",
				"mDownloadDir" + mDownloadDir.getAbsolutePath() + "--"
						+ mDownloadDir.getPath() + "--" + aaa);

		// Without video details nothing is fetched; the call only logs.
		if (mVideoInfo == null) {
			OpenUtil.log("VideoPortal-VideoDetailFragment", "GameDetailsFragmentgameInfo is null");

		} else {
			showProgressDialog();
			loadDownloadUrl(mVideoSerial);
		}
	}

	public void initPopupWindow() {

		// Landscape size: two-thirds of the width at full height. Portrait size: full width, with
		// the height below the 16:9 player minus 50 px. On 1080 x 1920 that is 1920 - 1080 / 16 *
		// 9 - 50 = 1920 - 603 - 50 = 1267, since the division runs first.
		int heigth = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();

		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		final View popupWindowView = getActivity().getLayoutInflater()
				.inflate(ResourcesUtil.getLayout("video_download_pop"), null);

		if (mIsHorizontal) {
			mPopupWindow = new PopupWindow(popupWindowView, width * 2 / 3,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
		} else {
			mPopupWindow = new PopupWindow(popupWindowView,
					ViewGroup.LayoutParams.MATCH_PARENT, heigth - width / 16
							* 9 - 50, true);
		}

		// A background is set because a PopupWindow without one does not close on an outside touch
		// or the back key.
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

		// The button state is set before the grid exists, and each row's getView sets it again.
		PopDownloadListener();

		mdonwloadGridview = (MyGridView) popupWindowView
				.findViewById(ResourcesUtil.getId("video_download_session_grid"));
		// The adapter wraps the full serialList, so row positions match isChecked indices.
		mVideoDowanloadAdapter = new VideoDowanloadAdapter(serialList);
		mdonwloadGridview.setAdapter(mVideoDowanloadAdapter);
	}

	public void PopDownloadListener() {
		// Enables the confirm button when any episode is checked, and only then attaches the click
		// handler. The handler starts and logs every request in mVideoDownLoadUrlList. A lone
		// request with an empty URL, or one already in the task store, gets a toast instead. Three
		// requests with one empty URL give the partial-support toast; an empty map gives the
		// not-supported toast, because 0 equals its size.
		boolean isTrue = false;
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
							// With several requests, an empty URL is only counted, and that
							// request is still started.
							if ("".equals(req.rqUrl)
									|| TextUtils.isEmpty(req.rqUrl)) {
								noSupportUrl++;
								OpenUtil.log("VideoPortal-VideoDetailFragment", "VideoDownloadLoader"
										+ noSupportUrl);
							}
						}

						mDownloadManager.start(req, mVideoDownloadListener);
						sendDownloadLog();
					}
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
        // Fixed event codes for the download report, with contentId as its object.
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
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    private void showProgressDialog() {
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...",
                null, null, false, true);
    }
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }



    /**
     * 显示单点订购页面
     */
    private void ShowOrderDiolag() {
        // Forces portrait first, and only urlType "2" goes further: it pauses, records the
        // position and opens the single-order dialog. On success the returned URL becomes the
        // episode's, urlType turns "1" and play is enabled again. isFirst and mPreview then make
        // the restart prepare afresh and seek back to mPreviewPosition.
        if (mIsHorizontal) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if ("2".equals(urlType)) {
            if (mPlayer.isPlaying()) {
                pause();
            }
            mPreviewPosition=mPlayer.getCurrentPosition();
        	OpenUtil.log("MiguYuLe-VideoDetailFragment","mPreviewPosition1"+mPreviewPosition);
            SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(getActivity(),
                    mTransInfoList, tid, cpId);

            mSingleOrderDialog.create(getActivity(), 2, "30",
                    mVideoSerial.getSerialId(), "",
                    mVideoSerial.getSerialPrice(), mVideoSerial.getSerialName(), "", "", "",
                    new SingleOrderDialog.SingleBookCallback() {

                        @Override
                        public void onSingleBookResult(String[] result) {
                            String url = result[0];
                            mVideoSerial.setSerialUrl(url);
                        	OpenUtil.log("MiguYuLe-VideoDetailFragment","ShowOrderDiolag"+url+"---");
                            urlType = "1";
                            mBtnPlayVideo.setClickable(true);
                            isFirst = true;
                            mPreview=true;
                            mPositionWhenPaused = -1;
                            mPlayer.stop();
                            playVideo();
                        }
                    });

        }

    }

    /**
     * Fetches the order ids for packageId and opens the package dialog with one entry built from
     * them. When "isSubscribe" is "true" the transId is cleared, so that case ends in the "服务器异常"
     * toast, as does an empty tid. Failures show nothing.
     */
    private void getLoadTransId() {

        // Each loader of this fragment has an id of its own, so restarting one never replaces a
        // request of another kind that is still pending.
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 2, null,
                new BaseLoaderCallbacks<Map<String, String>>() {

                    @Override
                    public Loader<LoaderResult<Map<String, String>>> onCreateLoader(
                            int id, Bundle args) {

                        return new getTransIdLoader(getActivity(), packageId);
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<Map<String, String>>> loader,
                            Map<String, String> transIdInfo, boolean fromCache) {
                        if (transIdInfo == null) {
                            onLoadFailure(loader, null, fromCache);
                        } else {
                            mGetisSubscribed = transIdInfo.get("isSubscribe");
                            if(mGetisSubscribed.equals("true")){
                          	   mGetTransid ="";
                            }else{
                              mGetTransid = transIdInfo.get("transId");
                            }
                            mGetTid = transIdInfo.get("tid");
                            mCpId = transIdInfo.get("cpId");
                            if (TextUtils.isEmpty(mGetTransid) || TextUtils.isEmpty(mGetTid)) {
                                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                            } else {
                                mMemberInfoLs = new ArrayList<MemberPackageInfo>();
                                MemberPackageInfo memberPackageInfo = new MemberPackageInfo();
                                memberPackageInfo.setPackageId(packageId);
                                memberPackageInfo.setTid(mGetTid);
                                memberPackageInfo.setTransId(mGetTransid);
                                // Price and name come from the video details; the ids come from
                                // this response.
                                memberPackageInfo.setPackagePrice(mVideoInfo.getPackagePrice());
                                memberPackageInfo.setPackageName(
                                        mVideoInfo.getPackageName());
                                memberPackageInfo.setCpId(mCpId);
                                
                                mMemberInfoLs.add(memberPackageInfo);
                                if (mMemberInfoLs != null) {
                                    ShowPackageOrderDiolag(mMemberInfoLs);
                                }
                            }

                        }

                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<Map<String, String>>> loader,
                            Exception exception, boolean fromCache) {
                        if (exception != null
                                && exception instanceof DataloaderException) {
                            DataloaderException dlExc = (DataloaderException) exception;
                        }
                    }

                });

    }

    /**
     * 加载会员升级套餐信息
     */
    private void loadPackageInfo(final String level, final String status) {
        // Fetches upgrade packages for the given level and status and opens the package dialog. A
        // loader exception with a result code opens MemberDialogHelper's upgrade dialog for the
        // user's current package.
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 3, null,
                new BaseLoaderCallbacks<MemberUpInfo>() {

                    @Override
                    public Loader<LoaderResult<MemberUpInfo>> onCreateLoader(
                            int id, Bundle args) {

                        return new MemberUpLoader(getActivity(), level, status,
                                "2");
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<MemberUpInfo>> loader,
                            MemberUpInfo detailInfo, boolean fromCache) {
                        if (detailInfo == null) {
                            onLoadFailure(loader, null, fromCache);
                        } else {
                            mMemberInfoLs = new ArrayList<MemberPackageInfo>();
                            mMemberInfoLs = detailInfo.getMemberList();
                            if (mMemberInfoLs != null) {
                                ShowPackageOrderDiolag(mMemberInfoLs);
                            }

                        }

                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<MemberUpInfo>> loader,
                            Exception exception, boolean fromCache) {
                        if (exception != null
                                && exception instanceof DataloaderException) {
                            DataloaderException dataloaderException = (DataloaderException) exception;

                            if(!TextUtils.isEmpty(dataloaderException.getResultCode())){

                                showMemberException(dataloaderException.getResultCode());
                            }
                        }
                    }

                });

    }

    private void loadCheckSubscribe() {
        // Fetches the package list and opens the package dialog. A DataloaderException shows a
        // long toast; a null result or any other failure shows nothing.
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 4, null,
                new BaseLoaderCallbacks<CheckSubscribeInfo>() {

                    @Override
                    public Loader<LoaderResult<CheckSubscribeInfo>> onCreateLoader(
                            int id, Bundle args) {

                        return new CheckSubscribeLoader(getActivity());
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<CheckSubscribeInfo>> loader,
                            CheckSubscribeInfo detailInfo, boolean fromCache) {
                        if (detailInfo == null) {
                            onLoadFailure(loader, null, fromCache);
                        } else {
                            mMemberInfoLs = detailInfo.getMemberPackageInfoList();
                            ShowPackageOrderDiolag(mMemberInfoLs);

                        }

                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<CheckSubscribeInfo>> loader,
                            Exception exception, boolean fromCache) {
                        if (exception != null
                                && exception instanceof DataloaderException) {
                            Toast.makeText(getActivity(),ResourcesUtil.getString("package_state_undefind"), Toast.LENGTH_LONG).show();
                        }
                    }

                });

    }


    private void ShowPackageOrderDiolag(List<MemberPackageInfo> memberPackageInfoList) {
        // Logged-out users get the login prompt instead of the dialog.
        if(!LoginRegisterUtil.hasLogin()){
            LoginRegisterUtil.checkLogin(getActivity());
        }else{
            PackageOrderDialog mPackageOrderDialog = new PackageOrderDialog(getActivity(),"3");
            mPackageOrderDialog.create(memberPackageInfoList);
        }

    }

    private void showMemberException(String resultCode){
        MemberDialogHelper memberDialogHelper = new MemberDialogHelper(getActivity());
        memberDialogHelper.showUpGradeDialog(getActivity(),resultCode,mUserPackageInfo);
    }

    private SeekBar.OnSeekBarChangeListener getSeekbarChangeListener() {
        // A drag seeks only when it is released during playback. While paused the seek is dropped,
        // and the next progress tick moves the thumb back to the paused position. Touching either
        // bar restarts the 10 s hide timer.
        return new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.seekTo(progress, -1);
                    StringUtil
                            .formatLongToTimeStr(Long.parseLong(String
                                    .valueOf(progress)));
                    StringUtil
                            .formatLongToTimeStr(Long.parseLong(String
                                    .valueOf(mPlayer.getDuration())));
                }
                closeControlBar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                closeControlBar();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        };
    }


    private void setListener() {
        video_start.setOnClickListener(mPlayButtonListener);
        mBtnPlayVideo.setOnClickListener(mPlayButtonListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // Any rotation re-arms the 10 s hide timer.
        closeControlBar();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showGesture();
            mIsHorizontal = true;
            video_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mVideoShareHorizontal.setVisibility(View.VISIBLE);
            view_video_controll_vertical.setVisibility(View.GONE);
            view_video_controll_horizontal.setVisibility(View.VISIBLE);
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LogManager.logE(VideoDetailFragment.class, "ORIENTATION_LANDSCAPE");
            mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mSurfaceView.setLayoutParams(lp);
            
            RelativeLayout.LayoutParams mWatermarkParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_width_land")),getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_height_land")));
            // The watermark is pinned to the top right corner; the portrait branch repeats this
            // with its own dimensions.
            mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
            mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            mWatermarkParams.setMargins(0, getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_top_margin_land")), getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_right_margin_land")), 0);
            mWatermark.setLayoutParams(mWatermarkParams);

            mBtnZoomPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_narrow_selector"));
            mBtnZoomPortrait.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
            mSurfaceView.setOnTouchListener(landTouchListener);

        } else {
            showGesture();
            mIsHorizontal = false;
            video_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            view_video_controll_vertical.setVisibility(View.VISIBLE);
            view_video_controll_horizontal.setVisibility(View.GONE);
            mSurfaceView.setOnTouchListener(landTouchListener);
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(
                    mScreenWidth, mScreenWidth * 9 / 16));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth * 9 / 16);
            mSurfaceView.setLayoutParams(lp);
            RelativeLayout.LayoutParams mWatermarkParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_width_portrait")),getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_height_portrait")));
            mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
            mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            mWatermarkParams.setMargins(0, getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_top_margin_portrait")), getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_right_margin_portrait")), 0);
            mWatermark.setLayoutParams(mWatermarkParams);
            mBtnZoomPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_zoom_selector"));
            mBtnZoomPortrait.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            });


        }

    }

    private void showGesture() {
        if (mImgGesture != null) {
            if (!SharedPreferencesUtil.getVideoGesture(getActivity())) {
                mImgGesture.setVisibility(View.VISIBLE);
            } else {
                mImgGesture.setVisibility(View.GONE);
            }
        }
    }



    private void playVideo() {
        // Applies the non-Wi-Fi warning when the tip switch is "1" and wifiTip is true. That
        // dialog cannot be cancelled, and only its positive button plays. Every playing path calls
        // initVideo, then play with this priority: a non-zero history position, then a recorded
        // pause position, which is consumed, then the current position. Paused at 42000 ms gives
        // play(42000) and resets it to -1.
        EmagApplication application = (EmagApplication) getActivity()
                .getApplication();
        application.getOpenSettings().needWarningForTraffic();
        String func = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
        if ("1".equals(func) && wifiTip) {
            TelephonyMgr mTelephonyMgr = new TelephonyMgr();
            NetworkInfo mNetworkInfo = mTelephonyMgr
                    .getActiveNetworkInfo(getActivity());
            if (mNetworkInfo == null || mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                DialogManager.showAlertDialog(getActivity(),
                        ResourcesUtil.getString("generic_dialog_title_tips"),
                        ResourcesUtil.getString("network_type_download_tip"),
                        new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),
                                ResourcesUtil.getString("network_type_download_tip_no")},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        wifiTip = false;
                                        if (mPlayer != null) {
                                            initVideo(mVideoSerial);
                                            if (isFromHistory && lastPlayPosition != 0) {
                                                play(lastPlayPosition);
                                            } else {
                                                if (mPositionWhenPaused != -1) {
                                                    play(mPositionWhenPaused);
                                                    mPositionWhenPaused = -1;
                                                } else {
                                                    play(mPlayer.getCurrentPosition());
                                                }
                                            }
                                        }
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }, false, false);
            } else {
                if (mPlayer != null) {
                    initVideo(mVideoSerial);
                    if (isFromHistory && lastPlayPosition != 0) {
                        play(lastPlayPosition);
                    } else {
                        if (mPositionWhenPaused != -1) {
                            play(mPositionWhenPaused);
                            mPositionWhenPaused = -1;
                        } else {
                            play(mPlayer.getCurrentPosition());
                        }
                    }
                }
            }

        } else {
            if (mPlayer != null) {
                initVideo(mVideoSerial);
                if (isFromHistory && lastPlayPosition != 0) {
                    play(lastPlayPosition);
                } else {
                    if (mPositionWhenPaused != -1) {
                        play(mPositionWhenPaused);
                        mPositionWhenPaused = -1;
                    } else {
                        play(mPlayer.getCurrentPosition());
                    }
                }
            }
        }
    }

    private boolean checkVideoUrl(VideoSerial videoSerial) {
        // An empty URL starts loadUrl and returns false, so the caller does not play now;
        // loadUrl's success plays instead. A non-empty URL returns true.
        boolean flag = true;
        if (TextUtils.isEmpty(videoSerial.getSerialUrl())) {
            mPositionWhenPaused = -1;
            isFirst = true;
            isSessionClicke=true;
            // 需要重新获取播放地址
            showProgressDialog();
            loadUrl(videoSerial);
            flag = false;
        }
        return flag;
    }

    private boolean checkVideoUrlItem(VideoSerial videoSerial) {
        // The test is on the serial id, not the URL. Any episode with an id refetches its address
        // and returns false, so a caller's own play code runs only for a null episode or an empty
        // id.
        boolean flag = true;
        if (videoSerial != null && !TextUtils.isEmpty(videoSerial.getSerialId())) {
            mPositionWhenPaused = -1;
            isFirst = true;
            isSessionClicke=true;
            // 需要重新获取播放地址
            showProgressDialog();
            loadUrl(videoSerial);
            flag = false;
        }
        return flag;
    }

	private void initVideo(VideoSerial video) {
		// Sets the source and listeners for the current episode and restarts the polling task.
		// Playback itself starts in onPrepared after play() calls prepare(). A null episode keeps
		// the old source.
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
				// Both bars get the duration as max, so their progress values are milliseconds.
				mSeekBarPortrait.setMax(mp.getDuration());
				seek_bar_horizontal.setMax(mp.getDuration());
				String head = StringUtil.formatLongToTimeStr(Long
						.parseLong(String.valueOf(0)));
				String total = StringUtil.formatLongToTimeStr(Long
						.parseLong(String.valueOf(mp.getDuration())));

				playTime = String.valueOf(0);
				totalTime = String.valueOf(mp.getDuration());
				OpenUtil.log("MiguYuLe-VideoDetailFragment",
						"DownloadTaskInfoonPrepared");
				if (mPreview) {
					mp.seekTo(mPreviewPosition, -1);
					head = StringUtil.formatLongToTimeStr(Long
							.parseLong(String.valueOf(mPreviewPosition)));
					playTime = String.valueOf(mPreviewPosition);
					OpenUtil.log("MiguYuLe-VideoDetailFragment", "mPreviewPosition2" + mPreviewPosition + "--" + head);
					mPreview = false;
				}
				mTvProgress.setText(head);
				txt_time_right.setText(total);
				txt_time_horizontal.setText(head);
				txt_time_horizontal_right.setText(total);

				mSurfaceView.setBackgroundDrawable(null);
				mLoadingView.setVisibility(View.GONE);
				mWatermark.setVisibility(View.GONE);
				// The history position is applied once; the flag is cleared so later prepares
				// start at 0.
				if (isFromHistory) {
					mp.seekTo(lastPlayPosition, 1);
					isFromHistory = false;
				}
				mp.start();
				
				// urlType "1" hides the trial overlay. "2" shows it, and its text offers an order
				// to a logged-in user and a login to anyone else.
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
		// Replaces the completion listener set in initPlayer.
		mPlayer.setOnCompletionListener(new DmpPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(DmpPlayer dmpPlayer) {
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
		
		// The previous polling task is cancelled first, since both would write the same bars and
		// labels.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mTask = new OptionalExecutorTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					isPlaying = true;
					while (isPlaying) {
						// The loop ticks every 500 ms while isPlaying holds; that flag is set true
						// here and set false by the player's error listener and by onDestroyView.
						// While a pause position is recorded, it is published instead of the live
						// one.
						if (mPlayer.getDuration() > -1) {
							int current;
							if (mPositionWhenPaused != -1) {
								current = mPositionWhenPaused;
							} else {
								current = mPlayer.getCurrentPosition();
							}
							publishProgress(current);
							
							// 5 * 60 * 1000 is 300000 ms. Every tick past it posts mVideoFree,
							// which acts only the first time.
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
				if (values[0] instanceof Integer) {
					// Each published position is mirrored on both bars and all four time labels.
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
	private void play(int pos) {
		
		// The first call after a new source prepares and leaves the start to onPrepared; later
		// calls only seek, and only they use pos. Either way the pause icon and the loading view
		// show, and the hide timer is re-armed.
		if (isFirst) {
			mPlayer.prepare();
			isFirst = false;
			OpenUtil.log("MiguYuLe-VideoDetailFragment", "DownloadTaskInfo************");
		} else {
			mPlayer.seekTo(pos, 1);
		}
		mBtnPlayVideo.setBackgroundResource(ResourcesUtil
				.getDrawableId("video_detail_pause_selector"));
		mLoadingView.setVisibility(View.VISIBLE);

		video_start.setVisibility(View.GONE);
		closeVideoGesture();
		closeControlBar();
	}

	private void pause() {
		// Acts only while playing: the icon returns to play and the hide timer is re-armed.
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
		// Seeks back by the drag distance over the screen width, times the duration. On a 1080-px
		// screen, a 54-px move on a 3600000 ms video is 0.05 of it, 180000 ms. The returned
		// position can be negative.
		int c = mPlayer.getCurrentPosition();

		DisplayMetrics metrics = getActivity().getResources()
				.getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int realSeek = (int) (delataX / screenWidth * mPlayer.getDuration());

		c -= realSeek;
		mPlayer.seekTo(c, -1);
		return c;
	}

	private int forward(float delataX) {
		// Same scaling as backward, moving forward; the result is not capped at the duration.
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
		// Stores the gesture flag as seen on every call, so the hint and the hidden bars do not
		// come back on later opens.
		SharedPreferencesUtil.saveVideoGesture(getActivity(), true);
		if (mImgGesture.getVisibility() == View.VISIBLE) {
			mImgGesture.setVisibility(View.GONE);
		}
	}

	private void closeControlBar() {
		// Removing the pending run first means only the latest call counts: a tap at 0 s and a
		// seek at 8 s hide the bars at 18 s.
		uiHandler.removeCallbacks(mRunnable);
		uiHandler.postDelayed(mRunnable, 10 * 1000);
	}

	/**
	 * 弹出视频手势对话框
	 */
	private void showVideoGestureDialog(Activity activity, String direction,
			String info) {
		// Direction codes: "0" volume at zero, "1" volume above zero and "4" brightness each show
		// info as an integer progress. "2" rewind and "3" forward show info as time text. Other
		// codes leave the dialog as it was.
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

		if ("0".equals(direction)) {
			tvVideoGesture_title.setText("音量");
			iv.setBackgroundResource(ResourcesUtil
					.getDrawableId("video_detail_volume_zero"));
			tv.setVisibility(View.GONE);
			tvVideoGesture_progress.setVisibility(View.VISIBLE);
			tvVideoGesture_progress.setProgress(Integer.parseInt(info));
		} else if ("1".equals(direction)) {
			tvVideoGesture_title.setText("音量");
			iv.setBackgroundResource(ResourcesUtil
					.getDrawableId("video_detail_volume_up"));
			tv.setVisibility(View.GONE);
			tvVideoGesture_progress.setVisibility(View.VISIBLE);
			tvVideoGesture_progress.setProgress(Integer.parseInt(info));
		} else if ("2".equals(direction)) {
			tvVideoGesture_title.setText("快退");
			iv.setBackgroundResource(ResourcesUtil
					.getDrawableId("video_detail_rewind"));
			tvVideoGesture_progress.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(info);
		} else if ("3".equals(direction)) {
			tvVideoGesture_title.setText("快进");
			iv.setBackgroundResource(ResourcesUtil
					.getDrawableId("video_detail_forward"));
			tvVideoGesture_progress.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(info);
		} else if ("4".equals(direction)) {
			tvVideoGesture_title.setText("亮度");
			iv.setBackgroundResource(ResourcesUtil
					.getDrawableId("video_detail_brightness_adjustment"));
			tv.setVisibility(View.GONE);
			tvVideoGesture_progress.setVisibility(View.VISIBLE);
			tvVideoGesture_progress.setProgress(Integer.parseInt(info));
		}
	}

	// 初始化影片介绍视图
	private void initDescView() {

		// Fills the description section. Rows without author or protagonist are hidden, a missing
		// short lead hides its row, and the summary gets controls that switch between 4 lines and
		// no limit. A title over 8 characters is cut, so "ABCDEFGHIJ" shows "ABCDEFGH...".
		TextView video_name = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_name"));
		String videoNamestr = mVideoInfo.getTitle();
		// 超过8个只后截取8个换省略号
		if(!TextUtils.isEmpty(videoNamestr)){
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

		ViewTreeObserver observer = mDescTv.getViewTreeObserver();

		// The listener is never removed, so initTextView runs after every layout pass and keeps
		// the control in step with the text.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				initTextView();
			}
		});

		video_chose_pack_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

		Layout l = mDescTv.getLayout();
		// Shows video_chose_episode when the last line ends in an ellipsis, and hides it when the
		// text fits in 4 lines or fewer. More than 4 unclipped lines, as when expanded, leave it
		// visible.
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


    /**
     * 显示分集
     */
    private void initSerialView() {
        // Built only for mVideoType "2"; an empty list shows the placeholder. Otherwise the grid
        // gets the current page as a subList starting at pageIndex * pageSize. Its length is
        // pageSize, except on the last page, which holds videoSurplus when that is non-zero. With
        // 45 episodes page 2 is subList(40, 45); with 40 episodes page 1 is subList(20, 40).
        if ("2".equals(mVideoType)) {

            LinearLayout layout_video_session = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_video_session"));
            layout_video_session.setVisibility(View.VISIBLE);

            LinearLayout video_chose_all= (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_chose_all"));
            TextView tv_video_all = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_video_all"));

            video_chose_all.setVisibility(View.VISIBLE);
            tv_video_all.setVisibility(View.VISIBLE);

            video_chose_all.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMoreVideoPopupWindow();
                }
            });

            tv_video_all.setText(mVideoInfo.getSerialList().size() + "集全");

            OpenUtil.log("MiguYuLe-VideoDetailFragment","mVideoInfo"+ mVideoInfo.getSerialList().size() + "------");

            LinearLayout video_without_chose= (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_without_chose"));
            LinearLayout video_with_chose = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_with_chose"));

            if (serialList == null || serialList.size() <= 0) {
                video_without_chose.setVisibility(View.VISIBLE);
                video_with_chose.setVisibility(View.GONE);

                return;
            }

            video_without_chose.setVisibility(View.GONE);
            video_with_chose.setVisibility(View.VISIBLE);

            mLayoutMenuOne = (LinearLayout) wholeView
                    .findViewById(ResourcesUtil.getId("layout_book_menu_1"));
            mLayoutMenuTwo = (LinearLayout) wholeView
                    .findViewById(ResourcesUtil.getId("layout_book_menu_2"));
            mLayoutMenuThree = (LinearLayout) wholeView
                    .findViewById(ResourcesUtil.getId("layout_book_menu_3"));
            mLayoutMenuFour = (LinearLayout) wholeView
                    .findViewById(ResourcesUtil.getId("layout_book_menu_4"));
            mLayoutMenuFive = (LinearLayout) wholeView
                    .findViewById(ResourcesUtil.getId("layout_book_menu_5"));
            mTextMenuOne = (TextView) wholeView
                    .findViewById(ResourcesUtil.getId("tv_book_menu_1"));
            mTextMenuTwo = (TextView) wholeView
                    .findViewById(ResourcesUtil.getId("tv_book_menu_2"));
            mTextMenuThree = (TextView) wholeView
                    .findViewById(ResourcesUtil.getId("tv_book_menu_3"));
            mTextMenuFour = (TextView) wholeView
                    .findViewById(ResourcesUtil.getId("tv_book_menu_4"));
            mTextMenuFive = (TextView) wholeView
                    .findViewById(ResourcesUtil.getId("tv_book_menu_5"));
            mTextViewOrder = (TextView) wholeView
                    .findViewById(ResourcesUtil.getId("tv_reverse_order"));
            mSerialGridview = (MyGridView) wholeView.findViewById(ResourcesUtil.getId("session_grid"));
            initPageSize();
            setSerialListener();
            mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
            // The popup gets the full list and reports picks to onSelect.
            mMoreVideoPopupWindow = new MoreVideoUtil(getActivity(),serialList,VideoDetailFragment.this);
        }
    }

    private void initScreenshot(VideoInfo mVideoInfo) {
        // Needs at least three screenshots and shows the first three. All three clicks share one
        // item and one Action, and each rewrites "index" before opening image_show. The item's
        // "dataid" holds every screenshot as JSON.
        final DataFieldUtil.DataList screenShot = mVideoInfo.getScreenShotList();
        if (screenShot == null || screenShot.getDataList().isEmpty() || screenShot.getDataList().size() < 3) {
            return;
        }

        final DataFieldUtil.Item item = new DataFieldUtil.Item();
        item.put("dataid", screenShot.toJson().toString());
        item.put("title", mVideoInfo.getTitle());
        // replace only rewrites a pair that exists, so "index" is put once here.
        item.put("index", "0");

        final Action action =new Action();

        LinearLayout mLayoutScreenshot = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_video_screenshot"));
        mLayoutScreenshot.setVisibility(View.VISIBLE);

        ImageView video_screeshot_1 = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_1"));
        ImageLoaderUtil.getInstance().loadImage(screenShot.getDataList().get(0).getValue("logo"), video_screeshot_1);
        video_screeshot_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DataFieldUtil.Item item1 = item;
                item1.replace("index", "0", true);
                action.setType("image_show");
                action.setData(item1);
                FragmentFactory.startFragment(getActivity(), action, null, false, true, false);
            }
        });

        ImageView video_screeshot_2 = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_2"));
        ImageLoaderUtil.getInstance().loadImage(screenShot.getDataList().get(1).getValue("logo"), video_screeshot_2);
        video_screeshot_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DataFieldUtil.Item item1 = item;
                item1.replace("index", "1", true);
                action.setType("image_show");
                action.setData(item1);
                FragmentFactory.startFragment(getActivity(), action, null, false, true, false);
            }
        });

        ImageView video_screeshot_3 = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_3"));
        ImageLoaderUtil.getInstance().loadImage(screenShot.getDataList().get(2).getValue("logo"), video_screeshot_3);
        video_screeshot_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DataFieldUtil.Item item1 = item;
                item1.replace("index", "2", true);
                action.setType("image_show");
                action.setData(item1);
                FragmentFactory.startFragment(getActivity(), action, null, false, true, false);
            }
        });

        TextView video_screeshot_count = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_count"));
        video_screeshot_count.setText("共"+screenShot.getDataList().size()+"张");
    }

    /**
     * The ViewHolder
     */
    class ViewHolder {
        /**
         * Shared by both adapters; only MySerialAdapter binds predictionImg.
         */
        public ImageView freeImg;
        public View item;
        public TextView tvSerial;
        public ImageView predictionImg;
    }
    /**
     * 显示第几集
     * @param holder
     * @param serial
     */
    private void handlePlayClickEvent(final ViewHolder holder,
                                      final VideoSerial serial, String code, final int position) {
        // Labels a cell with its order number padded by jointStr, or with its name when there is
        // none; a non-numeric order throws. Code "2" is the play grid: the checked episode is
        // highlighted and a tap picks it. Code "1" is the download popup: finished downloads lose
        // their tap and show a mark, and other cells toggle isChecked[position]. Checking starts a
        // URL fetch, and unchecking drops the request.
        if (TextUtils.isEmpty(serial.getSerialOrder()) || serial.getSerialOrder() == null) {
            holder.tvSerial.setText(serial.getSerialName());
        } else {
            holder.tvSerial.setText(jointStr(Integer.parseInt(serial.getSerialOrder())));
        }
        if ("2".equals(code)) {
            if (serial.isChecked()) {
                holder.item.setBackgroundColor(Color.parseColor("#309DD8"));
                holder.tvSerial.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.item.setBackgroundColor(Color.parseColor("#ECF3F9"));
                holder.tvSerial.setTextColor(Color.parseColor("#000000"));
            }

            holder.item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Selection is refreshed before authentication, so the tapped cell is
                    // highlighted even when playback is refused.
                    isSessionClicke = true;
                    refreshSelectedState(serialList, serial);
                    if (!OrderHelper.checkAuthentication(getActivity())) {
                        return;
                    }
                    if (mPlayer == null) {
                        return;
                    }
                    if (serial == null) {
                        return;
                    }
                    if (!checkVideoUrlItem(serial)) {
                        return;
                    }
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    }
                    mVideoSerial = serial;
                    mPositionWhenPaused = -1;
                    playVideo();
                    refreshSelectedState(serialList, serial);
                }
            });
        } else if ("1".equals(code)) {
            mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(serial.getSerialId());
            if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()) {
                holder.item.setClickable(false);
                holder.freeImg.setVisibility(View.VISIBLE);
                holder.tvSerial.setClickable(false);

            } else {
                holder.freeImg.setVisibility(View.GONE);
                holder.item.setClickable(true);
            }

            if (holder.item.isClickable()) {
                holder.item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isChecked.get(position)) {
                            holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
                            holder.tvSerial.setTextColor(Color.parseColor("#000000"));
                            holder.freeImg.setVisibility(View.GONE);
                            isChecked.set(position, false);
                            // This map is the same one as lsRequest, so the request is gone from
                            // both.
                            mVideoDownLoadUrlList.remove(serialList.get(position).getSerialId());
                            mVideoDowanloadAdapter.notifyDataSetChanged();
                            PopDownloadListener();
                        } else {
                            holder.freeImg.setVisibility(View.VISIBLE);
                            holder.item.setBackgroundColor(Color.parseColor("#ECF3F9"));
                            holder.tvSerial.setTextColor(Color.parseColor("#11a8f7"));
                            isChecked.set(position, true);
                            // The button is enabled here at once; PopDownloadListener below
                            // attaches its click handler.
                            videoDownloadBtn.setClickable(true);
                            videoDownloadBtn.setText("确认下载");
                            videoDownloadBtn.setBackgroundColor(Color.parseColor("#11a8f7"));
                            mVideoDowanloadAdapter.notifyDataSetChanged();
                            VideoDownItemListener(serialList.get(position));
                            PopDownloadListener();
                        }
                    }
                });
            }
        }

    }

    /**
     * 更新serialList的选中状态
     *
     * @param list        要更新的数据列表
     * @param videoSerial 选中的剧集
     */
    private void refreshSelectedState(List<VideoSerial> list, VideoSerial videoSerial) {

        // Checks every episode whose id equals the picked one and unchecks the rest, then redraws
        // the grid and the popup. Both exist only after initSerialView has run for mVideoType "2".
        for (int i = 0; i < list.size(); ++i) {
            if (videoSerial.getSerialId().equals(list.get(i).getSerialId())) {
                if (!list.get(i).isChecked()) {
                    list.get(i).setIsChecked(true);
                }
            } else {
                if (list.get(i).isChecked()) {
                    list.get(i).setIsChecked(false);
                }

            }
        }

        ((BaseAdapter) mSerialGridview.getAdapter()).notifyDataSetChanged();
        mMoreVideoPopupWindow.notifyDataSetChanged();
    }
    /***
     * 分集页签及排序的点击监听
     */
    private void setSerialListener() {
        // Tabs are wired only for pages that exist: the method returns once mListPage's size is
        // reached, and there are only five tabs. Every listener rebuilds the grid with the same
        // page subList as initSerialView.
        mTextViewOrder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mVideoInfo!=null) {
                    order = !order;
                    if (order) {
                        mTextViewOrder.setText("倒序");
                    } else {
                        mTextViewOrder.setText("正序");
                    }
                    // 刷新数据
                    mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
                }
            }
        });
        mLayoutMenuOne.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pageIndex=0;
                setTextColor(0);
                mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
            }
        });
        if (mListPage.size() == 1) {
            return;
        }
        mLayoutMenuTwo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pageIndex=1;
                setTextColor(1);
                mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
            }
        });
        if (mListPage.size()==2) {
            return;
        }
        mLayoutMenuThree.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pageIndex=2;
                setTextColor(2);
                mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
            }
        });
        if (mListPage.size()==3) {
            return;
        }
        mLayoutMenuFour.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pageIndex=3;
                setTextColor(3);
                mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
            }
        });
        if (mListPage.size()==4) {
            return;
        }
        mLayoutMenuFive.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pageIndex=4;
                setTextColor(4);
                mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
            }
        });
        if (mListPage.size()>=5) {
            return;
        }
    }

    private void initPageSize() {
        // Splits the episodes into pages of pageSize and labels each tab with padded bounds. 45
        // episodes give 3 pages, videoSurplus 5, and the labels "001-020", "021-040", "041-045".
        // Tabs past the page count are made invisible.
        totalNum = serialList.size();
        if (totalNum % pageSize == 0) {
            pageNum = totalNum / pageSize;
        } else {
            videoSurplus = totalNum % pageSize;
            pageNum = totalNum / pageSize + 1;
        }
        mListPage = new ArrayList<String>();
        for (int i = 0; i < pageNum; i++) {
            int pageStart = (pageSize) * i + 1;
            int pageEnd;
            if (pageNum == i + 1) {
                pageEnd = totalNum;
            } else {
                pageEnd = (i + 1) * pageSize;
            }
            OpenUtil.log("VideoApp-VideoDetailFragment", "---->" + pageStart + "--->" + pageEnd + "--->" + pageNum);

            String pageStartStr = jointStr(pageStart);
            String pageEndStr = jointStr(pageEnd);
            mListPage.add(pageStartStr + "-" + pageEndStr);

        }
        if (mListPage.size() == 1) {
            mTextMenuOne.setText(mListPage.get(0));
            mLayoutMenuTwo.setVisibility(View.INVISIBLE);
            mLayoutMenuThree.setVisibility(View.INVISIBLE);
            mTextMenuFour.setVisibility(View.INVISIBLE);
            mTextMenuFive.setVisibility(View.INVISIBLE);
        } else if (mListPage.size() == 2) {
            mTextMenuOne.setText(mListPage.get(0));
            mTextMenuTwo.setText(mListPage.get(1));
            mLayoutMenuThree.setVisibility(View.INVISIBLE);
            mTextMenuFour.setVisibility(View.INVISIBLE);
            mTextMenuFive.setVisibility(View.INVISIBLE);
        } else if (mListPage.size() == 3) {
            mTextMenuOne.setText(mListPage.get(0));
            mTextMenuTwo.setText(mListPage.get(1));
            mTextMenuThree.setText(mListPage.get(2));
            mTextMenuFour.setVisibility(View.INVISIBLE);
            mTextMenuFive.setVisibility(View.INVISIBLE);
        } else if (mListPage.size() == 4) {
            mTextMenuOne.setText(mListPage.get(0));
            mTextMenuTwo.setText(mListPage.get(1));
            mTextMenuThree.setText(mListPage.get(2));
            mTextMenuFour.setText(mListPage.get(3));
            mTextMenuFive.setVisibility(View.INVISIBLE);
        } else if (mListPage.size() >= 5) {
            mTextMenuOne.setText(mListPage.get(0));
            mTextMenuTwo.setText(mListPage.get(1));
            mTextMenuThree.setText(mListPage.get(2));
            mTextMenuFour.setText(mListPage.get(3));
            mTextMenuFive.setText(mListPage.get(4));
        }

    }

    private String jointStr(int page) {
        // Pads to three digits: 7 gives "007", 45 gives "045", 120 stays "120".
        String pageStr = "";
        if (page < 10) {
            pageStr = "00" + page;
        } else if (page < 100) {
            pageStr = "0" + page;
        } else {
            pageStr = page + "";
        }
        return pageStr;
    }

    private void setTextColor(int pos) {

        mTextMenuOne.setTextColor(Color.parseColor("#A9A9A9"));
        mTextMenuTwo.setTextColor(Color.parseColor("#A9A9A9"));
        mTextMenuThree.setTextColor(Color.parseColor("#A9A9A9"));
        mTextMenuFour.setTextColor(Color.parseColor("#A9A9A9"));
        mTextMenuFive.setTextColor(Color.parseColor("#A9A9A9"));
        if (pos == 0) {
            mTextMenuOne.setTextColor(Color.parseColor("#11a8f7"));
        } else if (pos == 1) {
            mTextMenuTwo.setTextColor(Color.parseColor("#11a8f7"));
        } else if (pos == 2) {
            mTextMenuThree.setTextColor(Color.parseColor("#11a8f7"));
        } else if (pos == 3) {
            mTextMenuFour.setTextColor(Color.parseColor("#11a8f7"));
        } else if (pos == 4) {
            mTextMenuFive.setTextColor(Color.parseColor("#11a8f7"));
        }
    }

    public void onEventMainThread(NetworkChangeEvent event) {
        // EventBus delivers this on the main thread. It shows the new network type only while a
        // video is playing.
        if (mPlayer != null && mPlayer.isPlaying()) {
            String networkType = NetManager.getCurNetworkDetailType(getActivity());
            if (!TextUtils.isEmpty(networkType)) {
                ToastManager.showShort(getActivity(), networkType);
            }
        }
    }
    
    @Override
    public void onDestroyView() {
        // History is written first, while mPlayer can still report its position. Then the static
        // package id is cleared, polling stops and the player is released.
        insertHistory();
        EventBus.getDefault().unregister(this);
        ExtraPackageInfo.packageId = "";
        isPlaying = false;
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        mPlayer.release();
        MusicWindowManager.showWindowManager();
        super.onDestroyView();
    }

    private void insertHistory() {
        // Saved only once the video details have loaded. The episode fields are the ones
        // onCreateView reads back from an item, and playTime is the player's current position.
        HistoryInfo info = new HistoryInfo();
        info.setUserId(LoginRegisterUtil.getMsisdn() == null ? "" : LoginRegisterUtil.getMsisdn());
        info.setContentId(contentId);
        if (mVideoInfo != null) {
            info.setAuthor(mVideoInfo.getVideoAuthor());
            info.setSummary(mVideoInfo.getVideoDesc());
            info.setBookType(mVideoInfo.getVideoContentType());
            info.setImg(mVideoInfo.getBakImage());
            info.setChapterId(mVideoSerial == null ? "" : mVideoSerial.getSerialId());
            info.setSerialName(mVideoSerial == null ? "" : mVideoSerial.getSerialName());
            info.setSerialOrder(mVideoSerial == null ? "" : mVideoSerial.getSerialOrder());
            info.setSerialPrice(mVideoSerial == null ? "" : mVideoSerial.getSerialPrice());
            info.setSerialScore(mVideoSerial == null ? "" : mVideoSerial.getSerialScore());
            info.setContentSetId(contentSetId == null ? "" : contentSetId);
            info.setPackageId(packageId == null ? "" : packageId);
            info.setTitle(mVideoInfo.getTitle());
            info.setType("30");
            info.setTotalTime(totalTime);
            info.setPlayTime(mPlayer == null ? "" : mPlayer.getCurrentPosition()+"");
            info.setSaveTime(System.currentTimeMillis()+"");
            HistoryInfoManager.insertHistory(info);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int form, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the player each time the surface is created, including when a refresh adds
        // wholeView back.
        if (mPlayer != null && mSurfaceView != null) {
            mPlayer.setDisplay(mSurfaceView);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void adjustBrightnessBasedOnYDisplacement(float Y) {
        // The first call turns the system brightness (0..255) into a percent, 128 giving 50, and
        // applies it at once in automatic mode; an unreadable setting starts at 50. The
        // displacement is scaled to 200 per screen height, and one is added. On a 1080-px tall
        // screen, a drag 270 px up adds 51; downward drags lower the value. The result is kept in
        // 2..100 and set as the window brightness.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        if (-1 == mBrightnessSize) {
            try {
                mBrightnessSize = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100
                        / 255;
                if (1 == Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)) {
                    lp.screenBrightness = (float) Math.max(0.02, Math.min(mBrightnessSize / 100.0, 1.0));
                    getActivity().getWindow().setAttributes(lp);
                }
            } catch (Settings.SettingNotFoundException e) {
                OpenUtil.log("VideoApp-VideoDetailFragment", "Failed to get Settings.System.SCREEN_BRIGHTNESS");
                mBrightnessSize = 50;
            }
        }
        int delt = 1;
        OpenUtil.log("VideoApp-VideoDetailFragment", "mBrightnessSize = " + mBrightnessSize + ", displacement = " + Y);
        Y = Y * 200 / getActivity().getWindowManager().getDefaultDisplay().getHeight();
        delt = (int) Math.abs(Y) + 1;

        int newBrightnessSize = mBrightnessSize;
        if (Y > 0) {
            newBrightnessSize -= delt;
        } else {
            newBrightnessSize += delt;
        }
        if (newBrightnessSize > 100) {
            newBrightnessSize = 100;
        } else if (newBrightnessSize < 2) {
            newBrightnessSize = 2;
        }

        // The window is written only when the clamped value changed, so dragging past a limit
        // writes nothing more.
        if (newBrightnessSize != mBrightnessSize) {
            mBrightnessSize = newBrightnessSize;
            lp.screenBrightness = mBrightnessSize / 100F;
            getActivity().getWindow().setAttributes(lp);
        }
        showVideoGestureDialog(getActivity(), "4", mBrightnessSize + "");
    }

    private void adjustVolumeBasedOnYDisplacement(float Y) {
        // Resyncs from the stream when the index differs from the stored percent; index 9 of 15
        // gives 60. It then scales like brightness, keeps 0..100 and maps back, so 70 percent
        // becomes round(10.5) = 11. The stream is set only when the index changes, with no system
        // volume UI.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        int delt = 1;
        // the user has adjusted the volume externally
        int currentVolume;
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume != Math.round((float) mVolumeSize * MAX_VOLUME / 100)) {
            mVolumeSize = Math.round(currentVolume * 100 / (float) MAX_VOLUME);
        }
        Y = Y * 200 / getActivity().getWindowManager().getDefaultDisplay().getHeight();
        delt = (int) Math.abs(Y) + 1;

        int newVolumeSize = mVolumeSize;
        if (Y > 0) {
            newVolumeSize -= delt;
        } else {
            newVolumeSize += delt;
        }
        if (newVolumeSize > 100) {
            newVolumeSize = 100;
        } else if (newVolumeSize < 0) {
            newVolumeSize = 0;
        }
        mVolumeSize = newVolumeSize;

        int v = Math.round((float) mVolumeSize * MAX_VOLUME / 100);
        if (v != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            OpenUtil.log("VideoApp-VideoDetailFragment", "setStreamVolume " + v + ", volumeSize = " + mVolumeSize);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
        }
        // The dialog value comes from the stream index, not the stored percent: index 11 of 15
        // shows 73, and index 0 picks the zero icon.
        if (v * 100 / MAX_VOLUME == 0) {
            showVideoGestureDialog(getActivity(), "0", v * 100 / MAX_VOLUME + "");
        } else if (v * 100 / MAX_VOLUME > 0) {
            showVideoGestureDialog(getActivity(), "1", v * 100 / MAX_VOLUME + "");
        }

    }

    @Override
    public void onSelect(int pos, Object obj) {
        if (obj != null && obj instanceof VideoSerial) {
            VideoSerial serail = (VideoSerial) obj;
            // 刷新被选中的状态
            refreshSelectedState(serialList, serail);
            // 判断是否鉴权
            if (OrderHelper.checkAuthentication(getActivity())) {
                // 判断是否能播放
                if (mPlayer != null && serail != null && checkVideoUrlItem(serail)) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    }
                    mVideoSerial = serail;// 保存点击的集对象
                    mPositionWhenPaused = -1;
                    playVideo();
                    refreshSelectedState(serialList, serail);
                }
            }
        }
    }

    public void showMoreVideoPopupWindow() {
        if (mMoreVideoPopupWindow != null && !mMoreVideoPopupWindow.isShowing()) {
            mMoreVideoPopupWindow.showAtLocation(wholeView, Gravity.BOTTOM, 0, -100000);
            mMoreVideoPopupWindow.update();
        }
    }

    public void hideMoreVideoPopupWindow() {
        if (mMoreVideoPopupWindow != null && mMoreVideoPopupWindow.isShowing()) {
            mMoreVideoPopupWindow.dismiss();
        }
    }

    @Override
    public boolean isNeedHandleKeyEvent() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (view_video_controll_horizontal != null && view_video_controll_horizontal.getVisibility() == View.VISIBLE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isHandle = true;
            } else {
                isHandle = super.onKeyDown(keyCode, event);
            }
            break;

        default:
            isHandle = super.onKeyDown(keyCode, event);
            break;
        }
        return isHandle;
    }

    @Override
    protected void onRefresh(String type, Bundle bundle) {
        // A login or order change rebuilds the screen. The loading view comes back, the download
        // popup closes, the player is released and rebuilt, and the details load fresh under id 1.
        // Taking wholeView out of wrapper removes the surface, so surfaceCreated attaches the new
        // player when the success callback adds it back.
        if ("loginStateChanged".equals(type) || "orderStateChanged".equals(type)) {
            wrapper.removeAllViews();
            wrapper.setGravity(Gravity.CENTER);
            wrapper.addView(createLoadingView());
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            if (mPlayer != null) {
                mPlayer.release();
            }
            initPlayer();
            getLoaderManager().destroyLoader(1);
            loadData(1);
        }
    }

    @Override
    protected String[] getRefreshTypes() {
        return new String[] { "loginStateChanged", "orderStateChanged" };
    }

    private String CheckPackageId(String isFree, String videoType) {
        // Package id for a free flag and video type. When isFree is not "-1" and the type is "0"
        // or "1", it is the user's member package id; otherwise it is the launch item's packageId.
        String pkgIdReal = null;
        if (!"-1".equals(isFree)) {
            if ("1".equals(videoType) || "0".equals(videoType)) {
                pkgIdReal = mMemberPkgId;
            } else {
                pkgIdReal = packageId;
            }
        } else {
            pkgIdReal = packageId;
        }
        return pkgIdReal;
    }

    // 下载VideoSerial适配器
    class VideoDowanloadAdapter extends BaseAdapter {

        /**
         * Serves the full serialList for the download popup, and each getView also re-runs
         * PopDownloadListener.
         */
        private List<VideoSerial> serialList;

        public VideoDowanloadAdapter(List<VideoSerial> chapterList) {
            this.serialList = chapterList;
        }

        @Override
        public int getCount() {
            return serialList.size();
        }

        @Override
        public Object getItem(int position) {
            return serialList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        ResourcesUtil.getLayout("layout_grid_item_video_download"), null);
                viewHolder = new ViewHolder();
                viewHolder.item = convertView.findViewById(ResourcesUtil.getId("item"));
                viewHolder.tvSerial = (TextView) convertView.findViewById(ResourcesUtil.getId("tv_serial"));
                viewHolder.freeImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("iv_video_free"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            VideoSerial serial = null;
            if (order) {
                serial = serialList.get(position);
            } else {
                // Reversed order reads from the end of the list.
                serial = serialList.get(serialList.size() - position - 1);
            }
            if (isChecked.get(position)) {
                viewHolder.freeImg.setVisibility(View.VISIBLE);
                viewHolder.item.setBackgroundColor(Color.parseColor("#ECF3F9"));
                viewHolder.tvSerial.setTextColor(Color.parseColor("#11a8f7"));

            } else {
                viewHolder.freeImg.setVisibility(View.GONE);
                viewHolder.item.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.tvSerial.setTextColor(Color.parseColor("#000000"));

            }
            PopDownloadListener();
            handlePlayClickEvent(viewHolder, serial, "1", position);
            return convertView;
        }
    }

    // 播放 VideoSerial适配器
    class MySerialAdapter extends BaseAdapter {

        /**
         * Serves one page; the count is capped at pageSize, which the subList already respects.
         */
        private List<VideoSerial> serialList;

        public MySerialAdapter(List<VideoSerial> chapterList) {
            this.serialList = chapterList;
        }

        @Override
        public int getCount() {
            return pageSize < serialList.size() ? pageSize : serialList.size();
        }

        @Override
        public Object getItem(int position) {
            return serialList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_grid_item_video_serial"),
                        null);
                viewHolder = new ViewHolder();
                viewHolder.item = convertView.findViewById(ResourcesUtil.getId("item"));
                viewHolder.tvSerial = (TextView) convertView.findViewById(ResourcesUtil.getId("tv_serial"));
                viewHolder.freeImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("iv_video_free"));
                viewHolder.predictionImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("iv_video_prediction"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            VideoSerial serial = null;
            if (order) {
                serial = serialList.get(position);
            } else {
                serial = serialList.get(serialList.size() - position - 1);
            }
            // freeType "0" shows the free mark; the prediction image stays invisible in both
            // cases.
            if ("0".equals(serial.getFreeType())) {
                viewHolder.freeImg.setVisibility(View.VISIBLE);
                viewHolder.predictionImg.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.freeImg.setVisibility(View.INVISIBLE);
                viewHolder.predictionImg.setVisibility(View.INVISIBLE);
            }
            handlePlayClickEvent(viewHolder, serial, "2", position);
            return convertView;
        }
    }

    private void changeCollectionState(final String type, final String ServiceType) {
        // Adds or removes the collection under its own loader id. On success the icon and isSave
        // flip from their current value; a null result shows the failure toast.
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 5, null, new BaseLoaderCallbacks<String>() {
            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int id, Bundle args) {
                return new CollectionRemoveLoader(getActivity(), type, ServiceType, contentId, packageId, "1", contentSetId);

            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception e, boolean isCached) {
                dismisProgressDialog();
                Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_failure"), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String data, boolean isCached) {
                if (data == null) {
                    onLoadFailure(loader, null, isCached);
                } else {
                    if ("1".equals(isSave)) {
                        mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected"));
                        Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_delete_success"), Toast.LENGTH_SHORT).show();
                        isSave = "2";
                    } else if ("2".equals(isSave)) {
                        mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected"));
                        Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_success"), Toast.LENGTH_SHORT).show();
                        isSave = "1";
                    }
                }
            }
        });
    }
}
