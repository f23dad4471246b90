/*
 * Sends a signed payment-password check to the server and reports the outcome through
 * PasswordVerifyCallback. verify() assembles a VerifyPasswdParams from a salted double digest of
 * the password, the AES-encrypted passid and a fresh 20-character nonce. It then signs the fields,
 * serialises them to XML and posts the result asynchronously. The response comes back as a Message
 * to the handler, which checks the code, the echoed nonce and the signature before calling
 * onSuccess. Network, parse, nonce and signature problems show a toast only and never reach the
 * callback.
 */
package com.cmcc.migupaysdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.VerifyPasswdParams;
import com.cmcc.migupaysdk.exception.SdkException;
import com.cmcc.util.AesUtil;
import com.cmcc.util.BeanXmlSerializer;
import com.cmcc.util.HttpUtil;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.LogUtil;
import com.cmcc.util.ParamsUtil;
import com.cmcc.util.RandomUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SignUtil;
import com.cmcc.util.UrlUtil;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 密码验证工具类，调用verify方法并传入回调函数
 * 
 */
public final class PasswordVerifier {

	// 用户标识
	private String passid;
	// 支付密码
	private String password;
	// 业务URL
	private String url;
	// 方法名
	private final String checkAction = "checkpassword";
	// 生成的随机串
	private String nonce;
	// 签名串
	private String signature;
	// 请求类型
	private final int requestType = 0;
	// 回调函数，由调用者实现
	private PasswordVerifyCallback callback;
	// 上下文，用以Toast的显示
	private Context context;

	public PasswordVerifier(Context context, String passid, String password) {
		this.passid = passid;
		this.password = password;
		this.context = context;
		// The endpoint is the configured host followed by a fixed path.
		this.url = UrlUtil.getUrlHost(context) + "/user/verifyNewPasswd.do";
	}

	/**
	 * <pre>
	 * 验证密码
	 * </pre>
	 * 
	 * @see {@link PasswordVerifyCallback}
	 */
	public void verify(PasswordVerifyCallback callback) {
		this.callback = callback;
		VerifyPasswdParams params = new VerifyPasswdParams();
		// The stored value is digest(digest(password) + salt): the password is digested, the salt
		// is appended, and the result is digested again.
		String p = SignUtil.digest(password);
		String pp = p + KeyProvider.getPasswordSalt();
		params.setPassword(SignUtil.digest(pp));
		try {
			// The passid is sent as hex AES-ECB ciphertext. If encryption throws, the error is
			// only logged, the passid field stays unset, and the request is still sent.
			params.setPassid(AesUtil.encryptEcbHex(
					passid.getBytes(), KeyProvider.getEncryptKey()));
		} catch (Exception e) {
			LogUtil.error(e.getLocalizedMessage(), e);
		}
		// 生成随机串
		nonce = RandomUtil.randomString(20);
		// The nonce is kept in a field so that the handler can compare it with the nonce echoed in
		// the response.
		params.setNonce(nonce);
		params.setDigestAlg("MD5");
		p = SignUtil.digest(password);
		pp = p + KeyProvider.getPasswordSalt();
		params.setPassword(SignUtil.digest(pp));

		// 计算签名
		Map<String, String> mapParams = ParamsUtil.beanToMap(params);
		signature = SignUtil.sign(mapParams,
				KeyProvider.getSignKey());
		// 请求报文
		String xml = BeanXmlSerializer.toXml(
				params, signature);

		// The XML travels as the value of a form field named xml.
		xml = "xml=" + xml;
		try {
			// If the request cannot be started, the SdkException is only logged and the callback
			// is never called.
			HttpUtil.asyncRequest(
					xml, url, requestType, handler);
		} catch (SdkException e) {
			LogUtil.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 内部Handler，处理异步请求回调
	 */
	private Handler handler = new Handler() {
		// The handler is built with the no-argument constructor during PasswordVerifier
		// construction, so it binds to that thread's Looper. That thread needs a Looper, and this
		// method runs on it.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A message with what set to 0 carries the response body as a String in obj.
			case 0:
				String results = (String) msg.obj;
				try {
					/**
					 * 解析responseBean
					 */
					Map<String, String> result = SignUtil
							.parseXml(results);
					String code = (String) result.get("code");
					String message = (String) result.get("message");
					// Only code "200" enters the success path. Any other code goes to onFailure.
					if (results != null && "200".equals(code)) {
						// 校验随机串
						String nns = (String) result.get("nonce");
						// A response whose nonce differs from the one this request sent is
						// rejected even when its code is 200.
						if (nonce.equals(nns)) {
							// 验证签名
							if (SignUtil.verify(result,
									KeyProvider.getSignKey())) {
								callback.onSuccess();
							} else {
								// A failed nonce or signature check shows a toast only. Neither
								// callback method runs, so the caller is left waiting.
								Toast.makeText(
										context,ResourceUtil.getStringId(context,"migusdk_sign_error"),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context,ResourceUtil.getStringId(context,"migusdk_sign_error"),
									Toast.LENGTH_SHORT).show();
						}
					} else if ("9102".equals(code)) {
						callback.onFailure(9102, "支付密码输入错误，请重新输入");
					} else{
						// The code string is parsed as an int, so "1001" becomes onFailure(1001,
						// message).
						callback.onFailure(Integer.valueOf(code), message);
						return;
					}

				} catch (XmlPullParserException e) {
					LogUtil.error(e.getLocalizedMessage(),
							e);
					// A response that cannot be parsed shows system_error and does not call the
					// callback.
					Toast.makeText(context,ResourceUtil.getStringId(context,"system_error"),
							Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					LogUtil.error(e.getLocalizedMessage(),
							e);
					Toast.makeText(context,ResourceUtil.getStringId(context,"system_error"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// What value 9999 shows net_error and 9998 shows system_error, neither calling the
			// callback. Any other what value is ignored.
			case 9999:
				Toast.makeText(context, ResourceUtil.getStringId(context,"net_error"),
						Toast.LENGTH_SHORT).show();
				break;
			case 9998:
				Toast.makeText(context, ResourceUtil.getStringId(context,"system_error"),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 回调接口，由调用者实现，根据密码验证状态做对应操作
	 * 
	 */
	public interface PasswordVerifyCallback {

		/**
		 * 验证密码成功
		 */
		public void onSuccess();

		/**
		 * 密码验证失败
		 */
		public void onFailure(int code, String message);
	}
}
