/*
 * Public-field holder for one row of a building list.
 */
package com.cytalia.estate.bean;

public class BuildingItem {

	public int buildingId;
	public String buildingName;
	public String pictureUrl;
	public String buildingArea;
	public String promotion;
	public String buildingPrice;
	public String buildingProvince;
	public String show_yuyue;
	
}
