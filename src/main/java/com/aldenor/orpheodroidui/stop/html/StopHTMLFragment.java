/*
 * Shows one tour stop as a web page in a WebView, loading either a URL or an HTML body, with
 * optional accessibility buttons for a dark mode and text zoom. onCreate reads the arguments and
 * the zoom limits. onCreateView may instead send the stop to an external browser and finish.
 * Otherwise onViewCreated sets up the WebView, merges the stop's properties into url, html and
 * keycode, resolves the background colour and loads the page. Back presses reach goBack through a
 * callback added in onAttach and enabled only between onResume and onPause. Link clicks are routed
 * through shouldOverrideUrlLoading.
 */
package com.aldenor.orpheodroidui.stop.html;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidutils.ResourceUtils;
import com.aldenor.orpheodroidutils.StringFormat;

public class StopHTMLFragment extends StopFragment {

    /**
     * Bundle keys read in onCreate; the two boolean flags are false when the key is absent.
     */
    public static final String ARG_ENABLE_ACCESSIBILITY = "ARG_ENABLE_ACCESSIBILITY";
    public static final String ARG_ENABLE_INTERNAL_NAVIGATION = "ARG_ENABLE_INTERNAL_NAVIGATION";
    public static final String ARG_HTML = "ARG_HTML";
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_URL = "ARG_URL";

    /**
     * Keys looked up in ThemeManager; the background image key is used only when accessibility
     * controls are off.
     */
    public static final String THEME_BG_COLOR = "theme_html_bg_color";
    public static final String THEME_ACCESSIBILITY_BG_COLOR = "theme_player_transcription_accessibility_bg_color";
    public static final String THEME_BG_IMAGE = "theme_html_bg_image";

    // Color
    public static final int COLOR_DARK_BG = Color.BLACK;
    /**
     * Dark-mode text colour, also used as the dark-mode button fill while dark mode is on, and
     * passed to the HTML embedding in getHtml.
     */
    public static final int COLOR_DARK_TXT = Color.WHITE;

    /**
     * url wins over html in loadWebView, and either may be replaced by stop properties in
     * onViewCreated.
     */
    protected String url;
    protected String title;
    protected String html;

    /**
     * Created disabled in onAttach and enabled only while the fragment is resumed, so back presses
     * reach goBack only when this screen is in front.
     */
    protected OnBackPressedCallback onBackPressedCallback;

    // {{ UI
    protected ImageView mBackground;
    protected View bgColorView;
    /**
     * Null until onViewCreated resolves it; it fills bgColorView when dark mode is off.
     */
    protected Integer bgColor;
    protected WebView mWebview;
    protected LinearProgressIndicator loadingView;
    /**
     * Flipped by onSwitchColorClicked and false for each new instance.
     */
    protected boolean darkModeEnabled = false;
    protected boolean enableAccessibilityControls = false;
    protected Button btnAccessibilityDarkMode;
    protected Button btnAccessibilityIncreaseTxt;
    protected Button btnAccessibilityDecreaseTxt;
    /**
     * Text zoom bounds and step as WebSettings text zoom percentages, read from integer resources
     * in onCreate and used to clamp the zoom buttons.
     */
    protected int maxTextZoom;
    protected int minTextZoom;
    protected int textZoomStep;
    // }}

    protected boolean enableInternalNavigation = false;

    /**
     * Set from a keycode or poi_keycode property; the last matching property wins.
     */
    protected String keycode;


