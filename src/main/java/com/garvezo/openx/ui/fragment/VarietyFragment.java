package com.garvezo.openx.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.garvezo.openx.bean.MiguZoneInfo;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.eventbus.NetworkChangeEvent;
import com.garvezo.openx.loader.CheckSubscribeLoader;
import com.garvezo.openx.loader.CollectionRemoveLoader;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.loader.MemberUpLoader;
import com.garvezo.openx.loader.UrlDetailLoader;
import com.garvezo.openx.loader.VarietyDetailLoader;
import com.garvezo.openx.loader.VideoDownloadLoader;
import com.garvezo.openx.loader.getTransIdLoader;
import com.garvezo.openx.manager.MusicWindowManager;
import com.garvezo.openx.manager.OpenSetting;
import com.garvezo.openx.manager.VideoRecommendViewControl;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.entity.MemberUpInfo;
import com.garvezo.openx.ui.view.CircleImageView;
import com.garvezo.openx.ui.view.GenericListView;
import com.garvezo.openx.ui.view.GenericScrollView;
import com.garvezo.openx.ui.view.MoreVideoUtil;
import com.garvezo.openx.ui.view.MusicWindowDialog;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.ui.view.MyViewPager;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.util.CatchLog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.MemberDialogHelper;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.Share;
import com.garvezo.openx.util.SharedPreferencesUtil;
import com.garvezo.openx.util.SingleOrderDialog;
import com.garvezo.openx.util.StringUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.huawei.playerinterface.DmpPlayer;
import com.huawei.playerinterface.MediaFactory;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements SurfaceHolder.Callback so surfaceCreated can hand the surface to the player once it
 * exists. Implements MoreVideoUtil.OnSelectListener so the episode popup built in initSerialView
 * reports picks through onSelect.
 */
public class VarietyFragment extends BaseFragment implements SurfaceHolder.Callback, MoreVideoUtil.OnSelectListener {

    private static final String TAG = "VarietyDetailFragment";

    /**
     * The volume gesture treats the music stream as having steps 0 to MAX_VOLUME and converts
     * between that scale and a 0 to 100 percentage. For example, 50 percent becomes round(50 * 15
     * / 100) = round(7.5) = 8 steps, and 8 steps shows as 8 * 100 / 15 = 53 percent.
     */
    public static int MAX_VOLUME = 15;

    /**
     * Created in initPlayer, released in onDestroyView, and released and rebuilt in onRefresh and
     * after error code 100. Most code checks it for null, but loadUrl, ShowOrderDiolag and the
     * seek helpers call it directly and rely on initPlayer having run in onCreateView.
     */
    private DmpPlayer mPlayer;
    private ImageView mReleaseContentIv;
    private ImageView mShowContentIv;
    private ImageView mCloseIv;
    private TextView mDescTv;
    private int mScreenWidth;
    private ListView mMoreContentView;
    private RelativeLayout mMoreContentLayout;
    private TextView mMoreContentTv;
    /**
     * Position in milliseconds saved in ShowOrderDiolag just before the order dialog opens. After
     * a successful order, onPrepared seeks the newly prepared full-length stream to this point, so
     * playback resumes where the preview stopped.
     */
    private int mPreviewPosition;
    /**
     * Set by the order callback and cleared by onPrepared after one seek to mPreviewPosition, so
     * only the first prepare after an order jumps back to the preview point.
     */
    private boolean mPreview = false;

    private RelativeLayout wrapper;
    private View wholeView;

    private View subscribeView;
    private TextView mTvProgress = null;
    private TextView txt_time_right = null;
    private TextView txt_time_horizontal = null;
    private TextView txt_time_horizontal_right = null;
    private Button mDownload;
    private Button mShare;
    private TextView mAuthorTv;
    private TextView mActorTv;
    /**
     * Rebuilt on each successful detail load with one false entry per episode. PopDownloadListener
     * reads it to decide whether the popup's confirm button is enabled.
     */
    private List<Boolean> isChecked = new ArrayList<Boolean>();
    private RelativeLayout mVideoTopView;
    private LinearLayout mVideoAuthorLayout;
    private LinearLayout mVideoPlayersLayout;
    private RelativeLayout view_video_controll;
    private LinearLayout view_video_controll_vertical;
    private LinearLayout view_video_controll_horizontal;
    private RelativeLayout mRlVideo;
    private Button mBtnPlayVideo;
    private Button mBtnZoomPortrait;
    private SurfaceView mSurfaceView;
    private SeekBar mSeekBarPortrait;
    private SeekBar seek_bar_horizontal;
    private Button mVideoDownloadManager;
    private LinearLayout mVideoDownloadLayout;
    private TextView video_title;
    private ImageView mCollectIv;
    private Button mVideoShareHorizontal;
    private Button video_start;
    private ImageView mImgGesture;
    private LinearLayout video_gesture_dialog;
    private LinearLayout mLoadingView;
    private PowerManager mPowerManager;
    private DownloadManager mDownloadManager;
    private DownloadTaskInfo mDownloadTaskInfo;
    private DownloadTaskInfo mVarietyDownloadTaskInfo;
    private AudioManager mAudioManager;
    private Dialog mProgressDialog = null;
    /**
     * Background task that polls the playback position. initVideo cancels the old one before it
     * starts a new one, and onDestroyView cancels it, so there is at most one task per fragment
     * that this field refers to.
     */
    private OptionalExecutorTask<Object, Object, Object> mTask = null;
    private GenericScrollView mScrollView;
    private String mVideoDownloadUrl;
    /**
     * -1 means no saved position. onPause and the play button store the position here before
     * pausing. playVideo resumes from it and resets it to -1. While it is not -1, the polling task
     * reports this value instead of the live position, so the seek bar stays at the pause point.
     */
    private int mPositionWhenPaused = -1;
    /**
     * Loop flag for the polling task. doInBackground sets it to true when it starts. The player's
     * error listener and onDestroyView set it to false, which ends the loop within one 500 ms
     * sleep.
     */
    private boolean isPlaying = false;
    private int pageIndex = 1;
    private int videoSurplus = 0;
    private ImageView mWatermark;
    private ImageView mShareIv;
    private ImageView mDownloadIv;
    /**
     * onCreateView replaces this with the Action's contentid value before any loader or share call
     * reads it.
     */
    private String contentId = "30000000000604459122";
    /**
     * Empty string when the Action has none. It is sent with the URL request in loadUrl and with
     * the collection request.
     */
    private String contentSetId;
    private int itemHeight = 40;
    private boolean isExpandText = false;
    private CircleImageView mVarietyIconIv;
    private TextView mContentSummeryTv;
    private TextView mTitleSummeryTv;
    private LinearLayout mLogoLayout;
    private ImageView mVideoBakImage;
    private LinearLayout mShowViewLayout;
    private TextView mIntroContentTv;
    private TextView mIntroduceTitleTv;
    private GenericListView mListView;
    private MySerialAdapter mWholeSerialAdapter;
    private MySerialAdapter mLimitSerialAdapter;
    private LinearLayout mMoreSubjectLayout;
    private TextView mTitleTv;
    private LinearLayout mDownloadLayout;
    private PopupWindow mPopupWindow;
    private Button videoDownloadBtn;
    private TextView mDownlloadTv;
    private Button mDownloadZoneBtn;
    private DownloadManager mZoneDownloadManager;
    private LinearLayout mMemberLayout;
    private ImageView mMemberLogo;
    private TextView mMemberUpgrade;
    private String mPackageName;
    private String mPackageDesc;
    private String mPackagePrice;
    private MoreVideoUtil mMoreVideoPopupWindow;
    private TextView mTextViewOrder;
    /**
     * "1" means the URL plays full content and "2" means a preview, as loadUrl's own comment
     * notes. It is set from the URL answer or from an order exception, and it becomes "1" after a
     * single order succeeds. It decides whether the seek bars and seek gesture are enabled, which
     * free-look views show, and whether the polling task posts mVideoFree.
     */
    private String urlType;
    /**
     * Empty string when the Action has none. Before each request it is copied into the static
     * ExtraPackageInfo.packageId. While the user is not logged in, a non-empty value makes the
     * member upgrade bar appear.
     */
    private String packageId;
    private String mMemberLevel;
    private String mMemberStatus;
    private String mMemberPkgId;
    private String mMemberPkgName;
    private DAOHelper mDAOHelper;
    private int pageNum = 0;
    private int pageSize = 20;
    private LinearLayout mVideoFreeBtn;
    private LinearLayout mVideoFreeTv;
    private TextView mScoreTv;
    private Button mVideoOrderBtn;
    private TextView mVideoOrderTv;
    private String transId;
    private String tid;
    /**
     * Set from the order exceptions in loadUrl. "1" sends the order button and mVideoFree to the
     * package check (loadCheckSubscribe). Any other value, including null, opens the
     * single-episode dialog (ShowOrderDiolag).
     */
    private String isPkg;
    private String mGetTid;
    private String mGetisSubscribed;
    private String mGetTransid;
    private NetMusicAgent mNetMusicAgent;
    /**
     * Collection state from the detail answer: "1" is collected and "2" is not. Any other value
     * leaves the icon unchanged and makes the collect click do nothing. changeCollectionState
     * flips it only after the server answers.
     */
    private String isSave;
    private String title;
    private String videoIconUrl;
    private String mCpId;
    /**
     * For a logged-in user with a packageId, "true" hides the member upgrade bar. Any other value
     * shows it.
     */
    private String isSubscribed;
    private String jumpAspirecnUrl;
    private DataFieldUtil.Item pushItem;
    private String localApkString;
    private String chapterPrice = "";
    private VideoRecommendViewControl mVideoRecommendViewControl;
    private String mVideoType;
    private VideoInfo mVideoInfo;
    //是否开启N分钟自由浏览
    private boolean mSixMinutes = true;
    private String cpId;
    private String downloadZoneUrl;
    private String content;
    /**
     * The episode now loaded or about to be loaded into the player. It starts as the first episode
     * after the detail load. loadUrl, its order branches and onSelect replace it. Its URL may be
     * empty until loadUrl fills it.
     */
    private VideoSerial mVideoSerial;
    private List<MemberPackageInfo> mMemberInfoLs;
    private MemberPackageInfo mUserPackageInfo;
    private MemberPackageInfo mMemberPackageInfo;
    /**
     * When true, play() prepares the player instead of seeking. It is set back to true by
     * checkVideoUrl, checkVideoUrlItem and the order callback, so a new source is prepared rather
     * than sought in.
     */
    private boolean isFirst = true;
    /**
     * Starts true. When the user accepts the mobile-data warning in playVideo or
     * VideoDownItemListener, it becomes false, and neither shows the warning again while this
     * fragment lives.
     */
    private boolean wifiTip = true;
    private int totalNum;

    private String mPackageTransId;
    private String mPackageTid;
    /**
     * Order options from the last URL exception. It is passed back into needDianboOrder and handed
     * to SingleOrderDialog in ShowOrderDiolag.
     */
    private List<TransInfo> mTransInfoList;
    private String bookPrice = "";

    /**
     * The last ACTION_MOVE point. Seek steps are measured from this point, so each move seeks by
     * its own small distance rather than the whole drag.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * The ACTION_DOWN point. It is used for the 30-pixel dead zone, for deciding between
     * horizontal and vertical drags, and as the origin for the brightness and volume displacement.
     */
    private int startX;
    private int startY;
    /**
     * Set in onConfigurationChanged. It selects the download popup's size and makes
     * ShowOrderDiolag return to portrait first.
     */
    private boolean mIsHorizontal;

    /**
     * Grows by one Request per episode id that getRequest has built. A second fetch for the same
     * episode replaces its entry.
     */
    private Map<String, Request> lsRequest = new HashMap<String, Request>();
    /**
     * After the first download URL arrives, this points to the same map as lsRequest. The download
     * buttons look up episodes here by serial id and compare their counters with its size.
     */
    private Map<String, Request> mVarietyDownLoadUrlList = new HashMap<String, Request>();

    private MyDownloadListener mIDownloadListener;

    private Map<String, String> memberInfoMap = new HashMap<String, String>();

    public static final int DOWNLOAD_STATUS_PAUSE = 0;
    public static final int DOWNLOAD_STATUS_FAILT = 1;
    public static final int DOWNLOAD_STATUS_FINISH = 2;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 4;
    public static final int DOWNLOAD_STATUS_PENDING = 5;

    private static final int SERIAL_LIMIT = 3;

    private DataFieldUtil.Item mItem;
    private PopupWindow mPopupWindowCategory;
    private String mVideoFreeType;
    private String varietyDesc;
    private String varietyTitle;
    private List<String> mListPage = new ArrayList<String>();
    private boolean mVideoComplete = false;

    /**
     * Created without a Looper, so it posts to the thread that constructed the fragment. The
     * polling task uses it to move mVideoFree off its background thread, and closeControlBar uses
     * it for the delayed hide.
     */
    Handler uiHandler = new Handler();

    /**
     * Volume as a percentage, 0 to 100. It is static, so it is shared across instances. -1 means
     * no volume gesture has run yet, and adjustVolumeBasedOnYDisplacement then resynchronises it
     * from the real stream volume.
     */
    private static int mVolumeSize = -1;
    /**
     * Set once a drag starts changing volume or brightness. Until the next ACTION_DOWN it blocks
     * seeking, so one gesture cannot do both.
     */
    private boolean mIsAjustVolumOrBright = false;
    private boolean mIsSeekGesture = false;
    /**
     * Pixel radius around the down point inside which moves are ignored, so a tap with a little
     * jitter still counts as a tap on release.
     */
    private static final int GRESTURE_THRESHOLD = 30;

