/*
 * Holds one person record of string and Long fields, with plain getters and setters and a static
 * converter that builds an instance from a JSONObject. The converter returns null for a null
 * object. Otherwise it reads each key in a fixed order. A JSONException from a missing or
 * unconvertible key is printed and swallowed, so the caller gets a partly filled instance whose
 * later fields stay null.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Person {
	public Long id;
	public String person_status;
	public String feedback;
	public String address;
	public String alipay_account;
	public String wechat_account;
	public Long contact_id;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	
	public Person(Long id, String person_status, String feedback, String address,
			String alipay_account, String wechat_account, Long contact_id) {
		this.id = id;
		this.person_status = person_status;
		this.feedback = feedback;
		this.address = address;
		this.alipay_account= alipay_account;
		this.wechat_account= wechat_account;
		this.contact_id=contact_id;
	}

	public Person() {
	}
	
	

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPerson_status() {
		return person_status;
	}

	public void setPerson_status(String person_status) {
		this.person_status = person_status;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getAlipay_account() {
		return alipay_account;
	}

	public void setAlipay_account(String alipay_account) {
		this.alipay_account = alipay_account;
	}

	public String getWechat_account() {
		return wechat_account;
	}

	public void setWechat_account(String wechat_account) {
		this.wechat_account = wechat_account;
	}

	public Long getContact_id() {
		return contact_id;
	}

	public void setContact_id(Long contact_id) {
		this.contact_id = contact_id;
	}

	
	
	public static Person convertFromJSONPerson(JSONObject json) {

		Person userd = null;
		if (json == null) {
			userd = null;
		} else {
			userd = new Person();
			try {

				// The id is read as text and then parsed, so a non-numeric value throws
				// NumberFormatException, which the JSONException handler does not catch and which
				// reaches the caller.
				userd.id = Long.parseLong(json.getString("id"));			
				userd.person_status = json.getString("person_status");
				userd.address = json.getString("address");
				userd.alipay_account = json.getString("alipay_account");
				userd.wechat_account = json.getString("wechat_account");
				userd.contact_id = json.getLong("contact_id");
				// Feedback is read last, so a missing feedback key leaves every other field set. A
				// value equal to the text "null" is replaced by an empty string: feedback "null"
				// yields "", while "ok" is kept as is.
				if (json.getString("feedback")!=null &&
					!json.getString("feedback").equals("null")) {
					
					userd.feedback = json.getString("feedback");	
				}else {
					userd.feedback ="";
				}
				
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userd;
	}

	@Override
	public String toString() {
		return "Person [id=" + id + ", person_status=" + person_status
				+ ", feedback=" + feedback + ", address=" + address
				+ ", alipay_account=" + alipay_account + ", wechat_account="
				+ wechat_account + ", contact_id=" + contact_id + "]";
	}

}
