package com.cmcc.migupaysdk.bean;

import java.util.List;

/**
 * 咪咕账户信息结构
 * 
 */
public class AccountDetailPage
{
	/**用户passid*/
	public String passid;
	/**返回结果代码*/
	public String code;
	/**返回结果信息描述*/
	public String message;
	/**摘要算法*/
	public String digestAlg;
	/**页码*/
	public String page_no;
	/**每页数目*/
	public String page_size;
	/**是否有下个页面*/
	public String has_next_page;
	/**账户明细列表*/
	public List<OrderDetail> AccountDetail;
}