    /**
     * Window brightness as a percentage, 2 to 100 once set. -1 means it has not yet been read from
     * system settings.
     */
    private int mBrightnessSize = -1;
    private TextView video_leading_players;

    /**
     * Binds the show header, the episode list and the episode panel from wholeView, and wires
     * their clicks. It runs before any data arrives, so each listener that reads mVideoInfo either
     * checks for null or can only fire once the list holds rows.
     */
    private void initVarietyView() {
        mLogoLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_logo"));
        mVarietyIconIv = (CircleImageView) wholeView.findViewById(ResourcesUtil.getId("icon_content"));
        mTitleSummeryTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_title"));
        mContentSummeryTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_simpe_intro"));

        mCollectIv = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_collect"));
        mCollectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginRegisterUtil.hasLogin()) {
                    LoginRegisterUtil.checkLogin(getActivity());
                } else {
                    // Collected ("1") sends "2" to remove. Not collected ("2") sends "1" with
                    // service type "31" (variety) to add. isSave flips only after the server answers.
                    if ("1".equals(isSave)) {
                        changeCollectionState("2", "");
                    } else if ("2".equals(isSave)) {
                        changeCollectionState("1", "31");
                    }
                }
            }
        });
        mShareIv = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_share"));
        mShareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoInfo != null) {
                    // Uses the same service type "31" that the collect click sends when adding,
                    // together with the show's contentId and packageId.
                    String urlStr = Share.createShareText(contentId, packageId, "31");
                    MyShare share = new MyShare(getActivity(), mVideoInfo.getTitle(), "", "", urlStr, "video");
                    share.show(view);
                } else {
                    ToastManager.showShort(getActivity(), "视频信息获取失败，请稍后再试");
                }
            }
        });
        mDownloadIv = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_download"));
        mDownloadIv.setOnClickListener(onDownloadClickListener);
        mIntroduceTitleTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_titie_name"));
        mIntroContentTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_variety_introduce"));
        mShowContentIv = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_show_content"));
        mReleaseContentIv = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_release_content"));
        mCloseIv = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_close_view"));
        mCloseIv.setOnClickListener(mOnCloseSubjectListener);
        mListView = (GenericListView) wholeView.findViewById(ResourcesUtil.getId("variety_project_view"));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // mListView uses the adapter capped at three rows, which shows the first entries
                // of the full list in order. So a row position is also an index into
                // getSerialList().
                VideoSerial serialInfo = mVideoInfo.getSerialList().get(position);
                mIntroContentTv.setText(serialInfo.getSerialDesc());
                mIntroduceTitleTv.setText(serialInfo.getSerialName());
                startLookVariety(position);
            }
        });
        mMoreContentView = (ListView) wholeView.findViewById(ResourcesUtil.getId("variety_more_view"));
        mMoreContentLayout = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("more_content_layout"));
        // The more-episodes area is made visible here. The show and close listeners below switch
        // between it and the description panel.
        mMoreContentLayout.setVisibility(View.VISIBLE);
        mMoreContentTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_more_subject"));
        mMoreContentTv.setOnClickListener(mMoreSubjectListener);
        mMoreSubjectLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_more_subjects"));
        mShowViewLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_show"));
        mTitleTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_title_more"));
        mDownloadLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("download_layout"));
        mDownlloadTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_download"));
        mDownlloadTv.setOnClickListener(onDownloadVarietyListener);
        // Opens the download manager screen through onDownloadClick, the same handler as the title
        // bar button.
        mDownloadManageTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_download_manager"));
        mDownloadManageTv.setOnClickListener(onDownloadClick);
    }

    /**
     * Needs the authentication check to pass. It then shows the progress dialog and asks loadUrl
     * for the episode's playback URL. loadUrl's callbacks close the dialog and start playback.
     */
    private void startLookVariety(int position) {
        VideoSerial videoSerial = mVideoInfo.getSerialList().get(position);
        if (OrderHelper.checkAuthentication(getActivity())) {
            showProgressDialog();
            loadUrl(videoSerial);
        }
    }


    @Override
    public void onResume() {
        // ExtraPackageInfo.packageId is static and shared. This screen writes its own packageId
        // back on every resume and before each request, because onDestroyView clears it and the
        // detail answer can replace it with the member package id.
        ExtraPackageInfo.packageId = packageId;
        Log.i("baseactivity", "videoonResume");
        // The floating music window and dialog are closed while the video screen is in front.
        // onDestroyView shows the window again.
        MusicWindowManager.closeWindowManager();
        MusicWindowDialog.closeDialog();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saves the position so the next playVideo resumes there through mPositionWhenPaused.
        // pause() acts only when the player is playing.
        if (mPlayer != null) {
            mPositionWhenPaused = mPlayer.getCurrentPosition();
            pause();
        }

        super.onPause();
    }

    /**
     * Binds the player area: title bar, control bars, seek bars, order and free-look views,
     * download and member buttons, and the surface. At the end it wires the play buttons and sets
     * the initial gesture hint and control visibility.
     */
    private void initView() {
        mScrollView = (GenericScrollView) wholeView.findViewById(ResourcesUtil.getId("variety_scroll_view"));

        mShare = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnShare"));
        mShare.setVisibility(View.GONE);
        mDownload = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnDownManager"));
        mDownload.setVisibility(View.GONE);

        mLoadingView = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_loading"));
        mImgGesture = (ImageView) wholeView.findViewById(ResourcesUtil.getId("img_gesture_land"));
        mVideoTopView = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("top_bar_video"));
        mVideoTopView.setBackgroundDrawable(ResourcesUtil.getDrawable("video_title_bar_bg"));

        subscribeView = (View) wholeView.findViewById(ResourcesUtil.getId("layout_video_subscribe"));
        ImageView back_btn = (ImageView) wholeView.findViewById(ResourcesUtil.getId("genericBtnBack"));
        // In landscape the back arrow only rotates to portrait. In portrait it pauses and closes
        // the activity.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view_video_controll_horizontal.getVisibility() == View.VISIBLE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    pause();
                    getActivity().finish();
                }
            }
        });

        mVideoShareHorizontal = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnShare"));

        video_title = (TextView) wholeView.findViewById(ResourcesUtil.getId("genericTvTitle"));
        video_title.setVisibility(View.VISIBLE);

        mVideoShareHorizontal = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnShare"));

        view_video_controll = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("view_video_controll"));
        view_video_controll_vertical = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("view_video_controll_vertical"));
        view_video_controll_horizontal = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("view_video_controll_horizontal"));

        mRlVideo = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("rlVideoDetailVideo"));
        // Width is read once at creation, and the portrait layout in onConfigurationChanged reuses
        // it. The video box is 16:9. For example, a width of 1080 gives 1080 * 9 / 16 = 607 pixels
        // high, because integer division drops the .5.
        mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth * 9 / 16));

        video_start = (Button) wholeView.findViewById(ResourcesUtil.getId("video_start"));
        // Hidden at start. play() hides it again, and the shared listener is attached in
        // setListener.
        video_start.setVisibility(View.GONE);

        mTvProgress = (TextView) wholeView.findViewById(ResourcesUtil.getId("txt_time"));
        txt_time_right = (TextView) wholeView.findViewById(ResourcesUtil.getId("txt_time_right"));
        txt_time_horizontal = (TextView) wholeView.findViewById(ResourcesUtil.getId("txt_time_horizontal"));
        txt_time_horizontal_right = (TextView) wholeView.findViewById(ResourcesUtil.getId("txt_time_horizontal_right"));

        mSeekBarPortrait = (SeekBar) wholeView.findViewById(ResourcesUtil.getId("seek_bar"));
        seek_bar_horizontal = (SeekBar) wholeView.findViewById(ResourcesUtil.getId("seek_bar_horizontal"));

        // Each bar gets its own listener instance. Both behave the same and seek the same player.
        mSeekBarPortrait.setOnSeekBarChangeListener(getSeekbarChangeListener());
        seek_bar_horizontal.setOnSeekBarChangeListener(getSeekbarChangeListener());

        mVideoAuthorLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_author_layout"));
        mVideoPlayersLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_players_layout"));

        mBtnPlayVideo = (Button) wholeView.findViewById(ResourcesUtil.getId("btn_play"));
        mBtnZoomPortrait = (Button) wholeView.findViewById(ResourcesUtil.getId("btn_zoom"));
        mBtnZoomPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        mWatermark = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_detail_watermark"));
        mVideoBakImage = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_bakImage"));
        mVideoFreeBtn = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("viedo_free_btn"));
        mVideoFreeTv = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("viedo_free_tv"));
        mVideoOrderBtn = (Button) wholeView.findViewById(ResourcesUtil.getId("video_order_btn"));
        mVideoOrderTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_order_tv"));
        // Package content (isPkg "1") fetches the subscription list and shows the package dialog.
        // Otherwise the single-episode order dialog opens, which does anything only while a
        // preview is playing.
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

        // Same routing as the order button, but it asks for login first. The free-look login
        // prompt is used when the user is not logged in.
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

        mVideoDownloadManager = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnDownManager"));
        mVideoDownloadManager.setOnClickListener(onDownloadClick);
        mVideoDownloadLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_download_layout"));
        // Opens the episode download popup only for logged-in users.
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

        mMemberLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("show_layout_member"));
        mMemberLogo = (ImageView) wholeView.findViewById(ResourcesUtil.getId("show_member_logo"));
        mMemberUpgrade = (TextView) wholeView.findViewById(ResourcesUtil.getId("member_upgrade_btn"));
        // After login, fetches the package trans id and tid. getLoadTransId then opens the package
        // order dialog.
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

        mDownloadZoneBtn = (Button) wholeView.findViewById(ResourcesUtil.getId("download_zone_btn"));
        mZoneDownloadManager = DownloadManager.Default(getActivity());

        mSurfaceView = (SurfaceView) wholeView.findViewById(ResourcesUtil.getId("surfaceview"));
        SurfaceHolder holder = mSurfaceView.getHolder();
        // Registers this fragment, so surfaceCreated attaches mPlayer to the surface once it is
        // ready.
        holder.addCallback(this);
        // The same gesture listener serves both orientations. onConfigurationChanged sets it again
        // on each rotation.
        mSurfaceView.setOnTouchListener(landTouchListener);

        // Runs last, because showGesture and showControlView read the views bound above.
        setListener();
        showGesture();
        showControlView();
    }

    /**
     * Until the gesture hint has been dismissed (closeVideoGesture stores true on first play or
     * touch), the title bar and controls stay hidden and only the hint image shows.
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
        mDownloadZoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = ((Button) v).getText().toString();//下一下会出现下面的几种情况
                if ("下载".equals(content) || "重试".equals(content) || "继续".equals(content)) {
                    //开始下载
                    String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                    if ("1".equals(getInternaldata)) {
                        TelephonyMgr mTelephonyMgr = new TelephonyMgr();
                        NetworkInfo mNetworkInfo = mTelephonyMgr.getActiveNetworkInfo(getActivity());
                        if (mNetworkInfo == null || mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {//如果不是在wifi下,弹出提示框
                            DialogManager.showAlertDialog(getActivity(),
                                    ResourcesUtil.getString("generic_dialog_title_tips"),
                                    ResourcesUtil.getString("network_type_download_tip"),
                                    new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),
                                            ResourcesUtil.getString("network_type_download_tip_no")},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE://点击"确定"按钮的时候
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
                                            }
                                        }
                                    }, true, false);
                        } else {
                            //下载代码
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
                    } else {
                        //开始下载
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
                } else if ("安装".equals(content)) {
                    //安装
                    if (!TextUtils.isEmpty(localApkString)) {
                        PackagerManager.install(getActivity(), localApkString);
                    }
                } else if ("打开".equals(content)) {
                    //打开
                    if (PackagerManager.isPackageInstalled(getActivity(), "cn.migu.miguhui")) {
                        PackagerManager.openApp(getActivity(), "cn.migu.miguhui");
                    }
                }
            }
        });
    }

    private void refreshDownloadStatus() {

        DAOHelper mDAOHelper = DAOHelper.Default(getActivity());

        DownloadTaskInfo mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId("miguzone");
        if (mDownloadTaskInfo != null) {
            if (mDownloadTaskInfo.isInstalled() || PackagerManager.isPackageInstalled(getActivity(), "cn.migu.miguhui")) {
                mDownloadZoneBtn.setText("打开");
            } else if (mDownloadTaskInfo.isPause()) {
                mDownloadZoneBtn.setText("继续");
            } else if (mDownloadTaskInfo.isRunning()) {
                mDownloadManager.addListener(mDownloadTaskInfo.dlDownloadId, mIDownloadListener);
                mDownloadZoneBtn.setText("下载中");
            } else if (mDownloadTaskInfo.isSuccess()) {
                localApkString = mDownloadTaskInfo.dlDestination;
                mDownloadZoneBtn.setText("安装");
            }
        }
    }

    /**
     * Builds a player for the current episode's URL. At onCreateView time no episode is known yet,
     * so the URL is null, and initVideo sets the real source later. It can run again after error
     * code 100 and in onRefresh.
     */
    private void initPlayer() {
        String url = null;
        if (mVideoSerial != null) {
            // A URL can arrive as "prefix>>url". When the split gives exactly two parts, only the
            // second is kept and written back into the episode, so later calls see the plain URL.
            // For example, "a>>b" becomes "b", while "a>>b>>c" is kept unchanged.
            String[] array = mVideoSerial.getSerialUrl().split(">>");
            if (array.length == 2) {
                mVideoSerial.setSerialUrl(array[1]);
            }
            url = mVideoSerial.getSerialUrl();
        }

        // The decoder type is chosen from the URL before the player is created for it.
        int player = MediaFactory.getAdapterDecoder(getActivity(), url);
        mPlayer = MediaFactory.create(getActivity(), player, url);
        Log.i("initPlayer", player + "--" + url);
        // Resets the play icon when playback ends. initVideo later sets a completion listener of
        // its own on the same player.
        mPlayer.setOnCompletionListener(new DmpPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(DmpPlayer mp) {
                mBtnPlayVideo.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_play_selector"));
            }
        });

        mPlayer.setOnErrorListener(new DmpPlayer.OnErrorListener() {

            @Override
            public boolean onError(DmpPlayer mp, int what, int extra, Object obj) {
                isPlaying = false;
                mLoadingView.setVisibility(View.GONE);
                LogManager.logE(VideoDetailFragment.class, "video play error");
                // Code 100 makes the player be rebuilt from the current episode and reattached if
                // the surface is still valid. Any error, including 100, stops the polling loop
                // through isPlaying and hides the loading view.
                if (what == 100) {
                    //重新初始化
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

    //正在缓冲监听器
    private DmpPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener =
            new DmpPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(DmpPlayer mp, int percent) {
                    Log.i("VideoDetailFragment", "loading...." + percent + "%");
                    // The spinner shows only while the buffer is between 1 and 49 percent. For
                    // example, 30 shows it, while 0 and 75 hide it.
                    if (percent > 0 && percent < 50) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingView.setVisibility(View.GONE);
                    }
                }

        @Override
        public void onStartPlaying(DmpPlayer dmpPlayer) {
        }
    };

    /**
     * Adds one pager page and one indicator dot for each non-empty list: related videos, games,
     * music and reading. So the dot count always equals the page count. Only the video page has
     * real content. The other three inflate a plain summary layout.
     */
    private void initRecommend(final VideoInfo videoInfo) {
        if (!videoInfo.isRecommendEmpty()) {
            LinearLayout warpRecommend = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_video_related_recommendation"));
            MyViewPager mFlipLayout = (MyViewPager) wholeView.findViewById(ResourcesUtil.getId("viewpager_detail_recommend"));
            final RadioGroup mRadioGroup = (RadioGroup) wholeView.findViewById(ResourcesUtil.getId("video_recommendation_spot"));

            final List<View> viewContainter = new ArrayList<View>();

            int tabSize = 0;
            //相关视频
            if (videoInfo.getVideoList().size() > 0) {
                tabSize++;
                RadioButton mRadioButton = new RadioButton(getActivity());
                mRadioButton.setButtonDrawable(android.R.color.transparent);
                mRadioButton.setBackgroundResource(ResourcesUtil.getDrawableId("video_radio_button_selector"));

                // Dots are 8 dp squares. Only the related-video dot gets 4 dp side margins.
                RadioGroup.LayoutParams tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(getActivity(), 8), UIUtil.dip2px(getActivity(), 8));
                tvParam.setMargins(UIUtil.dip2px(getActivity(), 4), 0, UIUtil.dip2px(getActivity(), 4), 0);
                mRadioGroup.addView(mRadioButton, tvParam);
                viewContainter.add(mVideoRecommendViewControl.getVideoRecommendView(videoInfo.getVideoList()));
            }

            // 游戏推荐
            if (videoInfo.getGameList().size() > 0) {
                tabSize++;
                RadioButton mRadioButton = new RadioButton(getActivity());
                mRadioButton.setButtonDrawable(android.R.color.transparent);
                mRadioButton.setBackgroundResource(ResourcesUtil.getDrawableId("video_radio_button_selector"));
                RadioGroup.LayoutParams tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(getActivity(), 8), UIUtil.dip2px(getActivity(), 8));
                mRadioGroup.addView(mRadioButton, tvParam);

                viewContainter.add(LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_video_summary"), null));
            }

            //音乐推荐
            if (videoInfo.getMusicList().size() > 0) {
                tabSize++;
                RadioButton mRadioButton = new RadioButton(getActivity());
                mRadioButton.setButtonDrawable(android.R.color.transparent);
                mRadioButton.setBackgroundResource(ResourcesUtil.getDrawableId("video_radio_button_selector"));
                RadioGroup.LayoutParams tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(getActivity(), 8), UIUtil.dip2px(getActivity(), 8));
                mRadioGroup.addView(mRadioButton, tvParam);

                viewContainter.add(LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_video_summary"), null));
            }

            //阅读推荐
            if (videoInfo.getReadList().size() > 0) {
                tabSize++;
                RadioButton mRadioButton = new RadioButton(getActivity());
                mRadioButton.setButtonDrawable(android.R.color.transparent);
                mRadioButton.setBackgroundResource(ResourcesUtil.getDrawableId("video_radio_button_selector"));
                RadioGroup.LayoutParams tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(getActivity(), 8), UIUtil.dip2px(getActivity(), 8));
                mRadioGroup.addView(mRadioButton, tvParam);
                viewContainter.add(LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_video_summary"), null));
            }

            // The adapter serves the fixed views built above. isViewFromObject compares identity
            // because instantiateItem returns the view itself as the page key.
            mFlipLayout.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return viewContainter.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    ((ViewPager) container).removeView(viewContainter.get(position));
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ((ViewPager) container).addView(viewContainter.get(position));
                    return viewContainter.get(position);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getItemPosition(Object object) {
                    return super.getItemPosition(object);
                }
            });

            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Checks the dot with the same index as the page. This works because dots and
                    // pages were added in the same order.
                    if (mRadioGroup.getChildCount() > 0) {
                        ((RadioButton) mRadioGroup.getChildAt(i)).setChecked(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            };
            mFlipLayout.setOnPageChangeListener(listener);

            // ViewPager reports only page changes, so the first dot is checked by hand when there
            // is at least one page.
            if (viewContainter.size() > 0) {
                listener.onPageSelected(0);
            }
        }
    }

    /**
     * pageIndex doubles as the loader id, and both callers pass 0. On success it stores the
     * detail, derives member and collection state, picks the first episode, builds the content and
     * swaps it in for the loading view. Any failure closes the activity.
     */
    private void loadData(int pageIndex, final String pageNum) {

        ExtraPackageInfo.packageId = packageId;
        Log.i("ExtraPackageInfo", packageId + "--" + ExtraPackageInfo.packageId);
        // restartLoader drops an existing loader with the same id and loads again, so onRefresh,
        // which calls this with the same id 0, gets fresh data.
        getLoaderManager().restartLoader(pageIndex, null, new BaseLoaderCallbacks<VideoInfo>() {
            @Override
            public Loader<LoaderResult<VideoInfo>> onCreateLoader(int arg0, Bundle arg1) {
                ExtraPackageInfo.packageId = packageId;
                return new VarietyDetailLoader(getActivity(), pageIndex, pageNum, contentId);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<VideoInfo>> loader, Exception ex, boolean complete) {
                dismisProgressDialog();
                // If the loader throws its jump exception with a target URL, a web page for that
                // URL opens with its title shown, and this activity still closes below.
                if (ex != null && ex instanceof VarietyDetailLoader.Jump2MiguQuLoadException) { //需要跳转时打开网页
                    VarietyDetailLoader.Jump2MiguQuLoadException urlLoadException = (VarietyDetailLoader.Jump2MiguQuLoadException) ex;
                    if (urlLoadException.jumpToMiguQu()) {
                        jumpAspirecnUrl = urlLoadException.getJumpAspirecnUrl();
                        Action actionMigu = new Action();
                        pushItem = new DataFieldUtil.Item();
                        pushItem.put("url", jumpAspirecnUrl);
                        pushItem.put("localAction", "{showtitle:1}");
                        actionMigu.setType("custom_web_content");
                        actionMigu.setData(pushItem);
                        FragmentFactory.startFragment(getActivity(), actionMigu, "");
                    }
                }

                // Runs for every failure, including a null result passed on from onLoadSuccess. So
                // without detail data the screen never stays open.
                getActivity().finish();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<VideoInfo>> loader, VideoInfo videoInfo, boolean complete) {
                if (videoInfo == null) {
                    onLoadFailure(loader, null, complete);
                    return;
                } else {
                    mVideoInfo = videoInfo;

                    mVideoType = videoInfo.getVideoType();
                    title = videoInfo.getTitle();
                    videoIconUrl = videoInfo.getVideoIcon();
                    mMemberLevel = videoInfo.getLevel();
                    mMemberStatus = videoInfo.getStatus();
                    mMemberPkgId = videoInfo.getUserPkgId();
                    mMemberPkgName = videoInfo.getUserPkgName();
                    // A package record describing the user's current membership, built from the
                    // detail answer's level, status, package id and name.
                    mUserPackageInfo = new MemberPackageInfo();
                    mUserPackageInfo.setPackageLevel(mMemberLevel);
                    mUserPackageInfo.setPackageStatus(mMemberStatus);
                    mUserPackageInfo.setPackageId(mMemberPkgId);
                    mUserPackageInfo.setPackageName(mMemberPkgName);
                    isSubscribed = videoInfo.getIsSubscribe();
                    cpId = videoInfo.getCpId();

                    isSave = videoInfo.getIsSave();
                    if ("1".equals(isSave)) {
                        mCollectIv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected"));
                    } else if ("2".equals(isSave)) {
                        mCollectIv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected"));
                    }

                    // If the user holds a member package whose status is not "2", the static
                    // package id becomes that member id. It stays so until the next request or
                    // resume writes packageId back.
                    if (!(mMemberPkgId == null) && !TextUtils.isEmpty(mMemberPkgId)) {
                        if (!"2".equals(mMemberStatus)) {
                            ExtraPackageInfo.packageId = mMemberPkgId;
                        }
                    }

                    // Member upgrade bar: hidden when packageId is empty, and hidden for a
                    // logged-in user whose isSubscribed is "true". It is shown in every other
                    // case, so a logged-out user with a packageId always sees it.
                    if (LoginRegisterUtil.hasLogin()) {
                        if (TextUtils.isEmpty(packageId)) {
                            mMemberLayout.setVisibility(View.GONE);
                        } else {
                            if ("true".equals(isSubscribed)) {
                                mMemberLayout.setVisibility(View.GONE);
                            } else {
                                mMemberLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(packageId)) {
                            mMemberLayout.setVisibility(View.GONE);
                        } else {
                            mMemberLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    Log.i("onRefresh", mVideoInfo.getSerialList().size() + "------" + mMemberLevel + "---" + mMemberStatus);
                    isChecked.clear();
                    for (int i = 0; i < mVideoInfo.getSerialList().size(); i++) {
                        isChecked.add(i, false);
                    }

                    // The first episode becomes current but is not played. An empty list leaves
                    // mVideoSerial as it was.
                    if (videoInfo.getSerialList().size() > 0) {
                        mVideoSerial = videoInfo.getSerialList().get(0);
                    }

                    initVideoContent();

                    // The content view replaces the loading view only now, so none of it shows
                    // before data exists. On refresh, onRefresh has already removed it from the
                    // wrapper.
                    wholeView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    wrapper.removeAllViews();
                    wrapper.addView(wholeView);
                    wrapper.setGravity(Gravity.TOP | Gravity.LEFT);
                    dismisProgressDialog();
                    ((GenericActivity) getActivity()).setTitleBarText(mVideoInfo.getTitle());
                }
            }
        });
    }

    /**
     * Fills the content areas in order: title and description, episode lists, screenshots,
     * recommendations, then the source logo. initDescView depends on the views bound in
     * initVarietyView.
     */
    private void initVideoContent() {
        initDescView();
        initSerialView();
        initScreenshot(mVideoInfo);
        initRecommend(mVideoInfo);
        initComeFrom(mVideoInfo);
    }

    private void initComeFrom(VideoInfo videoInfo) {
        ImageView video_come_from_logo = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_come_from_logo"));
        video_come_from_logo.setBackgroundDrawable(ResourcesUtil.getDrawable("video_come_from_logo"));
    }

    /**
     * 获取联播体的URL.
     *
     * @param videoSerial
     */
    public void loadUrl(final VideoSerial videoSerial) {
        // Asks the server for the episode's playback URL. A full URL or a preview URL both end in
        // playVideo. Failures either ask for login, play a preview with the order data saved, or
        // show a toast.
        ExtraPackageInfo.packageId = packageId;
        // Playback URLs have the loader id Integer.MAX_VALUE; the download, order and collection
        // requests have ids of their own. restartLoader on this id drops a URL request that
        // is still pending, so only the latest request delivers.
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null, new BaseLoaderCallbacks<UrlDetailInfo>() {
            @Override
            public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(int arg0, Bundle arg1) {
                return new UrlDetailLoader(getActivity(), videoSerial.getSerialId(), "31", "", contentSetId);
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<UrlDetailInfo>> loader, UrlDetailInfo urlDetailInfo, boolean b) {
                String videoUrl = "";
                // A null answer takes the same path as an exception-free failure, which ends in
                // the generic toast.
                if (urlDetailInfo == null) {
                    onLoadFailure(loader, null, b);
                    return;
                } else {
                    urlType = urlDetailInfo.getUrltype();
                    //1订购内容   2为预览
                    if ("1".equals(urlDetailInfo.getUrltype())) {
                        if (urlDetailInfo == null || urlDetailInfo.getListUrl() == null || urlDetailInfo.getListUrl().size() == 0) {
                            onLoadFailure(loader, null, b);
                            return;
                        } else {
                            ArrayList<String> listUrl = urlDetailInfo.getListUrl();
                            videoUrl = listUrl.get(0);
                        }
                    } else if ("2".equals(urlDetailInfo.getUrltype())) {
                        videoUrl = urlDetailInfo.getPreviewUrl();
                    }

                    // The episode becomes current only once its URL is known, so a failed request
                    // keeps the previous episode.
                    videoSerial.setSerialUrl(videoUrl);
                    mVideoSerial = videoSerial;
                    mIntroContentTv.setText(videoSerial.getSerialDesc());
                    mIntroduceTitleTv.setText(videoSerial.getSerialName());
                    // A new source starts from its beginning rather than from a position saved for
                    // the old one.
                    mPositionWhenPaused = -1;
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    }
                    // isSessionClicke is set when checkVideoUrl or checkVideoUrlItem asked for
                    // this URL. The old source is stopped so the prepare in play(), with isFirst
                    // also set, starts cleanly.
                    if (isSessionClicke) {
                        mPlayer.stop();
                        isSessionClicke = false;
                    }
                    playVideo();
                    dismisProgressDialog();
                }
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<UrlDetailInfo>> loader, Exception ex, boolean b) {
                dismisProgressDialog();
                if (ex != null && ex instanceof UrlDetailLoader.UrlLoadException) {
                    UrlDetailLoader.UrlLoadException urlLoadException = (UrlDetailLoader.UrlLoadException) ex;
                    if (urlLoadException.needLogin()) {//跳登录
                        LoginRegisterUtil.checkLogin(getActivity());
                        return;
                    } else if (urlLoadException.needDianboOrder(mTransInfoList)) {//点播订购--组包订购+章节订购
                        mTransInfoList = urlLoadException.getTransInfoLists();
                        if (mTransInfoList.size() == 1) {
                            if (mTransInfoList.get(0).getSubType().equals("0")) {//章节点播
                                transId = mTransInfoList.get(0).getTransId();
                                chapterPrice = mTransInfoList.get(0).getPrice();
                            } else if (mTransInfoList.get(0).getSubType().equals("1")) {//整部作品
                                transId = mTransInfoList.get(0).getTransId();
                                bookPrice = mTransInfoList.get(0).getPrice();
                            }
                        }
                        tid = urlLoadException.getTid();
                        isPkg = urlLoadException.getmIspkg();
                        urlType = urlLoadException.getmUrlType();
                        String previewUrl = urlLoadException.getmPreviewUrl();
                        videoSerial.setSerialUrl(previewUrl);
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
                    } else if (urlLoadException.needPackageOrder()) {//组包订购
                        transId = urlLoadException.getmTransId();
                        tid = urlLoadException.getTid();
                        isPkg = urlLoadException.getmIspkg();
                        urlType = urlLoadException.getmUrlType();

                        mPackageName = urlLoadException.getmPackageName();
                        mPackageDesc = urlLoadException.getmPackageDesc();
                        mPackagePrice = urlLoadException.getmPackagePrice();

                        String previewUrl = urlLoadException.getmPreviewUrl();
                        videoSerial.setSerialUrl(previewUrl);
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
                    }
                }
                // Reached for a null answer, a non-URL exception, or a URL exception that matches
                // none of the three cases above.
                ToastManager.showShort(getActivity(), ResourcesUtil.getRString("toast_message_fail"));
            }
        });
    }

    private boolean isSessionClicke = false;

    /**
     * 获取联播体的下载URL.
     *
     * @param videoSerial
     */
    private void loadDownloadUrl(final VideoSerial videoSerial) {

        ExtraPackageInfo.packageId = packageId;

        // This id is used only here, so download URL fetches do not replace the playback or order
        // requests. A new fetch replaces a pending one for another serial.
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 1, null, new BaseLoaderCallbacks<UrlDetailInfo>() {
            @Override
            public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(int arg0, Bundle arg1) {
                return new VideoDownloadLoader(getActivity(), videoSerial.getSerialId(), "");
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<UrlDetailInfo>> loader, Exception ex, boolean b) {
                dismisProgressDialog();
                if (ex != null && ex instanceof VideoDownloadLoader.UrlLoadException) {
                    VideoDownloadLoader.UrlLoadException e = (VideoDownloadLoader.UrlLoadException) ex;
                }
                ToastManager.showShort(getActivity(), ResourcesUtil.getRString("toast_message_fail"));
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<UrlDetailInfo>> loader, UrlDetailInfo urlDetailInfo, boolean b) {
                dismisProgressDialog();
                if (urlDetailInfo != null) {
                    // Only the first URL of the answer is kept. A null answer stores "", which the
                    // download buttons treat as "not downloadable".
                    mVideoDownloadUrl =  urlDetailInfo.getListUrl().get(0);
                    Log.i("mVideoDownloadUrl",mVideoDownloadUrl);
                } else {
                    mVideoDownloadUrl = "";
                    Log.w(TAG, "loadDownloadUrl   onLoadSuccess  urlDetailInfo is null");
                }

                mVarietyDownLoadUrlList = getRequest(videoSerial, mVideoDownloadUrl);

                Log.i("ls", mVarietyDownLoadUrlList.size() + "==");

            }
        });
    }

    /**
     * Builds a video download Request whose download id and content id are both the serial id,
     * with the show's background image as its icon. It adds the Request to lsRequest and returns
     * that same map, so the caller sees every episode fetched so far, not only this one.
     */
    private Map getRequest (VideoSerial videoInfo, String downloadUrl) {
        Request rq = new Request();
        rq.rqDownloadId = videoInfo.getSerialId();
        rq.rqContentId = videoInfo.getSerialId();
        rq.rqUrl = downloadUrl;
        rq.rqIcon = mVideoInfo.getBakImage();
        rq.rqTitle = videoInfo.getSerialName();
        rq.rqMiniType = "mime_type_video";
        lsRequest.put(videoInfo.getSerialId(), rq);
        return lsRequest;
    }

    /**
     * Called when an episode is added to the download selection. When the download-tip switch is
     * "1", the warning has not yet been accepted, and the active network is missing or not Wi-Fi,
     * the URL fetch waits for the user to accept. Accepting also turns off later warnings.
     * Declining leaves the episode selected without a Request.
     */
    public void VideoDownItemListener(final VideoSerial serialInfo) {
        String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
        if ("1".equals(getInternaldata) && wifiTip) {
            TelephonyMgr mTelephonyMgr = new TelephonyMgr();
            NetworkInfo mNetworkInfo = mTelephonyMgr.getActiveNetworkInfo(getActivity());
            if (mNetworkInfo == null || mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {//如果不是在wifi下,弹出提示框
                DialogManager.showAlertDialog(getActivity(),
                        ResourcesUtil.getString("generic_dialog_title_tips"),
                        ResourcesUtil.getString("network_type_download_tip"),
                        new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),
                                ResourcesUtil.getString("network_type_download_tip_no")},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE://点击"确定"按钮的时候
                                        VideoDownloadTip(serialInfo);
                                        wifiTip = false;
                                        break;
                                }
                            }
                        }, true, false);
            } else {
                //下载代码
                VideoDownloadTip(serialInfo);
            }
        } else {
            //下载
            VideoDownloadTip(serialInfo);
        }
    }

    private File mDownloadDir;

    /**
     * 文件的下载
     *
     * @param videoSerial
     */
    public void VideoDownloadTip(final VideoSerial videoSerial) {

        // The download folder is made as <download dir>/video. mkdir creates only this last level,
        // so the configured download folder itself must already exist.
        OpenSetting openSetting = ((EmagApplication) getActivity().getApplication()).getOpenSettings();
        mDownloadDir = new File(openSetting.getDownloadDir() + "/video");
        if (!mDownloadDir.exists()) {
            mDownloadDir.mkdir();
        }

        // No DownloadPathEvent goes out: that event stores the chosen download folder, and this
        // is only its video subfolder.
        DownloadManager.Default(getActivity()).setStoragePath(mDownloadDir.getAbsolutePath());
        // The canonical path is read only for the log line below. An IOException leaves it null.
        String aaa = null;
        try {
            aaa = mDownloadDir.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("mDownloadDir", mDownloadDir.getAbsolutePath() + "--" + mDownloadDir.getPath() + "--" + aaa);
        // The fetch needs the show's detail, because getRequest reads its background image.
        // Without the detail it only logs.
        if (mVideoInfo == null) {
            Log.w("GameDetailsFragment", "gameInfo is null");
        } else {
            showProgressDialog();
            loadDownloadUrl(videoSerial);
        }
    }

    /**
     * 初始化PopupWindow.
     */
    public void initPopupWindow() {
        int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        View popupWindowView = getActivity().getLayoutInflater().inflate(ResourcesUtil.getLayout("video_download_pop"), null);

        if (mIsHorizontal) {
            mPopupWindow = new PopupWindow(popupWindowView, screenWidth * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT, true);
        } else {
            mPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - screenWidth / 16 * 9 - 50, true);
        }
        // A background drawable is set so that outside taps and the back key can dismiss the
        // focusable popup on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(ResourcesUtil.getStyle("AnimationRightFade"));
        mPopupWindow.showAtLocation(wholeView, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);

        LinearLayout popDismiss = (LinearLayout) popupWindowView.findViewById(ResourcesUtil.getId("pop_dismiss"));
        popDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        videoDownloadBtn = (Button) popupWindowView.findViewById(ResourcesUtil.getId("video_download_pop_btn"));
        PopDownloadListener();
    }

    /**
     * PopupWindow数据监听.
     */
    public void PopDownloadListener() {
        boolean itemIsChecked = false;
        for (int i = 0; i < isChecked.size(); i++) {
            if (isChecked.get(i)) {
                itemIsChecked = true;
            }
        }
        if (itemIsChecked) {
            videoDownloadBtn.setClickable(true);
            videoDownloadBtn.setText("确认下载");
            videoDownloadBtn.setBackgroundColor(Color.parseColor("#11a8f7"));
            videoDownloadBtn.setBackgroundDrawable(ResourcesUtil.getDrawable("videodownload_btn_oncheck_selector"));
        } else {
            videoDownloadBtn.setClickable(false);
            videoDownloadBtn.setText("确认下载");
            videoDownloadBtn.setBackgroundColor(Color.parseColor("#A9A9A9"));
        }

        if (itemIsChecked) {
            videoDownloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = 0;
                    // With one Request, an empty URL or an existing download task stops with a
                    // toast. With several, empty URLs are counted in i and skipped, and existing
                    // tasks are skipped without counting. Every other Request starts and is
                    // logged.
                    for (Map.Entry<String, Request> entry : mVarietyDownLoadUrlList.entrySet()) {
                        Request req = entry.getValue();
                        if (mVarietyDownLoadUrlList.size() == 1) {
                            if ("".equals(req.rqUrl) || TextUtils.isEmpty(req.rqUrl)) {
                                Toast.makeText(getActivity(), "该视频暂不支持下载", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (!TextUtils.isEmpty(req.rqContentId)) {
                                    mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(req.rqContentId);
                                    if (mDownloadTaskInfo != null) {
                                        Toast.makeText(getActivity(), "该视频已在下载列表", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        } else {
                            if ("".equals(req.rqUrl) || TextUtils.isEmpty(req.rqUrl)) {
                                i++;
                                Log.i("VideoDownloadLoader", "" + i);
                                continue;
                            }
                            if (!TextUtils.isEmpty(req.rqContentId)) {
                                mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(req.rqContentId);
                                if (mDownloadTaskInfo != null) {
                                    continue;
                                }
                            }
                        }

                        mDownloadManager.start(req, mVideoDownloadListener);
                        sendDownloadLog();
                    }

                    // Summary by the count of empty URLs. For example, 3 Requests with 1 empty
                    // give i = 1, a partial toast. i = 0 gives "added". An empty map makes i equal
                    // to size 0, so it shows the "not supported" toast.
                    if (i < mVarietyDownLoadUrlList.size() && i > 0) {
                        Toast.makeText(getActivity(), "部分视频暂不支持下载", Toast.LENGTH_SHORT).show();
                    } else if (i == mVarietyDownLoadUrlList.size()) {
                        Toast.makeText(getActivity(), "该视频暂不支持下载", Toast.LENGTH_SHORT).show();
                    } else if (i == 0) {
                        Toast.makeText(getActivity(), "视频已添加下载", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 统计下载日志.
     */
    private void sendDownloadLog() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("event", "10");
        param.put("eventType", "3");
        param.put("pageId", "103");
        param.put("pageType", "3");
        param.put("objectId", "07");
        param.put("object", contentId);

        CatchLog.uploadLogInfo(getActivity(), param, null);
    }

    /**
     * Backgroud Alpha.
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 显示进度条.
     */
    private void showProgressDialog() {
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
    }

    /**
     * 销毁进度条.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * 显示订购弹窗.
     */
    private void ShowOrderDiolag() {
        if (mIsHorizontal) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if ("2".equals(urlType)) {
            if (mPlayer.isPlaying()) {
                pause();
            }
            mPreviewPosition = mPlayer.getCurrentPosition();
            Log.i("mPreviewPosition1", mPreviewPosition + "");
            SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(getActivity(), mTransInfoList, tid, cpId);
            int type = 2;
            mSingleOrderDialog.create(getActivity(), type, "30", mVideoSerial.getSerialId(), "",
                    mVideoSerial.getSerialPrice(), mVideoSerial.getSerialName(), "", "", "",
                    new SingleOrderDialog.SingleBookCallback() {
                        @Override
                        public void onSingleBookResult(String[] args) {
                            // The order returns the full URL in args[0]. The episode switches to
                            // it and becomes full content. The play button, disabled by
                            // mVideoFree, works again. isFirst and mPreview make the next prepare
                            // seek back to mPreviewPosition.
                            String url = args[0];
                            mVideoSerial.setSerialUrl(url);
                            Log.i("ShowOrderDiolag", url + "---");
                            urlType = "1";
                            mBtnPlayVideo.setClickable(true);
                            isFirst = true;
                            mPreview = true;
                            mPositionWhenPaused = -1;
                            mPlayer.stop();
                            playVideo();
                        }
                    });
        }
    }

    /**
     * Fetches the package's trans id and tid, then opens the package order dialog with one entry
     * built from them and the detail's package name and price. If the answer says the user already
     * subscribed, the trans id is blanked, which leads to the error toast instead of the dialog.
     */
    private void getLoadTransId() {
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 2, null, new BaseLoaderCallbacks<Map<String, String>>() {
            @Override
            public Loader<LoaderResult<Map<String, String>>> onCreateLoader(int arg0, Bundle arg1) {
                Loader<LoaderResult<Map<String, String>>> loader = new getTransIdLoader(getActivity(), packageId);
                return loader;
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<Map<String, String>>> loader, Map<String, String> transIdMap, boolean b) {
                if (transIdMap == null) {
                    onLoadFailure(loader, null, b);
                    return;
                } else {
                    mGetisSubscribed = transIdMap.get("isSubscribe");
                    if (mGetisSubscribed.equals("true")) {
                        mGetTransid = "";
                    } else {
                        mGetTransid = transIdMap.get("transId");
                    }
                    mGetTid = transIdMap.get("tid");
                    mCpId = transIdMap.get("cpId");

                    if (!TextUtils.isEmpty(mGetTransid) && !TextUtils.isEmpty(mGetTid)) {
                        mMemberInfoLs = new ArrayList<MemberPackageInfo>();

                        MemberPackageInfo memberPackageInfo = new MemberPackageInfo();
                        memberPackageInfo.setPackageId(packageId);
                        memberPackageInfo.setTid(mGetTid);
                        memberPackageInfo.setTransId(mGetTransid);
                        memberPackageInfo.setPackagePrice(mVideoInfo.getPackagePrice());
                        memberPackageInfo.setPackageName(mVideoInfo.getPackageName());
                        memberPackageInfo.setCpId(mCpId);

                        mMemberInfoLs.add(memberPackageInfo);

                        if (mMemberInfoLs != null) {
                            ShowPackageOrderDiolag(mMemberInfoLs);
                        }
                    } else {
                        Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<Map<String, String>>> loader, Exception ex, boolean b) {
                if (ex != null && ex instanceof DataloaderException) {
                    DataloaderException e = (DataloaderException) ex;
                }
            }
        });
    }

    /**
     * 获取会员信息--加载数据
     */
    private void loadPackageInfo(final String level, final String status) {
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 3, null, new BaseLoaderCallbacks<MemberUpInfo>() {
            @Override
            public Loader<LoaderResult<MemberUpInfo>> onCreateLoader(int arg0, Bundle arg1) {
                Loader<LoaderResult<MemberUpInfo>> loader = new MemberUpLoader(getActivity(), level, status, "2");
                return loader;
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<MemberUpInfo>> loader, MemberUpInfo memberUpInfo, boolean b) {
                if (memberUpInfo == null) {
                    onLoadFailure(loader, null, b);
                } else {
                    mMemberInfoLs = new ArrayList<MemberPackageInfo>();
                    mMemberInfoLs = memberUpInfo.getMemberList();
                    if (mMemberInfoLs != null) {
                        ShowPackageOrderDiolag(mMemberInfoLs);
                    }
                }
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<MemberUpInfo>> loader, Exception ex, boolean b) {
                if (ex != null && ex instanceof DataloaderException) {
                    DataloaderException e = (DataloaderException) ex;
                    if (!TextUtils.isEmpty(e.getResultCode())) {
                        showMemberException(e.getResultCode());
                    }
                }
            }
        });
    }


    /**
     * Asks the server for the user's package list. On success the list goes to the package order
     * dialog. A DataloaderException shows a long toast, and a null result ends silently.
     */
    private void loadCheckSubscribe() {
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 4, null, new BaseLoaderCallbacks<CheckSubscribeInfo>() {
            @Override
            public Loader<LoaderResult<CheckSubscribeInfo>> onCreateLoader(int arg0, Bundle arg1) {
                Loader<LoaderResult<CheckSubscribeInfo>> loader = new CheckSubscribeLoader(getActivity());
                return loader;
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<CheckSubscribeInfo>> loader, CheckSubscribeInfo checkSubscribeInfo, boolean b) {
                if (checkSubscribeInfo == null) {
                    onLoadFailure(loader, null, b);
                } else {
                    mMemberInfoLs = checkSubscribeInfo.getMemberPackageInfoList();
                    ShowPackageOrderDiolag(mMemberInfoLs);
                }
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<CheckSubscribeInfo>> loader, Exception ex, boolean b) {
                if (ex != null && ex instanceof DataloaderException) {
                    Toast.makeText(getActivity(), ResourcesUtil.getString("package_state_undefind"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The package dialog needs a logged-in user. Otherwise only the login prompt appears.
     */
    private void ShowPackageOrderDiolag(List<MemberPackageInfo> memberInfoLs) {
        if (!LoginRegisterUtil.hasLogin()) {
            LoginRegisterUtil.checkLogin(getActivity());
        } else {
            PackageOrderDialog mPackageOrderDialog = new PackageOrderDialog(getActivity(), "3");
            mPackageOrderDialog.create(memberInfoLs);
        }
    }

    /**
     * 弹窗异常信息.
     *
     * @param code
     */
    private void showMemberException(String code) {
        MemberDialogHelper mMemberDialog = new MemberDialogHelper(getActivity());
        mMemberDialog.showUpGradeDialog(getActivity(), code, mUserPackageInfo);
    }

    /**
     * Set Seekbar.
     *
     * @return OnSeekBarChangeListener.
     */
    private SeekBar.OnSeekBarChangeListener getSeekbarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.seekTo(progress, -1);
                    String currentTime = StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(progress)));
                    String totalTime = StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(mPlayer.getDuration())));
                }
                closeControlBar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                closeControlBar();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        };
    }

    /**
     * Set Listener.
     */
    private void setListener() {
        video_start.setOnClickListener(mPlayButtonListener);
        mBtnPlayVideo.setOnClickListener(mPlayButtonListener);
    }

    /**
     * Toggles playback. Without a network it shows a toast. While playing it saves the position
     * and pauses. Otherwise it needs authentication and a current episode; an episode without a
     * URL is fetched first, and loadUrl starts it, while one with a URL resumes through playVideo.
     */
    View.OnClickListener mPlayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TelephonyMgr.isNetworkConnected(getActivity())) {
                ToastManager.showShort(getActivity(), "世上最遥远的距离就是没有网!");
            } else {
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPositionWhenPaused = mPlayer.getCurrentPosition();
                        pause();
                    } else {
                        if (!OrderHelper.checkAuthentication(getActivity())) {
                            return;
                        }
                        if (mVideoSerial == null) {
                            ToastManager.showShort(getActivity(), "下载链接获取失败");
                        } else {
                            if (!checkVideoUrl(mVideoSerial)) {
                                return;
                            }
                            playVideo();
                        }
                    }
                }
            }
        }


    };

    /**
     * The activity must handle orientation changes itself for this to be called instead of
     * recreating the screen. Landscape goes fullscreen: the video and surface fill the parent, the
     * watermark uses its landscape size, and the zoom button turns into a shrink button. Portrait
     * restores the 16:9 box from the width measured at creation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        closeControlBar();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showGesture();
            mIsHorizontal = true;
            video_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mVideoShareHorizontal.setVisibility(View.VISIBLE);
            view_video_controll_vertical.setVisibility(View.GONE);
            view_video_controll_horizontal.setVisibility(View.VISIBLE);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LogManager.logE(VideoDetailFragment.class, "ORIENTATION_LANDSCAPE");
            mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            mSurfaceView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams mWatermarkParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_width_land")),
                    getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_height_land")));
            mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            mWatermarkParams.setMargins(0,
                    getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_top_margin_land")),
                    getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_right_margin_land")),
                    0);
            mWatermark.setLayoutParams(mWatermarkParams);

            mBtnZoomPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_narrow_selector"));
            mBtnZoomPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(
                    mScreenWidth, mScreenWidth * 9 / 16));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    mScreenWidth, mScreenWidth * 9 / 16);
            mSurfaceView.setLayoutParams(lp);

            RelativeLayout.LayoutParams mWatermarkParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_width_portrait")),
                    getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_height_portrait")));
            mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            mWatermarkParams.setMargins(0,
                    getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_top_margin_portrait")),
                    getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_right_margin_portrait")),
                    0);
            mWatermark.setLayoutParams(mWatermarkParams);
            mBtnZoomPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_zoom_selector"));
            mBtnZoomPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            });
        }
    }

    /**
     * The gesture hint image shows until closeVideoGesture stores the flag, and stays hidden after
     * that.
     */
    private void showGesture() {
        if (mImgGesture != null) {
            if (!SharedPreferencesUtil.getVideoGesture(getActivity())) {
                mImgGesture.setVisibility(View.VISIBLE);
            } else {
                mImgGesture.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts or resumes the current episode. With the tip switch on, the warning not yet accepted,
     * and no Wi-Fi, it waits for the non-cancelable warning: declining does nothing, accepting
     * plays and stops later warnings. Playback loads the source through initVideo, then plays from
     * mPositionWhenPaused if saved, or else from the player's current position.
     */
    private void playVideo() {
        OpenSetting openSetting = ((EmagApplication) getActivity().getApplication()).getOpenSettings();
        openSetting.needWarningForTraffic();
        String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
        if ("1".equals(getInternaldata) && wifiTip) {
            TelephonyMgr mTelephonyMgr = new TelephonyMgr();
            NetworkInfo mNetworkInfo = mTelephonyMgr.getActiveNetworkInfo(getActivity());
            if (mNetworkInfo == null || mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {//如果不是在wifi下,弹出提示框
                DialogManager.showAlertDialog(getActivity(),
                        ResourcesUtil.getString("generic_dialog_title_tips"),
                        ResourcesUtil.getString("network_type_download_tip"),
                        new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),
                                ResourcesUtil.getString("network_type_download_tip_no")},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE://点击"确定"按钮的时候
                                        wifiTip = false;
                                        if (null != mPlayer) {
                                            initVideo(mVideoSerial);
                                            if (mPositionWhenPaused != -1) {
                                                // paused from resume
                                                play(mPositionWhenPaused);
                                                mPositionWhenPaused = -1;
                                            } else {
                                                play(mPlayer.getCurrentPosition());
                                            }
                                        }
                                        break;
                                }
                            }
                        }, false, false);
            } else {
                if (null != mPlayer) {
                    initVideo(mVideoSerial);
                    if (mPositionWhenPaused != -1) {
                        // paused from resume
                        play(mPositionWhenPaused);
                        mPositionWhenPaused = -1;
                    } else {
                        play(mPlayer.getCurrentPosition());
                    }
                }
            }
        } else {
            if (null != mPlayer) {
                initVideo(mVideoSerial);
                if (mPositionWhenPaused != -1) {
                    // paused from resume
                    play(mPositionWhenPaused);
                    mPositionWhenPaused = -1;
                } else {
                    play(mPlayer.getCurrentPosition());
                }
            }
        }
    }

    /**
     * Returns false after starting a URL fetch when the episode has none, so the caller does not
     * play. loadUrl plays once the URL arrives. isFirst and isSessionClicke are set so that
     * playback prepares afresh.
     */
    private boolean checkVideoUrl(VideoSerial videoSerial) {
        if (TextUtils.isEmpty(videoSerial.getSerialUrl())) {//URL 为空 需要重新去获取
            mPositionWhenPaused = -1;
            isFirst = true;
            isSessionClicke = true;
            showProgressDialog();
            loadUrl(videoSerial);
            return false;
        }
        return true;
    }

    /**
     * Starts a URL fetch and returns false for any episode with a non-empty id. It returns true,
     * without fetching, only for a null episode or one without an id.
     */
    private boolean checkVideoUrlItem(VideoSerial videoSerial) {
        if (null != videoSerial && !TextUtils.isEmpty(videoSerial.getSerialId())) {
            mPositionWhenPaused = -1;
            isFirst = true;
            isSessionClicke = true;
            showProgressDialog();
            loadUrl(videoSerial);
            return false;
        }
        return true;
    }

    /**
     * Points the player at the episode's URL, turns the seek bars off for previews, sets the
     * prepared and completion listeners, and replaces the polling task. play() must follow,
     * because only its prepare leads to onPrepared and start().
     */
    private void initVideo(VideoSerial videoSerial) {
        mVideoBakImage.setVisibility(View.GONE);
        if (videoSerial != null) {
            mPlayer.setDataSource(getActivity(), videoSerial.getSerialUrl());
        }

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
                // The seek bars use milliseconds, so their max is the duration. The polling task
                // sets progress on the same scale.
                mSeekBarPortrait.setMax((int) mp.getDuration());
                seek_bar_horizontal.setMax((int) mp.getDuration());
                String currentTime = StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(0)));
                String totalTime = StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(mp.getDuration())));
                Log.i("DownloadTaskInfo", "onPrepared");
                if (mPreview) {
                    mp.seekTo(mPreviewPosition, -1);
                    currentTime = StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(mPreviewPosition)));
                    Log.i("mPreviewPosition2", mPreviewPosition + "--" + currentTime);
                    mPreview = false;
                }

                mTvProgress.setText(currentTime);
                txt_time_right.setText(totalTime);

                txt_time_horizontal.setText(currentTime);
                txt_time_horizontal_right.setText(totalTime);
                mSurfaceView.setBackgroundDrawable(null);
                mLoadingView.setVisibility(View.GONE);

                mWatermark.setVisibility(View.GONE);
                mp.start();

                // Full content hides both free-look views. A preview shows the free-look text,
                // asking the user to order if logged in and to log in otherwise.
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
                // When a preview ends, the free-look button shows. The login text stays visible
                // only for logged-out users.
                if ("2".equals(urlType)) {
                    mVideoFreeBtn.setVisibility(View.VISIBLE);
                    if (LoginRegisterUtil.hasLogin()) {
                        mVideoFreeTv.setVisibility(View.GONE);
                    } else {
                        mVideoFreeTv.setVisibility(View.VISIBLE);
                    }
                }
                //标记播放完毕
                mVideoComplete = true;
            }
        });

        if (mTask != null) {
            // cancel(true) interrupts the old task's sleep. The InterruptedException is caught
            // inside doInBackground, which ends that task.
            mTask.cancel(true);
            mTask = null;
        }
        mTask = new OptionalExecutorTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... arg0) {
                try {
                    isPlaying = true;
                    int currentPosition = 0;
                    while (isPlaying == true) {
                        // Position is reported only once the player knows a duration. Until then
                        // the bars keep their old values.
                        if (mPlayer.getDuration() > -1) {
                            if (mPositionWhenPaused != -1) {
                                currentPosition = mPositionWhenPaused;
                            } else {
                                currentPosition = mPlayer.getCurrentPosition();
                            }
                            publishProgress(currentPosition);
                            // 300000 ms is five minutes. For a preview past that point every tick
                            // posts mVideoFree, and mVideoFree acts only on the first run because
                            // it then clears mSixMinutes.
                            if (currentPosition > 300000 && "2".equals(urlType)) {
                                uiHandler.post(mVideoFree);
                            }
                        }
                        // Polls twice a second. This sets how quickly the bars, the time labels
                        // and the five-minute check follow playback.
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    LogManager.logE(VideoDetailFragment.class, "VideoDetail Progress", e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                // Runs on the main thread, so the seek bars and labels can be updated here.
                if (values[0] instanceof Integer) {
                    int currentPosition = Integer.parseInt(String.valueOf(values[0]));
                    mSeekBarPortrait.setProgress(currentPosition);
                    seek_bar_horizontal.setProgress(currentPosition);

                    String currentTime = StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(currentPosition)));
                    String totalTime = StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(mPlayer.getDuration())));

                    mTvProgress.setText(currentTime);
                    txt_time_right.setText(totalTime);
                    txt_time_horizontal.setText(currentTime);
                    txt_time_horizontal_right.setText(totalTime);
                }
            }
        };

        mTask.execute("");
    }

    //五分钟自由浏览
    Runnable mVideoFree = new Runnable() {
        @Override
        public void run() {
            // The preview cutoff: playback pauses and the play button stops responding. A
            // logged-in user sees the free-look button and the matching order flow. A logged-out
            // user gets the login prompt and the free-look text. A successful single order
            // re-enables the button.
            if ("2".equals(urlType) && mSixMinutes) {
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

    /**
     * The first call after a source change prepares the player, and onPrepared starts it. Later
     * calls seek to the given position with mode 1 instead of preparing again. Either way the
     * pause icon and loading view show, the gesture hint closes, and the controls hide after 10
     * seconds.
     */
    private void play(int currentPosition) {
        if (isFirst) {
            mPlayer.prepare();
            isFirst = false;
            Log.i("DownloadTaskInfo", "************");
        } else {
            mPlayer.seekTo(currentPosition, 1);
        }

        mBtnPlayVideo.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_pause_selector"));
        mLoadingView.setVisibility(View.VISIBLE);
        video_start.setVisibility(View.GONE);
        closeVideoGesture();
        closeControlBar();
    }

    /**
     * Does nothing unless the player is playing. So calling it from onPause, the back arrow or
     * mVideoFree is harmless when already paused.
     */
    private void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mBtnPlayVideo.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_play_selector"));
            closeControlBar();
        }
    }

    private static final int VIDEO_SPEED = 10000;

    /**
     * The seek step is the drag's share of the screen width times the duration. For example, a 96
     * px drag on a 1920 px screen over 600000 ms gives 96 / 1920 * 600000 = 30000 ms back. The
     * result can be negative. The gesture clamps only the value it shows.
     */
    private int backward(float f) {
        int position = mPlayer.getCurrentPosition();
        //计算出滑动占屏幕的百分比乘以总时间就是变化的时间
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;
        int duration = (int) ((f / width) * (mPlayer.getDuration()));
        int delPosition = position - duration;
        mPlayer.seekTo(delPosition, -1);
        return delPosition;
    }

    /**
     * Same proportion as backward, added to the current position. For example, a 192 px drag on
     * 1920 px over 600000 ms seeks 60000 ms ahead.
     */
    private int forward(float f) {
        int position = mPlayer.getCurrentPosition();
        //计算出滑动占屏幕的百分比乘以总时间就是变化的时间
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;
        int duration = (int) ((f / width) * (mPlayer.getDuration()));
        int delPosition = position + duration;
        mPlayer.seekTo(delPosition, -1);
        return delPosition;
    }

    /**
     * Stores the flag that showGesture and showControlView read. So after the first play or touch
     * the hint no longer shows, and the controls are no longer hidden at start.
     */
    private void closeVideoGesture() {
        SharedPreferencesUtil.saveVideoGesture(getActivity(), true);
        if (mImgGesture.getVisibility() == View.VISIBLE) {
            mImgGesture.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the bars with INVISIBLE, so the layout keeps its space. It also removes the free-look
     * text and download layout.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mVideoTopView.setVisibility(View.INVISIBLE);
            view_video_controll.setVisibility(View.INVISIBLE);
            mVideoFreeTv.setVisibility(View.GONE);
            mVideoDownloadLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Debounce: each call drops the pending hide and posts a new one. So the bars disappear 10
     * seconds after the last interaction, not after the first.
     */
    private void closeControlBar() {
        uiHandler.removeCallbacks(mRunnable);
        uiHandler.postDelayed(mRunnable, 10000);
    }

    /**
     * Show Gesture Dialog.
     *
     * @param activity
     * @param direction
     * @param value
     */
    private void showVideoGestureDialog(Activity activity, String direction, String value) {

        video_gesture_dialog = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_gesture_dialog"));
        if (video_gesture_dialog.getVisibility() != View.VISIBLE) {
            video_gesture_dialog.setVisibility(View.VISIBLE);
        }

        TextView tvVideoGesture_title = (TextView) video_gesture_dialog.findViewById(ResourcesUtil.getId("tvVideoGesture_title"));
        ImageView iv = (ImageView) video_gesture_dialog.findViewById(ResourcesUtil.getId("ivVideoGestureDialog"));
        TextView tv = (TextView) video_gesture_dialog.findViewById(ResourcesUtil.getId("tvVideoGestureDialog"));
        ProgressBar tvVideoGesture_progress = (ProgressBar) video_gesture_dialog.findViewById(ResourcesUtil.getId("tvVideoGesture_progress"));

        if ("0".equals(direction)) {//volume zero
            tvVideoGesture_title.setText("音量");
            iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_volume_zero"));
            tv.setVisibility(View.GONE);
            tvVideoGesture_progress.setVisibility(View.VISIBLE);
            tvVideoGesture_progress.setProgress(Integer.parseInt(value));
        } else if ("1".equals(direction)) {//volume up
            tvVideoGesture_title.setText("音量");
            iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_volume_up"));
            tv.setVisibility(View.GONE);
            tvVideoGesture_progress.setVisibility(View.VISIBLE);
            tvVideoGesture_progress.setProgress(Integer.parseInt(value));
        } else if ("2".equals(direction)) {//rewind
            tvVideoGesture_title.setText("快退");
            iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_rewind"));
            tvVideoGesture_progress.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(value);
        } else if ("3".equals(direction)) {//forward
            tvVideoGesture_title.setText("快进");
            iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_forward"));
            tvVideoGesture_progress.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(value);
        } else if ("4".equals(direction)) {//brightness_adjustment
            tvVideoGesture_title.setText("亮度");
            iv.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_brightness_adjustment"));
            tv.setVisibility(View.GONE);
            tvVideoGesture_progress.setVisibility(View.VISIBLE);
            tvVideoGesture_progress.setProgress(Integer.parseInt(value));
        }
    }

    /**
     * The title bar gets the full title. The header cuts titles longer than eight characters to
     * eight plus "...", so a ten-character title shows its first eight. The first episode's name
     * and description fill the intro, and the two arrows switch the intro between four lines and
     * unlimited lines.
     */
    private void initDescView() {
        String videoNamestr = mVideoInfo.getTitle();
        video_title.setText(mVideoInfo.getTitle());
        if (!TextUtils.isEmpty(videoNamestr) && videoNamestr.length() > 8) {
            videoNamestr = videoNamestr.substring(0, 8) + "...";
        }

        mTitleSummeryTv.setText(videoNamestr + "");
        mScoreTv = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_score"));
        if (mVideoInfo.getSerialList().size() > 0) {
            mIntroduceTitleTv.setText(mVideoInfo.getSerialList().get(0).getSerialName());
            mIntroContentTv.setText(mVideoInfo.getSerialList().get(0).getSerialDesc());
        }
        ImageLoaderUtil.getInstance().loadImage(mVideoInfo.getBakImage(), mVideoBakImage);
        ImageLoaderUtil.getInstance().loadImage(videoIconUrl, mVarietyIconIv);
        mShowContentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReleaseContentIv.setVisibility(View.VISIBLE);
                mShowContentIv.setVisibility(View.GONE);
                mIntroContentTv.setMaxLines(Integer.MAX_VALUE);
            }
        });
        mReleaseContentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReleaseContentIv.setVisibility(View.GONE);
                mShowContentIv.setVisibility(View.VISIBLE);
                mIntroContentTv.setMaxLines(4);
            }
        });
    }

    /**
     * True after the download icon opens the episode panel, false after "more episodes" opens it.
     * It decides whether panel taps select episodes or play them, and whether rows show download
     * state.
     */
    private boolean mDownloadMode = false; // 批量下载
    /**
     * Episodes picked for batch download. Membership depends on VideoSerial's equals and hashCode.
     */
    private HashSet<VideoSerial> mSelectedItems = new HashSet<VideoSerial>(); // 被选中的剧集

    /**
     * Only video type "2" gets episode lists. For other types, both list views keep no adapter,
     * and the popup that onSelect and refreshSelectedState depend on stays null.
     */
    private void initSerialView() {
        if ("2".equals(mVideoType)) {
            mLimitSerialAdapter = new MySerialAdapter(mVideoInfo.getSerialList(), 3);
            mListView.setAdapter(mLimitSerialAdapter);

            mWholeSerialAdapter = new MySerialAdapter(mVideoInfo.getSerialList());
            mMoreContentView.setAdapter(mWholeSerialAdapter);
            mMoreContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (mDownloadMode) {
                        if (!LoginRegisterUtil.hasLogin()) {
                            LoginRegisterUtil.checkLogin(getActivity());
                        } else {
                            // In download mode a tap toggles the episode. Adding it also fetches
                            // its download URL through VideoDownItemListener. The download text is
                            // enabled and turns highlighted while anything is selected.
                            if (mSelectedItems.contains(mVideoInfo.getSerialList().get(i))) {
                                mSelectedItems.remove(mVideoInfo.getSerialList().get(i));
                            } else {
                                mSelectedItems.add(mVideoInfo.getSerialList().get(i));
                                VideoDownItemListener(mVideoInfo.getSerialList().get(i));
                            }
                            mWholeSerialAdapter.notifyDataSetChanged();
                            if (mSelectedItems.size() > 0) {
                                mDownlloadTv.setEnabled(true);
                                mDownlloadTv.setTextColor(Color.rgb(251, 196, 88));
                            } else {
                                mDownlloadTv.setTextColor(Color.rgb(102, 102, 102));
                                mDownlloadTv.setEnabled(false);
                            }
                        }
                    } else {
                        // Outside download mode a tap updates the intro and plays the episode,
                        // like the short list above.
                        mIntroContentTv.setText(mVideoInfo.getSerialList().get(i).getSerialDesc());
                        mIntroduceTitleTv.setText(mVideoInfo.getSerialList().get(i).getSerialName());
                        startLookVariety(i);
                    }
                }
            });
            mMoreVideoPopupWindow = new MoreVideoUtil(getActivity(), mVideoInfo.getSerialList(), this);
        }
    }

    /**
     * Needs at least three screenshots, and shows only the first three. Each thumbnail opens the
     * image viewer on the whole list, serialised as JSON in "dataid", starting at its own index.
     * The count label gives the full total, so 5 screenshots show 3 thumbnails and a count of 5.
     */
    private void initScreenshot(final VideoInfo videoInfo) {
        final DataFieldUtil.DataList screentshot = videoInfo.getScreenShotList();
        if (null == screentshot || screentshot.getDataList().isEmpty() || screentshot.getDataList().size() < 3) {
            return;
        } else {
            final DataFieldUtil.Item item = new DataFieldUtil.Item();
            item.put("dataid", screentshot.toJson().toString());
            item.put("title", videoInfo.getTitle());
            // replace only rewrites a pair that exists, so "index" is put once here.
            item.put("index", "0");

            final Action action = new Action();

            LinearLayout layout_video_screenshot = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_video_screenshot"));
            layout_video_screenshot.setVisibility(View.VISIBLE);
            ImageView video_screeshot_1 = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_1"));
            ImageLoaderUtil.getInstance().loadImage(screentshot.getDataList().get(0).getValue("logo"), video_screeshot_1);
            video_screeshot_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.replace("index", "0", true);
                    action.setType("image_show");
                    action.setData(item);
                    FragmentFactory.startFragment(getActivity(), action, null, false, true, false);
                }
            });

            ImageView video_screeshot_2 = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_2"));
            ImageLoaderUtil.getInstance().loadImage(screentshot.getDataList().get(1).getValue("logo"), video_screeshot_2);
            video_screeshot_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.replace("index", "1", true);
                    action.setType("image_show");
                    action.setData(item);
                    FragmentFactory.startFragment(getActivity(), action, null, false, true, false);
                }
            });

            ImageView video_screeshot_3 = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_3"));
            ImageLoaderUtil.getInstance().loadImage(screentshot.getDataList().get(2).getValue("logo"), video_screeshot_3);
            video_screeshot_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.replace("index", "2", true);
                    action.setType("image_show");
                    action.setData(item);
                    FragmentFactory.startFragment(getActivity(), action, null, false, true, false);
                }
            });

            TextView video_screeshot_count = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_count"));
            video_screeshot_count.setText("共" + screentshot.getDataList().size() + "张");
        }
    }

    private TextView mDownloadManageTv;

    /**
     * Starts downloads for the selected episodes. An episode without a Request (its URL not
     * fetched or the warning declined) and one with an empty URL both count in i. An episode
     * already in the download table only gets a toast. The summary compares i with the map size,
     * not the selection size, for example a map of 3 with 1 empty gives the partial toast.
     */
    private View.OnClickListener onDownloadVarietyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mSelectedItems.size() > 0) {
                Iterator<VideoSerial> it = mSelectedItems.iterator();
                int i = 0;
                while (it.hasNext()) {
                    VideoSerial serialInfo = it.next();
                    Request req = mVarietyDownLoadUrlList.get(serialInfo.getSerialId());
                    if (req != null) {
                        if ("".equals(req.rqUrl) || TextUtils.isEmpty(req.rqUrl)) {
                            i++;
                            Toast.makeText(getActivity(), "该视频暂不支持下载", Toast.LENGTH_SHORT).show();
                            continue;
                        } else {
                            if (!TextUtils.isEmpty(req.rqContentId)) {
                                mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(req.rqContentId);
                                if (mDownloadTaskInfo != null) {
                                    Toast.makeText(getActivity(), "该视频已在下载列表", Toast.LENGTH_SHORT).show();
                                    continue;
                                }
                            }
                        }
                    } else {
                        i++;
                        continue;
                    }

                    mDownloadManager.start(req, mVideoDownloadListener);
                    sendDownloadLog();
                }

                if (i < mVarietyDownLoadUrlList.size() && i > 0) {
                    Toast.makeText(getActivity(), "部分视频暂不支持下载", Toast.LENGTH_SHORT).show();
                } else if (i == mVarietyDownLoadUrlList.size()) {
                    Toast.makeText(getActivity(), "该视频暂不支持下载", Toast.LENGTH_SHORT).show();
                } else if (i == 0) {
                    Toast.makeText(getActivity(), "视频已添加下载", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Opens the episode panel in download mode. The list gets a 50 dp bottom margin so the
     * download bar below it stays visible.
     */
    private View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDownloadMode = true;
            mShowViewLayout.setVisibility(View.GONE);
            mMoreSubjectLayout.setVisibility(View.VISIBLE);
            mDownloadLayout.setVisibility(View.VISIBLE);
            mTitleTv.setText("剧集选择");
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, UIUtil.dip2px(getActivity(), 50));
            mMoreContentView.setLayoutParams(lp);
        }
    };

    /**
     * Closes the panel and drops the whole selection, so the download text goes back to disabled
     * grey. The full list is redrawn so the selected highlights disappear.
     */
    private View.OnClickListener mOnCloseSubjectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mMoreSubjectLayout.setVisibility(View.GONE);
            mShowViewLayout.setVisibility(View.VISIBLE);
            mSelectedItems.clear();
            mDownlloadTv.setTextColor(Color.rgb(102, 102, 102));
            mDownlloadTv.setEnabled(false);
            if (mWholeSerialAdapter != null) {
                mWholeSerialAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Opens the panel for browsing. Taps then play episodes, the download bar is hidden, and the
     * list's bottom margin becomes -5 dp.
     */
    private View.OnClickListener mMoreSubjectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDownloadMode = false;
            mShowViewLayout.setVisibility(View.GONE);
            mMoreSubjectLayout.setVisibility(View.VISIBLE);
            mDownloadLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, UIUtil.dip2px(getActivity(), -5));
            mMoreContentView.setLayoutParams(lp);
        }
    };

    /**
     * Marks only the episode whose id matches as checked and clears the rest. It then redraws both
     * lists and the popup. It relies on initSerialView having set both adapters and built the
     * popup, which happens only for video type "2".
     */
    private void refreshSelectedState(List<VideoSerial> lst, VideoSerial info) {
        for (int i = 0; i < lst.size(); i++) {
            if (info.getSerialId().equals(lst.get(i).getSerialId())) {
                if (!lst.get(i).isChecked()) {
                    lst.get(i).setIsChecked(true);
                }
            } else {
                if (lst.get(i).isChecked()) {
                    lst.get(i).setIsChecked(false);
                }
            }
        }

        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) mMoreContentView.getAdapter()).notifyDataSetChanged();
        mMoreVideoPopupWindow.notifyDataSetChanged();
    }

    /**
     * Episode list adapter. With a positive limit it shows at most that many rows from the start
     * of the list, for example 3 of 5 episodes, or 2 when there are only 2. Without a limit it
     * shows the whole list.
     */
    class MySerialAdapter extends BaseAdapter {
        private int mLimit = -1;
        private List<VideoSerial> mSerialList;

        public MySerialAdapter(List<VideoSerial> lstSerialInfo) {
            this.mSerialList = lstSerialInfo;
        }

        public MySerialAdapter(List<VideoSerial> lstSerialInfo, int limit) {
            this.mSerialList = lstSerialInfo;
            mLimit = limit;
        }

        @Override
        public int getCount() {
            if (mLimit > 0 && mSerialList.size() > mLimit) {
                return mLimit;
            }
            return mSerialList.size();
        }

        @Override
        public Object getItem(int i) {
            return mSerialList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("item_variety_serial"), null);
                holder = new ViewHolder();
                holder.item = view.findViewById(ResourcesUtil.getId("item"));
                holder.tvSerial = (TextView) view.findViewById(ResourcesUtil.getId("item_title"));
                holder.iconSubject = (ImageView) view.findViewById(ResourcesUtil.getId("item_subject_icon"));
                holder.desc = (TextView) view.findViewById(ResourcesUtil.getId("item_desc"));
                holder.download = (TextView) view.findViewById(ResourcesUtil.getId("tv_is_download"));
                holder.iconSelected = (CheckBox) view.findViewById(ResourcesUtil.getId("check_is_choose"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // In download mode each row looks up a download task by serial id. No task: selected
            // rows get the highlight colours and check box, others the plain style. Finished tasks
            // show the downloaded label and running tasks the downloading label.
            if (mDownloadMode) {
                String serialId = mVideoInfo.getSerialList().get(i).getSerialId();
                mVarietyDownloadTaskInfo = mDownloadManager.queryDownloadTaskByDownloadId(serialId);
                if (mVarietyDownloadTaskInfo == null) {
                    if (mSelectedItems.contains(mVideoInfo.getSerialList().get(i))) {
                        holder.tvSerial.setTextColor(Color.rgb(251, 196, 88));
                        holder.desc.setTextColor(Color.rgb(251, 196, 88));
                        holder.iconSelected.setVisibility(View.VISIBLE);
                        holder.download.setVisibility(View.GONE);
                        holder.item.setBackgroundColor(Color.rgb(245, 245, 245));
                    } else {
                        holder.tvSerial.setTextColor(Color.rgb(51, 51, 51));
                        holder.desc.setTextColor(Color.rgb(153, 153, 153));
                        holder.iconSelected.setVisibility(View.GONE);
                        holder.download.setVisibility(View.GONE);
                        holder.item.setBackgroundColor(Color.rgb(255, 255, 255));
                    }
                } else {
                    if (mVarietyDownloadTaskInfo.isSuccess()) {
                        holder.download.setVisibility(View.VISIBLE);
                        holder.download.setText("已下载");
                    } else if (mVarietyDownloadTaskInfo.isRunning()) {
                        holder.download.setVisibility(View.VISIBLE);
                        holder.download.setText("下载中");
                    }
                }
            }
            holder.tvSerial.setText(mSerialList.get(i).getSerialName());
            holder.desc.setText(mSerialList.get(i).getSerialDesc());
            ImageLoaderUtil.getInstance().loadImage(mSerialList.get(i).getSerialTvPicture(), holder.iconSubject);
            return view;
        }
    }

    /**
     * Holds a row's subviews in the view's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView desc;
        public TextView tvSerial;
        public ImageView iconSubject;
        public TextView download;
        public View item;
        public CheckBox iconSelected;
    }

    /**
     * Opens GenericActivity with a DownloadManager action, the download manager title, and search,
     * share and download turned off.
     */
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

    Handler mZoneHandler = new Handler();

    private MyDownloadListener mVideoDownloadListener = new MyDownloadListener(VarietyFragment.this.getClass().getName()) {
        @Override
        public void onRunning() {
            Log.i("MyDownloadListener", "onRunning----------");
        }

        @Override
        public void onPending() {
            Log.i("MyDownloadListener", "onPending----------");
        }

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
            Log.i("MyDownloadListener", "onProgress----------");
        }

        @Override
        public void onStop() {
            Log.i("MyDownloadListener", "onStop----------");
        }

        @Override
        public void onError(int errorType) {
            Log.i("MyDownloadListener", "onError----------");
        }

        @Override
        public void onFinish(String dlDestination) {
            Log.i(" ", "onFinish----------");
        }
    };

    {
        // Zone 应用下载监听

        mIDownloadListener = new MyDownloadListener(this.getClass().getName()) {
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
            public void onProgress(long currentBytes, long totalBytes) {

            }

            @Override
            public void onPending() {

            }

            @Override
            public void onFinish(String dlDestination) {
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
            public void onError(int errorType) {
                mZoneHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadZoneBtn.setText("重试");
                    }
                });
            }

        };
    }

    private View.OnClickListener mDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
            if ("1".equals(getInternaldata) && wifiTip) {
                TelephonyMgr mTelephonyMgr = new TelephonyMgr();
                NetworkInfo mNetworkInfo = mTelephonyMgr.getActiveNetworkInfo(getActivity());
                if (mNetworkInfo == null || mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {//如果不是在wifi下,弹出提示框
                    DialogManager.showAlertDialog(getActivity(),
                            ResourcesUtil.getString("generic_dialog_title_tips"),
                            ResourcesUtil.getString("network_type_download_tip"),
                            new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),
                                    ResourcesUtil.getString("network_type_download_tip_no")},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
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
     * In landscape, back only turns the screen to portrait and is consumed. Every other key, and
     * back in portrait, goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && view_video_controll_horizontal != null && view_video_controll_horizontal.getVisibility() == View.VISIBLE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            bResult = true;
        } else {
            bResult = super.onKeyDown(keyCode, event);
        }
        return bResult;
    }

    /**
     * After login, logout or an order, the screen goes back to the loading state. The popup
     * closes, and the player is released and rebuilt without a source. The detail loads again, and
     * its loader id 0 restarts the earlier load.
     */
    @Override
    protected void onRefresh(String refreshType, Bundle data) {
        //登录/退出/订购成功
        if ("loginStateChanged".equals(refreshType) || "orderStateChanged".equals(refreshType)) {
            wrapper.removeAllViews();
            wrapper.setGravity(Gravity.CENTER);
            wrapper.addView(createLoadingView());
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            mPlayer.release();
            initPlayer();
            loadData(0, "0");
        }
    }

    /**
     * The two refresh types onRefresh reacts to. Other types are ignored there.
     */
    @Override
    protected String[] getRefreshTypes() {
        return new String[]{"loginStateChanged", "orderStateChanged"};
    }

    /**
     * Gets the download manager and download table used by the download code. The window stays on
     * while this screen shows. Music already playing in the background player is paused so it does
     * not overlap the video.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadManager = DownloadManager.Default(getActivity());
        mDAOHelper = DAOHelper.Default(getActivity());
        mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //不允許背景播放影片
        if (!mPowerManager.isScreenOn()) {
            pause();
        }
        //播放音乐时暂停
        mNetMusicAgent = NetMusicAgent.getInstance(getActivity());
        if (mNetMusicAgent != null && mNetMusicAgent.getCurrentMusic() != null
                && mNetMusicAgent.getCurrentPlayState() == PlayState.PLAY) {
            mNetMusicAgent.pause();
        }
    }


    /**
     * Reads the content id, the set id and the package id (missing ones become "") from the
     * Action. It returns a wrapper that shows a loading view; loadData later swaps in the inflated
     * content. The player and views are built before loadData, because its callbacks use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((GenericActivity) getActivity()).showTitleBar(false);
        Action acition = (Action) getSerializable();
        mVideoRecommendViewControl = new VideoRecommendViewControl(getActivity());
        DataFieldUtil.Item data = (DataFieldUtil.Item) acition.getData();
        mItem = data;
        contentId = data.getValue("contentid");
        if (data.getValue("contentSetId") != null && !TextUtils.isEmpty(data.getValue("contentSetId"))) {
            contentSetId = data.getValue("contentSetId");
        } else {
            contentSetId = "";
        }

        if (data.getValue("packageId") != null && !TextUtils.isEmpty(data.getValue("packageId"))) {
            packageId = data.getValue("packageId");
        } else {
            packageId = "";
        }

        Log.i("ExtraPackageInfo", packageId + "+++" + contentId);

        wrapper = new RelativeLayout(getActivity());
        wrapper.setGravity(Gravity.CENTER);
        wrapper.addView(createLoadingView());
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        wholeView = inflater.inflate(ResourcesUtil.getLayout("fragment_variety"), null);
        initPlayer();
        initView();
        initVarietyView();
        loadData(0, "0");
        // Registers for onEventMainThread. onDestroyView unregisters.
        EventBus.getDefault().register(this);
        return wrapper;
    }

    /**
     * Ends the polling loop and task before releasing the player, so the task does not poll a
     * released player. It clears the static package id and brings back the music window that
     * onResume closed.
     */
    @Override
    public void onDestroyView() {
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

    /**
     * The surface can be ready before or after the player exists. This covers the case where it
     * appears later. The error listener reattaches after a rebuild when the surface is still
     * valid.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            if (mSurfaceView != null) {
                mPlayer.setDisplay(mSurfaceView);
            }
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private View.OnTouchListener portraitTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (view_video_controll.getVisibility() == View.VISIBLE) {
                        view_video_controll.setVisibility(View.INVISIBLE);
                        mVideoTopView.setVisibility(View.INVISIBLE);
                        mVideoFreeTv.setVisibility(View.GONE);
                    } else {
                        view_video_controll.setVisibility(View.VISIBLE);
                        mVideoTopView.setVisibility(View.VISIBLE);
                        if ("2".equals(urlType) && mSixMinutes) {
                            mVideoFreeTv.setVisibility(View.VISIBLE);
                        }
                        closeControlBar();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Tap or gesture on the video. A release after no gesture toggles the control bars. A
     * horizontal drag seeks, except in previews. A vertical drag on the left two fifths changes
     * brightness, on the right two fifths changes volume, and in the middle does nothing.
     */
    private View.OnTouchListener landTouchListener = new View.OnTouchListener() {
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
                    mIsSeekGesture = false;
                    mIsAjustVolumOrBright = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    closeVideoGesture();
                    // After a gesture, its panel stays up for 500 ms after the finger lifts. A
                    // plain tap instead toggles the bars and restarts the hide timer when it shows
                    // them.
                    if (mIsSeekGesture || mIsAjustVolumOrBright) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (video_gesture_dialog != null && video_gesture_dialog.getVisibility() == View.VISIBLE) {
                                    video_gesture_dialog.setVisibility(View.GONE);
                                }
                            }
                        }, 500);
                    } else {
                        mLastMotionX = 0;
                        mLastMotionY = 0;
                        startX = 0;
                        if (view_video_controll.getVisibility() == View.VISIBLE) {
                            view_video_controll.setVisibility(View.INVISIBLE);
                            mVideoTopView.setVisibility(View.INVISIBLE);
                            mVideoFreeTv.setVisibility(View.GONE);
                            mVideoDownloadLayout.setVisibility(View.GONE);

                        } else {
                            view_video_controll.setVisibility(View.VISIBLE);
                            mVideoTopView.setVisibility(View.VISIBLE);
                            if ("2".equals(urlType) && mSixMinutes) {
                                mVideoFreeTv.setVisibility(View.VISIBLE);
                            }
                            mVideoDownloadLayout.setVisibility(View.GONE);
                            closeControlBar();
                        }
                    }


                    break;
                case MotionEvent.ACTION_MOVE:
                    // 相对上一个坐标点的位移
                    float deltaX = x - mLastMotionX;
                    float deltaY = y - mLastMotionY;
                    // 移动长度
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);

                    // Moves within 30 pixels of the down point on both axes are ignored and
                    // consumed.
                    if (Math.abs(startY - y) < GRESTURE_THRESHOLD && Math.abs(startX - x) < GRESTURE_THRESHOLD) {
                        return true;
                    }

                    boolean isSeek = false;
                    // Landscape needs the horizontal distance to be more than twice the vertical
                    // distance before it counts as a seek. Portrait needs it only to be larger.
                    // For example, dx 100 and dy 40 is a seek in both, while dx 100 and dy 60 is a
                    // seek only in portrait.
                    if (getActivity().getWindowManager().getDefaultDisplay().getWidth() >
                            getActivity().getWindowManager().getDefaultDisplay().getHeight()) {
                        isSeek = (Math.abs(startY - y) * 2 < Math.abs(startX - x));
                    } else {
                        isSeek = (Math.abs(startY - y) < Math.abs(startX - x));
                    }

                    if (isSeek && !mIsAjustVolumOrBright) {
                        if (!"2".equals(urlType)) {
                            // 表明移动的是X坐标
                            mIsSeekGesture = true;

                            int destPosition = 0;
                            String seekDirection = "";
                            if (deltaX > 0) {
                                seekDirection = "forward";
                                destPosition = forward(absDeltaX);
                            } else if (deltaX < 0) {
                                seekDirection = "rewind";
                                destPosition = backward(absDeltaX);
                            }
                            if (destPosition < 0) {
                                destPosition = 0;
                            }

                            if (!"2".equals(urlType)) {
                                if ("forward".equals(seekDirection)) {
                                    showVideoGestureDialog(getActivity(), "3", StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(destPosition))));
                                } else if ("rewind".equals(seekDirection)) {
                                    showVideoGestureDialog(getActivity(), "2", StringUtil.formatLongToTimeStr(Long.parseLong(String.valueOf(destPosition))));
                                }
                            }
                        }
                    } else {
                        if (x < getActivity().getWindowManager().getDefaultDisplay().getWidth() * 2 / 5) {// 设置亮度
                            Log.w(TAG, "adjustBrightnessBasedOnYDisplacement");
                            adjustBrightnessBasedOnYDisplacement(y - startY);
                            mIsAjustVolumOrBright = true;
                        } else if (x > getActivity().getWindowManager().getDefaultDisplay().getWidth() * 3 / 5) {// 设置音量
                            Log.w(TAG, "adjustVolumeBasedOnYDisplacement");
                            adjustVolumeBasedOnYDisplacement(y - startY);
                            mIsAjustVolumOrBright = true;
                        }
                    }
                    // Updated after every counted move, so the next seek step is measured from
                    // here. Brightness and volume keep using the distance from the down point.
                    mLastMotionX = x;
                    mLastMotionY = y;
                    break;
            }

            return true;
        }
    };

    /**
     * EventBus delivers NetworkChangeEvent here on the main thread by method-name convention. The
     * network type is shown only while the video is playing.
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            String networkInfo = NetManager.getCurNetworkDetailType(getActivity());
            if (!TextUtils.isEmpty(networkInfo)) {
                ToastManager.showShort(getActivity(), networkInfo);
            }
        }
    }

    @Override
    public boolean isNeedHandleKeyEvent() {
        return true;
    }

    /**
     * Reads the system brightness once, on the first call, and scales it from 0 to 255 to a
     * percentage: 128 becomes 128 * 100 / 255 = 50. It falls back to 50 if the setting is missing.
     * Each call moves it by (int)(|200 * displacement / height| + 1), clamped to 2 to 100. For
     * example, a 54 px drag down on a 1080 px screen subtracts 11. The window brightness is then
     * set to percent / 100.
     */
    private void adjustBrightnessBasedOnYDisplacement(float displacement) {
        // 设置亮度
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        if (-1 == mBrightnessSize) {
            try {
                mBrightnessSize = (Settings.System.getInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS) * 100) / 255;
                if (1 == Settings.System.getInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE)) {
                    lp.screenBrightness = (float) Math.max(0.02,
                            Math.min(mBrightnessSize, 1.0));
                    getActivity().getWindow().setAttributes(lp);
                }
            } catch (Settings.SettingNotFoundException e) {
                Log.w(TAG, "Failed to get Settings.System.SCREEN_BRIGHTNESS");
                mBrightnessSize = 50;
            }
        }

        Log.w(TAG, "mBrightnessSize = " + mBrightnessSize
                + ", displacement = " + displacement);

        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        float delta = Math.abs((200.0F * displacement) / height);
        int newSize = mBrightnessSize;
        if (displacement > 0) {
            newSize -= (int) (delta + 1.0);
        } else {
            newSize += (int) (delta + 1.0);
        }
        if (newSize > 100) {
            newSize = 100;
        } else if (newSize < 2) {
            newSize = 2;
        }

        if (newSize != mBrightnessSize) {
            mBrightnessSize = newSize;
            lp.screenBrightness = mBrightnessSize / 100f;
            getActivity().getWindow().setAttributes(lp);
        }

        showVideoGestureDialog(getActivity(), "4", mBrightnessSize + "");
    }

    /**
     * 调节音量
     *
     * @param displacement
     */
    private void adjustVolumeBasedOnYDisplacement(float displacement) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int targetVolume = Math.round((float) mVolumeSize * MAX_VOLUME / 100.0F);
        if (volume != targetVolume) {
            mVolumeSize = Math.round(volume * 100.0F / MAX_VOLUME);
        }

        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        float delta = Math.abs((200.0F * displacement) / height);
        int newSize = mVolumeSize;
        if (displacement > 0) {
            newSize -= (int) (delta + 1.0);
        } else {
            newSize += (int) (delta + 1.0);
        }
        if (newSize > 100) {
            newSize = 100;
        } else if (newSize < 0) {
            newSize = 0;
        }

        mVolumeSize = newSize;

        int currentVolume = Math.round((float) mVolumeSize * MAX_VOLUME / 100.0F);
        if (currentVolume != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            Log.d(TAG, "setStreamVolume " + currentVolume + ", volumeSize = " + mVolumeSize);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }

        if (currentVolume * 100 / MAX_VOLUME == 0) {
            showVideoGestureDialog(getActivity(), "0", currentVolume * 100 / MAX_VOLUME + "");
        } else if (currentVolume * 100 / MAX_VOLUME > 0) {
            showVideoGestureDialog(getActivity(), "1", currentVolume * 100 / MAX_VOLUME + "");
        }
    }

    /**
     * Called by the episode popup. It highlights the picked episode, then, if authentication
     * passes and a player exists, hands it to checkVideoUrlItem. For an episode with an id, that
     * starts the URL fetch and returns false, so loadUrl plays it, and the block below runs only
     * when checkVideoUrlItem returns true.
     */
    @Override
    public void onSelect(int position, Object object) {
        if (object != null && object instanceof VideoSerial) {
            VideoSerial serialInfo = (VideoSerial) object;
            refreshSelectedState(mVideoInfo.getSerialList(), serialInfo);
            if (OrderHelper.checkAuthentication(getActivity()) && mPlayer != null && serialInfo != null
                    && checkVideoUrlItem(serialInfo)) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                mVideoSerial = serialInfo;
                mPositionWhenPaused = -1;
                playVideo();
                refreshSelectedState(mVideoInfo.getSerialList(), serialInfo);
            }
        }
    }

    /**
     * The popup exists only for video type "2", so these helpers do nothing for other shows.
     */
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

    /**
     * 以字符串形式返回阶数 如：001 ,010 ,101
     *
     * @param n
     * @return
     */
    private String jointStr(int n) {
        String nstr = "";
        if (n < 10) {
            nstr = "00" + n;
        } else if (n < 100) {
            nstr = "0" + n;
        } else {
            nstr = "" + n;
        }
        return nstr;
    }

    /**
     * Adds or removes the show in the user's collection, with loader id Integer.MAX_VALUE - 5. A
     * null answer counts as failure. Success flips the icon, the toast and isSave according to
     * isSave at the time of the answer.
     */
    private void changeCollectionState(String type, String ServiceType) {
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 5, null, new BaseLoaderCallbacks<String>() {
            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int arg0, Bundle arg1) {
                return new CollectionRemoveLoader(getActivity(), type, ServiceType, contentId, packageId, "1", contentSetId);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception ex, boolean b) {
                dismisProgressDialog();
                Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_failure"), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String code, boolean b) {
                if (code == null) {
                    onLoadFailure(loader, null, b);
                } else {
                    if ("1".equals(isSave)) {
                        mCollectIv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected"));
                        Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_delete_success"), Toast.LENGTH_SHORT).show();
                        isSave = "2";
                    } else if ("2".equals(isSave)) {
                        mCollectIv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected"));
                        Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_success"), Toast.LENGTH_SHORT).show();
                        isSave = "1";
                    }
                }
            }
        });
    }

    private String CheckPackageId(String memberLevel, String memberStatus) {
        String id = "";
        if ("-1".equals(memberLevel)) {//未开通
            id = packageId;
        } else {
            if ("1".equals(memberStatus) || "0".equals(memberStatus)) {//1 生效 0失效
                id = mMemberPkgId;
            } else {
                id = packageId;
            }
        }
        return id;
    }
}
