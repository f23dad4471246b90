/*
 * Requests playable URL details for one content item from the fetchUrl endpoint and turns the XML
 * reply into a UrlDetailInfo, running as a background task loader. The four constructor values
 * plus any pairs queued by addtData form the request parameters, and the raw reply is kept in the
 * xml field. A "20000" code yields a filled UrlDetailInfo; any other code is thrown as a
 * UrlLoadException. That exception is an inner class that re-parses the same saved reply on demand
 * to decide whether login, a package order or a per-item order is needed. The static getUrlInfo
 * variant sends the same request without the loader and without queued pairs, and returns null
 * instead of throwing.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.TransInfo;
import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds one request's parameters. Pairs from addtData are read only when getUrlInfo(Context)
 * builds the map, so they must be queued before the load runs.
 */
public class UrlDetailLoader extends BaseTaskLoader<UrlDetailInfo> {

    public final static String MUSIC_QUALITY_TYPE_SIMPLE = "0"; // 普通
    public final static String MUSIC_QUALITY_TYPE_GAOQING = "2"; // 高清
    public final static String MUSIC_QUALITY_TYPE_WUSUN = "3";//无损
    public final static String MUSIC_USING_TYPE_LISTEN = "0";
    public final static String MUSIC_USING_TYPE_DOWNLOAD = "1";

    public final static String FIELD_MUSIC_USING_TYPE = "musicUsingType";
    public final static String FIELD_MUSIC_QUALITY_TYPE = "musicType";
    private static final String TAG = "UrlDetailLoader";
    private Context context;
    private String contentCode;
    private String contentType;
    private String chapterCode;
    private String contentSetId;
    /**
     * Raw reply of the latest getUrlInfo(Context) call, overwritten on each load. UrlLoadException
     * reads it later, so its parsing methods see whatever this loader fetched last.
     */
    private String xml;

    /**
     * Extra request parameters, created on the first addtData call; stays null when none were
     * added, which getUrlInfo checks before iterating.
     */
    private List<DataFieldUtil.KeyPair> mList;


    public UrlDetailLoader(Context context, String contentCode, String contentType, String chapterCode, String contentSetId) {
        super(context);
        this.context = context;
        this.contentCode = contentCode;
        this.contentType = contentType;
        this.chapterCode = chapterCode;
        this.contentSetId = contentSetId;
    }

    /**
     * Pairs are put into the map after the four fixed parameters. So a pair keyed "contentType"
     * replaces the constructor value, and of two pairs with the same key the later one wins.
     */
    public void addtData(String key, String value) {
        if(mList == null) {
            mList = new LinkedList<>();
        }
        mList.add(new DataFieldUtil.KeyPair(key, value));
    }

    @Override
    protected UrlDetailInfo loadInBackgroundImpl(boolean arg0) throws Exception {
        // A refresh and a first load both repeat the full request and parse, and a
        // UrlLoadException is thrown from here to the BaseTaskLoader.
        return getUrlInfo(context);
    }

    @Override
    protected void onReleaseData(UrlDetailInfo arg0) {

    }

