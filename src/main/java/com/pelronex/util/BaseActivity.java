package com.pelronex.util;

import android.app.Activity;

import java.io.File;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends Activity {

	/** Deletes a file, or a folder with all it holds (the image cache on logout). */
	public void delete(File file) {
		deleteAll(file);
	}

	static void deleteAll(File file) {
		File[] childFiles = file.listFiles();
		if (childFiles != null) {
			for (File child : childFiles) {
				deleteAll(child);
			}
		}
		file.delete();
	}
}
