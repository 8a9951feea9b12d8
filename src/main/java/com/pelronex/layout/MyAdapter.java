package com.pelronex.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.pelronex.R;

import java.util.HashMap;
import java.util.List;

/**
 * 物流信息列表：每行一个物流节点（time, context）
 */
public class MyAdapter extends BaseAdapter {
	private List<HashMap<String, String>> list;
	private Context context;

	public MyAdapter(List<HashMap<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.custom_node_listview_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.time)).setText(list.get(position).get("time"));
		((TextView) convertView.findViewById(R.id.descripte)).setText(list.get(position).get("context"));
		return convertView;
	}
}
