/*
 * Shows a bottom-anchored popup menu for one network song, letting the user add it to the play
 * queue, queue it next, download it, download it at another quality, or delete it. The constructor
 * stores the song and builds a MusicController for the given packageId. showPop then inflates the
 * layout, wires each row's click handler and dims the host window until the popup closes. The
 * download and quality rows open MusicQualityChooseDialog and pass the chosen type to
 * MusicController.loadDownloadUrl. The delete row opens SongSheetSingleMenuDeleteDialog and
 * reports SONG_SHEET_MENU_DELETE to the caller's listener only on that dialog's delete choice.
 */
package com.garvezo.openx.ui.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.util.MusicController;
import com.garvezo.openx.util.ResourcesUtil;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;

import java.util.List;

public class SongSheetSingelMenu {
    /**
     * Replaced on each showPop call, so popDismiss always closes the most recently shown popup.
     */
    private PopupWindow mMusicSheetSingleMenuPop;
    private Activity mContext;
    private NetMusicInfo netMusicInfo;
    private NetMusicAgent mNetMusicAgent;
    private DAOHelper mDAOHelper;
    private List<NetMusicInfo> songSheetSerialList;
    private MusicController musicController;
    private DownloadTaskInfo mDownloadTaskInfo;
    /**
     * Type code sent through OnMenuChooseListener when deletion is confirmed; btnType is null in
     * that call.
     */
    static final String SONG_SHEET_MENU_DELETE = "2";
    /**
     * Assigned at the start of showPop; only the delete path calls it.
     */
    OnMenuChooseListener mClickListener;
    public interface OnMenuChooseListener{
        void onMenuChoose(String type,String btnType);
    }

    /**
     * Gets the shared NetMusicAgent and DAOHelper for the activity; the song passed here is what
     * every menu action later acts on.
     */
    public SongSheetSingelMenu(final Activity context, NetMusicInfo netMusicInfo , String packageId) {
        mContext = context;
        this.netMusicInfo=netMusicInfo;
        mNetMusicAgent=NetMusicAgent.getInstance(mContext);
        mDAOHelper=DAOHelper.Default(mContext);
        songSheetSerialList = mNetMusicAgent.getMusicData();
        musicController=new MusicController(context,packageId);
    }

    /**
     * isDownloaded picks which of the download row and the quality-up row is visible, so exactly
     * one of them shows.
     */
    public void showPop(final boolean isDownloaded,final OnMenuChooseListener Listener) {
        mClickListener=Listener;
        int displayHeight = mContext.getWindowManager().getDefaultDisplay().getHeight();
        mContext.getWindowManager().getDefaultDisplay().getWidth();
        // 加载popupWindow的布局文件
        View contentView = mContext.getLayoutInflater().inflate(
                ResourcesUtil.getLayout("song_sheet_single_menu_pop"), null);

        // Full width and a third of the display height, e.g. a 1920 px tall display gives a 640 px
        // popup; the last argument makes it focusable.
        mMusicSheetSingleMenuPop = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, displayHeight / 3, true);

        // A background drawable is set so the focusable popup can be closed by touching outside
        // it.
        mMusicSheetSingleMenuPop.setBackgroundDrawable(new BitmapDrawable());
        mMusicSheetSingleMenuPop.setFocusable(true);
        mMusicSheetSingleMenuPop.setAnimationStyle(ResourcesUtil.getStyle("AnimationRightFade"));
        View rootview = mContext.getLayoutInflater().inflate(
                ResourcesUtil.getLayout("layout_songsheet_detail"), null);
        // BOTTOM|RIGHT with zero offsets pins the popup to the bottom-right corner; with
        // MATCH_PARENT width it spans the bottom edge.
        mMusicSheetSingleMenuPop.showAtLocation(rootview, Gravity.BOTTOM| Gravity.RIGHT, 0, 0);
        // Dims the activity window to half opacity; the dismiss listener below restores it to 1.
        backgroundAlpha(0.5f);

