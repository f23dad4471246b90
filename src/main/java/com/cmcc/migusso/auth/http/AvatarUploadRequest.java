/*
 * Uploads a local image file as the user's avatar to the user-management endpoint under the AS
 * code. addParams reads the whole file into memory, encodes it with EncodeUtil.encodeBytes and
 * puts it in the form params, with the RSA-encrypted login id in the request params.
 * handleResponse reads the resultCode header, and on 103000 decrypts the Query-Result header and
 * hands it to the listener as "avatar".
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cmcc.migusso.auth.account.UrlConfig;
import com.cmcc.util.EncodeUtil;
import com.cmcc.util.LogUtil;
import com.cmcc.util.RsaUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public final class AvatarUploadRequest extends BaseRequest {
	/**
	 * Stays null when the file is missing or reading fails, which the emptiness check below treats
	 * as an error.
	 */
	private String avatarBase64;
	private String loginId;
	private String filePath;

	public AvatarUploadRequest(Context context, String loginId2, String filePath, String appId) {
		super(context, "AS", UrlConfig.getUserManageUrl(), "UserManage", appId);
		this.loginId = loginId2;
		this.filePath = filePath;
	}

	@Override
	protected final void addParams() {
		File srcFile;
		byte avatar[];
		try {
			srcFile = new File(this.filePath);
			avatar = null;
			// A missing file reports 102402 and returns before any param is added, while read
			// failures reach the catch and report 102403.
			if (!srcFile.exists()) {
				Log.w("upload avatar", "file is not exists");
				super.notifyError(102402);
				return;
			} else {
				InputStream inputStream = new FileInputStream(srcFile);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				// Copies in 1024-byte chunks until read returns -1, so the whole file is buffered
				// in memory before encoding.
				while ((len = inputStream.read(buffer)) != -1)
					baos.write(buffer, 0, len);
				baos.close();
				inputStream.close();
				baos.flush();
				avatar = baos.toByteArray();
			}
		} catch (Exception e) {
			notifyError(102403);
			LogUtil.error(e.getLocalizedMessage(), e);
			return;
		}
		if (avatar != null)
			this.avatarBase64 = EncodeUtil.encodeBytes(avatar);
		// Needs both a login id and non-empty image data, otherwise 102403 is reported. The
		// encrypted login id goes into the header params and the avatar into the form.
		if (!TextUtils.isEmpty(this.loginId) && !TextUtils.isEmpty(this.avatarBase64)) {
			this.params.put("encloginid", RsaUtil.getInstance(this.context).encrypt(this.loginId));
			this.formParams.put("encavatar", this.avatarBase64);
			return;
		}
		notifyError(102403);
	}

	@Override
	protected final void handleResponse(HttpResponse response) {
		if (!response.containsHeader("resultCode"))
			notifyError(102222);
		else {
			// Only the first resultCode header is read, and a non-numeric value throws
			// NumberFormatException out of this method.
			int resultCode = Integer.valueOf(response.getHeaders("resultCode")[0].getValue()).intValue();
			// Any code other than 103000 is passed to notifyError unchanged, so server codes go
			// through the same error path as local ones such as 102222.
			if (resultCode != 103000)
				super.notifyError(resultCode);
			else {
				// On 103000 the Query-Result header is read without a presence check, and it is
				// decrypted through RsaUtil before delivery; with no listener set, the result is
				// dropped.
				String queryResult = response.getHeaders("Query-Result")[0].getValue();
				String avatar = RsaUtil.getInstance(super.context).decrypt(queryResult);
				if (super.listener != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("resultCode", resultCode);
					bundle.putString("avatar", avatar);
					super.listener.onResult(bundle);
				}
				return;
			}
		}
	}

}
