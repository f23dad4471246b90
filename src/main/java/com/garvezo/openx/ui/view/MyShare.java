/*
 * Shows a bottom popup grid of share targets for one piece of content. Each constructor stores the
 * content fields, sets up the WeChat and QQ SDK handles and checks whether QQ is installed. It
 * then builds a ShareContent (typed content in the first constructor, an "h5" page with a
 * description and bitmap in the other two), the ShareItem list, and one ShareItemDataHolder per
 * item. show inflates the popup, binds those holders to a GridView adapter and dims the host
 * window, and dismissing the popup restores it. The context must be an Activity, since show and
 * closePopupWindow cast it.
 */
package com.garvezo.openx.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.GenericAdapter;

import com.garvezo.openx.ui.dataholder.ShareItemDataHolder;
import com.garvezo.openx.ui.entity.ShareContent;
import com.garvezo.openx.ui.entity.ShareItem;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.ShareUtil;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义视图：分享
 */
public class MyShare {

    /**
     * Shared by every ShareItem in mShareList. The items keep the object they were given, so
     * rebuilding mContent after initShareNum does not reach them.
     */
    private ShareContent mContent;
    private View mPopupWindowView;
    private String mShareText;
    private String mImagePath;
    private String mEmoji;
    private String mShareDesc = "";
    private String mUrl;
    private String mShareType;
    /**
     * Built by initShareNum. "wx", "fc" and "wb" are always added. "qq" and "qzone" are added only
     * when QQ is installed and isNeedShield is false, so the list holds 3 or 5 items.
     */
    private List<ShareItem> mShareList = null;
    /**
     * One holder per share item, built in the constructors and handed to a new adapter each time
     * show runs.
     */
    private List<DataHolder> mDataHolders = null;
    private Bitmap mBitmap;
    private Context mContext;
    private GridView mGridView;

    private IWeiboShareAPI mWeiboShareAPI;

    private IWXAPI api;
    private Tencent tencent;
    private boolean isQQInstalled;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Only the seven-argument constructor sets this; the other two leave it false.
     */
    private boolean isNeedShield = false;

    /**
     * Used for typed content: content is stored as the emoji field and shareType becomes the
     * content type, with no description or bitmap.
     */
    public MyShare(Context context, String shareText, String content, String shareImagePath,
                   String url, String shareType) {
        super();
        this.mContext = context;
        mShareText = shareText;
        mShareType = shareType;
        mImagePath = shareImagePath;
        mEmoji = content;
        mUrl = url;

        // ShareUtil is initialised with the context before its WeChat and QQ IDs are read for the
        // SDK factories below.
        ShareUtil.init(mContext);
        // 通过WXAPIFactory工厂,获取IWXAPI的示例
        api = WXAPIFactory.createWXAPI(context, ShareUtil.WX_SHARE_ID);
        // The QQ SDK instance is created from the application context rather than from the passed
        // context.
        tencent = Tencent.createInstance(ShareUtil.QQ_SHARE_ID, context.getApplicationContext());

        // This check decides whether the "qq" and "qzone" entries are offered.
        isQQInstalled = PackagerManager.isPackageInstalled(mContext, "com.tencent.mobileqq");

        // initShareContent must run before initShareNum: mContent starts null, so in the reverse
        // order every ShareItem would hold null content.
        initShareContent();
        initShareNum();
        mDataHolders = new ArrayList<DataHolder>();
        // Each holder is given the whole list; the loop only fixes how many holders there are, one
        // per item, so 3 or 5.
        for (int i = 0; i < mShareList.size(); i++) {
            mDataHolders.add(new ShareItemDataHolder(mShareList, null, mContext));
        }
    }

    /**
     * Used for web-page sharing: builds "h5" content carrying a description and a bitmap instead
     * of an emoji and a caller-chosen type.
     */
    public MyShare(Context context, String shareText, String shareImagePath,
                   String desc, String url, Bitmap noteBitmap) {
        super();
        this.mContext = context;
        mShareText = shareText;
        mImagePath = shareImagePath;
        mShareDesc = desc;
        mUrl = url;
        mBitmap = noteBitmap;

        ShareUtil.init(mContext);
        // 通过WXAPIFactory工厂,获取IWXAPI的示例
        api = WXAPIFactory.createWXAPI(context, ShareUtil.WX_SHARE_ID);
        tencent = Tencent.createInstance(ShareUtil.QQ_SHARE_ID, context.getApplicationContext());

        isQQInstalled = PackagerManager.isPackageInstalled(mContext, "com.tencent.mobileqq");

        initShareH5();
        initShareNum();
        mDataHolders = new ArrayList<DataHolder>();
        for (int i = 0; i < mShareList.size(); i++) {
            mDataHolders.add(new ShareItemDataHolder(mShareList, null, mContext));
        }
    }

    /**
     * Same as the six-argument form, but passing true for isNeedShield drops the "qq" and "qzone"
     * entries even when QQ is installed.
     */
    public MyShare(Context context, String shareText, String shareImagePath,
                   String desc, String url, Bitmap noteBitmap, boolean isNeedShield) {
        super();
        this.mContext = context;
        mShareText = shareText;
        mImagePath = shareImagePath;
        mShareDesc = desc;
        mUrl = url;
        mBitmap = noteBitmap;
        this.isNeedShield = isNeedShield;

        ShareUtil.init(mContext);
        // 通过WXAPIFactory工厂,获取IWXAPI的示例
        api = WXAPIFactory.createWXAPI(context, ShareUtil.WX_SHARE_ID);
        tencent = Tencent.createInstance(ShareUtil.QQ_SHARE_ID, context.getApplicationContext());

        isQQInstalled = PackagerManager.isPackageInstalled(mContext, "com.tencent.mobileqq");

        initShareH5();
        initShareNum();
        mDataHolders = new ArrayList<DataHolder>();
        for (int i = 0; i < mShareList.size(); i++) {
            mDataHolders.add(new ShareItemDataHolder(mShareList, null, mContext));
        }
    }

