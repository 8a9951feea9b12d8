/*
 * Holds three Long values, an id, a withdraw_account_id and a num_attempt, and builds them from a
 * JSONObject through getLong. getLong throws JSONException for a missing key or for a value it
 * cannot turn into a number.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAccountUtils {

	private Long id;
	private Long withdraw_account_id;
	private Long num_attempt;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getWithdraw_account_id() {
		return withdraw_account_id;
	}
	public void setWithdraw_account_id(Long withdraw_account_id) {
		this.withdraw_account_id = withdraw_account_id;
	}
	public Long getNum_attempt() {
		return num_attempt;
	}
	public void setNum_attempt(Long num_attempt) {
		this.num_attempt = num_attempt;
	}
	
	
	public WithdrawAccountUtils(Long id, Long withdraw_account_id,
			Long num_attempt) {
		this.id = id;
		this.withdraw_account_id = withdraw_account_id;
		this.num_attempt = num_attempt;
	}
	public WithdrawAccountUtils(){
		
	}
	
	
	public static WithdrawAccountUtils convertFromJSONWithdrawAccountUtils(JSONObject json) {

		WithdrawAccountUtils userd = null;
		if (json == null) {
			userd = null;
		} else {
			userd = new WithdrawAccountUtils();
			try {

				// Keys are read in field order. On a JSONException the trace is printed and the
				// instance is returned with that field and later ones null, while a null object
				// yields null instead.
				userd.id = json.getLong("id");
				userd.withdraw_account_id= json.getLong("withdraw_account_id");
				userd.num_attempt = json.getLong("num_attempt");
				
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userd;
	}
	
	@Override
	public String toString() {
		return "WithdrawAccountUtils [id=" + id + ", withdraw_account_id="
				+ withdraw_account_id + ", num_attempt=" + num_attempt + "]";
	}
	
	
	
	
}
