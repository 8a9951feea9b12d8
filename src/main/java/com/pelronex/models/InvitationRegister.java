/*
 * Records an invitation sent under a code from a sender id to a receiver account, with a replied
 * flag kept as text and a timestamp, and builds it from server JSON. convertFromJSONInvitation
 * reads the string fields directly, parses the sender id from numeric text and joins separate date
 * and time strings into one Date.
 */
package com.pelronex.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationRegister {
	public Long id;
	public String invitation_code;
	public Long sender_id;
	public String receiver_account;
	public String replied;
	public Date date;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getInvitation_code() {
		return invitation_code;
	}
	public void setInvitation_code(String invitation_code) {
		this.invitation_code = invitation_code;
	}
	public Long getSender_id() {
		return sender_id;
	}
	public void setSender_id(Long sender_id) {
		this.sender_id = sender_id;
	}
	public String getReceiver_account() {
		return receiver_account;
	}
	public void setReceiver_account(String receiver_account) {
		this.receiver_account = receiver_account;
	}
	public String getReplied() {
		return replied;
	}
	public void setReplied(String replied) {
		this.replied = replied;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public InvitationRegister(Long id, String invitation_code, Long sender_id,
			String receiver_account, String replied, Date date) {
		super();
		this.id = id;
		this.invitation_code = invitation_code;
		this.sender_id = sender_id;
		this.receiver_account = receiver_account;
		this.replied = replied;
		this.date = date;
	}
	public InvitationRegister() {
		super();
	}
	/**
	 * Null gives null. Keys are read as id, invitation_code, receiver_account, replied, sender_id,
	 * then date and time. A JSONException prints its trace and returns the object with every field
	 * after the failing key left null.
	 */
	public static InvitationRegister convertFromJSONInvitation(JSONObject json) {
		InvitationRegister context = null;
		if (json == null) {
			context = null;
		} else {
			context = new InvitationRegister();
			try {
				context.id = Long.parseLong(json.getString("id"));
				context.invitation_code = json.getString("invitation_code");
				context.receiver_account = json.getString("receiver_account");
				context.replied = json.getString("replied");
				context.sender_id = Long.parseLong(json.getString("sender_id"));
				// This parses the joined "date time" text, such as yyyy-MM-dd followed by
				// HH:mm:ss, in the default time zone.
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// This value is kept when the text fails to parse, so a malformed date yields the
				// time of conversion rather than null.
				Date date = new Date();
				try {
					date = format.parse((String) json.get("date") + " " + json.get("time"));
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
}
