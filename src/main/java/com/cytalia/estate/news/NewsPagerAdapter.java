/*
 * Supplies one NewsFragment per category string, passing the string as the fragment's "class"
 * argument and as its tab title; until setData is called it reports no pages.
 */
package com.cytalia.estate.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class NewsPagerAdapter extends FragmentPagerAdapter{

	String[] types;
	public NewsPagerAdapter(FragmentManager fm) {
		super(fm);
	}


	public void setData(String[] data){
		types = data;
		// Tells the pager to rebuild its pages for the new category list.
		notifyDataSetChanged();
	}
	
	@Override
	public Fragment getItem(int i) {
		NewsFragment f = new NewsFragment();
		Bundle arg = new Bundle();
		arg.putString("class", types[i]);
		f.setArguments(arg);
		return f;
	}

	@Override
	public int getCount() {
		return types!=null ? types.length : 0;
	}
	

	@Override
	public CharSequence getPageTitle(int position) {
		return types[position];
	}
}
