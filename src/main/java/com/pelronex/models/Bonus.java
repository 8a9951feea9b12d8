/*
 * Models a bonus passed from a sender id to a receiver id for a seed, with an amount and a
 * timestamp, and converts a server JSON object into it. convertFromJSONBonus parses each numeric
 * field from its string form and joins separate date and time strings into one Date.
 */
package com.pelronex.models;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the Android lint warning for building a SimpleDateFormat without an explicit locale,
 * which the converter below does.
 */
@SuppressLint("SimpleDateFormat")
public class Bonus {
	public Long id;
	public Long sender_id;
	public Long receiver_id;
	public Long seed_id;
	public Double amount;
	public Date date;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getSender_id() {
		return sender_id;
	}
	public void setSender_id(Long sender_id) {
		this.sender_id = sender_id;
	}
	public Long getReceiver_id() {
		return receiver_id;
	}
	public void setReceiver_id(Long receiver_id) {
		this.receiver_id = receiver_id;
	}
	
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	
	public Long getSeed_id() {
		return seed_id;
	}
	public void setSeed_id(Long seed_id) {
		this.seed_id = seed_id;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Bonus(Long id, Long sender_id, Long receiver_id, Long seed_id,
			Double amount, Date date) {
		super();
		this.id = id;
		this.sender_id = sender_id;
		this.receiver_id = receiver_id;
		this.seed_id = seed_id;
		this.amount = amount;
		this.date = date;
	}
	public Bonus() {
		super();
	}
	
	/**
	 * Null input gives null. Keys are read in the order id, sender_id, receiver_id, seed_id,
	 * amount, then date and time. A JSONException prints its trace and returns the object with the
	 * fields read so far, so a missing receiver_id leaves receiver_id, seed_id, amount and date
	 * null.
	 */
	public static Bonus convertFromJSONBonus(JSONObject json) {
		Bonus context = null;
		if (json == null) {
			context = null;
		} else {
			context = new Bonus();
			try {
				context.id = Long.parseLong(json.getString("id"));
				context.sender_id = Long.parseLong(json.getString("sender_id"));
				context.receiver_id = Long.parseLong(json.getString("receiver_id"));
				context.seed_id = Long.parseLong(json.getString("seed_id"));
				context.amount = Double.parseDouble(json.getString("amount"));
				// The pattern matches the joined text: a "date" of the form yyyy-MM-dd, a space,
				// then a "time" of the form HH:mm:ss. It is parsed in the device's default time
				// zone.
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// This is the fallback: if the joined text fails to parse, the bonus keeps the
				// current time rather than null.
				Date date = new Date();
				try {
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
	@Override
	public String toString() {
		return "Bonus [id=" + id + ", sender_id=" + sender_id
				+ ", receiver_id=" + receiver_id + ", seed_id=" + seed_id
				+ ", amount=" + amount + ", date=" + date + "]";
	}
	
}
