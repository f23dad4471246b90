/*
 * Fetches the detail of one content item over HTTP, sending the page number and a fixed page size,
 * and parses the XML reply into a ComicInfo. The ComicInfo holds the item's fields, its episode
 * list, screenshots, recommended items grouped by type, and user and subscription flags.
 * loadInBackgroundImpl delegates to getComicInfo, which returns null when the reply is empty or
 * cannot be parsed. getComicInfo stores the raw reply in the xml field before checking the result
 * code, so that a Jump2MiguQuLoadException thrown for a code other than "20000" can later re-parse
 * that same reply in jumpToMiguQu.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.ComicInfo;
import com.garvezo.openx.bean.GameInfo;
import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.bean.ReadDetailInfo;
import com.garvezo.openx.bean.VideoInfo;
import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComicDetailLoader extends BaseTaskLoader<ComicInfo> {

    private Context context;
    /**
     * Sent to the server as a decimal string under pageNumber, alongside pageSize.
     */
    private int pageNumber;
    /**
     * Raw reply of the most recent request. getComicInfo writes it and the inner exception reads
     * it, so the exception must be examined before this loader runs another request.
     */
    private String xml;
    private String contentId;
    /**
     * Sent unchanged as pageSize with every request.
     */
    private String pageSize = "20";

    private static final String TAG = "ComicDetailLoader";

    public ComicDetailLoader(Context context,int pageNumber, String contentId) {
        super(context);
        this.pageNumber = pageNumber;
        this.context = context;
        this.contentId = contentId;
    }

    @Override
    protected ComicInfo loadInBackgroundImpl(boolean arg0) throws Exception {
        return getComicInfo(context);
    }

    @Override
    protected void onReleaseData(ComicInfo data) {

    }

    /**
     * The steps run in a fixed order: request, empty check, parse, result-code check, then field
     * mapping. A number field that is missing or non-numeric makes valueOf or parseLong throw
     * NumberFormatException, which leaves this method and fails the load.
     */
    private ComicInfo getComicInfo(Context context)
            throws DataloaderException, Jump2MiguQuLoadException {
        // request content info
        Map<String, String> paramValues = new HashMap<String, String>();
        String contentType = "40";
        paramValues.put("contentCode", contentId);
        paramValues.put("contentType", contentType);
        paramValues.put("pageSize",pageSize);
        paramValues.put("pageNumber",pageNumber+"");
        // The reply goes into the field rather than a local so the exception thrown below can
        // parse it again.
        xml = NetManager.requestWithRawResult(context,
                "http://203.0.113.10:8081/miguInterface/api/migu/fetchDetail", paramValues);
        Log.d(TAG, "Response XML--->  " + xml);

        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        Element response = DomManager.parseData(xml);

        if (response == null) {
            return null;
        }

        String code = response.get("code");
        // Checked before any field is read. Any other value, including a missing code, throws with
        // that code and returns no partial ComicInfo.
        if (!"20000".equals(code)) {
            throw new Jump2MiguQuLoadException(code);
        }

        ComicInfo info = new ComicInfo();
        Element video = response.find("videoDetail");
        info.setTitle(video.get("videoName"));
        info.setId(video.get("videoId"));
        info.setCoverIcon(video.get("videoImage"));
        info.setVideoAuthor(video.get("videoAuthor"));
        info.setVideoDesc(video.get("videoDesc"));
        info.setVideoType(video.get("videoType"));
        info.setBakImage(video.get("bakImage"));
        // duration and serialCount are parsed directly, so their absence fails the whole load
        // rather than leaving a default.
        info.setDuration(Long.valueOf(video.get("duration")));
        info.setSerialCount(Integer.valueOf(video.get("serialCount")));
        info.setCpId(video.get("cpId"));
        // Kept in a local because each episode falls back to this price when it has none of its
        // own.
        String videoPrice = video.get("videoPrice");
        info.setVideoPrice(videoPrice);
        info.setVideoProtagonist(video.get("videoProtagonist"));
        info.setVideoArea(video.get("videoArea"));
        info.setVideoContentType(video.get("videoContentType"));

        String shortLead = response.get("shortLead");//触发短语
        // Missing values are stored as "" rather than null, so readers of ComicInfo do not need a
        // null check.
        if (TextUtils.isEmpty(shortLead))
            shortLead = "";
        info.setShortLead(shortLead);

        String serviceMobile = response.get("serviceMobile");//客服电话
        // Same empty-string default as the trigger phrase above.
        if (TextUtils.isEmpty(serviceMobile))
            serviceMobile = "";
        info.setServiceMobile(serviceMobile);

        Element e = response.find("packageInfo");
        // packageInfo is optional. When it is absent, the package name and price are left unset.
        if(e != null){
            info.setPackageName(e.get("packageName"));
            info.setPackagePrice(e.get("packagePrice"));
        }
        /**
         * 是否订购
         */
        info.setIsSubscribe(response.get("isSubscribe"));

        // The episode list sits inside videoDetail, not at the top level of the reply. An empty
        // list, never null, is set when it is absent or is a leaf.
        Element serialListElement = video.find("serialList");
        List<VideoSerial> serialList = new ArrayList<VideoSerial>();
        if (serialListElement != null && !serialListElement.isLeaf()) {
            Iterator<Element> iterator = serialListElement.getChildren()
                    .iterator();
            while (iterator.hasNext()) {
                Element child = iterator.next();
                // Each child of serialList is expected to wrap one VideoSerial element that holds
                // the episode fields.
                Element videoSerialElement = child.find("VideoSerial");
                VideoSerial videoSerial = new VideoSerial();
                videoSerial.setSerialId(videoSerialElement.get("serialId"));
                videoSerial.setSerialName(videoSerialElement.get("serialName"));
                videoSerial.setFreeType(videoSerialElement.get("freeType"));
                videoSerial.setSerialUrl(videoSerialElement.get("serialUrl"));
                videoSerial.setSerialOrder(videoSerialElement.get("serialOrder"));
                // Parsed with parseLong, so a missing serialDuration fails the load in the same
                // way as duration above.
                videoSerial.setSerialDuration(Long.parseLong(videoSerialElement
                        .get("serialDuration")));
                videoSerial.setSerialScore(videoSerialElement.get("serialScore"));
                //每一集的价格
                String serialPrice = videoSerialElement.get("serialPrice");
                // Price fallback order: the episode's own price, then the whole video's price,
                // then "0". For example, serialPrice "" with videoPrice "2" gives "2", and both
                // empty gives "0".
                if(!TextUtils.isEmpty(serialPrice)){
                    videoSerial.setSerialPrice(serialPrice);
                }else if(!TextUtils.isEmpty(videoPrice)){
                    videoSerial.setSerialPrice(videoPrice);
                }else{
                    videoSerial.setSerialPrice("0");
                }
                serialList.add(videoSerial);
            }

        }
        info.setSerialList(serialList);// 剧集列表

        Element screenShotList = response.find("screenShotList");
        // Screenshots are wrapped as a DataList only when present with children. Otherwise the
        // field is left unset.
        if (screenShotList != null && !screenShotList.isLeaf()) {
            DataFieldUtil.DataList screenShot = new DataFieldUtil.DataList(screenShotList);
            info.setScreenShotList(screenShot);
        }

        // Each child of recommendData carries a contentType attribute that selects the target
        // list: "10" builds games, "20" music, "50" reading items and "30" videos. Any other value
        // is skipped. Items are appended to the lists returned by ComicInfo's getters.
        Element recommendDataElement = response.find("recommendData");
        if (recommendDataElement != null && !recommendDataElement.isLeaf()) {

            for (Element recommendData : recommendDataElement.getChildren()) {

                // Leaf children hold no item elements and are skipped, as are leaf items inside
                // each group.
                if (recommendData != null && !recommendData.isLeaf()) {

                    String contentTypeId = recommendData
                            .getAttr("contentType");
                    if ("10".equals(contentTypeId)) {

                        for (Element mGameInfo : recommendData.getChildren()) {
                            if (mGameInfo != null && !mGameInfo.isLeaf()) {

                                GameInfo game = new GameInfo();
                                game.setId(mGameInfo.get("contentCode"));
                                game.setIcon(mGameInfo.get("contentPicture"));
                                game.setName(mGameInfo.get("contentName"));
                                game.setType(mGameInfo.get("contentGameType"));
                                game.setSize(mGameInfo.get("contentSize"));
                                game.setmInstallNumber(mGameInfo.get("contentNum"));
                                game.setPackageName(mGameInfo.get("contentPackageName"));
                                info.getGameList().add(game);

                            }
                        }
                    } else if ("20".equals(contentTypeId)) {
                        for (Element mMusicInfo : recommendData.getChildren()) {
                            if (mMusicInfo != null && !mMusicInfo.isLeaf()) {
                                MusicInfo music = new MusicInfo();
                                music.setMusicId(mMusicInfo
                                        .get("contentCode"));
                                music.setMusicName(mMusicInfo
                                        .get("contentName"));
                                music.setMusicImgUrl(mMusicInfo
                                        .get("contentPicture"));
                                music.setMusicSinger(mMusicInfo
                                        .get("contentAuthor"));
                                // Every recommended music item is given type 1.
                                music.setType(1);
                                info.getMusicList().add(music);
                            }
                        }
                    } else if ("50".equals(contentTypeId)) {
                        for (Element mReadDetailInfo : recommendData
                                .getChildren()) {
                            if (mReadDetailInfo != null
                                    && !mReadDetailInfo.isLeaf()) {
                                ReadDetailInfo read = new ReadDetailInfo();
                                read.setBookId(mReadDetailInfo
                                        .get("contentCode"));
                                read.setBookName(mReadDetailInfo
                                        .get("contentName"));
                                read.setBookImage(mReadDetailInfo
                                        .get("contentPicture"));
                                read.setBookAuthor(mReadDetailInfo
                                        .get("contentAuthor"));
                                read.setBookDesc(mReadDetailInfo
                                        .get("contentDesc"));
                                info.getReadList().add(read);
                            }
                        }
                    } else if ("30".equals(contentTypeId)) {
                        for (Element mComicInfo : recommendData
                                .getChildren()) {
                            if (mComicInfo != null
                                    && !mComicInfo.isLeaf()) {
                                VideoInfo recommendVideoinfo = new VideoInfo();
                                recommendVideoinfo.setId(mComicInfo
                                        .get("contentCode"));
                                // Video recommendations read the pic and videoName keys, unlike
                                // the other groups, which read contentPicture and contentName.
                                recommendVideoinfo.setCoverIcon(mComicInfo
                                        .get("pic"));
                                recommendVideoinfo.setTitle(mComicInfo
                                        .get("videoName"));
                                info.getVideoList().add(recommendVideoinfo);
                            }
                        }
                    }
                }

            }

        }
        Element userinfo = response.find("userInfo");
        // Each user field is copied only when non-empty, so an empty value leaves ComicInfo's
        // existing value in place.
        if (userinfo != null && !userinfo.isLeaf()) {
            if (!TextUtils.isEmpty(userinfo.get("level"))) {
                info.setLevel(userinfo.get("level"));
            }
            if (!TextUtils.isEmpty(userinfo.get("status"))) {
                info.setStatus(userinfo.get("status"));
            }
            if (!TextUtils.isEmpty(userinfo.get("pkgId"))) {
                info.setMemberPkgId(userinfo.get("pkgId"));
            }
            if (!TextUtils.isEmpty(userinfo.get("pkgName"))) {
                info.setMemberPkgName(userinfo.get("pkgName"));
            }
        }
        // isSave follows the same rule: it is set only when the reply carries a non-empty value.
        if (!TextUtils.isEmpty(response.get("isSave"))) {
            info.setIsSave(response.get("isSave"));
        }
        return info;
    }

    /**
     * A non-static inner class, so it reads the xml field of the loader that created it. Its
     * constructor is private, so only getComicInfo creates it, passing the rejected result code.
     */
    public class Jump2MiguQuLoadException extends Exception {

        String mResultCode;
        Context mContext;
        String jumpAspirecnUrl ;

        private Jump2MiguQuLoadException(String code) {
            mResultCode = code;
        }

        /**
         * Null until jumpToMiguQu finds a non-empty jumpAspirecnUrl in the reply, so call
         * jumpToMiguQu first.
         */
        public String getJumpAspirecnUrl() {
            return jumpAspirecnUrl;
        }

        public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
            this.jumpAspirecnUrl = jumpAspirecnUrl;
        }

        /**
         * Returns true only when the result code is "6666666" and the stored reply parses. As a
         * side effect it copies jumpAspirecnUrl from the reply when present; a true result can
         * still leave that URL null.
         */
        public boolean jumpToMiguQu(){
            if (TextUtils.isEmpty(mResultCode) || !("6666666".equals(mResultCode))) {
                return false;
            }

            if (TextUtils.isEmpty(mResultCode)) {
                return true;
            }
            // Reads the outer loader's xml field, which still holds the reply that caused this
            // exception.
            if (TextUtils.isEmpty(xml)) {
                return false;
            }

            Element response = DomManager.parseData(xml);
            if (response == null) {
                return false;
            }
            if(!TextUtils.isEmpty(response.get("jumpAspirecnUrl"))){
                setJumpAspirecnUrl(response.get("jumpAspirecnUrl"));
            }
            return true;
        }

    }
}
