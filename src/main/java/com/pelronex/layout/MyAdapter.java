/*
 * Binds each map's "time" and "context" strings to the time and descripte views of
 * custom_node_listview_layout through SimpleAdapter.
 */
package com.pelronex.layout;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.example.pelronex.R;

import java.util.HashMap;
import java.util.List;

/**
 * 物流信息列表：每行一个物流节点（time, context）
 */
public class MyAdapter extends SimpleAdapter {

	public MyAdapter(List<HashMap<String, String>> list, Context context) {
		super(context, list, R.layout.custom_node_listview_layout, new String[] { "time", "context" },
				new int[] { R.id.time, R.id.descripte });
	}
}
