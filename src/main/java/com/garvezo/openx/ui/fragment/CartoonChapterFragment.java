/*
 * Shows one comic's chapters as two grids, with a toggle between ascending and descending order.
 * One grid lists chapter ranges, one per pageSize chapters, and the other lists the chapters of
 * the selected range. The comic detail from the launching intent drives initPageSize, which builds
 * the range labels. Picking a range, pulling the chapter grid or receiving a CartoonEvent sets
 * pageIndex, and getCartoonData then reloads that page and swaps in a new chapter adapter. Tapping
 * a chapter may first show a mobile-network prompt, then goes through startItemCartoon and
 * loadUrl. Success opens CartoonShowActivity; a UrlLoadException leads to a per-chapter order
 * dialog, a package subscription check or a login prompt. Both adapters read the shared order,
 * pageIndex, mCurrentList and mCurrentChapter fields, so order must be flipped before initPageSize
 * rebuilds the labels.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.bean.CartoonChapterInfo;
import com.garvezo.openx.bean.CartoonInfo;
import com.garvezo.openx.bean.CheckSubscribeInfo;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.eventEntity.CartoonEvent;
import com.garvezo.openx.loader.CartoonDetailLoader;
import com.garvezo.openx.loader.CheckSubscribeLoader;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.loader.UrlDetailLoader;
import com.garvezo.openx.resource.Action;
import cn.emagsoftware.ui.ToastManager;
import com.garvezo.openx.ui.activity.CartoonShowActivity;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.ui.view.PullToRefreshBase;
import com.garvezo.openx.ui.view.PullToRefreshGridView;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.Share;
import com.garvezo.openx.util.SingleOrderDialog;
import com.garvezo.openx.util.TelephonyMgr;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画章节显示界面
 */
public class CartoonChapterFragment extends BaseFragment {
    /**
     * Log tag used by initPageSize when it traces each range boundary.
     */
    private static final String TAG = "MiguYuLe-CartoonChapterFragment";
    private View wholeView;
    private GridView mCartoonChapterGridview;
    private GridView mCartoonGridview;
    private PullToRefreshGridView pullGridView;
    private TextView mCartoonName;
    private ImageView backButton;
    private Button mBtnDownload;
    private Button mBtnShare;
    private ImageView mImageViewUp;
    private ImageView mImageViewDown;
    private ImageView mImageMore;
    private MyGridViewAdapter adapter;
    private Dialog mProgressDialog = null;
    /**
     * Replaced in onCreateView by the intent extra "contentId", which is null when the extra is
     * absent.
     */
    private String contentId = "16";
    private CartoonInfo mDetailInfo;
    private String cpId;
    private String mFreeTypeFrist;
    private CartoonChapterInfo mChapterFirst;
    /**
     * Index of the highlighted range in display order: in descending order index 0 is the last
     * range, so the value is mirrored whenever order flips.
     */
    private int mCurrentList = 0;

    /**
     * Display position of the highlighted chapter in the chapter grid, not an index into the
     * chapter list; it is mirrored the same way when order flips.
     */
    private int mCurrentChapter = 0;
    /**
     * Tracks which of the two fixed heights, 115 or 220, the range grid currently has.
     */
    private boolean isNeedExtend = false;
    private int pageIndex = 1;														// 当前是第几页
    /**
     * Derived by initPageSize as the ceiling of totalNum / pageSize; the default is overwritten
     * before any adapter reads it.
     */
    private int pageNum = 23; 														// 总页数
    /**
     * Chapters per range; it also caps how many chapters MyChapterAdapter shows.
     */
    private int pageSize = 50;														// 得到分页大小
    private int totalNum;
    /**
     * One label per range, stored in ascending range order; only the text direction changes with
     * order, e.g. "001-050" versus "050-001".
     */
    private List<String> mListPage;
    /**
     * True means ascending display. Both adapters and every page-index calculation branch on it.
     */
    private boolean order = true;
    private String  tid;
    private String 	transId;
    /**
     * Cleared after the user accepts the mobile-network prompt once, so the prompt is not shown
     * again while this fragment lives.
     */
    private boolean wifiTip = true;
    /**
     * Previous transaction list, passed to needDianboOrder and then replaced with the list carried
     * by the exception.
     */
    private List<TransInfo> mTransInfoList;
    /**
     * Filled from transaction entries whose subType is "0"; bookPrice below is filled from entries
     * whose subType is "1".
     */
    private String chapterPrice = "";
    private String bookPrice = "";

