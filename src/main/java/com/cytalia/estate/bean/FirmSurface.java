/*
 * Pairs a count with a list of firms that starts empty.
 */
package com.cytalia.estate.bean;

import java.util.ArrayList;
import java.util.List;

public class FirmSurface {

	public int count;
	public List<Firm> firmItems=new ArrayList<Firm>();
	
	//'总条数','公司id','公司名称','公司地址'
	
}
