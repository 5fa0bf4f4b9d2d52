/*
 * Base activity that wires Umeng and Baidu statistics into the lifecycle and builds a custom
 * action bar. onCreate sets up the inflater and Umeng, setUpActionBar inflates the bar and fills
 * the public view fields, and onResume and onPause report page start and end. Subclasses must call
 * setUpActionBar before setCollectionShow or any use of back, add, btnCollection or mProgressBar,
 * because those fields stay null until then.
 */
package com.cytalia.estate.common;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cytalia.estate.R;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends ActionBarActivity {

	public ImageView back;
	public ImageView btnCollection;
	public ImageButton add;
	public ImageButton ok_back;
	LayoutInflater inflater;
	public ProgressBar mProgressBar;
	/**
	 * One page name for every subclass, so all pages are timed under the same name.
	 */
	private final String mPageName = "FangFull";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// setUpActionBar inflates with this, so it must run after onCreate.
		inflater = LayoutInflater.from(this);

		MobclickAgent.setDebugMode(true);
		// Umeng's own activity timing is turned off, so page timing comes from the onPageStart and
		// onPageEnd calls below.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

	}

	/**
	 * Throws NullPointerException unless setUpActionBar has run, since btnCollection is set there.
	 */
	public void setCollectionShow() {

		btnCollection.setVisibility(View.VISIBLE);

	}

	public void setUpActionBar(String title) {

		final ActionBar actionBar = getSupportActionBar();

		// Only the custom view shows: the home icon and the built-in title are hidden.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View v = inflater.inflate(R.layout.action_bar_custom_view, null);
		// Match parent in both directions so the custom view fills the whole bar.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		final TextView txt = (TextView) v.findViewById(R.id.action_bar_title);
		back = (ImageView) v.findViewById(R.id.left_btn);
		mProgressBar = (ProgressBar) v.findViewById(R.id.title_progress_bar);
		btnCollection = (ImageView) v
				.findViewById(R.id.action_bar_btn_collection);
		add = (ImageButton) v.findViewById(R.id.action_bar_btn_add);
		// back always closes the current activity.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.this.finish();
			}
		});

		txt.setText(title);
		actionBar.setCustomView(v, lp);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with onPageEnd in onPause so each visit is timed from resume to pause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this.getApplicationContext());
		StatService.onResume(this.getApplicationContext());

	}

	@Override
	public void onPause() {

		super.onPause();

		// UMENG第一版报表统计
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this.getApplicationContext());

		// 百度移动统计
		StatService.onPause(this.getApplicationContext());
	}

}
