/*
 * Pairs a count with a list of group-buy items that starts empty.
 */
package com.cytalia.estate.bean;

import java.util.ArrayList;
import java.util.List;

public class GroupBuyItemSurface {

	public int count;
	public List<GroupBuyItem> groupBuyItems=new ArrayList<GroupBuyItem>();


	
//	'总条数','楼盘id','团购id','缩略图url','标题','结束时间','详情'
	
}
