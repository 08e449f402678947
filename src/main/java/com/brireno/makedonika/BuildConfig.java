package com.brireno.makedonika;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
