/*
 * Shows the detail page for one game and drives its download and gift actions. onCreate reads the
 * item's ids from the passed Action. onCreateView builds the layout behind a loading view and
 * starts the first gift-page loader and the detail loader. When the detail loads, it fills the
 * views and swaps them into wrapper. A sliding panel's offset sets the logo size, margins, title
 * size and header opacity by linear interpolation. Download state flows one way:
 * initDownloadStatus and mGameDownloadStatusListener send status codes to mHandler, which relabels
 * the buttons and rebinds their clicks to the pause, resume, restart, install or open listeners.
 * Several steps write the shared static ExtraPackageInfo.packageId before loading, and
 * onDestroyView empties it.
 */
package com.garvezo.openx.ui.fragment;

import cn.emagsoftware.ui.ToastManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.ixmetia.animation.animationdetail.AnimData;
import com.ixmetia.animation.animationdetail.AnimationOperating;
import com.ixmetia.animation.animationdetail.AnimationProcessListener;
import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.bean.CheckSubscribeInfo;
import com.garvezo.openx.bean.GameGiftsInfo;
import com.garvezo.openx.bean.GameInfo;
import com.garvezo.openx.bean.GiftInfo;
import com.garvezo.openx.bean.MiguZoneInfo;
import com.garvezo.openx.bean.ReceieveGiftInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.loader.CheckSubscribeLoader;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.loader.GameDetailLoader;
import com.garvezo.openx.loader.GameGiftsLoader;
import com.garvezo.openx.loader.MemberUpLoader;
import com.garvezo.openx.loader.QueryGiftLoader;
import com.garvezo.openx.loader.ReceieveGiftLoader;
import com.garvezo.openx.loader.UrlDetailLoader;
import com.garvezo.openx.loader.getTransIdLoader;
import com.garvezo.openx.manager.OpenSetting;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.entity.MemberUpInfo;
import com.garvezo.openx.ui.view.GenericScrollView;
import com.garvezo.openx.ui.view.GenericViewPager;
import com.garvezo.openx.ui.view.MiguDayDialog;
import com.garvezo.openx.ui.view.MyListView;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.ui.view.SlidingUpPanelLayout;
import com.garvezo.openx.util.CatchLog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.MemberDialogHelper;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.Share;
import com.garvezo.openx.util.TelephonyMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.DownloadTask;
import com.plugin.dmr.network.MyDownloadListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements AnimationProcessListener so that AnimationOperating, started in the detail callback
 * with this fragment as listener, can call back showImageView and showTranslateView while the logo
 * animates.
 */
