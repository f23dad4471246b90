/*
 * Drives a download button for one app package: setDownloadInfo binds a
 * SimpleDownlManager.DownloadInfo, reads the task's current state to set the label, and installs
 * the click handler. A click opens the installed app, or starts, resumes, pauses or installs
 * through the DownloadInfo, depending on the task state queried at that moment. While attached,
 * the button is registered with the download manager and rewrites its label from each state
 * broadcast on the UI thread. setDownloadInfo must be called before the view is attached, because
 * attach and detach both read mDownloadInfo.
 */
package com.garvezo.openx.parse.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garvezo.openx.manager.SimpleDownlManager;
import com.garvezo.openx.parse.LayoutParser;
import com.garvezo.openx.parse.virtualView.BaseView;
import com.garvezo.openx.util.PackagerManager;
import com.plugin.dmr.bean.DownloadTaskInfo;

public class DownloadButton extends Button {

    private LayoutParser mLayoutParser;

    private BaseView mTargetView;

    private int mBindViewId = -1;

    public DownloadButton(Context context) {
        super(context);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set only by setDownloadInfo; every click, label update and listener registration reads it.
     */
    SimpleDownlManager.DownloadInfo mDownloadInfo = null;

    /**
     * The manager is queried by download id; a null result means no task exists yet, which
     * updateButtonText shows as the default download label.
     */
    public void setDownloadInfo(LayoutParser parser, SimpleDownlManager.DownloadInfo info, int bindViewId) {
        mLayoutParser = parser;
        mDownloadInfo = info;
        SimpleDownlManager manager = info.getDownloadManager();
        DownloadTaskInfo taskInfo = manager.queryDownloadInfoByDownloadId(info.getDownloadId());
        updateButtonText(taskInfo);
        setOnClickListener(mClickListener);
    }

    /**
     * The task is queried again on every click instead of trusting the label, so the action
     * matches the manager's current state. An installed package wins over any task state. A
     * pending task, or one in none of the checked states, gets no action and no toast.
     */
    private View.OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DownloadTaskInfo taskInfo = mDownloadInfo.getDownloadManager().queryDownloadInfoByDownloadId(mDownloadInfo.getDownloadId());
            String toastTxt = null;
            if (PackagerManager.isPackageInstalled(getContext(), mDownloadInfo.getPackageName())) {
                PackagerManager.openApp(getContext(), mDownloadInfo.getPackageName());
            } else {
                if (taskInfo != null) {
                    if (!taskInfo.isPending()) {
                        if (taskInfo.isError()) {
                            toastTxt = "开始下载";
                            mDownloadInfo.startDownload();
                        } else if (taskInfo.isSuccess()) {
                            toastTxt = "打开";
                            // A finished task is installed from its dlDestination only when the
                            // download type is "10"; other types get the toast alone.
                            if ("10".equals(mDownloadInfo.getDownloadType())) {
                                PackagerManager.install(getContext(), taskInfo.dlDestination);
                            }
                        } else if (taskInfo.isPause()) {
                            mDownloadInfo.resumeDownload();
                        } else if (taskInfo.isRunning()) {
                            mDownloadInfo.pauseDownload();
                        }
                    }
                } else {
                    toastTxt = "开始下载";
                    mDownloadInfo.startDownload();
                }
            }

            if (!TextUtils.isEmpty(toastTxt)) {
                Toast.makeText(getContext(), toastTxt, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener is registered per DownloadInfo; onDetachedFromWindow removes the same pair,
        // so each attach is matched by one detach.
        mDownloadInfo.getDownloadManager().registerListener(mDownloadInfo, mStateChangeListener);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mDownloadInfo.getDownloadManager().unregisterListener(mDownloadInfo, mStateChangeListener);
    }

    public void setTargetBindView(BaseView bindView) {
        mTargetView = bindView;
    }

    /**
     * The installed check comes first, so an installed app shows the launch label even if a
     * finished task is still recorded. With no task, or a state not checked here, the default
     * download label stays.
     */
    private void updateButtonText(DownloadTaskInfo taskInfo) {
        String text = "下载";
        if (PackagerManager.isPackageInstalled(getContext(), mDownloadInfo.getPackageName())) {
            text = "启动";
        } else {
            if (taskInfo != null) {
                if (taskInfo.isRunning()) {
                    text = "正在下载";
                } else if (taskInfo.isSuccess()) {
                    text = "安装";
                } else if (taskInfo.isPause()) {
                    text = "恢复下载";
                } else if (taskInfo.isError()) {
                    text = "下载出错";
                }
            }
        }
        setText(text);
    }

    private SimpleDownlManager.OnDownloadStateChangeListener mStateChangeListener = new SimpleDownlManager.OnDownloadStateChangeListener() {

        @Override
        public void onStateChange(final SimpleDownlManager.DownloadStateBean broadcastBean) {
            String textString = null;
            if (PackagerManager.isPackageInstalled(getContext(), mDownloadInfo.getPackageName())) {
                textString = "启动";
            } else {
                if (broadcastBean == null) {
                    return;
                }
                if (broadcastBean.isPaused()) {
                    textString = "恢复下载";
                } else if (broadcastBean.isPending()) {
                    textString = "正在下载";
                } else if (broadcastBean.isFailt()) {
                    textString = "无法下载";
                } else if (broadcastBean.isFinish()) {
                    textString = "打开";
                } else if (broadcastBean.isDownloading()) {
                    // Without a positive total length the label stays null and the visible text is
                    // not changed. Example: 512 of 2048 gives 51200 / 2048 = 25, shown as 25%.
                    if (broadcastBean.mCurrentLength >= 0 && broadcastBean.mTotalLength > 0) {
                        int progress = (int) ((broadcastBean.mCurrentLength * 100) / broadcastBean.mTotalLength);
                        textString = progress + "%";
                    }
                } else {
                    textString = "下载";
                }
            }

            final String result = textString;
            // Posting puts setText on the UI thread, whatever thread delivers the broadcast; an
            // empty result leaves the current text as it is.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(result)) {
                        setText(result);
                    }
                }
            });
        }
    };
}
