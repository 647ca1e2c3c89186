package com.torronor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
