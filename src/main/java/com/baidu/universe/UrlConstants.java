/*
 * Holds the app's internal portalapp URIs, the H5 and API base URLs and the current login token in
 * static fields.
 */
package com.baidu.universe;

import android.net.Uri;

/**
 * 地址常量
 */
public class UrlConstants {
	public static final Uri uriNewH5 = Uri.parse("portalapp://h5/new");
	public static final Uri uriGame = Uri.parse("portalapp://h5/game");
	public static final Uri uriOther = Uri.parse("portalapp://h5/other");
	public static final Uri uriTransparent = Uri.parse("portalapp://h5/transparent");
	public static final Uri uriNativeNew = Uri.parse("portalapp://native/new");
	public static final Uri uriHomepage = Uri.parse("portalapp://home/homepage");



	/**
	 * Read once when the class loads: a system property overrides each default, and later property
	 * changes are not seen.
	 */
	private static String h5BaseUrl = System.getProperty("universe.h5.base", "https://m.portal.example/h5/");
	private static String apiBaseUrl = System.getProperty("universe.api.base", "https://api.portal.example/");

	private static String loginToken = "";

	/**
	 * The default ends with a slash, so callers append page names such as adapter.html directly.
	 */
	public static String getH5BaseUrl() {
		return h5BaseUrl;
	}

	public static void setLoginToken(String loginToken) {
		UrlConstants.loginToken = loginToken;
	}

	public static String getApiBaseUrl() {
		return apiBaseUrl;
	}

	public static String getLoginToken() {
		return loginToken;
	}

}
