/*
 * Loads one page of a cartoon's details in the background. getCartoon sends the content id, a
 * fixed content type, the page size and the page number to a remote detail service. It parses the
 * XML reply with DomManager and copies its fields into a CartoonInfo, including the chapter list,
 * package data and member data. A reply whose code is not "20000" raises Jump2MiguQuLoadException
 * instead of returning data. The raw reply stays in the xml field so that the exception's
 * jumpToMiguQu can parse it again later, which ties each exception to the loader instance that
 * produced it.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.CartoonChapterInfo;
import com.garvezo.openx.bean.CartoonInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartoonDetailLoader extends BaseTaskLoader<CartoonInfo> {

    /**
     * Page number sent with each request. The page size beside it stays fixed at the string "50".
     */
    private int pageNumber;

    private String pageSize = "50";

    private Context context;

    private String contentId;

    public CartoonDetailLoader(Context context, int pageNumber, String contentId) {
        super(context);
        this.pageNumber = pageNumber;
        this.context = context;
        this.contentId = contentId;

    }

    @Override
    protected CartoonInfo loadInBackgroundImpl(boolean arg0) throws Exception {
        // Delegates to getCartoon and ignores the boolean argument. The result is null when the
        // reply is empty or DomManager cannot parse it.
        return getCartoon(context);
    }

    @Override
    protected void onReleaseData(CartoonInfo arg0) {
    }

    private static final String TAG = "CartoonDetailLoader";
    /**
     * Raw body of the latest reply. getCartoon writes it and Jump2MiguQuLoadException.jumpToMiguQu
     * reads it, so the exception sees whatever this loader fetched last.
     */
    private String xml;

    /**
     * Builds the request map, fetches the raw reply through NetManager and returns null if the
     * body is empty or does not parse. It throws on any non-success code and otherwise fills a new
     * CartoonInfo. For example, pageNumber 2 sends pageNumber "2" and pageSize "50".
     */
    private CartoonInfo getCartoon(Context context) throws DataloaderException, Jump2MiguQuLoadException {
        CartoonInfo cartoonInfo = null;
        Map<String, String> paramValues = new HashMap<String, String>();
        String contentType = "41";
        paramValues.put("contentCode", contentId);
        paramValues.put("contentType", contentType);
        paramValues.put("pageSize", pageSize);
        // The int becomes a decimal string by concatenation, so 3 is sent as "3".
        paramValues.put("pageNumber", pageNumber + "");
        String requestUrl = "http://203.0.113.14:8081/miguInterface/api/migu/fetchDetail";
        // Assigned to the field rather than a local so that the exception thrown below can reuse
        // the same body.
        xml = NetManager.requestWithRawResult(context, requestUrl, paramValues);
        Log.d(TAG, "Response XML--->  " + xml);
        if (!TextUtils.isEmpty(xml)) {
            Element response = DomManager.parseData(xml);
            if (response != null) {
                String status = response.get("code");
                // Any code other than "20000", including a missing code that comes back as null,
                // leads to the exception, which carries that code string.
                if (!"20000".equals(status)) {
                    throw new Jump2MiguQuLoadException(status);
                } else {
                    cartoonInfo = new CartoonInfo();

                    Element getpkgName = response.getAttribute("pkgName");
                    // The package name is copied only when it is non-empty, so a blank value
                    // leaves whatever CartoonInfo already holds.
                    if (!TextUtils.isEmpty(getpkgName.get("pkgName"))) {
                        cartoonInfo.setDetailPkgName(getpkgName.get("pkgName"));
                    }
                    Element cartoondetail = response.find("cartoonDetail");
                    cartoonInfo.setCartoonId(cartoondetail.get("cartoonId"));
                    cartoonInfo.setCartoonName(cartoondetail.get("cartoonName"));
                    cartoonInfo.setCartoonImg(cartoondetail.get("cartoonImg"));
                    cartoonInfo.setCartoonAuthor(cartoondetail.get("cartoonAuthor"));
                    cartoonInfo.setCartoonDesc(cartoondetail.get("cartoonDesc"));
                    // cartoonType and cartoonPrice are read through getAttribute and getText,
                    // rather than through get as the neighbouring fields are.
                    cartoonInfo.setCartoonType(cartoondetail.getAttribute("cartoonType").getText());
                    cartoonInfo.setChapterNumbers(cartoondetail.get("chapterNumbers"));
                    cartoonInfo.setComicsBookClassify(cartoondetail.get("comicsBookClassify"));
                    cartoonInfo.setCpId(cartoondetail.get("cpId"));
                    cartoonInfo.setCartoonPrice(cartoondetail.getAttribute("cartoonPrice").getText());

                    cartoonInfo.setIsSubscribe(response.get("isSubscribe"));
                    // packageInfo and userInfo are optional. When find returns null, their setters
                    // are skipped.
                    Element packageinfo = response.find("packageInfo");
                    if (packageinfo != null) {
                        cartoonInfo.setPackageName(packageinfo.get("packageName"));
                        cartoonInfo.setPackagePrice(packageinfo.get("packagePrice"));
                    }
                    Element userinfo = response.find("userInfo");
                    if (userinfo != null) {
                        // Only a userInfo element that has children is read, and each of its four
                        // fields is copied only when non-empty.
                        if (!userinfo.isLeaf()) {
                            if (!TextUtils.isEmpty(userinfo.get("level"))) {
                                cartoonInfo.setMemberLevel(userinfo.get("level"));
                            }
                            if (!TextUtils.isEmpty(userinfo.get("status"))) {
                                cartoonInfo.setMemberStatus(userinfo.get("status"));
                            }
                            if (!TextUtils.isEmpty(userinfo.get("pkgId"))) {
                                cartoonInfo.setMemberPkgId(userinfo.get("pkgId"));
                            }
                            if (!TextUtils.isEmpty(userinfo.get("pkgName"))) {
                                cartoonInfo.setMemberPkgName(userinfo.get("pkgName"));
                            }

                        }
                    }

                    // The node name "chapertList" must match the reply exactly. Each of its
                    // children must hold a CartoonChapterInfo element whose five fields become one
                    // chapter. Three children give a list of three, in document order, and a leaf
                    // node gives an empty list.
                    Element chapterList = cartoondetail.find("chapertList");
                    List<CartoonChapterInfo> cartoonList = new ArrayList<CartoonChapterInfo>();
                    if (!chapterList.isLeaf()) {
                        for (Element e : chapterList.getChildren()) {
                            Element chapterInfo = e.find("CartoonChapterInfo");
                            CartoonChapterInfo cartoonChapterInfo = new CartoonChapterInfo();
                            cartoonChapterInfo.setChapterId(chapterInfo.get("chapterId"));
                            cartoonChapterInfo.setChapterName(chapterInfo.get("chapterName"));
                            cartoonChapterInfo.setFreeType(chapterInfo.get("freeType"));
                            cartoonChapterInfo.setChapterAddress(chapterInfo.get("chapterAddress"));
                            cartoonChapterInfo.setChapterPrice(chapterInfo.get("chapterPrice"));
                            cartoonList.add(cartoonChapterInfo);
                        }

                    }
                    // Set on every successful parse, even when no chapters were found, so callers
                    // get an empty list rather than null here.
                    cartoonInfo.setChapertList(cartoonList);

                    // isSave is copied only when non-empty.
                    if (!TextUtils.isEmpty(response.get("isSave"))) {
                        cartoonInfo.setIsSave(response.get("isSave"));
                    }
                }

            }
        }
        return cartoonInfo;
    }

    /**
     * A non-static inner class, so it can read the enclosing loader's xml field. It carries the
     * result code taken from the failed reply.
     */
    public class Jump2MiguQuLoadException extends Exception {
        Context mContext;
        String mResultCode;
        String jumpAspirecnUrl;

        private Jump2MiguQuLoadException(String resultCode) {
            this.mResultCode = resultCode;
        }

        public String getJumpAspirecnUrl() {
            return jumpAspirecnUrl;
        }

        public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
            this.jumpAspirecnUrl = jumpAspirecnUrl;
        }

        /**
         * Returns true only when the result code is "6666666" and the stored xml parses. In that
         * case it also copies jumpAspirecnUrl from the reply when present. Any other code, or an
         * empty or unparseable xml, returns false.
         */
        public boolean jumpToMiguQu() {

            if (!TextUtils.isEmpty(mResultCode) && "6666666".equals(mResultCode)) {

                if (!TextUtils.isEmpty(this.mResultCode)) {
                    // 跳转落地页
                    if (!TextUtils.isEmpty(xml)) {
                        Element response = DomManager.parseData(xml);
                        if (response != null) {
                            // A missing or empty jumpAspirecnUrl still returns true, and
                            // getJumpAspirecnUrl then gives whatever was set before, null if
                            // nothing was.
                            if (!TextUtils.isEmpty(response.get("jumpAspirecnUrl"))) {
                                setJumpAspirecnUrl(response.get("jumpAspirecnUrl"));
                            }
                            return true;
                        }

                    }

                } else {
                    return true;
                }

            }

            return false;

        }

    }
}
