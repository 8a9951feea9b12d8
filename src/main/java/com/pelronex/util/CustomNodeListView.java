package com.pelronex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The logistics timeline: a ListView of the parcel's stations.
 */
public class CustomNodeListView extends ListView {

	public CustomNodeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
