package com.garvezo.openx.ui.fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.net.NetManager;
import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.ToastManager;
import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.eventbus.NetworkChangeEvent;
import com.garvezo.openx.loader.CollectionRemoveLoader;
import com.garvezo.openx.manager.HistoryInfoManager;
import com.garvezo.openx.manager.MusicWindowManager;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.view.MoreVideoUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.Utils;
import com.huawei.playerinterface.DmpPlayer;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailFragment extends BaseFragment implements SurfaceHolder.Callback, MoreVideoUtil.OnSelectListener {

    public static int MAX_VOLUME = 15;
    private static int mVolumeSize = -1;
    private RelativeLayout wrapper;

    private VideoInfo mVideoInfo;
    private PopupWindow mPopupWindow;

    private String contentId = "300001";
    private VideoSerial mVideoSerial;
    private String packageId;
    private String mMemberPkgId;
    private String contentSetId;
    // 播放器相关属性
    private AudioManager mAudioManager;
    private SurfaceView mSurfaceView;
    private DmpPlayer mPlayer;
    private LinearLayout mLayoutMenuThree;
    private LinearLayout mLayoutMenuTwo;
    private LinearLayout view_video_controll_horizontal;
    private TextView mTextMenuOne;
    private TextView mTextMenuTwo;
    private TextView mTextMenuThree;
    private TextView mTextMenuFour;
    private TextView mTextMenuFive;
    private View wholeView;
    private MoreVideoUtil mMoreVideoPopupWindow;
    private List<VideoSerial> serialList = new ArrayList<VideoSerial>();
    private boolean order = true;
    private String totalTime = "0";
    private int pageSize = 20;
    private int videoSurplus = 0;

    /**
     * Splits serialList into pages of pageSize and builds labels for the five page tabs. For
     * example, 45 episodes give pageNum 3 and the labels "001-020", "021-040" and "041-045". An
     * empty list gives no labels and leaves the tabs unchanged.
     */
    private void initPageSize() {
        totalNum = serialList.size();
        if (totalNum % pageSize == 0) {
            pageNum = totalNum / pageSize;
        } else {
            videoSurplus = totalNum % pageSize;
            pageNum = totalNum / pageSize + 1;
        }
        mListPage = new ArrayList<String>();
        for (int i = 0; i < pageNum; i++) {
            int pageStart = (pageSize) * i + 1;
            int pageEnd;
            // The last page ends at totalNum, so a short final page is labelled with its real end.
            if (pageNum == i + 1) {
                pageEnd = totalNum;
            } else {
                pageEnd = (i + 1) * pageSize;
            }
            Utils.log("VideoApp-VideoDetailFragment", "---->" + pageStart + "--->" + pageEnd + "--->" + pageNum);

            String pageStartStr = jointStr(pageStart);
            String pageEndStr = jointStr(pageEnd);
            mListPage.add(pageStartStr + "-" + pageEndStr);

        }
        if (mListPage.size() == 1) {
            mTextMenuOne.setText(mListPage.get(0));
            mLayoutMenuTwo.setVisibility(View.INVISIBLE);
            mLayoutMenuThree.setVisibility(View.INVISIBLE);
            mTextMenuFour.setVisibility(View.INVISIBLE);
            mTextMenuFive.setVisibility(View.INVISIBLE);
        } else if (mListPage.size() == 2) {
            mTextMenuOne.setText(mListPage.get(0));
            mTextMenuTwo.setText(mListPage.get(1));
            mLayoutMenuThree.setVisibility(View.INVISIBLE);
            mTextMenuFour.setVisibility(View.INVISIBLE);
            mTextMenuFive.setVisibility(View.INVISIBLE);
        } else if (mListPage.size() == 3) {
            mTextMenuOne.setText(mListPage.get(0));
            mTextMenuTwo.setText(mListPage.get(1));
            mTextMenuThree.setText(mListPage.get(2));
            mTextMenuFour.setVisibility(View.INVISIBLE);
            mTextMenuFive.setVisibility(View.INVISIBLE);
        } else if (mListPage.size() == 4) {
            mTextMenuOne.setText(mListPage.get(0));
            mTextMenuTwo.setText(mListPage.get(1));
            mTextMenuThree.setText(mListPage.get(2));
            mTextMenuFour.setText(mListPage.get(3));
            mTextMenuFive.setVisibility(View.INVISIBLE);
        } else if (mListPage.size() >= 5) {
            mTextMenuOne.setText(mListPage.get(0));
            mTextMenuTwo.setText(mListPage.get(1));
            mTextMenuThree.setText(mListPage.get(2));
            mTextMenuFour.setText(mListPage.get(3));
            mTextMenuFive.setText(mListPage.get(4));
        }

    }

    /**
     * Pads to three digits so labels line up: 7 becomes "007", 42 becomes "042", and 123 stays
     * "123". Values of 1000 or more are not truncated.
     */
    private String jointStr(int page) {
        String pageStr = "";
        if (page < 10) {
            pageStr = "00" + page;
        } else if (page < 100) {
            pageStr = "0" + page;
        } else {
            pageStr = page + "";
        }
        return pageStr;
    }

    /**
     * Resets all five tabs to grey, then highlights the tab at pos. A pos outside 0 to 4 leaves
     * every tab grey.
     */
    private void setTextColor(int pos) {

        mTextMenuOne.setTextColor(Color.parseColor("#A9A9A9"));
        mTextMenuTwo.setTextColor(Color.parseColor("#A9A9A9"));
        mTextMenuThree.setTextColor(Color.parseColor("#A9A9A9"));
        mTextMenuFour.setTextColor(Color.parseColor("#A9A9A9"));
        mTextMenuFive.setTextColor(Color.parseColor("#A9A9A9"));
        if (pos == 0) {
            mTextMenuOne.setTextColor(Color.parseColor("#11a8f7"));
        } else if (pos == 1) {
            mTextMenuTwo.setTextColor(Color.parseColor("#11a8f7"));
        } else if (pos == 2) {
            mTextMenuThree.setTextColor(Color.parseColor("#11a8f7"));
        } else if (pos == 3) {
            mTextMenuFour.setTextColor(Color.parseColor("#11a8f7"));
        } else if (pos == 4) {
            mTextMenuFive.setTextColor(Color.parseColor("#11a8f7"));
        }
    }

    /**
     * Reports the new network type only while a video is playing, and only if the type is
     * non-empty.
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            String networkType = NetManager.getCurNetworkDetailType(getActivity());
            if (!TextUtils.isEmpty(networkType)) {
                ToastManager.showShort(getActivity(), networkType);
            }
        }
    }
    
    @Override
    public void onDestroyView() {
        // History must be written before mPlayer.release(), because insertHistory reads the play
        // position from the live player.
        insertHistory();
        EventBus.getDefault().unregister(this);
        ExtraPackageInfo.packageId = "";
        mPlayer.release();
        MusicWindowManager.showWindowManager();
        super.onDestroyView();
    }

    /**
     * Nothing is saved unless mVideoInfo is set. Null episode, set or package values are stored as
     * "".
     */
    private void insertHistory() {
        HistoryInfo info = new HistoryInfo();
        info.setUserId(LoginRegisterUtil.getMsisdn() == null ? "" : LoginRegisterUtil.getMsisdn());
        info.setContentId(contentId);
        if (mVideoInfo != null) {
            info.setAuthor(mVideoInfo.getVideoAuthor());
            info.setSummary(mVideoInfo.getVideoDesc());
            info.setBookType(mVideoInfo.getVideoContentType());
            info.setImg(mVideoInfo.getBakImage());
            info.setChapterId(mVideoSerial == null ? "" : mVideoSerial.getSerialId());
            info.setSerialName(mVideoSerial == null ? "" : mVideoSerial.getSerialName());
            info.setSerialOrder(mVideoSerial == null ? "" : mVideoSerial.getSerialOrder());
            info.setSerialPrice(mVideoSerial == null ? "" : mVideoSerial.getSerialPrice());
            info.setSerialScore(mVideoSerial == null ? "" : mVideoSerial.getSerialScore());
            info.setContentSetId(contentSetId == null ? "" : contentSetId);
            info.setPackageId(packageId == null ? "" : packageId);
            info.setTitle(mVideoInfo.getTitle());
            info.setType("30");
            info.setTotalTime(totalTime);
            info.setPlayTime(mPlayer == null ? "" : mPlayer.getCurrentPosition()+"");
            info.setSaveTime(System.currentTimeMillis()+"");
            HistoryInfoManager.insertHistory(info);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int form, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player is bound to the surface again each time the surface is created, for example
        // after returning to the screen.
        if (mPlayer != null && mSurfaceView != null) {
            mPlayer.setDisplay(mSurfaceView);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private int mBrightnessSize = -1;

    /**
     * mBrightnessSize is a percentage from 2 to 100; -1 means it has not been read yet.
     */
    private void adjustBrightnessBasedOnYDisplacement(float Y) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        if (-1 == mBrightnessSize) {
            try {
                // System brightness runs from 0 to 255, so 128 becomes 50. In automatic mode
                // (value 1), the window takes this level at once, kept between 0.02 and 1.0.
                mBrightnessSize = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100
                        / 255;
                if (1 == Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)) {
                    lp.screenBrightness = (float) Math.max(0.02, Math.min(mBrightnessSize / 100.0, 1.0));
                    getActivity().getWindow().setAttributes(lp);
                }
            } catch (Settings.SettingNotFoundException e) {
                Utils.log("VideoApp-VideoDetailFragment", "Failed to get Settings.System.SCREEN_BRIGHTNESS");
                // Falls back to half brightness when the setting cannot be read.
                mBrightnessSize = 50;
            }
        }
        int delt = 1;
        Utils.log("VideoApp-VideoDetailFragment", "mBrightnessSize = " + mBrightnessSize + ", displacement = " + Y);
        // A swipe over the full screen height maps to 200 steps. For example, on a 1920px screen a
        // 96px drag becomes 10, so delt is 11. The +1 means every call moves by at least one step.
        Y = Y * 200 / getActivity().getWindowManager().getDefaultDisplay().getHeight();
        delt = (int) Math.abs(Y) + 1;

        int newBrightnessSize = mBrightnessSize;
        // A positive displacement dims the screen, and a negative one brightens it.
        if (Y > 0) {
            newBrightnessSize -= delt;
        } else {
            newBrightnessSize += delt;
        }
        if (newBrightnessSize > 100) {
            newBrightnessSize = 100;
        } else if (newBrightnessSize < 2) {
            newBrightnessSize = 2;
        }

        // The window is only updated when the level changes, but the gesture dialog is shown
        // either way.
        if (newBrightnessSize != mBrightnessSize) {
            mBrightnessSize = newBrightnessSize;
            lp.screenBrightness = mBrightnessSize / 100F;
            getActivity().getWindow().setAttributes(lp);
        }
        showVideoGestureDialog(getActivity(), "4", mBrightnessSize + "");
    }

    /**
     * mVolumeSize is a percentage from 0 to 100 mapped onto MAX_VOLUME steps. It is static, so it
     * is kept across fragment instances.
     */
    private void adjustVolumeBasedOnYDisplacement(float Y) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        int delt = 1;
        // the user has adjusted the volume externally
        int currentVolume;
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Re-reads the percentage when the stream volume no longer matches the stored one, for
        // example after a hardware key press. With MAX_VOLUME 15, a stream volume of 8 becomes
        // round(800/15) = 53.
        if (currentVolume != Math.round((float) mVolumeSize * MAX_VOLUME / 100)) {
            mVolumeSize = Math.round(currentVolume * 100 / (float) MAX_VOLUME);
        }
        Y = Y * 200 / getActivity().getWindowManager().getDefaultDisplay().getHeight();
        delt = (int) Math.abs(Y) + 1;

        int newVolumeSize = mVolumeSize;
        if (Y > 0) {
            newVolumeSize -= delt;
        } else {
            newVolumeSize += delt;
        }
        if (newVolumeSize > 100) {
            newVolumeSize = 100;
        } else if (newVolumeSize < 0) {
            newVolumeSize = 0;
        }
        mVolumeSize = newVolumeSize;

        // Converts back to a stream step, so 53% becomes round(7.95) = 8. The stream is only
        // written when this step differs from the current one.
        int v = Math.round((float) mVolumeSize * MAX_VOLUME / 100);
        if (v != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            Utils.log("VideoApp-VideoDetailFragment", "setStreamVolume " + v + ", volumeSize = " + mVolumeSize);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
        }
        // The dialog shows the integer percentage of the step: step 8 shows 53. Type "0" is used
        // when muted and "1" otherwise.
        if (v * 100 / MAX_VOLUME == 0) {
            showVideoGestureDialog(getActivity(), "0", v * 100 / MAX_VOLUME + "");
        } else if (v * 100 / MAX_VOLUME > 0) {
            showVideoGestureDialog(getActivity(), "1", v * 100 / MAX_VOLUME + "");
        }

    }

    private List<String> mListPage = new ArrayList<String>();

    @Override
    public void onSelect(int pos, Object obj) {
        // The selection highlight is refreshed before the authentication check, so it moves even
        // when playback does not start.
        if (obj != null && obj instanceof VideoSerial) {
            VideoSerial serail = (VideoSerial) obj;
            // 刷新被选中的状态
            refreshSelectedState(serialList, serail);
            // 判断是否鉴权
            if (OrderHelper.checkAuthentication(getActivity())) {
                // 判断是否能播放
                if (mPlayer != null && serail != null && checkVideoUrlItem(serail)) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    }
                    mVideoSerial = serail;// 保存点击的集对象
                    // Cleared before playVideo so that no earlier pause position is attached to
                    // the newly selected episode.
                    mPositionWhenPaused = -1;
                    playVideo();
                    refreshSelectedState(serialList, serail);
                }
            }
        }
    }

    public void showMoreVideoPopupWindow() {
        if (mMoreVideoPopupWindow != null && !mMoreVideoPopupWindow.isShowing()) {
            mMoreVideoPopupWindow.showAtLocation(wholeView, Gravity.BOTTOM, 0, -100000);
            mMoreVideoPopupWindow.update();
        }
    }

    public void hideMoreVideoPopupWindow() {
        if (mMoreVideoPopupWindow != null && mMoreVideoPopupWindow.isShowing()) {
            mMoreVideoPopupWindow.dismiss();
        }
    }

    @Override
    public boolean isNeedHandleKeyEvent() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        switch (keyCode) {
        // While the horizontal controls are visible, Back returns to portrait and is consumed
        // instead of leaving the screen.
        case KeyEvent.KEYCODE_BACK:
            if (view_video_controll_horizontal != null && view_video_controll_horizontal.getVisibility() == View.VISIBLE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isHandle = true;
            } else {
                isHandle = super.onKeyDown(keyCode, event);
            }
            break;

        default:
            isHandle = super.onKeyDown(keyCode, event);
            break;
        }
        return isHandle;
    }

    @Override
    protected void onRefresh(String type, Bundle bundle) {
        // After a login or order change, the content is replaced with a loading view, the player
        // is set up again and page 1 is reloaded.
        if ("loginStateChanged".equals(type) || "orderStateChanged".equals(type)) {
            wrapper.removeAllViews();
            wrapper.setGravity(Gravity.CENTER);
            wrapper.addView(createLoadingView());
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            initPlayer();
            loadData(1);
        }
    }

    @Override
    protected String[] getRefreshTypes() {
        return new String[] { "loginStateChanged", "orderStateChanged" };
    }

    /**
     * A free flag of "-1" always uses packageId. Otherwise, video types "0" and "1" use the member
     * package id, and other types use packageId. A null isFree counts as not "-1".
     */
    private String CheckPackageId(String isFree, String videoType) {
        String pkgIdReal = null;
        if (!"-1".equals(isFree)) {
            if ("1".equals(videoType) || "0".equals(videoType)) {
                pkgIdReal = mMemberPkgId;
            } else {
                pkgIdReal = packageId;
            }
        } else {
            pkgIdReal = packageId;
        }
        return pkgIdReal;
    }

    // 下载VideoSerial适配器
    class VideoDowanloadAdapter extends BaseAdapter {

        private List<VideoSerial> serialList;

        public VideoDowanloadAdapter(List<VideoSerial> chapterList) {
            this.serialList = chapterList;
        }

        @Override
        public int getCount() {
            return serialList.size();
        }

        @Override
        public Object getItem(int position) {
            return serialList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        ResourcesUtil.getLayout("layout_grid_item_video_download"), null);
                viewHolder = new ViewHolder();
                viewHolder.item = convertView.findViewById(ResourcesUtil.getId("item"));
                viewHolder.tvSerial = (TextView) convertView.findViewById(ResourcesUtil.getId("tv_serial"));
                viewHolder.freeImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("iv_video_free"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            VideoSerial serial = null;
            // When order is false, the list is shown in reverse: position 0 shows the last
            // episode.
            if (order) {
                serial = serialList.get(position);
            } else {
                serial = serialList.get(serialList.size() - position - 1);
            }
            // isChecked is indexed by display position, not list index, and needs at least
            // getCount() entries.
            if (isChecked.get(position)) {
                viewHolder.freeImg.setVisibility(View.VISIBLE);
                viewHolder.item.setBackgroundColor(Color.parseColor("#ECF3F9"));
                viewHolder.tvSerial.setTextColor(Color.parseColor("#11a8f7"));

            } else {
                viewHolder.freeImg.setVisibility(View.GONE);
                viewHolder.item.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.tvSerial.setTextColor(Color.parseColor("#000000"));

            }
            // Listeners are bound again on every call because recycled views may carry another
            // episode's handlers.
            PopDownloadListener();
            handlePlayClickEvent(viewHolder, serial, "1", position);
            return convertView;
        }
    }

    // 播放 VideoSerial适配器
    class MySerialAdapter extends BaseAdapter {

        private List<VideoSerial> serialList;

        public MySerialAdapter(List<VideoSerial> chapterList) {
            this.serialList = chapterList;
        }

        @Override
        public int getCount() {
            // Shows at most one page: 45 episodes give 20 cells. In reverse order these are the
            // last 20 episodes.
            return pageSize < serialList.size() ? pageSize : serialList.size();
        }

        @Override
        public Object getItem(int position) {
            return serialList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("layout_grid_item_video_serial"),
                        null);
                viewHolder = new ViewHolder();
                viewHolder.item = convertView.findViewById(ResourcesUtil.getId("item"));
                viewHolder.tvSerial = (TextView) convertView.findViewById(ResourcesUtil.getId("tv_serial"));
                viewHolder.freeImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("iv_video_free"));
                viewHolder.predictionImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("iv_video_prediction"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            VideoSerial serial = null;
            if (order) {
                serial = serialList.get(position);
            } else {
                serial = serialList.get(serialList.size() - position - 1);
            }
            // Free type "0" shows the free badge. The prediction image is hidden in both cases.
            if ("0".equals(serial.getFreeType())) {
                viewHolder.freeImg.setVisibility(View.VISIBLE);
                viewHolder.predictionImg.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.freeImg.setVisibility(View.INVISIBLE);
                viewHolder.predictionImg.setVisibility(View.INVISIBLE);
            }
            handlePlayClickEvent(viewHolder, serial, "2", position);
            return convertView;
        }
    }

    /**
     * The ViewHolder
     */
    class ViewHolder {
        public View item;
        public TextView tvSerial;
        public ImageView predictionImg;
        public ImageView freeImg;
    }

    private int mPositionWhenPaused = -1;

    private ImageView mCollection_iv;
    private String isSave;

    private int totalNum;
    private int pageNum = 0;
    private List<Boolean> isChecked = new ArrayList<Boolean>();

    private void changeCollectionState(final String type, final String ServiceType) {
        // Restarting with a fixed id replaces any collection request still pending under that id.
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null, new BaseLoaderCallbacks<String>() {
            @Override
            public Loader<LoaderResult<String>> onCreateLoader(int id, Bundle args) {
                return new CollectionRemoveLoader(getActivity(), type, ServiceType, contentId, packageId, "1", contentSetId);

            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception e, boolean isCached) {
                dismisProgressDialog();
                Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_failure"), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String data, boolean isCached) {
                // A null result is handled as a failure.
                if (data == null) {
                    onLoadFailure(loader, null, isCached);
                } else {
                    // isSave "1" means collected and "2" means not collected; a successful call
                    // flips it. Any other value leaves the icon and state unchanged.
                    if ("1".equals(isSave)) {
                        mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected"));
                        Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_delete_success"), Toast.LENGTH_SHORT).show();
                        isSave = "2";
                    } else if ("2".equals(isSave)) {
                        mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected"));
                        Toast.makeText(getActivity(), ResourcesUtil.getRString("collection_success"), Toast.LENGTH_SHORT).show();
                        isSave = "1";
                    }
                }
            }
        });
    }
}
