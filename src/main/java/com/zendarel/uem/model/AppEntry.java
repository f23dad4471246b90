package com.zendarel.uem.model;

/** An installed app: package, URL-encoded label and version (name and code joined). */
public class AppEntry {

	private String packageName;
	private String encodedAppName;
	private String version;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getEncodedAppName() {
		return encodedAppName;
	}

	public void setEncodedAppName(String encodedAppName) {
		this.encodedAppName = encodedAppName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
