/*
 * Shows one building's location on an AMap map. The building name and a "lng|lat" position string
 * come from the launching Intent. onCreate parses the position, binds the MapView and calls
 * initMap, which adds a single animated marker the first time it runs and then locks compass, tilt
 * and rotation. The camera then flies to the point. Each lifecycle callback is passed on to the
 * MapView.
 */
package com.cytalia.estate.allbuilding;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.cytalia.estate.R;
import com.cytalia.estate.common.BaseActivity;

import java.util.ArrayList;

public class BuildingMapActivity extends BaseActivity  {

    public final static LatLng CHENGDU = new LatLng(30.679879, 104.064855);
    public final static LatLng BEIJING = new LatLng(39.90403, 116.407525);
    private MapView mapView;
    private AMap aMap;
    private int buildingId;
    private String buildingName;
    private String buildingPosition;

    private String[] positionArray;
    private LatLng position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_map);

        Intent i = getIntent();
        buildingId = i.getIntExtra("BuildingId",-1);
        buildingName = i.getStringExtra("BuildingName");
        buildingPosition = i.getStringExtra("BuildingPosition");

        // The title is the building name with a fixed suffix appended; a missing extra gives the
        // text "null" followed by that suffix.
        super.setUpActionBar(buildingName+" 地址");

        // position is given as "lng|lat"
        positionArray = buildingPosition.split("\\|");
        // Example: "104.064855|30.679879" gives lat 30.679879 and lng 104.064855. A null extra, a
        // string with no '|', or a non-numeric part throws here, before the map is set up.
        double lat = Double.parseDouble(positionArray[1]);
        double lng = Double.parseDouble(positionArray[0]);
        position = new LatLng(lat,lng);

        mapView = (MapView) findViewById(R.id.map);
        // mapView.onCreate must receive the saved state before initMap calls getMap, so this call
        // has to stay ahead of initMap.
        mapView.onCreate(savedInstanceState);
        initMap();

        // The camera targets the parsed point at zoom 15 with tilt and bearing 0, animated over
        // 1000 ms with no completion callback.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 15, 0, 0)), 1000, null);
    }
    /**
     * 初始化地图
     */
    public void initMap() {
        // The null guard adds the marker only on the first call; the gesture and compass settings
        // below are applied again on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    private void setUpMap() {
        addMarkersToMap();// 往地图上添加marker
    }
    /**
     * 在地图上添加marker
     */
    private void addMarkersToMap() {
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        // The three icons are hue 240, then red, then yellow. With period(50) the marker cycles
        // through them as a frame animation.
        giflist.add(BitmapDescriptorFactory.defaultMarker(240.0f));
        giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));

        // An anchor of (0.5, 0.5) centres the icon on the point instead of hanging it above. Title
        // and snippet both show the building name.
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .position(position)
                .title(buildingName)//marker标题
                .snippet(buildingName)//标记点图钉内容
                .icons(giflist)//标记图标
                .perspective(true)
                .draggable(true)
                .period(50));

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
