/*
 * Turns a JSON object holding a name and an item array of name/value pairs into a name plus a map
 * that keeps the array order.
 */
package com.cytalia.estate.bean;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerQiangKe {

	public String name;
	public Map<String, String> KeyValue;

	/**
	 * A null object leaves both fields null.
	 */
	public CustomerQiangKe(JSONObject jsonObject) {

		if (jsonObject != null) {
			try {
				name = jsonObject.optString("name");
				Map<String, String> map = new LinkedHashMap<String, String>();
				// getJSONArray throws when item is missing or not an array; the catch below prints
				// it, leaving KeyValue null while name is already set.
				JSONArray jsonArray = jsonObject.getJSONArray("item");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.optJSONObject(i);
					String name = item.optString("name");
					String value = item.optString("value");
					// A repeated name keeps its first position in the map but takes the last
					// value.
					map.put(name, value);
				}
				KeyValue = map;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
