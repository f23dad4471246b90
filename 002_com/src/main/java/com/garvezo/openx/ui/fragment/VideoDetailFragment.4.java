package com.garvezo.openx.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.loader.VideoDetailLoader;
import com.garvezo.openx.manager.MusicWindowManager;
import com.garvezo.openx.manager.VideoRecommendViewControl;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.view.MoreVideoUtil;
import com.garvezo.openx.ui.view.MusicWindowDialog;
import com.garvezo.openx.ui.view.MyViewPager;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OrderHelper;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.TelephonyMgr;
import com.garvezo.openx.util.Utils;
import com.huawei.playerinterface.DmpPlayer;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one video: loads its info, member package state and episode list, builds the
 * detail views, and can resume playback of an episode restored from history.
 */
public class VideoDetailFragment extends BaseFragment implements SurfaceHolder.Callback, MoreVideoUtil.OnSelectListener {

    /** 此视频介绍信息*/
    private VideoInfo mVideoInfo;
    /** 此视频的播放列表*/
    private List<VideoSerial> serialList = new ArrayList<VideoSerial>();

    private View wholeView;
    private RelativeLayout wrapper;
    private TextView video_title;

    private String mMemberLevel;
    private String mMemberStatus;
    private String mMemberPkgId;
    private String mMemberPkgName;
    private MemberPackageInfo mUserPackageInfo;
    private LinearLayout mMemberLayout;

    private DmpPlayer mPlayer;
    /**
     * -1 means no position has been saved; it is set only when playback is paused from
     * playHistoryVideo.
     */
    private int mPositionWhenPaused = -1;

    private int pageIndex = 0;

    private String contentId = "300001";

    private String mVideoType;
    /**
     * One flag per entry of serialList, at the same index; loadData sets every flag to false.
     */
    private List<Boolean> isChecked = new ArrayList<Boolean>();
    private VideoSerial mVideoSerial;
    private String packageId;

    private ImageView mCollection_iv;
    private String isSubscribed, cpId;
    private String isSave;

    private VideoRecommendViewControl mVideoRecommendViewControl;

    private boolean isFromHistory = false;
    private String lastSerialId = "";
    private String lastSerialName = "";
    private String lastSerialOrder = "";
    private String lastSerialPrice = "";
    private String lastSerialScore = "";

    private String jumpAspirecnUrl;

    private DataFieldUtil.Item pushItem;


    /**
     * Builds one recommendation page per non-empty list (video, game, music, read), each with its
     * own indicator dot. Nothing is built when the whole recommendation is empty.
     */
    private void initRecommend(VideoInfo videoinfo){

        if (!videoinfo.isRecommendEmpty()) {
            final LinearLayout mRecommendViewGroup = (LinearLayout) wholeView
                    .findViewById(ResourcesUtil
                            .getId("layout_video_related_recommendation"));
            MyViewPager mFlipLayout = (MyViewPager) wholeView
                    .findViewById(ResourcesUtil
                            .getId("viewpager_detail_recommend"));
            RadioGroup mRadioGroup = (RadioGroup) wholeView
                    .findViewById(ResourcesUtil
                            .getId("video_recommendation_spot"));
            RadioGroup.LayoutParams tvParam = null;

            final List<View> viewContainter = new ArrayList<View>();

            if (videoinfo.getVideoList().size() > 0) {
                RadioButton mRadioButton = new RadioButton(getActivity());
                mRadioButton.setButtonDrawable(android.R.color.transparent);
                mRadioButton.setBackgroundResource(ResourcesUtil
                        .getDrawableId("video_radio_button_selector"));
                tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(
                        getActivity(), 8), UIUtil.dip2px(getActivity(), 8));
                // Only the video-list dot gets 4dp side margins; the other dots use the 8dp size
                // with no margins.
                tvParam.setMargins(UIUtil.dip2px(getActivity(), 4), 0,
                        UIUtil.dip2px(getActivity(), 4), 0);
                mRadioGroup.addView(mRadioButton, tvParam);
                viewContainter.add(mVideoRecommendViewControl
                        .getVideoRecommendView(videoinfo.getVideoList()));
            }

            if (videoinfo.getGameList().size() > 0) {
                RadioButton mRadioButton = new RadioButton(getActivity());
                mRadioButton.setButtonDrawable(android.R.color.transparent);
                mRadioButton.setBackgroundResource(ResourcesUtil
                        .getDrawableId("video_radio_button_selector"));
                tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(
                        getActivity(), 8), UIUtil.dip2px(getActivity(), 8));
                mRadioGroup.addView(mRadioButton, tvParam);
                View view2 = this.wholeView.findViewById(ResourcesUtil
                        .getId("layout_video_summary"));
                viewContainter.add(view2);
            }

