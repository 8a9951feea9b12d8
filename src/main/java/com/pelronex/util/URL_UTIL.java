package com.pelronex.util;

/**
 * The backend's addresses. All come from one setting, the system property pelronex.server
 * (default http://127.0.0.1:8080/): the REST API, the images and the share pages.
 */
public class URL_UTIL {

	public static String serverUrl() {
		return System.getProperty("pelronex.server", "http://127.0.0.1:8080/");
	}

	public static String imgUrl() {
		return serverUrl();
	}

	public static String wechatUrl() {
		return serverUrl();
	}
}
