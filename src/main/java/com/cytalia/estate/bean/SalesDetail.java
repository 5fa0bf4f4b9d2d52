/*
 * Holds one sales record: building name, amount, count and date, set and read through accessors
 * with no logic.
 */
package com.cytalia.estate.bean;

/**
 * 一条成交记录
 */
public class SalesDetail {

	private String buildingName;
	/**
	 * The amount is kept as text while the count is an int, so any sum of amounts needs parsing
	 * first.
	 */
	private String salesAmount;
	private int salesCount;
	private String salesDate;

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getSalesAmount() {
		return salesAmount;
	}

	public void setSalesAmount(String salesAmount) {
		this.salesAmount = salesAmount;
	}

	public int getSalesCount() {
		return salesCount;
	}

	public void setSalesCount(int salesCount) {
		this.salesCount = salesCount;
	}

	public String getSalesDate() {
		return salesDate;
	}

	public void setSalesDate(String salesDate) {
		this.salesDate = salesDate;
	}
}
