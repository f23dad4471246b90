/*
 * Shows the client's self-update dialog and drives the download and install of the new package.
 * checkClientUpdate decides from a ClientInfo whether an update is offered, builds a download
 * Request and picks which controls to show from any stored download task. Button handlers start
 * the download through the shared DownloadManager. Its callbacks reach mMyDownloadListener, which
 * forwards them as Messages to mHandler, and mHandler updates the progress views and may call
 * installApk when the download finishes. mDialogFlat is set while a dialog is up and blocks a
 * second one; the static mDownloadFilePath and isInstallApk are shared by every instance.
 */
package com.garvezo.openx.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.manager.SPManager;
import com.garvezo.openx.parse.ViewPaserUtil;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.entity.ClientInfo;
import com.garvezo.openx.ui.entity.SingleGame;
import com.garvezo.openx.ui.fragment.AboutFragment;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.ui.fragment.downloadmanager.listener.DownloadListener;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * View fields are reassigned on each checkClientUpdate call, so mHandler updates the views of the
 * dialog built most recently by this instance.
 */
public class UpdateDialog {
    private String TAG = "UpdateDialog";
    private Context mContext;
    private Dialog updateDialog = null;
    /**
     * Non-null while this instance's dialog counts as open; checkClientUpdate returns at once
     * while it is set, and the cancel button, the update button and onCancel set it back to null.
     */
    public Dialog mDialogFlat = null;
    public static final String OPENXIMGURL = "drawable://" + ResourcesUtil.getDrawableId("ic_launcher");
    /**
     * String resource id of the app name, resolved through ResourcesUtil when the class is
     * initialised and used to build the download title.
     */
    public static final int OPENXNAMEID = ResourcesUtil.getString("app_name");
    private List<String> introductionList = new ArrayList<String>();
    private ImageView btnInstall, btnUpdate;
    private TextView updateAllSize, updateDownloadSpeed, updateDownloadedSize;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private DAOHelper mDAOHelper;
    private DownloadTaskInfo mDownloadTaskInfo;
    private DownloadManager mDownloadManager;
    /**
     * Path of the downloaded package, set from a finished stored task or from a finish message,
     * and read by the install button; being static, it is shared by all instances.
     */
    private static String mDownloadFilePath;
    /**
     * When true, a finish message installs at once; the cancel button sets it to false before a
     * background WiFi download, and the update button sets it back to true.
     */
    private static boolean isInstallApk = true;
    /**
     * Message codes understood by mHandler; progress, finish, failure and insufficient storage are
     * each sent by mMyDownloadListener.
     */
    public static final int DOWNLOAD_STATUS_FINISH = 1;
    public static final int DOWNLOAD_STATUS_FAILT = 2;
    public static final int DOWNLOAD_STATUS_INSUFFICIENT_MEMORY = 3;
    public static final int DOWNLOAD_STATUS_PROGRESS = 4;
    /**
     * Last byte count and time used for the speed estimate; preTime starts at 0, so the first
     * progress message always passes the two-second check and takes a sample.
     */
    private long preBytes = 0;
    private long preTime = 0;

    /**
     * Takes the default DAOHelper and DownloadManager for the context; the same context is later
     * used for toasts, getRequest and installApk.
     */
    public UpdateDialog(Context mContext) {
        super();
        this.mContext = mContext;
        mDAOHelper = DAOHelper.Default(mContext);
        mDownloadManager = DownloadManager.Default(mContext);
    }

