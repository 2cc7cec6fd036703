package com.elbetor.audir8;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
