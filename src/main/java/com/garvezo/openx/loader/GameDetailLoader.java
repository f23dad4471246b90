/*
 * Fetches one game's details as XML and maps them into a GameInfo for a background loader.
 * loadInBackgroundImpl hands off to getGameInfo, which sends the content id, parses the reply with
 * DomManager and returns null when the reply is empty or cannot be parsed. A reply whose code is
 * not "20000" is thrown as the inner Jump2MiguQuLoadException. That class is a non-static inner
 * class, so its jumpToMiguQu reads the loader's xml field later; the raw response must therefore
 * be stored on the loader before the code check. The screenshot, package and user sections are
 * read only when their element exists and has children.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.GameInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 游戏详情的获取
 */

public class GameDetailLoader extends BaseTaskLoader<GameInfo> {

    private static final String TAG = "GameDetailLoader";
    /**
     * Sent unchanged as the contentCode request parameter.
     */
    private String contentId;
    /**
     * Holds the last raw response, shared with the inner exception, which parses it again after
     * getGameInfo has thrown.
     */
    private String xml;

    public GameDetailLoader(Context context, String contentId) {
        super(context);
        this.contentId = contentId;
    }

    @Override
    protected GameInfo loadInBackgroundImpl(boolean arg0) throws Exception {
        return getGameInfo(getContext());
    }

    @Override
    protected void onReleaseData(GameInfo data) {

    }
    
    /**
     * Returns null for an empty or unparseable reply and throws for any code other than "20000".
     * Otherwise it builds a GameInfo, reading the basic fields from the nested gameTypeId element
     * and the optional sections from the root or from that element.
     */
    private GameInfo getGameInfo(Context context) throws DataloaderException,Jump2MiguQuLoadException {
        GameInfo data = null;
        String url = "http://203.0.113.10:8081/appInterface/api/app/fetchDetail";
        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("contentCode", contentId);
        paramValues.put("contentType", "10");
        paramValues.put("pageSize", "1");
        paramValues.put("pageNumber", "20");
        // Assigned to the field rather than a local because jumpToMiguQu parses this same text
        // after the exception leaves this method.
        xml = NetManager.requestWithRawResult(context, url, paramValues);
        Log.d(TAG, "Response XML--->  " + xml);
        if (TextUtils.isEmpty(xml))
            return data;
        Element element = DomManager.parseData(xml);
        if (element == null) {
            return data;
        }
        String code = element.get("code");
        if (!"20000".equals(code)) {
            String msg = element.get("msg");
            // Only the code travels with the exception, which is what lets the caller ask
            // jumpToMiguQu whether it is the jump code.
            throw new Jump2MiguQuLoadException(code);
        }
        data = new GameInfo();
        
        // The basic game fields below come from this nested element, not from the root.
        Element gameTypeElement = element.find("gameTypeId");
        
        //先获取那些普通的值
        data.setName(gameTypeElement.get("gameName"));
        data.setIcon(gameTypeElement.get("gameMIcon"));
        data.setType(gameTypeElement.get("gameTypeName"));
        data.setSize(gameTypeElement.get("fileSize"));
        data.setSummary(gameTypeElement.get("gameDesc"));
        data.setDownloadUrl(gameTypeElement.get("downUrl"));
        data.setmInstallNumber(gameTypeElement.get("installNumber"));
        data.setmPackageName(gameTypeElement.get("gamePackageName"));
        data.setComment(gameTypeElement.get("comment"));
        data.setGameCpName(gameTypeElement.get("gameCpName"));
        data.setLastTime(gameTypeElement.get("lastTime"));
        data.setPkgVersionName(gameTypeElement.get("pkgVersionName"));
        
      //获取截图的List
        Element imageListelement = gameTypeElement.find("GameImageList");
        // A missing or childless GameImageList adds no screenshots.
        if (imageListelement == null || imageListelement.isLeaf()){
            
        }else{
            
            // Each child of GameImageList is a wrapper, and the text of every child of that
            // wrapper becomes one shot. For example, two wrappers each holding one image give two
            // shots, in reply order.
            List<Element> imageList = imageListelement.getChildren();
            Iterator<Element> it = imageList.iterator();
            while (it.hasNext()) {
                Element imageElement = it.next();
                List<Element> imageEleList = imageElement.getChildren();
                for (Element element2 : imageEleList) {
                    data.putShot(element2.getText());
                }
            }
        }
        
      //获取包月信息
        Element packageInfoelement = element.find("packageInfo");
        // packageInfo is looked up from the root, not from gameTypeId. The package name and price
        // are copied only when it has children.
        if (packageInfoelement == null || packageInfoelement.isLeaf()){
        }else{
            data.setGetMemberPackageName(packageInfoelement.get("packageName"));
            data.setGetMemberPackagePrice(packageInfoelement.get("packagePrice"));
        }
        //获取是否可购买
        data.setIsSubscribe(element.get("isSubscribe"));
        
        //获取登录用户的信息
        Element userInfoelement = element.find("userInfo");
        if (userInfoelement == null || userInfoelement.isLeaf()){
        }else{
            // Each user field is set only when non-empty, so a blank value leaves the GameInfo
            // property as it was.
            if (!TextUtils.isEmpty(userInfoelement.get("level")))
                data.setLevel(userInfoelement.get("level"));
            if (!TextUtils.isEmpty(userInfoelement.get("status")))
                data.setStatus(userInfoelement.get("status"));
            if (!TextUtils.isEmpty(userInfoelement.get("pkgId")))
                data.setMemberPkgId(userInfoelement.get("pkgId"));
            if (!TextUtils.isEmpty(userInfoelement.get("pkgName")))
                data.setMemberPkgName(userInfoelement.get("pkgName"));
        }
        return data;
    }
        /*失败*/
        public class Jump2MiguQuLoadException extends Exception {

            /**
             * Private, so only the enclosing loader creates it, passing the response code that
             * jumpToMiguQu later tests.
             */
            private Jump2MiguQuLoadException(String resultCode) {
                mResultCode = resultCode;
            }

            Context mContext;
            String mResultCode;
            /**
             * Stays null until jumpToMiguQu finds a non-empty jumpAspirecnUrl in the stored
             * response.
             */
            String jumpAspirecnUrl;

            public String getJumpAspirecnUrl() {
                return jumpAspirecnUrl;
            }

            public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
                this.jumpAspirecnUrl = jumpAspirecnUrl;
            }

            /**
             * Returns true only when the carried code is "6666666". In that case it parses the
             * loader's xml field again and stores a non-empty root jumpAspirecnUrl for
             * getJumpAspirecnUrl. An empty or unparseable stored response yields false, while a
             * matching code with no URL still yields true.
             */
            public boolean jumpToMiguQu() {
                if (TextUtils.isEmpty(mResultCode)) {
                    return false;
                } else {
                    if (!"6666666".equals(mResultCode)) {
                        return false;
                    }

                    if (!TextUtils.isEmpty(mResultCode)) {
                        if (TextUtils.isEmpty(xml))
                            return false;

                        Element element = DomManager.parseData(xml);
                        if (element == null) {
                            return false;
                        }
                        if (!TextUtils.isEmpty(element.get("jumpAspirecnUrl"))) {
                            setJumpAspirecnUrl(element.get("jumpAspirecnUrl"));
                        }
                        return true;
                    } else {
                        return true;
                    }
                }

            }
        }

}
