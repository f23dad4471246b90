/*
 * Requests download address data from a remote interface and turns the parsed response into a
 * UrlDetailInfo. As a loader, loadInBackgroundImpl calls the instance getUrlInfo. That method
 * posts contentCode plus any pairs queued through addtData, and throws UrlLoadException for any
 * code other than 20000. The static getUrlInfo calls a different endpoint with contentCode,
 * contentType and chapterCode; it accepts 19999 as well as 20000, records the code on the result
 * and returns null instead of throwing on other codes.
 */
package com.garvezo.openx.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.ui.BaseTaskLoader;

import com.garvezo.openx.bean.UrlDetailInfo;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VideoDownloadLoader extends BaseTaskLoader<UrlDetailInfo>{
	
	private Context context;
	private String contentCode;
	private String contentType;
	private String chapterCode;
	private String xml;
	private static final String TAG = "VideoDownloadLoader";
	public static final String MUSIC_USING_TYPE_LISTEN="0";//尝听
	public static final String MUSIC_USING_TYPE_DOWNLOAD="1";//下载
	
	/**
	 * @Description 下载品质
	 */
	public static final String MUSIC_QUALITY_TYPE_SIMPLE="0";
	public static final String MUSIC_QUALITY_TYPE_GAOQING="2";
	public static final String MUSIC_QUALITY_TYPE_WUSUN="3";
	// 声明字段，用于添加消息
	public static final String FIELD_MUSIC_USING_TYPE = "musicUsingType";
	public static final String FIELD_MUSIC_QUALITY_TYPE = "musicType";
	private List<DataFieldUtil.KeyPair> mList;
	
	public VideoDownloadLoader(Context context,String contentCode,String chapterCode){
		super(context);
		this.context = context;
		this.contentCode = contentCode;
		this.contentType = contentType;
		this.chapterCode = chapterCode;
	}
	
	/**
	 * 添加数据
	 * @param key 字段关键下
	 * @param value 字段所对应的内容值
	 */
	public void addtData(String key, String value) {
		// The list is created on the first call, so a loader with no extra pairs keeps mList null,
		// which getUrlInfo checks before copying.
		if (mList == null)
			mList = new LinkedList<DataFieldUtil.KeyPair>();
		mList.add(new DataFieldUtil.KeyPair(key, value));
	}

	@Override
	protected UrlDetailInfo loadInBackgroundImpl(boolean isLaunch)throws Exception {
		return getUrlInfo(context);
	}

	@Override
	protected void onReleaseData(UrlDetailInfo data) {
		
	}
	
	private UrlDetailInfo getUrlInfo(Context context) throws UrlLoadException {
		String url = "http://203.0.113.14:8081/miguInterface/api/migu/videoDownload";
		Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("contentCode", contentCode);
		if (null != mList) {
			// Extra pairs are put after contentCode, so a pair keyed "contentCode" replaces it,
			// and for a duplicated key the last added value is the one sent.
			for (DataFieldUtil.KeyPair item : mList) {
				paramValues.put(item.getKey(), item.getValue());
			}
		}
		
		xml = NetManager.requestWithRawResult(context, url, paramValues);
		Log.i(TAG, "getUrlInfo  xml -> " + xml);
		
		UrlDetailInfo urlDetail = null;
		// An empty body, or one DomManager cannot parse, yields null without an exception; only a
		// parsed response with a code other than 20000 throws.
		if (!TextUtils.isEmpty(xml)) {
			Element response = DomManager.parseData(xml);
			if (response != null) {
				String status = response.get("code");
				if ("20000".equals(status)) {
					urlDetail = new UrlDetailInfo();
					String urlStr=response.get("url");
					// The url value goes to addList without an emptiness check, unlike the
					// optional fields below, which are set only when non-empty.
					urlDetail.addList(urlStr);
					if (!TextUtils.isEmpty(response.get("musicLrc"))) {
						urlDetail.setMusicLrc(response.get("musicLrc"));
					}
					if(!TextUtils.isEmpty(response.get("ispkg"))){
						urlDetail.setIspkg(response.get("ispkg"));
					}
					if(!TextUtils.isEmpty(response.get("transId"))){
						urlDetail.setTransId(response.get("transId"));
					}
				} 
				else{ //登录
					// The response code travels in the exception, and needLogin reports true when
					// it is 19999.
					throw new UrlLoadException(status);
				}
				
			}
		}
		return urlDetail;
	}
	
	/**
	 * getUrlInfo builds this with the result code alone, so the other fields stay null unless set
	 * through the setters.
	 */
	public class UrlLoadException extends Exception {
		
		String mResultCode;
		Context mContext;
		String mTransId;
		String mIspkg;
		String mPreviewUrl;

		private UrlLoadException(String resultCode) {
			mResultCode = resultCode;
		}

		private UrlLoadException(Context context, String transId) {
			mContext = context;
			mTransId = transId;
		}
		
		public String getmTransId() {
			return mTransId;
		}

		public void setmTransId(String mTransId) {
			this.mTransId = mTransId;
		}
		
		public String getmIspkg() {
			return mIspkg;
		}

		public void setmIspkg(String mIspkg) {
			this.mIspkg = mIspkg;
		}

		public String getmPreviewUrl() {
			return mPreviewUrl;
		}

		public void setmPreviewUrl(String mPreviewUrl) {
			this.mPreviewUrl = mPreviewUrl;
		}

		/**
		 * True only for code 19999; a null or empty code gives false.
		 */
		public boolean needLogin() {
			return !TextUtils.isEmpty(mResultCode)
					&& "19999".equals(mResultCode);
		}
	}
	
	public static UrlDetailInfo getUrlInfo(Context context, String contentCode, String contentType, String chapterCode) {
		System.out.println("contentCode---:" + contentCode);
		System.out.println("contentType---:" + contentType);
		System.out.println("chapterCode---:" + chapterCode);
		
		String url = "http://203.0.113.14:8081/miguInterface/api/migu/fetchUrl";
		Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("contentCode", contentCode);
		paramValues.put("contentType", contentType);
		paramValues.put("chapterCode", chapterCode);

		String xml = NetManager.requestWithRawResult(context, url, paramValues);
		Log.i(TAG, "getUrlInfo  xml -> " + xml);
		
		UrlDetailInfo urlDetail = null;
		if (!TextUtils.isEmpty(xml)) {
			Element response = DomManager.parseData(xml);
			if (response != null) {
				String status = response.get("code");
				// Here 19999 still yields a result, with the code kept through setExceptionCode so
				// callers can tell it apart; any other code returns null.
				if ("20000".equals(status) || "19999".equals(status)) {
					urlDetail = new UrlDetailInfo();
					urlDetail.setExceptionCode(status);
					
					// Each child of the url element contributes its string value, so three
					// children add three entries; a leaf or missing url element adds nothing.
					Element list = response.find("url");
					if (list != null && !list.isLeaf()) {
						for (Element element : list.getChildren()) {
							String urlStr = element.get("string");
							urlDetail.addList(urlStr);
						}
					}
				}
			}
		}
		
		return urlDetail;
	}

}
