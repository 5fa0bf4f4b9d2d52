/*
 * Holds a building's id and name read with optString, so missing keys become empty strings and a
 * null object leaves both fields null.
 */
package com.cytalia.estate.personal;

import java.io.Serializable;

import org.json.JSONObject;

public class IntentBuilding implements Serializable{
	public String building_id;
	public String building_name;
	
	
	public IntentBuilding(JSONObject jo){
		if (jo!=null) {
			building_id = jo.optString("building_id");
			building_name = jo.optString("building_name");
		}
	}
}
