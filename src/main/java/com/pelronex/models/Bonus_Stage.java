/*
 * Describes a bonus stage for a seed: an amount, a percentage, an amount rate, a recursive flag,
 * an expiry and an expired flag, all read from server JSON. convertFromJSONStage parses every
 * numeric field from its string form and builds the expiry from epoch milliseconds, on top of the
 * defaults the no-argument constructor sets.
 */
package com.pelronex.models;

import android.annotation.SuppressLint;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Bonus_Stage {
	public Long id;
	public String recursive;
	public Double amount;
	/**
	 * These int fields stay 0 when the converter stops before reaching them.
	 */
	public int percentage;
	public int amount_rate;
	public Date expire_date;
	public Long seed_id;
	public String expired;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getRecursive() {
		return recursive;
	}
	public void setRecursive(String recursive) {
		this.recursive = recursive;
	}
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	public int getPercentage() {
		return percentage;
	}
	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
	public Date getExpire_date() {
		return expire_date;
	}
	public void setExpire_date(Date expire_date) {
		this.expire_date = expire_date;
	}
	public Long getSeed_id() {
		return seed_id;
	}
	public void setSeed_id(Long seed_id) {
		this.seed_id = seed_id;
	}
	public String getExpired() {
		return expired;
	}
	public void setExpired(String expired) {
		this.expired = expired;
	}
	
	public int getAmount_rate() {
		return amount_rate;
	}
	public void setAmount_rate(int amount_rate) {
		this.amount_rate = amount_rate;
	}
	public Bonus_Stage(Long id, String recursive, Double amount,
			int percentage, int amount_rate, Date expire_date, Long seed_id,
			String expired) {
		super();
		this.id = id;
		this.recursive = recursive;
		this.amount = amount;
		this.percentage = percentage;
		this.amount_rate = amount_rate;
		this.expire_date = expire_date;
		this.seed_id = seed_id;
		this.expired = expired;
	}
	/**
	 * The converter builds through this constructor, so amount starts at 0.0 and expire_date at
	 * the construction time. Those values remain when the JSON fails before the matching keys are
	 * read.
	 */
	public Bonus_Stage() {
		super();
		this.amount = 0.0;
		this.expire_date = new Date();
	}
	
	/**
	 * Null input gives null. Keys are read in field order from id to expired, and a JSONException
	 * prints its trace and returns the partly filled stage. For example, a missing expire_date
	 * leaves seed_id and expired null while the amounts keep their parsed values.
	 */
	public static Bonus_Stage convertFromJSONStage(JSONObject json) {
		Bonus_Stage context = null;
		if (json == null) {
			context = null;
		} else {
			context = new Bonus_Stage();
			try {
				context.id = Long.parseLong(json.getString("id"));
				context.recursive = json.getString("recursive");
				context.amount = Double.parseDouble(json.getString("amount"));
				// percentage and amount_rate must be integer text. A value such as "12.5" throws
				// NumberFormatException, which is not caught here.
				context.percentage = Integer.parseInt(json.getString("percentage"));
				context.amount_rate = Integer.parseInt(json.getString("amount_rate"));
				Date date = new Date();
				// The cast needs "expire_date" to be held as a Long of epoch milliseconds.
				date.setTime((Long) json.get("expire_date"));
				context.expire_date =  date;
				context.seed_id = Long.parseLong(json.getString("seed_id"));
				context.expired = json.getString("expired");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return context;
	}
	
	@Override
	public String toString() {
		return "Bonus_Stage [id=" + id + ", recursive=" + recursive
				+ ", amount=" + amount + ", percentage=" + percentage
				+ ", amount_rate=" + amount_rate + ", expire_date="
				+ expire_date + ", seed_id=" + seed_id + ", expired=" + expired
				+ "]";
	}
	
	
}
