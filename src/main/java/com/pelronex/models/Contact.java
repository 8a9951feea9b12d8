/*
 * Data holder for one contact entry (owner id, name, city, address and mobile), with a converter
 * from a JSONObject.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact {

	private Long id;
	private Long user_id;
	private String name;
	private String city;
	private String address;
	private String mobile;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getUser_id() {
		return user_id;
	}
	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public Contact(){}

	public Contact(Long id, Long user_id, String name, String city,
			String address, String mobile) {
		this.id = id;
		this.user_id = user_id;
		this.name = name;
		this.city = city;
		this.address = address;
		this.mobile = mobile;
	}

	/**
	 * A null json gives null. Keys are read top to bottom, and the first missing or mistyped one
	 * ends the parsing. If 'city' is absent, name is set but city, address and mobile stay null,
	 * and the object is still returned.
	 */
	public static Contact convertFromJSONContact(JSONObject json) {
		Contact contact = null;
		if (json != null) {
			contact = new Contact();
			try {
				contact.id = json.getLong("id");
				// user_id must be numeric; non-numeric text throws here and leaves every later
				// field unset.
				contact.user_id = json.getLong("user_id");
				contact.name = json.getString("name");
				contact.city = json.getString("city");
				contact.address = json.getString("address");
				contact.mobile = json.getString("mobile");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return contact;
	}
}
