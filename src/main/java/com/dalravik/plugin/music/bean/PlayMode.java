/*
 * Four play modes; each constant overrides value() with a fixed int from 0 to 3 and toString()
 * with its own constant name.
 */
package com.dalravik.plugin.music.bean;

/**
 * @desc 播放模式
 */
public enum PlayMode {
    PLAY_MODE_SEQUENCE {
        @Override
        public int value() {
            return 0;
        }

        @Override
        public String toString() {
            return "PLAY_MODE_SEQUENCE";
        }
    },
    PLAY_MODE_LOOP {
        @Override
        public int value() {
            return 1;
        }

        @Override
        public String toString() {
            return "PLAY_MODE_LOOP";
        }
    },
    PLAY_MODE_RANDOM {
        @Override
        public int value() {
            return 2;
        }

        @Override
        public String toString() {
            return "PLAY_MODE_RANDOM";
        }
    },
    PLAY_MODE_SINGLE_LOOP {
        @Override
        public int value() {
            return 3;
        }

        @Override
        public String toString() {
            return "PLAY_MODE_SINGLE_LOOP";
        }
    };

    /**
     * Explicit code per mode, independent of ordinal(), so reordering the constants leaves the
     * numbers unchanged.
     */
    public abstract int value();

}
