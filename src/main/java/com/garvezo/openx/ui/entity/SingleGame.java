package com.garvezo.openx.ui.entity;

/**
 * One application file to download (the client's own update APK, a game): what the download
 * Request is made from. Callers write the address with setDownload and read it with
 * getDownloadUrl, so both name one field.
 */
public class SingleGame {

	private String id;
	private String name;
	private String icon;
	private String downloadUrl;
	private String versionCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownload(String download) {
		this.downloadUrl = download;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
}
