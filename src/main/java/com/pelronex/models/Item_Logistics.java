/*
 * Data holder that links an item id to a logistics number and type, filled field by field from a
 * JSONObject.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Item_Logistics {

	private Long id;
	private Long item_id;
	private String logistics_no;
	private String logistics_type;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getItem_id() {
		return item_id;
	}
	public void setItem_id(Long item_id) {
		this.item_id = item_id;
	}
	public String getLogistics_no() {
		return logistics_no;
	}
	public void setLogistics_no(String logistics_no) {
		this.logistics_no = logistics_no;
	}
	public String getLogistics_type() {
		return logistics_type;
	}
	public void setLogistics_type(String logistics_type) {
		this.logistics_type = logistics_type;
	}
	public Item_Logistics(){}

	/**
	 * A null json gives null. On the first missing key the remaining fields stay null, and the
	 * partly filled object is returned rather than null.
	 */
	public static Item_Logistics convertFromJSONOItemLogistics(JSONObject json) {
		Item_Logistics logistics = null;
		if (json != null) {
			logistics = new Item_Logistics();
			try {
				logistics.id = json.getLong("id");
				logistics.item_id = json.getLong("item_id");
				logistics.logistics_no = json.getString("logistics_no");
				logistics.logistics_type = json.getString("logistics_type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return logistics;
	}
}
