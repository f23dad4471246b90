package com.cmcc.migupaysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cmcc.migupaysdk.activity.BaseActivity;
import com.cmcc.migupaysdk.bean.PayResultXmlParams;
import com.cmcc.util.BeanXmlSerializer;

/**
 * Hands a pay result back to the screen that started the payment (the context given to
 * ConfirmPay): the result goes as XML (&lt;result&gt;&lt;orderResult&gt;...) in the "payresult"
 * extra to that activity, brought back to the top (CLEAR_TOP | SINGLE_TOP, so it gets
 * onNewIntent), and the SDK's screens are closed. It may be called from any thread.
 */
public final class PayResultDispatcher {

	private static final PayResultDispatcher instance = new PayResultDispatcher();

	/** The activity class that started the payment. */
	private static Class<?> caller;

	private PayResultDispatcher() {
	}

	public static PayResultDispatcher getInstance() {
		return instance;
	}

	/** Remembers the screen a payment starts from; ConfirmPay calls it with its context. */
	public void setCaller(Context context) {
		if (context instanceof Activity && !(context instanceof BaseActivity)) {
			caller = context.getClass();
		}
	}

	public static void sendPayResult(final Context context, PayResultXmlParams params) {
		final String xml = BeanXmlSerializer.toResultXml(params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BaseActivity.finishAll();
				Class<?> target = caller != null ? caller
						: context instanceof Activity && !(context instanceof BaseActivity) ? context.getClass() : null;
				if (target == null) {
					return;
				}
				Intent intent = new Intent(context, target);
				intent.putExtra("payresult", xml);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
	}
}
