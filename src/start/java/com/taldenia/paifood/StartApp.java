package com.taldenia.paifood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric, its host here, on the phone PaiFoodTest sets up (the
 * directions stand-in on loopback with the app's setting pointing at it, a seller signed in, the
 * location permission granted, a last known position, an empty store). It starts the launcher
 * activity from the manifest, lets the screen settle, writes it to target/start.png and prints
 * what it shows. Run it with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends PaiFoodTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Follows whichever activity the manifest marks as launcher. With none, this intent is
        // null and the next line fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        // The screen is drawn only after this, so it includes work posted during start-up, such as
        // the list rows.
        settle();

        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view. createBitmap throws if either size is 0, so layout
        // must have run.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getSimpleName() + ", screen in " + png.getAbsolutePath());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
        }
        // A list that is not in the current layout prints "no view". The count is the adapter's,
        // while the rows printed are only those laid out as children.
        for (int id : new int[]{R.id.frag1ListView, R.id.frag2ListView}) {
            ListView list = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (list == null ? "no view" : list.getCount() + " rows"));
            for (int position = 0; list != null && position < list.getChildCount(); position++) {
                View item = list.getChildAt(position);
                System.out.println("  " + text(item, R.id.product_name_view) + " | " + text(item, R.id.product_price_view)
                        + " | " + text(item, R.id.tvDistance) + " | " + text(item, R.id.tvTimetravel) + " | " + text(item, R.id.tvAddress));
            }
        }
    }
}
