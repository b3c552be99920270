/*
 * Robolectric tests of the main screen, each starting from the phone that PaiFoodTest prepares,
 * with a seller signed in and location granted. The first test checks the five tab titles in order
 * and the location request made at start. The second pages through tabs 2 to 4 and checks what
 * each page shows. The third saves a menu on the form and follows its finish button back here.
 */
package com.taldenia.paifood;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends PaiFoodTest {

    @Test
    public void startsOnFiveTitledTabsAndAsksForLocation() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        TabLayout tabs = main.findViewById(R.id.tabs);
        int[] titles = {R.string.tab_text_1, R.string.tab_text_2, R.string.tab_text_3, R.string.tab_text_4, R.string.tab_text_5};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(main.getString(titles[i]), tabs.getTabAt(i).getText().toString());
        }
        // Only the last permission request is checked: it must include both fine and coarse
        // location, and other permissions in it are allowed.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)));
    }

    @Test
    public void infoTabsShowTheirPagesWithTransparentScriptedWebViews() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Tabs 0 and 1 are not checked; tab 2 must be a TextView showing info_text, and tabs 3 and
        // 4 must be WebViews.
        for (int tab = 2; tab <= 4; tab++) {
            pager.setCurrentItem(tab);
            // Settling lets the pager create and attach the selected page before its view is read.
            settle();
            // The page is taken from the adapter's fragment for this position rather than from the
            // pager's children, whose order need not follow tab order.
            View page = ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
            if (tab == 2) {
                assertEquals(main.getString(R.string.info_text), ((TextView) page).getText().toString());
            } else {
                assertTrue(((WebView) page).getSettings().getJavaScriptEnabled());
                assertEquals(Color.TRANSPARENT, shadowOf((WebView) page).getBackgroundColor());
            }
        }
    }

    @Test
    public void finishOnTheFormReturnsToMain() throws Exception {
        // saveMenu leaves the form open after Save, and the finish button must then be visible.
        Foodupload form = saveMenu("Pad Thai", "50", "plate", "Fried noodles", 13.75, 100.5);
        assertEquals(View.VISIBLE, form.finish_button.getVisibility());
        form.finish_button.performClick();
        // follow fails unless the last activity started from the form is MainActivity.
        follow(form, MainActivity.class);
    }
}
