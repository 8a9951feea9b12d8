/*
 * Holds a withdraw record of Long ids, an amount kept as text, a Date and a status string, with
 * getters, setters and a converter from a JSONObject. A null object gives null. A JSONException
 * from a missing key is printed and the partly filled instance is returned.
 */
package com.pelronex.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Withdraw {

	private Long id;
	private Long account_id;
	private String amount;
	private Date date;
	private String withdraw_status;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getAccount_id() {
		return account_id;
	}
	public void setAccount_id(Long account_id) {
		this.account_id = account_id;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getWithdraw_status() {
		return withdraw_status;
	}
	public void setWithdraw_status(String withdraw_status) {
		this.withdraw_status = withdraw_status;
	}
	
		
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public Withdraw(){}
	
	
	public Withdraw(Long id, Long account_id,String amount, Date date,
			String withdraw_status) {
		this.id = id;
		this.account_id = account_id;
		this.amount= amount;
		this.date = date;
		this.withdraw_status = withdraw_status;
	}
	
	
	public static Withdraw convertFromJSONWithdraw(JSONObject json) {

		Withdraw userd = null;
		if (json == null) {
			userd = null;
		} else {
			userd = new Withdraw();
			try {

				userd.id = json.getLong("id");
				userd.amount = json.getString("amount");
				// The date key is taken as epoch milliseconds, which Date(long) uses directly, so
				// a value of 1000 gives a Date one second after the epoch.
				userd.date = new Date(json.getLong("date"));
				userd.withdraw_status = json.getString("withdraw_status");
				// account_id is read last, so any earlier failure leaves it null even when its key
				// is present.
				userd.account_id = json.getLong("account_id");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userd;
	}

	@Override
	public String toString() {
		return "Withdraw [id=" + id + ", account_id=" + account_id
				+ ", amount=" + amount + ", date=" + date
				+ ", withdraw_status=" + withdraw_status + "]";
	}
	
	
}
