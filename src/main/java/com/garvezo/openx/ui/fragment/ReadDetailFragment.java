/*
 * Shows a book's detail screen and opens its chapters for reading, with all remote work done by
 * loaders restarted through the fragment's LoaderManager. onCreateView inflates the detail layout
 * but returns a wrapper that holds a loading view; loadData then fetches one page of book info,
 * fills the fields and views, and swaps the detail layout into the wrapper. A chapter can be
 * picked from the list, from the start-read button, or from prev/next in the embedded reader
 * panel; each path goes through loadUrl. On success loadUrl opens the reading fragment via
 * readContent, and on failure it can open order, package or login flows. Paging state (pageIndex,
 * pageNum, order, mChapterList, mCurrentChapter) is shared by these callbacks, and the static
 * ExtraPackageInfo.packageId is set before each load and cleared when the view is destroyed. A
 * separate download button follows one fixed-id download task through a listener that posts label
 * changes to a Handler.
 */
package com.garvezo.openx.ui.fragment;

import cn.emagsoftware.ui.ToastManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.ixmetia.animation.animationdetail.AnimData;
import com.ixmetia.animation.animationdetail.AnimationOperating;
import com.ixmetia.animation.animationdetail.AnimationProcessListener;
import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.bean.BookChapterInfo;
import com.garvezo.openx.bean.CheckSubscribeInfo;
import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.bean.MiguZoneInfo;
import com.garvezo.openx.bean.ReadDetailInfo;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.loader.CheckSubscribeLoader;
import com.garvezo.openx.loader.CollectionRemoveLoader;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.loader.MemberUpLoader;
import com.garvezo.openx.loader.ReadDetailLoader;
import com.garvezo.openx.loader.UrlDetailLoader;
import com.garvezo.openx.loader.getTransIdLoader;
import com.garvezo.openx.manager.HistoryInfoManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.entity.MemberUpInfo;
import com.garvezo.openx.ui.view.GenericScrollView;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.MemberDialogHelper;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.Share;
import com.garvezo.openx.util.SingleOrderDialog;
import com.garvezo.openx.util.TelephonyMgr;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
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

/**
 * The cover animation helper is given this fragment as its AnimationProcessListener, so the
 * animation calls back into showImageView, showTranslateView and animEndShowView.
 */
public class ReadDetailFragment extends BaseFragment implements AnimationProcessListener {

    public static final String KEY_CHAPTER_IDS = "KEY_CHAPTER_IDS";
    public static final String KEY_CHAPTER_CONTENT = "URL";
    private AnimData animData;
    private String localApkString;
    /**
     * Row height for the page popup. It starts at 40 raw pixels, and initPopupWindow replaces it
     * with a dip conversion of 40 before the grid adapter reads it.
     */
    private int itemHeight = 40;
    private PopupWindow mPopupWindowCategory;
    private boolean isExpandText = false;
    private View mNormalDetailsView;
    private View mChapertDisplay;
    private LinearLayout mReadOrderLayout;
    private TextView mChapterNum;
    private LinearLayout mMemberLayout;
    private LinearLayout mChapterJumpLayout;

    private TextView mSinglePriceTV;
    private TextView mStartReadBtn;

    private View mHeadTitleView;
    private RelativeLayout mBookbgLayout;
    private LinearLayout mLayoutMenuOne;
    private LinearLayout mLayoutMenuTwo;
    private LinearLayout mLayoutMenuThree;

    private TextView mTextMenuOne;
    private TextView mTextMenuTwo;
    private TextView mTextMenuThree;
    private ImageView mImagePageMore;
    private TextView mTextViewDesc;
    private ImageView mImageDescMore;
    private ListView mListView;
    private ImageView mImageIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewType;
    private TextView mTextViewAuthor;
    private TextView mButtonGoBuy;
    private TextView mTextViewOrder;
    private LinearLayout mTextViewOrderContainer;
    private Button mDownloadZoneBtn;
    private GenericScrollView mSccrollView;
    private String downloadZoneUrl;
    private View mMemberLine;
    private TextView mMemberUpgrade;
    private ImageView mMemberLogo;
    private ImageView mCollection_iv;

    private ImageView mImageDescLess;
    private LinearLayout wrapper;
    private List<String> mListPage;
    /**
     * 1-based chapter page currently shown. The tabs set it to 1–3, the popup sets it to
     * position+1, and prev/next paging moves it by one within 1..pageNum.
     */
    private int pageIndex = 1;
    /**
     * Number of chapter pages, computed by initPagesize from the total chapter count. It stays 0
     * until the first detail load, so getNextChaper cannot page forward before then.
     */
    private int pageNum = 0;
    /**
     * Chapters per page, used only to build the page-range labels and pageNum.
     */
    private int pageSize = 50;
    private int totalNum;
    private Dialog mProgressDialog = null;
    /**
     * true lists chapters in natural order, false reversed. Both MyChapterAdapter.getView and
     * startItemRead read it, so a list position maps to the same chapter in both.
     */
    private boolean order = true;
    
    private TextView mAllChapter;
    private String contentSetId;
    private Button mShareBtn; 
    private Button mDownloadBtn;
    private ImageView mBackBtn;

    private ImageView mPositiveIv;
    private ImageView mNegativeIv;

    private TextView mWebViewTitle;
    private ImageView mReaderDetailsBack;
    private WebView mWebView;
    private Button mPrevChapter;
    private Button mNextChapter;
    /**
     * Copied from each detail load; when the user is logged in, the value "true" hides the member
     * layout.
     */
    private String isSubscribed;
    private String transId;

    private BookChapterInfo mCurrentChapter;
    private List<BookChapterInfo> mChapterList;
    /**
     * Records which arrow was tapped last. If the tap crossed a page boundary, loadData uses it to
     * open the last chapter of the new page after prev, or the first chapter after next.
     */
    private boolean isPrevChapterClicked;

    private String packageId;
    private String contentId = "";
    private String cpId;
    private String isSave;
    private ReadDetailInfo mDetailInfo;
    private DataFieldUtil.Item mItem;
    private View mGenericActionBar;
    private DownloadManager mDownloadManager;
    /**
     * Off-wifi prompts for reading are shown while this is true. Confirming one prompt sets it
     * false, so later taps in this fragment instance skip the prompt.
     */
    private boolean wifiTip=true;
    protected static final String TAG = "ReadDetailFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The screen's input is an Action whose data is an AnimDataInfo. Its payload is the item
        // of string fields, and its anim data drives the cover animation after the first load.
        final Action action = (Action) this.getSerializable();
        final AnimDataInfo bundle = (AnimDataInfo) action.getData();
        DataFieldUtil.Item resultArray = (DataFieldUtil.Item) bundle.getData();
        this.mItem = resultArray;
        this.animData = (AnimData) bundle.getAnimData();
        this.contentId = resultArray.getValue("contentid");
        // A missing or empty contentSetId or packageId becomes "", so the later
        // TextUtils.isEmpty(packageId) checks mean "no package" and the value sent to loaders is
        // never null.
        if (resultArray.getValue("contentSetId") == null
                || TextUtils.isEmpty(resultArray.getValue("contentSetId"))) {
            this.contentSetId = "";
        } else {
            this.contentSetId = resultArray.getValue("contentSetId");
        }
        if (resultArray.getValue("packageId") == null
                || TextUtils.isEmpty(resultArray.getValue("packageId"))) {
            this.packageId = "";

        } else {
            this.packageId = resultArray.getValue("packageId");
        }

        // wrapper is the view this fragment returns. It shows a centred loading view until
        // loadData succeeds and swaps in detailsGame; onRefresh puts the loading view back.
        wrapper = new LinearLayout(getActivity());
        wrapper.setGravity(Gravity.CENTER);
        wrapper.addView(createLoadingView());

        mDownloadManager = DownloadManager.Default(getActivity());

        // The activity's shared toolbar and title bar are hidden because the inflated layout has
        // its own head title with back, share and download buttons.
        mGenericActionBar = (ViewGroup) getActivity().findViewById(ResourcesUtil.getId("llgenericToolbar"));
        mGenericActionBar.setVisibility(View.GONE);
        ((GenericActivity) this.getActivity()).showTitleBar(false);

