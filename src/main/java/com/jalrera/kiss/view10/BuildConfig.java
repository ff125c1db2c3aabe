package com.jalrera.kiss.view10;

public final class BuildConfig {
	public static final String APPLICATION_ID = "enano.kiss.enano";
	public static final String BUILD_TYPE = "release";
	public static final boolean DEBUG = false;
	public static final String VERSION_NAME = "1.0.53";
	public static final int VERSION_CODE = 53;
}
