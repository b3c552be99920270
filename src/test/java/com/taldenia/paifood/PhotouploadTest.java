/*
 * Robolectric tests of the screen that takes one picture for a menu's image slot. It can take the
 * picture from the gallery or the camera, turn it and upload it. Most tests first save a menu on
 * the form and tap its first slot, then feed the gallery or camera result by hand and read the
 * preview bitmap from ivImage. An upload is checked in two ways: through the in-memory store,
 * where the slot key holds a file URL, and by following the screen back to the form. The last test
 * writes image entries straight into the store and watches the list follow them.
 */
package com.taldenia.paifood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotouploadTest extends PaiFoodTest {

    /**
     * Saves "Pad Thai" first so the slot belongs to a stored menu, then taps img_1, which must
     * start PhotouploadActivity.
     */
    PhotouploadActivity openSlot() throws Exception {
        Foodupload form = saveMenu("Pad Thai", "50", "plate", "Fried noodles", 13.75, 100.5);
        form.img_1.performClick();
        return follow(form, PhotouploadActivity.class);
    }

    static Bitmap preview(PhotouploadActivity upload) {
        return ((BitmapDrawable) upload.ivImage.getDrawable()).getBitmap();
    }

    @Test
    public void galleryPictureIsPreviewedRotatedUploadedAndShownInItsSlot() throws Exception {
        PhotouploadActivity upload = openSlot();
        upload.ivGallery.performClick();
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        File photo = picture("noodles.jpg", 80, 40, Color.RED);
        // Answers the gallery request with an 80 by 40 JPEG file, so the unrotated preview is 80
        // wide.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(80, preview(upload).getWidth());

        // One tap turns the picture a quarter, swapping its sides to 40 by 80.
        upload.ivRotate.performClick();
        assertEquals(40, preview(upload).getWidth());
        assertEquals(80, preview(upload).getHeight());

        upload.ivUpload.performClick();
        settle();
        // The slot key holds a file URL whose picture decodes to 40 by 80, so the rotated picture
        // is what was uploaded.
        String url = (String) stored(USER_KEY + "/Pad Thai/imgNo_1");
        Bitmap stored = BitmapFactory.decodeFile(Uri.parse(url).getPath());
        assertEquals(40, stored.getWidth());
        assertEquals(80, stored.getHeight());

        Foodupload form = follow(upload, Foodupload.class);
        // The slot's image can load after the first settle, so this waits up to 20 more rounds
        // while it still shows the add_image placeholder.
        for (int i = 0; i < 20 && shadowOf(form.img_1.getDrawable()).getCreatedFromResId() == R.drawable.add_image; i++) {
            settle();
        }
        assertNotEquals(R.drawable.add_image, shadowOf(form.img_1.getDrawable()).getCreatedFromResId());
        // The form reopened from the upload screen still shows the saved menu's name.
        assertEquals("Pad Thai", form.edt_menu.getText().toString());
    }

    @Test
    public void cameraThumbnailIsStretchedToThePreviewSizeAndRotatesAQuarterATap() throws Exception {
        PhotouploadActivity upload = openSlot();
        Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The camera result goes straight to onActivityResult, with a 160 by 120 thumbnail in the
        // "data" extra.
        upload.onActivityResult(upload.CAMERA_REQUEST, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        // The 160 by 120 thumbnail becomes a 900 by 1600 preview, so it is stretched rather than
        // kept to scale.
        assertEquals(900, preview(upload).getWidth());
        assertEquals(1600, preview(upload).getHeight());
        // Each tap swaps the sides, so the widths alternate; four taps make a full turn and the
        // fifth turns one more quarter.
        int[] widths = {1600, 900, 1600, 900, 1600};
        for (int width : widths) {
            upload.ivRotate.performClick();
            assertEquals(width, preview(upload).getWidth());
        }
    }

    @Test
    public void uploadWithoutAPictureOrFromAMissingFileOnlyToasts() throws Exception {
        PhotouploadActivity upload = openSlot();
        // With no picture chosen yet, upload only shows the no_picture toast.
        upload.ivUpload.performClick();
        assertEquals(upload.getString(R.string.no_picture), ShadowToast.getTextOfLatestToast());

        upload.ivGallery.performClick();
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        // gone.jpg is never written, so the result points at a missing file, and the toast must
        // end with the fail text.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"))));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(upload.getString(R.string.fail)));
        settle();
        // Neither attempt wrote anything under the slot key.
        assertEquals(null, stored(USER_KEY + "/Pad Thai/imgNo_1"));
    }

    @Test
    public void listShowsOneImagePerKeyAndFollowsChanges() throws Exception {
        DatabaseReference images = FirebaseDatabase.getInstance().getReference(USER_KEY + "/แหนม/image");
        String photo = Uri.fromFile(picture("larb.jpg", 20, 20, Color.GREEN)).toString();
        images.child("first").setValue(photo);
        // Two children hold the same URL, and the list still counts two rows, one for each key.
        images.child("second").setValue(photo);
        // Built directly with menuName and imgNo extras rather than opened from a saved menu.
        ActivityController<PhotouploadActivity> controller = Robolectric.buildActivity(PhotouploadActivity.class,
                new Intent(app, PhotouploadActivity.class).putExtra("menuName", "Larb").putExtra("imgNo", "imgNo_1")).setup();
        PhotouploadActivity upload = controller.get();
        settle();
        assertEquals(2, upload.listView.getCount());

        // A child added while the screen listens raises the count to 3, so the list follows later
        // writes.
        images.child("third").setValue(photo);
        settle();
        assertEquals(3, upload.listView.getCount());
        android.widget.ImageView first = upload.listView.getChildAt(0).findViewById(R.id.imageURL);
        // Row images load after the rows appear, so this waits up to 20 more rounds for a
        // drawable.
        for (int i = 0; i < 20 && first.getDrawable() == null; i++) {
            settle();
        }
        assertTrue(first.getDrawable() != null);

        // Once the screen is gone, a changed image loads into nothing.
        controller.pause().stop().destroy();
        // No assertion follows: the test only needs this write, delivered after destroy, to raise
        // no exception.
        images.child("first").setValue(Uri.fromFile(picture("som.jpg", 30, 30, Color.RED)).toString());
        settle();
    }
}
