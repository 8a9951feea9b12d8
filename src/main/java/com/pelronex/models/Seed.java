/*
 * Holds one seed listing's fields and builds a listing from a JSON object, with plain getters and
 * setters over public fields. convertFromJSONSeed fills a new Seed key by key. Most text keys pass
 * through stringOrNull, so a JSON null becomes a Java null, while id, price, pay_bonus and
 * img_string are read with the strict typed getters. toString joins every field into one line.
 */
package com.pelronex.models;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Seed {
	public Long id;
	public String name;
	public String type;
	public String description;
	public String online;
	public String link_for_sale;
	public String contact;
	public String address;
	public double price;
	public String pay_bonus;
	public String image_str;
	public String seed_status;
	/**
	 * Not read by convertFromJSONSeed, so a converted Seed keeps 0 here unless setSupported is
	 * called.
	 */
	public int supported;
	public String slogan;

	public Seed() {
	}

	public Seed(Long board_id, String name, String type, String description,
			String online, String link_for_sale, String contact,
			String address, double price, String pay_bonus, String image_str, String seed_status, int supported,String slogan) {
		this.id = board_id;
		this.name = name;
		this.type = type;
		this.description = description;
		this.online = online;
		this.link_for_sale = link_for_sale;
		this.contact = contact;
		this.address = address;
		this.price = price;
		this.pay_bonus = pay_bonus;
		this.image_str=image_str;
		this.seed_status=seed_status;
		this.supported = supported;
		this.slogan = slogan;
				
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink_for_sale() {
		return link_for_sale;
	}

	public void setLink_for_sale(String link_for_sale) {
		this.link_for_sale = link_for_sale;
	}

	public String getImage_str() {
		return image_str;
	}

	public void setImage_str(String image_str) {
		this.image_str = image_str;
	}


	public String getSeed_status() {
		return seed_status;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getPay_bonus() {
		return pay_bonus;
	}

	public void setPay_bonus(String pay_bonus) {
		this.pay_bonus = pay_bonus;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setSeed_status(String seed_status) {
		this.seed_status = seed_status;
	}

	public int getSupported() {
		return supported;
	}

	public void setSupported(int supported) {
		this.supported = supported;
	}


			
	public String getSlogan() {
			return slogan;
		}

		public void setSlogan(String slogan) {
			this.slogan = slogan;
		}

	/**
	 * Returns null for null input. On a JSONException the partly filled Seed is still returned:
	 * fields read before the failing key keep their values and later ones stay null or 0. For
	 * example, with no "price" key, id through address are set, price is 0.0, and pay_bonus,
	 * image_str, seed_status and slogan are null.
	 */
	public static Seed convertFromJSONSeed(JSONObject json) {

		Seed user = null;
		if (json == null) {
			user = null;
		} else {
			user = new Seed();
			try {

				// If "id" is missing or not numeric, getLong throws first, so the returned Seed
				// has only default values.
				user.id = json.getLong("id");
				user.name = stringOrNull(json, "name");
				user.type = stringOrNull(json, "type");
				user.description = stringOrNull(json, "description");
				user.online = stringOrNull(json, "online"); 
				user.link_for_sale = stringOrNull(json, "link_for_sale");
				user.contact = stringOrNull(json, "contact");
				user.address = stringOrNull(json, "address");
				user.price = json.getDouble("price");
				// Unlike stringOrNull, getString does not turn a JSON null into a Java null, and
				// it throws if the key is absent.
				user.pay_bonus = json.getString("pay_bonus");
				// The JSON key "img_string" differs from the field name image_str.
				user.image_str = json.getString("img_string");
				user.seed_status = stringOrNull(json, "seed_status");
				user.slogan = stringOrNull(json, "slogan");
	


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * json.get throws JSONException for a missing key, so every key read this way must be present,
	 * even if null. A non-string value makes the cast throw ClassCastException, which the
	 * JSONException handler in convertFromJSONSeed does not catch.
	 */
	private static String stringOrNull(JSONObject json, String key) throws JSONException {
		Object value = json.get(key);
		return value == JSONObject.NULL ? null : (String) value;
	}

	@Override
	public String toString() {
		return "Seed [id=" + id + ", name=" + name + ", type=" + type
				+ ", description=" + description + ", online=" + online
				+ ", link_for_sale=" + link_for_sale + ", contact=" + contact
				+ ", address=" + address + ", price=" + price + ", pay_bonus="
				+ pay_bonus + ", image_str=" + image_str + ", slogan=" + slogan
				+ ", seed_status=" + seed_status + ", supported=" + supported
				+ "]";
	}

	

}
