/*
 * Public-field holder for one row of a group-buy list.
 */
package com.cytalia.estate.bean;

public class GroupBuyItem {

	public int buildingId;
	public int promId;
	public String groupImagePath;
	public String groupTitle;
	public String promEndTime;
	public String promDetail;
	public String groupEnrollTotal;
	
	//'楼盘id','团购id','缩略图url','标题','结束时间','详情'
	
}
