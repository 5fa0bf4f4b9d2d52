/*
 * Lists the user's reservation orders, supplied by a DataBaseLoader through the support
 * LoaderManager, and opens the building behind a tapped order. The loader's results are stored in
 * mList and pushed into ReservationOrderAdapter, which also receives the LoaderManager. A header
 * button toggles the adapter's per-row delete controls.
 */
package com.cytalia.estate.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cytalia.estate.R;
import com.cytalia.estate.allbuilding.BuildingInfoActivity;
import com.cytalia.estate.bean.ReservationsOrder;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.DataBaseLoader;

import java.util.List;

public class MyReservationActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<List<?>> {

	ListView list;
	LoaderManager lm;
	ReservationOrderAdapter adapter;
	ImageButton deleteCollection;
	/**
	 * Value passed on the next toggle: the first click shows delete controls, the second hides
	 * them, and so on.
	 */
	boolean deleteShow = true;
	List<ReservationsOrder> mList;
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			adapter.showItemDelete(deleteShow);
			deleteShow = !deleteShow;
		}
	};
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MyReservationActivity.this,
					BuildingInfoActivity.class);
			// mList is filled only by onLoadFinished, so taps assume the loader has delivered.
			ReservationsOrder order = mList.get(position);
			// false marks the building screen as opened from here rather than from the
			// all-buildings list.
			intent.putExtra("isAllBuilding", false);
			intent.putExtra("BuildingId", order.buildingId);
			intent.putExtra("BuildingName", order.buildingName);
			startActivity(intent);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_reservation);
		super.setUpActionBar("我的预约");
		lm = getSupportLoaderManager();
		// Loader id 0 with no arguments; it survives configuration changes, so results can be
		// redelivered without a new query.
		lm.initLoader(0, null, this);
		list = (ListView) findViewById(R.id.list);
		deleteCollection = (ImageButton) findViewById(R.id.delete_btn);
		deleteCollection.setVisibility(View.VISIBLE);

		adapter = new ReservationOrderAdapter(this,
				R.layout.reservation_order_list_item, lm);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClick);
		deleteCollection.setOnClickListener(click);

	}

	@Override
	public Loader<List<?>> onCreateLoader(int arg0, Bundle arg1) {
		return new DataBaseLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<List<?>> loader, List<?> data) {
		// Unchecked cast: the loader's rows are taken to be ReservationsOrder objects.
		mList = (List<ReservationsOrder>) data;
		adapter.setData(mList);
	}

	@Override
	public void onLoaderReset(Loader<List<?>> arg0) {
		// Clears the adapter so it stops pointing at the released data.
		adapter.setData(null);
	}

}
