/*
 * Loads one page of order details for a single piece of content and returns an OrderDetailInfo
 * with totals and per-chapter items. getOrderDetail posts the content id and type, month, page
 * index, first count and a fixed app type and page size, then parses the XML reply. Only code
 * 20000 is parsed, and any other code becomes a DataloaderException. The content name and icon
 * shown with the result come from the constructor, not from the reply.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.entity.OrderDetailInfo;
import com.garvezo.openx.ui.entity.OrderDetailItemInfo;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailLoader extends BaseTaskLoader<OrderDetailInfo> {

	private String contentId;
	private String contentType;
	/**
	 * Fixed request values: the app type is sent as 3 and the page size as 20 orders.
	 */
	private String appType = "3";
	private String pageSize = "20";
	private String xmlString = "<?xml version='1.0' encoding='utf-8'?><response><code>20000</code><msg>success</msg><orderCount>3</orderCount><totalPrices>150.00</totalPrices><clientName>client01</clientName><clientIcon><![CDATA[http://203.0.113.20/data/upload/appentity/dataImag/1435288829725.jpg]]></clientIcon><orderList><order><startTime>20151019181445</startTime><chapterId>000000041285</chapterId><price>50.00</price><chapterName>\u96cf\u8702[007]</chapterName></order><order><startTime>20151019121945</startTime><chapterId>000000700545</chapterId><price>50.00</price><chapterName>\u96cf\u8702[079]</chapterName></order><order><startTime>20151019121445</startTime><chapterId>000000045472</chapterId><price>50.00</price><chapterName>\u96cf\u8702[011]</chapterName></order></orderList></response>";
	private int pageIndex;
	private String month;
	private int firstCount;
	private Context context;
	private String contentIcon;
	private String contentName;

	private static String TAG = "OrderDetailLoader";

	public OrderDetailLoader(Context context, int pageIndex, String contentId, String contentType, String month, int firstCount, String contentName, String contentIcon) {
		super(context);
		this.contentId = contentId;
		this.contentType = contentType;
		this.pageIndex = pageIndex;
		this.month = month;
		this.firstCount = firstCount;
		this.context = context;
		this.contentName = contentName;
		this.contentIcon = contentIcon;
	}

	@Override
	protected OrderDetailInfo loadInBackgroundImpl(boolean params) throws Exception {
		return getOrderDetail(context);
	}

	@Override
	protected void onReleaseData(OrderDetailInfo data) {

	}

	/**
	 * 获取订购详情数据
	 * 
	 * @param context
	 * @return
	 * @throws DataloaderException
	 */
	private OrderDetailInfo getOrderDetail(Context context) throws DataloaderException {
		Map<String, String> paramValues = new HashMap<String, String>();

		paramValues.put("contentId", contentId);
		paramValues.put("contentType", contentType);
		paramValues.put("pageSize", pageSize);
		// Integers are sent as decimal strings; for example, pageIndex 1 and firstCount 0 become
		// "1" and "0".
		paramValues.put("pageIndex", "" + pageIndex);
		paramValues.put("appType", appType);
		paramValues.put("month", month);
		paramValues.put("firstCount", "" + firstCount);
		String xml = NetManager.requestWithRawResult(context, "http://203.0.113.10:8081/miguInterface/api/migu/querySubscribeInfo", paramValues);

		Log.d(TAG, "Response XML--->  " + xml);

		// An empty reply, or one that fails to parse, returns null instead of throwing.
		if (TextUtils.isEmpty(xml)) {
			return null;
		}
		Element response = DomManager.parseData(xml);
		if (response == null) {
			return null;
		}
		String resultCode = response.get("code");

		// 数据请求成功
		if (!"20000".equals(resultCode)) {
			String resultMessage = response.get("msg");
			// The server's code and msg travel in the exception so the caller can show them or
			// branch on them.
			throw new DataloaderException(resultCode, resultMessage);
		}
		// 仅当数据加载成功时进行数据解析

		OrderDetailInfo orderDetailInfo = new OrderDetailInfo();
		// Order count and total price stay as the server's strings, such as "3" and "150.00", with
		// no numeric check.
		orderDetailInfo.setOrderCount(response.get("orderCount"));
		orderDetailInfo.setTotalPrice(response.get("totalPrices"));
		// Name and icon are copied from the constructor arguments, so they reflect what the caller
		// passed, whatever the reply says.
		orderDetailInfo.setContentName(contentName);
		orderDetailInfo.setClientName(contentName);
		orderDetailInfo.setClientIcon(contentIcon);

		Element chapterElement = response.find("orderList");

		ArrayList<OrderDetailItemInfo> detilList = new ArrayList<OrderDetailItemInfo>();
		// A childless orderList leaves the detail list empty; each child must hold an order
		// element, whose fields are copied as strings.
		if (!chapterElement.isLeaf()) {// 解析orderList下面的orderItem列表

			List<Element> orderElement = chapterElement.getChildren();
			for (Element orderItem : orderElement) {
				Element element = orderItem.find("order");
				OrderDetailItemInfo chaperItemInfo = new OrderDetailItemInfo();
				chaperItemInfo.setChapterName(element.get("chapterName"));
				chaperItemInfo.setChapterId(element.get("chapterId"));
				chaperItemInfo.setOrderId(element.get("orderId"));
				chaperItemInfo.setPrice(element.get("price"));
				chaperItemInfo.setStartTime(element.get("startTime"));
				detilList.add(chaperItemInfo);
			}
		}
		// The list is set whether or not it is empty, so a successful load carries a non-null
		// detail list.
		orderDetailInfo.setDetailInfoList(detilList);

		return orderDetailInfo;
	}
}
