package com.elvivik.ww;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
