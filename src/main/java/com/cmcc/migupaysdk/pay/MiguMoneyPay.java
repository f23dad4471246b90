/*
 * Sends a password confirm for an order to a confirm path under SdkConfig.baseUrl and handles the
 * reply. sendMiguPayRequest builds and signs the confirm bean and posts it, and the reply reaches
 * the handler as queryWhat. handleQueryResponse checks the code and sign, then opens a success or
 * failure activity depending on "status". Every other outcome, including handler messages 9998 and
 * 9999, ends in a toast or a log line. No result record is dispatched from this class.
 */
package com.cmcc.migupaysdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.SdkConfig;
import com.cmcc.migupaysdk.activity.MiguMoneyPayFailureActivity;
import com.cmcc.migupaysdk.activity.MiguMoneyPaySuccessActivity;
import com.cmcc.migupaysdk.bean.MiguMoneyPayConfirmParams;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.exception.PayFailureException;
import com.cmcc.migupaysdk.exception.SdkException;
import com.cmcc.util.BeanXmlSerializer;
import com.cmcc.util.HttpUtil;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.LogUtil;
import com.cmcc.util.ParamsUtil;
import com.cmcc.util.SignUtil;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class MiguMoneyPay {

	private Context context;

	/**
	 * Sent as-is in the confirm bean's passwd field.
	 */
	private String passwd;

	protected PayRequestParams payRequestParams;
	protected PayAskResponseParams payAskResponseParams;

	/**
	 * A compile-time constant, so it can serve as a switch case label in the handler.
	 */
	final private int queryWhat = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case queryWhat:
				try {
					handleQueryResponse((String) msg.obj);
				} catch (PayFailureException e) {
					LogUtil.error(e.getLocalizedMessage(), e);
				}

				break;
			case 9998:
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				break;
			case 9999:
				Toast.makeText(context, "网络连接出错", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};

	public MiguMoneyPay(Context context, PayRequestParams payRequestParams,
			PayAskResponseParams payAskResponseParams, String passwd) {
		this.context = context;
		this.passwd = passwd;

		this.payRequestParams = payRequestParams;
		this.payAskResponseParams = payAskResponseParams;
	}

	/**
	 * 处理咪咕付款查询结果
	 * 
	 * @param resp
	 */
	protected final void handleQueryResponse(String resp) throws PayFailureException {
		try {
			Map<String, String> map = SignUtil.parseXml(resp);

			if ("200".equals(map.get("code"))) {
				boolean isVerify = SignUtil.verifySign(map,
						KeyProvider.getSignKey());
				if (!isVerify) {
					Toast.makeText(context, "验签失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if ("0".equals(map.get("status"))) {
					Intent it;
					it = new Intent(context,
							MiguMoneyPaySuccessActivity.class);
					it.putExtra("payRequestParams", payRequestParams);
					it.putExtra("payAskResponseParams", payAskResponseParams);
					context.startActivity(it);
				} else if ("1".equals(map.get("status"))) {
					Intent it;
					it = new Intent(context,
							MiguMoneyPayFailureActivity.class);
					it.putExtra("payRequestParams", payRequestParams);
					it.putExtra("payAskResponseParams", payAskResponseParams);
					context.startActivity(it);
				}
			} else {
				Toast.makeText(context, map.get("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (XmlPullParserException e) {
			LogUtil.error(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			LogUtil.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 发送咪咕支付请求
	 */
	public final void sendMiguPayRequest() {
		try {
			MiguMoneyPayConfirmParams miguMoneyPayConfParams = new MiguMoneyPayConfirmParams();
			miguMoneyPayConfParams.setDigestAlg("");
			miguMoneyPayConfParams.setOrderId(payAskResponseParams.getOrderId());
			miguMoneyPayConfParams.setPasswd(passwd);
			miguMoneyPayConfParams.setNav("sdk");
			miguMoneyPayConfParams.setPassid(payAskResponseParams.getPassid());
			String sign = SignUtil.sign(
					ParamsUtil.toParamString(miguMoneyPayConfParams),
					KeyProvider.getSignKey());
			
			String miguPayXml = "xml=" + BeanXmlSerializer.toXml(miguMoneyPayConfParams, sign);
			
			HttpUtil.asyncRequestWithContext(context, 1, miguPayXml, SdkConfig.baseUrl + "/pay/confirm/migu.html", queryWhat, handler);
			
		} catch (SdkException estart) {
			LogUtil.error(estart.getLocalizedMessage(), estart);
			return;
		} catch (Exception e) {
			LogUtil.error(e.getLocalizedMessage(), e);
			return;
		}
	}
}
