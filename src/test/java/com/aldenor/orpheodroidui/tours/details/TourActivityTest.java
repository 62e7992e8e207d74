/*
 * Drives the app from the launcher through the tour list to a tour's detail screen. It tests
 * downloading, pausing a download, progressive tours, QR-locked tours, the home block and paid
 * tours. The helpers chain together: toursScreen leads to tourDetail, which waits through await,
 * and playedTour adds the download and the start; other test classes reuse them. The purchase set
 * in the IAPManager.shared singleton is the one state kept across tests, so it is emptied after
 * each test.
 */
package com.aldenor.orpheodroidui.tours.details;

import android.app.Activity;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldenor.orpheodroidcontroller.managers.IAPManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.TourState;
import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.NavigationTest;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.MenuActivity;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.tours.ToursTest;
import com.aldenor.orpheodroidui.tours.qrcode.TourQRCodeFragment;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the tour list: a tour's detail, its download, then its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

    /**
     * Supplies the sample content each test downloads its tours from.
     */
    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    @After
    public void noPurchaseInTheNextProcess() throws Exception {
        // a new process knows no purchase until the billing client reports one
        Field purchased = IAPManager.class.getDeclaredField("purchasedSkus");
        // The field is private, hence reflection. Reading it as Set<?> is enough to call clear
        // without knowing its element type.
        purchased.setAccessible(true);
        ((Set<?>) purchased.get(IAPManager.shared)).clear();
    }

    @Test
    public void tourOfTheListIsDownloadedFromItsDetailThenPlaysItsTabsAndItsIntroOnce() throws Exception {
        // Collects the names of the screens that each follow call passes through.
        List<String> screens = new ArrayList<>();
        Activity tours = toursScreen(screens);
        List<String> cards = AppStartTest.texts(tours.getWindow().getDecorView());
        // each card shows what is left to download once it has loaded its tour
        for (int i = 0; i < 100 && cards.indexOf("The masterpieces") == 0; i++) {
            // While the title is still the first text, the card has not yet shown its size in
            // front of it. The loop polls at most 100 times, each round idling 50 ms of looper
            // time and sleeping 20 ms.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            cards = AppStartTest.texts(tours.getWindow().getDecorView());
        }
        // The text just before the title is the card's download size.
        assertEquals("what is left to download", "2 KB", cards.get(cards.indexOf("The masterpieces") - 1));

        BaseTourActivity detail = tourDetail(tours, "The masterpieces", screens);
        List<String> texts = AppStartTest.texts(detail.getWindow().getDecorView());
        // The message lists every text on the screen when one is missing.
        assertTrue(texts.toString(), texts.containsAll(List.of("The masterpieces", "30 min", "The great hall\n", "Download")));

        // First tap on the state block downloads the tour; the next tap, once the label reads
        // "Start", opens its menu.
        detail.blocStateLayout.performClick();
        await(detail, TourState.DOWNLOADED);
        assertEquals("Start", detail.txtState.getText().toString());

        detail.blocStateLayout.performClick();
        Activity menu = AppStartTest.follow(detail, shadowOf(detail).getNextStartedActivity(), "Menu", screens);
        // The menu's three tabs, in their order.
        assertEquals(List.of("Stops", "Keyboard", "Welcome"), AppStartTest.texts(menu.findViewById(R.id.menu_layout_tab)));
        // the tour's introduction is played when it starts, and only once
        assertEquals(StopActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // A second menu is built and set up. The introduction's intent was already taken off the
        // queue, so an empty queue shows the new menu did not play the introduction again.
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void downloadPausesAndResumesFromTheStateButton() throws Exception {
        List<String> screens = new ArrayList<>();
        BaseTourActivity detail = tourDetail(toursScreen(screens), "The masterpieces", screens);
        // the download's background thread starts when the test lets it
        PausedExecutorService downloads = new PausedExecutorService();
        // From here, AsyncTasks queue on this executor and run only when runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(downloads);

        // Tap one starts the download, tap two pauses it and the label offers "Resume".
        detail.blocStateLayout.performClick();
        assertEquals(TourState.DOWNLOADING, detail.tourDLState);
        detail.blocStateLayout.performClick();
        assertEquals("Resume", detail.txtState.getText().toString());
        // runAll goes on its own thread because the paused download blocks it. A thread still
        // alive after 500 ms shows the download is waiting.
        Thread download = new Thread(downloads::runAll);
        download.start();
        download.join(500);
        assertTrue("paused", download.isAlive());
        // The entrance audio has not been saved while the download is paused.
        assertFalse(new DataFilesPersistence(detail).isSourceSaved("http://127.0.0.1:8080/media/entrance.wav"));

        // Tap three resumes the download; join without a timeout waits until all queued tasks have
        // run.
        detail.blocStateLayout.performClick();
        download.join();
        await(detail, TourState.DOWNLOADED);
    }

    @Test
    public void progressiveTourWithAMapboxMapStartsBeforeItsMediaAreDownloaded() throws Exception {
        List<String> screens = new ArrayList<>();
        Activity tours = toursScreen(screens);
        BaseTourActivity detail = tourDetail(tours, "The garden", screens);
        // The detail shows the tour's distance.
        assertTrue(AppStartTest.texts(detail.getWindow().getDecorView()).contains("2.5 km"));
        PausedExecutorService downloads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(downloads);

        // Mapbox's OfflineManager stops at its configuration here (see the README); the download goes on
        detail.blocStateLayout.performClick();

        // Before any queued download has run, the label already reads "Start", so the tour can be
        // started early.
        assertEquals("Start", detail.txtState.getText().toString());
        assertFalse(new DataFilesPersistence(detail).isSourceSaved("http://127.0.0.1:8080/media/entrance.wav"));
        // Run on this thread, the queued download finishes before the next line checks the file.
        downloads.runAll();
        assertTrue(new DataFilesPersistence(detail).isSourceSaved("http://127.0.0.1:8080/media/entrance.wav"));
        // once its media are there, the tour opens as downloaded
        tourDetail(tours, "The garden", screens, TourState.DOWNLOADED);
    }

    @Test
    public void lockedTourOpensWithItsQrCodeOnlyAndRemembersIt() throws Exception {
        List<String> screens = new ArrayList<>();
        Activity tours = toursScreen(screens);
        NavigationTest.tap(tours, "For children");
        BaseTourActivity locked = (BaseTourActivity) AppStartTest.follow(tours, shadowOf(tours).getNextStartedActivity(), "TourActivity", screens);
        // Until its code is scanned, the tour shows as QRCODE_LOCKED.
        await(locked, TourState.QRCODE_LOCKED);
        assertEquals("Scan the QR code", locked.txtState.getText().toString());

        // The camera permission must be granted before the scan screen opens.
        NavigationTest.cameraAllowed();
        locked.blocStateLayout.performClick();
        AppCompatActivity scan = (AppCompatActivity) AppStartTest.follow(null, shadowOf(locked).getNextStartedActivity(), "TourQRCode", screens);
        assertNotNull(scan.findViewById(R.id.qrcode_qrdecoderview));
        // the camera decodes a code, which the reader hands to its listener
        TourQRCodeFragment reader = (TourQRCodeFragment) scan.getSupportFragmentManager().findFragmentById(R.id.qrcode_layout);
        // The decoder is skipped: the code goes straight to the fragment's listener, with no
        // corner points.
        reader.onQRCodeRead("KIDS-2025", new PointF[0]);
        assertNull(shadowOf(scan).getNextStartedActivity());
        // A code that is not accepted opens no screen, only a dialog.
        assertTrue(AppStartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This QR code is not recognised."));

        reader.onQRCodeRead("KIDS-2026", new PointF[0]);
        // The accepted code opens the tour's detail screen.
        BaseTourActivity unlocked = (BaseTourActivity) AppStartTest.follow(null, shadowOf(scan).getNextStartedActivity(), "TourActivity", screens);
        await(unlocked, TourState.DOWNLOADED);
        // the code is remembered: the tour opens without it from now on
        NavigationTest.tap(tours, "For children");
        // Tapping the card again must open it as DOWNLOADED, without another scan.
        await((BaseTourActivity) AppStartTest.follow(null, shadowOf(tours).getNextStartedActivity(), "TourActivity", screens), TourState.DOWNLOADED);
    }

    @Test
    public void homeBlockStartsItsTourOnceDownloaded() throws Exception {
        List<String> screens = new ArrayList<>();
        Activity home = NavigationTest.englishHome(screens);
        NavigationTest.tap(home, "Garden: start now");

        Activity dialog = AppStartTest.follow(home, shadowOf(home).getNextStartedActivity(), "TourDownloadDialog", screens);
        // The download dialog leads on to the tour menu by itself and then finishes.
        Activity menu = AppStartTest.follow(dialog, null, "Menu", screens);

        assertEquals(List.of("Entrance", "The hall", "The statue"), AppStartTest.texts(menu.findViewById(R.id.list_listview)));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void paidTourStaysLockedWithoutThePlayStore() throws Exception {
        List<String> screens = new ArrayList<>();
        Activity tours = toursScreen(screens);
        // A paid tour's detail waits for PURCHASE_NEEDED instead of the default UPDATE_NEEDED.
        BaseTourActivity detail = tourDetail(tours, "The night visit", screens, TourState.PURCHASE_NEEDED);
        assertEquals("Buy", detail.txtState.getText().toString());
        View card = ToursTest.card(tours, "The night visit");
        ImageView cardState = card.findViewById(R.id.tour_item_state_image);
        // The card's state icon must come from the buy drawable.
        assertEquals(R.drawable.tour_item_buy, shadowOf(cardState.getDrawable()).getCreatedFromResId());

        // the billing client finds no Play Store: billing is unavailable, neither button downloads the tour
        detail.blocStateLayout.performClick();
        assertEquals("Purchase not available", ShadowToast.getTextOfLatestToast());
        // The toast is reset so the next assertion sees the card's own toast, not the one left by
        // the detail screen.
        ShadowToast.reset();
        card.findViewById(R.id.tour_item_layout_state).performClick();
        assertEquals("Purchase not available", ShadowToast.getTextOfLatestToast());
        // Even after a second of looper time, the state has not moved, no screen has started and
        // the tour file is not saved.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(TourState.PURCHASE_NEEDED, detail.tourDLState);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(new DataFilesPersistence(detail).isTourSaved("tour-7-en"));
    }

    @Test
    public void boughtTourOffersItsDownloadOncePaid() throws Exception {
        List<String> screens = new ArrayList<>();
        BaseTourActivity detail = tourDetail(toursScreen(screens), "The night visit", screens, TourState.PURCHASE_NEEDED);

        // what the billing client hands on while the Play Store waits for the payment, then once it has sold the tour
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // JSON prefix of a purchase, completed by its purchase state in the two calls below. The
        // first update leaves the product unpurchased; the second is expected to mark it bought.
        String purchase = "{\"productId\":\"tour_night_visit\",\"purchaseToken\":\"token\",\"acknowledged\":false,\"purchaseState\":";
        IAPManager.shared.onPurchasesUpdated(ok, List.of(new Purchase(purchase + "4}", "")));
        assertFalse(IAPManager.shared.isPurchased("tour_night_visit"));
        IAPManager.shared.onPurchasesUpdated(ok, List.of(new Purchase(purchase + "0}", "")));

        // Once bought, the tour reaches the same UPDATE_NEEDED state as a free tour that is not
        // yet downloaded.
        await(detail, TourState.UPDATE_NEEDED);
        assertEquals("Download", detail.txtState.getText().toString());
    }

    /** From the launcher to the tabs of the English tour of that title, downloaded. */
    public static MenuActivity playedTour(String title) throws Exception {
        List<String> screens = new ArrayList<>();
        BaseTourActivity detail = tourDetail(toursScreen(screens), title, screens);
        // The first tap downloads the tour; the second, once it is DOWNLOADED, starts it and opens
        // its menu.
        detail.blocStateLayout.performClick();
        await(detail, TourState.DOWNLOADED);
        detail.blocStateLayout.performClick();
        return (MenuActivity) AppStartTest.follow(detail, shadowOf(detail).getNextStartedActivity(), "Menu", screens);
    }

    /** From the launcher to the English tour list. */
    public static Activity toursScreen(List<String> screens) throws Exception {
        // Starts from the English home screen, then taps through to the tour list.
        Activity home = NavigationTest.englishHome(screens);
        NavigationTest.tap(home, "The tours");
        return AppStartTest.follow(home, shadowOf(home).getNextStartedActivity(), "Tours", screens);
    }

    public static BaseTourActivity tourDetail(Activity tours, String title, List<String> screens) throws Exception {
        // UPDATE_NEEDED is the state of a tour that has not yet been downloaded, which is what
        // most tests open.
        return tourDetail(tours, title, screens, TourState.UPDATE_NEEDED);
    }

    public static BaseTourActivity tourDetail(Activity tours, String title, List<String> screens, TourState state) throws Exception {
        NavigationTest.tap(tours, title);
        // The tap queues the detail screen's intent, which follow brings up; the cast requires a
        // BaseTourActivity.
        BaseTourActivity detail = (BaseTourActivity) AppStartTest.follow(tours, shadowOf(tours).getNextStartedActivity(), "TourActivity", screens);
        await(detail, state);
        return detail;
    }

    public static void await(BaseTourActivity detail, TourState state) throws InterruptedException {
        // Polls at most 300 times, each round 20 ms of looper time plus a 20 ms sleep. Unlike the
        // tour list's version, it then asserts, so a state not reached within about 6 s fails the
        // test.
        for (int i = 0; i < 300 && detail.tourDLState != state; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(state, detail.tourDLState);
    }
}