public class GameDetailsFragment extends BaseFragment implements
        AnimationProcessListener {

    /**
     * Used as the tag for the Log calls in this class. Only the constant "GameDetailsFragment"
     * string in GameDownloadTip differs.
     */
    public static final String TAG = "MiguYuLe-GameDetailsFragment";
    protected LinearLayout mActionBack;
    private TextView mActionTitle;
    private ImageView mActionBackImage;
    protected ImageView mActionDownload;
    private View detailsGame;
    private Button mBackBtn;
    private ImageView ivGameLogo;
    private GenericViewPager genericViewPager;
    private LinearLayout header;
    private TextView descriptionText;
    private TextView title;
    private LinearLayout mTitleLayout;
    private LinearLayout mLlayout;
    private LinearLayout mSlidingDescLayout;
    private TextView installCount;
    private TextView visitCount;
    private TextView gameSize;
    private TextView mGameSizeTv;
    private TextView mGameDownloadTimesTv;
    private TextView mGameDLoadTime;
    private TextView mGameTypeTv;
    private TextView mGameTypeSlidingTv;
    private ImageView mLineIv;
    private RelativeLayout mdownloadLayout;
    private LinearLayout mdescriptionLayout;
    private ViewGroup mSelfActionBar;
    private LinearLayout mLayoutOverDiv;
    private RelativeLayout mLayoutGameInfo;

    /**
     * These fields belong to this page's game, and the download listeners read them.
     */
    private String contentId;
    private String promotionId;
    private String contentSetId;
    private String packageId;
    /**
     * Package name of the installed game. It stays null until the detail load sets it from
     * gameInfo.getmPackageName(). The install check in initDownloadStatus and the open listener
     * both depend on it.
     */
    private String mInstallPackageName;
    /**
     * Path of the finished file. The DOWNLOAD_STATUS_FINISH case of mHandler copies it from
     * msg.obj. mInstallDownloadGame accepts it only when it ends in ".apk".
     */
    private String mDownloadFilePath;
    private GameInfo mGameInfo;
    /**
     * Redirect address taken from a Jump2MiguQuLoadException when the detail load fails. It
     * becomes the "url" of the web-content action that is started before the activity finishes.
     */
    private String jumpAspirecnUrl;
    /**
     * Entry animation data carried in the AnimDataInfo. When it is null, the detail callback skips
     * AnimationOperating and the logo is simply displayed.
     */
    private AnimData animData;

    /**
     * URL handed to getRequest. It comes from the first entry of the UrlDetailInfo list on a fresh
     * download, or from the stored task's dlUri when resuming or restarting.
     */
    private String mDownloadUrl;
    /**
     * The game subfolder under the app's download directory. GameDownloadTip creates it if needed
     * and sets it as the DownloadManager storage path.
     */
    private File mDownloadDir;
    private DownloadManager mDownloadManager;
    private Button mShareBtn;

    /**
     * Screenshot URLs. The pager adapter reads this field on every getCount and instantiateItem
     * call, so a later detail reload replaces what the pager shows.
     */
    private List<String> shots;

    /**
     * Starts true. It turns false only after the user accepts the mobile-network prompt in
     * mDownloadClickListener, so that prompt appears at most once per fragment instance.
     */
    private boolean wifiTip = true;
    /**
     * Image options field. The detail callback sets it to a radius-40 rounded displayer, and the
     * slide listener swaps in its own radius-20 or radius-52 options as the panel crosses 0.8.
     */
    private DisplayImageOptions options;
    private TextView rank;

    /**
     * The what codes handled by mHandler. Values 0 to 8 are distinct, so each maps to one switch
     * case there.
     */
    public static final int DOWNLOAD_STATUS_PAUSE = 0;
    public static final int DOWNLOAD_STATUS_FAILT = 1;
    public static final int DOWNLOAD_STATUS_FINISH = 2;
    public static final int DOWNLOAD_STATUS_OPEN = 3;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 4;
    public static final int DOWNLOAD_STATUS_PENDING = 5;
    public static final int DOWNLOAD_STATUS_DOWNLOAD = 6;
    public static final int DOWNLOAD_STATUS_INSUFFICIENT_MEMORY = 7;
    protected static final int DOWNLOAD_STATUS_RUN = 8;

    /**
     * Codes for the separate hanlder, so sharing values 1 and 2 with the download codes does not
     * collide. GIFT_RECEIEVE is also passed as the type to lookGameGift, where 1 selects the row's
     * own name and log id.
     */
    public static final int GIFT_RECEIEVE = 1;
    public static final int GIFT_QUERY = 2;
    /**
     * Static, so all instances share these values. preDownload* holds the last speed sample and
     * sofaDownload* holds the latest progress report. onPending sets all four to zero.
     */
    private static long preDownloadBytes, sofaDownloadBytes, preDownloadTimes, sofaDownloadTimes;
    private ProgressBar mDownloadProgress;
    private TextView mGiftPriceTv;
    private TextView mGiftsNameTv;
    private TextView mGiftTimeTv;
    private MyGiftAdapter mAdapter;
    /**
     * Backing list for MyGiftAdapter. Each successful gift page appends to it, onRefresh clears
     * it, and row click listeners and updateTextViewTxt index into it by adapter position.
     */
    private List<GiftInfo> mlists = new ArrayList<GiftInfo>();
    private GiftInfo mGift = new GiftInfo();
    private GameGiftsInfo mGiftInfos = new GameGiftsInfo();
    private ReceieveGiftInfo mReceInfos = new ReceieveGiftInfo();
    private TextView mGiftCopyBtn;
    private String mGetisSubscribed;
    private String mGetTransid;
    private String mGetTid;
    private List<MemberPackageInfo> mMemberInfoLs;
    private View mMemberLine;

    private int itemHeight = 40;
    private DataFieldUtil.Item mItem;
    private ViewGroup mGenericActionBar;
    private String localApkString;
    private TextView mUpdateTimeTv;
    private TextView mVersionTv;
    private TextView mFirmTv;
    private ImageView mMemberLogo;
    private TextView mMemberUpgrade;
    private TextView mDescription;
    private MyListView mListView;
    private DisplayImageOptions mDefaultIcon;
    private TextView mMoreGiftsTv;
    private ImageView mDescriptionArray;
    /**
     * Tracks which state onImageDescClick last applied: true means six scrollable lines, false
     * means three lines with an end ellipsis.
     */
    private boolean isExpandText = false;
    private DownloadManager mZoneDownloadManager;
    private String downloadZoneUrl;
    private ClipboardManager cmb;
    private View mLineViewCutView;
    private View mCutLineView;
    private FrameLayout mFrameLayout;
    private LinearLayout mGiftsLayout;
    private ImageView mVirtualBgIv;
    private String mMemberLevel;
    private String mMemberStatus;
    private String mMemberPkgId;
    private String isSubscribed;
    private String mMemberPkgName;
    private MemberPackageInfo mUserPackageInfo;
    private LinearLayout mMemberLayout;
    private Dialog mProgressDialog = null;
    private String mLogId;
    private String id;
    private String mGiftName;
    private String mGiftTime;
    private String mGiftContent;
    private String mGiftPrice;
    private Animation scaleAnimation;
    /**
     * Current gift page, starting at 1. The more-gifts click raises it, a failed page load sets it
     * back to the previous page, and onRefresh resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * Count passed to GameGiftsLoader for pages loaded by the more-gifts click. The first page and
     * refresh pass "2" instead.
     */
    private String firstCount = "8";
    /**
     * Gift of the row last clicked. lookGameGift reads its name whenever the type is not 1, which
     * is the case after a successful receive.
     */
    private GiftInfo currentGiftInfo;
    /**
     * Set true once the panel offset reaches 0 or below, and false at 1 or above. The touch
     * listener reads it to decide whether the download button may reappear on finger lift.
     */
    private boolean scrollButtom = false;

    @Override
    public void onResume() {
        super.onResume();
        ExtraPackageInfo.packageId = packageId;

        // Rechecks the download state, so a game installed or a download finished while the page
        // was hidden shows the right button label. On the first resume mInstallPackageName is
        // still null; the detail callback runs this again once it is set.
        initDownloadStatus(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDefaultIcon = ImageLoaderUtil.createCircleDisplayImageOptions(
                ResourcesUtil.getDrawableId("default_icon"), true);
        mDownloadManager = DownloadManager.Default(getActivity());
        Action action = (Action) getSerializable();
        AnimDataInfo data = (AnimDataInfo) action.getData();
        DataFieldUtil.Item item = (DataFieldUtil.Item) data.getData();
        mItem = item;
        animData = (AnimData) data.getAnimData();
        // contentId may be null if the item has no "contentid". initDownloadStatus and the
        // download listeners then do nothing, because they test it with TextUtils.isEmpty.
        contentId = item.getValue("contentid");
        // After these two checks contentSetId and packageId are never null: a missing or empty
        // value becomes "". The detail callback relies on TextUtils.isEmpty(packageId) to hide the
        // member row.
        if (item.getValue("contentSetId") != null && !TextUtils.isEmpty(item.getValue("contentSetId"))) {
            contentSetId = item.getValue("contentSetId");
        } else {
            contentSetId = "";
        }
        if (item.getValue("packageId") != null && !TextUtils.isEmpty((item.getValue("packageId")))) {
            packageId = item.getValue("packageId");
        } else {
            packageId = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // wrapper is the view this method returns. It shows a centered loading view until the
        // detail load replaces it with detailsGame, and onRefresh puts the loading view back.
        wrapper = new LinearLayout(getActivity());
        wrapper.setGravity(Gravity.CENTER);
        wrapper.addView(createLoadingView());
        // Created before loadData runs, because the gift-page success callback notifies and
        // attaches this adapter.
        mAdapter = new MyGiftAdapter();
        ((GenericActivity) getActivity()).showTitleBar(false);
        cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Inflated with no parent, so it has no layout params yet. The detail callback gives it
        // MATCH_PARENT params before adding it to wrapper.
        detailsGame = inflater.inflate(ResourcesUtil.getLayout("layout_game_details"), null);
        mBackBtn = (Button) detailsGame.findViewById(ResourcesUtil.getId("back_btn"));
        mBackBtn.setOnClickListener(onBackClick);
        mdownloadLayout = (RelativeLayout) detailsGame.findViewById(ResourcesUtil.getId("layout_download"));
        mDownloadProgress = (ProgressBar) detailsGame.findViewById(ResourcesUtil.getId("progressBar"));
        mShareBtn = (Button) detailsGame.findViewById(ResourcesUtil.getId("head_share_iv"));
        mShareBtn.setOnClickListener(onShareClick);
        mTitleDownloadBtn = (Button) detailsGame.findViewById(ResourcesUtil.getId("head_download_iv"));
        mTitleDownloadBtn.setOnClickListener(onDownloadClick);
        mLayout = (SlidingUpPanelLayout) detailsGame.findViewById(ResourcesUtil.getId("sliding_layout"));
        mLineViewCutView = detailsGame.findViewById(ResourcesUtil.getId("cut_view_line"));
        GenericScrollView scrollView = (GenericScrollView) detailsGame.findViewById(ResourcesUtil.getId("myScrollView"));
        scrollView.setParent(mLayout);
        mDownloadButton = (Button) detailsGame.findViewById(ResourcesUtil.getId("btnGameDetailAction"));
        mDownloadBtn = (Button) detailsGame.findViewById(ResourcesUtil.getId("btnGameDetailDown"));
        mGameDownloadTimesTv = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tvGameDetailDownloadTimes"));
        mGameDLoadTime = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tvGameDetailDownloadTime"));
        mdescriptionLayout = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("llGameDetailDescription"));
        mSlidingDescLayout = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("sliding_ll_layout"));
        mSlidingDescLayout.setVisibility(View.VISIBLE);
        mLlayout = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("ll_layout"));
        mImageDescMore = (TextView) detailsGame.findViewById(ResourcesUtil.getId("iv_desc_more"));
        mGameTypeTv = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tvGameDetailType"));
        mGameTypeSlidingTv = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tvGameDetailTypes"));
        mImageDescMore.setOnClickListener(onImageDescClick);
        ivGameLogo = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("ivGameDetailLogo"));
        mLineIv = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("iv_line"));
        mMoreGiftsTv = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_more_gifts"));
        mMoreGiftsTv.setOnClickListener(onMoreGiftsClick);
        mCutLineView = detailsGame.findViewById(ResourcesUtil.getId("cut_line_view"));
        mFrameLayout = (FrameLayout) detailsGame.findViewById(ResourcesUtil.getId("frame"));
        mGiftsLayout = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("layout_gifts"));
        title = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tvGameDetailName"));
        // Same id as mGameDownloadTimesTv, so installCount and mGameDownloadTimesTv refer to one
        // TextView and both writes in the detail callback land on it.
        installCount = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tvGameDetailDownloadTimes"));
        visitCount = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tvGameDetailVisitTimes"));
        gameSize = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tvGameDetailSize"));
        mGameSizeTv = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tvGameDetailsSize"));
        mTitleLayout = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("layout_book_bg"));
        mLayoutOverDiv = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("layoutOverDiv"));
        mLayoutGameInfo = (RelativeLayout) detailsGame.findViewById(ResourcesUtil.getId("layoutGameInfo"));
        mDownloadZoneBtn = (Button) detailsGame.findViewById(ResourcesUtil.getId("download_zone_btn"));
        mZoneDownloadManager = DownloadManager.Default(getActivity());
        mVirtualBgIv = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("bg_virtual_iv"));
        mMemberLayout = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("show_layout_member"));
        mMemberLogo = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("show_member_logo"));
        mMemberUpgrade = (TextView) detailsGame.findViewById(ResourcesUtil.getId("member_upgrade_btn"));
        mMemberLine = detailsGame.findViewById(ResourcesUtil.getId("line_cut_view"));
        // Logged-out users go to the login check. Logged-in users start getLoadTransId, whose
        // success opens the package order dialog.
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
        mUpdateTimeTv = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_update_time"));
        mVersionTv = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_version"));
        mFirmTv = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_firm"));
        rank = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tvGameDetailRank"));
        descriptionText = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_book_desc"));
        mListView = (MyListView) detailsGame.findViewById(ResourcesUtil.getId("list_game_gifts"));
        // The listener is never removed, so initSimpleIntroduce runs after every layout pass. That
        // rechecks the ellipsis each time the summary text or the line limit changes.
        ViewTreeObserver vto = descriptionText.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initSimpleIntroduce();
            }
        });
        // Measured once here. The detail callback sets the screenshot header's height to this
        // value minus the game_detail_header_height dimension.
        mScreenHeight = getScreenHeight();
        // The title bar background starts fully transparent. onPanelSlide raises its alpha with
        // the offset above 0.8 and resets it to 0 below 0.8.
        mTitleLayout.getBackground().setAlpha(0);
        // Initial logo size is 95dp. Once the panel moves, onPanelSlide sets it between 60dp and
        // 80dp instead.
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) ivGameLogo
                .getLayoutParams();
        para.width = UIUtil.dip2px(getActivity(), 95);
        para.height = UIUtil.dip2px(getActivity(), 95);
        ivGameLogo.setLayoutParams(para);

        // Returning false leaves the event to the sliding layout. On ACTION_UP the download button
        // comes back only if the panel was collapsed earlier and now rests between offsets 0.1 and
        // 0.5, for example at 0.3.
        mLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (scrollButtom && mSlideOffset > 0.1 && mSlideOffset < 0.5) {
                            mDownloadButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                return false;
            }
        });

        // The rounded-image options and the dp-to-pixel sizes are computed once, when this
        // listener is created, not on every slide event.
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            DisplayImageOptions options20 = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();
            DisplayImageOptions options52 = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(52))
                    .build();
            int w60 = UIUtil.dip2px(getActivity(), 60);
            int w80 = UIUtil.dip2px(getActivity(), 80);
            int t50 = UIUtil.dip2px(getActivity(), 50);
            int t37 = UIUtil.dip2px(getActivity(), 37);
            int t25 = UIUtil.dip2px(getActivity(), 25);
            int t5 = UIUtil.dip2px(getActivity(), 5);

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                System.out.println("slideOffset-----:" + slideOffset);
                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) ivGameLogo
                        .getLayoutParams();
                RelativeLayout.LayoutParams paraTitle = (RelativeLayout.LayoutParams) mLlayout
                        .getLayoutParams();
                FrameLayout.LayoutParams paraDiv = (FrameLayout.LayoutParams) mLayoutOverDiv
                        .getLayoutParams();
                LinearLayout.LayoutParams paraGameInfo = (LinearLayout.LayoutParams) mLayoutGameInfo
                        .getLayoutParams();
                mSlideOffset = slideOffset;
                float x = slideOffset;
                if (slideOffset <= 0) {
                    scrollButtom = true;
                } else if (slideOffset >= 1) {
                    mDownloadButton.setVisibility(View.GONE);
                    scrollButtom = false;
                } else if (slideOffset > 0.8) {
                    options = options20;
                    // 线性插值：x 从 1 到 0.8，y 从 y1 到 y2
                    float y1 = w60, y2 = w80, x1 = 1f, x2 = 0.8f;
                    // Fits a line through (1, w60) and (0.8, w80). At an offset of 0.9 the logo
                    // side is halfway between them, 70dp in pixels.
                    float a = (y2 - y1) / (x2 - x1), b = (y1 * x2 - y2 * x1) / (x2 - x1), y = a * x + b;
                    para.width = (int) y;
                    para.height = (int) y;
                    ivGameLogo.setLayoutParams(para);

                    // Title margin moves from t37 at offset 1 to t5 at offset 0.8. At 0.9 it is
                    // 21dp in pixels.
                    y1 = t37;
                    y2 = t5;
                    a = (y2 - y1) / (x2 - x1);
                    b = (y1 * x2 - y2 * x1) / (x2 - x1);
                    paraTitle.topMargin = (int) (a * x + b);
                    mLlayout.setLayoutParams(paraTitle);

                    // The numerator 3 equals y2 - y1, so a = 3 / -0.2 = -15 and b = (17 * 0.8 -
                    // 20) / -0.2 = 32, giving 17dp at offset 1 and 20dp at offset 0.8.
                    y1 = 17;
                    y2 = 20;
                    a = (3) / (x2 - x1);
                    b = (y1 * x2 - y2 * x1) / (x2 - x1);
                    y = (a * x + b);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, y);
                    title.setTextColor(Color.BLACK);

                    // The overlay's top margin grows from 0 at offset 1 to t50 at offset 0.8, for
                    // example 25dp in pixels at 0.9.
                    y1 = 0;
                    y2 = t50;
                    a = (y2 - y1) / (x2 - x1);
                    b = (y1 * x2 - y2 * x1) / (x2 - x1);
                    paraDiv.topMargin = (int) (a * x + b);
                    mLayoutOverDiv.setLayoutParams(paraDiv);

                    // The game-info margin moves from t25 at offset 1 to t5 at offset 0.8, for
                    // example 15dp in pixels at 0.9.
                    y1 = t25;
                    y2 = t5;
                    a = (y2 - y1) / (x2 - x1);
                    b = (y1 * x2 - y2 * x1) / (x2 - x1);
                    paraGameInfo.topMargin = (int) (a * x + b);
                    mLayoutGameInfo.setLayoutParams(paraGameInfo);

                    // Opacity follows the offset, so 0.9 gives (int) 229.5 = 229 and offset 1
                    // would give 255.
                    mTitleLayout.getBackground().setAlpha((int) (255 * slideOffset));
                    mVirtualBgIv.setVisibility(View.VISIBLE);
                    // header is assigned only in the detail success callback, so this branch and
                    // the one below assume the detail has loaded before the panel is dragged.
                    header.setVisibility(View.GONE);
                    mdownloadLayout.setVisibility(View.VISIBLE);
                } else if (slideOffset < 0.8) {
                    options = options52;
                    para.width = w80;
                    para.height = w80;
                    ivGameLogo.setLayoutParams(para);
                    mTitleLayout.getBackground().setAlpha(0);
                    mdownloadLayout.setVisibility(View.GONE);

                    // Line through (0.8, t5) and (0, t37), the reverse of the upper branch, so the
                    // margin is continuous across 0.8. At 0.4 it is 21dp in pixels.
                    float x1 = 0.8f, x2 = 0.0f;
                    int y1 = t5, y2 = t37;
                    float a = (y2 - y1) / (x2 - x1), b = (y1 * x2 - y2 * x1) / (x2 - x1), y = a * x + b;
                    paraTitle.topMargin = (int) y;
                    mLlayout.setLayoutParams(paraTitle);

                    // With a = -3 / -0.8 = 3.75 and b = -17 * 0.8 / -0.8 = 17, the size is 17dp at
                    // offset 0 and 20dp at 0.8. At 0.4 it is 18.5dp.
                    y1 = 20;
                    y2 = 17;
                    a = (-3) / (x2 - x1);
                    b = (y1 * x2 - y2 * x1) / (x2 - x1);
                    y = (a * x + b);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, y);
                    title.setTextColor(Color.BLACK);
                    mVirtualBgIv.setVisibility(View.GONE);
                    header.setVisibility(View.VISIBLE);
                }
                Log.d(TAG, "layout height0: " + para.height);
                Log.d(TAG, "layout width0: " + para.width);
                // Runs after every branch, so the main download button is hidden during any slide.
                // onPanelCollapsed or the ACTION_UP check in the touch listener brings it back.
                mDownloadButton.setVisibility(View.GONE);
                mSlidingDescLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                mDownloadButton.setVisibility(View.VISIBLE);
                mSlidingDescLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPanelExpanded(View panel) {
                mSlidingDescLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });
        // The gift page and the detail use different loader ids (page number versus 0), so both
        // run at once and finish in either order.
        loadData(pageIndex, "2");
        loadGameDetail();
        ((GenericActivity) getActivity()).getShareButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String llqCodeValue = Share.createShareText(contentId, packageId, "10");
                MyShare m = new MyShare(getActivity(), mGameInfo.getName(), "", "", llqCodeValue, "game");
                m.show(v);
            }
        });
        return wrapper;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blur(Bitmap bkg, View view, float radius) {
        Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // The negative left and top offsets shift bkg so that the view's own position lands at the
        // overlay's origin.
        canvas.drawBitmap(bkg, -view.getLeft(), -view.getTop(), null);
        RenderScript rs = RenderScript.create(getActivity());
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        // ScriptIntrinsicBlur accepts radii greater than 0 and up to 25, so radius must stay in
        // that range.
        blur.setRadius(radius);
        blur.forEach(overlayAlloc);
        overlayAlloc.copyTo(overlay);
        view.setBackground(new BitmapDrawable(getResources(), overlay));
        // Destroyed only after copyTo has written the blurred pixels back into overlay, which the
        // background drawable already references.
        rs.destroy();
        return bkg;
    }

    private void loadGameDetail() {
        // Loader id 0 is the detail's alone; the gift, download and order loaders have ids of their
        // own, so none of them replaces this one.
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<GameInfo>() {
            private ImageView mActionSearch;
            private ImageView mActionShare;

            @Override
            public Loader<LoaderResult<GameInfo>> onCreateLoader(int id,
                                                                 Bundle args) {
                ExtraPackageInfo.packageId = packageId;
                return new GameDetailLoader(getActivity(), contentId);
            }

            @Override
            protected void onLoadSuccess(
                    Loader<LoaderResult<GameInfo>> loader, GameInfo gameInfo,
                    boolean fromCache) {
                // A null result is handled as a failure, and the failure path finishes the
                // activity.
                if (gameInfo == null) {
                    onLoadFailure(loader, null, fromCache);
                } else {
                    mGameInfo = gameInfo;
                    mMemberLevel = gameInfo.getLevel();
                    mMemberStatus = gameInfo.getStatus();
                    mMemberPkgId = gameInfo.getMemberPkgId();
                    mMemberPkgName = gameInfo.getMemberPkgName();
                    /**
                     *
                     * 应用有包月的套餐，则需要判断对应的用户是否订购了包月，来确定包名；否则就不需要传包名
                     */
                    mUserPackageInfo = new MemberPackageInfo();
                    mUserPackageInfo.setPackageLevel(mMemberLevel);
                    mUserPackageInfo.setPackageStatus(mMemberStatus);
                    mUserPackageInfo.setPackageId(mMemberPkgId);
                    mUserPackageInfo.setPackageName(mMemberPkgName);
                    isSubscribed = gameInfo.getIsSubscribe();
                    // The member package id replaces the shared package id only when it is
                    // non-empty and the member status is not "2".
                    if (!(mMemberPkgId == null)
                            && !TextUtils.isEmpty(mMemberPkgId)
                            && !"2".equals(mMemberStatus)) {
                        ExtraPackageInfo.packageId = mMemberPkgId;
                    }
                    // The member row shows only when packageId is non-empty and, for a logged-in
                    // user, isSubscribe is not "true". An empty packageId always hides it. A
                    // logged-out user with a packageId always sees it.
                    if (LoginRegisterUtil.hasLogin()) {
                        if (TextUtils.isEmpty(packageId)) {
                            mMemberLayout.setVisibility(View.GONE);
                            mMemberLine.setVisibility(View.GONE);
                        } else {
                            if ("true".equals(isSubscribed)) {
                                mMemberLayout.setVisibility(View.GONE);
                                mMemberLine.setVisibility(View.GONE);
                            } else {
                                mMemberLayout.setVisibility(View.VISIBLE);
                                mMemberLine.setVisibility(View.VISIBLE);

                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(packageId)) {
                            mMemberLayout.setVisibility(View.GONE);
                            mMemberLine.setVisibility(View.GONE);
                        } else {
                            mMemberLayout.setVisibility(View.VISIBLE);
                            mMemberLine.setVisibility(View.VISIBLE);

                        }

                    }
                    options = new DisplayImageOptions.Builder()
                            .displayer(new RoundedBitmapDisplayer(40)).build();
                    ImageLoader.getInstance().displayImage(gameInfo.getIcon(),
                            ivGameLogo, options);
                    if (animData != null)
                        AnimationOperating.operatingImageView(getActivity(), ivGameLogo, animData, GameDetailsFragment.this);
                    // Visibility depends on getPackageName, while the text shows
                    // getPkgVersionName. A game with a package name but no version name still
                    // shows the row.
                    if (gameInfo.getPackageName() == null || "".equals(gameInfo.getPackageName())) {
                        mVersionTv.setVisibility(View.GONE);
                    } else {
                        mVersionTv.setText("版本: " + gameInfo.getPkgVersionName());
                    }
                    if (gameInfo.getGameCpName() == null || "".equals(gameInfo.getGameCpName())) {
                        mFirmTv.setVisibility(View.GONE);
                    } else {
                        mFirmTv.setText("厂商: " + gameInfo.getGameCpName());
                    }
                    if (gameInfo.getLastTime() == null || "".equals(gameInfo.getLastTime())) {
                        mUpdateTimeTv.setVisibility(View.GONE);
                    } else {
                        mUpdateTimeTv.setText("更新: " + gameInfo.getLastTime());
                    }
                    title.setText(gameInfo.getName());
                    // These counters fall back to fixed display values when the server value is
                    // empty. The same install number fills three views.
                    installCount
                            .setText(TextUtils.isEmpty(gameInfo
                                    .getmInstallNumber()) ? "1000" : gameInfo
                                    .getmInstallNumber());
                    visitCount
                            .setText(TextUtils.isEmpty(gameInfo.getVisitTimes()) ? "512"
                                    : gameInfo.getVisitTimes());
                    mGameDownloadTimesTv
                            .setText(TextUtils.isEmpty(gameInfo
                                    .getmInstallNumber()) ? "1000" : gameInfo
                                    .getmInstallNumber());
                    mGameDLoadTime
                            .setText(TextUtils.isEmpty(gameInfo
                                    .getmInstallNumber()) ? "1000" : gameInfo
                                    .getmInstallNumber());
                    String size = gameInfo.getSize();
                    gameSize.setText(size);
                    mGameSizeTv.setText(size);
                    mGameTypeTv.setText(gameInfo.getType());
                    mGameTypeSlidingTv.setText(gameInfo.getType());
                    descriptionText.setText(gameInfo.getSummary());
                    // The rank text is a constant and does not come from gameInfo.
                    rank.setText("4.8");
                    // The screenshot header fills the screen below the header dimension. For
                    // example, a usable height of 1800px minus a 300px dimension gives a 1500px
                    // header.
                    int headHeight = getResources()
                            .getDimensionPixelOffset(
                                    ResourcesUtil
                                            .getDimen("game_detail_header_height"));
                    header = (LinearLayout) detailsGame
                            .findViewById(ResourcesUtil
                                    .getId("llGameDetailScreenShots"));
                    header.getLayoutParams().height = mScreenHeight
                            - headHeight;
                    shots = gameInfo.getShots();
                    // The icon is also loaded into mLineIv. When it arrives, a blurred copy from
                    // UIUtil.fastblurIv becomes the background of mVirtualBgIv, which onPanelSlide
                    // shows above offset 0.8.
                    ImageLoader.getInstance().displayImage(gameInfo.getIcon(), mLineIv, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                            mVirtualBgIv.setBackgroundDrawable(new BitmapDrawable(UIUtil.fastblurIv(bmp)));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                    genericViewPager = (GenericViewPager) detailsGame
                            .findViewById(ResourcesUtil
                                    .getId("myGameDetailScreenShots"));
                    // Each page is a new ImageView that loads its screenshot as a background;
                    // destroyItem removes it from the container. The click listener does nothing.
                    genericViewPager.setAdapter(new PagerAdapter() {
                        @Override
                        public boolean isViewFromObject(View view, Object object) {
                            return view == object;
                        }

                        @Override
                        public int getCount() {
                            return shots.size();
                        }

                        @Override
                        public Object instantiateItem(ViewGroup container,
                                                      final int position) {
                            ImageView adv = new ImageView(getActivity());
                            ImageLoaderUtil.getInstance().loadBackground(shots.get(position), adv, 0);
                            adv.setScaleType(ImageView.ScaleType.FIT_XY);
                            adv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            container.addView(adv);
                            return adv;
                        }

                        @Override
                        public void destroyItem(ViewGroup container,
                                                int position, Object object) {
                            container.removeView((View) object);
                        }
                    });
                    final LinearLayout screenShotNav = (LinearLayout) detailsGame
                            .findViewById(ResourcesUtil
                                    .getId("llScreenshotNav"));
                    // Navigation dots are built only for two or more screenshots. With one or none
                    // the dot row is hidden and no page listener is set.
                    int advsCount = gameInfo.getShots().size();
                    if (advsCount > 1) {
                        screenShotNav.setVisibility(View.VISIBLE);
                        int selection = 0;
                        genericViewPager.setCurrentItem(selection, false);
                        // The tag holds the selected dot index. On the next page change,
                        // onPageSelected uses it to reset the previous dot before highlighting the
                        // new one.
                        screenShotNav.setTag(selection);
                        screenShotNav.removeAllViews();
                        for (int j = 0; j < advsCount; j++) {
                            ImageView advPoint = new ImageView(getActivity());
                            if (j == selection) {
                                advPoint.setBackgroundResource(ResourcesUtil
                                        .getDrawableId("generic_advs_nav_point_selected"));
                            } else {
                                advPoint.setBackgroundResource(ResourcesUtil
                                        .getDrawableId("generic_advs_nav_point"));
                            }
                            LinearLayout.LayoutParams advPointLp = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            if (j != 0) {
                                // Raw pixels, not dp, so the gap between dots is 10px at any
                                // screen density.
                                advPointLp.leftMargin = 10;
                            }
                            screenShotNav.addView(advPoint, advPointLp);
                        }
                        genericViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // For example, moving from page 0 to page 2 sets dot 0 back to
                                // normal, highlights dot 2, and stores 2 for the next change.
                                int preIndex = (Integer) screenShotNav.getTag();
                                ((ImageView) screenShotNav.getChildAt(preIndex))
                                        .setBackgroundResource(ResourcesUtil
                                                .getDrawableId("generic_advs_nav_point"));
                                ((ImageView) screenShotNav.getChildAt(position))
                                        .setBackgroundResource(ResourcesUtil
                                                .getDrawableId("generic_advs_nav_point_selected"));
                                screenShotNav.setTag(position);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                    } else {
                        screenShotNav.setVisibility(View.GONE);
                    }
                    // Set before initDownloadStatus so the installed-package check can see the
                    // real package name.
                    mInstallPackageName = gameInfo.getmPackageName();
                    initDownloadStatus(getActivity());
                    // Swapping detailsGame in for the loading view is the last step, so the page
                    // appears only after every view has been filled.
                    detailsGame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    wrapper.removeAllViews();
                    wrapper.addView(detailsGame);
                    wrapper.setGravity(Gravity.LEFT | Gravity.TOP);
                }
            }

            // Hides the host's generic toolbar and mirrors its back, search, share and download
            // visibility and its title on this page's own action bar. Each own button forwards its
            // click with performClick. onDestroyView makes the generic bar visible again through
            // mGenericActionBar.
            private void handleActionBar(View detailsGame) {

                // The host has two toolbar variants. isNeedShowLeft picks the id set, and the same
                // choice is repeated for each child lookup below.
                mGenericActionBar = (ViewGroup) getActivity().findViewById(((GenericActivity) getActivity()).isNeedShowLeft() ? ResourcesUtil
                        .getId("llgenericToolbar") : ResourcesUtil
                        .getId("llgenericToolbar_without_left"));
                mGenericActionBar.setVisibility(View.GONE);
                mSelfActionBar = (ViewGroup) detailsGame
                        .findViewById(ResourcesUtil.getId("actionbar"));
                LinearLayout genericBack = (LinearLayout) mGenericActionBar
                        .findViewById(((GenericActivity) getActivity()).isNeedShowLeft() ? ResourcesUtil
                                .getId("back") : ResourcesUtil
                                .getId("back_without_left"));
                TextView genericTitle = (TextView) mGenericActionBar
                        .findViewById(((GenericActivity) getActivity()).isNeedShowLeft() ? ResourcesUtil
                                .getId("title") : ResourcesUtil
                                .getId("title_without_left"));
                ImageView genericSearch = (ImageView) mGenericActionBar
                        .findViewById(((GenericActivity) getActivity()).isNeedShowLeft() ? ResourcesUtil
                                .getId("search") : ResourcesUtil
                                .getId("search_without_left"));
                ImageView genericShare = (ImageView) mGenericActionBar
                        .findViewById(((GenericActivity) getActivity()).isNeedShowLeft() ? ResourcesUtil
                                .getId("share") : ResourcesUtil
                                .getId("share_without_left"));
                ImageView genericDownload = (ImageView) mGenericActionBar
                        .findViewById(((GenericActivity) getActivity()).isNeedShowLeft() ? ResourcesUtil
                                .getId("download") : ResourcesUtil
                                .getId("download_without_left"));
                mActionBack = (LinearLayout) mSelfActionBar
                        .findViewById(ResourcesUtil.getId("back"));
                mActionTitle = (TextView) mSelfActionBar
                        .findViewById(ResourcesUtil.getId("title"));
                mActionBackImage = (ImageView) mSelfActionBar
                        .findViewById(ResourcesUtil.getId("back_image"));
                mActionSearch = (ImageView) mSelfActionBar.findViewById(ResourcesUtil.getId("search"));
                mActionShare = (ImageView) mSelfActionBar.findViewById(ResourcesUtil.getId("share"));
                mActionDownload = (ImageView) mSelfActionBar
                        .findViewById(ResourcesUtil.getId("download"));
                mActionBack.setVisibility(genericBack.getVisibility());
                mActionTitle.setText(genericTitle.getText());
                mActionSearch.setVisibility(genericSearch.getVisibility());
                mActionShare.setVisibility(genericShare.getVisibility());
                mActionDownload.setVisibility(genericDownload.getVisibility());
                mActionBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        genericBack.performClick();
                    }
                });
                mActionSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        genericSearch.performClick();

                    }
                });
                mActionShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        genericShare.performClick();
                    }
                });
                mActionDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        genericDownload.performClick();
                    }
                });
            }

            @Override
            protected void onLoadFailure(
                    Loader<LoaderResult<GameInfo>> loader, Exception e,
                    boolean fromCache) {
                // A redirect exception that asks for the jump opens a web-content fragment with
                // the redirect URL and a showtitle flag. Any other failure, including a null
                // result, opens nothing.
                if (e != null
                        && e instanceof GameDetailLoader.Jump2MiguQuLoadException) {
                    GameDetailLoader.Jump2MiguQuLoadException urlLoadException = (GameDetailLoader.Jump2MiguQuLoadException) e;
                    if (urlLoadException.jumpToMiguQu()) {
                        jumpAspirecnUrl = urlLoadException
                                .getJumpAspirecnUrl();
                        Action action = new Action();
                        pushItem = new DataFieldUtil.Item();
                        pushItem.put("url", jumpAspirecnUrl);
                        pushItem.put("localAction", "{showtitle:1}");
                        action.setType("custom_web_content");
                        action.setData(pushItem);
                        FragmentFactory.startFragment(getActivity(), action, "");
                    }
                }
                // Runs on every failure, so the detail activity closes even after it has started
                // the redirect page.
                getActivity().finish();
            }
        });
    }

    /**
     * The zone button's label is its state. refreshDownloadStatus and mIDownloadListener write the
     * label, and the click handler compares it with the exact same strings to pick download,
     * install or open.
     */
    private void initMiguZone() {
        refreshDownloadStatus();
        mDownloadZoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = ((Button) v).getText().toString();
                // Download, retry and continue all start a request with the same fixed download
                // and content ids, so the download manager treats them as one task.
                if ("下载".equals(content) || "重试".equals(content) || "继续".equals(content)) {
                    String getInternaldata = DataStore.getInternalData(getActivity(),
                            DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                    // The setting value "1" turns on the mobile-network prompt. The prompt appears
                    // only when there is no active network or it is not Wi-Fi; otherwise the
                    // download starts directly.
                    if ("1".equals(getInternaldata)) {
                        TelephonyMgr tm = new TelephonyMgr();
                        NetworkInfo info = tm.getActiveNetworkInfo(getActivity());
                        if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                            DialogManager
                                    .showAlertDialog(
                                            getActivity(),
                                            ResourcesUtil
                                                    .getString("generic_dialog_title_tips"),
                                            ResourcesUtil
                                                    .getString("network_type_download_tip"),
                                            new int[]
                                                    {
                                                            ResourcesUtil
                                                                    .getString("network_type_download_tip_yes"),
                                                            ResourcesUtil
                                                                    .getString("network_type_download_tip_no")
                                                    },
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Only the positive button starts the download and
                                                    // relabels the button. The negative button just
                                                    // closes the dialog.
                                                    if (which == DialogInterface.BUTTON_POSITIVE) {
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
                                                    }
                                                }
                                            }, true, false);
                        } else {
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
                } else if ("安装".equals(content)) {
                    // The install branch needs localApkString, which refreshDownloadStatus or the
                    // listener's onFinish fills from the finished task's destination.
                    if (!TextUtils.isEmpty(localApkString)) {
                        PackagerManager.install(getActivity(), localApkString);
                    }
                } else if ("打开".equals(content)) {
                    if (PackagerManager.isPackageInstalled(getActivity(),
                            "cn.migu.miguhui")) {
                        PackagerManager.openApp(getActivity(), "cn.migu.miguhui");
                    }
                }
            }
        });
    }

    /**
     * With no stored task the label is left unchanged. With a task, an installed package wins over
     * the task state. After that, paused, running and finished tasks each get their own label, and
     * a running task also has mIDownloadListener attached so later callbacks update the button.
     */
    private void refreshDownloadStatus() {
        DownloadTaskInfo info = DAOHelper.Default(getActivity())
                .queryDownloadTaskByDownloadId("miguzone");
        if (info != null) {
            if (info.isInstalled()
                    || PackagerManager.isPackageInstalled(getActivity(),
                    "cn.migu.miguhui")) {
                mDownloadZoneBtn.setText("打开");
                return;
            }
            if (info.isPause()) {
                mDownloadZoneBtn.setText("继续");
            } else if (info.isRunning()) {
                mDownloadManager.addListener(info.dlDownloadId,
                        mIDownloadListener);
                mDownloadZoneBtn.setText("下载中");
            } else if (info.isSuccess()) {
                localApkString = info.dlDestination;
                mDownloadZoneBtn.setText("安装");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private Handler hanlder;

    /**
     * Only the what code is sent, through sendEmptyMessage. The obtained Message is used just to
     * hold the code. An empty or null mLogId picks the receive code, and any other value picks the
     * query code.
     */
    private void initGiftStatus() {
        Message msg = Message.obtain();
        if (mLogId == null || "".equals(mLogId)) {
            msg.what = GIFT_RECEIEVE;
            hanlder.sendEmptyMessage(msg.what);
        } else {
            msg.what = GIFT_QUERY;
            hanlder.sendEmptyMessage(msg.what);
        }
    }

    /**
     * Public entry used by the adapter's receive button. It passes the row position and the
     * clicked button on to updateTextViewTxt.
     */
    public void getGameGift(int i, Button v) {
        updateTextViewTxt(i, v);
    }

    /**
     * Fills a gift dialog, queries the gift's prize with QueryGiftLoader, and shows the dialog
     * with a copy button once the prize arrives. The progress dialog opened here is dismissed on
     * both success and failure.
     */
    public void lookGameGift(final GiftInfo info, int type) {
        showProgressDialog();
        View contentView = View.inflate(getActivity(),
                ResourcesUtil.getLayout("layout_gift_dialog"), null);
        mGiftsNameTv = (TextView) contentView
                .findViewById(ResourcesUtil.getId("tv_dialog_gifts_name"));
        mGiftTimeTv = (TextView) contentView
                .findViewById(ResourcesUtil.getId("tv_dialog_gift_time"));
        mGiftPriceTv = (TextView) contentView
                .findViewById(ResourcesUtil.getId("tv_gift_price"));
        mGiftCopyBtn = (TextView) contentView
                .findViewById(ResourcesUtil.getId("btn_copy_gift_price"));
        String name;
        // Type 1 comes from an already received row and uses that row's own name. Type 0 comes
        // right after a receive and uses currentGiftInfo, which the row click set.
        if (type == 1) {
            name = info.getName();
        } else {
            name = currentGiftInfo.getName();
        }
        mGiftsNameTv.setText("亲，您已经领取了  " + name);
        OpenUtil.log("Tag", info.getLimitStart());
        if (info.getLimitEnd() != null
                && !TextUtils.isEmpty(info.getLimitEnd())) {
            // Only the text before the first space of the end limit is shown. For example "A B"
            // shows "A". An empty or null end limit leaves the time line as inflated.
            String[] time = info.getLimitEnd().split(" ");
            mGiftTimeTv.setText("请在" + time[0] + "前在游戏内完成兑换");
        }
        final String logid;
        // A received row queries by its log id. A fresh receive result queries by its own id.
        if (type == 1) {
            logid = info.getLogId();
        } else {
            logid = info.getId();
        }
        // Shares its loader id with onLookGiftClick, so a newer gift query replaces one still
        // running.
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 6, null,
                new BaseLoaderCallbacks<GiftInfo>() {

                    @Override
                    public Loader<LoaderResult<GiftInfo>> onCreateLoader(
                            int id, Bundle args) {
                        return new QueryGiftLoader(getActivity(), logid);
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<GiftInfo>> loader,
                            GiftInfo gameGiftsInfo,
                            boolean fromCache) {
                        dismisProgressDialog();
                        final String content = gameGiftsInfo.getPrize();
                        mGiftPriceTv.setText(content);
                        DialogManager.showViewDialog(getActivity(), "温馨提示",
                                contentView, new String[]
                                        {
                                                "确定"
                                        },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (DialogInterface.BUTTON_POSITIVE == which) {
                                            dialog.dismiss();
                                        }
                                    }
                                }, false, false);
                        // The copy button is bound after the dialog opens. It puts the trimmed
                        // prize text on the clipboard obtained in onCreateView.
                        mGiftCopyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cmb.setText(content.trim());
                            }
                        });
                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<GiftInfo>> loader,
                            Exception e, boolean fromCache) {
                        dismisProgressDialog();
                        Toast.makeText(getActivity(), "查看礼包失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                });

    }

    /**
     * Runs only when LoginRegisterUtil.checkLogin returns true. When it returns false, no dialog
     * or request starts.
     */
    public void updateTextViewTxt(final int i, final Button tv) {
        if (LoginRegisterUtil.checkLogin(getActivity())) {
            showProgressDialog();
            getLoaderManager().restartLoader(Integer.MAX_VALUE - 5, null, new BaseLoaderCallbacks<GiftInfo>() {

                @Override
                public Loader<LoaderResult<GiftInfo>> onCreateLoader(int id, Bundle args) {
                    // The promotion id is read when the loader is created, using the adapter
                    // position captured when the row was bound.
                    return new ReceieveGiftLoader(getActivity(), mlists.get(i).getPromotionId());
                }

                @Override
                protected void onLoadSuccess(Loader<LoaderResult<GiftInfo>> loader, final GiftInfo receieveGiftInfo, boolean fromCache) {
                    dismisProgressDialog();
                    if (receieveGiftInfo == null) {
                        onLoadFailure(loader, null, fromCache);
                    } else {
                        // Result code "50204" gets its own toast, both here and for a
                        // DataloaderException in onLoadFailure. Any other success relabels the
                        // clicked button and rebinds it to show the gift just received.
                        if (("50204").equals(receieveGiftInfo.getCode())) {
                            Toast.makeText(getActivity(), "激活码已兑完！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "领取礼包成功", Toast.LENGTH_SHORT).show();
                            // Only the on-screen button changes. The row's GiftInfo in mlists
                            // keeps its old log id, so a later rebind of that row follows the
                            // receive branch of getView again.
                            tv.setText("查看");
                            tv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    lookGameGift(receieveGiftInfo, 0);
                                }
                            });
                        }
                    }
                }

                @Override
                protected void onLoadFailure(Loader<LoaderResult<GiftInfo>> loader, Exception e, boolean fromCache) {
                    dismisProgressDialog();
                    // A failure that is not a DataloaderException, including a null result, only
                    // dismisses the progress dialog and shows no toast.
                    if (e != null && e instanceof DataloaderException) {
                        if (("50204").equals(((DataloaderException) e)
                                .getResultCode())) {
                            Toast.makeText(getActivity(), "激活码已兑完！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "领取失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Appends each page's gifts to mlists. Calling it again for a page already loaded adds those
     * gifts again unless mlists was cleared first.
     */
    private void loadData(final int page, final String firstCount) {
        // The page number doubles as the loader id; no other loader of this fragment uses small ids
        // but the detail's 0.
        getLoaderManager().restartLoader(page, null,
                new BaseLoaderCallbacks<GameGiftsInfo>() {
                    @Override
                    public Loader<LoaderResult<GameGiftsInfo>> onCreateLoader(
                            int id,
                            Bundle args) {
                        ExtraPackageInfo.packageId = packageId;
                        // Builds the request from the field pageIndex, not the page argument.
                        // Every caller sets pageIndex to the page before calling.
                        return new GameGiftsLoader(getActivity(), contentId, firstCount, pageIndex + "");
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<GameGiftsInfo>> loader,
                            GameGiftsInfo gameGiftsInfo,
                            boolean fromCache) {
                        if (gameGiftsInfo == null) {
                            onLoadFailure(loader, null, fromCache);
                        } else {
                            // New gifts are added after the ones already shown, so page 2 follows
                            // page 1 in the list.
                            if (gameGiftsInfo.getGiftInfos().size() > 0) {
                                for (int i = 0; i < gameGiftsInfo.getGiftInfos().size(); i++) {
                                    mlists.add(gameGiftsInfo.getGiftInfos().get(i));
                                }
                            }
                            mGiftInfos = gameGiftsInfo;
                            // The server count decides the gift section: "" or "0" hides it and
                            // shows the plain divider, 1 or 2 shows the list without the more
                            // button, and more than 2, for example "5", shows the more button. Any
                            // other value must parse as an integer.
                            if (("").equals(gameGiftsInfo.getCounts()) || ("0").equals(gameGiftsInfo.getCounts())) {
                                mCutLineView.setVisibility(View.GONE);
                                mMoreGiftsTv.setVisibility(View.GONE);
                                mGiftsLayout.setVisibility(View.GONE);
                                mLineViewCutView.setVisibility(View.VISIBLE);
                                mMemberLine.setVisibility(View.GONE);
                            } else {
                                if (Integer.parseInt(gameGiftsInfo.getCounts()) <= 2) {
                                    mMoreGiftsTv.setVisibility(View.GONE);
                                    mCutLineView.setVisibility(View.VISIBLE);
                                    mGiftsLayout.setVisibility(View.VISIBLE);
                                    mLineViewCutView.setVisibility(View.GONE);
                                    // This also sets the member divider, so whichever of this load
                                    // and the detail load finishes later decides its visibility.
                                    mMemberLine.setVisibility(View.VISIBLE);
                                } else {
                                    mGiftsLayout.setVisibility(View.VISIBLE);
                                    mCutLineView.setVisibility(View.VISIBLE);
                                    mMoreGiftsTv.setVisibility(View.VISIBLE);
                                    mLineViewCutView.setVisibility(View.GONE);
                                    mMemberLine.setVisibility(View.VISIBLE);
                                }
                            }
                            // The adapter is set again after each page, which makes the list
                            // rebuild its rows from the whole of mlists.
                            mAdapter.notifyDataSetChanged();
                            mListView.setAdapter(mAdapter);
                        }
                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<GameGiftsInfo>> loader,
                            Exception e, boolean fromCache) {
                        // A failed page steps the counter back so the next more-gifts click asks
                        // for the same page again. For example, a failure on page 3 leaves
                        // pageIndex at 2. A failure on page 1 leaves it unchanged.
                        if (page > 1) {
                            pageIndex = page - 1;
                        }
                    }
                });

    }

    private DataFieldUtil.Item pushItem;

    private TextView mImageDescMore;

    private SlidingUpPanelLayout mLayout;

    private Button mDownloadBtn;

    /**
     * Finishes the host activity directly, without collapsing the panel as onKeyDown does.
     */
    private View.OnClickListener onBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    /**
     * mGameInfo must already be loaded, because its name is the share title.
     */
    private View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String llqCodeValue = Share.createShareText(contentId, packageId, "10");
            MyShare m = new MyShare(getActivity(),
                    mGameInfo.getName(), "", "", llqCodeValue, "game");
            m.show(v);
        }
    };
    private Button mDownloadZoneBtn;
    private Button mTitleDownloadBtn;
    private float mSlideOffset = 0.0f;

    /**
     * Opens GenericActivity on the download-manager action with its title and false for the
     * search, share and download extras, then applies a left-in and right-out transition.
     */
    private View.OnClickListener onDownloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Action action = new Action();
            action.setType("DownloadManager");
            Intent intent = new Intent();
            intent.putExtra("EXTRA_TITLE_NAME",
                    ResourcesUtil.getRString("title_download_manager"));
            intent.putExtra("EXTRA_ACTION", action);
            intent.putExtra("EXTRA_ACTION_SEARCH", false);
            intent.putExtra("EXTRA_ACTION_SHARE", false);
            intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
            intent.setClass(getActivity(), GenericActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(
                    ResourcesUtil.getAnim("fade_in_left"),
                    ResourcesUtil.getAnim("push_right_out"));
        }
    };

    private View.OnClickListener onMoreGiftsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // pageIndex grows by one per click; onRefresh sets it back to 1.
            pageIndex = pageIndex + 1;
            loadData(pageIndex, firstCount);
        }
    };

    private View.OnClickListener onAttachGiftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Shows the same gift dialog as lookGameGift, but takes the name, end time and log id from the
     * mGiftName, mGiftTime and mLogId fields. mGiftTime must be non-null before the split.
     */
    private View.OnClickListener onLookGiftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressDialog();
            View contentView = View.inflate(getActivity(), ResourcesUtil.getLayout("layout_gift_dialog"), null);
            mGiftsNameTv = (TextView) contentView.findViewById(ResourcesUtil.getId("tv_dialog_gifts_name"));
            mGiftTimeTv = (TextView) contentView.findViewById(ResourcesUtil.getId("tv_dialog_gift_time"));
            mGiftPriceTv = (TextView) contentView.findViewById(ResourcesUtil.getId("tv_gift_price"));
            mGiftCopyBtn = (TextView) contentView.findViewById(ResourcesUtil.getId("btn_copy_gift_price"));
            mGiftsNameTv.setText("亲，您已经领取了  " + mGiftName);
            OpenUtil.log("Tag", mGiftTime);
            String[] time = mGiftTime.split(" ");
            mGiftTimeTv.setText("请在" + time[0] + "前在游戏内完成兑换");
            String id = mLogId;
            // Uses the same loader id as lookGameGift, so only the latest of the two queries
            // delivers its result.
            getLoaderManager().restartLoader(Integer.MAX_VALUE - 6, null, new BaseLoaderCallbacks<GiftInfo>() {

                @Override
                public Loader<LoaderResult<GiftInfo>> onCreateLoader(int i, Bundle args) {
                    return new QueryGiftLoader(getActivity(), id);
                }

                @Override
                protected void onLoadSuccess(Loader<LoaderResult<GiftInfo>> loader, GiftInfo gameGiftsInfo, boolean fromCache) {
                    dismisProgressDialog();
                    final String content = gameGiftsInfo.getPrize();
                    mGiftPriceTv.setText(content);
                    DialogManager.showViewDialog(getActivity(), "温馨提示", contentView, new String[]{"确定"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                dialog.dismiss();
                            }
                        }
                    }, false, false);
                    mGiftCopyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cmb.setText(content.trim());
                        }
                    });
                }

                @Override
                protected void onLoadFailure(Loader<LoaderResult<GiftInfo>> loader, Exception e, boolean fromCache) {
                    dismisProgressDialog();
                    Toast.makeText(getActivity(), "查看礼包失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Expanded, the summary allows six lines with no ellipsis and scrolls inside its TextView.
     * Collapsed, it is cut to three lines ending in an ellipsis. The toggle stays visible in both
     * states and only its drawable changes.
     */
    private View.OnClickListener onImageDescClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isExpandText) {
                isExpandText = true;
                descriptionText.setMaxLines(6);
                descriptionText.setEllipsize(null);
                mImageDescMore.setVisibility(View.VISIBLE);
                descriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());
                mImageDescMore.setBackgroundDrawable(ResourcesUtil.getDrawable("btn_game_up_normal"));
            } else {
                isExpandText = false;
                descriptionText.setMovementMethod(null);
                descriptionText.setLines(3);
                descriptionText.setEllipsize(TextUtils.TruncateAt.END);
                mImageDescMore.setVisibility(View.VISIBLE);
                mImageDescMore.setBackgroundDrawable(ResourcesUtil.getDrawable("btn_game_down_normal"));
            }
        }
    };

    /** The host hands the back key to onKeyDown below. */
    @Override
    public boolean isNeedHandleKeyEvent() {
        return true;
    }

    /**
     * Back first collapses an expanded or anchored panel. Only from the collapsed state does it
     * close the activity. Either way the key is used up here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            getActivity().finish();
        }
        return true;
    }

    private void initSimpleIntroduce() {
        // The layout is null before the first measure, so early calls do nothing. An ellipsis on
        // the last line shows the toggle. Two or fewer lines without an ellipsis hide it. Three or
        // more unellipsized lines, as when expanded, leave it as it was.
        Layout l = descriptionText.getLayout();
        if (l != null) {
            int lines = l.getLineCount();
            if (lines > 0)
                if (l.getEllipsisCount(lines - 1) > 0) {
                    mImageDescMore.setVisibility(View.VISIBLE);
                } else if (lines <= 2) {
                    mImageDescMore.setVisibility(View.GONE);
                }
        }
    }

    private Button mDownloadButton;

    private int mScreenHeight;
    private LinearLayout wrapper;

    /**
     * Fetches the download address for cId and starts the game download. The loader id is unique
     * to this request, and GameDownloadTip opened the progress dialog that both callbacks dismiss.
     */
    private void loadDownloadUrl(String cId) {
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 1, null,
                new BaseLoaderCallbacks<UrlDetailInfo>() {
                    @Override
                    public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(
                            int id, Bundle args) {
                        return new UrlDetailLoader(getActivity(), cId, "10", "", contentSetId);
                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<UrlDetailInfo>> loader,
                            Exception exception, boolean fromCache) {
                        /**
                         * 需要订购时进入套餐列表，需要登录时跳转登录，其余情况提示失败
                         */
                        dismisProgressDialog();
                        // Failures split three ways: package ordering needed leads to
                        // loadCheckSubscribe, login needed leads to the login check, and any other
                        // exception or a null exception shows the generic failure toast.
                        if (exception != null
                                && exception instanceof UrlDetailLoader.UrlLoadException) {
                            UrlDetailLoader.UrlLoadException urlException = (UrlDetailLoader.UrlLoadException) exception;
                            if (urlException.needPackageOrder()) {
                                loadCheckSubscribe();
                                return;
                            } else if (urlException.needLogin()) {
                                LoginRegisterUtil.checkLogin(getActivity());
                                return;
                            }
                        }
                        ToastManager.showShort(getActivity(), ResourcesUtil.getRString("toast_message_fail"));
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<UrlDetailInfo>> loader,
                            UrlDetailInfo urlDetailInfo, boolean fromCache) {
                        dismisProgressDialog();
                        // The download event is logged as soon as the URL load succeeds, before
                        // the request is checked, so an invalid request is still logged.
                        sendDownloadLog();
                        if (urlDetailInfo != null) {
                            // Takes the first URL of the list, so the list must hold at least one
                            // entry.
                            mDownloadUrl = urlDetailInfo.getListUrl().get(0);
                        } else {
                            // With a null result, mDownloadUrl keeps its previous value, and the
                            // validity check below decides whether that value can still start a
                            // download.
                            Log.w(TAG,
                                    "loadDownloadUrl   onLoadSuccess  urlDetailInfo is null");
                        }
                        // getRequest reads mGameInfo, which GameDownloadTip checks before calling
                        // this method.
                        Request req = getRequest(mGameInfo, mDownloadUrl);
                        if (!req.isValid()) {
                            Log.w(TAG,
                                    "mDownloadClickListener  download request is inValid!");
                            Toast.makeText(
                                    getActivity(),
                                    ResourcesUtil
                                            .getRString("download_url_invalid"),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The day dialog appears only when both fields are non-empty and the
                        // draw-change count parses to more than 0. For example, "0" skips it. The
                        // download starts either way.
                        if (urlDetailInfo != null && !TextUtils.isEmpty(urlDetailInfo.getDrowChange()) && !TextUtils.isEmpty(urlDetailInfo.getDayUrl())) {
                            int times = Integer.parseInt(urlDetailInfo.getDrowChange());
                            MiguDayDialog dialog;
                            if (times > 0) {
                                dialog = new MiguDayDialog(getActivity(), urlDetailInfo.getDayUrl());
                                dialog.create();
                            }
                        }
                        // Progress and state for this task now arrive at
                        // mGameDownloadStatusListener, which forwards them to mHandler.
                        mDownloadManager.start(req, mGameDownloadStatusListener);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGenericActionBar != null) {
            mGenericActionBar.setVisibility(View.VISIBLE);
        }
        ExtraPackageInfo.packageId = "";
    }

    /**
     * Each call replaces the tracked dialog. If it is called twice before a dismiss, only the
     * second dialog is cancelled by dismisProgressDialog.
     */
    private void showProgressDialog() {
        mProgressDialog = DialogManager.showProgressDialog(getActivity(),
                "提示", "正在获取...", null, null, false, true);
    }

    /**
     * Clears the field after cancelling, so a second call, for example from both a failure path
     * and a success path, does nothing.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Uploads a fixed event record through CatchLog whose object field is this game's contentId.
     */
    private void sendDownloadLog() {
        Map<String, String> map = new HashMap<String, String>();
        // 事件id
        map.put("event", "10");
        // 事件类型
        map.put("eventType", "1");
        // 页面id
        map.put("pageId", "101");
        // 页面类型
        map.put("pageType", "1");
        // 对象类型
        map.put("objectId", "07");
        // 对象内容
        map.put("object", contentId);
        CatchLog.uploadLogInfo(getActivity(), map, null);
    }

    /**
     * Looks up the task stored under contentId through the default DownloadManager. Every caller
     * passes contentId as the argument.
     */
    private DownloadTaskInfo getTaskInfoById(String downloadId) {
        DownloadManager downloadManager = DownloadManager
                .Default(getActivity());
        return downloadManager.queryDownloadTaskByDownloadId(contentId);
    }

    /**
     * Maps the stored task to a status code for mHandler. Without a contentId it does nothing.
     * Without a task, an installed package gives OPEN and anything else gives DOWNLOAD. With a
     * task the checks run in order: success and installed, success only, paused, error,
     * insufficient memory, running. A task in none of these states sends no message.
     */
    private void initDownloadStatus(final Activity activity) {
        if (!TextUtils.isEmpty(contentId)) {
            DownloadTaskInfo info = mDownloadManager
                    .queryDownloadTaskByDownloadId(contentId);
            if (info == null) {

                // Before the detail has loaded the package name is empty, so a game with no stored
                // task shows the download label here even if it is installed.
                if (!TextUtils.isEmpty(mInstallPackageName)
                        && PackagerManager.isPackageInstalled(
                        getActivity(),
                        mInstallPackageName)) {
                    mHandler.sendEmptyMessage(DOWNLOAD_STATUS_OPEN);
                } else {
                    mHandler.sendEmptyMessage(DOWNLOAD_STATUS_DOWNLOAD);
                }
            } else {
                // The progress bar shows whenever a stored task exists, whatever its state.
                mDownloadProgress.setVisibility(View.VISIBLE);
                Message msg = Message.obtain();
                boolean isInstalled = PackagerManager.isPackageInstalled(
                        activity, mInstallPackageName);
                // Success is checked before the other states, so a finished task shows open or
                // install and never the paused or failed labels.
                if (info.isSuccess() && isInstalled) {
                    mHandler.sendEmptyMessage(DOWNLOAD_STATUS_OPEN);
                } else if (info.isSuccess() && !isInstalled) {
                    msg.what = DOWNLOAD_STATUS_FINISH;
                    msg.obj = info.dlDestination;
                    mHandler.sendMessage(msg);
                } else if (info.isPause()) {
                    msg.what = DOWNLOAD_STATUS_PAUSE;
                    msg.obj = info;
                    mHandler.sendMessage(msg);
                } else if (info.isError()) {
                    msg.what = DOWNLOAD_STATUS_FAILT;
                    msg.obj = info;
                    mHandler.sendMessage(msg);
                } else if (info.isInsufficientMemory()) {
                    msg.what = DOWNLOAD_STATUS_INSUFFICIENT_MEMORY;
                    msg.obj = info;
                    mHandler.sendMessage(msg);
                } else if (info.isRunning()) {
                    // The live task map is keyed by contentId. If the task is running but not in
                    // the map, the button still shows pause, but no listener is attached here to
                    // deliver progress.
                    DownloadTask task = (DownloadTask) mDownloadManager.getTasks().get(
                            contentId);
                    mHandler.sendEmptyMessage(DOWNLOAD_STATUS_RUN);
                    if (task != null) {
                        task.addListener(mGameDownloadStatusListener);
                    }
                }
            }
        }
    }

    public void initTextView() {
        // Same visibility rule as initSimpleIntroduce, applied to mDescription and its arrow
        // instead of the summary and its more button.
        Layout l = mDescription.getLayout();
        if (l != null) {
            int lines = l.getLineCount();
            if (lines > 0)
                if (l.getEllipsisCount(lines - 1) > 0) {
                    mDescriptionArray.setVisibility(View.VISIBLE);
                } else if (lines <= 2) {
                    mDescriptionArray.setVisibility(View.GONE);
                }
        }
    }

    /**
     * Returns the display width in pixels from the resources of the given context.
     */
    public int getScreenWidth(Context app) {
        DisplayMetrics display = app.getResources().getDisplayMetrics();
        int screenWidth = display.widthPixels;

        return screenWidth;
    }

    /**
     * Prepares the game subfolder, points downloads there, then opens the progress dialog and
     * requests the download URL. Without a loaded mGameInfo it stops after setting the path.
     */
    public void GameDownloadTip() {
        OpenSetting openSetting = ((EmagApplication) getActivity()
                .getApplication()).getOpenSettings();
        mDownloadDir = new File(openSetting.getDownloadDir()
                + "/game");
        if (!mDownloadDir.exists()) {
            // mkdir creates one directory level only, so the configured download directory must
            // already exist.
            mDownloadDir.mkdir();
        }

        // The storage path is set on the shared DownloadManager, which affects every download
        // started after this, not only this game's. No DownloadPathEvent goes out: that event
        // stores the chosen download folder, and this is only its game subfolder.
        DownloadManager.Default(getActivity()).setStoragePath(mDownloadDir.getAbsolutePath());
        if (mGameInfo == null) {
            Log.w("GameDetailsFragment", "gameInfo is null");
            return;
        }
        mDownloadProgress.setVisibility(View.VISIBLE);
        showProgressDialog();
        loadDownloadUrl(contentId);
    }

    private Request getRequest(GameInfo info, String downloadUrl) {
        Request request = new Request();
        // Download id and content id are both contentId. That lets initDownloadStatus, the pause,
        // resume and restart listeners, and the live task map find this game's task.
        request.rqDownloadId = contentId;
        request.rqContentId = contentId;
        request.rqUrl = downloadUrl;
        request.rqIcon = info.getIcon();
        request.rqTitle = info.getName();
        request.rqDescription = info.getPackageName();
        request.rqMiniType = "mime_type_apk";
        return request;
    }

    /**
     * Receives callbacks for the zone button's download. Label changes go through Handler.post so
     * they run on the looper of the thread that created the handlers.
     */
    private MyDownloadListener mIDownloadListener = new MyDownloadListener(
            getClass().getName()) {

        @Override
        public void onPending() {
        }

        @Override
        public void onRunning() {
            mHandler.post(new Runnable() {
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
        public void onFinish(String dlDestination) {
            // Set before the label changes, so the install branch of the zone click handler finds
            // the path as soon as the label reads install.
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
        public void onError(int error) {
            mZoneHandler.post(new Runnable() {

                @Override
                public void run() {
                    mDownloadZoneBtn.setText("重试");
                }
            });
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
    };

    @Override
    public void animEndShowView() {
    }

    @Override
    public void showImageView() {
        ivGameLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the game icon with the circular default options into the image view the animation
     * provides. mGameInfo must be loaded by then.
     */
    @Override
    public void showTranslateView(AnimData data, ImageView imageView) {
        ImageLoader.getInstance().displayImage(mGameInfo.getIcon(), imageView,
                mDefaultIcon);
    }

    /**
     * Handler for the zone button's finish, error and stop updates, bound to the thread that
     * creates this fragment.
     */
    Handler mZoneHandler = new Handler();

    private Handler mHandler = new Handler() {
        // True if any one of the three views has been found. All three are assigned in
        // onCreateView, so messages that arrive before the view exists are dropped.
        private boolean isCanBeUsed() {
            return mDownloadButton != null || mdownloadLayout != null || mDownloadProgress != null;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isCanBeUsed()) {
                return;
            }
            // Each case sets the label of both buttons, where it changes the label, and gives the
            // main button and the download layout the same click listener. That keeps the two
            // controls in step.
            switch (msg.what) {
                case DOWNLOAD_STATUS_PAUSE:
                    if (msg.obj != null) {
                        DownloadTaskInfo info = (DownloadTaskInfo) msg.obj;
                        long sofaBytes = info.dlCurrentBytes;
                        long totalBytes = info.dlTotalBytes;
                        // Percent done, multiplying before dividing in long arithmetic. For
                        // example, 30MB of 120MB gives 25. A total of 0 or less gives 0.
                        int progress = (int) (totalBytes > 0 ? sofaBytes * 100 / totalBytes : 0);
                        mDownloadProgress.setProgress(progress);
                    }
                    mDownloadButton.setText(ResourcesUtil
                            .getString("recovery_download"));
                    mDownloadButton.setOnClickListener(mResumeDownloadGame);
                    mDownloadBtn.setText(ResourcesUtil
                            .getString("recovery_download"));
                    mdownloadLayout.setOnClickListener(mResumeDownloadGame);
                    break;
                case DOWNLOAD_STATUS_RUN:
                    mDownloadButton.setText(ResourcesUtil
                            .getString("download_pause"));
                    mDownloadButton.setOnClickListener(mPauseDownloadGame);
                    mDownloadBtn.setText(ResourcesUtil
                            .getString("download_pause"));
                    mdownloadLayout.setOnClickListener(mPauseDownloadGame);
                    break;
                case DOWNLOAD_STATUS_DOWNLOAD:
                    mDownloadButton.setText(ResourcesUtil
                            .getString("download_download"));
                    mDownloadButton.setOnClickListener(mDownloadClickListener);
                    mDownloadBtn.setText(ResourcesUtil
                            .getString("download_download"));
                    mDownloadProgress.setProgress(0);
                    mdownloadLayout.setOnClickListener(mDownloadClickListener);
                    break;
                case DOWNLOAD_STATUS_DOWNLOADING:
                    // arg1 is the percent and arg2 the sampled speed, -1 between samples. The
                    // labels stay as the last RUN or PENDING case set them, and only the bar
                    // moves.
                    int progress = msg.arg1;
                    int speeds = msg.arg2;
                    if (speeds != -1) {
                    }
                    mDownloadProgress.setProgress(progress);
                    mDownloadButton.setOnClickListener(mPauseDownloadGame);
                    mdownloadLayout.setOnClickListener(mPauseDownloadGame);

                    break;
                case DOWNLOAD_STATUS_PENDING:
                    mDownloadButton
                            .setText(ResourcesUtil
                                    .getString("download_intelligent_choose_button_after"));
                    mDownloadButton.setOnClickListener(mPauseDownloadGame);
                    mDownloadBtn
                            .setText(ResourcesUtil
                                    .getString("download_intelligent_choose_button_after"));
                    mdownloadLayout.setOnClickListener(mPauseDownloadGame);

                    break;
                case DOWNLOAD_STATUS_FAILT:
                    if (msg.obj != null) {
                        DownloadTaskInfo info = (DownloadTaskInfo) msg.obj;
                        long sofaBytes = info.dlCurrentBytes;
                        long totalBytes = info.dlTotalBytes;
                        int progress1 = (int) (totalBytes > 0 ? sofaBytes * 100 / totalBytes : 0);
                        mDownloadProgress.setProgress(progress1);
                    }
                    mDownloadButton
                            .setText(ResourcesUtil.getString("download_restart"));
                    mDownloadButton.setOnClickListener(mRestartClickListener);
                    mDownloadBtn
                            .setText(ResourcesUtil.getString("download_restart"));
                    mdownloadLayout.setOnClickListener(mRestartClickListener);
                    break;
                case DOWNLOAD_STATUS_INSUFFICIENT_MEMORY:
                    if (msg.obj != null) {
                        DownloadTaskInfo info = (DownloadTaskInfo) msg.obj;
                        long sofaBytes = info.dlCurrentBytes;
                        long totalBytes = info.dlTotalBytes;
                        int progress1 = (int) (totalBytes > 0 ? sofaBytes * 100 / totalBytes : 0);
                        mDownloadProgress.setProgress(progress1);
                    }
                    mDownloadButton
                            .setText(ResourcesUtil.getString("download_restart"));
                    mDownloadButton.setOnClickListener(mRestartClickListener);
                    mDownloadBtn
                            .setText(ResourcesUtil.getString("download_restart"));
                    mdownloadLayout.setOnClickListener(mRestartClickListener);
                    break;
                case DOWNLOAD_STATUS_FINISH:
                    mDownloadButton.setText(ResourcesUtil
                            .getString("download_install"));
                    mDownloadFilePath = (String) msg.obj;
                    mDownloadButton.setOnClickListener(mInstallDownloadGame);
                    mDownloadBtn.setText(ResourcesUtil.getString("download_install"));
                    mdownloadLayout.setOnClickListener(mInstallDownloadGame);
                    break;
                case DOWNLOAD_STATUS_OPEN:
                    mDownloadButton.setText(ResourcesUtil
                            .getString("download_start"));
                    mDownloadButton.setOnClickListener(mOpenDownloadGame);
                    mDownloadBtn.setText(ResourcesUtil.getString("download_start"));
                    mdownloadLayout.setOnClickListener(mOpenDownloadGame);
                    break;
                default:
                    break;
            }
        }

    };

    private MyDownloadListener mGameDownloadStatusListener = new MyDownloadListener(
            getClass().getName()) {

        @Override
        public void onPending() {
            // Zeroing the shared counters makes the first speed sample of a new download measure
            // from zero bytes.
            mHandler.sendEmptyMessage(DOWNLOAD_STATUS_PENDING);
            preDownloadBytes = 0;
            sofaDownloadBytes = 0;
            preDownloadTimes = 0;
            sofaDownloadTimes = 0;
        }

        @Override
        public void onRunning() {
            mHandler.sendEmptyMessage(DOWNLOAD_STATUS_RUN);
        }

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
            // For example, 5,000,000 of 20,000,000 bytes gives 25. The progress callback must
            // report a nonzero total.
            int progress = (int) ((currentBytes * 100) / totalBytes);
            sofaDownloadBytes = currentBytes;
            sofaDownloadTimes = System.currentTimeMillis();
            int speed = -1;
            // Speed is sampled at most once every 1.5 seconds. For example, 3,000,000 bytes over
            // 2000 ms gives 1500 bytes per millisecond. Reports in between send -1.
            if ((sofaDownloadTimes - preDownloadTimes) > 1500) {
                speed = calculateSpeeds(preDownloadBytes, sofaDownloadBytes,
                        preDownloadTimes, sofaDownloadTimes);
                preDownloadBytes = sofaDownloadBytes;
                preDownloadTimes = sofaDownloadTimes;
            }
            Message msg = Message.obtain();
            msg.what = DOWNLOAD_STATUS_DOWNLOADING;
            msg.arg1 = progress;
            msg.arg2 = speed;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFinish(String dlDestination) {
            Message msg = Message.obtain();
            msg.what = DOWNLOAD_STATUS_FINISH;
            msg.obj = dlDestination;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onError(int error) {
            // Four codes show the restart state, and one shows a low-space toast before the
            // insufficient-memory state. Any other code sends nothing, so the button keeps its
            // previous label. The restart message carries no task, so the bar keeps its last
            // value.
            if (error == 496
                    || error == 499
                    || error == 497
                    || error == 491) {
                mHandler.sendEmptyMessage(DOWNLOAD_STATUS_FAILT);
            } else if (error == 498) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(
                                getActivity(),
                                ResourcesUtil
                                        .getRString("download_spacenotenough"),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                mHandler.sendEmptyMessage(DOWNLOAD_STATUS_INSUFFICIENT_MEMORY);
            }
        }

        @Override
        public void onStop() {
            mHandler.sendEmptyMessage(DOWNLOAD_STATUS_PAUSE);
        }

    };

    public int getScreenHeight() {
        // The top of the visible frame is taken as the status bar height. For example, a 1920px
        // display with a frame top of 75 gives 1845.
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        DisplayMetrics dm = new DisplayMetrics();
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        display.getMetrics(dm);

        return display.getHeight() - statusBarHeight;
    }

    /**
     * 暂停下载游戏
     */
    private View.OnClickListener mPauseDownloadGame = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stops only a task that exists and is running. A click while pending or in any other
            // state does nothing.
            if (!TextUtils.isEmpty(contentId)) {
                DownloadTaskInfo info = getTaskInfoById(contentId);
                if (info != null && info.isRunning()) {
                    mDownloadManager.stop(contentId);
                }
            }
        }
    };


    /**
     * 恢复下载游戏
     */
    private View.OnClickListener mResumeDownloadGame = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(contentId)) {
                DownloadTaskInfo info = getTaskInfoById(contentId);
                if (info != null && info.isPause()) {
                    // Resumes from the stored task's own URI and starts it with the same ids, so
                    // the download manager continues the existing task.
                    mDownloadUrl = info.dlUri;
                    Request req = getRequest(mGameInfo, mDownloadUrl);
                    mDownloadManager.start(req, mGameDownloadStatusListener);
                }
            }
        }
    };

    /**
     * 重新下载游戏
     */
    private View.OnClickListener mRestartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(contentId)) {
                DownloadTaskInfo info = getTaskInfoById(contentId);
                // Restarts only tasks in the error or insufficient-memory state. An invalid
                // rebuilt request is logged and not started.
                if (info != null && (info.isError() || info.isInsufficientMemory())) {
                    mDownloadUrl = info.dlUri;
                    Request req = getRequest(mGameInfo, mDownloadUrl);
                    if (!req.isValid()) {
                        Log.w(TAG,
                                "mRestartClickListener request is inValid!");
                        return;
                    }
                    mDownloadManager.start(req, mGameDownloadStatusListener);
                }
            }
        }
    };

    private View.OnClickListener mInstallDownloadGame = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Installs only when the path ends in ".apk". Any other or empty path shows a toast
            // instead.
            if (!TextUtils.isEmpty(mDownloadFilePath)
                    && mDownloadFilePath.endsWith(".apk")) {
                PackagerManager.install(getActivity(), mDownloadFilePath);
            } else {
                Toast.makeText(getActivity(), "安装文件不存在或者不可安装！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    };

    private View.OnClickListener mOpenDownloadGame = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(mInstallPackageName)) {
                PackagerManager.openApp(getActivity(), mInstallPackageName);
            } else {
                Toast.makeText(getActivity(), "未获取应用包名！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    };

    private View.OnClickListener mDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String getInternaldata = DataStore.getInternalData(getActivity(),
                    DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
            // The prompt needs three conditions: the setting is "1", it has not been accepted
            // before, and the network is not Wi-Fi. In every other case the download starts at
            // once.
            if ("1".equals(getInternaldata) && wifiTip) {
                TelephonyMgr tm = new TelephonyMgr();
                NetworkInfo info = tm.getActiveNetworkInfo(getActivity());
                if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                    DialogManager
                            .showAlertDialog(
                                    getActivity(),
                                    ResourcesUtil
                                            .getString("generic_dialog_title_tips"),
                                    ResourcesUtil
                                            .getString("network_type_download_tip"),
                                    new int[]
                                            {
                                                    ResourcesUtil
                                                            .getString("network_type_download_tip_yes"),
                                                    ResourcesUtil
                                                            .getString("network_type_download_tip_no")
                                            },
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                GameDownloadTip();
                                                // Cleared only after an accepted prompt, so a
                                                // declined prompt appears again on the next click.
                                                wifiTip = false;
                                            }
                                        }
                                    }, true, false);
                } else {
                    GameDownloadTip();
                }
            } else {
                GameDownloadTip();
            }
        }
    };

    /**
     * Bytes per millisecond, truncated to an int. It returns 0 when either the elapsed time or the
     * byte difference is 0 or negative.
     */
    private int calculateSpeeds(long preBytes, long sofaBytes, long preTime, long sofaTime) {
        long timeSpeed = sofaTime - preTime;
        long byteSpeed = sofaBytes - preBytes;
        int speeds = 0;
        if (timeSpeed > 0 && byteSpeed > 0) {
            speeds = (int) (byteSpeed / timeSpeed);
        }
        return speeds;
    }

    /**
     * Fetches the subscription flag, transaction id and tid for packageId, then opens the order
     * dialog with one package built from them. The loader id differs from those of loadPackageInfo
     * and loadCheckSubscribe.
     */
    private void getLoadTransId() {
        // getLoadTransId, loadPackageInfo and loadCheckSubscribe each have an id of their own, so
        // each delivers its own result.
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 2, null,
                new BaseLoaderCallbacks<Map<String, String>>() {

                    @Override
                    public Loader<LoaderResult<Map<String, String>>> onCreateLoader(
                            int id,
                            Bundle args) {
                        return new getTransIdLoader(getActivity(), packageId);
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<Map<String, String>>> loader,
                            Map<String, String> transIdInfo,
                            boolean fromCache) {
                        if (transIdInfo == null) {
                            onLoadFailure(loader, null, fromCache);
                        } else {
                            mGetisSubscribed = transIdInfo.get("isSubscribe");
                            // A "true" subscription flag empties the transaction id, and the empty
                            // check below then sends that case to the server-error toast.
                            if (mGetisSubscribed.equals("true")) {
                                mGetTransid = "";
                            } else {
                                mGetTransid = transIdInfo.get("transId");
                            }
                            mGetTid = transIdInfo.get("tid");
                            // Both the transaction id and the tid must be non-empty before the
                            // order dialog opens.
                            if (TextUtils.isEmpty(mGetTransid) || TextUtils.isEmpty(mGetTid)) {
                                Toast.makeText(getActivity(), "服务器异常",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // The single package combines packageId, the ids just loaded, and
                                // the price and name from mGameInfo, so the detail must have
                                // loaded first.
                                mMemberInfoLs = new ArrayList<MemberPackageInfo>();
                                MemberPackageInfo memberPackageInfo = new MemberPackageInfo();
                                memberPackageInfo.setPackageId(packageId);
                                memberPackageInfo.setTid(mGetTid);
                                memberPackageInfo.setTransId(mGetTransid);
                                memberPackageInfo.setPackagePrice(mGameInfo.getGetMemberPackagePrice());
                                memberPackageInfo.setPackageName(mGameInfo.getGetMemberPackageName());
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
                            DataloaderException e = (DataloaderException) exception;
                        }
                    }
                });
    }

    private void loadPackageInfo(final String level, final String status) {
        // The shared package id comes from the member level and status fields through
        // CheckPackageId, while the request itself uses the level and status arguments.
        ExtraPackageInfo.packageId = CheckPackageId(mMemberLevel, mMemberStatus);
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 3, null,
                new BaseLoaderCallbacks<MemberUpInfo>() {

                    @Override
                    public Loader<LoaderResult<MemberUpInfo>> onCreateLoader(
                            int id,
                            Bundle args) {
                        return new MemberUpLoader(getActivity(), level, status, "2");
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<MemberUpInfo>> loader,
                            MemberUpInfo detailInfo,
                            boolean fromCache) {
                        if (detailInfo == null) {
                            onLoadFailure(loader, null, fromCache);
                        } else {
                            ShowPackageOrderDiolag(detailInfo.getMemberList());
                        }
                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<MemberUpInfo>> loader,
                            Exception exception, boolean fromCache) {
                        if (exception != null
                                && exception instanceof DataloaderException) {
                            DataloaderException dataloaderException = (DataloaderException) exception;
                            // A failure that carries a result code opens the upgrade dialog for
                            // that code with the member package info from the detail load.
                            // Failures without a code show nothing.
                            if (!TextUtils.isEmpty(dataloaderException.getResultCode())) {
                                showMemberException(dataloaderException
                                        .getResultCode());
                            }
                        }
                    }
                });
    }

    private void loadCheckSubscribe() {
        // Written before the loader starts, so the subscription check carries this page's package
        // id.
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(Integer.MAX_VALUE - 4, null,
                new BaseLoaderCallbacks<CheckSubscribeInfo>() {

                    @Override
                    public Loader<LoaderResult<CheckSubscribeInfo>> onCreateLoader(
                            int id,
                            Bundle args) {
                        return new CheckSubscribeLoader(getActivity());
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<CheckSubscribeInfo>> loader,
                            CheckSubscribeInfo detailInfo,
                            boolean fromCache) {
                        if (detailInfo == null) {
                            onLoadFailure(loader, null, fromCache);
                        } else {
                            // The returned package list is kept in mMemberInfoLs and passed to the
                            // order dialog.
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
                            Toast.makeText(
                                    getActivity(),
                                    ResourcesUtil.getString("package_state_undefind"),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }


    private void showMemberException(String code) {
        // Hands the result code and the member package info built in the detail callback to
        // MemberDialogHelper, which shows the upgrade dialog.
        MemberDialogHelper memberDialogHelper = new MemberDialogHelper(getActivity());
        memberDialogHelper.showUpGradeDialog(getActivity(), code, mUserPackageInfo);
    }

    private void ShowPackageOrderDiolag(List<MemberPackageInfo> memberList) {
        // Opens the order dialog only for a logged-in user. Otherwise it starts the login check,
        // and the package list is not kept for later.
        if (!LoginRegisterUtil.hasLogin()) {
            LoginRegisterUtil.checkLogin(getActivity());
        } else {
            PackageOrderDialog mPackageOrderDialog = new PackageOrderDialog(getActivity(), "1");
            mPackageOrderDialog.create(memberList);
        }
    }

    @Override
    protected void onRefresh(String refreshType, Bundle bundle) {
        if ("loginStateChanged".equals(refreshType) || "orderStateChanged".equals(refreshType)) {
            wrapper.removeAllViews();
            wrapper.setGravity(Gravity.CENTER);
            wrapper.addView(createLoadingView());
            loadGameDetail();
            // The list is emptied and the adapter notified before page 1 reloads, so the rows from
            // before the change are gone when the new page is appended.
            mlists.clear();
            mAdapter.notifyDataSetChanged();
            pageIndex = 1;
            loadData(pageIndex, "2");
        }
    }

    @Override
    protected String[] getRefreshTypes() {
        return new String[]{"loginStateChanged", "orderStateChanged"};
    }

    private String CheckPackageId(String level, String status) {
        String checkPackageId;
        // Returns the member package id when the level is not "-1" and the status is "1" or "0".
        // For example, level "3" with status "0" gives mMemberPkgId. Level "-1", or any other
        // status, gives packageId.
        if (!"-1".equals(level)) {
            if ("1".equals(status) || "0".equals(status)) {
                checkPackageId = mMemberPkgId;
            } else {
                checkPackageId = packageId;
            }
        } else {
            checkPackageId = packageId;
        }
        return checkPackageId;
    }

    /**
     * 游戏详情 下的礼包布局适配器
     **/

    private class MyGiftAdapter extends BaseAdapter {

        /**
         * Rows match mlists one for one, by position. Item ids are the positions themselves.
         */
        @Override
        public int getCount() {
            return mlists.size();
        }

        @Override
        public Object getItem(int position) {
            return mlists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(ResourcesUtil.getLayout("item_game_gifts"), null);
                convertView = view;
                holder.mGiftsNameTv = (TextView) view.findViewById(ResourcesUtil.getId("tv_game_gifts_name"));
                holder.mGiftsContentTv = (TextView) view.findViewById(ResourcesUtil.getId("tv_game_gift_content"));
                holder.mReceieveGiftsBtn = (Button) view.findViewById(ResourcesUtil.getId("btn_receieve_gifts"));
                holder.mQueryGiftsBtn = (Button) view.findViewById(ResourcesUtil.getId("btn_query_gifts"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mGiftsNameTv.setText(mlists.get(position).getName());
            holder.mGiftsContentTv.setText(mlists.get(position).getContent());
            // A row with no log id offers receive. A row with a log id offers view.
            if (mlists.get(position).getLogId() == null || ("").equals(mlists.get(position).getLogId())) {
                holder.mReceieveGiftsBtn.setText("领取");
                holder.mReceieveGiftsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stored before the receive starts, so the view dialog opened after a
                        // successful receive shows this gift's name.
                        currentGiftInfo = mlists.get(position);
                        getGameGift(position, (Button) view);
                    }
                });
            } else {
                holder.mReceieveGiftsBtn.setText("查看");
                holder.mReceieveGiftsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentGiftInfo = mlists.get(position);
                        // Passes GIFT_RECEIEVE, value 1, so lookGameGift uses this row's own name
                        // and queries by its log id.
                        lookGameGift(mlists.get(position), GIFT_RECEIEVE);
                    }
                });

            }
            return convertView;
        }

        /**
         * Holds the row's views after the first inflate, so getView does not repeat the
         * findViewById lookups.
         */
        class ViewHolder {
            TextView mGiftsNameTv;
            TextView mGiftsContentTv;
            Button mReceieveGiftsBtn;
            Button mQueryGiftsBtn;
        }
    }
}
