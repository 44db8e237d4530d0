package com.jaltero.newcorepro;

/**
 * Build constants (the Android Gradle plugin wrote this class; the Maven build keeps it here).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.jaltero.newcorepro";
    public static final String BUILD_TYPE = "debug";
}
