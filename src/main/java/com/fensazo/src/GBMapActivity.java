/*
 * Shows a map for the address in the "IN_ADDRESS" extra, with the toolbar titled from
 * "IN_MAP_HEADER". initComponents asks the map fragment for its map, and onMapReady later enables
 * zoom and geocodes the address through SmartUtils. It then either marks the point and zooms to it
 * or, when geocoding gives no usable point, turns on the my-location layer.
 */
package com.fensazo.src;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fensazo.R;
import com.fensazo.smart.SmartUtils;

public class GBMapActivity extends GBMasterActivity implements OnMapReadyCallback {

    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;


    @Override
    public int getDrawerLayoutID() {
        // Returns 0 in place of a drawer layout ID.
        return 0;
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_map;
    }

    @Override
    public void prepareViews() {

    }

    @Override
    public void setActionListeners() {

    }

    @Override
    public void initComponents() {
        // The fragment with id maps has to be in gb_map; getMapAsync calls onMapReady once the map
        // is ready.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setZoomGesturesEnabled(true);

        // The address may not resolve; a null result, or one lacking either coordinate, takes the
        // else branch.
        Address locationPoint = SmartUtils.getLatLongFromAddress(this,getIntent().getStringExtra("IN_ADDRESS"));

        if(locationPoint != null && locationPoint.hasLatitude() && locationPoint.hasLongitude()) {
            MarkerOptions marker = new MarkerOptions().position(new LatLng(locationPoint.getLatitude(), locationPoint.getLongitude()));
            this.googleMap.addMarker(marker);
            // The marker and the camera use the same point, with the camera at zoom level 15.
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationPoint.getLatitude(), locationPoint.getLongitude()), 15));
        } else {
            // The my-location layer needs a location permission to be granted
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                this.googleMap.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle homeIcon) {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // With no such extra the title is null.
        toolbar.setTitle(getIntent().getStringExtra("IN_MAP_HEADER"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

    }

}
