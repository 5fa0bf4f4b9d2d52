/*
 * Public-field holder for one building's detail page, with most values, counts and price included,
 * kept as strings.
 */
package com.cytalia.estate.bean;

import java.util.ArrayList;
import java.util.List;

public class BuildingDetail {

	public String buildingName;
	public int buildingId;
	public String buildingArea;
	public String pictureUrl;
	/**
	 * Starts as an empty list, so promotions can be added without a null check.
	 */
	public List<Promotion> promotionList = new ArrayList<Promotion>();
	public String buildingPosition;
	public String remark;
	public String houseCount;
	public String buildingPictures;
	public String buildingInfo;
	public String buildingPrice;
	public String buildingNumber;
	public String buildingAddress;

}
