/*
 * Pairs an account string with a double amount and builds one from a JSONObject. A null object
 * gives null, and a JSONException is printed, leaving the instance partly filled.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Promoter {

	private String account;
	private double amount;
	
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public Promoter(String account, double amount) {
		this.account = account;
		this.amount = amount;
	}
	
	public Promoter(){}
	@Override
	public String toString() {
		return "Promoter [account=" + account + ", amount=" + amount + "]";
	}
	
	public static Promoter convertFromJSONPromoter(JSONObject json) {

		Promoter userd = null;
		if (json == null) {
			userd = null;
		} else {
			userd = new Promoter();
			try {
				userd.account = json.getString("account");
				// The amount arrives as text, so "12.5" becomes 12.5, while non-numeric text
				// throws NumberFormatException past the catch.
				userd.amount = Double.parseDouble(json.getString("amount"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userd;
	}
	
	
	
	
}
