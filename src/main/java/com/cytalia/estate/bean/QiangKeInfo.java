/*
 * Parses one day's JSON into a date and a list of entries, each with person fields and a map from
 * tag name to tag color. Equality and hashing use the date alone, so two objects for the same date
 * count as one in a set or as map keys.
 */
package com.cytalia.estate.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QiangKeInfo {

	public String date;
	public List<QiangKe> Qiangkes;

	public QiangKeInfo(JSONObject jsonObject) {

		if (jsonObject != null) {

			date = jsonObject.optString("date");
			// optJSONArray gives null when item is absent, which the loop condition below treats
			// as no entries.
			JSONArray items = jsonObject.optJSONArray("item");
			Qiangkes = new ArrayList<QiangKe>();
			// Without an item array the day has no entries.
			for (int i = 0; items != null && i < items.length(); i++) {

				QiangKe qiangke = new QiangKe();
				JSONObject item = items.optJSONObject(i);

				qiangke.id = item.optString("id");
				qiangke.name = item.optString("name");
				qiangke.sex = item.optString("sex");
				qiangke.address = item.optString("address");
				qiangke.date = item.optString("date");
				qiangke.time = item.optString("time");
				JSONArray jsonArray = item.optJSONArray("tag");
				// A fresh map is set even when tag is absent or empty, so each parsed entry has a
				// non-null tag map.
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				if (jsonArray != null && jsonArray.length() != 0) {
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject tag = jsonArray.optJSONObject(j);
						String tag_name = tag.optString("tag_name");
						// A repeated tag name keeps its first position but the last color.
						String tag_color = tag.optString("tag_color");
						if (tag_name != null && tag_color != null)
							map.put(tag_name, tag_color);
					}

				}
				qiangke.tag = map;
				Qiangkes.add(qiangke);
			}

		}

	}
	@Override
	public boolean equals(Object o) {

		// Also false for null, since instanceof fails on null.
		if (!(o instanceof QiangKeInfo)) {
			return false;
		}
		QiangKeInfo keInfo = (QiangKeInfo) o;
		return date.equals(keInfo.date);

	}
	@Override
	public int hashCode() {
		return date.hashCode();
	}
	/**
	 * One entry of a day, filled field by field by the outer constructor.
	 */
	public static class QiangKe {

		public String id;
		public String name;
		public String sex;
		public String address;
		public String date;
		public String time;
		public LinkedHashMap<String, String> tag;

	}

}