    private TextView mTextViewOrder;

    private List<MemberPackageInfo> mMemberInfoLs;

    private String packageId;
    /**
     * Filled with packageId and contentSetId just before the subscription check starts.
     */
    private DataFieldUtil.Item mItem;
    private String contentSetId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the root of the cartoon_total_chapter layout to be a LinearLayout.
        wholeView = (LinearLayout) inflater.inflate(ResourcesUtil.getLayout("cartoon_total_chapter"), null);
        ((GenericActivity) getActivity()).showTitleBar(false);
        wholeView.findViewById(ResourcesUtil.getId("chapter_topbar")).setBackgroundDrawable(ResourcesUtil.getDrawable("ll_total_chapter_bg"));
        backButton = (ImageView) wholeView.findViewById(ResourcesUtil.getId("genericBtnBack"));
        // Required extra: it is dereferenced two lines below and inside initPageSize, so a launch
        // without "detailInfo" throws here.
        mDetailInfo = (CartoonInfo) getActivity().getIntent().getSerializableExtra("detailInfo");
        mCartoonName = (TextView) wholeView.findViewById(ResourcesUtil.getId("genericTvTitle"));
        mCartoonName.setVisibility(android.view.View.VISIBLE);
        mCartoonName.setText(mDetailInfo.getCartoonName());
        // Tapping the title closes the screen with the same exit animation as the back button and
        // the back key.
        mCartoonName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
                getActivity().overridePendingTransition(ResourcesUtil.getAnim("out_bottom"),
                        ResourcesUtil.getAnim("push_out_bottom"));
            }
        });

        contentId = getActivity().getIntent().getStringExtra("contentId");
        packageId = getActivity().getIntent().getStringExtra("packageId");
        contentSetId = getActivity().getIntent().getStringExtra("contentSetId");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
                getActivity().overridePendingTransition(ResourcesUtil.getAnim("out_bottom"),
                        ResourcesUtil.getAnim("push_out_bottom"));
            }
        });

        mBtnShare = (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnShare"));
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Builds the share message from the content and package ids, then hands it to
                // MyShare anchored on the tapped button.
                String sms = Share.createShareText(contentId, packageId, "41");
                MyShare myShare = new MyShare(getActivity(), mDetailInfo.getCartoonName(),"","", sms,
                        "comic");
                myShare.show(arg0);
            }
        });


        mBtnDownload =  (Button) wholeView.findViewById(ResourcesUtil.getId("genericBtnDownManager"));
        mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the download manager through GenericActivity, described by an Action of
                // type "DownloadManager" with search, share and download actions turned off.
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
        });
        mImageViewUp = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_cartoon_chapter_order_up"));
        mImageViewUp.setBackgroundResource(ResourcesUtil.getDrawableId("iv_book_order_up"));
        mImageViewDown = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_cartoon_chapter_order_down"));
        mImageViewDown.setBackgroundResource(ResourcesUtil.getDrawableId("iv_book_order_down_select"));
        // Must run after mDetailInfo is set and before the range adapter is attached, because that
        // adapter's getCount and getView read pageNum and mListPage.
        initPageSize();

        mImageMore = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_more_chapter_list"));
        mImageMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Toggles the range grid between 220 and 115 pixels so that more range labels
                // become visible.
                if (!isNeedExtend) {
                    isNeedExtend = true;
                    RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) mCartoonChapterGridview.getLayoutParams();
                    Params.height = 220;
                    mCartoonChapterGridview.setLayoutParams(Params);
                }
                else {
                    isNeedExtend = false;
                    RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) mCartoonChapterGridview.getLayoutParams();
                    Params.height = 115;
                    mCartoonChapterGridview.setLayoutParams(Params);
                }
            }
        });

        // Created before the pull listener and the range grid, because both refer to this single
        // adapter instance.
        adapter = new MyGridViewAdapter();
        /* 章节序号列表 */
        pullGridView = (PullToRefreshGridView) wholeView.findViewById(ResourcesUtil.getId("gv_chapter_single_unit"));
        mCartoonGridview = pullGridView.getRefreshableView();
        pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pulling moves to the next or previous range, and descending order swaps which
                // mode advances so the motion follows the display. pageIndex is clamped to
                // 1..mListPage.size(). Example: descending with 5 ranges and pageIndex 2, mode 1
                // gives pageIndex 3 and mCurrentList 5 - 3 = 2.
                if (order) {
                    if (pullGridView.getRealMode() == 2) {
                        pageIndex = pageIndex == mListPage.size() ? pageIndex : pageIndex + 1;
                        getCartoonData(pageIndex);
                    } else if (pullGridView.getRealMode() == 1) {
                        pageIndex = pageIndex == 1 ? pageIndex : pageIndex - 1;
                        getCartoonData(pageIndex);
                    }
                    mCurrentList = pageIndex-1;
                }
                else {
                    if (pullGridView.getRealMode() == 1) {
                        pageIndex = pageIndex == mListPage.size() ? pageIndex : pageIndex + 1;
                        getCartoonData(pageIndex);
                    } else if (pullGridView.getRealMode() == 2) {
                        pageIndex = pageIndex == 1 ? pageIndex : pageIndex - 1;
                        getCartoonData(pageIndex);
                    }
                    mCurrentList = mListPage.size()-pageIndex;
                }
                // Redraws the range grid so the new mCurrentList is highlighted at once; the
                // chapter grid updates later, when the load completes.
                adapter.notifyDataSetChanged();
            }
        });


        mTextViewOrder = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_chapter_reverse_order"));
        mTextViewOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Ignored while no detail is present, since the mirroring below needs the range
                // count and the chapter count.
                if (mDetailInfo != null) {
                    order = !order;
                    if (order) {
                        mImageViewUp.setBackgroundResource(ResourcesUtil.getDrawableId("iv_book_order_up"));
                        mImageViewDown.setBackgroundResource(ResourcesUtil.getDrawableId("iv_book_order_down_select"));
                    } else {
                        mImageViewUp.setBackgroundResource(ResourcesUtil.getDrawableId("iv_book_order_up_select"));
                        mImageViewDown.setBackgroundResource(ResourcesUtil.getDrawableId("iv_book_order_down"));
                    }
                    // Rebuilds the labels in the new direction before mirroring. Example with 3
                    // ranges: mCurrentList 0 becomes 2, so the same range stays highlighted.
                    initPageSize();
                    mCurrentList = (mListPage.size()-1)-mCurrentList;
                    // Mirrors over the full chapter list size, which matches the display positions
                    // only when the list holds no more than pageSize chapters.
                    mCurrentChapter = (mDetailInfo.getChapertList().size()-1)-mCurrentChapter;
                    // A fresh adapter for each grid forces both to redraw in the new order.
                    mCartoonGridview.setAdapter(new MyChapterAdapter(mDetailInfo.getChapertList()));
                    mCartoonChapterGridview.setAdapter(adapter);
                }
            }
        });

        /* 总章节列表 */
        mCartoonChapterGridview = (GridView) wholeView.findViewById(ResourcesUtil.getId("gv_chapter_total"));
        // Range grid item clicks map the display position back to a one-based page number and load
        // that page.
        mCartoonChapterGridview.setAdapter(adapter);
        mCartoonChapterGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The progress dialog is dismissed by getCartoonData's success or failure
                // callback.
                showProgressDialog();
                if (order) {
                    pageIndex = arg2 + 1;
                }
                else {
                    // Descending mapping. Example with 3 ranges: position 0 gives pageIndex 3,
                    // position 2 gives pageIndex 1.
                    pageIndex = mListPage.size()-arg2;
                }
                adapter.setSelection(arg2);
                adapter.notifyDataSetChanged();
                getCartoonData(pageIndex);
            }
        });
        // The initial chapter grid uses the chapter list from the intent's detail, with no load
        // needed.
        mCartoonGridview.setAdapter(new MyChapterAdapter(mDetailInfo.getChapertList()));
        // Registers for CartoonEvent delivery to onEventMainThread; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        return wholeView;
    }

    private void initPageSize() {
        /* 根据总章节数计算分页 */
        totalNum = Integer.parseInt(mDetailInfo.getChapterNumbers());
        // Ceiling division: 100 chapters give 2 ranges, 123 give 3, and 0 gives 0 ranges with an
        // empty label list.
        if (totalNum % pageSize == 0) {
            pageNum = totalNum / pageSize;
        } else {
            pageNum = (totalNum / pageSize) + 1;
        }
        mListPage = new ArrayList<String>();
        for (int i = 0; i < pageNum; i++) {
            int pageStart = i * pageSize + 1;
            // Only the last range is cut short at totalNum. Example for 123: "001-050", "051-100",
            // "101-123".
            int pageEnd = pageNum == (i + 1) ? totalNum : (i + 1) * pageSize;
            OpenUtil.log(TAG, "---->"+pageStart+"--->"+pageEnd +"--->"+pageNum);
            String pageStartStr = jointStr(pageStart);
            String pageEndStr = jointStr(pageEnd);
            // Descending order stores reversed text such as "050-001" but keeps the list order;
            // MyGridViewAdapter reverses the positions itself.
            if (order) {
                mListPage.add(pageStartStr + "-" + pageEndStr);
            }
            else {
                mListPage.add(pageEndStr + "-" + pageStartStr);
            }
        }
    }

    /**
     * Chapter grid adapter over one loaded page. In descending order, position 0 shows the last
     * chapter of the list.
     */
    class MyChapterAdapter extends BaseAdapter {
        private List<CartoonChapterInfo> chapterList;
        /**
         * Sets the outer fragment's highlight field, which every adapter instance reads.
         */
        public void setLocation(int location) {
            mCurrentChapter = location;
        }
        public MyChapterAdapter(List<CartoonChapterInfo> conversions) {
            this.chapterList = conversions;
        }

        @Override
        public int getCount() {
            // Shows at most pageSize chapters even when the list passed in is longer.
            return (pageSize < chapterList.size()) ? pageSize : chapterList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return chapterList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder holder;
            // Inflates and caches the child views only when no recycled view is offered; a
            // recycled view reuses its holder through the tag.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(
                        ResourcesUtil.getLayout("layout_grid_item_cartoon"), null);
                holder = new ViewHolder();
                holder.item = view.findViewById(ResourcesUtil.getId("item"));
                holder.tvSerial = (TextView) view.findViewById(ResourcesUtil.getId("tv_serial"));
                holder.freeImg = (ImageView) view.findViewById(ResourcesUtil.getId("iv_free_money"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            CartoonChapterInfo chapter = new CartoonChapterInfo();
            if (order) {
                chapter = chapterList.get(position);
            }
            else {
                // Reverse lookup. Example with 50 chapters: position 0 reads index 49.
                chapter = chapterList.get(chapterList.size()-1-position);
            }
            final String freeType = chapter.getFreeType();
            holder.tvSerial.setText(chapter.getChapterName());
            // A freeType of "0" shows the free marker; startItemCartoon also skips the
            // authentication check for these chapters.
            if ("0".equals(freeType)) {
                holder.freeImg.setVisibility(View.VISIBLE);
            } else {
                holder.freeImg.setVisibility(View.INVISIBLE);
            }

            // Compares display positions, so the highlight stays on the same cell when this
            // adapter is rebuilt on the same page.
            if (mCurrentChapter == position) {
                holder.item.setBackgroundDrawable(ResourcesUtil.getDrawable("chapter_select_bg"));
                holder.tvSerial.setTextColor(Color.WHITE);
            } else {
                holder.item.setBackgroundDrawable(ResourcesUtil.getDrawable("chapter_cartoon_bg"));
                holder.tvSerial.setTextColor(ResourcesUtil.getColor("order_goods_charge_type"));
            }

			 /* 点击进入观看图片 */
            final int temp = position;
            final CartoonChapterInfo destChapter = chapter;
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The highlight moves on every tap, even when the network prompt is later
                    // declined or authentication fails.
                    mCurrentChapter = position;
                    notifyDataSetChanged();
                    // The prompt appears only when this stored switch is "1" and has not been
                    // accepted yet. A null network info or a Wi-Fi connection opens the chapter
                    // directly.
                    String getInternaldata = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                    if ("1".equals(getInternaldata) && wifiTip) {
                        TelephonyMgr mgr = new TelephonyMgr();
                        NetworkInfo info = TelephonyMgr.getActiveNetworkInfo(getActivity());
                        if (info == null || info.getType() == ConnectivityManager.TYPE_WIFI) {
                            startItemCartoon(temp, freeType,destChapter);
                        } else {
                            DialogManager.showAlertDialog(getActivity(),
                                    ResourcesUtil.getString("generic_dialog_title_tips"),
                                    ResourcesUtil.getString("network_type_download_tip"),
                                    new int[] {ResourcesUtil.getString("network_type_download_tip_yes"),
                                            ResourcesUtil.getString("network_type_download_tip_no") },
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Accepting once clears wifiTip, so later taps
                                            // skip the prompt.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                startItemCartoon(temp, freeType,destChapter);
                                                wifiTip = false;
                                            }
                                        }
                                    }, true, false);
                        }
                    } else {
                        startItemCartoon(temp, freeType,destChapter);
                    }
                }

            });

            return view;

        }

    }

    /**
     * Loads the chapter only if it is free or authentication passes. Otherwise it returns with no
     * dialog and no load, and the tap's highlight stays.
     */
    private void startItemCartoon(int temp, final String freeType,CartoonChapterInfo destChapter) {
        if("0".equals(freeType)|| OrderHelper.checkAuthentication(getActivity())){
            mCurrentChapter = temp;
            showProgressDialog();
            loadUrl(destChapter);
        }
    }

    /**
     * Uses restartLoader with id 0, so every tap discards the previous result and requests the
     * chapter's URLs again.
     */
    public void loadUrl(final CartoonChapterInfo chapterInfo) {
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<UrlDetailInfo>() {
            @Override
            public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(int arg0, Bundle arg1) {
                return new UrlDetailLoader(getActivity(), contentId,"41",chapterInfo.getChapterId(),contentSetId);
            }
            @Override
            protected void onLoadSuccess(Loader<LoaderResult<UrlDetailInfo>> loader, UrlDetailInfo data, boolean arg1) {
                // A null result is handled as a failure with no exception, which ends at the
                // generic failure toast.
                if (data == null) {
                    onLoadFailure(loader, null, arg1);
                    return;
                }
                ArrayList<String> list = data.getListUrl();
                // Only the first URL is passed on, as "path"; an empty list opens nothing and just
                // closes the progress dialog.
                if (list.size() > 0) {
                    Intent intent_skip = new Intent(getActivity(), CartoonShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", list.get(0));
                    bundle.putString("contentId", contentId);
                    bundle.putString("packageId", packageId);
                    bundle.putSerializable("cartoonDetail", mDetailInfo);
                    // chapterIndex is the display position held in mCurrentChapter, so in
                    // descending order it counts from the end of the page.
                    bundle.putString("chapterIndex", "" + mCurrentChapter);
                    bundle.putString("pageIndex", "" + pageIndex);
                    bundle.putString("pageNum", "" + pageNum);
                    bundle.putString("pageNum", "" + pageNum);
                    // Passes the day URL only when the returned count parses to a value above
                    // zero; a non-numeric value throws NumberFormatException.
                    if(!TextUtils.isEmpty(data.getDrowChange())){
                        int change = Integer.parseInt(data.getDrowChange());
                        if(change>0){
                            bundle.putString("miguDayUrl", data.getDayUrl());
                        }
                    }
                    bundle.putString("contentSetId", contentSetId);
                    intent_skip.putExtra("cartoonBundle", bundle);
                    startActivity(intent_skip);
                }

                dismisProgressDialog();
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<UrlDetailInfo>> arg0, Exception arg1, boolean arg2) {
                // The dialog is closed first, because every branch below either opens another
                // dialog or shows a toast.
                dismisProgressDialog();
                if(arg1!=null&&arg1 instanceof UrlDetailLoader.UrlLoadException){

                    UrlDetailLoader.UrlLoadException exception = (UrlDetailLoader.UrlLoadException) arg1;
                    // The previous transaction list is passed in before this branch replaces it
                    // with the list carried by the exception.
                    if(exception.needDianboOrder(mTransInfoList)){
                        mTransInfoList = exception.getTransInfoLists();
                        // Only lists of size 1 or 2 are read; other sizes keep the earlier values.
                        // Each entry's subType decides which price it fills. Example: entries with
                        // subType "0" then "1" set both prices, and transId ends as the second
                        // entry's id.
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
                        tid = exception.getTid();
                        // getChargeType calls back at once, so the order dialog is built before
                        // this handler returns.
                        getChargeType(mDetailInfo, chapterInfo,new CartoonDetailFragment.IChoseResult() {
                            @Override
                            public void onChoseResult(int mChargeType) {

                                // After a successful order, the reader opens with the first
                                // returned path and the same bundle keys as the direct path,
                                // except miguDayUrl.
                                SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(getActivity(),mTransInfoList,tid,mDetailInfo.getCpId());
                                mSingleOrderDialog.create(getActivity(), mChargeType,
                                        "41", contentId, chapterInfo.getChapterId(),
                                        chapterInfo.getChapterPrice(), chapterInfo.getChapterName(), mDetailInfo.getCartoonPrice(), mDetailInfo.getCartoonName(), "" ,
                                        new SingleOrderDialog.SingleBookCallback() {
                                            @Override
                                            public void onSingleBookResult(String[] result) {
                                                if (result.length > 0) {
                                                    Intent intent_skip = new Intent(getActivity(), CartoonShowActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("path", result[0]);
                                                    bundle.putString("contentId", contentId);
                                                    bundle.putString("packageId", packageId);
                                                    bundle.putSerializable("cartoonDetail", mDetailInfo);
                                                    bundle.putString("chapterIndex", "" + mCurrentChapter );
                                                    bundle.putString("pageIndex", "" + pageIndex);
                                                    bundle.putString("pageNum", "" + pageNum);
                                                    bundle.putString("contentSetId", contentSetId);
                                                    intent_skip.putExtra("cartoonBundle", bundle);
                                                    startActivity(intent_skip);
                                                }
                                            }
                                        });
                            }
                        });
                        // Each handled case returns early so that the generic failure toast is not
                        // shown as well.
                        return;
                    }
                    else if(exception.needPackageOrder()){
                        // Package orders first query subscription state; ShowPackageOrderDiolag
                        // then shows the package choices.
                        mItem = new DataFieldUtil.Item();
                        mItem.put("packageId", packageId);
                        mItem.put("contentSetId", contentSetId);
                        loadCheckSubscribe();
                        return;
                    }else if(exception.needLogin()){
                        LoginRegisterUtil.checkLogin(getActivity());
                        return;
                    }
                }
                // Reached for null data, for any other exception type, and for a UrlLoadException
                // that matches none of the three cases.
                ToastManager.showShort(getActivity(), ResourcesUtil.getRString("toast_message_fail"));
            }
        });
    }

    private void showProgressDialog(){
        // The reference is kept so that dismisProgressDialog can cancel it from any loader
        // callback.
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
    }

    /**
     * Passes 0 when both the comic price and the chapter price are non-empty, 1 when only the
     * comic price is, and 2 otherwise, including when only the chapter price is present.
     */
    protected void getChargeType(CartoonInfo mCartoonInfo ,CartoonChapterInfo chapterInfo,CartoonDetailFragment.IChoseResult mIChoseResult) {
        if(!TextUtils.isEmpty(mCartoonInfo.getCartoonPrice())&&!TextUtils.isEmpty(chapterInfo.getChapterPrice())){
            //两个item
            mIChoseResult.onChoseResult(0);
        }else if(!TextUtils.isEmpty(mCartoonInfo.getCartoonPrice())){
            mIChoseResult.onChoseResult(1);
        }else{
            mIChoseResult.onChoseResult(2);
        }
    }



    /**
     * The null check and reset make repeated calls harmless, since several callbacks may each
     * dismiss the dialog.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Caches the cell root, title and free marker for one recycled chapter cell.
     */
    class ViewHolder {
        public View item;
        public TextView tvSerial;
        private ImageView freeImg;
    }

    /**组装字符串*/
    private String jointStr(int page){
        String pageStr = "";
        if(page < 10){
            pageStr = "00" + page;
        }else if(page < 100){
            pageStr = "0" + page;
        }else{
            pageStr = page + "";
        }
        return pageStr;
    }

    /**
     * Range grid adapter: one cell per range, highlighted at mCurrentList. getItem returns null,
     * so cells must be read through positions only.
     */
    class MyGridViewAdapter extends BaseAdapter {

        public void setSelection(int location) {
            mCurrentList = location;
        }

        @Override
        public int getCount() {
            return pageNum;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // A new cell is inflated on every call; convert views are not reused.
            View convertView = inflater.inflate(ResourcesUtil.getLayout("item_popwin_menu"), null);
            TextView pageIndex = (TextView) convertView.findViewById(ResourcesUtil.getId("tv_page_index"));
            if (position == mCurrentList) {
                // Highlight colour for the selected range; every other range is drawn gray.
                pageIndex.setTextColor(Color.rgb(0x17, 0x95, 0xf5));
            } else {
                pageIndex.setTextColor(Color.GRAY);
            }
            String pageStr;
            if (order) {
                pageStr = mListPage.get(position);
            }
            else {
                // Descending display: position 0 shows the last stored label, for example
                // "123-101" for 123 chapters.
                pageStr = mListPage.get(mListPage.size()-1-position);
            }
            pageIndex.setText(pageStr);
            return convertView;
        }

    }

    /**
     * Uses the page number as the loader id with initLoader. A loader that already exists under
     * that id is reused and its earlier result is redelivered rather than reloaded. Page ids start
     * at 1, so they stay apart from loadUrl's id 0.
     */
    private void getCartoonData(int index) {
        getLoaderManager().initLoader(index, null, new BaseLoaderCallbacks<CartoonInfo>() {
            @Override
            public Loader<LoaderResult<CartoonInfo>> onCreateLoader(int arg0, Bundle bundle) {
                // Publishes this fragment's package id in a static field before the loader is
                // built.
                ExtraPackageInfo.packageId = packageId;
                // Reads the pageIndex field rather than the index argument; every caller assigns
                // pageIndex before calling.
                return new CartoonDetailLoader(getActivity(), pageIndex, contentId);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<CartoonInfo>> arg0, Exception arg1, boolean arg2) {
                // Stops the pull indicator and the progress dialog, which may have been started by
                // either a pull or a range tap.
                pullGridView.onRefreshComplete();
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<CartoonInfo>> loader, final CartoonInfo data, boolean arg2) {
                if (data == null) {
                    onLoadFailure(loader, null, arg2);
                    return;
                }
                // From here on mDetailInfo holds the loaded page, so chapter lookups and mirroring
                // use that page's list.
                mDetailInfo = data;
                totalNum = Integer.parseInt(data.getChapterNumbers());
                final MyChapterAdapter chapterAdapter = new MyChapterAdapter(data.getChapertList());
                mCartoonGridview.setAdapter(chapterAdapter);
                mCartoonGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        CartoonChapterInfo info;
                        if (order) {
                            info = mDetailInfo.getChapertList().get(arg2);
                        }
                        else {
                            info = mDetailInfo.getChapertList().get((mDetailInfo.getChapertList().size()-1-arg2));
                        }
                    }
                });
                // Rebuilds the range labels from the freshly returned chapter total.
                initPageSize();
                pullGridView.onRefreshComplete();
                dismisProgressDialog();
            }
        });
    }

    /**
     * Same page load under fixed loader id 20. On page 1 it also keeps cpId and the first chapter
     * with its freeType, and a page-1 failure with an exception shows its message and closes the
     * activity.
     */
    private void loadData(int index,final int t) {
        getLoaderManager().initLoader(20, null, new BaseLoaderCallbacks<CartoonInfo>() {
            @Override
            public Loader<LoaderResult<CartoonInfo>> onCreateLoader(int arg0, Bundle bundle) {
                return new CartoonDetailLoader(getActivity(), pageIndex, contentId);
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<CartoonInfo>> loader, final CartoonInfo data, boolean arg2) {
                if (data == null) {
                    onLoadFailure(loader, null, arg2);
                    return;
                }
                mDetailInfo = data;
                cpId = data.getCpId();
                // The first chapter is recorded only for page 1 and only when the list is
                // non-empty.
                if (pageIndex == 1 && data.getChapertList() != null && data.getChapertList().size() > 0) {
                    mFreeTypeFrist = data.getChapertList().get(0).getFreeType();
                    mChapterFirst = data.getChapertList().get(0);
                }
                totalNum = Integer.parseInt(data.getChapterNumbers());
                mCartoonGridview.setAdapter(new MyChapterAdapter(data.getChapertList()));
                mCartoonGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        CartoonChapterInfo info;
                        if (order) {
                            info = mDetailInfo.getChapertList().get(arg2);
                        }
                        else {
                            info = mDetailInfo.getChapertList().get((mDetailInfo.getChapertList().size()-1-arg2));
                        }
                    }
                });
                initPageSize();
                dismisProgressDialog();
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<CartoonInfo>> loader, Exception e, boolean arg2) {
                dismisProgressDialog();
                // Failures on later pages, or failures with no exception, only close the progress
                // dialog.
                if (pageIndex == 1 && e != null) {
                    DialogManager.showAlertDialog(getActivity(), "提示", e.getMessage(), new String[] { "确定" }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }, false, false);
                }
            }
        });
    }

    // 完成返回键功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity with the same exit animation as the top-bar buttons, then still
        // passes the key on to the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            getActivity().finish();
            getActivity().overridePendingTransition(ResourcesUtil.getAnim("out_bottom"),
                    ResourcesUtil.getAnim("push_out_bottom"));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared static package id when this view goes away; onResume sets it again.
        ExtraPackageInfo.packageId = "";
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the shared static to this fragment's package id every time it resumes.
        ExtraPackageInfo.packageId = packageId;
    }

    public void onEventMainThread(CartoonEvent event) {
        // The event message must be a decimal page number; anything else throws
        // NumberFormatException on the main thread.
        pageIndex = Integer.parseInt(event.getMsg());
        getCartoonData(pageIndex);
        // Mirrors the page into a range position using the current label count. Example:
        // descending with 4 ranges and page 1 gives mCurrentList 3.
        if (order) {
            mCurrentList = pageIndex-1;
        }
        else {
            mCurrentList = mListPage.size()-pageIndex;
        }
        adapter.setSelection(mCurrentList);
        adapter.notifyDataSetChanged();
    }

    private void loadCheckSubscribe() {
        ExtraPackageInfo.packageId = packageId;
        // Integer.MAX_VALUE with restartLoader keeps this loader apart from the page ids and
        // forces a fresh check each time.
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null, new BaseLoaderCallbacks<CheckSubscribeInfo>() {
            @Override
            public Loader<LoaderResult<CheckSubscribeInfo>> onCreateLoader(int arg0, Bundle arg) {
                return new CheckSubscribeLoader(getActivity());
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<CheckSubscribeInfo>> loader,
                                         CheckSubscribeInfo data, boolean arg2) {
                if (data == null) {
                    onLoadFailure(loader, null, arg2);
                    return;
                }
                mMemberInfoLs = data.getMemberPackageInfoList();
                ShowPackageOrderDiolag(mMemberInfoLs);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<CheckSubscribeInfo>> arg0, Exception exception, boolean arg2) {
                // Only DataloaderException shows a message; null data and other exceptions fail
                // silently.
                if(exception!=null&&exception instanceof DataloaderException){
                    Toast.makeText(getActivity(), ResourcesUtil.getString("package_state_undefind"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void ShowPackageOrderDiolag(List<MemberPackageInfo> list){
        // Requires a login before showing packages; otherwise only the login check runs.
        if(!LoginRegisterUtil.hasLogin()){
            LoginRegisterUtil.checkLogin(getActivity());
            return ;
        }
        PackageOrderDialog mPackageOrderDialog = new PackageOrderDialog(getActivity(),"4");
        mPackageOrderDialog.create(list);
    }
}
