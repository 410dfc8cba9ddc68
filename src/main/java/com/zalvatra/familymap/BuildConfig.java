package com.zalvatra.familymap;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.familymap";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "0.4.4";
  // The one base-URL setting: -Dfamilymap.apiBaseUrl=..., else the stub server on this machine.
  public static final String API_BASE_URL = System.getProperty("familymap.apiBaseUrl", "http://127.0.0.1:8787/");
}
