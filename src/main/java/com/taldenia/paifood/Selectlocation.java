/*
 * Lets the user pick a map position and sends it back to the Foodupload form together with the
 * form's own values. onCreate copies the form values from the launching Intent into fields and
 * requests the map. onMapReady then places a draggable marker on the device's last known location.
 * Dragging that marker or long-pressing the map updates the shared point field. The save button or
 * Back then passes point and the unchanged form values to a new Foodupload through backToFood.
 */
package com.taldenia.paifood;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

public class Selectlocation extends FragmentActivity implements OnMapReadyCallback {

    String TAG = "PaiFood";
    private GoogleMap mMap;
    private Location mLastLocation;
    /**
     * The chosen position. It is null until the first last-location result arrives, is then
     * replaced on each drag end or long press, and is read by backToFood and onBackPressed.
     */
    LatLng point;
    /**
     * Set only from the device's last location. Later marker moves change point but leave these
     * untouched.
     */
    double lat, lng;
    private FusedLocationProviderClient mFusedLocationClient;
    Button saveLocation;
    //recive information from Foodupload
    String res_name, res_address, res_location, res_phone, res_mobile
            , res_open_hour, menu_name, menu_price, menu_unit, menu_details;
    /**
     * Read with getInt, so a missing extra arrives as 0 and is passed back as 0.
     */
    int menuTypeSelectNo, menuDeliveryServiceSelectNo;
    boolean saveStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectlocation);
        // Element 0 of a new exception's stack trace is the method that created it, so this logs
        // for example Selectlocation|onCreate.
        Log.d(TAG, this.getClass().getSimpleName()+"|"+new Exception().getStackTrace()[0].getMethodName());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later, so the extras below are already loaded before any map
        // callback can run.
        mapFragment.getMapAsync(this);

        saveLocation = findViewById(R.id.save_location);

        getIntentExtraFromFoodUpload();

    }

    /**
     * Copies every value the form sent so that backToFood can return it. backToFood writes the
     * same keys these lines read, so a key renamed in one place must be renamed in the other.
     */
    public void getIntentExtraFromFoodUpload(){
        res_name = getIntent().getExtras().getString("res_name");
        res_address = getIntent().getExtras().getString("res_address");
        res_location = getIntent().getExtras().getString("res_location");
        res_phone = getIntent().getExtras().getString("res_phone");
        res_mobile = getIntent().getExtras().getString("res_mobile");
        res_open_hour = getIntent().getExtras().getString("res_open_hour");
        menu_name = getIntent().getExtras().getString("menuName");
        menu_price = getIntent().getExtras().getString("menuPrice");
        menu_unit = getIntent().getExtras().getString("menuUnit");
        menuTypeSelectNo = getIntent().getExtras().getInt("menuTypeSelectNo");
        menuDeliveryServiceSelectNo = getIntent().getExtras().getInt("menuServiceSelectNo");
        menu_details = getIntent().getExtras().getString("menuDetails");
        // A missing flag reads as false.
        saveStatus = getIntent().getExtras().getBoolean("saveStatus");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, this.getClass().getSimpleName()+"|"+new Exception().getStackTrace()[0].getMethodName());

        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);

        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Without either location permission the method returns here without asking for one. In
        // that case no marker is placed and the save button never receives a click listener.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last known location can be null, for example when the device has none recorded yet;
        // that case is skipped below.
        fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                mLastLocation = location;

                if (mLastLocation != null) {
                    Log.d(TAG, "Lat: " + mLastLocation.getLatitude() + "Long: " + mLastLocation.getLongitude());
                    lat = mLastLocation.getLatitude();
                    lng = mLastLocation.getLongitude();

                    point = new LatLng(lat, lng);

                    mMap.addMarker(new MarkerOptions().position(point).title(getString(R.string.you_are_here)).draggable(true));
                    // Jumps to the point first, then animates to zoom level 16 on the same target.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(point));

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(point)
                            .zoom(16)
                            .build();

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    mMap.animateCamera(cameraUpdate);

                    // Only the drag end changes state; the start and move callbacks are left
                    // empty.
                    mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker) {
                        }

                        @Override
                        public void onMarkerDrag(Marker marker) {

                        }

                        @Override
                        public void onMarkerDragEnd(Marker marker) {
                            point = marker.getPosition();
                            // clear removes every marker and overlay, so after re-adding there is
                            // exactly one marker, at the dropped position.
                            mMap.clear();
                            mMap.addMarker(new MarkerOptions().position(point).title(getString(R.string.you_are_here)).draggable(true));
                            Log.d(TAG, "latlng: "+point );
                        }
                    });

                    // A long press moves the selection to the pressed spot, replacing the marker
                    // the same way a drag does.
                    mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                        @Override
                        public void onMapLongClick(LatLng select) {
                            point = select;
                            mMap.clear();
                            mMap.addMarker(new MarkerOptions().position(point).title(getString(R.string.you_are_here)).draggable(true));
                        }
                    });

                    // Registered only after a location is known, so tapping save earlier does
                    // nothing.
                    saveLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backToFood();
                        }
                    });

                }
            }
        });

    }

    /**
     * Requires point to be non-null, because its latitude and longitude are read straight away.
     */
    public void backToFood(){
        Intent backToFoodUpload = new Intent(getApplicationContext(), Foodupload.class);

        //send selected location's latitude, longitude to Foodupload class
        double positionLat = point.latitude;
        double positionLong = point.longitude;
        // The coordinates are sent as strings, so a latitude of 12.5 travels as "12.5" under the
        // key lat.
        backToFoodUpload.putExtra("lat", String.valueOf(positionLat));
        backToFoodUpload.putExtra("lng", String.valueOf(positionLong));

        //Send selected variable from Foodupload class to keep that value
        backToFoodUpload.putExtra("res_name", res_name);
        // Each form value goes back under the key it arrived with, including the two ints and the
        // boolean read earlier.
        backToFoodUpload.putExtra("res_address", res_address);
        backToFoodUpload.putExtra("res_location", res_location);
        backToFoodUpload.putExtra("res_phone", res_phone);
        backToFoodUpload.putExtra("res_mobile", res_mobile);
        backToFoodUpload.putExtra("res_open_hour", res_open_hour);
        backToFoodUpload.putExtra("menuName", menu_name);
        backToFoodUpload.putExtra("menuPrice", menu_price);
        backToFoodUpload.putExtra("menuUnit", menu_unit);
        backToFoodUpload.putExtra("menuTypeSelectNo", menuTypeSelectNo);
        backToFoodUpload.putExtra("menuServiceSelectNo", menuDeliveryServiceSelectNo);
        backToFoodUpload.putExtra("menuDetails", menu_details);
        backToFoodUpload.putExtra("saveStatus", saveStatus);

        // CLEAR_TOP closes the form that opened this screen, so the reopened one replaces it.
        backToFoodUpload.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(backToFoodUpload);

        // Shows point through LatLng's toString, for example "send location: lat/lng:
        // (12.5,99.1)".
        Toast.makeText(getApplicationContext(), "send location: "+point, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and then also starts Foodupload with the current point, as the
        // save button does. Without a point, Back only returns to the form.
        super.onBackPressed();
        // Guards backToFood, which would read coordinates from a null point when no location was
        // ever found.
        if (point != null) {
            backToFood();
        }
    }
}
