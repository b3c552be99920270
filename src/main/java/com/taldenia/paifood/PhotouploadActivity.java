/*
 * Lets a signed-in user take or pick a food photo, turn it in quarter steps, and upload it.
 * onCreate reads the values Foodupload sent, the user's email and the views, then starts a lasting
 * database listener whose keys fill a list shown through PhotouploadAdapter. Camera and gallery
 * results arrive in onActivityResult, which puts a bitmap into ivImage and binds the rotate button
 * to that bitmap. uploadImage compresses whatever ivImage shows and stores it in Firebase Storage.
 * It then writes the download URL to the Realtime Database and reopens Foodupload with the values
 * it received.
 */
package com.taldenia.paifood;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.kosalgeek.android.photoutil.CameraPhoto;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import com.kosalgeek.android.photoutil.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class PhotouploadActivity extends AppCompatActivity {
    EditText edt_name, edt_price, edt_unit, edt_place, edt_details;
    String name, email;
    String TAG = "PaiFood";
    Uri photoUrl;

    StorageReference storageReference;

    private final int PICK_IMAGE_REQUEST = 22;
    private Uri filePath;

    // view for image view
    private ImageView imageView;

    //Camera
    private static final int pic_id = 123;
    private Button camera_open_id;
    Bitmap rotatedBitmap;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result; both
     * fit in 16 bits, which FragmentActivity requires of request codes.
     */
    final int CAMERA_REQUEST = 13323;
    final int GALLERY_REQUEST = 22131;

    CameraPhoto cameraPhoto;
    GalleryPhoto galleryPhoto;

    ImageView ivCamera, ivGallery, ivUpload, ivImage, ivRotate;
    ListView listView;

    private Button btnSelect, btnUpload;

    /* FOR CAMERA and IMAGE FROM GALLERY*/
    String selectedPhoto;
    String uriStatus;
    String pictureName;
    String photoPath;
    /**
     * Rotation step counter shared by both rotate listeners; it cycles 1 to 4 and is not reset
     * when a new picture arrives, so a new picture's first turn continues from the previous count.
     */
    int click_no = 0;

    FirebaseStorage storage;

    /**
     * The same list object the adapter reads; loadImage's listener refills it in place, so the
     * adapter must hold this reference for its rows to follow changes.
     */
    ArrayList<String> imageURLArrayList = new ArrayList<>();
    String strUserEmail;
    PhotouploadAdapter photouploadAdapter;
    DatabaseReference imagesRef;
    ValueEventListener imagesListener;

    String realtimeDatabasepath;
    boolean saveStatus;
    String lat, lng;
    String menu_name, menu_price, menu_unit, menu_details;
    int menuTypeSelectNo, menuDeliveryServiceSelectNo;
    /**
     * Last segment of the database path that uploadImage writes the download URL to; unlike the
     * other values it is not sent back to Foodupload.
     */
    String imgNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoupload);
        // new Exception().getStackTrace()[0] is the frame of the method that creates it, so the
        // log reads class name, a bar, then onCreate; the other methods log the same way.
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());

        // Runs first so menu_name, imgNo and the other values are set before any upload; it reads
        // getIntent().getExtras(), so the starting intent needs an extras bundle.
        getIntentExtraFromFoodUpload();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            name = user.getDisplayName();
            email = user.getEmail();
            photoUrl = user.getPhotoUrl();
            // The email doubles as the prefix of the temporary camera file name.
            pictureName = user.getEmail();

            Log.d(TAG, "name: " + name);
            Log.d(TAG, "email: " + email);
            Log.d(TAG, "photoUrl: " + photoUrl);
        }

        edt_name = findViewById(R.id.edt_name);
        edt_price = findViewById(R.id.edt_price);
        edt_unit = findViewById(R.id.edt_unit);
        edt_place = findViewById(R.id.edt_place);
        edt_details = findViewById(R.id.edt_details);

        // get the Firebase  storage reference
        storageReference = FirebaseStorage.getInstance().getReference();

        // One capture intent is built here and reused by every camera click, each click
        // overwriting its EXTRA_OUTPUT extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraPhoto = new CameraPhoto(getApplicationContext());
        galleryPhoto = new GalleryPhoto(getApplicationContext());

        ivCamera = findViewById(R.id.ivCamera);
        ivGallery = findViewById(R.id.ivGallery);
        ivUpload = findViewById(R.id.ivUpload);
        ivImage = findViewById(R.id.ivImage);
        ivRotate = findViewById(R.id.ivRotate);

        // The list shows one uploaded image per key under the signed-in user's node.
        listView = findViewById(R.id.listView);
        strUserEmail = email.replace(".", "_");
        photouploadAdapter = new PhotouploadAdapter(this, strUserEmail, imageURLArrayList);
        listView.setAdapter(photouploadAdapter);
        // Comes after setAdapter, since the listener's callback calls notifyDataSetChanged on
        // photouploadAdapter.
        loadImage();

        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File imageFile = null;
                try {
                    // createTempFile puts a random number between prefix and suffix, so repeated
                    // clicks get distinct files in the app's pictures directory.
                    imageFile = File.createTempFile(pictureName, ".jpg", storageDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                photoPath = imageFile.getAbsolutePath();


                if (intent.resolveActivity(getPackageManager()) != null) {
                    // Only the path is recorded here; the picture shown afterwards is the
                    // thumbnail from the result extras, not this file.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoPath);
                    startActivityForResult(intent, CAMERA_REQUEST);
                }
                Log.d(TAG, "photoPath: " + photoPath);
            }
        });

        ivGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GalleryPhoto builds the pick intent; the chosen Uri comes back in the data of
                // onActivityResult.
                startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);

            }
        });

        ivUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImage();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // imagesRef and imagesListener are set by loadImage during onCreate.
        super.onDestroy();
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        // The list's lasting listener goes with the screen.
        imagesRef.removeEventListener(imagesListener);
    }

    // Override onActivityResult method
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        // if resultCode is RESULT_OK, show the camera or gallery picture in the image view
        if (resultCode == RESULT_OK) {

            // A cancelled or failed result skips both branches, so selectedPhoto and the shown
            // picture keep their previous state.
            if(requestCode == CAMERA_REQUEST){
                Log.d(TAG, "filePath: "+filePath);
                // selectedPhoto only marks that a picture exists; uploadImage takes the bitmap
                // from ivImage, not from this path.
                selectedPhoto = photoPath;
                // This is the small thumbnail the camera app returns in its extras.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

                int bitmap_width = thumbnail.getWidth();
                int bitmap_height = thumbnail.getHeight();
                int new_width = 900;
                int new_height = 1600;
                // Independent factors stretch the thumbnail to 900 by 1600, e.g. a 240 by 320
                // thumbnail gets 3.75 across and 5.0 down, so the aspect ratio changes unless the
                // thumbnail is already 9:16.
                float scale_width = ((float) new_width) / bitmap_width;
                float scale_height = ((float) new_height) / bitmap_height;

                Matrix scale_matrix = new Matrix();
                scale_matrix.postScale(scale_width, scale_height);

                // With filtering off, the enlargement uses nearest-neighbour sampling.
                Bitmap resized_bitmap = Bitmap.createBitmap(thumbnail, 0, 0, bitmap_width, bitmap_height, scale_matrix, false);

                ivImage.setImageBitmap(resized_bitmap);

                // Each result installs a new listener that replaces the previous one, so rotation
                // always works on the latest picture.
                ivRotate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click_no++;
                        if (click_no > 4) {
                            click_no = 1;
                        }

                        // Angles are absolute and applied to the unrotated resized_bitmap each
                        // time, not added up: clicks 1 to 4 give 90, 180, 270 and 360 (the
                        // original orientation), and a fifth click wraps to 1 and 90.
                        float rotation = 0;
                        if (click_no == 1) {
                            rotation = 90;
                        } else if (click_no == 2) {
                            rotation = 180;
                        } else if (click_no == 3) {
                            rotation = 270;
                        } else if (click_no == 4) {
                            rotation = 360;
                        }
                        ivImage.setImageBitmap(getRotatedBitmap(resized_bitmap, rotation));
                    }
                });

            } else if(requestCode == GALLERY_REQUEST){
                Uri uri = data.getData();

                galleryPhoto.setPhotoUri(uri);
                // This local photoPath shadows the field, so the camera path stored in the field
                // stays as it was.
                String photoPath = galleryPhoto.getPath();
                selectedPhoto = photoPath;
                try {
                    // Loads from the file path rather than the Uri, with a 512 by 512 request
                    // size; a missing file lands in the catch below and shows a failure toast.
                    Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                    ivImage.setImageBitmap(bitmap);
                    ivRotate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            click_no++;
                            if(click_no > 4){
                                click_no = 1;
                            }

                            float rotation = 0;
                            if(click_no == 1){
                                rotation = 90;
                            } else if(click_no == 2){
                                rotation = 180;
                            } else if(click_no == 3){
                                rotation = 270;
                            } else if(click_no == 4){
                                rotation = 360;
                            }

                            // Same absolute-angle scheme as the camera branch, applied to the
                            // loaded gallery bitmap.
                            ivImage.setImageBitmap(getRotatedBitmap(bitmap,rotation));
                        }
                    });


                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName() + getString(R.string.fail), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Copies each value Foodupload sent; a missing string key gives null, a missing int 0 and a
     * missing boolean false, and all but imgNo are sent back after a successful upload.
     */
    public void getIntentExtraFromFoodUpload() {
        menu_name = getIntent().getExtras().getString("menuName");
        menu_price = getIntent().getExtras().getString("menuPrice");
        menu_unit = getIntent().getExtras().getString("menuUnit");
        lat = getIntent().getExtras().getString("lat");
        lng = getIntent().getExtras().getString("lng");
        menuTypeSelectNo = getIntent().getExtras().getInt("menuTypeSelectNo");
        menuDeliveryServiceSelectNo = getIntent().getExtras().getInt("menuServiceSelectNo");
        menu_details = getIntent().getExtras().getString("menuDetails");
        saveStatus = getIntent().getExtras().getBoolean("saveStatus");
        imgNo = getIntent().getExtras().getString("imgNo");

    }



    /**
     * A 90 or 270 degree turn swaps the dimensions, e.g. 900 by 1600 becomes 1600 by 900, while
     * 360 keeps the original layout.
     */
    private Bitmap getRotatedBitmap(Bitmap bitmap, float rotation) {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // The rotated bitmap is also kept in the field rotatedBitmap. Filtering is on here but off
        // in the resize step.
        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    // UploadImage method
    private void uploadImage()
    {
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        // An upload needs a picture from an earlier camera or gallery result; otherwise only the
        // no-picture toast appears.
        if (selectedPhoto != "" && selectedPhoto != null) {
            Log.d(TAG, "uploading...");
            // Get the image data from the imageView as bytes

            Bitmap bitmap = ((BitmapDrawable) ivImage.getDrawable() ).getBitmap();

            //create a random UUID as the storage file name
            String randomUUID = UUID.randomUUID().toString();

            // A random UUID name keeps uploads under images/ from overwriting each other.
            final StorageReference storageRef = FirebaseStorage.getInstance().getReference("images/"+randomUUID);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The displayed bitmap, rotated or not, is JPEG-encoded at quality 25 of 100, trading
            // detail for a smaller upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 25, bytes);
            final byte[] data = bytes.toByteArray();

            final ProgressDialog progressDialog = new ProgressDialog(PhotouploadActivity.this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();

            // A failed upload or a failed URL fetch both dismiss the dialog and show the exception
            // message; success goes on to fetch the download URL.
            storageRef.putBytes(data).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Exception " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // DOWNLOAD IMAGE URL
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            String imageUrl = uri.toString();
                            // SAVE DOWNLOADED IMAGE URL TO FIREBASE REALTIME DATABASE
                            realtimeDatabasepath = email.replace(".", "_");
                            // Writes the URL at the underscored email, then menu_name, then imgNo,
                            // replacing any value there; the write is not awaited before the
                            // screen moves on.
                            FirebaseDatabase.getInstance().getReference(realtimeDatabasepath+"/"+menu_name+"/"+imgNo).setValue(imageUrl);

                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Picture uploaded.", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(getApplicationContext(), Foodupload.class);
                            // String.valueOf on a null lat or lng yields the text "null".
                            intent.putExtra("lat", String.valueOf(lat));
                            intent.putExtra("lng", String.valueOf(lng));
                            intent.putExtra("menuName", menu_name);
                            intent.putExtra("menuPrice", menu_price);
                            intent.putExtra("menuUnit", menu_unit);
                            intent.putExtra("menuTypeSelectNo", menuTypeSelectNo);
                            intent.putExtra("menuServiceSelectNo", menuDeliveryServiceSelectNo);
                            intent.putExtra("menuDetails", menu_details);
                            intent.putExtra("saveStatus", saveStatus);

                            // FLAG_ACTIVITY_CLEAR_TASK on its own, without FLAG_ACTIVITY_NEW_TASK,
                            // does not clear the task; CLEAR_TOP closes the form below this screen,
                            // so the reopened one replaces it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Exception " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
             }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot snapshot) {
                    // Percentage of bytes sent, e.g. 50,000 of 200,000 bytes shows "Uploaded 25%".
                    double progress = (100.0 * snapshot.getBytesTransferred()/snapshot.getTotalByteCount());
                    progressDialog.setMessage("Uploaded "+(int)progress+"%");
                }
             });
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_picture), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fills imageURLArrayList with the child keys under the fixed "แหนม"/"image" node. The listener
     * is persistent, so each data change refills the list and redraws it, until onDestroy.
     */
    public void loadImage(){
        Log.d(TAG, getClass().getSimpleName() + "|" + new Exception().getStackTrace()[0].getMethodName());
        // Same underscore form as strUserEmail, so this listener and the adapter address the same
        // user node.
        String userEmail = email.replace(".", "_");
        Log.d(TAG, "userEmail: " + userEmail);

        imagesRef = FirebaseDatabase.getInstance().getReference().child(userEmail).child("แหนม").child("image");
        imagesListener = imagesRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Clearing first keeps the list equal to the current children instead of
                        // appending them again on every change.
                        imageURLArrayList.clear();
                        for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                            // Only keys are kept; the adapter reads each key's value itself.
                            imageURLArrayList.add(postSnapshot.getKey());
                            Log.d(TAG, "postSnapshot: " + postSnapshot.getKey());

                        }
                        photouploadAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
}
