/*
 * Checks the 360 stop of the media tour. The test reads the URL last loaded into its web view,
 * then reads the page that the URL names from disk to show that the stop's zip was unpacked there.
 */
package com.aldenor.orpheodroidui.stop.m360;

import android.app.Activity;
import android.webkit.WebView;

import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivityTest;
import com.aldenor.orpheodroidui.tours.details.TourActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 360 stop of the media tour: its zip, unpacked, opens in its web view.
 */
@RunWith(RobolectricTestRunner.class)
public class Stop360Test {

    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @Test
    public void panoramaLoadsTheUnpackedPageOfItsZipInItsWebView() throws Exception {
        Activity stop = StopActivityTest.opened(TourActivityTest.playedTour("The media"), "The panorama");

        // The shadow web view records the loaded URL without rendering the page.
        String url = shadowOf((WebView) stop.findViewById(R.id.stop_360_webview)).getLastLoadedUrl();
        // The page is index.html with the visitor's language, en, as a query.
        assertTrue(url, url.endsWith("/index.html?lang=en"));
        // The query is cut off before the file URI is made into a File, because a File needs a URI
        // without a query.
        File page = new File(URI.create(url.substring(0, url.indexOf('?'))));
        // Reading the unpacked page's text shows that the zip's content is on disk.
        assertTrue(page + " unpacked", Files.readString(page.toPath()).contains("The panorama of the great hall"));
    }
}
