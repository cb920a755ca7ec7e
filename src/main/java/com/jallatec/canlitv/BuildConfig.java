package com.jallatec.canlitv;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.jallatec.canlitv";
    public static final String BUILD_TYPE = "debug";
    public static final String TMDB_API_KEY = "YOUR_TMDB_API_KEY";
    public static final int VERSION_CODE = 37;
    public static final String VERSION_NAME = "3.3";
}
