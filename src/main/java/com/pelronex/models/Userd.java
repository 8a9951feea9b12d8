/*
 * Holds an id, nickname, emailphone, profile_img and a Double total_in, and builds one from a
 * JSONObject. A null object gives null. A JSONException is printed and the partly filled instance
 * is returned.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Userd {

	public Long id;
	public String nickname;
	public String emailphone;
	public String profile_img;
	public Double total_in;

	public Userd() {

	}

	public Userd(Long id, String nickname, String emailphone, String profile_img) {
		this.id = id;
		this.nickname = nickname;
		this.emailphone = emailphone;
		this.profile_img = profile_img;
		// The four-argument constructor starts total_in at 0.00, whereas the no-argument
		// constructor leaves it null.
		this.total_in = 0.00;
	}
	
	public Userd(Long id, String nickname, String emailphone, String profile_img,Double total_in) {
		this.id = id;
		this.nickname = nickname;
		this.emailphone = emailphone;
		this.profile_img = profile_img;
		this.total_in = total_in;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmailphone() {
		return emailphone;
	}

	public void setEmailphone(String emailphone) {
		this.emailphone = emailphone;
	}

	public String getProfile_img() {
		return profile_img;
	}

	public void setProfile_img(String profile_img) {
		this.profile_img = profile_img;
	}

	public Double getTotal_in() {
		return total_in;
	}

	public void setTotal_in(Double total_in) {
		this.total_in = total_in;
	}

	public static Userd convertFromJSONUserd(JSONObject json) {

		Userd userd = null;
		if (json == null) {
			userd = null;
		} else {
			userd = new Userd();
			try {

				userd.id = json.getLong("id");
				userd.nickname = json.getString("nickname");
				// The JSON key is email_phone, with an underscore, unlike the field name.
				userd.emailphone = json.getString("email_phone");
				// profile_img is never read from JSON; it is always set to an empty string here.
				// Because it is set before total_in, it is filled even when total_in is missing.
				userd.profile_img = "";
				userd.total_in = json.getDouble("total_in");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userd;
	}

	@Override
	public String toString() {
		// total_in is left out of this text form.
		return "Userd [id=" + id + ", nickname=" + nickname + ", emailphone="
				+ emailphone + ", profile_img=" + profile_img + "]";
	}

}
