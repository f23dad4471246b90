/*
 * Runs a payment page in a WebView and reports its outcome through PayResultDispatcher. onCreate
 * reads the url and the request and response parameter objects from the launching intent,
 * configures the WebView and loads the url. When a page whose URL contains the request's return
 * URL starts loading, a success result is sent and the activity finishes. Backing out with no
 * history left sends a user-cancel result instead. The paying flag keeps the loading dialog from
 * reappearing once a result has been sent.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcc.migupaysdk.PayResultDispatcher;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXmlParams;
import com.cmcc.util.LoadingDialog;
import com.cmcc.util.ResourceUtil;

/**
 * 网页activity，加载支付页面并回传支付结果
 */

public class WebActivity extends BaseActivity {

	protected WebView webView;
	protected String url;
	Context context = this;
	protected static final String TAG = WebActivity.class.getSimpleName();
	LoadingDialog loadingDialog;
	PayResultXmlParams resultParams;
	protected PayRequestParams payRequestParams;
	protected PayAskResponseParams payAskResponseParams;
	boolean paying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context, "activity_webview"));
		paying = true;
		url = getIntent().getStringExtra("url");

		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this);

		resultParams = new PayResultXmlParams();
		// Both extras must be present, because the WebView callbacks and onBackPressed read them
		// without null checks.
		payRequestParams = (PayRequestParams) getIntent().getExtras()
				.get("payRequestParams");
		payAskResponseParams = (PayAskResponseParams) getIntent().getExtras()
				.get("payAskResponseParams");
		webView = (WebView) findViewById(ResourceUtil.getId(context,
				"mWebView"));
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);

		// Removes bridge objects that some platform WebViews register on their own, so page
		// scripts cannot reach them now that JavaScript is enabled.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 不使用缓存
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// chrome 调试webview
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 5.0开始不允许https页面加载http资源
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		// 禁用AppCache
		webView.getSettings().setAppCacheEnabled(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				String returnurl = payRequestParams.getReturnUrl();
				// Success is detected by a substring match at page start, before the return page
				// renders. The result carries orderResult 1 and code 200, and otherPrice is set to
				// the total price.
				if (url.contains(returnurl)) {
					loadingDialog.dismiss();
					paying = false;
					resultParams.setOrderId(payAskResponseParams.getOrderId());
					resultParams.setTransactionID(payRequestParams
							.getTransactionId());
					resultParams.setOrderResult("1");
					resultParams.setCode("200");
					resultParams.setMessage("支付成功");
					resultParams.setOtherType("1");
					resultParams.setBizEXT(payRequestParams.getBizEXT());
					resultParams.setTotalPrice(payRequestParams.getTotalPrice());
					resultParams
							.setOtherPrice(payRequestParams.getTotalPrice());
					PayResultDispatcher.getInstance().sendPayResult(context,
							resultParams);
					finish();
				} else {
					// Intermediate pages show the loading dialog, which onPageFinished or onStop
					// dismisses again.
					if (paying)
						loadingDialog.show(ResourceUtil.getStringId(context,
								"app_progress_msg"));
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
			}
		});
		// 加载需要显示的网页
		webView.loadUrl(url);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Keeps the dialog from staying attached after the activity leaves the screen.
		loadingDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history; only with none left is the payment reported as
		// cancelled with orderResult 2 and code 6001.
		if (webView.canGoBack())
			webView.goBack();
		else {
			loadingDialog.dismiss();
			paying = false;
			resultParams.setOrderId(payAskResponseParams.getOrderId());
			resultParams.setTransactionID(payRequestParams.getTransactionId());
			resultParams.setOrderResult("2");
			resultParams.setCode("6001");
			resultParams.setMessage("用户中途取消");
			resultParams.setOtherType("1");
			resultParams.setBizEXT(payRequestParams.getBizEXT());
			resultParams.setTotalPrice(payRequestParams.getTotalPrice());
			resultParams.setOtherPrice(payRequestParams.getTotalPrice());
			PayResultDispatcher.getInstance().sendPayResult(context,
					resultParams);
			finish();
		}
	}
}
