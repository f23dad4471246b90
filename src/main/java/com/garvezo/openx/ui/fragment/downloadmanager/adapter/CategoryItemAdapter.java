/*
 * Binds one download record per row: icon, type icon, title, progress, size, status text and an
 * action button that matches the record's state. mTasks is the list that CategoryAdapter edits by
 * id through getDatas before calling getView on an on-screen row to rebind it. Each bind also
 * registers a DownloadListener for the record with the download manager and attaches delete and
 * action click listeners. Depending on the record, it may also start the download. ViewHolder
 * keeps a row's child views in the row's tag so recycled rows skip the lookups.
 */
package com.garvezo.openx.ui.fragment.downloadmanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.util.Log;
import com.garvezo.openx.ui.fragment.AboutFragment;
import com.garvezo.openx.ui.fragment.downloadmanager.listener.DeleteOnClickListener;
import com.garvezo.openx.ui.fragment.downloadmanager.listener.DownloadListener;
import com.garvezo.openx.ui.fragment.downloadmanager.listener.OperateClickListener;
import com.garvezo.openx.ui.view.MyTextView;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;

import java.util.List;

public class CategoryItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<DownloadTaskInfo> mTasks;
    /**
     * The sectioned parent adapter, handed to the delete and download listeners created for each
     * row.
     */
    private CategoryAdapter mContainAdapter;

    public CategoryItemAdapter(Context context, CategoryAdapter containAdapter, List<DownloadTaskInfo> mdatas) {
        mContext = context;
        this.mContainAdapter = containAdapter;
        this.mTasks = mdatas;
    }

    public List<DownloadTaskInfo> getDatas() {
        return mTasks;
    }

    @Override
    public int getCount() {
        // A null list behaves as empty here, and getItem and getItemId return null and -1 for it.
        return mTasks != null ? mTasks.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return mTasks != null ? mTasks.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Row ids are the download record ids, not positions.
        return mTasks != null ? mTasks.get(arg0).id : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // The first bind inflates the row and attaches a ViewHolder; later binds read it back from
        // the tag, which relies on convertView having come from this adapter's layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourcesUtil.getLayout("download_list_item"), null);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        DownloadTaskInfo task = mTasks.get(position);

        // head pic
        if (!TextUtils.isEmpty(task.dlObligate_1)) {
            // 判断是否是应用
            String rqVersion = task.dlObligate_3;
            // With dlObligate_1 set, a non-null dlObligate_3 shows the app's launcher icon;
            // otherwise dlObligate_1 is loaded as an image address with memory and disk caching.
            if (rqVersion != null) {
                holder.headPic.setImageResource(ResourcesUtil.getDrawableId("ic_launcher"));
            } else {
            	DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
                ImageLoader.getInstance().displayImage(task.dlObligate_1,
                        holder.headPic, options);
            }
        } else {
            // A recycled row may still have an image load bound to this ImageView, so it is
            // cancelled before blanking the icon, keeping the old image from landing on the new
            // record.
            ImageLoader.getInstance().cancelDisplayTask(holder.headPic);
            holder.headPic.setImageDrawable(null);
        }

        // type icon
        holder.typeIcon.setImageResource(getTypeResource(task.dlMimetype));

        // title
        holder.textTitle.setText(task.dlTitle);

        // 删除下载项
        holder.deleteButton.setOnClickListener(new DeleteOnClickListener(mContext, mContainAdapter, mTasks, task));

        // status
        handleDownloadStatus(holder, task);
        
        return convertView;
    }

    /**
     * 处理item下载状态及显示
     */
    private void handleDownloadStatus(ViewHolder holder, DownloadTaskInfo info) {
    	int progress = 0;

        // A new listener is created and registered under dlDownloadId on every bind. The same
        // instance goes to start and to the action button, and it is built with this row's holder.
        DownloadListener dListener = new DownloadListener(mContext, mContainAdapter, holder, info);
        DownloadManager.Default(mContext).addListener(info.dlDownloadId, dListener);

        // Progress is a whole percent, and a zero or unknown total shows 0 instead of dividing by
        // zero. Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
        if (info.dlTotalBytes <= 0) {
            progress = 0;
        } else {
            progress = (int) (info.dlCurrentBytes * 100 / info.dlTotalBytes);
        }
        holder.progressBar.setProgress(progress);
        holder.textPercent.setText(progress + "%");
        holder.textTotalSize.setText(getTotalSize(info.dlTotalBytes));

        // With isAutoDownload set, the request is started each time this row is bound, not just
        // once.
        if (info.isAutoDownload) {
            Request req = OperateClickListener.getRequest(info);
            DownloadManager.Default(mContext).start(req, dListener);
        }

        // Finished rows hide the percent, status and progress bar, and choose the action icon from
        // the MIME tag (compared ignoring case). Book shows read; audio, video and picture show
        // play; apk shows play or install; anything else shows the finish icon.
        if (info.isSuccess()) {
            holder.textPercent.setVisibility(View.INVISIBLE);
            holder.textStatus.setVisibility(View.INVISIBLE);
            holder.textTotalSize.setText("已完成");
            holder.progressBar.setVisibility(View.INVISIBLE);

            if ("mime_type_book".equalsIgnoreCase(info.dlMimetype)) {
                holder.operatorButton.setBackgroundDrawable(ResourcesUtil
                        .getDrawable("download_action_read"));
            } else if ("mime_type_audio".equalsIgnoreCase(info.dlMimetype)
                    || "mime_type_video".equalsIgnoreCase(info.dlMimetype)) {
                holder.operatorButton.setBackgroundDrawable(ResourcesUtil
                        .getDrawable("download_action_play"));
            } else if ("mime_type_picture".equalsIgnoreCase(info.dlMimetype)) {
                holder.operatorButton.setBackgroundDrawable(ResourcesUtil
                        .getDrawable("download_action_play"));
            } else if ("mime_type_apk".equalsIgnoreCase(info.dlMimetype)) {
                String packageName = info.dlDescription;

                 String rqVersion = info.dlObligate_3;
                 // isUpdate is true when dlObligate_3 equals the version name returned by
                 // AboutFragment.getAppVersionName.
                 boolean isUpdate =AboutFragment.getAppVersionName(mContext).equals(rqVersion);
                 boolean noVersion = rqVersion == null;
                 Log.i("cateitem", rqVersion+isUpdate+noVersion+AboutFragment.getAppVersionName(mContext));
                // Play is used only if the package named by dlDescription is installed and
                // dlObligate_3 is either absent or equal to that version name. Otherwise, if
                // dlDestination is not empty, install is used. If neither inner check passes, the
                // button keeps the background the recycled row already had.
                if (PackagerManager.isPackageInstalled(mContext, packageName)&&(noVersion || isUpdate)) {
                    if (!TextUtils.isEmpty(packageName)) {
                        holder.operatorButton.setBackgroundDrawable(ResourcesUtil
                                .getDrawable("download_action_play"));
                    }
                } else {
                    String installPath = info.dlDestination;
                    if (!TextUtils.isEmpty(installPath)) {
                        holder.operatorButton.setBackgroundDrawable(ResourcesUtil
                                .getDrawable("download_action_install"));
                    }
                }
            } else {
                holder.operatorButton.setBackgroundDrawable(ResourcesUtil
                        .getDrawable("download_action_finish"));
            }

        } else {
            // Unfinished rows must show these views again, because a recycled row may have hidden
            // them for a finished record. States matched by none of the branches below leave the
            // button background and status text as they were.
            holder.textPercent.setVisibility(View.VISIBLE);
            holder.textStatus.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            if (info.isPause()) {
                // 已暂停
                holder.operatorButton.setBackgroundDrawable(ResourcesUtil
                        .getDrawable("download_action_start"));
                holder.textStatus.setText("已暂停");
            } else if (info.isPending()) {
                // 排队中
                holder.operatorButton.setBackgroundDrawable(ResourcesUtil
                        .getDrawable("download_action_start"));
                holder.textStatus.setText("0%");
            } else if (info.isRunning()) {
                // 下载中
                holder.operatorButton.setBackgroundDrawable(ResourcesUtil
                        .getDrawable("download_caction_pause"));
                holder.textStatus.setText("0%");
            } else if (info.isError() || info.isInsufficientMemory()) {
                // 错误
                holder.operatorButton.setBackgroundDrawable(ResourcesUtil
                        .getDrawable("download_action_retry"));
                holder.textStatus.setText("失败");
            }

        }

        // 操作按钮
        holder.operatorButton.setOnClickListener(new OperateClickListener(mContext, info, dListener));
        holder.operatorButton.setTag(holder.headPic);
    }

    /**
     * Sizes are truncated, not rounded. 3,500,000 bytes is 3417 KB, which is over 1024 and prints
     * "3MB"; exactly 1,048,576 bytes is 1024 KB and prints "1024KB". Zero or negative prints
     * "0KB".
     */
    private String getTotalSize(long totalBytes) {
        String totalSize = "";
        if (totalBytes > 0) {
            int total = (int) (totalBytes / (1024));
            if (total > 1024) {
                totalSize += total / 1024 + "MB";
            } else {
                totalSize += total + "KB";
            }
        } else {
            totalSize += "0KB";
        }

        return totalSize;
    }

    /**
     * Maps the MIME tag to a type icon by exact, case-sensitive match; apk, other, empty and
     * unknown tags all get download_type_other.
     */
    private int getTypeResource(String mType) {
        if (!TextUtils.isEmpty(mType)) {
            if (mType.equals("mime_type_apk")) {
                return ResourcesUtil.getDrawableId("download_type_other");
            } else if (mType.equals("mime_type_audio")) {
                return ResourcesUtil.getDrawableId("download_type_music");
            } else if (mType.equals("mime_type_video")) {
                return ResourcesUtil.getDrawableId("download_type_video");
            } else if (mType.equals("mime_type_book")) {
                return ResourcesUtil.getDrawableId("download_type_book");
            } else if (mType.equals("mime_type_cartoon")) {
                return ResourcesUtil.getDrawableId("download_type_cartoon");
            } else if (mType.equals("mime_type_other")) {
                return ResourcesUtil.getDrawableId("download_type_other");
            } else if (mType.equals("mime_type_picture")) {
                return ResourcesUtil.getDrawableId("download_type_picture");
            }
        }

        return ResourcesUtil.getDrawableId("download_type_other");
    }

    /**
     * Built once per inflated row, with views looked up by resource name through ResourcesUtil.
     * The same holder is what each row's DownloadListener is given.
     */
    public static class ViewHolder {
        public long preBytes;

        public ImageView headPic;
        public ImageView typeIcon;
        // 名称
        public MyTextView textTitle;
        // 下载状态
        public TextView textStatus;
        // 下载大小
        public TextView textTotalSize;
        // 下载百分比
        public TextView textPercent;
        // 操作按钮 下载或暂停
        public ImageButton operatorButton;
        // 删除按钮
        public ImageButton deleteButton;
        // 进度条
        public ProgressBar progressBar;

        public ViewHolder(View v) {
            headPic = (ImageView) v.findViewById(ResourcesUtil.getId("download_icon"));
            typeIcon = (ImageView) v.findViewById(ResourcesUtil.getId("download_type_icon"));
            textTitle = (MyTextView) v.findViewById(ResourcesUtil.getId("download_title"));
            textStatus = (TextView) v.findViewById(ResourcesUtil.getId("status_speed_text"));
            textTotalSize = (TextView) v.findViewById(ResourcesUtil.getId("status_total_size"));
            textPercent = (TextView) v.findViewById(ResourcesUtil.getId("download_percent"));
            operatorButton = (ImageButton) v.findViewById(ResourcesUtil.getId("download_action_button"));
            deleteButton = (ImageButton) v.findViewById(ResourcesUtil.getId("download_delete_icon"));
            progressBar = (ProgressBar) v.findViewById(ResourcesUtil.getId("download_progress"));
        }
    }

}
