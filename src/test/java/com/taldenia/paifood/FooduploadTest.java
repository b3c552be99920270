/*
 * Tests the menu form Foodupload and its map picker in Robolectric, from the order of field checks
 * and the spinner prompts to the profile panel, the open-hour input, the trip through
 * Selectlocation and the photo slots. Each test starts the form, drives its views directly and
 * settles the main looper. Only then does it read what the form shows or what landed in the
 * database or SharedPreferences.
 */
package com.taldenia.paifood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FooduploadTest extends PaiFoodTest {

    /**
     * Each save click reports only the first empty field, setting the error on its layout and
     * putting focus inside it. The photo panel stays hidden until a save succeeds. The filler for
     * that field then runs, and settle lets spinner picks reach their text fields.
     */
    @Test
    public void saveChecksTheFieldsInOrderThenWritesTheMenu() throws Exception {
        final Foodupload form = start(Foodupload.class, new Intent(app, Foodupload.class));
        int[] layouts = {R.id.til_menu, R.id.til_menutype, R.id.til_price, R.id.til_unit, R.id.til_deliveryoption, R.id.til_details};
        int[] errors = {R.string.menu_required, R.string.menu_type_select_required, R.string.price_required,
                R.string.unit_required, R.string.delivery_select_option_required, R.string.details_required};
        // Index 0 of each spinner is the prompt, so type 1 and delivery 2 are real picks; they are
        // stored below as Main dish and Delivery.
        Runnable[] fills = {
                () -> form.edt_menu.setText("Pad Thai"),
                () -> form.spn_menu_type.setSelection(1),
                () -> form.edt_price.setText("50"),
                () -> form.edt_unit.setText("plate"),
                () -> form.spn_delivery.setSelection(2),
                () -> form.edt_details.setText("Fried noodles")};
        for (int i = 0; i < layouts.length; i++) {
            form.save_button.performClick();
            TextInputLayout layout = form.findViewById(layouts[i]);
            assertEquals(form.getString(errors[i]), String.valueOf(layout.getError()));
            assertNotNull(layout.findFocus());
            assertEquals(View.GONE, form.findViewById(R.id.image_upload_layout).getVisibility());
            fills[i].run();
            settle();
        }
        // Then the place, and a name that a database key can't hold.
        form.save_button.performClick();
        // With the six fields set, the place is the next one required.
        assertEquals(form.getString(R.string.location_required), String.valueOf(((TextInputLayout) form.findViewById(R.id.til_place)).getError()));
        form.edt_place.setText("13.75, 100.5");
        form.edt_menu.setText("Pad Thai 1/2");
        form.save_button.performClick();
        // A slash is a path separator in a Firebase key, so Pad Thai 1/2 is refused and nothing is
        // written for this seller.
        assertEquals(form.getString(R.string.menu_name_invalid), String.valueOf(((TextInputLayout) form.findViewById(R.id.til_menu)).getError()));
        settle();
        assertNull(stored(USER_KEY));
        form.edt_menu.setText("Pad Thai");
        form.save_button.performClick();
        settle();

        // The menu name is the node key rather than a field, and the place is stored as the text
        // typed.
        Map<String, Object> menu = new TreeMap<>();
        menu.put("type", "Main dish");
        menu.put("price", "50");
        menu.put("unit", "plate");
        menu.put("location", "13.75, 100.5");
        menu.put("delivery_option", "Delivery");
        menu.put("details", "Fried noodles");
        assertEquals(menu, stored(USER_KEY + "/Pad Thai"));
        // After a save the name is locked, the photo panel opens and Finish replaces Save.
        assertFalse(form.edt_menu.isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.image_upload_layout).getVisibility());
        assertEquals(View.GONE, form.save_button.getVisibility());
        assertEquals(View.VISIBLE, form.finish_button.getVisibility());
    }

    /**
     * Each picker's adapter holds its whole array, with entry 0 disabled and grey and the rest
     * black. Touching the text field beside the spinner shows a new dropdown popup, compared
     * against the latest popup before the touch. A pick at index 2 is copied into that field after
     * settle.
     */
    @Test
    public void pickersOfferTheirArraysBehindAGreyPromptThatCountsAsNoChoice() throws Exception {
        Foodupload form = start(Foodupload.class, formWithPlace(13.75, 100.5));
        Spinner[] spinners = {form.spn_menu_type, form.spn_delivery};
        EditText[] fields = {form.edt_menu_type, form.edt_delivery};
        int[] arrays = {R.array.menu_type, R.array.delivery_options};
        for (int i = 0; i < spinners.length; i++) {
            ArrayAdapter<?> adapter = (ArrayAdapter<?>) spinners[i].getAdapter();
            String[] entries = form.getResources().getStringArray(arrays[i]);
            assertEquals(entries.length, adapter.getCount());
            assertFalse(adapter.isEnabled(0));
            assertTrue(adapter.isEnabled(1));
            assertEquals(Color.GRAY, ((TextView) adapter.getDropDownView(0, null, spinners[i])).getCurrentTextColor());
            assertEquals(Color.BLACK, ((TextView) adapter.getDropDownView(1, null, spinners[i])).getCurrentTextColor());

            PopupWindow before = shadowOf(app).getLatestPopupWindow();
            fields[i].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertNotSame(before, shadowOf(app).getLatestPopupWindow());
            assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
            spinners[i].setSelection(2);
            settle();
            assertEquals(entries[2], fields[i].getText().toString());
        }

        // Back to the prompt: the field still shows the old pick, but the type counts as none.
        form.edt_menu.setText("Pad Thai");
        form.spn_menu_type.setSelection(0);
        settle();
        // The name is filled, so the save stops at the type, whose spinner sits on the prompt.
        form.save_button.performClick();
        assertEquals(form.getString(R.string.menu_type_select_required),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.til_menutype)).getError()));
    }

    /**
     * With nothing stored, the profile panel starts open and its title is red (0xffff0000 is
     * opaque red).
     */
    @Test
    public void profilePanelChecksItsSixFieldsInOrderThenStoresThem() throws Exception {
        Foodupload form = start(Foodupload.class, new Intent(app, Foodupload.class));
        assertEquals(View.VISIBLE, form.res_profile.getVisibility());
        assertEquals(0xffff0000, form.txtProfile.getCurrentTextColor());

        EditText[] fields = {form.res_name, form.res_address, form.edt_place, form.res_phon, form.res_mobile, form.res_open_hour};
        String[] values = {"Krua Thai", "1 Silom Road", "13.75, 100.5", "021234567", "0812345678", "09:00-18:00"};
        String[] keys = {"res_name", "res_address", "res_location", "res_phone", "res_mobile", "res_open_hour"};
        for (int i = 0; i < fields.length; i++) {
            // Each click flags only the first empty field; the fields after it carry no error
            // until their turn.
            form.btn_save_profile.performClick();
            assertNotNull(fields[i].getError());
            for (int later = i + 1; later < fields.length; later++) {
                assertNull(fields[later].getError());
            }
            fields[i].setText(values[i]);
        }
        form.btn_save_profile.performClick();
        // The six values land in the userPrefs file, and the place field doubles as the profile's
        // res_location.
        SharedPreferences prefs = app.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        for (int i = 0; i < keys.length; i++) {
            assertEquals(values[i], prefs.getString(keys[i], null));
        }
        assertEquals(View.GONE, form.res_profile.getVisibility());

        // Show and hide each toggle the panel and swap which button is visible.
        form.show_button.performClick();
        settle();
        assertEquals(View.VISIBLE, form.res_profile.getVisibility());
        assertEquals(View.VISIBLE, form.hide_button.getVisibility());
        form.hide_button.performClick();
        settle();
        assertEquals(View.GONE, form.res_profile.getVisibility());
        assertEquals(View.VISIBLE, form.show_button.getVisibility());
    }

    @Test
    public void openHourTakesDigitsAndFillsInItsSeparators() throws Exception {
        Foodupload form = start(Foodupload.class, new Intent(app, Foodupload.class));
        form.res_open_hour.requestFocus();
        // Of these keys, A and space are dropped. The eight digits 0 9 3 0 1 8 0 0 become
        // 09:30-18:00, with the colon and dash separators put in by the field.
        int[] keys = {KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0};
        for (int key : keys) {
            form.res_open_hour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            form.res_open_hour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("09:30-18:00", form.res_open_hour.getText().toString());
        // Six deletes remove one character each, the dash included, taking 11 characters down to
        // 5.
        for (int i = 0; i < 6; i++) {
            form.res_open_hour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            form.res_open_hour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        assertEquals("09:30", form.res_open_hour.getText().toString());
    }

    @Test
    public void touchingThePlaceOpensTheMapAndSaveOrBackBringsThePointBack() throws Exception {
        Foodupload form = start(Foodupload.class, new Intent(app, Foodupload.class));
        // Fields are filled before the map opens so the return trip can show they survive; type
        // index 3 is checked by its array text.
        form.res_name.setText("Krua Thai");
        form.edt_menu.setText("Pad Thai");
        form.edt_price.setText("50");
        form.spn_menu_type.setSelection(3);
        settle();
        form.edt_place.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Selectlocation picker = follow(form, Selectlocation.class);

        // The map is captured through getMapAsync, whose callback runs during settle.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        settle();
        // With permission, the picker puts one marker at the last known position, titled
        // you_are_here, and centres the camera there at zoom 16.
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(new LatLng(13.7563, 100.5018), marker.getPosition());
        assertEquals(picker.getString(R.string.you_are_here), marker.getTitle());
        assertEquals(new LatLng(13.7563, 100.5018), map[0].getCameraPosition().target);
        assertEquals(16f, map[0].getCameraPosition().zoom, 0f);

        // A long click moves the one marker rather than adding another, and dragging moves it
        // again.
        map[0].longClick(new LatLng(13.8, 100.6));
        assertEquals(Arrays.asList(new LatLng(13.8, 100.6)), Arrays.asList(map[0].getMarkers().get(0).getPosition()));
        map[0].dragMarker(map[0].getMarkers().get(0), new LatLng(13.9, 100.7));
        assertEquals(1, map[0].getMarkers().size());

        // Save starts the form again, with the point written as lat, comma, space, lng and the
        // other fields carried over.
        picker.saveLocation.performClick();
        Foodupload back = follow(picker, Foodupload.class);
        assertEquals("13.9, 100.7", back.edt_place.getText().toString());
        assertEquals("Krua Thai", back.res_name.getText().toString());
        assertEquals("Pad Thai", back.edt_menu.getText().toString());
        assertEquals("50", back.edt_price.getText().toString());
        assertEquals(form.getResources().getStringArray(R.array.menu_type)[3], back.edt_menu_type.getText().toString());

        // Back finishes the picker and also starts the form with the same point.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals("13.9, 100.7", follow(picker, Foodupload.class).edt_place.getText().toString());

        // Without the location permission the map has no point, and Back only returns to the form.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the permission denied, the picker starts without a point, and Back finishes it
        // without starting the form.
        form.edt_place.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Selectlocation unplaced = follow(form, Selectlocation.class);
        unplaced.onBackPressed();
        assertTrue(unplaced.isFinishing());
        assertNull(shadowOf(unplaced).getNextStartedActivity());
    }

    @Test
    public void eachPhotoSlotOpensTheUploadForItsNumberAndShowsItsStoredPhoto() throws Exception {
        // saveMenu returns the saved form. Photo slot 3 starts PhotouploadActivity with the slot
        // key, the menu name and saveStatus true.
        Foodupload form = saveMenu("Pad Thai", "50", "plate", "Fried noodles", 13.75, 100.5);
        form.img_3.performClick();
        Intent upload = shadowOf(form).getNextStartedActivity();
        assertEquals(PhotouploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("imgNo_3", upload.getStringExtra("imgNo"));
        assertEquals("Pad Thai", upload.getStringExtra("menuName"));
        assertTrue(upload.getBooleanExtra("saveStatus", false));

        String photo = android.net.Uri.fromFile(picture("photo.jpg", 64, 32, Color.RED)).toString();
        // A 64 pixel wide photo is stored in slot 2. The form is then reopened with menuName and
        // saveStatus, the same extras slot 3 passed on.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference(USER_KEY + "/Pad Thai/imgNo_2").setValue(photo);
        Intent reopened = formWithPlace(13.75, 100.5).putExtra("menuName", "Pad Thai").putExtra("saveStatus", true);
        ActivityController<Foodupload> controller = Robolectric.buildActivity(Foodupload.class, reopened).setup();
        Foodupload slots = controller.get();
        // The photo loads asynchronously, so settle is repeated up to 20 times until slot 2 leaves
        // the add_image placeholder. Slot 1, with nothing stored, keeps the placeholder, and the
        // form opens in its saved state.
        for (int i = 0; i < 20 && shadowOf(slots.img_2.getDrawable()).getCreatedFromResId() == R.drawable.add_image; i++) {
            settle();
        }
        assertEquals(R.drawable.add_image, shadowOf(slots.img_1.getDrawable()).getCreatedFromResId());
        assertNotEquals(R.drawable.add_image, shadowOf(slots.img_2.getDrawable()).getCreatedFromResId());
        assertFalse(slots.edt_menu.isEnabled());
        assertEquals(View.VISIBLE, slots.finish_button.getVisibility());

        // A photo that comes after the form is gone loads into nothing.
        controller.pause().stop().destroy();
        // Nothing is asserted after this: the test only needs settle to deliver the slot 1 change
        // to a destroyed form without throwing.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference(USER_KEY + "/Pad Thai/imgNo_1").setValue(photo);
        settle();
    }
}
