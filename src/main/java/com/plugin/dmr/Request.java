/*
 * Plain holder for one download request; isValid needs only the download id, URL and type to be
 * non-empty, so the other fields may stay null.
 */
package com.plugin.dmr;

import android.text.TextUtils;

public class Request {
	public String rqDownloadId;// 下载id
	public String rqUrl;// 下载地址
	public String rqMiniType;// 文件类型
	public String rqContentId;// 内容id
	public String rqTitle;// 文件名称
	public String rqIcon;
	public String rqVersion;// APK 版本名称
	public String rqDescription;

	public Request() {
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(rqDownloadId) && !TextUtils.isEmpty(rqUrl)
				&& !TextUtils.isEmpty(rqMiniType);
	}
}
