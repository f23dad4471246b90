/*
 * Minimal lifecycle contract that playback engines such as NetPlayerEngine implement.
 */
package com.dalravik.plugin.music.engine;

public interface IPlayerEngine {

    void init();

    boolean checkEngineStatus();

    void start();

    void stop();

    void release();

    void reset();
}
