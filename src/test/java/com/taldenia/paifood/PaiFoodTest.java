package com.taldenia.paifood;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.taldenia.paifood.stubs.DirectionsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone every test runs on: the directions stand-in on loopback with the app's setting
 * pointing at it, an empty store, a seller signed in, the location permission granted and a last
 * known position in Bangkok.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2000dp")
public abstract class PaiFoodTest {

    /**
     * The store key below is this address with '.' written as '_', since a Firebase key may not
     * hold '.'.
     */
    static final String EMAIL = "seller@example.com";
    /**
     * Tests read what the app saved under this key.
     */
    static final String USER_KEY = "seller@example_com";
    /**
     * One server for the whole class: started before its first test and stopped after its last.
     */
    static DirectionsServer directions;
    Application app;

    @BeforeClass
    public static void startDirections() throws Exception {
        directions = new DirectionsServer();
    }

    @AfterClass
    public static void stopDirections() {
        directions.stop();
    }

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        // commit, not apply, so the setting is written before any activity of the test reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("directions_url", directions.getUrl()).commit();
        // The store is one tree for the process, so without this the data and listeners of earlier
        // tests would carry over.
        FirebaseDatabase.getInstance().clear();
        FirebaseAuth.getInstance().signIn(EMAIL, "Seller");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        // Stamped now, so the location stub, which takes the newest fix, picks this one.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Lets the main looper, its clock and the app's other threads run until the screen settles. */
    static void settle() throws InterruptedException {
        // 25 rounds of a 20 ms sleep and 100 ms of looper time: about 0.5 s of real time and 2.5 s
        // on the looper's clock. The sleeps give background threads time to post.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) throws InterruptedException {
        // setup runs the activity through create, start, resume and visible.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        settle();
        return started;
    }

    /** Starts the activity that this one started last, with its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        Intent next = shadowOf(from).getNextStartedActivity();
        // next is null when nothing was started. The full class name is compared, not just the
        // simple one.
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return start(expected, next);
    }

    /** The form as Selectlocation reopens it, with the shop's place chosen. */
    Intent formWithPlace(double lat, double lng) {
        // Both are put as text, e.g. 13.75 becomes "13.75".
        return new Intent(app, Foodupload.class).putExtra("lat", String.valueOf(lat)).putExtra("lng", String.valueOf(lng));
    }

    /** Fills the menu form, picks type and delivery option, and presses Save. */
    Foodupload saveMenu(String name, String price, String unit, String details, double lat, double lng) throws InterruptedException {
        Foodupload form = start(Foodupload.class, formWithPlace(lat, lng));
        form.edt_menu.setText(name);
        form.spn_menu_type.setSelection(1);
        form.edt_price.setText(price);
        form.edt_unit.setText(unit);
        form.spn_delivery.setSelection(2);
        form.edt_details.setText(details);
        // Lets the selections' listeners run before Save reads the form.
        settle();
        form.save_button.performClick();
        settle();
        return form;
    }

    /** What the store holds at this path, read as the app reads it. */
    static Object stored(String path) throws InterruptedException {
        // Holds the result from inside the listener. It stays null when the path holds nothing, or
        // when nothing was delivered while settling.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Delivery is posted to the main looper, so nothing is read before settling.
        settle();
        return value[0];
    }

    /** A JPEG picture of this size and colour, as a camera or gallery leaves one. */
    File picture(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 drops alpha, so only the colour's opaque part survives.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // The layout has no getter for its listener. This private field name breaks the helper if
        // the library renames it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(layout);
    }

    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Calls the listener directly, not through a gesture, so the layout's own refreshing state
        // is not set.
        refreshListener(layout).onRefresh();
        settle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row as the screen shows it; the screen is tall enough for every row of a test. */
    static View row(ListView list, int position) {
        // Children count from the first visible row: with row 2 first on screen, position 5 is
        // child 3. A row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
