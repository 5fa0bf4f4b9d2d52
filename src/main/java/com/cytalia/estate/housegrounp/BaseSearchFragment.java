/*
 * Abstract search fragment that builds its own root view in onCreate. It inflates the search
 * layout without a parent and places the subclass's content view into the fl_search_content frame.
 * Subclasses supply that view through getContentView and can swap it later with refreshView.
 */
package com.cytalia.estate.housegrounp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cytalia.estate.R;
import com.cytalia.estate.personal.BaseFragment;

public abstract class BaseSearchFragment extends BaseFragment {

	private Context mContext;
	private LayoutInflater inflater;
	public View rootview;
	public FrameLayout contentView;
	public View childContentView;

	public abstract View getContentView();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first, because initView looks up the frame inside rootview.
		initData();
		initView();
	}

	private void initView() {
		contentView = (FrameLayout) rootview.findViewById(R.id.fl_search_content);
		contentView.addView(getContentView());
		childContentView = getContentView();
	}

	private void initData() {
		mContext = getActivity();
		inflater = LayoutInflater.from(mContext);
		rootview = inflater.inflate(R.layout.activity_search_customer, null);
	}

	public void refreshView(View view) {
		contentView.removeAllViews();
		contentView.addView(view);
	}
}
