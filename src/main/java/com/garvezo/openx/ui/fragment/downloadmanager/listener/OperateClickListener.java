/*
 * Handles the single action button on a download row, choosing what to do from the task's current
 * state. A pending task is ignored and a running one is stopped. A paused, failed or out-of-space
 * task is restarted by rebuilding a Request from the task and passing the shared DownloadListener,
 * so progress keeps reaching the same row. A finished task is opened according to its mime type:
 * an APK is launched or installed, audio, video and pictures go to an external viewer, and books
 * and cartoons open an in-app detail screen.
 */
package com.garvezo.openx.ui.fragment.downloadmanager.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ixmetia.animation.animationdetail.AnimData;
import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.eventEntity.SingleMusicEvent;
import com.garvezo.openx.resource.Action;
import cn.emagsoftware.ui.ToastManager;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.fragment.AboutFragment;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;

import de.greenrobot.event.EventBus;

import java.io.File;

public class OperateClickListener implements View.OnClickListener {

    private Context mContext;
    private DownloadTaskInfo mTask;
    private DownloadListener mListener;
    private DownloadManager mDownloadManager;

    public OperateClickListener(Context context, DownloadTaskInfo task, DownloadListener listener) {
        this.mListener = listener;
        this.mContext = context;
        this.mTask = task;
        this.mDownloadManager = DownloadManager.Default(context);
    }

    @Override
    public void onClick(View v) {

        // The branches are checked in order and the first true state wins. A task in none of these
        // states does nothing.
        if (mTask.isPending() == true) {
            return;
        } else if (mTask.isRunning() == true) {
            mDownloadManager.stop(mTask.dlDownloadId);
        } else if (mTask.isPause() == true) {
            Request req = getRequest(mTask);
            mDownloadManager.start(req, mListener);
        } else if (mTask.isSuccess() == true) {
            // The context must be an Activity here. If the button's tag is set, it must be a View;
            // that view becomes the animation start point, otherwise the button itself is used.
            openWith((Activity) mContext, (v.getTag() != null ? (View) v.getTag() : v), mTask);
        } else if (mTask.isError() == true || mTask.isInsufficientMemory() == true) {
            Request req = getRequest(mTask);
            mDownloadManager.start(req, mListener);
        }
    }

    /**
     * 点击播放
     *
     * @param activity      : 父activity
     */
    private void openWith(Activity activity, View animationView, DownloadTaskInfo task) {

        // contentId and type come from mTask, while the other fields come from task. They are the
        // same object when called from onClick.
        String contentId = mTask.dlObligate_2;
        String type = mTask.dlMimetype;

        DataFieldUtil.Item item = new DataFieldUtil.Item();

        // For an APK, the package name is stored in dlDescription and a version string in
        // dlObligate_3.
        if (type.equals("mime_type_apk")) {

            String packageName = task.dlDescription;
            String rqVersion = task.dlObligate_3;

            // isUpdate compares this app's own version name with the stored version. isVersion is
            // true when no version was stored.
            boolean isUpdate = (AboutFragment.getAppVersionName(mContext)).equals(rqVersion);
            boolean isVersion = rqVersion == null ? true : false;

            if (PackagerManager.isPackageInstalled(mContext, packageName)) {

                // An installed package is launched only when no version was stored or the versions
                // match. Otherwise the downloaded file at dlDestination is installed again, as it
                // is when the package is missing.
                if (isVersion || isUpdate) {
                    if (!TextUtils.isEmpty(packageName)) {
                        PackagerManager.openApp(mContext, packageName);
                    } else {
                        ToastManager.showShort(mContext, "应用打开失败！");
                    }
                } else {
                    String installPath = task.dlDestination;
                    if (!TextUtils.isEmpty(installPath)) {
                        PackagerManager.install(mContext, installPath);
                    } else {
                        ToastManager.showShort(mContext, "安装的文件不存在！");
                    }
                }

            } else {
                String installPath = task.dlDestination;
                if (!TextUtils.isEmpty(installPath)) {
                    PackagerManager.install(mContext, installPath);
                } else {
                    ToastManager.showShort(mContext, "安装的文件不存在！");
                }
            }
        } else if (type.equals("mime_type_audio")) {
            // Audio passes an empty item, because the music branch in openDetails only uses the
            // file path. Video, book and cartoon pass the content id from dlObligate_2.
            openDetails(activity, animationView, task, 4, item);
        } else if (type.equals("mime_type_video")) {
            item.put("contentid", contentId);
            openDetails(activity, animationView, task, 7, item);
        } else if (type.equals("mime_type_book")) {
            item.put("contentid", contentId);
            openDetails(activity, animationView, task, 6, item);
        } else if (type.equals("mime_type_cartoon")) {
            item.put("contentid", contentId);
            openDetails(activity, animationView, task, 9, item);
        } else if (type.equals("mime_type_other")) {
            // nothing to open for other files
        } else if (type.equals("mime_type_picture")) {
            String imagePath = task.dlDestination;
            File file = new File(imagePath);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            mContext.startActivity(intent);
        }
    }

