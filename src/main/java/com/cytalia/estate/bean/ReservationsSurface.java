/*
 * Pairs a count with a list of show rooms that starts empty.
 */
package com.cytalia.estate.bean;

import java.util.ArrayList;
import java.util.List;

public class ReservationsSurface {

	public int count;
	public List<Reservations> reservations=new ArrayList<Reservations>(); 

}
