package com.yq.gdbzlj2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
