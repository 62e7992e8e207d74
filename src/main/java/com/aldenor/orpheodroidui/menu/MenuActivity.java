/*
 * Hosts a tour's tab-based menu: it loads the current tour, builds one pager page and tab per
 * "Tab" stop, opens an optional intro stop, and binds to the triggering service. The service calls
 * back into triggerStop and exitTrigger, which hand BLE triggers to map-list pages first and
 * otherwise open the triggered stop. Opened stops are announced through a local broadcast, which
 * records them as played and may send a UDP command. initActivity must run first, because the
 * pager, tab layout and tour it sets up are used by every later callback, and onDestroy releases
 * the wake lock, the service binding and both receivers.
 */
package com.aldenor.orpheodroidui.menu;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.RootStopRef;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.triggering.Trigger;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.tab.MenuTabFactory;
import com.aldenor.orpheodroidui.menu.tab.MenuTabView;
import com.aldenor.orpheodroidui.menu.trigger.BleSDKTrigger;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.StopLauncher;
import com.aldenor.orpheodroidui.stop.map.tileview.StopMapFragment;
import com.aldenor.orpheodroidui.stop.map.tileview.maplist.MapListFragment;
import com.aldenor.orpheodroidui.stop.qrcode.StopQRCodeFragment;
import com.aldenor.orpheodroidui.triggering.manager.IGpsTriggeringManager;
import com.aldenor.orpheodroidui.triggering.observers.ITriggeringServiceObserver;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Menu Activity. Contains the tabs and the viewPager
 */
public class MenuActivity extends NavigationViewActivity implements IMenuActivity, ViewPager.OnPageChangeListener, ServiceConnection, ITriggeringServiceObserver {

    /**
     * Shared logger for the activity's lifecycle, trigger and error messages.
     */
    private final static Logger LOG = LoggerFactory.getLogger(MenuActivity.class);

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * the value only needs to match between those two places.
     */
    private final static int REQUEST_PERMISSIONS_TRIGGERING_SERVICE = 123;

    protected IDataPersistence dataPersistence;

    protected MenuPagerAdapter mPagerAdapter;
    protected MenuViewPager mPager;
    protected Tour mTour;
    protected StopFragment mCurrentFragment;
    /**
     * Stack of fragments shown on top of the pager; the last element is the topmost one and is
     * removed first by closeLastPopUpFragment.
     */
    protected List<Fragment> popUpVisibleFragments = new ArrayList<>();
    private int themeActiveTabTextColor;
    private int themeInactiveTabTextColor;
    protected TabLayout tabLayout;
    /**
     * Set in onResume and cleared in onPause; openStop reads it to delay a map reload by 500 ms
     * while the activity is not in the foreground.
     */
    protected boolean isActivityVisible = false;
    /**
     * Held only when the visio_wake_lock flag is set; acquired in initActivity and released in
     * onDestroy.
     */
    protected PowerManager.WakeLock mWakeLock;

    /**
     * Null until onServiceConnected runs and again after a disconnect or onDestroy, so every use
     * checks it for null first.
     */
    protected TriggeringService.TriggeringBinder triggeringServiceBinder;

    @Override
    protected void initActivity(Application application, Bundle savedInstanceState) {
        setContentView(R.layout.menu);

        initNavigationView(R.id.navigation_view, R.id.drawer_layout);

        // The active and inactive tab text colours come from theme keys, with white and the
        // tab_text colour as fallbacks, and initTabs passes them to each tab view.
        this.themeActiveTabTextColor = ThemeManager.getInstance().getColor("theme_tabs_text_color", Color.WHITE);
        this.themeInactiveTabTextColor = ThemeManager.getInstance().getColor("theme_tabs_inactive_color",
                getResources().getColor(R.color.tab_text));

        // Pop any fragments left on the back stack
        final FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStackImmediate();
        }

        // Init alreadyPlayedStopIds
        BrateriaApplication.alreadyPlayedStopIds.clear();

        // Init Data Persistence
        dataPersistence = new DataFilesPersistence(this);

