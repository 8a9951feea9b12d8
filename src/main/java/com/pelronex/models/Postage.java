/*
 * Holds a postage record of two Long ids, a first_free text value and two int amounts, and builds
 * one from a JSONObject whose values, numbers included, are read as strings and parsed. A null
 * object gives null. A JSONException is printed and the partly filled instance is returned, with
 * unset Long fields null and unset int fields 0.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

//运费模板
public class Postage {

	public Long id;
	public Long user_id;
	public String first_free;
	public int price_limit;
	public int post_fee;
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getUser_id() {
		return user_id;
	}
	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}
	public String isFirst_free() {
		return first_free;
	}
	public void setFirst_free(String first_free) {
		this.first_free = first_free;
	}
	public int getPrice_limit() {
		return price_limit;
	}
	public void setPrice_limit(int price_limit) {
		this.price_limit = price_limit;
	}
	public int getPost_fee() {
		return post_fee;
	}
	public void setPost_fee(int post_fee) {
		this.post_fee = post_fee;
	}
	
	
	
	public Postage(Long id, Long user_id, String first_free, int price_limit,
			int post_fee) {
		this.id = id;
		this.user_id = user_id;
		this.first_free = first_free;
		this.price_limit = price_limit;
		this.post_fee = post_fee;
	}
	
	public Postage(){
		
	}
	
	@Override
	public String toString() {
		return "Postage [id=" + id + ", user_id=" + user_id + ", first_free="
				+ first_free + ", price_limit=" + price_limit + ", post_fee="
				+ post_fee + "]";
	}
	
	public static Postage convertFromJSONPostage(JSONObject json) {

		Postage userd = null;
		if (json == null) {
			userd = null;
		} else {
			userd = new Postage();
			try {

				userd.id = Long.parseLong(json.getString("id"));
				userd.user_id = Long.parseLong(json.getString("user_id"));
				userd.first_free = json.getString("first_free");
				// post_fee is parsed before price_limit, so if post_fee is "5" and price_limit is
				// missing, the result has post_fee 5 and price_limit 0. Non-numeric text throws
				// NumberFormatException out of the method.
				userd.post_fee = Integer.parseInt(json.getString("post_fee"));
				userd.price_limit = Integer.parseInt(json.getString("price_limit"));
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userd;
	}
	
	
	
}
