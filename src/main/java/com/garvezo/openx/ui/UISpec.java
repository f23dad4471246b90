package com.garvezo.openx.ui;

/**
 * 规范UI的外观设计、页面布局等
 */
public class UISpec {
}
