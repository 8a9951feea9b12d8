/*
 * Represents a cart entry: a user id, a seed id, a count of that seed and a timestamp, built from
 * server JSON by convertFromJSONOCart. The converter parses the ids and the count from their
 * string forms and joins separate date and time strings into one Date.
 */
package com.pelronex.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Cart {
	public Long id;
	public Long user_id;
	public Long seed_id;
	public int number;
	public Date date;
	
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
	public Long getSeed_id() {
		return seed_id;
	}
	public void setSeed_id(Long seed_id) {
		this.seed_id = seed_id;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Cart(Long id, Long user_id, Long seed_id, int number, Date date) {
		super();
		this.id = id;
		this.user_id = user_id;
		this.seed_id = seed_id;
		this.number = number;
		this.date = date;
	}
	public Cart() {
		super();
	}
	
	@Override
	public String toString() {
		return "Cart [id=" + id + ", user_id=" + user_id + ", seed_id="
				+ seed_id + ", number=" + number + ", date=" + date + "]";
	}
	/**
	 * Null gives null. On a JSONException the trace is printed and the object is returned with the
	 * fields read so far; number stays 0 if that key or an earlier one is missing.
	 */
	public static Cart convertFromJSONOCart(JSONObject json) {
		Cart context = null;
		if (json == null) {
			context = null;
		} else {
			context = new Cart();
			try {
				context.id = Long.parseLong(json.getString("id"));
				context.user_id = Long.parseLong(json.getString("user_id"));
				context.seed_id = Long.parseLong(json.getString("seed_id"));
				context.number = Integer.parseInt(json.getString("number"));
				// This starts as the current time, which the cart keeps if the joined text fails
				// to parse.
				Date date = new Date();
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					// A "date" of the form yyyy-MM-dd and a "time" of the form HH:mm:ss join with
					// a space into one string matching the pattern above. The cast requires "date"
					// to be a string.
					date = format.parse((String) json.get("date") + " " + json.get("time"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				context.date =  date;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return context;
	}
}