    public StopHTMLFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // The cast requires the host to be an AppCompatActivity and throws ClassCastException
        // otherwise.
        onBackPressedCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        };
        ((AppCompatActivity)context).getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
    }

    @Override
    public void onDetach(){
        // Removing the callback stops the dispatcher from calling goBack on a detached fragment.
        if (onBackPressedCallback != null) {
            onBackPressedCallback.remove();
        }

        super.onDetach();
    }

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null or false, and url and html can still come from
        // stop properties in onViewCreated.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            title = getArguments().getString(ARG_TITLE);
            html = getArguments().getString(ARG_HTML);

            enableAccessibilityControls = getArguments().getBoolean(ARG_ENABLE_ACCESSIBILITY);
            enableInternalNavigation = getArguments().getBoolean(ARG_ENABLE_INTERNAL_NAVIGATION);
        }
        // Read even when accessibility controls are hidden, because the zoom handlers always clamp
        // against them.
        maxTextZoom = getResources().getInteger(R.integer.stop_html_max_text_zoom);
        minTextZoom = getResources().getInteger(R.integer.stop_html_min_text_zoom);
        textZoomStep = getResources().getInteger(R.integer.stop_html_text_zoom_step);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // {{ Check if external browser defined for android URLs

        if (TourMLManager.getInstance().isProperty(mStop, "url_open_external_browser")) {
            // url_android is preferred and url is the fallback, so a stop with both opens the
            // Android-specific address.
            String url_android = TourMLManager.getInstance().getProperty(mStop, "url_android");
            // Android then default URL
            if(url_android == null)
                url_android = TourMLManager.getInstance().getProperty(mStop, "url");

            // Returning null leaves the fragment without a view, so onViewCreated is not called
            // and mWebview stays null, which onDestroy checks for.
            finishActivity();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_android)));
            return null;
        }
        // }}

        View view = inflater.inflate(R.layout.stop_html, container, false);

        // {{ UI
        mWebview = view.findViewById(R.id.stop_html_webview);
        bgColorView = view.findViewById(R.id.stop_html_view_bg_color);
        mBackground = view.findViewById(R.id.stop_html_background_imageview);

        loadingView = view.findViewById(R.id.stop_html_progress_loading);
        // Hidden until onPageStarted shows it.
        loadingView.setVisibility(View.GONE);

        // Dark mode
        btnAccessibilityDarkMode = (Button) view.findViewById(R.id.stop_html_btn_switch_color);
        btnAccessibilityDarkMode.setOnClickListener(v -> onSwitchColorClicked());
        // White fill when dark mode is on, black when off; onSwitchColorClicked applies the same
        // rule after each toggle.
        setAccessibilityBtnBackgroundColor(
                btnAccessibilityDarkMode,
                darkModeEnabled ? COLOR_DARK_TXT : COLOR_DARK_BG
        );
        // Zoom
        int bgColor = ThemeManager.getInstance().getColor(THEME_ACCESSIBILITY_BG_COLOR, COLOR_DARK_BG);
        // bgColor here is the local accessibility colour for the zoom buttons, not the field,
        // which is set later in onViewCreated.
        btnAccessibilityIncreaseTxt = (Button) view.findViewById(R.id.stop_html_btn_increase_text);
        btnAccessibilityIncreaseTxt.setOnClickListener(v -> onIncreaseTextClicked());
        setAccessibilityBtnBackgroundColor(btnAccessibilityIncreaseTxt, bgColor);
        btnAccessibilityDecreaseTxt = (Button) view.findViewById(R.id.stop_html_btn_decrease_text);
        btnAccessibilityDecreaseTxt.setOnClickListener(v -> onDecreaseTextClicked());
        setAccessibilityBtnBackgroundColor(btnAccessibilityDecreaseTxt, bgColor);
        // Visibility
        View accessibilityContainer = view.findViewById(R.id.stop_html_layout_accessibility);
        // GONE also removes the container's space from the layout.
        accessibilityContainer.setVisibility(enableAccessibilityControls ? View.VISIBLE : View.GONE);
        // }}

        return view;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stop property can turn internal navigation on when the argument left it off, but
        // never turns it off.
        if(TourMLManager.getInstance().isProperty(mStop, "html_enable_internal_navigation"))
            enableInternalNavigation = true;

        // {{ UI Action bar
        if(stopActivityListener != null)
            stopActivityListener.getBrateriaActionBar().setOnClickCloseListener(v -> finishActivity());
        // }}

        // {{ WebView
        mWebview.setWebViewClient(new WebViewClient() {

            // Fires for every page load, including links followed inside the WebView, so the bar
            // shows for each of them.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.setVisibility(View.VISIBLE);
            }

            // After the page finishes loading
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }

            // Delegates to the protected method so subclasses can change link handling by
            // overriding it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return StopHTMLFragment.this.shouldOverrideUrlLoading(url);
            }
        });
        // }}

        // {{ WebSettings
        WebSettings webSettings = mWebview.getSettings();
        // JavaScript is needed because onSwitchColorClicked calls toggleDarkMode() inside the
        // page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // }}

        // {{ Avoid scroll margin
        mWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // }}

        // {{ Background Image
        String bgAssetUri = ThemeManager.getInstance().getAssetUri(THEME_BG_IMAGE);
        // With accessibility controls on, the image is never loaded and only the plain colour
        // shows.
        if (!enableAccessibilityControls && bgAssetUri != null) {
            AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, bgAssetUri, mBackground);
        }
        // }}

        // {{ Properties
        if (mStop != null && mStop.getPropertySet() != null && mStop.getPropertySet().getList() != null) {
            // html keeps the argument or the first non-null description-like value, while any
            // non-null url or url_android value overwrites url. For example, argument url a, then
            // properties url b and url_android c in that order, leaves url as c.
            for (Property property : mStop.getPropertySet().getList()) {
                if (property.getName().equalsIgnoreCase("html") || property.getName().equalsIgnoreCase("description")
                        || property.getName().equalsIgnoreCase("poi_description") || property.getName().equalsIgnoreCase("audio_description")
                        || property.getName().equalsIgnoreCase("video_description") || property.getName().equalsIgnoreCase("html_description")) {
                    if(html==null)
                        html =  property.getProperty();
                } else if(property.getName().equalsIgnoreCase("keycode") || property.getName().equalsIgnoreCase("poi_keycode")) {
                    keycode = property.getProperty();
                } else if(property.getName().equalsIgnoreCase("url") || property.getName().equalsIgnoreCase("url_android")) {
                    if (property.getProperty() != null) {
                        url = property.getProperty();
                    }
                }
            }
        }
        // }}

        // {{ Background color
        bgColor = TourMLManager.getInstance().getColorProperty(mStop, "poi_bg_color");
        if (bgColor == null) {
            bgColor = ThemeManager.getInstance().getColor(THEME_BG_COLOR, getResources().getColor(R.color.html_bg));
        }
        // }}

        // {{ Load Data
        if (url != null || html != null) {
            loadWebView();
        }
        // }}

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mWebview is null when onCreateView handed the stop to an external browser.
        if (mWebview != null) {
            mWebview.destroy();
        }
    }

    /**
     * onResume callback
     */
    @Override
    public void onResume() {
        super.onResume();

        if(onBackPressedCallback != null){
            onBackPressedCallback.setEnabled(true);
        }

        // {{ Firebase Analytics
        Bundle params = new Bundle();
        // A screen view event is logged on each resume, not just the first one.
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_poi_html));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        // }}
    }

    @Override
    public void onPause() {
        super.onPause();

        if(onBackPressedCallback != null){
            onBackPressedCallback.setEnabled(false);
        }
    }

    @Override
    public void updateActionBar() {
        super.updateActionBar();

        // The title comes only from ARG_TITLE; when it is null or empty the title set by
        // StopFragment stays.
        if(stopActivityListener != null && stopActivityListener.getBrateriaActionBar() != null && !TextUtils.isEmpty(title))
            stopActivityListener.getBrateriaActionBar().setTitle(title);
    }

    protected void goBack(){
        // WebView history is used first, so after following links inside the page back returns to
        // the previous page. From the first page, StopFragment's handler runs and then the
        // activity finishes.
        if (mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
            finishActivity();
        }
    }

    // Default Methods

    @Override
    public int preferredScreenOrientation() {
        // Follows the device sensor while respecting the user's rotation lock.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    /**
     * Left empty because back presses are handled through onBackPressedCallback and goBack.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void clear() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }



    // Methods
    protected String getHtml() {
        // In debug mode the page shows FontSize.body1's text instead of the stop HTML. Otherwise
        // html is wrapped using the body1 size, the padding in pixels and the dark-mode colours.
        return BrateriaApplication.isDebugModeEnabled ? FontSize.body1.toString() :
                StringFormat.embbedHTMLString(html, (int) FontSize.body1.getSize(), getResources().getDimensionPixelSize(R.dimen.webviewPadding), getContext(), COLOR_DARK_BG, COLOR_DARK_TXT);
    }

    protected boolean shouldOverrideUrlLoading(String url) {
        // Returning true cancels the WebView's own load. http and https links open an external
        // viewer unless internal navigation is on, in which case they fall through to false and
        // load in place, like any scheme not matched here.
        if ((url.startsWith("http:") || url.startsWith("https:")) && !enableInternalNavigation) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } else if (url.startsWith("tel:")) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        } else if (url.startsWith("mailto:")) {
            // The mailto fields are copied into an ACTION_SEND intent with the message/rfc822
            // type, so only apps that handle email are offered.
            MailTo mt = MailTo.parse(url);
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            email.putExtra(Intent.EXTRA_TEXT, mt.getBody());
            email.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            email.putExtra(Intent.EXTRA_CC, mt.getCc());
            email.setType("message/rfc822");
            startActivity(email);
            return true;
        }
        return false;
    }

    /**
     * Load url or HTML.
     */
    private void loadWebView() {

        // A URL takes priority, so html is ignored whenever url is set.
        if(url != null){
            mWebview.loadUrl(url);
        } else {
            String html = getHtml();

            // The app data directory as file base URL lets relative paths in the HTML resolve to
            // local files.
            mWebview.loadDataWithBaseURL("file://" + ApplicationIntentFeatures.instance.getDataDir(), html, "text/html", "utf-8", null);
        }

        // bgColor is resolved in onViewCreated before this runs, so the colour view is painted
        // behind the page.
        if (bgColor != null)
            bgColorView.setBackgroundColor(bgColor);

        // A transparent WebView lets bgColorView and the background image show through.
        mWebview.setBackgroundColor(Color.TRANSPARENT);

    }

    // Accessibility helper
    protected void onSwitchColorClicked() {
        // Only the native views are recoloured here; the page switches itself through its own
        // toggleDarkMode script.
        darkModeEnabled = !darkModeEnabled;

        // Switch interface color
        btnAccessibilityDarkMode.setTextColor(darkModeEnabled ? COLOR_DARK_BG : COLOR_DARK_TXT);
        // Turning dark mode off restores the resolved stop or theme colour, not plain white.
        bgColorView.setBackgroundColor(darkModeEnabled ? COLOR_DARK_BG : bgColor);
        setAccessibilityBtnBackgroundColor(
                btnAccessibilityDarkMode,
                darkModeEnabled ? COLOR_DARK_TXT : COLOR_DARK_BG
        );

        // The script result is discarded because no callback is given.
        mWebview.evaluateJavascript("toggleDarkMode()", null);
    }

    protected void onIncreaseTextClicked() {
        // Any increase leaves room to decrease, so the decrease button is re-enabled first.
        btnAccessibilityDecreaseTxt.setEnabled(true);
        // With zoom at 175, step 25 and maximum 200, one click gives 200, which reaches the limit
        // and disables the increase button.
        int zoom = mWebview.getSettings().getTextZoom() + textZoomStep;
        if (zoom >= maxTextZoom) {
            zoom = maxTextZoom;
            btnAccessibilityIncreaseTxt.setEnabled(false);
        }
        mWebview.getSettings().setTextZoom(zoom);
    }

    protected void onDecreaseTextClicked() {
        // Mirrors onIncreaseTextClicked: clamps at minTextZoom and disables the decrease button
        // there.
        btnAccessibilityIncreaseTxt.setEnabled(true);
        int zoom = mWebview.getSettings().getTextZoom() - textZoomStep;
        if (zoom <= minTextZoom) {
            zoom = minTextZoom;
            btnAccessibilityDecreaseTxt.setEnabled(false);
        }
        mWebview.getSettings().setTextZoom(zoom);
    }

    /**
     * Set given {@link Button} background color.
     * <p>
     * Requires button background be a {@link GradientDrawable}. Returns
     * without any action otherwise.
     *
     * @param view       User interface button
     * @param videoPlayerBtnBgColor    Target background color
     */
    private void setAccessibilityBtnBackgroundColor(Button view, int videoPlayerBtnBgColor) {

        if (!(view.getBackground() instanceof GradientDrawable))
            return;

        /* Mutate the button's gradient drawable so the change stays local */
        GradientDrawable backgroundDrawable = ((GradientDrawable) view.getBackground().mutate());

        /* On Android API >= 21 a selectable colour state list is used so
            pressed and other states get a matching colour. */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backgroundDrawable.setColor(
                    ResourceUtils.getSelectableColorStateList(videoPlayerBtnBgColor)
            );
        } else {
            backgroundDrawable.setColor(videoPlayerBtnBgColor);
        }

        // Forces a redraw so the new colour shows at once.
        backgroundDrawable.invalidateSelf();
    }

}
