/*
 * Checks the user manual reached from a played tour's menu. After its menu entry is tapped, the
 * manual's pager must hold one page per slide, each with its translated text and its image.
 * texts() trims every text found in the window, and image() finds a page's ImageView by its tag
 * and returns the bitmap, so widths can be compared with the sample pictures.
 */
package com.aldenor.orpheodroidui.usermanual;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user manual, opened from a tour's stop that redirects to it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManualActivityTest {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void userManualShowsTheApplicationImagesWithTheirTranslatedSlidesPageAfterPage() throws Exception {
        MenuActivity menu = TourActivityTest.playedTour("The masterpieces");
        shadowOf(menu).getNextStartedActivity(); // the tour's introduction
        NavigationTest.tap(menu, "User manual");
        Activity manual = AppStartTest.follow(menu, shadowOf(menu).getNextStartedActivity(), "UserManual", new ArrayList<>());
        // Queued main-thread work runs here, so the pager has built its pages before they are
        // read.
        ShadowLooper.idleMainLooper();

        ViewPager slides = manual.findViewById(R.id.user_manual_viewpager);
        // The sample manual has two slides, so the adapter counts two pages.
        assertEquals(2, slides.getAdapter().getCount());
        assertEquals(List.of("Choose a tour", "Back", "How to use the guide"), texts(manual));
        assertEquals(8, image(slides, 0).getWidth()); // shop-manual-1.png, 8 × 12
        assertEquals(-12303292, ((ColorDrawable) manual.findViewById(R.id.user_manual_textview).getBackground()).getColor());

        // Turning to page 1 changes the slide text, while the Back label and the title stay the
        // same.
        slides.setCurrentItem(1);
        assertEquals(List.of("Tap a stop to hear it", "Back", "How to use the guide"), texts(manual));
        assertEquals(12, image(slides, 1).getWidth()); // shop-manual-2.png, 12 × 8
    }

    private static List<String> texts(Activity manual) {
        List<String> texts = new ArrayList<>();
        for (String text : AppStartTest.texts(manual.getWindow().getDecorView())) {
            // Each text is trimmed, so the comparison ignores leading or trailing whitespace in
            // the views.
            texts.add(text.trim());
        }
        return texts;
    }

    private static Bitmap image(ViewPager slides, int page) {
        // A page is found by a tag equal to its position. The casts fail if the tagged view is not
        // an ImageView showing a bitmap.
        return ((BitmapDrawable) ((ImageView) slides.findViewWithTag(page)).getDrawable()).getBitmap();
    }
}
