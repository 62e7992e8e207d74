/*
 * Builds and drives a custom action bar: initActionBar inflates the bar layout, finds each item
 * view, applies colours from the current tour or theme, sets the starting visibilities from
 * resource flags and wires the default click handlers. The is*Visible flags are the shared state:
 * every display* setter changes one flag and then calls updateTitleUi, which rebuilds the item
 * visibilities and the title margins from all of them. initMenuPlus fills a popup menu with
 * favourites and share entries for one stop, and its icons can be replaced later when theme assets
 * finish loading. initActionBar must run before any other method, because it assigns every view
 * field the others dereference.
 */
package com.aldenor.orpheodroidui.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.AppId;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.ActivityUtils;
import com.aldenor.orpheodroidui.BootActivity;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.debug.DebugKeyboardActivity;
import com.aldenor.orpheodroidui.menu.trigger.api.BleTriggeringManager;
import com.aldenor.orpheodroidui.presenters.FavoritePresenter;
import com.aldenor.orpheodroidutils.AudioOutputUtils;
import com.aldenor.orpheodroidutils.ClassUtils;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.ResourceUtils;
import com.aldenor.orpheodroidutils.ui.CustomTypefaceSpan;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is held only through a weak reference. Every handler reads it again through get(),
 * and that returns null once the activity has been collected.
 */
public class BrateriaActionBar implements IBrateriaActionBar {

    /**
     * The number of taps on the bar needed to open the debug keyboard screen. Each tap schedules a
     * reset of the counter two seconds later, so all seven taps must land within two seconds of
     * the first tap in a run.
     */
    protected static final int NB_CLICK_FOR_DEBUG = 7;
    /**
     * get() returns null after collection. onActionBarClicked, onSoundClicked, onMenuShareClicked
     * and the BLE timer check for this before using it.
     */
    protected WeakReference<Activity> activityReference;
    protected View rootCustomView;
    protected ActionBar actionbar;
    protected BrateriaTextView viewTitle;
    protected ImageView viewTitleLogo;
    protected View menuView;
    protected View backView;
    protected View closeView;
    protected View homeView;
    protected View scanView;
    protected View searchView;
    protected View soundView;
    protected View bleView;
    protected View menuPlusView;
    protected View keyboardView;

    protected View scoreView;
    protected View restartView;

    /**
     * One flag per bar item. Only updateTitleUi turns them into View visibilities and title
     * margins, so change them through the display* setters to keep the layout in step.
     */
    protected boolean isMenuVisible;
    protected boolean isBackVisible;
    protected boolean isCloseVisible;
    protected boolean isHomeVisible;
    protected boolean isScanVisible;
    protected boolean isSearchVisible;
    protected boolean isSoundVisible;
    protected boolean isBleVisible;
    protected boolean isMenuPlusVisible;

    protected boolean isTitleBarVisible;
    protected boolean isScoreVisible;
    protected boolean isRestartVisible;
    protected boolean isKeyboardVisible;

    /**
     * Kept as a field because the seek bar listener created in onSoundClicked reads it after that
     * method has returned.
     */
    private AudioManager audioManager;

    /**
     * Counts taps on the bar for the debug gesture. Pending Handler callbacks reset it to zero two
     * seconds after each tap.
     */
    private int countClickMap = 0;
    /**
     * Once disableDebugMode clears this flag, no later tap can open the debug screen for this
     * instance.
     */
    private boolean canEnableDebugMode = true;

    /**
     * Created in initActionBar and used for every asynchronous lookup of a source by URI in this
     * class.
     */
    private IDataPersistence dataPersistence;

    /**
     * Set by initMenuPlus when the stop has a share image asset. It controls whether the share
     * item is visible, and onMenuShareClicked returns early while it is null.
     */
    private String poiShareImageUri = null;

    /**
     * The popup's menu. updateMenuItem looks items up in it, so initMenuPlus must inflate it
     * before any call to updateMenuItem.
     */
    private Menu menuPlus;
    /**
     * These three icons start as bundled drawables and are swapped for theme assets when the
     * persistence callbacks deliver a file. The swap only affects later updateMenuItem calls.
     */
    private Drawable iconShare;
    private Drawable iconFavoritesAddTo;
    private Drawable iconFavoritesRemoveFrom;
    /**
     * A new helper is built on every tap of the plus button so it can force icons to show in the
     * popup.
     */
    private MenuPopupHelper menuPopupHelper;

    private final FavoritePresenter favoritePresenter = new FavoritePresenter();