    /**
     * Returns null when the reply is empty or does not parse. It throws UrlLoadException carrying
     * the code when the code is anything but "20000", including a missing code, which arrives as
     * null. Otherwise it returns a UrlDetailInfo.
     */
    private UrlDetailInfo getUrlInfo(Context context) throws UrlLoadException {
        UrlDetailInfo urlDetail = null;
        String url = "http://203.0.113.10:8081/interface/api/fetchUrl";
        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("contentCode", contentCode);
        paramValues.put("contentType", contentType);
        paramValues.put("chapterCode", chapterCode);
        paramValues.put("contentSetId", contentSetId);
        if (mList != null){
            for (DataFieldUtil.KeyPair item : mList){
                paramValues.put(item.getKey(), item.getValue());
            }
        }
         // Stored in the field rather than a local so that a thrown UrlLoadException can re-parse
         // this exact reply later.
         xml = NetManager.requestWithRawResult(context, url, paramValues);


        if (!TextUtils.isEmpty(xml)) {
            Element response = DomManager.parseData(xml);
            if (response != null) {
                String status = response.get("code");

                if ("20000".equals(status)) {
                    urlDetail = new UrlDetailInfo();

                    String pakType = response.get("ispkg");

                    urlDetail.setIspkg(pakType);

                    String urltype = response.get("urltype");
                    urlDetail.setUrltype(urltype);

                    // A urltype of "2" takes only the preview URL. Any other value, including a
                    // missing one, collects the URL list instead; for example, urltype "1" with a
                    // url node holding three children adds three strings in document order.
                    if ("2".equals(urltype)) {

                        if (!TextUtils.isEmpty(response.get("previewurl"))) {
                            urlDetail.setPreviewUrl(response.get("previewurl"));
                        }
                    } else {
                        Element list = response.find("url");

                        if (list != null) {
                            // A leaf url node has no children, so nothing is added to the URL
                            // list.
                            if (!list.isLeaf()) {
                                List<Element> urlList = list.getChildren();

                                for (Element element1 : urlList) {
                                    // Each child contributes the value of its "string" entry.
                                    String urlStr = element1.get("string");
                                    urlDetail.addList(urlStr);
                                }
                            }
                        }
                    }

                    // drowChange and dayUrl are copied whenever present, even if empty, unlike the
                    // fields below, which need non-empty text.
                    if (response.get("drowChange") != null) {
                        urlDetail.setDrowChange(response.get("drowChange"));
                    }

                    if (response.get("dayUrl") != null) {
                        urlDetail.setDayUrl(response.get("dayUrl"));
                    }

                    if (!TextUtils.isEmpty(response.get("musicLrc"))) {
                        urlDetail.setMusicLrc(response.get("musicLrc"));
                    }

                    if (!TextUtils.isEmpty(response.get("ispkg"))) {
                        urlDetail.setIspkg(response.get("ispkg"));
                    }

                    if (!TextUtils.isEmpty(response.get("transId"))) {
                        urlDetail.setTransId(response.get("transId"));
                    }

                    if (!TextUtils.isEmpty(response.get("cpId"))) {
                        urlDetail.setCpId(response.get("cpId"));
                    }
                } else {
                    // The exception keeps only the status; its need methods pull everything else
                    // from the xml field when asked.
                    throw new UrlLoadException(status);
                }
            }
        }

        // Still null here only when the reply was empty or failed to parse.
        return urlDetail;
    }

    /**
     * Sends the same request without a loader instance, so queued addtData pairs are not sent and
     * the xml field is not touched. Accepts "20000" and "19999", stores the code on the result and
     * collects only the URL list; urltype, preview and the other fields are not read. Any other
     * code, an empty reply or a failed parse returns null.
     */
    public static UrlDetailInfo getUrlInfo(Context context, String contentCode, String contentType, String chapterCode, String contentSetId) {
        UrlDetailInfo urlDetail = null;
        // Prints three of the four parameters to standard output on every call.
        System.out.println("contentCode---:" + contentCode);
        System.out.println("contentType---:" + contentType);
        System.out.println("chapterCode---:" + chapterCode);
        String url = "http://203.0.113.10:8081/interface/api/fetchUrl";
        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("contentCode", contentCode);
        paramValues.put("contentType", contentType);
        paramValues.put("chapterCode", chapterCode);
        paramValues.put("contentSetId", contentSetId);

        String xml = NetManager.requestWithRawResult(context, url, paramValues);


        if (!TextUtils.isEmpty(xml))
        {
            Element response = DomManager.parseData(xml);
            if (response != null)
            {
                String status = response.get("code");

                if ("20000".equals(status) || "19999".equals(status)) //20000 鉴权通过，19999 还没登陆
                {

                    urlDetail = new UrlDetailInfo();
                    // Both accepted codes give a non-null result, so this stored code is the only
                    // thing in it that tells them apart.
                    urlDetail.setExceptionCode(status);

                    Element list = response.find("url");
                    if (list != null)
                    {
                        if (!list.isLeaf())
                        {
                            List<Element> urlList = list.getChildren();

                            for (Element element1 : urlList)
                            {
                                String urlStr = element1.get("string");
                                urlDetail.addList(urlStr);
                            }
                        }
                    }

                }
            }

        }

        return urlDetail;
    }



