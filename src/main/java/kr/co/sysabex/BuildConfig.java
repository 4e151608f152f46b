package kr.co.sysabex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "5.0";
  public static final boolean APP_IRON_IS_SKIP = false;
  public static final boolean PROD_DEV_SELECT_MODE = false;
  public static final boolean SCREEN_CAPTURE_MODE = false;
  public static final boolean WEBVIEW_DEBUGGING_MODE = false;
}
