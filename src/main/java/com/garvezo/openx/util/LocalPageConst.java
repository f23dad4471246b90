/*
 * Holds string keys that name local pages, using the "local:" prefix.
 */
package com.garvezo.openx.util;

public class LocalPageConst {
    public static final String MEMBERFRAGMENT = "local:vip";
    public static final String MINEFRAGMENT = "local:my";//我的
}
