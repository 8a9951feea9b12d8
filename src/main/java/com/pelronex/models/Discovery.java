/*
 * Links a seed id to a tag string and builds that link from a server JSON object whose ids arrive
 * as numeric text.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Discovery {
	/**
	 * Primitive ids default to 0, not null, when the converter stops early.
	 */
	public long id;
	public long seed_id;
	public String tag;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getSeed_id() {
		return seed_id;
	}
	public void setSeed_id(long seed_id) {
		this.seed_id = seed_id;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public Discovery(long id, long seed_id, String tag) {
		super();
		this.id = id;
		this.seed_id = seed_id;
		this.tag = tag;
	}
	public Discovery() {
		super();
	}
	@Override
	public String toString() {
		return "Discovery [id=" + id + ", seed_id=" + seed_id + ", tag=" + tag
				+ "]";
	}
	/**
	 * Null input gives null. A JSONException prints its trace and returns the object as filled so
	 * far; for example, tag is null if only that key is missing.
	 */
	public static Discovery convertFromJSONDiscovery(JSONObject json) {
		Discovery context = null;
		if (json == null) {
			context = null;
		} else {
			context = new Discovery();
			try {
				context.id = Long.parseLong(json.getString("id"));
				context.seed_id = Long.parseLong(json.getString("seed_id"));
				context.tag = json.getString("tag");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return context;
	}
	
}
