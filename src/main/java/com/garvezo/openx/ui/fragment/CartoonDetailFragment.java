/*
 * Shows a comic's detail screen and starts reading, ordering, collecting and sharing from it.
 * onCreateView inflates the content but returns a wrapper holding only a loading view. loadData
 * then fetches the detail for the current chapter page and swaps the content in. The header, price
 * line, member block and a grid of up to pageSize chapters are filled from that detail. Tapping
 * read or a chapter calls loadUrl, which opens CartoonShowActivity or, when the URL load fails,
 * routes to login, single-purchase or package-order dialogs. Every loader call first writes
 * packageId into the static ExtraPackageInfo.packageId, which onDestroyView clears after saving a
 * history record.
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
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garvezo.openx.bean.CartoonChapterInfo;
import com.garvezo.openx.bean.CartoonInfo;
import com.garvezo.openx.bean.CheckSubscribeInfo;
import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.bean.MiguZoneInfo;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.loader.CartoonDetailLoader;
import com.garvezo.openx.loader.CheckSubscribeLoader;
import com.garvezo.openx.loader.CollectionRemoveLoader;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.loader.MemberUpLoader;
import com.garvezo.openx.loader.UrlDetailLoader;
import com.garvezo.openx.loader.getTransIdLoader;
import com.garvezo.openx.manager.HistoryInfoManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.activity.CartoonShowActivity;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.entity.MemberUpInfo;
import com.garvezo.openx.ui.view.GenericScrollView;
import com.garvezo.openx.ui.view.MyGridView;
import com.garvezo.openx.ui.view.MyShare;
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
import com.garvezo.openx.util.SingleOrderDialog;
import com.garvezo.openx.util.SingleOrderDialog.SingleBookCallback;
import com.garvezo.openx.util.TelephonyMgr;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements AnimationProcessListener so that AnimationOperating, started on the cover image after
 * the first load, can call back into showImageView and showTranslateView while the entry animation
 * runs.
 */
