/*
 * Shows a book's chapter catalogue one page of up to fifty chapters at a time, with a grid of page
 * ranges, an ascending/descending toggle and pull-to-refresh paging between pages. onCreateView
 * reads contentId, contentSetId and packageId from the activity's intent, shows a loading view and
 * starts loadData for page 1; the inflated layout is swapped in only when that first
 * ReadDetailInfo arrives, and getReadData reloads later pages. The fields pageIndex (1-based),
 * order, mListPage and mCurrentList are shared by the grid, the chapter list, the loaders and the
 * EventBus handler, and both adapters read them on every draw. Tapping a chapter runs
 * startItemRead and loadUrl, which either hands the first returned URL to readContent or, on an
 * UrlLoadException, opens a single-order dialog, checks package subscriptions or asks for login.
 * The fragment registers with EventBus in onCreateView and unregisters in onDestroyView.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;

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
import cn.emagsoftware.ui.ToastManager;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.ui.view.PullToRefreshBaseL;
import com.garvezo.openx.ui.view.PullToRefreshListViewLL;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.Share;
import com.garvezo.openx.util.SingleOrderDialog;
import com.garvezo.openx.util.TelephonyMgr;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadChaptersFragment extends BaseFragment{
	private Button mShareBtn;
	// 下载管理
	private Button mDownloadBtn;
	// 返回
	private Button mBackIv;
	// 标题的文字
	private TextView mHeadTitlleTv;
	// 正序
	private ImageView mPositiveIv;
	// 倒序
	private ImageView mNegativeIv;
	
	private TextView mWebViewTitle;

	// 章节总页数
	private int pageNum = 0;

	/**
	 * Inflated catalogue layout; it stays detached until loadData succeeds and moves it into
	 * wrapper.
	 */
	private View view;

	private GridView mGridView;
	
	private PullToRefreshListViewLL mChaptersMenuView;

	/**
	 * Holds only the most recently shown progress dialog, so a second showProgressDialog before a
	 * dismiss leaves the earlier dialog out of reach of dismisProgressDialog.
	 */
	private Dialog mProgressDialog = null;

	/**
	 * True shows chapters and page ranges ascending; false mirrors both the chapter list and the
	 * grid, and every index conversion in this class branches on it.
	 */
	private boolean order = true;
	// 每个章节页表页上显示的数量
	private int pageSize = 50;
	// 当前页码
	private int pageIndex = 1;

	/**
	 * Chapters of the currently loaded page; getPreviousChaper and getNextChaper find neighbours
	 * in it by indexOf, and it can be null when a response carries no chapter list.
	 */
	List<BookChapterInfo> mChapterList;

	// 拿到的书籍的详情
	private ReadDetailInfo mDetailInfo;

	/**
	 * Total chapter count from the last response; initPagesize derives pageNum and the range
	 * labels from it.
	 */
	private int totalNum;

	private String transId;

	private String contentId = "";

	private View mHeadTitleView;

	/**
	 * Reset to 0 each time a chapter URL is opened; onKeyDown hides the reader panel only while it
	 * is 0 and then increments it, so only the first back press after a chapter opens is handled
	 * here.
	 */
	private int mBackCount = 0;

	/**
	 * One "start-end" label per page, each end padded to three digits by jointStr, rebuilt by
	 * initPagesize after every load.
	 */
	private List<String> mListPage;
	/**
	 * A single grid adapter reused across reloads; its cell count is the outer pageNum, so
	 * initPagesize must run before the grid redraws.
	 */
	private MyGridViewAdapter mAdapter = new MyGridViewAdapter();
	/**
	 * Index of the highlighted grid cell in display order, not a page number: ascending it is
	 * pageIndex - 1, descending mListPage.size() - pageIndex, e.g. page 2 of 5 descending gives
	 * cell 3.
	 */
	private int mCurrentList = 0;
	/**
	 * Mirrored as size - 1 - index whenever the order flips.
	 */
	private int mCurrentChapters = 0;
	/**
	 * Toolbar view owned by the hosting activity, hidden while this fragment is shown.
	 */
	private View mGenericActionBar;

	private LinearLayout mOrderLayout;

	/**
	 * Tracks which of the two grid heights is applied by onExtendedClick.
	 */
	private boolean isExtended = false;

	private ImageView mExtendedIv;

	/**
	 * Root returned from onCreateView; it holds the loading view, then the catalogue layout or the
	 * failed view.
	 */
	private LinearLayout wrapper;

	private String contentSetId;

	/**
	 * When true and the download tip switch is "1", a chapter tap on a non-Wi-Fi connection first
	 * asks for confirmation; accepting clears it, so the prompt appears at most once per fragment
	 * instance.
	 */
	private boolean wifiTip = true;

	private LinearLayout mMenuLayout;

	/**
	 * Package list from the last successful CheckSubscribeLoader result, passed on to the package
	 * order dialog.
	 */
	private List<MemberPackageInfo> mMemberInfoLs;

	/**
	 * Toggles the grid between 220 and 115 pixels high; the cast requires the grid's parent to be
	 * a RelativeLayout.
	 */
	private View.OnClickListener onExtendedClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!isExtended){
				isExtended = !isExtended;
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mGridView.getLayoutParams();
				param.height = 220;
				mGridView.setLayoutParams(param);
			}else{
				isExtended = !isExtended;
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mGridView.getLayoutParams();
				param.height = 115;
				mGridView.setLayoutParams(param);
			}
		}
	};

	/**
	 * Attached to the focusable menu layout: a back key ACTION_DOWN finishes the activity with a
	 * slide-down animation and returns true to consume it, any other key returns false.
	 */
	private View.OnKeyListener backListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				
				case KeyEvent.KEYCODE_BACK:
					getActivity().finish();
					getActivity().overridePendingTransition(ResourcesUtil.getAnim("out_bottom"),ResourcesUtil.getAnim("push_out_bottom"));
					return true;
				}
			}
			return false;
		}
	};

	private String tid;

	private String packageId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The loading view is shown first and the fragment returns wrapper, so nothing of the
		// catalogue is visible until loadData's success callback replaces the content.
		wrapper=new LinearLayout(getActivity());
		wrapper.setGravity(Gravity.CENTER);
		wrapper.addView(createLoadingView());
		view=inflater.inflate(ResourcesUtil.getLayout("layout_read_chapters"),null);
		
		mMenuLayout = (LinearLayout)view.findViewById(ResourcesUtil.getId("menu_layout"));
		// Focusable in touch mode so the menu layout can receive key events and backListener sees
		// the back key.
		mMenuLayout.setFocusable(true);
		mMenuLayout.setFocusableInTouchMode(true);
		mMenuLayout.setOnKeyListener(backListener );
		
		mPositiveIv = (ImageView)view.findViewById(ResourcesUtil.getId("icon_positive"));
		mNegativeIv = (ImageView)view.findViewById(ResourcesUtil.getId("icon_nagative"));
		mBackIv = (Button) view.findViewById(ResourcesUtil.getId("genericBtnBack"));
		mShareBtn = (Button) view.findViewById(ResourcesUtil.getId("genericBtnShare"));
		mDownloadBtn = (Button) view.findViewById(ResourcesUtil.getId("genericBtnDownManager"));
		mHeadTitlleTv = (TextView) view.findViewById(ResourcesUtil.getId("genericTvTitle"));
		// Looked up on the activity rather than in the inflated view, because the toolbar belongs
		// to the host.
		mGenericActionBar = ((ViewGroup)getActivity().findViewById(ResourcesUtil.getId("llgenericToolbar"))); 
		mGenericActionBar.setVisibility(View.GONE);
		mExtendedIv = (ImageView)view.findViewById(ResourcesUtil.getId("extended_iv"));
		mExtendedIv.setOnClickListener(onExtendedClick );
		((GenericActivity)this.getActivity()).showTitleBar(false);
		// Same view as mMenuLayout, since both use the "menu_layout" id, so this layout both
		// toggles the order on click and handles the back key.
		mOrderLayout = (LinearLayout)view.findViewById(ResourcesUtil.getId("menu_layout"));
		mOrderLayout.setOnClickListener(onOrderClick );
		
		mHeadTitleView = view.findViewById(ResourcesUtil.getId("head_title_view"));
		
		
		// Must run before any chapter is read or back is pressed, because it assigns
		// mChapertDisplay, mWebView and the prev/next buttons used by onKeyDown and the chapter
		// navigation.
		handleChapterLayout(view);
		mShareBtn.setOnClickListener(onShareClick );
		mDownloadBtn.setOnClickListener(onDownloadClick );
		mBackIv.setOnClickListener(onBackClick );
		
		//目录GridView
		mGridView = (GridView)view.findViewById(ResourcesUtil.getId("gridview_book_menu"));
		new MyGridViewAdapter();
		mGridView.setAdapter(mAdapter);
		// Maps a tapped cell to a page number, e.g. with 4 pages descending, cell 0 is page 4;
		// loadData's success callback replaces this listener with its own.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				showProgressDialog();
				if(order){
					pageIndex = arg2 + 1;
				}else{
					pageIndex = mListPage.size() - arg2;
				}
				mAdapter.setSelection(arg2);
				mAdapter.notifyDataSetChanged();
				getReadData(pageIndex);
			}
		});
		
		//章节ListView
		mChaptersMenuView = (PullToRefreshListViewLL)view.findViewById(ResourcesUtil.getId("chapters_book_menu"));
		// BOTH lets a pull down and a pull up each move one page, with the direction depending on
		// order.
		mChaptersMenuView.setMode(PullToRefreshBaseL.Mode.BOTH);
		mChaptersMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					final int position, long l) {
				//判断当前网络环境
				String swithOption = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
				// The confirmation only applies when the stored switch is "1" and the active
				// network is known and not Wi-Fi; with no active network the chapter opens
				// directly.
				if("1".equals(swithOption) && wifiTip){
					TelephonyMgr tm = new TelephonyMgr();
					NetworkInfo activeNetInfo = tm.getActiveNetworkInfo(getActivity());
					if(activeNetInfo != null && activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI){
						DialogManager.showAlertDialog(getActivity(), ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("network_type_download_tip"), new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),ResourcesUtil.getString("network_type_download_tip_no")}, new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive button opens the chapter and silences further
								// prompts; any other choice leaves both unchanged.
								if(which == DialogInterface.BUTTON_POSITIVE){
									startItemRead(position);
									wifiTip = false;
								}
							}
						}, true, false);
			}else{
					startItemRead(position);
				}
				}else{
					startItemRead(position);
				}
			}


	});
		// Read before loadData because every loader built here takes contentId, and packageId is
		// copied into ExtraPackageInfo when the loader is created.
		contentId = this.getActivity().getIntent().getStringExtra("contentId");
		contentSetId = this.getActivity().getIntent().getStringExtra("contentSetId");
		packageId = this.getActivity().getIntent().getStringExtra("packageId");
		// Loader id equals the page number (1 here); initLoader reuses a loader already registered
		// under that id instead of starting a new request.
		loadData(0,pageIndex);
		mChaptersMenuView.setOnRefreshListener(new PullToRefreshBaseL.OnRefreshListener2<ListView>() {
			
			// Ascending, a pull down moves back one page and stops at page 1; descending, it moves
			// forward one page and stops at the last page, since higher pages are listed first.
			@Override
			public void onPullDownToRefresh(PullToRefreshBaseL<ListView> refreshView) {
				if(order){
					// pageIndex of 0 is treated as page 1 for the request, while pageIndex itself
					// stays 0.
					if(pageIndex == 0){
						getReadData(pageIndex + 1);
						mCurrentList = pageIndex;
					}else{
						if(mListPage.size() == 1){
							pageIndex = 1;
							getReadData(pageIndex);
						}else if(mListPage.size() > 1){
							// Example with 5 pages ascending on page 5: pageIndex becomes 4, the
							// grid highlights cell 3.
							if(pageIndex == mListPage.size()){
								pageIndex = pageIndex - 1;
								getReadData(pageIndex);
								mCurrentList = pageIndex - 1;
							}else if(pageIndex == 1){
								pageIndex = 1;
								getReadData(pageIndex);
							}else{
								if(pageIndex < mListPage.size()){
									pageIndex = pageIndex - 1;
									getReadData(pageIndex);
									mCurrentList = pageIndex - 1;
								}
							}
							mAdapter.setSelection(mCurrentList);
							mAdapter.notifyDataSetChanged();
						}
				}
				}
				else{
					// Descending with 5 pages on page 3: pageIndex becomes 4 and the highlight
					// moves to cell 5 - 4 = 1.
					if(mListPage.size() == 1){
						pageIndex = 1;
						getReadData(pageIndex);
					}else if(mListPage.size() > 1){
						if(pageIndex == 1){
							pageIndex = pageIndex + 1;
							getReadData(pageIndex);
							mCurrentList = mListPage.size() - pageIndex;
						}else if(pageIndex == mListPage.size()){
							pageIndex = mListPage.size();
							getReadData(pageIndex);
						}else{
							if(pageIndex < mListPage.size()){
								pageIndex = pageIndex + 1;
								getReadData(pageIndex);
								mCurrentList = mListPage.size() - pageIndex;
							}
							
						}
					}
					mAdapter.setSelection(mCurrentList);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBaseL<ListView> refreshView) {
				// A pull up moves forward one page ascending (kept at the last page) or back one
				// page descending (kept at page 1); on a boundary the same page is simply
				// reloaded.
				if(order){
					pageIndex = pageIndex == mListPage.size() ? pageIndex : (pageIndex + 1);
					getReadData(pageIndex);
					mCurrentList = pageIndex -1;
					mAdapter.setSelection(mCurrentList);
					mAdapter.notifyDataSetChanged();
				}else{
					pageIndex = pageIndex == 1 ? pageIndex : (pageIndex - 1);
					getReadData(pageIndex);
					mCurrentList = mListPage.size() -pageIndex;
					mAdapter.setSelection(mCurrentList);
					mAdapter.notifyDataSetChanged();
				}

			}
		});
		EventBus.getDefault().register(this);
		return wrapper;
	}
	/**
	 * Position is in display order, so descending it is mirrored to size - 1 - position in the
	 * current page's list.
	 */
	private void startItemRead(int position) {
		BookChapterInfo info;
		if(order){
			info = mDetailInfo.getChapterList().get(position);
		}else{
			info = mDetailInfo.getChapterList().get(mDetailInfo.getChapterList().size() - 1 - position);
		}
		String freeType = info.getFreeType();
		// Chapters with free type "0" load at once; any other type first needs
		// OrderHelper.checkAuthentication to return true, otherwise the tap does nothing here.
		if("0".equals(freeType)){
			showProgressDialog();
			loadUrl(info, "50");
		}else{
			if(OrderHelper.checkAuthentication(getActivity())){
				showProgressDialog();
				loadUrl(info, "50");
			}
		}
	}

	/**
	 * pageNum is totalNum / pageSize rounded up: 120 chapters give 3 pages labelled "001-050",
	 * "051-100" and "101-120"; 0 chapters give 0 pages and an empty grid.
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
			String snum = "";
			String endNum = "";
			int m = pageSize * i + 1;
			int n=0;
			// The last page ends at totalNum instead of a full multiple of pageSize.
			if(pageNum == (i + 1)){
				n = totalNum;
			}else{
				n = (i + 1) * pageSize;
			}
			snum = jointStr(m);
			endNum = jointStr(n);
			mListPage.add(snum + "-" + endNum);
		}
	}

	/**
	 * Draws one cell per catalogue page; cell order, highlight and labels all come from the outer
	 * fragment's fields.
	 */
	class MyGridViewAdapter extends BaseAdapter {
		private List<BookChapterInfo> chapterList;

		/**
		 * Writes the fragment's own mCurrentList, so the highlight and the pull-to-refresh logic
		 * share one value.
		 */
		public void setSelection(int position) {
			mCurrentList = position;
		}

		@Override
		public int getCount() {
			return pageNum;
		}

		@Override
		public Object getItem(int position) {
			return chapterList != null ? (order ? position
					: chapterList.size() - 1 - position) : null;
		}

		@Override
		public long getItemId(int position) {
			return chapterList != null ? (order ? position : chapterList
					.size() - 1 - position) : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(getActivity());
			View view = mInflater.inflate(ResourcesUtil.getLayout("item_popwin_menu"), null);
			LinearLayout ll = (LinearLayout)view.findViewById(ResourcesUtil.getId("bg_layout"));
			TextView mIndexPage = (TextView)view.findViewById(ResourcesUtil.getId("tv_page_index"));
				// The highlighted cell gets a blue text colour and every other cell grey; a new
				// view is inflated on each call.
				if(position == mCurrentList){
					mIndexPage.setTextColor(Color.rgb(23, 149, 245));
				}else{
					mIndexPage.setTextColor(Color.GRAY);
				}
			BookChapterInfo chapter = new BookChapterInfo();
			String page = "";
			if(order){
				page  = mListPage.get(position);
			}else{
				// Descending, the mirrored page's label is shown with its ends swapped, e.g. with
				// 3 pages cell 0 reads "120-101".
				String[] split = mListPage.get(mListPage.size()-1-position).split("-");
				page = split[1]+"-"+split[0];
			}
			mIndexPage.setText(page);
			return view;
		}
	}
	/**
	 * Lists the chapters of one loaded page, reversed when order is false.
	 */
	class MyChapterAdapter extends BaseAdapter{

		private List<BookChapterInfo> chapterList;

		public MyChapterAdapter(List<BookChapterInfo> listChapterInfo){
			chapterList = listChapterInfo;
		}

		@Override
		public int getCount() {
			// Shows at most pageSize rows even if a page returns more chapters; descending, those
			// rows start from the end of the list.
			return 	pageSize < chapterList.size() ? pageSize : chapterList.size();
		}

		@Override
		public Object getItem(int position) {
			return chapterList != null ? (order ? chapterList.get(position)
					: chapterList.get(chapterList.size() -1 - position)) : null;
		}

		@Override
		public long getItemId(int position) {
			return chapterList != null ? (order ? position
					: chapterList.size() - 1 - position) : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(getActivity());
				convertView = mInflater.inflate(ResourcesUtil.getLayout("item_book_menu"), null);
				holder.ivFree =  (ImageView)convertView.findViewById(ResourcesUtil.getId("iv_free_money"));
				holder.name = (TextView)convertView.findViewById(ResourcesUtil.getId("tv_name"));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			BookChapterInfo chapter ;
			// Descending, row 0 of a 50-chapter page shows list index 49.
			if(order){
				chapter  = chapterList.get(position);
			}else{
				chapter  = chapterList.get(chapterList.size() - 1 -position);
			}
			// The marker icon is visible only for free type "0" and set to INVISIBLE otherwise, so
			// row height stays the same.
			if("0".equals(chapter.getFreeType())){
				holder.ivFree.setVisibility(View.VISIBLE);
			}else{
				holder.ivFree.setVisibility(View.INVISIBLE);
			}
			this.notifyDataSetChanged();
			holder.name.setText(chapter.getChapterName());
			return convertView;
		}
		class ViewHolder{
			ImageView ivFree;
			TextView name;
		}
	}

	private View.OnClickListener onOrderClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored until a book detail has loaded, because the page labels and chapter list
			// come from mDetailInfo.
			if(mDetailInfo != null){
				order = !order;
				if(order){
					mPositiveIv.setImageResource(ResourcesUtil.getDrawableId("icon_positive_up"));
					mNegativeIv.setImageResource(ResourcesUtil.getDrawableId("icon_positive_down"));
				}else{
					mPositiveIv.setImageResource(ResourcesUtil.getDrawableId("icon_nagative_up"));
					mNegativeIv.setImageResource(ResourcesUtil.getDrawableId("icon_negative_down"));
				}
				
				initPagesize();
				// Mirrors the highlighted cell so the same page stays selected: with 3 pages, cell
				// 0 becomes cell 2.
				mCurrentList = mListPage.size()-1 - mCurrentList;
				mCurrentChapters = mDetailInfo.getChapterList().size() - 1 - mCurrentChapters;
				// Fresh adapters are set on both views so every row and cell is redrawn in the new
				// order.
				mChaptersMenuView.setAdapter(new MyChapterAdapter(mDetailInfo.getChapterList()));
				mGridView.setAdapter(mAdapter);
			}
		}
	};
	private View.OnClickListener onBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
      getActivity().finish();
      getActivity().overridePendingTransition(ResourcesUtil.getAnim("out_bottom"), ResourcesUtil.getAnim("push_out_bottom"));
		}
	};
	private View.OnClickListener onShareClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The share text is built from contentId, packageId and the content type "50"; the
			// book name comes from the loaded detail.
			String shareText = Share.createShareText(contentId, packageId, "50");
			MyShare myShare = new MyShare(getActivity(), mDetailInfo.getBookName(), "", "", shareText, "read");
			myShare.show(v);
		}
	};
	private View.OnClickListener onDownloadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the download manager screen in GenericActivity with the search, share and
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
			getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
		}
	};

	/**
	 * Loads one catalogue page into the existing layout; the loader reads the pageIndex field when
	 * it is created, so pageIndex must already be set, and the argument only serves as the loader
	 * id.
	 */
	private void getReadData(int pageNum2) {
		BaseLoaderCallbacks<ReadDetailInfo> callBack = new BaseLoaderCallbacks<ReadDetailInfo>() {
			// restartLoader creates this loader immediately, discarding any earlier loader with
			// the same id, so each call fetches again.
			@Override
			public Loader<LoaderResult<ReadDetailInfo>> onCreateLoader(int id,Bundle bundle) {
				return new com.garvezo.openx.loader.ReadDetailLoader(getActivity(), pageIndex,contentId);
			}

			@Override
			protected void onLoadSuccess(
					Loader<LoaderResult<ReadDetailInfo>> loader,
					ReadDetailInfo detailInfo, boolean needcache) {
				// A null result goes down the failure path with a null exception, which ends in
				// the generic failure toast.
				if (detailInfo == null) {
					onLoadFailure(loader, null, needcache);
				} else {
					// Unlike loadData, this path leaves the wrapper, title and grid listener as
					// they are and only swaps the chapter list and page labels.
					mDetailInfo = detailInfo;
					totalNum = mDetailInfo.getTotalNumber();
					List<BookChapterInfo> chpterLs;
					if(mDetailInfo.getChapterList() == null) {
						chpterLs = new ArrayList<BookChapterInfo>();
					}else{
						chpterLs = mDetailInfo.getChapterList() ;
					}
					chapterAdapter = new MyChapterAdapter(chpterLs);
					mChaptersMenuView.setAdapter(chapterAdapter);
					mChapterList = mDetailInfo.getChapterList();
					// The chapter click listener set in onCreateView stays, so after a page reload chapter
					// taps still go through the network prompt and the free or authentication check in
					// startItemRead.
					initPagesize();
					// Both success and failure end the pull-to-refresh animation; otherwise the
					// refresh header would stay visible.
					mChaptersMenuView.onRefreshComplete();
					dismisProgressDialog();
				}
			}

			@Override
			protected void onLoadFailure(
					Loader<LoaderResult<ReadDetailInfo>> loader, Exception e,
					boolean needcache) {
				dismisProgressDialog();
				mChaptersMenuView.onRefreshComplete();
				// A login-required UrlLoadException opens the login flow and suppresses the toast;
				// any other failure shows the generic message.
				if (e != null) {
					if(e instanceof UrlDetailLoader.UrlLoadException){
						UrlDetailLoader.UrlLoadException exception = (UrlDetailLoader.UrlLoadException)e;
						if(exception.needLogin()){
							LoginRegisterUtil.checkLogin(getActivity());
							return;
						}
					}
				}
				ToastManager.showShort(getActivity(), ResourcesUtil.getRString("toast_message_fail"));
			}
		};
		getLoaderManager().restartLoader(pageNum2, null, callBack);
	}

	private MyChapterAdapter chapterAdapter;

	//专门设置补齐长度至3位
	public String jointStr(int page){
		// Pads to three digits: 7 becomes "007", 42 becomes "042", and 1234 stays "1234".
		String pageStr = page+"";
		if(page < 10){
			pageStr = "00"+pageStr;
		}else if(page < 100){
			pageStr = "0" + pageStr;
		}
		return pageStr;
	}

	private void showProgressDialog() {
		mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...", null, null, false, true);
	}

	private void dismisProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * Returns the chapter before mCurrentChapter on the loaded page, or null; a null return means
	 * the caller opens nothing now.
	 */
	private BookChapterInfo getPreviousChaper(BookChapterInfo mCurrentChapter) {
		if ((mChapterList == null || mChapterList.isEmpty())) {
			return null;
		}
		int prevIndex = mChapterList.indexOf(mCurrentChapter);
		// On the first chapter of a page after page 1, the previous page is loaded and null is
		// returned, so the user has to press again after it arrives.
		if (0 == prevIndex) {
			// 已是本页第一章时，回退pageIndex并重新加载上一页
			if (pageIndex > 1) {
				pageIndex--;
				showProgressDialog();
				loadData(1, pageIndex);
			}
		} else if (-1 != prevIndex && 1 <= prevIndex) {
			// A chapter not on this page (index -1) falls through and returns null.
			prevIndex--;
			return mChapterList.get(prevIndex);
		}
		return null;
	}

	/**
	 * Returns the chapter after mCurrentChapter on the loaded page, or null.
	 */
	private BookChapterInfo getNextChaper(BookChapterInfo mCurrentChapter) {
		if ((mChapterList == null || mChapterList.isEmpty())) {
			return null;
		}
		int nextIndex = mChapterList.indexOf(mCurrentChapter);
		// 判断在最后一章的情况
		if (nextIndex >= mChapterList.size() - 1 && pageIndex < pageNum) {
			// On the last chapter with more pages left, the next page is loaded; the check below
			// then fails and null is returned for this press.
			pageIndex++;
			showProgressDialog();
			loadData(1, pageIndex);
		}
		if (-1 != nextIndex && (nextIndex < mChapterList.size() - 1)) {
			nextIndex++;
			return mChapterList.get(nextIndex);
		}
		return null;
	}

	/**
	 * True only while the reader panel is visible and the catalogue header is hidden.
	 */
	protected boolean isShowCharpter ( ) {
		return (mHeadTitleView.getVisibility() == View.GONE && mChapertDisplay.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * The first back press while the reader panel is open closes it, clears the WebView history
	 * and reloads the current page list; every other case returns false so the caller handles the
	 * key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (0 == mBackCount && isShowCharpter()) {
				mBackCount++;
				// showCharpter(false) also hides the header, so it is shown again right after.
				showCharpter(false);
				mHeadTitleView.setVisibility(View.VISIBLE);
				
				mWebView.clearHistory();
				// Goes through initLoader, so a loader already registered for this page id is
				// reused.
				loadData(1, pageIndex);
				getActivity().overridePendingTransition(ResourcesUtil.getAnim("out_bottom"), ResourcesUtil.getAnim("push_out_bottom"));
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Both branches hide the toolbar and the header; only the reader panel's visibility differs,
	 * so callers restore the header themselves.
	 */
	protected void showCharpter(boolean isShow) {
		if (isShow) {
			mGenericActionBar.setVisibility(View.GONE);
			mChapertDisplay.setVisibility(View.VISIBLE);
			mHeadTitleView.setVisibility(View.GONE);
		} else {
			mGenericActionBar.setVisibility(View.GONE);
			mChapertDisplay.setVisibility(View.GONE);		
			mHeadTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * WebView inside the reader panel; its history is cleared when the panel closes.
	 */
	private WebView mWebView;
	private View mChapertDisplay;
	private ImageView mReaderDetailsBack;
	private boolean isPrevChapterClicked;
	private Button mPrevChapter;
	private Button mNextChapter;
	// 拿到的书籍的章节信息
	private BookChapterInfo mChapterFirst;
	/**
	 * Chapter last opened by loadUrl; prev and next navigation start from it.
	 */
	private BookChapterInfo mCurrentChapter;
	
	//处理结构
	private void handleChapterLayout (View detailsGame) {
		// Wires the in-fragment reader panel: the back image routes through onKeyDown, and the
		// title updates when a page finishes loading.
		mChapertDisplay = detailsGame.findViewById(ResourcesUtil.getId("chapert_display"));
		mWebViewTitle = (TextView)mChapertDisplay.findViewById(ResourcesUtil.getId("read_webview_title"));
		mReaderDetailsBack = (ImageView)mChapertDisplay.findViewById(ResourcesUtil.getId("read_details_back"));
		mReaderDetailsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		mWebView = (WebView)mChapertDisplay.findViewById(ResourcesUtil.getId("read_webview"));
		// The title is taken from the loaded page itself once loading finishes.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mWebViewTitle.setText(mWebView.getTitle());
			}
		});
		mPrevChapter = (Button)mChapertDisplay.findViewById(ResourcesUtil.getId("prev_chapter"));
		mNextChapter = (Button)mChapertDisplay.findViewById(ResourcesUtil.getId("next_chapter"));
		mPrevChapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPrevChapterClicked = true;
				// getPreviousChaper may also start a page load; nothing is opened here when it
				// returns null.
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
	

	private String cpId;
	// 获取章节阅读地址，需要订购时弹出订购层
	public void loadUrl(final BookChapterInfo chapter,final String contentType){
		// A numeric chapter id becomes the loader id; any other id uses 0, so such chapters share
		// one loader slot and restartLoader replaces it.
		int chapterIdNum = 0;

		if(TextUtils.isDigitsOnly(chapter.getChapterId())){
			chapterIdNum = Integer.parseInt(chapter.getChapterId());
		}
		BaseLoaderCallbacks<UrlDetailInfo> callBack = new BaseLoaderCallbacks<UrlDetailInfo>(){

			@Override
			public Loader<LoaderResult<UrlDetailInfo>> onCreateLoader(
					int id, Bundle bundle) {
				// The request carries the book, the content type, the chapter id and the content
				// set id.
				return new UrlDetailLoader(getActivity(), contentId, contentType, chapter.getChapterId(),contentSetId);
			}

			@Override
			protected void onLoadSuccess(
					Loader<LoaderResult<UrlDetailInfo>> loader,
					UrlDetailInfo detailInfo, boolean needcache) {
				// Set before the null check, so prev/next navigation starts from this chapter even
				// when no URL comes back.
				mCurrentChapter = chapter;
				dismisProgressDialog();
				if(detailInfo == null){
					onLoadFailure(loader, null, needcache);
				}else{
					final ArrayList<String> listUrl = detailInfo.getListUrl();
					String renewDeadline = "";
					// An empty URL list opens nothing and shows no message.
					if(listUrl.size() > 0){
						mBackCount = 0;		
						// A positive integer in this field is passed on as renewDeadline; zero,
						// negatives or an empty value are not passed.
						if(!TextUtils.isEmpty(detailInfo.getDrowChange())){
							int change = Integer.parseInt(detailInfo.getDrowChange());
							if(change > 0){
								renewDeadline = detailInfo.getDrowChange();
							}
						}
						// Only the first returned URL is used.
						String data = listUrl.get(0);
						readContent(chapter, data,renewDeadline);
					}
					
				}
			}
			@Override
			protected void onLoadFailure(Loader<LoaderResult<UrlDetailInfo>> loader,Exception e, boolean needcache) {
				dismisProgressDialog();
				if (e != null) {
					if(e instanceof UrlDetailLoader.UrlLoadException){
						UrlDetailLoader.UrlLoadException exception = (UrlDetailLoader.UrlLoadException)e;
						// When needDianboOrder holds, a single-order dialog is shown instead of
						// the failure toast.
						if(exception.needDianboOrder(mTransInfoList)){
							// Cost type "1" orders the whole book (dialog type 1, book price and
							// name); anything else orders the chapter (type 2, chapter price and
							// name).
							boolean isRentAll = "1".equals(mDetailInfo.getBookCostType());
							mTransInfoList = exception.getTransInfoLists();
							// transId is assigned only when exactly one TransInfo comes back with
							// sub type "0" or "1".
							if(mTransInfoList.size() == 1){
								if(mTransInfoList.get(0).getSubType().equals("0")){
									transId = mTransInfoList.get(0).getTransId();
								}else if(mTransInfoList.get(0).getSubType().equals("1") ){
									transId = mTransInfoList.get(0).getTransId();
								}
							}
							tid = exception.getTid();
							 int singType = isRentAll ? 1 : 2;
							 SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(getActivity(), mTransInfoList, tid,cpId);
							 mSingleOrderDialog.create(getActivity(),singType, "50", contentId+"", chapter.getChapterId(),
									 isRentAll ? mDetailInfo.getBookPrice() : chapter.getPrice(),
									 isRentAll ? mDetailInfo.getBookName() : chapter.getChapterName(), "", "","" ,
									 new SingleOrderDialog.SingleBookCallback() {
										
										@Override
										public void onSingleBookResult(String[] msg) {
											mBackCount = 0;		
											// After a successful order the first result string is
											// treated as the chapter data and opened.
											String data = msg[0];
											readContent(chapter, data,"");
										}
									});
							return;
						}else if(exception.needPackageOrder()){
							// A package order is needed: mItem is reset and the subscription check
							// runs before any dialog is shown.
							mItem = new DataFieldUtil.Item();
							loadCheckSubscribe();
							return;
						}else if(exception.needLogin()){
							LoginRegisterUtil.checkLogin(getActivity());
							return;
						}
					}
				}
				// Reached for a null result, a null exception or an UrlLoadException matching none
				// of the cases above.
				ToastManager.showShort(getActivity(), ResourcesUtil.getRString("toast_message_fail"));
			}
		};
		// Restarts the loader under the chapter id so the request is sent again even if this
		// chapter was loaded before.
		getLoaderManager().restartLoader(chapterIdNum, null, callBack);
	}



	private List<TransInfo> mTransInfoList;

	private DataFieldUtil.Item mItem;
	
	/**
	 * Loads the catalogue page in the field pageIndex; the page argument only selects the loader
	 * id, and the type argument is not used in the body.
	 */
	public void loadData(int type,int page) {

		BaseLoaderCallbacks<ReadDetailInfo> callBack = new BaseLoaderCallbacks<ReadDetailInfo>(){

			@Override
			public Loader<LoaderResult<ReadDetailInfo>> onCreateLoader(int id,Bundle bundle) {
                // The static package id is set whenever the loader is created, ahead of the
                // request.
                ExtraPackageInfo.packageId = packageId;
				return new com.garvezo.openx.loader.ReadDetailLoader(getActivity(), pageIndex,contentId);
			}

			@Override
			protected void onLoadSuccess(Loader<LoaderResult<ReadDetailInfo>> loader,ReadDetailInfo detailInfo, boolean needcache) {
				// The progress dialog is dismissed before the null check, so the failure path
				// below finds nothing to cancel.
				dismisProgressDialog();
				if(detailInfo == null){
					onLoadFailure(loader, null, needcache);
				}else{
					// On the first success the loading view is replaced by the catalogue layout;
					// later calls add the same view again after clearing wrapper.
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					wrapper.removeAllViews();
					wrapper.addView(view);
					wrapper.setGravity(Gravity.TOP| Gravity.LEFT);
					mDetailInfo = detailInfo;
					totalNum = mDetailInfo.getTotalNumber();
					cpId = detailInfo.getCpId();
					List<BookChapterInfo> chpterLs;
					if(mDetailInfo.getChapterList() == null) {
						chpterLs = new ArrayList<BookChapterInfo>();
					}else{
						chpterLs = mDetailInfo.getChapterList() ;
					}
					mChaptersMenuView.setAdapter(new MyChapterAdapter(chpterLs));
					
					mChapterList = detailInfo.getChapterList();
					String bookName = detailInfo.getBookName();
					mHeadTitlleTv.setText(bookName);
					
					// The first chapter is recorded only while page 1 is loaded and non-empty.
					if (pageIndex == 1 && mDetailInfo.getChapterList() != null && mDetailInfo.getChapterList().size() > 0) {
						mChapterFirst = mDetailInfo.getChapterList().get(0);
					}
					mGridView.setAdapter(mAdapter);
					// Replaces the grid listener from onCreateView; this one loads the tapped page
					// through loadData instead of getReadData.
					mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
						showProgressDialog();
						BookChapterInfo info = new BookChapterInfo();
						// The chapter lookup only happens when the cell index is within the
						// current page's chapter list.
						if(mDetailInfo!=null && position < mDetailInfo.getChapterList().size()){
							if(order){
								info = mDetailInfo.getChapterList().get(position);
							}else{
								info = mDetailInfo.getChapterList().get(mDetailInfo.getChapterList().size()-1 - position);
							}
						}
						if (order) {
							ReadChaptersFragment.this.pageIndex = position + 1;
						}else{
							ReadChaptersFragment.this.pageIndex = mListPage.size() - position;
						}
						mAdapter.setSelection(position);
						mAdapter.notifyDataSetChanged();
						loadData(1,ReadChaptersFragment.this.pageIndex );
						}
					});
					// Run last so pageNum and mListPage match the new totalNum before the grid
					// redraws.
					initPagesize();	
				}
			}

			@Override
			protected void onLoadFailure(
					Loader<LoaderResult<ReadDetailInfo>> loader, Exception e,
					boolean needcache) {
				dismisProgressDialog();
				// Only a failure on page 1 replaces the screen with the failed view; on other
				// pages it only dismisses the progress dialog.
				if(pageIndex==1){
					wrapper.removeAllViews();
					wrapper.addView(createFailedView());
					// With an exception, its message is shown and confirming closes the activity.
					if(e!=null){
						DialogManager.showAlertDialog(getActivity(), "提示", e.getMessage(), new String[]{"确定"}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								getActivity().finish();
							}
						}, false, false);
					}
				}
			}
		};
		// initLoader does not restart an existing loader with this id, so a page already loaded
		// may be delivered from the existing loader.
		getLoaderManager().initLoader(page, null, callBack);
	}
	
	/**
	 * EventBus delivers LoadChapter here on the main thread; the event's message is the page
	 * number to load.
	 */
	public void onEventMainThread(LoadChapter event) {
		String chapterIndex = event.getMsg();
		// A non-numeric message throws NumberFormatException here.
		pageIndex = Integer.parseInt(chapterIndex);
		getReadData(pageIndex);
        // Highlight follows the display order: page 2 of 5 is cell 1 ascending, cell 3 descending.
        if (order) {
            mCurrentList = pageIndex -1;
        }else{
            mCurrentList = mListPage.size() - pageIndex;
        }
        mAdapter.setSelection(mCurrentList);
        mAdapter.notifyDataSetChanged();
	}
	/**
	 * Opens the reading screen through startFragment with a "read_content" action holding the
	 * chapter name, the content data and the current paging state.
	 */
	private void readContent(BookChapterInfo mCurrentChapter,String data,String renewDeadline){
		Action action = new Action();
		action.setType("read_content");
		action.setWhat(1);
		if (mCurrentChapter != null) {
			action.setArg3(mCurrentChapter.getChapterName());
		}
		action.setArg4(data);
		// Paging values are stored as strings so the reading screen receives the current page and
		// page count with the chapter and book ids.
		Map<String, String> d = new HashMap<String, String>();
		d.put("contentId", contentId);
		d.put("packageId",packageId);
		d.put("currentPageIndex", pageIndex+"");
		d.put("pageNum", pageNum+"");
		d.put("currentChapterId", mCurrentChapter.getChapterId());
		d.put("contentSetId", contentSetId);
		// The renewal value is added only when non-empty.
		if(!TextUtils.isEmpty(renewDeadline)){
			d.put("miguDayUrl", renewDeadline);
		}
		action.setData(d);
		// The whole book detail travels with the action as extra data.
		action.setExtraData(mDetailInfo);
		startFragment(action,"");
	}
	@Override
	public void onDestroyView() {
		// Clears the static package id that onResume, loadData and loadCheckSubscribe set from
		// this fragment's packageId.
		ExtraPackageInfo.packageId = "";
		super.onDestroyView();

		// Pairs with the register call in onCreateView, so LoadChapter events stop once the view
		// is gone.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the static package id each time the fragment returns to the foreground.
		ExtraPackageInfo.packageId = packageId;
	}

	/**
	 * Fetches subscription packages and shows the package order dialog; it uses the fixed id
	 * Integer.MAX_VALUE, which page-numbered catalogue loaders never reach.
	 */
	private void loadCheckSubscribe() {
		ExtraPackageInfo.packageId = packageId;
		BaseLoaderCallbacks<CheckSubscribeInfo> callBack = new BaseLoaderCallbacks<CheckSubscribeInfo>() {
			@Override
			public Loader<LoaderResult<CheckSubscribeInfo>> onCreateLoader(int arg0, Bundle arg1) {
				return new CheckSubscribeLoader(getActivity());
			}
			@Override
			protected void onLoadSuccess(Loader<LoaderResult<CheckSubscribeInfo>> loader, CheckSubscribeInfo detailInfo, boolean arg2) {
				// A null result is passed to onLoadFailure with a null exception, which shows
				// nothing.
				if (detailInfo == null) {
					onLoadFailure(loader, null, arg2);
				} else {
					mMemberInfoLs = detailInfo.getMemberPackageInfoList();
					ShowPackageOrderDiolag(mMemberInfoLs);
				}
			}
			@Override
			protected void onLoadFailure(Loader<LoaderResult<CheckSubscribeInfo>> loader, Exception e, boolean arg2) {
				// Only a DataloaderException shows a toast; other failures are silent.
				if (e != null) {
					if(e instanceof DataloaderException){
						Toast.makeText(getActivity(),ResourcesUtil.getString("package_state_undefind"), Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		getLoaderManager().restartLoader(Integer.MAX_VALUE, null, callBack);

	}
	private void ShowPackageOrderDiolag(List<MemberPackageInfo> mMemberInfoLs) {
		// Without a login only the login flow starts; the package dialog is not shown afterwards
		// by this code.
		if (!LoginRegisterUtil.hasLogin()) {
			LoginRegisterUtil.checkLogin(getActivity());
		}else{
			// The package dialog is built with the fixed type "5" and the fetched package list.
			PackageOrderDialog mPackageOrderDialog = new PackageOrderDialog(getActivity(), "5");
			mPackageOrderDialog.create(mMemberInfoLs);
		}
	}

}
