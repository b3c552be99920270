/*
 * Turns a directions response in JSON into four one-entry maps holding the text forms of the
 * distance, duration, end address and start address of the first route's first leg. Every lookup
 * happens before anything is added to the result, so a response that lacks any of these values
 * yields an empty list rather than a partial one.
 */
package com.taldenia.paifood;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DistanceTimeParser {

    String TAG = "PaiFood";

    /**
     * Returns the maps in a fixed order (distance, duration, end_address, start_address), so a
     * caller can read them by position as well as by key.
     */
    public List<HashMap<String, String>> parse(JSONObject jObject) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        List<HashMap<String, String>> routes = new ArrayList<HashMap<String, String>>();

        try {

            // Start at route.
            JSONArray jRoutes = null;
            JSONArray jLegs = null;

            jRoutes = jObject.getJSONArray("routes");
            // On an empty routes or legs array, get(0) throws JSONException, so a response with no
            // route ends in the catch below with nothing added.
            jLegs = ((JSONObject) jRoutes.get(0)).getJSONArray("legs");

            /** Only the first leg is read */
            List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
            /** Getting distance */
            JSONObject distance = ((JSONObject) jLegs.get(0)).getJSONObject("distance");
            HashMap<String, String> hmDistance = new HashMap<String, String>();
            hmDistance.put("distance", distance.getString("text"));

            /** Getting duration*/
            JSONObject duration = ((JSONObject) jLegs.get(0)).getJSONObject("duration");
            HashMap<String, String> hmDuration = new HashMap<String, String>();
            hmDuration.put("duration", duration.getString("text"));

            /** Getting destination address **/
            JSONObject endAddress = jLegs.getJSONObject(0);
            HashMap<String, String> hmEndAddress = new HashMap<String, String>();
            hmEndAddress.put("end_address", endAddress.getString("end_address"));

            /** Getting starting address **/
            JSONObject startAddress = jLegs.getJSONObject(0);
            HashMap<String, String> hmStartAddress = new HashMap<String, String>();
            hmStartAddress.put("start_address", startAddress.getString("start_address"));


            /** Add to array**/
            routes.add(hmDistance);
            routes.add(hmDuration);
            routes.add(hmEndAddress);
            routes.add(hmStartAddress);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        // Never null: the list is either empty or holds exactly four maps.
        return routes;
    }
}
