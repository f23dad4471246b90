package com.garvezo.openx.presenter.view;

import com.garvezo.openx.bean.SplashActionInfo;

public interface SplashLoadingView {
    /**
     * fetch is true when no cached marketing image is shown. defaultLocal marks a cached GIF or
     * the bundled asset.
     */
    void updateLoadingContent(boolean fetch, boolean defaultLocal, String url, SplashActionInfo actionInfo);

    void showTimeCount();

    void showProgressBar();

    void hideProgressBar();

    void updateCountText();
}
