package com.ralrerel.mosquitorepellent;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
