package com.zendaro.reversetime;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
