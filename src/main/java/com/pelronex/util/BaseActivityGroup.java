package com.pelronex.util;

import android.app.ActivityGroup;

/**
 * The base of the screens that host activities of their own.
 */
public class BaseActivityGroup extends ActivityGroup {
}
