package com.obmetra.globle.talkingcat;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
