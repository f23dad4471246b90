/*
 * Fetches a questionnaire in the background and turns the XML reply into a list of QuestionInfo,
 * each carrying its options. loadInBackgroundImpl hands off to getQuestionnaire. That method sends
 * the fixed channel and type codes, throws DataloaderException for any reply code other than
 * 20000, and then walks the children of sugQinfos.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.ui.entity.QuestionInfo;
import com.garvezo.openx.ui.entity.QuestionOptionInfo;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.OpenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionnaireLoader extends BaseTaskLoader<List<QuestionInfo>>{
	private static final String TAG = "QuestionnaireLoader";
	private Context mContext;
	/**
	 * Fixed request parameters, sent as qchannel and qtype; no constructor or method changes them.
	 */
	private String qChannel = "06";
	private String qType = "02";
	
	public QuestionnaireLoader(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected List<QuestionInfo> loadInBackgroundImpl(boolean arg) throws Exception {
		return getQuestionnaire(mContext);
	}

	@Override
	protected void onReleaseData(List<QuestionInfo> data) {

	}
	
	/**
	 * The result depends on the reply: null for an empty or unparseable reply, and an empty list
	 * when sugQinfos is missing or has no children. Otherwise it holds one QuestionInfo per child,
	 * in reply order.
	 */
	private List<QuestionInfo> getQuestionnaire(Context context) throws DataloaderException{
		String url = "http://203.0.113.10:8081/miguInterface/api/service/getQuestion";
		List<QuestionInfo> list = null;
		Map<String, String> param = new HashMap<String, String>();
		param.put("qchannel", qChannel);
		param.put("qtype", qType);
		String xml = NetManager.requestWithRawResult(context, url, param);
		OpenUtil.log(TAG, "getQuestionnaire------>" + xml);
		if (!TextUtils.isEmpty(xml)) {
			Element response = DomManager.parseData(xml);
			if (response == null) {
				return null;
			}
			String code = response.get("code");
			if (!"20000".equals(code)) {
                String msg = response.get("msg");
                throw new DataloaderException(code, msg);
			}
			list = new ArrayList<QuestionInfo>();
			Element mainQinfos = response.find("sugQinfos");
			Element qinfos = null;
			if (mainQinfos != null && !mainQinfos.isLeaf()) {
				List<Element> qinfosList = mainQinfos.getChildren();
				for (Element e : qinfosList) {
					QuestionInfo info = new QuestionInfo();
					// Each child is expected to wrap a qinfo element, whose qid and qtitle become
					// the question's id and title.
					qinfos = e.find("qinfo");
					String qid = qinfos.get("qid");
					String qtitle = qinfos.get("qtitle");
					info.setqId(qid);
					info.setqTitle(qtitle);
					Element optionsMain = qinfos.find("options");
					List<Element> options = null;
					// setOptions is called only when an options element with children exists;
					// otherwise the question is added without options being set.
					if (optionsMain != null && !optionsMain.isLeaf()) {
						List<QuestionOptionInfo> optionslist = new ArrayList<QuestionOptionInfo>();
						options = optionsMain.getChildren();
						for (Element el : options) {
							Element optionsInfoTemp = el.find("optionsInfo");
							QuestionOptionInfo optionInfo = new QuestionOptionInfo();
							String id = optionsInfoTemp.get("id");
							String optionDesc = optionsInfoTemp.get("optionDesc");
							optionInfo.setId(id);
							optionInfo.setOptionDesc(optionDesc);
							optionslist.add(optionInfo);
						}
						info.setOptions(optionslist);
					}
					list.add(info);
				}
			}
		}
		return list;
	}

}
