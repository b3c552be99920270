/*
 * Collects one menu item and its restaurant profile from the signed-in user, checks them, and
 * writes the item under a node keyed by the user's email and the menu name in Firebase Realtime
 * Database. onCreate wires every view, then restores form state from intent extras when the
 * launching intent carries both lat and lng. Form values move between this screen, the map picker
 * and the photo uploader only as intent extras, so each outgoing intent carries the current field
 * values. After a save, or on a restore with saveStatus true, the name is locked and four image
 * slots appear, fed by a live listener on the same database node. The restaurant profile is
 * checked separately and kept in the private "userPrefs" shared preferences.
 */
package com.taldenia.paifood;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Foodupload extends AppCompatActivity {

    /**
     * Log tag shared by every Log call in this class.
     */
    String TAG = "PaiFood";
    String name;
    String email;
    Uri photoUrl;
    String realtimeDatabasepath;
    /**
     * Form inputs; edt_menu_type and edt_delivery only display what the two spinners select.
     */
    EditText edt_menu, edt_price, edt_unit, edt_place, edt_details;
    EditText res_name, res_address, res_phon, res_mobile, res_open_hour;
    EditText edt_menu_type, edt_delivery;
    Spinner spn_menu_type, spn_delivery;
    Button save_button, btn_save_profile, finish_button;
    ImageButton show_button, hide_button;
    /**
     * Values read from the form at save time; menutype and menu_delivery_option are set by the
     * spinner listeners instead, and hold "" while the prompt row is selected.
     */
    String menu_name, shop_location, menu_price, menu_unit, menutype, menu_delivery_option, menu_details;
    /**
     * Profile values copied from the fields once btn_save_profile's checks pass, then written to
     * shared preferences.
     */
    String strRes_name, strRes_address, strRes_location;
    String strRes_phone, strRes_mobile, strRes_open_hour;
    /**
     * The same six values read back from shared preferences right after they are written.
     */
    String sRes_name, sRes_address, sRes_location;
    String sRes_phone, sRes_mobile, sRes_open_hour;
    /**
     * Four image slots, each shown from and sent out with one imgNo_ child of the menu node.
     */
    ImageView img_1, img_2, img_3, img_4;
    LinearLayout res_profile;
    TextView txtProfile;
    /**
     * Spinner positions of the chosen type and delivery option, sent in outgoing intents under
     * menuTypeSelectNo and menuServiceSelectNo, the same keys onCreate reads to reselect the
     * spinners; 0 is the prompt row.
     */
    int menuTypeSelectNo;
    int menuDeliveryServiceSelectNo;
    /**
     * Set true by a save_data that passes every check, and forwarded by goToMapSelection under the
     * saveStatus key.
     */
    boolean saveStatus = false;
    /**
     * Reference and listener are kept together so onDestroy can detach the live image listener
     * from the node it was added to.
     */
    DatabaseReference imagesRef;
    ValueEventListener imagesListener;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Element 0 of a fresh exception's stack trace is the method that made it, so this logs
        // the class and "onDestroy"; the other methods log their own names the same way.
        Log.d(TAG, this.getClass().getSimpleName() +"|"+ new Exception().getStackTrace()[0].getMethodName());
        // The images' lasting listener goes with the screen, so no load starts on a destroyed one.
        if (imagesListener != null) {
            imagesRef.removeEventListener(imagesListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodupload);
        Log.d(TAG, this.getClass().getSimpleName() +"|"+ new Exception().getStackTrace()[0].getMethodName());

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            // Name, email address, and profile photo Url
            name = user.getDisplayName();
            email = user.getEmail();
            photoUrl = user.getPhotoUrl();
            realtimeDatabasepath = email.replace(".","_");
            Log.d(TAG, "name: " + name);
            Log.d(TAG, "email: " + email);
            Log.d(TAG, "photoUrl: " + photoUrl);
        }

        edt_menu = findViewById(R.id.edt_name);
        edt_price = findViewById(R.id.edt_price);
        edt_unit = findViewById(R.id.edt_unit);
        edt_place = findViewById(R.id.edt_place);
        edt_details = findViewById(R.id.edt_details);
        spn_menu_type = findViewById(R.id.spn_menuType);
        spn_delivery = findViewById(R.id.spn_delivery);
        finish_button = findViewById(R.id.finish_button);
        save_button = findViewById(R.id.save_button);
        show_button = findViewById(R.id.show_button);
        hide_button = findViewById(R.id.hide_button);
        res_profile = findViewById(R.id.res_profile);
        res_name = findViewById(R.id.res_name);
        res_address = findViewById(R.id.res_add);
        res_phon = findViewById(R.id.res_phone);
        res_mobile = findViewById(R.id.res_mobile);
        res_open_hour = findViewById(R.id.res_open_hour);
        edt_menu_type = findViewById(R.id.edt_menuType);
        edt_delivery = findViewById(R.id.edt_delivery);
        txtProfile = findViewById(R.id.txt_profile);

        // Any touch on the place field leaves for the map picker with the current form in extras;
        // returning false lets the field still handle the touch itself.
        edt_place.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                goToMapSelection();
                return false;
            }
        });

        // Only digits, '-' and ':' can be typed, matching the "HH:MM-HH:MM" shape the watcher
        // below builds.
        res_open_hour.setKeyListener(DigitsKeyListener.getInstance("1234567890-:"));
        res_open_hour.addTextChangedListener(new TextWatcher() {
            // True while the current change removes characters; set before each change and read
            // after it.
            boolean deleting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A deletion fills in no separator, so one can be backspaced over.
                deleting = after < count;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                StringBuilder openHour = new StringBuilder(10);
                openHour.append(s);
                Log.d(TAG, "openHour length: "+openHour.length());
                if(deleting) {
                    return;
                }
                // Separators are added at fixed lengths as digits are typed: "09" becomes "09:",
                // "09:00" becomes "09:00-", "09:00-18" becomes "09:00-18:", and two more digits
                // end it as "09:00-18:00". The checks aren't chained with else, but each append
                // moves the length past the later checks.
                if(openHour.length() == 2) {
                    openHour.append(":");
                    // setText runs this watcher again; that nested pass sees length 3, 6 or 9 and
                    // adds nothing, so it stops there. setText also moves the caret to the start,
                    // so the next line puts it back at the end.
                    res_open_hour.setText(openHour);
                    res_open_hour.setSelection(res_open_hour.getText().length());
                }
                if(openHour.length() == 5) {
                    openHour.append("-");
                    res_open_hour.setText(openHour);
                    res_open_hour.setSelection(res_open_hour.getText().length());
                }
                if(openHour.length() == 8) {
                    openHour.append(":");
                    res_open_hour.setText(openHour);
                    res_open_hour.setSelection(res_open_hour.getText().length());
                }
                Log.d(TAG, "openHour: "+openHour);
            }
        });

        show_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before showing, the panel is faded out and pushed down by the button's height;
                // only once that ends does it become visible and slide back up.
                res_profile.animate().alpha(0f).translationY(v.getHeight()).setDuration(500).setListener(
                        new AnimatorListenerAdapter(){
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                res_profile.setVisibility(View.VISIBLE);
                                res_profile.setAlpha(1f);
                                // The animator keeps its listener, so it is dropped here or this
                                // end would start the same animation again, without end.
                                res_profile.animate().setListener(null).alpha(1f).translationY(0);
                            }
                        }
                );
                // The buttons swap at once, before the animation ends.
                hide_button.setVisibility(View.VISIBLE);
                show_button.setVisibility(View.GONE);
            }
        });

        hide_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The panel fades out and slides down, and is only removed from layout when the
                // animation ends, so it stays in view while it moves.
                res_profile.animate().alpha(0f).translationY(v.getHeight()).setDuration(500).setListener(
                        new AnimatorListenerAdapter(){
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                res_profile.setVisibility(View.GONE);
                            }
                        }
                );
                hide_button.setVisibility(View.GONE);
                show_button.setVisibility(View.VISIBLE);
            }
        });

        // No keyboard opens for this field; a touch opens the spinner's list instead, and the
        // spinner listener in menu_type writes the choice back into the field.
        edt_menu_type.setShowSoftInputOnFocus(false);
        edt_menu_type.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spn_menu_type.performClick();
                return false;
            }
        });

        // Same arrangement for delivery, filled back by the listener in delivery_service.
        edt_delivery.setShowSoftInputOnFocus(false);
        edt_delivery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spn_delivery.performClick();
                return false;
            }
        });

        btn_save_profile = findViewById(R.id.btn_save_profile);
        // Both spinners get their adapters here, before the restore below calls setSelection, so
        // there are items to select.
        menu_type();
        delivery_service();

        finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves for MainActivity; the flags ask for no history entry and for clearing
                // what sits above it or in the task.
                Intent intent = new Intent(Foodupload.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        Intent intent = getIntent();
        // Form state comes back only when both lat and lng extras exist; otherwise the form starts
        // empty.
        if(intent.hasExtra("lat") && (intent.hasExtra("lng"))) {
            // getString with a default gives "undefined" when the key maps to null or to a
            // non-String; a normal pair gives a place such as "13.75, 100.50".
            String lat = getIntent().getExtras().getString("lat", "undefined");
            String lng = getIntent().getExtras().getString("lng", "undefined");
            shop_location = lat + ", " + lng;
            edt_place.setText(shop_location);

            String getRestaurantName = getIntent().getExtras().getString("res_name");
            String getRestaurantAddress = getIntent().getExtras().getString("res_address");
            String getRestaurantLocation = getIntent().getExtras().getString("res_location");
            String getRestaurantPhone = getIntent().getExtras().getString("res_phone");
            String getRestaurantMobile = getIntent().getExtras().getString("res_mobile");
            String getRestaurantOpenHour = getIntent().getExtras().getString("res_open_hour");
            String getMenuName = getIntent().getExtras().getString("menuName");
            String getMenuPrice = getIntent().getExtras().getString("menuPrice");
            String getMenuUnit = getIntent().getExtras().getString("menuUnit");
            // getInt returns 0 when the key is absent, which selects the prompt row.
            int getMenuTypeSelectNo = getIntent().getExtras().getInt("menuTypeSelectNo");
            int getMenuServiceSelectNo = getIntent().getExtras().getInt("menuServiceSelectNo");
            String getMenuDetails = getIntent().getExtras().getString("menuDetails");
            boolean getSaveStatus = getIntent().getExtras().getBoolean("saveStatus");
            // saveStatus true means the menu node was already written: the name is locked because
            // it is the database key, and the image slots replace the save button, as at the end
            // of save_data.
            if(getSaveStatus) {
                edt_menu.setText(getMenuName);
                edt_menu.setEnabled(false);
                findViewById(R.id.image_upload_layout).setVisibility(View.VISIBLE);
                save_button.setVisibility(View.GONE);
                finish_button.setVisibility(View.VISIBLE);
                FirebaseDatabase FBDatabase = FirebaseDatabase.getInstance();
                // Same path save_data writes to: the email key, then the menu name.
                DatabaseReference myRef = FBDatabase.getReference(realtimeDatabasepath+"/"+getMenuName);
                // This is a lasting listener, so the four images reload whenever the menu node
                // changes, not only once, until onDestroy removes it.
                imagesRef = myRef;
                imagesListener = myRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A missing child reads as null; Glide then shows the add_image error
                        // drawable in that slot.
                        String strUrl_1 = dataSnapshot.child("imgNo_1").getValue(String.class);
                        Log.d(TAG, "strUrl_1: "+strUrl_1);
                        Glide.with(Foodupload.this).load(strUrl_1).placeholder(R.drawable.add_image).fitCenter().centerCrop().error(R.drawable.add_image).into(img_1);
                        String strUrl_2 = dataSnapshot.child("imgNo_2").getValue(String.class);
                        Log.d(TAG, "strUrl_2: "+strUrl_2);
                        Glide.with(Foodupload.this).load(strUrl_2).placeholder(R.drawable.add_image).fitCenter().centerCrop().error(R.drawable.add_image).into(img_2);
                        String strUrl_3 = dataSnapshot.child("imgNo_3").getValue(String.class);
                        Log.d(TAG, "strUrl_3: "+strUrl_3);
                        Glide.with(Foodupload.this).load(strUrl_3).placeholder(R.drawable.add_image).fitCenter().centerCrop().error(R.drawable.add_image).into(img_3);
                        String strUrl_4 = dataSnapshot.child("imgNo_4").getValue(String.class);
                        Log.d(TAG, "strUrl_4: "+strUrl_4);
                        Glide.with(Foodupload.this).load(strUrl_4).placeholder(R.drawable.add_image).fitCenter().centerCrop().error(R.drawable.add_image).into(img_4);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            } else {
                edt_menu.setText(getMenuName);
            }

            // Profile fields are filled in both branches, before the emptiness check below decides
            // whether the profile panel opens.
            res_name.setText(getRestaurantName);
            res_address.setText(getRestaurantAddress);
            res_phon.setText(getRestaurantPhone);
            res_mobile.setText(getRestaurantMobile);
            res_open_hour.setText(getRestaurantOpenHour);
            edt_price.setText(getMenuPrice);
            edt_unit.setText(getMenuUnit);
            // Works only because the adapters were set earlier in onCreate.
            spn_menu_type.setSelection(getMenuTypeSelectNo);
            spn_delivery.setSelection(getMenuServiceSelectNo);
            edt_details.setText(getMenuDetails);
        }

        // The profile panel opens, and its label turns red, while any of the six profile fields is
        // empty, as filled from the extras above. It stays hidden only when all are filled.
        if(TextUtils.isEmpty(res_name.getText().toString())||TextUtils.isEmpty(res_address.getText().toString())||
                TextUtils.isEmpty(edt_place.getText().toString())||TextUtils.isEmpty(res_phon.getText().toString())||
                    TextUtils.isEmpty(res_mobile.getText().toString())||TextUtils.isEmpty(res_open_hour.getText().toString())){
            res_profile.setVisibility(View.VISIBLE);
            txtProfile.setTextColor(Color.RED);
        } else {
            res_profile.setVisibility(View.GONE);
        }

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_data();
            }
        });

        img_1 = findViewById(R.id.foodImage_1);
        img_2 = findViewById(R.id.foodImage_2);
        img_3 = findViewById(R.id.foodImage_3);
        img_4 = findViewById(R.id.foodImage_4);

        // Each slot opens the photo uploader with the current menu fields, saveStatus true and the
        // slot's database child name in imgNo.
        img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getIntent = new Intent(Foodupload.this, PhotouploadActivity.class);
                String getRestaurantLocation = edt_place.getText().toString();
                String getMenuName = edt_menu.getText().toString();
                String getMenuPrice = edt_price.getText().toString();
                String getMenuUnit = edt_unit.getText().toString();
                // The place text must contain a comma, as written by onCreate from lat and lng:
                // "13.75, 100.50" splits into "13.75" and " 100.50", the second keeping its
                // leading space.
                String[] lat_lng = getRestaurantLocation.split(",");
                getIntent.putExtra("menuName", getMenuName);
                getIntent.putExtra("menuPrice", getMenuPrice);
                getIntent.putExtra("menuUnit", getMenuUnit);
                getIntent.putExtra("lat", lat_lng[0]);
                getIntent.putExtra("lng", lat_lng[1]);
                getIntent.putExtra("menuTypeSelectNo", menuTypeSelectNo);
                getIntent.putExtra("menuServiceSelectNo", menuDeliveryServiceSelectNo);
                getIntent.putExtra("menuDetails", edt_details.getText().toString());
                getIntent.putExtra("saveStatus", true);
                getIntent.putExtra("imgNo", "imgNo_1");
                // Slot 1 alone sets these flags; slots 2 to 4 start the uploader without them.
                getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(getIntent);
            }
        });

        img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getIntent = new Intent(Foodupload.this, PhotouploadActivity.class);
                String getRestaurantLocation = edt_place.getText().toString();
                String getMenuName = edt_menu.getText().toString();
                String getMenuPrice = edt_price.getText().toString();
                String getMenuUnit = edt_unit.getText().toString();
                String[] lat_lng = getRestaurantLocation.split(",");
                getIntent.putExtra("menuName", getMenuName);
                getIntent.putExtra("menuPrice", getMenuPrice);
                getIntent.putExtra("menuUnit", getMenuUnit);
                getIntent.putExtra("lat", lat_lng[0]);
                getIntent.putExtra("lng", lat_lng[1]);
                getIntent.putExtra("menuTypeSelectNo", menuTypeSelectNo);
                getIntent.putExtra("menuServiceSelectNo", menuDeliveryServiceSelectNo);
                getIntent.putExtra("menuDetails", edt_details.getText().toString());
                getIntent.putExtra("saveStatus", true);
                // Differs from slot 1 only in imgNo and in carrying no intent flags.
                getIntent.putExtra("imgNo", "imgNo_2");
                startActivity(getIntent);
            }
        });

        img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getIntent = new Intent(Foodupload.this, PhotouploadActivity.class);
                String getRestaurantLocation = edt_place.getText().toString();
                String getMenuName = edt_menu.getText().toString();
                String getMenuPrice = edt_price.getText().toString();
                String getMenuUnit = edt_unit.getText().toString();
                String[] lat_lng = getRestaurantLocation.split(",");
                getIntent.putExtra("menuName", getMenuName);
                getIntent.putExtra("menuPrice", getMenuPrice);
                getIntent.putExtra("menuUnit", getMenuUnit);
                getIntent.putExtra("lat", lat_lng[0]);
                getIntent.putExtra("lng", lat_lng[1]);
                getIntent.putExtra("menuTypeSelectNo", menuTypeSelectNo);
                getIntent.putExtra("menuServiceSelectNo", menuDeliveryServiceSelectNo);
                getIntent.putExtra("menuDetails", edt_details.getText().toString());
                getIntent.putExtra("saveStatus", true);
                // Same intent as slot 2 with imgNo_3.
                getIntent.putExtra("imgNo", "imgNo_3");
                startActivity(getIntent);
            }
        });

        img_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getIntent = new Intent(Foodupload.this, PhotouploadActivity.class);
                String getRestaurantLocation = edt_place.getText().toString();
                String getMenuName = edt_menu.getText().toString();
                String getMenuPrice = edt_price.getText().toString();
                String getMenuUnit = edt_unit.getText().toString();
                String[] lat_lng = getRestaurantLocation.split(",");
                getIntent.putExtra("menuName", getMenuName);
                getIntent.putExtra("menuPrice", getMenuPrice);
                getIntent.putExtra("menuUnit", getMenuUnit);
                getIntent.putExtra("lat", lat_lng[0]);
                getIntent.putExtra("lng", lat_lng[1]);
                getIntent.putExtra("menuTypeSelectNo", menuTypeSelectNo);
                getIntent.putExtra("menuServiceSelectNo", menuDeliveryServiceSelectNo);
                getIntent.putExtra("menuDetails", edt_details.getText().toString());
                getIntent.putExtra("saveStatus", true);
                // Same intent as slot 2 with imgNo_4.
                getIntent.putExtra("imgNo", "imgNo_4");
                startActivity(getIntent);
            }
        });

        btn_save_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in field order and only the first empty field gets an error; later
                // fields are checked on the next tap. The place field counts as part of the
                // profile here too.
                if(TextUtils.isEmpty(res_name.getText().toString())){
                    res_name.setError("Restaurant name required!");
                } else if (TextUtils.isEmpty(res_address.getText().toString())) {
                    res_address.setError("Address is required!");
                } else if (TextUtils.isEmpty(edt_place.getText().toString())) {
                    edt_place.setError("Location is required!");
                } else if (TextUtils.isEmpty(res_phon.getText().toString())) {
                    res_phon.setError("Land line is important!");
                } else if (TextUtils.isEmpty(res_mobile.getText().toString())) {
                    res_mobile.setError("Mobile is important!");
                } else if (TextUtils.isEmpty(res_open_hour.getText().toString())) {
                    res_open_hour.setError("Open hour is required!");
                } else {
                    strRes_name = res_name.getText().toString();
                    strRes_address = res_address.getText().toString();
                    strRes_location = edt_place.getText().toString();
                    strRes_phone = res_phon.getText().toString();
                    strRes_mobile = res_mobile.getText().toString();
                    strRes_open_hour = res_open_hour.getText().toString();
                    // The panel is hidden only after all six fields pass.
                    res_profile.setVisibility(View.GONE);
                    // Writes the profile, then reads it straight back; apply updates the in-memory
                    // preferences at once, so the read sees the new values before the disk write
                    // ends.
                    saveSharedPreferences();
                    getSharedPreferences();
                }
            }
        });
    }

    /**
     * Stores the six strRes_ values, which btn_save_profile sets just before calling this, in the
     * private "userPrefs" file.
     */
    public void saveSharedPreferences() {
        Log.d(TAG, this.getClass().getSimpleName() +"|"+ new Exception().getStackTrace()[0].getMethodName());
        FirebaseDatabase FBDatabase = FirebaseDatabase.getInstance();
        DatabaseReference myRef = FBDatabase.getReference();

        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("res_name", strRes_name);
        editor.putString("res_address", strRes_address);
        editor.putString("res_location", strRes_location);
        editor.putString("res_phone", strRes_phone);
        editor.putString("res_mobile", strRes_mobile);
        editor.putString("res_open_hour", strRes_open_hour);
        // apply queues the disk write and returns without waiting for it.
        editor.apply();
    }

    /**
     * Reads the six profile keys into the sRes_ fields, with "" for any key never written, and
     * logs them.
     */
    public void getSharedPreferences() {
        Log.d(TAG, this.getClass().getSimpleName() +"|"+ new Exception().getStackTrace()[0].getMethodName());
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        sRes_name = sharedPref.getString("res_name", "");
        sRes_address = sharedPref.getString("res_address", "");
        sRes_location = sharedPref.getString("res_location", "");
        sRes_phone = sharedPref.getString("res_phone", "");
        sRes_mobile = sharedPref.getString("res_mobile", "");
        sRes_open_hour = sharedPref.getString("res_open_hour", "");
        Log.d(TAG, "sRes_name: "+sRes_name);
        Log.d(TAG, "sRes_address: "+sRes_address);
        Log.d(TAG, "sRes_location: "+sRes_location);
        Log.d(TAG, "sRes_phone: "+sRes_phone);
        Log.d(TAG, "sRes_mobile: "+sRes_mobile);
        Log.d(TAG, "sRes_open_hour: "+sRes_open_hour);
    }

    /**
     * Opens the map picker, passing every form value, the two spinner positions and saveStatus as
     * extras under the same keys onCreate reads back.
     */
    public void goToMapSelection() {
        Log.d(TAG, this.getClass().getSimpleName() +"|"+ new Exception().getStackTrace()[0].getMethodName());
        Intent intent = new Intent(Foodupload.this, Selectlocation.class);
        String getRes_name = res_name.getText().toString();
        String getRes_address = res_address.getText().toString();
        // The place text goes out as res_location too; onCreate rebuilds the place from lat and
        // lng instead.
        String getRes_location = edt_place.getText().toString();
        String getres_phon = res_phon.getText().toString();
        String getRes_mobile = res_mobile.getText().toString();
        String getRes_open_hour = res_open_hour.getText().toString();
        String getMenuName = edt_menu.getText().toString();
        String getMenuPrice = edt_price.getText().toString();
        String getMenuUnit = edt_unit.getText().toString();
        intent.putExtra("res_name", getRes_name);
        intent.putExtra("res_address", getRes_address);
        intent.putExtra("res_location", getRes_location);
        intent.putExtra("res_phone", getres_phon);
        intent.putExtra("res_mobile", getRes_mobile);
        intent.putExtra("res_open_hour", getRes_open_hour);
        intent.putExtra("menuName", getMenuName);
        intent.putExtra("menuPrice", getMenuPrice);
        intent.putExtra("menuUnit", getMenuUnit);
        intent.putExtra("menuTypeSelectNo", menuTypeSelectNo);
        intent.putExtra("menuServiceSelectNo", menuDeliveryServiceSelectNo);
        intent.putExtra("menuDetails", edt_details.getText().toString());
        intent.putExtra("saveStatus", saveStatus);
        startActivity(intent);
    }

    /**
     * Copies the place field into shop_location and marks the place layout with an error when it's
     * empty; it only marks, and save_data decides from shop_location whether to stop.
     */
    public void save_profile () {
        Log.d(TAG, this.getClass().getSimpleName() +"|"+ new Exception().getStackTrace()[0].getMethodName());
        TextInputLayout til_place = findViewById(R.id.til_place);
        shop_location = edt_place.getText().toString();
        if(shop_location.isEmpty()) {
            til_place.setError(getString(R.string.location_required));
            til_place.requestFocus();
        }
    }

    /**
     * Checks the menu fields in a fixed order, stopping at the first failure with an error and
     * focus on that field's layout, then writes six children under the menu's node and switches
     * the screen to image upload.
     */
    public void save_data () {
        Log.d(TAG, this.getClass().getSimpleName() +"|"+ new Exception().getStackTrace()[0].getMethodName());
        TextInputLayout til_name = findViewById(R.id.til_menu);
        TextInputLayout til_menutype = findViewById(R.id.til_menutype);
        TextInputLayout til_price = findViewById(R.id.til_price);
        TextInputLayout til_unit = findViewById(R.id.til_unit);
        TextInputLayout til_delivery = findViewById(R.id.til_deliveryoption);
        TextInputLayout til_details = findViewById(R.id.til_details);

        menu_name = edt_menu.getText().toString();
        if(menu_name.isEmpty()) {
            til_name.setError(getString(R.string.menu_required));
            til_name.requestFocus();
            return;
        }

        // The name becomes a database key, which can't hold '.', '#', '$', '[', ']' or '/'.
        if(menu_name.matches(".*[.#$\\[\\]/].*")) {
            // For example "Pad.Thai" or "A/B" is rejected here, while "Pad Thai" passes.
            til_name.setError(getString(R.string.menu_name_invalid));
            til_name.requestFocus();
            return;
        }

        // menutype is "" while the prompt row is selected, as set by the listener in menu_type.
        if(menutype.isEmpty()) {
            til_menutype.setError(getString(R.string.menu_type_select_required));
            til_menutype.requestFocus();
            return;
        }

        menu_price = edt_price.getText().toString();
        if(menu_price.isEmpty()) {
            til_price.setError(getString(R.string.price_required));
            til_price.requestFocus();
            return;
        }

        menu_unit = edt_unit.getText().toString();
        if(menu_unit.isEmpty()) {
            til_unit.setError(getString(R.string.unit_required));
            til_unit.requestFocus();
            return;
        }

        // menu_delivery_option is "" while the prompt row is selected, as set by the listener in
        // delivery_service.
        if(menu_delivery_option.isEmpty()) {
            til_delivery.setError(getString(R.string.delivery_select_option_required));
            til_delivery.requestFocus();
            return;
        }

        menu_details = edt_details.getText().toString();
        if(menu_details.isEmpty()) {
            til_details.setError(getString(R.string.details_required));
            til_details.requestFocus();
            return;
        }

        // The place picked on the map is checked last, so no menu is written without one.
        save_profile();
        if(shop_location.isEmpty()) {
            return;
        }

        // The name is locked from here on because it names the node written below.
        findViewById(R.id.image_upload_layout).setVisibility(View.VISIBLE);
        edt_menu.setEnabled(false);
        // goToMapSelection forwards this value under saveStatus, which onCreate reads to open in
        // saved mode.
        saveStatus = true;

        FirebaseDatabase FBDatabase = FirebaseDatabase.getInstance();
        DatabaseReference myRef = FBDatabase.getReference(realtimeDatabasepath+"/"+menu_name);
        // Each setValue is a separate write to one child; other children of the node, such as the
        // imgNo_ image entries, are left as they are.
        myRef.child("type").setValue(menutype);
        myRef.child("price").setValue(menu_price);
        myRef.child("unit").setValue(menu_unit);
        myRef.child("location").setValue(shop_location);
        myRef.child("delivery_option").setValue(menu_delivery_option);
        myRef.child("details").setValue(menu_details);
        save_button.setVisibility(View.GONE);
        finish_button.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the menu type spinner from the menu_type array resource, with row 0 as a prompt: it
     * can't be picked from the list, shows gray, and maps to an empty menutype.
     */
    public void menu_type() {
        Log.d(TAG, this.getClass().getSimpleName() +"|"+ new Exception().getStackTrace()[0].getMethodName());
        String menu_type[] = getResources().getStringArray(R.array.menu_type);
        final List<String> menuTypeList = new ArrayList<>(Arrays.asList(menu_type));
        final ArrayAdapter<String> menuDataAdapter;
        menuDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, menuTypeList) {

            @Override
            public boolean isEnabled(int position) {
                // isEnabled false keeps row 0 from being chosen in the drop-down list, though
                // setSelection(0) still selects it.
                if (position == 0) {
                    // Disable the first item from Spinner
                    return false;
                }
                else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Row views are reused, so each one's color is set both ways and never kept from
                // an earlier position.
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        menuDataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spn_menu_type.setAdapter(menuDataAdapter);
        spn_menu_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears menutype so save_data rejects the form; any other row stores
                // its text and position and echoes the text into edt_menu_type.
                String selectedItemText = (String) parent.getItemAtPosition(position);
                if(position > 0) {
                    menutype = selectedItemText;
                    menuTypeSelectNo = position;
                    ((TextView) view).setTextColor(Color.BLACK);
                    Log.d(TAG, "menutype: "+menutype);
                    edt_menu_type.setText(menutype);
                }
                else {
                    menutype = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Only shows a reminder; menutype keeps whatever value it had.
                Toast.makeText(getApplicationContext(), getString(R.string.menu_type_select_required), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same pattern as menu_type for the delivery_options array, feeding menu_delivery_option,
     * menuDeliveryServiceSelectNo and edt_delivery.
     */
    public void delivery_service() {
        Log.d(TAG, this.getClass().getSimpleName() +"|"+ new Exception().getStackTrace()[0].getMethodName());
        String delivery_options[] = getResources().getStringArray(R.array.delivery_options);
        final List<String> deliveryOptionList = new ArrayList<>(Arrays.asList(delivery_options));
        final ArrayAdapter<String> serviceDataAdapter;
        serviceDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, deliveryOptionList) {

            @Override
            public boolean isEnabled(int position) {
                // Row 0 is the prompt and can't be picked from the list.
                if (position == 0) {
                    // Disable the first item from Spinner
                    return false;
                }
                else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        serviceDataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spn_delivery.setAdapter(serviceDataAdapter);
        spn_delivery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = (String) parent.getItemAtPosition(position);
                // Position 0 clears menu_delivery_option, which makes save_data stop at the
                // delivery check; any other row stores its text and position.
                if(position > 0) {
                    menu_delivery_option = selectedItemText;
                    menuDeliveryServiceSelectNo = position;
                    ((TextView) view).setTextColor(Color.BLACK);
                    edt_delivery.setText(menu_delivery_option);
                }
                else {
                    menu_delivery_option = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Only shows a reminder; menu_delivery_option keeps whatever value it had.
                Toast.makeText(getApplicationContext(), getString(R.string.delivery_select_option_required), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
