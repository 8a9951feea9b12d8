package com.pelronex.util;

import android.app.TabActivity;

import java.io.File;

/**
 * The base of the screens that hold a TabHost.
 */
public class BaseTabActivity extends TabActivity {

	public void delete(File file) {
		BaseActivity.deleteAll(file);
	}
}