        LinearLayout music_download = (LinearLayout) contentView
                .findViewById(ResourcesUtil.getId("music_download"));
        LinearLayout music_add_to_list = (LinearLayout) contentView
                .findViewById(ResourcesUtil.getId("add_to_list"));
        LinearLayout music_add_to_next = (LinearLayout) contentView
                .findViewById(ResourcesUtil.getId("add_list_next"));
        LinearLayout music_quality_up = (LinearLayout) contentView
                .findViewById(ResourcesUtil.getId("music_quality_up"));
        LinearLayout music_delete = (LinearLayout) contentView
                .findViewById(ResourcesUtil.getId("music_delete"));
        TextView musicTitle = (TextView) contentView
                .findViewById(ResourcesUtil.getId("play_order_tv"));
        TextView musicSubTitle = (TextView) contentView
                .findViewById(ResourcesUtil.getId("play_sub_title"));
        ImageView popdismiss=(ImageView)contentView.findViewById(ResourcesUtil.getId("music_pop_dismiss"));
        musicTitle.setText(netMusicInfo.getName());
        musicSubTitle.setText(netMusicInfo.getSubTitle());

        if(isDownloaded){
            music_download.setVisibility(View.GONE);
            music_quality_up.setVisibility(View.VISIBLE);
        } else {
            music_download.setVisibility(View.VISIBLE);
            music_quality_up.setVisibility(View.GONE);
        }

        // Queue actions act at once and close the popup; nothing is reported to the caller's
        // listener.
        music_add_to_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicController.addMusicToList(netMusicInfo);
                popDismiss();
            }
        });

        music_add_to_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicController.addToListNext(netMusicInfo);
                popDismiss();
            }
        });

        // Deletion goes through a confirmation dialog; if that dialog is dismissed without
        // choosing delete, the popup stays open.
        music_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongSheetSingleMenuDeleteDialog.create(mContext, new SongSheetSingleMenuDeleteDialog.OnDeleteChooseListener() {
                    @Override
                    public void onDeleteChoose(String type) {
                        if(SongSheetSingleMenuDeleteDialog.DELETE_MUSIC_AND_FILE.equals(type)){
                            mClickListener.onMenuChoose(SONG_SHEET_MENU_DELETE, null);
                            popDismiss();
                        }
                    }
                });
            }
        });
        popdismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDismiss();
            }
        });
        // Runs on every way the popup closes (row actions, the close icon, an outside touch), so
        // the window's alpha is always restored.
        mMusicSheetSingleMenuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        music_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicQualityChooseDialog.create(null, mContext, false, null, netMusicInfo, new MusicQualityChooseDialog.OnQualityChooseListener() {
                    @Override
                    public void onQualityChoose(String type, String btnType) {
                        // Only a btnType of "1" does anything; any other value leaves the popup
                        // open.
                        if("1".equals(btnType)){
                            // Looks up an existing download task by song id, mapping a null sid to
                            // the empty string; a found task means the song is already downloaded,
                            // so a toast is shown instead of starting a new download.
                            mDownloadTaskInfo=mDAOHelper.queryDownloadTaskByDownloadId(netMusicInfo.getSid()!=null?netMusicInfo.getSid():"");
                            if(mDownloadTaskInfo!=null){
                                Toast.makeText(mContext, "歌曲已下载", Toast.LENGTH_SHORT).show();
                            }  else {
                                musicController.loadDownloadUrl(netMusicInfo, type);
                            }
                            // The popup closes whether or not a download was started.
                            popDismiss();
                        } else if("2".equals(btnType)){

                        }
                    }
                });
            }
        });
        music_quality_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicQualityChooseDialog.create(null, mContext, false, null, netMusicInfo, new MusicQualityChooseDialog.OnQualityChooseListener() {
                    @Override
                    public void onQualityChoose(String type, String btnType) {
                        // Unlike the download row, this skips the existing-task lookup and calls
                        // loadDownloadUrl with the chosen type directly.
                        if("1".equals(btnType)){
                            musicController.loadDownloadUrl(netMusicInfo, type);
                            popDismiss();
                        } else if("2".equals(btnType)){

                        }
                    }
                });
            }
        });
    }

    /**
     * dismiss triggers the OnDismissListener, which resets the window alpha.
     */
    private void popDismiss() {
        mMusicSheetSingleMenuPop.dismiss();
    }

    /**
     * Changes the opacity of the whole activity window, not just the popup; showPop passes 0.5 and
     * the dismiss listener passes 1.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }
}
