package com.garvezo.openx.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;

import com.garvezo.openx.loader.FetchH5TokenLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;

/**
 * An H5 page ("h5webpage": page taps 16, pushes wapsso/ssozwh5/wapssonologin) in a web view. For
 * a signed-in user the page gets a one-time token for the user's session from the H5 token
 * service (FetchH5TokenLoader), so it opens signed in; an item marked "sso_no_login", a user not
 * signed in, or a failed token request opens the plain address.
 */
public class CustomH5Fragment extends BaseFragment {

	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayout("activity_webview"), container, false);
		mWebView = (WebView) view.findViewById(ResourcesUtil.getId("mWebView"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());

		Action action = (Action) getSerializable();
		DataFieldUtil.Item item = action == null ? null : (DataFieldUtil.Item) action.getData();
		final String url = item == null ? null : item.getValue("url");
		if (TextUtils.isEmpty(url)) {
			return view;
		}
		if (item.getValue("sso_no_login") != null || !LoginRegisterUtil.hasLogin()) {
			mWebView.loadUrl(url);
		} else {
			getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<String>() {
				@Override
				public Loader<LoaderResult<String>> onCreateLoader(int id, Bundle args) {
					return new FetchH5TokenLoader(getActivity(), LoginRegisterUtil.getToken(), url);
				}

				@Override
				protected void onLoadSuccess(Loader<LoaderResult<String>> loader, String token, boolean isCache) {
					if (mWebView != null) {
						mWebView.loadUrl(TextUtils.isEmpty(token) ? url
								: url + (url.contains("?") ? "&" : "?") + "token=" + token);
					}
				}

				@Override
				protected void onLoadFailure(Loader<LoaderResult<String>> loader, Exception e, boolean isCache) {
					if (mWebView != null) {
						mWebView.loadUrl(url);
					}
				}
			});
		}
		return view;
	}

	@Override
	public boolean isNeedHandleKeyEvent() {
		return true;
	}

	/** Back goes back in the page while it can. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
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
