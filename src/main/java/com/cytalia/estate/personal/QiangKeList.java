package com.cytalia.estate.personal;

import com.cytalia.estate.bean.QiangKeInfo;

import java.util.ArrayList;

public class QiangKeList extends ArrayList<QiangKeInfo> {

	int counts = 0;
	@Override
	public void add(int index, QiangKeInfo object) {
		// Adding an equal element merges its entries into the element at index-1. Each merge
		// shifts later insert positions back by one.
		if(contains(object)){
			get(index-1).Qiangkes.addAll(object.Qiangkes);
			counts = counts + 1;
		}else{
		super.add(index-counts, object);
		}
	}
	@Override
	public boolean add(QiangKeInfo object) {
		return super.add(object);
	}

}
