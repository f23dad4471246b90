/*
 * Shows a music carousel of five album thumbnails above a title, a progress row and prev/play/next
 * controls, all driven by a shared NetMusicAgent. setMusicSource builds the children and hands the
 * list to the agent. mCurrentImageIndex then picks the song shown in the centre thumbnail and
 * played by playMusic. snapPrevious and snapNext move that index with wrap-around, redraw the
 * thumbnails and play the new song. The agent's callbacks are set on attach; they post time and
 * progress updates to the UI thread and advance to the next song when one completes.
 */
package com.garvezo.openx.parse.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.MyAgentExecListener;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * 主要展示音乐相册的样式,由5个ImageView和一个进度条组成,子View单独布局
 */
public class MusicSwitchView extends FrameLayout {

    public static final String TAG = "MusicSwitchView";


    /**
     * Shared by every instance: makeTimeString clears this builder and reuses it and the argument
     * array on each call. The returned String stays unaffected by later calls because toString
     * copies the builder's contents.
     */
    private static StringBuilder sFormatBuilder = new StringBuilder();
    private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    private static final Object[] sTimeArgs = new Object[5];
    /**
     * Every use indexes it modulo its size; with fewer than 3 songs no children are built.
     */
    private List<NetMusicInfo> mList = null;


    public MusicSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicSwitchView(Context context) {
        this(context, null);
    }

    /**
     * 0 selects the white icon set and any other value the black one. It is read when the children
     * are built and whenever the play icon changes, so it must be set before setMusicSource.
     */
    private int mTheme = 0;

    public void setTheme(int theme) {
        mTheme = theme;
    }

    /**
     * Children and mAgent are created only for a list of at least 3 songs. onMeasure, onLayout and
     * onAttachedToWindow use them, so such a list must be set before the view is measured or
     * attached. A later list of at least 3 replaces the children and starts at its first song.
     */
    public void setMusicSource(List<NetMusicInfo> list) {
        this.mList = list;
        if (mList != null && mList.size() >= 3) {
            removeAllViews();
            mCurrentImageIndex = 0;
            initChilds();
            mAgent = NetMusicAgent.getInstance(getContext());
            mAgent.setMusicData(mList);
        }
    }

    /**
     * 中央第3张图片最大,剩余4张图片依次向外对称
     */
    NetMusicAgent mAgent = null;
    /**
     * Position in mList of the centred song; snapPrevious and snapNext keep it in 0..size-1 and
     * setMusicSource resets it to 0.
     */
    int mCurrentImageIndex = 0;
    int mLastImageIndex = -1000;
    private ImageView[] mThumbView = new ImageView[5];
    private TextView mTitle = null;
    private ImageView mPrevBtn = null;
    private ImageView mNextBtn = null;
    private ImageView mPlayBtn = null;
    private TextView mCurrentTime = null;
    private TextView mTotalTime = null;
    private ProcessLineView mProcessLine = null;


