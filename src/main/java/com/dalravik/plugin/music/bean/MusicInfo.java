/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalravik.plugin.music.bean;

public class MusicInfo {
}
