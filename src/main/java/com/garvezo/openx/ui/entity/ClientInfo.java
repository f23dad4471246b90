package com.garvezo.openx.ui.entity;

import java.util.List;
import java.io.Serializable;

/**
 * The latest client version the server offers (checkVersion): where to get it and whether the update is forced.
 */
public class ClientInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	private String updateType;
	private String updateUrl;
	private String isForced;
	private String id;
	private String androidPkgTime;
	private String versionIntroductionUrl;
	private List<String> introductionList;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdateType() {
		return updateType;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getIsForced() {
		return isForced;
	}

	public void setIsForced(String isForced) {
		this.isForced = isForced;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAndroidPkgTime() {
		return androidPkgTime;
	}

	public void setAndroidPkgTime(String androidPkgTime) {
		this.androidPkgTime = androidPkgTime;
	}

	public String getVersionIntroductionUrl() {
		return versionIntroductionUrl;
	}

	public void setVersionIntroductionUrl(String versionIntroductionUrl) {
		this.versionIntroductionUrl = versionIntroductionUrl;
	}

	public List<String> getIntroductionList() {
		return introductionList;
	}

	public void setIntroductionList(List<String> introductionList) {
		this.introductionList = introductionList;
	}
}
