/*
 * Shows a building's pictures as pages in a pager. Each page is inflated when the pager asks for
 * it and removed when the pager drops it. A picture whose large URL is empty or the text "null"
 * gets a placeholder drawable. Any other URL is appended to the server's base address and loaded
 * by the image loader.
 */
package com.cytalia.estate.allbuilding;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.BuildingPicture;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BuildingGalleryPopupAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * Taken from the list size in the constructor, so the page count does not follow later changes
	 * to the list.
	 */
	private int count;
	LayoutInflater inflater;
	private List<BuildingPicture> picList = new ArrayList<BuildingPicture>();

	public BuildingGalleryPopupAdapter(Context context, List<BuildingPicture> picList) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.picList = picList;
		count = picList.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the inflated page itself as its key, so a page matches only its
		// own key.
		return view == obj;
	}

	View view;

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		view = inflater.inflate(R.layout.building_gallery_viewpager_item, null);

		ImageView image = (ImageView) view.findViewById(R.id.building_gallery_viewpager_image);

		// Every picture's pictureUrlbig must be non-null, because equals is called on it directly.
		if (picList.get(position).pictureUrlbig.equals("null") || picList.get(position).pictureUrlbig.equals("")) {
			image.setImageResource(R.drawable.images_house);
		} else {
			ImageLoader.getInstance().displayImage("http://www.estate.example" + picList.get(position).pictureUrlbig, image);
		}

		// The page is added to the container before it is returned; destroyItem removes the same
		// view, which it gets back as the key.
		container.addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
