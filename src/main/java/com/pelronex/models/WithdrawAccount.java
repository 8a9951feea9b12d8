/*
 * Holds a withdraw account with bank, account number and name, user_id, status, a Date and a
 * default_account string, plus getters, setters and a converter from a JSONObject. The converter
 * returns null for a null object. Otherwise it fills fields in the order written. A JSONException
 * is printed and swallowed, so the caller gets an instance whose fields from the failing key
 * onward stay null.
 */
package com.pelronex.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAccount {

	private Long id;
	private String bank;
	private String account_no;
	private String account_name;
	private Long user_id;
	private String status;
	private Date date;
	private String default_account;
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}
	public String getAccount_no() {
		return account_no;
	}
	public void setAccount_no(String account_no) {
		this.account_no = account_no;
	}
	public String getAccount_name() {
		return account_name;
	}
	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}
	public Long getUser_id() {
		return user_id;
	}
	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	
	public String getDefault_account() {
		return default_account;
	}
	public void setDefault_account(String default_account) {
		this.default_account = default_account;
	}
	public WithdrawAccount(Long id, String bank, String account_no,
			String account_name, Long user_id, String status, Date date, String default_account) {
		this.id = id;
		this.bank = bank;
		this.account_no = account_no;
		this.account_name = account_name;
		this.user_id = user_id;
		this.status = status;
		this.date = date;
		this.default_account =default_account;
	}
	public WithdrawAccount(){
		
	}
	
	public static WithdrawAccount convertFromJSONWithdrawAccount(JSONObject json) {

		WithdrawAccount userd = null;
		if (json == null) {
			userd = null;
		} else {
			userd = new WithdrawAccount();
			try {

				// id and user_id come through getLong, while the remaining text fields come
				// through getString.
				userd.id = json.getLong("id");
				userd.account_name = json.getString("account_name");
				userd.account_no = json.getString("account_no");
				userd.bank = json.getString("bank");
				userd.status = json.getString("status");
				userd.user_id = json.getLong("user_id");
				Date now = new Date();
				// The date comes from the key timeVal, not date, and is taken as epoch
				// milliseconds: a timeVal of 1000 gives a Date one second after the epoch.
				Date d = new Date(Long.valueOf(json.getLong("timeVal")));
				userd.date = d;
				// default_account is read last, so a missing timeVal leaves both date and
				// default_account null while the earlier fields are set.
				userd.default_account = json.getString("default_account");
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userd;
	}
	@Override
	public String toString() {
		return "WithdrawAccount [id=" + id + ", bank=" + bank + ", account_no="
				+ account_no + ", account_name=" + account_name + ", user_id="
				+ user_id + ", status=" + status + ", date=" + date
				+ ", default_account=" + default_account + "]";
	}
	
	
}