    /**
     * Non-static inner class, so each instance is tied to the loader that threw it and reads that
     * loader's xml field. Its constructors are private, so only UrlDetailLoader creates it. Fields
     * other than the result code stay null until needPackageOrder or needDianboOrder fills them
     * from the reply.
     */
    public class UrlLoadException extends Exception {

        String mTransId;
        String tid;
        String mIspkg;
        String mPreviewUrl;
        String mUrlType;
        String mPackageName;
        String mPackageDesc;
        String mPackagePrice;
        String cpId;
        /**
         * Filled only by needDianboOrder, and only when the reply root has non-empty transIdInfo
         * text.
         */
        List<TransInfo> transInfoLists;
        Context mContext;
        /**
         * Status taken from the reply's code element; null when the reply had none.
         */
        String mResultCode;

        private UrlLoadException(String resultCode) {
            mResultCode = resultCode;
        }

        private UrlLoadException(Context context) {
            mContext = context;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getmTransId() {
            return mTransId;
        }

        public void setmTransId(String mTransId) {
            this.mTransId = mTransId;
        }

        public String getmIspkg() {
            return mIspkg;
        }

        public void setmIspkg(String mIspkg) {
            this.mIspkg = mIspkg;
        }

        public String getmPreviewUrl() {
            return mPreviewUrl;
        }

        public void setmPreviewUrl(String mPreviewUrl) {
            this.mPreviewUrl = mPreviewUrl;
        }

        public String getmUrlType() {
            return mUrlType;
        }

        public void setmUrlType(String mUrlType) {
            this.mUrlType = mUrlType;
        }

        public void setmPackageName(String mPackageName) {
            this.mPackageName = mPackageName;
        }

        public String getmPackageName() {
            return mPackageName;
        }

        public void setmPackageDesc(String mPackageDesc) {
            this.mPackageDesc = mPackageDesc;
        }

        public String getmPackageDesc() {
            return mPackageDesc;
        }

        public void setmPackagePrice(String mPackagePrice) {
            this.mPackagePrice = mPackagePrice;
        }

        public String getmPackagePrice() {
            return mPackagePrice;
        }

        public List<TransInfo> getTransInfoLists() {
            return transInfoLists;
        }

        public void setTransInfoLists(List<TransInfo> transInfoLists) {
            this.transInfoLists = transInfoLists;
        }


        public String getCpId() {
            return cpId;
        }

        public void setCpId(String cpId) {
            this.cpId = cpId;
        }

        /**
         * Returns true only for result code "20001" with a non-empty reply that parses. It then
         * copies transId, tid, cpId, ispkg, previewurl and urltype from the reply root, and
         * packageName, packagePrice and packageDesc from its packageInfo child, skipping empty
         * values so earlier ones survive. An empty or unparsable reply returns false even for
         * "20001". Each call parses the xml field again.
         */
        public boolean needPackageOrder() {
            boolean need = false;

            if(!TextUtils.isEmpty(mResultCode)) {
                if("20001".equals(mResultCode)) {
                    Element response;
                    if(!TextUtils.isEmpty(mResultCode)) {

                        if (!TextUtils.isEmpty(xml)) {
                            response = DomManager.parseData(xml);
                            if (response != null) {
                                Element packageInfo = response.find("packageInfo");

                                if(!TextUtils.isEmpty(response.get("transId"))) {
                                    setmTransId(response.get("transId"));
                                }

                                if(!TextUtils.isEmpty(response.get("tid"))) {
                                    setTid(response.get("tid"));
                                }

                                if(!TextUtils.isEmpty(response.get("cpId"))) {
                                    setCpId(response.get("cpId"));
                                }

                                if(!TextUtils.isEmpty(response.get("ispkg"))) {
                                    setmIspkg(response.get("ispkg"));
                                }

                                if(!TextUtils.isEmpty(response.get("previewurl"))) {
                                    setmPreviewUrl(response.get("previewurl"));
                                }

                                if(!TextUtils.isEmpty(response.get("urltype"))) {
                                    setmUrlType(response.get("urltype"));
                                }

                                if(!TextUtils.isEmpty(packageInfo.get("packageName"))) {
                                    setmPackageName(packageInfo.get("packageName"));
                                }

                                if(!TextUtils.isEmpty(packageInfo.get("packagePrice"))) {
                                    setmPackagePrice(packageInfo.get("packagePrice"));
                                }

                                if(!TextUtils.isEmpty(packageInfo.get("packageDesc"))) {
                                    setmPackageDesc(packageInfo.get("packageDesc"));
                                }

                                need = true;
                            }
                        }

                    }else {
                        need = true;
                    }
                }
            }
            return need;
        }

        /**
         * True only when the result code is exactly "19999"; a null, empty or other code gives
         * false. For example, code "20001" gives false here but can give true from
         * needPackageOrder.
         */
        public boolean needLogin() {
            boolean need = true;

            if(!TextUtils.isEmpty(mResultCode)) {
                if(!"19999".equals(mResultCode)) {
                    need = false;
                }
            }
            else {
                need = false;
            }
            return need;
        }

        /**
         * Returns true only for result code "500004" with a reply that parses. It builds a
         * TransInfo for each child of transIds, taking transId, price, subType and sdkPar from
         * that child's transIdInfo node, so two children give a two-entry list in document order.
         * The list is stored only when the root has non-empty transIdInfo text; tid, ispkg,
         * previewurl and urltype are copied when non-empty.
         */
        public boolean needDianboOrder(List<TransInfo> transInfoLists) {
            boolean need = false;

            if(!TextUtils.isEmpty(mResultCode)) {
                Element response;
                if("500004".equals(mResultCode)) {
                    if (!TextUtils.isEmpty(xml)) {
                        response = DomManager.parseData(xml);
                        if (response != null) {
                            UrlDetailInfo urlDetailInfo = new UrlDetailInfo();
                            urlDetailInfo.setTid(response.get("tid"));
                            urlDetailInfo.setIspkg(response.get("ispkg"));
                            Element eTrandsId = response.find("transIds");

                            List<TransInfo> transInfoLists1 = new ArrayList<>();
                            // A leaf transIds node leaves the list empty.
                            if(!eTrandsId.isLeaf()) {
                                List<Element> elements = eTrandsId.getChildren();

                                for (Element element : elements) {
                                    Element item = element.find("transIdInfo");
                                    TransInfo transInfo = new TransInfo();
                                    transInfo.setTransId(item.get("transId"));
                                    transInfo.setPrice(item.get("price"));
                                    transInfo.setSubType(item.get("subType"));
                                    transInfo.setSdkPar(item.get("sdkPar"));
                                    transInfoLists1.add(transInfo);
                                }
                            }

                            urlDetailInfo.setmTransInfos(transInfoLists1);

                            if(!TextUtils.isEmpty(response.get("transIdInfo"))) {
                                setTransInfoLists(transInfoLists1);
                            }

                            if(!TextUtils.isEmpty(response.get("tid"))) {
                                setTid(response.get("tid"));
                            }

                            if(!TextUtils.isEmpty(response.get("ispkg"))) {
                                setmIspkg(response.get("ispkg"));
                            }

                            if(!TextUtils.isEmpty(response.get("previewurl"))) {
                                setmPreviewUrl(response.get("previewurl"));
                            }

                            if(!TextUtils.isEmpty(response.get("urltype"))) {
                                setmUrlType(response.get("urltype"));
                            }

                            need = true;
                        }
                    }
                }
            }
            return need;
        }
    }
}
