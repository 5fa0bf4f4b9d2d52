/*
 * Public-field holder tying a promotion id and name to a building id.
 */
package com.cytalia.estate.bean;

public class Promotion {

	public int buildingId;
	public int promotionId;
	public String promotionName;
	
//	'楼盘id','促销id','促销名称',
	
}
