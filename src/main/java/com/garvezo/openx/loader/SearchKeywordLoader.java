/*
 * Supplies search keyword suggestions through the static search method rather than through the
 * loader's background load, which returns null. An empty or null keyword returns the locally kept
 * history from SearchHistoryRecordsManager without any network call. Any other keyword is sent to
 * the associative-words service, and each child of resultData becomes a SearchRecord.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.SearchRecord;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.manager.SearchHistoryRecordsManager;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchKeywordLoader extends
		BaseTaskLoader<List<SearchRecord>> {

	public SearchKeywordLoader(Context context, String searchKey) {
		super(context);
	}

	@Override
	protected List<SearchRecord> loadInBackgroundImpl(boolean arg)
			throws Exception {
		return null;
	}

	@Override
	protected void onReleaseData(List<SearchRecord> searchResult) {

	}
/**
 * 查询搜索关键词，结果返回查询的结果，传空或者null，返回搜索记录，只在 前端页面显示的，不从网络获取
 * @param context
 * @param keyWord
 * @return
 */
	public static List<SearchRecord> search(Context context, String keyWord) {
		List<SearchRecord> list = null;
		if (TextUtils.isEmpty(keyWord)) {
			list = SearchHistoryRecordsManager.getSearchRecords();
		} else {
			list = new ArrayList<SearchRecord>();
			String restUrl = "http://203.0.113.10:8081/miguInterface/api/service/associativeWords";
			Map<String, String> params = new HashMap<String, String>();
			params.put("keyword", keyWord);
			String xml = NetManager.request(context, restUrl, params);
			Element reponse = DomManager.parseData(xml);
			// A reply that does not parse, or has a code other than 20000, yields null. A success
			// without resultData children yields an empty list instead.
			if (reponse == null || !"20000".equals(reponse.get("code"))) {
				return null;
			}

			Element resultDataElement = reponse.find("resultData");

			if (resultDataElement == null || resultDataElement.isLeaf()) {
				return list;
			}

			List<Element> dataElementList = resultDataElement.getChildren();
			for (Element e : dataElementList) {
				SearchRecord mSearchRecord = new SearchRecord();
				mSearchRecord.setLocal(false);
				// The suggestion text is the child's trimmed text, and setLocal(false) separates
				// these entries from the history records returned for an empty keyword.
				mSearchRecord.setSearchRecord(e.getText().trim());
                list.add(mSearchRecord);
			}
		}
		return list;
	}

}
