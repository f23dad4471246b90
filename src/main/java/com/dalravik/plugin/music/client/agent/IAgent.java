package com.dalravik.plugin.music.client.agent;

/**
 * 功能: 代理
 */
public interface IAgent {
    //初始化
    void init();

    //退出
    void exit();

    //开始播放
    void start();

    //结束播放
    void stop();
}
