/*
 * Binds parallel string lists, one entry per dish, to list rows. Each row shows four product
 * images loaded by Glide, the dish name, price and details, and, where present, the shop distance,
 * travel time and address. Tapping the first image opens a dialog that shows the row's images one
 * at a time through Picasso, stepped by right and left arrow texts. Both arrows read and write the
 * adapter-wide fields click and checkEmptyUrl, and each popup resets them on opening, so only one
 * popup's position is tracked at a time.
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

public class Frag2Adapter extends BaseAdapter {


    /**
     * Log tag shared with the fragments, so all their traces can be filtered together.
     */
    String TAG = "PaiFood";
    // Index of the image currently shown in the popup (0..3)
    int click = 0;
    /**
     * Shared by both arrow handlers: true once an image was shown for the current click index, and
     * as each popup opens; it gates whether the next arrow press moves the index at all.
     */
    boolean checkEmptyUrl = false;

    /**
     * Used only to reach the layout inflater service when building each row.
     */
    private Context objContext;
    /**
     * The lists are parallel and indexed by row position; the constructor keeps the caller's
     * references, so entries the caller adds later are seen by the next getView call.
     */
    ArrayList<String> imageUrl_1;
    ArrayList<String> imageUrl_2;
    ArrayList<String> imageUrl_3;
    ArrayList<String> imageUrl_4;
    ArrayList<String> price;
    ArrayList<String> menu;
    ArrayList<String> shopDistance;
    ArrayList<String> shopDuration;
    ArrayList<String> shopAddress;
    ArrayList<String> buyerAddress;
    ArrayList<String> details;

    // Firebase
    FirebaseAuth mAuth;
    private FirebaseDatabase mDatabase;
    /**
     * Root reference of the default database, obtained once in the constructor.
     */
    private DatabaseReference mDatabaseRef;
    FirebaseAuth.AuthStateListener mAuthListener;
    // Constructor
    public Frag2Adapter(Context context, ArrayList<String> _imageUrl1, ArrayList<String> _imageUrl2, ArrayList<String> _imageUrl3, ArrayList<String> _imageUrl4, ArrayList<String> _menu, ArrayList<String> _price,ArrayList<String> _shopDistance,ArrayList<String> _shopDuration,ArrayList<String> _shopAddress,ArrayList<String> _buyerAddress,ArrayList<String> _details){
        // Stack frame 0 of a fresh exception is the current method, so this logs
        // "Frag2Adapter|<init>".
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        this.objContext = context;
        this.imageUrl_1 = _imageUrl1;
        this.imageUrl_2 = _imageUrl2;
        this.imageUrl_3 = _imageUrl3;
        this.imageUrl_4 = _imageUrl4;
        this.price = _price;
        this.menu = _menu;
        this.shopDistance = _shopDistance;
        this.shopDuration = _shopDuration;
        this.shopAddress = _shopAddress;
        this.buyerAddress = _buyerAddress;
        this.details=_details;

        // Both Firebase handles are set here, before any row is drawn.
        mDatabase = FirebaseDatabase.getInstance();
        mDatabaseRef= mDatabase.getReference();

    }

    @Override
    public int getCount() {

        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        // The row count comes from menu alone, so every list read without a size check in getView
        // needs at least this many entries.
        return menu.size();
    }

    @Override
    public Object getItem(int i) {

        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        // No row object is exposed, so a caller of getItem gets null for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {

        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        // Every row reports the same id.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        // Get View for row item
        view = ((LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.frag2_item_listview, viewGroup, false);
        // Each image slot takes this position's entry from its own list, so imageUrl_1 to
        // imageUrl_4 must each be as long as menu, or get() throws.
        final ImageView productImage1 = view.findViewById(R.id.product_image_view);
        Glide.with(view.getContext())
                .load(imageUrl_1.get(position))
                .fitCenter()
                .centerCrop()
                .into(productImage1);

        // Only this slot adds a cross-fade when its image appears.
        final ImageView productImage2 = view.findViewById(R.id.product_image_view_2);
        Glide.with(view.getContext())
                .load(imageUrl_2.get(position))
                .fitCenter()
                .centerCrop()
                .crossFade()
                .into(productImage2);

        final ImageView productImage3 = view.findViewById(R.id.product_image_view_3);
        Glide.with(view.getContext())
                .load(imageUrl_3.get(position))
                .fitCenter()
                .centerCrop()
                .into(productImage3);


        final ImageView productImage4 = view.findViewById(R.id.product_image_view_4);
        Glide.with(view.getContext())
                .load(imageUrl_4.get(position))
                .fitCenter()
                .centerCrop()
                .into(productImage4);


        // Name, price and details are read with no size check, unlike the distance, duration and
        // address below.
        TextView fNameTxt = view.findViewById(R.id.product_name_view);
        fNameTxt.setText(menu.get(position));

        TextView fPriceTxt = view.findViewById(R.id.product_price_view);
        fPriceTxt.setText(price.get(position));

        TextView fDetailTxt = view.findViewById(R.id.tvDetails);
        fDetailTxt.setText(details.get(position));

        // A row's distance and duration entries stay null, so the texts empty, until its route
        // comes; shopDuration is read under the shopDistance size check.
        if(shopDistance.size() > position)
        {
            TextView fDistanceTxt = view.findViewById(R.id.tvDistance);

            fDistanceTxt.setText(shopDistance.get(position));
        }

        if(shopDistance.size() > position)
        {
            TextView fTimeTravelTxt = view.findViewById(R.id.tvTimetravel);
            fTimeTravelTxt.setText(shopDuration.get(position));
        }

        // The address entry is null, so the text empty, until the row's route comes.
        if(shopAddress.size() > position)
        {
            TextView fShopAddressTxt = view.findViewById(R.id.tvAddress);
            fShopAddressTxt.setText(shopAddress.get(position));
        }

        // Show the product images in a popup with left/right navigation
        productImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built for each tap on the first image.
                Dialog dialog = new Dialog(v.getContext());
                dialog.setContentView(R.layout.image_layout);
                // Final so both arrow handlers can load into this same view.
                final ImageView popupImage = dialog.findViewById(R.id.popup_image);
                Picasso.with(v.getContext()).load(imageUrl_1.get(position)).into(popupImage);
                // Each popup starts on the first image, free to step right.
                click = 0;
                checkEmptyUrl = true;

                // Cancelling, for example with the back key, puts the index back to the first
                // image.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        click = 0;
                    }
                });
                dialog.show();

                // Pressing the right arrow moves forward through the four URL lists for this row's
                // position.
                TextView rightTxt = dialog.findViewById(R.id.right);
                rightTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View rightView) {
                        // The index only advances past 3 never, and only after the previous press
                        // found a non-null URL or the popup opened. For example, click 1 with
                        // checkEmptyUrl true becomes 2.
                        if (click < 3 && checkEmptyUrl) {
                            click = click + 1;
                        }
                        // The branch matching the updated index loads that slot's URL into the
                        // popup; a null URL in the matching slot falls through to the else.
                        if (click == 0 && imageUrl_1.get(position) != null) {
                            Log.d(TAG, "imageUrl_1: " + imageUrl_1.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(rightView.getContext()).load(imageUrl_1.get(position)).into(popupImage);
                        } else if (click == 1 && imageUrl_2.get(position) != null) {
                            Log.d(TAG, "imageUrl_2: " + imageUrl_2.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(rightView.getContext()).load(imageUrl_2.get(position)).into(popupImage);
                        } else if (click == 2 && imageUrl_3.get(position) != null) {
                            Log.d(TAG, "imageUrl_3: " + imageUrl_3.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(rightView.getContext()).load(imageUrl_3.get(position)).into(popupImage);
                        } else if (click == 3 && imageUrl_4.get(position) != null) {
                            Log.d(TAG, "imageUrl_4: " + imageUrl_4.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(rightView.getContext()).load(imageUrl_4.get(position)).into(popupImage);
                        } else {
                            // Clearing the flag makes the next right press retry the same index
                            // instead of advancing, so one press after a null slot shows nothing
                            // new. The first slot has none before it, so the next press may step
                            // on from there.
                            checkEmptyUrl = click == 0;
                            // Steps back to the slot before the null one, and Math.max keeps the
                            // index from going below 0. For example, click 3 with a null fourth
                            // URL becomes 2, and click 0 stays 0.
                            click = Math.max(click - 1, 0);
                        }
                        Log.d(TAG, "click: " + click);
                    }
                });

                // Pressing the left arrow walks the same four slots backwards.
                TextView leftTxt = dialog.findViewById(R.id.left);
                leftTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View leftView) {
                        Log.d(TAG, "click: " + click);
                        // Mirrors the right arrow: it steps back only above 0 and only while the
                        // flag is set. For example, click 2 with the flag true becomes 1.
                        if (click > 0 && checkEmptyUrl) {
                            click = click - 1;
                        }
                        if (click == 0 && imageUrl_1.get(position) != null) {
                            Log.d(TAG, "imageUrl_1: " + imageUrl_1.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(leftView.getContext()).load(imageUrl_1.get(position)).into(popupImage);
                        } else if (click == 1 && imageUrl_2.get(position) != null) {
                            Log.d(TAG, "imageUrl_2: " + imageUrl_2.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(leftView.getContext()).load(imageUrl_2.get(position)).into(popupImage);
                        } else if (click == 2 && imageUrl_3.get(position) != null) {
                            Log.d(TAG, "imageUrl_3: " + imageUrl_3.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(leftView.getContext()).load(imageUrl_3.get(position)).into(popupImage);
                        } else if (click == 3 && imageUrl_4.get(position) != null) {
                            Log.d(TAG, "imageUrl_4: " + imageUrl_4.get(position));
                            checkEmptyUrl = true;
                            Picasso.with(leftView.getContext()).load(imageUrl_4.get(position)).into(popupImage);
                        } else {
                            // Unlike the right arrow, the index stays where it is, and with the
                            // flag cleared the next left press does not step back but checks the
                            // same slot again.
                            checkEmptyUrl = false;
                        }
                    }
                });
            }
        });

        return view;
    }
}
