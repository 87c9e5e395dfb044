package com.telvivik;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
