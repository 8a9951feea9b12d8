/*
 * Holds one banner record (a numeric id, image and link URL strings, a timestamp and a status
 * string) and builds it from a server JSON object. convertFromJSONStage is the only method with
 * logic; the rest are public fields with plain accessors.
 */
package com.pelronex.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
	public Long id;
	public String img_url;
	public String link_url;
	public Date date;
	public String status;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getLink_url() {
		return link_url;
	}
	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Banner(Long id, String img_url, String link_url, Date date,
			String status) {
		super();
		this.id = id;
		this.img_url = img_url;
		this.link_url = link_url;
		this.date = date;
		this.status = status;
	}
	public Banner() {
		super();
	}
	@Override
	public String toString() {
		return "Banner [id=" + id + ", img_url=" + img_url + ", link_url="
				+ link_url + ", date=" + date + ", status=" + status + "]";
	}
	/**
	 * Returns null for a null input. Otherwise it fills a new Banner key by key; on a
	 * JSONException, such as a missing key, it prints the trace and returns the partly filled
	 * object, with every field after the failing key left null.
	 */
	public static Banner convertFromJSONStage(JSONObject json) {
		Banner context = null;
		if (json == null) {
			context = null;
		} else {
			context = new Banner();
			try {
				// The id arrives as numeric text. A non-numeric value throws
				// NumberFormatException, which leaves the method because only JSONException is
				// caught.
				context.id = Long.parseLong(json.getString("id"));
				context.img_url = json.getString("img_url");
				context.link_url = json.getString("link_url");
				context.status = json.getString("status");
				Date date = new Date();
				// The cast needs "date" to be held as a Long of epoch milliseconds. It is read
				// last, so a failure here still leaves id, both URLs and status set.
				date.setTime((Long) json.get("date"));
				context.date =  date;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return context;
	}
}
