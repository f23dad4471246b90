/*
 * Shows a comic chapter in one of two views, the page-by-page CartoonView or the scrolling
 * RollPaperView, and moves to a neighbouring chapter when a view reports that the reader has
 * passed its start or end. onCreate reads the launch bundle, adds both views to play_layout and
 * calls initdata, which hands srcUrl and a per-chapter cache directory to ComicUtil;
 * onAnalySuccess then posts message 11111 so viewhandle reveals the active view. Chapter moves go
 * through autoLoadChapter: inside the current catalogue page it calls loadUrl for the neighbour,
 * and at a page edge it calls loadData to fetch the adjacent page first. Network calls run on
 * plain threads and report back through viewHandler or runOnUiThread, and the server's status code
 * decides between replaying a new URL, opening a single-order dialog or calling
 * loadCheckSubscribe. mIndex, mPreIndex and mNextIndex stay one apart and shift together.
 */
package com.garvezo.openx.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.android.zkyc.constant.ComicConfig;
import com.android.zkyc.constant.FileManager;
import com.android.zkyc.download.ComicStateListener;
import com.android.zkyc.download.DownThreadPool;
import com.android.zkyc.utils.ComicUtil;
import com.android.zkyc.utils.F;
import com.android.zkyc.view.CartoonView;
import com.android.zkyc.view.RollPaperView;
import android.util.Log;
import com.garvezo.openx.bean.CartoonChapterInfo;
import com.garvezo.openx.bean.CartoonInfo;
import com.garvezo.openx.bean.CheckSubscribeInfo;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.eventEntity.CartoonEvent;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.view.GestureComicListener;
import com.garvezo.openx.ui.view.MiguDayDialog;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.SingleOrderDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives ComicStateListener callbacks from both comic views (page count, edge of chapter, centre
 * tap, current page) and seek bar events that preview or jump to a page.
 */
