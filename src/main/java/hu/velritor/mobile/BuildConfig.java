package hu.velritor.mobile;

public final class BuildConfig {
    public static final String APPLICATION_ID = "hu.velritor.mobile";
    public static final String VERSION_NAME = "0.9.45-beta";
    public static final int VERSION_CODE = 54;
    public static final String CLIENT_EXE_CRC = "35f9f7ef";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