    /**
     * The type is an integer code, not a mime type. 4 plays music and 7 plays video from the file
     * path. 3, 6, 8 and 9 open game, read, video and cartoon detail screens, and any other code
     * does nothing. The shared Action is only filled in the detail branches.
     */
    public void openDetails(Activity activity, View animationView, DownloadTaskInfo task, int type, DataFieldUtil.Item item) {

        Action action = new Action();
        switch (type) {
            case 4:

                // The event is posted on the default EventBus before the player starts. If this
                // activity was opened from the single-music screen, it is then finished.
                EventBus.getDefault().post(new SingleMusicEvent("close single music clss"));
                playMusic(activity, task.dlDestination);

                if (activity instanceof GenericActivity) {
                    if (((GenericActivity) activity).isFromSingleMusic()) {
                        activity.finish();
                    }
                }
                break;

            case 7:
                playVideo(activity, task.dlDestination);
                break;

            case 3:
                action.setType("GameDetail");

                AnimDataInfo gameData = new AnimDataInfo();
                AnimData anim = new AnimData();

                // The game detail screen gets the start position of the clicked view through
                // AnimData, together with the item, wrapped in AnimDataInfo.
                anim.setStartInfo(animationView);
                gameData.setAnimData(anim);
                gameData.setData(item);

                action.setData(gameData);

                Intent goGameDetail = new Intent();
                goGameDetail.putExtra("EXTRA_TITLE_NAME", ResourcesUtil.getRString("title_game_detail"));
                goGameDetail.putExtra("EXTRA_ACTION", action);
                goGameDetail.putExtra("EXTRA_ACTION_SEARCH", false);
                goGameDetail.putExtra("EXTRA_ACTION_SHARE", true);
                goGameDetail.putExtra("EXTRA_ACTION_DOWNLOAD", true);
                goGameDetail.setClass(activity, GenericActivity.class);
                activity.startActivity(goGameDetail);
                activity.overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));
                break;

            case 6:
                action.setType("read_detail");
                AnimDataInfo bookData = new AnimDataInfo();
                bookData.setData(item);
                action.setData(bookData);
                FragmentFactory.startFragment(activity, action, ResourcesUtil.getRString("title_read_detail"));
                break;

            case 8:
                action.setType("Video_Detail");
                // Unlike the read and cartoon branches, the video detail branch puts the item
                // straight into the Action without an AnimDataInfo wrapper.
                action.setData(item);
                FragmentFactory.startFragment(activity, action, ResourcesUtil.getRString("title_comic_detail"));
                break;

            case 9:
                action.setType("Cartoon_Detail");
                AnimDataInfo cartoonData = new AnimDataInfo();
                cartoonData.setData(item);
                action.setData(cartoonData);
                FragmentFactory.startFragment(activity, action, ResourcesUtil.getRString("title_cartoon_detail"));
                break;

        }
    }

    private void playMusic(Activity context, String dlDestination) {
        if (!TextUtils.isEmpty(dlDestination)) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                File filemusic = new File(dlDestination);
                Uri uri = Uri.fromFile(filemusic);
                intent.setDataAndType(uri, "audio/*");
                context.startActivity(intent);
            } catch (Exception e) {
                ToastManager.showShort(mContext, "未发现音乐播放器");
            }
        }
    }

    private void playVideo(Activity context, String dlDestination) {
        if (!TextUtils.isEmpty(dlDestination)) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                File filemusic = new File(dlDestination);
                Uri uri = Uri.fromFile(filemusic);
                intent.setDataAndType(uri, "video/*");
                context.startActivity(intent);
            } catch (Exception e) {
                ToastManager.showShort(mContext, "未发现视频播放器");
            }
        }
    }

    /**
     * Rebuilds a start request from the stored task and reuses its download id, URL, title, mime
     * type and description. dlObligate_1 becomes the icon and dlObligate_2 the content id. The
     * method is static, so it needs no listener instance.
     */
    public static Request getRequest(DownloadTaskInfo task) {

        Request r = new Request();
        r.rqDownloadId = task.dlDownloadId;
        r.rqUrl = task.dlUri;
        r.rqTitle = task.dlTitle;
        r.rqMiniType = task.dlMimetype;
        r.rqDescription = task.dlDescription;
        r.rqIcon = task.dlObligate_1;
        r.rqContentId = task.dlObligate_2;
        return r;
    }

}
