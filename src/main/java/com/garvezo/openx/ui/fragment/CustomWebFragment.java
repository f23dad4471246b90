/*
 * Shows a full-screen web page whose address and options come from the Action handed to this
 * fragment. onCreateView clones the action's item and reads title, report and share options from
 * WebFragmentUtils. It turns the remaining fields into a query string, logs the URL and configures
 * the WebView. It then loads the page by GET, by GET with extra headers, or by POST for the NPS
 * case. Share fields start from those options and can be replaced by page JavaScript through
 * CustomWebActionEvent, and doShare reads them when the share button is tapped. The static
 * isNeedReport flag is shared by all instances and is cleared in onDestroy.
 */
package com.garvezo.openx.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.ixmetia.animation.animationdetail.AnimData;
import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.view.MyShare;
import com.garvezo.openx.ui.view.VideoEnabledWebChromeClient;
import com.garvezo.openx.ui.view.VideoEnabledWebView;
import com.garvezo.openx.util.AES;
import com.garvezo.openx.util.CatchLog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.WebFragmentUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CustomWebFragment extends BaseFragment {
    private final static String TAG = "ExampleApp-CustomWebFragment";

    private VideoEnabledWebView mWebView;
    private VideoEnabledWebChromeClient webChromeClient;
    private Boolean islandport = true;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private FrameLayout videoView;
    private View xCustomView;
    private String shareTitle;
    private String shareImgUrl;
    private String shareDesc;
    private String shareUrl;
    /**
     * Set to true only by setShareinfo. Together with isInitFinish it decides whether doShare
     * waits on a progress dialog instead of sharing.
     */
    private boolean isShareFromService = false;
    /**
     * Becomes true when a share image load ends in any way, or when setShareinfo gets no image
     * URL.
     */
    private boolean isInitFinish = false;
    private TextView titleVIew;
    /**
     * Filled from onReceivedTitle and used by doShare as the share title when no explicit title
     * was given.
     */
    private String defaultShareTitle = "";
    /**
     * A 100x100 thumbnail, taken either from the share image or from a screenshot in doShare.
     */
    private Bitmap shareBitmap = null;
    private Dialog progressDialog = null;
    /**
     * Holds the same URL as mCurrentUrl. doShare falls back to it as the share link, and SendLog
     * reports it.
     */
    private String defaultShareUrl = "";
    private String mCurrentUrl;
    private String mTitleName;
    /**
     * Only the value "1" can show the top bar. It is forced to "0" when no local options are
     * found.
     */
    private String showTitle = "1";
    private DataFieldUtil.Item mLocalActions = null;
    /**
     * 是否需要上报，1为需要上报，此时添加请求头用户发送数据
     */
    public static boolean isNeedReport = false;
    private RelativeLayout mTopBarLayout;
    private Button btnShare;
    private boolean isShowTitleBar;

    /**
     * True when the incoming item carries a non-empty isNps value. It switches the load to a POST
     * and hides the top bar.
     */
    private boolean isNps = false;

    private String extraOpreation = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Full-screen mode and the hidden activity title bar are applied before any layout is
        // inflated, so the page uses the whole window.
        this.getActivity().getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((GenericActivity) getActivity()).showTitleBar(false);
        // The item is cloned before the keys below are removed from it. The clone supplies both
        // the options and the query parameters.
        Action action = (Action) getSerializable();
        DataFieldUtil.Item item = null;
        try {
            item = (DataFieldUtil.Item) ((DataFieldUtil.Item) action.getData()).clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // When the result is non-null, it supplies the showtitle, extra, shareUrl and useTitle
        // values read below. When it is null, only the title bar is turned off.
        mLocalActions = WebFragmentUtils.pickWebSpecials(item);
        if (mLocalActions != null) {
            showTitle = mLocalActions.getValue("showtitle");
            // isNeedReport must be set before initShareParam runs, because initShareParam appends
            // the encrypted fromId only while the flag is true. The flag is only ever set to true
            // here.
            if (mLocalActions.getValue("extra") != null && "1"
                    .equals(mLocalActions.getValue("extra"))) {
                isNeedReport = true;
            }
            //初始化分享相关数据
            if (mLocalActions.getValue("shareUrl") != null && !TextUtils.isEmpty(
                    mLocalActions.getValue("shareUrl"))) {
                initShareParam(mLocalActions);
            }
            //使用服务端下发的名字
            if (mLocalActions.getValue("useTitle") != null && !TextUtils
                    .isEmpty(mLocalActions.getValue("useTitle"))) {
                mTitleName = mLocalActions.getValue("useTitle");
            } else {
                mTitleName = "";
            }
        } else {
            // In this case mTitleName stays null. TextUtils.isEmpty treats null as empty, so
            // onReceivedTitle will still show the page's own title.
            showTitle = "0";//拿不到local shareActions，直接设置不显示标题
        }
        // The "url" value is the base address. The removals that follow strip routing and option
        // keys so they do not become query parameters.
        StringBuilder urlBuilder = new StringBuilder(item.getValue("url"));
        item.remove("url");
        item.remove("action");
        item.remove("viewId");
        item.remove("index");
        item.remove("useTitle");
        // The isNps marker is removed after it is read, so it does not appear in the query string.
        if (!TextUtils.isEmpty(item.getValue("isNps"))) {
            isNps = true;
            item.remove("isNps");
        }
        if (!TextUtils.isEmpty(item.getValue("EXTRA_TITLE_NAME"))) {
            item.remove("EXTRA_TITLE_NAME");
        }
        if (item.size() > 0) {
            urlBuilder.append("?");
            Iterator<DataFieldUtil.KeyPair> iterator = item.Iterator();
            // The first pair is written before the loop so that "&" only ever separates pairs. The
            // size check above guarantees that next() has an element.
            DataFieldUtil.KeyPair keyPair = iterator.next();
            urlBuilder.append(keyPair.getKey()).append("=").append(keyPair.getValue());
            while (iterator.hasNext()) {
                urlBuilder.append("&");
                keyPair = iterator.next();
                urlBuilder.append(keyPair.getKey()).append("=").append(keyPair.getValue());
            }
        }
        mCurrentUrl = urlBuilder.toString();
        defaultShareUrl = urlBuilder.toString();
        // This must run after defaultShareUrl is assigned, because the log entry reads that field
        // as its actionUrl.
        SendLog();

        View view = inflater.inflate(ResourcesUtil.getLayout("layout_customweb_detail"), null);
        View mBackLayout = view.findViewById(ResourcesUtil.getId("back"));
        titleVIew = (TextView) view.findViewById(ResourcesUtil.getId("customweb_title"));
        btnShare = (Button) view.findViewById(ResourcesUtil.getId("btnH5Share"));
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doShare(view);
            }
        });
        // Behaves like the hardware back key in onKeyDown. It steps back through the WebView
        // history and, only when none remains, clears cookies and finishes the activity.
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    removeCookies(getActivity());
                    getActivity().finish();
                }
            }
        });
        // Starts with the server-given name. If that is empty, onReceivedTitle replaces it with
        // the page title once loaded.
        titleVIew.setText(mTitleName);
        videoView = (FrameLayout) view.findViewById(ResourcesUtil.getId("video_view"));
        mWebView = (VideoEnabledWebView) view.findViewById(ResourcesUtil.getId("customWebView"));
        mTopBarLayout = (RelativeLayout) view.findViewById(ResourcesUtil.getId("layout_top"));
        //showTitle 如果是0的话就直接不显示标题
        isShowTitleBar = "1".equals(showTitle) && !isNps;
        if (!isShowTitleBar) {
            mTopBarLayout.setVisibility(View.GONE);
        } else {
            mTopBarLayout.setVisibility(View.VISIBLE);
        }
        // The settings below enable JavaScript, storage, zoom and geolocation. The app cache is
        // capped at 1024*1024*8 = 8,388,608 bytes and kept in the application's cache directory.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String cacheDirPath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        // Links that start a download are handed to the system DownloadManager, not rendered in
        // the page.
        mWebView.setDownloadListener(new SimpleDownloadListener());
        // The same bridge class is exposed under three JavaScript names, one instance each. All
        // three write the same fragment fields, so a page may use any of the names.
        mWebView.addJavascriptInterface(new CustomWebActionEvent(), "android");
        mWebView.addJavascriptInterface(new CustomWebActionEvent(), "miguplusapp");
        mWebView.addJavascriptInterface(new CustomWebActionEvent(),"CMGame");

        View nonVideoLayout = view.findViewById(ResourcesUtil.getId("nonVideoLayout"));
        ViewGroup videoLayout = (ViewGroup) view.findViewById(ResourcesUtil.getId("videoLayout"));
        View loadingView = getActivity().getLayoutInflater().inflate(ResourcesUtil.getLayout("view_loading_video"), null);
        // The chrome client switches between the normal layout and the video layout, with
        // loadingView shown while video prepares. That is how HTML5 video goes full screen.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, mWebView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Without a server-given name, the page title becomes both the header text and the
                // default share title. With one, the share title follows the server name and the
                // header is left as set.
                if (TextUtils.isEmpty(mTitleName)) {
                    defaultShareTitle = title;
                    //未下发标题时使用网页标题
                    titleVIew.setText(title);
                } else {
                    defaultShareTitle = mTitleName;
                }
            }
        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering video full screen hides the status bar and keeps the screen on. Leaving
                // clears both flags, so the window returns to its earlier state.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    // setSystemUiVisibility exists from API 14, hence the version check around it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        // Both clients are attached before any load starts, so the first page already gets title,
        // video and link handling.
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(new InsideWebViewClient());

        // There are three load paths: a plain GET, a GET with the report headers from initHeader,
        // or for NPS a POST whose body is getNpsString encoded with the platform default charset.
        if (!isNps) {//nps加载跟其他页面不一样，单独处理
            if (isNeedReport) {
                Map<String, String> headers = new HashMap<>();
                headers = initHeader();
                mWebView.loadUrl(mCurrentUrl, headers);
            } else {
                mWebView.loadUrl(mCurrentUrl);
            }
        } else {
            mWebView.postUrl(mCurrentUrl, getNpsString().getBytes());
        }
        return view;

    }

    /**
     * 初始化分享信息
     */
    private void initShareParam(DataFieldUtil.Item shareActions) {
        // Each missing value becomes an empty string, so later code only has to deal with empty
        // values, never null.
        shareTitle = shareActions.getValue("shareTitle") == null ? "" : shareActions.getValue("shareTitle");
        shareDesc = shareActions.getValue("shareText") == null ? "" : shareActions.getValue("shareText");
        shareImgUrl = shareActions.getValue("shareImg") == null ? "" : shareActions.getValue("shareImg");
        shareUrl = shareActions.getValue("shareUrl") == null ? "" : shareActions.getValue("shareUrl");
        if (!TextUtils.isEmpty(shareUrl) && isNeedReport) {//分享链接添加加密后的fromId
            String mFromId = "";
            try {
                mFromId = AES.encrypt(LoginRegisterUtil.getMsisdn() == null ? "NoPhone" : LoginRegisterUtil.getMsisdn(),
                        "AES_KEY_PLACEHOLDER");
            } catch (Exception e) {
                e.printStackTrace();
            }
            shareUrl = shareUrl + "&fromId=" + mFromId;
        }
        // The image loads asynchronously, and every outcome marks init finished and closes any
        // dialog. isShareFromService stays false on this path, so doShare never waits on this
        // load.
        if (!TextUtils.isEmpty(shareImgUrl)) {
            ImageLoader.getInstance()
                    .loadImage(shareImgUrl, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            shareBitmap = null;
                            isInitFinish = true;
                            dismisProgressDialog();
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // The bitmap is scaled to a fixed 100x100 size for the share sheet,
                            // whatever the source dimensions.
                            shareBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                            isInitFinish = true;
                            dismisProgressDialog();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            shareBitmap = null;
                            isInitFinish = true;
                            dismisProgressDialog();
                        }
                    });
        }
    }

    @Override
    @TargetApi(11)
    public void onStop() {
        super.onStop();

        // The WebView is paused when the fragment stops and resumed when it resumes, which pauses
        // and resumes the page's activity with the screen.
        mWebView.onPause();


    }

    @Override
    @TargetApi(11)
    public void onResume() {
        super.onResume();

        mWebView.onResume();

    }

    /**
     * 添加请求头：渠道号mgqschannel、AES加密的appid（mgqsappid）和AES加密的用户手机号（miguphone）
     **/
    private Map<String, String> initHeader() {
        // Builds a fixed channel header plus the encrypted app id and the encrypted phone number.
        // If encryption fails, both of those headers are sent as empty strings.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("mgqschannel", "6");
        String phoneNumber = LoginRegisterUtil.getMsisdn() == null ? "NoPhone" : LoginRegisterUtil.getMsisdn();
        String miguyuleappid = "";
        String miguphoneid = "";
        try {
            miguyuleappid = AES.encrypt("APP_ID_PLACEHOLDER", "AES_KEY_PLACEHOLDER");
            miguphoneid = AES.encrypt(phoneNumber, "AES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        headers.put("mgqsappid", miguyuleappid);
        headers.put("miguphone", miguphoneid);
        return headers;

    }

    /**
     * Packs the same fields as getNpsString into a JSON object and returns its text URL-encoded. A
     * failing put is only logged, and the remaining fields are skipped.
     */
    public String getNpsJsonString() {
        JSONObject mdata = new JSONObject();
        try {
            mdata.put("appname", "示例应用");
            mdata.put("userid", LoginRegisterUtil.getMsisdn());
            mdata.put("qtype", "01");
            mdata.put("qchannel", "06");
            mdata.put("accesscode", "ACCESS_CODE_PLACEHOLDER");
            mdata.put("appversion", OpenUtil.getAppVersion(getContext()));
            mdata.put("apptype", "安卓");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return URLEncoder.encode(mdata.toString());
    }

    /**
     * Builds a form body of key=value pairs joined by "&", with values not encoded. A null user
     * number is appended by StringBuilder as the text "null".
     */
    public String getNpsString() {
        StringBuilder result = new StringBuilder();
        result.append("appname").append("=").append("示例应用").append("&");
        result.append("userid").append("=").append(LoginRegisterUtil.getMsisdn()).append("&");
        result.append("qtype").append("=").append("01").append("&");
        result.append("qchannel").append("=").append("06").append("&");
        result.append("accesscode").append("=").append("ACCESS_CODE_PLACEHOLDER").append("&");
        result.append("appversion").append("=").append(OpenUtil.getAppVersion(getContext())).append("&");
        result.append("apptype").append("=").append("安卓");
        return result.toString();
    }

    private class InsideWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean needOverride = false;
            // Any URL not starting with "http" (which also covers https) is passed to an external
            // activity via ACTION_VIEW. A failure to find a handler is only logged.
            if (!url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component lets the system pick the target activity from the URI
                    // alone.
                    intent.setComponent(null);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // An http or https link is loaded into this same view, and returning true tells
                // the WebView the navigation was handled here.
                view.loadUrl(url);
                needOverride = true;
            }
            return needOverride;
        }
    }

    public class xWebViewClientent extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Only logs the URL and returns false, so the WebView loads it itself.
            OpenUtil.log(TAG + "---webviewtest", "shouldOverrideUrlLoading: " + url);
            return false;
        }
    }

    //提供给H5调用的接口
    public class CustomWebActionEvent {
        /**
         * 根据内容类型跳转详情页
         */
        @JavascriptInterface
        public void jumpAndroidDetail(String contentCode, String contentType) {
            // Every branch stores contentCode under "contentid". Types 41, 10 and 50 wrap the item
            // in AnimDataInfo with start info taken from the WebView, while the others pass the
            // item directly. An unmatched contentType opens nothing.
            Action action = new Action();
            DataFieldUtil.Item item = new DataFieldUtil.Item();
            item.put("contentid", contentCode);
            if ("21".equals(contentType)) {//专辑
                action.setType("Album_Detail");
                action.setData(item);
                FragmentFactory.startFragment(getActivity(), action, "", false, true, true);
            } else if ("40".equals(contentType)) {//漫画
                action.setType("Comic_Detail");
                action.setData(item);
                FragmentFactory.startFragment(getActivity(), action, "");
            } else if ("41".equals(contentType)) {//动画
                action.setType("Cartoon_Detail");
                AnimDataInfo animDataInfo = new AnimDataInfo();
                AnimData animData = new AnimData();
                animData.setStartInfo(mWebView);
                animDataInfo.setAnimData(animData);
                animDataInfo.setData(item);
                action.setData(animDataInfo);
                FragmentFactory.startFragment(getActivity(), action, "");
            } else if ("20".equals(contentType)) {//单曲
                action.setType("Single_Music_Detail");
                action.setData(item);
                FragmentFactory.startFragment(getActivity(), action, "");
            } else if ("10".equals(contentType)) {//游戏
                action.setType("GameDetail");
                AnimDataInfo animDataInfo = new AnimDataInfo();
                AnimData animData = new AnimData();
                animData.setStartInfo(mWebView);
                animDataInfo.setAnimData(animData);
                animDataInfo.setData(item);
                action.setData(animDataInfo);
                FragmentFactory.startFragment(getActivity(), action, "", false, false, false);
            } else if ("50".equals(contentType)) {//阅读
                action.setType("read_detail");
                AnimDataInfo animDataInfo = new AnimDataInfo();
                AnimData animData = new AnimData();
                animData.setStartInfo(mWebView);
                animDataInfo.setAnimData(animData);
                animDataInfo.setData(item);
                action.setData(animDataInfo);
                FragmentFactory.startFragment(getActivity(), action, "");
            } else if ("30".equals(contentType)) {//视频
                action.setType("Video_Detail");
                action.setData(item);
                FragmentFactory.startFragment(getActivity(), action, "");
            }
        }


        /**
         * 设置分享属性
         *
         * @param imgUrl 图片url
         * @param title  标题
         * @param url    分享的url
         */
        @JavascriptInterface
        public void setShareinfo(String imgUrl, String title, String url) {
            // The three-argument form delegates with an empty description.
            setShareinfo(imgUrl, title, url, "");
        }

        @JavascriptInterface
        public void setShareinfo(String imgUrl, String title, String url, String desc) {
            // Page-supplied values overwrite any server preset. Setting isShareFromService means
            // doShare will show a progress dialog until isInitFinish is true.
            shareTitle = title;
            shareUrl = url;
            shareImgUrl = imgUrl;
            shareDesc = desc;
            isShareFromService = true;
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance()
                        .loadImage(imgUrl, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                shareBitmap = null;
                                isInitFinish = true;
                                dismisProgressDialog();
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                shareBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                                isInitFinish = true;
                                dismisProgressDialog();
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                shareBitmap = null;
                                isInitFinish = true;
                                dismisProgressDialog();
                            }
                        });
            } else {
                // With no image to fetch there is nothing to wait for, so sharing may proceed at
                // once.
                isInitFinish = true;
            }
        }

        //提供H5调用关闭webview
        @JavascriptInterface
        public void close() {
            // close and finishFragment do the same thing: clear cookies, cache and history, then
            // finish the host activity.
            removeCookies(getContext());
            getActivity().finish();
        }


        /**
         * 供H5调用关闭页面
         */
        @JavascriptInterface
        public void finishFragment() {
            removeCookies(getContext());
            getActivity().finish();
        }

    }

    /**
     * 对页面内容进行分享
     */
    private void doShare(View view) {
        // Empty fields fall back in order. Example: with no given title and an empty page title,
        // the title becomes the share URL, which itself falls back to the built page URL.
        shareTitle = TextUtils.isEmpty(shareTitle) ? defaultShareTitle : shareTitle;
        shareImgUrl = TextUtils.isEmpty(shareImgUrl) ? "" : shareImgUrl;
        shareDesc = TextUtils.isEmpty(shareDesc) ? "" : shareDesc;
        shareUrl = TextUtils.isEmpty(shareUrl) ? defaultShareUrl : shareUrl;
        if (shareTitle == null || TextUtils.isEmpty(shareTitle)) {
            shareTitle = shareUrl;
        }
        //显示进度条
        if (isShareFromService && !isInitFinish) {
            showProgressDialog();
        } else {
            // Without an image URL, a 100x100 screenshot of the activity is used as the thumbnail.
            // If the screenshot is null, the previous shareBitmap is kept.
            if (TextUtils.isEmpty(shareImgUrl)) {
                Bitmap screenShot = UIUtil.doScreenShot(getActivity());
                if (screenShot != null) {
                    shareBitmap = Bitmap.createScaledBitmap(screenShot, 100, 100, true);
                }
            }
            MyShare shareView = new MyShare(getActivity(), shareTitle, shareImgUrl, shareDesc, shareUrl,
                    shareBitmap);
            shareView.show(view);
        }
    }

    @Override
    public boolean isNeedHandleKeyEvent() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first. Only when none remains does it clear cookies
        // and finish. The method returns true for every key, not just back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                removeCookies(getActivity());
                getActivity().finish();
            }
        }

        return true;
    }

    //provide a dialog
    private void showProgressDialog() {
        // The dialog is kept in a field so the image-load callbacks can close it later.
        progressDialog = DialogManager.showProgressDialog(
                getActivity(),
                "提示",
                "初始化分享...",
                null,
                null,
                false,
                true);
    }

    private void dismisProgressDialog() {
        // The null check makes the call harmless when no dialog is showing, which is the usual
        // case for the preset share image. Clearing the field prevents a second cancel.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    //上报打开的三方url
    public void SendLog() {
        // Every field of the log entry is constant except actionUrl, which holds the built page
        // URL.
        Map<String, String> map = new HashMap<>();
        map.put("actionType", "5");
        map.put("actionResult", "1");
        map.put("actionUrl", defaultShareUrl);
        map.put("event", "22");
        map.put("eventType", "");
        map.put("pageId", "");
        map.put("pageType", "");
        map.put("target", "");
        map.put("object", "");
        map.put("objectId", "");
        CatchLog.uploadLogInfo(getActivity(), map, null);
    }

    private class SimpleDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            // Only the URL is passed to the request. The user agent, content disposition, MIME
            // type and length supplied by the WebView are not used.
            DownloadManager downloadManager = (DownloadManager) getActivity()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Uri urlStr = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(urlStr);
            ToastManager.showShort(getActivity(), ResourcesUtil.getRString("h5_download_tip"));
            downloadManager.enqueue(request);
        }
    }

    //清除cookie
    public void removeCookies(Context mContext) {
        //在UI线程清除cookie
        final Context context = mContext;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because the WebView must be touched there. The context
                // must therefore be an Activity. Session and persistent cookies are removed,
                // changes are synced, and this WebView's cache and history are cleared. Any
                // exception is swallowed.
                try {
                    // createInstance must be called before CookieSyncManager.getInstance is used
                    // for the sync below.
                    CookieSyncManager.createInstance(context);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeSessionCookie();
                    cookieManager.removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    mWebView.clearCache(true);
                    mWebView.clearHistory();
                } catch (Exception ex) {

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed first. The static report flag is then reset, so the next
        // instance reports only if its own "extra" option is "1".
        if (mWebView != null) {
            mWebView.destroy();
        }
        isNeedReport = false;//因为是个静态的，保证每次使用的时候都是上报过的，防止脏的数据。
        super.onDestroy();
    }
}
