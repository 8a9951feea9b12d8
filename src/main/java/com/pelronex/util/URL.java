package com.pelronex.util;

/**
 * The older name of the backend's address; the same base as URL_UTIL's.
 */
public class URL {

	public static String serverUrl() {
		return URL_UTIL.serverUrl();
	}
}
