/*
 * Plain data holder for one deposit entry, with getters, setters and a converter from a
 * JSONObject. amount stays text as received, and date is built from a millisecond timestamp.
 */
package com.pelronex.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Alipay_Deposit {

	private Long id;
	private String username;
	private String amount;
	private String type;
	private String account;
	private Date date;
	private String deposit_status;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getDeposit_status() {
		return deposit_status;
	}
	public void setDeposit_status(String deposit_status) {
		this.deposit_status = deposit_status;
	}
	public Alipay_Deposit(){}

	public Alipay_Deposit(Long id, String username, String amount,
			String type, String account, Date date, String deposit_status) {
		this.id = id;
		this.username = username;
		this.amount = amount;
		this.type = type;
		this.account = account;
		this.date = date;
		this.deposit_status = deposit_status;
	}

	/**
	 * Returns null only for a null json. Fields are read in order, and a JSONException stops the
	 * reading. A missing key leaves that field and every later one null, while earlier ones stay
	 * filled, and the partly filled object is still returned.
	 */
	public static Alipay_Deposit convertFromJSONAlipayDeposit(JSONObject json) {
		Alipay_Deposit deposit = null;
		if (json != null) {
			deposit = new Alipay_Deposit();
			try {
				deposit.id = json.getLong("id");
				deposit.username = json.getString("username");
				deposit.amount = json.getString("amount");
				deposit.type = json.getString("type");
				deposit.account = json.getString("account");
				// The value must be a number of milliseconds since the epoch; non-numeric text
				// throws here and leaves deposit_status unset.
				deposit.date = new Date(json.getLong("date"));
				deposit.deposit_status = json.getString("deposit_status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return deposit;
	}
}
