/*
 * Hosts two tabs in one frame: LiJiQiangkeFragment at index 0 and MyQiangkeFragment at index 1.
 * The tab is chosen at start by the "from" extra, where "yuyue" opens tab 1, and changed later by
 * tapping the two labels. The pager adapter is driven by switchFragment alone, with no ViewPager,
 * and the shown fragment is tracked in currentFragment and currentIndex. An indicator image slides
 * under the chosen label through a translate animation that keeps its end position.
 */
package com.cytalia.estate.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.utils.Utils;

public class QiangkedanActivity extends FragmentActivity {
	
	TextView tv_liji,tv_my;
	ImageView iv_three_icon;
	String from;
	private FrameLayout fl_content;
	int mScreenWidth;
	/**
	 * Returns null for positions other than 0 and 1, so only indices 0 and 1 may be passed to
	 * switchFragment.
	 */
	FragmentStatePagerAdapter  fragments = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
		
		@Override
		public int getCount() {
			
			return 2;
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = new LiJiQiangkeFragment();
					break;
				case 1:
					fragment = new MyQiangkeFragment();
					break;
	
			}
			return fragment;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qiangkedan);
		
		View v = findViewById(R.id.in_view);
		iv_three_icon = (ImageView)findViewById(R.id.iv_three_icon);
		tv_liji = (TextView)findViewById(R.id.tv_liji);
		tv_my = (TextView)findViewById(R.id.tv_my);
		fl_content = (FrameLayout)findViewById(R.id.fl_content);
		TextView txt = (TextView) v.findViewById(R.id.action_bar_title);
		ImageView back = (ImageView) v.findViewById(R.id.left_btn);
		back.setPadding(40, 0, 0, 0);
		txt.setText("抢客单");
		from = getIntent().getStringExtra("from");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mScreenWidth = Utils.getScreenWidth(this);
		// On a 1080 px wide screen the indicator's left padding is 1080 / 4 - 10 = 260 px.
		iv_three_icon.setPadding(mScreenWidth / 4 - 10, 0, 0, 0);
		initData();
	}
	@SuppressLint("NewApi")
	public void initData(){
		if(from !=null &&from.equals("yuyue")){
			// Each animation starts at the image's laid-out place. Tab 1 moves it half the screen
			// width (540 px on a 1080 px screen), and tab 0 uses a zero move to bring it back.
			TranslateAnimation translateAnimation = new TranslateAnimation(0, mScreenWidth*2/4, 0, 0);
			translateAnimation.setFillAfter(true);
			iv_three_icon.startAnimation(translateAnimation);
			switchFragment(1);
		}else{
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
			translateAnimation.setFillAfter(true);
			iv_three_icon.startAnimation(translateAnimation);
			switchFragment(0);
		}
		tv_liji.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
				translateAnimation.setFillAfter(true);
				iv_three_icon.startAnimation(translateAnimation);
				switchFragment(0);
			}
		});
		tv_my.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TranslateAnimation translateAnimation = new TranslateAnimation(0, mScreenWidth*2/4, 0, 0);
				translateAnimation.setFillAfter(true);
				iv_three_icon.startAnimation(translateAnimation);
				switchFragment(1);
			}
		});
	}
	
	/**
	 * Null until the first switchFragment call, which is why the first call removes nothing.
	 */
	Fragment currentFragment;
	int currentIndex;

	public void switchFragment(int index) {

		// instantiateItem creates or reuses the fragment and setPrimaryItem marks it current.
		// finishUpdate commits the pending transaction; without it nothing is shown.
		// The tab shown before is taken out, so only the chosen one stays in the container.
		if (currentFragment != null && currentIndex != index) {
			// When the tab already shown is chosen again, removal is skipped and instantiateItem
			// hands back the same fragment.
			fragments.destroyItem(fl_content, currentIndex, currentFragment);
		}
		Fragment fragment = (Fragment) fragments.instantiateItem(fl_content,
				index);
		currentFragment = fragment;
		currentIndex = index;
		fragments.setPrimaryItem(fl_content, 0, fragment);
		fragments.finishUpdate(fl_content);
	}
}
