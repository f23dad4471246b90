package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.dialog.DialogManager;
import cn.emagsoftware.util.LogManager;
import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.bean.CheckSubscribeInfo;
import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.loader.CheckSubscribeLoader;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.loader.MemberUpLoader;
import com.garvezo.openx.loader.getTransIdLoader;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.entity.MemberUpInfo;
import com.garvezo.openx.ui.view.MoreVideoUtil;
import com.garvezo.openx.ui.view.PackageOrderDialog;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.MemberDialogHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.SharedPreferencesUtil;
import com.garvezo.openx.util.SingleOrderDialog;
import com.garvezo.openx.util.StringUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.garvezo.openx.util.Utils;
import com.huawei.playerinterface.DmpPlayer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收看视频Fragment
 */
public class VideoDetailFragment extends BaseFragment implements
        SurfaceHolder.Callback, MoreVideoUtil.OnSelectListener {
    private VideoInfo mVideoInfo;

    private TextView video_title;
    /** SurfaceView控件 */
    private SurfaceView mSurfaceView;
    private RelativeLayout mRlVideo;
    private Dialog mProgressDialog = null;
    private DmpPlayer mPlayer;
    /** 点击暂停时位置 */
    private int mPositionWhenPaused = -1;

    private Button video_start;
    private Button mBtnZoomPortrait;
    private Button mBtnPlayVideo;
    private ImageView mWatermark;
    private VideoSerial mVideoSerial;
    /** 视频播放地址类型 */
    private String urlType;
    private boolean isPlaying = false;
    private boolean isFirst = true;
    private int mPreviewPosition;
    private String tid;
    private String cpId;
    private int lastPlayPosition;
    private String packageId;
    private List<TransInfo> mTransInfoList;
    private ImageView mImgGesture;
    private Button mVideoShareHorizontal;
    private List<MemberPackageInfo> mMemberInfoLs;
    private MemberPackageInfo mUserPackageInfo;
    private LinearLayout view_video_controll_horizontal;
    private LinearLayout view_video_controll_vertical;
    private String mGetTransid;
    private String mGetisSubscribed;
    private String mGetTid;
    private String mCpId;
    private int mScreenWidth;
    private boolean wifiTip=true;
    private boolean mPreview=false;
    private boolean isSessionClicke=false;
    private boolean isFromHistory=false;
    private void dismisProgressDialog() {
        // The reference is set to null after cancelling, so calling this again is a no-op.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }



    /**
     * 显示单点订购页面
     */
    private void ShowOrderDiolag() {
        // The order dialog is always shown in portrait, so a landscape screen is rotated back
        // first.
        if (mIsHorizontal) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Only urlType "2" opens the single order dialog. Any other type just applies the portrait
        // rotation above.
        if ("2".equals(urlType)) {
            if (mPlayer.isPlaying()) {
                pause();
            }
            // The position is saved before the dialog opens, after playback has been paused.
            mPreviewPosition=mPlayer.getCurrentPosition();
        	Utils.log("MiguYuLe-VideoDetailFragment","mPreviewPosition1"+mPreviewPosition);
            SingleOrderDialog mSingleOrderDialog = new SingleOrderDialog(getActivity(),
                    mTransInfoList, tid, cpId);

            mSingleOrderDialog.create(getActivity(), 2, "30",
                    mVideoSerial.getSerialId(), "",
                    mVideoSerial.getSerialPrice(), mVideoSerial.getSerialName(), "", "", "",
                    new SingleOrderDialog.SingleBookCallback() {

                        @Override
                        public void onSingleBookResult(String[] result) {
                            String url = result[0];
                            mVideoSerial.setSerialUrl(url);
                        	Utils.log("MiguYuLe-VideoDetailFragment","ShowOrderDiolag"+url+"---");
                            // After a successful order, urlType becomes "1", so this dialog is not
                            // offered again for the same serial.
                            urlType = "1";
                            mBtnPlayVideo.setClickable(true);
                            isFirst = true;
                            mPreview=true;
                            // Clearing the paused position and stopping the player makes playVideo
                            // load the new URL instead of resuming the old stream.
                            mPositionWhenPaused = -1;
                            mPlayer.stop();
                            playVideo();
                        }
                    });

        }

    }

    private void getLoadTransId() {

        // All three loaders in this fragment share the id Integer.MAX_VALUE, so restarting any one
        // of them replaces whichever request is still pending, and only the callbacks of the
        // latest call ever receive a result.
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null,
                new BaseLoaderCallbacks<Map<String, String>>() {

                    @Override
                    public Loader<LoaderResult<Map<String, String>>> onCreateLoader(
                            int id, Bundle args) {

                        return new getTransIdLoader(getActivity(), packageId);
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<Map<String, String>>> loader,
                            Map<String, String> transIdInfo, boolean fromCache) {
                        // A null result is routed to onLoadFailure with a null exception, which
                        // that handler ignores, so nothing is shown to the user.
                        if (transIdInfo == null) {
                            onLoadFailure(loader, null, fromCache);
                        } else {
                            mGetisSubscribed = transIdInfo.get("isSubscribe");
                            // When the package is already subscribed, the transaction id is set to
                            // empty, so the check below shows the server error toast and no order
                            // dialog is opened.
                            if(mGetisSubscribed.equals("true")){
                          	   mGetTransid ="";
                            }else{
                              mGetTransid = transIdInfo.get("transId");
                            }
                            mGetTid = transIdInfo.get("tid");
                            mCpId = transIdInfo.get("cpId");
                            // The order dialog needs both a transaction id and a tid; if either is
                            // missing, the user sees only the toast.
                            if (TextUtils.isEmpty(mGetTransid) || TextUtils.isEmpty(mGetTid)) {
                                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                            } else {
                                mMemberInfoLs = new ArrayList<MemberPackageInfo>();
                                MemberPackageInfo memberPackageInfo = new MemberPackageInfo();
                                memberPackageInfo.setPackageId(packageId);
                                memberPackageInfo.setTid(mGetTid);
                                memberPackageInfo.setTransId(mGetTransid);
                                memberPackageInfo.setPackagePrice(mVideoInfo.getPackagePrice());
                                memberPackageInfo.setPackageName(
                                        mVideoInfo.getPackageName());
                                memberPackageInfo.setCpId(mCpId);
                                
                                mMemberInfoLs.add(memberPackageInfo);
                                if (mMemberInfoLs != null) {
                                    ShowPackageOrderDiolag(mMemberInfoLs);
                                }
                            }

                        }

                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<Map<String, String>>> loader,
                            Exception exception, boolean fromCache) {
                        if (exception != null
                                && exception instanceof DataloaderException) {
                            DataloaderException dlExc = (DataloaderException) exception;
                        }
                    }

                });

    }

    /**
     * 加载会员升级套餐信息
     */
    private void loadPackageInfo(final String level, final String status) {
        // The package id is written to a shared static field before the loader starts, so anything
        // reading that field sees the id of this request.
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null,
                new BaseLoaderCallbacks<MemberUpInfo>() {

                    @Override
                    public Loader<LoaderResult<MemberUpInfo>> onCreateLoader(
                            int id, Bundle args) {

                        return new MemberUpLoader(getActivity(), level, status,
                                "2");
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<MemberUpInfo>> loader,
                            MemberUpInfo detailInfo, boolean fromCache) {
                        if (detailInfo == null) {
                            onLoadFailure(loader, null, fromCache);
                        } else {
                            mMemberInfoLs = new ArrayList<MemberPackageInfo>();
                            mMemberInfoLs = detailInfo.getMemberList();
                            if (mMemberInfoLs != null) {
                                ShowPackageOrderDiolag(mMemberInfoLs);
                            }

                        }

                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<MemberUpInfo>> loader,
                            Exception exception, boolean fromCache) {
                        if (exception != null
                                && exception instanceof DataloaderException) {
                            DataloaderException dataloaderException = (DataloaderException) exception;

                            // The upgrade dialog opens only for a non-empty result code. Other
                            // failures are silent.
                            if(!TextUtils.isEmpty(dataloaderException.getResultCode())){

                                showMemberException(dataloaderException.getResultCode());
                            }
                        }
                    }

                });

    }

    private void loadCheckSubscribe() {
        ExtraPackageInfo.packageId = packageId;
        getLoaderManager().restartLoader(Integer.MAX_VALUE, null,
                new BaseLoaderCallbacks<CheckSubscribeInfo>() {

                    @Override
                    public Loader<LoaderResult<CheckSubscribeInfo>> onCreateLoader(
                            int id, Bundle args) {

                        return new CheckSubscribeLoader(getActivity());
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<CheckSubscribeInfo>> loader,
                            CheckSubscribeInfo detailInfo, boolean fromCache) {
                        if (detailInfo == null) {
                            onLoadFailure(loader, null, fromCache);
                        } else {
                            mMemberInfoLs = detailInfo.getMemberPackageInfoList();
                            ShowPackageOrderDiolag(mMemberInfoLs);

                        }

                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<CheckSubscribeInfo>> loader,
                            Exception exception, boolean fromCache) {
                        if (exception != null
                                && exception instanceof DataloaderException) {
                            // Any DataloaderException shows the undefined state toast. Other
                            // exceptions show nothing.
                            Toast.makeText(getActivity(),ResourcesUtil.getString("package_state_undefind"), Toast.LENGTH_LONG).show();
                        }
                    }

                });

    }


    private void ShowPackageOrderDiolag(List<MemberPackageInfo> memberPackageInfoList) {
        // If the user is not logged in, only the login prompt appears and the package list is
        // dropped, so the order must be triggered again after login.
        if(!LoginRegisterUtil.hasLogin()){
            LoginRegisterUtil.checkLogin(getActivity());
        }else{
            PackageOrderDialog mPackageOrderDialog = new PackageOrderDialog(getActivity(),"3");
            mPackageOrderDialog.create(memberPackageInfoList);
        }

    }

    private void showMemberException(String resultCode){
        MemberDialogHelper memberDialogHelper = new MemberDialogHelper(getActivity());
        memberDialogHelper.showUpGradeDialog(getActivity(),resultCode,mUserPackageInfo);
    }

    /**
     * 判断当前Fragment是竖屏还是横屏
     */
    private boolean mIsHorizontal;

    private SeekBar.OnSeekBarChangeListener getSeekbarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // A drag applies a seek only while the player is playing. If playback is paused,
                // the new thumb position is not sent to the player.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.seekTo(progress, -1);
                    StringUtil
                            .formatLongToTimeStr(Long.parseLong(String
                                    .valueOf(progress)));
                    StringUtil
                            .formatLongToTimeStr(Long.parseLong(String
                                    .valueOf(mPlayer.getDuration())));
                }
                closeControlBar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The control bar closes as soon as a drag starts and again when it ends.
                closeControlBar();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        };
    }


    private void setListener() {
        video_start.setOnClickListener(mPlayButtonListener);
        mBtnPlayVideo.setOnClickListener(mPlayButtonListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // The control bar is hidden before the layouts are swapped, so neither orientation starts
        // with it showing.
        closeControlBar();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showGesture();
            mIsHorizontal = true;
            video_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mVideoShareHorizontal.setVisibility(View.VISIBLE);
            view_video_controll_vertical.setVisibility(View.GONE);
            view_video_controll_horizontal.setVisibility(View.VISIBLE);
            // Full screen is set only in landscape and cleared again in the portrait branch, so
            // the two branches must stay paired.
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LogManager.logE(VideoDetailFragment.class, "ORIENTATION_LANDSCAPE");
            mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mSurfaceView.setLayoutParams(lp);
            
            RelativeLayout.LayoutParams mWatermarkParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_width_land")),getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_height_land")));
            // -1 is RelativeLayout.TRUE, so the watermark is pinned to the top right corner; the
            // portrait branch repeats this with its own dimensions.
            mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
            mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
            mWatermarkParams.setMargins(0, getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_top_margin_land")), getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_right_margin_land")), 0);
            mWatermark.setLayoutParams(mWatermarkParams);

            mBtnZoomPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_narrow_selector"));
            // The zoom button's listener is replaced on every rotation so that it always requests
            // the opposite orientation.
            mBtnZoomPortrait.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
            mSurfaceView.setOnTouchListener(landTouchListener);

        } else {
            showGesture();
            mIsHorizontal = false;
            video_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            view_video_controll_vertical.setVisibility(View.VISIBLE);
            view_video_controll_horizontal.setVisibility(View.GONE);
            // Portrait uses the same touch listener as landscape.
            mSurfaceView.setOnTouchListener(landTouchListener);
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mRlVideo.setLayoutParams(new RelativeLayout.LayoutParams(
                    mScreenWidth, mScreenWidth * 9 / 16));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth * 9 / 16);
            mSurfaceView.setLayoutParams(lp);
            RelativeLayout.LayoutParams mWatermarkParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_width_portrait")),getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_height_portrait")));
            mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
            mWatermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
            mWatermarkParams.setMargins(0, getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_top_margin_portrait")), getResources().getDimensionPixelSize(ResourcesUtil.getDimen("watermark_right_margin_portrait")), 0);
            mWatermark.setLayoutParams(mWatermarkParams);
            mBtnZoomPortrait.setBackgroundResource(ResourcesUtil.getDrawableId("video_detail_zoom_selector"));
            mBtnZoomPortrait.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            });


        }

    }

    private void showGesture() {
        if (mImgGesture != null) {
            // The gesture hint stays visible until the saved preference reports it as shown.
            if (!SharedPreferencesUtil.getVideoGesture(getActivity())) {
                mImgGesture.setVisibility(View.VISIBLE);
            } else {
                mImgGesture.setVisibility(View.GONE);
            }
        }
    }



    private void playVideo() {
        EmagApplication application = (EmagApplication) getActivity()
                .getApplication();
        application.getOpenSettings().needWarningForTraffic();
        String func = DataStore.getInternalData(getActivity(), DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
        // The mobile data prompt appears only when the switch value is "1", the prompt has not
        // been accepted yet, and the active network is not Wi-Fi.
        if ("1".equals(func) && wifiTip) {
            TelephonyMgr mTelephonyMgr = new TelephonyMgr();
            NetworkInfo mNetworkInfo = mTelephonyMgr
                    .getActiveNetworkInfo(getActivity());
            if (mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                DialogManager.showAlertDialog(getActivity(),
                        ResourcesUtil.getString("generic_dialog_title_tips"),
                        ResourcesUtil.getString("network_type_download_tip"),
                        new int[]{ResourcesUtil.getString("network_type_download_tip_yes"),
                                ResourcesUtil.getString("network_type_download_tip_no")},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // After the user accepts once, wifiTip stays false, so
                                        // this fragment never asks again.
                                        wifiTip = false;
                                        if (mPlayer != null) {
                                            initVideo(mVideoSerial);
                                            // Resume order: a nonzero history position wins, then
                                            // the position saved on pause, then the player's
                                            // current position. The same order is repeated in the
                                            // two branches below.
                                            if (isFromHistory && lastPlayPosition != 0) {
                                                play(lastPlayPosition);
                                            } else {
                                                if (mPositionWhenPaused != -1) {
                                                    play(mPositionWhenPaused);
                                                    // The paused position is reset to -1 once it has
                                                    // been used, so a later start does not jump back to
                                                    // it.
                                                    mPositionWhenPaused = -1;
                                                } else {
                                                    play(mPlayer.getCurrentPosition());
                                                }
                                            }
                                        }
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining only closes the dialog, and playback does not
                                        // start.
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }, false, false);
            } else {
                if (mPlayer != null) {
                    initVideo(mVideoSerial);
                    if (isFromHistory && lastPlayPosition != 0) {
                        play(lastPlayPosition);
                    } else {
                        if (mPositionWhenPaused != -1) {
                            play(mPositionWhenPaused);
                            mPositionWhenPaused = -1;
                        } else {
                            play(mPlayer.getCurrentPosition());
                        }
                    }
                }
            }

        } else {
            if (mPlayer != null) {
                initVideo(mVideoSerial);
                if (isFromHistory && lastPlayPosition != 0) {
                    play(lastPlayPosition);
                } else {
                    if (mPositionWhenPaused != -1) {
                        play(mPositionWhenPaused);
                        mPositionWhenPaused = -1;
                    } else {
                        play(mPlayer.getCurrentPosition());
                    }
                }
            }
        }
    }

    private boolean checkVideoUrl(VideoSerial videoSerial) {
        // Returns false when the URL is empty. In that case a new URL load has been started with a
        // progress dialog, and the caller must not play yet.
        boolean flag = true;
        if (TextUtils.isEmpty(videoSerial.getSerialUrl())) {
            // Resetting these fields makes the freshly loaded URL start as a first play, not
            // resume an old position.
            mPositionWhenPaused = -1;
            isFirst = true;
            isSessionClicke=true;
            // 需要重新获取播放地址
            showProgressDialog();
            loadUrl(videoSerial);
            flag = false;
        }
        return flag;
    }

    private boolean checkVideoUrlItem(VideoSerial videoSerial) {
        // The logic is the reverse of checkVideoUrl. Any serial that has an id is always reloaded
        // and returns false. A null serial, or one with an empty id, returns true.
        boolean flag = true;
        if (videoSerial != null && !TextUtils.isEmpty(videoSerial.getSerialId())) {
            mPositionWhenPaused = -1;
            isFirst = true;
            isSessionClicke=true;
            // 需要重新获取播放地址
            showProgressDialog();
            loadUrl(videoSerial);
            flag = false;
        }
        return flag;
    }


}
