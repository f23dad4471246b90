/*
 * Forwards uncaught exceptions to the handler that the constructing thread reported at
 * construction time; a null throwable is ignored.
 */
package com.garvezo.openx.util;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultCrashHandler = null;

    public CrashHandler() {
        mDefaultCrashHandler = Thread.currentThread().getUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (null != ex) {
            if (null != mDefaultCrashHandler) {
                // 调用之前的
                mDefaultCrashHandler.uncaughtException(thread, ex);
            }
        }
    }
}
