package com.cmcc.migupaysdk.bean;

/**
 * 订单结构信息和流水记录
 * 
 */
public final class OrderDetail 
{
	/**交易流水号*/
	public String transactionId;
	/**订单id*/
	public String orderId;
	/**服务器订单状态*/
	public String orderResult;
	/**日期和时间*/
	public String createTime;
	/**服务计费代码*/
	public String spCode;
	/**付费点代码*/
	public String operCode;
	/**内容代码*/
	public String contentCode;
	/**内容名称*/
	public String producatInfo;
	/**计费类型*/
	public String chargeType;
	/**计费单位*/
	public String chrgUnit;
	/**购买商品数量*/
	public String count;
	/**支付方式*/
	public String payType;
	/**OTHER支付方式*/
	public String otherType;
	/**银行类型*/
	public String bankCode;
	/**价格信息*/
	public String priceInfo;
	/**咪咕支付价格*/
	public String miguPrice;
	/**手机支付价格*/
	public String phonePrice;
	/**卡支付价格*/
	public String cardPrice;
	/**其他支付价格*/
	public String otherPrice;
	/**使用的优惠卷数量*/
	public String couponCount;	
	/**使用的优惠卷面值*/
	public String couponPrice; 
	/**订单有效时间*/
	public String timeOut;
	/**标识*/
	public boolean tag;
	/**支付失败原因*/
	public String reason;
	
	/**资源类型*/
	public String ContentType;
	/**资源ID*/
	public String ContentId;
	/**公司代码*/
	public String companyID;
	/**支付总金额*/
	public String totalPrice;
}
