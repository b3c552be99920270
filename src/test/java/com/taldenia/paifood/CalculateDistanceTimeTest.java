/*
 * Checks CalculateDistanceTime against the directions service PaiFoodTest points the app at. Every
 * listener call is gathered in results, and results are read only after settle.
 */
package com.taldenia.paifood;

import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.taldenia.paifood.stubs.DirectionsServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CalculateDistanceTimeTest extends PaiFoodTest {

    static final LatLng HERE = new LatLng(13.7563, 100.5018);
    final List<String[]> results = new ArrayList<>();

    /**
     * The listener is set after the request starts. This works because the result is fetched on
     * the worker and posted to the main looper, which only runs during settle.
     */
    void ask(LatLng start, LatLng end) {
        CalculateDistanceTime calculateDistanceTime = new CalculateDistanceTime(app);
        calculateDistanceTime.getDirectionsUrl(start, end);
        calculateDistanceTime.setLoadListener(new CalculateDistanceTime.taskCompleteListener() {
            @Override
            public void taskCompleted(String[] str) {
                results.add(str);
            }
        });
    }

    @Test
    public void resultsComeInRequestOrderAsDistanceTimeShopAndBuyerAddress() throws Exception {
        ask(HERE, new LatLng(14.5, 100.9));
        ask(HERE, new LatLng(13.76, 100.5));
        ask(HERE, new LatLng(13.8, 100.55));
        settle();
        assertEquals(3, results.size());
        String[] shops = {"14.5,100.9", "13.76,100.5", "13.8,100.55"};
        for (int i = 0; i < shops.length; i++) {
            assertTrue(results.get(i)[0].matches("\\d+\\.\\d km"));
            assertTrue(results.get(i)[1].matches("\\d+ mins"));
            // The shop address is the destination and the buyer address is HERE, both as lat,lng
            // text.
            assertEquals(Arrays.asList(shops[i], "13.7563,100.5018"), Arrays.asList(results.get(i)[2], results.get(i)[3]));
        }
    }

    @Test
    public void noStartNoRouteOrAFailedRequestCallsNoListener() throws Exception {
        // Three ways to get nothing: a null start returns before any request, 95,200 yields fewer
        // than four parsed results, and a stopped server's address makes the download throw. Each
        // case is logged and no listener runs.
        ask(null, new LatLng(13.8, 100.55));
        ask(HERE, new LatLng(95, 200));
        DirectionsServer gone = new DirectionsServer();
        gone.stop();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("directions_url", gone.getUrl()).commit();
        ask(HERE, new LatLng(13.8, 100.55));
        settle();
        assertEquals(0, results.size());
    }
}