            if (videoinfo.getMusicList().size() > 0) {
                RadioButton mRadioButton = new RadioButton(getActivity());
                mRadioButton.setButtonDrawable(android.R.color.transparent);
                mRadioButton.setBackgroundResource(ResourcesUtil
                        .getDrawableId("video_radio_button_selector"));
                tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(
                        getActivity(), 8), UIUtil.dip2px(getActivity(), 8));
                mRadioGroup.addView(mRadioButton, tvParam);
                View view2 = this.wholeView.findViewById(ResourcesUtil
                        .getId("layout_video_summary"));
                viewContainter.add(view2);
            }

            if (videoinfo.getReadList().size() > 0) {
                RadioButton mRadioButton = new RadioButton(getActivity());
                mRadioButton.setButtonDrawable(android.R.color.transparent);
                mRadioButton.setBackgroundResource(ResourcesUtil
                        .getDrawableId("video_radio_button_selector"));
                tvParam = new RadioGroup.LayoutParams(UIUtil.dip2px(
                        getActivity(), 8), UIUtil.dip2px(getActivity(), 8));
                mRadioGroup.addView(mRadioButton, tvParam);
                View view2 = this.wholeView.findViewById(ResourcesUtil
                        .getId("layout_video_summary"));
                viewContainter.add(view2);
            }

            mFlipLayout.setAdapter(new PagerAdapter() {

                @Override
                public int getCount() {
                    return viewContainter.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    ((ViewPager) container).removeView(viewContainter.get(position));
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ((ViewPager) container).addView(viewContainter.get(position));
                    return viewContainter.get(position);
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    // Identity comparison works because instantiateItem returns the page view
                    // itself as its key.
                    return arg0 == arg1;
                }

                @Override
                public int getItemPosition(Object object) {

                    return super.getItemPosition(object);

                }
            });

            final RadioGroup group = mRadioGroup;
            final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Dot i matches page i because both are added in the same order in the blocks
                    // above.
                    if (group.getChildCount() > 0) {
                        RadioButton radioButton = (RadioButton) group
                                .getChildAt(i);
                        radioButton.setChecked(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            };

            mFlipLayout.setOnPageChangeListener(listener);
            if (viewContainter.size() > 0) {
                // Attaching a listener does not report the page already showing, so the first dot
                // is checked by hand.
                listener.onPageSelected(0);
            }
        }
    }

    //从视频接口获取
    private void loadData(int t) {
        // This field is static and shared, so it is set again from this fragment's own package id
        // before every load.
        ExtraPackageInfo.packageId = this.packageId;
        Utils.log("MiguYuLe-VideoDetailFragment", "ExtraPackageInfo" + this.packageId +"--"+ExtraPackageInfo.packageId);
        LoaderManager manager = getLoaderManager();
        // initLoader reuses an existing loader with the same id and then skips onCreateLoader; use
        // restartLoader to force a fresh fetch.
        manager.initLoader(t, null,  new BaseLoaderCallbacks<VideoInfo>() {

            @Override
            public Loader<LoaderResult<VideoInfo>> onCreateLoader(int arg0, Bundle arg1) {
                // Set again here because the loader may be created after other code has changed
                // the shared field.
                ExtraPackageInfo.packageId = packageId;
                return new VideoDetailLoader(getActivity(), pageIndex, contentId);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<VideoInfo>> loader, Exception e, boolean arg2) {
                dismisProgressDialog();
                //加载器要求跳转时，打开返回的网页
                if(e != null && e instanceof VideoDetailLoader.Jump2MiguQuLoadException){
                    VideoDetailLoader.Jump2MiguQuLoadException urlLoadException = (VideoDetailLoader.Jump2MiguQuLoadException)e;
                    if(urlLoadException.jumpToMiguQu()){
                        jumpAspirecnUrl = urlLoadException.getJumpAspirecnUrl();

                        Action action = new Action();
                        pushItem = new DataFieldUtil.Item();

                        pushItem.put("url",jumpAspirecnUrl);
                        pushItem.put("localAction", "{showtitle:1}");

                        action.setType("custom_web_content");
                        action.setData(pushItem);

                        // The web page is started before finish() so it opens as this activity
                        // closes.
                        FragmentFactory.startFragment(getActivity(),action,"");
                    }
                }
                // Any failure of the first load closes the whole screen, whether or not a jump
                // page was opened.
                getActivity().finish();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<VideoInfo>> loader, VideoInfo video,
                                         boolean arg2) {
                // A null result is handled as a failure, which finishes the activity.
                if (video == null) {
                    onLoadFailure(loader,null,arg2);
                    return;
                }
                mVideoInfo = video;

                mVideoType = video.getVideoType();
                serialList = video.getSerialList();

                mMemberLevel = video.getLevel();
                mMemberStatus = video.getStatus();
                mMemberPkgId = video.getUserPkgId();
                mMemberPkgName = video.getUserPkgName();

                mUserPackageInfo = new MemberPackageInfo();
                mUserPackageInfo.setPackageLevel(mMemberLevel);
                mUserPackageInfo.setPackageStatus(mMemberStatus);
                mUserPackageInfo.setPackageId(mMemberPkgId);
                mUserPackageInfo.setPackageName(mMemberPkgName);

                isSubscribed = video.getIsSubscribe();
                cpId = video.getCpId();

                isSave = video.getIsSave();

                // A member package overrides the shared package id unless its status is "2"; in
                // that case the fragment's own packageId stays in effect.
                if((mMemberPkgId != null) && !TextUtils.isEmpty(mMemberPkgId)){
                    if (!("2").equals(mMemberStatus)) {
                        ExtraPackageInfo.packageId = mMemberPkgId;
                    }
                }

                // Logged in: the member bar shows only when a package is known and the user is not
                // yet subscribed. Logged out: it shows whenever a package is known.
                if (LoginRegisterUtil.hasLogin()) {
                    if (TextUtils.isEmpty(packageId)) {
                        mMemberLayout.setVisibility(View.GONE);
                    }else if (("true").equals(isSubscribed)) {
                        mMemberLayout.setVisibility(View.GONE);
                    }else{
                        mMemberLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    if (TextUtils.isEmpty(packageId)) {
                        mMemberLayout.setVisibility(View.GONE);
                    }
                    else {
                        mMemberLayout.setVisibility(View.VISIBLE);
                    }
                }

                Utils.log("MiguYuLe-VideoDetailFragment", "onRefresh"+ mVideoInfo.getSerialList().size() + "------" + mMemberLevel+"---"+mMemberStatus);

                // 将播放列表中所有的分集初始化为非选中状态
                for (int i = 0; i < serialList.size(); i++) {
                    // add(i, ...) on an index equal to the current size appends, so this loop only
                    // adds entries.
                    isChecked.add(i, false);
                }
                // Defaults to the first episode. It stays as it was when the list is empty.
                if(video.getSerialList().size() > 0){
                    mVideoSerial = video.getSerialList().get(0);
                }


                // "1" and "2" pick the collected and not-collected icons; any other value leaves
                // the icon unchanged.
                if(("1").equals(isSave)){
                    mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_iscollected"));
                }else if(("2").equals(isSave)){
                    mCollection_iv.setImageResource(ResourcesUtil.getDrawableId("collection_nocollected"));
                }

                // Views are filled before wholeView is put into the wrapper. removeAllViews makes
                // it the wrapper's only child.
                initVideoContent();
                wholeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                wrapper.removeAllViews();
                wrapper.addView(wholeView);
                wrapper.setGravity(Gravity.LEFT | Gravity.TOP);
                dismisProgressDialog();

                ((GenericActivity)getActivity()).setTitleBarText(mVideoInfo.getTitle());

                // The restored values are written into the first episode object itself, so the
                // entry at index 0 of serialList changes too.
                if (isFromHistory){
                    if(lastSerialId != null && !TextUtils.isEmpty(lastSerialId)) {
                        mVideoSerial.setSerialId(lastSerialId);
                        mVideoSerial.setSerialScore(lastSerialScore);
                        mVideoSerial.setSerialPrice(lastSerialPrice);
                        mVideoSerial.setSerialName(lastSerialName);
                        mVideoSerial.setSerialOrder(lastSerialOrder);
                        // Cleared so the first episode's URL is not kept under the restored
                        // episode's id.
                        mVideoSerial.setSerialUrl("");
                    }

                    playHistoryVideo();
                }
            }
        }) ;

    }

    /**
     * Works as a play/pause toggle. With no network it only shows a message, and with no player it
     * does nothing.
     */
    private void playHistoryVideo(){
        if (!TelephonyMgr.isNetworkConnected(getActivity())) {
            UIUtil.showMessage(getActivity(),
                    "世上最遥远的距离就是没有网!");
        }else if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                // The position is saved before pausing so playback can later continue from it.
                mPositionWhenPaused = mPlayer.getCurrentPosition();
                pause();
            } else {
                // Playback stops here when authentication fails; no further message is shown from
                // this method.
                if (!OrderHelper.checkAuthentication(getActivity())){
                    return;
                }
                if (mVideoSerial == null) {

                    UIUtil.showMessage(getActivity(), "下载链接获取失败");

                } else {
                    // Playback starts only when checkVideoUrl reports the episode URL as usable.
                    boolean urlAvailable = checkVideoUrl(mVideoSerial);
                    if (urlAvailable) {
                        playVideo();
                    }

                }

            }

        }
    }

    //重新加载之后的视频播放列表内容
    private void loadOtherData(int t){
        // The progress dialog is shown here; both the success and the failure callback dismiss it.
        showProgressDialog();
        ExtraPackageInfo.packageId = this.packageId;
        LoaderManager manager = getLoaderManager();
        // restartLoader drops any loader with this id and always creates a new one, so a changed
        // pageIndex or contentId takes effect.
        manager.restartLoader(t, null, new BaseLoaderCallbacks<VideoInfo>() {


            @Override
            public Loader<LoaderResult<VideoInfo>> onCreateLoader(int arg0, Bundle arg1) {
                return new VideoDetailLoader(getActivity(), pageIndex, contentId);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<VideoInfo>> loader, Exception arg1, boolean arg2) {
                // Unlike the first load, a failed reload keeps the screen open.
                dismisProgressDialog();
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<VideoInfo>> loader, VideoInfo video,
                                         boolean arg2) {
                if (video == null) {
                    onLoadFailure(loader,null,arg2);
                    return;
                }
                mVideoInfo = video;

                mVideoType = video.getVideoType();
                serialList = video.getSerialList();

                // A reload refreshes only the episode list view. Member state, collection icon and
                // isChecked are left as they were.
                if(video.getSerialList().size() > 0){
                    initSerialView();
                }

                dismisProgressDialog();

            }
        });
    }

    @Override
    public void onResume() {
        // Re-asserted on every resume because another screen may have overwritten the shared
        // static field in the meantime.
        ExtraPackageInfo.packageId = this.packageId;
        Utils.log("MiguYuLe-VideoDetailFragment", "baseactivityvideoonResume");

        // Floating music windows and dialogs are closed before this screen returns to the
        // foreground.
        MusicWindowManager.closeWindowManager();
        MusicWindowDialog.closeDialog();
        super.onResume();
    }

    //初始化视频详情内容
    private void initVideoContent() {
        // String concatenation keeps setText from getting null; a null title is shown as the text
        // "null".
        video_title.setText(""+mVideoInfo.getTitle());
        initDescView();
        initSerialView();

        // The recommendation pages are built after the description and episode views because some
        // of its pages reuse layout_video_summary from wholeView.
        initScreenshot(mVideoInfo);

        initRecommend(mVideoInfo);

        initComeFrom(mVideoInfo);
    }

    private void initComeFrom(VideoInfo mVideoInfo) {
        ImageView video_come_from_logo = (ImageView) wholeView.findViewById(ResourcesUtil.getId("video_come_from_logo"));
        Drawable drawable = ResourcesUtil.getDrawable("video_come_from_logo");
        video_come_from_logo.setBackgroundDrawable(drawable);
    }


}
