package com.taldenia.paifood;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.taldenia.paifood.stubs.DirectionsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, its host here, as a phone would have it: the directions
 * stand-in on loopback with the app's setting pointing at it, a user signed in, the location
 * permission granted and a last known position. It starts the launcher activity from the
 * manifest, lets the screen settle, writes it to target/start.png and prints what it shows.
 * Run it with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DirectionsServer directions = new DirectionsServer();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("directions_url", directions.getUrl()).commit();
        FirebaseAuth.getInstance().signIn(System.getProperty("paifood.email", "seller@example.com"), "Seller");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getSimpleName() + ", screen in " + png.getAbsolutePath());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
        }
        for (int id : new int[]{R.id.frag1ListView, R.id.frag2ListView}) {
            ListView list = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (list == null ? "no view" : list.getCount() + " rows"));
            for (int row = 0; list != null && row < list.getChildCount(); row++) {
                View item = list.getChildAt(row);
                System.out.println("  " + ((TextView) item.findViewById(R.id.product_name_view)).getText() + " | "
                        + ((TextView) item.findViewById(R.id.product_price_view)).getText() + " | "
                        + ((TextView) item.findViewById(R.id.tvDistance)).getText() + " | "
                        + ((TextView) item.findViewById(R.id.tvTimetravel)).getText());
            }
        }
        directions.stop();
    }
}
