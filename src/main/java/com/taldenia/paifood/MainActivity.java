/*
 * Launcher activity that builds the tab pager in onCreate and then makes one request for fine and
 * coarse location together. The class handles no permission result, so the user's answer only
 * reaches code that checks the permission later. The request is made on every creation, rotation
 * included.
 */
package com.taldenia.paifood;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Launcher screen: the five tabs of SectionsPagerAdapter over a ViewPager. It asks for the
 * location permissions that Frag1 and Selectlocation check before they do anything.
 */
public class MainActivity extends AppCompatActivity {

    String TAG = "PaiFood";
    private static final int LOCATION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, this.getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        // The tabs are bound after the adapter is set, so they take their titles from it.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        // LOCATION_REQUEST only tags this request's result.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
    }
}