public class CartoonShowActivity extends BaseActivity implements
		ComicStateListener, SeekBar.OnSeekBarChangeListener {
	private Button mBtnLocal, mBtnOnline, mBtnJump, mBtn_watchMode;
	/**
	 * Fed every touch from onTouchEvent and forwards gestures to a GestureComicListener that wraps
	 * both views.
	 */
	private GestureDetector mDetector;

	/**
	 * Shown or hidden by onTouchCenter each time the reader taps the centre of the page.
	 */
	private LinearLayout mTopMenu;

	private CartoonView carView;
	private RollPaperView rollView;
	private SeekBar mBar;

	/**
	 * True means the CartoonView is the visible reader and false means the RollPaperView;
	 * changeModel flips it, and viewhandle forces it back to true for non-epub content.
	 */
	private boolean isModelOne = true;
	/**
	 * srcUrl is the source passed to ComicUtil, and initdata does nothing while it is null;
	 * mContentId is sent as contentCode in every chapter request.
	 */
	private String srcUrl, mContentId = "";
	private CartoonInfo mDetailInfo;
	private List<CartoonChapterInfo> mList = new ArrayList<CartoonChapterInfo>();// 当前漫画所有章节信息列表
	private int mIndex = 0;// 当前章节编号
	private int mPreIndex = 0;// 前一章节编号
	/**
	 * mPreIndex can be -1 and mNextIndex can equal mList.size(), so they are only used after the
	 * bounds checks in autoLoadChapter.
	 */
	private int mNextIndex = 0;// 后一章节编号

	private int mCurrentPageIndex = 1;// 目录当前页码
	private int mPageNum = 1;// 目录总页数
	/**
	 * Sent as the pageSize parameter, so mList holds at most one catalogue page and mIndex is
	 * relative to page mCurrentPageIndex, not to the whole comic.
	 */
	private String mPageSize = "50";

	/**
	 * tid and transId are filled from the 500004 and 20001 responses in loadUrl and passed on to
	 * the order dialogs.
	 */
	private String tid, transId, cpId;// 计费相关信息
	private String mCpId;
	/**
	 * Copied into the static ExtraPackageInfo.packageId before each request, since
	 * loadCheckSubscribe reads the package from that static field.
	 */
	private String packageId;// packageId
	private String contentSetId;

	private DataFieldUtil.Item mItem;
	/**
	 * Set back to null after cancelling, so dismissProgressDialog can be called from several
	 * failure paths without cancelling twice.
	 */
	private Dialog mProgressDialog = null;

	/**
	 * Built as a field of the activity, so it runs on the main thread; worker threads send it
	 * message codes: 0 for a failed request, 1 and 2 for the first and last chapter, 4 to show the
	 * dialog for dayUrl.
	 */
	public Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A failure ends the loading that onUpChapter or onDownChapter started, so the
				// progress dialog is closed here as well.
				dismissProgressDialog();
				ToastManager.showShort(CartoonShowActivity.this,
						ResourcesUtil.getRString("toast_message_fail"));
				break;
			case 1:
				ToastManager.showShort(CartoonShowActivity.this,
						ResourcesUtil.getRString("read_content_first_chapter"));
				break;
			case 2:
				ToastManager.showShort(CartoonShowActivity.this,
						ResourcesUtil.getRString("read_content_last_chapter"));
				break;
			// 弹出咪咕漫画的每日挑战领取漫画卡
			case 4:
				// dayUrl is written by the loadUrl thread just before message 4 is sent, so it
				// holds the URL from the latest response.
				showMiguDayDialog(dayUrl);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Lets onAnalySuccess hand view changes to the thread that built the activity instead of
	 * touching the views from the caller's thread.
	 */
	Handler viewhandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11111:
				// The bar runs from 0 to pageAll - 1, so its progress equals a zero-based page
				// index; for example, 20 pages give progress values 0 to 19.
				mBar.setMax(pageAll - 1);
				// Only epub content may use the scrolling view; anything else is forced back to
				// the page view and the mode label is reset to match.
				if(!ComicConfig.isEpub){
					rollView.setVisibility(View.GONE);
					isModelOne = true;
					mBtn_watchMode.setText("分图");
				}
				// Starts the chosen view at mCurrpage, which onAnalySuccess has just reset to 0.
				if (isModelOne) {
					carView.initCartoonView(mCurrpage);
					carView.setVisibility(View.VISIBLE);
				} else {
					rollView.initRollPaperView(mCurrpage);
					rollView.setVisibility(View.VISIBLE);
				}
				break;

			}
		}
	};

	static {
		// A missing native webp library is ignored, so the class still loads; only code that needs
		// that library is affected.
		try {
			System.loadLibrary("webp");
		} catch (UnsatisfiedLinkError e) {
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Shown before anything else and left up until onAnalySuccess or a failure path dismisses
		// it.
		showProgressDialog();
		// Must run before initdata, because it sets srcUrl and the ComicConfig content and chapter
		// IDs that make up the cache path.
		getIntentData();
		setContentView(ResourcesUtil.getLayout("activity_main"));

		mBtnLocal = (Button) findViewById(ResourcesUtil.getId("button1"));
		mBtnOnline = (Button) findViewById(ResourcesUtil.getId("button4"));
		mBtnJump = (Button) findViewById(ResourcesUtil.getId("button7"));
		mBtn_watchMode = (Button) findViewById(ResourcesUtil.getId("button6"));
		mTopMenu = (LinearLayout) findViewById(ResourcesUtil.getId("linear1"));
		mBar = (SeekBar) findViewById(ResourcesUtil.getId("seekBar1"));
		mBar.setOnSeekBarChangeListener(this);
		RelativeLayout layout = (RelativeLayout) findViewById(ResourcesUtil
				.getId("play_layout"));
		// Both views fill the same layout and start hidden; viewhandle makes one of them visible
		// once the chapter has been analysed.
		carView = new CartoonView(this);
		rollView = new RollPaperView(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(carView, lp);
		layout.addView(rollView, lp);
		carView.setVisibility(View.GONE);
		rollView.setVisibility(View.GONE);
		// Listeners are attached before initdata, because the views report page counts and chapter
		// edges back to this activity.
		carView.setCartoonViewPlayListener(CartoonShowActivity.this);
		rollView.setRollViewPlayLinstener(CartoonShowActivity.this);
		GestureComicListener mGestureComic = new GestureComicListener(carView,
				rollView);
		mDetector = new GestureDetector(this, mGestureComic);
		initdata();

	}

	@Override
	protected void onResume() {
		// Refreshed each time the screen returns to the front, so the shared static field names
		// this comic's package again.
		ExtraPackageInfo.packageId = packageId;
		super.onResume();
	}

	/**
	 * Expects chapterIndex, pageIndex and pageNum as decimal strings; Integer.parseInt throws
	 * NumberFormatException if any of them is missing or not a number, and mList.get(mIndex) fails
	 * if cartoonDetail is absent and the list is still empty.
	 */
	private void getIntentData() {
		Bundle b = getIntent().getBundleExtra("cartoonBundle");
		if (b != null) {
			srcUrl = b.getString("path");
			mContentId = b.getString("contentId");
			// 套餐包
			packageId = b.getString("packageId");
			contentSetId = b.getString("contentSetId");
			// 咪咕漫画的每日一刻的漫画卡url ，不为空时，显示弹窗
			if (b.getString("miguDayUrl") != null) {
				showMiguDayDialog(b.getString("miguDayUrl"));
			}
			mDetailInfo = (CartoonInfo) b.getSerializable("cartoonDetail");
			if (mDetailInfo != null) {
				mList = mDetailInfo.getChapertList();
			}
			mIndex = Integer.parseInt(b.getString("chapterIndex"));
			// For example, chapterIndex "3" gives mIndex 3, mPreIndex 2 and mNextIndex 4.
			mPreIndex = mIndex - 1;
			mNextIndex = mIndex + 1;

			ComicConfig.ContentID = mContentId;
			// Together with ContentID this chapter ID names the cache directory that initdata
			// builds.
			ComicConfig.ChapterID = mList.get(mIndex).getChapterId();

			mCurrentPageIndex = Integer.parseInt(b.getString("pageIndex"));
			mPageNum = Integer.parseInt(b.getString("pageNum"));
			Log.d(TAG, "Cartoon Url ---> " + srcUrl);
		}
	}

	/**
	 * Hands the daily dialog URL from the loadUrl worker thread to viewHandler case 4.
	 */
	private String dayUrl;

	private void showMiguDayDialog(String url) {
		MiguDayDialog dialog = new MiguDayDialog(this, url);
		dialog.create();
	}

	@Override
	protected void onStart() {
		if (ExistSDCard()) {

		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Clears the whole FileManager.ROOT cache and stops pending downloads before the activity
		// goes away; the CartoonEvent then tells EventBus subscribers which catalogue page reading
		// ended on, as a string.
		FileManager.deleteFiles(FileManager.ROOT);
		DownThreadPool.stoptask();
		super.onDestroy();
		EventBus.getDefault().post(new CartoonEvent(mCurrentPageIndex + ""));

	}

	/**
	 * True only for MEDIA_MOUNTED, so a read-only mount counts as no card.
	 */
	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	public void onJump(View v) {
		// Always requests page index 5 through ComicUtil, whatever the current page is.
		ComicUtil.getInstance().setJumpPage(5);
	}

	/**
	 * The new view is started at mCurrpage, which queryData keeps current, so the reading position
	 * carries over when the mode changes.
	 */
	public void changeModel(View v) {
		isModelOne = !isModelOne;
		if (isModelOne) {
			mBtn_watchMode.setText("分图");
			rollView.setVisibility(View.GONE);
			carView.initCartoonView(mCurrpage);
			carView.setVisibility(View.VISIBLE);
		} else {
			mBtn_watchMode.setText("卷纸");
			carView.setVisibility(View.GONE);
			rollView.initRollPaperView(mCurrpage);
			rollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the ComicConfig IDs with fixed values and replays the current srcUrl under a
	 * different cache directory.
	 */
	public void onlineSrc(View v) {
		ComicConfig.ContentID = "testcomic";
		ComicConfig.ChapterID = "03话";
		initdata();
	}

	public void localSrc(View v) {
		ComicConfig.ContentID = "testcomic";
		ComicConfig.ChapterID = "06话";
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Points srcUrl at a fixed file in the root of external storage before replaying.
		srcUrl = path + "/panlong_001_20131230000017.cmepub"; 
		initdata();

	}

	private void initdata() {
		// The cache path is ROOT + ContentID + ChapterID + "/"; for example, ContentID "c1" and
		// ChapterID "ch2" give ROOT + "c1ch2/".
		String unique = FileManager.ROOT + ComicConfig.ContentID
				+ ComicConfig.ChapterID + "/";
		if(srcUrl!=null){
			ComicUtil.getInstance().startPlay(srcUrl, unique, this,
					rollView, carView, 0);
		}
		Log.d(TAG, "Cartoon Url ---> " + srcUrl);
	}

	/**
	 * pageAll comes from onAnalySuccess; mCurrpage is a zero-based page that queryData updates as
	 * the reader turns pages.
	 */
	private int pageAll;
	private int mCurrpage;

	@Override
	public void onAnalySuccess(int pageCount) {
		// A newly analysed chapter always opens at its first page; the view work is posted as
		// message 11111 rather than done here.
		pageAll = pageCount;
		mCurrpage = 0;
		viewhandle.obtainMessage(11111).sendToTarget();
		dismissProgressDialog();
	}
	
	@Override
	public void onUpChapter() {
		// Called when the reader goes back past the first page; direction 0 in autoLoadChapter
		// means the previous chapter.
		showProgressDialog();
		autoLoadChapter(0);
		F.out("comicstatelistener----onUpChapter()"
				+ Thread.currentThread().getName().toString());
	}

	@Override
	public void onDownChapter() {
		// Called when the reader goes past the last page; direction 1 means the next chapter.
		showProgressDialog();
		autoLoadChapter(1);
		F.out("comicstatelistener----onDownChapter()"
				+ Thread.currentThread().getName().toString());
	}

	private static final String TAG = "CartoonShowActivity";

	/**
	 * Keeps a reference so dismissProgressDialog can close it later.
	 */
	public void showProgressDialog() {
		mProgressDialog = DialogManager.showProgressDialog(
				CartoonShowActivity.this, "提示", "正在获取...", null, null, false, true);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * Backward: at chapter 0 of page 1 it shows the first-chapter toast; at chapter 0 of page 3 it
	 * moves to page 2 and loadData opens that page's last chapter. Forward mirrors this against
	 * mList.size() - 1 and mPageNum. Any other value of what does nothing and leaves the progress
	 * dialog up.
	 */
	public void autoLoadChapter(int what) {
		switch (what) {
		// 上一章
		case 0:
			// 如果mIndex == 0.则当前为第一章
			if (mIndex == 0 && mCurrentPageIndex == 1) {
				dismissProgressDialog();
				Message msg = viewHandler.obtainMessage();
				msg.what = 1;
				viewHandler.sendMessage(msg);
			} else if (mIndex == 0 && mCurrentPageIndex != 1) {
				mCurrentPageIndex--;
				loadData(0);
			} else if (mIndex != 0) {
				// Only the target chapter is chosen here; mIndex moves inside loadUrl after a code
				// 20000 reply, so a failed request leaves the position unchanged.
				mCurrentInfo = mList.get(mPreIndex);
				loadUrl(0);
			}
			break;
		// 下一章
		case 1:
			if (mIndex == (mList.size() - 1) && mCurrentPageIndex == mPageNum) {
				dismissProgressDialog();
				Message msg = viewHandler.obtainMessage();
				msg.what = 2;
				viewHandler.sendMessage(msg);
			} else if (mIndex == (mList.size() - 1)
					&& mCurrentPageIndex != mPageNum) {
				mCurrentPageIndex++;
				loadData(1);
			} else if (mIndex != (mList.size() - 1)) {
				mCurrentInfo = mList.get(mNextIndex);
				loadUrl(1);
			}
			break;
		}
	}

	/**
	 * The chapter being requested; it is set before loadUrl starts and read on its worker thread.
	 */
	private CartoonChapterInfo mCurrentInfo;// 当前章节信息
	/**
	 * mIndexNum ：0 ----上一章 1------下一章，其他值不移动章节位置
	 * 
	 * @param mIndexNum
	 */
	public void loadUrl(final int mIndexNum) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Set first so the cache path built later by initdata uses the new chapter.
				ComicConfig.ChapterID = mCurrentInfo.getChapterId();
				ExtraPackageInfo.packageId = packageId;
				String url = "http://203.0.113.14:8081/miguInterface/api/migu/fetchUrl";
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("contentCode", mContentId);
				paramValues.put("contentType", "41");
				paramValues
						.put("chapterCode", mCurrentInfo.getChapterId());
				paramValues
				.put("chapterCode", mCurrentInfo.getChapterId());
				paramValues.put("contentSetId",contentSetId);
				String xml = NetManager.requestWithRawResult(
						CartoonShowActivity.this, url, paramValues);
				// An empty body or an unparsable document both end in failure message 0.
				if (TextUtils.isEmpty(xml)) {
					Message msg = viewHandler.obtainMessage();
					msg.what = 0;
					viewHandler.sendMessage(msg);
				} else {
					Element response = DomManager.parseData(xml);
					// 不调用finish方法啦，让用户接着访问页面，访问其他数据
					if (response == null) {
						Message msg = viewHandler.obtainMessage();
						msg.what = 0;
						viewHandler.sendMessage(msg);
					} else {
						String status = response.get("code");
						// When code is 20000, a dialog is queued only if drowChange and dayUrl are
						// both present and drowChange parses to a value above 0; a non-numeric
						// drowChange throws on this worker thread.
						if ("20000".equals(status)) {
							if (!TextUtils.isEmpty(response
									.get("drowChange"))
									&& !TextUtils.isEmpty(response
											.get("dayUrl"))) {
								int times = Integer.parseInt(response
										.get("drowChange"));
								if (times > 0) {
									Message message = viewHandler
											.obtainMessage();
									message.what = 4;
									dayUrl = response.get("dayUrl");
									viewHandler.sendMessage(message);
								}
							}
							// Each child of the url element adds one string, and srcUrl takes the
							// first one, so this branch needs at least one url child.
							UrlDetailInfo urlDetail = new UrlDetailInfo();
							Element list = response.find("url");
							if (list != null && !list.isLeaf()) {
								for (Element e : list.getChildren()) {
									String urlStr = e.get("string");
									urlDetail.addList(urlStr);
								}
							}
							if (!TextUtils.isEmpty(response.get("transId"))) {
								urlDetail.setTransId(response.get("transId"));
							}
							// loadData passes 2, which leaves the indices exactly as loadData
							// already set them.
							if (mIndexNum == 0) {// 每次点击上一章时，我需要把上一章的在这里自减1
								mIndex = mIndex - 1;
								mPreIndex = mPreIndex - 1;
								mNextIndex = mNextIndex - 1;
							} else if (mIndexNum == 1) {
								mIndex = mIndex + 1;
								mPreIndex = mPreIndex + 1;
								mNextIndex = mNextIndex + 1;
							}
							// 根据当前章节index来执行修改当前章节
							srcUrl = urlDetail.getListUrl().get(0);
							// 直接在这里执行跳转
							FileManager
									.deleteFiles(FileManager.ROOT);
							DownThreadPool.stoptask();
							initdata();
							 return;
						} else if ("500004".equals(status)) {// 按本计费
							// Each transIdInfo child overwrites transId and subType, so the single
							// TransInfo built below carries the last child's values.
							String subType = "";
							UrlDetailInfo urlDetail = new UrlDetailInfo();
							tid = response.get("tid");
							Element e = response.find("transIdInfo");
							if (e != null && !e.isLeaf()) {
								for (Element ee : e.getChildren()) {
									//添加transId赋值
									transId = ee.get("transId");
									subType = ee.get("subType");
									urlDetail.addList(subType);
									urlDetail.addList(transId);
								}
							}
							mTransInfoList = new ArrayList<TransInfo>();
							TransInfo transInfo = new TransInfo();
							transInfo.setTransId(transId);
							transInfo.setSubType(subType);
							mTransInfoList.add(transInfo);
							// The dialog is built on the UI thread; getChargeType chooses the
							// charge type, and SingleOrderCallback replays the URL that the order
							// returns.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getChargeType(mDetailInfo, mCurrentInfo,
											new IChoseResult() {
												@Override
												public void onChoseResult(
														final int mChargeType) {
													SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(
															CartoonShowActivity.this,
															mTransInfoList,
															tid, mDetailInfo
																	.getCpId());
													mSingleOrderDialog
															.create(CartoonShowActivity.this,
																	mChargeType,
																	"41",
																	mContentId,
																	mCurrentInfo
																			.getChapterId(),
																	mCurrentInfo
																			.getChapterPrice(),
																	mCurrentInfo
																			.getChapterName(),
																	mDetailInfo
																			.getCartoonPrice(),
																	mDetailInfo
																			.getCartoonName(),
																	"",
																	new SingleOrderCallback());
												}
											});
								}
							});
							dismissProgressDialog();
						} else if ("20001".equals(status)) {// 检测用户是否包月
							if (!TextUtils
									.isEmpty(response.get("transId"))) {
								// transId is kept only when the response carries one; otherwise
								// the earlier value stays.
								transId = response.get("transId");
							}
							mItem = new DataFieldUtil.Item();
							mItem.put("packageId", packageId);
							loadCheckSubscribe();
							dismissProgressDialog();
						} else {
							// Any other status code is reported with the generic failure toast.
							Message message = viewHandler
									.obtainMessage();
							message.what = 0;
							viewHandler.sendMessage(message);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Sends product, channel, passId and the static packageId; on code 20000 it builds one
	 * MemberPackageInfo from transId, tid and the package element and passes it to
	 * ShowPackageOrderDiolag. The package element must be present, or pkgInfo.get throws.
	 */
	private void loadCheckSubscribe() {
		ExtraPackageInfo.packageId = packageId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://203.0.113.14:8081/miguInterface/api/service/fetchPkgTransId";
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("productId", LoginRegisterUtil.sProductId);
				paramValues.put("channelId", LoginRegisterUtil.sChannelId);
				paramValues.put("passId", LoginRegisterUtil.getPassId());
				paramValues.put("packageId", ExtraPackageInfo.packageId);
				String xml = NetManager.requestWithRawResult(
						CartoonShowActivity.this, url, paramValues);
				android.util.Log.d(TAG, "Response XML--->  " + xml);
				if (!TextUtils.isEmpty(xml)) {
					Element response = DomManager.parseData(xml);
					if (response != null) {
						String status = response.get("code");
						if ("20000".equals(status)) {
							new CheckSubscribeInfo();

							MemberPackageInfo memberPackageInfo = new MemberPackageInfo();
							List<MemberPackageInfo> list = new ArrayList<MemberPackageInfo>();
							if (!TextUtils.isEmpty(response.get("transId"))) {
								memberPackageInfo.setTransId(response
										.get("transId"));
							}
							if (!TextUtils.isEmpty(response.get("tid"))) {
								memberPackageInfo.setTid(response.get("tid"));
							}
							Element pkgInfo = response.find("package");
							if (!TextUtils.isEmpty(pkgInfo.get("packageName"))) {
								memberPackageInfo.setPackageName(pkgInfo
										.get("packageName"));
							}
							if (!TextUtils.isEmpty(pkgInfo.get("packagePrice"))) {
								memberPackageInfo.setPackagePrice(pkgInfo
										.get("packagePrice"));
							}
							if (!TextUtils.isEmpty(pkgInfo.get("packageDesc"))) {
								memberPackageInfo.setPackageContent(pkgInfo
										.get("packageDesc"));
							}
							if (!TextUtils.isEmpty(pkgInfo.get("cpId"))) {
								memberPackageInfo.setPackageContent(pkgInfo
										.get("cpId"));
							}
							memberPackageInfo.setPackageId(ExtraPackageInfo.packageId);
							list.add(memberPackageInfo);
							if (list != null) {
								ShowPackageOrderDiolag(list);
							}
						} else {
							// On any other code the server's msg is only logged and no dialog is
							// shown.
							String resultMessage = response.get("msg");
							android.util.Log
									.i(TAG, resultMessage);
						}

					}
				}
			}
		});
	}

	private void ShowPackageOrderDiolag(List<MemberPackageInfo> memberList) {

		// A reader who is not logged in is sent to the login check instead, and the package list
		// is not shown in that call.
		if (!LoginRegisterUtil.hasLogin()) {
			LoginRegisterUtil.checkLogin(CartoonShowActivity.this);
		} else {

			PackageOrderDialog mPackageOrderDialog = new PackageOrderDialog(
					CartoonShowActivity.this, "4");

			mPackageOrderDialog.create(memberList);// 创建自定义Dialog并且显示

		}
	}

	// 收费接口
	public interface IChoseResult {
		/**
		 * Receives 0, 1 or 2 from getChargeType.
		 */
		public void onChoseResult(int result);
	}

	protected void getChargeType(CartoonInfo mCartoonInfo,
			CartoonChapterInfo mChapterInfo, IChoseResult chose) {

		// Both prices present gives 0; only a cartoon price gives 1; anything else gives 2. For
		// example, cartoon price "5" with an empty chapter price gives 1. The callback runs at
		// once, on the caller's thread.
		if (!TextUtils.isEmpty(mCartoonInfo.getCartoonPrice())
				&& !TextUtils.isEmpty(mChapterInfo.getChapterPrice())) {
			chose.onChoseResult(0);
		} else if (!TextUtils.isEmpty(mCartoonInfo.getCartoonPrice())) {
			chose.onChoseResult(1);
		} else {
			chose.onChoseResult(2);
		}
	}

	/**
	 * 0上一章 1下一章
	 * 
	 * @param mIndexNum
	 */
	public void loadData(final int mIndexNum) {
		// Fetches catalogue page mCurrentPageIndex, which autoLoadChapter has already moved,
		// replaces mDetailInfo and mList, places the position at the page's last or first chapter,
		// and then calls loadUrl(2) so the indices are not shifted again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> paramValues = new HashMap<String, String>();
				ExtraPackageInfo.packageId = packageId;
				String contentType = "41";
				paramValues.put("contentCode", mContentId);
				paramValues.put("contentType", contentType);
				paramValues.put("pageSize", mPageSize);
				paramValues.put("pageNumber",
						mCurrentPageIndex + "");
				String xml = NetManager.requestWithRawResult(
						CartoonShowActivity.this,
						"http://203.0.113.14:8081/miguInterface/api/migu/fetchDetail",
						paramValues);
				android.util.Log.d(TAG, "Response XML--->  " + xml);
				if (TextUtils.isEmpty(xml)) {
					Message msg = viewHandler.obtainMessage();
					msg.what = 0;
					viewHandler.sendMessage(msg);
				} else {
					Element response = DomManager.parseData(xml);
					if (response == null) {
						Message msg = viewHandler.obtainMessage();
						msg.what = 0;
						viewHandler.sendMessage(msg);
					} else {
						String status = response.get("code");
						if ("20000".equals(status)) {
							CartoonInfo cartoonInfo = new CartoonInfo();
							Element cartoon = response
									.find("cartoonDetail");
							cartoonInfo.setCartoonId(cartoon
									.get("cartoonId"));
							cartoonInfo.setCartoonName(cartoon
									.get("cartoonName"));
							cartoonInfo.setCartoonImg(cartoon
									.get("cartoonImg"));
							cartoonInfo.setCartoonAuthor(cartoon
									.get("cartoonAuthor"));
							cartoonInfo.setCartoonDesc(cartoon
									.get("cartoonDesc"));
							// cartoonType and cartoonPrice are read as attributes and the other
							// fields as child text; a missing cartoonDetail or chapertList element
							// throws on this worker thread.
							cartoonInfo.setCartoonType(cartoon
									.getAttribute("cartoonType").getText());
							cartoonInfo.setChapterNumbers(cartoon
									.get("chapterNumbers"));
							cartoonInfo.setComicsBookClassify(cartoon
									.get("comicsBookClassify"));
							cartoonInfo.setCpId(cartoon.get("cpId"));
							cartoonInfo.setCartoonPrice(cartoon
									.getAttribute("cartoonPrice")
									.getText());
							Element chapterListElement = cartoon
									.find("chapertList");
							List<CartoonChapterInfo> chapterList = new ArrayList<CartoonChapterInfo>();
							if (!chapterListElement.isLeaf()) {
								for (Element e : chapterListElement
										.getChildren()) {
									// Each child of chapertList wraps one CartoonChapterInfo
									// element, which holds the chapter fields.
									Element chapterElement = e
											.find("CartoonChapterInfo");
									CartoonChapterInfo chapter = new CartoonChapterInfo();
									chapter.setChapterId(chapterElement
											.get("chapterId"));
									chapter.setChapterName(chapterElement
											.get("chapterName"));
									chapter.setFreeType(chapterElement
											.get("freeType"));
									chapter.setChapterAddress(chapterElement
											.get("chapterAddress"));
									chapter.setChapterPrice(chapterElement
											.get("chapterPrice"));
									chapterList.add(chapter);
								}
							}
							cartoonInfo.setChapertList(chapterList);
							mDetailInfo = cartoonInfo;
							mList = chapterList;
							// For example, going back onto a page of 50 chapters gives mIndex 49,
							// mPreIndex 48 and mNextIndex 50.
							if (mIndexNum == 0) {
								mIndex = mList.size() - 1;
								mPreIndex = mList.size() - 2;
								mNextIndex = mList.size();
							} else if (mIndexNum == 1) {
								mIndex = 0;
								mPreIndex = -1;
								mNextIndex = 1;
							}
							// 通过mIndex获取当前目录下的CartoonInfo
							mCurrentInfo = mList.get(mIndex);
							loadUrl(2);
						} else {
							String msg = response.get("msg");
							Message message = viewHandler.obtainMessage();
							message.what = 0;
							viewHandler.sendMessage(message);
						}
					}

				}
			}
		}).start();
	}

	/**
	 * Rebuilt with one entry for each 500004 reply and handed to SingleOrderDialog.
	 */
	private List<TransInfo> mTransInfoList;

	@Override
	public void onTouchCenter() {
		OpenUtil.log("onTouchCenter()");
		F.out("comicstatelistener----onTouchCenter()"
				+ Thread.currentThread().getName().toString());
		F.out("getVisibility()=" + mTopMenu.getVisibility());

		// Toggles the top menu between VISIBLE and GONE; the INVISIBLE state is treated as hidden
		// and becomes VISIBLE.
		if (mTopMenu.getVisibility() == View.VISIBLE) {
			mTopMenu.setVisibility(View.GONE);
		} else {
			mTopMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void queryData(int ID, int data) {
		OpenUtil.log("queryData()");
		F.out("ID=" + ID + "---------DATA=" + data);

		// Only ID 1101 is handled; its data becomes mCurrpage, which changeModel uses to keep the
		// reading position.
		if (ID == 1101) {
			mCurrpage = data;
			Log.d(TAG, "Currpage is ---> " + mCurrpage);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		OpenUtil.log("onConfigurationChanged()");
		// Only logs the change after the default handling.
		super.onConfigurationChanged(newConfig);
		F.out("onConfigurationChanged");
	}

	/**
	 * 单本订购结果回调，拿到地址后重新加载
	 * */
	public class SingleOrderCallback implements
			SingleOrderDialog.SingleBookCallback {

		@Override
		public void onSingleBookResult(String[] urlS) {
			// An empty array keeps the current chapter. Otherwise the first URL is replayed, and
			// its cache path uses the chapter ID that loadUrl already set.
			if (urlS.length > 0) {
				srcUrl = urlS[0];
				initdata();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		OpenUtil.log("dispatchKeyEvent()");
		// Keys go to the page view first, and only while it is visible; the scrolling view gets no
		// key events here.
		if (carView.getVisibility() == View.VISIBLE) {
			if (carView.onKeyEvent(event)) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		OpenUtil.log("onTouchEvent()");
		// Every event reaches the gesture detector; the return value is always true, so the
		// activity treats every touch as consumed.
		mDetector.onTouchEvent(event);
		// Finger-up is passed only to the views that are visible.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (carView.getVisibility() == View.VISIBLE) {
				carView.onActionUp();
			}
			if (rollView.getVisibility() == View.VISIBLE) {
				rollView.onActionUp();
			}
		}

		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		OpenUtil.log("onProgressChanged()");
		// Called for user and programmatic changes alike; it only asks ComicUtil for a preview of
		// that page, and the real jump waits for onStopTrackingTouch.
		ComicUtil.getInstance().getPreviewMap(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		OpenUtil.log("onStartTrackingTouch()");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		OpenUtil.log("onStopTrackingTouch()");
		// The bar's zero-based progress is the page index to jump to.
		ComicUtil.getInstance().setJumpPage(seekBar.getProgress());
	}

}
