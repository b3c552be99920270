/*
 * Shows the signed-in user's own products from the Realtime Database and, for each one, a route
 * distance, travel time and addresses from the device's last known place. On create it asks for
 * the last location and, once that task ends, runs loadImage. loadImage reads the user's node
 * once, appends one entry per product to the parallel lists, starts a route request per product
 * and sets the list adapter. Route results arrive later and fill their own rows in place. A pull
 * to refresh clears every list and detaches the adapter before reloading; the floating button
 * opens the upload screen.
 */
package com.taldenia.paifood;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class Frag2 extends Fragment {

    ListView frag2listview;
    ArrayList<String> Email = new ArrayList<>();
    ArrayList<String> Menu = new ArrayList<>();
    ArrayList<String> Price = new ArrayList<>();
    /**
     * The image, menu, price, details and route lists are parallel: index i describes the i-th
     * product child of the last load.
     */
    ArrayList<String> ImageUrl_1 = new ArrayList<>();
    ArrayList<String> ImageUrl_2 = new ArrayList<>();
    ArrayList<String> ImageUrl_3= new ArrayList<>();
    ArrayList<String> ImageUrl_4 = new ArrayList<>();
    ArrayList<Double> shopLat = new ArrayList<>();
    ArrayList<Double> shopLng = new ArrayList<>();
    ArrayList<String> shopDistance = new ArrayList<>();
    ArrayList<String> shopDuration = new ArrayList<>();
    ArrayList<String> shopAddress = new ArrayList<>();
    ArrayList<String> buyerAddress = new ArrayList<>();
    ArrayList<String> details = new ArrayList<>();
    String name;
    String email;
    FloatingActionButton addSell;
    String photoUrl, TAG = "PaiFood";
    String realtimeDatabasepath;

    SwipeRefreshLayout swipeRefreshLayout;
    double dblCurrentlat, dblCurrentlng;
    private FusedLocationProviderClient mFusedLocationClient;
    private Location mLastLocation;
    /**
     * Stays null when no last location was found, and is then passed as the route start as it is.
     */
    LatLng startLatLng;
    /**
     * Overwritten for each product in turn, so after a load it holds the last product's place.
     */
    LatLng endLatLng;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        final View objRootView = inflater.inflate(R.layout.frag2_layout, container, false);
        frag2listview = objRootView.findViewById(R.id.frag2ListView);
        addSell = objRootView.findViewById(R.id.fab);
        addSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "add product to sell", Toast.LENGTH_SHORT).show();
                // Starts the upload activity from the fragment.
                Intent intent = new Intent(objRootView.getContext(), Foodupload.class);
                startActivity(intent);
            }
        });

        // Without a signed-in user the database path stays null.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // Name and email address; the email also names the user's database node
            name = user.getDisplayName();
            email = user.getEmail();
            realtimeDatabasepath = email.replace(".","_");
            Log.d(TAG, "name: " + name);
            Log.d(TAG, "email: " + email);
            Log.d(TAG, "photoUrl: " + photoUrl);

        }

        swipeRefreshLayout = objRootView.findViewById(R.id.swiperefresh);
        // loadImage only appends, so a refresh first empties every list to keep indexes aligned
        // with the new read.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Email.clear();
                Menu.clear();
                Price.clear();
                ImageUrl_1.clear();
                ImageUrl_2.clear();
                ImageUrl_3.clear();
                ImageUrl_4.clear();
                details.clear();
                shopLat.clear();
                shopLng.clear();
                shopDistance.clear();
                shopDuration.clear();
                shopAddress.clear();
                buyerAddress.clear();
                // Detaching the adapter also tells pending route results not to redraw until the
                // new adapter is set.
                frag2listview.setAdapter(null);

                loadImage();

                // The spinner stops at once, while the database read and the route requests go on
                // in the background.
                swipeRefreshLayout.setRefreshing(false);
            }

        });

        // The location arrives asynchronously; loadImage runs once it has come, or failed, so
        // the route requests start from it.
        LocationServices.getFusedLocationProviderClient(objRootView.getContext()).getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    // Only this listener fills the start point, and a null location leaves
                    // startLatLng unchanged.
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        mLastLocation = location;
                        if (mLastLocation != null) {
                            dblCurrentlat = mLastLocation.getLatitude();
                            dblCurrentlng = mLastLocation.getLongitude();
                            startLatLng = new LatLng(dblCurrentlat, dblCurrentlng);
                            Log.d(TAG, "startLatLng: " +startLatLng);

                        }
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    // The complete listener runs whether the location task succeeded or failed, so
                    // the list loads either way.
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        loadImage();
                    }
                });

        return objRootView;
    }


    /**
     * Appends to every list without clearing them; callers must empty the lists first, as the
     * refresh handler does, or rows repeat.
     */
    public void loadImage() {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        // A single-value listener reads the node once and does not follow later changes.
        FirebaseDatabase.getInstance().getReference(realtimeDatabasepath).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Each child is one product: its key is the menu name, and its fields are price,
                // four image URLs, details and location.
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Menu.add(postSnapshot.getKey());
                    Price.add(postSnapshot.child("price").getValue(String.class));
                    ImageUrl_1.add(postSnapshot.child("imgNo_1").getValue(String.class));
                    ImageUrl_2.add(postSnapshot.child("imgNo_2").getValue(String.class));
                    ImageUrl_3.add(postSnapshot.child("imgNo_3").getValue(String.class));
                    ImageUrl_4.add(postSnapshot.child("imgNo_4").getValue(String.class));
                    details.add(postSnapshot.child("details").getValue(String.class));

                    // location is stored as "lat,lng"; a product without one is read as
                    // "NaN,NaN", for which no route is found
                    String location = postSnapshot.child("location").getValue(String.class);
                    String [] location_array = (location != null && location.contains(",") ? location : "NaN,NaN").split(",");
                    // For "13.75,100.5" this gives 13.75 and 100.5. Extra comma parts are ignored,
                    // and a part that is not a number makes parseDouble throw
                    // NumberFormatException.
                    Double lat = Double.parseDouble(location_array[0]);
                    Double lng = Double.parseDouble(location_array[1]);
                    shopLat.add(lat);
                    shopLng.add(lng);
                    endLatLng = new LatLng(lat,lng);

                    Log.d(TAG, "endLatLng: " +endLatLng);
                    // Each product keeps a route entry of its own, null until its result comes.
                    final int row = shopDistance.size();
                    buyerAddress.add(null);
                    shopAddress.add(null);
                    shopDuration.add(null);
                    shopDistance.add(null);
                    // One route helper is made per product, so the requests run independently and
                    // may finish in any order.
                    CalculateDistanceTime objCalculateDistanceTime = new CalculateDistanceTime(getContext());
                    objCalculateDistanceTime.getDirectionsUrl(startLatLng,endLatLng);

                    // strResult is read as distance, duration, shop address and buyer address at
                    // indexes 0 to 3.
                    objCalculateDistanceTime.setLoadListener(new CalculateDistanceTime.taskCompleteListener() {
                        @Override
                        public void taskCompleted(String[] strResult) {
                            Log.d(TAG, "buyerAddress: " + strResult[3]);
                            Log.d(TAG, "shopeAddress:" + strResult[2]);
                            Log.d(TAG, "duration min:" + strResult[1]);
                            Log.d(TAG, "distance km:" + strResult[0]);
                            // A result fills its own product's row and redraws the rows. One
                            // from a load that a refresh replaced fills only a row that holds
                            // the same shop's place.
                            if (row < shopLat.size() && shopLat.get(row).equals(lat) && shopLng.get(row).equals(lng)) {
                                buyerAddress.set(row, strResult[3]);
                                shopAddress.set(row, strResult[2]);
                                shopDuration.set(row, strResult[1]);
                                shopDistance.set(row, strResult[0]);
                            }
                            // The adapter is null between a refresh and the end of the new read,
                            // and a result then only updates the lists.
                            if (frag2listview.getAdapter() != null) {
                                ((Frag2Adapter) frag2listview.getAdapter()).notifyDataSetChanged();
                            }
                        }

                    });

                }
                // Email is never filled here, so this loop logs nothing.
                for (String postEmail : Email) {
                    Log.d(TAG, "email: " + postEmail);

                }

                for (String postMenu : Menu) {
                    Log.d(TAG, "menu: " + postMenu);
                }

                for (String postPrice : Price) {
                    Log.d(TAG, "menu: " + postPrice);
                }

                // The adapter is built before the route results arrive. The distance and address
                // entries start out null and are filled in place later, and each result redraws
                // the rows.
                Frag2Adapter objFrag2Adapter = new Frag2Adapter(getActivity(), ImageUrl_1, ImageUrl_2, ImageUrl_3, ImageUrl_4, Menu, Price,shopDistance,shopDuration,shopAddress,buyerAddress,details);
                frag2listview.setAdapter(objFrag2Adapter);

            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(TAG, "onCancelled: " + databaseError.getMessage());
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
