/*
 * Public-field holder for one reservation, matching the columns of the ReservationsOrder table.
 */
package com.cytalia.estate.bean;

public class ReservationsOrder {

	public int id;
	public int buildingId;
	public int showRoomId;
	public String customerName;
	public String customerCellphone;
	public String buildingName;
	public String city; 
	public String province;
	public String reserveName;
	public String reserveAddress;
	public String firmName;
	
}
