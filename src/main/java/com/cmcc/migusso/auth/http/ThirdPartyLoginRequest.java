/*
 * Logs in with an identity from an outside provider, given by open id, id type, nickname and
 * avatar URL, under the TPL code. The constructor encodes the nickname and URL with EncodeUtil and
 * makes a random cnonce. addParams sends the cnonce RSA-encrypted, and verifyAuth passes the plain
 * cnonce, the server nonce and an ha1 hash to KeyHandlerNative.generateKeyHttp.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.util.EncodeUtil;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.RsaUtil;

import java.security.SecureRandom;

import org.apache.http.HttpResponse;

public final class ThirdPartyLoginRequest extends BaseAuthRequest {
	private String nickname;
	private String openIdType;
	private String cnonce;
	private String openId;
	private String headImageUrl;

	public ThirdPartyLoginRequest(Context context, String openId, String openIdType, String nickName, String headImgUrl,
			String appId) {
		super(context, "TPL", appId);
		this.openId = openId;
		this.openIdType = openIdType;
		this.nickname = EncodeUtil.encodeString(nickName);
		this.headImageUrl = EncodeUtil.encodeString(headImgUrl);
		// cnonce is fixed for the life of this request, so the encrypted value sent in addParams
		// matches the plain one used in verifyAuth.
		this.cnonce = PhoneUtil.hash(Long.toString(new SecureRandom().nextLong()));
	}

	@Override
	protected final void addParams() {
		this.params2.put("openID", this.openId);
		this.params2.put("openIDType", this.openIdType);
		this.params2.put("nickname", this.nickname);
		this.params2.put("enccnonce", RsaUtil.getInstance(this.context).encrypt(this.cnonce));
		this.params2.put("headImageUrl", this.headImageUrl);
	}

	@Override
	protected final void handleResponse(HttpResponse response) {
		handleAuthResponse(response);
	}

	@Override
	protected final Boolean verifyAuth(String key, String nonce, long kslifetime, String btid, long sqn,
			String authStr, String mac) {
		if (TextUtils.isEmpty(nonce)) {
			return Boolean.valueOf(false);
		} else {
			// ha1 hashes username, a fixed middle text, and username again. username is the
			// inherited field, which this class never assigns, so it holds whatever the base class
			// put there.
			String ha1 = PhoneUtil.hash(username + ":auth.example:" + username);
			new StringBuilder("result : ha1=").append(ha1).append(",mUname=").append(username).append(",nonce=")
					.append(nonce).append(",cnonce=").append(this.cnonce).append(",btid=").append(btid)
					.append(",mac=").append(mac).append(",kslifetime=").append(kslifetime).append(",sqn=")
					.append(sqn);
			boolean rtn = KeyHandlerNative.generateKeyHttp(key, ha1, nonce, this.cnonce, kslifetime, btid,
					sqn, authStr, mac);

			return Boolean.valueOf(rtn);
		}
	}

}
