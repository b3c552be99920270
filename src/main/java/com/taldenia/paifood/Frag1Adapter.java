/*
 * Feeds a ListView from parallel lists that are indexed by row position. Each row shows four
 * product images, the name, price, unit and details, and, once known, a shop distance, travel time
 * and address. getView builds every row from its position, so the image, menu, price, unit and
 * details lists must each hold at least getCount entries; the three route lists are checked
 * against the position first. Tapping a row's first image opens a popup whose left and right
 * arrows page through that row's four image URLs. The page index and the empty-URL flag are
 * adapter fields shared by every row's popup, and they are reset each time a popup opens.
 */
package com.taldenia.paifood;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Frag1Adapter extends BaseAdapter {

    /**
     * Used only to get the layout inflater for new rows.
     */
    private Context objContext;
    String TAG = "PaiFood";
    /**
     * Index, from 0 to 3, of the image the open popup shows. It belongs to the adapter rather than
     * to a row, so each popup reuses it and resets it when it opens.
     */
    int click = 0;
    /**
     * True while the popup stands on an image found with a URL, and as each popup opens. The arrow
     * handlers only move the index while this is true.
     */
    boolean checkEmptyUrl = false;
    /**
     * The four URL lists hold one entry per row, and the popup treats a null entry as an empty
     * slot.
     */
    ArrayList<String> imageUrl_1;
    ArrayList<String> imageUrl_2;
    ArrayList<String> imageUrl_3;
    ArrayList<String> imageUrl_4;
    ArrayList<String> price;
    ArrayList<String> unit;
    ArrayList<String> menu;
    ArrayList<String> shopDistance;
    ArrayList<String> shopDuration;
    ArrayList<String> shopAddress;
    ArrayList<String> buyerAddress;
    ArrayList<String> details;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mDatabaseRef;
    FirebaseAuth mAuth;
    FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Holds the caller's lists by reference, so entries the caller sets later (such as route
     * results) appear the next time rows are drawn.
     */
    public Frag1Adapter(Context objContext, ArrayList<String> imageUrl_1,ArrayList<String> imageUrl_2,ArrayList<String> imageUrl_3,ArrayList<String> imageUrl_4, ArrayList<String> menu, ArrayList<String> price, ArrayList<String> unit, ArrayList<String> shopDistance, ArrayList<String> shopDuration, ArrayList<String> shopAddress, ArrayList<String> buyerAddress, ArrayList<String> details) {
        // The first frame of a fresh exception's stack trace is the current method, so this logs
        // the class and method name. The other methods repeat this line.
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        this.objContext = objContext;
        this.imageUrl_1 = imageUrl_1;
        this.imageUrl_2 = imageUrl_2;
        this.imageUrl_3 = imageUrl_3;
        this.imageUrl_4 = imageUrl_4;
        this.price = price;
        this.unit = unit;
        this.menu = menu;
        this.shopDistance = shopDistance;
        this.shopDuration = shopDuration;
        this.shopAddress = shopAddress;
        this.buyerAddress = buyerAddress;
        this.details = details;
        mDatabase = FirebaseDatabase.getInstance();
        mDatabaseRef = mDatabase.getReference();
    }

    @Override
    public int getCount() {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        // The menu list sets the row count, and every list that getView reads without a size check
        // must be at least this long.
        return this.menu.size();
    }


    @Override
    public Object getItem(int position) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        return null;
    }

    @Override
    public long getItemId(int position) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        // A fresh row is inflated on every call and the passed-in view is not reused, so each
        // redraw binds all texts, images and listeners anew.
        LayoutInflater objLayoutInflater = (LayoutInflater) objContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // it to the ListView to add the row.
        final View objRowView = objLayoutInflater.inflate(R.layout.frag1_item_listview,
                parent, false);

        // Load the four product images of this row
        final ImageView productImage1 = objRowView.findViewById(R.id.product_image_view);
        Glide.with(objRowView.getContext()).load(imageUrl_1.get(position)).fitCenter().centerCrop().into(productImage1);

        final ImageView productImage2 = objRowView.findViewById(R.id.product_image_view_2);
        Glide.with(objRowView.getContext()).load(imageUrl_2.get(position)).fitCenter().centerCrop().crossFade().into(productImage2);

        final ImageView productImage3 = objRowView.findViewById(R.id.product_image_view_3);
        Glide.with(objRowView.getContext()).load(imageUrl_3.get(position)).fitCenter().centerCrop().into(productImage3);

        final ImageView productImage4 = objRowView.findViewById(R.id.product_image_view_4);
        Glide.with(objRowView.getContext()).load(imageUrl_4.get(position)).fitCenter().centerCrop().into(productImage4);

        ((TextView) objRowView.findViewById(R.id.product_name_view)).setText(menu.get(position));

        ((TextView) objRowView.findViewById(R.id.product_price_view)).setText(price.get(position));

        ((TextView) objRowView.findViewById(R.id.product_unit_view)).setText(unit.get(position));
        ((TextView) objRowView.findViewById(R.id.tvDetails)).setText(details.get(position));

        // The distance, duration and address entries stay null, so the texts empty, until the
        // row's route comes.
        if (shopDistance.size()>position) {
            ((TextView) objRowView.findViewById(R.id.tvDistance)).setText(shopDistance.get(position));
        }

        // The duration text is guarded by the distance list's size.
        if (shopDistance.size()>position) {
            ((TextView) objRowView.findViewById(R.id.tvTimetravel)).setText(shopDuration.get(position));
        }

        // With a position of 2 and an address list of size 2, the check fails and the address text
        // keeps its layout default.
        if (shopAddress.size()>position) {
            ((TextView) objRowView.findViewById(R.id.tvAddress)).setText(shopAddress.get(position));
        }

        // Tapping the first image opens a popup that pages through the product images
        productImage1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog in the tapped view's context.
                final Dialog dialog = new Dialog(v.getContext());

                dialog.setContentView(R.layout.image_layout);
                final ImageView popupImage = dialog.findViewById(R.id.popup_image);
                // The popup opens on the first URL without the null check that the arrow handlers
                // make.
                Picasso.with(v.getContext()).load(imageUrl_1.get(position)).into(popupImage);
                // Each popup starts on the first image, free to step right.
                click = 0;
                checkEmptyUrl = true;
                // Cancelling the popup, as by the back key or a touch outside, resets the shared
                // index.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        click = 0;
                    }
                });
                dialog.show();

                // The arrow views are looked up in the dialog's own content, which exists only
                // after setContentView.
                dialog.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index only steps forward while the popup stands on an image with a
                        // URL, or has just opened, and never goes past 3.
                        if (click < 3 && checkEmptyUrl) {
                            click = click + 1;
                        }
                        // The branch is picked by the index after the step. Each branch that finds
                        // a URL loads it into the same popup view and sets the flag, so the next
                        // press may move again.
                        if (click == 0 && imageUrl_1.get(position) != null) {
                            Log.d(TAG, "imageUrl_1: " + imageUrl_1.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(v.getContext()).load(imageUrl_1.get(position)).into(popupImage);
                        } else if (click == 1 && imageUrl_2.get(position) != null) {
                            Log.d(TAG, "imageUrl_2: " + imageUrl_2.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(v.getContext()).load(imageUrl_2.get(position)).into(popupImage);
                        } else if (click == 2 && imageUrl_3.get(position) != null) {
                            Log.d(TAG, "imageUrl_3: " + imageUrl_3.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(v.getContext()).load(imageUrl_3.get(position)).into(popupImage);
                        } else if (click == 3 && imageUrl_4.get(position) != null) {
                            Log.d(TAG, "imageUrl_4: " + imageUrl_4.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(v.getContext()).load(imageUrl_4.get(position)).into(popupImage);
                        } else {
                            // An empty slot sends the index back one. The first slot has none
                            // before it, so the next press may step on from there.
                            checkEmptyUrl = click == 0;
                            // Worked case with images 1 and 2 present and 3 missing: from index 1
                            // a press raises it to 2, finds no URL, clears the flag and drops back
                            // to 1. The next press skips the increment and shows image 2 again, so
                            // paging right never passes the empty slot.
                            click = Math.max(click - 1, 0);
                        }
                        Log.d(TAG, "click: " + click);
                    }
                });

                dialog.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "click: " + click);
                        // The index steps back only while the flag is set, so a press after an
                        // empty slot leaves it unchanged.
                        if (click > 0 && checkEmptyUrl) {
                            click = click - 1;
                        }
                        // The same slot lookup as the right arrow, run on the index after the step
                        // back.
                        if (click == 0 && imageUrl_1.get(position) != null) {
                            Log.d(TAG, "imageUrl_1: " + imageUrl_1.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(v.getContext()).load(imageUrl_1.get(position)).into(popupImage);
                        } else if (click == 1 && imageUrl_2.get(position) != null) {
                            Log.d(TAG, "imageUrl_2: " + imageUrl_2.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(v.getContext()).load(imageUrl_2.get(position)).into(popupImage);
                        } else if (click == 2 && imageUrl_3.get(position) != null) {
                            Log.d(TAG, "imageUrl_3: " + imageUrl_3.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(v.getContext()).load(imageUrl_3.get(position)).into(popupImage);
                        } else if (click == 3 && imageUrl_4.get(position) != null) {
                            Log.d(TAG, "imageUrl_4: " + imageUrl_4.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(v.getContext()).load(imageUrl_4.get(position)).into(popupImage);
                        } else {
                            // An empty slot leaves the index where it is and clears the flag.
                            // Later left presses then stay put until a right press steps the index
                            // down one, or, at slot 0, sets the flag again.
                            checkEmptyUrl = false;

                        }
                    }
                });

            }
            });

        // The row is returned with its popup listener already attached.
        return objRowView;
    }

}
