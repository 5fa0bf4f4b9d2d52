/*
 * Loads the saved collection or reservation list from MyDatabase off the main thread, choosing by
 * the kind of context, and keeps the result so a restart hands it back without a new query.
 */
package com.cytalia.estate.common;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cytalia.estate.personal.MyCollectionActivity;

import java.util.List;

public class DataBaseLoader extends AsyncTaskLoader<List<?>> {

	List<?> mList;
	Context mContext;
	MyDatabase database;

	public DataBaseLoader(Context context) {
		super(context);
		mContext = context;
		database = new MyDatabase(context);
	}

	@Override
	public List<?> loadInBackground() {

		// A MyCollectionActivity context gets collections; any other context gets reservations.
		if (mContext instanceof MyCollectionActivity) {
			// 加载我的收藏
			mList = database.findAllCollection();
		} else {

			// 加载我的预约
			mList = database.findAllReservation();
		}

		return mList;
	}

	@Override
	public void deliverResult(List<?> data) {

		// Results that arrive while stopped are dropped, but mList still holds them for the next
		// start.
		if (isStarted()) {
			super.deliverResult(data);
		}

	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Redelivers the cached list; only the first start, or a start before any load finished,
		// queries the database.
		if (mList != null) {
			deliverResult(mList);
		} else {
			forceLoad();

		}
	}

}
