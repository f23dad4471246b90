/*
 * Fetches the transaction data for one package subscription. getCheckSubscribeInfo sends the
 * product, channel, pass id and the package id held in ExtraPackageInfo to a remote service. It
 * parses the XML reply and wraps a single MemberPackageInfo in a CheckSubscribeInfo. Codes other
 * than "20000" become a DataloaderException with the server message. Empty or unparseable replies
 * give null.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.CheckSubscribeInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.LoginRegisterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckSubscribeLoader extends BaseTaskLoader<CheckSubscribeInfo> {
    private Context context;

    public CheckSubscribeLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected CheckSubscribeInfo loadInBackgroundImpl(boolean arg0) throws Exception {
        // Background entry point; the boolean argument is ignored.
        return getCheckSubscribeInfo(context);
    }

    @Override
    protected void onReleaseData(CheckSubscribeInfo arg0) {

    }

    private static final String TAG = "CheckSubscribeLoader";

    /**
     * The request parameters come from static state in LoginRegisterUtil and ExtraPackageInfo, so
     * that state must be set before loading; the loader itself holds only the context.
     */
    private CheckSubscribeInfo getCheckSubscribeInfo(Context context) throws DataloaderException {
        CheckSubscribeInfo checkSubscribeInfo = null;
        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("productId", LoginRegisterUtil.sProductId);
        paramValues.put("channelId", LoginRegisterUtil.sChannelId);
        paramValues.put("passId", LoginRegisterUtil.getPassId());
        paramValues.put("packageId", ExtraPackageInfo.packageId);
        String requestUrl = "http://203.0.113.14:8081/miguInterface/api/service/fetchPkgTransId";
        String xml = NetManager.requestWithRawResult(context, requestUrl, paramValues);
        Log.d(TAG, "Response XML--->  " + xml);
        if (!TextUtils.isEmpty(xml)) {
            Element response = DomManager.parseData(xml);
            if (response != null) {
                String status = response.get("code");
                // A missing code also counts as failure and is thrown together with the reply's
                // msg.
                if (!"20000".equals(status)) {
                    String resultMessage = response.get("msg");
                    throw new DataloaderException(status, resultMessage);
                }
                checkSubscribeInfo = new CheckSubscribeInfo();

                MemberPackageInfo info = new MemberPackageInfo();
                List<MemberPackageInfo> memberPackages = new ArrayList<MemberPackageInfo>();
                // transId and tid are read from the top level of the reply, while the package
                // fields come from the nested package element. Each value is copied only when
                // non-empty.
                if (!TextUtils.isEmpty(response.get("transId"))) {
                    info.setTransId(response.get("transId"));
                }

                if (!TextUtils.isEmpty(response.get("tid"))) {
                    info.setTid(response.get("tid"));
                }
                Element packages = response.find("package");
                if (!TextUtils.isEmpty(packages.get("packageName"))) {
                    info.setPackageName(packages.get("packageName"));
                }
                if (!TextUtils.isEmpty(packages.get("packagePrice"))) {
                    info.setPackagePrice(packages.get("packagePrice"));
                }

                if (!TextUtils.isEmpty(packages.get("cpId"))) {
                    info.setCpId(packages.get("cpId"));
                }

                if (!TextUtils.isEmpty(packages.get("packageDesc"))) {
                    info.setPackageContent(packages.get("packageDesc"));
                }
                // The package id is taken from the request-side ExtraPackageInfo value rather than
                // from the reply, so it matches what was asked for.
                info.setPackageId(ExtraPackageInfo.packageId);
                // The list always holds exactly one entry.
                memberPackages.add(info);
                if (memberPackages != null) {
                    checkSubscribeInfo.setMemberPackageInfoList(memberPackages);
                }
            }

        }
        return checkSubscribeInfo;
    }

}