        // Inflated without a parent. loadData gives it MATCH_PARENT layout params right before
        // adding it to wrapper.
        detailsGame = inflater.inflate(ResourcesUtil.getLayout("layout_read_detail"), null);
        mReadOrderLayout = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("read_order_layout"));
        mReadOrderLayout.setOnClickListener(onOrderClick);
        mPositiveIv = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("icon_positive"));
        mNegativeIv = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("icon_nagative"));

        mHeadTitleView = detailsGame.findViewById(ResourcesUtil.getId("head_title"));
        mHeadTitleView.setVisibility(View.VISIBLE);
        mSinglePriceTV = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_chapter_price"));
        mStartReadBtn = (TextView) detailsGame.findViewById(ResourcesUtil.getId("btn_start_read"));
        mStartReadBtn.setOnClickListener(onStartReadClick);
        mAllChapter = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_all_chapter"));
        // The label text is set here in code as a literal meaning "all chapters", not taken from
        // resources.
        mAllChapter.setText("所有章节");

        mChapterNum = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_chapters_num"));

        mBookbgLayout = (RelativeLayout) detailsGame.findViewById(ResourcesUtil.getId("bg_layout"));

        mBackBtn = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("genericBtnBack"));
        mShareBtn = (Button) detailsGame.findViewById(ResourcesUtil.getId("genericBtnShare"));
        mDownloadBtn = (Button) detailsGame.findViewById(ResourcesUtil.getId("genericBtnDownManager"));

        mBackBtn.setOnClickListener(onBackClick);
        mShareBtn.setOnClickListener(onShareClick);
        mDownloadBtn.setOnClickListener(onDownloadClick);
        mChapterJumpLayout = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("chapters_layout"));
        // The chapter-jump row starts visible, and onKeyDown shows it again when leaving the
        // reader panel.
        mChapterJumpLayout.setVisibility(View.VISIBLE);
        mChapterJumpLayout.setOnClickListener(onChaptersClick);
        mNormalDetailsView = detailsGame.findViewById(ResourcesUtil.getId("normal_display"));
        // Runs only after detailsGame is inflated, because it looks up the reader panel views
        // inside it.
        this.handleChapterLayout(detailsGame);


        mLayoutMenuOne = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("layout_book_menu_1"));
        mLayoutMenuTwo = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("layout_book_menu_2"));
        mLayoutMenuThree = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("layout_book_menu_3"));


        mTextMenuOne = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_book_menu_1"));
        mTextMenuTwo = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_book_menu_2"));
        mTextMenuThree = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_book_menu_3"));
        mImagePageMore = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("iv_page_more"));
        mTextViewDesc = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_book_desc"));

        mImageDescMore = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("iv_desc_more"));

        mImageDescLess = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("iv_desc_less"));

        mListView = (ListView) detailsGame.findViewById(ResourcesUtil.getId("listview_book_menu"));
        mListView.setFocusable(false);
        mImageIcon = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("iv_book_ic"));
        mTextViewTitle = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_book_name"));

        mTextViewType = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_book_type"));
        mTextViewAuthor = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_book_author"));
        mButtonGoBuy = (TextView) detailsGame.findViewById(ResourcesUtil.getId("btn_go_buy"));
        mTextViewOrder = (TextView) detailsGame.findViewById(ResourcesUtil.getId("tv_reverse_order"));
        mTextViewOrderContainer = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("tv_reverse_order_container"));
        mDownloadZoneBtn = (Button) detailsGame.findViewById(ResourcesUtil.getId("download_zone_btn"));
        mSccrollView = (GenericScrollView) detailsGame.findViewById(ResourcesUtil.getId("scroll_view"));
        mMemberLayout = (LinearLayout) detailsGame.findViewById(ResourcesUtil.getId("show_layout_member"));
        mMemberLogo = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("show_member_logo"));
        mMemberUpgrade = (TextView) detailsGame.findViewById(ResourcesUtil.getId("member_upgrade_btn"));
        mMemberLine = detailsGame.findViewById(ResourcesUtil.getId("line_cut_view"));
        // A logged-out user gets the login check. Otherwise getLoadTransId fetches this book's
        // package transaction and shows the package order dialog.
        mMemberUpgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LoginRegisterUtil.hasLogin()) {
                    LoginRegisterUtil.checkLogin(ReadDetailFragment.this.getActivity());
                } else {
                    getLoadTransId();
                }

            }
        });
        mCollection_iv = (ImageView) detailsGame.findViewById(ResourcesUtil.getId("collection_image"));
        mCollection_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!LoginRegisterUtil.hasLogin()) {
                    LoginRegisterUtil.checkLogin(ReadDetailFragment.this.getActivity());
                } else {
                    // isSave "1" sends action "2" with an empty type, and "2" sends action "1"
                    // with type "50". Any other value, including null before the first load, does
                    // nothing.
                    if ("1".equals(isSave)) {
                        changeCollectionState("2", "");
                    } else if ("2".equals(isSave)) {
                        changeCollectionState("1", "50");
                    }
                }
            }
        });
        // This listener fires on every global layout pass and is never removed. initTextView
        // therefore re-checks the description's ellipsis after animEndShowView sets the text and
        // after each expand or collapse.
        ViewTreeObserver vto = mTextViewDesc.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                initTextView();
            }
        });
        // Must run after every view above is bound, since it attaches listeners to them and to the
        // activity's share button.
        setListener();

        // Type 0 marks the first load: only this load blurs the cover into the header background
        // and starts the cover animation.
        loadData(0, pageIndex);

        return wrapper;
    }


    /**
     * Sets the download button's label from the stored task, then acts on taps by matching the
     * label text. Download, retry and continue start the fixed-id download; install opens the
     * stored APK path; open launches the installed package.
     */
    private void initMiguZone() {
        refreshDownloadStatus();

        mDownloadZoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dispatch is keyed on the visible label, so the label strings set here, in
                // refreshDownloadStatus and in mIDownloadListener must match exactly.
                String status = ((Button) view).getText().toString();
                if ("下载".equals(status) || "重试".equals(status) || "继续".equals(status)) {
                    // Setting value "1" means "ask before downloading off wifi"; any other value
                    // starts the download at once.
                    String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                    if ("1".equals(getInternaldata)) {
                        TelephonyMgr myTelephonyMgr = new TelephonyMgr();
                        NetworkInfo activeNetworkInfo = TelephonyMgr.getActiveNetworkInfo(getActivity());
                        // With no active network the type is -1, which is treated like any
                        // non-wifi network and leads to the prompt.
                        int type = activeNetworkInfo == null ? -1 : activeNetworkInfo.getType();
                        if (type == ConnectivityManager.TYPE_WIFI) {
                            Request taskInfo = new Request();
                            // The download id and content id are the same fixed string that
                            // refreshDownloadStatus queries, so a later visit finds this task in
                            // the download database.
                            taskInfo.rqDownloadId = "miguzone";
                            taskInfo.rqContentId = "miguzone";
                            taskInfo.rqDescription = "cn.migu.miguhui";
                            taskInfo.rqTitle = "咪咕Zone";
                            taskInfo.rqIcon = MiguZoneInfo.miguZoneIcon;
                            taskInfo.rqUrl = MiguZoneInfo.miguZoneDownUrl;
                            taskInfo.rqMiniType = "mime_type_apk";
                            mDownloadManager.start(taskInfo, mIDownloadListener);
                            mDownloadZoneBtn.setText("下载中");
                        } else {
                            // Only the positive button starts the download; the negative button
                            // just closes the dialog and the label keeps its old text.
                            DialogManager.showAlertDialog(getActivity(),
                                    ResourcesUtil.getString("generic_dialog_title_tips"),
                                    ResourcesUtil.getString("network_type_download_tip"),
                                    new int[]{
                                            ResourcesUtil.getString("network_type_download_tip_yes"),
                                            ResourcesUtil.getString("network_type_download_tip_no")
                                    },
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (which == DialogInterface.BUTTON_POSITIVE) {

                                                Request taskInfo = new Request();
                                                taskInfo.rqDownloadId = "miguzone";
                                                taskInfo.rqContentId = "miguzone";
                                                taskInfo.rqDescription = "cn.migu.miguhui";
                                                taskInfo.rqTitle = "咪咕Zone";
                                                taskInfo.rqIcon = MiguZoneInfo.miguZoneIcon;
                                                taskInfo.rqUrl = MiguZoneInfo.miguZoneDownUrl;
                                                taskInfo.rqMiniType = "mime_type_apk";
                                                mDownloadManager.start(taskInfo, mIDownloadListener);
                                                mDownloadZoneBtn.setText("下载中");

                                            }
                                        }

                                    },
                                    true, false);
                        }

                    } else {
                        Request taskInfo = new Request();
                        taskInfo.rqDownloadId = "miguzone";
                        taskInfo.rqContentId = "miguzone";
                        taskInfo.rqDescription = "cn.migu.miguhui";
                        taskInfo.rqTitle = "咪咕Zone";
                        taskInfo.rqIcon = MiguZoneInfo.miguZoneIcon;
                        taskInfo.rqUrl = MiguZoneInfo.miguZoneDownUrl;
                        taskInfo.rqMiniType = "mime_type_apk";
                        mDownloadManager.start(taskInfo, mIDownloadListener);
                        mDownloadZoneBtn.setText("下载中");
                    }
                } else if ("安装".equals(status) && !TextUtils.isEmpty(localApkString)) {
                    PackagerManager.install(getActivity(), localApkString);
                } else if ("打开".equals(status)
                        && PackagerManager.isPackageInstalled(getActivity(), "cn.migu.miguhui")) {
                    PackagerManager.openApp(getActivity(), "cn.migu.miguhui");
                }

            }

        });

    }

    /**
     * Looks up the stored task by the fixed id; with no record the label keeps its layout text. If
     * neither the record nor the package manager reports the app installed, the label shows
     * continue for a paused task. For a running task it reattaches mIDownloadListener, so progress
     * callbacks keep updating the label, and shows downloading. For a finished task it keeps the
     * APK path and shows install. Other task states leave the label unchanged. If either check
     * reports the app installed, the label shows open.
     */
    private void refreshDownloadStatus() {
        DownloadTaskInfo result = DAOHelper.Default(getActivity()).queryDownloadTaskByDownloadId("miguzone");
        if (result == null) {
            return;
        }
        if (!result.isInstalled() && !PackagerManager.isPackageInstalled(getActivity(), "cn.migu.miguhui")) {
            if (result.isPause()) {
                mDownloadZoneBtn.setText("继续");
            } else if (result.isRunning()) {
                mDownloadManager.addListener(result.dlDownloadId, mIDownloadListener);
                mDownloadZoneBtn.setText("下载中");
            } else if (result.isSuccess()) {
                localApkString = result.dlDestination;
                mDownloadZoneBtn.setText("安装");
            }
        } else {
            mDownloadZoneBtn.setText("打开");
        }
    }


    /**
     * Created together with the fragment; each download callback posts its label change through it
     * instead of touching the button from the callback's own thread.
     */
    Handler mHandler = new Handler();
    private MyDownloadListener mIDownloadListener = new MyDownloadListener(getClass().getName()) {

        @Override
        public void onStop() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mDownloadZoneBtn != null)
                        mDownloadZoneBtn.setText("继续");
                }
            });

        }

        @Override
        public void onRunning() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mDownloadZoneBtn != null)
                        mDownloadZoneBtn.setText("下载中");
                }
            });

        }

        @Override
        public void onProgress(long progress, long max) {
        }

        @Override
        public void onPending() {
        }

        // The path is stored before the label change is posted, so an install tap after the label
        // changes finds localApkString already set.
        @Override
        public void onFinish(String rlFilePath) {
            localApkString = rlFilePath;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mDownloadZoneBtn != null)
                        mDownloadZoneBtn.setText("安装");
                }
            });

        }

        @Override
        public void onError(int errMsgId) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mDownloadZoneBtn.setText("重试");

                }
            });
        }

    };


    /**
     * Opens the first chapter of page 1, and does nothing until a page-1 load has set
     * mChapterFirst. Free type "0" loads at once; any other free type loads only when
     * OrderHelper.checkAuthentication returns true.
     */
    private void startRead() {

        if (mChapterFirst == null) {
            return;
        }
        if ("0".equals(mFreeTypeFrist)) {
            showProgressDialog();//增加读取第一章的时候的加载框
            loadUrl(mChapterFirst, "50");
        } else {
            if (OrderHelper.checkAuthentication(getActivity())) {
                showProgressDialog();
                loadUrl(mChapterFirst, "50");
            }

        }
    }

    /**
     * Prompts before reading off wifi when the setting is "1" and wifiTip is still true. On wifi
     * it reads at once without changing wifiTip, so the prompt can still appear later on a mobile
     * network.
     */
    private View.OnClickListener onStartReadClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
            if ("1".equals(getInternaldata)&&wifiTip) {
                TelephonyMgr myTelephonyMgr = new TelephonyMgr();
                NetworkInfo activeNetworkInfo = TelephonyMgr.getActiveNetworkInfo(getActivity());
                int type = activeNetworkInfo == null ? -1 : activeNetworkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                	startRead();
                } else {
                	
                	DialogManager.showAlertDialog(getActivity(),
                            ResourcesUtil.getString("generic_dialog_title_tips"),
                            ResourcesUtil.getString("network_type_download_tip"),
                            new int[]{
                                    ResourcesUtil.getString("network_type_download_tip_yes"),
                                    ResourcesUtil.getString("network_type_download_tip_no")
                            },
                            new DialogInterface.OnClickListener() {
                            	
                                @Override
								public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        startRead();
                                        // Cleared only after a confirmed prompt, so the list-item
                                        // path and this button share one confirmation.
                                        wifiTip=false;
                                    }
                                }

                            },
                            true, false);

                }
            }else{
            	startRead();
            }

        }
    };

    /**
     * Binds the embedded reader panel inside detailsGame. The title follows the WebView's page
     * title each time a page finishes, the back icon goes through onKeyDown, and prev/next step
     * through mChapterList around mCurrentChapter.
     */
    private void handleChapterLayout(View detailsGame) {
        mChapertDisplay = detailsGame.findViewById(ResourcesUtil.getId("chapert_display"));
        mWebViewTitle = (TextView) mChapertDisplay.findViewById(ResourcesUtil.getId("read_webview_title"));
        mReaderDetailsBack = (ImageView) mChapertDisplay.findViewById(ResourcesUtil.getId("read_details_back"));
        mReaderDetailsBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null KeyEvent is fine here because onKeyDown only reads the key code.
                ReadDetailFragment.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        mWebView = (WebView) mChapertDisplay.findViewById(ResourcesUtil.getId("read_webview"));
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebViewTitle.setText(mWebView.getTitle());

            }
        });
        mPrevChapter = (Button) mChapertDisplay.findViewById(ResourcesUtil.getId("prev_chapter"));
        mNextChapter = (Button) mChapertDisplay.findViewById(ResourcesUtil.getId("next_chapter"));

        mPrevChapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before the lookup. If the lookup crosses into the previous page, the
                // resulting loadData success opens that page's last chapter instead of its first.
                isPrevChapterClicked = true;
                BookChapterInfo prevChaper = getPreviousChaper(mCurrentChapter);
                // null means either a page load has just started or mCurrentChapter is not in the
                // list; in both cases nothing is loaded here.
                if (prevChaper != null) {
                    loadUrl(prevChaper, "50");
                }
            }
        });

        mWebView = (WebView) mChapertDisplay.findViewById(ResourcesUtil.getId("read_webview"));
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebViewTitle.setText(mWebView.getTitle());

            }
        });
        mPrevChapter = (Button) mChapertDisplay.findViewById(ResourcesUtil.getId("prev_chapter"));
        mNextChapter = (Button) mChapertDisplay.findViewById(ResourcesUtil.getId("next_chapter"));

        mPrevChapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPrevChapterClicked = true;
                BookChapterInfo prevChaper = getPreviousChaper(mCurrentChapter);
                if (prevChaper != null) {
                    loadUrl(prevChaper, "50");
                }
            }
        });

        mNextChapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPrevChapterClicked = false;
                BookChapterInfo nextChaper = getNextChaper(mCurrentChapter);
                if (nextChaper != null) {
                    loadUrl(nextChaper, "50");
                }
            }
        });
    }

    /**
     * Works from mCurrentChapter, not from the argument. Example: current at index 10 returns
     * index 9. Current at index 0 on page 3 moves pageIndex to 2, shows the progress dialog,
     * starts loading page 2 and returns null. Index 0 on page 1 returns null with no load.
     */
    private BookChapterInfo getPreviousChaper(BookChapterInfo currentChapter) {
        BookChapterInfo chapter = null;
        if (mChapterList != null && !mChapterList.isEmpty()) {
            int index = mChapterList.indexOf(mCurrentChapter);
            if (index == 0) {
                // first chapter of this page: load the previous page
                if (pageIndex > 1) {
                    pageIndex--;
                    showProgressDialog();
                    loadData(1, pageIndex);
                }
            } else if (index != -1 && index >= 1) {
                chapter = mChapterList.get(index - 1);
            }
        }
        return chapter;
    }

    /**
     * Works from mCurrentChapter. Example with 50 chapters on the page: index 20 returns index 21.
     * Index 49 on page 2 of 3 moves to page 3, starts its load and returns null, because the
     * second test fails for the last index. Index 49 on the last page returns null with no load; a
     * chapter missing from the list (-1) returns null too.
     */
    private BookChapterInfo getNextChaper(BookChapterInfo currentChapter) {
        BookChapterInfo chapter = null;
        if (mChapterList != null && !mChapterList.isEmpty()) {
            int index = mChapterList.indexOf(mCurrentChapter);
            if (index >= mChapterList.size() - 1) {
                // last chapter of this page: load the next page
                if (pageIndex >= 1 && pageIndex < pageNum) {
                    pageIndex++;
                    showProgressDialog();
                    loadData(1, pageIndex);
                }
            }

            if (index != -1 && index < mChapterList.size() - 1) {
                chapter = mChapterList.get(index + 1);
            }
        }
        return chapter;
    }

    @Override
    public boolean isNeedHandleKeyEvent() {
        return true;
    }

    /**
     * 0 lets the next back press leave the reader panel; set to 1 on that press and reset to 0
     * whenever a chapter's URL loads.
     */
    private int mBackCount = 0;

    /**
     * Handles only the back key, and only while the reader panel is showing and mBackCount is 0.
     * It returns to the details view, clears WebView history, shows the chapter-jump row, reloads
     * the current page as type 1 and highlights tab pageIndex-1 (page 2 highlights the second tab,
     * page 5 none). Returning false leaves the key to the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackCount == 0 && isShowCharpter()) {
                mBackCount++;
                showCharpter(false);
                mWebView.clearHistory();
                mChapterJumpLayout.setVisibility(View.VISIBLE);
                // The panel is hidden before this reload, so isShowCharpter is false in loadData's
                // success and no chapter is reopened.
                loadData(1, pageIndex);
                setTextColor(pageIndex - 1);
            } else {
                handle = false;
            }
        } else {
            handle = false;
        }
        return handle;
    }

    /**
     * Fetches a chapter's reading URLs with a UrlDetailLoader and opens the first one. The loader
     * id is the numeric chapter id when it is all digits ("1024" gives 1024), otherwise 0 ("c12"
     * gives 0). Failures are routed to per-chapter ordering, package ordering, login, or a failure
     * toast.
     */
    public void loadUrl(final BookChapterInfo chapter, final String contentType) {
        // Set before each load so the static package id matches this book while the loader runs,
        // even if another screen changed it.
        ExtraPackageInfo.packageId = packageId;
        int chapterId = 0;
        if (TextUtils.isDigitsOnly(chapter.getChapterId())) {
            chapterId = Integer.parseInt(chapter.getChapterId());
        }

        // restartLoader discards an earlier loader with the same id, so tapping the same chapter
        // again replaces the pending request instead of adding one.
        getLoaderManager().restartLoader(chapterId, null, new BaseLoaderCallbacks<UrlDetailInfo>() {

            @Override
            public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(int id, Bundle args) {
                return new UrlDetailLoader(getActivity(), contentId, contentType, chapter.getChapterId(), contentSetId);
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<UrlDetailInfo>> loader, UrlDetailInfo data,
                                         boolean isCache) {
                // Set before the null check, so prev/next step from this chapter even when its
                // load fails.
                mCurrentChapter = chapter;
                dismisProgressDialog();
                if (data == null) {
                    onLoadFailure(loader, null, isCache);
                    return;
                } else {
                    final ArrayList<String> listUrl = data.getListUrl();
                    // An empty URL list only closes the dialog; nothing opens and mBackCount keeps
                    // its value.
                    if (listUrl.size() > 0) {
                        mBackCount = 0;
                        String mUrl = listUrl.get(0);
                        String changUrl = "";
                        // The change flag is parsed as an int. A positive value passes the day URL
                        // on to readContent; "0", a negative value or an empty flag passes "", and
                        // readContent then leaves that key out of the map.
                        if (!TextUtils.isEmpty(data.getDrowChange())) {
                            int dropChange = Integer.parseInt(data.getDrowChange());
                            if (dropChange > 0) {
                                changUrl = data.getDayUrl();
                            }
                        }
                        readContent(chapter, mUrl, changUrl);
                    }
                }
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<UrlDetailInfo>> loader, Exception e, boolean isCache) {
                dismisProgressDialog();
                if (e != null && e instanceof UrlDetailLoader.UrlLoadException) {
                    UrlDetailLoader.UrlLoadException urlLoadException = (UrlDetailLoader.UrlLoadException) e;
                    // Given the TransInfo list saved from the previous failure, which is null on
                    // the first one.
                    if (urlLoadException.needDianboOrder(mTransInfoList)) {
                        // Book cost type "1" charges the whole book; any other value charges this
                        // chapter.
                        boolean dianbuAll = "1".equals(mDetailInfo.getBookCostType());
                        tid = urlLoadException.getTid();
                        mTransInfoList = urlLoadException.getTransInfoLists();//一本书的计费方式
                        //是按章还是按本计费 ，按单本计费的时候传本书的金额按章计费的时候传本章的金额

                        if (mTransInfoList.size() == 1) {
                            if (mTransInfoList.get(0).getSubType().equals("0")) {
                                transId = mTransInfoList.get(0).getTransId();
                                chapterPrice = mTransInfoList.get(0).getPrice();
                            } else if (mTransInfoList.get(0).getSubType().equals("1")) {
                                transId = mTransInfoList.get(0).getTransId();
                                bookPrice = mTransInfoList.get(0).getPrice();
                            }


                        }
                        // Charge mode 1 goes with the book price and book name, mode 2 with the
                        // chapter price and chapter name; all three follow the same flag.
                        final int chargeMode = dianbuAll ? 1 : 2;

                        SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(getActivity(), mTransInfoList, tid, cpId);
                        mSingleOrderDialog.create(getActivity(), chargeMode, "50", contentId + "",//图书id
                                chapter.getChapterId()
                                , dianbuAll ? bookPrice : chapterPrice
                                , dianbuAll ? mDetailInfo.getBookName() : chapter.getChapterName()
                                , "", "", "",
                                new SingleOrderDialog.SingleBookCallback() {
                                    @Override
                                    public void onSingleBookResult(String[] singleB) {
                                        // After a successful single order the first returned
                                        // string is used as the chapter URL, with no day URL, and
                                        // mBackCount is reset just as on a normal load.
                                        mBackCount = 0;
                                        String mUrl = singleB[0];
                                        readContent(chapter, mUrl, "");
                                    }
                                });
                        return;

                    }
                    // A package order need goes through loadCheckSubscribe, which fetches the
                    // package list and shows the package order dialog.
                    if (urlLoadException.needPackageOrder()) {
                        loadCheckSubscribe();

                        return;
                    }
                    if (urlLoadException.needLogin()) {
                        LoginRegisterUtil.checkLogin(getActivity());
                        return;
                    }

                }
                // Reached for null data, for a non-URL exception, and for a URL exception that
                // needs none of the three flows above.
                ToastManager.showShort(getActivity(), ResourcesUtil.getRString("toast_message_fail"));
            }
        });
    }

    /**
     * Fetches the transaction for this book's packageId and shows a one-entry package order dialog
     * priced and named from mDetailInfo. Loader id Integer.MAX_VALUE is shared with
     * loadPackageInfo, loadCheckSubscribe and changeCollectionState, so starting any of them
     * replaces whichever of the others is still pending.
     */
    private void getLoadTransId() {
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null, new BaseLoaderCallbacks<Map<String, String>>() {

            @Override
            public Loader<LoaderResult<Map<String, String>>> onCreateLoader(int id, Bundle args) {
                return new getTransIdLoader(getActivity(), packageId);
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<Map<String, String>>> loader, Map<String, String> data,
                                         boolean isCache) {
                if (data == null) {
                    onLoadFailure(loader, null, isCache);
                } else {
                    mGetisSubscribed = data.get("isSubscribe");

                    // When isSubscribe is "true" the transaction id is blanked, so the check below
                    // always takes the server-error toast path instead of showing the dialog.
                    if (mGetisSubscribed.equals("true")) {
                        mGetTransid = "";
                    } else {
                        mGetTransid = data.get("transId");
                    }
                    mGetTid = data.get("tid");
                    mCpId = data.get("cpId");

                    // A missing transaction id or tid shows a toast meaning "server error" in
                    // place of the dialog.
                    if (TextUtils.isEmpty(mGetTransid) || TextUtils.isEmpty(mGetTid)) {
                        Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                    } else {
                        // The list holds exactly one entry built from the book's own package, with
                        // price and name read from the last detail load.
                        mMemberInfoLs = new ArrayList<MemberPackageInfo>();
                        MemberPackageInfo temp = new MemberPackageInfo();
                        temp.setPackageId(packageId);
                        temp.setTid(mGetTid);
                        temp.setTransId(mGetTransid);
                        temp.setPackagePrice(mDetailInfo.getPackageInfopackagePrice());
                        temp.setPackageName(mDetailInfo.getPackageInfopackageName());
                        temp.setCpId(mCpId);
                        mMemberInfoLs.add(temp);
                        if (mMemberInfoLs != null) {
                            ShowPackageOrderDiolag(mMemberInfoLs);
                        }
                    }

                }
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<Map<String, String>>> loader, Exception e, boolean isCache) {
                if (e != null && e instanceof DataloaderException) {
                    DataloaderException ex = (DataloaderException) e;

                }

            }
        });
    }

    /**
     * Loads member upgrade packages for the given level and status, with fixed third argument "2",
     * and shows them in the package order dialog. A DataloaderException carrying a non-empty
     * result code opens the upgrade dialog for that code instead.
     */
    private void loadPackageInfo(final String level, final String status) {
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null, new BaseLoaderCallbacks<MemberUpInfo>() {

            @Override
            public Loader<LoaderResult<MemberUpInfo>> onCreateLoader(int id, Bundle args) {
                return new MemberUpLoader(getActivity(), level, status, "2");
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<MemberUpInfo>> loader, MemberUpInfo data,
                                         boolean isCache) {
                if (data == null) {
                    onLoadFailure(loader, null, isCache);
                } else {

                    mMemberInfoLs = new ArrayList<MemberPackageInfo>();
                    // The loader's list replaces the fresh one; if it is null, no dialog appears.
                    mMemberInfoLs = data.getMemberList();
                    if (mMemberInfoLs != null) {
                        ShowPackageOrderDiolag(mMemberInfoLs);
                    }
                }
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<MemberUpInfo>> loader, Exception e, boolean isCache) {

                if (e != null && e instanceof DataloaderException) {
                    DataloaderException ex = (DataloaderException) e;
                    if (!TextUtils.isEmpty(ex.getResultCode())) {
                        showMemberException(ex.getResultCode());
                    }
                }

            }
        });
    }

    /**
     * Fetches the packages the user can subscribe to and shows them in the package order dialog. A
     * DataloaderException shows a long toast; other failures show nothing.
     */
    private void loadCheckSubscribe() {
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null, new BaseLoaderCallbacks<CheckSubscribeInfo>() {

            @Override
            public Loader<LoaderResult<CheckSubscribeInfo>> onCreateLoader(int id, Bundle args) {
                return new CheckSubscribeLoader(getActivity());
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<CheckSubscribeInfo>> loader, CheckSubscribeInfo data,
                                         boolean isCache) {
                if (data == null) {
                    onLoadFailure(loader, null, isCache);
                } else {

                    mMemberInfoLs = data.getMemberPackageInfoList();
                    ShowPackageOrderDiolag(mMemberInfoLs);
                }
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<CheckSubscribeInfo>> loader, Exception e, boolean isCache) {
                if (e != null && e instanceof DataloaderException) {
                    Toast.makeText(getActivity(), ResourcesUtil.getString("package_state_undefind"), Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    /**
     * Passes the result code together with the user's package info from the last detail load, so
     * the dialog can reflect the current level and status.
     */
    private void showMemberException(String exceptionId) {
        MemberDialogHelper memberDialogHelper = new MemberDialogHelper(getActivity());
        memberDialogHelper.showUpGradeDialog(getActivity(), exceptionId, mUserPackageInfo);
    }

    /**
     * Logged-out users get the login check instead of the dialog; the dialog is created with the
     * fixed type "5".
     */
    private void ShowPackageOrderDiolag(List<MemberPackageInfo> mMemberInfoList) {
        if (!LoginRegisterUtil.hasLogin()) {
            LoginRegisterUtil.checkLogin(getActivity());
        } else {
            PackageOrderDialog mPackageOrderDialog = new PackageOrderDialog(getActivity(), "5");
            mPackageOrderDialog.create(mMemberInfoList);
        }
    }

    /**
     * True only when the details view is gone and the reader panel is visible at the same time.
     */
    protected boolean isShowCharpter() {
        return mNormalDetailsView.getVisibility() == View.GONE && mChapertDisplay.getVisibility() == View.VISIBLE;
    }

    /**
     * The shared action bar stays hidden in both states; only the details view, reader panel and
     * head title swap, with the head title hidden while reading.
     */
    protected void showCharpter(boolean showCharpter) {
        if (showCharpter) {
            mGenericActionBar.setVisibility(View.GONE);
            mNormalDetailsView.setVisibility(View.GONE);
            mChapertDisplay.setVisibility(View.VISIBLE);
            mHeadTitleView.setVisibility(View.GONE);
        } else {
            mGenericActionBar.setVisibility(View.GONE);
            mNormalDetailsView.setVisibility(View.VISIBLE);
            mChapertDisplay.setVisibility(View.GONE);
            mHeadTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the reading page for the given chapter.
     */
    private void readContent(final BookChapterInfo chapter, String url, String changUrl) {
        // Hands off to the reading fragment through an Action of type read_content. arg3 carries
        // the chapter name and arg4 the URL. The data map carries the ids and paging state as
        // strings (page 2 of 7 gives "2" and "7") so the reader can page on, and mDetailInfo goes
        // along as extra data.
        final Action action = new Action();
        action.setType("read_content");
        action.setWhat(0x01);
        if (chapter != null) {
            action.setArg3(chapter.getChapterName());
        }
        action.setArg4(url);

        final Map<String, String> map = new HashMap<String, String>();
        map.put("contentId", contentId);
        map.put("packageId", packageId);
        map.put("currentPageIndex", "" + pageIndex);
        map.put("pageNum", "" + pageNum);
        map.put("currentChapterId", chapter.getChapterId());

        map.put("contentSetId", contentSetId);
        // The day URL key is added only when a non-empty day URL came from loadUrl.
        if (!TextUtils.isEmpty(changUrl)) {
            map.put("miguDayUrl", changUrl);
        }


        action.setData(map);
        action.setExtraData(mDetailInfo);

        startFragment(action, "");
    }


    /**
     * Chooses the package id for a member state. Level "-1" returns the book's packageId. Any
     * other level returns mMemberPkgId when status is "0" or "1", and packageId for other
     * statuses. Example: level "2" with status "2" gives packageId; level "2" with status "1"
     * gives mMemberPkgId.
     */
    private String CheckPackageId(String packageLevel, String packageStatus) {

        String mPackageId = mMemberPkgId;
        if ("-1".equals(packageLevel)) {
            mPackageId = packageId;
        } else {
            if ("1".equals(packageStatus) || "0".equals(packageStatus)) {
                mPackageId = mMemberPkgId;
            } else {
                mPackageId = packageId;
            }
        }
        return mPackageId;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 140 dip at density 2.0
     * gives 280.5, which becomes 280; 185 at 1.5 gives 278.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Loads one page of book details with a ReadDetailLoader keyed by page number. The loader
     * reads the field pageIndex, not the parameter, so callers set the field first; every caller
     * here passes the field itself. Type 0 is the first load only; type 1 is used for paging, tab
     * changes, leaving the reader and refreshes. Every failure ends by finishing the activity.
     */
    public void loadData(final int type, int pageIndex) {
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(pageIndex, null, new BaseLoaderCallbacks<ReadDetailInfo>() {

            @Override
            public Loader<LoaderResult<ReadDetailInfo>> onCreateLoader(int id, Bundle args) {
                return new ReadDetailLoader(getActivity(), ReadDetailFragment.this.pageIndex, contentId);
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<ReadDetailInfo>> loader, ReadDetailInfo data,
                                         boolean isCache) {
                // Dismissed first on both paths, so the paging and tab dialogs always close.
                dismisProgressDialog();
                if (data == null) {
                    onLoadFailure(loader, null, isCache);
                } else {
                    // The cover size is fixed at 140×185 dip here; the params are applied further
                    // down, after the cover animation has been started.
                    final ViewGroup.LayoutParams layoutParams = mImageIcon.getLayoutParams();
                    layoutParams.width = dip2px(getActivity(), 140);
                    layoutParams.height = dip2px(getActivity(), 185);
                    mDetailInfo = data;
                    // Membership level, status, package id and name are kept for CheckPackageId
                    // and for the upgrade dialog shown by showMemberException.
                    mMemberLevel = data.getLevel();
                    mMemberStatus = data.getStatus();

                    mMemberPkgId = data.getMemberPkgId();
                    mMemberPkgName = data.getMemberPkgName();
                    mUserPackageInfo = new MemberPackageInfo();
                    mUserPackageInfo.setPackageLevel(mMemberLevel);
                    mUserPackageInfo.setPackageStatus(mMemberStatus);
                    mUserPackageInfo.setPackageId(mMemberPkgId);
                    mUserPackageInfo.setPackageName(mMemberPkgName);

                    isSubscribed = data.getIsSubscribe();
                    cpId = data.getCpId();
                    isSave = data.getIsSave();
                    // isSave "1" shows the collected icon and "2" the not-collected one; other
                    // values leave the icon unchanged, and the collection click does nothing for
                    // them.
                    if ("1".equals(isSave)) {
                        mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected"));
                    } else if ("2".equals(isSave)) {
                        mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected"));
                    }

                    // A non-empty member package id replaces the book's package id in the static
                    // field unless the member status is "2".
                    if (mMemberPkgId != null && !TextUtils.isEmpty(mMemberPkgId) && !"2".equals(mMemberStatus)) {
                        ExtraPackageInfo.packageId = mMemberPkgId;
                    }

                    // Logged in: the member layout shows only when a packageId exists and
                    // isSubscribed is not "true". Logged out: the layout and its divider line show
                    // whenever a packageId exists.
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
                            mMemberLine.setVisibility(View.GONE);
                        } else {
                            mMemberLayout.setVisibility(View.VISIBLE);
                            mMemberLine.setVisibility(View.VISIBLE);
                        }
                    }
                    int len = data.getTotalNumber();
                    mChapterNum.setText("共" + data.getTotalNumber() + "章");

                    ImageLoader.getInstance().displayImage(data.getBookImage(), mImageIcon, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption(), new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Only the first load blurs the cover into the header background, so
                            // later page loads leave the background alone.
                            if (loadedImage != null && type == 0) {
                                mBookbgLayout.setBackgroundDrawable(new BitmapDrawable(UIUtil.fastblur(loadedImage)));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });

                    // On the first load the views are filled before the animation starts, so the
                    // animation has loaded data to show; other loads fill them a few lines below.
                    if (type == 0) {
                        animEndShowView();
                        if (animData != null)
                            AnimationOperating.operatingImageView(getActivity(), mImageIcon, animData, ReadDetailFragment.this);
                    }

                    mImageIcon.setLayoutParams(layoutParams);
                    mChapterList = data.getChapterList();
                    // The start-read target is taken only from page 1, so it stays the book's
                    // first listed chapter whichever page is loaded later.
                    if (ReadDetailFragment.this.pageIndex == 1
                            && mDetailInfo.getChapterList() != null
                            && mDetailInfo.getChapterList().size() > 0) {
                        mFreeTypeFrist = mDetailInfo.getChapterList().get(0).getFreeType();//第一章的付费信息
                        mChapterFirst = mDetailInfo.getChapterList().get(0);
                    }


                    if (type != 0)
                        animEndShowView();

                    // Replaces the loading view (or the previous details view) and moves gravity
                    // from centred to top-left for the full-screen layout.
                    detailsGame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    wrapper.removeAllViews();
                    wrapper.addView(detailsGame);
                    wrapper.setGravity(Gravity.TOP | Gravity.LEFT);
                    // A load while the reader panel is visible came from a prev/next step across a
                    // page edge. It opens the new page's last chapter after prev and its first
                    // chapter after next; for example, prev from the first chapter of page 3 opens
                    // the last entry of page 2.
                    if (isShowCharpter()) {
                        if (isPrevChapterClicked) {
                            mCurrentChapter = mChapterList.get(mChapterList.size() - 1);
                        } else {
                            mCurrentChapter = mChapterList.get(0);
                        }
                        loadUrl(mCurrentChapter, "50");
                    }
                }
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<ReadDetailInfo>> loader, Exception e, boolean isCache) {
                dismisProgressDialog();
                // A jump exception that asks for it opens a custom web fragment with that URL and
                // a localAction of {showtitle:1}. The activity is finished afterwards either way.
                if (e != null && e instanceof ReadDetailLoader.Jump2MiguQuLoadException) {
                    ReadDetailLoader.Jump2MiguQuLoadException urlLoadException = (ReadDetailLoader.Jump2MiguQuLoadException) e;
                    if (urlLoadException.jumpToMiguQu()) {
                        jumpAspirecnUrl = urlLoadException.getJumpAspirecnUrl();
                        Action action = new Action();

                        pushItem = new DataFieldUtil.Item();
                        pushItem.put("url", jumpAspirecnUrl);
                        pushItem.put("localAction", "{showtitle:1}");

                        action.setType("custom_web_content");
                        action.setData(pushItem);
                        FragmentFactory.startFragment(getActivity(), action, "");
                    }

                }

                // Runs for every failure, including null data, so a failed load on any page closes
                // the whole screen.
                ReadDetailFragment.this.getActivity().finish();
            }
        });
    }

    /**
     * Binds the details controls. The three tabs jump to pages 1–3 and highlight tabs 0–2, and the
     * more icon opens the page popup. The description icons expand the text and collapse it back
     * to 4 lines, the order row flips chapter order, go-buy starts a package or whole-book order,
     * and the activity's share button shares this book.
     */
    private void setListener() {
        mLayoutMenuOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                pageIndex = 1;
                loadData(1, pageIndex);

                setTextColor(0);
            }
        });

        mLayoutMenuTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                pageIndex = 2;
                loadData(1, pageIndex);
                setTextColor(1);
            }
        });

        mLayoutMenuThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                pageIndex = 3;
                loadData(1, pageIndex);

                setTextColor(2);
            }
        });

        mImagePageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPopupWindow();
            }
        });

        mImageDescMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImageDescLess.setVisibility(View.VISIBLE);
                mImageDescMore.setVisibility(View.GONE);
                // Integer.MAX_VALUE lines removes the line limit, so the whole description shows.
                mTextViewDesc.setMaxLines(Integer.MAX_VALUE);
            }
        });

        mImageDescLess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mImageDescLess.setVisibility(View.GONE);
                mImageDescMore.setVisibility(View.VISIBLE);
                // 4 lines matches the threshold initTextView uses to hide the more icon.
                mTextViewDesc.setLines(4);

            }
        });

        mTextViewOrderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDetailInfo != null) {
                    // Flips the same order flag as onOrderClick but changes only the label text. A
                    // new adapter is set so every row is rebuilt with the new mapping.
                    order = !order;
                    if (order) {
                        mTextViewOrder.setText(ResourcesUtil.getRString("reverse_order"));
                    } else {
                        mTextViewOrder.setText(ResourcesUtil.getRString("normal_order"));
                    }

                    List<BookChapterInfo> chapterList = null;
                    if (mDetailInfo.getChapterList() == null) {
                        chapterList = new ArrayList<BookChapterInfo>();
                    } else {
                        chapterList = mDetailInfo.getChapterList();
                    }

                    mListView.setAdapter(new MyChapterAdapter(chapterList));
                }
            }
        });

        mButtonGoBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With package ordering on: an unsubscribed user is sent to package info, and a
                // subscribed user gets a toast meaning "package already bought". Otherwise a
                // single-book order dialog opens in charge mode 1 with price "0".
                if (OrderHelper.needPackageOrder()) {
                    if (!OrderHelper.isSubscribed()) {
                        OrderHelper.jumpToPackageInfo(getActivity(), new DataFieldUtil.Item());
                    } else {
                        ToastManager.showShort(getActivity(), "已购买过套餐包!");
                    }
                } else {
                    SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(getActivity());
                    mSingleOrderDialog.create(getActivity(), 1, "50",
                            contentId, "", "0"
                            , mDetailInfo.getBookName(), "", "", "", null);
                }
            }
        });
        ((GenericActivity) this.getActivity()).getShareButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the book name from mDetailInfo, which is set by the first successful load.
                String url = Share.createShareText(contentId, packageId, "50");
                MyShare mMyShare = new MyShare(getActivity(), mDetailInfo.getBookName(),
                        "", "", url,
                        "read");
                mMyShare.show(v);

            }
        });
    }

    /**
     * Greys all three tabs, then darkens the one for the given index. Example: 1 darkens the
     * second tab; 4, from popup page 5, leaves all three grey.
     */
    private void setTextColor(int i) {
        mTextMenuOne.setTextColor(Color.parseColor("#ABABAB"));
        mTextMenuTwo.setTextColor(Color.parseColor("#ABABAB"));
        mTextMenuThree.setTextColor(Color.parseColor("#ABABAB"));

        if (i == 0) {
            mTextMenuOne.setTextColor(Color.parseColor("#232323"));
        } else if (i == 1) {
            mTextMenuTwo.setTextColor(Color.parseColor("#232323"));
        } else if (i == 2) {
            mTextMenuThree.setTextColor(Color.parseColor("#232323"));
        }
    }

    /**
     * Shows the more icon when the last laid-out line is ellipsized, and hides it when the text
     * fits in 4 lines or fewer. More than 4 lines with no ellipsis (the expanded state) leaves the
     * icon as it is. Before the first layout getLayout is null and nothing changes.
     */
    public void initTextView() {

        Layout l = mTextViewDesc.getLayout();
        if (l != null) {
            int lines = l.getLineCount();
            if (lines > 0)
                if (l.getEllipsisCount(lines - 1) > 0) {
                    mImageDescMore.setVisibility(View.VISIBLE);
                } else if (lines <= 4) {
                    mImageDescMore.setVisibility(View.GONE);
                }
        }
    }

    /**
     * Splits the chapter total into pages of pageSize and builds zero-padded range labels.
     * Example: 120 chapters gives pageNum 3 and labels "001-050", "051-100", "101-120". With more
     * than three pages the tabs show the first three ranges and the more icon appears. A total of
     * 0 gives pageNum 0 and an empty list, so the tabs keep their old text.
     */
    private void initPagesize() {
        totalNum = mDetailInfo.getTotalNumber();
        if (totalNum % pageSize == 0) {
            pageNum = totalNum / pageSize;
        } else {
            pageNum = totalNum / pageSize + 1;
        }

        mListPage = new ArrayList<String>();
        for (int i = 0; i < pageNum; i++) {
            String start = "";
            String end = "";
            // Page i starts at pageSize*i+1 and ends at (i+1)*pageSize, except the last page,
            // which ends at the total. Example: page i=2 of 120 chapters gives 101 to 120.
            int pkgStart = pageSize * i + 1;
            int pkgEnd = 0;
            if (pageNum == i + 1) {
                pkgEnd = totalNum;
            } else {
                pkgEnd = (i + 1) * pageSize;
            }
            start = jointStr(pkgStart);
            end = jointStr(pkgEnd);
            mListPage.add(start + "-" + end);
        }
        // One or two pages make the unused tabs INVISIBLE rather than GONE, so the remaining tabs
        // keep their positions.
        if (mListPage.size() == 1) {
            mTextMenuOne.setText(mListPage.get(0));
            mLayoutMenuTwo.setVisibility(View.INVISIBLE);
            mLayoutMenuThree.setVisibility(View.INVISIBLE);
            return;
        } else if (mListPage.size() == 2) {
            mTextMenuOne.setText(mListPage.get(0));
            mTextMenuTwo.setText(mListPage.get(1));
            mLayoutMenuThree.setVisibility(View.INVISIBLE);
            return;
        } else if (mListPage.size() == 3) {
            mTextMenuOne.setText(mListPage.get(0));
            mTextMenuTwo.setText(mListPage.get(1));
            mTextMenuThree.setText(mListPage.get(2));
            return;
        } else if (mListPage.size() > 0) {
            mTextMenuOne.setText(mListPage.get(0));
            mTextMenuTwo.setText(mListPage.get(1));
            mTextMenuThree.setText(mListPage.get(2));
            mImagePageMore.setVisibility(View.VISIBLE);
            return;
        }

    }

    /**
     * Lists chapters in the order the shared order flag gives at draw time. Reversed, position p
     * shows index size-1-p; with 50 chapters, position 0 shows index 49. getItem and getItemId
     * carry no data, so click handlers work from the position and repeat this mapping in
     * startItemRead.
     */
    class MyChapterAdapter extends BaseAdapter {

        private List<BookChapterInfo> chapterList;

        public MyChapterAdapter(List<BookChapterInfo> data) {
            chapterList = data;
        }

        @Override
        public int getCount() {
            return chapterList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(ResourcesUtil.getLayout("item_book_menu"), null);
                holder.ivFree = (ImageView) convertView.findViewById(ResourcesUtil.getId("iv_free_money"));
                holder.name = (TextView) convertView.findViewById(ResourcesUtil.getId("tv_name"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BookChapterInfo bean;
            if (order) {
                bean = chapterList.get(position);
            } else {
                bean = chapterList.get(chapterList.size() - 1 - position);
            }

            // Free type "0" shows the free marker; other values keep it INVISIBLE so the name
            // column stays aligned.
            if ("0".equals(bean.getFreeType())) {
                holder.ivFree.setVisibility(View.VISIBLE);
            } else {
                holder.ivFree.setVisibility(View.INVISIBLE);
            }
            holder.name.setText(bean.getChapterName());
            return convertView;
        }

        class ViewHolder {
            ImageView ivFree;
            TextView name;
        }

    }

    /**
     * Shows every page range in a drop-down grid three tabs wide. Rows are pageNum/3 rounded up,
     * capped at 4. Example: 7 pages gives 3 rows and 20 pages gives 7, cut to 4. The popup height
     * is rows × itemHeight, so longer grids scroll.
     */
    public void initPopupWindow() {
        int width = mLayoutMenuOne.getWidth();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(ResourcesUtil.getLayout("layout_popwin"), null);
        GridView gridview = (GridView) view.findViewById(ResourcesUtil.getId("gridview_book_menu"));
        gridview.setAdapter(new MyGridViewAdapter());
        int size;
        if (pageNum % 3 == 0) {
            size = pageNum / 3;
        } else {
            size = pageNum / 3 + 1;
        }

        if (size > 4) {
            size = 4;
        }

        // Recomputed each time so the height follows the current screen density; the grid adapter
        // reads itemHeight for every cell.
        itemHeight = OrderFragment.DensityUtil.dip2px(getActivity(), 40);
        int heightSize = size * itemHeight;

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                showProgressDialog();
                // Grid position 0 is page 1. setTextColor(position) only highlights a tab for the
                // first three pages.
                pageIndex = position + 1;
                loadData(1, pageIndex);
                mPopupWindowCategory.dismiss();
                setTextColor(position);
            }
        });
        mPopupWindowCategory = new PopupWindow(view, width * 3, heightSize);

        mPopupWindowCategory.setTouchable(true);

        mPopupWindowCategory.setFocusable(true);

        mPopupWindowCategory.setOutsideTouchable(true);

        // A background together with outside-touchable is what lets a tap outside close a
        // PopupWindow on older Android versions.
        mPopupWindowCategory.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindowCategory.showAsDropDown(mLayoutMenuOne, mLayoutMenuThree.getWidth() - mLayoutMenuOne.getWidth(), 3);
        // The more icon changes while the popup is open and is restored in the dismiss listener,
        // including when an item click dismisses it.
        mImagePageMore.setImageResource(ResourcesUtil.getDrawableId("book_read_back"));
        mPopupWindowCategory.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImagePageMore.setImageResource(ResourcesUtil.getDrawableId("book_read_pull"));
            }
        });
    }

    /**
     * One grid cell per page, labelled from mListPage, which initPagesize builds with the same
     * count. Each call inflates a new cell with height itemHeight.
     */
    class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pageNum;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(ResourcesUtil.getLayout("item_popwin_menu"), null);
            TextView tv = (TextView) view.findViewById(ResourcesUtil.getId("tv_page_index"));

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
            view.setLayoutParams(params);

            String text = mListPage.get(position);
            tv.setText(text);
            return view;
        }

    }

    /**
     * Left-pads to three digits. Example: 7 gives "007", 42 gives "042", 150 gives "150"; totals
     * of 1000 or more are printed in full.
     */
    public String jointStr(int pos) {
        String position = "";
        if (pos < 10) {
            position = "00" + pos;
        } else if (pos < 100) {
            position = "0" + pos;
        } else {
            position = "" + pos;
        }
        return position;
    }

    /**
     * The dialog is kept so dismisProgressDialog can cancel it; the loader callbacks dismiss it on
     * success and on failure.
     */
    private void showProgressDialog() {
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
    }

    /**
     * Clears the field after cancelling, so a second call does nothing.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Builds a VIEW intent for a local file with PDF type. FLAG_ACTIVITY_NEW_TASK allows starting
     * it from a context that is not an activity.
     */
    public static Intent getPdfFileIntent(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setDataAndType(uri, "application/pdf");
        intent.getPackage();
        return intent;
    }

    /**
     * Fills the details header, price label and chapter list from mDetailInfo, and returns at once
     * if no load has finished yet. initPagesize runs last, so pageNum and the page labels follow
     * every load.
     */
    @Override
    public void animEndShowView() {
        if (mDetailInfo != null) {
            mImageIcon.setVisibility(View.VISIBLE);
            mTextViewType.setVisibility(View.VISIBLE);
            mButtonGoBuy.setVisibility(View.GONE);
            mTextViewOrder.setVisibility(View.VISIBLE);
            totalNum = mDetailInfo.getTotalNumber();
            mTextViewTitle.setText(mDetailInfo.getBookName());
            mTextViewDesc.setText(mDetailInfo.getBookDesc());
            mTextViewAuthor.setText(mDetailInfo.getBookAuthor() + "  著");
            mTextViewType.setText("中国  " + mDetailInfo.getBookType());

            if (!TextUtils.isEmpty(packageId)) {

                // A packageId takes priority over any per-book pricing, and the label shows the
                // package name instead of a price.
                mSinglePriceTV.setText(mDetailInfo.getDetailPkgName());
            } else if (mDetailInfo.getBookPrice() == null
                    || "".equals(mDetailInfo.getBookPrice())
                    || "0".equals(mDetailInfo.getBookPrice())) {
                // Prices are in cents. A first-chapter price of "150" gives 1.5, shown as
                // per-chapter 1.5 yuan; this branch needs at least one chapter in the list.
                mSinglePriceTV.setText("每章" + ((float) (Integer.parseInt(mDetailInfo.getChapterList().get(0).getPrice()) / 100.0)) + "元");
            } else {
                // A whole-book price of "2000" gives 20.0, shown as whole-book 20.0 yuan.
                mSinglePriceTV.setText("整本" + ((float) (Integer.parseInt(mDetailInfo.getBookPrice()) / 100.0)) + "元");
            }
            List<BookChapterInfo> chapterList = null;
            if (mDetailInfo.getChapterList() == null) {
                chapterList = new ArrayList<BookChapterInfo>();
            } else {
                chapterList = mDetailInfo.getChapterList();
            }
            mListView.setAdapter(new MyChapterAdapter(chapterList));
            // Same off-wifi prompt as the start-read button, sharing the same wifiTip flag and
            // setting value.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                	    String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                        if ("1".equals(getInternaldata)&&wifiTip) {
                            TelephonyMgr myTelephonyMgr = new TelephonyMgr();
                            NetworkInfo activeNetworkInfo = TelephonyMgr.getActiveNetworkInfo(getActivity());
                            int type = activeNetworkInfo == null ? -1 : activeNetworkInfo.getType();
                            if (type == ConnectivityManager.TYPE_WIFI) {
                            	startItemRead(position);
                            } else {
                            	DialogManager.showAlertDialog(getActivity(),
                                        ResourcesUtil.getString("generic_dialog_title_tips"),
                                        ResourcesUtil.getString("network_type_download_tip"),
                                        new int[]{
                                                ResourcesUtil.getString("network_type_download_tip_yes"),
                                                ResourcesUtil.getString("network_type_download_tip_no")
                                        },
                                        new DialogInterface.OnClickListener() {
                                        	
                                            
                                            @Override
											public void onClick(DialogInterface dialog, int which) {
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                	startItemRead(position);
                                                	wifiTip=false;
                                                }
                                            }

                                        },
                                        true, false);

                            }
                        }else{
                        	startItemRead(position);
                        }

                }
            });

            initPagesize();
        }
    }


    /**
     * Maps the list position through the order flag, then loads the chapter the same way startRead
     * does. Example with 50 chapters in reverse order: position 0 opens index 49. Free type "0"
     * loads at once; other types need OrderHelper.checkAuthentication to pass.
     */
    private void startItemRead(final int position) {
        BookChapterInfo chapter;
        if (order) {
            chapter = mDetailInfo.getChapterList().get(position);
        } else {
            chapter = mDetailInfo.getChapterList().get(mDetailInfo.getChapterList().size() - 1 - position);
        }
        if ("0".equals(chapter.getFreeType())) {//免费阅读
            showProgressDialog();
            loadUrl(chapter, "50");
        } else {
            if (OrderHelper.checkAuthentication(getActivity())) {
                showProgressDialog();
                loadUrl(chapter, "50");
            }

        }
    }


    /**
     * Flips the chapter order and swaps the up/down icons. The list gets a new adapter so every
     * row is redrawn with the new mapping; the order row above flips the same flag but changes
     * only its label.
     */
    private View.OnClickListener onOrderClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mDetailInfo != null) {
                order = !order;
                if (order) {
                    mPositiveIv.setImageResource(ResourcesUtil.getDrawableId("icon_positive_up"));
                    mNegativeIv.setImageResource(ResourcesUtil.getDrawableId("icon_positive_down"));
                } else {
                    mPositiveIv.setImageResource(ResourcesUtil.getDrawableId("icon_nagative_up"));
                    mNegativeIv.setImageResource(ResourcesUtil.getDrawableId("icon_negative_down"));
                }

                List<BookChapterInfo> chapterList = null;
                if (mDetailInfo.getChapterList() == null) {
                    chapterList = new ArrayList<BookChapterInfo>();
                } else {
                    chapterList = mDetailInfo.getChapterList();
                }

                mListView.setAdapter(new MyChapterAdapter(chapterList));
            }
        }
    };
    /**
     * Leaves the whole screen; unlike the system back key, this never returns from the reader
     * panel first.
     */
    private View.OnClickListener onBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };
    private View.OnClickListener onShareClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same share as the activity share button, and it also needs mDetailInfo for the book
            // name.
            String url = Share.createShareText(contentId, packageId, "50");
            MyShare mMyShare = new MyShare(getActivity(), mDetailInfo.getBookName(),
                    "", "", url,
                    "read");
            mMyShare.show(v);
        }
    };
    private View.OnClickListener onDownloadClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the shared GenericActivity on its download-manager action, with search, share
            // and download buttons turned off for that screen.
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
            getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
        }
    };
    private View.OnClickListener onChaptersClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the chapter list screen, passing the content, package and content-set ids as
            // separate intent extras.
            Action action = new Action();
            action.setType("readChapter");
            Intent intent = new Intent();
            intent.setClass(getActivity(), GenericActivity.class);
            intent.putExtra("EXTRA_ACTION", action);
            intent.putExtra("contentId", contentId);
            intent.putExtra("packageId", packageId);
            intent.putExtra("contentSetId", contentSetId);

            startActivity(intent);
            getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in_bottom"), ResourcesUtil.getAnim("out_bottom"));
        }
    };

    /**
     * Writes a reading-history entry only after a detail load has set mDetailInfo. The user id
     * falls back to "", the chapter-specific fields stay blank, and the save time is the current
     * epoch milliseconds as a string.
     */
    private void insertHistory() {
        HistoryInfo history = new HistoryInfo();
        history.setUserId(LoginRegisterUtil.getMsisdn() == null ? "" : LoginRegisterUtil.getMsisdn());
        history.setContentId(contentId);
        if (mDetailInfo != null) {
            history.setAuthor(mDetailInfo.getBookAuthor());
            history.setSummary(mDetailInfo.getBookDesc());
            history.setBookType(mDetailInfo.getBookType());
            history.setImg(mDetailInfo.getBookImage());
            history.setChapterId("");
            history.setSerialOrder("");
            history.setSerialName("");
            history.setSerialScore("");
            history.setSerialPrice("");
            history.setContentSetId(contentSetId == null ? "" : contentSetId);
            history.setPackageId(packageId == null ? "" : packageId);
            history.setTitle(mDetailInfo.getBookName());
            history.setType("50");
            history.setTotalTime("0");
            history.setPlayTime("0");
            history.setSaveTime(System.currentTimeMillis() + "");
            HistoryInfoManager.insertHistory(history);
        }
    }

    @Override
    public void onDestroyView() {
        // The static package id is cleared first, then history is recorded, so each destroyed view
        // adds one history entry.
        ExtraPackageInfo.packageId = "";
        insertHistory();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Restores this book's package id, which onDestroyView or another screen may have changed.
        ExtraPackageInfo.packageId = packageId;
        super.onResume();
    }

    @Override
    public void showImageView() {
        // Makes the cover visible again after the animation hides it.
        mImageIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTranslateView(AnimData data, ImageView view) {
        // Loads the book cover into the view the animation moves; this needs mDetailInfo, so it
        // relies on the animation starting after a successful load.
        ImageLoader.getInstance().displayImage(mDetailInfo.getBookImage(), view);
    }


    /**
     * A login or order change puts the loading view back and reloads the current page as type 1,
     * so membership, subscription and collection state are read again.
     */
    @Override
    protected void onRefresh(String type, Bundle b) {
        if ("loginStateChanged".equals(type) || "orderStateChanged".equals(type)) {
            wrapper.removeAllViews();
            wrapper.setGravity(Gravity.CENTER);
            wrapper.addView(createLoadingView());
            loadData(1, pageIndex);
        }
    }

    @Override
    protected String[] getRefreshTypes() {
        // Must list the same event names that onRefresh checks.
        return new String[]{"loginStateChanged", "orderStateChanged"};
    }

    private String mGetisSubscribed;
    /**
     * First chapter of page 1, kept for the start-read button; null until page 1 has loaded.
     */
    private BookChapterInfo mChapterFirst;
    private String mFreeTypeFrist;

    /**
     * Billing options from the last ordering failure, passed back to needDianboOrder on the next
     * one.
     */
    private List<TransInfo> mTransInfoList;
    private List<MemberPackageInfo> mMemberInfoLs;

    private String jumpAspirecnUrl;
    private DataFieldUtil.Item pushItem;

    private String mMemberLevel;
    private String mMemberStatus;

    private String mMemberPkgId;
    private String mMemberPkgName;
    private String mGetTransid;
    private String mGetTid;
    private MemberPackageInfo mUserPackageInfo;

    private String mCpId;
    private String tid;
    /**
     * Prices set from a single TransInfo and passed to the single order dialog; they keep their
     * old value when a failure brings more than one TransInfo.
     */
    private String chapterPrice = "";
    private String bookPrice = "";
    /**
     * The inflated details layout; it lives outside the wrapper until the first successful load
     * adds it.
     */
    private View detailsGame;

    /**
     * Sends the collection change for this book and, on success, flips isSave along with its icon
     * and toast. isSave "1" becomes "2" with the not-collected icon, and "2" becomes "1" with the
     * collected icon. A failure leaves isSave unchanged and shows the failure toast.
     */
    private void changeCollectionState(final String action, final String type) {
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null, new BaseLoaderCallbacks<String>() {

            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int id, Bundle bundle) {
                return new CollectionRemoveLoader(getActivity(), action, type, contentId, packageId, "1", contentSetId);
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String data,
                                         boolean fromCache) {
                if (data == null) {
                    onLoadFailure(loader, null, fromCache);
                    return;
                }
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

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception e,
                                         boolean fromCache) {
                // The dismiss call does nothing when no progress dialog is open, as is the case
                // for the collection click.
                dismisProgressDialog();
                Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_failure"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
