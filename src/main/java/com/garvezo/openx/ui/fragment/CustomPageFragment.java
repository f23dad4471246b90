/*
 * Loads a server-described page, renders it through a LayoutParser, and acts as that parser's
 * event callback and navigator page creator. onViewCreated reads an optional page id and params
 * from the activity intent, then the main loader fetches the page. On success the parser's view
 * replaces the loading layout. Success or failure both start a client update check, whose
 * completion event badges the parser's "local:my" entry. Sub-pages, list paging and the home
 * dialog each use their own loaders, with ids from one counter, while lifecycle calls are relayed
 * to the parser and navigation requests to the host activity.
 */
package com.garvezo.openx.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import cn.emagsoftware.util.AsyncWeakTask;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.garvezo.openx.bean.CustomSubPageInfo;
import com.garvezo.openx.bean.CustomizePageInfo;
import com.garvezo.openx.bean.HomeDialogInfo;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.callback.AutoLoginCallback;
import com.garvezo.openx.eventEntity.LoginStateEvent;
import com.garvezo.openx.eventEntity.UpdateEvent;
import com.garvezo.openx.eventbus.BaseEvent;
import com.garvezo.openx.eventbus.BaseEventType;
import com.garvezo.openx.loader.CustomContentLoader;
import com.garvezo.openx.loader.CustomPageLoader;
import com.garvezo.openx.loader.PageDataSourceLoader;
import com.garvezo.openx.loader.getHomeDialogLoader;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.manager.OrderManager;
import com.garvezo.openx.manager.SimpleDownlManager;
import com.garvezo.openx.parse.BaseInterface.OnDataChangeListener;
import com.garvezo.openx.parse.BaseInterface.PageSwitcherInterface;
import com.garvezo.openx.parse.EventCallback;
import com.garvezo.openx.parse.LayoutParser;
import com.garvezo.openx.parse.NavigatorPageCreator;
import com.garvezo.openx.parse.StateChangeListener;
import com.garvezo.openx.parse.customview.StarFloatImageView;
import com.garvezo.openx.ui.activity.CustomUIActivity;
import com.garvezo.openx.ui.activity.GenericTransparentActivity;
import com.garvezo.openx.ui.activity.MainActivity;
import com.garvezo.openx.ui.entity.ClientInfo;
import com.garvezo.openx.ui.view.UpdateDialog;
import com.garvezo.openx.util.DataFieldUtil.Item;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.OpenUtil;

import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.network.MyDownloadingCountChanagedListener;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.json.JSONObject;

public class CustomPageFragment extends BaseFragment implements EventCallback, NavigatorPageCreator {
    private static final String TAG = "MiguYuLe-CustomPageFragment";
    public static boolean isNeedLogin = false;

    /**
     * These three values travel through mHandler: what is REFRESH_LOGIN_MSG and arg1 is either the
     * success or the failure code, and both are reposted as decimal strings in a LoginStateEvent.
     */
    public final static int REFRESH_LOGIN_MSG = 268435455;
    public final static int REFRESH_LOGIN_SUCCESS = -15728641;
    public final static int REFRESH_LOGIN_FAILT = -3841;

    static final int STAGE_LOAD_PAGE = 999;
    /**
     * Next loader id handed out by getLoaderIndex; it starts at STAGE_LOAD_PAGE and only grows, so
     * each page, sub-page or list request gets its own loader instead of replacing another one.
     */
    private int STAGE_LOAD_PAGE_INDEX = STAGE_LOAD_PAGE;

    private ViewGroup mContainer = null;
    String mPageId = null;
    String mPageParams = null;
    LayoutParser mParser = null;
    /**
     * True while no page id came from the intent; the reload button then asks for page "" rather
     * than mPageId.
     */
    boolean useDefault = true;
    /**
     * Gates onLoadFail: while false, a failed load swaps the spinner for the reload view.
     */
    boolean hasData = false;

    /**
     * Keeps the home dialog to at most one request per fragment instance, on the first successful
     * render inside MainActivity.
     */
    private boolean isFirstShowDialog = true;


    /**
     * The host activity, cast in onViewCreated; navigation, download and order requests from the
     * parser are forwarded to it, and are dropped while it is null.
     */
    EventCallback mCallback = null;

    View mLoadingLayout = null;
    View mReloadView = null;
    View mWaitingView = null;

