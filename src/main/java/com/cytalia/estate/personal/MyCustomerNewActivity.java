/*
 * Shows the customer list as two tabs, all customers and warning customers, inside one FrameLayout
 * without a ViewPager. A FragmentStatePagerAdapter only creates the fragments, and switchFragment
 * drives it by hand: it removes the previous tab, instantiates the chosen one into fl_content and
 * commits. An indicator image under the tab labels slides with a TranslateAnimation to mark the
 * active tab. The "from" extra chooses the first tab shown, and the add button opens
 * AddCustomerActivity.
 */
package com.cytalia.estate.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.utils.Utils;

public class MyCustomerNewActivity extends FragmentActivity {
	/**
	 * Only positions 0 and 1 exist, matching getCount; any other position would give null.
	 */
	FragmentStatePagerAdapter fragments = new FragmentStatePagerAdapter(
			getSupportFragmentManager()) {
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new AllCustomersFragment();
				break;
			case 1:
				fragment = new WarningCustomersFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	};
	TextView tv_liji, tv_my;
	private FrameLayout fl_content;
	ImageView iv_three_icon;
	int mScreenWidth;
	String from;
	ImageButton action_bar_btn_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qiangkedan);

		View v = findViewById(R.id.in_view);
		iv_three_icon = (ImageView) findViewById(R.id.iv_three_icon);
		tv_liji = (TextView) findViewById(R.id.tv_liji);
		tv_my = (TextView) findViewById(R.id.tv_my);
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		TextView txt = (TextView) v.findViewById(R.id.action_bar_title);
		ImageView back = (ImageView) v.findViewById(R.id.left_btn);
		back.setPadding(40, 0, 0, 0);
		action_bar_btn_add = (ImageButton) v
				.findViewById(R.id.action_bar_btn_add);
		txt.setText("我的客户");
		tv_liji.setText("全部客户");
		tv_my.setText("预警客户");

		from = getIntent().getStringExtra("from");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mScreenWidth = Utils.getScreenWidth(this);
		// Example: on a screen 1080 pixels wide, the indicator starts 260 pixels from the left
		// edge, inside the first half.
		iv_three_icon.setPadding((mScreenWidth / 4 - 10), 0, 0, 0);
		initData();
		action_bar_btn_add.setVisibility(View.VISIBLE);
		action_bar_btn_add.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyCustomerNewActivity.this,
					AddCustomerActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 第一次初始化加载
	 */
	@SuppressLint("NewApi")
	public void initData() {

		if (from != null && from.equals("yuyue")) {
			// Moves the indicator right by half the screen width (540 pixels on a 1080 screen),
			// and fill-after keeps it there, under the second tab.
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
					(mScreenWidth * 2 / 4), Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, 0f);
			translateAnimation.setFillAfter(true);
			iv_three_icon.startAnimation(translateAnimation);
			switchFragment(1);
		} else {
			// A zero-length move with fill-after puts the indicator back at its start, under the
			// first tab.
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, (0f),
					Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			translateAnimation.setFillAfter(true);
			iv_three_icon.startAnimation(translateAnimation);
			switchFragment(0);
		}
		// Tapping a label repeats the same indicator move and tab switch as the opening choice.
		tv_liji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, (0f),
						Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
				translateAnimation.setFillAfter(true);
				iv_three_icon.startAnimation(translateAnimation);
				switchFragment(0);

			}
		});

		tv_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
						(mScreenWidth * 2 / 4), Animation.ABSOLUTE, 0f,
						Animation.ABSOLUTE, 0f);
				translateAnimation.setFillAfter(true);
				iv_three_icon.startAnimation(translateAnimation);

				switchFragment(1);
			}
		});

	}

	/**
	 * The tab fragment now in fl_content and its position; switchFragment reads them to know what
	 * to remove.
	 */
	Fragment currentFragment;
	int currentIndex;

	/**
	 * 选中调整对应事件
	 */
	public void switchFragment(int index) {
		// The tab shown before is taken out, so only the chosen one stays in the container.
		if (currentFragment != null && currentIndex != index) {
			fragments.destroyItem(fl_content, currentIndex, currentFragment);
		}
		// Adds the fragment into the container's id, or reuses the one the adapter already keeps
		// for that position when the same tab is chosen again.
		Fragment fragment = (Fragment) fragments.instantiateItem(fl_content,
				index);
		currentFragment = fragment;
		currentIndex = index;
		// Marks the fragment as the visible one; the position passed here is always 0.
		fragments.setPrimaryItem(fl_content, 0, fragment);
		// Commits the pending removal and addition, and the switch does not take effect until this
		// runs.
		fragments.finishUpdate(fl_content);
	}

}
