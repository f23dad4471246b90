/*
 * Mutable configuration holder with public fields for URLs, channel and path strings, version
 * text, default user icons and a nested marketing block; unset fields stay null, and
 * mMarketingStaySecond stays 0.
 */
package com.garvezo.openx.bean;

import com.garvezo.openx.ui.entity.UserIconInfo;

import java.util.List;

public class AppConfigInfo {
    public String mAttach;
    public String mOrigin;
    public String mProductUrl;
    public String mVersionUrl;
    public String mHelpUrl;
    public String mChannelLevel;
    public String mPipingPathAndroid;
    public List<String> mVersionInfo;
    public List<UserIconInfo> mUserDefaultList;
    public MarketingInfo mMarketInfo;

    public static class MarketingInfo {
        public int mMarketingStaySecond;
        public String mSide;
        public String mMarketingImageUrl;
        public String mMarketingOnClick;
    }

}
