/*
 * Shows the About screen: a version label plus rows for help, feedback, back and a client update
 * check. Tapping update runs an async version query whose result is handed to UpdateDialog, while
 * checkClientUpdate builds its own update dialog that either installs an APK already downloaded or
 * queues a download through the plugin DownloadManager. Download callbacks reach
 * mMyDownloadListener, which forwards them as messages to mHandler, where a finished download is
 * published on EventBus as a DownloadEvent. The shared field mDialogFlat holds whichever check or
 * update dialog is open and works as a guard: while it is non-null, checkUpgrade and
 * checkClientUpdate return without doing anything.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;
import cn.emagsoftware.util.AsyncWeakTask;
import cn.emagsoftware.util.CodeException;
import cn.emagsoftware.util.LogManager;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.eventEntity.DownloadEvent;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.manager.SPManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ClientInfo;
import com.garvezo.openx.ui.entity.SingleGame;
import com.garvezo.openx.ui.view.UpdateDialog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.network.MyDownloadListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class AboutFragment extends BaseFragment {
    private static final String TAG="MiguYuLe-AboutFragment";
    private LinearLayout mAboutUpdate;  //更新客户端
    private LinearLayout mAboutHelp; //系统帮助
    private LinearLayout mAboutSuggest;     //意见反馈
    private TextView mshowVersion;
    private Dialog mProgressDialog = null;
    /**
     * Every path that closes a check, error or update dialog must reset this to null; if one does
     * not, later update checks stay blocked until the fragment is recreated.
     */
    public Dialog mDialogFlat =null;    //版本检查/升级的dialog
    private LinearLayout mAboutBack;
    public static final String OPENXIMGURL="drawable://"+ResourcesUtil.getDrawableId("ic_launcher");
    /**
     * Resource id of the app name string; it is resolved with getResources().getString when the
     * download entry is named.
     */
    public static final int OPENXNAMEID=ResourcesUtil.getString("app_name");
    /**
     * Used as both the download id and the content id of the client download request built in
     * getRequest.
     */
    public static final String OPENXSERVERID="-1";
    private DownloadManager mDownloadManager;
    /**
     * Static, so the path of the last finished download is shared by every instance of this
     * fragment; it is written only in mHandler when a download finishes.
     */
    private static String mDownloadFilePath;
    private Dialog updateDialog = null;
    /**
     * Each update dialog shown by checkClientUpdate is appended here.
     */
    private ArrayList<Dialog> mDialogs=new ArrayList<Dialog>();
    private AsyncWeakTask<Object, Integer, Object> mCheckVersionTask;
    /**
     * Message codes sent from the download listener to mHandler.
     */
    public static final int DOWNLOAD_STATUS_FINISH=0x0001;
    public static final int DOWNLOAD_STATUS_FAILT=0x0002;
    public static final int DOWNLOAD_STATUS_INSUFFICIENT_MEMORY = 0x0003;   //手机存储空间不足
    /**
     * Turns download callbacks into mHandler messages so follow-up work runs on the handler's
     * thread; only onFinish and onError do anything.
     */
    private MyDownloadListener mMyDownloadListener = new MyDownloadListener(getClass().getName()) {
        @Override
        public void onPending() {

        }
        @Override
        public void onRunning() {
        }
        @Override
        public void onProgress(long currentBytes, long totalBytes) {
        }
        @Override
        public void onStop() {
        }
        @Override
        public void onFinish(String dlDestination) {
            // Message.obtain reuses a pooled message, and the destination path travels in obj for
            // the finish case.
            Message msg= Message.obtain();
            msg.what=DOWNLOAD_STATUS_FINISH;
            msg.obj=dlDestination;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onError(int error) {
            // Codes 496, 499, 497 and 491 are reported as a plain failure, and 498 is treated as
            // lack of storage with a toast plus the insufficient-memory code; any other error code
            // is ignored.
            if(error== 496 ||error==499 ||error==497 || error== 491){
                mHandler.sendEmptyMessage(DOWNLOAD_STATUS_FAILT);
            }else if(error== 498){
                // The toast is posted so that it runs on the handler's thread and not on the
                // thread that delivered the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), ResourcesUtil.getRString("download_spacenotenough"), Toast.LENGTH_SHORT).show();
                    }
                });
                mHandler.sendEmptyMessage(DOWNLOAD_STATUS_INSUFFICIENT_MEMORY);
            }
        }
    };
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DOWNLOAD_STATUS_FINISH:
                    //下载完成
                    mDownloadFilePath=(String)msg.obj;;
                    // Subscribers to DownloadEvent receive the finished file path.
                    EventBus.getDefault().post(new DownloadEvent(mDownloadFilePath));//发布下载完成事件
                    break;
                case DOWNLOAD_STATUS_FAILT:
                    //下载失败
                    LogManager.logE(AboutFragment.class, "client download failed");
                    // getActivity() is null once the fragment is detached, so the failure toast is
                    // skipped then.
                    if(getActivity()!=null){
                        Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against
        // container.
        View view =inflater.inflate(ResourcesUtil.getLayout("sideslip_about"), null);
        mAboutUpdate=(LinearLayout) view.findViewById(ResourcesUtil.getId("about_update_container"));
        mAboutHelp=(LinearLayout) view.findViewById(ResourcesUtil.getId("about_help_container"));
        mAboutSuggest = (LinearLayout)view.findViewById(ResourcesUtil.getId("about_suggest_container"));
        mshowVersion=(TextView)view.findViewById(ResourcesUtil.getId("about_show_version"));
        mAboutBack=(LinearLayout)view.findViewById(ResourcesUtil.getId("about_back"));
        // Obtained here so the update dialog's download buttons can start requests later.
        mDownloadManager = DownloadManager.Default(getActivity());
        mAboutHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开帮助页面
                Action action = new Action();
                // The item carries the help URL and page title to the custom_web_content fragment
                // started below.
                DataFieldUtil.Item date=new DataFieldUtil.Item();
                date.put("url", EmagApplication.mHelpUrl);
                date.put("EXTRA_TITLE_NAME",getString(ResourcesUtil.getString("setting_help_title")));
                action.setType("custom_web_content");
                action.setData(date);
                FragmentFactory.startFragment(getActivity(),action,"");
            }
        });
        mAboutUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //检查更新
                checkUpgrade(getActivity());
            }
        });  //检查更新

        mAboutSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action action = new Action();
                action.setType("suggest");
                // GenericActivity receives the suggest action together with flags that turn off
                // share, search and download for the feedback page.
                Intent intent =new Intent();
                intent.putExtra("EXTRA_TITLE_NAME",ResourcesUtil.getRString("left_feedback"));//标题
                intent.putExtra("EXTRA_ACTION",action);
                intent.putExtra("EXTRA_ACTION_SHARE",false);//是否可以分享
                intent.putExtra("EXTRA_ACTION_SEARCH",false);//是否可以搜索
                intent.putExtra("EXTRA_ACTION_DOWNLOAD",false);//是否可以下载
                intent.setClass(getActivity(), GenericActivity.class );
                startActivity(intent);

            }
        });//意见反馈

        mAboutBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Shows the package versionName, or an empty label when it cannot be read.
        mshowVersion.setText(getAppVersionName(getActivity()));
        return view;

    }
    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public static  String getAppVersionName(Context context) {
        // Returns the package's versionName; a null or empty name, or any exception while looking
        // the package up, gives an empty string.
        String versionCode = "";
        try {
            PackageManager pm=context.getPackageManager();
            PackageInfo pi=pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionName;
            if(versionCode!=null && versionCode.length()>0){
                return versionCode;
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return "";
    }
    /**
     * 获取包名
     */
    public static  String getPackageName(Context context) {
        // Returns context.getPackageName() after logging it; a null or empty name, or an
        // exception, gives an empty string. getRequest stores the result as the request
        // description.
        String PackageName = "";
        try {
            PackageName = context.getPackageName();
            Log.i("PackageName",PackageName);
            if(PackageName!=null && PackageName.length()>0){
                return PackageName;
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return "";
    }


    /**检查更新
     */
public void checkUpgrade(final Context context){
    // A check or update dialog is already open, so a second tap does nothing.
    if(mDialogFlat!=null)return;
         mCheckVersionTask = new AsyncWeakTask<Object, Integer, Object>() {
            // pDialog and isCancelled belong to this one task instance and are shared by its
            // callbacks.
            Dialog pDialog = null;
            boolean isCancelled = false;
            @Override
            protected void onPreExecute(Object[] objs) {
                super.onPreExecute(objs);
                pDialog = DialogManager.showProgressDialog(context,"提示", "正在检查版本信息....", null,null,true,false);
                // The progress dialog becomes the guard until the task reports back or the dialog
                // is dismissed.
                mDialogFlat = pDialog;
                // If the progress dialog is dismissed before the task reports, the task is marked
                // cancelled and the guard is cleared, so a late result or error is then ignored.
                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    public void onDismiss(DialogInterface dialog) {
                        isCancelled = true;
                        mDialogFlat = null;
                    }});
            }

            @Override
            protected Object doInBackgroundImpl(Object... arg0) throws Exception {
                // A null result is read in onPostExecute as no update available.
                return NetManager.getLastestClientInfo(getActivity());
            }

            @Override
            protected void onPostExecute(Object[] objs, Object result) {
                super.onPostExecute(objs, result);
                if(!isCancelled){
                    // The listener is removed before dismissing so that this dismissal is not
                    // taken for a user cancel.
                    pDialog.setOnDismissListener(null);
                    pDialog.dismiss();
                    mDialogFlat = null;
                    if (result != null) {
                        // The result goes to UpdateDialog.checkClientUpdate with tipWhenNoUpdate
                        // true, not to this class's checkClientUpdate.
                        new UpdateDialog(getActivity()).checkClientUpdate(getActivity(), (ClientInfo) result, true);
                    } else {
                        ToastManager.showLong(getActivity(), "没有更新");
                    }
                }
            }

            @Override
            protected void onException(Object[] objs, Exception e) {
                if(!isCancelled){
                    // mDialogFlat is not cleared here; it still points to the dismissed progress
                    // dialog until the error alert below is dismissed, which keeps new checks
                    // blocked while the alert is visible.
                    pDialog.setOnDismissListener(null);
                    pDialog.dismiss();
                    // A CodeException carrying NetManager.CODE_IOEXCEPTION gets the network error
                    // text; every other exception is logged and gets the generic error text.
                    if (e instanceof CodeException
                            && ((CodeException) e).getCode() == NetManager.CODE_IOEXCEPTION) {
                        Dialog alerDialog = DialogManager.showAlertDialog(context,
                                ResourcesUtil.getString("generic_dialog_title_tips"),
                                ResourcesUtil.getString("login_tip_net_error"),
                                new int[] { ResourcesUtil
                                        .getString("generic_dialog_btn_confirm") }, null,
                                true, false);
                        alerDialog
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        mDialogFlat = null;
                                    }
                                });
                    } else {
                        LogManager.logE(AboutFragment.class,
                                "check client update failed", e);
                        Dialog alerDialog = DialogManager
                                .showAlertDialog(
                                        context,
                                        ResourcesUtil.getString("generic_dialog_title_tips"),
                                        ResourcesUtil.getString("registeruser_tip_error"),
                                        new int[] { ResourcesUtil
                                                .getString("generic_dialog_btn_confirm") },
                                        null, true, false);
                        alerDialog
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        mDialogFlat = null;
                                    }
                                });
                    }
                }
            }
        };
        // doInBackgroundImpl ignores its arguments, so the empty string passed here has no effect.
        mCheckVersionTask.execute("");
    }

    /**检查更新客户端
     * @param tipWhenNoUpdate 没有更新时是否提示
     */
    public  void checkClientUpdate(final Context context, final ClientInfo clientInfo,boolean tipWhenNoUpdate) {
        // Refuses to open a second dialog while a check or update dialog is tracked.
        if(mDialogFlat!=null){return;}
        // An update type of "0" is handled as no update and shows a tip only when tipWhenNoUpdate
        // is true; any other type goes on to the version comparison.
        if ("0".equals(clientInfo.getUpdateType())) {
            if (tipWhenNoUpdate) {
                ToastManager.showLong(getActivity(), ResourcesUtil.getString("version_no_update"));
            }
        } else {
            // The update dialog is built only when the server version differs from
            // NetManager.getClientVersion() and an update URL is present; otherwise the no-update
            // tip may be shown.
            if (clientInfo != null
                    && !NetManager.getClientVersion().equals(clientInfo.getVersion())
                    && clientInfo.getUpdateUrl() != null
                    ) {
                String path = SPManager.getVersionAutoUpdatePath(context);
                // True only when the saved auto-update path is an existing file and the saved
                // auto-download version equals the server version, so a finished earlier download
                // can be installed without downloading again.
                final boolean versionFlat=(path!=null&&new File(path).isFile()
                        && clientInfo.getVersion()
                        .equals(SPManager.getVersionAutoDownload(context)))?true:false;

                View view = LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("update_dialog"), null);
				updateDialog = new Dialog(getActivity(), ResourcesUtil.getStyle("dialog"));
				int left = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("updata_dialog_margin_left"));
				int top = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("updata_dialog_margin_top"));
				// Left and right use the same dimension, top its own, and the bottom is a fixed 10
				// pixels.
				view.setPadding(left, top, left, 10); //设置dialog内容的4个边距
				updateDialog.setContentView(view);
				updateDialog.show();
				// The back key cannot close the dialog, so the user has to use one of its two
				// buttons.
				updateDialog.setCancelable(false);
				WindowManager.LayoutParams p = updateDialog.getWindow().getAttributes();
				updateDialog.getWindow().setBackgroundDrawableResource(ResourcesUtil.getColor("generic_dialog_bg_transparent"));
				// Sized from the default display, for example 1920 by 1080 pixels gives a height
				// of 960 and a width of 918, since 1080 times 0.85 is 918.
				p.height = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight()*0.5);//设置dialog的高
				p.width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth()*0.85); //设置dialog的宽
				updateDialog.getWindow().setAttributes(p);
				//设置 view
				TextView tvUpdateVersion = (TextView) view.findViewById(ResourcesUtil.getId("tvUpdateVersion"));       		//新版本版本
				TextView tvUpdateTime = (TextView) view.findViewById(ResourcesUtil.getId("tvUpdateTime"));       			//更新时间
				TextView tvUpdateDesc = (TextView) view.findViewById(ResourcesUtil.getId("tvUpdateDesc"));       			//更新日志
				Button btnUpdateCancel = (Button) view.findViewById(ResourcesUtil.getId("btnUpdateCancel"));				//取消按钮
				Button btnUpdate = (Button) view.findViewById(ResourcesUtil.getId("btnUpdate"));							//更新按钮
                tvUpdateVersion.setText(getString(ResourcesUtil.getString("update_dialog_version"), clientInfo.getVersion()));	//设置更新的版本
				tvUpdateTime.setText(getString(ResourcesUtil.getString("update_dialog_time"), clientInfo.getAndroidPkgTime()));	//设置更新的日期
				// The update log text is left empty; nothing from ClientInfo is read for it.
				tvUpdateDesc.setText("");          //设置更新日志
				btnUpdateCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel clears the guard, and when IsForced is "1" declining also
                        // finishes the host activity.
                        updateDialog.dismiss();
                        mDialogFlat=null;
                        if("1".equals(clientInfo.getIsForced())){//是强制更新。
                            getActivity().finish();
                        }
                    }
                });//更新取消
                btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A matching earlier download is installed at once through ACTION_VIEW
                        // with the APK MIME type, then the activity finishes; the update dialog is
                        // not dismissed on this path.
                        if(versionFlat){
                            Uri uri = Uri.fromFile(new File(SPManager.getVersionAutoUpdatePath(context)));
                            Intent mIntent = new Intent(Intent.ACTION_VIEW);
                            mIntent.setDataAndType(uri,"application/vnd.android.package-archive");
                            startActivity(mIntent);
                            mDialogFlat=null;
                            getActivity().finish();
                            return;
                        }
						//按服务器返回的地址下载客户端
						if("1".equals(clientInfo.getIsForced())){//强制更新

                            // The download entry takes the app icon, the app name and the fixed
                            // id, plus the server URL and version.
                            SingleGame singleGame = new SingleGame();
                            singleGame.setIcon(OPENXIMGURL);   //OPENXIMGURL
                            String name=getResources().getString(OPENXNAMEID);
                            singleGame.setName(name); //OPENXNAMEID
                            singleGame.setId(OPENXSERVERID);
                            singleGame.setDownload(clientInfo.getUpdateUrl());//updateUrl
                            singleGame.setVersionCode(clientInfo.getVersion());
                            final Request req=getRequest(singleGame, singleGame.getDownloadUrl());
                            // An invalid request shows a toast and leaves the update dialog open
                            // with the guard still set.
                            if (!req.isValid()) {
                                OpenUtil.log("MiguYuLe-AboutFragment", "mDownloadClickListener  download request is inValid!");
                                Toast.makeText(getActivity(), ResourcesUtil.getRString("download_url_invalid"), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // A switch value of "1" turns on the mobile data prompt; with any
                                // other value, on Wi-Fi, or when getActiveNetworkInfo returns
                                // null, the download starts at once.
                                String getInternaldata=DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                                if("1".equals(getInternaldata)){
                                    TelephonyMgr telephonyMgr = new TelephonyMgr();
                                    NetworkInfo info = telephonyMgr.getActiveNetworkInfo(getActivity());
                                    if(info != null && info.getType() != ConnectivityManager.TYPE_WIFI) { //不属于wifi网络下载，需要弹出提示！
                                        // The download starts only if the user picks the positive
                                        // button; the other button just closes the prompt.
                                        DialogManager.showAlertDialog(
                                                getActivity(),
                                                ResourcesUtil.getString("generic_dialog_title_tips"),
                                                ResourcesUtil.getString("network_type_download_tip"),
                                                new int[] { ResourcesUtil.getString("network_type_download_tip_yes"),ResourcesUtil.getString("network_type_download_tip_no") },
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (which == Dialog.BUTTON_POSITIVE) {
                                                            mDownloadManager.start(req, mMyDownloadListener);
                                                            ToastManager.showShort(context,ResourcesUtil.getRString("download_task_success"));
                                                        }

                                                    }
                                                }, true, false);
                                    }else {
                                        mDownloadManager.start(req, mMyDownloadListener);
                                        ToastManager.showShort(context,ResourcesUtil.getRString("download_task_success"));
                                    }
                                }else{
                                    mDownloadManager.start(req, mMyDownloadListener);
                                    ToastManager.showShort(context,ResourcesUtil.getRString("download_task_success"));
                                }

                                // Reached even while the data prompt is still open, so the update
                                // dialog closes and the guard clears before the user answers the
                                // prompt.
                                updateDialog.dismiss();
                                mDialogFlat=null;
                            }
						}else{
                            // Optional update: same request building and start logic as the forced
                            // branch.
                            SingleGame singleGame = new SingleGame();
                            singleGame.setIcon(OPENXIMGURL);   //OPENXIMGURL
                            String name=getResources().getString(OPENXNAMEID);
                            singleGame.setName(name); //OPENXNAMEID
                            singleGame.setId(OPENXSERVERID);
                            singleGame.setDownload(clientInfo.getUpdateUrl());//updateUrl
                            singleGame.setVersionCode(clientInfo.getVersion());
                            final Request req=getRequest(singleGame, singleGame.getDownloadUrl());
                            // An invalid URL only shows a toast, leaving the update dialog open
                            // and the guard set.
                            if (!req.isValid()) {
                                OpenUtil.log("MiguYuLe-AboutFragment", "mDownloadClickListener  download request is inValid!");
                                Toast.makeText(getActivity(), ResourcesUtil.getRString("download_url_invalid"), Toast.LENGTH_SHORT).show();
                            } else {
                                // The same switch and network checks as the forced branch decide
                                // whether to prompt before a non-Wi-Fi download.
                                String getInternaldata=DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                                if("1".equals(getInternaldata)){
                                    TelephonyMgr telephonyMgr = new TelephonyMgr();
                                    NetworkInfo info = telephonyMgr.getActiveNetworkInfo(getActivity());
                                    if(info != null && info.getType() != ConnectivityManager.TYPE_WIFI) { //不属于wifi网络下载，需要弹出提示！
                                        DialogManager.showAlertDialog(
                                                getActivity(),
                                                ResourcesUtil.getString("generic_dialog_title_tips"),
                                                ResourcesUtil.getString("network_type_download_tip"),
                                                new int[] { ResourcesUtil.getString("network_type_download_tip_yes"),ResourcesUtil.getString("network_type_download_tip_no") },
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (which == Dialog.BUTTON_POSITIVE) {
                                                            mDownloadManager.start(req, mMyDownloadListener);
                                                            ToastManager.showShort(context,ResourcesUtil.getRString("download_task_success"));
                                                        }

                                                    }
                                                }, true, false);
                                    }else {
                                        mDownloadManager.start(req, mMyDownloadListener);
                                        ToastManager.showShort(context,ResourcesUtil.getRString("download_task_success"));
                                    }
                                }else{
                                    mDownloadManager.start(req, mMyDownloadListener);
                                    ToastManager.showShort(context,ResourcesUtil.getRString("download_task_success"));
                                }

                                // Closes the dialog and clears the guard whether the download
                                // started or waits on the data prompt.
                                updateDialog.dismiss();
                                mDialogFlat=null;
                            }
						}//End 非强制更新
                    }
                });            //版本更新
				// A touch outside the dialog does not close it either.
				updateDialog.setCanceledOnTouchOutside(false);
				
                // The guard is set only after the dialog has been built and shown.
                mDialogFlat = updateDialog;
                // Clears the guard if the dialog is ever cancelled instead of closed through its
                // buttons.
                updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mDialogFlat = null;
                    }
                });
                mDialogs.add(updateDialog);
            } else {
                if (tipWhenNoUpdate) {
                    ToastManager.showLong(getActivity(), ResourcesUtil.getString("version_no_update"));
                }
            }
        }
    }
    /**
     * Maps a SingleGame onto a download Request; the same id fills both the download and content
     * id, and the package name fills the description.
     */
    private Request getRequest(SingleGame info,String downloadUrl) {
        Request request =new Request();
        request.rqDownloadId = info.getId();
        request.rqContentId = info.getId();
        request.rqUrl = downloadUrl;
        request.rqIcon = info.getIcon();
        request.rqTitle = info.getName();
        request.rqDescription = getPackageName(getActivity());
        // MIME key string that the download plugin receives as the request's MIME type field.
        request.rqMiniType = "mime_type_apk";
        request.rqVersion =info.getVersionCode();
        return request;
    }

    /**安装apk文件
     * @param downloadFilePath apk文件路径
     */
    public void installApk(String downloadFilePath) {
        // Rejects an empty path, or one that does not end in ".apk", with a toast before any
        // install attempt.
        if(TextUtils.isEmpty(downloadFilePath) || !downloadFilePath.endsWith(".apk")){
            Toast.makeText(getActivity(), "安装文件不存在或者不可安装！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Installation is handed to PackagerManager with the activity as context.
        PackagerManager.install(getActivity(),downloadFilePath);
    }

    /**
     * Keeps the dialog in mProgressDialog so that dismisProgressDialog can close it later.
     */
    private void showProgressDialog() {
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在获取...",
                null, null, false, true);
    }

    private void dismisProgressDialog() {
        // Cancels and nulls the dialog, so a second call does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }
}
