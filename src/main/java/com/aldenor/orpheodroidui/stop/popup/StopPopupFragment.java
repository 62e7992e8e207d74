/*
 * Shows a tour stop as a popup with an HTML description, an optional background colour and an
 * image, and a close button. onCreateView inflates the layout and keeps the web view, image view
 * and container in fields, which onViewCreated then fills. onViewCreated reads the stop's
 * properties for the description and colour. It then resolves each of the stop's asset references
 * against the tour's assets and loads the image through an asynchronous persistence callback. The
 * remaining lifecycle hooks are empty.
 */
package com.aldenor.orpheodroidui.stop.popup;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.IMenuActivity;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.StringFormat;

public class StopPopupFragment extends StopFragment {

    private WebView webView;
    private ImageView image;
    private RelativeLayout popupLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.stop_popup, container, false);

        v.findViewById(R.id.stop_popup_close).setOnClickListener(this::onCloseClicked);

        // These fields must be set here, because onViewCreated uses them right after without null
        // checks.
        popupLayout = v.findViewById(R.id.stop_popup_layout);
        image = v.findViewById(R.id.stop_popup_imageview);
        webView = v.findViewById(R.id.stop_popup_webview);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Populate view
        webView.setWebViewClient(new WebViewClient());
        // The WebViewClient set just above makes links open inside this view instead of handing
        // them to an external browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

        // If the property set or its list is missing, the description and background colour are
        // both skipped and the layout keeps its defaults.
        if(mStop.getPropertySet() != null && mStop.getPropertySet().getList() != null){
            for (Property property : mStop.getPropertySet().getList()) {
                // Names are matched ignoring case, and each matching property reloads the page, so
                // with duplicates the last one is what shows.
                if (property.getName().equalsIgnoreCase("popup_description_text")) {
                    int webViewPadding = getContext().getResources().getDimensionPixelSize(R.dimen.webviewPadding);
                    // The body font size is cut to an int and passed along with the padding in
                    // pixels, so the HTML is wrapped to match the app's text style.
                    String htmlString = StringFormat.embbedHTMLString(property.getProperty(), (int) FontSize.body1.getSize(), webViewPadding, getContext());
                    // In debug mode the page shows the font size constant's string form in place
                    // of the description.
                    if (BrateriaApplication.isDebugModeEnabled) {
                        htmlString = FontSize.body1.toString();
                    }
                    // The base URL is the app's data directory, so relative paths in the HTML
                    // resolve against local files there.
                    String fileUri = "file://" + ApplicationIntentFeatures.instance.getDataDir();
                    webView.loadDataWithBaseURL(fileUri, htmlString, "text/html", "utf-8", null);

                    // background transparency
                    webView.setBackgroundColor(Color.TRANSPARENT);

                    // disable hardware acceleration
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // setLayerType exists only from API 11, hence the version check.
                        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                    }
                }

                if (property.getName().equalsIgnoreCase("popup_background_color")) {
                    // The value is read as a decimal packed ARGB int, so "-1" gives opaque white
                    // (0xFFFFFFFF); text that is not a number throws NumberFormatException.
                    popupLayout.setBackgroundColor(Integer.parseInt(property.getProperty()));
                }

            }
        }

        if(mStop.getAssetRefList() != null){
            for (AssetRef assetRef:mStop.getAssetRefList()) {
                // Each asset whose id matches a reference starts its own load, so with several
                // matches the image shows whichever callback arrives last.
                for (Asset asset: mTour.getAssetList())  {
                    if(assetRef.getId().equals(asset.getId())){
                        // Only the asset's first source is used, so each matched asset is expected
                        // to have at least one source.
                        dataPersistence.getSourceByUri(asset.getSourceList().get(0).getUri(), new PersistenceHandler(){
                            @Override
                            public void onSuccessLoadSource(SourceDB sourceDB) {
                                if (sourceDB != null) {
                                    // If there is no record or the bitmap can't be decoded, the
                                    // image view keeps what it had.
                                    Bitmap bitmap = ImageFactory.createBitmapFromFilePath(getContext(), sourceDB.getFilePath());
                                    if (bitmap != null) {
                                        image.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * The no-op hooks meet the StopFragment contract, since this popup has nothing to stop,
     * restart or refresh.
     */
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

    @Override
    public void updateActionBar() {

    }

    @Override
    public int preferredScreenOrientation() {
        // FULL_USER lets the sensor rotate the popup within the user's rotation setting.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    // region Callbacks

    private void onCloseClicked(View v) {
        // Hosts that are not IMenuActivity ignore the close click.
        if (!(getActivity() instanceof IMenuActivity))
            return;

        ((IMenuActivity)getActivity()).closeLastPopUpFragment();
    }

    // endregion
}
