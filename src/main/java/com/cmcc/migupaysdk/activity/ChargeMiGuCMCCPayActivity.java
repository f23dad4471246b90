package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcc.util.LoadingDialog;
import com.cmcc.util.ResourceUtil;

/**
 * 咪咕币充值的运营商支付页面：加载支付地址，页面到达充值成功地址时进入充值成功页面，返回时进入充值失败页面
 */
public class ChargeMiGuCMCCPayActivity extends BaseActivity {

	protected WebView webView;
	Context context = this;
	LoadingDialog loadingDialog;
	boolean paying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context, "activity_webview"));
		paying = true;
		loadingDialog = new LoadingDialog(this);
		webView = (WebView) findViewById(ResourceUtil.getId(context, "mWebView"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.contains("/recharge/success.html")) {
					loadingDialog.dismiss();
					paying = false;
					showResult(MiGuChargePaySuccessActivity.class);
				} else if (paying) {
					loadingDialog.show(ResourceUtil.getStringId(context, "app_progress_msg"));
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		loadingDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			loadingDialog.dismiss();
			paying = false;
			showResult(MiGuChargePayFailActivity.class);
		}
	}

	/** 进入充值结果页面，传递参数：passId, chargeAmount, entrance_type */
	private void showResult(Class<?> resultScreen) {
		Intent intent = new Intent(context, resultScreen);
		intent.putExtra("passId", getIntent().getStringExtra("passId"));
		intent.putExtra("chargeAmount", getIntent().getStringExtra("chargeAmount"));
		intent.putExtra("entrance_type", getIntent().getIntExtra("entrance_type", 0));
		startActivity(intent);
		finish();
	}
}
