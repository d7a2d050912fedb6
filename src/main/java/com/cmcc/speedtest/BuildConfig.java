package com.cmcc.speedtest;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
