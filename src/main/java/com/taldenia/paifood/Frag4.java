/*
 * Inflates a layout containing a WebView and sets that view's background to transparent and its
 * JavaScript setting to on. The fragment does not load any content into the WebView itself.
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

public class Frag4 extends Fragment {
    String TAG = "PaiFood";
    public Frag4() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.frag4_layout, container, false);
        WebView myWebView = view.findViewById(R.id.webview_info);
        // A transparent background lets the fragment's layout show behind the web content.
        myWebView.setBackgroundColor(Color.TRANSPARENT);
        myWebView.getSettings().setJavaScriptEnabled(true);
        return view;
    }


}
