/*
 * Holds a payment for a seed: a type string, a timestamp and two amounts, txnAmt and amount, built
 * from server JSON. convertFromJSONPayment parses the ids and both amounts from their string forms
 * and forms the Date by joining a date string and a time string.
 */
package com.pelronex.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment {

	public Long id;
	public Long seed_id;
	public String paymentType;
	public Date date;
	/**
	 * txnAmt and amount are primitives and stay 0.0 if the converter stops before reaching them.
	 */
	public double txnAmt;
	public double amount;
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
	public String getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public double getTxnAmt() {
		return txnAmt;
	}
	public void setTxnAmt(double txnAmt) {
		this.txnAmt = txnAmt;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public Payment() {
		super();
	}
	public Payment(Long id, Long seed_id, String paymentType, Date date,
			double txnAmt, double amount) {
		super();
		this.id = id;
		this.seed_id = seed_id;
		this.paymentType = paymentType;
		this.date = date;
		this.txnAmt = txnAmt;
		this.amount = amount;
	}
	// The date is sent split into "dateStr" (yyyy-MM-dd) and "time" (HH:mm:ss).
	public static Payment convertFromJSONPayment(JSONObject json) {
		// Null gives null. Keys are read in the order id, seed_id, paymentType, txnAmt, amount,
		// then the date keys. A JSONException prints its trace and returns the payment with the
		// fields read so far.
		Payment context = null;
		if (json == null) {
			context = null;
		} else {
			context = new Payment();
			try {
				context.id = Long.parseLong(json.getString("id"));
				context.seed_id = Long.parseLong(json.getString("seed_id"));
				context.paymentType = json.getString("paymentType");
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// This is created before the amounts are read but stored only after parsing. If an
				// amount key is missing, date stays null; a malformed date or time string leaves
				// the current time.
				Date date = new Date();
				context.txnAmt = Double.parseDouble(json.getString("txnAmt"));
				context.amount = Double.parseDouble(json.getString("amount"));
				try {
					// The cast requires "dateStr" to be a string. A missing "dateStr" or "time"
					// key raises JSONException, which the inner catch does not handle, so date
					// stays null.
					date = format.parse((String) json.get("dateStr") + " " + json.get("time"));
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
		return "Payment [id=" + id + ", seed_id=" + seed_id + ", paymentType="
				+ paymentType + ", date=" + date + ", txnAmt=" + txnAmt
				+ ", amount=" + amount + "]";
	}
}
