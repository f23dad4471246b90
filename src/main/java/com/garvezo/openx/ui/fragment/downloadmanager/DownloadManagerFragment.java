/*
 * Lists all download tasks grouped by category and offers pause-all, start-all and clear-finished
 * actions. When the view is created, it reads every task from the download database, buckets the
 * tasks by their mime type string, and registers one CategoryItemAdapter per non-empty bucket with
 * a CategoryAdapter in a fixed order. The three buttons walk the categories held by that
 * CategoryAdapter and act on each task through DownloadManager or the adapter. The per-category
 * lists returned by getDatas are therefore the shared state that the buttons read and change.
 * startFragment is a separate helper that opens GenericActivity with a title and an action.
 */
package com.garvezo.openx.ui.fragment.downloadmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.fragment.BaseFragment;
import com.garvezo.openx.ui.fragment.downloadmanager.adapter.Category;
import com.garvezo.openx.ui.fragment.downloadmanager.adapter.CategoryAdapter;
import com.garvezo.openx.ui.fragment.downloadmanager.adapter.CategoryItemAdapter;
import com.garvezo.openx.util.ResourcesUtil;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class DownloadManagerFragment extends BaseFragment {

    private Activity mActivity;
    private ListView mCategoryListView;
    private CategoryAdapter mCategoryAdapter;
    private List<DownloadTaskInfo> mDownloadTasks;
    private TextView allPause;
    private TextView allStart;
    private TextView clearFinished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreateView and the button handlers use it as their context; the
        // fragment lifecycle runs onCreate before onCreateView.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not applied here.
        View view = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("download_list"), null);
        mCategoryListView = (ListView) view.findViewById(ResourcesUtil.getId("size_ordered_list"));
        mCategoryAdapter = new CategoryAdapter(mActivity, mCategoryListView);

        allPause = (TextView)view.findViewById(ResourcesUtil.getId("download_pause_all"));
        allStart = (TextView)view.findViewById(ResourcesUtil.getId("download_start_all"));
        clearFinished = (TextView)view.findViewById(ResourcesUtil.getId("download_clear_all_finished"));

        // Tasks are read once each time the view is created; later changes reach the screen only
        // through the adapter notifications below.
        mDownloadTasks = DAOHelper.Default(mActivity).queryAllDownloadTasks();

        allPause.setOnClickListener(pauseAllListener);
        allStart.setOnClickListener(startAllListener);
        clearFinished.setOnClickListener(clearAllListener);

        // Grouping must run before initDatas, which only looks up the grouped lists and adds
        // categories.
        Map<String, List<DownloadTaskInfo>> tasks = getCategoryData(mDownloadTasks);
        initDatas(mActivity, tasks);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null when the view was never created; otherwise the refresh redraws the
        // rows from the current task objects.
        if (mCategoryAdapter != null) {
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Categories are added in this order, which sets the on-screen order: game, video, music,
     * read, picture, cartoon, other, whatever order the grouping used. A key missing from the map,
     * or an empty list, adds no header.
     */
    private void initDatas(Context context, Map<String, List<DownloadTaskInfo>> result) {
        List<DownloadTaskInfo> games = result.get("mime_type_apk");
        if (games != null && !games.isEmpty()) {
            mCategoryAdapter.addCategory(ResourcesUtil.getRString("header_game"), new CategoryItemAdapter(context, mCategoryAdapter, games));
        }
        List<DownloadTaskInfo> videos = result.get("mime_type_video");
        if (videos != null && !videos.isEmpty()) {
            mCategoryAdapter.addCategory(ResourcesUtil.getRString("header_video"), new CategoryItemAdapter(context, mCategoryAdapter, videos));
        }
        List<DownloadTaskInfo> musics = result.get("mime_type_audio");
        if (musics != null && !musics.isEmpty()) {
            mCategoryAdapter.addCategory(ResourcesUtil.getRString("header_music"), new CategoryItemAdapter(context, mCategoryAdapter, musics));
        }
        List<DownloadTaskInfo> books = result.get("mime_type_book");
        if (books != null && !books.isEmpty()) {
            mCategoryAdapter.addCategory(ResourcesUtil.getRString("header_read"), new CategoryItemAdapter(context, mCategoryAdapter, books));
        }
        List<DownloadTaskInfo> pictures = result.get("mime_type_picture");
        if (pictures != null && !pictures.isEmpty()) {
            mCategoryAdapter.addCategory(ResourcesUtil.getRString("header_picture"), new CategoryItemAdapter(context, mCategoryAdapter, pictures));
        }
        List<DownloadTaskInfo> cartoons = result.get("mime_type_cartoon");
        if (cartoons != null && !cartoons.isEmpty()) {
            mCategoryAdapter.addCategory(ResourcesUtil.getRString("header_cartoon"), new CategoryItemAdapter(context, mCategoryAdapter, cartoons));
        }
        List<DownloadTaskInfo> others = result.get("mime_type_other");
        if (others != null && !others.isEmpty()) {
            mCategoryAdapter.addCategory(ResourcesUtil.getRString("header_other"), new CategoryItemAdapter(context, mCategoryAdapter, others));
        }

        // Set after all categories are added, so the list view starts with the complete set.
        mCategoryListView.setAdapter(mCategoryAdapter);
    }

    /**
     * Builds one list per known mime type, created on the first matching task, so the map never
     * holds an empty list and tasks keep their database order within each list. A task whose
     * dlMimetype is null or unlisted goes into mime_type_other. For example, tasks typed
     * mime_type_apk, mime_type_audio and an unlisted "zip" give three keys (apk, audio and other),
     * each with one task.
     */
    private Map<String, List<DownloadTaskInfo>> getCategoryData(List<DownloadTaskInfo> result) {
        Map<String, List<DownloadTaskInfo>> maps = new HashMap<String, List<DownloadTaskInfo>>();
        for (DownloadTaskInfo info : result) {
            if ("mime_type_apk".equals(info.dlMimetype)) {
                if (!maps.containsKey("mime_type_apk")) {
                    maps.put("mime_type_apk", new ArrayList<DownloadTaskInfo>());
                }
                maps.get("mime_type_apk").add(info);
            } else if ("mime_type_audio".equals(info.dlMimetype)) {
                if (!maps.containsKey("mime_type_audio")) {
                    maps.put("mime_type_audio", new ArrayList<DownloadTaskInfo>());
                }
                maps.get("mime_type_audio").add(info);
            } else if ("mime_type_book".equals(info.dlMimetype)) {
                if (!maps.containsKey("mime_type_book")) {
                    maps.put("mime_type_book", new ArrayList<DownloadTaskInfo>());
                }
                maps.get("mime_type_book").add(info);
            } else if ("mime_type_cartoon".equals(info.dlMimetype)) {
                if (!maps.containsKey("mime_type_cartoon")) {
                    maps.put("mime_type_cartoon", new ArrayList<DownloadTaskInfo>());
                }
                maps.get("mime_type_cartoon").add(info);
            } else if ("mime_type_video".equals(info.dlMimetype)) {
                if (!maps.containsKey("mime_type_video")) {
                    maps.put("mime_type_video", new ArrayList<DownloadTaskInfo>());
                }
                maps.get("mime_type_video").add(info);
            } else if ("mime_type_picture".equals(info.dlMimetype)) {
                if (!maps.containsKey("mime_type_picture")) {
                    maps.put("mime_type_picture", new ArrayList<DownloadTaskInfo>());
                }
                maps.get("mime_type_picture").add(info);
            } else if ("mime_type_other".equals(info.dlMimetype)) {
                if (!maps.containsKey("mime_type_other")) {
                    maps.put("mime_type_other", new ArrayList<DownloadTaskInfo>());
                }
                maps.get("mime_type_other").add(info);
            }else{
                // unknown types fall into "other"
                if (!maps.containsKey("mime_type_other")) {
                    maps.put("mime_type_other", new ArrayList<DownloadTaskInfo>());
                }
                maps.get("mime_type_other").add(info);
            }
        }
        return maps;
    }


    private View.OnClickListener pauseAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            pauseAll();
        }

    };

    private View.OnClickListener startAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startAll();
        }

    };

    private View.OnClickListener clearAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            clearAllFinished();
        }

    };

    /**
     * 全部开始
     */
    private void startAll() {
        // Every task in every category is visited. A paused task gets isAutoDownload set and is
        // passed to updateSingleData. Every other task has the flag cleared, so a flag left by an
        // earlier start-all does not stay on a task that is no longer paused.
        ListIterator<Category> cit = mCategoryAdapter.getCategorys().listIterator();
        DownloadTaskInfo info;
        while (cit.hasNext()) {
            Category c = cit.next();
            List<DownloadTaskInfo> categoryItems = ((CategoryItemAdapter) c.getAdapter()).getDatas();
            ListIterator<DownloadTaskInfo> it = categoryItems.listIterator();
            while (it.hasNext()) {
                info = it.next();
                if (info.isPause()) {
                    info.isAutoDownload = true;
                    mCategoryAdapter.updateSingleData(info);
                }else{
                    info.isAutoDownload = false;
                }
            }
        }
    }

    /**
     * 点击全部暂停
     */
    private void pauseAll() {
        // Only running tasks are stopped, each by its download id. Other tasks are left alone, and
        // the list is neither changed nor redrawn here.
        ListIterator<Category> cit = mCategoryAdapter.getCategorys().listIterator();
        DownloadTaskInfo info;
        while (cit.hasNext()) {
            Category c = cit.next();
            List<DownloadTaskInfo> categoryItems = ((CategoryItemAdapter) c.getAdapter()).getDatas();
            ListIterator<DownloadTaskInfo> it = categoryItems.listIterator();
            while (it.hasNext()) {
                info = it.next();
                if (info.isRunning()) {
                    DownloadManager.Default(mActivity).stop(info.dlDownloadId);
                }
            }
        }
    }

    /**
     * 删除成功的下载
     */
    private void clearAllFinished() {
        // Visits every category list and counts the successful tasks it cancels and removes.
        ListIterator<Category> cit = mCategoryAdapter.getCategorys().listIterator();
        DownloadTaskInfo info;
        int count = 0;
        while (cit.hasNext()) {
            Category c = cit.next();
            List<DownloadTaskInfo> categoryItems = ((CategoryItemAdapter) c.getAdapter()).getDatas();
            ListIterator<DownloadTaskInfo> it = categoryItems.listIterator();
            while (it.hasNext()) {
                info = it.next();
                if (info.isSuccess()) {
                    DownloadManager.Default(mActivity).cancel(info.dlDownloadId);
                    // Removing through the iterator edits the adapter's own list while it is being
                    // walked. With the usual java.util lists, removing from the list directly here
                    // would make the next call to next throw ConcurrentModificationException.
                    it.remove();
                    count++;
                }
            }
        }
        // The list is redrawn only when at least one task was removed.
        if (count > 0) {
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens GenericActivity with the title and action as extras. It uses only the activity passed
     * in, not this fragment's fields.
     */
    public void startFragment(Activity activity, Action action, String actionbarName){
        Intent intent = new Intent();
        intent.putExtra("EXTRA_TITLE_NAME", actionbarName);
        intent.putExtra("EXTRA_ACTION", action);
        intent.setClass(activity, GenericActivity.class);
        activity.startActivity(intent);
        // Called after startActivity so that the given enter and exit animations apply to this
        // transition.
        activity.overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
    }
}
