/*
 * Shows one page of the album: a grid of the pictures of a single type. Tapping a picture opens a
 * full-screen popup pager starting at that picture. The list comes either from the list
 * constructor or, when the fragment manager rebuilds the fragment, from the saved arguments.
 */
package com.cytalia.estate.allbuilding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.BuildingPicture;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture list reaches the fragment through this constructor, which also keeps it in the
 * arguments for the no-argument constructor the fragment manager uses after a restart. The
 * annotation silences the lint check for the constructor.
 */
@SuppressLint("ValidFragment")
public class BuildingGalleryFragment extends Fragment {
	private BuildingGalleryFragmentAdapter adapter;
	/**
	 * Set by the list constructor. It stays null after the no-argument constructor until
	 * onCreateView reads it back from the arguments.
	 */
	private List<BuildingPicture> picList;
	private GridView mGridView;
	public BuildingGalleryFragment(){
	}
	public BuildingGalleryFragment(List<BuildingPicture> picList){
		this.picList = picList;
		Bundle args = new Bundle();
		// The list is copied into an ArrayList so it can be stored as a Serializable. Writing the
		// bundle also needs each BuildingPicture to be serializable.
		args.putSerializable("picList", new ArrayList<BuildingPicture>(picList));
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View mView = inflater.inflate(R.layout.fragment_gridview, container, false);
		if(picList==null){
			// made again by the fragment manager: the list comes from the arguments
			picList = (List<BuildingPicture>) getArguments().getSerializable("picList");
		}
		adapter = new BuildingGalleryFragmentAdapter(getActivity(), picList);
		mGridView = (GridView) mView.findViewById(R.id.fragment_gridview);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The tapped position becomes the popup pager's first page.
				showImagePopupView(getActivity(), picList, position);
			}
		});
		return mView;
	}
	/**
	 * A static method that opens a full-screen popup paging over picList from index. The context
	 * must be an Activity, since it is cast to one to find the content view.
	 */
	public static void showImagePopupView(Context context,List<BuildingPicture> picList, int index){
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		final View popupView = layoutInflater.inflate(R.layout.building_gallery_viewpager, null);
		final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout rootLayout = (RelativeLayout)popupView.findViewById(R.id.dialog_layout);
		ViewPager mViewPager = (ViewPager) popupView.findViewById(R.id.building_gallery_viewpager);
		BuildingGalleryPopupAdapter adapter = new BuildingGalleryPopupAdapter(context, picList);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(index);
		// Focusable, a background drawable and outside-touchable together let the back key and
		// touches outside the content close the popup.
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.showAtLocation((View) ((Activity)context).findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		// A tap on the root layout also closes the popup.
		rootLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}
}
