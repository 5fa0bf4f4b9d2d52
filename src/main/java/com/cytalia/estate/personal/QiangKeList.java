package com.cytalia.estate.personal;

import com.cytalia.estate.bean.QiangKeInfo;

import java.util.ArrayList;

public class QiangKeList extends ArrayList<QiangKeInfo> {

	int counts = 0;
	@Override
	public void add(int index, QiangKeInfo object) {
		// Adding an equal element merges its entries into that element. Each merge shifts later
		// insert positions of the same running index back by one; a running index starts at
		// size(), so counts starts again there.
		if(index <= size()){
			counts = 0;
		}
		if(contains(object)){
			get(indexOf(object)).Qiangkes.addAll(object.Qiangkes);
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
