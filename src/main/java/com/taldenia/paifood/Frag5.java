/*
 * Does the same setup as the info fragment beside it, but with its own layout: it makes the
 * WebView's background transparent and turns JavaScript on.
 */
package com.taldenia.paifood;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class Frag5 extends Fragment {
    String TAG = "PaiFood";
    public Frag5() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.frag5_layout, container, false);
        WebView myWebView = view.findViewById(R.id.webview_info);
        myWebView.setBackgroundColor(Color.TRANSPARENT);
        // The setting applies only to this fragment's WebView instance.
        myWebView.getSettings().setJavaScriptEnabled(true);
        return view;
    }


}