        // Without a current tour there is nothing to show, so the activity closes before any state
        // below is built.
        mTour = TourMLManager.getInstance().getCurrentTour();
        if (mTour == null) {
            finish();
            return;
        }

        // Update action bar title
        if (mTour.getTourMetaData() != null) {
            actionBar.setTitle(mTour.getTourMetaData().getTitle());
        }

        // Tab stops must be computed before initPager, because the adapter builds one page per
        // stop and the tab strip is hidden when there is at most one.
        List<Stop> stops = getTabStops();
        initPager(stops);
        playIntro();

        if (getResources().getBoolean(R.bool.menu_force_orientation_unspecified)
                && !getResources().getBoolean(R.bool.lock_portrait_on_phone)) {
            // The forced "unspecified" orientation applies only when the menu flag is on and
            // phones are not locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        if (getResources().getBoolean(R.bool.visio_wake_lock)) {
            PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "orpheodroid:MyWakelockTag");
                mWakeLock.acquire();
            } else {
                LOG.error("Error starting WakeLock: PowerManager is null");
            }
        }

        // The service is started as a foreground service before binding because bindService is
        // called with flags 0 (no BIND_AUTO_CREATE), which connects only to a service that is
        // already running.
        Intent serviceIntent = new Intent(MenuActivity.this, TriggeringService.class);
        ContextCompat.startForegroundService(MenuActivity.this, new Intent(MenuActivity.this, TriggeringService.class));
        this.bindService(serviceIntent, this, 0);

        // If there are no stops => leave
        if (stops == null || stops.size() == 0) {
            // finish() does not end this method, so the receivers below are still registered;
            // onDestroy unregisters them.
            tourToRestore = null;
            finish();
        }

        // Register broadcast receiver to handle the trigger popup result
        LocalBroadcastManager.getInstance(this).registerReceiver(triggerPopupReceiver, new IntentFilter(
                "BROADCAST_TRIGGER_POPUP_FINISH"));

        // Register broadcast receiver in order to send UDP command opening a stop if needed
        LocalBroadcastManager.getInstance(this).registerReceiver(onStopOpenedReceiver, new IntentFilter(
                "BROADCAST_ON_STOP_OPENED"));

        // requestNeededPermissions runs here, when the binder is normally still null so only
        // resource-driven permissions are requested, and again in onServiceConnected once the
        // service can report its own permissions.
        setupScoreAction();

        requestNeededPermissions();

        askBluetoothIfNeeded();
        askLocationIfNeeded();

        actionBar.displayBack(false);
        updateBackButtonVisibility();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent reaching the existing activity replays the intro, which playIntro still
        // skips when the intro is set to open once and has already played.
        LOG.debug("onNewIntent()");
        super.onNewIntent(intent);

        playIntro();
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityVisible = true;

        // AppCenter is initialised on every resume and not in initActivity.
        initAppCenter();

        // If tour contains "chaining" property, display the first tab
        if (ScenarioManager.hasChaining(mTour)) {
            // Tours with the chaining property always return to the first tab when the menu comes
            // back to the foreground.
            mPager.setCurrentItem(0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityVisible = false;
        // While the activity is in the background, GPS triggering drops to low accuracy; high
        // accuracy is requested in onServiceConnected.
        if (this.getResources().getBoolean(R.bool.gps)
                && this.triggeringServiceBinder!=null) {
            IGpsTriggeringManager gpsManager = (IGpsTriggeringManager)this.triggeringServiceBinder.getTriggeringManager(
                    "MANAGER_TYPE_GPS");
            gpsManager.startLocationLowAccuracy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.debug("onDestroy()");

        // The release is guarded by the same flag that decided the acquire, plus a null check for
        // the case where no PowerManager was available.
        if (getResources().getBoolean(R.bool.visio_wake_lock)) {
            if (mWakeLock != null) {
                mWakeLock.release();
            }
        }

        mCurrentFragment = null;
        mTour = null;

        if (this.triggeringServiceBinder!=null) {
            // The service's tour is reset and this activity is removed as an observer before the
            // binder is dropped, so the service stops calling back into an activity that is being
            // destroyed.
            this.triggeringServiceBinder.resetTour(null);
            this.triggeringServiceBinder.unRegisterObserver(this);
            this.triggeringServiceBinder = null;
        }

        try {
            // unbindService throws IllegalArgumentException when this connection is not
            // registered; any exception is ignored so the receivers below are still unregistered.
            this.unbindService(this);
        } catch (Exception e){
        }

        if (triggerPopupReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(triggerPopupReceiver);
            triggerPopupReceiver = null;
        }

        if (onStopOpenedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(onStopOpenedReceiver);
            onStopOpenedReceiver = null;
        }

    }


    // -------------------------------------------------------
    // Triggering service
    // -------------------------------------------------------
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to the service's own binder type; the tour is handed over before
        // registering as an observer, so triggers are evaluated against the current tour.
        this.triggeringServiceBinder = (TriggeringService.TriggeringBinder) service;
        this.triggeringServiceBinder.resetTour(TourMLManager.getInstance().getCurrentTour());
        // Permissions are requested again now that the service can list what it needs, for example
        // BLE or location permissions.
        requestNeededPermissions();
        this.triggeringServiceBinder.registerObserver(this);

        if (this.getResources().getBoolean(R.bool.gps)) {
            IGpsTriggeringManager gpsManager = (IGpsTriggeringManager)this.triggeringServiceBinder.getTriggeringManager(
                    "MANAGER_TYPE_GPS");
            gpsManager.startLocationHighAccuracy();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.triggeringServiceBinder = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSIONS_TRIGGERING_SERVICE: {
                // At least one granted
                boolean oneGranted = false;
                // An empty grantResults array (for example a cancelled request) leaves oneGranted
                // false, so the service is not told anything.
                if (grantResults.length > 0) {
                    for (int permissionResult : grantResults) {
                        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                            oneGranted = true;
                            break;
                        }
                    }
                }
                // One granted permission is enough to notify the service; with results {DENIED,
                // GRANTED} the loop stops at the second entry and onPermissionGranted is called.
                if (oneGranted) {
                    if (this.triggeringServiceBinder !=null){
                        this.triggeringServiceBinder.onPermissionGranted();
                    }
                }
            }
        }
    }


    // -------------------------------------------------------
    // Events
    // -------------------------------------------------------
    @Override
    public boolean triggerStop(Trigger trigger) {
        // The return value tells the caller whether the trigger was consumed; only a map list
        // taking a BLE trigger returns true.
        LOG.debug("triggerStop()");

        // CHECK if consumed by a map
        if (trigger instanceof BleSDKTrigger) {
            LOG.debug("triggerStop: BLE trigger => try to find map");
            BleSDKTrigger bleSDKTrigger = (BleSDKTrigger) trigger;
            // Forward the trigger to the map fragments
            for (StopFragment frag : mPagerAdapter.getFragments()) {
                if (frag instanceof MapListFragment) {
                    LOG.debug("triggerStop: BLE trigger => forward trigger to map");
                    MapListFragment mapListFragment = (MapListFragment) frag;
                    if (mapListFragment.consumeTrigger(bleSDKTrigger.triggerId)) {
                        // Consumed => don't continue
                        return true;
                    }
                }
            }
        }


        // CHECK POPUP
        LOG.debug("triggerStop: trigger not consumed");
        // Ignore on QR code page
        if (getResources().getBoolean(R.bool.trigger_disabled_on_qrcode_tab)
                && (mCurrentFragment instanceof StopQRCodeFragment)) {
            // With the debug flag, a toast shows which stop's trigger was skipped.
            if (getResources().getBoolean(R.bool.trigger_debug)) {
                BrateriaApplication.showToast(getApplicationContext(), "Ble triggering : "
                        + trigger.stop.getTitle() + " -> skip because trigger_disabled_on_qrcode_tab = true");
            }
            return false;
        }

        // A stop opens directly, with isIntro false and isTriggered true, when trigger popups are
        // disabled globally or the stop has the poi_no_triggering_popup property.
        boolean noTriggeringTrigger = TourMLManager.getInstance().isProperty(trigger.stop, "poi_no_triggering_popup");
        if (!getResources().getBoolean(R.bool.trigger_display_popup) || noTriggeringTrigger) {
            StopLauncher.openStop(this, trigger.stop, mTour, false, true);
            return false;
        }
        return false;
    }

    @Override
    public void exitTrigger(Trigger trigger) {
        // Only BLE triggers carry a trigger id; the exit is sent to every MapListFragment, not
        // only the first one.
        if (trigger instanceof BleSDKTrigger) {
            // Forward the exit to the map fragments
            for (StopFragment frag : mPagerAdapter.getFragments()) {
                if (frag instanceof MapListFragment) {
                    MapListFragment mapListFragment = (MapListFragment) frag;
                    mapListFragment.exitTrigger(((BleSDKTrigger) trigger).triggerId);
                }
            }
        }
    }

    /**
     * Receives the result of the trigger popup; -1 is Activity.RESULT_OK, and a missing
     * EXTRA_RESULT defaults to 0, which falls into the else branch.
     */
    private BroadcastReceiver triggerPopupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("EXTRA_RESULT", 0) == -1) {
                // Unless triggered stops are allowed to stack, stops that are already open are
                // told to finish before the new one opens.
                if (!getResources().getBoolean(R.bool.trigger_stack_poi)) {
                    Intent stopIntent = new Intent("BROADCAST_ACTION_STOP");
                    stopIntent.putExtra("BROADCAST_ACTION_STOP_FINISH", true);
                    sendBroadcast(stopIntent);
                }

                Tour tour = TourMLManager.getInstance().getCurrentTour();
                String stopId = intent.getStringExtra("EXTRA_STOP_ID");
                // The stop is looked up by id in the current tour, and a result without
                // EXTRA_STOP_ID only closes the other stops.
                if (stopId != null) {
                    StopLauncher.openStop(MenuActivity.this, stopId, tour, false, true);
                }
            } else {
                // Resume players
                if (getResources().getBoolean(R.bool.trigger_popup_pause_players)) {
                    Intent stopIntent = new Intent("BROADCAST_ACTION_STOP");
                    stopIntent.putExtra("BROADCAST_ACTION_STOP_RESUME", true);
                    sendBroadcast(stopIntent);
                }
            }
        }
    };
    /**
     * Listens for BROADCAST_ON_STOP_OPENED, which openStop sends for map stops, and does nothing
     * when the stop id is missing or unknown in the current tour.
     */
    private BroadcastReceiver onStopOpenedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stopId = intent.getStringExtra("EXTRA_STOP_ID");
            if (stopId == null) {
                return;
            }
            Stop stopOpened = TourMLManager.getInstance().getStopById(TourMLManager.getInstance().getCurrentTour(), stopId);
            if (stopOpened == null) {
                return;
            }

            // Remember the stop as already played
            BrateriaApplication.alreadyPlayedStopIds.add(stopOpened.getId());

            // SEND UDP
            // If triggering by keycode / SEND UDP command if needed
            Integer keycode = TourMLManager.getInstance().getIntProperty(stopOpened, "keycode");
            // A missing keycode property or a keycode of -1 means there is no UDP command to send.
            if (keycode != null && keycode != -1) {
                sendUdpIfNeeded(stopOpened, keycode);
            }
        }
    };

    @Override
    public void onPageSelected(int position) {

        // Remove Current Fragment
        if (mCurrentFragment != null) {
            // clear() is called on the previously selected page before the new one is refreshed.
            mCurrentFragment.clear();
        }

        // The tab loop marks only the tab at position as selected; with three tabs and position 1,
        // tab 1 is set selected and tabs 0 and 2 are not.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            // Select current Fragment
            StopFragment fragment = (StopFragment) mPagerAdapter.getItem(position);
            mCurrentFragment = fragment;
            mCurrentFragment.refresh();

            mCurrentFragment.updateActionBar();

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            MenuTabView menuTabView = (MenuTabView) tabLayout.getTabAt(i).getCustomView();
            // During the first call from initPager the tabs have no custom views yet, so this is
            // skipped and initTabs marks the first tab itself.
            if (menuTabView != null) {
                menuTabView.setTabSelected(i == position);
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // not used
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // not used
    }

    @Override
    public void closeLastPopUpFragment() {
        // Setting the current item to itself re-selects the page under the pop-up.
        mPager.setCurrentItem(mPager.getCurrentItem());
        // Callers must have at least one pop-up open; with an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        Fragment mCurrentFragmentPopUp = popUpVisibleFragments.get(popUpVisibleFragments.size() - 1);
        if (mCurrentFragmentPopUp != null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.remove(mCurrentFragmentPopUp);
            transaction.commit();
            popUpVisibleFragments.remove(mCurrentFragmentPopUp);
        }
        ((StopFragment) mPagerAdapter.getItem(mPager.getCurrentItem())).refresh();
    }

    @Override
    public boolean openStop(Tour tour, Stop stop, boolean isIntro, boolean isTriggered) {
        if (stop == null) {
            return false;
        }
        // A "Map" stop is shown in the first StopMapFragment of the pager; the stop is opened
        // through StopLauncher when the view is not "Map" or no such fragment exists.
        if (stop.getView().equalsIgnoreCase("Map")) {
            // index_map counts the pages before the map page; with pages [list, map, qrcode] it
            // ends at 1, and that tab is selected after the reload.
            int index_map = 0;
            for (StopFragment frag : mPagerAdapter.getFragments()) {
                if (frag instanceof StopMapFragment) {
                    // Start a transaction
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    StopMapFragment stopMapFragment = (StopMapFragment) frag;

                    // Other open stops are told to finish before the map page shows the new stop.
                    Intent intent = new Intent("BROADCAST_ACTION_STOP");
                    intent.putExtra("BROADCAST_ACTION_STOP_FINISH", true);
                    sendBroadcast(intent);

                    // Wait 0.5s if NotVisibleActivity
                    final int delayMillis = isActivityVisible ? 0 : 500;
                    int finalIndex_map = index_map;
                    // The transaction is created now but applied after the delay: 0 ms in the
                    // foreground and 500 ms otherwise.
                    new Handler().postDelayed(() -> {

                        // Detach the fragment
                        transaction.detach(stopMapFragment);

                        Bundle bundle = new Bundle();
                        bundle.putString("ARG_STOP_ID", stop.getId());
                        // The new ARG_STOP_ID is merged into the fragment's existing arguments,
                        // which must be non-null.
                        stopMapFragment.getArguments().putAll(bundle);
                        // Set the setRetainInstance
                        stopMapFragment.setRetainInstance(true);

                        // Re-run the fragment creation with the new stop
                        stopMapFragment.onCreate(null);
                        // onCreate and onViewCreated are called directly so the fragment rebuilds
                        // itself for the new stop id, reusing its existing view.
                        stopMapFragment.onViewCreated(stopMapFragment.getView(), null);

                        // Add the fragment
                        transaction.attach(stopMapFragment);
                        try {
                            // A commit can throw, for instance IllegalStateException after the
                            // activity state is saved; it is logged and the tab is still selected.
                            transaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Select tab
                        mPager.setCurrentItem(finalIndex_map);

                    }, delayMillis);

                    // The opened-stop broadcast is sent right away, before the delayed reload, so
                    // onStopOpenedReceiver records the stop and may send its UDP command.
                    Intent stopBroadcast = new Intent("BROADCAST_ON_STOP_OPENED");
                    stopBroadcast.putExtra("EXTRA_IS_TRIGGERED", isTriggered);
                    stopBroadcast.putExtra("EXTRA_STOP_ID", stop.getId());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(stopBroadcast);
                    return true;
                } else {
                    index_map++;
                }
            }
        }

        return StopLauncher.openStop(this, stop, tour, isIntro, isTriggered);
    }

    @Override
    public boolean isCurrentFragment(Fragment fragment) {
        // A fragment counts as current only when its tag matches the selected page's tag and no
        // pop-up is open; a null fragment or tag gives false.
        Fragment currentFragment = mPagerAdapter.getItem(mPager.getCurrentItem());
        return (fragment != null
                && fragment.getTag() != null
                && fragment.getTag().equals(currentFragment.getTag())
                && popUpVisibleFragments.size() == 0);
    }

    public MenuViewPager getViewPager() {
        return mPager;
    }

    // -------------------------------------------------------
    // Init and utils methods
    // -------------------------------------------------------
    public List<Stop> getTabStops() {
        List<Stop> res = new ArrayList<>();
        // The tour must have metadata with a root stop ref, since they are read without null
        // checks.
        RootStopRef rootRef = mTour.getTourMetaData().getRootStopRef();
        List<Stop> stopList = mTour.getStopList();
        if (stopList == null) {
            return res;
        }
        Stop tabGroupStop = null;
        Stop rootStop = null;
        // If several stops have the "tab_group" view, the last one in the list wins.
        for (Stop aux : stopList) {
            if (aux.getId().equals(rootRef.getId())) {
                rootStop = aux;
            }
            if (aux.getView().equals("tab_group")) {
                tabGroupStop = aux;
            }
        }
        if (rootStop == null) {
            // Missing root or tab-group stops only produce an error message; the method goes on
            // and passes a possibly null tab group to getNextStops.
            BrateriaApplication.displayMessage(this, "Error", "Root stop is null");
        }
        if (tabGroupStop == null) {
            BrateriaApplication.displayMessage(this, "Error", "Tab Group stop is null");
        }

        List<Stop> list = TourMLManager.getInstance().getNextStops(mTour, tabGroupStop);
        boolean hasKeyboardInTabs = false;
        // Only next stops whose view is "Tab" (any case) become pages, in the order getNextStops
        // returns them.
        for (Stop stop : list) {
            if (stop.getView().equalsIgnoreCase("Tab")) {
                res.add(stop);
                // Check if one tab is a keyboard
                String tabType = TourMLManager.getInstance().getProperty(stop, "tab_type");
                if (tabType != null && tabType.equalsIgnoreCase("keyboard")) {
                    hasKeyboardInTabs = true;
                }
            }
        }

        // When no tab is a keyboard, the first stop whose view is "keyboard" gets an action-bar
        // button that opens it in its own activity, and the method returns at once.
        if (!hasKeyboardInTabs) {
            for (Stop stop : stopList) {
                if (stop.getView().equalsIgnoreCase("keyboard")) {
                    actionBar.displayKeyboard(true);
                    actionBar.setOnKeyboardListener((v -> {
                        Intent intent = StopFactory.stopActivityIntent(MenuActivity.this, stop, "keyboard");
                        startActivity(intent);
                    }));
                    return res;
                }
            }
        }
        return res;
    }

    /**
     * Send UDP command if needed (if there is a "udp_cmd" property / or if there is a keycode)
     *
     * @param stop
     * @param keycode
     */
    private void sendUdpIfNeeded(Stop stop, int keycode) {
        // UDP is sent only when UDP triggering is on and this device is the master.
        if (getResources().getBoolean(R.bool.neo_udp_triggering) && getResources().getBoolean(R.bool.neo_udp_triggering_is_master)) {
            String cmd = null;
            String udpCmdProperty = TourMLManager.getInstance().getProperty(stop, "udp_cmd");
            // An explicit udp_cmd property takes priority over the keycode; with no udp_cmd and
            // keycode 42, the command is "42".
            if (udpCmdProperty != null) {
                cmd = udpCmdProperty;
            } else if (keycode != -1) {
                cmd = keycode + "";
            }
            if (cmd == null) {
                return;
            }
            try {
                SendValueByUDP task = new SendValueByUDP(this, "" + cmd);
                // On API level 11 and above the task runs on the shared thread-pool executor, so
                // it does not wait behind other AsyncTasks.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initAppCenter() {

        // First check if theme properties have entry, if not check for string in def value xml file
        String hockeyId = ThemeManager.getInstance().getPropertyString("theme_hockey_app_id_android");
        if (hockeyId == null) {
            hockeyId = getResources().getString(R.string.hockeyapp_app_id);
        }

        try {
            // check valid id format
            hockeyId = hockeyId.matches("[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}") ? hockeyId : UUID.fromString(hockeyId.replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}+)", "$1-$2-$3-$4-$5")).toString();

            AppCenter.start(this.getApplication(), hockeyId, Analytics.class, Crashes.class);

        } catch (IllegalArgumentException e) {
            Toast.makeText(this, "Missing AppCenter ID", Toast.LENGTH_SHORT).show();
        }
    }

    private void initPager(List<Stop> stops) {
        mPagerAdapter = new MenuPagerAdapter(this.getSupportFragmentManager(), this, stops);

        mPager = findViewById(R.id.menu_viewpager);
        // Paging is driven by tab selection and openStop, since disablePager is called on the
        // pager here.
        mPager.disablePager();
        // Up to four pages on each side of the current one stay alive, so switching tabs keeps
        // their fragments.
        mPager.setOffscreenPageLimit(4);
        mPager.setAdapter(mPagerAdapter);
        mPager.removeOnPageChangeListener(this);
        mPager.addOnPageChangeListener(this);

        // -1 as an ARGB colour is opaque white, which is kept when the tour asks for its colour
        // but has no tour_color.
        int colorTourBackground = -1;

        // Tour color for tab
        boolean hasTourColor = TourMLManager.getInstance().isProperty(mTour, "tour_use_tour_color_for_navigation");
        if (hasTourColor) {
            Integer tourColor = TourMLManager.getInstance().getColorProperty(mTour, "tour_color");
            if (tourColor != null) {
                colorTourBackground = tourColor;
            }
        } else {
            colorTourBackground = ThemeManager.getInstance().getColor("theme_tabs_bg_color", Color.WHITE);
        }

        tabLayout = findViewById(R.id.menu_layout_tab);
        // setupWithViewPager creates one tab per adapter page; initTabs then replaces their views.
        tabLayout.setupWithViewPager(mPager);
        tabLayout.setBackgroundColor(colorTourBackground);
        if (stops.size() <= 1) {
            // A single page needs no tab strip.
            tabLayout.setVisibility(View.GONE);
        }
        // The page listener does not fire for the initial page, so page 0 is selected by hand to
        // set mCurrentFragment.
        onPageSelected(0);

        this.initTabs();
    }

    private void initTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Tabs without a matching stop keep their default view.
            Stop stop = mPagerAdapter.getTabStop(i);
            if (tab == null || stop == null) {
                continue;
            }
            MenuTabView menuTab = new MenuTabView(this);
            menuTab.setupTabText(stop.getTitle(), themeActiveTabTextColor, themeInactiveTabTextColor);
            // The active icon comes from a "thumbnail" or "poi_thumbnail" asset, the inactive icon
            // from "tab_image_inactive"; without an active asset, MenuTabFactory provides a
            // default icon for the stop.
            Asset tabImageAssetActive = TourMLManager.getInstance().getAsset(mTour, stop, Arrays.asList("thumbnail", "poi_thumbnail"));
            if (tabImageAssetActive != null) {
                Asset tabImageAssetInActive = TourMLManager.getInstance().getAsset(mTour, stop, "tab_image_inactive");
                menuTab.setupTabIcon(tabImageAssetActive, tabImageAssetInActive);
            } else {
                menuTab.setupTabIcon(MenuTabFactory.getDefaultTabIcon(stop));
            }
            menuTab.setTabSelected(false);
            tab.setCustomView(menuTab);
        }

        // Every tab is built unselected, so the first tab is marked selected afterwards to match
        // page 0.
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        if (firstTab != null && firstTab.getCustomView() != null) {
            MenuTabView menuTabView = (MenuTabView) firstTab.getCustomView();
            menuTabView.setTabSelected(true);
        }
    }

    protected void playIntro() {
        // Later sources override earlier ones: theme_intro_poi, then theme_intro_poi_open_once,
        // then the tour's tour_poi_introduction_keycode property; -1 means there is no intro.
        int stopId = -1;
        if (ThemeManager.getInstance().getProperty("theme_intro_poi") != null) {
            stopId = ThemeManager.getInstance().getProperty("theme_intro_poi");
        }

        if (ThemeManager.getInstance().getProperty("theme_intro_poi_open_once") != null) {
            stopId = ThemeManager.getInstance().getProperty("theme_intro_poi_open_once");
        }
        boolean playIntroOnce = false;

        if (mTour.getTourMetaData() != null) {
            if (mTour.getTourMetaData().getPropertySet() != null) {
                if (mTour.getTourMetaData().getPropertySet().getList() != null) {
                    for (Property property : mTour.getTourMetaData().getPropertySet().getList()) {
                        if (property.getName().equalsIgnoreCase("tour_poi_introduction_keycode")) {
                            // The keycode property must be numeric, because Integer.parseInt
                            // throws NumberFormatException otherwise.
                            stopId = Integer.parseInt(property.getProperty());
                        }
                        if (property.getName().equalsIgnoreCase("tour_poi_introduction_open_once")) {
                            if (property.getProperty().equalsIgnoreCase("true")) {
                                playIntroOnce = true;
                            }
                        }
                    }
                }
            }
        }

        if (stopId != -1) {
            // The intro value is a keycode, not a stop id, so the stop is found by keycode.
            Stop stop = TourMLManager.getInstance().getStopByKeycode(mTour, stopId);
            if (stop != null) {

                // Play intro always, or only if never played when it must be played once
                if (!playIntroOnce || (playIntroOnce && !BrateriaApplication.alreadyPlayedIntroStopIds.contains(stop.getId()))) {
                    BrateriaApplication.alreadyPlayedIntroStopIds.add(stop.getId());
                    // The chapter id comes from tourToRestore, or is empty when there is nothing
                    // to restore.
                    String chapterId = tourToRestore != null ? tourToRestore.getId() : "";
                    StopLauncher.openStop(this, stop, mTour, true, false, chapterId);
                }
            }
        }


    }

    private void requestNeededPermissions() {
        // A set merges duplicates, such as fine location requested both by the resource flag and
        // by the service.
        Set<String> permissionSet = new HashSet<String>();

        // Add permission from resource
        if (getResources().getBoolean(R.bool.gps_without_triggering)) {
            permissionSet.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Permissions provided by the Triggering Service
        if (this.triggeringServiceBinder != null) {
            Set<String> permissionsNeeded = this.triggeringServiceBinder.getPermissionsNeeded();
            if (permissionsNeeded != null) {
                permissionSet.addAll(permissionsNeeded);
            }
        }

        if (permissionSet.isEmpty()) {
            return;
        }
        List<String> permissionsNotGranted = new ArrayList<>();
        for (String permission : permissionSet) {
            // Only permissions not yet granted are requested; when all are granted no system
            // dialog appears.
            if (getPackageManager().checkPermission(permission, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                permissionsNotGranted.add(permission);
            }
        }

        if (!permissionsNotGranted.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsNotGranted.toArray(new String[0]),
                    REQUEST_PERMISSIONS_TRIGGERING_SERVICE
            );
        }
    }

    private void askBluetoothIfNeeded() {
        if (!getResources().getBoolean(R.bool.ble)) {
            return;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without Bluetooth (null adapter) are skipped; the dialog only offers a shortcut
        // to Bluetooth settings.
        if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            String message = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "ui_ble_disabled");
            String positiveButton = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "ui_yes");
            String negativeButton = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "ui_no");

            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(positiveButton, (dialog, which) ->
                        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                    )
                    .setNegativeButton(negativeButton, null)
                    .show();
        }
    }

    private void askLocationIfNeeded() {
        // Location is requested when either GPS or BLE triggering is on, and the check looks only
        // at the GPS provider.
        if (!getResources().getBoolean(R.bool.gps) && !getResources().getBoolean(R.bool.ble)) {
            return;
        }

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER )) {
            String message = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "ui_gps_disabled");
            String positiveButton = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "ui_yes");
            String negativeButton = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "ui_no");

            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(positiveButton, (dialog, which) ->
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    )
                    .setNegativeButton(negativeButton, null)
                    .show();
        }
    }
}
