/*
 * Horizontally scrolling strip of radio buttons used as tabs. addTab appends buttons with ids 1,
 * 2, 3 in order and tabID maps each position to its id. The group's check listener turns a checked
 * id back into a position for the TabSelectListener, and setSelectIndex checks a tab by position
 * and scrolls it into view when it is hidden. removeAllTabs resets the ids so the next tabs start
 * again at 1.
 */
package com.cytalia.estate.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cytalia.estate.R;
import com.cytalia.estate.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustomeTab extends HorizontalScrollView {

	RadioGroup group;
	/**
	 * Index i holds the view id of the tab at position i, e.g. tabID.get(0) is 1.
	 */
	List<Integer> tabID;

	Context mContext;
	int width;

	TabSelectListener tabListener;

	/**
	 * Reports the child index, not the id, so listeners get zero-based positions that match
	 * setSelectIndex.
	 */
	RadioGroup.OnCheckedChangeListener checkChange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			for (int i = 0; i < group.getChildCount(); i++) {

				RadioButton child = (RadioButton) group.getChildAt(i);

				// RadioGroup.check also reports the tab it unchecks; only the checked one is passed on.
				if (child.getId() == checkedId && child.isChecked()) {
					if (tabListener != null) {
						tabListener.select(i);
					}
				}

			}

		}
	};

	public CustomeTab(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public CustomeTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {

		// Attaches the layout to this view; it must contain a RadioGroup with id tabs.
		LayoutInflater.from(context).inflate(R.layout.custome_tab, this);

		group = (RadioGroup) findViewById(R.id.tabs);
		group.setOnCheckedChangeListener(checkChange);
		tabID = new ArrayList<Integer>();

	}

	public void addTab(String title) {

		RadioButton tab = new RadioButton(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		// 10dp turned into pixels for the screen density.
		int padding = (int) Utils.convertDpToPixel(10, mContext);
		tab.setBackgroundResource(R.drawable.custome_tab_background);
		tab.setPadding(padding, padding, padding, padding);
		// A transparent button drawable hides the radio circle, so only the background shows the
		// checked state.
		tab.setButtonDrawable(android.R.color.transparent);
		tab.setText(title);
		tab.setLayoutParams(params);
		// Ids follow the tab order, so no two tabs share one.
		tab.setId(tabID.size() + 1);
		group.addView(tab);
		tabID.add(tab.getId());

	}

	public void removeAllTabs() {

		group.removeAllViews();
		// The new tabs reuse the old ids, so the group must forget which one was checked.
		group.clearCheck();
		// A fresh list so positions count from 0 again for the next tabs.
		tabID = new ArrayList<Integer>();
		requestLayout();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		width = View.MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Receives the zero-based position of the newly checked tab.
	 */
	public interface TabSelectListener {
		public void select(int position);
	}

	public void setSelectIndex(int position) {

		// Positions past the last tab are ignored; a negative position passes this test and makes
		// get throw.
		if (position <= tabID.size() - 1) {
			// check fires checkChange, so the listener also hears about this selection.
			group.check(tabID.get(position));
			RadioButton btn = (RadioButton) findViewById(tabID.get(position));
			Rect scrollBounds = new Rect();
			// getHitRect gives this view's bounds; getLocalVisibleRect returns false only when no
			// part of the button is visible, and only then does the strip scroll to the button's
			// left edge plus 20 pixels.
			getHitRect(scrollBounds);
			if (!btn.getLocalVisibleRect(scrollBounds)) {
				scrollTo(btn.getLeft() + 20, 0);
			}
		}

	}

	public void setTabListener(TabSelectListener tabListener) {
		this.tabListener = tabListener;
	}

}
