/*
 * Shows one chapter of a book in a paged reader and moves to the previous or next chapter when the
 * reader asks. Chapters come from mList, a single catalogue page. When the reader runs off either
 * end of that list, loadData fetches the neighbouring catalogue page, then loadUrl fetches the
 * chapter's text and autoLoadChapter hands it to a new ReaderController. If the text cannot be
 * loaded because the chapter must be bought, an order dialog is shown; a package-type failure
 * loads package info and offers a package order instead. The chapter and page indexes are shared
 * mutable state that DoRefresh and the loader callbacks change in a fixed order and roll back on
 * failure.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.norronex.reader.ILoadingCallback;
import com.norronex.reader.ReaderController;
import com.norronex.reader.view.JazzyViewPager;
import com.garvezo.openx.bean.BookChapterInfo;
import com.garvezo.openx.bean.CheckSubscribeInfo;
import com.garvezo.openx.bean.ReadDetailInfo;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.eventEntity.LoadChapter;
import com.garvezo.openx.loader.CheckSubscribeLoader;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.loader.ReadDetailLoader;
import com.garvezo.openx.loader.UrlDetailLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.view.MiguDayDialog;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.SingleOrderDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadContentFragment extends BaseFragment {

    private ReaderController readerController = null;
    private Dialog mProgressDialog = null;
    private String mContentId = "";
    private ReadDetailInfo mDetailInfo = null;
    private BookChapterInfo mCurrentInfo = null;

    /**
     * Chapters of catalogue page mCurrentPageIndex; the chapter indexes below all point into this
     * list.
     */
    private List<BookChapterInfo> mList = null;
    private int mCurrentPageIndex = 1; // 当前页码
    private int mCurrentChapterIndex = 0; // 当前章节
    /**
     * Normally one below and one above mCurrentChapterIndex; after a catalogue switch they can be
     * -1 or mList.size().
     */
    private int mPreChapterIndex = 0;
    private int mNextChapterIndex = 0;
    // List, indexes and page in use before a catalogue page switch, put back if its chapter fails.
    private List<BookChapterInfo> mOldList = null;
    private int mOldChapterIndex = 0;
    private int mOldPreChapterIndex = 0;
    private int mOldNextChapterIndex = 0;
    private int mOldPageIndex = 1;
    private String mCurrentChapterId = ""; // 首次进入阅读界面的章节ID
    /**
     * Number of catalogue pages; DoRefresh treats mCurrentPageIndex equal to this as the last
     * page.
     */
    private int mPageNum = 1; // page_Num总页数
    private String packageId;
    private String contentSetId;
    private String cpId;
    private String chapterPrice="";
    private String bookPrice="";
    private String tid;
    private String transId;
    private String miguDayUrl ="";
    private DataFieldUtil.Item mItem;
    /**
     * Purchase options from the latest order-required failure; the previous value is passed to
     * needDianboOrder before it is replaced.
     */
    private List<TransInfo> mTransInfoList;
    private List<MemberPackageInfo> mMemberInfoLs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                ResourcesUtil.getLayout("layout_read_content"), null);
        // Reading is full screen: FLAG_FULLSCREEN is added and FLAG_FORCE_NOT_FULLSCREEN is
        // cleared so it cannot override that.
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        view.requestLayout();
        Action action = (Action) getSerializable();
        mList = new ArrayList<BookChapterInfo>();
        String title = action.getArg3();
        // The action data must carry currentPageIndex, pageNum and currentChapterId; the first two
        // go through Integer.parseInt and the third is dereferenced below, so a missing key
        // throws.
        Map<String, String> info = (HashMap<String, String>) action.getData();
        mContentId = info.get("contentId");
        packageId= info.get("packageId");
        contentSetId= info.get("contentSetId");
        mCurrentPageIndex = Integer.parseInt(info.get("currentPageIndex"));
        mPageNum =Integer.parseInt( info.get("pageNum"));
        mCurrentChapterId =info.get("currentChapterId");
        // A miguDayUrl entry, when present, opens the MiguDayDialog once on entry.
        if(info.get("miguDayUrl")!=null){
            miguDayUrl=info.get("miguDayUrl");
            showMiguDayDialog(miguDayUrl);

        }
        mDetailInfo = (ReadDetailInfo) action.getExtraData();
        // Without extra data mList stays empty, the loop below matches nothing, and all chapter
        // indexes stay 0.
        if (mDetailInfo != null){
            mList = mDetailInfo.getChapterList();
        }
        // Finds the starting chapter by id, and the last match wins if an id repeats. Example: an
        // id at position 4 gives current 4, previous 3 and next 5.
        for(int i=0;i<mList.size();i++){
            if(mCurrentChapterId.equals(mList.get(i).getChapterId())){
                mCurrentChapterIndex = i;
                mPreChapterIndex = mCurrentChapterIndex -1;
                mNextChapterIndex = mCurrentChapterIndex +1;
            }
        }

        String mDate = action.getArg4();
        // Paragraph tags become plain-text layout: each <p> becomes two full-width spaces of
        // indentation and each </p> becomes a blank line, so "<p>abc</p>" turns into an indented
        // abc followed by two newlines.
        mDate = mDate.replace("<p>", "　　");
        mDate = mDate.replace("</p>", "\n\n");
        final ViewFlipper vf = (ViewFlipper) view.findViewById(ResourcesUtil.getId("vfReadContent"));
        final JazzyViewPager vp = (JazzyViewPager) view.findViewById(ResourcesUtil.getId("jazzy_pager"));

        final LinearLayout loadingView = (LinearLayout) view.findViewById(ResourcesUtil.getId("layoutLoading"));
        readerController = new ReaderController(getActivity());
        // DoRefresh treats a refresh action of 0 as previous chapter and 1 as next chapter; it
        // ignores any other value.
        readerController.init(getActivity(), title, mDate, vf, vp, new ILoadingCallback() {
            @Override
            public void onLoadingComplete() {
                // Only this first controller hides the loading overlay; the controllers built
                // later in autoLoadChapter leave it alone.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onRefreshChapter(int action) {
                showProgressDialog();
                DoRefresh(action,vf,vp);
            }
        });

        return view;
    }

    /**
     * Within the current page it only points mCurrentInfo at the neighbour and lets loadUrl shift
     * the indexes once the text arrives. At a page edge it first steps mCurrentPageIndex and lets
     * loadData fetch that catalogue page. At the very first or very last chapter it only shows a
     * toast.
     */
    public void DoRefresh(int action,final ViewFlipper vf,final JazzyViewPager vp) {

        switch (action) {
            case 0:
                // Example: at chapter 0 of page 1 there is nothing earlier; at chapter 0 of page 3
                // the page becomes 2, and the last chapter of page 2 will be opened.
                if (mCurrentChapterIndex==0&&mCurrentPageIndex==1) {
                    dismissProgressDialog();
                    ToastManager.showShort(getActivity(),ResourcesUtil.getRString("read_content_first_chapter"));
                }else if(mCurrentChapterIndex==0&&mCurrentPageIndex!=1){
                    // The page changes before loading because ReadDetailLoader is built from
                    // mCurrentPageIndex; loadData's failure path steps it back.
                    mCurrentPageIndex--;
                    loadData(action,vf,vp);
                }else if(mCurrentChapterIndex!=0){
                    mCurrentInfo = mList.get(mPreChapterIndex);
                    loadUrl(vf,vp,action);
                }
                break;
            case 1:
                // The last chapter overall is the last entry of mList on page mPageNum. Example
                // with mPageNum 5: the last chapter on page 5 shows a toast, while on page 4 the
                // reader moves to page 5's first chapter.
                if (mCurrentChapterIndex==mList.size()-1&&mCurrentPageIndex==mPageNum) {
                    dismissProgressDialog();
                    ToastManager.showShort(getActivity(),ResourcesUtil.getRString("read_content_last_chapter"));
                }else if(mCurrentChapterIndex==mList.size()-1&&mCurrentPageIndex!=mPageNum){
                    mCurrentPageIndex++;
                    loadData(action,vf,vp);
                }else if(mCurrentChapterIndex!=mList.size()-1){
                    mCurrentInfo = mList.get(mNextChapterIndex);
                    loadUrl(vf,vp,action);
                }
                break;
            default:
                break;
        }
    }
    private void showMiguDayDialog(String miguDayUrl) {
        MiguDayDialog mMiguDayDialog = new MiguDayDialog(getActivity(), miguDayUrl);
        mMiguDayDialog.create();
    }

    /**
     * loadData:加载目录
     */

    public void loadData(final int action,final ViewFlipper vf,final JazzyViewPager vp) {
        // Shares loader id 0 with loadUrl, so starting it replaces any chapter load still running,
        // and its success path in turn replaces it with loadUrl.
        getLoaderManager().restartLoader(0, null,
                new BaseLoaderCallbacks<ReadDetailInfo>() {
                    @Override
                    public Loader<LoaderResult<ReadDetailInfo>> onCreateLoader(int arg0,
                                                                               Bundle arg1) {
                        // ExtraPackageInfo.packageId is static, so it is set to this fragment's
                        // package just before the loader is built.
                        ExtraPackageInfo.packageId=packageId;

                        return new ReadDetailLoader(getActivity(), mCurrentPageIndex, mContentId);
                    }

                    @Override
                    protected void onLoadSuccess(Loader<LoaderResult<ReadDetailInfo>> loader,
                                                 ReadDetailInfo detailInfo, boolean clean) {
                        if (detailInfo == null) {
                            onLoadFailure(loader, null, clean);
                        } else {

                            // Saves the state to return to if the first chapter of the new page
                            // cannot be opened; loadUrl's failure path restores it for code 2.
                            mOldList = mList;
                            mOldChapterIndex = mCurrentChapterIndex;
                            mOldPreChapterIndex = mPreChapterIndex;
                            mOldNextChapterIndex = mNextChapterIndex;
                            // DoRefresh already moved the page, so the old page is one step the
                            // other way. Example: going back from page 3 leaves mCurrentPageIndex
                            // at 2 and stores 3 here.
                            mOldPageIndex = action == 0 ? mCurrentPageIndex + 1 : mCurrentPageIndex - 1;
                            mDetailInfo = detailInfo;
                            mList = mDetailInfo.getChapterList();
                            cpId = mDetailInfo.getCpId();
                            if (action == 0){
                                // Moving backward enters the new page at its last chapter; with 20
                                // chapters that is current 19, previous 18 and next 20.
                                mCurrentChapterIndex = mList.size() -1  ;
                                mPreChapterIndex = mList.size() -2;
                                mNextChapterIndex = mList.size();
                            }else if(action == 1){
                                // Moving forward enters the new page at chapter 0, with previous
                                // -1 and next 1.
                                mCurrentChapterIndex = 0  ;
                                mPreChapterIndex = -1;
                                mNextChapterIndex = 1;
                            }
                            mCurrentInfo = mList.get(mCurrentChapterIndex);
                            // Code 2 tells loadUrl that the indexes are already set, so its
                            // success path leaves them unchanged.
                            loadUrl(vf,vp,2);
                        }
                    }

                    @Override
                    protected void onLoadFailure(Loader<LoaderResult<ReadDetailInfo>> loader,
                                                 Exception exception, boolean clean) {
                        dismissProgressDialog();
                        // Undoes DoRefresh's page step, so the page index again matches the list
                        // still held in mList.
                        if (action == 0) {
                            mCurrentPageIndex++;
                        } else if (action == 1) {
                            mCurrentPageIndex--;
                        }
                    }
                });
    }
    /**
     * loadUrl:加载章节目录的URL地址
     */

    public void loadUrl(final ViewFlipper vf,final JazzyViewPager vp,final int code) {
        // code is 0 for the previous chapter, 1 for the next and 2 after a catalogue switch; the
        // text is requested for whatever mCurrentInfo points at.
        getLoaderManager().restartLoader(0, null,
                new BaseLoaderCallbacks<UrlDetailInfo>() {
                    @Override
                    public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(int arg0,
                                                                              Bundle arg1) {
                        return new UrlDetailLoader(getActivity(), mContentId, "50", mCurrentInfo.getChapterId(),contentSetId);
                    }

                    @Override
                    protected void onLoadSuccess(Loader<LoaderResult<UrlDetailInfo>> loader,
                                                 UrlDetailInfo detailInfo, boolean clean) {
                        // Dismissing first means the nested onLoadFailure call for a null result
                        // finds no dialog left to cancel.
                        dismissProgressDialog();
                        if (detailInfo == null) {
                            onLoadFailure(loader, null, clean);
                        } else {
                            // Both fields must be present, and a drowChange count above zero
                            // brings up the MiguDayDialog for the returned day URL.
                            if(!TextUtils.isEmpty(detailInfo.getDrowChange())&&!TextUtils.isEmpty(detailInfo.getDayUrl())){
                                int times =Integer.parseInt(detailInfo.getDrowChange());
                                if(times>0){
                                    showMiguDayDialog(detailInfo.getDayUrl());
                                }
                            }
                            // Indexes move only after the text has arrived, so a failed neighbour
                            // load leaves them on the chapter still on screen.
                            if (code == 0){
                                mCurrentChapterIndex = mCurrentChapterIndex -1;
                                mPreChapterIndex = mPreChapterIndex -1;
                                mNextChapterIndex = mNextChapterIndex -1;
                            }else if(code == 1){
                                mCurrentChapterIndex = mCurrentChapterIndex +1;
                                mPreChapterIndex = mPreChapterIndex +1;
                                mNextChapterIndex = mNextChapterIndex +1;
                            }
                            ArrayList<String> mUrlList = detailInfo.getListUrl();
                            // Only the first entry is shown; with an empty list the current
                            // chapter stays on screen.
                            if (mUrlList.size() > 0) {
                                String mDate = mUrlList.get(0);
                                mDate = mDate.replace("<p>", "　　");
                                mDate = mDate.replace("</p>", "\n\n");
                                autoLoadChapter(vf,vp,mDate);
                            }

                        }
                    }

                    @Override
                    protected void onLoadFailure(Loader<LoaderResult<UrlDetailInfo>> loader,
                                                 Exception exception, boolean clean) {
                        dismissProgressDialog();
                        // The new page's list, chapter and page, taken up again if the chapter is
                        // then ordered and shown.
                        final List<BookChapterInfo> newList = mList;
                        final int newChapterIndex = mCurrentChapterIndex;
                        final int newPageIndex = mCurrentPageIndex;
                        // Only a catalogue switch rolls back, because codes 0 and 1 changed no
                        // indexes yet. Example: if moving back from page 3 to page 2 fails here,
                        // the page 3 list, its indexes and page 3 are put back.
                        if (code == 2 && mOldList != null) {
                            mList = mOldList;
                            mCurrentChapterIndex = mOldChapterIndex;
                            mPreChapterIndex = mOldPreChapterIndex;
                            mNextChapterIndex = mOldNextChapterIndex;
                            mCurrentPageIndex = mOldPageIndex;
                        }
                        if (exception != null
                                && exception instanceof UrlDetailLoader.UrlLoadException) {
                            UrlDetailLoader.UrlLoadException ex = (UrlDetailLoader.UrlLoadException) exception;
                            // An order-required failure opens a purchase dialog and returns early,
                            // so no failure toast is shown.
                            if (ex.needDianboOrder(mTransInfoList)) {
                                boolean chargeAllBook = ("1".equals(mDetailInfo.getBookCostType()));
                                mTransInfoList = ex.getTransInfoLists();
                                tid = ex.getTid();
                                // With exactly one purchase option, its subType picks the price
                                // field to fill: "0" sets chapterPrice and "1" sets bookPrice;
                                // with several options neither is set.
                                if (mTransInfoList.size() == 1) {
                                    if (mTransInfoList.get(0).getSubType().equals("0")) {
                                        transId = mTransInfoList.get(0).getTransId();
                                        chapterPrice = mTransInfoList.get(0).getPrice();
                                    } else if (mTransInfoList.get(0).getSubType().equals("1")) {
                                        transId = mTransInfoList.get(0).getTransId();
                                        bookPrice = mTransInfoList.get(0).getPrice();
                                    }
                                }
                                // orderType is 1 when the book's cost type is "1" and 2 otherwise,
                                // and the same flag picks the book's price and name over the
                                // chapter's.
                                int orderType = 2;
                                if (chargeAllBook)
                                    orderType = 1;
                                SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(
                                        getActivity(), mTransInfoList, tid, mDetailInfo.getCpId());
                                mSingleOrderDialog.create(getActivity(), orderType,
                                        "50", "" + mContentId,
                                        mCurrentInfo.getChapterId(), chargeAllBook ?
                                                mDetailInfo.getBookPrice() : mCurrentInfo.getPrice(), chargeAllBook ?
                                                mDetailInfo
                                                        .getBookName() : mCurrentInfo.getChapterName(), "", "", "",
                                        new SingleOrderDialog.SingleBookCallback() {

                                            @Override
                                            public void onSingleBookResult(String[] result) {
                                                // After a catalogue switch the rolled-back state is
                                                // swapped for the new page's state again, with
                                                // previous and next rebuilt around the saved
                                                // chapter.
                                                if (code == 2) {
                                                    mList = newList;
                                                    mCurrentChapterIndex = newChapterIndex;
                                                    mPreChapterIndex = newChapterIndex - 1;
                                                    mNextChapterIndex = newChapterIndex + 1;
                                                    mCurrentPageIndex = newPageIndex;
                                                }
                                                // The first element of the order result is shown as
                                                // the chapter text, without the paragraph-tag
                                                // replacement used for loaded text.
                                                String mDate = result[0];
                                                autoLoadChapter(vf,vp,mDate);
                                            }
                                        });
                                return;
                            } else if (ex.needPackageOrder()) {
                                loadCheckSubscribe();
                                return;
                            }
                        }
                        // Reached for every other failure, including a null result.
                        ToastManager.showShort(getActivity(), ResourcesUtil.getRString("toast_message_fail"));
                    }
                });
    }

    /**
     * 加载定制包信息，成功后显示订购对话框
     */
    private void loadCheckSubscribe() {
        ExtraPackageInfo.packageId=packageId;
        // 使用单独的loaderId，不与加载章节的loader互相替换
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null,
                new BaseLoaderCallbacks<CheckSubscribeInfo>() {

                    @Override
                    public Loader<LoaderResult<CheckSubscribeInfo>> onCreateLoader(int arg0,
                                                                                   Bundle arg1) {
                        return new CheckSubscribeLoader(getActivity());
                    }

                    @Override
                    protected void onLoadSuccess(Loader<LoaderResult<CheckSubscribeInfo>> loader,
                                                 CheckSubscribeInfo detailInfo, boolean clean) {
                        // A null result goes to onLoadFailure with no exception, and that shows
                        // nothing.
                        if (detailInfo == null) {
                            onLoadFailure(loader, null, clean);
                        } else {

                            mMemberInfoLs = detailInfo.getMemberPackageInfoList();
                            ShowPackageOrderDiolag(mMemberInfoLs);

                        }

                    }

                    @Override
                    protected void onLoadFailure(Loader<LoaderResult<CheckSubscribeInfo>> loader,
                                                 Exception exception, boolean clean) {
                        // Only a DataloaderException produces a message; any other failure ends
                        // silently.
                        if (exception != null && exception instanceof DataloaderException) {
                            Toast.makeText(getActivity(),
                                    ResourcesUtil.getString("package_state_undefind"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * ShowPackageOrderDiolag: 显示订购对话框
     *
     * @param MemberPackageInfoList(套餐信息集合)
     */
    private void ShowPackageOrderDiolag(List<MemberPackageInfo> MemberPackageInfoList) {
        // When the user is not logged in, only the login check runs and no order dialog is shown.
        if (!LoginRegisterUtil.hasLogin()) {
            LoginRegisterUtil.checkLogin(getActivity());
        } else {
            PackageOrderDialog mPackageOrderDialog = new PackageOrderDialog(getActivity(), "5");
            mPackageOrderDialog.create(MemberPackageInfoList);
        }
    }
    public void autoLoadChapter(final ViewFlipper vf, final JazzyViewPager vp,String mDate) {
        // Both containers are emptied before a new ReaderController fills them, titled from
        // mCurrentInfo, so mCurrentInfo must already point at the chapter whose text is passed in.
        vf.removeAllViews();
        vp.removeAllViews();
        readerController = null;
        readerController = new ReaderController(getActivity());
        // Uses the same refresh wiring as onCreateView, so page turns past this chapter's ends
        // come back through DoRefresh.
        readerController.init(getActivity(), mCurrentInfo.getChapterName(), mDate, vf, vp, new ILoadingCallback() {
            @Override
            public void onLoadingComplete() {
            }

            @Override
            public void onRefreshChapter(int action) {
                showProgressDialog();
                DoRefresh(action,vf,vp);
            }
        });
    }
    /**
     * showProgressDialog: 显示进度对话框
     */
    public void showProgressDialog() {
        // The reference is kept so dismissProgressDialog can cancel it when a load ends;
        // DoRefresh's edge cases dismiss it directly.
        mProgressDialog = DialogManager.showProgressDialog(
                getActivity(), "提示", "正在获取...", null,
                null, false, true);
    }
    /**
     * dismissProgressDialog: 取消进度对话框
     */
    public void dismissProgressDialog() {
        // Clearing the field turns a second call into a no-op.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posts the catalogue page reached, as a string, to any LoadChapter subscriber on the
        // default EventBus.
        EventBus.getDefault().post(new LoadChapter(""+mCurrentPageIndex));

    }

    @Override
    public void onResume(){
        super.onResume();
        // The static field is reassigned on every resume, so it holds this fragment's package
        // while reading.
        ExtraPackageInfo.packageId=packageId;
    }

}
