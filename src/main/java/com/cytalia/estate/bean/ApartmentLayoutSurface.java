/*
 * Pairs a count with a list of layouts that starts out empty.
 */
package com.cytalia.estate.bean;

import java.util.ArrayList;
import java.util.List;

public class ApartmentLayoutSurface {

	public int count;
	public List<ApartmentLayout> apartmentLayouts=new ArrayList<ApartmentLayout>();
	
}
