package com.garvezo.openx.ui.fragment;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.view.MoreVideoUtil;
import com.garvezo.openx.ui.view.MyGridView;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.Utils;
import com.huawei.playerinterface.DmpPlayer;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Video detail screen. It hosts the DmpPlayer surface through SurfaceHolder.Callback and receives
 * episode picks from MoreVideoUtil through OnSelectListener.
 */
public class VideoDetailFragment extends BaseFragment implements
        SurfaceHolder.Callback, MoreVideoUtil.OnSelectListener {

    private View wholeView;
    private DmpPlayer mPlayer;
    private MyGridView mSerialGridview;
    private List<VideoSerial> serialList = new ArrayList<VideoSerial>();
    /**
     * Download-mode selection flags, one per entry of serialList and indexed the same way.
     */
    private List<Boolean> isChecked = new ArrayList<Boolean>();
    private LinearLayout mLayoutMenuOne;
    private LinearLayout mLayoutMenuTwo;
    private LinearLayout mLayoutMenuThree;
    private LinearLayout mLayoutMenuFour;
    private LinearLayout mLayoutMenuFive;
    private TextView mTextMenuOne;
    private TextView mTextMenuTwo;
    private TextView mTextMenuThree;
    private TextView mTextMenuFour;
    private TextView mTextMenuFive;
    private VideoSerial mVideoSerial;
    private String mVideoType;
    private VideoInfo mVideoInfo;
    private Button videoDownloadBtn;
    private TextView mTextViewOrder;
    /**
     * -1 means no saved playback position.
     */
    private int mPositionWhenPaused = -1;
    private boolean isPlaying = false;
    private int pageIndex = 0;
    private int pageNum = 0;
    /**
     * Number of episodes per tab page. There are five tab views at most.
     */
    private int pageSize = 20;
    private int videoSurplus = 0;
    private List<String> mListPage = new ArrayList<String>();
    private VideoDowanloadAdapter mVideoDowanloadAdapter;
    private boolean order = true;
    /**
     * Pending download requests keyed by serial id.
     */
    private Map<String, Request> mVideoDownLoadUrlList= new HashMap<String, Request>();
    private DownloadTaskInfo mDownloadTaskInfo;
    private DAOHelper mDAOHelper;
    private boolean isSessionClicke = false;
    private MoreVideoUtil mMoreVideoPopupWindow;


    /**
     * 显示分集
     */
    private void initSerialView() {
        // Only video type "2" gets the episode section.
        if ("2".equals(mVideoType)) {

            LinearLayout layout_video_session = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_video_session"));
            layout_video_session.setVisibility(View.VISIBLE);

            LinearLayout video_chose_all= (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_chose_all"));
            TextView tv_video_all = (TextView) wholeView.findViewById(ResourcesUtil.getId("tv_video_all"));

            video_chose_all.setVisibility(View.VISIBLE);
            tv_video_all.setVisibility(View.VISIBLE);

            video_chose_all.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMoreVideoPopupWindow();
                }
            });

            // The count comes from mVideoInfo's own list, not from the serialList field.
            tv_video_all.setText(mVideoInfo.getSerialList().size() + "集全");

            Utils.log("MiguYuLe-VideoDetailFragment","mVideoInfo"+ mVideoInfo.getSerialList().size() + "------");

            LinearLayout video_without_chose= (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_without_chose"));
            LinearLayout video_with_chose = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("video_with_chose"));

            // With no episodes this returns before the tabs, grid and popup are set up, so those
            // fields stay null.
            if (serialList == null || serialList.size() <= 0) {
                video_without_chose.setVisibility(View.VISIBLE);
                video_with_chose.setVisibility(View.GONE);

                return;
            }

            video_without_chose.setVisibility(View.GONE);
            video_with_chose.setVisibility(View.VISIBLE);

            mLayoutMenuOne = (LinearLayout) wholeView
                    .findViewById(ResourcesUtil.getId("layout_book_menu_1"));
            mLayoutMenuTwo = (LinearLayout) wholeView
                    .findViewById(ResourcesUtil.getId("layout_book_menu_2"));
            mLayoutMenuThree = (LinearLayout) wholeView
                    .findViewById(ResourcesUtil.getId("layout_book_menu_3"));
            mLayoutMenuFour = (LinearLayout) wholeView
                    .findViewById(ResourcesUtil.getId("layout_book_menu_4"));
            mLayoutMenuFive = (LinearLayout) wholeView
                    .findViewById(ResourcesUtil.getId("layout_book_menu_5"));
            mTextMenuOne = (TextView) wholeView
                    .findViewById(ResourcesUtil.getId("tv_book_menu_1"));
            mTextMenuTwo = (TextView) wholeView
                    .findViewById(ResourcesUtil.getId("tv_book_menu_2"));
            mTextMenuThree = (TextView) wholeView
                    .findViewById(ResourcesUtil.getId("tv_book_menu_3"));
            mTextMenuFour = (TextView) wholeView
                    .findViewById(ResourcesUtil.getId("tv_book_menu_4"));
            mTextMenuFive = (TextView) wholeView
                    .findViewById(ResourcesUtil.getId("tv_book_menu_5"));
            mTextViewOrder = (TextView) wholeView
                    .findViewById(ResourcesUtil.getId("tv_reverse_order"));
            mSerialGridview = (MyGridView) wholeView.findViewById(ResourcesUtil.getId("session_grid"));
            initPageSize();
            setSerialListener();
            // Page slice of serialList. Every page holds pageSize items except the last one
            // (pageIndex + 1 == pageNum), which holds videoSurplus, or a full pageSize when
            // videoSurplus is 0. For example, with pageSize 20, pageNum 3 and videoSurplus 5, page
            // 2 covers indices 40 to 45. The bounds must stay within serialList, or subList
            // throws.
            mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
            // The popup gets the same serialList instance, so the checked flags set in
            // refreshSelectedState show in both the grid and the popup.
            mMoreVideoPopupWindow = new MoreVideoUtil(getActivity(),serialList,VideoDetailFragment.this);
        }
    }

    private void initScreenshot(VideoInfo mVideoInfo) {
        final DataFieldUtil.DataList screenShot = mVideoInfo.getScreenShotList();
        // Three thumbnails are filled from indices 0 to 2, so fewer than three screenshots leaves
        // the section untouched. The count label below shows the full list size, which may be more
        // than three.
        if (screenShot == null || screenShot.getDataList().isEmpty() || screenShot.getDataList().size() < 3) {
            return;
        }

        // One Item and one Action are shared by all three thumbnails. Each click rewrites "index"
        // before starting the viewer, so the last tap decides which image opens.
        final DataFieldUtil.Item item = new DataFieldUtil.Item();
        item.put("dataid", screenShot.toJson().toString());
        item.put("title", mVideoInfo.getTitle());

        final Action action =new Action();

        LinearLayout mLayoutScreenshot = (LinearLayout) wholeView.findViewById(ResourcesUtil.getId("layout_video_screenshot"));
        mLayoutScreenshot.setVisibility(View.VISIBLE);

        ImageView video_screeshot_1 = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_1"));
        ImageLoaderUtil.getInstance().loadImage(((DataFieldUtil.Item) screenShot.getDataList().get(0)).getValue("logo"), video_screeshot_1);
        video_screeshot_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This copies the reference, not the Item, so the replace below changes the shared
                // object.
                DataFieldUtil.Item item1 = item;
                item1.replace("index", "0", true);
                action.setType("image_show");
                action.setData(item1);
                FragmentFactory.startFragment(getActivity(), action, null, false, true, false);
            }
        });

        ImageView video_screeshot_2 = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_2"));
        ImageLoaderUtil.getInstance().loadImage(((DataFieldUtil.Item) screenShot.getDataList().get(1)).getValue("logo"), video_screeshot_2);
        video_screeshot_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DataFieldUtil.Item item1 = item;
                item1.replace("index", "1", true);
                action.setType("image_show");
                action.setData(item1);
                FragmentFactory.startFragment(getActivity(), action, null, false, true, false);
            }
        });

        ImageView video_screeshot_3 = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_3"));
        ImageLoaderUtil.getInstance().loadImage(((DataFieldUtil.Item) screenShot.getDataList().get(2)).getValue("logo"), video_screeshot_3);
        video_screeshot_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DataFieldUtil.Item item1 = item;
                item1.replace("index", "2", true);
                action.setType("image_show");
                action.setData(item1);
                FragmentFactory.startFragment(getActivity(), action, null, false, true, false);
            }
        });

        TextView video_screeshot_count = (TextView) wholeView.findViewById(ResourcesUtil.getId("video_screeshot_count"));
        video_screeshot_count.setText("共"+screenShot.getDataList().size()+"张");
    }

    class ViewHolder {
        public ImageView freeImg;
        public View item;
        public TextView tvSerial;
        public ImageView predictionImg;
    }
    /**
     * 显示第几集
     * @param holder
     * @param serial
     */
    private void handlePlayClickEvent(final ViewHolder holder,
                                      final VideoSerial serial, String code, final int position) {
        // When an order is given, it must parse as an int, or parseInt throws. Without one, the
        // episode name is shown instead.
        if (TextUtils.isEmpty(serial.getSerialOrder()) || serial.getSerialOrder() == null) {
            holder.tvSerial.setText(serial.getSerialName());
        } else {
            holder.tvSerial.setText(jointStr(Integer.parseInt(serial.getSerialOrder())));
        }
        if ("2".equals(code)) {
            if (serial.isChecked()) {
                holder.item.setBackgroundColor(Color.parseColor("#309DD8"));
                holder.tvSerial.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.item.setBackgroundColor(Color.parseColor("#ECF3F9"));
                holder.tvSerial.setTextColor(Color.parseColor("#000000"));
            }

            holder.item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The highlight moves before the authentication, player and URL checks, so it
                    // changes even when playback then returns early.
                    isSessionClicke = true;
                    refreshSelectedState(serialList, serial);
                    if (!OrderHelper.checkAuthentication(getActivity())) {
                        return;
                    }
                    if (mPlayer == null) {
                        return;
                    }
                    if (serial == null) {
                        return;
                    }
                    if (!checkVideoUrlItem(serial)) {
                        return;
                    }
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    }
                    mVideoSerial = serial;
                    // Resets the saved position to its initial -1 before switching episode.
                    mPositionWhenPaused = -1;
                    playVideo();
                    refreshSelectedState(serialList, serial);
                }
            });
        } else if ("1".equals(code)) {
            // An episode whose download already succeeded is marked with freeImg and made
            // unclickable, so it cannot be selected again.
            mDownloadTaskInfo = mDAOHelper.queryDownloadTaskByDownloadId(serial.getSerialId());
            if (mDownloadTaskInfo != null && mDownloadTaskInfo.isSuccess()) {
                holder.item.setClickable(false);
                holder.freeImg.setVisibility(View.VISIBLE);
                holder.tvSerial.setClickable(false);

            } else {
                holder.freeImg.setVisibility(View.GONE);
                holder.item.setClickable(true);
            }

            // The toggle listener is attached only to items left clickable above.
            if (holder.item.isClickable()) {
                holder.item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position indexes serialList and isChecked directly. It must be the
                        // absolute episode index, not an index within the current page, and
                        // isChecked must be at least as long as serialList.
                        if (isChecked.get(position)) {
                            holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
                            holder.tvSerial.setTextColor(Color.parseColor("#000000"));
                            holder.freeImg.setVisibility(View.GONE);
                            isChecked.set(position, false);
                            // Deselecting drops the pending request by serial id. This is the same
                            // key used when the item was added.
                            mVideoDownLoadUrlList.remove(serialList.get(position).getSerialId());
                            mVideoDowanloadAdapter.notifyDataSetChanged();
                            PopDownloadListener();
                        } else {
                            holder.freeImg.setVisibility(View.VISIBLE);
                            holder.item.setBackgroundColor(Color.parseColor("#ECF3F9"));
                            holder.tvSerial.setTextColor(Color.parseColor("#11a8f7"));
                            isChecked.set(position, true);
                            videoDownloadBtn.setClickable(true);
                            videoDownloadBtn.setText("确认下载");
                            videoDownloadBtn.setBackgroundColor(Color.parseColor("#11a8f7"));
                            mVideoDowanloadAdapter.notifyDataSetChanged();
                            VideoDownItemListener(serialList.get(position));
                            PopDownloadListener();
                        }
                    }
                });
            }
        }

    }

    /**
     * 更新serialList的选中状态
     *
     * @param list        要更新的数据列表
     * @param videoSerial 选中的剧集
     */
    private void refreshSelectedState(List<VideoSerial> list, VideoSerial videoSerial) {

        // Matches by serial id, so exactly the entries with the chosen id end up checked and all
        // others unchecked.
        for (int i = 0; i < list.size(); ++i) {
            if (videoSerial.getSerialId().equals(list.get(i).getSerialId())) {
                if (!list.get(i).isChecked()) {
                    list.get(i).setIsChecked(true);
                }
            } else {
                if (list.get(i).isChecked()) {
                    list.get(i).setIsChecked(false);
                }

            }
        }

        ((BaseAdapter) mSerialGridview.getAdapter()).notifyDataSetChanged();
        // refreshSelectedState needs both the grid adapter and the popup to exist. They are only
        // created once initSerialView gets past its empty-list return.
        mMoreVideoPopupWindow.notifyDataSetChanged();
    }
    /***
     * 分集页签及排序的点击监听
     */
    private void setSerialListener() {
        mLayoutMenuOne.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // pageIndex must be set first, because setTextColor and the slice expression both
                // read it.
                pageIndex=0;
                setTextColor(0);
                mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
            }
        });
        // Tabs are wired one by one, and the method stops at the first tab with no page in
        // mListPage, so unused tabs get no listener.
        if (mListPage.size() == 1) {
            return;
        }
        mLayoutMenuTwo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pageIndex=1;
                setTextColor(1);
                mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
            }
        });
        if (mListPage.size()==2) {
            return;
        }
        mLayoutMenuThree.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pageIndex=2;
                setTextColor(2);
                mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
            }
        });
        if (mListPage.size()==3) {
            return;
        }
        mLayoutMenuFour.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pageIndex=3;
                setTextColor(3);
                mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
            }
        });
        if (mListPage.size()==4) {
            return;
        }
        mLayoutMenuFive.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pageIndex=4;
                setTextColor(4);
                mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
            }
        });
        if (mListPage.size()>=5) {
            return;
        }
        mTextViewOrder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mVideoInfo!=null) {
                    order = !order;
                    if (order) {
                        mTextViewOrder.setText("倒序");
                    } else {
                        mTextViewOrder.setText("正序");
                    }
                    // 刷新数据
                    mSerialGridview.setAdapter(new MySerialAdapter(serialList.subList(pageIndex*pageSize, pageIndex*pageSize+((pageIndex+1)==pageNum?(videoSurplus==0?pageSize:videoSurplus):pageSize))));
                }
            }
        });
    }

}
