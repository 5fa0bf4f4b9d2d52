/*
 * Reads one binding record from a JSON object into string fields.
 */
package com.cytalia.estate.bean;

import org.json.JSONObject;

public class CustomerBangdingItem {

	public String id;
	public String customer_id;
	public String begin_time;
	public String end_time;
	public String status;
	public String building_id;
	public String building_name;
	public String broker_id;
	public String spacetime;
	public String showtime;
	public String isMake;

	/**
	 * A null object leaves every field null; otherwise each key is read with optString, so a
	 * missing key gives an empty string rather than an exception, and a numeric value is kept as
	 * its text.
	 */
	public CustomerBangdingItem(JSONObject jsonObject) {

		if (jsonObject != null) {
			id = jsonObject.optString("id");
			customer_id = jsonObject.optString("customer_id");
			building_id = jsonObject.optString("building_id");
			begin_time = jsonObject.optString("begin_time");
			end_time = jsonObject.optString("end_time");
			status = jsonObject.optString("status");
			building_name = jsonObject.optString("building_name");
			broker_id = jsonObject.optString("broker_id");
			spacetime = jsonObject.optString("spacetime");
			showtime = jsonObject.optString("showtime");
			isMake = jsonObject.optString("isMake");
		}

	}

}
