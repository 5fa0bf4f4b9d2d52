/*
 * Lists the buildings the user has collected, read from the local database through a
 * DataBaseLoader with id 0. onLoadFinished hands the loaded list to CollectionAdapter and keeps it
 * in mList, which the item click uses to open BuildingInfoActivity with that building's fields.
 * onResume restarts the loader, so the list is read again each time the screen comes back into
 * view. The delete button switches the adapter's per-item delete controls on and off.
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
import com.cytalia.estate.bean.Collection;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.DataBaseLoader;
import com.cytalia.estate.common.MyDatabase;

import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<List<?>> {

    ListView collectionList;
    CollectionAdapter adapter;
    MyDatabase database;
    LoaderManager lm;
    /**
     * The last loaded list; item clicks index into it by position, so it must match what the
     * adapter shows.
     */
    List<Collection> mList;
    ImageButton deleteCollection;

    /**
     * The value passed on the next delete-button click; it flips after each click, so clicks pass
     * true, false, true and so on.
     */
    boolean deleteShow = true; // 是否显示删除按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        super.setUpActionBar("我的收藏");

        database = new MyDatabase(this);

        lm = getSupportLoaderManager();
        // The same LoaderManager is handed to the adapter below.
        lm.initLoader(0, null, this);

        adapter = new CollectionAdapter(this, R.layout.collection_item, lm);

        collectionList = (ListView) findViewById(R.id.collection_list);
        deleteCollection = (ImageButton) findViewById(R.id.delete_btn);
        deleteCollection.setVisibility(View.VISIBLE);

        collectionList.setAdapter(adapter);
        collectionList.setOnItemClickListener(itemClick);

        deleteCollection.setOnClickListener(click);
        
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarting drops the earlier result and loads again, so changes made on other screens
        // show up on return.
        lm.restartLoader(0, null, this);

    }

    @Override
    public Loader<List<?>> onCreateLoader(int arg0, Bundle arg1) {
        return new DataBaseLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<?>> arg0, List<?> data) {
        // The loader's rows are taken as Collection objects; the cast is not checked here.
        mList = (List<Collection>) data;
        adapter.setData(mList);
    }

    @Override
    public void onLoaderReset(Loader<List<?>> arg0) {
        // Empties the adapter when the loader's data is released.
        adapter.setData(null);
    }

    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            adapter.showItemDelete(deleteShow);
            deleteShow = !deleteShow;
        }
    };

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {

            // The position comes from the list view, which shows the same list that is held in
            // mList.
            Collection collection = mList.get(position);

            Intent intent = new Intent(MyCollectionActivity.this,
                    BuildingInfoActivity.class);

            intent.putExtra("BuildingId",
                    collection.buildingId);

            intent.putExtra("CollectionId",
                    collection.buildingId);
            intent.putExtra("BuildingName",
                    collection.buildingName);
            intent.putExtra("PictureUrl",
                    collection.pictureUrl);
            intent.putExtra("BuildingArea",
                    collection.buildingArea);
            intent.putExtra("Promotion",
                    collection.promotion);
            intent.putExtra("BuildingProvince",
                    collection.buildingProvince);
            intent.putExtra("BuildingPrice",
                    collection.buildingPrice);
            intent.putExtra("ShowYuyue",
            		collection.showyuyue);
            MyCollectionActivity.this.startActivity(intent);
        }
    };
}
