package it.peldatra.meteogiuliacci;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "it.peldatra.meteogiuliacci";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "stable";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.2";
}
