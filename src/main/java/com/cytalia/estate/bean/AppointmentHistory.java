/*
 * Holds one appointment record as plain text fields: building name, appointment time, arrival
 * status and status, with simple accessors.
 */
package com.cytalia.estate.bean;

/**
 * 一条预约记录
 */
public class AppointmentHistory {

	private String buildingName;
	/**
	 * Kept as text as received; nothing here parses it.
	 */
	private String appointTime;
	private String arrivalStatus;
	private String status;

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getAppointTime() {
		return appointTime;
	}

	public void setAppointTime(String appointTime) {
		this.appointTime = appointTime;
	}

	public String getArrivalStatus() {
		return arrivalStatus;
	}

	public void setArrivalStatus(String arrivalStatus) {
		this.arrivalStatus = arrivalStatus;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
