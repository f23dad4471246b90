/*
 * Loads the detail of one track from a remote endpoint as XML and maps it into a NetMusicInfo on
 * the loader's background thread. When the content id is empty, loadInBackgroundImpl skips the
 * request and returns null. Otherwise getMusicInfo posts the id with content type "20", the page
 * size and page 1, and keeps the raw reply in the xml field. It then fills the bean from the
 * musicDetail and userInfo sub-elements and a few top-level values. A reply code other than
 * "20000" is thrown as the nested exception, whose jumpToMiguQu re-parses that same stored xml.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.Map;

public class SingleMusicDetailLoader extends BaseTaskLoader<NetMusicInfo> {

    private static final String TAG = "MusicDetailLoader";

    /**
     * Sent as the pageSize parameter; the page number is always 1.
     */
    private String pageSize = "60";


    private Context context;

    private String contentId;

    public SingleMusicDetailLoader(Context context, String contentId) {
        super(context);
        this.context = context;
        this.contentId = contentId;

    }


    @Override
    protected NetMusicInfo loadInBackgroundImpl(boolean forceLoad) throws Exception {
        NetMusicInfo info = null;
        // A null or empty id makes no network call, and the loader delivers null.
        if (!TextUtils.isEmpty(contentId)) {
            info = getMusicInfo(context);
        }
        return info;
    }

    /**
     * Holds the raw reply of the latest request, so the nested exception can read the body that
     * caused it.
     */
    private String xml;

    private NetMusicInfo getMusicInfo(Context context) throws DataloaderException,
            Jump2MiguQuLoadException {
        NetMusicInfo netMusicInfo = null;
        Map<String, String> paramValues = new HashMap<String, String>();
        String contentType = "20";
        paramValues.put("contentCode", contentId);
        paramValues.put("contentType", contentType);
        paramValues.put("pageSize", pageSize);
        paramValues.put("pageNumber", String.valueOf(1));
        xml = NetManager.requestWithRawResult(context,
                "http://203.0.113.14:8081/miguInterface/api/migu/fetchDetail", paramValues);

        Log.d(TAG, "Response --->" + xml);
        // An empty reply, or one that parses to null, leaves netMusicInfo null, and the method
        // returns null.
        if (!TextUtils.isEmpty(xml)) {
            Element response = DomManager.parseData(xml);
            if (response != null) {
                String status = response.get("code");
                // A missing code is null, which also fails this check, so the exception then
                // carries a null result code.
                if (!"20000".equals(status)) {
                    throw new Jump2MiguQuLoadException(status);
                }
                Element musicElement = response.find("musicDetail");
                netMusicInfo = new NetMusicInfo();
                Element pkgElment = response.getAttribute("pkgName");
                netMusicInfo.setIsSubscribe(response.get("isSubscribe"));
                // The dialog package name is set only when non-empty; otherwise the bean keeps its
                // own default.
                if (!TextUtils.isEmpty(pkgElment.get("pkgName"))) {
                    netMusicInfo.setDialogPkgName(pkgElment.get("pkgName"));
                }
                // Track fields are copied only when musicDetail exists and has children; otherwise
                // the returned bean holds only the subscription, user and save values.
                if (musicElement != null && !musicElement.isLeaf()) {
                    netMusicInfo.setSid(musicElement.get("musicId"));
                    netMusicInfo.setName(musicElement.get("musicName"));
                    netMusicInfo.setImage(musicElement.get("musicImage"));
                    netMusicInfo.setArtistName(musicElement.get("musicSinger"));
                    netMusicInfo.setMusicQuality(musicElement
                            .get("musicQuality"));
                    netMusicInfo.setIsGaoQing(musicElement.get("isGaoqing"));
                    netMusicInfo.setIsWuSun(musicElement.get("isWusun"));
                    netMusicInfo.setCpId(musicElement.get("cpId"));
                    String price = musicElement.get("musicPrice");
                    // The price must be all digits; "300" becomes 300, while "3.5", "-1" or an
                    // empty string become 0.
                    if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price)) {
                        netMusicInfo.setPrice(Integer.parseInt(price));
                    } else {
                        netMusicInfo.setPrice(0);
                    }
                    netMusicInfo.setUrl(musicElement.get("musicUrl"));
                    // The same musicUrl value is stored as both url and path.
                    netMusicInfo.setPath(musicElement.get("musicUrl"));
                }
                Element userinfo = response.find("userInfo");
                // Each user field is copied only when non-empty, so empty values never overwrite
                // the bean's defaults.
                if (userinfo != null) {
                    if (!TextUtils.isEmpty(userinfo.get("level"))) {
                        netMusicInfo.setLevel(userinfo.get("level"));
                    }
                    if (!TextUtils.isEmpty(userinfo.get("status"))) {
                        netMusicInfo.setStatus(userinfo.get("status"));
                    }
                    if (!TextUtils.isEmpty(userinfo.get("pkgId"))) {
                        netMusicInfo.setMemberPkgId(userinfo.get("pkgId"));
                    }
                    if (!TextUtils.isEmpty(userinfo.get("pkgName"))) {
                        netMusicInfo.setMemberPkgName(userinfo
                                .get("pkgName"));
                    }
                }
                if (!TextUtils.isEmpty(response.get("isSave"))) {
                    netMusicInfo.setIsSave(response.get("isSave"));
                }
            }
        }
        return netMusicInfo;
    }

    @Override
    protected void onReleaseData(NetMusicInfo item) {
    }


    /**
     * Being a non-static inner class, it reads the enclosing loader's xml field and carries the
     * reply code that failed the "20000" check.
     */
    public class Jump2MiguQuLoadException extends Exception {
        String mResultCode;
        Context mContext;
        String jumpAspirecnUrl;

        private Jump2MiguQuLoadException(String resultCode) {
            mResultCode = resultCode;
        }

        public String getJumpAspirecnUrl() {
            return jumpAspirecnUrl;
        }

        public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
            this.jumpAspirecnUrl = jumpAspirecnUrl;
        }

        /**
         * Returns true only for result code "6666666" when the stored xml parses to a non-null
         * element; the jump URL is copied only if non-empty. For example, code "30001" gives false
         * and sets no URL.
         */
        public boolean jumpToMiguQu() {
            boolean isColsed = false;
            if (!TextUtils.isEmpty(mResultCode)
                    && "6666666".equals(mResultCode)) {
                if (!TextUtils.isEmpty(mResultCode)) {
                    if (!TextUtils.isEmpty(xml)) {
                        Element response = DomManager.parseData(xml);
                        if (response != null) {
                            if (!TextUtils.isEmpty(response.get("jumpAspirecnUrl"))) {
                                setJumpAspirecnUrl(response
                                        .get("jumpAspirecnUrl"));
                            }
                            isColsed = true;
                        }
                    }
                } else {
                    isColsed = true;
                }
            }
            return isColsed;
        }
    }
}
