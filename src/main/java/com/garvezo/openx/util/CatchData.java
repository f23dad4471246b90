/*
 * Holds one shared set of device and app attributes plus a free-form string map for the logging
 * code. CatchLog.initLog fills the attributes once through the setters, and CatchLog.formatData
 * reads them back to prefix every uploaded record, while CatchLog.updateInitMap merges caller
 * values into the map.
 */
package com.garvezo.openx.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共参数保存实体类
 */
public class CatchData {

	/**
	 * Created lazily by getInstance with an unlocked null check and then kept, since nothing shown
	 * ever resets it.
	 */
	private static CatchData instance;
	private String mIMEI;
	private String mIMSI;
	private String mPhoneBrand;
	private String mPhoneModel;
	private String mPhoneScreen;
	private String mPhoneOS;
	private String mAppId;
	private String mAppName;
	private String mVersionId;
	private String mPlatform;
	private String mChannelCode;
	private String mUUID;
	private String mUA;
	/**
	 * Accumulates across calls, so a key seen again keeps its latest value; getInitMap hands out
	 * this same map rather than a copy.
	 */
	private Map<String, String> initMap=new HashMap<String, String>();

	private CatchData() {
	}

	public static CatchData getInstance() {
		if (instance == null) {
			instance = new CatchData();
		}
		return instance;
	}

	public Map<String, String> getInitMap() {
		return initMap;
	}

	/**
	 * 更新公共参数
	 * 
	 * @param initMap
	 */
	public void updateInitMap(Map<String, String> initMap) {
		// Needs a non-null argument; CatchLog only calls this with a non-empty map.
		this.initMap.putAll(initMap);
	}

	public String getmAppName() {
		return mAppName;
	}

	public void setmAppName(String mAppName) {
		this.mAppName = mAppName;
	}

	public String getmUUID() {
		return mUUID;
	}

	public void setmUUID(String mUUID) {
		this.mUUID = mUUID;
	}

	public String getmIMEI() {
		return mIMEI;
	}

	public void setmIMEI(String mIMEI) {
		this.mIMEI = mIMEI;
	}

	public String getmIMSI() {
		return mIMSI;
	}

	public void setmIMSI(String mIMSI) {
		this.mIMSI = mIMSI;
	}

	public String getmPhoneBrand() {
		return mPhoneBrand;
	}

	public void setmPhoneBrand(String mPhoneBrand) {
		this.mPhoneBrand = mPhoneBrand;
	}

	public String getmPhoneModel() {
		return mPhoneModel;
	}

	public void setmPhoneModel(String mPhoneModel) {
		this.mPhoneModel = mPhoneModel;
	}

	public String getmPhoneScreen() {
		return mPhoneScreen;
	}

	public void setmPhoneScreen(String mPhoneScreen) {
		this.mPhoneScreen = mPhoneScreen;
	}

	public String getmPhoneOS() {
		return mPhoneOS;
	}

	public void setmPhoneOS(String mPhoneOS) {
		this.mPhoneOS = mPhoneOS;
	}

	public String getmVersionId() {
		return mVersionId;
	}

	public void setmVersionId(String mVersionId) {
		this.mVersionId = mVersionId;
	}

	public String getmAppId() {
		return mAppId;
	}

	public void setmAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public String getmChannelCode() {
		return mChannelCode;
	}

	public void setmChannelCode(String mChannelCode) {
		this.mChannelCode = mChannelCode;
	}

	public String getmPlatform() {
		return mPlatform;
	}

	public void setmPlatform(String mPlatform) {
		this.mPlatform = mPlatform;
	}

	public String getmUA() {
		return mUA;
	}

	public void setmUA(String mUA) {
		this.mUA = mUA;
	}

}
