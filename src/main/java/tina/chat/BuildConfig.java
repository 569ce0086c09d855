package tina.chat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "tina.chat";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "cn";

    public static final String CHANNEL = "cn";

    public static final boolean ENABLE_DEBUG_LOGGING = false;

    public static final String API_BASE_URL = "https://api-test.example/gateway";

    public static final int VERSION_CODE = 288;

    public static final String VERSION_NAME = "1.3.185";

    public static final String webappVersion = "1.10.244";

    public static final String VITE_BUILD_MODE = "production";
}
