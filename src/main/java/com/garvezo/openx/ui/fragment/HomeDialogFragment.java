/*
 * Shows a dynamically laid-out page inside the transparent host activity, built from data fetched
 * by loaders. onViewCreated reads an optional page id and params from the activity intent and
 * starts CustomContentLoader. On success the returned LayoutParser is kept and a REFRESH_VIEW_MSG
 * is posted, so mHandler builds the page view into mContainer; on failure the loading overlay
 * switches to a reload button. As the parser's EventCallback, the fragment loads sub-pages and
 * list pages with loaders, each under a new id from getLoaderIndex, and passes navigation,
 * download and order calls to the host activity.
 */
package com.garvezo.openx.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;

import com.garvezo.openx.bean.CustomSubPageInfo;
import com.garvezo.openx.bean.CustomizePageInfo;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.eventEntity.LoginStateEvent;
import com.garvezo.openx.loader.CustomContentLoader;
import com.garvezo.openx.loader.CustomPageLoader;
import com.garvezo.openx.loader.PageDataSourceLoader;
import com.garvezo.openx.manager.OrderManager;
import com.garvezo.openx.manager.SimpleDownlManager;
import com.garvezo.openx.parse.BaseInterface;
import com.garvezo.openx.parse.EventCallback;
import com.garvezo.openx.parse.LayoutParser;
import com.garvezo.openx.ui.activity.GenericTransparentActivity;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * The host activity must implement EventCallback, because onViewCreated casts it to that type.
 */
public class HomeDialogFragment extends BaseFragment implements EventCallback {
	private static final String TAG = "MiguYuLe-" + HomeDialogFragment.class.getSimpleName();
	/**
	 * Message codes for mHandler: what is REFRESH_VIEW_MSG or REFRESH_LOGIN_MSG, and for a login
	 * message arg1 carries REFRESH_LOGIN_SUCCESS or REFRESH_LOGIN_FAILT.
	 */
	public static final int REFRESH_VIEW_MSG = 0x0FFF0FFF;	
	public static final int REFRESH_LOGIN_MSG = 0x0FFFFFFF;
	public static final int REFRESH_LOGIN_SUCCESS = 0xFF0FFFFF;
	public static final int REFRESH_LOGIN_FAILT = 0xFFFFF0FF;
	static final int STAGE_LOAD_PAGE = 999;
	/**
	 * Next loader id that getLoaderIndex hands out, starting at STAGE_LOAD_PAGE.
	 */
	private int STAGE_LOAD_PAGE_INDEX = STAGE_LOAD_PAGE;
	String mPageId = null;
	String mPageParams = null;
	
	private ViewGroup mContainer = null;
	EventCallback mCallback = null;
	
	View mLoadingLayout = null;
	View mReloadView = null;
	View mWaitingView = null;
	
	/**
	 * Set by the main page loader on success; updateContent and the layout listener depend on it.
	 */
	LayoutParser mParser = null;
	
