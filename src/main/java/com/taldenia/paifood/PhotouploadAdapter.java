/*
 * Feeds the activity's ListView one row per key in a list it shares with PhotouploadActivity, each
 * row showing an image fetched by URL. The activity refills that list from its database listener
 * and calls notifyDataSetChanged, and getCount reads the list's current size. For each row,
 * getView reads the value under the user's node, then แหนม, image and the row's key, once, and has
 * Glide load it into the row's ImageView.
 */
package com.taldenia.paifood;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class PhotouploadAdapter extends BaseAdapter {

    private Context objContext;
    private FirebaseDatabase mDatabase;
    private DatabaseReference mDatabaseRef;
    FirebaseAuth mAuth;
    FirebaseAuth.AuthStateListener mAuthListener;
    String TAG = "PaiFood";
    String userEmail;
    int size;

    ArrayList<String> imageURL;

    /**
     * userEmail must already have its dots replaced, since it is used as a database key.
     */
    public PhotouploadAdapter (Context objContext, String userEmail, ArrayList<String> imageURL) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        this.objContext = objContext;
        this.userEmail = userEmail;
        this.imageURL = imageURL;

        // initiate FirebaseDatabase and its root reference
        mDatabase = FirebaseDatabase.getInstance();
        mDatabaseRef = mDatabase.getReference();
    }

    @Override
    public int getCount() {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        // Size of the shared list, so the row count follows the activity's latest refill.
        return imageURL.size();
    }

    @Override
    public Object getItem(int i) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        // getView works from the position alone and does not use getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int i) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        return 0;
    }

    @Override
    public View getView(int position, View dishLayout, ViewGroup parent) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        // Inflate a fresh row layout
        LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =
                inflater.inflate(R.layout.image_item_list,
                        parent, false);

        // Each call reassigns the shared field and reads the row's value once.
        mDatabaseRef = mDatabase.getReference().child(userEmail).child("แหนม").child("image").child(imageURL.get(position));


        ImageView imageView = view.findViewById(R.id.imageURL);
        // The read is asynchronous; the callback captures this row's view and imageView, so the
        // image lands in the row that started the read.
        mDatabaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                 Log.d(TAG, "dataSnapshot: "+dataSnapshot.getValue());
                // Loads the stored value, expected to be the image URL, into this row's ImageView.
                // A change redraws the rows through the activity's listener on the image node.
                Glide.with(view.getContext()).load(dataSnapshot.getValue()).into(imageView);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return view;
    }
}
