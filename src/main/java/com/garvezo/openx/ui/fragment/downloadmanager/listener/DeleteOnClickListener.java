/*
 * Confirms, then deletes one download task from a list screen. A click opens an alert dialog with
 * confirm and cancel buttons, and only the positive button acts. It cancels the task in the
 * download manager by its download id, removes the task from the shared task list and tells the
 * adapter to redraw.
 */
package com.garvezo.openx.ui.fragment.downloadmanager.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.ui.fragment.downloadmanager.adapter.CategoryAdapter;
import com.garvezo.openx.util.ResourcesUtil;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.bean.DownloadTaskInfo;

import java.util.List;

public class DeleteOnClickListener implements View.OnClickListener {

    private Context mContext;
    private DownloadTaskInfo mTask;
    private List<DownloadTaskInfo> mTasks;
    private CategoryAdapter mBaseAdapter;

    public DeleteOnClickListener(Context context, CategoryAdapter adapter, List<DownloadTaskInfo> tasks, DownloadTaskInfo task) {
        mTask = task;
        mTasks = tasks;
        mContext = context;
        mBaseAdapter = adapter;
    }

    @Override
    public void onClick(View v) {
        DialogManager.showAlertDialog(mContext, ResourcesUtil.getRString("prompt"), "确认删除？", new String[]{"确认", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // The list is changed before notifyDataSetChanged, so the redraw happens after the
                // removal. The dialog is dismissed after either button.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    DownloadManager.Default(mContext).cancel(mTask.dlDownloadId);
                    mTasks.remove(mTask);
                    mBaseAdapter.notifyDataSetChanged();
                }

                dialogInterface.dismiss();
            }
        }, true, true);
    }
}
