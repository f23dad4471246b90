/*
 * Six player states; each constant overrides id() with a fixed code from 0 to 5 and toString()
 * with a lower-case word such as "pause".
 */
package com.dalravik.plugin.music.bean;

public enum PlayState {
    PLAY {
        @Override
        public int id() {
            return 0;
        }

        @Override
        public String toString() {
            return "play";
        }
    },
    PAUSE {
        @Override
        public int id() {
            return 1;
        }

        @Override
        public String toString() {
            return "pause";
        }
    },
    STOP {
        @Override
        public int id() {
            return 2;
        }

        @Override
        public String toString() {
            return "stop";
        }
    },
    PREPARE {
        @Override
        public int id() {
            return 3;
        }

        @Override
        public String toString() {
            return "prepare";
        }
    },
    // reset
    RESET {
        @Override
        public int id() {
            return 4;
        }

        @Override
        public String toString() {
            return "reset";
        }
    },
    RELEASE {
        @Override
        public int id() {
            return 5;
        }

        @Override
        public String toString() {
            return "release";
        }
    };

    /**
     * Explicit code per state, independent of ordinal(); toString() gives the lower-case word
     * while name() still returns the upper-case constant name.
     */
    public abstract int id();
}