    /**
     * 版本检测
     */
    public void checkClientUpdate(final Activity context, final ClientInfo clientInfo, boolean tipWhenNoUpdate) {
        // Re-entry guard: a second check while a dialog is open does nothing.
        if (mDialogFlat != null) {
            return;
        }
        // An update type of "0" means no update; tipWhenNoUpdate only controls whether the user is
        // told so.
        if (clientInfo != null && "0".equals(clientInfo.getUpdateType())) {
            // 无需更新
            if (tipWhenNoUpdate) {
                ToastManager.showLong(context, ResourcesUtil.getString("version_no_update"));
            }
            return;
        }
        // 版本一致，则不更新版本
        if (clientInfo == null || NetManager.getClientVersion().equals(clientInfo.getVersion())
                || clientInfo.getUpdateUrl() == null) {
            if (tipWhenNoUpdate) {
                ToastManager.showLong(context, ResourcesUtil.getString("version_no_update"));
            }
            return;
        }
        // The SingleGame only carries the metadata into getRequest; the title is the app name with
        // the version appended, e.g. a name "App" and version "2.1" give "App2.1".
        final SingleGame singleGame = new SingleGame();
        singleGame.setIcon(OPENXIMGURL);
        String name = context.getResources().getString(OPENXNAMEID);
        singleGame.setName(name + clientInfo.getVersion());
        singleGame.setId(clientInfo.getId());
        singleGame.setDownload(clientInfo.getUpdateUrl());
        singleGame.setVersionCode(clientInfo.getVersion());
        final Request req = getRequest(singleGame, singleGame.getDownloadUrl());
        // versionFlat is true only when a stored auto-update path points at an existing file and
        // the stored auto-download version equals the offered one; the update button then installs
        // that file directly instead of downloading.
        String autoPath = SPManager.getVersionAutoUpdatePath(context);
        boolean temFlat = false;
        if (autoPath != null && new File(autoPath).isFile()
                && clientInfo.getVersion().equals(SPManager.getVersionAutoDownload(context))) {
            temFlat = true;
        }
        // Copied into a final local so the anonymous click listener can read it.
        final boolean versionFlat = temFlat;
        // Looks up an earlier download task with the same id that getRequest uses for
        // rqDownloadId, so a resumed or finished download is recognised.
        mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(clientInfo.getId());

        View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayout("update_dialog"), null);
        updateDialog = new Dialog(context, ResourcesUtil.getStyle("dialog"));

