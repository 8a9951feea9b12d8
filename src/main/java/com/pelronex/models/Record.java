/*
 * Data holder for one money movement between a sender and a receiver account, tied to a seed id,
 * with a converter from a JSONObject. amount is parsed as a Double rather than kept as text.
 */
package com.pelronex.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Record {

	private Long id;
	private String type;
	private String sender_account;
	private String receiver_account;
	private Double amount;
	private Long seed_id;
	private Date date;
	private String status;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSender_account() {
		return sender_account;
	}
	public void setSender_account(String sender_account) {
		this.sender_account = sender_account;
	}
	public String getReceiver_account() {
		return receiver_account;
	}
	public void setReceiver_account(String receiver_account) {
		this.receiver_account = receiver_account;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Record(){}

	public Record(Long id, String type, String sender_account,
			String receiver_account, Double amount, Long seed_id, Date date,
			String status) {
		this.id = id;
		this.type = type;
		this.sender_account = sender_account;
		this.receiver_account = receiver_account;
		this.amount = amount;
		this.seed_id = seed_id;
		this.date = date;
		this.status = status;
	}

	/**
	 * A null json gives null. Keys are read in order, and the first JSONException ends the
	 * parsing, which the catch only logs. A record missing 'seed_id' still has id, type, accounts
	 * and amount, but seed_id, date and status stay null.
	 */
	public static Record convertFromJSONRecord(JSONObject json) {
		Record record = null;
		if (json != null) {
			record = new Record();
			try {
				record.id = json.getLong("id");
				record.type = json.getString("type");
				record.sender_account = json.getString("sender_account");
				record.receiver_account = json.getString("receiver_account");
				// getDouble accepts a JSON number or numeric text, so '12.5' and 12.5 both give
				// 12.5; other text throws.
				record.amount = json.getDouble("amount");
				record.seed_id = json.getLong("seed_id");
				// Expects milliseconds since the epoch, not seconds.
				record.date = new Date(json.getLong("date"));
				record.status = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return record;
	}
}
