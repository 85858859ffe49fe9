package sytazo.whoscalling;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "sytazo.whoscalling";
    @Deprecated
    public static final String PACKAGE_NAME = "sytazo.whoscalling";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 57;
    public static final String VERSION_NAME = "1.1.9";
    // Fields from default config.
}
