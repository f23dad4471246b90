/*
 * Fetches one page of a custom page data source and returns its entries as DataFieldUtil.Item
 * objects. loadInBackgroundImpl posts the data source id, page number and page size, checks the
 * XML reply and wraps each child of the list element in an Item. Every failure here is thrown
 * rather than returned as null: an empty reply, a parse failure, a non-20000 code or a missing
 * list.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageDataSourceLoader extends BaseTaskLoader<List<DataFieldUtil.Item>> {
	private static final String TAG = PageDataSourceLoader.class
			.getSimpleName();
	/**
	 * These request keys match the literal keys the load sends.
	 */
	public static final String FIELD_DATA_ID = "dsId";
	public static final String FIELD_NEXT_PAGE = "pageNumber";
	public static final String FIELD_PAGE_SIZE = "pageSize";

	String mDsId;
	String mPageNum;
	String mPageSize;

	public PageDataSourceLoader(Context context, String dsId, String pageNum,
			String pageSize) {
		super(context);
		// Every ds_ occurrence is removed, so ds_42 is sent as 42; a null dsId throws
		// NullPointerException here.
		mDsId = dsId.replace("ds_", "");
		mPageNum = pageNum;
		mPageSize = pageSize;
	}

	@Override
	protected List<DataFieldUtil.Item> loadInBackgroundImpl(boolean params) throws Exception {
		Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("dsId", mDsId);
		paramValues.put("pageNumber", mPageNum);
		paramValues.put("pageSize", mPageSize);
		String xml = NetManager.requestWithRawResult(
				getContext(),
				"http://203.0.113.10:8081/miguInterface/api/service/fetchCusPageDatasource",
				paramValues);
		Log.d(TAG, "Response XML--->  " + xml);
		if (TextUtils.isEmpty(xml)) {
			throw new Exception("none data.");
		}
		Element response = DomManager.parseData(xml);
		if (response == null) {
			throw new Exception("data format parse error");
		}
		String resultCode = response.get("code");
		// 数据请求成功
		if (!"20000".equals(resultCode)) {
			String resultMessage = response.get("msg");
			throw new DataloaderException(resultCode, resultMessage);
		}
		Element sourceInfo = response
				.getAttribute("list");
		if (sourceInfo == null) {
			throw new DataloaderException(resultCode, "no data");
		}
		ArrayList<DataFieldUtil.Item> items = new ArrayList<DataFieldUtil.Item>();
		List<Element> sourceList = sourceInfo.getChildren();
		// Each child becomes one Item, in reply order; an empty list element yields an empty
		// result.
		for (Element ele : sourceList) {
			DataFieldUtil.Item item = new DataFieldUtil.Item(ele);
			items.add(item);
		}
		return items;
	}

	@Override
	protected void onReleaseData(List<DataFieldUtil.Item> data) {

	}
}
