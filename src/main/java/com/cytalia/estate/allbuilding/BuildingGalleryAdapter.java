/*
 * Supplies one fragment page per picture type, in pictureTypes order, each holding that type's
 * pictures from picList. It reads the shared BuildingPictureSuface on every call, so the page
 * count follows the current size of pictureTypes.
 */
package com.cytalia.estate.allbuilding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cytalia.estate.bean.BuildingPictureSuface;

import java.util.List;

public class BuildingGalleryAdapter extends FragmentPagerAdapter{

	private BuildingPictureSuface mBuildingPicture;
	public BuildingGalleryAdapter(FragmentManager fm, BuildingPictureSuface buildingPictureSuface) {
		super(fm);
		this.mBuildingPicture = buildingPictureSuface;
	}
	public List<String> getType(){
		return mBuildingPicture.pictureTypes;
	}
	@Override
	public Fragment getItem(int i) {
		String type = mBuildingPicture.pictureTypes.get(i);
		// FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
		// that position, so a new fragment is built for each missing page.
		return new BuildingGalleryFragment(mBuildingPicture.picList.get(type));
	}

	@Override
	public int getCount() {
		return mBuildingPicture.pictureTypes.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
        return "Section " + (position + 1);
	}
}