    public static CustomPageFragment getInstance() {

        return new CustomPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is inflated, so mContainer stays null and onViewCreated
        // skips all loading and event registration.
        View mainLayout = null;
        if (container != null) {
            mainLayout = inflater.inflate(ResourcesUtil.getLayout("fragment_custom_page"), container, false);
            mContainer = (ViewGroup) mainLayout.findViewById(ResourcesUtil.getId("main_content_frame"));
            mLoadingLayout = mainLayout.findViewById(ResourcesUtil.getId("main_loading_page"));
            mWaitingView = mLoadingLayout.findViewById(ResourcesUtil.getId("showLoading"));
            mReloadView = mLoadingLayout.findViewById(ResourcesUtil.getId("refreshMainPage"));
            View reloadBtn = mReloadView.findViewById(ResourcesUtil.getId("reloadBtn"));
            reloadBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mWaitingView.setVisibility(View.VISIBLE);
                    mReloadView.setVisibility(View.GONE);

                    // restartLoader with a fresh id always creates a new CustomContentLoader for
                    // the retry.
                    Bundle bundle = new Bundle();
                    // An empty page_pref is sent when no page id came from the intent, and empty
                    // params instead of null.
                    bundle.putString("page_pref", useDefault ? "" : mPageId);
                    bundle.putString("page_params", TextUtils.isEmpty(mPageParams) ? "" : mPageParams);
                    getLoaderManager().restartLoader(getLoaderIndex(), bundle, mMainPageLoader);
                }
            });
        }
        return mainLayout;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mContainer != null) {
            // The intent may carry a bundle keyed by CustomUIActivity's simple name holding an
            // Item with "page" and "pageParams"; with no bundle, mPageId and mPageParams stay null
            // and are passed to the loader as such.
            Bundle bundle = getActivity().getIntent().getBundleExtra(CustomUIActivity.class.getSimpleName());
            if (bundle != null) {
                Item item = (Item) bundle.getSerializable(CustomUIActivity.class.getSimpleName());
                mPageId = item.getValue("page");
                mPageParams = item.getValue("pageParams");
                // A non-empty page id switches off the default page and shows the grey waiting
                // background with its progress bar; an empty one is normalised to "".
                if (!TextUtils.isEmpty(mPageId)) {
                    useDefault = false;

                    mWaitingView.setBackgroundColor(0xFFC5C5C5);
                    mWaitingView.findViewById(ResourcesUtil.getId("showLoadingProgressBar")).setVisibility(View.VISIBLE);
                } else {
                    mPageId = "";
                }
            }
            // The host activity must implement EventCallback, otherwise this cast throws
            // ClassCastException.
            mCallback = (EventCallback) getActivity();
            mLoadingLayout.setVisibility(View.VISIBLE);
            getPageFirst();

            //view尺寸变化时通知解析器重新布局
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a real change of bounds is passed on, as the new width and height, e.g.
                    // left 0 and right 1080 give a width of 1080.
                    if ((left != oldLeft || right != oldRight || bottom != oldBottom || top != oldTop)) {
                        if (mParser != null)
                            mParser.requestLayout(right - left, bottom - top);

                    }
                }
            });

            // Pairs with the unregister in onDestroyView; it lets onEventMainThread receive the
            // UpdateEvent that checkUpdate posts.
            EventBus.getDefault().register(this);
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers UpdateEvent here on the main thread once checkUpdate has a client info
     * result; the parser then marks the "local:my" entry with STATE_RED_NUM and value 0.
     */
    public void onEventMainThread(UpdateEvent data) {
        OpenUtil.log("onEventMainThread" + data.toString());
        if (mParser != null) {
            //更新菜单状态
            mParser.onStateChange(StateChangeListener.STATE_RED_NUM, 0, "local:my");
        }

    }

    /**
     * getLoaderIndex returns a new id on every call, so initLoader never finds an existing loader
     * and each call starts a fresh main page load; nothing happens once the fragment is detached.
     */
    private void getPageFirst() {
        if (getActivity() != null) {
            Bundle dataBundle = new Bundle();
            dataBundle.putString("page_pref", mPageId);
            dataBundle.putString("page_params", mPageParams);
            getLoaderManager().initLoader(getLoaderIndex(), dataBundle, mMainPageLoader);
        }
    }


    /**
     * Main page callbacks shared by getPageFirst and the reload button; args must carry page_pref
     * and page_params.
     */
    private BaseLoaderCallbacks<CustomizePageInfo> mMainPageLoader = new BaseLoaderCallbacks<CustomizePageInfo>() {


        @Override
        public Loader<LoaderResult<CustomizePageInfo>> onCreateLoader(int id, Bundle args) {
            return new CustomContentLoader(getActivity(), args.getString("page_pref"), args.getString("page_params"));
        }


        @Override
        protected void onLoadSuccess(Loader<LoaderResult<CustomizePageInfo>> loader, CustomizePageInfo data, boolean isCache) {
            // The parser is replaced with each successful result, and this fragment is registered
            // as its event callback and page creator before updateContent builds the view from it.
            mParser = data.getLayoutParser();

            mParser.setEventCallback(CustomPageFragment.this);
            mParser.setNavigatorPageCreator(CustomPageFragment.this);


            updateContent();
            // The update check runs after both success and failure, so it also happens when the
            // page cannot load.
            checkUpdate();

        }

        @Override
        protected void onLoadFailure(Loader<LoaderResult<CustomizePageInfo>> loader, Exception e, boolean isCache) {
            onLoadFail();
            checkUpdate();
            e.printStackTrace();
        }

    };

    /**
     * A null or empty phone or password posts the failure message at once. Otherwise the token
     * request's JSON result is parsed and LoginRegisterUtil reports success or failure, each
     * turned into a REFRESH_LOGIN_MSG message for mHandler. A null token result posts nothing.
     */
    private void localAutoLogin(final Context context, String phone, String pwd) {
        if (phone != null && !TextUtils.isEmpty(phone) && pwd != null && !TextUtils.isEmpty(pwd)) {

            final AuthnHelper authnHelper = LoginRegisterUtil.getAuthnHelper(getActivity());
            authnHelper.getAccessTokenByCondition(LoginRegisterUtil.APP_ID, LoginRegisterUtil.APP_KEY,
                    2, phone, pwd,
                    new TokenListener() {

                        @Override
                        public void onGetTokenComplete(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                LoginRegisterUtil.parseJson(context, jsonObject, new AutoLoginCallback() {

                                    @Override
                                    public void onSuccess(UserInfo u) {
                                        // Posting through mHandler moves the outcome onto the
                                        // handler's thread before the event is broadcast and the
                                        // page reloads.
                                        Message m = Message.obtain();
                                        m.what = REFRESH_LOGIN_MSG;
                                        m.arg1 = REFRESH_LOGIN_SUCCESS;
                                        m.obj = u;

                                        mHandler.sendMessage(m);
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        Message m = Message.obtain();
                                        m.what = REFRESH_LOGIN_MSG;
                                        m.arg1 = REFRESH_LOGIN_FAILT;

                                        mHandler.sendMessage(m);
                                    }

                                });
                                return;
                            }
                        }
                    });
        } else {
            Message m = Message.obtain();
            m.what = REFRESH_LOGIN_MSG;
            m.arg1 = REFRESH_LOGIN_FAILT;

            mHandler.sendMessage(m);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. A login message is rebroadcast as a LoginStateEvent carrying what
     * and arg1 as strings plus the user, which is null on failure, and either outcome reloads the
     * main page.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            EventBus bus = EventBus.getDefault();
            switch (msg.what) {
                case REFRESH_LOGIN_MSG:
                    bus.post(new LoginStateEvent(msg.what + "", msg.arg1 + "", (UserInfo) msg.obj));
                    int flag = msg.arg1;
                    if (flag == REFRESH_LOGIN_SUCCESS) {

                        getPageFirst();
                    } else if (flag == REFRESH_LOGIN_FAILT) {

                        getPageFirst();
                    }
                    break;

            }
        }
    };


    private void checkUpdate() {

        // A stored switch value of "0" turns the automatic update check off; any other value,
        // including none, lets it run.
        String isAutoCheck = DataStore.getInternalData(getContext(), DataStore.SWITCH_TYPE_UPDATE);
        if ("0".equals(isAutoCheck))
            return;

        // The client info is fetched in the background; onPostExecute does nothing when the fetch
        // returned null, so neither a dialog nor an UpdateEvent follows.
        AsyncWeakTask<Object, Integer, Object> backVersionTask = new AsyncWeakTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackgroundImpl(Object... params) throws Exception {
                return NetManager.getLastestClientInfo(getContext());
            }

            @Override
            protected void onPostExecute(Object[] params, Object result) {
                super.onPostExecute(params, result);

                if (result != null) {
                    // The dialog is only built while the fragment still has an activity, but the
                    // UpdateEvent is posted either way.
                    if (getActivity() != null) {
                        UpdateDialog mDialog = new UpdateDialog(getContext());
                        mDialog.checkClientUpdate(getActivity(), (ClientInfo) result, false);
                    }

                    //版本检测完成
                    EventBus bus = EventBus.getDefault();
                    bus.post(new UpdateEvent());
                }

            }
        };
        backVersionTask.execute("");
    }

    /**
     * The loading layout stays visible, now showing the reload view in place of the spinner.
     */
    private void onLoadFail() {
        if (!hasData) {
            mWaitingView.setVisibility(View.GONE);
            mReloadView.setVisibility(View.VISIBLE);
        }
    }

    private void updateContent() {
        // initHandler runs on every render before getFinalView builds the view tree; any failure
        // while building, including the reflection exceptions, ends in onLoadFail just like a
        // failed load.
        mContainer.removeAllViews();
        mParser.initHandler();
        try {
            View view = mParser.getFinalView(getActivity(), mContainer);
            // The page view goes in at index 0 of the emptied container, and only then is the
            // loading layout hidden.
            mContainer.addView(view, 0);
            mLoadingLayout.setVisibility(View.GONE);
            showDownloadingCount();

            //如果是基础框架，则获取Home Dialog信息,只在第一次加载时调用
            if (getActivity() instanceof MainActivity && isFirstShowDialog) {
                isFirstShowDialog = false;
                getHomeDialog();
            }
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
            onLoadFail();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            onLoadFail();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
            onLoadFail();
        } catch (Exception el) {
            el.printStackTrace();
            onLoadFail();
        }

    }

    /**
     * The page's download-manager icon (local:download) carries the number of pending, running
     * and paused downloads, and follows the download manager's count while the page is shown.
     */
    private void showDownloadingCount() {
        // Also returns when there is no parser or no download manager view, since instanceof is
        // false for null. The listener is tagged with this class's name and writes every new count
        // onto the same icon.
        final View icon = mParser != null ? mParser.getDownloadManagerView() : null;
        if (!(icon instanceof StarFloatImageView) || getActivity() == null) {
            return;
        }
        DownloadManager manager = DownloadManager.Default(getActivity());
        ((StarFloatImageView) icon).setNumber(manager.getDownloadingCount());
        manager.addDownloadingCountChangedListener(new MyDownloadingCountChanagedListener(CustomPageFragment.class.getName()) {
            @Override
            public void onDownloadingCountChanged(int count) {
                ((StarFloatImageView) icon).setNumber(count);
            }
        });
    }

    private void getHomeDialog() {
        if (getActivity() != null) {
            // Loader id 0 lies below the range getLoaderIndex hands out, which starts at
            // STAGE_LOAD_PAGE, so it never replaces a page loader.
            getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<HomeDialogInfo>() {

                @Override
                public Loader<LoaderResult<HomeDialogInfo>> onCreateLoader(int id, Bundle args) {
                    return new getHomeDialogLoader(getActivity());
                }

                @Override
                protected void onLoadSuccess(Loader<LoaderResult<HomeDialogInfo>> loader, HomeDialogInfo dialogInfo, boolean isCache) {
                    if (loader != null && dialogInfo != null) {
                        // The publish stamp is the DataStore key under which showHomeDialog saves
                        // the last display time in milliseconds.
                        String time = dialogInfo.getPublishStamp();
                        long lastInterval = 0;
                        //两次弹框的间隔时间，单位：秒
                        long interval = 0;
                        // With no stored time lastInterval stays 0, so the elapsed time is huge
                        // and the dialog shows.
                        if (DataStore.getInternalData(getActivity(), time) != null && !"".equals(DataStore.getInternalData(getActivity(), time))) {
                            lastInterval = Long.parseLong(DataStore.getInternalData(getActivity(), time));
                        }
                        long currentInterval = System.currentTimeMillis();
                        //计算前后两次的间隔
                        long tempInterval = (currentInterval - lastInterval) / 1000;

                        // A missing popup interval leaves interval at 0, so any non-negative
                        // elapsed time shows the dialog.
                        if (dialogInfo.getPopupInterval() != null && !TextUtils.isEmpty(dialogInfo.getPopupInterval())) {
                            interval = Long.parseLong(dialogInfo.getPopupInterval());
                        }

                        if (tempInterval >= interval) {
                            showHomeDialog(dialogInfo);
                        }

                    } else {
                        // A null result is routed to onLoadFailure, which ignores it, so no dialog
                        // appears.
                        this.onLoadFailure(loader, null, isCache);
                    }

                }

                @Override
                protected void onLoadFailure(Loader<LoaderResult<HomeDialogInfo>> loader, Exception ex, boolean isCache) {
                }

            });
        }
    }

    /**
     * Only a non-empty page id opens GenericTransparentActivity with an Item holding that page and
     * a fade transition; the current time is then stored under the publish stamp so getHomeDialog
     * can measure the interval next time.
     */
    private void showHomeDialog(final HomeDialogInfo dialogInfo) {

        if (dialogInfo.getPageId() != null && !TextUtils.isEmpty(dialogInfo.getPageId())) {
            isFirstShowDialog = false;
            final String pageId = dialogInfo.getPageId();
            final String time = dialogInfo.getPublishStamp();
            final long currentTime = System.currentTimeMillis();
            Item item = new Item();
            item.put("page", pageId);
            Intent intent = new Intent(getActivity(), GenericTransparentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(GenericTransparentActivity.class.getSimpleName(), item);
            intent.putExtra(GenericTransparentActivity.class.getSimpleName(), bundle);
            startActivity(intent);
            getActivity().overridePendingTransition(ResourcesUtil.getAnim("fade_in"), ResourcesUtil.getAnim("fade_out"));

            DataStore.setInternalData(getActivity(), time, "" + currentTime);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The host's download manager resumes before the parser is notified, the reverse of
        // onPause, and the download count is read again since it may have changed while paused.
        if (mCallback != null) {
            SimpleDownlManager downlManager = mCallback.getDownloadManager();
            if (downlManager != null) {
                downlManager.onResume();
            }
        }

        if (mParser != null) mParser.onStateChange(3, 0, null);
        showDownloadingCount();

        EventBus bus = EventBus.getDefault();
        bus.post(new BaseEvent(BaseEventType.WHAT_GONE_GUAIDVIEW));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The parser is notified before the host's download manager pauses.
        if (mParser != null) mParser.onStateChange(1, 0, null);
        if (mCallback != null) {
            SimpleDownlManager downlManager = mCallback.getDownloadManager();
            if (downlManager != null) {
                downlManager.onPause();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new configuration is handed to the parser as the state argument.
        if (mParser != null) mParser.onStateChange(2, 0, newConfig);
    }

    @Override
    public void onPageSwitch(PageSwitcherInterface pageSwitcher, int position) {
        // A null switcher is ignored.
        if (pageSwitcher != null) {
            pageSwitcher.setCurrentPage(position);
        }
    }


    @Override
    public void requestPageContent(final PageSwitcherInterface pageSwitcher, Item item) {
        // "index" must hold an integer; if the switcher already has a page at that position,
        // nothing is loaded.
        final int index = Integer.parseInt(item.getValue("index"));
        if (pageSwitcher.checkPositionPage(index)) {
            return;
        }

        String action = item.getValue("action");
        // Local actions get built-in fragments instead of a loaded page: "local:my" gets
        // MineFragment and "local:vip" gets MemberDetailFragment.
        if (!TextUtils.isEmpty(action) && "local:my".equals(action)) {
            pageSwitcher.parsePageContent(index, null, null, MineFragment.getInstance(), this);
            return;
        } else if (!TextUtils.isEmpty(action) && "local:vip".equals(action)) {
            pageSwitcher.parsePageContent(index, null, null, MemberDetailFragment.getInstance(), this);
            return;
        } else {
            String page = item.getValue("page");
            String pageParam = item.getValue("pageParams");
            // An entry with neither page nor params gets a BlankFragment, except position 0, which
            // still goes through the loader.
            if (TextUtils.isEmpty(page) && TextUtils.isEmpty(pageParam) && index != 0) {
                pageSwitcher.parsePageContent(index, null, null, BlankFragment.getInstance(), this);
                return;
            }
        }

        BaseLoaderCallbacks<CustomSubPageInfo> pageLoader = new BaseLoaderCallbacks<CustomSubPageInfo>() {

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<CustomSubPageInfo>> loader, CustomSubPageInfo cpageInfo, boolean isCache) {
                // Success hands the page element and data resource to the switcher with no
                // fragment; failure sets that position's state to 1 instead.
                pageSwitcher.parsePageContent(index, cpageInfo.getPageElement(), cpageInfo.getDataResource(), null, CustomPageFragment.this);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<CustomSubPageInfo>> loader, Exception e, boolean isCache) {
                pageSwitcher.setContentPageState(index, 1);
            }

            @Override
            public Loader<LoaderResult<CustomSubPageInfo>> onCreateLoader(int id, Bundle args) {
                return new CustomPageLoader(getActivity(), args.getString("page_pref"), args.getString("page_params"));
            }
        };

        Bundle dataBundle = new Bundle();
        dataBundle.putString("page_pref", item.getValue("page"));
        dataBundle.putString("page_params", item.getValue("pageParams"));
        // Each request gets a fresh loader id, so loads for several positions can run side by
        // side.
        getLoaderManager().restartLoader(getLoaderIndex(), dataBundle, pageLoader);

    }

    /**
     * Returns the current counter and advances it, wrapping back to STAGE_LOAD_PAGE on reaching
     * Integer.MAX_VALUE, e.g. the first call gives 999 and the next 1000; MAX_VALUE itself is
     * never returned.
     */
    private int getLoaderIndex() {
        int result = STAGE_LOAD_PAGE_INDEX;
        STAGE_LOAD_PAGE_INDEX++;
        if (STAGE_LOAD_PAGE_INDEX == Integer.MAX_VALUE) {
            STAGE_LOAD_PAGE_INDEX = STAGE_LOAD_PAGE;
        }
        return result;
    }

    @Override
    public void onContentSwitch(View view, Item item) {
        if (mCallback != null) mCallback.onContentSwitch(view, item);
    }

    @Override
    public void startActivity(View callerView, int state, Item item) {
        if (mCallback != null) mCallback.startActivity(callerView, state, item);
    }

    @Override
    public void requestMore(View view, Item item) {
    }

    @Override
    public SimpleDownlManager getDownloadManager() {
        return mCallback != null ? mCallback.getDownloadManager() : null;
    }

    @Override
    public OrderManager getOrderManager() {
        return mCallback != null ? mCallback.getOrderManager() : null;
    }

    @Override
    public void onUpdateList(boolean isRefresh, final Item item, final OnDataChangeListener listener) {
        // A refresh is answered at once with false and no data, without loading. Load-more fetches
        // from the data source named by dsId, passing true and the items on success, or false and
        // null on failure.
        if (isRefresh) {
            listener.onRefresh(false, null, item);
        } else {
            BaseLoaderCallbacks<List<Item>> pageLoader = new BaseLoaderCallbacks<List<Item>>() {

                @Override
                protected void onLoadSuccess(Loader<LoaderResult<List<Item>>> loader, List<Item> data, boolean isCache) {
                    listener.onLoadMore(true, data, item);
                }

                @Override
                protected void onLoadFailure(Loader<LoaderResult<List<Item>>> loader, Exception e, boolean isCache) {
                    listener.onLoadMore(false, null, item);
                }

                @Override
                public Loader<LoaderResult<List<Item>>> onCreateLoader(int id, Bundle args) {
                    return new PageDataSourceLoader(getActivity(), args.getString("dsId"), args.getString("pageNumber"), args.getString("pageSize"));
                }

            };

            // The values are copied from the item as strings and reach PageDataSourceLoader
            // unparsed.
            Bundle bundle = new Bundle();
            bundle.putString("dsId", item.getValue("dsId"));
            bundle.putString("pageNumber", item.getValue("pageNumber"));
            bundle.putString("pageSize", item.getValue("pageSize"));
            getLoaderManager().restartLoader(getLoaderIndex(), bundle, pageLoader);
            return;
        }
    }


    @Override
    public View[] createPreparedView(int size) {
        // Each slot gets its own inflated layout_pagecontent view with no parent; if the layout
        // does not resolve to a positive id, the array holds only nulls.
        View[] tempViews = new View[size];
        int layoutId = ResourcesUtil.getLayout("layout_pagecontent");
        if (layoutId > 0) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < size; i++) {
                tempViews[i] = inflater.inflate(layoutId, null, false);
            }
        }
        return tempViews;
    }


    @Override
    protected void onRefresh(String refreshType, Bundle bundle) {
        // Only login and order state changes reload the page, matching the types returned by
        // getRefreshTypes.
        if ("loginStateChanged".equals(refreshType) || "orderStateChanged".equals(refreshType)) {
            refresh();
        }
    }

    @Override
    protected String[] getRefreshTypes() {
        // The same two refresh types that onRefresh reacts to.
        return new String[]{"loginStateChanged", "orderStateChanged"};
    }


}
