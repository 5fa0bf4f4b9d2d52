/*
 * Pairs a count with a list of building items that starts empty.
 */
package com.cytalia.estate.bean;

import java.util.ArrayList;
import java.util.List;

public class BuildingItemSurface {

	public int count;
	public List<BuildingItem> buildingItems=new ArrayList<BuildingItem>();

}
