/*
 * Represents one line of an order: a seed, a quantity, a note and a status under an order id, with
 * private fields reached through accessors. convertFromJSONOItem fills those fields directly from
 * a server JSON object, parsing the ids and the quantity from numeric text.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Item {
	private Long id;
	private Long order_id;
	private Long seed_id;
	private Integer number;
	private String note;
	private String status;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getOrder_id() {
		return order_id;
	}
	public void setOrder_id(Long order_id) {
		this.order_id = order_id;
	}
	public Long getSeed_id() {
		return seed_id;
	}
	public void setSeed_id(Long seed_id) {
		this.seed_id = seed_id;
	}
	public Integer getNumber() {
		return number;
	}
	public void setNumber(Integer number) {
		this.number = number;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Item(Long id, Long order_id, Long seed_id, Integer number,
			String note, String status) {
		super();
		this.id = id;
		this.order_id = order_id;
		this.seed_id = seed_id;
		this.number = number;
		this.note = note;
		this.status = status;
	}
	public Item() {
		super();
	}
	@Override
	public String toString() {
		return "Item [id=" + id + ", order_id=" + order_id + ", seed_id="
				+ seed_id + ", number=" + number + ", note=" + note
				+ ", status=" + status + "]";
	}
	/**
	 * Null gives null. Keys are read in field order from id to status, and a JSONException prints
	 * its trace and returns the item with the later fields null. Callers can therefore receive a
	 * non-null Item with, say, a null note and status.
	 */
	public static Item convertFromJSONOItem(JSONObject json) {
		Item context = null;
		if (json == null) {
			context = null;
		} else {
			context = new Item();
			try {
				context.id = Long.parseLong(json.getString("id"));
				context.order_id = Long.parseLong(json.getString("order_id"));
				context.seed_id = Long.parseLong(json.getString("seed_id"));
				// number must be integer text. A decimal or empty string throws
				// NumberFormatException, which escapes because only JSONException is caught.
				context.number = Integer.parseInt(json.getString("number"));
				context.note = json.getString("note");
				context.status = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return context;
	}
}