    /**
     * Child order matters: the five thumbnails are added first, so onLayout can read them back as
     * getChildAt(0) and getChildAt(2).
     */
    private void initChilds() {
        for (int i = 0; i < mThumbView.length; i++) {
            ImageView imgView = new ImageView(getContext());
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(imgView);
            mThumbView[i] = imgView;

        }
        mTitle = new TextView(getContext());
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine();
        addView(mTitle);

        mPrevBtn = new ImageView(getContext());
        mPrevBtn.setImageResource(mTheme == 0 ? ResourcesUtil.getDrawableId("music_widget_pre_white") : ResourcesUtil.getDrawableId("music_widget_pre_black"));
        mPrevBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                snapPrevious();
            }
        });
        addView(mPrevBtn);

        mNextBtn = new ImageView(getContext());
        mNextBtn.setImageResource(mTheme == 0 ? ResourcesUtil.getDrawableId("music_widget_next_white") : ResourcesUtil.getDrawableId("music_widget_next_black"));
        mNextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                snapNext();
            }
        });
        addView(mNextBtn);

        mPlayBtn = new ImageView(getContext());
        mPlayBtn.setImageResource(mTheme == 0 ? ResourcesUtil.getDrawableId("music_widget_play_white") : ResourcesUtil.getDrawableId("music_widget_play_black"));
        mPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playMusic();
            }
        });
        addView(mPlayBtn);

        mProcessLine = new ProcessLineView(getContext());
        addView(mProcessLine);

        mCurrentTime = new TextView(getContext());
        mCurrentTime.setGravity(Gravity.CENTER);
        mCurrentTime.setText("00:00");
        addView(mCurrentTime);

        mTotalTime = new TextView(getContext());
        mTotalTime.setText("00:00");
        mTotalTime.setGravity(Gravity.CENTER);
        addView(mTotalTime);

        // Fills the thumbnails and title for index 0 and resets the progress display as soon as
        // the views exist.
        updateAlbumThumbs();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        //先对5个图片进行测量,中间那张最大,其余大小相同


        int minWidth = width * 5 / 32;
        // Side thumbnails are 5/32 of the width and the centre one is 1/4, all of them square; a
        // width of 320 gives 50 and 80 pixels.
        int maxWidth = width / 4;//3是中间,且最大
        mThumbView[0].measure(MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY));
        mThumbView[1].measure(MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY));
        mThumbView[2].measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY));
        mThumbView[3].measure(MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY));
        mThumbView[4].measure(MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY));
        // 下半部分依次为标题、进度条、播放控制,各占下半部分高度的0.33
        int heightEachPart = height / 2;
        // The lower half of the height is split into three rows of 33 percent each; a height of
        // 400 gives rows 66 pixels tall.
        int titleHeight = (int) (heightEachPart * 0.33f);
        mTitle.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));

        int progressHeight = (int) (heightEachPart * 0.33f);
        mCurrentTime.measure(MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(progressHeight, MeasureSpec.EXACTLY));
        mTotalTime.measure(MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(progressHeight, MeasureSpec.EXACTLY));
        mProcessLine.measure(MeasureSpec.makeMeasureSpec((int) (width * 0.6f), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(progressHeight, MeasureSpec.EXACTLY));

        int controlHeight = (int) (heightEachPart * 0.33f);
        // The buttons are sized from minWidth and the control row height, with play larger than
        // prev and next.
        mPrevBtn.measure(MeasureSpec.makeMeasureSpec((int) (minWidth * 0.5f), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (controlHeight * 0.4f), MeasureSpec.EXACTLY));
        mNextBtn.measure(MeasureSpec.makeMeasureSpec((int) (minWidth * 0.5f), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (controlHeight * 0.4f), MeasureSpec.EXACTLY));
        mPlayBtn.measure(MeasureSpec.makeMeasureSpec((int) (minWidth * 0.6f), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (controlHeight * 0.5f), MeasureSpec.EXACTLY));

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        int minWidth = getChildAt(0).getMeasuredWidth();
        int maxWidth = getChildAt(2).getMeasuredWidth();

        // Spare width is shared by six gaps, one before each thumbnail and one after the last;
        // width 320 gives (320 - 200 - 80) / 6 = 6 with integer division.
        int gadget = (width - minWidth * 4 - maxWidth) / 6;//6 == 间隔个数
        int startLeft = gadget;
        int maxTop = height / 2 - getChildAt(2).getMeasuredHeight();
        // Small thumbnails are lowered by half the size difference so their centres line up with
        // the large one; height 400 gives maxTop 120 and minTop 200 - 50 - 15 = 135, both centred
        // at 160.
        int minTop = height / 2 - getChildAt(0).getMeasuredHeight() - (maxWidth - minWidth) / 2;//pic 1
        mThumbView[0].layout(startLeft, minTop, startLeft + minWidth, minTop + mThumbView[0].getMeasuredHeight());
        startLeft += gadget + minWidth;//pic 2
        mThumbView[1].layout(startLeft, minTop, startLeft + minWidth, minTop + mThumbView[1].getMeasuredHeight());
        startLeft += gadget + minWidth;//pic 3
        mThumbView[2].layout(startLeft, maxTop, startLeft + maxWidth, maxTop + mThumbView[2].getMeasuredHeight());
        startLeft += gadget + maxWidth;//pic 4
        mThumbView[3].layout(startLeft, minTop, startLeft + minWidth, minTop + mThumbView[3].getMeasuredHeight());
        startLeft += gadget + minWidth;//pic 5
        mThumbView[4].layout(startLeft, minTop, startLeft + minWidth, minTop + mThumbView[4].getMeasuredHeight());


        int topRegionBottom = height / 2;
        startLeft = 0;
        // The lower half starts at height / 2 with the title row spanning the full width.
        mTitle.layout(startLeft, topRegionBottom, startLeft + mTitle.getMeasuredWidth(), topRegionBottom + mTitle.getMeasuredHeight());
        topRegionBottom += mTitle.getMeasuredHeight();

        //LINE

        startLeft = (width - mProcessLine.getMeasuredWidth()) / 2;//水平居中
        // The progress line is centred and shares its row with the current time at the left edge
        // and the total time at the right edge.
        mProcessLine.layout(startLeft, topRegionBottom, startLeft + mProcessLine.getMeasuredWidth(), topRegionBottom + mProcessLine.getMeasuredHeight());

        startLeft = 0;
        //时间
        mCurrentTime.layout(startLeft, topRegionBottom, startLeft + mCurrentTime.getMeasuredWidth(), topRegionBottom + mCurrentTime.getMeasuredHeight());

        startLeft = width - mTotalTime.getMeasuredWidth();
        mTotalTime.layout(startLeft , topRegionBottom, startLeft + mTotalTime.getMeasuredWidth(), topRegionBottom + mTotalTime.getMeasuredHeight());

        //播放控制区
        topRegionBottom += (mProcessLine.getMeasuredHeight() + 20);//相对中心线下移
        // topRegionBottom is now the vertical centre of the control row, 20 pixels below the
        // progress row. Prev starts at one third of the width, play is centred and next ends at
        // two thirds.
        startLeft = width / 3;
        mPrevBtn.layout(startLeft, topRegionBottom - mPrevBtn.getMeasuredHeight() / 2, startLeft + mPrevBtn.getMeasuredWidth(), topRegionBottom + mPrevBtn.getMeasuredHeight() / 2);
        startLeft = (width - mPlayBtn.getMeasuredWidth()) / 2;
        mPlayBtn.layout(startLeft, topRegionBottom - mPlayBtn.getMeasuredHeight() / 2, startLeft + mPlayBtn.getMeasuredWidth(), topRegionBottom + mPlayBtn.getMeasuredHeight() / 2);
        startLeft = width * 2 / 3;
        mNextBtn.layout(startLeft - mNextBtn.getMeasuredWidth(), topRegionBottom - mNextBtn.getMeasuredHeight() / 2, startLeft, topRegionBottom + mNextBtn.getMeasuredHeight() / 2);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mAgent exists only after setMusicSource has received at least 3 songs, so that call must
        // come before the view is attached.
        mAgent.setListener(mPlayUI);
    }

    /**
     * Only the start, completion, error and track-time callbacks do anything; each posts through
     * mTitle so the views change on the UI thread.
     */
    private MyAgentExecListener mPlayUI = new MyAgentExecListener(this.getClass().getName()) {
        @Override
        public void onInitStart() {

        }

        @Override
        public void onInitEnd() {

        }

        @Override
        public void afterStart() {

        }

        @Override
        public void afterExit() {

        }

        @Override
        public void afterPlay() {

        }

        @Override
        public void afterPause() {

        }

        @Override
        public void afterReplay() {

        }

        @Override
        public void afterNext() {

        }

        @Override
        public void afterPre() {

        }

        @Override
        public void onSeekStart() {

        }

        @Override
        public void onSeekEnd() {

        }

        @Override
        public void onPlayBefore(String sid) {

        }

        @Override
        public void onPlayStart(final NetMusicInfo netMusicInfo, final int duration) {
            mTitle.post(new Runnable() {
                @Override
                public void run() {
                    mCurrentTime.setText(makeTimeString(getContext(), 0));
                    // The total time comes from the song's own duration divided by 1000, not from
                    // the duration argument, and the current time is reset to zero.
                    String timeString = makeTimeString(MusicSwitchView.this.getContext(), netMusicInfo.getDuration() / 1000);
                    mTotalTime.setText(timeString);
                }
            });
        }

        @Override
        public void onPlayCompletion(String sid) {
            mTitle.post(new Runnable() {
                @Override
                public void run() {
                    // Completion moves the carousel to the next song, which also starts playing
                    // it, so the list keeps playing in a loop.
                    snapNext();
                }
            });
        }

        @Override
        public void onPlayError(String sid, int errorNo) {

            mTitle.post(new Runnable() {
                @Override
                public void run() {
                    String timeStr = makeTimeString(getContext(), 0l);
                    mCurrentTime.setText(timeStr);
                    mTotalTime.setText(timeStr);
                }
            });
        }

        @Override
        public void onPlayBuffering(String sid, int ret) {

        }

        @Override
        public void onTrackTime(final int current, final int total) {
            mTitle.post(new Runnable() {
                @Override
                public void run() {
                    String currentTimeStr = makeTimeString(getContext(), current / 1000);
                    mCurrentTime.setText(currentTimeStr);
                    // current is divided by 1000 before formatting, so it is treated as
                    // milliseconds. The percentage feeds the progress line; for example, 30000 of
                    // 120000 gives 25.
                    int percentCurrent = current * 100 / total;
                    mProcessLine.setProcess(percentCurrent);
                }
            });
        }
    };


    /**
     * 根据当前索引更新5张缩略图和标题,并重置进度显示
     */
    private void updateAlbumThumbs() {
        //首先计算出需要加载的下标,中央为当前索引
        for (int i = 0; i < mThumbView.length; i++) {
            // The centre slot, i = 2, shows mCurrentImageIndex with two songs on each side. A
            // negative index gets three list lengths added before the modulo; with size 5 and
            // index 0 the first slot gets -2 + 15 = 13, which is song 3.
            int index = mCurrentImageIndex + i - 2/**偏差值*/;
            if (index < 0) {
                index = index + mList.size() * 3;
            }
            ImageLoaderUtil.getInstance().loadImage(getImageResource(index % mList.size()), mThumbView[i], option);
        }
        // The title joins the song name and the artist with " - ", and each part is replaced by a
        // placeholder when empty.
        StringBuilder sb = new StringBuilder();
        String songName = mList.get(mCurrentImageIndex).getName();
        sb.append(TextUtils.isEmpty(songName) ? "未知" : songName).append(" - ");
        String songerName = mList.get(mCurrentImageIndex).getArtistName();
        sb.append(TextUtils.isEmpty(songerName) ? "未知" : songerName);
        mTitle.setText(sb.toString());
        mCurrentTime.setText(makeTimeString(getContext(), 0));
        mProcessLine.setProcess(0);
    }

    /**
     * Built once per view and shared by all five thumbnail loads.
     */
    DisplayImageOptions option = ImageLoaderUtil.createCircleDisplayImageOptions(ResourcesUtil.getDrawableId("default_icon"), true);


    /**
     * Draws a grey track inset by circleRadio at each end, plus a circle whose centre moves with
     * the percentage held in mCurrentProcess.
     */
    private class ProcessLineView extends View {
        private Paint mProcessLinePaint = null;
        private int mCurrentProcess = 0;
        static final int circleRadio = 12;

        public ProcessLineView(Context context) {
            super(context);
            mProcessLinePaint = new Paint();
            mProcessLinePaint.setColor(0xFFC6C6C6);
        }

        protected void setProcess(int process) {
            this.mCurrentProcess = process;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            // Example: width 200 at 50 percent puts the circle centre at 100 + 12 = 112.
            int x = mCurrentProcess * width / 100 + circleRadio;
            canvas.drawLine(circleRadio, height / 2, width - circleRadio, height / 2, mProcessLinePaint);
            canvas.drawCircle(x, height / 2, circleRadio, mProcessLinePaint);
        }
    }

    /**
     * Index 0 wraps to size - 1; the view then refreshes and plays that song.
     */
    private void snapPrevious() {
        mCurrentImageIndex--;
        if (mCurrentImageIndex < 0) {
            mCurrentImageIndex += mList.size();
        }
        updateAlbumThumbs();
        playMusic();
    }

    /**
     * The index wraps from the last song back to 0; the view then refreshes and plays that song.
     */
    private void snapNext() {
        mCurrentImageIndex++;
        if (mCurrentImageIndex >= mList.size()) {
            mCurrentImageIndex -= mList.size();
        }
        updateAlbumThumbs();
        playMusic();
    }

    /**
     * Accepts indices down to minus three list lengths. updateAlbumThumbs already applies this
     * shift and the modulo, so the index arrives here in range.
     */
    String getImageResource(int index) {
        if (index < 0) {
            index += mList.size() * 3;
        }
        NetMusicInfo musicInfo = mList.get(index % mList.size());
        return musicInfo.getImage();
    }

    /**
     * If this is the agent's current song, the button toggles between pause and replay according
     * to the play state; any other song is played from the start. Afterwards the icon shows play
     * while the song is paused and pause while it is playing.
     */
    private void playMusic() {
        NetMusicInfo info = mList.get(mCurrentImageIndex % mList.size());
        if (mAgent.getCurrentMusic() != null && info.getSid().equals(mAgent.getCurrentMusic().getSid())) {
            if (mAgent.getCurrentPlayState() == PlayState.PLAY) {
                mAgent.pause();
                mPlayBtn.setImageResource(mTheme == 0 ? ResourcesUtil.getDrawableId("music_widget_play_white") : ResourcesUtil.getDrawableId("music_widget_play_black"));
            } else {
                mAgent.replay();
                mPlayBtn.setImageResource(mTheme == 0 ? ResourcesUtil.getDrawableId("music_widget_pause_white") : ResourcesUtil.getDrawableId("music_widget_pause_black"));
            }
        } else {
            mAgent.playSingle(info);
            mPlayBtn.setImageResource(mTheme == 0 ? ResourcesUtil.getDrawableId("music_widget_pause_white") : ResourcesUtil.getDrawableId("music_widget_pause_black"));
        }
    }


    /**
     * The short format is used below one hour and the long one otherwise. The arguments are hours,
     * total minutes, minutes within the hour, total seconds and seconds within the minute; for
     * example, 3725 gives 1, 62, 2, 3725, 5, and the format string chooses which of them to print.
     */
    public static String makeTimeString(Context context, long secs) {
        String durationFormat = context.getString(secs < 3600L ? ResourcesUtil.getString("durationformatshort") : ResourcesUtil.getString("durationformatlong"));
        sFormatBuilder.setLength(0);
        Object[] timeArgs = sTimeArgs;
        timeArgs[0] = Long.valueOf(secs / 3600L);
        timeArgs[1] = Long.valueOf(secs / 60L);
        timeArgs[2] = Long.valueOf(secs / 60L % 60L);
        timeArgs[3] = Long.valueOf(secs);
        timeArgs[4] = Long.valueOf(secs % 60L);
        return sFormatter.format(durationFormat, timeArgs).toString();
    }
}
