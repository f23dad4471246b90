/*
 * Loads one page of the user's subscription orders in the background and returns an OrderListInfo
 * with the server's order count and one SingleOrderInfo per order. getOrderList posts a fixed app
 * type and page size with the page number, then walks the XML reply. Every top-level orderList
 * child is scanned, and within it only children tagged order are read. An empty or unparseable
 * reply gives null, and any code other than 20000 becomes a DataloaderException with the server's
 * code and msg.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.entity.OrderListInfo;
import com.garvezo.openx.ui.entity.SingleOrderInfo;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListLoader extends BaseTaskLoader<OrderListInfo> {

	/**
	 * Fixed request values: 20 orders per page and app type 3; only the page number differs
	 * between loaders.
	 */
	private String pageSize = "20";
	private String appType = "3";
	private String URL = "http://192.168.156.127:8080/miguInterface/api/migu/querySubscribeList";
	private int pageNumber;
	private Context context;
	private String xmlString = "<?xml version='1.0' encoding='UTF-8'?><response><code>20000</code><msg>success</msg><orderCount>6</orderCount><orderList><order><contentType>30</contentType><startTime>2015-10-19 18:19</startTime><contentId>30000000000603555148</contentId><price>0.00</price><contentName>哆啦A梦：伴我同行</contentName><icon><![CDATA[http://jtzy.fuwu.migu.cn/upload/ssms/video/image/3007/876/740/600281_HSJ1080H.jpg]]></icon><contentDesc>1</contentDesc></order><order><startTime>2015-10-19 18:19</startTime><contentId>50000000000048033526</contentId><price>0.00</price><contentName>逆天神剑</contentName><icon><![CDATA[http://wap.cmread.com/r/p/cover_view.jsp?bid=48033526&cover_size=2]]></icon><contentDesc>2</contentDesc></order><order><contentType>20</contentType><startTime>2015-10-19 18:18</startTime><contentId>20000000060051218886</contentId><price>0.00</price><contentName>La La La</contentName><icon></icon><contentDesc>0</contentDesc></order><order><contentType>10</contentType><startTime>2015-10-19 18:17</startTime><contentId>10000000760000074784</contentId><price>0.00</price><contentName>地铁跑酷</contentName><icon><![CDATA[http://gmu.g188.net/gmimages/hwpics/20150827/710517/000076939000/1440562594677.jpg]]></icon><contentDesc>1</contentDesc></order></orderList></response>";

	private String test = "<?xml version='1.0' encoding='UTF-8'?><response><code>20000</code><msg>success</msg><orderCount>3</orderCount><orderList><order><contentType>30</contentType><startTime>2015-11-09 14:08</startTime><packageId></packageId><contentId>40000000000000014891</contentId><price>0.00</price><contentName>神明之胄</contentName><icon><![CDATA[http://rs.base.mmarket.com/dm/logo/portalone/share/mdspfile/1046229170/21/20150818/CP0006/000000014891/201508185767201103250323150200_150_200.jpg]]></icon><contentDesc>1</contentDesc></order><order><contentType>30</contentType><startTime>2015-11-09 10:16</startTime><packageId></packageId><contentId>40000000000000014891</contentId><price>0.00</price><contentName>神明之胄</contentName><icon><![CDATA[http://rs.base.mmarket.com/dm/logo/portalone/share/mdspfile/1046229170/21/20150818/CP0006/000000014891/201508185767201103250323150200_150_200.jpg]]></icon><contentDesc>1</contentDesc></order><order><contentType>30</contentType><startTime>2015-10-16 18:42</startTime><packageId></packageId><contentId>30000000000608266960</contentId><price>50.00</price><contentName>《云中歌卫视版》第01集</contentName><icon><![CDATA[http://jtzy.fuwu.migu.cn/upload/ssms/video/image/3009/268/712/699037_HSJ1080H.jpg]]></icon><contentDesc>1</contentDesc></order></orderList></response>";
	private static final String TAG = "OrderListLoader";

	public OrderListLoader(Context context, int pageNumber) {
		super(context);
		this.pageNumber = pageNumber;
		this.context = context;
	}

	@Override
	protected OrderListInfo loadInBackgroundImpl(boolean params) throws Exception {
		return getOrderList(context);
	}

	/**
	 * 获取订购列表数据
	 * 
	 * @param context
	 * @return
	 * @throws DataloaderException
	 */
	private OrderListInfo getOrderList(Context context) throws DataloaderException {
		Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("appType", appType);
		paramValues.put("pageSize", pageSize);
		// The constructor's page number is sent under the key pageIndex as a decimal string; for
		// example, 3 becomes "3".
		paramValues.put("pageIndex", "" + pageNumber);
		String xml = NetManager.requestWithRawResult(context, "http://203.0.113.10:8081/miguInterface/api/migu/querySubscribeList", paramValues);
		Log.d(TAG, "Response XML--->  " + xml);
		// An empty reply and a parse failure both return null, so a null result means no data, not
		// an error code.
		if (TextUtils.isEmpty(xml)) {
			return null;
		} else {
			Element response = DomManager.parseData(xml);
			if (response == null) {
				return null;
			} else {
				String resultCode = response.get("code");
				// 数据请求成功
				if (!"20000".equals(resultCode)) {
					String resultMessage = response.get("msg");
					throw new DataloaderException(resultCode, resultMessage);
				}
				// 仅当数据加载成功时进行数据解析
				// 订购列表
				OrderListInfo orderListInfo = new OrderListInfo();
				// 列表的信息list
				ArrayList<SingleOrderInfo> orderList = new ArrayList<SingleOrderInfo>();

				// orderCount is the server's total as a string, not the size of this page; a reply
				// listing 4 orders may report 6.
				orderListInfo.setOrderCount(response.get("orderCount"));
				List<Element> children = response.getChildren();
				// The scan covers only the elements that getChildren returns for the response,
				// unlike the find lookups the other loaders use.
				for (Element element : children) {
					// Tags are matched as exact, case-sensitive strings; if the reply holds more
					// than one orderList, the orders of each are appended in reply order.
					if ("orderList".equals(element.getTag())) {
						Element orderListElement = element;
						if (!orderListElement.isLeaf()) {
							List<Element> orderElement = orderListElement.getChildren();
							for (Element orderItem : orderElement) {
								// Children with any other tag are skipped without error.
								if ("order".equals(orderItem.getTag())) {
									// Fields are read from the element that find("order") returns
									// for this order item, each as the raw string in the reply,
									// such as contentType 30 or price 0.00.
									Element chaperItemElement = orderItem.find("order");
									SingleOrderInfo chaperItemInfo = new SingleOrderInfo();

									chaperItemInfo.setOrderId(chaperItemElement.get("orderId"));
									chaperItemInfo.setContentType(chaperItemElement.get("contentType"));
									chaperItemInfo.setStartTime(chaperItemElement.get("startTime"));
									chaperItemInfo.setIcon(chaperItemElement.get("icon"));
									chaperItemInfo.setContentDesc(chaperItemElement.get("contentDesc"));
									chaperItemInfo.setPackageId(chaperItemElement.get("packageId"));
									chaperItemInfo.setContentId(chaperItemElement.get("contentId"));
									chaperItemInfo.setPrice(chaperItemElement.get("price"));
									chaperItemInfo.setContentName(chaperItemElement.get("contentName"));
									orderList.add(chaperItemInfo);
								}
							}
						}
					}
				}
				// The list is set even when no orders were found, so a successful load always
				// carries a list, possibly an empty one.
				orderListInfo.setOrderList(orderList);
				return orderListInfo;
			}
		}
	}

	@Override
	protected void onReleaseData(OrderListInfo data) {

	}
}
