package com.pelronex.layout;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Adds nothing to SimpleAdapter; it passes data, layout and the from/to mapping unchanged to the
 * superclass.
 */
public class SimpleMakeSureAdapter extends SimpleAdapter {

	public SimpleMakeSureAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