    /**
     * Performs the one-time setup of the bar: inflate, look up views, attach to the ActionBar, set
     * colours, choose the first visibilities and install the default listeners. Optionally it
     * starts a repeating Bluetooth status check. The colour and visibility steps need the item
     * views to be looked up first, and setForegroundColor needs every icon child to exist.
     */
    @Override
    public void initActionBar(final Activity activity, ActionBar actionbar) {
        this.activityReference = new WeakReference<>(activity);
        this.dataPersistence = new DataFilesPersistence(this.activityReference.get());
        this.actionbar = actionbar;
        // Inflating with a null parent means the custom view gets its layout params from the
        // ActionBar when setCustomView attaches it. Those params are widened to full width further
        // down.
        rootCustomView = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_view, null, false);
        // A long press shows the application's last-modified value in a toast. Returning false
        // leaves the long press unconsumed, so the framework still delivers a normal click on
        // release, and that click feeds the debug counter.
        rootCustomView.setOnLongClickListener(view -> {
            DataFilesPersistence dataPersistence = new DataFilesPersistence(activityReference.get());
            String appID = AppId.getApplicationID(activityReference.get());
            // Without an application id there is nothing to look up, so the press is left
            // unhandled.
            if (appID == null) {
                return false;
            }

            dataPersistence.getApplicationById(appID, new PersistenceHandler() {
                @Override
                public void onSuccessLoadApplication(Application application) {

                    if(application == null) {
                        return;
                    }

                    // If parsing fails, the exception is caught and the raw string is shown
                    // unchanged. A null value also makes parse throw, so the toast then reads
                    // "Last modified : null".
                    String applicationLastModified = application.getLastModified();
                    SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                    Date lastModified;
                    try {
                        lastModified = parseFormat.parse(applicationLastModified);
                        if (lastModified != null) {
                            // Reformats the parsed instant with the device locale: a short date
                            // and a long time.
                            DateFormat formatStyle = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
                            applicationLastModified = formatStyle.format(lastModified);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(BrateriaActionBar.this.activityReference.get(), "Last modified : "+applicationLastModified, Toast.LENGTH_LONG).show();
                }
            });

            return false;
        });
        // A plain tap feeds the hidden debug gesture in onActionBarClicked.
        rootCustomView.setOnClickListener(v -> onActionBarClicked());
        viewTitleLogo = rootCustomView.findViewById(R.id.actionbar_custom_view_logo);
        viewTitle = rootCustomView.findViewById(R.id.actionbar_custom_view_title);
        // The title auto-sizes uniformly in 1 sp steps between 12 sp and the H6 font size
        // converted to sp. Long titles shrink instead of being cut.
        int maximumSize = (int) ImageFactory.convertPixelToSp(
                activityReference.get(),
                FontSize.H6.getSize());
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                viewTitle,
                12,
                maximumSize,
                1,
                TypedValue.COMPLEX_UNIT_SP);
        menuView = rootCustomView.findViewById(R.id.actionbar_custom_view_menu);
        backView = rootCustomView.findViewById(R.id.actionbar_custom_view_back);
        closeView = rootCustomView.findViewById(R.id.actionbar_custom_view_close);
        homeView = rootCustomView.findViewById(R.id.actionbar_custom_view_home);
        scanView = rootCustomView.findViewById(R.id.actionbar_custom_view_scan);
        searchView = rootCustomView.findViewById(R.id.actionbar_custom_view_search);
        soundView = rootCustomView.findViewById(R.id.actionbar_custom_view_sound);
        bleView = rootCustomView.findViewById(R.id.actionbar_custom_view_ble);
        menuPlusView = rootCustomView.findViewById(R.id.actionbar_custom_view_plus);
        scoreView = rootCustomView.findViewById(R.id.actionbar_custom_view_score);
        restartView = rootCustomView.findViewById(R.id.actionbar_custom_view_restart);
        keyboardView = rootCustomView.findViewById(R.id.actionbar_custom_view_keyboard);
        // Showing only the custom view hides the ActionBar's own title, home and up affordances,
        // so the items in this layout replace them.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(rootCustomView);
        // Fix for margin of title with ActionBar (AppCompat)
        Toolbar bar = (Toolbar) rootCustomView.getParent();
        // The cast requires the custom view's parent to be a Toolbar, and any other parent throws
        // ClassCastException here. The zero insets and padding let the custom layout reach both
        // edges of the bar.
        bar.setContentInsetsAbsolute(0, 0);
        bar.setPadding(0, 0, 0, 0);

        // Forcing MATCH_PARENT width makes the custom view span the whole bar, which the symmetric
        // title margins in updateTitleUi rely on to centre the title.
        View customView = actionbar.getCustomView();
        ViewGroup.LayoutParams lp = customView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(lp);

        // Back and close both default to the activity's back handling. setOnClickBackListener and
        // setOnClickCloseListener replace these, because a View holds only one click listener.
        backView.setOnClickListener(v -> activityReference.get().onBackPressed());
        closeView.setOnClickListener(v -> activityReference.get().onBackPressed());
        homeView.setOnClickListener(this::onHomeClicked);
        homeView.setOnLongClickListener(this::onHomeLongClick);

        scanView.setOnClickListener(this::onScanClicked);
        soundView.setOnClickListener(this::onSoundClicked);

        // Bar colour rule: the tour colour when the tour sets tour_use_tour_color_for_navigation,
        // otherwise the theme's nav bar colour. If the chosen value is null, the layout's own
        // background stays.
        Tour tour = TourMLManager.getInstance().getCurrentTour();
        Integer tourColor = null;
        if (TourMLManager.getInstance().isProperty(tour, "tour_use_tour_color_for_navigation")) {
            tourColor = TourMLManager.getInstance().getColorProperty(tour, "tour_color");
        } else {
            tourColor = ThemeManager.getInstance().getProperty("theme_nav_bar_bg_color");
        }
        if (tourColor != null) {
            rootCustomView.setBackgroundColor(tourColor);
        }

        // The theme's nav bar text colour wins when present, otherwise the title_text colour
        // resource is used. The chosen colour tints the title and every icon.
        int defaultForegroundColor = activity.getResources().getColor(R.color.title_text);
        int tourForegroundColor = ThemeManager.getInstance().getProperty("theme_nav_bar_text_color") != null
                ? ThemeManager.getInstance().getProperty("theme_nav_bar_text_color")
                : defaultForegroundColor;
        setForegroundColor(tourForegroundColor);

        // Gives each tappable item the platform's selectable background so taps show feedback.
        int backgroundDrawable = ResourceUtils.getSelectableBackgroundId(activity, true);
        menuView.setBackgroundResource(backgroundDrawable);
        backView.setBackgroundResource(backgroundDrawable);
        closeView.setBackgroundResource(backgroundDrawable);
        homeView.setBackgroundResource(backgroundDrawable);
        scanView.setBackgroundResource(backgroundDrawable);
        searchView.setBackgroundResource(backgroundDrawable);
        soundView.setBackgroundResource(backgroundDrawable);
        menuPlusView.setBackgroundResource(backgroundDrawable);
        scoreView.setBackgroundResource(backgroundDrawable);
        restartView.setBackgroundResource(backgroundDrawable);
        keyboardView.setBackgroundResource(backgroundDrawable);

        // Resets the flags each call. isScanVisible and isCloseVisible are not listed and keep
        // whatever value they already hold, which is false on a new instance.
        isTitleBarVisible = true;
        isKeyboardVisible = false;
        isRestartVisible = false;
        isScoreVisible = false;
        isMenuPlusVisible = false;
        isSoundVisible = false;
        isBleVisible = false;
        isSearchVisible = false;
        isBackVisible = false;

        // Sound, home and menu visibility come from boolean resources, so the defaults can differ
        // per build without code changes. The earlier false for sound is overwritten here.
        isSoundVisible = activityReference.get().getResources().getBoolean(R.bool.title_display_sound_control);
        isHomeVisible = !activityReference.get().getResources().getBoolean(R.bool.menu_hide_home);
        isMenuVisible = activityReference.get().getResources().getBoolean(R.bool.menu_display_menu);

        // Applies the flags chosen above before the optional BLE timer or the HOME menu check can
        // change them.
        updateTitleUi();

        // Every 3000 ms, starting immediately, a Timer thread checks Bluetooth state. The timer
        // cancels itself on the first tick after the activity is gone, finishing or destroyed.
        if (activityReference.get().getResources().getBoolean(R.bool.ble_display_icon_pb)) {
            Timer timerBleUpdate = new Timer();
            timerBleUpdate.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Activity current = BrateriaActionBar.this.activityReference.get();
                    if (current == null || current.isFinishing() || current.isDestroyed()) {
                        timerBleUpdate.cancel();
                        return;
                    }
                    // Runs on every tick. A tap on the BLE icon shows a toast and asks the adapter
                    // to enable Bluetooth.
                    BrateriaActionBar.this.bleView.setOnClickListener(v -> {
                        Toast.makeText(activity, "Force enable bluetooth", Toast.LENGTH_SHORT).show();
                        BluetoothManager ble = (BluetoothManager) BrateriaActionBar.this.activityReference.get().getSystemService(Context.BLUETOOTH_SERVICE);
                        BluetoothAdapter adapter = ble.getAdapter();
                        adapter.enable();
                    });

                    // View changes must run on the UI thread. The icon is hidden first and shown
                    // again only when the adapter is off (disabled icon) or the BLE scan service
                    // reports a timeout (timeout icon), so in every other case it stays hidden.
                    current.runOnUiThread(() -> {
                        BrateriaActionBar.this.displayBle(false);
                        BluetoothManager ble = (BluetoothManager) current.getSystemService(Context.BLUETOOTH_SERVICE);
                        BluetoothAdapter adapter = ble.getAdapter();

                        ImageView bd = (ImageView) BrateriaActionBar.this.bleView.findViewById(R.id.actionbar_item_icon);

                        if (!adapter.isEnabled()) {
                            BrateriaActionBar.this.displayBle(true);
                            bd.setImageResource(R.drawable.title_ble_disabled);
                        } else if (BleTriggeringManager.getInstance().getBleScan() != null && BleTriggeringManager.getInstance().getBleScan().isServiceInTimeOut()) {
                            BrateriaActionBar.this.displayBle(true);
                            bd.setImageResource(R.drawable.title_ble_timeout);
                        }
                    });
                }
            }, 0, 3000);
        }

        // When the application defines a HOME menu action, the home button is hidden, which
        // overrides the menu_hide_home resource.
        Application application = TourMLManager.getInstance().getCurrentApplication();
        if (TourMLManager.getInstance().hasMenuAction(application, "HOME")) {
            displayHome(false);
        }

        // Sets each item's icon. setItemImage skips any item view without an icon child, and the
        // colour filter applied earlier stays in effect for the new images.
        setItemImage(backView,    R.drawable.title_back);
        setItemImage(closeView,   R.drawable.title_close);
        setItemImage(homeView,    R.drawable.title_home);
        setItemImage(searchView,  R.drawable.title_search);
        setItemImage(menuView,    R.drawable.title_menu);
        setItemImage(scanView,    R.drawable.tab_qrcode_on);
        setItemImage(soundView,   R.drawable.title_sound);
        setItemImage(menuPlusView, R.drawable.title_more);
        setItemImage(scoreView,    R.drawable.title_bag);
        setItemImage(restartView,    R.drawable.title_restart);
        setItemImage(keyboardView,    R.drawable.title_keyboard);
        setItemImage(bleView,    R.drawable.title_ble_disabled);
    }

    /**
     * Debug gesture. Example: taps at 0.0, 0.2 … 1.2 s bring the count to 7 before the first reset
     * fires at 2.0 s, so the debug screen opens. With taps 0.4 s apart, the sixth tap lands at 2.0
     * s, the first reset clears the count, and the screen never opens.
     */
    private void onActionBarClicked() {
        if (!this.canEnableDebugMode) {
            return;
        }

        countClickMap++;
        // A Handler created here binds to the looper of the calling thread, which is the UI thread
        // for a click, so the resets run there too.
        Handler h = new Handler();
        h.postDelayed(() -> countClickMap = 0, 2000);

        // Once the count reaches seven, further taps before a reset keep launching the debug
        // screen, because the check is below rather than equal.
        if (countClickMap < NB_CLICK_FOR_DEBUG) {
            return;
        }

        final Activity activity = activityReference.get();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, DebugKeyboardActivity.class);
        activity.startActivity(intent);
    }

    /**
     * These setters replace the defaults installed in initActionBar. The previous listener on that
     * view is dropped, so the back and close setters remove the onBackPressed behaviour.
     */
    @Override
    public void setOnClickHomeListener(View.OnClickListener listener) {
        homeView.setOnClickListener(listener);
    }

    @Override
    public void setOnClickSearchListener(View.OnClickListener listener) {
        searchView.setOnClickListener(listener);
    }

    @Override
    public void setOnClickBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickHomeListener(View.OnLongClickListener listener) {
        homeView.setOnLongClickListener(listener);
    }

    @Override
    public void setOnClickMenuListener(View.OnClickListener listener) {
        menuView.setOnClickListener(listener);
    }

    @Override
    public void setOnClickScanListener(View.OnClickListener listener) {
        scanView.setOnClickListener(listener);
    }

    @Override
    public void setOnClickCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    @Override
    public void setOnScoreListener(View.OnClickListener listener) {scoreView.setOnClickListener(listener);}

    @Override
    public void setOnRestartListener(View.OnClickListener listener) {restartView.setOnClickListener(listener);}

    @Override
    public void setOnKeyboardListener(View.OnClickListener listener) {keyboardView.setOnClickListener(listener);}

    /**
     * The icon getters return the shared actionbar_item_icon child inside each item view, and null
     * if the item layout lacks one.
     */
    @Override
    public ImageView getBackImageView() {
        return backView.findViewById(R.id.actionbar_item_icon);
    }

    @Override
    public ImageView getCloseImageView() {
        return closeView.findViewById(R.id.actionbar_item_icon);
    }

    @Override
    public ImageView getSearchImageView() {
        return searchView.findViewById(R.id.actionbar_item_icon);
    }



    @Override
    public BrateriaTextView getTitleTextView() {
        return viewTitle;
    }

    @Override
    public ImageView getTitleImageView() {
        return viewTitleLogo;
    }

    @Override
    public ImageView getHomeImageView() {
        return homeView.findViewById(R.id.actionbar_item_icon);
    }

    /**
     * clickHome and goBack simulate a tap, so whichever listener is currently installed on the
     * view runs, whether the default or a replacement.
     */
    @Override
    public void clickHome() {
        homeView.performClick();
    }

    @Override
    public void goBack() {
        backView.performClick();
    }

    @Override
    public ActionBar getActionBar() {
        return this.actionbar;
    }

    /**
     * The title auto-sizes within the range set in initActionBar, and its usable width depends on
     * the margins updateTitleUi sets.
     */
    @Override
    public void setTitle(String title) {
        viewTitle.setText(title);
    }

    /**
     * Each display* setter stores its flag and calls updateTitleUi, which re-applies every
     * visibility and margin rather than only the changed item.
     */
    @Override
    public void displayMenu(boolean isVisible) {
        isMenuVisible = isVisible;
        updateTitleUi();
    }

    @Override
    public void displayScan(boolean isVisible) {
        isScanVisible = isVisible;
        updateTitleUi();
    }

    @Override
    public void displayHome(boolean isVisible) {
        isHomeVisible = isVisible;
        updateTitleUi();
    }

    @Override
    public void displayTitleBar(boolean isVisible) {
        isTitleBarVisible = isVisible;
        updateTitleUi();
    }

    @Override
    public void displaySearch(boolean isVisible) {
        isSearchVisible = isVisible;
        updateTitleUi();
    }

    @Override
    public void displaySound(boolean isVisible) {
        isSoundVisible = isVisible;
        updateTitleUi();
    }

    @Override
    public void displayBack(boolean isVisible) {
        isBackVisible = isVisible;
        updateTitleUi();
    }

    @Override
    public void displayClose(boolean isVisible) {
        isCloseVisible = isVisible;
        updateTitleUi();
    }

    /**
     * Also called from the BLE timer on the UI thread, which can overwrite a value set by other
     * callers every three seconds.
     */
    @Override
    public void displayBle(boolean isVisible) {
        isBleVisible = isVisible;
        updateTitleUi();
    }

    @Override
    public void displayMenuPlus(boolean isVisible) {
        isMenuPlusVisible = isVisible;
        updateTitleUi();
    }

    @Override
    public void displayScore(boolean isVisible) {
        isScoreVisible = isVisible;
        updateTitleUi();
    }

    @Override
    public void displayRestart(boolean isVisible) {
        isRestartVisible = isVisible;
        updateTitleUi();
    }

    @Override
    public void displayKeyboard(boolean isVisible) {
        isKeyboardVisible = isVisible;
        updateTitleUi();
    }

    /**
     * Keeps the title centred whatever items are shown. Menu, back and home are counted on the
     * left and the other items on the right. Both title margins are then set to the larger side's
     * total width, so the title sits centred between equal gaps.
     */
    @Override
    public void updateTitleUi() {
        int left = 0;
        if (isMenuVisible) {
            left++;
        }
        if (isBackVisible) {
            left++;
        }
        if (isHomeVisible) {
            left++;
        }

        int right = 0;

        if (isKeyboardVisible) {
            right++;
        }

        if (isSearchVisible) {
            right++;
        }

        if (isSoundVisible) {
            right++;
        }

        if (isBleVisible) {
            right++;
        }

        if (isMenuPlusVisible) {
            right++;
        }

        if (isScanVisible) {
            right++;
        }

        if (isCloseVisible) {
            right++;
        }

        if (isScoreVisible) {
            right++;
        }

        if (isRestartVisible) {
            right++;
        }

        // Width of one item: its margin on both sides plus the icon size. With a 8 px margin and a
        // 24 px icon, each item takes 40 px.
        int widthMenuItem = viewTitle.getResources().getDimensionPixelSize(R.dimen.navBarIconMargin) * 2 + viewTitle.getResources().getDimensionPixelSize(R.dimen.navBarIconSize);

        // Example with a 40 px item: menu and back give left 2 (80 px), and search, sound and
        // close give right 3 (120 px). Both margins become 120 px.
        int valueMargin = Math.max(left * widthMenuItem, right * widthMenuItem);

        RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams) viewTitle.getLayoutParams();
        r.setMargins(valueMargin, 0, valueMargin, 0);

        // GONE removes hidden items from the layout entirely, which is what the margin arithmetic
        // above assumes.
        homeView.setVisibility(isHomeVisible ? View.VISIBLE : View.GONE);
        searchView.setVisibility(isSearchVisible ? View.VISIBLE : View.GONE);
        backView.setVisibility(isBackVisible ? View.VISIBLE : View.GONE);
        closeView.setVisibility(isCloseVisible ? View.VISIBLE : View.GONE);
        menuView.setVisibility(isMenuVisible ? View.VISIBLE : View.GONE);
        scanView.setVisibility(isScanVisible ? View.VISIBLE : View.GONE);
        soundView.setVisibility(isSoundVisible ? View.VISIBLE : View.GONE);
        bleView.setVisibility(isBleVisible ? View.VISIBLE : View.GONE);
        menuPlusView.setVisibility(isMenuPlusVisible ? View.VISIBLE : View.GONE);
        scoreView.setVisibility(isScoreVisible ? View.VISIBLE : View.GONE);
        restartView.setVisibility(isRestartVisible ? View.VISIBLE : View.GONE);
        keyboardView.setVisibility(isKeyboardVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Prepares the overflow menu for one stop. The favourites entry is offered when the
     * application lists a FAVORITES menu or home action and the stop does not set
     * poi_disable_favorites. The share entry is offered when the stop has a poi_share_image asset.
     * With neither, the plus button is hidden and no popup is built.
     */
    @Override
    public void initMenuPlus(Application application, final Tour tour, final Stop stop) {
        boolean hasAction = false;
        if ((TourMLManager.getInstance().hasMenuAction(application, "FAVORITES") || TourMLManager.getInstance().hasHomeAction(application, "FAVORITES")) &&
                !TourMLManager.getInstance().isProperty(stop, "poi_disable_favorites")) {
            hasAction = true;

            // The bundled icon is the fallback. If a theme asset URI exists, its file replaces the
            // field when the persistence callback runs.
            iconFavoritesAddTo = this.activityReference.get()
                    .getResources()
                    .getDrawable(R.drawable.menu_plus_favorite);
            String iconFavoritesAddToUrl = ThemeManager.getInstance().getAssetUri("theme_favorites_icon_add_to");
            if (iconFavoritesAddToUrl != null) {
                dataPersistence.getSourceByUri(iconFavoritesAddToUrl, new PersistenceHandler() {
                    @Override
                    public void onSuccessLoadSource(SourceDB sourceDB) {
                        if(sourceDB == null) {
                            return;
                        }

                        TypedValue value = new TypedValue();
                        // A density of 0 equals TypedValue.DENSITY_DEFAULT for the decoded stream.
                        value.density = 0;

                        FileInputStream icon = null;
                        try {
                            icon = new FileInputStream(sourceDB.getFilePath());
                            iconFavoritesAddTo = Drawable.createFromResourceStream(null, value, icon, "icon");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                });

            }

            // The same fallback-then-theme pattern is used for the icon shown when the stop is
            // already a favourite.
            iconFavoritesRemoveFrom = this.activityReference.get()
                    .getResources()
                    .getDrawable(R.drawable.menu_plus_favorite_added);
            String iconFavoritesRemoveFromUrl = ThemeManager.getInstance().getAssetUri("theme_favorites_icon_remove_from");
            if (iconFavoritesRemoveFromUrl != null) {
                dataPersistence.getSourceByUri(iconFavoritesRemoveFromUrl, new PersistenceHandler() {
                    @Override
                    public void onSuccessLoadSource(SourceDB sourceDB) {

                        if(sourceDB == null) {
                            return;
                        }

                        TypedValue value = new TypedValue();
                        value.density = 0;

                        FileInputStream icon = null;
                        try {
                            icon = new FileInputStream(sourceDB.getFilePath());
                            iconFavoritesRemoveFrom = Drawable.createFromResourceStream(null, value, icon, "icon");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // Only the first source of the share asset is used. An empty source list throws, the catch
        // logs it, and the fields keep their previous values.
        Asset shareImage = TourMLManager.getInstance().getAsset(tour, stop, "poi_share_image");
        if (shareImage != null) {
            try {
                Source source = shareImage.getSourceList().get(0);
                poiShareImageUri = source.getUri();

                // The bundled share icon is set first, and a theme share icon loaded through
                // persistence can replace it.
                iconShare = this.activityReference.get()
                        .getResources()
                        .getDrawable(R.drawable.menu_plus_share);
                String iconShareUrl = ThemeManager.getInstance().getAssetUri("theme_share_icon");
                if (iconShareUrl != null) {
                    dataPersistence.getSourceByUri(iconShareUrl, new PersistenceHandler() {
                        @Override
                        public void onSuccessLoadSource(SourceDB sourceDB) {
                            if(sourceDB == null) {
                                return;
                            }

                            TypedValue value = new TypedValue();
                            value.density = 0;

                            FileInputStream icon = null;
                            try {
                                icon = new FileInputStream(sourceDB.getFilePath());
                                iconShare = Drawable.createFromResourceStream(null, value, icon, "icon");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no favourites action and no share URI, the plus button is hidden and the method
        // returns before the menu is inflated.
        if (!hasAction && poiShareImageUri == null) {
            displayMenuPlus(false);
            return;
        }

        displayMenuPlus(true);

        // The PopupMenu supplies the menu and the click listener, while MenuPopupHelper below
        // displays that same menu with icons. Clicks in the helper's popup therefore still reach
        // this listener.
        final PopupMenu popuMenu = new PopupMenu(activityReference.get(), menuPlusView);
        popuMenu.setOnMenuItemClickListener(item -> {

            int itemId = item.getItemId();
            // Dispatches on the inflated item ids. The tour and stop captured here are the ones
            // passed to this initMenuPlus call.
            if (itemId == R.id.item_share) {
                BrateriaActionBar.this.onMenuShareClicked(tour, stop);
            } else if (itemId == R.id.item_favorites) {
                BrateriaActionBar.this.onMenuFavoritesClicked(tour, stop);
            }

            // After dispatch, the item gets an empty collapsible action view whose expand and
            // collapse callbacks both return false. Any exception from this is logged and ignored.
            try
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(BrateriaActionBar.this.activityReference.get()));
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false reports the click as not consumed by this listener.
            return false;
        });
        // The inflated menu must contain item_share and item_favorites, because updateMenuItem
        // looks both up by id.
        popuMenu.inflate(R.menu.mediacontroller_menu);
        menuPlus = popuMenu.getMenu();
        // Each tap builds a fresh MenuPopupHelper anchored on the tapped view, with icons forced
        // visible.
        menuPlusView.setOnClickListener(v -> {
            menuPopupHelper = new MenuPopupHelper(activityReference.get(), (MenuBuilder) menuPlus, v);
            menuPopupHelper.setForceShowIcon(true);
            menuPopupHelper.show();
        });

        // The favourites label and icon show the action a tap will take: remove when the stop is
        // already saved, add otherwise. Without a favourites action the item is set up but hidden.
        if (hasAction) {
            if (favoritePresenter.isStopAlreadyInFavorites(this.activityReference.get(), stop)) {
                String addToFavoritesText = TranslationManager.getInstance().getTranslationForDefaultLocale(this.activityReference.get(), "menu_plus_remove_from_favorites");
                updateMenuItem(R.id.item_favorites, addToFavoritesText, iconFavoritesRemoveFrom, true);
            } else {
                String addToFavoritesText = TranslationManager.getInstance().getTranslationForDefaultLocale(this.activityReference.get(), "menu_plus_add_to_favorites");
                updateMenuItem(R.id.item_favorites,  addToFavoritesText, iconFavoritesAddTo, true);
            }
        } else {
            String otherTitle = TranslationManager.getInstance().getTranslationForDefaultLocale(this.activityReference.get(), "menu_plus_share");
            updateMenuItem(R.id.item_favorites, otherTitle, iconFavoritesAddTo, false);
        }

        // Both branches set the same share text, and only the visibility depends on whether a
        // share URI was found.
        if (poiShareImageUri != null) {
            String shareText = TranslationManager.getInstance().getTranslationForDefaultLocale(this.activityReference.get(), "menu_plus_share");
            updateMenuItem(R.id.item_share, shareText, iconShare, true);
        } else {
            String shareText = TranslationManager.getInstance().getTranslationForDefaultLocale(this.activityReference.get(), "menu_plus_share");
            updateMenuItem(R.id.item_share, shareText, iconShare, false);
        }
    }

    /**
     * Rewrites one popup item. The title is wrapped in a span using the font from assets at fonts/
     * plus the default_asset_font_name string. When that string is empty or the asset fails to
     * load, the platform default typeface is used and a warning is logged.
     */
    private void updateMenuItem(int idItem, String title, Drawable icon, boolean visible) {
        MenuItem menuItem = menuPlus.findItem(idItem);

        Typeface font = Typeface.DEFAULT;
        String fontfile = this.activityReference.get().getString(R.string.default_asset_font_name);
        if (!TextUtils.isEmpty(fontfile)) {
            try {
                String fontpath = "fonts/" + fontfile;
                font = Typeface.createFromAsset(this.activityReference.get().getAssets(), fontpath);
            } catch (Exception e) {
                Log.w("ActionBar", "No font '" + "fonts/" + fontfile + "' found in project assets");
            }
        }

        CustomTypefaceSpan span = new CustomTypefaceSpan("", font);
        SpannableStringBuilder shareText = new SpannableStringBuilder(title);
        // The span covers the whole title, from index 0 to its length.
        shareText.setSpan (span, 0, shareText.length(), 0);

        menuItem.setTitle(shareText);
        menuItem.setIcon(icon);
        menuItem.setVisible(visible);
    }

    /**
     * Turns off the seven-tap debug gesture for the rest of this instance's life, since nothing
     * sets the flag back.
     */
    @Override
    public void disableDebugMode() {
        this.canEnableDebugMode = false;
    }

    /**
     * Relaunches BootActivity with FORCE_SHOW_QRCODE set and finishes the current activity.
     */
    private void onScanClicked(View v) {
        Intent intent = new Intent(this.activityReference.get(), BootActivity.class);
        intent.putExtra("FORCE_SHOW_QRCODE", true);
        this.activityReference.get().startActivity(intent);
        this.activityReference.get().finish();
    }

    /**
     * Shows a dialog with a seek bar bound to the music stream volume. The bar's range is the
     * stream maximum and it starts at the current level.
     */
    private void onSoundClicked(View v) {
        final Activity activity = activityReference.get();
        if (activity == null) {
            return;
        }
        View soundControlView = LayoutInflater.from(activity).inflate(R.layout.sound_control, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(soundControlView);
        SeekBar seekBarSound = soundControlView.findViewById(R.id.sound_control_seekbar);

        // The manager is stored in the field because the anonymous listener below uses it.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        seekBarSound.setMax(maxVolume);
        seekBarSound.setProgress(currentVolume);

        // The listener is attached after setProgress, so setting the starting position does not
        // write the volume back.
        seekBarSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // Each change, by the user or by code, sets the music volume right away. Flags 0
                // means the system volume panel is not shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, arg1, 0);
            }
        });

        // The output toggle row (speaker, earpiece, headset) appears only when this boolean
        // resource is true. Each button hands the choice to AudioOutputUtils.
        if (activity.getResources().getBoolean(R.bool.visio_title_display_toggle_output_sound)) {
            LinearLayout layoutSoundSpeaker = soundControlView.findViewById(R.id.sound_control_toggle_layout);
            layoutSoundSpeaker.setVisibility(View.VISIBLE);

            View speaker = soundControlView.findViewById(R.id.sound_control_speaker);
            speaker.setOnClickListener(clicked -> AudioOutputUtils.forceUseSpeaker(activityReference.get()));
            View earpiece = soundControlView.findViewById(R.id.sound_control_earpiece);
            earpiece.setOnClickListener(clicked -> AudioOutputUtils.forceUseEarpiece(activityReference.get()));
            View headset = soundControlView.findViewById(R.id.sound_control_headset);
            headset.setOnClickListener(clicked -> AudioOutputUtils.forceUseHeadset(activityReference.get()));
        }

        final AlertDialog alertDialog = builder.create();
        // The transparent window background lets the sound_control layout supply its own look
        // instead of the dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();
    }

    /**
     * Resolves the activity class named by the intent_home_click string and starts it in a cleared
     * task. If no class resolves, nothing starts. Returning false leaves the long press
     * unconsumed, so the framework can still deliver a click and run onHomeClicked on release.
     */
    protected boolean onHomeLongClick(View v) {
        Class clazz = ClassUtils.getClassFromClassName(this.activityReference.get().getResources().getString(R.string.intent_home_click));
        if (clazz == null) {
            return false;
        }
        final Intent intent = new Intent(this.activityReference.get(), clazz);
        ActivityUtils.startActivityClearTask(this.activityReference.get(), intent);
        return false;
    }

    /**
     * Finishes the current activity first and then starts the home class in a cleared task. An
     * activity that has been told to finish can still start another one. If the class name does
     * not resolve, only the finish happens.
     */
    protected void onHomeClicked(View v) {
        this.activityReference.get().finish();
        Class clazz = ClassUtils.getClassFromClassName(this.activityReference.get().getResources().getString(R.string.intent_home_click));
        if (clazz == null) {
            return;
        }
        final Intent intent = new Intent(this.activityReference.get(), clazz);
        ActivityUtils.startActivityClearTask(this.activityReference.get(), intent);
    }

    /**
     * Both the ActionBar background and the custom view are cleared, since the custom view's own
     * colour would otherwise still cover the bar.
     */
    @Override
    public void setTransparentBackground() {
        this.actionbar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.rootCustomView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Tints the title text and every item icon, the BLE icon included, with one colour. The filter
     * stays on each ImageView when setItemImage later changes its image.
     */
    @Override
    public void setForegroundColor(int fgColor) {
        viewTitle.setTextColor(fgColor);
        getBackImageView().setColorFilter(fgColor);
        getCloseImageView().setColorFilter(fgColor);
        getHomeImageView().setColorFilter(fgColor);
        getSearchImageView().setColorFilter(fgColor);
        ((ImageView) menuView.findViewById(R.id.actionbar_item_icon)).setColorFilter(fgColor);
        ((ImageView) scanView.findViewById(R.id.actionbar_item_icon)).setColorFilter(fgColor);
        ((ImageView) soundView.findViewById(R.id.actionbar_item_icon)).setColorFilter(fgColor);
        ((ImageView) menuPlusView.findViewById(R.id.actionbar_item_icon)).setColorFilter(fgColor);
        ((ImageView) scoreView.findViewById(R.id.actionbar_item_icon)).setColorFilter(fgColor);
        ((ImageView) restartView.findViewById(R.id.actionbar_item_icon)).setColorFilter(fgColor);
        ((ImageView) keyboardView.findViewById(R.id.actionbar_item_icon)).setColorFilter(fgColor);
        ((ImageView) bleView.findViewById(R.id.actionbar_item_icon)).setColorFilter(fgColor);
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        this.rootCustomView.setBackgroundColor(bgColor);
    }

    /**
     * Item views without an actionbar_item_icon child are skipped instead of failing.
     */
    protected void setItemImage(View view, int drawable) {
        ImageView imgView = view.findViewById(R.id.actionbar_item_icon);
        if (imgView == null) {
            return;
        }

        imgView.setImageResource(drawable);
    }

    /**
     * Sharing resolves the stored share URI to a local file through persistence, then has the
     * media scanner index it. The scanner's resulting content URI is what the ACTION_SEND chooser
     * receives.
     */
    private void onMenuShareClicked(Tour tour, Stop stop) {
        if (poiShareImageUri == null) {
            return;
        }

        if (this.activityReference.get() == null) {
            return;
        }

        this.dataPersistence.getSourceByUri(poiShareImageUri, new PersistenceHandler() {
            @Override
            public void onSuccessLoadSource(SourceDB source) {
                if(source == null) {
                    return;
                }

                String uri = source.getFilePath();

                MediaScannerConnection.scanFile(
                        BrateriaActionBar.this.activityReference.get(),
                        new String[]{uri},
                        new String[]{"image/*"},
                        (path, uriScaned) -> {
                            // The chooser is opened from the scan completion callback, so it only
                            // appears after the scanner reports back for the file.
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_STREAM, uriScaned);

                            BrateriaActionBar.this.activityReference.get().startActivity(Intent.createChooser(share, "Partager l'image"));
                        });

                // The analytics share event is logged once the source resolves, independently of
                // the scan callback. It records the stop's GA title, the tour language and the POI
                // content type.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, stop.getGATitle());
                bundle.putString(
                        BrateriaActionBar.this.activityReference.get().getResources().getString(R.string.analytics_parameter_tour_locale),
                        tour.getLang());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,
                        BrateriaActionBar.this.activityReference.get().getResources().getString(R.string.analytics_content_type_poi));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(BrateriaActionBar.this.activityReference.get());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
            }
        });
    }

    /**
     * Toggles the stop's favourite state through the presenter, then relabels the item with the
     * opposite action and its matching icon. Icons loaded from the theme since initMenuPlus ran
     * are used here.
     */
    private void onMenuFavoritesClicked(final Tour tour, final Stop stop) {
        if(this.favoritePresenter.isStopAlreadyInFavorites(this.activityReference.get(), stop)) {
            this.favoritePresenter.removeStopFromFavorites(this.activityReference.get(), tour, stop);

            String addToFavoritesText = TranslationManager.getInstance().getTranslationForDefaultLocale(activityReference.get(), "menu_plus_add_to_favorites");
            updateMenuItem(R.id.item_favorites,  addToFavoritesText, iconFavoritesAddTo, true);
        } else {
            this.favoritePresenter.addStopToFavorites(this.activityReference.get(), tour, stop);

            String addToFavoritesText = TranslationManager.getInstance().getTranslationForDefaultLocale(activityReference.get(), "menu_plus_remove_from_favorites");
            updateMenuItem(R.id.item_favorites, addToFavoritesText, iconFavoritesRemoveFrom, true);
        }
    }
}
