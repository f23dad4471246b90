/*
 * Requests a member upgrade from the server in the background and turns the XML reply into a
 * MemberUpInfo. getMemberUpInfo posts the level, status and type given to the constructor and
 * parses the reply with DomManager. Error codes 20001 to 20004 become DataloaderException, and
 * code 20000 builds one MemberPackageInfo per child of orderList.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.entity.MemberPackageInfo;
import com.garvezo.openx.ui.entity.MemberUpInfo;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员升级接口加载类
 */
public class MemberUpLoader extends BaseTaskLoader<MemberUpInfo> {

	/**
	 * MemberUpLoader Tag
	 */
	public static final String TAG = "MemberUpLoader";

	/**
	 * Request values are fixed at construction and sent as they are, so a null value goes into the
	 * parameter map as null.
	 */
	private String level;
	private String status;
	private String type;

	private Context mContext;

	public MemberUpLoader(Context context, String level, String status, String type) {
		super(context);
		mContext = context;
		this.level = level;
		this.status = status;
		this.type = type;
	}

	@Override
	protected MemberUpInfo loadInBackgroundImpl(boolean params) throws Exception {
		return getMemberUpInfo(mContext);
	}

	/**
	 * 会员升级接口获取数据
	 * 
	 * @param context
	 * @return
	 * @throws DataloaderException
	 */
	private MemberUpInfo getMemberUpInfo(Context context) throws DataloaderException {
		String url = "http://203.0.113.10:8081/miguInterface/api/migu/userUpgrade";

		Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("level", level);
		paramValues.put("status", status);
		paramValues.put("type", type);
		String xml = NetManager.requestWithRawResult(context, url, paramValues);
		Log.d(TAG, "Response XML--->  " + xml);

		// An empty or missing reply yields null rather than an exception, so the caller must treat
		// null as no data.
		if (xml == null || TextUtils.isEmpty(xml)) {
			return null;
		}
		Element response = DomManager.parseData(xml);
		if (response == null) {
			return null;
		}
		String resultCode = response.get("code");
		String resultMessage = response.get("msg");
		// Codes 20001 to 20004 each throw with the server's code and msg; for example, code 20003
		// reaches the caller as a DataloaderException carrying 20003.
		if ("20001".equals(resultCode)) {
			throw new DataloaderException(resultCode, resultMessage);
		}
		if ("20002".equals(resultCode)) {
			throw new DataloaderException(resultCode, resultMessage);
		}
		if ("20003".equals(resultCode)) {
			throw new DataloaderException(resultCode, resultMessage);
		}
		if ("20004".equals(resultCode)) {
			throw new DataloaderException(resultCode, resultMessage);
		}
		// 数据请求成功
		if ("20000".equals(resultCode)) {
			MemberUpInfo memberUpInfo = new MemberUpInfo();

			Element memberUpElement = response.find("orderList");
			List<MemberPackageInfo> memberPackageInfoList = new ArrayList<MemberPackageInfo>();

			// With no orderList, or an empty one, the result is returned with no member list set
			// at all, not with an empty list.
			if (memberUpElement == null || memberUpElement.isLeaf()) {
				return memberUpInfo;
			}
			List<Element> children = memberUpElement.getChildren();
			for (Element element : children) {
				MemberPackageInfo memberPackageInfo = new MemberPackageInfo();

				// Each child must contain an orderInfo element, whose fields are copied as raw
				// strings with no conversion.
				Element orderInfoElement = element.find("orderInfo");
				memberPackageInfo.setPackageId(orderInfoElement.get("pkgId"));
				memberPackageInfo.setPackageName(orderInfoElement.get("pkgName"));
				memberPackageInfo.setPackagePrice(orderInfoElement.get("price"));
				memberPackageInfo.setPackageLevel(orderInfoElement.get("level"));
				memberPackageInfo.setTransId(orderInfoElement.get("transId"));
				memberPackageInfo.setTid(orderInfoElement.get("tid"));
				memberPackageInfoList.add(memberPackageInfo);
			}
			memberUpInfo.setMemberList(memberPackageInfoList);
			return memberUpInfo;
		}
		return null;
	}

	@Override
	protected void onReleaseData(MemberUpInfo data) {
	}
}
