/*
 * Describes an order: its number, status and logistics text, a payment id, a contact id and a
 * total amount, built from server JSON. convertFromJSONOrderD parses the ids and the amount from
 * their string forms and takes the text fields as given.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderD {
	public Long id;
	public Long payment_id;
	public String order_status;
	public String logistics;
	public String order_no;
	/**
	 * This is a primitive, so it reads 0.0 rather than null when the converter never reaches it.
	 */
	public double order_amount;
	public Long contact_id;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getPayment_id() {
		return payment_id;
	}
	public void setPayment_id(Long payment_id) {
		this.payment_id = payment_id;
	}
	public String getOrder_status() {
		return order_status;
	}
	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
	public String getLogistics() {
		return logistics;
	}
	public void setLogistics(String logistics) {
		this.logistics = logistics;
	}
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public double getOrder_amount() {
		return order_amount;
	}
	public void setOrder_amount(double order_amount) {
		this.order_amount = order_amount;
	}
	public Long getContact_id() {
		return contact_id;
	}
	public void setContact_id(Long contact_id) {
		this.contact_id = contact_id;
	}
	public OrderD() {
		super();
	}
	/**
	 * Null gives null. Keys are read as id, payment_id, order_status, logistics, order_no,
	 * contact_id and finally order_amount. A JSONException prints its trace and returns the object
	 * with everything after the failing key unset, so a missing contact_id also leaves
	 * order_amount at 0.0.
	 */
	public static OrderD convertFromJSONOrderD(JSONObject json) {
		OrderD context = null;
		if (json == null) {
			context = null;
		} else {
			context = new OrderD();
			try {
				context.id = Long.parseLong(json.getString("id"));
				// Each id goes through Long.parseLong, so empty or non-numeric text throws
				// NumberFormatException past the JSONException handler.
				context.payment_id = Long.parseLong(json.getString("payment_id"));
				context.order_status = json.getString("order_status");
				context.logistics = json.getString("logistics");
				context.order_no = json.getString("order_no");
				context.contact_id = Long.parseLong(json.getString("contact_id"));
				context.order_amount = Double.parseDouble(json.getString("order_amount"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return context;
	}
	public OrderD(Long id, Long payment_id, String order_status,
			String logistics, String order_no, double order_amount, Long contact_id) {
		super();
		this.id = id;
		this.payment_id = payment_id;
		this.order_status = order_status;
		this.logistics = logistics;
		this.order_no = order_no;
		this.order_amount = order_amount;
		this.contact_id = contact_id;
	}
	@Override
	public String toString() {
		return "OrderD [id=" + id + ", payment_id=" + payment_id
				+ ", order_status=" + order_status + ", logistics=" + logistics
				+ ", order_no=" + order_no + ", order_amount=" + order_amount
				+ ", contact_id=" + contact_id + "]";
	}
}
