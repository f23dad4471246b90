/*
 * Deletes history records through HistoryInfoManager and returns a localized message for what was
 * deleted. delAll takes priority over the list and clears every record of the given type.
 * Otherwise a one-item list goes to the single delete and a longer list to the list delete. A null
 * or empty list deletes nothing and returns an empty string.
 */
package com.garvezo.openx.loader;

import android.content.Context;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.manager.HistoryInfoManager;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.List;

public class HistoryRemoveLoader extends BaseTaskLoader<String> {

    private static final String TAG = "HistoryRemoveLoader";
    private Context mContext;
    private List<HistoryInfo> deleteList;
    private String mType;
    private boolean delAll = false;

    public HistoryRemoveLoader(Context context, List<HistoryInfo> deleteList, String mType,
            boolean delAll) {
        super(context);
        this.mContext = context;
        this.deleteList = deleteList;
        this.mType = mType;
        this.delAll = delAll;
    }

    @Override
    protected String loadInBackgroundImpl(boolean arg0) throws Exception {
        // The fields are passed in as arguments, so deleteHistory reads no loader state itself.
        return deleteHistory(mContext, deleteList, mType, delAll);
    }

    @Override
    protected void onReleaseData(String data) {

    }

    private String deleteHistory(Context context, List<HistoryInfo> deleteList, String type,
            boolean delAll) {
        String msg = "";
        if (delAll) {
            HistoryInfoManager.deleteHistoryType(type);
            msg = ResourcesUtil.getRString("history_delete_all");

        } else if (deleteList != null && deleteList.size() != 0) {
            // A one-item list gets the single-record call and its own message key instead of the
            // list call.
            if (deleteList.size() == 1) {
                HistoryInfoManager.deleteHistory(deleteList.get(0));
                msg = ResourcesUtil.getRString("history_delete_single");
            } else {
                HistoryInfoManager.deleteHistoryList(deleteList);
                msg = ResourcesUtil.getRString("history_delete_multiple");

            }
        }
        return msg;
    }
}
