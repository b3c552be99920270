package com.taldenia.paifood;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the directions web service for the route between two positions, off the main thread, and
 * hands distance, duration, shop (end) address and buyer (start) address to the listener on the
 * main thread. One worker serves every request, so results come back in the order asked. The
 * service address is the "directions_url" key of the default preferences, else
 * R.string.directions_url.
 */
public class CalculateDistanceTime {

    public interface taskCompleteListener {
        void taskCompleted(String[] str);
    }

    String TAG = "PaiFood";
    /**
     * Static, so every instance shares this one thread. Requests run one at a time in the order
     * submitted, and a slow reply holds back all later ones.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String directionsUrl;
    private taskCompleteListener loadListener;

    public CalculateDistanceTime(Context context) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        // The address is read once, here. Changing the "directions_url" setting affects only
        // instances made after the change.
        directionsUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("directions_url", context.getString(R.string.directions_url));
    }

    public void setLoadListener(taskCompleteListener listener) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        loadListener = listener;
    }

    /**
     * Starts the route request. Without a start position (the location has not arrived yet) no
     * request is made and the listener is never called.
     */
    public void getDirectionsUrl(LatLng startLatLng, LatLng endLatLng) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        if (startLatLng == null || endLatLng == null) {
            return;
        }
        // Coordinates use Java's double text. For example, 13.7563, 100.5018 gives
        // "origin=13.7563,100.5018". The base address must carry no query of its own, since "?" is
        // appended.
        final String url = directionsUrl + "?origin=" + startLatLng.latitude + "," + startLatLng.longitude
                + "&destination=" + endLatLng.latitude + "," + endLatLng.longitude;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<HashMap<String, String>> result = new DistanceTimeParser().parse(new JSONObject(download(url)));
                    // Each of the first four entries is read for its own key. With fewer of them
                    // the listener is never called.
                    if (result.size() < 4) {
                        Log.d(TAG, "no route: " + url);
                        return;
                    }
                    final String[] str = {result.get(0).get("distance"), result.get(1).get("duration"),
                            result.get(2).get("end_address"), result.get(3).get("start_address")};
                    // Delivered on the main thread. The listener is read at delivery time, so one
                    // set just after getDirectionsUrl still gets the result.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadListener != null) {
                                loadListener.taskCompleted(str);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Network, HTTP and JSON failures all end here. They are only logged and the
                    // listener is not called.
                    Log.d(TAG, "directions request failed: " + e);
                }
            }
        });
    }

    private String download(String strUrl) throws Exception {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
        // For a 4xx or 5xx status this throws, so an error page is never parsed.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops only at end of stream, since a read into a non-empty buffer returns at least
            // one byte or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs even when reading throws.
            connection.disconnect();
        }
    }
}
