/*
 * Shows a fixed layout, with no logic beyond logging when its view is created.
 */
package com.taldenia.paifood;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class Frag3 extends Fragment {
    String TAG = "PaiFood";
    public Frag3() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs "Frag3|onCreateView" under the app's shared tag.
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag3_layout, container, false);
    }


}
