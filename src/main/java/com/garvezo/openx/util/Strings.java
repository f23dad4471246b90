/*
 * Holds shared user-facing Chinese error messages for failed requests, missing network, a
 * not-found address, timeouts and image decoding, plus two download-path strings whose values
 * equal their names.
 */
package com.garvezo.openx.util;

/**
 * 保存公共的字符串
 */
public class Strings {
  
  public static final String ERR_UNKOWN = "请求失败，请稍后重试！";
  public static final String ERR_NETWORK = "找不到可用网络，请设置网络后重试！";
  public static final String ERR_SERVER_404 = "请求地址没找到！";
  public static final String ERR_TIMEOUT = "请求超时！";
  public static final String ERR_IMG_DECODE = "图片流数据解码错误！";
  
  public static String DOWNLOAD_PATH_SETTING = "DOWNLOAD_PATH_SETTING";
  
  public static String DOWNLOAD_PATH_SAVE ="DOWNLOAD_PATH_SAVE";

}
