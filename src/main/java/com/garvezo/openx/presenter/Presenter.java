/*
 * Lifecycle hooks that a screen forwards to its presenter: resume, pause and destroy.
 */
package com.garvezo.openx.presenter;

public interface Presenter {
    public void resume();

    public void pause();

    public void destroy();
}