	/**
	 * Stays true unless the intent names a non-empty page, and decides whether a reload sends an
	 * empty page_pref or mPageId.
	 */
	boolean useDefault = true;
	boolean hasData = false;  // 标识是否已经动态更新过UI，只做第一次判断标识
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// With no container no view is inflated, mContainer stays null, and onViewCreated returns
		// early.
		if(container == null){
			return view;
		}
		view = inflater.inflate(ResourcesUtil.getLayout("fragment_dialog_page"), container, false);
		mContainer = (ViewGroup) view.findViewById(ResourcesUtil.getId("main_content_frame"));
		mLoadingLayout = view.findViewById(ResourcesUtil.getId("main_loading_page"));
		mWaitingView = mLoadingLayout.findViewById(ResourcesUtil.getId("showLoading"));
		mReloadView = mLoadingLayout.findViewById(ResourcesUtil.getId("refreshMainPage"));
		View reloadBtn = mReloadView.findViewById(ResourcesUtil.getId("reloadBtn"));
		reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 请求数据
				mWaitingView.setVisibility(View.VISIBLE);
				mReloadView.setVisibility(View.GONE);
				Bundle dataBundle = new Bundle();
				// Null params are sent as empty strings, so CustomContentLoader gets the same
				// empty values as the default page.
				dataBundle.putString("page_pref", useDefault ? "" : mPageId);
				dataBundle.putString("page_params", TextUtils.isEmpty(mPageParams) ? "" : mPageParams);
				// restartLoader with a new id drops the result of any earlier attempt and forces a
				// new fetch.
				getLoaderManager().restartLoader(getLoaderIndex(), dataBundle, mMainPageLoader);
			}
		});
		return view;
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(mContainer == null){
			return;
		}
		// The bundle and the Item inside it are both stored under the simple name of
		// GenericTransparentActivity.
		Bundle bundle = getActivity().getIntent().getBundleExtra(GenericTransparentActivity.class.getSimpleName());
		if(bundle != null){
			DataFieldUtil.Item item = (DataFieldUtil.Item) bundle.getSerializable(GenericTransparentActivity.class.getSimpleName());
			mPageId = item.getValue("page");
			mPageParams = item.getValue("pageParams");
			// A named page shows a grey waiting background with its progress bar, while an empty
			// page id falls back to the default page.
			if(!TextUtils.isEmpty(mPageId)){
				useDefault = false;
				mWaitingView.setBackgroundColor(0xffc5c5c5);
				mWaitingView.findViewById(ResourcesUtil.getId("showLoadingProgressBar")).setVisibility(View.VISIBLE);
			}else{
				mPageId = "";
			}
		}
		// Throws ClassCastException if the activity does not implement EventCallback.
		mCallback = (EventCallback) getActivity();
		mLoadingLayout.setVisibility(View.VISIBLE);
		getPageFirst();
		// Passes each new size to the parser so a built page can lay itself out again; a width,
		// for example, is right minus left, so 0 to 720 gives 720.
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            	if((left != oldLeft || right != oldRight || bottom != oldBottom || top != oldTop) && mParser != null){
            		mParser.requestLayout(right - left, bottom - top);
            	}
            }
        });
	}
	
	/**
	 * 加载页面数据
	 */
	private void getPageFirst(){
		// The fragment may be detached when this is called again from the login path of mHandler.
		if(getActivity() == null){
			return;
		}
		// 请求数据
		Bundle dataBundle = new Bundle();
		dataBundle.putString("page_pref", mPageId);
		dataBundle.putString("page_params", mPageParams);
		// The id is new on every call, so initLoader creates a new loader instead of returning one
		// already cached by an earlier call.
		getLoaderManager().initLoader(getLoaderIndex(), dataBundle, mMainPageLoader);
	}
	
	/**
	 * 拉去数据失败
	 */
	private void onLoadFail(){
		// After hasData is set, later failures leave the screen as it is rather than showing the
		// reload panel.
		if(hasData){
			// 已经更新过UI，忽略
		}else{
			mWaitingView.setVisibility(View.GONE);
			mReloadView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取数据
	 */
	private BaseLoaderCallbacks<CustomizePageInfo> mMainPageLoader = new BaseLoaderCallbacks<CustomizePageInfo>() {
		@Override
		public Loader<LoaderResult<CustomizePageInfo>> onCreateLoader(int id, Bundle bundle){
			// The bundle is the one built by getPageFirst or the reload button, and it supplies
			// page_pref and page_params.
			return new CustomContentLoader(getActivity(), bundle.getString("page_pref"), bundle.getString("page_params"));
		}

		@Override
		protected void onLoadSuccess(Loader<LoaderResult<CustomizePageInfo>> loader, CustomizePageInfo result, boolean dataChanged) {
			// A null result is treated like a failure.
			if(result != null){
				mParser = result.getLayoutParser();
				mParser.setEventCallback(HomeDialogFragment.this);
			}else{
				onLoadFail();
				return;
			}
			// Building the view is deferred to mHandler rather than done inside the loader
			// callback.
			Message msg = Message.obtain();
			msg.what = REFRESH_VIEW_MSG;
			mHandler.sendMessage(msg);
		}

		@Override
		protected void onLoadFailure(Loader<LoaderResult<CustomizePageInfo>> loader, Exception exception, boolean dataChanged) {
			onLoadFail();
		}
	};
	
	/**
	 * This Handler has no explicit Looper, so messages run on the looper of the thread that
	 * constructed the fragment.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LOGIN_MSG:
				EventBus.getDefault().post(new LoginStateEvent("" + msg.what, "" + msg.arg1, (UserInfo) msg.obj));
				// Both login outcomes reload the page after the LoginStateEvent is posted; any
				// other arg1 only posts the event.
				if(msg.arg1 == REFRESH_LOGIN_SUCCESS){
					getPageFirst();
				}else if(msg.arg1 == REFRESH_LOGIN_FAILT){
					getPageFirst();
				}
				break;
			case REFRESH_VIEW_MSG:
				updateContent();
				break;
			}
		}
	};
	
	/**
	 * 刷新UI
	 */
	private void updateContent(){
		// Old content is cleared first, so a repeated REFRESH_VIEW_MSG does not stack pages.
		mContainer.removeAllViews();
		mParser.initHandler();
		try {
			View view = mParser.getFinalView(getActivity(), mContainer);
			if(view == null){
				onLoadFail();
				return;
			}
			// The loading overlay is hidden only once a view is added; if a reflection exception
			// is caught, it stays as it was.
			mContainer.addView(view, 0);
			mLoadingLayout.setVisibility(View.GONE);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The download manager comes from the host activity and tracks the fragment's resume and
		// pause.
		if(mCallback != null){
			SimpleDownlManager simpleDownlManager = mCallback.getDownloadManager();
			if(simpleDownlManager != null){
				simpleDownlManager.onResume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mCallback != null){
			SimpleDownlManager simpleDownlManager = mCallback.getDownloadManager();
			if(simpleDownlManager != null){
				simpleDownlManager.onPause();
			}
		}
	}

	@Override
	public void onPageSwitch(final BaseInterface.PageSwitcherInterface switcherInterface, final int position){
		if(switcherInterface != null){
			switcherInterface.setCurrentPage(position);
		}
	}
	
	@Override
	public void requestPageContent(final BaseInterface.PageSwitcherInterface switcherInterface, final DataFieldUtil.Item item) {
		// The item must carry "index" as an integer string, or parseInt throws
		// NumberFormatException.
		final int index = Integer.parseInt(item.getValue("index"));
		// Nothing is loaded when the switcher reports the position as already handled.
		if(!switcherInterface.checkPositionPage(index)){
			String action = item.getValue("action");
			// "local:my" and "local:vip" map to built-in fragments, and every other action is
			// fetched remotely.
			if(!TextUtils.isEmpty(action) && "local:my".equals(action)){
				switcherInterface.parsePageContent(index, null, null, MineFragment.getInstance(), this);
			}else if(!TextUtils.isEmpty(action) && "local:vip".equals(action)){
				switcherInterface.parsePageContent(index, null, null, MemberDetailFragment.getInstance(), this);
			}else{
				BaseLoaderCallbacks<CustomSubPageInfo> pageLoader = new BaseLoaderCallbacks<CustomSubPageInfo>() {
					@Override
					protected void onLoadSuccess(Loader<LoaderResult<CustomSubPageInfo>> loader, CustomSubPageInfo result, boolean dataChanged) {
						switcherInterface.parsePageContent(index, result.getPageElement(), result.getDataResource(), null, HomeDialogFragment.this);
					}
					
					@Override
					protected void onLoadFailure(Loader<LoaderResult<CustomSubPageInfo>> loader, Exception exception, boolean dataChanged) {
						// Marks the page at index with state 1 when its content cannot be loaded.
						switcherInterface.setContentPageState(index, 1);
					}

					@Override
					public Loader<LoaderResult<CustomSubPageInfo>> onCreateLoader(int id, Bundle bundle){
						return new CustomPageLoader(getActivity(), bundle.getString("page_pref"), bundle.getString("page_params"));
					}
				};
				// 请求数据
				Bundle dataBundle = new Bundle();
				dataBundle.putString("page_pref", item.getValue("page"));
				dataBundle.putString("page_params", item.getValue("pageParams"));
				// Each request gets its own loader id, so loads for different pages do not replace
				// each other.
				getLoaderManager().restartLoader(getLoaderIndex(), dataBundle, pageLoader);
			}
		}
	}
	
	/**
	 * Returns the current id and then advances it, so the first call gives 999 and the next 1000.
	 */
	private int getLoaderIndex(){
		int temp = STAGE_LOAD_PAGE_INDEX;
		STAGE_LOAD_PAGE_INDEX ++;
		// On reaching Integer.MAX_VALUE the counter goes back to 999, so MAX_VALUE itself is never
		// returned.
		if(STAGE_LOAD_PAGE_INDEX == Integer.MAX_VALUE){
			STAGE_LOAD_PAGE_INDEX = STAGE_LOAD_PAGE;
		}
		return temp;
	}
	
	@Override
	public void onContentSwitch(View v, DataFieldUtil.Item item) {
		if(mCallback != null){
			mCallback.onContentSwitch(v, item);
		}
	}
	
	@Override
	public void startActivity(View v, int requestCode, DataFieldUtil.Item item) {
		if(mCallback != null){
			mCallback.startActivity(v, requestCode, item);
		}
	}
	
	@Override
	public void requestMore(View v, DataFieldUtil.Item item) {

	}

	@Override
	public void onUpdateList(boolean isRefresh, final DataFieldUtil.Item item, final BaseInterface.OnDataChangeListener listener) {
		// A refresh answers at once with false and no data and starts no loader; only the
		// load-more case fetches.
		if(isRefresh){
			listener.onRefresh(false, null, item);
		}else{
			BaseLoaderCallbacks<List<DataFieldUtil.Item>> pageLoader = new BaseLoaderCallbacks<List<DataFieldUtil.Item>>() {
				@Override
				protected void onLoadSuccess(Loader<LoaderResult<List<DataFieldUtil.Item>>> loader, List<DataFieldUtil.Item> result, boolean dataChanged) {
					listener.onLoadMore(true, result, item);
				}
				
				@Override
				protected void onLoadFailure(Loader<LoaderResult<List<DataFieldUtil.Item>>> loader, Exception exception, boolean dataChanged) {
					listener.onLoadMore(false, null, item);
				}

				@Override
				public Loader<LoaderResult<List<DataFieldUtil.Item>>> onCreateLoader(int id, Bundle bundle){
					return new PageDataSourceLoader(getActivity(), bundle.getString("dsId"), bundle.getString("pageNumber"), bundle.getString("pageSize"));
				}
			};
			// 请求数据
			Bundle bundle = new Bundle();
			bundle.putString("dsId", item.getValue("dsId"));
			bundle.putString("pageNumber", item.getValue("pageNumber"));
			bundle.putString("pageSize", item.getValue("pageSize"));
			// dsId, pageNumber and pageSize come from the item as strings and pass unchanged to
			// PageDataSourceLoader.
			getLoaderManager().restartLoader(getLoaderIndex(), bundle, pageLoader);
		}
	}

	@Override
	public SimpleDownlManager getDownloadManager() {
		// Without a host callback this returns null, as does getOrderManager below.
		return mCallback != null ? mCallback.getDownloadManager() : null;
	}

	@Override
	public OrderManager getOrderManager() {
		return mCallback != null ? mCallback.getOrderManager() : null;
	}
}
