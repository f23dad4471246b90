/*
 * Callback contract for playback events: initialization and seeking phases, the start of a track
 * with its duration, buffering, elapsed time, completion, errors with a status code, and hooks
 * named after control actions.
 */
package com.dalravik.plugin.music.client.listener;

import com.dalravik.plugin.music.bean.NetMusicInfo;

public interface OnPlayListener {

    void onInitStart();

    void onInitEnd();

    void onSeekStart();

    void onSeekEnd();

    void onPlayStart(NetMusicInfo netMusicInfo, int duration);// 开始播放(初次)

    void onPlayBuffering(String url, int bufferPerent);// 更新缓冲

    void onTrackTime(int mlSecondTime, int totalTime);// 更新时间

    void onPlayCompletion(String url); // 音频播放完成

    void onPlayBefore(String url);// 开始播放

    void onPlayError(String url, int status);

    void afterStart();

    void afterExit();

    void afterReplay();

    void afterPause();

    void afterPre();

    void afterNext();

    void afterPlay();

}
