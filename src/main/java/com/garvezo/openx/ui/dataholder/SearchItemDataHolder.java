/*
 * Binds one row of a mixed search result list and handles that row's clicks. The row's data object
 * decides which of seven sections is visible. A String becomes a section header, and a
 * SearchResultType becomes a more button that asks the search screen to switch tab. GameInfo,
 * MusicInfo, VideoInfo, ReadDetailInfo and CartoonInfo each fill their own card, and a click on
 * the card opens a detail fragment through start. onCreateView caches 30 views in a ViewHolder in
 * a fixed order and onUpdateView reads them back by index, so the two orders must match. A game
 * card's button label encodes download state: handleDownloadStatus sets it,
 * GameDownloadClickListener acts on it, LoadDownloadUrl fetches a URL and starts the download, and
 * GameDownloadListener updates the label when the download ends.
 */
package com.garvezo.openx.ui.dataholder;

import cn.emagsoftware.ui.ToastManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.GenericActivity;
import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.ViewHolder;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.ixmetia.animation.animationdetail.AnimData;
import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.bean.CartoonInfo;
import com.garvezo.openx.bean.GameInfo;
import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.bean.ReadDetailInfo;
import com.garvezo.openx.bean.SearchResultType;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.loader.UrlDetailLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.ui.fragment.SearchTabAllFragment;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.PackagerManager;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.network.MyDownloadListener;

import java.io.Serializable;

/**
 * All rows built by one instance share mContext, the download manager, the handler and one
 * progress dialog. A URL fetch started from any row therefore shows and dismisses the same dialog.
 */
public class SearchItemDataHolder extends DataHolder {

    /**
     * Context given at construction. It is used for toasts, dialogs, package checks and the
     * download manager. The context argument of the binding methods goes only to inflation and to
     * the click listeners, and start casts it to an Activity.
     */
    private Context mContext = null;

    /**
     * Created on first use by showProgressDialog and reused for every later fetch. It stays null
     * until a download request first shows it.
     */
    private Dialog mProgressDialog = null;

    /**
     * Fetched once in the constructor and used to start downloads and attach listeners. The
     * binding methods query tasks through DownloadManager.Default(mContext) directly instead of
     * through this field.
     */
    private DownloadManager mDownloadManager;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * holder. GameDownloadListener routes its button, toast and refresh updates through it so they
     * run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Holds the destination from the most recent GameDownloadListener.onFinish on any row of this
     * holder. The install fallback in GameDownloadClickListener reads the row's own listener instead.
     */
    private String localApkPath;

    /**
     * Stores the context before calling DownloadManager.Default, so the manager comes from the
     * same context that the rest of the class uses. The source is handed to DataHolder unchanged.
     */
    public SearchItemDataHolder(Serializable source, Context context) {
        super(source);
        mContext = context;
        mDownloadManager = DownloadManager.Default(mContext);
    }

