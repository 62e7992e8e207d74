/*
 * Shows a stop's panoramic HTML content in a WebView and lets the page open other stops. Once the
 * view exists, the stop's assets are downloaded. When an asset whose usage is one of two accepted
 * values arrives, its first source is looked up in persistence. The unzipped folder's index.html,
 * or 360.html if index.html is absent, is then loaded with the tour language as a query parameter.
 * After each page load, an injected script forwards the page's "open_poi" events to openKeycode,
 * which launches the stop with that number. The WebView follows the fragment's pause, resume and
 * destroy, and once destroyed the field is null so later loads are skipped.
 */
package com.aldenor.orpheodroidui.stop.m360;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.StopLauncher;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Stop360Fragment extends StopFragment {

    protected Logger LOG = LoggerFactory.getLogger(Stop360Fragment.class);
    /**
     * Set to null by destroyWebView; onPause, onResume and displayHTML check for null and do
     * nothing afterwards.
     */
    protected WebView webview;

    private ProgressBar mProgressBar;

    // View where we set the KeepScreenOn flag
    private RelativeLayout containerView;

    public Stop360Fragment() {
    }

    /**
     * Only inflates the layout and looks up the three views; all WebView setup waits for
     * onViewCreated, where webview is already non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stop_360, container, false);
        webview = view.findViewById(R.id.stop_360_webview);
        mProgressBar = view.findViewById(R.id.stop_360_progressbar);
        containerView = view.findViewById(R.id.stop_360_layout);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expose this fragment to the page's javascript as "POI"
        webview.addJavascriptInterface(this, "POI");
        // add a WebViewClient listener to get android events.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner stays visible from inflation until the first page finishes loading.
                mProgressBar.setVisibility(View.GONE);
                // Runs after every page load, so the listener is registered again for each loaded
                // page; it passes the event's detail string to the "POI" object's openKeycode.
                String callback = "document.addEventListener(\"open_poi\", function(e) { POI.openKeycode(e.detail); });";
                webview.evaluateJavascript(callback, null);
            }
        });

        // webview settings (enables javascript, and other stuff).
        WebSettings webviewSettings = webview.getSettings();
        // JavaScript is needed both by the page and by the injected open_poi listener.
        webviewSettings.setJavaScriptEnabled(true);
        webviewSettings.setAppCacheEnabled(false);
        // With no cache, each load reads the files on disk.
        webviewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webviewSettings.setPluginState(WebSettings.PluginState.ON);
        // Default user settings
        webviewSettings.setBuiltInZoomControls(true);
        webviewSettings.setAllowFileAccess(true);
        webviewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webviewSettings.setAllowFileAccessFromFileURLs(true);
        webviewSettings.setAllowUniversalAccessFromFileURLs(false);
        webviewSettings.setUseWideViewPort(false);
        webviewSettings.setLoadWithOverviewMode(false);
        // Lets the page start audio or video without a tap.
        webviewSettings.setMediaPlaybackRequiresUserGesture(false);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Opaque black, shown until the page paints.
        webview.setBackgroundColor(0xFF000000);

        // Process the download of assets
        if (mStop != null && mStop.getAssetRefList() != null && mTour != null && mTour.getAssetList() != null) {
            // The handler is called once per downloaded asset.
            DownloadManager.getInstance().downloadStopAssets(getContext(), mTour, mStop, dataPersistence, new DownloadAssetHandler() {
                @Override
                public void onStartDownload() {
                    LOG.debug("Download started");
                }

                @Override
                public void onDownloadedAsset(final DownloadAsset downloadAsset) {
                    // Only assets whose usage equals one of these two strings trigger a load;
                    // every other asset is ignored.
                    if (downloadAsset.getAssetRef().getUsage().equals("360") || downloadAsset.getAssetRef().getUsage().equals("krpano")) {
                        LOG.debug("360 is ready");
                        // The activity is null once the fragment is detached, and the load is then
                        // dropped; otherwise launchPOI is posted to the UI thread, which WebView
                        // calls require.
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> launchPOI(downloadAsset.getAsset()));
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // webview is null after clear() or onDestroy, and this guard skips the call in that case.
        if (webview != null) {
            webview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }

        // Logs a screen-view analytics event on every resume, with the 360 screen name and this
        // class's simple name.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_poi_360));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen stays on only between onStart and onStop.
        containerView.setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        containerView.setKeepScreenOn(false);
    }

    @Override
    public void onDestroy() {
        // The WebView is torn down before the superclass's onDestroy runs.
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void clear() {
        // Tears the WebView down early; any later displayHTML call then returns without loading.
        destroyWebView();
    }

    ////////////////////////////////////////////////////////////
    /// INTERNAL METHODS -> Load of the POI
    ///////////////////////////////////////////////////////////

    /**
     * Load the current POI by locate the index file of the source
     */
    private void launchPOI(Asset asset) {
        // Only the first source of the asset is used; the lookup is asynchronous, and displayHTML
        // runs from the persistence callback.
        if (asset.getSourceList() != null && asset.getSourceList().get(0) != null ) {
            dataPersistence.getSourceByUri(((Source) asset.getSourceList().get(0)).getUri(), new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB source) {
                    Log.d(this.getClass().getSimpleName(), "asset.getFilePath() " + source.getFilePath());
                    displayHTML(source);
                }
            });
        }
    }

    /**
     * Links an html URL to a webview
     */
    protected void displayHTML(SourceDB src) {
        // TODO : Find a way to avoid this...
        String srcPath = src.getFilePath();
        // Every "assets" in the stored path becomes "zips", because the page is read from the
        // "zips" location; for example, /x/assets/t/a.zip becomes /x/zips/t/a.zip.
        srcPath = srcPath.replace("assets", "zips");

        String lang = "";
        String urlFile = "file://" + srcPath.replace(".zip", "") + "/";
        String URL = urlFile + "index.html";

        // Looks for an index.html or 360.html
        File index = new File(srcPath.replace(".zip", ""), "index.html");
        // Falls back to 360.html without checking that it exists.
        if (!index.exists()) {
            URL = urlFile + "360.html";
        }

        // Add the translation if it used
        if (mTour != null && mTour.getLang() != null) {
            // The language goes to the page as a query string, so lang "fr" gives
            // .../index.html?lang=fr; with no tour or no language, nothing is appended.
            lang = "?lang=" + mTour.getLang();
        }

        // A null WebView means the asynchronous lookup finished after clear() or onDestroy, so the
        // load is skipped.
        if (webview == null) {
            return;
        }
        webview.loadUrl(URL + lang);
        LOG.debug("displayHTML from file at " + URL + lang);
    }

    /**
     * CLose the webview
     */
    private void destroyWebView() {
        if (webview == null) {
            return;
        }

        // Paused before it is destroyed, then set to null so every other method treats it as gone.
        webview.onPause();
        webview.destroy();
        webview = null;
    }

    ////////////////////////////////////////////////////////////
    /// WEBVIEW CALLBACK
    ///////////////////////////////////////////////////////////

    /**
     * This code below allows javascript to call java methods through an interface
     * Gives the possibility to the webview managed by Java to open a stop
     */
    @JavascriptInterface
    public void openKeycode(final String keycode) {
        LOG.debug("openKeycode(" + keycode + ")");
        // Called from page JavaScript on a WebView background thread, not the UI thread; the
        // keycode string must be a decimal integer for parseInt.
        StopLauncher.openStop(getActivity(), Integer.parseInt(keycode));
    }


    /////////////////////////////////////////////
    /// Override functions from StopFragment
    /////////////////////////////////////////////
    @Override
    public void refresh() {
    }

    /**
     * Empty; the WebView is paused and resumed in onPause and onResume instead.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public int preferredScreenOrientation() {
        // Allows all four orientations, subject to the user's rotation lock.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

}
