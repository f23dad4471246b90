/*
 * Pairs an action string with a DataFieldUtil.Item of parameters in two public, directly written
 * fields.
 */
package com.garvezo.openx.bean;

import com.garvezo.openx.util.DataFieldUtil;

public class SplashActionInfo {
    public String mActionStr;
    public DataFieldUtil.Item mParams;
}
