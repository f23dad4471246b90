/*
 * Loads every order record in the background by delegating to OrderHelper.queryOrder and returning
 * its QueryOrderBean unchanged; queryOrder is public, so the same lookup can also be run directly
 * with any context.
 */
package com.garvezo.openx.loader;

import android.content.Context;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.OrderInfo;
import com.garvezo.openx.util.OrderHelper;

public class OrderLoader extends BaseTaskLoader<OrderInfo.QueryOrderBean> {

	public OrderLoader(Context context) {
		super(context);
	}

	@Override
	protected OrderInfo.QueryOrderBean loadInBackgroundImpl(boolean params) throws Exception {
		OrderInfo.QueryOrderBean queryOrder = queryOrder(getContext());
		return queryOrder;
	}

	@Override
	protected void onReleaseData(OrderInfo.QueryOrderBean data) {
	}

	/**
	 * 查询所有的订购信息
	 * 
	 * @param context
	 * @return
	 */
	public OrderInfo.QueryOrderBean queryOrder(Context context) {
		return OrderHelper.queryOrder(context);
	}
}
