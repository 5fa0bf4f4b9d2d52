/*
 * Public-field holder with the same columns as the Collection table.
 */
package com.cytalia.estate.bean;

public class Collection {

	public int buildingId;
	public String buildingName;
	public String pictureUrl;
	public String buildingArea;
	public String promotion;
	public String buildingPrice;
	public String buildingProvince;
	public String showyuyue;
	
}
