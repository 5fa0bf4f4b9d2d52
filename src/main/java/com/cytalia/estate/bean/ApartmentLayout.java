/*
 * Plain public-field holder for one apartment layout entry and its building id.
 */
package com.cytalia.estate.bean;

public class ApartmentLayout {

	public String houseName;
	public String houseArea;
	public String housePicture;
	public String housePicturebig;
	public int buildingId;
	public String house_type;
	
}
