/*
 * Watches connectivity broadcasts. When wifi connects after a mobile-data connection was seen, it
 * asks the server for the latest client info and queues a background download of the new package.
 * onReceive sets a flag on mobile data and clears it on the next wifi connection; in that wifi
 * branch it also starts checkVersion and fetches the DAOHelper and DownloadManager defaults.
 * checkVersion runs NetManager.getLastestClientInfo in an AsyncWeakTask and passes its result to
 * backgroundDownlod. backgroundDownlod builds a SingleGame and a Request from it and starts the
 * download unless a task for the same id is already recorded.
 */
package com.garvezo.openx.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.emagsoftware.util.AsyncWeakTask;

import com.garvezo.openx.ui.entity.ClientInfo;
import com.garvezo.openx.ui.entity.SingleGame;
import com.garvezo.openx.ui.fragment.AboutFragment;
import com.garvezo.openx.util.ResourcesUtil;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
    private AsyncWeakTask<Object,Integer,Object> mBackVersionTask;
    /**
     * Only a mobile-data connection sets this, and the next wifi connection consumes it, so a
     * session that stays on wifi never triggers a version check.
     */
    private boolean isNeedCheckVersion = false;
    private DownloadTaskInfo mDownloadTaskInfo;
    private DAOHelper mDAOHelper;
    private DownloadManager mDownloadManager;
    /**
     * Image URI for the launcher icon, built from its drawable resource id; this field and the
     * next are resolved when the receiver is constructed.
     */
    private String OPENXIMGURL =  "drawable://" + ResourcesUtil.getDrawableId("ic_launcher");
    /**
     * Resource id of the app name string, turned into text later through the context's resources
     * in backgroundDownlod.
     */
    private int OPENXNAMEID = ResourcesUtil.getString("app_name");
    private MyDownloadListener mMyDownloadListener = new MyDownloadListener(this.getClass().getName())
    {

        @Override
        public void onStop()
        {

        }

        @Override
        public void onRunning()
        {

        }

        @Override
        public void onProgress(long currentBytes, long totalBytes)
        {

        }

        @Override
        public void onPending()
        {

        }

        @Override
        public void onFinish(String dlDestination)
        {

        }

        @Override
        public void onError(int error)
        {
        }
    };

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        System.out.println("ConnectionChangeReceiveronReceive");
        // Only connectivity changes are handled; any other action falls through and nothing
        // happens.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wifi is tested first, so when both networks report connected the wifi branch wins
            // and the flag is not set.
            if (wifiNetInfo != null && wifiNetInfo.isConnected())
            {
                // Check for a client update once wifi comes back after a mobile-data connection
                if(isNeedCheckVersion)
                {
                    checkVersion(context);
                    isNeedCheckVersion = false;
                    // backgroundDownlod reads these two fields when the version result arrives,
                    // and only this branch assigns them.
                    mDAOHelper = DAOHelper.Default(context);
                    mDownloadManager = DownloadManager.Default(context);
                }
                System.out.println("ConnectionChangeReceiverwifi链接");
            }else if(mobNetInfo != null && mobNetInfo.isConnected()){
                isNeedCheckVersion = true;
                System.out.println("ConnectionChangeReceiver流量链接");
            }
        }
    }



    private void checkVersion(final Context context)
    {
        System.out.println("ConnectionChangeReceivercheckVersion");
        mBackVersionTask = new AsyncWeakTask<Object, Integer, Object>()
        {
            @Override
            protected Object doInBackgroundImpl(Object... datas) throws Exception
            {
                // A null result makes onPostExecute skip the download entirely.
                return NetManager.getLastestClientInfo(context);
            }

            @Override
            protected void onPostExecute(Object[] params, Object result)
            {
                super.onPostExecute(params, result);
                if (result != null)
                {
                    backgroundDownlod(context,((ClientInfo) result));
                }
            }
        };
        // The empty-string argument is not read by doInBackgroundImpl.
        mBackVersionTask.execute("");
    }

    private void backgroundDownlod(Context context, ClientInfo clientInfo)
    {
        // Versions are compared as strings for equality only: an installed "1.2" against a
        // reported "1.3" proceeds, while equal strings or a missing update URL stop here.
        if (clientInfo != null && !NetManager.getClientVersion().equals(clientInfo.getVersion()) && clientInfo.getUpdateUrl() != null)
        {
                    SingleGame singleGame = new SingleGame();
                    singleGame.setIcon(OPENXIMGURL);
                    String name = context.getResources().getString(OPENXNAMEID);
                    // The title joins the app name and the version with no separator, so a name
                    // "App" and version "1.3" give "App1.3".
                    singleGame.setName(name + clientInfo.getVersion());
                    singleGame.setId(clientInfo.getId());
                    singleGame.setDownload(clientInfo.getUpdateUrl());
                    singleGame.setVersionCode(clientInfo.getVersion());
                    // getRequest copies the client id into both the download id and the content
                    // id, and the lookup below uses that same id.
                    Request req = getRequest(context, singleGame, singleGame.getDownloadUrl());
                    mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(clientInfo.getId());
                    // Any task record found for this id stops a second start, so repeated wifi
                    // reconnects do not queue the same package twice.
                    if (mDownloadTaskInfo == null)
                    {
                        mDownloadManager.start(req, mMyDownloadListener);
                    }
        }
    }

    /**
     * Maps a SingleGame onto a download Request: the id serves as both download and content id,
     * the value from AboutFragment.getPackageName goes in the description, and the mime field is
     * the fixed text "mime_type_apk".
     */
    private Request getRequest(final Context context, SingleGame info, String downloadUrl)
    {
        Request request = new Request();
        request.rqDownloadId = info.getId();
        request.rqContentId = info.getId();
        request.rqUrl = downloadUrl;
        request.rqIcon = info.getIcon();
        request.rqTitle = info.getName();
        request.rqDescription = AboutFragment.getPackageName(context);
        request.rqMiniType = "mime_type_apk";
        request.rqVersion = info.getVersionCode();
        return request;
    }
}
