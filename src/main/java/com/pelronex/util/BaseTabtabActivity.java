package com.pelronex.util;

import android.app.Activity;

/**
 * The base of the screens shown inside a tab.
 */
public class BaseTabtabActivity extends Activity {
}
