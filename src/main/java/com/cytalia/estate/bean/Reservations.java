/*
 * Public-field holder for one show room where a building can be reserved.
 */
package com.cytalia.estate.bean;

public class Reservations {

	public int showRoomId;
	public String buildingProvince;
	public String buildingCity;
	public int buildingId;
	public String reservePicture;
	public String reserveName;
	public String reserveAddress;
	
}
