/*
 * Public-field holder for one group-buy promotion's detail, with its building's name, area and
 * picture.
 */
package com.cytalia.estate.bean;

public class GroupBuyDetail {

	public int promId;
	public int buildingId;
	public String groupTitle;
	public String originalPrice;
	public String groupEnrollTotal;
	public String promEndTime;
	public String promDetail;
	public String buildingName;
	public String buildingArea;
	public String promotion;
	public String pictureUrl;
	public String groupPhone;
	
	
	//'楼盘id','团购id','缩略图url','标题','结束时间','详情'
	
}
