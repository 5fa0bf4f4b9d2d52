/*
 * Groups a building's pictures: picList maps a string key to a list of pictures and starts empty,
 * while pictureTypes stays null until assigned.
 */
package com.cytalia.estate.bean;

import java.util.HashMap;
import java.util.List;

public class BuildingPictureSuface {

	public int buildingId;
	public int count;
	public List<String> pictureTypes; 
	public HashMap<String, List<BuildingPicture>> picList = new HashMap<String, List<BuildingPicture>>();


	
//	'总条数','图片类型','缩略图url'
	
}
