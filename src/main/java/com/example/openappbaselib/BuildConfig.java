package com.example.openappbaselib;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
