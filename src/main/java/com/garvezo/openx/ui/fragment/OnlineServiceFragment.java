package com.garvezo.openx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;

/**
 * The online customer service ("imServer", from the side menu once signed in): the service page
 * in a web view, with the signed-in user's number, and a progress bar while it loads.
 */
public class OnlineServiceFragment extends BaseFragment {

	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayout("service_online"), container, false);
		final ProgressBar progress = (ProgressBar) view.findViewById(ResourcesUtil.getId("pbForum"));
		mWebView = (WebView) view.findViewById(ResourcesUtil.getId("wv_sevice_online"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		String url = ResourcesUtil.getRString("core_online_service_url");
		String msisdn = LoginRegisterUtil.getMsisdn();
		if (msisdn != null && msisdn.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + "msisdn=" + msisdn;
		}
		mWebView.loadUrl(url);
		return view;
	}

	@Override
	public boolean isNeedHandleKeyEvent() {
		return true;
	}

	/** Back goes back in the service page while it can. */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroyView();
	}
}
