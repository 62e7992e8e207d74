/*
 * Base activity for screens that share a navigation drawer, a configurable action bar and a bubble
 * area. onCreate reloads the current tour from saved state and a tour to restore from the intent,
 * then builds the action bar. If no application is loaded it restarts at the boot screen;
 * otherwise it hands off to the subclass's initActivity. Every subclass layout is wrapped inside
 * one base layout, so the content and bubble containers always have the same ids. onResume and
 * onPause register and release the bubble receiver and orientation listener as a pair. Subclasses
 * call initNavigationView to wire the drawer, whose open flag is shared by the drawer callbacks
 * and the menu button.
 */
package com.aldenor.orpheodroidui.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.ActivityUtils;
import com.aldenor.orpheodroidui.BootActivity;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.managers.VisioguideManager;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.scenarios.BubbleManager;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.scenarios.score.ScoreActivity;
import com.aldenor.orpheodroidutils.ClassUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NavigationViewActivity extends AppCompatActivity implements IBrateriaActivity {

    public static final String EXTRA_CURRENT_TOUR_ID = "NavigationViewActivity.EXTRA_CURRENT_TOUR_ID";
    public static final String EXTRA_RESTORE_TOUR_ID = "NavigationViewActivity.EXTRA_RESTORE_TOUR_ID";
    /**
     * getClass() resolves to the concrete subclass, so log lines carry the subclass name.
     */
    private final Logger LOG = LoggerFactory.getLogger(getClass());
    protected DrawerLayout mDrawerLayout;
    protected NavigationView navigationView;
    protected IBrateriaActionBar actionBar;
    protected ViewGroup bubbleContainer;
    /**
     * Both the drawer callbacks and the menu button update this flag, so the button's toggle stays
     * in step with swipes and taps.
     */
    protected boolean isNavViewOpened = false;
    public PortraitOrientationListener portraitOrientationListener;
    /**
     * Loaded from EXTRA_RESTORE_TOUR_ID in onCreate and made the current tour in onDestroy; while
     * set, onSaveInstanceState also writes the current tour id.
     */
    public Tour tourToRestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // One persistence instance serves the saved-state tour, the restore tour and the
        // background image below.
        IDataPersistence persistence = new DataFilesPersistence(this);
        if (savedInstanceState != null) {
            // The empty default makes a missing key skip the lookup through the isEmpty check.
            final String tourId = savedInstanceState.getString(NavigationViewActivity.EXTRA_CURRENT_TOUR_ID, "");
            if (!tourId.isEmpty() && persistence.isTourSaved(tourId)) {
                persistence.getTourById(tourId, new PersistenceHandler() {

                    @Override
                    public void onSuccessLoadTour(Tour tour) {
                        // Makes the tour from the previous instance current again for the
                        // recreated activity.
                        TourMLManager.getInstance().setCurrentTour(tour, NavigationViewActivity.this);
                    }
                });
            }
        }
        super.onCreate(savedInstanceState);
        LOG.debug("onCreate");

        if (ApplicationIntentFeatures.instance.hideNavigationBar) {
            LOG.info("Hide navigation bar");
            // Immersive sticky with hidden navigation keeps the bars hidden; a swipe shows them
            // only temporarily.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // Null when the launching intent carries no restore id, which skips the lookup.
        String tourID = getIntent().getStringExtra(NavigationViewActivity.EXTRA_RESTORE_TOUR_ID);
        if (tourID != null && persistence.isTourSaved(tourID)) {
            persistence.getTourById(tourID, new PersistenceHandler() {

                @Override
                public void onSuccessLoadTour(Tour tour) {
                    // Only stored here; it does not replace the current tour until onDestroy.
                    NavigationViewActivity.this.tourToRestore = tour;
                }
            });
        }

        // The action bar implementation is chosen by a class name in a string resource, so
        // changing that resource swaps the implementation without code changes.
        String actionBarClazz = getString(R.string.class_navigation_actionbar);
        actionBar = (IBrateriaActionBar) ClassUtils.newInstanceFromClassName(actionBarClazz);
        actionBar.initActionBar(this, getSupportActionBar());
        actionBar.setTitle(TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "app_name_title_bar"));

        // Without a loaded application the subclass cannot be initialised, so the boot activity
        // starts in a cleared task and initActivity is skipped.
        if (TourMLManager.getInstance().getCurrentApplication() == null) {
            ActivityUtils.startActivityClearTask(this, new Intent(this, BootActivity.class));
        } else {
            initActivity(TourMLManager.getInstance().getCurrentApplication(), savedInstanceState);
        }

        ((BrateriaApplication) getApplicationContext()).refreshDefaultLocale();

        // listener used for detect device's orientation change
        portraitOrientationListener = new PortraitOrientationListener(this) {
            @Override
            void onPortrait() {
                // The listener is created here but only enabled in onResume when
                // shouldLockScreenToPortrait returns true.
                NavigationViewActivity.this.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            void onReversePortrait() {
                // When prevent_reverse_portrait is set, a reverse-portrait reading requests
                // nothing and the last requested orientation stays.
                if (!getResources().getBoolean(R.bool.prevent_reverse_portrait)) {
                    NavigationViewActivity.this.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }
        };

        // The image loads asynchronously; the callback looks up navigation_content again and sets
        // the bitmap as its background.
        final String imgName = ThemeManager.getInstance().getAssetUri("theme_app_bg_image");
        if (imgName != null) {
            // Guards against layouts that do not contain navigation_content.
            if (findViewById(R.id.navigation_content) != null)
                AssetPresenter.INSTANCE.loadBitmap(persistence, this, imgName, bitmap -> findViewById(R.id.navigation_content).setBackground(new BitmapDrawable(bitmap)));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The subclass layout is inflated into navigation_content of the base layout; attachToRoot
        // true adds it there directly.
        super.setContentView(R.layout.navigation_base);
        LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(R.id.navigation_content), true);

        // Initialize bubble container
        bubbleContainer = (ViewGroup) findViewById(R.id.bubbles);
    }

    @Override
    public void setContentView(View content) {
        // Same wrapping as the resource-id variant, for a ready-made view.
        super.setContentView(R.layout.navigation_base);
        ((ViewGroup) findViewById(R.id.navigation_content)).addView(content);

        // Initialize bubble container
        bubbleContainer = (ViewGroup) findViewById(R.id.bubbles);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty string is stored when there is no current tour; onCreate treats empty as
        // nothing to reload.
        if (tourToRestore != null) {
            Tour currentTour = TourMLManager.getInstance().getCurrentTour();
            outState.putString(EXTRA_CURRENT_TOUR_ID, currentTour != null ? currentTour.getId() : "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check the bubbles on resume and when the bubble content changes
        if (bubbleContainer != null) {
            // Bubbles are redrawn whenever BubbleManager broadcasts ACTION_UPDATE while the
            // activity is resumed.
            LocalBroadcastManager.getInstance(this).registerReceiver(bubbleReceiver, new IntentFilter(BubbleManager.ACTION_UPDATE));
            // Posting defers the first check until the view's message queue runs, after the
            // current resume work.
            bubbleContainer.post(() -> checkBubbles());
        } else {
            LOG.warn("No bubble container available");
        }

        if (shouldLockScreenToPortrait()) {
            // enable also reports the current display rotation immediately, so the orientation is
            // requested at once rather than on the first sensor reading.
            portraitOrientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        // Undoes onResume: sensor callbacks and bubble broadcasts stop while the activity is
        // paused.
        portraitOrientationListener.disable();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bubbleReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (tourToRestore != null) {
            // The restore tour replaces whatever tour is current when this activity is destroyed.
            TourMLManager.getInstance().setCurrentTour(tourToRestore, this);
        }
    }

    /**
     * Re-set the back button after window has gained or lost focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on the main thread 400 ms after each focus change; several quick focus changes
        // queue several calls.
        new Handler().postDelayed(this::updateBackButtonVisibility, 400);

        // For visioguide, close the system dialogs (e.g. power menu) when the window loses focus
        if (VisioguideManager.isVisioguide(this) && getResources().getBoolean(R.bool.visio_disable_power_button)) {
            // Only a focus loss triggers the broadcast that closes system dialogs.
            if (!hasFocus) {
                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeDialog);
            }
        }
    }

    /**
     * Needs actionBar set by onCreate and both ids present in the current layout; if either view
     * is missing, nothing is wired.
     */
    protected void initNavigationView(final int idNavigationView, int idDrawerLayout) {
        mDrawerLayout = findViewById(idDrawerLayout);
        navigationView = findViewById(idNavigationView);

        if (mDrawerLayout != null && navigationView != null) {
            // Starts locked closed; it is unlocked further down only when shouldShowMenu is true.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);

            // init menu color
            Integer menuColor = ThemeManager.getInstance().getProperty("theme_menu_bg_color");
            if (menuColor != null)
                navigationView.setBackgroundColor(menuColor);

            final DrawerLayout.DrawerListener drawerToggle = new ActionBarDrawerToggle(
                    this,                  /* host Activity */
                    mDrawerLayout,         /* DrawerLayout object */
                    R.string.menu_drawer_open,  /* "open drawer" description */
                    R.string.menu_drawer_close  /* "close drawer" description */
            ) {

                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                    // The listener sees every drawer in the layout, so only the navigation view's
                    // own id changes the flag.
                    if (view.getId() == idNavigationView) {
                        isNavViewOpened = false;
                    }
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                    if (drawerView.getId() == idNavigationView) {
                        isNavViewOpened = true;
                    }
                }
            };
            // Set the drawer toggle as the DrawerListener
            mDrawerLayout.setDrawerListener(drawerToggle);

            // Toggles from the flag rather than querying the drawer, so the flag must be accurate.
            actionBar.setOnClickMenuListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNavViewOpened) {
                        isNavViewOpened = false;
                        mDrawerLayout.closeDrawer(navigationView);
                    } else {
                        isNavViewOpened = true;
                        mDrawerLayout.openDrawer(navigationView);
                    }
                }
            });

            // Show Menu action bar button
            if (shouldShowMenu()) {
                // Unlocking lets the drawer also open by swipe, in addition to the menu button.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, navigationView);
                actionBar.displayMenu(true);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);
                actionBar.displayMenu(false);
            }

            Application application = TourMLManager.getInstance().getCurrentApplication();
            // Menu items are built only when the application defines a menu; the factory class
            // comes from a resource, and a null instance is skipped.
            if (TourMLManager.getInstance().hasMenu(application)) {
                IMenuFactory menuFactory = (IMenuFactory) ClassUtils.newInstanceFromClassName(getResources().getString(R.string.class_menu_factory));
                if (menuFactory != null) {
                    menuFactory.createMenu(navigationView.getMenu(), mDrawerLayout);
                }
            }

            // Show/hide Home action bar button
            if (shouldShowHome()) {
                // shouldShowHome is the negation of shouldShowMenu, so the home and menu buttons
                // never show together.
                actionBar.displayHome(true);
            } else {
                actionBar.displayHome(false);
            }
            // Move the navigation view to the right side when configured
            if (getResources().getBoolean(R.bool.menu_on_right)) {
                // Gravity END places the drawer on the trailing edge, the right side in
                // left-to-right layouts.
                DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
                params.gravity = Gravity.END;
                navigationView.setLayoutParams(params);
            }
        }
    }

    /**
     * Redraws the bubbles on each ACTION_UPDATE broadcast received between onResume and onPause.
     */
    private final BroadcastReceiver bubbleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkBubbles();
        }
    };

    private void checkBubbles() {
        // Passes the container found in setContentView; it is null if no layout was set.
        BubbleManager.instance.display(this, bubbleContainer);
    }

    protected void updateBackButtonVisibility() {
        // At the task root there is no earlier activity in the task to return to, so the back
        // button is hidden.
        if (isTaskRoot()) {
            actionBar.displayBack(false);
        } else {
            actionBar.displayBack(true);
        }
    }

    private boolean shouldShowHome() {
        return !shouldShowMenu();
    }

    /**
     * True if the application has a menu or menu_display_menu forces one; for example, no menu
     * with the flag true still returns true.
     */
    protected boolean shouldShowMenu() {
        Application application = TourMLManager.getInstance().getCurrentApplication();
        boolean hasMenu = TourMLManager.getInstance().hasMenu(application);
        boolean displayMenuByForce = getResources().getBoolean(R.bool.menu_display_menu);
        if (hasMenu || displayMenuByForce) {
            return true;
        }
        return false;
    }

    protected void setupScoreAction() {
        TourMLManager manager = TourMLManager.getInstance();
        if (manager.getCurrentTour() != null) {
            // The score button is shown only when the current tour has a score stop; otherwise the
            // action bar is left unchanged.
            Stop stop = ScenarioManager.findScoreStop(manager.getCurrentTour());
            if (stop != null) {
                actionBar.displayScore(true);
                // The lambda captures the stop, so the click opens that stop's score screen.
                actionBar.setOnScoreListener(v -> ScoreActivity.startActivity(this, stop.getId()));
            }
        }
    }

    protected boolean shouldLockScreenToPortrait() {
        // We are using orientation event listener to determine orientation.
        // Only activities with a user-driven orientation are locked to portrait.
        try {
            // Reads this activity's manifest screenOrientation; any value other than USER or
            // FULL_USER returns false.
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getIntent().getComponent(), 0);
            if (activityInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_USER
                    && activityInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_FULL_USER) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the code falls through to the resource check instead of
            // returning.
            e.printStackTrace();
        }
        // we only support portrait mode for phones
        return getResources().getBoolean(R.bool.lock_portrait_on_phone)
                && !getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Does nothing before initNavigationView has found a drawer; the menu button visibility is
     * left as it was.
     */
    public void removeMenu() {
        if (mDrawerLayout == null) {
            return;
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, navigationView);
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    @Override
    public IBrateriaActionBar getBrateriaActionBar() {
        return actionBar;
    }

    @Override
    public void onBackPressed() {
        // In visioguide case at task root, we are not calling the super, so the activity is not closed
        if (!VisioguideManager.isVisioguide(this) || !isTaskRoot()) {
            // Without the super call, back at the root of a visioguide task does nothing.
            super.onBackPressed();
        }
    }

    /**
     * Called from onCreate only when an application is loaded; initNavigationView needs the
     * layout, so setContentView must be called before it.
     */
    protected abstract void initActivity(Application application, Bundle savedInstanceState);

}
