/*
 * Lists every menu found in a Firebase Realtime Database, each with the route distance and time
 * from the device's last known location. onCreateView asks for that location when a location
 * permission is held and then calls loadImage. loadImage reads the whole database once and appends
 * each menu's fields at the same index of a set of parallel lists. It also starts a
 * CalculateDistanceTime request per menu, whose result is later written into that menu's row. The
 * adapter is built over these same lists and redrawn as results arrive, and swipe-to-refresh
 * clears every list before loading again.
 */
package com.taldenia.paifood;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class Frag1 extends Fragment {

    String TAG = "PaiFood";
    ListView frag1listview;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Index i of Menu, Price, the four image lists, details, unit, shopLat, shopLng and the four
     * route lists all describe the same menu. Email is indexed separately, with one entry per
     * top-level database key.
     */
    ArrayList<String> Email = new ArrayList<String>();
    ArrayList<String> Menu = new ArrayList<String>();
    ArrayList<String> Price = new ArrayList<String>();
    ArrayList<String> ImageUrl_1 = new ArrayList<String>();
    ArrayList<String> ImageUrl_2 = new ArrayList<String>();
    ArrayList<String> ImageUrl_3 = new ArrayList<String>();
    ArrayList<String> ImageUrl_4 = new ArrayList<String>();
    ArrayList<Double> shopLat = new ArrayList<Double>();
    ArrayList<Double> shopLng = new ArrayList<Double>();
    ArrayList<String> shopDistance = new ArrayList<String>();
    ArrayList<String> shopDuration = new ArrayList<String>();
    ArrayList<String> shopAddress = new ArrayList<String>();
    ArrayList<String> buyerAddress = new ArrayList<String>();
    ArrayList<String> details = new ArrayList<String>();
    ArrayList<String> unit = new ArrayList<String>();

    /**
     * startLatLng stays null until a last location is received and is passed to each route request
     * as it is. endLatLng is overwritten for every menu, and each request is given its value at
     * the moment of the call.
     */
    LatLng startLatLng;
    LatLng endLatLng;

    double dblCurrentlat;
    double dblCurrentlng;

    private FusedLocationProviderClient mFusedLocationClient;
    private Location mLastLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        View view = inflater.inflate(R.layout.frag1_layout, container, false);
        frag1listview = view.findViewById(R.id.frag1ListView);

        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Every parallel list is emptied, because loadImage only appends.
                Email.clear();
                Menu.clear();
                Price.clear();
                ImageUrl_1.clear();
                ImageUrl_2.clear();
                ImageUrl_3.clear();
                ImageUrl_4.clear();
                details.clear();
                unit.clear();
                shopLat.clear();
                shopLng.clear();
                shopDistance.clear();
                shopDuration.clear();
                shopAddress.clear();
                buyerAddress.clear();
                // Detaching the adapter means pending distance callbacks find no adapter to redraw
                // until loadImage sets a new one.
                frag1listview.setAdapter(null);
                loadImage();

                // This runs as soon as the asynchronous read has started, so the spinner stops
                // before the new data arrives.
                swipeRefreshLayout.setRefreshing(false);

            }
        });


        // Get last known recent location.
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(view.getContext());


        // The early return is taken only when both fine and coarse location are denied; either one
        // is enough to ask for the last location. No permission is requested here.
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without a location permission the menus are listed with no distances.
            loadImage();
            return view;
        }
        // The complete listener runs on failure as well as on success, so loadImage is called once
        // either way. If the task fails or gives no location, startLatLng keeps its earlier value,
        // which is null on the first load.
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        mLastLocation = location;
                        if (mLastLocation != null) {

                            dblCurrentlat = mLastLocation.getLatitude();
                            dblCurrentlng = mLastLocation.getLongitude();
                            startLatLng = new LatLng(dblCurrentlat, dblCurrentlng);
                            Log.d(TAG, "startLatLng: " + startLatLng);
                        }
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // The menus are read once the location has come, so the route requests
                        // start from it.
                        loadImage();
                    }
                });

        return view;
    }

    /**
     * Registers a single-value listener on the database root, so the whole tree is downloaded on
     * each call. Results are appended to the lists, so they must be empty beforehand: the first
     * call starts with empty lists, and the refresh clears them.
     */
    public void loadImage() {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Collects the key of each top-level child; the loop below looks each key up again
                // to reach its menus.
                for (DataSnapshot snapshotEmail : dataSnapshot.getChildren()) {
                    Email.add(snapshotEmail.getKey());
                }
                //end for email

                for (int cnt = 0; cnt < Email.size(); cnt++) {
                    for (DataSnapshot snapshotMenu : dataSnapshot.child(Email.get(cnt)).getChildren()) {
                        // Every child except "Profile" is treated as a menu, and its key becomes
                        // the menu name.
                        if (!snapshotMenu.getKey().equals("Profile")) {
                            //start for menu
                            Log.d(TAG, "found: " + Email.get(cnt));
                            Menu.add(snapshotMenu.getKey());
                            // getValue yields null for a missing field, so these lists can hold
                            // null entries at a menu's index.
                            Price.add(snapshotMenu.child("price").getValue(String.class));
                            ImageUrl_1.add(snapshotMenu.child("imgNo_1").getValue(String.class));
                            ImageUrl_2.add(snapshotMenu.child("imgNo_2").getValue(String.class));
                            ImageUrl_3.add(snapshotMenu.child("imgNo_3").getValue(String.class));
                            ImageUrl_4.add(snapshotMenu.child("imgNo_4").getValue(String.class));
                            details.add(snapshotMenu.child("details").getValue(String.class));
                            unit.add(snapshotMenu.child("unit").getValue(String.class));

                            String temp = snapshotMenu.child("location").getValue(String.class);
                            // The location is expected as "lat,lng", for example "13.75,100.50". A
                            // menu without one is read as "NaN,NaN", for which no route is found.
                            String[] place = (temp != null && temp.contains(",") ? temp : "NaN,NaN").split(",");

                            // Text with more than one comma keeps only its first two parts as
                            // latitude and longitude.
                            double lat = Double.parseDouble(place[0]);
                            double lng = Double.parseDouble(place[1]);

                            shopLat.add(lat);
                            shopLng.add(lng);
                            endLatLng = new LatLng(lat, lng);
                            Log.d(TAG, "endLatLng: " + endLatLng);

                            // Each menu keeps a route entry of its own, null until its result comes.
                            final int row = shopDistance.size();
                            buyerAddress.add(null);
                            shopAddress.add(null);
                            shopDuration.add(null);
                            shopDistance.add(null);

                            CalculateDistanceTime calculateDistanceTime = new CalculateDistanceTime(getContext());
                            calculateDistanceTime.getDirectionsUrl(startLatLng, endLatLng);
                            calculateDistanceTime.setLoadListener(new CalculateDistanceTime.taskCompleteListener() {
                                @Override
                                public void taskCompleted(String[] str) {

                                    // The result array is positional: 0 is the distance, 1 the
                                    // duration, 2 the shop address and 3 the buyer address.
                                    Log.d(TAG, "buyerAddress: " + str[3]);
                                    Log.d(TAG, "shopeAddress:" + str[2]);
                                    Log.d(TAG, "duration min:" + str[1]);
                                    Log.d(TAG, "distance km:" + str[0]);

                                    // A result fills its own menu's row, after the adapter is
                                    // built, so the rows are redrawn with each one. A result from
                                    // a load that a refresh replaced fills only a row that holds
                                    // the same shop's place.
                                    if (row < shopLat.size() && shopLat.get(row) == lat && shopLng.get(row) == lng) {
                                        buyerAddress.set(row, str[3]);
                                        shopAddress.set(row, str[2]);
                                        shopDuration.set(row, str[1]);
                                        shopDistance.set(row, str[0]);
                                    }
                                    // After a refresh has detached the adapter, the result is
                                    // stored without a redraw, and the new adapter shows it once
                                    // it is set.
                                    if (frag1listview.getAdapter() != null) {
                                        ((Frag1Adapter) frag1listview.getAdapter()).notifyDataSetChanged();
                                    }

                                }
                            });

                        }

                    }
                    //end for menu
                }
                // end for email

                for (String str : Email) {
                    Log.d(TAG, "email: " + str);
                }

                for (String str : Menu) {
                    Log.d(TAG, "menu: " + str);
                }

                for (String str : Price) {
                    Log.d(TAG, "menu: " + str);
                }

                // The adapter holds these same list objects; the distance callbacks redraw it.
                Frag1Adapter frag1Adapter = new Frag1Adapter(getActivity(), ImageUrl_1, ImageUrl_2, ImageUrl_3, ImageUrl_4,
                        Menu, Price, unit, shopDistance, shopDuration, shopAddress, buyerAddress, details);
                // Replaces any earlier adapter. The first rows may show null route values until
                // their callbacks fill them.
                frag1listview.setAdapter(frag1Adapter);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation no adapter is set, so after a refresh the list stays empty until
                // the next successful load.
                Log.d(TAG, "onCancelled: " + databaseError.getMessage());
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }


}