    /**
     * Rebinds a recycled row and does nothing when convertView is null or has no tag; onCreateView
     * always sets the tag. All five card click listeners are replaced on every call. Without this,
     * a recycled view would open the detail page of the data it was first built for.
     */
    @Override
    public void onUpdateView(Context context, int position, View convertView, Object data) {

        if (convertView != null && convertView.getTag() != null) {
            // The params array is the argument list of the ViewHolder built in onCreateView, so
            // index i here is the i-th argument there. Adding a view means updating both lists and
            // every index after the insertion point.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            final View[] views = viewHolder.getParams();

            RelativeLayout titleLayout = (RelativeLayout) views[0];
            TextView tvHeader = (TextView) views[1];

            LinearLayout moreLayout = (LinearLayout) views[2];
            Button moreBtn = (Button) views[3];

            LinearLayout videoLayout = (LinearLayout) views[4];
            videoLayout.setOnClickListener(new OnItemClickListener(data, context));
            ImageView videoivLogo = (ImageView) views[5];
            TextView videoName = (TextView) views[6];
            TextView videoContent = (TextView) views[7];

            LinearLayout gameLayout = (LinearLayout) views[8];
            gameLayout.setOnClickListener(new OnItemClickListener(data, context));
            ImageView gameivLogo = (ImageView) views[9];
            TextView tvName = (TextView) views[10];
            TextView gameType = (TextView) views[11];
            TextView gameSize = (TextView) views[12];
            TextView gameDownloadedSize = (TextView) views[13];
            Button gameBtnDownload = (Button) views[14];

            LinearLayout musicLayout = (LinearLayout) views[15];
            musicLayout.setOnClickListener(new OnItemClickListener(data, context));
            ImageView musicivLogo = (ImageView) views[16];
            TextView musicName = (TextView) views[17];
            TextView musicAutho = (TextView) views[18];

            LinearLayout readLayout = (LinearLayout) views[19];
            readLayout.setOnClickListener(new OnItemClickListener(data, context));
            ImageView readivLogo = (ImageView) views[20];
            TextView readName = (TextView) views[21];
            TextView readAutho = (TextView) views[22];
            TextView readContent = (TextView) views[23];

            LinearLayout cartoonLayout = (LinearLayout) views[24];
            cartoonLayout.setOnClickListener(new OnItemClickListener(data, context));
            ImageView cartoonivLogo = (ImageView) views[25];
            TextView cartoonName = (TextView) views[26];
            TextView cartoonType = (TextView) views[27];
            TextView cartoonContent = (TextView) views[28];

            // Index 29 is the last entry. Header rows and more rows always hide it, and item rows
            // show it only when their data asks for it.
            View divider = views[29];

            // Each branch makes exactly one of the seven sections visible and sets the others to
            // GONE explicitly, because a recycled view may still show the section of its previous
            // data. Data of any other type matches no branch and leaves the views as they were.
            if (data instanceof String) {
                titleLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                gameLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);
                readLayout.setVisibility(View.GONE);
                cartoonLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);

                tvHeader.setText(data.toString());
            } else if (data instanceof SearchResultType) {
                titleLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                gameLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);
                readLayout.setVisibility(View.GONE);
                cartoonLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);

                // The label is 更多 followed by the name from getResulrType. For example, type 20
                // gives 更多音乐, and getTabPosition gives tab position 3 for the click. The more
                // button's listener is set only in this branch.
                moreBtn.setText("更多" + getResulrType(((SearchResultType) data).getType()));
                moreBtn.setOnClickListener(new OnMoreClickListener(context, getTabPosition(((SearchResultType) data).getType())));
            } else if (data instanceof GameInfo) {
                titleLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                gameLayout.setVisibility(View.VISIBLE);
                musicLayout.setVisibility(View.GONE);
                readLayout.setVisibility(View.GONE);
                cartoonLayout.setVisibility(View.GONE);

                // Divider visibility comes from each item's isNeedShowDivider, so whoever builds
                // the list decides where separators fall.
                if (((GameInfo) data).isNeedShowDivider()) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }

                // The image is loaded asynchronously by the shared ImageLoader singleton with the
                // app's default display options, so the icon appears after the text is set.
                ImageLoader.getInstance().displayImage(((GameInfo) data).getIcon(), gameivLogo, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption());
                tvName.setText(((GameInfo) data).getName());
                gameType.setText(((GameInfo) data).getType());
                gameSize.setText(((GameInfo) data).getSize());
                gameDownloadedSize.setText(((GameInfo) data).getmInstallNumber());

                // Looks up the task by the game id. This finds the task because getRequest uses
                // that same id as rqDownloadId. A null result means no download has been started
                // for this game.
                DownloadTaskInfo dlinfo = DownloadManager.Default(mContext).queryDownloadTaskByDownloadId(((GameInfo) data).getId());
                handleDownloadStatus(gameBtnDownload, (GameInfo) data, dlinfo);

            } else if (data instanceof MusicInfo) {
                titleLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                gameLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.VISIBLE);
                readLayout.setVisibility(View.GONE);
                cartoonLayout.setVisibility(View.GONE);
                if (((MusicInfo) data).isNeedShowDivider()) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }

                ImageLoader.getInstance().displayImage(((MusicInfo) data).getMusicImgUrl(), musicivLogo, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption());
                musicName.setText(((MusicInfo) data).getMusicName());
                musicAutho.setText(((MusicInfo) data).getMusicSinger());
            } else if (data instanceof VideoInfo) {
                titleLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                gameLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);
                readLayout.setVisibility(View.GONE);
                cartoonLayout.setVisibility(View.GONE);
                if (((VideoInfo) data).isNeedShowDivider()) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }

                ImageLoader.getInstance().displayImage(((VideoInfo) data).getCoverIcon(), videoivLogo, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption());
                videoName.setText(((VideoInfo) data).getTitle());
                videoContent.setText(((VideoInfo) data).getVideoDesc());
            } else if (data instanceof ReadDetailInfo) {
                titleLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                gameLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);
                readLayout.setVisibility(View.VISIBLE);
                cartoonLayout.setVisibility(View.GONE);
                if (((ReadDetailInfo) data).isNeedShowDivider()) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }

                ImageLoader.getInstance().displayImage(((ReadDetailInfo) data).getBookImage(), readivLogo, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption());
                readName.setText(((ReadDetailInfo) data).getBookName());
                readAutho.setText(((ReadDetailInfo) data).getBookAuthor());
                readContent.setText(((ReadDetailInfo) data).getBookDesc());
            } else if (data instanceof CartoonInfo) {
                titleLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                gameLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.GONE);
                readLayout.setVisibility(View.GONE);
                cartoonLayout.setVisibility(View.VISIBLE);
                if (((CartoonInfo) data).isNeedShowDivider()) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(((CartoonInfo) data).getCartoonImg(), cartoonivLogo, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption());
                cartoonName.setText(((CartoonInfo) data).getCartoonName());
                // The type is wrapped in brackets only for display, e.g. 漫画 shows as [漫画]. start
                // compares the unwrapped value.
                cartoonType.setText("[" + ((CartoonInfo) data).getCartoonType() + "]");
                cartoonContent.setText(((CartoonInfo) data).getCartoonDesc());
            }
        }
    }

    /**
     * Inflates a new row, looks up every view by resource name through ResourcesUtil, binds it,
     * and stores all views in a ViewHolder tag for reuse. Inflating with a null parent means the
     * root's layout parameters from the XML are not applied here.
     */
    @Override
    public View onCreateView(Context context, int position, Object data) {

        View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayout("search_result_item"), null);

        RelativeLayout titleLayout = (RelativeLayout) view.findViewById(ResourcesUtil.getId("title_layout"));
        TextView tvHeader = (TextView) view.findViewById(ResourcesUtil.getId("tvHeader"));

        LinearLayout moreLayout = (LinearLayout) view.findViewById(ResourcesUtil.getId("more_layout"));
        Button moreBtn = (Button) view.findViewById(ResourcesUtil.getId("search_result_more_item_btn"));

        LinearLayout videoLayout = (LinearLayout) view.findViewById(ResourcesUtil.getId("video_layout"));
        videoLayout.setOnClickListener(new OnItemClickListener(data, context));
        ImageView videoivLogo = (ImageView) view.findViewById(ResourcesUtil.getId("video_ivLogo"));
        TextView videoName = (TextView) view.findViewById(ResourcesUtil.getId("video_name"));
        TextView videoContent = (TextView) view.findViewById(ResourcesUtil.getId("video_content"));

        LinearLayout gameLayout = (LinearLayout) view.findViewById(ResourcesUtil.getId("game_layout"));
        gameLayout.setOnClickListener(new OnItemClickListener(data, context));
        ImageView gameivLogo = (ImageView) view.findViewById(ResourcesUtil.getId("game_ivLogo"));
        TextView tvName = (TextView) view.findViewById(ResourcesUtil.getId("game_tvName"));
        TextView gameType = (TextView) view.findViewById(ResourcesUtil.getId("game_type"));
        TextView gameSize = (TextView) view.findViewById(ResourcesUtil.getId("game_size"));
        TextView gameDownloadedSize = (TextView) view.findViewById(ResourcesUtil.getId("game_downloaded_size"));
        Button gameBtnDownload = (Button) view.findViewById(ResourcesUtil.getId("game_btn_download"));

        LinearLayout musicLayout = (LinearLayout) view.findViewById(ResourcesUtil.getId("music_layout"));
        musicLayout.setOnClickListener(new OnItemClickListener(data, context));
        ImageView musicivLogo = (ImageView) view.findViewById(ResourcesUtil.getId("music_ivLogo"));
        TextView musicName = (TextView) view.findViewById(ResourcesUtil.getId("music_name"));
        TextView musicAutho = (TextView) view.findViewById(ResourcesUtil.getId("music_autho"));

        LinearLayout readLayout = (LinearLayout) view.findViewById(ResourcesUtil.getId("read_layout"));
        readLayout.setOnClickListener(new OnItemClickListener(data, context));
        ImageView readivLogo = (ImageView) view.findViewById(ResourcesUtil.getId("read_ivLogo"));
        TextView readName = (TextView) view.findViewById(ResourcesUtil.getId("read_tvName"));
        TextView readAutho = (TextView) view.findViewById(ResourcesUtil.getId("read_autho"));
        TextView readContent = (TextView) view.findViewById(ResourcesUtil.getId("read_content"));

        LinearLayout cartoonLayout = (LinearLayout) view.findViewById(ResourcesUtil.getId("cartoon_layout"));
        cartoonLayout.setOnClickListener(new OnItemClickListener(data, context));
        ImageView cartoonivLogo = (ImageView) view.findViewById(ResourcesUtil.getId("cartoon_ivLogo"));
        TextView cartoonName = (TextView) view.findViewById(ResourcesUtil.getId("cartoon_tvName"));
        TextView cartoonType = (TextView) view.findViewById(ResourcesUtil.getId("cartoon_type"));
        TextView cartoonContent = (TextView) view.findViewById(ResourcesUtil.getId("cartoon_content"));

        View divider = view.findViewById(ResourcesUtil.getId("search_result_divider"));

        // Uses the same seven-way switch as onUpdateView. The two must be changed together,
        // because a row built here may later be rebound there with data of another type.
        if (data instanceof String) {
            titleLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            gameLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

            tvHeader.setText(data.toString());
        } else if (data instanceof SearchResultType) {
            titleLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            gameLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

            moreBtn.setText("更多" + getResulrType(((SearchResultType) data).getType()));
            moreBtn.setOnClickListener(new OnMoreClickListener(context, getTabPosition(((SearchResultType) data).getType())));
        } else if (data instanceof GameInfo) {
            titleLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            gameLayout.setVisibility(View.VISIBLE);
            musicLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);

            if (((GameInfo) data).isNeedShowDivider()) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(((GameInfo) data).getIcon(), gameivLogo, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption());
            tvName.setText(((GameInfo) data).getName());
            gameType.setText(((GameInfo) data).getType());
            gameSize.setText(((GameInfo) data).getSize());
            gameDownloadedSize.setText(((GameInfo) data).getmInstallNumber());

            DownloadTaskInfo dlinfo = DownloadManager.Default(mContext).queryDownloadTaskByDownloadId(((GameInfo) data).getId());
            handleDownloadStatus(gameBtnDownload, (GameInfo) data, dlinfo);

        } else if (data instanceof MusicInfo) {
            titleLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            gameLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.VISIBLE);
            readLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            if (((MusicInfo) data).isNeedShowDivider()) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(((MusicInfo) data).getMusicImgUrl(), musicivLogo, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption());
            musicName.setText(((MusicInfo) data).getMusicName());
            musicAutho.setText(((MusicInfo) data).getMusicSinger());
        } else if (data instanceof VideoInfo) {
            titleLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            gameLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            if (((VideoInfo) data).isNeedShowDivider()) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(((VideoInfo) data).getCoverIcon(), videoivLogo, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption());
            videoName.setText(((VideoInfo) data).getTitle());
            videoContent.setText(((VideoInfo) data).getVideoDesc());
        } else if (data instanceof ReadDetailInfo) {
            titleLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            gameLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.VISIBLE);
            cartoonLayout.setVisibility(View.GONE);
            if (((ReadDetailInfo) data).isNeedShowDivider()) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(((ReadDetailInfo) data).getBookImage(), readivLogo, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption());
            readName.setText(((ReadDetailInfo) data).getBookName());
            readAutho.setText(((ReadDetailInfo) data).getBookAuthor());
            readContent.setText(((ReadDetailInfo) data).getBookDesc());
        } else if (data instanceof CartoonInfo) {
            titleLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            gameLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.VISIBLE);
            if (((CartoonInfo) data).isNeedShowDivider()) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(((CartoonInfo) data).getCartoonImg(), cartoonivLogo, ImageLoaderUtil.getInstance().getDefaultDisplayImageOption());
            cartoonName.setText(((CartoonInfo) data).getCartoonName());
            cartoonType.setText("[" + ((CartoonInfo) data).getCartoonType() + "]");
            cartoonContent.setText(((CartoonInfo) data).getCartoonDesc());
        }

        // The argument order defines the indices that onUpdateView reads: titleLayout is 0 and
        // divider is 29. Do not reorder this list without changing those indices.
        view.setTag(new ViewHolder(titleLayout, tvHeader, moreLayout, moreBtn, videoLayout, videoivLogo, videoName, videoContent, gameLayout, gameivLogo, tvName, gameType, gameSize,
                gameDownloadedSize, gameBtnDownload, musicLayout, musicivLogo, musicName, musicAutho, readLayout, readivLogo, readName, readAutho, readContent, cartoonLayout, cartoonivLogo,
                cartoonName, cartoonType, cartoonContent, divider));

        return view;
    }

    /**
     * Sets the button label from install and download state and wires the click handler. Checks
     * run in priority order. An installed package shows 打开 even when an old task exists. Otherwise
     * a task with a non-empty id shows 重试 if failed or out of memory, 继续 if paused, 安装 if finished
     * with a destination, and 下载中 if running or pending. Anything else shows 下载. For example, a
     * paused task for a game that is not installed shows 继续, and a click refetches the URL and
     * restarts the download.
     */
    private void handleDownloadStatus(Button gameBtnDownload, GameInfo gameInfo, DownloadTaskInfo dlinfo) {

        // A new listener is made on each bind, and the same instance goes to the click handler. A
        // download started from this button therefore reports back to this button.
        GameDownloadListener mGameDownloadListener = new GameDownloadListener(gameBtnDownload);
        gameBtnDownload.setOnClickListener(new GameDownloadClickListener(gameInfo, mGameDownloadListener, dlinfo));
        boolean isInstalled = PackagerManager.isPackageInstalled(mContext, gameInfo.getPackageName());

        if (isInstalled) {
            gameBtnDownload.setText("打开");
        } else if (dlinfo != null && !TextUtils.isEmpty(dlinfo.dlDownloadId)) {
            if (dlinfo.isError() || dlinfo.isInsufficientMemory()) {
                gameBtnDownload.setText("重试");
            } else if (dlinfo.isPause()) {
                gameBtnDownload.setText("继续");
            } else if (dlinfo.isSuccess() && !TextUtils.isEmpty(dlinfo.dlDestination)) {
                gameBtnDownload.setText("安装");
            } else if (dlinfo.isRunning() || dlinfo.isPending()) {
                gameBtnDownload.setText("下载中");
                // Only running or pending tasks get the listener attached, so the label can change
                // to 安装 or back to 下载 when that task ends. Each rebind calls addListener again
                // with a new listener instance.
                mDownloadManager.addListener(dlinfo.dlDownloadId, mGameDownloadListener);
            } else {
                gameBtnDownload.setText("下载");
            }
        } else {
            gameBtnDownload.setText("下载");
        }
    }

    /**
     * Acts on the button's current label, so the labels set in handleDownloadStatus,
     * GameDownloadListener and LoadDownloadUrl work as a state machine. A label such as 下载中
     * matches no branch, and a click on it does nothing. taskInfo is the snapshot taken when the
     * row was bound and is not refreshed afterward.
     */
    private class GameDownloadClickListener implements View.OnClickListener {

        private GameInfo gameInfo;
        private MyDownloadListener listener;
        private DownloadTaskInfo taskInfo;

        public GameDownloadClickListener(GameInfo gameInfo, MyDownloadListener listener, DownloadTaskInfo taskInfo) {
            this.gameInfo = gameInfo;
            this.listener = listener;
            this.taskInfo = taskInfo;
        }

        @Override
        public void onClick(final View v) {
            String content = ((Button) v).getText().toString();

            if ("下载".equals(content) || "重试".equals(content) || "继续".equals(content)) {

                // When the stored download-tip switch equals "1", a non-Wi-Fi connection asks for
                // confirmation first. With any other value the else branch sets the label to 下载中,
                // shows the progress dialog and starts the fetch at once.
                String getInternaldata = DataStore.getInternalData(mContext, DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
                if ("1".equals(getInternaldata)) {
                    new TelephonyMgr();
                    // A null NetworkInfo, as with no active connection, goes to the else branch
                    // and starts the fetch without asking.
                    NetworkInfo info = TelephonyMgr.getActiveNetworkInfo(mContext);

                    // Ask before downloading over a non-Wi-Fi connection
                    if (info != null && info.getType() != (ConnectivityManager.TYPE_WIFI)) {
                        // The confirmation path shows no progress dialog and leaves the label
                        // unchanged. The fetch starts only when the positive button is chosen.
                        DialogManager.showAlertDialog(mContext, ResourcesUtil.getString("generic_dialog_title_tips"), ResourcesUtil.getString("network_type_download_tip"), new int[] {
                                ResourcesUtil.getString("network_type_download_tip_yes"), ResourcesUtil.getString("network_type_download_tip_no") }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    new LoadDownloadUrl((Button) v, gameInfo, listener).execute(gameInfo.getId());
                                }
                            }
                        }, true, false);
                    } else {
                        // On Wi-Fi, or with no network info, the progress dialog is shown and the
                        // fetch starts. The label keeps its current text.
                        showProgressDialog();
                        new LoadDownloadUrl((Button) v, gameInfo, listener).execute(gameInfo.getId());
                    }

                } else {
                    ((Button) v).setText("下载中");
                    showProgressDialog();
                    new LoadDownloadUrl((Button) v, gameInfo, listener).execute(gameInfo.getId());
                }
            } else if ("安装".equals(content)) {
                // Installs from the destination in the bind-time snapshot first, and only when the
                // path ends in .apk.
                if (taskInfo != null && taskInfo.dlDestination != null && taskInfo.dlDestination.endsWith(".apk")) {
                    PackagerManager.install(mContext, taskInfo.dlDestination);
                } else if (!TextUtils.isEmpty(((GameDownloadListener) listener).mDestination) && ((GameDownloadListener) listener).mDestination.endsWith(".apk")) {
                    PackagerManager.install(mContext, ((GameDownloadListener) listener).mDestination);
                }
            } else if ("打开".equals(content)) {
                PackagerManager.openApp(mContext, gameInfo.getPackageName());
            }
        }
    }

    /**
     * Receives download callbacks for one button and posts every UI change to mHandler instead of
     * acting inside the callback. onStop, onError and onFinish also broadcast a "notify" refresh
     * through GenericActivity.
     */
    private class GameDownloadListener extends MyDownloadListener {

        private Button mButton;
        /**
         * Set in onFinish. GameDownloadClickListener reads it when its bind-time snapshot has no
         * usable path.
         */
        private String mDestination;

        public GameDownloadListener(Button button) {
            super("com.garvezo.openx.ui.dataholder.SearchItemDataHolder.GameDownloadListener");
            this.mButton = button;
        }

        @Override
        public void onRunning() {
        }

        @Override
        public void onPending() {
        }

        @Override
        public void onProgress(long currentSize, long totalSize) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * A stop only triggers the refresh. The label is left for the next bind to recompute from
         * the task state.
         */
        @Override
        public void onStop() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GenericActivity.sendRefresh(mContext, "notify", null);
                }
            });
        }

        @Override
        public void onError(int code) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastManager.showShort(mContext, "下载失败");
                    mButton.setText("下载");
                    GenericActivity.sendRefresh(mContext, "notify", null);
                }
            });
        }

        @Override
        public void onFinish(final String destination) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    localApkPath = destination;
                    mDestination = destination;
                    mButton.setText("安装");
                    GenericActivity.sendRefresh(mContext, "notify", null);
                }
            });
        }

    }

    /**
     * Fetches a game's download URL off the main thread, then starts the download with the
     * listener bound to the row's button. It is executed with the game id as its only parameter.
     * It dismisses the shared progress dialog whether the result is null or not.
     */
    private class LoadDownloadUrl extends AsyncTask<String, Integer, UrlDetailInfo> {
        private Button downloadBtn;
        private GameInfo mGameInfo;
        private MyDownloadListener listener;

        public LoadDownloadUrl(Button button, GameInfo item, MyDownloadListener listener) {
            this.mGameInfo = item;
            this.listener = listener;
            this.downloadBtn = button;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UrlDetailInfo doInBackground(String... params) {
            // params[0] is the game id passed to execute. The other three arguments are fixed
            // values.
            return UrlDetailLoader.getUrlInfo(mContext, params[0], "10", "", "");
        }

        @Override
        protected void onPostExecute(UrlDetailInfo result) {
            super.onPostExecute(result);
            // A null result means the URL fetch failed. A toast is shown and the label returns to
            // 下载 so the user can try again.
            if (result != null) {
                // Dismissed before branching on the exception code, so the dialog closes in both
                // the login case and the start case.
                dismisProgressDialog();

                // This exception code means the user has to log in first
                if ("19999".equals(result.getExceptionCode())) {
                    LoginRegisterUtil.checkLogin(mContext);
                    // After the login check the label is reset, so a later tap fetches the URL
                    // again.
                    downloadBtn.setText("下载");
                } else {
                    // Only the first URL is used. The list must not be empty, because get(0) on an
                    // empty list throws IndexOutOfBoundsException.
                    String downloadUrl = result.getListUrl().get(0);
                    Request req = getRequest(mGameInfo, downloadUrl);
                    // Request.isValid decides whether the request can be queued. If it is
                    // rejected, nothing starts and the label resets to 下载.
                    if (!req.isValid()) {
                        ToastManager.showShort(mContext, ResourcesUtil.getRString("download_url_invalid"));
                        downloadBtn.setText("下载");
                        return;
                    }
                    // From here the download manager drives progress, and completion or failure
                    // reaches the row through the listener.
                    mDownloadManager.start(req, listener);
                }

            } else {
                ToastManager.showShort(mContext, "下载链接获取失败");
                dismisProgressDialog();
                downloadBtn.setText("下载");
            }
        }

    }

    /**
     * Opens the detail fragment for a tapped card. Each branch builds an Action whose type names
     * the target and whose data carries the content id under contentid. Game, read and 漫画-type
     * cartoon details wrap that item in an AnimDataInfo whose AnimData starts from a view; the
     * others pass the item directly. The context must be an Activity, because it is cast for
     * FragmentFactory.
     */
    private void start(View view, Object data, Context context) {
        DataFieldUtil.Item item = new DataFieldUtil.Item();
        Action action;
        if (data instanceof GameInfo) {
            action = new Action();
            item.put("contentid", ((GameInfo) data).getId());
            action.setType("GameDetail");

            AnimDataInfo promptInfo = new AnimDataInfo();
            AnimData animData = new AnimData();
            animData.setStartInfo(view);
            promptInfo.setAnimData(animData);
            promptInfo.setData(item);

            action.setData(promptInfo);

            FragmentFactory.startFragment((Activity) context, action, ResourcesUtil.getRString("title_game_detail"), false, true, true);

        } else if (data instanceof MusicInfo) {
            MusicInfo info = (MusicInfo) data;
            action = new Action();
            // Type 0 opens an album. Every other value opens a single track and also records
            // SearchTabAllFragment as the origin under whereFrom.
            if (info.getType() == 0) {
                action.setType("Album_Detail");
                item.put("contentid", info.getMusicId());
                action.setData(item);

                FragmentFactory.startFragment((Activity) context, action, ResourcesUtil.getRString("title_album_detail"), false, true, true);
            } else {
                action.setType("Single_Music_Detail");
                item.put("whereFrom", SearchTabAllFragment.class.getSimpleName());
                item.put("contentid", info.getMusicId());
                action.setData(item);

                FragmentFactory.startFragment((Activity) context, action, ResourcesUtil.getRString("title_music_detail"), false, true, false);
            }
        } else if (data instanceof VideoInfo) {
            action = new Action();
            action.setType("Video_Detail");
            item.put("contentid", ((VideoInfo) data).getId());
            action.setData(item);

            FragmentFactory.startFragment((Activity) context, action, ResourcesUtil.getRString("title_video_detail"), false, true, true);

        } else if (data instanceof ReadDetailInfo) {
            action = new Action();
            action.setType("read_detail");
            item.put("contentid", ((ReadDetailInfo) data).getBookId());

            AnimDataInfo promptInfo = new AnimDataInfo();
            AnimData animData = new AnimData();
            // Read details take their animation start from a new, unattached View rather than from
            // the tapped card.
            animData.setStartInfo(new View(context));
            promptInfo.setAnimData(animData);
            promptInfo.setData(item);

            action.setData(promptInfo);
            FragmentFactory.startFragment((Activity) context, action, ResourcesUtil.getRString("title_read_detail"), false, true, true);

        } else if (data instanceof CartoonInfo) {
            // Cartoon cards dispatch on the raw type string. 动画 opens Comic_Detail with an empty
            // title and no animation data, and 漫画 opens Cartoon_Detail with animation data. Any
            // other type does nothing.
            if ("动画".equals(((CartoonInfo) data).getCartoonType())) {
                action = new Action();
                action.setType("Comic_Detail");
                item.put("contentid", ((CartoonInfo) data).getCartoonId());
                action.setData(item);
                FragmentFactory.startFragment((Activity) context, action, "", false, true, true);

            } else if ("漫画".equals(((CartoonInfo) data).getCartoonType())) {
                action = new Action();
                action.setType("Cartoon_Detail");
                item.put("contentid", ((CartoonInfo) data).getCartoonId());

                AnimDataInfo promptInfo = new AnimDataInfo();
                AnimData animData = new AnimData();
                animData.setStartInfo(view);
                promptInfo.setAnimData(animData);
                promptInfo.setData(item);

                action.setData(promptInfo);
                FragmentFactory.startFragment((Activity) context, action, ResourcesUtil.getRString("title_cartoon_detail"), false, true, true);
            }
        }
    }

    /**
     * Maps a category code to the name appended to the more button, e.g. 50 gives 阅读. Codes other
     * than 10, 20, 30, 40 and 50 return null.
     */
    private String getResulrType(int type) {
        String resultType = null;
        switch (type) {
        case 10:
            resultType = "游戏";
            break;
        case 20:
            resultType = "音乐";
            break;
        case 30:
            resultType = "视频";
            break;
        case 40:
            resultType = "动漫";
            break;
        case 50:
            resultType = "阅读";
            break;
        }

        return resultType;
    }

    /**
     * Maps the same codes to the tab position that OnMoreClickListener sends: 10→2, 20→3, 30→1,
     * 40→5, 50→4. Unknown codes keep the initial value 1, the same as code 30.
     */
    private int getTabPosition(int type) {
        int resultType = 1;
        switch (type) {
        case 10:
            resultType = 2;
            break;
        case 20:
            resultType = 3;
            break;
        case 30:
            resultType = 1;
            break;
        case 40:
            resultType = 5;
            break;
        case 50:
            resultType = 4;
            break;
        }

        return resultType;
    }

    /**
     * Returns 0 for every row whatever its data holds. This is why one layout carries all seven
     * sections and visibility switches between them.
     */
    @Override
    public int getType() {
        return 0;
    }

    /**
     * Opens nothing itself. It sends a refresh addressed to SearchMainFragment with the tab
     * position in the bundle under the key position, and the receiver acts on it.
     */
    private class OnMoreClickListener implements View.OnClickListener {

        private int position;
        private Context context;

        public OnMoreClickListener(Context context, int position) {
            this.context = context;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            GenericActivity.sendRefresh(context, "SearchMainFragment", bundle);
        }
    }

    /**
     * Captures the row's data at bind time. The clicked view is passed to start, so game and 漫画
     * detail animations begin from the tapped card.
     */
    private class OnItemClickListener implements View.OnClickListener {

        private Object data;
        private Context context;

        public OnItemClickListener(Object data, Context context) {
            this.data = data;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            start(v, data, context);
        }
    }

    /**
     * Shows a resource prefix followed by the album name in two styles: the prefix at 14 dip in
     * grey, and the name at 16 dip in near-black. Span ranges come from the prefix length; for
     * example, a 3-character prefix and album ABC give spans from 0 to 3 and from 3 to 6. An empty
     * or null name leaves the TextView unchanged.
     */
    private void setAlbumName(TextView tv, String albumName, Context context) {
        if (!TextUtils.isEmpty(albumName)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            String text_album = ResourcesUtil.getRString("specail_album");
            int textAlbum_len = text_album.length();
            ssb.append(text_album).append(albumName);
            ssb.setSpan(new AbsoluteSizeSpan(UIUtil.dip2px(context, 14)), 0, textAlbum_len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#8f8e93")), 0, textAlbum_len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(UIUtil.dip2px(context, 16)), textAlbum_len, albumName.length() + textAlbum_len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#030303")), textAlbum_len, albumName.length() + textAlbum_len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // LinkMovementMethod makes clickable spans in the text respond to touch. The spans set
            // here only change size and colour.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(ssb);
        }
    }

    /**
     * Builds the download request for a game. The game id serves as both download id and content
     * id, which lets handleDownloadStatus find the task later through
     * queryDownloadTaskByDownloadId. The package name goes into the description field.
     */
    private Request getRequest(GameInfo item, String downloadUrl) {
        Request request = new Request();
        request.rqDownloadId = item.getId();
        request.rqContentId = item.getId();
        request.rqUrl = downloadUrl;
        request.rqIcon = item.getIcon();
        request.rqTitle = item.getName();
        request.rqDescription = item.getPackageName();
        request.rqMiniType = "mime_type_apk";

        return request;
    }

    /**
     * Creates the shared dialog on first use and later reshows it only when it is hidden, so
     * fetches from several rows share one dialog. Any exception while creating or showing it is
     * caught and ignored, and the caller still starts the fetch.
     */
    @SuppressLint("NewApi")
    private void showProgressDialog() {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = DialogManager.showProgressDialog(mContext, "提示", "正在加载...", null, null, true, true);
            } else {
                if (!mProgressDialog.isShowing()) {
                    if (mContext != null) {
                        mProgressDialog.show();
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Hides the shared dialog only while it is showing and keeps the instance for reuse by
     * showProgressDialog.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            if (mContext != null) {
                mProgressDialog.dismiss();
            }
        }
    }
}
