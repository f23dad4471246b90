/*
 * Drives a search screen with suggestions, tabbed results and a download button. Typing in the
 * edit box runs SearchKeyTask in the background to fetch keyword suggestions, which fill
 * listKeyWord. Pressing the search button or tapping a suggestion swaps wrapper to a loading view
 * and runs SearchTask. A result is shown through a ViewPager of six category fragments, which
 * initTab builds once and sendRefresh updates afterwards; an empty result shows a failure layout
 * instead. The flags isNeedShowKeyList and hasSearched are shared between the UI handlers, the
 * tasks' onPostExecute and state saving. A download button, backed by DownloadManager and its
 * DAOHelper record, changes its label from mIDownloadListener callbacks posted through mHandler.
 */
package com.garvezo.openx.ui.fragment;

import cn.emagsoftware.ui.ToastManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.GenericAdapter;
import cn.emagsoftware.ui.adapterview.ViewHolder;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.bean.SearchRecord;
import com.garvezo.openx.bean.SearchResult;
import com.garvezo.openx.bean.Tab;
import com.garvezo.openx.loader.SearchKeywordLoader;
import com.garvezo.openx.loader.SearchLoader;
import com.garvezo.openx.manager.SearchHistoryRecordsManager;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.adapter.TabsAdapter;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.garvezo.openx.util.ToolsUtil;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchMainFragment extends BaseFragment {
	/**
	 * Same text as the bundle key used for the saved and per-tab SearchResult, although the code
	 * below uses the literal "result".
	 */
	public static final String RESULT = "result";
	private LinearLayout wrapper;
	private ListView listKeyWord;
	private SearchResult mSearchResult;
	/**
	 * Backing list for the suggestion adapter; it is cleared and refilled on each suggestion
	 * result and by clearLocalData, and a new GenericAdapter is built around it each time.
	 */
	List<DataHolder> holderList = new ArrayList<DataHolder>();
	private View footer;
	private ImageButton search_back;
	private EditText mEditText;
	private ImageButton search_edittext_del;
	private ImageButton search_search_btn;
	private String keyWord;
	private FragmentTabHost mTabHost;
	private TabsAdapter mTabsAdapter;
	private ViewPager mViewPage;
	private RadioGroup mTabRg;
	private List<Tab> tabs = new ArrayList<Tab>();
	/**
	 * Sent as a string, "10", as the page-size argument of the first-page request in SearchTask;
	 * being static, it is shared by every instance.
	 */
	public static int pageSize = 10;
	/**
	 * Index-aligned with the tabs list from initData, so fragments[i] pairs with the Tab whose
	 * menu id is i. initTab loops over fragments.length and reads tabs.get(i), so both lists must
	 * keep six entries in the same order.
	 */
	private Class[] fragments = new Class[] { SearchTabAllFragment.class,
			SearchTabVideoFragment.class, SearchTabGameFragment.class,
			SearchTabMusicFragment.class, SearchTabReadFragment.class,
			SearchTabCartoonFragment.class };
	private Button downloadMiguZone;
	private DownloadManager mDownloadManager;
	private View tabLayout;
	/**
	 * Path of the downloaded package, set from the DAO record or from onFinish; the install branch
	 * of the button runs only when it is non-empty.
	 */
	private String localApkString;
	private LinearLayout miguZoneLayout;

	/**
	 * Used as both the download id and the content id of every request, and as the key for the DAO
	 * lookup in refreshDownloadStatus.
	 */
	private String miguZoneId = "miguzone";
	private String miguZoneTitle = "咪咕Zone";
	private String miguZoneIcon = "drawable://"
			+ ResourcesUtil.getDrawableId("search_result_failed_icon");
	private String miguZoneDownUrl = "http://203.0.113.10/data/miguhui1.0_online_hd_log_300000100001.apk";
	private String miguZonePageageName = "cn.migu.miguhui";
	/**
	 * Order matters: initData must fill tabs before any initTab call, and initView must bind
	 * wrapper, listKeyWord and miguZoneLayout before the restore branch uses them. On restore with
	 * a saved result, the pager is rebuilt from it without a new request. If only hasSearched was
	 * saved, meaning a search ran but no result was stored, the activity is finished.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mDownloadManager = DownloadManager.Default(getActivity());
		View view = inflater.inflate(ResourcesUtil.getLayout("search_main"),
				null);
		initData();
		initView(view);
		if (savedInstanceState != null) {
			// A saved result means the last search succeeded, so suggestions are hidden and
			// further suggestion results are ignored.
			if ((SearchResult) savedInstanceState.getSerializable("result") != null) {
				isNeedShowKeyList = false;
				listKeyWord.setVisibility(View.GONE);
				miguZoneLayout.setVisibility(View.VISIBLE);
				mSearchResult = (SearchResult) savedInstanceState
						.getSerializable("result");
				tabLayout = initTab(mSearchResult);
				wrapper.removeAllViews();
				wrapper.addView(tabLayout);
			} else if (savedInstanceState.getBoolean("hasSearched")) {
				getActivity().finish();
			}
			// mTabHost is non-null here only when initTab ran just above.
			if (mTabHost != null) {
				mTabHost.setCurrentTab(savedInstanceState.getInt("tab"));
			}
		} else {
			// A fresh start asks SearchKeywordLoader for the empty-keyword list, which is shown
			// because isNeedShowKeyList starts true.
			new SearchKeyTask(getActivity()).execute("");
		}
		((GenericActivity) getActivity()).showTitleBar(false);
		return view;
	}

	/**
	 * Adds six tabs with menu ids "0" to "5". initTab parses each id into a RadioButton id, and
	 * the check listener maps a checked id back to a list position, so the ids must stay unique
	 * numeric strings.
	 */
	private void initData() {
		Tab mTab = new Tab();
		mTab.setMenuId("0");
		mTab.setMenuName("全部");
		tabs.add(mTab);

		Tab mTab1 = new Tab();
		mTab1.setMenuId("1");
		mTab1.setMenuName("影视");
		tabs.add(mTab1);

		Tab mTab2 = new Tab();
		mTab2.setMenuId("2");
		mTab2.setMenuName("游戏");
		tabs.add(mTab2);

		Tab mTab3 = new Tab();
		mTab3.setMenuId("3");
		mTab3.setMenuName("音乐");
		tabs.add(mTab3);

		Tab mTab4 = new Tab();
		mTab4.setMenuId("4");
		mTab4.setMenuName("阅读");
		tabs.add(mTab4);

		Tab mTab5 = new Tab();
		mTab5.setMenuId("5");
		mTab5.setMenuName("动漫");
		tabs.add(mTab5);

	}

	private void initView(View view) {
		wrapper = (LinearLayout) view.findViewById(ResourcesUtil
				.getId("search_main_layout"));
		wrapper.addView(LayoutInflater.from(getActivity()).inflate(
				ResourcesUtil.getLayout("search_main_default_layout"), null));
		// Any touch on the content area hides the suggestion list; returning false leaves the
		// event unconsumed.
		wrapper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listKeyWord.setVisibility(View.GONE);
				return false;
			}
		});

		initHeder(view);

		initMiguZone(view);

	}

	/**
	 * The layout stays hidden until a search finishes. The click handler branches on the button's
	 * current label: 下载, 重试 and 继续 start the download, 安装 installs from localApkString, and 打开
	 * launches the package when it is installed. When the stored download-tip switch equals "1", a
	 * network that is not Wi-Fi asks for confirmation first; otherwise the download starts
	 * directly.
	 */
	private void initMiguZone(View view) {
		miguZoneLayout = (LinearLayout) view
				.findViewById(ResourcesUtil.getId("layout_MiGu_Zone"));
		miguZoneLayout.setVisibility(View.GONE);
		downloadMiguZone = (Button) view.findViewById(ResourcesUtil
				.getId("search_result_download_btn"));
		refreshDownloadStatus();
		downloadMiguZone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String content = ((Button) v).getText().toString();
				if ("下载".equals(content) || "重试".equals(content)
						|| "继续".equals(content)) {
					String alertStringDownloadTip = DataStore
							.getInternalData(getActivity(),
									DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
					if ("1".equals(alertStringDownloadTip)) {
						TelephonyMgr mTelephonyMgr = new TelephonyMgr();
						NetworkInfo info = mTelephonyMgr
								.getActiveNetworkInfo(getActivity());
						// A null info, meaning no active network, falls into the confirmation
						// branch just like a mobile connection.
						if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
							// The same request fields are built in all three start paths, so a
							// change to one must be copied to the other two.
							Request request = new Request();
							request.rqDownloadId = miguZoneId;
							request.rqContentId = miguZoneId;
							request.rqDescription = miguZonePageageName;
							request.rqTitle = miguZoneTitle;
							request.rqIcon = miguZoneIcon;
							request.rqUrl = miguZoneDownUrl;
							request.rqMiniType = "mime_type_apk";
							mDownloadManager.start(request, mIDownloadListener);
							downloadMiguZone.setText("下载中");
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
															.getString("network_type_download_tip_no") },
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Only the positive button starts the download; the
													// other choice leaves the label unchanged.
													if (which == DialogInterface.BUTTON_POSITIVE) {
														Request request = new Request();
														request.rqDownloadId = miguZoneId;
														request.rqContentId = miguZoneId;
														request.rqDescription = miguZonePageageName;
														request.rqTitle = miguZoneTitle;
														request.rqIcon = miguZoneIcon;
														request.rqUrl = miguZoneDownUrl;
														request.rqMiniType = "mime_type_apk";
														mDownloadManager.start(
																request,
																mIDownloadListener);
														downloadMiguZone
																.setText("下载中");
													}
												}
											}, true, false);
						}
					} else {
						Request request = new Request();
						request.rqDownloadId = miguZoneId;
						request.rqContentId = miguZoneId;
						request.rqDescription = miguZonePageageName;
						request.rqTitle = miguZoneTitle;
						request.rqIcon = miguZoneIcon;
						request.rqUrl = miguZoneDownUrl;
						request.rqMiniType = "mime_type_apk";
						mDownloadManager.start(request, mIDownloadListener);
						downloadMiguZone.setText("下载中");
					}

				} else if ("安装".equals(content)
						&& !TextUtils.isEmpty(localApkString)) {
					PackagerManager.install(getActivity(), localApkString);
				} else if ("打开".equals(content)
						&& PackagerManager.isPackageInstalled(getActivity(),
								miguZonePageageName)) {
					PackagerManager.openApp(getActivity(), miguZonePageageName);
				}
			}
		});

	}

	/**
	 * Derives the button label from the DAO record for miguZoneId and from whether the package is
	 * installed. An installed package wins over any task state. A paused task shows 继续, and a
	 * finished one stores dlDestination for the install branch. A record in any other state leaves
	 * the label unchanged, and without a record the label is 打开 or 下载 by install status.
	 */
	private void refreshDownloadStatus() {
		DAOHelper mDAOHelper = DAOHelper.Default(getActivity());
		DownloadTaskInfo mDownloadTaskInfo = mDAOHelper
				.queryDownloadTaskByDownloadId(miguZoneId);
		if (null != mDownloadTaskInfo) {
			if (mDownloadTaskInfo.isInstalled()
					|| PackagerManager.isPackageInstalled(getActivity(),
							miguZonePageageName)) {
				downloadMiguZone.setText("打开");
			} else {
				if (mDownloadTaskInfo.isPause()) {

					downloadMiguZone.setText("继续");
				} else if (mDownloadTaskInfo.isRunning()) {
					// Re-attaches mIDownloadListener to a download already in progress, so its
					// later callbacks still update this button.
					mDownloadManager.addListener(mDownloadTaskInfo.dlDownloadId,
							mIDownloadListener);

					downloadMiguZone.setText("下载中");
				} else if (mDownloadTaskInfo.isSuccess()) {

					this.localApkString = mDownloadTaskInfo.dlDestination;
					downloadMiguZone.setText("安装");
				}
			}
		} else {
			if (PackagerManager.isPackageInstalled(getActivity(),
					miguZonePageageName)) {
				downloadMiguZone.setText("打开");
			} else {
				downloadMiguZone.setText("下载");
			}
		}
	}

	/**
	 * Inflates the tab layout and registers one fragment per entry of fragments on both the
	 * FragmentTabHost and the TabsAdapter. Each fragment receives the same result under "result".
	 * A RadioButton per tab forms the visible tab bar, with the tab's numeric menu id as its view
	 * id. The returned view is kept in tabLayout and reused by later searches.
	 */
	private View initTab(SearchResult result) {
		View view = LayoutInflater.from(getActivity()).inflate(
				ResourcesUtil.getLayout("search_main_tab"), null);
		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup(getActivity(), getActivity().getSupportFragmentManager());
		mViewPage = (ViewPager) view.findViewById(ResourcesUtil.getId("pager"));
		// Keeps all six pages alive, so switching tabs does not recreate them.
		mViewPage.setOffscreenPageLimit(fragments.length);
		mTabRg = (RadioGroup) view
				.findViewById(ResourcesUtil.getId("tab_rg_menu"));
		mTabsAdapter = new TabsAdapter(getActivity(), mTabHost, mViewPage,
				mTabRg);
		int count = fragments.length;
		// Width 0 with weight 1 splits the row evenly among the six buttons; the height is then
		// fixed at 40dp converted to pixels.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0,
				RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		params.height = UIUtil.dip2px(getActivity(), 40);
		for (int i = 0; i < count; i++) {
			RadioButton tempButton = new RadioButton(getActivity());
			tempButton.setId(Integer.parseInt(tabs.get(i).getMenuId()));
			tempButton.setTag(tabs.get(i).getMenuId());
			tempButton.setText(tabs.get(i).getMenuName());
			tempButton.setGravity(Gravity.CENTER);
			tempButton.setTextColor(getResources().getColorStateList(
					ResourcesUtil.getColor("tab_selector_tv_color")));
			tempButton.setButtonDrawable(android.R.color.transparent);
			tempButton.setBackgroundResource(ResourcesUtil
					.getDrawableId("tab_selector_checked_bg"));
			tempButton.setLayoutParams(params);
			mTabRg.addView(tempButton);
			// Tab tags are the index as text, "0" to "5".
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("" + i)
					.setIndicator("" + i);
			Bundle bundle = new Bundle();
			bundle.putSerializable("result", result);
			mTabHost.addTab(tabSpec,fragments[i], bundle);
			mTabsAdapter.addTab(
					mTabHost.newTabSpec("" + i).setIndicator(
							"" + i), fragments[i], bundle);
		}
		// Maps a checked button id back to its position in tabs, so id 3 selects tab index 3;
		// break stops at the first match.
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < tabs.size(); i++) {
					if (checkedId == Integer
							.parseInt(tabs.get(i).getMenuId())) {
						mTabHost.setCurrentTab(i);
						break;
					}
				}
			}
		});
		return view;
	}

	/**
	 * Wires the search bar: back finishes the activity, the clear button empties the text, each
	 * text change refetches suggestions, and the search button starts a search. Scrolling the
	 * suggestion list hides the keyboard, and the keyboard is shown on entry.
	 */
	private void initHeder(View view) {
		search_back = (ImageButton) view.findViewById(ResourcesUtil
				.getId("search_back_btn"));
		search_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mEditText = (EditText) view.findViewById(ResourcesUtil
				.getId("search_edittext"));

		mEditText.requestFocus();
		ToolsUtil.ShowSoftKeyboard(getActivity(), mEditText);
		search_edittext_del = (ImageButton) view.findViewById(ResourcesUtil
				.getId("search_edittext_del"));
		search_edittext_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
				mEditText.requestFocus();
				ToolsUtil.ShowSoftKeyboard(getActivity(), mEditText);

			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit starts a new SearchKeyTask and sets isNeedShowKeyList, including the
				// setText from a tapped suggestion; that click handler clears the flag right
				// afterwards, so that task's result is dropped. An empty box fetches the
				// empty-keyword list and hides the clear button.
				if (!TextUtils.isEmpty(mEditText.getText())) {
					if (search_edittext_del.getVisibility() != View.VISIBLE) {
						search_edittext_del.setVisibility(View.VISIBLE);
					}

					ToolsUtil.ShowSoftKeyboard(getActivity(), mEditText);

					// Keeps the cursor at the end after each change.
					mEditText.setSelection(mEditText.getText().length());
					isNeedShowKeyList = true;
					new SearchKeyTask(getActivity()).execute(mEditText
							.getText().toString());
				} else {
					isNeedShowKeyList = true;
					search_edittext_del.setVisibility(View.GONE);
					new SearchKeyTask(getActivity()).execute("");
				}
			}
		});
		search_search_btn = (ImageButton) view.findViewById(ResourcesUtil
				.getId("search_search_btn"));
		// The search runs from a touch listener on ACTION_UP or ACTION_OUTSIDE; returning false
		// leaves the event to the button's own handling.
		search_search_btn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
					if (!TextUtils.isEmpty(mEditText.getText())) {
						if (ToolsUtil.isSoftKeyboardOpen(getActivity(),
								mEditText)) {
							ToolsUtil.HideSoftKeyboard(getActivity(), mEditText);
						}
						// hasSearched is saved in onSaveInstanceState, so a restore without a
						// result closes the activity.
						hasSearched = true;
						wrapper.removeAllViews();
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.CENTER;
						wrapper.setGravity(Gravity.CENTER);
						View loadingView = LayoutInflater.from(getActivity())
								.inflate(ResourcesUtil.getLayout("page_loading"), null);
						wrapper.addView(loadingView);
						miguZoneLayout.setVisibility(View.GONE);
						loadingView.setLayoutParams(lp);
						// Cleared before the task starts, so a pending suggestion result is
						// ignored instead of reopening the list over the loading view.
						isNeedShowKeyList = false;
						new SearchTask(getActivity()).execute(mEditText
								.getText().toString());
						listKeyWord.setVisibility(View.GONE);
						SearchRecord mSearchRecord = new SearchRecord();
						mSearchRecord.setSearchRecord(mEditText.getText()
								.toString());
						SearchHistoryRecordsManager
								.insertSearchRecord(mSearchRecord);
					} else {
						ToastManager.showShort(getActivity(), "请输入搜索关键字");
					}
					break;

				default:
					break;
				}

				return false;
			}
		});
		listKeyWord = (ListView) view.findViewById(ResourcesUtil
				.getId("search_list_keyword"));
		listKeyWord.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (ToolsUtil.isSoftKeyboardOpen(getActivity(), mEditText)) {
					ToolsUtil.HideSoftKeyboard(getActivity(), mEditText);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The footer is shown only under local-history suggestions; tapping it clears the history.
		footer = LayoutInflater.from(getActivity()).inflate(
				ResourcesUtil.getLayout("search_keyword_item_footer"), null);
		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearLocalData();
			}
		});

	}

	/**
	 * Empties the stored history and the in-memory list, removes the footer, and sets an adapter
	 * over the now empty list so nothing is shown.
	 */
	protected void clearLocalData() {
		SearchHistoryRecordsManager.clearSearchRecordTable();
		holderList.clear();
		listKeyWord.removeFooterView(footer);
		listKeyWord.setAdapter(new GenericAdapter(getActivity(), holderList));
		ToastManager.showShort(getActivity(), "清除成功!");
	}

	/**
	 * Fetches page 1 with pageSize items for params[0]. keyWord is written on the worker thread
	 * and read in onPostExecute to stamp the result.
	 */
	private class SearchTask extends AsyncTask<String, Integer, SearchResult> {
		private Context context;

		public SearchTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected SearchResult doInBackground(String... params) {
			keyWord = params[0];
			return SearchLoader.search(context, params[0], "", pageSize + "",
					"1","","");
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(SearchResult result) {
			super.onPostExecute(result);
			// The fragment was detached while the request ran, so there are no views to update.
			if (getActivity() == null) {
				mSearchResult = null;
				return;
			}
			if (result != null && !result.isEmpty()) {
				result.setKeyWord(keyWord);
				mSearchResult = result;
				// The first successful search builds the pager. Later searches reuse tabLayout,
				// reset to the first tab and send the new result through sendRefresh with type
				// "refreshData".
				if (tabLayout == null) {
					tabLayout = initTab(result);
					wrapper.removeAllViews();
					wrapper.addView(tabLayout);
					miguZoneLayout.setVisibility(View.VISIBLE);
				} else {
					wrapper.removeAllViews();
					wrapper.addView(tabLayout);
					miguZoneLayout.setVisibility(View.VISIBLE);
					if (mTabHost != null) {
						mTabHost.setCurrentTab(0);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("result", result);
					cn.emagsoftware.ui.GenericActivity.sendRefresh(getActivity(), "refreshData", bundle);
				}
			} else {
				// A null or empty result shows the failure layout; mSearchResult is cleared so it
				// is not saved for restore.
				mSearchResult = null;
				wrapper.removeAllViews();
				wrapper.addView(LayoutInflater.from(getActivity()).inflate(
						ResourcesUtil.getLayout("search_result_failed"), null));
				miguZoneLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * True while typing and false once a search starts, so suggestion results that arrive later do
	 * not reopen listKeyWord over the results.
	 */
	private boolean isNeedShowKeyList = true;
	private boolean hasSearched = false;

	/**
	 * Loads suggestions for params[0]. The first record's isLocal decides whether the whole list
	 * is treated as history and given the clear footer.
	 */
	private class SearchKeyTask extends
			AsyncTask<String, Integer, List<SearchRecord>> {
		private Context context;

		public SearchKeyTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<SearchRecord> doInBackground(String... params) {
			return SearchKeywordLoader.search(context, params[0]);
		}

		@Override
		protected void onPostExecute(List<SearchRecord> result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			// A null or empty result, or one arriving after a search began, leaves the previous
			// list and its visibility as they were.
			if (result != null && result.size() != 0 && isNeedShowKeyList) {
				if (result.get(0).isLocal()) {
					// The footer-count checks keep the footer from being added twice or removed
					// when absent.
					if (listKeyWord.getFooterViewsCount() == 0) {
						listKeyWord.addFooterView(footer);
					}
				} else {
					if (listKeyWord.getFooterViewsCount() > 0) {
						listKeyWord.removeFooterView(footer);
					}
				}
				holderList.clear();
				for (SearchRecord mSearchRecord : result) {
					holderList.add(new SearchKeywordItemDataHolder(
							mSearchRecord));
				}
				if (holderList.size() > 0) {
					listKeyWord.setVisibility(View.VISIBLE);
					listKeyWord.setAdapter(new GenericAdapter(getActivity(),
							holderList));
				} else {
					listKeyWord.setVisibility(View.GONE);
				}
			}

		}

	}

	/**
	 * One suggestion row holding a SearchRecord. onCreateView inflates and binds the row and
	 * stores its child views in a ViewHolder tag; onUpdateView rebinds a recycled row through that
	 * tag, so both must set the same listeners. Tapping the text fills the box and searches, while
	 * the add button only fills the box.
	 */
	private class SearchKeywordItemDataHolder extends DataHolder {

		public SearchKeywordItemDataHolder(Serializable item) {
			super(item);
		}

		@Override
		public View onCreateView(Context context, int position, Object item) {
			SearchRecord mSearchRecord = (SearchRecord) item;
			View view = LayoutInflater.from(context).inflate(
					ResourcesUtil.getLayout("search_keyword_item"), null);
			ImageView mImageView = (ImageView) view
					.findViewById(ResourcesUtil.getId("search_note_history"));
			if (mSearchRecord.isLocal()) {
				mImageView.setVisibility(View.VISIBLE);
			} else {
				mImageView.setVisibility(View.GONE);
			}
			TextView search_note = (TextView) view
					.findViewById(ResourcesUtil.getId("search_note"));
			search_note.setText(mSearchRecord.getSearchRecord());
			search_note.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// setEditTextContent triggers afterTextChanged, which starts a SearchKeyTask
					// and sets isNeedShowKeyList; clearing the flag below makes that task's result
					// ignored.
					setEditTextContent(mSearchRecord.getSearchRecord());
					if (ToolsUtil.isSoftKeyboardOpen(getActivity(), mEditText)) {
						ToolsUtil.HideSoftKeyboard(getActivity(), mEditText);
					}
					hasSearched = true;
					wrapper.removeAllViews();
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER;
					wrapper.setGravity(Gravity.CENTER);
					View loadingView = LayoutInflater.from(getActivity())
							.inflate(ResourcesUtil.getLayout("page_loading"), null);
					wrapper.addView(loadingView);
					miguZoneLayout.setVisibility(View.GONE);
					loadingView.setLayoutParams(lp);
					isNeedShowKeyList = false;
					// Searches the text just placed in the box, which is the record's text.
					new SearchTask(getActivity()).execute(mEditText.getText()
							.toString());
					listKeyWord.setVisibility(View.GONE);
					// Stores the tapped record in history again.
					SearchHistoryRecordsManager
							.insertSearchRecord(mSearchRecord);
				}
			});
			ImageButton search_keyword_add = (ImageButton) view
					.findViewById(ResourcesUtil.getId("search_keyword_add"));
			search_keyword_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item instanceof SearchRecord) {
						setEditTextContent(mSearchRecord.getSearchRecord());
					}

				}
			});
			// View order in the holder (0 image, 1 text, 2 add button) is relied on by
			// onUpdateView.
			view.setTag(new ViewHolder(mImageView, search_note,
					search_keyword_add));
			return view;
		}

		/**
		 * Hiding the list here covers both the add button and the tap-to-search paths.
		 */
		protected void setEditTextContent(String content) {
			mEditText.setText(content);
			listKeyWord.setVisibility(View.GONE);
		}

		@Override
		public void onUpdateView(Context context, int position,
				View convertView, Object item) {
			// A row without a ViewHolder tag is left unchanged.
			if (convertView != null && convertView.getTag() != null) {
				SearchRecord mSearchRecord = (SearchRecord) item;
				View[] views = ((ViewHolder) convertView.getTag()).getParams();
				ImageView mImageView = (ImageView) views[0];
				if (mSearchRecord.isLocal()) {
					mImageView.setVisibility(View.VISIBLE);
				} else {
					mImageView.setVisibility(View.GONE);
				}
				TextView search_note = (TextView) views[1];
				search_note.setText(mSearchRecord.getSearchRecord());
				search_note.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setEditTextContent(mSearchRecord.getSearchRecord());
						if (ToolsUtil.isSoftKeyboardOpen(getActivity(), mEditText)) {
							ToolsUtil.HideSoftKeyboard(getActivity(), mEditText);
						}
						hasSearched = true;
						wrapper.removeAllViews();
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.CENTER;
						wrapper.setGravity(Gravity.CENTER);
						View loadingView = LayoutInflater.from(getActivity())
								.inflate(ResourcesUtil.getLayout("page_loading"), null);
						wrapper.addView(loadingView);
						miguZoneLayout.setVisibility(View.GONE);
						loadingView.setLayoutParams(lp);
						isNeedShowKeyList = false;
						new SearchTask(getActivity()).execute(mEditText
								.getText().toString());
						listKeyWord.setVisibility(View.GONE);
						SearchHistoryRecordsManager
								.insertSearchRecord(mSearchRecord);
					}
				});
				ImageButton search_keyword_add = (ImageButton) views[2];
				search_keyword_add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (item instanceof SearchRecord) {
							setEditTextContent(mSearchRecord.getSearchRecord());
						}

					}
				});
			}
		}

		/**
		 * All rows share one view type, so any recycled row can be rebound by onUpdateView.
		 */
		@Override
		public int getType() {
			return 0;
		}

	}

	/**
	 * Saves only what exists: the current tab, the last successful result, which is restored into
	 * a rebuilt pager, and hasSearched when true.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mTabHost != null) {
			outState.putInt("tab", mTabHost.getCurrentTab());
		}
		if (mSearchResult != null) {
			outState.putSerializable("result", mSearchResult);
		}
		if (hasSearched) {
			outState.putBoolean("hasSearched", hasSearched);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Ignored until the tab host exists. A bundle with a non-empty localApkString re-reads the
	 * download state; any other bundle selects the tab at "position", which is 0 when the key is
	 * absent.
	 */
	@Override
	protected void onRefresh(String refreshType, Bundle bundle) {
		if (mTabHost != null) {
			if(bundle != null){
				if(!TextUtils.isEmpty(bundle.getString("localApkString"))){
					refreshDownloadStatus();
				}else{
					mTabHost.setCurrentTab(bundle.getInt("position"));
				}
			}
		}
	}

	@Override
	protected String[] getRefreshTypes() {
		return new String[]{"SearchMainFragment"};
	}
	/**
	 * Listener callbacks post their label changes through this handler rather than touching the
	 * button directly.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * Registered by every start call and re-attached by refreshDownloadStatus. Each callback maps
	 * a download state to a button label; onProgress and onPending change nothing.
	 */
	private MyDownloadListener mIDownloadListener = new MyDownloadListener(getClass().getName()) {

		@Override
		public void onProgress(long downloaded, long total) {
		}
		
		@Override
		public void onPending() {
			
		}
		
		@Override
		public void onStop() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (downloadMiguZone != null) {
						downloadMiguZone.setText("继续");
					}
				}
			});
		}
		
		@Override
		public void onRunning() {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (downloadMiguZone != null) {
						downloadMiguZone.setText("下载中");
					}
				}
			});
		}

		@Override
		public void onFinish(String destination) {
			// Set before posting, so the path is in place by the time the label reads 安装.
			localApkString = destination;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (downloadMiguZone != null) {
						downloadMiguZone.setText("安装");
					}
				}
			});
		}

		@Override
		public void onError(int error) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					downloadMiguZone.setText("重试");
				}
			});
		}

	};

}
