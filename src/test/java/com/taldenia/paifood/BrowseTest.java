/*
 * Exercises the two menu lists of MainActivity in Robolectric. Each test stores menus through
 * saveMenu as the signed-in seller, starts the activity, and reads rows back by view id. Distance,
 * time and shop address come from the directions service that PaiFoodTest sets up, so each row is
 * checked for its own route as well as its fields. The tests cover refreshes, missing location
 * permission, unroutable points and the image popup.
 */
package com.taldenia.paifood;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BrowseTest extends PaiFoodTest {

    /**
     * Name, price and details must match exactly. Distance and time are checked only by shape: one
     * decimal of km, such as 4.2 km, and whole minutes, such as 12 mins. The shop address is
     * expected to be the menu's own coordinates joined by a comma, as the callers pass them.
     */
    static void assertRow(View row, String name, String price, String details, String shop) {
        assertEquals(name, text(row, R.id.product_name_view));
        assertEquals(price, text(row, R.id.product_price_view));
        assertEquals(details, text(row, R.id.tvDetails));
        assertTrue(text(row, R.id.tvDistance).matches("\\d+\\.\\d km"));
        assertTrue(text(row, R.id.tvTimetravel).matches("\\d+ mins"));
        assertEquals(shop, text(row, R.id.tvAddress));
    }

    @Test
    public void allMenusListsEverySellersMenusWithDistancesAndRefreshReloadsThem() throws Exception {
        FirebaseAuth.getInstance().signIn("cook@example.com", "Cook");
        saveMenu("Som Tam", "40", "bowl", "Papaya salad", 13.7, 100.45);
        FirebaseDatabase.getInstance().getReference("cook@example_com/Profile/res_name").setValue("Krua Cook");
        FirebaseAuth.getInstance().signIn(EMAIL, "Seller");
        saveMenu("Pad Thai", "50", "plate", "Fried noodles", 13.8, 100.55);

        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ListView list = main.findViewById(R.id.frag1ListView);
        // Both sellers' menus are listed, Som Tam before Pad Thai.
        assertEquals(2, list.getCount());
        assertRow(row(list, 0), "Som Tam", "40", "Papaya salad", "13.7,100.45");
        assertEquals("bowl", text(row(list, 0), R.id.product_unit_view));
        assertRow(row(list, 1), "Pad Thai", "50", "Fried noodles", "13.8,100.55");

        // A menu that sorts first, then a pull: every row keeps its own fields and distance.
        saveMenu("Kao Man Gai", "45", "box", "Chicken rice", 13.76, 100.5);
        // The refresh reloads from the store, so Kao Man Gai, saved after the list was built,
        // lands between the two. Every row is checked again, which catches a route left on the row
        // position it had before the new row moved the others.
        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.swiperefresh));
        assertEquals(3, list.getCount());
        assertRow(row(list, 0), "Som Tam", "40", "Papaya salad", "13.7,100.45");
        assertRow(row(list, 1), "Kao Man Gai", "45", "Chicken rice", "13.76,100.5");
        assertEquals("box", text(row(list, 1), R.id.product_unit_view));
        assertRow(row(list, 2), "Pad Thai", "50", "Fried noodles", "13.8,100.55");
        assertEquals("plate", text(row(list, 2), R.id.product_unit_view));
    }

    @Test
    public void withoutLocationPermissionTheMenusAreListedWithNoDistance() throws Exception {
        saveMenu("Pad Thai", "50", "plate", "Fried noodles", 13.8, 100.55);
        // Permissions are denied before the activity starts, so the menus still load but no row
        // gets a distance.
        org.robolectric.Shadows.shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ListView list = main.findViewById(R.id.frag1ListView);
        assertEquals("Pad Thai", text(row(list, 0), R.id.product_name_view));
        assertEquals("", text(row(list, 0), R.id.tvDistance));
    }

    @Test
    public void myProductsListsOnlyTheSellersMenusWithDistancesAndAddsNewOnes() throws Exception {
        FirebaseAuth.getInstance().signIn("cook@example.com", "Cook");
        saveMenu("Som Tam", "40", "bowl", "Papaya salad", 13.7, 100.45);
        FirebaseAuth.getInstance().signIn(EMAIL, "Seller");
        saveMenu("Pad Thai", "50", "plate", "Fried noodles", 13.8, 100.55);

        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ListView list = main.findViewById(R.id.frag2ListView);
        // The second list holds only the signed-in seller's menu, and its rows have no unit view.
        assertEquals(1, list.getCount());
        assertRow(row(list, 0), "Pad Thai", "50", "Fried noodles", "13.8,100.55");
        assertNull(row(list, 0).findViewById(R.id.product_unit_view));

        // The button opens Foodupload. The new menu is then saved, and the list's parent, the
        // SwipeRefreshLayout, is pulled to reload it.
        main.findViewById(R.id.fab).performClick();
        follow(main, Foodupload.class);
        saveMenu("Kao Man Gai", "45", "box", "Chicken rice", 13.76, 100.5);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) ((View) list.getParent());
        pullToRefresh(refresh);
        assertEquals(2, list.getCount());
        assertRow(row(list, 0), "Kao Man Gai", "45", "Chicken rice", "13.76,100.5");

        // A menu goes and the list is pulled again while the last load's routes are still coming.
        final SwipeRefreshLayout.OnRefreshListener pull = refreshListener(refresh);
        // The first pull starts a load. The posted runnable only runs during settle, after that
        // load has begun, so the delete and the second pull land while its routes may still be
        // arriving. The final list must hold just Pad Thai, with its own route.
        pull.onRefresh();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FirebaseDatabase.getInstance().getReference(USER_KEY + "/Kao Man Gai").setValue(null);
                pull.onRefresh();
            }
        });
        settle();
        assertEquals(1, list.getCount());
        assertRow(row(list, 0), "Pad Thai", "50", "Fried noodles", "13.8,100.55");
    }

    @Test
    public void rowsWithoutARouteShowNoDistanceAndTheOthersKeepTheirOwn() throws Exception {
        // Khao Soi gets only a price, so it has no position. Tom Yum's point 95,200 is one for
        // which CalculateDistanceTimeTest also expects no route.
        FirebaseDatabase.getInstance().getReference(USER_KEY + "/Khao Soi/price").setValue("60");
        saveMenu("Pad Thai", "50", "plate", "Fried noodles", 13.8, 100.55);
        saveMenu("Tom Yum", "80", "pot", "Sour soup", 95, 200);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        for (int id : new int[]{R.id.frag1ListView, R.id.frag2ListView}) {
            ListView list = main.findViewById(id);
            assertEquals(3, list.getCount());
            // Rows 0 and 2 are the two without a route: their distance and address stay empty
            // while row 1 keeps its own.
            for (int position : new int[]{0, 2}) {
                assertEquals("", text(row(list, position), R.id.tvDistance));
                assertEquals("", text(row(list, position), R.id.tvAddress));
            }
            assertEquals("Khao Soi", text(row(list, 0), R.id.product_name_view));
            assertRow(row(list, 1), "Pad Thai", "50", "Fried noodles", "13.8,100.55");
            assertEquals("Tom Yum", text(row(list, 2), R.id.product_name_view));
        }
    }

    @Test
    public void firstImageOpensAPopupWhoseArrowsPageThroughTheImages() throws Exception {
        saveMenu("Pad Thai", "50", "plate", "Fried noodles", 13.8, 100.55);
        DatabaseReference menu = FirebaseDatabase.getInstance().getReference(USER_KEY + "/Pad Thai");
        // The two images are local files 10 and 20 pixels wide, so the width shown tells which one
        // the popup holds.
        menu.child("imgNo_1").setValue(Uri.fromFile(picture("one.jpg", 10, 10, Color.RED)).toString());
        menu.child("imgNo_2").setValue(Uri.fromFile(picture("two.jpg", 20, 20, Color.BLUE)).toString());
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ListView list = main.findViewById(R.id.frag2ListView);
        Frag2Adapter adapter = (Frag2Adapter) list.getAdapter();

        row(list, 0).findViewById(R.id.product_image_view).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(10, shown(popup));
        // Right shows image 2; image 3 is missing, so right stays on 2.
        int[][] rightThenLeft = {{R.id.right, 1, 20}, {R.id.right, 1, 20}, {R.id.right, 1, 20},
                {R.id.left, 0, 10}, {R.id.left, 0, 10}};
        // Each step gives an arrow id, the zero-based index the adapter's click field must hold
        // after it, and the width shown.
        pageThrough(popup, adapter, rightThenLeft);

        // A menu without a first image: right reaches image 2, and back on the empty first slot
        // the next right steps on again.
        menu.child("imgNo_1").setValue(null);
        // Traced: Right goes to index 1 (width 20), and Left returns click to 0 while the image
        // stays 20 wide. The next Right leaves click at 0, and only the one after reaches 1.
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        row(list, 0).findViewById(R.id.product_image_view).performClick();
        popup = ShadowDialog.getLatestDialog();
        pageThrough(popup, (Frag2Adapter) list.getAdapter(), new int[][]{{R.id.right, 1, 20}, {R.id.left, 0, 20},
                {R.id.right, 0, 20}, {R.id.right, 1, 20}});
    }

    /** Presses each step's arrow, then checks the index and the width of the image shown. */
    static void pageThrough(Dialog popup, Frag2Adapter adapter, int[][] steps) throws Exception {
        for (int[] step : steps) {
            popup.findViewById(step[0]).performClick();
            assertEquals(step[1], adapter.click);
            assertEquals(step[2], shown(popup));
        }
    }

    /**
     * Images load off the main thread, so this polls up to 20 times, 50 ms apart with a settle
     * each, until a bitmap is shown, then settles once more. If none arrives, the cast or
     * getBitmap fails the test. The returned width identifies the image.
     */
    static int shown(Dialog popup) throws InterruptedException {
        ImageView image = popup.findViewById(R.id.popup_image);
        for (int i = 0; i < 20 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            settle();
        }
        settle();
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }
}
