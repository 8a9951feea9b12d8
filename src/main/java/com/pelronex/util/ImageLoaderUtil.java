package com.pelronex.util;

import android.content.Context;

/**
 * Where the banner images are cached as files: set once when the app starts.
 */
public class ImageLoaderUtil {
	static String cachedDir;

	public static void init(Context context) {
		cachedDir = context.getCacheDir().getPath();
	}
}