public class CartoonDetailFragment extends BaseFragment implements
        AnimationProcessListener{

    private static final String TAG = "MiguYuLe-CartoonDetailFragment";
    private LinearLayout mLLMoreChapter;
    private TextView mTvName;
    private ImageView mImageIcon;
    private TextView mTvAuthor;
    private TextView mTvType;
    private LinearLayout mLayoutMenuOne;
    private LinearLayout mLayoutMenuTwo;
    private LinearLayout mLayoutMenuThree;
    private TextView mTextMenuOne;
    private TextView mTextMenuTwo;
    private TextView mTextMenuThree;
    private PopupWindow mPopupWindowCategory;
    private TextView mTextViewDesc;
    /**
     * Cell height for the page-range popup, in pixels; initPopupWindow replaces this starting
     * value with the dip2px conversion of 40 before the popup's cells are measured.
     */
    private int itemHeight = 40;
    private MyGridView mCartoonGridview;
    private List<String> mListPage;
    private TextView mTextViewOrder;
    private ImageView mImageViewUp;
    private ImageView mImageViewDown;
    private TextView mTotalChapterNums;
    private TextView mCartoonPrice;
    private RelativeLayout mLLCartoonBg;
    /**
     * Grid position of the highlighted chapter, counted in the displayed order; the order toggle
     * mirrors it so the same chapter stays highlighted after the grid is reversed.
     */
    private int mCurrentChapter = 0;
    private boolean isExpandText = false;
    private ImageView mImageDescMore;
    private ImageView mImageDescLess;
    /**
     * Last loaded detail; null until the first load succeeds, and replaced on every page switch or
     * refresh.
     */
    private CartoonInfo mDetailInfo;
    private DataFieldUtil.Item mItem;
    private LinearLayout wrapper;
    private AnimData animData;
    private String packageId;

    private ImageView mBackButton;
    private Button mShareButton;
    private Button mDownloadButton;
    private Button mDownloadZoneBtn;
    private GenericScrollView mSccrollView;

	private DownloadManager mDownloadManager;

    private Dialog mProgressDialog = null;

    /**
     * One-based chapter page requested by CartoonDetailLoader; onCreateLoader reads this field, so
     * callers set it before calling loadData.
     */
    private int pageIndex = 1;
    private int totalNum;
    /**
     * Number of chapter pages, recomputed by initPageSize after each load; the starting value only
     * applies before that, and the current value is passed to the reader as "pageNum".
     */
    private int pageNum = 23;
    /**
     * Chapters per page: caps the grid's item count and sets the width of each range label built
     * in initPageSize.
     */
    private int pageSize = 50;

	private MiguZoneInfo mMiguZoneInfo;
	private String localApkString;

    private LinearLayout mLayoutDownLoad;
    private String contentId = "16";
    /**
     * True shows chapters in list order; false makes both adapters index from the end of the
     * chapter list.
     */
    private boolean order = true;

    private View wholeView;
    /**
     * Cleared once the user accepts the non-Wi-Fi prompt from the read button or a chapter tap, so
     * later taps in this fragment skip the prompt.
     */
    private boolean wifiTip = true;

    private String jumpAspirecnUrl;
    private LinearLayout mMemberLayout;
    private ImageView mMemberLogo;
    private DataFieldUtil.Item pushItem;
    private TextView mMemberUpgrade;
    private String contentSetId;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; the download callbacks below use it to change the button text on
     * that thread.
     */
    Handler mHandler = new Handler();

    /**
     * The download button's label doubles as its state: each callback writes the label, and the
     * click handler in initMiguZone chooses its action by reading that label back.
     */
    private MyDownloadListener mIDownloadListener = new MyDownloadListener(getClass().getName()) {
        @Override
        public void onStop() {
            mHandler.post(new Runnable() {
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
        public void onPending() {
        }

        @Override
        public void onFinish(String dlDestination) {
            // Saved before the post so the install branch of the click handler has the file path
            // as soon as the label reads as installable.
            localApkString = dlDestination;
            mHandler.post(new Runnable() {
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
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadZoneBtn.setText("重试");
                }
            });
        }
    };

    private ImageView mCollection_iv;
    private CartoonChapterInfo mChapterFirst;
    private String mFreeTypeFrist;
    private String isSave;
    private String isSubscribed;
    private String cpId;
    private String tid;
    private String transId;
    /**
     * Filled from the transaction list when a URL load asks for a single purchase, then passed to
     * SingleOrderDialog; it stays empty when no matching transaction sub-type arrived.
     */
    private String chapterPrice = "";
    private String bookPrice = "";
    private TextView mBtnRead;
    private String downloadZoneUrl;
    /**
     * Kept between URL loads and passed to needDianboOrder, so a later failure sees the list left
     * by the previous one.
     */
    private List<TransInfo> mTransInfoList;
    private List<MemberPackageInfo> mMemberInfoLs;
    private String mGetTid;
    private String mGetTransid;
    private String mGetisSubscribed;
    private String mMemberLevel;
    private String mMemberPkgId;
    private String mMemberStatus;
    private TextView mMemberLine;
    private String mMemberPkgName;
    private MemberPackageInfo mUserPackageInfo;
    private String mCpId;
    private String mSpcode;

    /**
     * Unwraps the fragment argument in three casts, Action to AnimDataInfo to DataFieldUtil.Item,
     * which carries the content, package and content-set ids and the entry-animation data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	Action action = (Action) getSerializable();
        AnimDataInfo data = (AnimDataInfo) action.getData();
        DataFieldUtil.Item item = (DataFieldUtil.Item) data.getData();
        mItem = item;
        animData = (AnimData) data.getAnimData();
        contentId = item.getValue("contentid");
        // The package and content-set ids are turned into empty strings when missing, so the
        // TextUtils.isEmpty checks, bundle extras and loader arguments below never receive null.
        if (item.getValue("packageId")!=null && !TextUtils.isEmpty(item.getValue("packageId"))) {
        	packageId = item.getValue("packageId");
		}else{
			packageId = "";
		}
	    if (item.getValue("contentSetId")!=null && !TextUtils.isEmpty(item.getValue("contentSetId"))) {
	    	contentSetId = item.getValue("contentSetId");
		}else{
			contentSetId = "";
		}
		
        ((GenericActivity) getActivity()).showTitleBar(false);
        // The wrapper is what this method returns; it holds only the loading view until loadData's
        // success callback replaces it with wholeView.
        wrapper = new LinearLayout(this.getActivity());
        wrapper.setGravity(Gravity.CENTER);
        wrapper.addView(createLoadingView());
        mDownloadManager = DownloadManager.Default(getActivity());

        wholeView = (RelativeLayout) inflater.inflate(
                ResourcesUtil.getLayout("layout_cartoon_detail"), null);
        mTvName = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_cartoon_name"));
        mTvAuthor = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_book_author"));
        mTvType = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_book_type"));
        mImageIcon = (ImageView) wholeView.findViewById(ResourcesUtil.getId("cartoon_album"));
        mBtnRead = (TextView) wholeView.findViewById(ResourcesUtil.getId("btn_read"));
        mImageViewUp = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_book_image_order_up"));
        // The starting arrow drawables for list order; the order toggle in setListener swaps both
        // of them on each click.
        mImageViewUp.setBackgroundResource(ResourcesUtil.getDrawableId("icon_positive_up"));
        mImageViewDown = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_book_image_order_down"));
        mImageViewDown.setBackgroundResource(ResourcesUtil.getDrawableId("iv_book_order_down_select"));
        mShareButton = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnShare"));
        mDownloadButton = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnDownManager"));
        mBackButton = (ImageView) wholeView.findViewById(ResourcesUtil.getId("genericBtnBack"));
        mLLMoreChapter = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("ll_book_total_chapter"));
        mTotalChapterNums = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_book_total_chapter"));
        mCartoonPrice = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_cartoon_price"));
        mLLCartoonBg = (RelativeLayout) wholeView.findViewById(ResourcesUtil.getId("view_cartoon"));
        mLayoutMenuOne = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_book_menu_1"));
        mLayoutMenuTwo = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_book_menu_2"));
        mLayoutMenuThree = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_book_menu_3"));
        // The third range cell opens the popup listing every page range, which is how pages after
        // the first three can be reached.
        mLayoutMenuThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopupWindow();
            }
        });
        mTextMenuOne = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_book_menu_1"));
        mTextMenuTwo = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_book_menu_2"));
        mTextMenuThree = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_book_menu_3"));
        mLayoutDownLoad = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_down"));
        mTextViewDesc = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_book_desc"));
        mImageDescMore = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_desc_more"));
        mImageDescLess = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_desc_less"));
        
        mCartoonGridview = (MyGridView) wholeView.findViewById(ResourcesUtil.getId("cartoon_grid"));
        
        mDownloadZoneBtn = (Button) wholeView.findViewById(ResourcesUtil.getId("download_zone_btn"));

        mSccrollView = (GenericScrollView) wholeView.findViewById(ResourcesUtil.getId("scroll_view"));
        mMemberLine = (TextView) wholeView.findViewById(ResourcesUtil.getId("line_cut_view"));
        
        // On a move event the outer scroll view is told not to intercept, so the chapter grid can
        // scroll inside it; returning false still lets the grid handle the event itself.
        mCartoonGridview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mSccrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        mMemberLayout = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("show_layout_member"));
        mMemberLogo = (ImageView)wholeView.findViewById(ResourcesUtil.getId("show_member_logo"));
        
        mMemberUpgrade = (TextView) wholeView.findViewById(ResourcesUtil.getId("member_upgrade_btn"));
        // Upgrading requires a login; once logged in it fetches a transaction id for the package
        // and shows the package order dialog from the result.
        mMemberUpgrade.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!LoginRegisterUtil.hasLogin()) {
                    LoginRegisterUtil.checkLogin(getActivity());
                } else {
                    getLoadTransId();
                }
			}
		});
        mCollection_iv  = (ImageView) wholeView.findViewById(ResourcesUtil.getId("collection_image"));
        // isSave "1" sends type "2" with an empty service type and isSave "2" sends type "1" with
        // "41"; any other value, including null before the first load, makes the tap do nothing.
        mCollection_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginRegisterUtil.hasLogin()) {
                    LoginRegisterUtil.checkLogin(getActivity());
                } else {
                	if("1".equals(isSave)){
                		changeCollectionState("2","");
                	 }else if("2".equals(isSave)){
                		changeCollectionState("1","41");
                     }
                }
            }
        });
        mTextViewOrder = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_reverse_order"));
        ViewTreeObserver observer = mTextViewDesc.getViewTreeObserver();
        // The listener is never removed, so the more-arrow visibility is re-checked after every
        // layout pass, including the one that follows setText on the description.
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initTextView();
            }
        });
        setListener();
        // Type 0 marks the first load, which enables the blurred background and the cover
        // animation; pageIndex is 1 here, so the loader id is also 1.
        loadData(0, pageIndex);
        return wrapper;
    }

    /**
     * Sets the label from the stored task, then dispatches taps on the label text: the three
     * download labels start the download, the install label installs the saved file, and the open
     * label launches the installed package.
     */
    private void initMiguZone() {
        refreshDownloadStatus();
        mDownloadZoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = ((Button) v).getText().toString();
                if ("下载".equals(content) || "重试".equals(content) || "继续".equals(content)) {
                    // The non-Wi-Fi prompt appears only when the stored download-tip switch is "1"
                    // and an active network exists that is not Wi-Fi; with no active network the
                    // download starts without asking.
                    String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                    if ("1".equals(getInternaldata)) {
                        TelephonyMgr telephony = new TelephonyMgr();
                        NetworkInfo networkInfo = telephony.getActiveNetworkInfo(getActivity());
                        if (networkInfo != null && networkInfo.getType()!=ConnectivityManager.TYPE_WIFI) {
                            DialogManager.showAlertDialog(getActivity(), ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("network_type_download_tip"), new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),ResourcesUtil.getString("network_type_download_tip_no")}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // BUTTON1 is the first dialog button, which here carries the
                                    // "yes" string, so only that choice starts the download.
                                    if (which == DialogInterface.BUTTON1) {
                                        // The same request is built in all three branches under
                                        // the fixed download id; refreshDownloadStatus looks that
                                        // id up to restore the label later.
                                        Request request = new Request();
                                        request.rqDownloadId = "miguzone";
                                        request.rqContentId = "miguzone";
                                        request.rqDescription = "cn.migu.miguhui";
                                        request.rqTitle = "咪咕Zone";
                                        request.rqIcon = MiguZoneInfo.miguZoneIcon;
                                        request.rqUrl = MiguZoneInfo.miguZoneDownUrl;
                                        request.rqMiniType = "mime_type_apk";
                                        mDownloadManager.start(request, mIDownloadListener);
                                        // The label is set right away rather than waiting for
                                        // onRunning, so a second tap no longer matches the
                                        // download labels.
                                        mDownloadZoneBtn.setText("下载中");
                                    }
                                }
                            }, true, false);
                        }else {
                            Request request = new Request();
                            request.rqDownloadId = "miguzone";
                            request.rqContentId = "miguzone";
                            request.rqDescription = "cn.migu.miguhui";
                            request.rqTitle = "咪咕Zone";
                            request.rqIcon = MiguZoneInfo.miguZoneIcon;
                            request.rqUrl = MiguZoneInfo.miguZoneDownUrl;
                            request.rqMiniType = "mime_type_apk";
                            mDownloadManager.start(request, mIDownloadListener);
                            mDownloadZoneBtn.setText("下载中");
                        }
                    }else {
                        Request request = new Request();
                        request.rqDownloadId = "miguzone";
                        request.rqContentId = "miguzone";
                        request.rqDescription = "cn.migu.miguhui";
                        request.rqTitle = "咪咕Zone";
                        request.rqIcon = MiguZoneInfo.miguZoneIcon;
                        request.rqUrl = MiguZoneInfo.miguZoneDownUrl;
                        request.rqMiniType = "mime_type_apk";
                        mDownloadManager.start(request, mIDownloadListener);
                        mDownloadZoneBtn.setText("下载中");
                    }
                }else if ("安装".equals(content) && !TextUtils.isEmpty(localApkString)) {
                    PackagerManager.install(getActivity(), localApkString);
                }else if ("打开".equals(content) && PackagerManager.isPackageInstalled(getActivity(), "cn.migu.miguhui")) {
                    PackagerManager.openApp(getActivity(), "cn.migu.miguhui");
                }
            }
        });
    }

    /**
     * Maps the stored task onto the button label. The installed check comes first, so a package
     * found on the device shows the open label whatever state the task record holds. A running
     * task gets the listener attached again so its callbacks reach this fragment. With no stored
     * task the label is left as it is.
     */
    private void refreshDownloadStatus() {
        DownloadTaskInfo info = DAOHelper.Default(getActivity()).queryDownloadTaskByDownloadId("miguzone");
        if (info != null) {
            if (info.isInstalled() || PackagerManager.isPackageInstalled(getActivity(), "cn.migu.miguhui")) {
                mDownloadZoneBtn.setText("打开");
            }else if (info.isPause()) {
                mDownloadZoneBtn.setText("继续");
            }else if (info.isRunning()) {
                mDownloadManager.addListener(info.dlDownloadId, mIDownloadListener);
                mDownloadZoneBtn.setText("下载中");
            }else if (info.isSuccess()) {
                localApkString = info.dlDestination;
                mDownloadZoneBtn.setText("安装");
            }
        }
    }

	/**
	 * Resolves a chapter's image URL and opens the reader. It uses loader id 0, which no other
	 * call in this class uses, and restartLoader, so each call replaces the previous request
	 * instead of returning a cached result for another chapter.
	 */
	public void loadUrl(final CartoonChapterInfo chapterInfo) {
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<UrlDetailInfo>() {
            @Override
            public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(int i,
                                                                      Bundle bundle) {
            	
                return new UrlDetailLoader(getActivity(), contentId, "41", chapterInfo.getChapterId(), contentSetId);
            }

            @Override
            protected void onLoadSuccess(
                    Loader<LoaderResult<UrlDetailInfo>> loader, UrlDetailInfo detailInfo, boolean b) {
                if (detailInfo == null) {
                    onLoadFailure(loader,null,b);
                } else {
                	// Only the first URL of the list goes to the reader; an empty list opens
                	// nothing but still closes the progress dialog.
                	ArrayList<String> list = detailInfo.getListUrl();
                	if(list.size()>0){
                        Intent intent = new Intent(getActivity(), CartoonShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("path", list.get(0));
                        bundle.putString("contentId", contentId);
                        bundle.putString("packageId", packageId);
                        bundle.putString("contentSetId", contentSetId);
                        bundle.putSerializable("cartoonDetail", mDetailInfo);
                        bundle.putString("chapterIndex", mCurrentChapter + "");
                        bundle.putString("pageIndex", "1");
                        bundle.putString("pageNum", pageNum + "");
                        // A non-empty draw-change value must be a decimal integer; a count above
                        // zero adds the extra day URL to the reader's bundle, and zero or less
                        // leaves it out.
                        if(!TextUtils.isEmpty(detailInfo.getDrowChange())){
                            int times = Integer.parseInt(detailInfo.getDrowChange());
                            if(times>0){
                                bundle.putString("miguDayUrl", detailInfo.getDayUrl());
                            }
                        }
                        intent.putExtra("cartoonBundle", bundle);
                        startActivity(intent);
                	}
                    dismisProgressDialog();
                }

            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<UrlDetailInfo>> loader, Exception e, boolean b) {
                dismisProgressDialog();
                if(e!=null && e instanceof UrlDetailLoader.UrlLoadException){
                    UrlDetailLoader.UrlLoadException urlException = (UrlDetailLoader.UrlLoadException) e;
                    if (urlException.needDianboOrder(mTransInfoList)) {
                    	tid = urlException.getTid();
                    	mTransInfoList = urlException.getTransInfoLists();
                    	// Sub-type "0" supplies the chapter price and "1" the whole-book price,
                    	// and transId keeps whichever entry was read last. For [{0, A, 20}, {1, B,
                    	// 300}], chapterPrice is 20, bookPrice 300 and transId B. Lists of other
                    	// sizes leave the previous values in place.
                    	if(mTransInfoList.size()==1){
                    		if(mTransInfoList.get(0).getSubType().equals("0")){
                         	   transId = mTransInfoList.get(0).getTransId();
                         	   chapterPrice = mTransInfoList.get(0).getPrice();
                            }else if(mTransInfoList.get(0).getSubType().equals("1")){
                         	   transId = mTransInfoList.get(0).getTransId();
                         	   bookPrice = mTransInfoList.get(0).getPrice();
                            }
                    	}else if(mTransInfoList.size()==2){
                    		if(mTransInfoList.get(0).getSubType().equals("0")){
                          	   transId = mTransInfoList.get(0).getTransId();
                          	   chapterPrice = mTransInfoList.get(0).getPrice();
                             }else if(mTransInfoList.get(0).getSubType().equals("1")){
                          	   transId = mTransInfoList.get(0).getTransId();
                          	   bookPrice = mTransInfoList.get(0).getPrice();
                             }
                    		if(mTransInfoList.get(1).getSubType().equals("0")){
                              	   transId = mTransInfoList.get(1).getTransId();
                              	   chapterPrice = mTransInfoList.get(1).getPrice();
                                 }else if(mTransInfoList.get(1).getSubType().equals("1")){
                              	   transId = mTransInfoList.get(1).getTransId();
                              	   bookPrice = mTransInfoList.get(1).getPrice();
                                 }
                    	}
                        // getChargeType calls back synchronously, so the dialog is created inside
                        // this failure callback using the prices gathered just above.
                        getChargeType(mDetailInfo, chapterInfo, new IChoseResult() {
                            @Override
                            public void onChoseResult(int type) {
                                SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(getActivity(),mTransInfoList,tid,cpId);
                                mSingleOrderDialog.create(getActivity(),
                                        type, "41", contentId, chapterInfo.getChapterId(), chapterPrice, chapterInfo.getChapterName(),bookPrice, mDetailInfo.getCartoonName(), "",new SingleBookCallback() {
                                    @Override
                                    public void onSingleBookResult(String[] list) {
                                        // A successful purchase hands back URLs; the first one
                                        // opens the reader with the same bundle keys as the direct
                                        // path, minus the day URL.
                                        if(list.length>0){
                                            Intent intent = new Intent(getActivity(), CartoonShowActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("path", list[0]);
                                            bundle.putString("contentId", contentId);
                                            bundle.putString("packageId", packageId);
                                            bundle.putString("contentSetId", contentSetId);
                                            bundle.putSerializable("cartoonDetail", mDetailInfo);
                                            bundle.putString("chapterIndex", mCurrentChapter + "");
                                            bundle.putString("pageIndex", "1");
                                            bundle.putString("pageNum", pageNum + "");
                                            intent.putExtra("cartoonBundle", bundle);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        });
                    }else if(urlException.needPackageOrder()){
                    	loadCheckSubscribe();
                    }else if(urlException.needLogin()){
                        LoginRegisterUtil.checkLogin(getActivity());
                    }else{
                    	ToastManager.showShort(getActivity(), ResourcesUtil.getRString("toast_message_fail"));
                    }
                }else{
                	ToastManager.showShort(getActivity(), ResourcesUtil.getRString("toast_message_fail"));
                }
            }

        });
    }
	
	/**
	 * Uses loader id Integer.MAX_VALUE, which loadPackageInfo, loadCheckSubscribe and
	 * changeCollectionState also use; restartLoader on a shared id replaces whatever request is
	 * pending there, so the most recent of these calls wins.
	 */
	private void getLoadTransId() {
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null,
                new BaseLoaderCallbacks<Map<String, String>>() {
                    @Override
                    public Loader<LoaderResult<Map<String, String>>> onCreateLoader(
                            int i, Bundle bundle) {
                        return new getTransIdLoader(getActivity(),packageId);
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<Map<String, String>>> loader, Map<String, String> data,
                            boolean b) {
                        if (null == data) {
                            onLoadFailure(loader, null, b);
                        } else {
                            // A subscribed answer blanks the transaction id, which sends the flow
                            // to the error toast below instead of the order dialog.
                            mGetisSubscribed = data.get("isSubscribe");
                            if(mGetisSubscribed.equals("true")){
                            	mGetTransid = "";
                            }else{
                            	mGetTransid = data.get("transId");
                            }
                            mGetTid = data.get("tid");
                            mCpId = data.get("cpId");
                            if (!TextUtils.isEmpty(mGetTransid) && !TextUtils.isEmpty(mGetTid)) {
                                // Builds a one-entry package list from the loaded ids and the
                                // package price and name of the current detail, so it relies on
                                // mDetailInfo having been loaded.
                                mMemberInfoLs = new ArrayList<>();
                                MemberPackageInfo memberInfo = new MemberPackageInfo();
                                memberInfo.setPackageId(packageId);
                                memberInfo.setTid(mGetTid);
                                memberInfo.setTransId(mGetTransid);
        						memberInfo.setPackagePrice(mDetailInfo.getPackagePrice());
        						memberInfo.setPackageName(mDetailInfo.getPackageName());
                                memberInfo.setCpId(mCpId);
                                mMemberInfoLs.add(memberInfo);
                                if (mMemberInfoLs != null) {
                                    ShowPackageOrderDiolag(mMemberInfoLs);
                                }
                            } else {
                                Toast.makeText(getActivity(),"服务器异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<Map<String, String>>> loader, Exception e,
                            boolean b) {
                        if (e != null && e instanceof DataloaderException) {
                            DataloaderException dataloaderException = (DataloaderException) e;
                        }
                    }
                });
    }
	
	/**
	 * Fetches member upgrade packages for the given level and status and shows them in the package
	 * order dialog; a loader error with a result code is handed to MemberDialogHelper together
	 * with the user's current package.
	 */
	private void loadPackageInfo(final String level ,final String status) {
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null,
                new BaseLoaderCallbacks<MemberUpInfo>() {
                    @Override
                    public Loader<LoaderResult<MemberUpInfo>> onCreateLoader(
                            int i, Bundle bundle) {
                        return new MemberUpLoader(getActivity(),level,status,"2");
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<MemberUpInfo>> loader, MemberUpInfo ch,
                            boolean b) {
                        if(null==ch){
                            onLoadFailure(loader,null,b);
                        }else{
                            mMemberInfoLs = new ArrayList<MemberPackageInfo>();
                            mMemberInfoLs = ch.getMemberList();
                            if (mMemberInfoLs != null) {
                                ShowPackageOrderDiolag(mMemberInfoLs);
                            }
                        }
                    }
                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<MemberUpInfo>> loader, Exception e,
                            boolean b) {
                        if (e != null && e instanceof DataloaderException) {
                            DataloaderException dataloaderException = (DataloaderException) e;
                            if (!TextUtils.isEmpty(dataloaderException.getResultCode())) {
                                showMemberException(dataloaderException.getResultCode());
                            }
                        }
                    }
                });
    }
	
	/**
	 * Runs when a URL load asks for a package order; the returned member package list goes
	 * straight to the order dialog, and a DataloaderException shows the long undefined-state
	 * toast.
	 */
	private void loadCheckSubscribe() {
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null,
                new BaseLoaderCallbacks<CheckSubscribeInfo>() {
                    @Override
                    public Loader<LoaderResult<CheckSubscribeInfo>> onCreateLoader(
                            int i, Bundle bundle) {
                        return new CheckSubscribeLoader(getActivity());
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<CheckSubscribeInfo>> loader, CheckSubscribeInfo ch,
                            boolean b) {
                        if(null==ch){
                            onLoadFailure(loader,null,b);
                        }else{
                        	mMemberInfoLs = ch.getMemberPackageInfoList();
                            ShowPackageOrderDiolag(mMemberInfoLs);
                        }
                    }
                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<CheckSubscribeInfo>> loader, Exception e,
                            boolean b) {
                    	if(e!=null && e instanceof DataloaderException){
                            Toast.makeText(getActivity(), ResourcesUtil.getString("package_state_undefind"),Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
	
	private void showMemberException(String resultCode) {
        MemberDialogHelper memberDialogHelper = new MemberDialogHelper(getActivity());
        memberDialogHelper.showUpGradeDialog(getActivity(), resultCode,mUserPackageInfo);
    }
	
	/**
	 * Shows the package dialog only for a logged-in user; otherwise it starts the login flow and
	 * the list is dropped, so the user must trigger the order again after logging in.
	 */
	private void ShowPackageOrderDiolag(List<MemberPackageInfo> mMemberInfoLs) {
        if (!LoginRegisterUtil.hasLogin()) {
            LoginRegisterUtil.checkLogin(getActivity());
        } else {
            PackageOrderDialog mPackageOrderDialog = new PackageOrderDialog(getActivity(),"4");
            mPackageOrderDialog.create(mMemberInfoLs);
        }
    }

    /**
     * Picks the order dialog type from the prices: 0 when both the whole-book and chapter prices
     * are set, 1 when only the whole-book price is set, 2 otherwise. A chapter price alone
     * therefore still yields 2.
     */
    protected void getChargeType(CartoonInfo bi,CartoonChapterInfo mCartoonChapterInfo,IChoseResult mIChoseResult) {
        if(!TextUtils.isEmpty(bi.getCartoonPrice()) && !TextUtils.isEmpty(mCartoonChapterInfo.getChapterPrice())){
            mIChoseResult.onChoseResult(0);  
        }else if(!TextUtils.isEmpty(bi.getCartoonPrice())){
            mIChoseResult.onChoseResult(1);
        }else{
            mIChoseResult.onChoseResult(2);
        }
    }

    /**
     * Callback for getChargeType; it is invoked on the calling thread before getChargeType
     * returns.
     */
    public interface IChoseResult{
        public void onChoseResult(int type);
    }

    /**
     * type 0 is a first load or refresh and type 1 a page switch; t is only the loader id. Because
     * this is initLoader, asking again for an id whose loader still exists reuses that loader and
     * can deliver its earlier result instead of fetching again.
     */
    private void loadData(final int type, final int t) {
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().initLoader(t, null, new BaseLoaderCallbacks<CartoonInfo>() {
            @Override
            public Loader<LoaderResult<CartoonInfo>> onCreateLoader(int i,
                                                                    Bundle bundle) {
                return new CartoonDetailLoader(getActivity(),pageIndex,contentId);
            }

            @Override
            protected void onLoadSuccess(
                    Loader<LoaderResult<CartoonInfo>> loader, final CartoonInfo cartoonInfo, boolean b) {
                if (null == cartoonInfo) {
                    onLoadFailure(loader, null, b);
                } else {
                    ViewGroup.LayoutParams param = mImageIcon.getLayoutParams();
                    // Fixes the cover at 147 by 192 dp; the params are applied further down, after
                    // the animation has been started on the same view.
                    param.width = dip2px(getActivity(),147);
                    param.height = dip2px(getActivity(), 192);
                    mDetailInfo = cartoonInfo;

                    mMemberLevel = cartoonInfo.getMemberLevel();
                    mMemberStatus = cartoonInfo.getMemberStatus();
                    mMemberPkgId = cartoonInfo.getMemberPkgId();
                    mMemberPkgName = cartoonInfo.getMemberPkgName();
            		// A snapshot of the user's member package, handed to MemberDialogHelper when
            		// an upgrade request fails.
            		mUserPackageInfo = new MemberPackageInfo();
            		mUserPackageInfo.setPackageLevel(mMemberLevel);
            		mUserPackageInfo.setPackageStatus(mMemberStatus);
            		mUserPackageInfo.setPackageId(mMemberPkgId);
            		mUserPackageInfo.setPackageName(mMemberPkgName);

                    isSubscribed = cartoonInfo.getIsSubscribe();
                    cpId = cartoonInfo.getCpId();
                    isSave = cartoonInfo.getIsSave();
                    if("1".equals(isSave)){
                    	 mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected")); 
                    }else if("2".equals(isSave)){
                    	 mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected")); 
                    }
                    
                    // An active member package id (status other than "2") takes over the static
                    // package id; the next loadData, loadUrl or onResume writes the detail's own
                    // packageId back.
                    if (mMemberPkgId!=null&& !TextUtils.isEmpty(mMemberPkgId) && !"2".equals(mMemberStatus)) {
                    	ExtraPackageInfo.packageId = mMemberPkgId;
					}
                    // Logged in, the member block is hidden for a single-purchase title (no
                    // packageId) or a subscribed package and shown otherwise; logged out, it shows
                    // whenever a packageId exists.
                    if (LoginRegisterUtil.hasLogin()) {
                    	 if(TextUtils.isEmpty(packageId)){ //单点
                             mMemberLayout.setVisibility(View.GONE);
                             mMemberLine.setVisibility(View.GONE);
                         }else if("true".equals(isSubscribed)){ //包月
                             mMemberLayout.setVisibility(View.GONE);
                             mMemberLine.setVisibility(View.GONE);
                         }else if(!"true".equals(isSubscribed)){ //包月
                             mMemberLayout.setVisibility(View.VISIBLE);
                             mMemberLine.setVisibility(View.VISIBLE);
                         }
					}else {
						if (TextUtils.isEmpty(packageId)) {
							 mMemberLayout.setVisibility(View.GONE);
		                     mMemberLine.setVisibility(View.GONE);
						}else{
							 mMemberLayout.setVisibility(View.VISIBLE);
		                     mMemberLine.setVisibility(View.VISIBLE);
						}
					}

                    // The first chapter is captured only from page 1, so the read button always
                    // opens chapter one of the first page, even after another page has been
                    // loaded.
                    if(pageIndex==1 && mDetailInfo.getChapertList()!=null && mDetailInfo.getChapertList().size()>0){
                        mFreeTypeFrist = mDetailInfo.getChapertList().get(0).getFreeType();
                        mChapterFirst = mDetailInfo.getChapertList().get(0);
                    }

                    ImageLoader.getInstance().displayImage(cartoonInfo.getCartoonImg(),mImageIcon, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption(), new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0,
                                View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1,
                                FailReason arg2) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                Bitmap bitmap) {
                            // Only the first load or a refresh paints the blurred cover behind the
                            // header; page switches keep the existing background.
                            if(bitmap!=null && type == 0){
                                mLLCartoonBg.setBackgroundDrawable(new BitmapDrawable(UIUtil.fastblur(bitmap)));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });

                    if(type==0 && animData!=null){
                        AnimationOperating.operatingImageView(getActivity(), mImageIcon, animData, CartoonDetailFragment.this);
                    }

                    mImageIcon.setLayoutParams(param);
                    // The chapter count must be a decimal integer string; it feeds both the total
                    // label and initPageSize.
                    totalNum =Integer.parseInt(cartoonInfo.getChapterNumbers());
                    mTvName.setText(cartoonInfo.getCartoonName());
                    mTextViewDesc.setText(cartoonInfo.getCartoonDesc());
                    mTvAuthor.setText(cartoonInfo.getCartoonAuthor()+"　著");
                    mTvType.setText(cartoonInfo.getCartoonType()+"　"+cartoonInfo.getComicsBookClassify());
                    mTotalChapterNums.setText("共"+totalNum+"章");

                    // The price line shows the package name when a packageId exists. Otherwise it
                    // shows the first chapter's price, in cents divided by 100 (for "150": 150 /
                    // 100.0 gives 1.5 per chapter), and failing that the whole-book price computed
                    // the same way.
                    if(!TextUtils.isEmpty(packageId)){
                        mCartoonPrice.setText(cartoonInfo.getDetailPkgName());
                    }else if(!"".equals(cartoonInfo.getChapertList().get(0).getChapterPrice())){
                        mCartoonPrice.setText("每章"+(float)(Integer.parseInt(cartoonInfo.getChapertList().get(0).getChapterPrice())/100.0)+"元");
                    }else if(!"".equals(cartoonInfo.getCartoonPrice())){
                        mCartoonPrice.setText("整本"+(float)(Integer.parseInt(cartoonInfo.getCartoonPrice())/100.0)+"元");
                    }

                    // A new adapter is built for each loaded page; chapter taps are handled by the
                    // click listener each cell gets in MyChapterAdapter.getView.
                    MyChapterAdapter myAdapter = new MyChapterAdapter(cartoonInfo.getChapertList());
                    mCartoonGridview.setAdapter(myAdapter);
                    mCartoonGridview.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view,
                                                int position, long id) {
                            final CartoonChapterInfo destChapter;
                            if(order){
                                destChapter = mDetailInfo.getChapertList().get(position);
                            }else{
                                destChapter = mDetailInfo.getChapertList().get(mDetailInfo.getChapertList().size()-1-position);
                            }
                        }
                    });
                    
                    // The content view replaces the loading view only after the data has been
                    // bound, so the user never sees empty fields.
                    initPageSize();
                    wholeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    wrapper.removeAllViews();
                    wrapper.addView(wholeView);
                    wrapper.setGravity(Gravity.TOP | Gravity.LEFT);
                    dismisProgressDialog();
                }
            }

            @Override
            protected void onLoadFailure(
                    Loader<LoaderResult<CartoonInfo>> loader, Exception e, boolean b) {
                dismisProgressDialog();
                // A redirect exception opens a web screen with the given URL and a title bar. In
                // every failure case the host activity is then finished, including after a failed
                // page switch.
                if(e!=null && e instanceof CartoonDetailLoader.Jump2MiguQuLoadException){
                    CartoonDetailLoader.Jump2MiguQuLoadException urlLoadException = (CartoonDetailLoader.Jump2MiguQuLoadException) e;
                    if (urlLoadException.jumpToMiguQu()) {
                        jumpAspirecnUrl = urlLoadException.getJumpAspirecnUrl();
                        Action action = new Action();
                        pushItem = new DataFieldUtil.Item();
                        pushItem.put("url", jumpAspirecnUrl);
                        pushItem.put("localAction", "{showtitle:1}");
                        action.setType("custom_web_content");
                        action.setData(pushItem);
                        FragmentFactory.startFragment(getActivity(), action,"");
                    }
                }
                getActivity().finish();
            }
        });
    }
    
	/**
	 * Splits the chapter count into ranges of pageSize, rounding up: 120 chapters give pageNum 3
	 * and the labels 001-050, 051-100, 101-120, with the last range ending at the total. A count
	 * of 0 gives no ranges, and the menu texts stay unchanged.
	 */
	private void initPageSize() {
		totalNum =Integer.parseInt(mDetailInfo.getChapterNumbers());
		if (totalNum%pageSize==0) {
			pageNum = totalNum/pageSize;
		}else{
			pageNum = totalNum/pageSize+1;
		}
    	mListPage = new ArrayList<String>();
    	for(int i=0;i<pageNum;i++){
    		int startNum = pageSize*i+1;
    		int endNum =0; 
    		if(pageNum==i+1){
    			endNum = totalNum;
    		}else{
    			endNum = pageSize*(i+1);
    		}
    		OpenUtil.log(TAG, "---->"+startNum+"--->"+endNum+"--->"+pageNum);
    		String start = jointStr(startNum);
    		String end = jointStr(endNum);
    	    mListPage.add(start+"-"+end);
    	}

    	// Up to three ranges go into the fixed menu cells; unused cells become INVISIBLE so the
    	// layout keeps its spacing, and ranges beyond the third are only in the popup.
    	if(mListPage.size()==1){
    		mTextMenuOne.setText(mListPage.get(0));
    		mLayoutMenuTwo.setVisibility(View.INVISIBLE);
    		mLayoutMenuThree.setVisibility(View.INVISIBLE);
    	}else if(mListPage.size()==2){
    		mTextMenuOne.setText(mListPage.get(0));
    		mTextMenuTwo.setText(mListPage.get(1));
    		mLayoutMenuThree.setVisibility(View.INVISIBLE);
    	}else if(mListPage.size()==3){
    		mTextMenuOne.setText(mListPage.get(0));
    		mTextMenuTwo.setText(mListPage.get(1));
    		mTextMenuThree.setText(mListPage.get(2));
    	}else if(mListPage.size()>0){
    		mTextMenuOne.setText(mListPage.get(0));
    		mTextMenuTwo.setText(mListPage.get(1));
    		mTextMenuThree.setText(mListPage.get(2));
    	}

	}
    
	/**
	 * Wires the static controls. The read button and chapter cells share the non-Wi-Fi prompt
	 * rule; the first two range cells load pages 1 and 2; the order toggle reverses the grid; and
	 * the arrows expand or collapse the description.
	 */
	private void setListener() {

        mBtnRead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                // The prompt appears only when the download-tip switch is "1", this fragment has
                // not already been confirmed, and the active network is not Wi-Fi.
                if ("1".equals(getInternaldata) && wifiTip) {
                    TelephonyMgr telephony = new TelephonyMgr();
                    NetworkInfo networkInfo = telephony.getActiveNetworkInfo(getActivity());
                    if (networkInfo != null && networkInfo.getType()!=ConnectivityManager.TYPE_WIFI) {
                        DialogManager.showAlertDialog(getActivity(), ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("network_type_download_tip"), new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),ResourcesUtil.getString("network_type_download_tip_no")}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON1) {
                                    startCartoon();
                                    wifiTip=false;
                                }
                            }
                        }, true, false);
                    }else {
                        startCartoon();
                    }
                }else {
                    //直接读取
                    startCartoon();
                }
           }
        });
		mLayoutMenuOne.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				// pageIndex is written before loadData because the loader's onCreateLoader reads
				// the field; page 1 uses loader id 1.
				pageIndex=1;
				loadData(1, pageIndex);
				setTextColor(0);
			}
		});
		mLayoutMenuTwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				pageIndex=2;
				loadData(1, pageIndex);
				setTextColor(1);
			}
		});
		mTextViewOrder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDetailInfo != null) {
                    // The order toggle does nothing until a detail has loaded. It mirrors the
                    // highlighted position against the chapter list size: with 50 chapters,
                    // position 0 becomes 49. Setting a new adapter redraws every cell in the new
                    // order.
                    order = !order;
                    if (order) {
                        mImageViewUp.setBackgroundResource(ResourcesUtil.getDrawableId("icon_positive_up"));
                        mImageViewDown.setBackgroundResource(ResourcesUtil.getDrawableId("icon_positive_down"));
                    } else {
                        mImageViewUp.setBackgroundResource(ResourcesUtil.getDrawableId("icon_nagative_up"));
                        mImageViewDown.setBackgroundResource(ResourcesUtil.getDrawableId("icon_negative_down"));
                    }
                    mCurrentChapter = mDetailInfo.getChapertList().size()-1-mCurrentChapter;
                    MyChapterAdapter myAdapter = new MyChapterAdapter(mDetailInfo.getChapertList());
                    mCartoonGridview.setAdapter(myAdapter);
                }
            }
        });
		mImageDescMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expanding removes the line limit; collapsing goes back to four lines, the same
				// bound initTextView uses to decide whether the more arrow is needed.
				mTextViewDesc.setMaxLines(Integer.MAX_VALUE);
				mImageDescMore.setVisibility(View.GONE);
				mImageDescLess.setVisibility(View.VISIBLE);
				
			}
		});
		mImageDescLess.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTextViewDesc.setLines(4);
				mImageDescMore.setVisibility(View.VISIBLE);
				mImageDescLess.setVisibility(View.GONE);
			}
		});
		((GenericActivity) getActivity()).getShareButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title-bar share button and the local share button build the same text from
                // the content and package ids and share under the "comic" type.
                String shareText = Share.createShareText(contentId,packageId, "41");
                MyShare myShare = new MyShare(getActivity(), mDetailInfo.getCartoonName(), "", "", shareText, "comic");
                myShare.show(v);
            }
        });
		mLLMoreChapter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Opens the full chapter list in a GenericActivity with the "cartoonChapter"
            	// action, passing the loaded detail and the three ids, and slides it in from the
            	// bottom.
            	Action action = new Action();
            	action.setType("cartoonChapter");
            	Intent intent = new Intent();
            	Bundle bun = new Bundle();
            	bun.putSerializable("detailInfo", mDetailInfo);
                intent.setClass(getActivity(),GenericActivity.class);
                intent.putExtra("EXTRA_ACTION", action);
                intent.putExtra("contentId", contentId);
                intent.putExtra("packageId", packageId);
                intent.putExtra("contentSetId", contentSetId);
                intent.putExtras(bun);
                startActivity(intent);
                getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in_bottom"),
                		ResourcesUtil.getAnim("out_bottom"));
            }
        });
        mShareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String shareText = Share.createShareText(contentId,packageId, "41");
                MyShare myShare = new MyShare(getActivity(), mDetailInfo.getCartoonName(), "", "", shareText, "comic");
                myShare.show(v);
            }
        });
        mBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	getActivity().finish();
            }
        });
        mDownloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the download manager screen in a GenericActivity with its search, share
                // and download buttons turned off.
                Action action = new Action();
                action.setType("DownloadManager");

                Intent intent = new Intent();
                intent.putExtra("EXTRA_TITLE_NAME",ResourcesUtil.getRString("title_download_manager"));
                intent.putExtra("EXTRA_ACTION", action);
                intent.putExtra("EXTRA_ACTION_SEARCH", false);
                intent.putExtra("EXTRA_ACTION_SHARE", false);
                intent.putExtra("EXTRA_ACTION_DOWNLOAD", false);
                intent.setClass(getActivity(), GenericActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
            }
        });
    }

    /**
     * Does nothing until page 1 has loaded at least one chapter. A first chapter with free type
     * "0" loads at once; any other type must first pass OrderHelper.checkAuthentication.
     */
    private void startCartoon() {
        if(mChapterFirst!=null){
            if("0".equals(mFreeTypeFrist)){
            	showProgressDialog();
                loadUrl(mChapterFirst);
            }else{
            	if(OrderHelper.checkAuthentication(getActivity())){
            		showProgressDialog();
                    loadUrl(mChapterFirst);
            	}
            }
            
        }
    }

	/**
	 * Greys all three range labels, then darkens the one at index i; popup positions of 3 or more
	 * leave all three grey because those pages have no fixed cell.
	 */
	private void setTextColor(int i) {
		
		mTextMenuOne.setTextColor(Color.parseColor("#ABABAB"));
		mTextMenuTwo.setTextColor(Color.parseColor("#ABABAB"));
		mTextMenuThree.setTextColor(Color.parseColor("#ABABAB"));
		if (i==0) {
			mTextMenuOne.setTextColor(Color.parseColor("#232323"));
		}else if(i==1){
			mTextMenuTwo.setTextColor(Color.parseColor("#232323"));
		}else if(i==2){
			mTextMenuThree.setTextColor(Color.parseColor("#232323"));
		}
	}

	/**
	 * After layout, an ellipsized last line shows the more arrow, and text of four lines or fewer
	 * hides it. Longer text that is not ellipsized, as after expanding, keeps whatever the arrow
	 * click handlers set.
	 */
	private void initTextView() {
		Layout l = mTextViewDesc.getLayout();
		if (l != null) {
            int lines = l.getLineCount();
            if (lines > 0) {
                if (l.getEllipsisCount(lines - 1) > 0) {
                    mImageDescMore.setVisibility(View.VISIBLE);
                }else if(lines<=4){
                	mImageDescMore.setVisibility(View.GONE);
                }
            }
        }
	}

    /**
     * 加载PopupWindow
     */
    private void initPopupWindow() {

    	// Sizes the popup from the page count: rows = ceil(pageNum / 3), capped at 4, each 40 dp
    	// high, plus 15 dp. For pageNum 7 that is 3 rows, or 135 dp. The width is three times the
    	// first range cell.
    	int width = mLayoutMenuOne.getWidth();
        View menuPop = LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_popwin"), null);
        GridView gview = (GridView) menuPop.findViewById(ResourcesUtil.getId("gridview_book_menu"));
        
        MyGridViewAdapter myAdapter = new MyGridViewAdapter();
        gview.setAdapter(myAdapter);
        
        int rowNum = 0;
        if (pageNum%3 == 0) {
        	 rowNum = pageNum/3;
		}else {
			 rowNum = pageNum/3+1;
		}
        
        if(rowNum>4){
        	rowNum=4;
        }
        
        // itemHeight is set before the popup is shown, so MyGridViewAdapter, which reads it in
        // getView, sizes its cells in pixels.
        itemHeight = dip2px(getActivity(), 40);
        int height = rowNum*itemHeight;

		gview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showProgressDialog();
				// Popup positions are zero-based, so position 0 requests page 1 under loader id 1.
				pageIndex = position+1;
				loadData(1, pageIndex);
				mPopupWindowCategory.dismiss();
				setTextColor(position);
			}
		});
		mPopupWindowCategory = new PopupWindow(menuPop, 3*width,
				dip2px(getActivity(), 15)+height);
		// 控制popupwindow的消失
		mPopupWindowCategory.setTouchable(true);
		mPopupWindowCategory.setFocusable(true);
		mPopupWindowCategory.setOutsideTouchable(true);
		// A non-null background lets touches outside the popup, and the back key, dismiss it.
		mPopupWindowCategory.setBackgroundDrawable(new BitmapDrawable());
		// The x offset is the width difference between the third and first range cells, and the
		// popup drops 3 px below the first cell.
		mPopupWindowCategory.showAsDropDown(mLayoutMenuOne, mLayoutMenuThree.getWidth()-mLayoutMenuOne.getWidth(), 3);
    }
    
    /**
     * Left-pads a range number with zeros to three digits: 7 gives "007", 42 gives "042", and 120
     * or more is used as is.
     */
    private String jointStr(int start){
    	String pageStr = "";
    	if (start<10) {
    		pageStr = "00"+start;
		}else if(start>=10 && start<100){
			pageStr = "0"+start;
		}else if(start>=100){
			pageStr = ""+start;
		}
    	return pageStr;
    }

    /**
     * Caches the views of one chapter cell in the cell's tag, so recycled cells skip the
     * findViewById lookups.
     */
    class ViewHolder {
        public View item;
        public TextView tvSerial;
        private ImageView freeImg;
    }

    /**
     * Shows at most pageSize chapters. With order false, position p maps to index size-1-p, so in
     * a 50-chapter list position 0 shows chapter 50.
     */
    class MyChapterAdapter extends BaseAdapter {
        private List<CartoonChapterInfo> chapterList;

        public MyChapterAdapter(List<CartoonChapterInfo> chapterList) {
            this.chapterList = chapterList;
        }

        @Override
        public int getCount() {
            return pageSize<chapterList.size() ? pageSize : chapterList.size();
        }

        @Override
        public Object getItem(int position) {
            return chapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	LayoutInflater.from(getActivity());
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_grid_item_cartoon"), null);
                holder = new ViewHolder();

                holder.item = convertView.findViewById(ResourcesUtil.getId("item"));
                holder.tvSerial = (TextView) convertView.findViewById(ResourcesUtil.getId("tv_serial"));
                holder.freeImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("iv_free_money"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The free badge is shown only for free type "0", the same value that lets a tap skip
            // the authentication check.
            CartoonChapterInfo chapterInfo = new CartoonChapterInfo();
            if(order){
                chapterInfo = chapterList.get(position);
            }else{
                chapterInfo = chapterList.get(chapterList.size()-1-position);
            }
            String freeType = chapterInfo.getFreeType();
            
            if("0".equals(freeType)){
                holder.freeImg.setVisibility(View.VISIBLE);
            }else{
                holder.freeImg.setVisibility(View.INVISIBLE);
            }
            
            holder.tvSerial.setText(chapterInfo.getChapterName());
            
            final CartoonChapterInfo destChapter = chapterInfo;
            // mCurrentChapter holds a displayed position, so the highlighted cell is the one at
            // that position in the current order.
            if(mCurrentChapter == position){
                holder.item.setBackgroundDrawable(ResourcesUtil.getDrawable("chapter_select_bg"));
                holder.tvSerial.setTextColor(Color.WHITE); 
            }else{
                holder.item.setBackgroundDrawable(ResourcesUtil.getDrawable("chapter_cartoon_bg"));
                holder.tvSerial.setTextColor(ResourcesUtil.getColor("order_goods_charge_type"));
            }
            
            final int temp = position;
            final String freeType1 = freeType;
            holder.item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The highlight moves before the network prompt, so it stays on the tapped
                    // cell even if the user declines to read.
                    mCurrentChapter = position;
                    MyChapterAdapter.this.notifyDataSetChanged();
                    String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                    if ("1".equals(getInternaldata) && wifiTip) {
                        TelephonyMgr telephony = new TelephonyMgr();
                        NetworkInfo networkInfo = telephony.getActiveNetworkInfo(getActivity());
                        if (networkInfo != null && networkInfo.getType()!=ConnectivityManager.TYPE_WIFI) {
                            DialogManager.showAlertDialog(getActivity(), ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("network_type_download_tip"), new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),ResourcesUtil.getString("network_type_download_tip_no")}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON1) {
                                        startItemCartoon(temp,freeType1,destChapter); 
                                        wifiTip=false;
                                    }
                                }
                            }, true, false);
                        }else {
                            startItemCartoon(temp,freeType1,destChapter); 
                        }
                    }else {
                        //直接读取
                        startItemCartoon(temp,freeType1,destChapter); 
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Lists every page range for the popup; each cell is inflated fresh and given the itemHeight
     * set by initPopupWindow.
     */
    class MyGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListPage.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = (View) inflater.inflate(ResourcesUtil.getLayout("item_popwin_menu"),null);
            TextView pageIndex = (TextView) view.findViewById(ResourcesUtil.getId("tv_page_index"));
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
            view.setLayoutParams(params);
            String pageStr = mListPage.get(position);
            pageIndex.setText(pageStr);
            return view;
        }
    }

    /**
     * Converts dp to pixels with round-half-up: at density 2.0, 147 dp gives 294.5, which
     * truncates to 294.
     */
    private int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The reference is kept so dismisProgressDialog can cancel it when a load finishes or fails.
     */
    private void showProgressDialog() {
    	mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
    }

    /**
     * Clears the reference after cancelling, so repeat calls, such as the success and failure
     * paths both running, are harmless.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Same gate as startCartoon, but for a tapped chapter: the chapter is recorded as current only
     * once it is allowed to load.
     */
    private void startItemCartoon(final int temp,final String freeType,final CartoonChapterInfo destChapter){
        if("0".equals(freeType)){
            mCurrentChapter = temp;
            showProgressDialog();
            loadUrl(destChapter);
        }else{
            if(OrderHelper.checkAuthentication(getActivity())){
                mCurrentChapter = temp;
                showProgressDialog();
                loadUrl(destChapter);
            }
        }
    }

	@Override
	public void animEndShowView() {
		

	}

	/**
	 * Clears the static package id so later screens do not inherit it, and saves the history
	 * record before the view is torn down.
	 */
	@Override
	public void onDestroyView() {
        ExtraPackageInfo.packageId = "";
        insertHistory();
		super.onDestroyView();

	}
	/**
	 * Writes a history entry only when a detail has loaded. A logged-out user gets an empty user
	 * id, chapter fields stay blank, the type is "41", and the save time is in epoch milliseconds.
	 */
	private void insertHistory() {
		
	    HistoryInfo info = new HistoryInfo();
	 
	    info.setUserId(LoginRegisterUtil.getMsisdn() == null ? "" : LoginRegisterUtil.getMsisdn());
	    info.setContentId(contentId);
	    if(mDetailInfo!=null){
		 	info.setAuthor(mDetailInfo.getCartoonAuthor());
		 	info.setSummary(mDetailInfo.getCartoonDesc());
		 	info.setBookType(mDetailInfo.getCartoonType()+","+mDetailInfo.getComicsBookClassify());
		    info.setImg(mDetailInfo.getCartoonImg());
		    info.setChapterId("");
		    info.setSerialOrder("");
		    info.setSerialName("");
		    info.setSerialScore("");
		    info.setSerialPrice("");
		    info.setContentSetId(contentSetId==null ? "" : contentSetId);
		    info.setPackageId(packageId==null ? "" : packageId);
		    info.setTitle(mDetailInfo.getCartoonName());
		    info.setType("41");
		    info.setTotalTime("0");
		    info.setPlayTime("0");
		    info.setSaveTime(System.currentTimeMillis()+"");
		    HistoryInfoManager.insertHistory(info);
	    }
	    
	}
	
	@Override
	public void onResume() {
        // Writes the package id back on every resume, since another screen may have cleared or
        // changed the static value, and scrolls the detail back to the top.
        ExtraPackageInfo.packageId = packageId;
		mSccrollView.smoothScrollTo(0, 0);
		super.onResume();
	}
	
	@Override
	public void showImageView() {
		mImageIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the cover into the view the animation moves, so the moving copy matches the cover
	 * shown by loadData.
	 */
	@Override
	public void showTranslateView(AnimData animData,
			ImageView animationImageView) {
		ImageLoader.getInstance().displayImage(mDetailInfo.getCartoonImg(),animationImageView);
		
	}
	
	/**
	 * A login or order change shows the loading view again and reloads with type 0. Id 2 is also
	 * the id of the second page range, so an existing loader under it is destroyed first.
	 */
	@Override
	protected void onRefresh(String type, Bundle args) {
        // loadData reads the pageIndex field in onCreateLoader, so the new loader under id 2
        // fetches whichever page is currently selected.
        if ("loginStateChanged".equals(type)||"orderStateChanged".equals(type)) {
            wrapper.removeAllViews();
            wrapper.setGravity(Gravity.CENTER);
            wrapper.addView(createLoadingView());
            getLoaderManager().destroyLoader(2);
            loadData(0, 2);
            OpenUtil.log("MiguYuLe-CartoonDetailFragment----onRefresh", type);
        }
    }

    /**
     * These types match the ones onRefresh handles.
     */
    @Override
    protected String[] getRefreshTypes() {
        return new String[] { "loginStateChanged", "orderStateChanged" };
    }
    
    /**
     * A level of "-1" keeps the detail's own package id; otherwise a member status of "1" or "0"
     * picks the member package id, and any other status falls back to the detail's id.
     */
    private String CheckPackageId(String level, String status) {
        String packageId = "";
        if ("-1".equals(level)) {
            packageId = this.packageId;
        } else {
            if ("1".equals(status) || "0".equals(status)) {
                packageId = this.mMemberPkgId;
            } else {
                packageId = this.packageId;
            }
        }
        return packageId;
    }
    
	/**
	 * Adds or removes the collection entry through the shared Integer.MAX_VALUE loader id. On
	 * success isSave flips between "1" and "2" along with the icon, so the next tap sends the
	 * opposite request; a null result counts as failure.
	 */
	private void changeCollectionState(final String type,final String ServiceType) {

        getLoaderManager().restartLoader(Integer.MAX_VALUE, null,
                new BaseLoaderCallbacks<String>() {
                    @Override
                    public Loader<LoaderResult<String>> onCreateLoader(int i,
                                                                       Bundle bundle) {
                        return new CollectionRemoveLoader(getActivity(), type,ServiceType,contentId, packageId, "1",contentSetId);
                    }

					@Override
					protected void onLoadFailure(
							Loader<LoaderResult<String>> loader,
							Exception t,
							boolean b) {
						dismisProgressDialog();
                        Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_failure"), Toast.LENGTH_SHORT).show();
					}

					@Override
					protected void onLoadSuccess(
							Loader<LoaderResult<String>> loader,
                            String entity,
							boolean b) {
						 if (null == entity) {
	                            onLoadFailure(loader, null, b);
	                        } else {
	                        	if("1".equals(isSave)){
	                        		mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected")); 
		                        	Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_delete_success"), Toast.LENGTH_SHORT).show();
		                        	isSave = "2";
		                        }else if("2".equals(isSave)){
	                        		mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected")); 
		                        	Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_success"), Toast.LENGTH_SHORT).show();
		                        	isSave = "1";
		                         }
	                        	
	                        }
					}
                });
    }

}
