/*
 * Fetches the current user's membership details and builds a MemberDetailInfo from the XML reply:
 * login and province flags, a help page, the user's current package, the available interest
 * packages and the member content pages. An empty or unparseable reply gives null, and a code
 * other than "20000" throws DataloaderException with the code and msg. The three nested sections
 * are parsed independently of one another into locals and attached to the result together at the
 * end.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.entity.MemberContentInfo;
import com.garvezo.openx.ui.entity.MemberDetailInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.OpenUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取包月的详情
 */

public class MemberDetailLoader extends BaseTaskLoader<MemberDetailInfo> {

    private static final String TAG = "MemberDetailLoader";
    
    private Context context;
    public MemberDetailLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected MemberDetailInfo loadInBackgroundImpl(boolean arg0) throws Exception {
        return getMemberDetailInfo(context);
    }
    
    public MemberDetailInfo getMemberDetailInfo(Context context) throws DataloaderException {
        MemberDetailInfo data = null;
        String url = "http://203.0.113.10:8081/appInterface/api/app/fetchUserInfo";
        Map<String, String> paramValues = new HashMap<String, String>();
        // The parameter map stays empty, so unlike the other loaders this request carries no
        // content id or paging values.
        String xml = NetManager.requestWithRawResult(context, url, paramValues);
        Log.d(TAG, "Response XML--->  " + xml);
        if (xml == null || TextUtils.isEmpty(xml))
            return data;
        Element element = DomManager.parseData(xml);
        if (element == null) {
            return data;
        }
        String code = element.get("code");
        if (!"20000".equals(code)) {
            String msg = element.get("msg");
            throw new DataloaderException(code, msg);
        }
        data = new MemberDetailInfo();
        /*解析数据*/
        // 判断是否登陆
        data.setIsLogin(element.get("isLogin"));
        //判断是否能跳转到省网
        data.setIsProvinceSide(element.get("provinceSide"));
        //帮助中心的页面
        if (element.get("helpPage") != null 
                && !TextUtils.isEmpty(element.get("helpPage")))
            data.setHelpPage(element.get("helpPage"));
        else
            data.setHelpPage("");
        // userInfo only has to exist, not to have children. Its fields fill one MemberPackageInfo
        // that becomes the result's user info.
        Element userInfo = element.find("userInfo");
        // Stays null when userInfo is absent, and that null is what setUserInfo receives.
        MemberPackageInfo mpackage = null;
        if (userInfo != null) {
            // 获取当前用户的包月和状态
            mpackage = new MemberPackageInfo();
            mpackage.setPackageId(userInfo.get("pkgId"));
            mpackage.setPackageContent(userInfo.get("pkgDesc"));
            mpackage.setPackageName(userInfo.get("pkgName"));
            mpackage.setPackagePrice(userInfo.get("price"));
            mpackage.setPackageStatus(userInfo.get("status"));
            mpackage.setPageId(userInfo.get("pageId"));
            mpackage.setPackageLevel(userInfo.get("level"));
            mpackage.setInterestId(userInfo.get("interestId"));
            mpackage.setInstruction(userInfo.get("instruction"));
            mpackage.setInterestType(userInfo.get("interestType"));
            mpackage.setInstructionType(userInfo.get("instructionType"));
            mpackage.setInterestIcon(userInfo.get("interestIcon"));
        }
        Element packagelist = element.find("interests");
        // Null, not an empty list, unless interests exists and has children.
        List<MemberPackageInfo> packageInfos = null;
        //判断packagelist是否为空
        if (packagelist != null && !packagelist.isLeaf()) {
            packageInfos = new ArrayList<MemberPackageInfo>();
            List<Element> infolist = packagelist.getChildren();
            // Each child of interests wraps a userInterestInfo element, read with the same field
            // names as userInfo. One MemberPackageInfo is created per child, in reply order.
            for (Element e : infolist) {
                Element packageInfo = e.find("userInterestInfo");
                MemberPackageInfo info = new MemberPackageInfo();
                info.setPackageId(packageInfo.get("pkgId"));
                info.setPackageContent(packageInfo.get("pkgDesc"));
                info.setPackageName(packageInfo.get("pkgName"));
                info.setPackagePrice(packageInfo.get("price"));
                info.setPackageStatus(packageInfo.get("status"));
                info.setPageId(packageInfo.get("pageId"));
                info.setPackageLevel(packageInfo.get("level"));
                info.setInterestId(packageInfo.get("interestId"));
                info.setInstruction(packageInfo.get("instruction"));
                info.setInterestType(packageInfo.get("interestType"));
                info.setInstructionType(packageInfo.get("instructionType"));
                info.setInterestIcon(packageInfo.get("interestIcon"));
                packageInfos.add(info);
            }
        }
        //会员内容
        Element pageelement = element.find("pages");
        // Like packageInfos, this stays null when pages is missing or childless.
        List<MemberContentInfo> pageInfos = null;
        if (pageelement != null && !pageelement.isLeaf()) {
            pageInfos = new ArrayList<MemberContentInfo>();
            List<Element> infolist = pageelement.getChildren();
            // Each child of pages wraps a pageInfo element that becomes one MemberContentInfo, in
            // reply order.
            for (Element e : infolist) {
                Element pageInfo = e.find("pageInfo");
                MemberContentInfo info = new MemberContentInfo();
                // Only pkgId is given a "" fallback; the other fields are copied exactly as get
                // returns them.
                info.setPkgId(pageInfo.get("pkgId")==null?"":pageInfo.get("pkgId"));
                info.setContentId(pageInfo.get("contentId"));
                info.setContentType(pageInfo.get("contentType"));
                info.setInterestId(pageInfo.get("interestId"));
                info.setContent(pageInfo.get("content"));
                info.setContentName(pageInfo.get("contentName"));
                info.setFunctionUrl(pageInfo.get("functionUrl"));
                info.setIconUrl(pageInfo.get("iconUrl"));
                info.setJumpType(pageInfo.get("jumpType"));
                info.setSortNum(pageInfo.get("sortNum"));
                info.setItem(pageInfo.get("item"));
                info.setContentDesc(pageInfo.get("contentDesc"));
                // wapUrl and pageId are set only when non-empty, so blank values leave the
                // entity's own values in place.
                if (pageInfo.get("wapUrl") != null
                        && !TextUtils.isEmpty(pageInfo.get("wapUrl")))
                    info.setWapUrl(pageInfo.get("wapUrl"));
                if (pageInfo.get("pageId") != null
                        && !TextUtils.isEmpty(pageInfo.get("pageId")))
                    info.setPageId(pageInfo.get("pageId"));
                // When non-empty, ssoNoLogin is stored through setWapUrl after wapUrl, so it
                // replaces any wapUrl value set just above.
                if (pageInfo.get("ssoNoLogin") != null
                        && !TextUtils.isEmpty(pageInfo.get("ssoNoLogin")))
                    info.setWapUrl(pageInfo.get("ssoNoLogin"));
                pageInfos.add(info);
            }
        }
        // Each of these three may be null, matching whichever section was missing from the reply.
        data.setUserInfo(mpackage);
        data.setMemberPackageInfoList(packageInfos);
        data.setMemberContentInfoList(pageInfos);
        return data;
    }
    private String loadFromTest(Context context) {
        String xml = null;
        try {
            InputStream is = context.getAssets().open("open_config/user.xml");
            xml = OpenUtil.convertIs2Str(is);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return xml;
    }

    @Override
    protected void onReleaseData(MemberDetailInfo data) {
        
    }

}
