/*
 * Mirrors one download task's progress and status changes into its list row and adapter. Each
 * callback reads fresh task state from the download database by download id. View and adapter
 * changes are only made inside runnables posted to a Handler on the main looper. Progress updates
 * the bar and percent label on every call, but the speed text changes at most once every two
 * seconds.
 */
package com.garvezo.openx.ui.fragment.downloadmanager.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.garvezo.openx.ui.fragment.downloadmanager.adapter.CategoryAdapter;
import com.garvezo.openx.ui.fragment.downloadmanager.adapter.CategoryItemAdapter;
import com.garvezo.openx.util.ResourcesUtil;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

public class DownloadListener extends MyDownloadListener {

    /**
     * preBytes and preTime hold the byte count and time of the last speed sample. They are read
     * and written only inside main-thread runnables. Both start at zero, so the first progress
     * call always takes a sample.
     */
    private long preBytes = 0;
    private long preTime = 0;
    private Context mContext;
    private CategoryAdapter mAdapter;
    private DownloadTaskInfo mTaskInfo;
    private Handler mHandler;
    private CategoryItemAdapter.ViewHolder mViewHolder;

    public static final String cfn = DownloadListener.class.getCanonicalName();

    public DownloadListener(Context context, CategoryAdapter adapter, CategoryItemAdapter.ViewHolder holder, DownloadTaskInfo taskInfo) {
        super(cfn);
        this.mContext = context;
        this.mViewHolder = holder;
        this.mAdapter = adapter;
        this.mTaskInfo = taskInfo;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onRunning() {
        reloadData();
    }

    @Override
    public void onProgress(final long c, final long t) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The t <= 0 guard avoids dividing by zero when the total size is unknown. For
                // example, c = 250 and t = 1000 gives 25.
                int progress = t <= 0 ? 0 : (int) (c * 100 / t);
                mViewHolder.progressBar.setProgress(progress);
                mViewHolder.textPercent.setText(progress + "%");
                long cTime = System.currentTimeMillis();
                // This throttles the speed label. Only the sample that updates the text also moves
                // preBytes and preTime forward, so each speed covers the whole gap since the last
                // shown value.
                if (cTime - preTime > 2000) {

                    int speed = calculateSpeeds(c, preBytes, cTime, preTime);
                    mViewHolder.textStatus.setText(speed + "\r\nkb/s");
                    preBytes = c;
                    preTime = cTime;
                }
            }
        });
    }

    /**
     * @param sofaBytes   当前下载的字节数
     * @param preBytes    前一次下载的字节数
     * @param currentTime 当前时间
     * @param preTime     前一次时间
     */
    public static int calculateSpeeds(long sofaBytes, long preBytes, long currentTime, long preTime) {

        // Bytes per millisecond, truncated to an int. It is shown as kb/s because a millisecond is
        // a thousandth of a second. For example, 200000 bytes over 2500 ms gives 80. The same
        // timestamps give 0 instead of dividing by zero.
        long time = currentTime - preTime;
        long bytes = sofaBytes - preBytes;
        return (int) (time == 0 ? 0 : (bytes / time));
    }

    @Override
    public void onError(int i) {
        reloadData();
    }


    @Override
    public void onFinish(String s) {
        // The database query runs on the callback's own thread, and only the adapter update is
        // posted to the main thread.
        mTaskInfo = DAOHelper.Default(mContext).queryDownloadTaskByDownloadId(mTaskInfo.dlDownloadId);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateSingleData(mTaskInfo);
            }
        });
    }

    @Override
    public void onPending() {

    }

    @Override
    public void onStop() {
        reloadData();
    }

    private void reloadData() {
        DownloadTaskInfo taskInfo = DAOHelper.Default(mContext).queryDownloadTaskByDownloadId(mTaskInfo.dlDownloadId);

        // If the task is no longer in the database, for example after a delete, the row is left
        // unchanged.
        if(taskInfo == null) {
            Log.i("DownloadListener"," reloadData  mTaskInfo  is null");
            return;
        }
        mTaskInfo = taskInfo;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The insufficient-space toast is shown on each running, error or stop callback
                // while the stored task carries that state.
                if (mTaskInfo.isInsufficientMemory()) {
                    Toast.makeText(mContext, ResourcesUtil.getRString("download_spacenotenough"), Toast.LENGTH_SHORT).show();
                }

                mAdapter.updateSingleData(mTaskInfo);
            }
        });
    }

}
