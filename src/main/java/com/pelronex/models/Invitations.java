/*
 * Holds an invitation for a seed from a sender id to a receiver account, with a replied flag and a
 * timestamp, and converts server JSON into it. convertFromJSONInvitations reads the ids with
 * getLong and the replied flag as a JSON boolean that it stores as text. The date comes from
 * separate date and time strings joined into one Date.
 */
package com.pelronex.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Invitations {
    public Long id;
    public String replied;
    public Long seed_id;
    public String receiver_account;
    public Long sender_id;
    public Date date;

    public Invitations() {
    }

    public Invitations(Long id, String replied, Long seed_id, String receiver_account, Long sender_id, Date date) {
        this.id = id;
        this.replied = replied;
        this.seed_id = seed_id;
        this.receiver_account = receiver_account;
        this.sender_id = sender_id;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReplied() {
        return replied;
    }

    public void setReplied(String replied) {
        this.replied = replied;
    }

    public Long getSeed_id() {
        return seed_id;
    }

    public void setSeed_id(Long seed_id) {
        this.seed_id = seed_id;
    }

    public String getReceiver_account() {
        return receiver_account;
    }

    public void setReceiver_account(String receiver_account) {
        this.receiver_account = receiver_account;
    }

    public Long getSender_id() {
        return sender_id;
    }

    public void setSender_id(Long sender_id) {
        this.sender_id = sender_id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Null input gives null. Otherwise context and result point to the same object, so the final
     * assignment returns it unchanged. A JSONException prints its trace and that object comes back
     * with only the fields read before the failure.
     */
    public static Invitations convertFromJSONInvitations(JSONObject json) {
        Invitations context = null;
        Invitations result;
        if(json == null) {
            result = null;
        } else {
            result = new Invitations();

            try {
                context = result;
                // getLong accepts either a JSON number or numeric text for the id.
                result.setId(Long.valueOf(json.getLong("id")));
                // The cast requires "replied" to be a JSON boolean. Concatenating it with an empty
                // string then stores "true" or "false".
                Boolean repliedFlag = (Boolean)json.get("replied");
                context.setReplied("" + repliedFlag);
                // The seed id is read from the key "i_seed_id", not "seed_id".
                context.setSeed_id(Long.valueOf(json.getLong("i_seed_id")));
                context.setReceiver_account(json.getString("receiver_account"));
                context.setSender_id(Long.valueOf(json.getLong("sender_id")));
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // This stays the current time if the joined date and time text does not match the
                // pattern.
                Date date = new Date();

                try {
                    date = format.parse((String) json.get("date") + " " + json.get("time"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                context.setDate(date);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            result = context;
        }

        return result;
    }

    @Override
    public String toString() {
        return "Invitations [id=" + this.id + ", replied=" + this.replied + ", seed_id=" + this.seed_id + ", receiver_account=" + this.receiver_account + ", sender_id=" + this.sender_id + ", date=" + this.date + "]";
    }
}
