package com.quatalor.core;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.quatalor.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fillrEmbeddedLite";
  public static final String VERSION_NAME = "8.8.11";
  public static final boolean ENV_PROD = true;
  public static final boolean DOWNLOAD_SCHEMA = true;
  public static final boolean FILLR_QA = false;
  public static final String FILLR_API_HOST = "https://api.autofill.example";
  public static final String FILLR_SANDBOX_HOST = "https://sandbox.autofill.example";
  public static final String FILLR_CACHE_HOST = "https://cache.autofill.example";
}
