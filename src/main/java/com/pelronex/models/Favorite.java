/*
 * Pairs a favorite id with a seed id and builds the pair from a server JSON object whose ids
 * arrive as numeric text.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Favorite {
	public Long id;
	public Long seed_id;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getSeed_id() {
		return seed_id;
	}
	public void setSeed_id(Long seed_id) {
		this.seed_id = seed_id;
	}
	public Favorite() {
		super();
	}
	public Favorite(Long id, Long seed_id) {
		super();
		this.id = id;
		this.seed_id = seed_id;
	}
	/**
	 * Null gives null. If a key is missing, the method prints a trace and returns the object with
	 * that id and any later one left null.
	 */
	public static Favorite convertFromJSONFavorite(JSONObject json) {
		Favorite context = null;
		if (json == null) {
			context = null;
		} else {
			context = new Favorite();
			try {
				context.id = Long.parseLong(json.getString("id"));
				context.seed_id = Long.parseLong(json.getString("seed_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return context;
	}
	
}