        int leftMargin = context.getResources().getDimensionPixelSize(
                ResourcesUtil.getDimen("updata_dialog_margin_left"));
        int topMargin = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("updata_dialog_margin_top"));
        updateDialog.setContentView(view);
        // With setCancelable(false) the back key does not close the dialog; closing goes through
        // the buttons.
        updateDialog.setCancelable(false);
        android.view.WindowManager.LayoutParams p = updateDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        updateDialog.getWindow().setBackgroundDrawableResource(ResourcesUtil.getColor("generic_dialog_bg_transparent"));

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Dialog width is 90% of the screen width, e.g. 1080 px gives 972 px; setAttributes is
        // needed for the change to apply.
        p.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        updateDialog.getWindow().setAttributes(p); // 设置生效
        updateDialog.show();
        ImageView btnUpdateCancel = (ImageView) view.findViewById(ResourcesUtil.getId("update_dialog_dismiss"));
        btnUpdate = (ImageView) view.findViewById(ResourcesUtil.getId("update_dialog_upgrade"));
        RelativeLayout updateDialogTop = (RelativeLayout) view.findViewById(ResourcesUtil.getId("update_dialog_top"));
        RelativeLayout updateDialogBottom = (RelativeLayout) view
                .findViewById(ResourcesUtil.getId("update_dialog_bottom"));
        RelativeLayout updateDialogBtnLayout = (RelativeLayout) view
                .findViewById(ResourcesUtil.getId("update_dialog_btn_layout"));
        // The layouts have not been laid out yet, so they are measured by hand to get their
        // heights.
        measureView(updateDialogTop);
        measureView(updateDialogBottom);
        measureView(updateDialogBtnLayout);
        int bottomHeight = updateDialogBottom.getMeasuredHeight();
        int btnLayoutHeight = updateDialogBtnLayout.getMeasuredHeight();
        int topHeight = updateDialogTop.getMeasuredHeight();
        // Puts the button row's top edge half its height above the bottom of the top block, so it
        // straddles the border; e.g. a top block of 300 px and a button row of 80 px give a margin
        // of 260 px.
        int btnLayoutTopMargin = topHeight - btnLayoutHeight / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) updateDialogBtnLayout.getLayoutParams();
        layoutParams.setMargins(0, btnLayoutTopMargin, 0, 0);

        btnInstall = (ImageView) view.findViewById(ResourcesUtil.getId("update_dialog_install"));
        progressLayout = (RelativeLayout) view.findViewById(ResourcesUtil.getId("progress_layout"));
        Button check_all_update_info = (Button) view.findViewById(ResourcesUtil.getId("check_all_update_info"));
        LinearLayout content = (LinearLayout) view.findViewById(ResourcesUtil.getId("update_dialog_info"));
        updateDownloadSpeed = (TextView) view.findViewById(ResourcesUtil.getId("update_download_speed"));
        updateDownloadedSize = (TextView) view.findViewById(ResourcesUtil.getId("update_downloaded_size"));
        updateAllSize = (TextView) view.findViewById(ResourcesUtil.getId("update_apk_size"));
        introductionList = clientInfo.getIntroductionList();
        // The "check all" button appears only when there are more than five introduction lines,
        // since at most five are shown inline.
        if (introductionList != null && introductionList.size() > 5) {
            check_all_update_info.setVisibility(View.VISIBLE);
        } else {
            check_all_update_info.setVisibility(View.GONE);
        }

        // Three states: a finished task shows the install button with its stored path; an
        // unfinished task re-registers the listener, restarts the download and shows progress; no
        // task shows the update button.
        if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()) {
            btnUpdate.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            btnInstall.setVisibility(View.VISIBLE);
            mDownloadFilePath = mDownloadTaskInfo.dlDestination;
        } else if (mDownloadTaskInfo != null && !mDownloadTaskInfo.isSuccess()) {
            mDownloadManager.addListener(mDownloadTaskInfo.dlDownloadId, mMyDownloadListener);
            mDownloadManager.start(req, mMyDownloadListener);
            btnUpdate.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            btnInstall.setVisibility(View.GONE);
        } else {
            btnUpdate.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            btnInstall.setVisibility(View.GONE);
        }

        // Opens the full version notes as a web content fragment, passing the introduction URL and
        // a fixed title.
        check_all_update_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Action action = new Action();
                DataFieldUtil.Item date = new DataFieldUtil.Item();
                date.put("url", clientInfo.getVersionIntroductionUrl());
                date.put("EXTRA_TITLE_NAME", "版本特性");
                action.setType("custom_web_content");
                action.setData(date);
                FragmentFactory.startFragment(context, action, "");
            }
        });

        if (introductionList != null && introductionList.size() > 0) {
            // Adds at most five lines; e.g. eight entries add the first five.
            for (int i = 0; i < (introductionList.size() > 5 ? 5 : introductionList.size()); i++) {

                content.addView(getTextView(context, introductionList.get(i)));

            }
        }
        // Installs from the static path, which was set either from the stored task above or by a
        // finish message.
        btnInstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                installApk(mDownloadFilePath);
            }
        });

        progressBar = (ProgressBar) view.findViewById(ResourcesUtil.getId("update_bar"));
        progressBar.setVisibility(View.VISIBLE);
        btnUpdateCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dismissing clears the guard. A forced update ("1") closes the activity. An
                // optional one ("0") on WiFi keeps downloading in the background with auto-install
                // turned off.
                updateDialog.dismiss();
                mDialogFlat = null;
                //不更新退出客户端
                if ("1".equals(clientInfo.getIsForced())) {
                    context.finish();
                } else if ("0".equals(clientInfo.getIsForced())) {
                    TelephonyMgr tel = new TelephonyMgr();
                    NetworkInfo networkInfo = TelephonyMgr.getActiveNetworkInfo(context);
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        isInstallApk = false;
                        mDownloadManager.start(req, mMyDownloadListener);
                    }
                }

            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A matching auto-downloaded file is handed straight to the package installer
                // through ACTION_VIEW with the APK MIME type, and the activity is closed.
                if (versionFlat) {

                    Uri uri = Uri.fromFile(new File(SPManager.getVersionAutoUpdatePath(context)));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                    mDialogFlat = null;
                    context.finish();
                } else {
                    // Re-enables auto-install so a finish message triggered from here installs
                    // immediately.
                    isInstallApk = true;
                    // The forced branch reuses req built above; the optional branch builds req1
                    // from the same ClientInfo fields. Both then follow the same validity, network
                    // and confirmation steps.
                    if ("1".equals(clientInfo.getIsForced())) {
                        // An invalid request only shows a toast and returns, leaving mDialogFlat
                        // set.
                        if (!req.isValid()) {
                            Log.w(TAG, "mDownloadClickListener  download request is inValid!");
                            Toast.makeText(context, ResourcesUtil.getRString("download_url_invalid"), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        String getInternaldata = DataStore.getInternalData(context,
                                DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                        //提示3G下载
                        if ("1".equals(getInternaldata)) {
                            TelephonyMgr tel = new TelephonyMgr();
                            NetworkInfo networkInfo = TelephonyMgr.getActiveNetworkInfo(context);
                            if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {

                                DialogManager.showAlertDialog(
                                        context,
                                        ResourcesUtil.getString("generic_dialog_title_tips"),
                                        ResourcesUtil.getString("network_type_download_tip"),
                                        new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),
                                                ResourcesUtil.getString("network_type_download_tip_no")},
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface diaInter, int arg1) {
                                                if (arg1 == DialogInterface.BUTTON_POSITIVE) {
                                                    mDownloadManager.start(req, mMyDownloadListener);

                                                    ToastManager.showShort(context,
                                                            ResourcesUtil.getRString("download_task_success"));
                                                }
                                            }
                                        }, true, false);
                            } else {

                                mDownloadManager.start(req, mMyDownloadListener);

                                ToastManager.showShort(context, ResourcesUtil.getRString("download_task_success"));
                            }
                        } else {

                            mDownloadManager.start(req, mMyDownloadListener);

                            ToastManager.showShort(context, ResourcesUtil.getRString("download_task_success"));
                        }
                        // Cleared right after the download is started or the confirmation is
                        // shown, before any answer, so a later check may open a new dialog even
                        // though this one stays on screen.
                        mDialogFlat = null;

                    } else {

                        final SingleGame singleGame = new SingleGame();
                        singleGame.setIcon(OPENXIMGURL);
                        String name = context.getResources().getString(OPENXNAMEID);
                        singleGame.setName(name + clientInfo.getVersion());
                        singleGame.setId(clientInfo.getId());
                        singleGame.setDownload(clientInfo.getUpdateUrl());
                        singleGame.setVersionCode(clientInfo.getVersion());
                        final Request req1 = getRequest(singleGame, singleGame.getDownloadUrl());

                        // Same validity check as the forced branch, applied to the freshly built
                        // request.
                        if (!req1.isValid()) {
                            Log.w(TAG, "mDownloadClickListener  download request is inValid!");
                            Toast.makeText(context, ResourcesUtil.getRString("download_url_invalid"), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        String getInternaldata = DataStore.getInternalData(context,
                                DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                        //提示3G下载
                        if ("1".equals(getInternaldata)) {
                            TelephonyMgr tel = new TelephonyMgr();
                            NetworkInfo networkInfo = TelephonyMgr.getActiveNetworkInfo(context);
                            if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {

                                DialogManager.showAlertDialog(
                                        context,
                                        ResourcesUtil.getString("generic_dialog_title_tips"),
                                        ResourcesUtil.getString("network_type_download_tip"),
                                        new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),
                                                ResourcesUtil.getString("network_type_download_tip_no")},
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface diaInter, int arg1) {
                                                if (arg1 == DialogInterface.BUTTON_POSITIVE) {
                                                    mDownloadManager.start(req1, mMyDownloadListener);

                                                    ToastManager.showShort(context,
                                                            ResourcesUtil.getRString("download_task_success"));
                                                }
                                            }
                                        }, true, false);
                            } else {

                                mDownloadManager.start(req1, mMyDownloadListener);

                                ToastManager.showShort(context, ResourcesUtil.getRString("download_task_success"));
                            }
                        } else {
                            mDownloadManager.start(req1, mMyDownloadListener);

                            ToastManager.showShort(context, ResourcesUtil.getRString("download_task_success"));
                        }
                        // Cleared at the same point as in the forced branch, before any answer to
                        // the confirmation.
                        mDialogFlat = null;

                    }
                }
            }
        });
        // The guard is set only after the dialog is shown and wired, so the early return at the
        // top applies to later calls.
        updateDialog.setCanceledOnTouchOutside(false);
        mDialogFlat = updateDialog;
        // Clears the guard if the dialog is cancelled by any path that reports a cancel.
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                mDialogFlat = null;
            }
        });

    }

    /**
     * Only delegates to Object.finalize; it holds no cleanup of its own.
     */
    @Override
    protected void finalize() throws Throwable {

        super.finalize();
    }

    /**
     * Uses the item id for both rqDownloadId and rqContentId, which lets the DAO lookup by the
     * ClientInfo id find the task later; the description is the package name from AboutFragment.
     */
    private Request getRequest(SingleGame info, String downloadUrl) {
        Request request = new Request();
        request.rqDownloadId = info.getId();
        request.rqContentId = info.getId();
        request.rqUrl = downloadUrl;
        request.rqIcon = info.getIcon();
        request.rqTitle = info.getName();
        request.rqDescription = AboutFragment.getPackageName(mContext);
        request.rqMiniType = "mime_type_apk";
        request.rqVersion = info.getVersionCode();
        return request;
    }

    /**
     * Measures a view that has no parent pass yet: a positive layout width gives an exact width
     * spec, other widths go through getChildMeasureSpec with a zero unspecified parent; a positive
     * height is exact, anything else is unspecified, so the view reports its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();

        // Views without layout params are measured as fill-parent width and wrap-content height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int childHeightSpec;

        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Builds one bulleted introduction line: a "· " prefix, 14dip white text, extra line spacing
     * and a top margin, with the pixel values converted by ViewPaserUtil.parseSizeToPix.
     */
    private TextView getTextView(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText("· " + text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setLineSpacing(ViewPaserUtil.parseSizeToPix(3), 1.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ViewPaserUtil.parseSizeToPix(10);
        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this instance; the listener posts here so view changes happen on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DOWNLOAD_STATUS_PROGRESS:
                    // Byte counts arrive as ints packed by onProgress; the percentage is
                    // current*100/total, e.g. 5,242,880 of 10,485,760 gives 50.
                    long current = msg.arg1;
                    long total = msg.arg2;
                    progressLayout.setVisibility(View.VISIBLE);
                    System.out.println("DOWNLOAD_STATUS_PROGRESS:" + current + "----" + total + "---" + current * 100
                            / total);
                    progressBar.setProgress((int) (current * 100 / total));
                    // Sizes are shown as "done/" and "total", e.g. "5MB/" and "10MB".
                    updateDownloadedSize.setText(getCurrentSize(current) + "/");
                    updateAllSize.setText(getCurrentSize(total));
                    long cTime = System.currentTimeMillis();
                    // Speed is recomputed at most once per two-second window, from the bytes and
                    // time since the previous sample, which is then replaced.
                    if (cTime - preTime > 2 * 1000) {
                        int speed = DownloadListener
                                .calculateSpeeds(current, preBytes, cTime, preTime);
                        updateDownloadSpeed.setText(speed + "kb/s");
                        preBytes = current;
                        preTime = cTime;
                    }

                    btnUpdate.setVisibility(View.GONE);

                    break;
                // Stores the path for the install button, installs right away unless a background
                // WiFi download turned auto-install off, then swaps the update button for the
                // install button.
                case DOWNLOAD_STATUS_FINISH:
                    mDownloadFilePath = (String) msg.obj;
                    if (isInstallApk) {
                        installApk(mDownloadFilePath);
                    }
                    btnUpdate.setVisibility(View.GONE);
                    btnInstall.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    break;
                // On failure the progress views are hidden and the update button returns so the
                // user can retry.
                case DOWNLOAD_STATUS_FAILT:
                    progressLayout.setVisibility(View.GONE);
                    btnUpdate.setVisibility(View.VISIBLE);
                    break;
                // No view change here; the storage toast is posted separately by onError.
                case DOWNLOAD_STATUS_INSUFFICIENT_MEMORY:
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Registered under this class's name. Only progress, finish and some errors reach mHandler;
     * the stop, running and pending callbacks just log.
     */
    private MyDownloadListener mMyDownloadListener = new MyDownloadListener(this.getClass().getName()) {
        @Override
        public void onStop() {
            System.out.println("mMyDownloadListener:onStop");
        }

        @Override
        public void onRunning() {
            System.out.println("mMyDownloadListener:onRunning");
        }

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
            System.out.println("mMyDownloadListener:onProgress");
            Message msg = new Message();
            // Packs the byte counts into the int arg fields of a fresh Message.
            msg.arg1 = (int) currentBytes;
            msg.arg2 = (int) totalBytes;
            msg.what = DOWNLOAD_STATUS_PROGRESS;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onPending() {
            System.out.println("mMyDownloadListener:onPending");
        }

        @Override
        public void onFinish(String dlDestination) {
            System.out.println("mMyDownloadListener:onFinish");
            // Takes a pooled Message and carries the destination path in obj for the finish case.
            Message msg = Message.obtain();
            msg.what = DOWNLOAD_STATUS_FINISH;
            msg.obj = dlDestination;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onError(int error) {
            System.out.println("mMyDownloadListener:error");
            // These codes become a failure message; 498, marked as lack of storage, posts a toast
            // and an insufficient-storage message; any other code sends nothing.
            if (error == 496 ||
                    error == 499 ||
                    error == 497 ||
                    error == 491) {
                mHandler.sendEmptyMessage(DOWNLOAD_STATUS_FAILT);
            } else if (error == 498) {
                // not enough storage space
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(mContext, ResourcesUtil.getRString("download_spacenotenough"), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                mHandler.sendEmptyMessage(DOWNLOAD_STATUS_INSUFFICIENT_MEMORY);
            }
        }
    };

    /**
     * Formats a byte count as MB or KB.
     */
    private String getCurrentSize(long kb) {
        String sCurrentSize = "";
        if (kb > 0) {
            int apkAllSizekb = (int) (kb / 1024);
            if (apkAllSizekb >= 1024) {
                int apkAllSizMb = apkAllSizekb / 1024;
                sCurrentSize += apkAllSizMb + "MB";
            } else {
                sCurrentSize += apkAllSizekb + "KB";
            }
        } else {
            sCurrentSize += "0KB";
        }
        return sCurrentSize;
    }

    /**
     * 安装 apk
     */
    public void installApk(String downloadFilePath) {
        System.out.println("downloadFilePath:" + downloadFilePath);
        if (TextUtils.isEmpty(downloadFilePath) || !downloadFilePath.endsWith(".apk")) {
            Toast.makeText(mContext, "安装文件不存在或者不可安装！", Toast.LENGTH_SHORT).show();
            return;
        }
        PackagerManager.install(mContext, downloadFilePath);
    }
}
