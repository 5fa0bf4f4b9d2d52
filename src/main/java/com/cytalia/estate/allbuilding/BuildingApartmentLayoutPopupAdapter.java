/*
 * Builds the pages of the full-screen popup: one ImageView page per layout, showing the large
 * picture, or the placeholder when the path is "null" or empty. Pages are inflated when the pager
 * asks for them and removed in destroyItem. The page view itself is the key returned from
 * instantiateItem, which is why isViewFromObject compares by identity.
 */
package com.cytalia.estate.allbuilding;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.ApartmentLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BuildingApartmentLayoutPopupAdapter extends PagerAdapter{

	private List<ApartmentLayout> apartmentLayouts= new ArrayList<ApartmentLayout>();
	private Context mContext;
	/**
	 * Fixed at construction from the list size; the pager never sees later changes to the list.
	 */
	private int count;
	LayoutInflater inflater;
	/**
	 * Holds whichever page was inflated last; each instantiateItem call overwrites it.
	 */
	View view;
	public BuildingApartmentLayoutPopupAdapter(Context context, List<ApartmentLayout> apartmentLayouts){
		mContext=context;
		inflater = LayoutInflater.from(context);
		this.apartmentLayouts = apartmentLayouts;
		count = apartmentLayouts.size();
	}
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		view = inflater.inflate(R.layout.building_gallery_viewpager_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.building_gallery_viewpager_image);
		// A "null" or empty large-picture path shows the placeholder. Otherwise the relative path
		// is appended to the host and loaded by ImageLoader.
		if(apartmentLayouts.get(position).housePicturebig.equals("null")||apartmentLayouts.get(position).housePicturebig.equals("")){
			image.setImageResource(R.drawable.images_house);
		}else{
			ImageLoader.getInstance().displayImage("http://www.estate.example"+apartmentLayouts.get(position).housePicturebig, image);
		}
		// The page must be in the container before it is returned, since destroyItem later removes
		// that same view.
		container.addView(view, 0);
		return view;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