    /**
     * 设置popwindow
     */
    public void show(View parent) {
        // Inflated anew on each call, so every show gets fresh views bound to the same holders.
        mPopupWindowView = LayoutInflater.from(mContext).inflate(
                ResourcesUtil.getLayout("popwindow_share"), null);
        mGridView = (GridView) mPopupWindowView.findViewById(ResourcesUtil
                .getId("gvShare"));
        TextView btnCancel = (TextView) mPopupWindowView.findViewById(ResourcesUtil
                .getId("tvShareCancel"));
        GenericAdapter adapter = new GenericAdapter(mContext);
        //将数据源和ShareItemDataHolder的布局绑定
        adapter.addDataHolders(mDataHolders);

        mGridView.setAdapter(adapter);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // Four columns span the screen width less 40 px. Example: a 1080 px wide screen gives
        // (1080 - 40) / 4 = 260 px per column.
        mGridView.setColumnWidth((width - 40) / 4);
        // 创建一个PopuWidow对象
        final PopupWindow mPopupWindow = new PopupWindow(mPopupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with the focusable flag above and the background drawable set below, this lets
        // an outside touch dismiss the window.
        mPopupWindow.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0);
        dw.setAlpha(125);
        //设置窗口透明度
        WindowManager.LayoutParams activityParam = ((Activity) mContext).getWindow().getAttributes();
        activityParam.alpha = 0.7F;
        ((Activity) mContext).getWindow().setAttributes(activityParam);
        mPopupWindow.setBackgroundDrawable(dw);

        // 点击外部popueWindow消失
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // 设置每次这个popupwindow消失的时候执行的语句
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on each dismissal, whether by the cancel button, an outside touch or the
                // back key, so the dimming is undone in each case.
                closePopupWindow();
            }
        });

        //点击取消执行
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.setAnimationStyle(ResourcesUtil.getStyle("AnimationBottomFadeForShare"));
        // The parent view only supplies the window to attach to; the popup sits at the bottom edge
        // with no offset.
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    // popupWindow消失时恢复页面背景透明度
    private void closePopupWindow() {
        // Sets alpha to 1.0 rather than to whatever value the window had before show.
        WindowManager.LayoutParams activityParam = ((Activity) mContext).getWindow().getAttributes();
        activityParam.alpha = 1.0F;
        ((Activity) mContext).getWindow().setAttributes(activityParam);
    }

    /**
     * Builds the content from the first constructor's fields: text, image path, emoji, URL and the
     * caller's type.
     */
    public void initShareContent() {
        mContent = new ShareContent();
        mContent.setText(mShareText);
        mContent.setImage(mImagePath);
        mContent.setEmoji(mEmoji);
        mContent.setUrl(mUrl);
        mContent.setType(mShareType);
    }

    /**
     * Sets the type to the fixed string "h5" and attaches the description and bitmap; no emoji is
     * set.
     */
    private void initShareH5() {
        mContent = new ShareContent();
        mContent.setText(mShareText);
        mContent.setDesc(mShareDesc);
        mContent.setImage(mImagePath);
        mContent.setUrl(mUrl);
        mContent.setType("h5");
        mContent.setBitmap(mBitmap);
    }

    /**
     * Grid order follows insertion: "wx", "fc", then "qq" and "qzone" when allowed, then "wb"
     * last. Every item points at the same mContent object.
     */
    public void initShareNum() {
        mShareList = new ArrayList<ShareItem>();
        ShareItem wxShare = new ShareItem();
        wxShare.setIcon(ResourcesUtil.getDrawableId("weixin"));
        wxShare.setText(ResourcesUtil.getRString("share_to_weixin"));
        wxShare.setType("wx");
        wxShare.setContent(mContent);
        mShareList.add(wxShare);

        ShareItem fcShare = new ShareItem();
        fcShare.setIcon(ResourcesUtil.getDrawableId("fc"));
        fcShare.setText(ResourcesUtil.getRString("share_to_fc"));
        fcShare.setType("fc");
        fcShare.setContent(mContent);
        mShareList.add(fcShare);

        if (isQQInstalled && !isNeedShield) {
            ShareItem qqShare = new ShareItem();
            qqShare.setIcon(ResourcesUtil.getDrawableId("qq"));
            qqShare.setText(ResourcesUtil.getRString("share_to_qq"));
            qqShare.setType("qq");
            qqShare.setContent(mContent);
            mShareList.add(qqShare);
        }
        if (isQQInstalled && !isNeedShield) {
            ShareItem qzoneShare = new ShareItem();
            qzoneShare.setIcon(ResourcesUtil.getDrawableId("qzone"));
            qzoneShare.setText(ResourcesUtil.getRString("share_to_qzone"));
            qzoneShare.setType("qzone");
            qzoneShare.setContent(mContent);
            mShareList.add(qzoneShare);
        }
        ShareItem wbShare = new ShareItem();
        wbShare.setIcon(ResourcesUtil.getDrawableId("wb"));
        wbShare.setText(ResourcesUtil.getRString("share_to_weibo"));
        wbShare.setType("wb");
        wbShare.setContent(mContent);
        mShareList.add(wbShare);
    }
}
