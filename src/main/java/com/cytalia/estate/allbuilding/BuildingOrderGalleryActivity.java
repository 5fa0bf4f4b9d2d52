/*
 * Fetches the showrooms of one building from the "reservations" endpoint and shows them in a grid.
 * Each tap opens the booking submit screen for that showroom. onCreate reads the building and
 * customer extras, then starts the request when the network is up. OnHttpTaskComplete parses the
 * JSON into mReservations and then calls setInfo. setInfo either skips straight to the submit
 * screen, when there are no showrooms, or binds the grid. Both routes pass the same set of extra
 * keys on to BuildingOrderSubmiActivity.
 */
package com.cytalia.estate.allbuilding;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.cytalia.estate.R;
import com.cytalia.estate.bean.Reservations;
import com.cytalia.estate.bean.ReservationsSurface;
import com.cytalia.estate.common.AlertDialogManager;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.UrlGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingOrderGalleryActivity extends BaseActivity implements OnHttpTaskExecuteListener{

    private GridView mGridView;
    private BuildingOrderGridViewAdapter mGridViewAdapter;
    private ReservationsSurface mReservations;
    private int buildingId;
    private String buildingName;
    private String customerName;
    private String customerId;
    String from;

    HttpTaskHandler httpTaskHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_order);

        Intent i = getIntent();
        // A missing BuildingId gives -1, which is then sent as the building_id parameter "-1".
        buildingId = i.getIntExtra("BuildingId",-1);
        buildingName = i.getStringExtra("BuildingName");
        customerName = i.getStringExtra("CustomerName");
        customerId = i.getStringExtra("CustomerId");
        from = i.getStringExtra("from");

        super.setUpActionBar(buildingName + " 预约");

        init();

        httpTaskHandler = new HttpTaskHandler(this);
        if (httpTaskHandler.isNetworkConnected(this)){
            UrlGenerator url = new UrlGenerator("reservations");
            url.setParameter("building_id", ""+buildingId);
            httpTaskHandler.execute(url);
            // The progress bar stays visible until OnHttpTaskComplete hides it, on either the
            // success path or the JSONException path.
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            new AlertDialogManager().showNoNetDialog(this, true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request is cancelled when the activity is destroyed, not when it stops, so a screen
        // left while loading is still filled on return. The null check covers a destroy that
        // comes before onCreate made the handler.
        if(httpTaskHandler != null) {
            httpTaskHandler.cancel(true);
        }
    }

    public void init(){
        // Creates the container whose reservations list the response loop fills and the grid later
        // shows.
        mReservations = new ReservationsSurface();
        mGridView = (GridView)findViewById(R.id.building_order_gridview);
    }

    /**
     * Called once the whole response has been parsed. The adapter and the click handler index the
     * same mReservations.reservations list, so a grid position always maps to the item that was
     * drawn there.
     */
    public void setInfo(){
        // no showrooms: go straight to the submit page
        if(mReservations.reservations.size()<1){
            // On this path the showroom fields go as empty strings.
            Intent i = new Intent(this,BuildingOrderSubmiActivity.class);
            i.putExtra("buildingId", buildingId);
            i.putExtra("CustomerName", customerName);
            i.putExtra("CustomerId", customerId);
            i.putExtra("from", from);
            i.putExtra("reserveName", "");
            i.putExtra("reserveAddress", "");
            i.putExtra("buildingCity", "");
            i.putExtra("buildingProvince","");
            // On this path showRoomId goes as a String extra. The click path below puts the parsed
            // item's numeric showRoomId instead, so the receiver sees a different extra type
            // depending on the route.
            i.putExtra("showRoomId", "");
            i.putExtra("buildingName", buildingName);
            startActivity(i);
            // finish() does not leave this method, so the adapter and listener below are still
            // attached, with zero rows, while the activity closes.
            finish();
        }
        // The adapter is given the same list object and reads its size only at this point.
        mGridViewAdapter = new BuildingOrderGridViewAdapter(this, mReservations.reservations);
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(BuildingOrderGalleryActivity.this,BuildingOrderSubmiActivity.class);
                i.putExtra("buildingId",buildingId);
                i.putExtra("CustomerName",customerName);
                i.putExtra("CustomerId",customerId);
                i.putExtra("from",from);
                i.putExtra("reserveName",mReservations.reservations.get(position).reserveName);
                i.putExtra("reserveAddress",mReservations.reservations.get(position).reserveAddress);
                i.putExtra("buildingCity",mReservations.reservations.get(position).buildingCity);
                i.putExtra("buildingProvince",mReservations.reservations.get(position).buildingProvince);
                i.putExtra("showRoomId",mReservations.reservations.get(position).showRoomId);
                i.putExtra("buildingName",buildingName);
                startActivity(i);
            }
        });
    }

    @Override
    public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {
        // Only results that are not "nonetwork" and whose method ends in "reservations" are
        // handled; any other result is ignored.
        if(!httpTaskResult.toString().equals("nonetwork") && httpTaskResult.getMethod().endsWith("reservations")) {
            try {
                Log.v("reservations",httpTaskResult.getHttpResult());

                JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());
                // The loop below is driven by the items array length, not by this count.
                mReservations.count = jsonObject.getInt("count");
                // getString returns the items value as JSON text, which is parsed again as an
                // array. Any missing key or wrong type throws a JSONException into the catch.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("items"));
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject temp = jsonArray.getJSONObject(i);
                    Reservations item = new Reservations();
                    item.reserveName = temp.getString("reserve_name");
                    item.reserveAddress = temp.getString("reserve_address");
                    item.reservePicture = temp.getString("reserve_picture");
                    item.buildingProvince = temp.getString("building_province");
                    item.buildingCity = temp.getString("building_city");
                    // A JSON null reads back as the string "null". For example, show_room_id null
                    // gives -1, and show_room_id 12 gives 12.
                    if(!temp.getString("show_room_id").endsWith("null")){
                        item.showRoomId = temp.getInt("show_room_id");
                    } else {
                        item.showRoomId = -1;
                    }
                    // Items are appended to the list created in init.
                    mReservations.reservations.add(item);
                }
                // Runs only after every item parsed. On a JSONException the items parsed so far
                // stay in the list, setInfo is skipped, and the catch hides the progress bar and
                // says so.
                setInfo();
                mProgressBar.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, "你访问的内容异常", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
