/*
 * Shows the stops that follow the current stop as a grid of tappable tiles, each with an optional
 * title and image. onCreateView inflates the layout and keeps the inflater and views.
 * onViewCreated creates the file persistence, sets the description and builds the grid, and
 * initGrid rebuilds it again on a configuration change. initGrid loads the next stops into the
 * shared stops list, and each tile's position tag indexes into that list for the click handler.
 * Tile images are downloaded in the background, looked up by URI in persistence, and decoded from
 * the stored file.
 */
package com.aldenor.orpheodroidui.stop.interactive;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.gridlayout.widget.GridLayout;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidutils.ImageFactory;

import java.util.List;

public class StopInteractiveFragment extends StopFragment {

    /**
     * Created in onViewCreated before initGrid runs, because the tile image callbacks use it both
     * to download and to look up sources.
     */
    private IDataPersistence dataPersistence;
    /**
     * Kept from onCreateView so that tiles can be inflated later and bitmaps decoded with its
     * context.
     */
    private LayoutInflater mInflater;

    private BrateriaTextView txtDescription;
    private GridLayout grid;

    /**
     * Shared by initGrid, createInteractiveItemView and onInteractiveItemClicked, and a tile's tag
     * is its index here. initGrid replaces the list and recreates all the tiles together, so tags
     * and indices stay in step.
     */
    private List<Stop> stops;

    /**
     * The StopFragment hooks here have no work to do. The grid is built only in onViewCreated and
     * onConfigurationChanged.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void clear() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.stop_interactive, container, false);

        // Item layouts are inflated later in createInteractiveItemView, not here.
        mInflater = inflater;

        txtDescription = (BrateriaTextView) view.findViewById(R.id.stop_interactive_text);
        grid = (GridLayout) view.findViewById(R.id.stop_interactive_grid_layout);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must be set before initGrid below, because the tile downloads capture it.
        dataPersistence = new DataFilesPersistence(view.getContext());

        txtDescription.setTextSize(FontSize.subtitle1);
        // The layout's own text stays unless the property is present and non-empty.
        String text = TourMLManager.getInstance().getProperty(mStop, "poi_interactive_text");
        if (text != null && text.length() > 0) {
            txtDescription.setText(text);
        }

        initGrid();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The grid is rebuilt so that its column count follows the new orientation.
        initGrid();
    }

    @Override
    public int preferredScreenOrientation()
    {
        // Lets the user rotate the screen, which switches between the portrait and landscape
        // column rules in initGrid.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    protected void initGrid() {
        // Old tiles are removed first so that a rebuild does not duplicate them.
        grid.removeAllViews();

        stops = TourMLManager.getInstance().getNextStops(mTour, mStop);
        // With no next stops the grid stays empty.
        if (stops == null) {
            return;
        }

        int orientation = getResources().getConfiguration().orientation;
        // In landscape the grid has up to three columns, one per stop: 2 stops give 2 columns and
        // 5 give 3. In portrait, up to 3 stops give 1 column and 4 or more give 2.
        int columns = orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(stops.size(), 3) : stops.size() <= 3 ? 1 : 2;
        grid.setColumnCount(columns);

        // This becomes each tile's column weight: 0.5 when there are at most three stops, 1
        // otherwise.
        float itemSpan = stops.size() <= 3 ? .5f :  1;

        boolean hide_title = false;
        // Titles are hidden only when the property exists and equals "true" in any case. If it is
        // absent, titles stay visible.
        if (TourMLManager.getInstance().isProperty(mStop, "poi_interactive_hide_item_title")) {
            hide_title = TourMLManager.getInstance().getProperty(mStop, "poi_interactive_hide_item_title").equalsIgnoreCase("true");
        }

        // Tiles are added in list order, so grid position, tag and list index all match.
        for (int index = 0; index < stops.size(); index++) {
            View interactiveItemView = createInteractiveItemView(index, itemSpan, hide_title);
            grid.addView(interactiveItemView);
        }
    }

    /**
     * Builds one tile for stops[position] and returns null for an out-of-range position. initGrid
     * passes only valid indices.
     */
    protected View createInteractiveItemView(int position, float itemSpan, boolean hide_title) {
        if (position >= stops.size()) {
            return null;
        }

        Stop stop = stops.get(position);

        // Not attached here; initGrid adds the tile after its grid layout params are set.
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.stop_interactive_item, grid, false);
        // Attach the item index to the view so we know what was clicked
        view.setTag(position);

        // The column weight is itemSpan and the row weight is 1/size. With 4 stops each tile has
        // row weight 0.25 and column weight 1.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, itemSpan),
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f/stops.size()));
        // A size of zero with FILL gravity makes the weights decide the tile size, not the tile's
        // content.
        params.height = 0;
        params.width = 0;
        view.setLayoutParams(params);

        BrateriaTextView txtTitle = view.findViewById(R.id.stop_interactive_item_text);
        txtTitle.setTextSize(FontSize.body1);
        if (hide_title) {
            txtTitle.setVisibility(View.GONE);
        } else {
            // The title is set only when the property is non-empty. Otherwise the layout's default
            // text stays.
            String title = TourMLManager.getInstance().getProperty(stop, "poi_title");
            if (title != null && title.length() > 0) {
                txtTitle.setText(title);
            }
        }

        // Prefers list_item_image and falls back to poi_thumbnail. With neither, no download
        // starts and the image view keeps its layout content.
        Asset asset = TourMLManager.getInstance().getAsset(mTour, stop, "list_item_image");
        if (asset == null) {
            asset = TourMLManager.getInstance().getAsset(mTour, stop, "poi_thumbnail");
        }
        if (asset != null) {
            final ImageView image = view.findViewById(R.id.stop_interactive_item_image);
            // This runs asynchronously: download the asset, look up its stored source by URI, then
            // decode and show the bitmap. The final image reference is captured for the nested
            // callbacks.
            DownloadManager.getInstance().downloadAsset(getContext(), asset, dataPersistence, new DownloadAssetHandler() {
                @Override
                public void onDownloadedAsset(DownloadAsset downloadAsset) {
                    // Only the asset's first source is used, and nothing more happens when it or
                    // its URI is null.
                    Source s = (Source) downloadAsset.getAsset().getSourceList().get(0);
                    if(s == null || s.getUri() == null)
                        return;
                    dataPersistence.getSourceByUri(s.getUri(), new PersistenceHandler(){
                        @Override
                        public void onSuccessLoadSource(SourceDB source) {
                            Log.d(this.getClass().getSimpleName(), "On Succeed Load Source ");
                            if (source != null) {
                                // Decodes from the local file path of the stored source. If the
                                // result is null, the image view is left as it was and a log line
                                // is written.
                                Bitmap bmp = ImageFactory.createBitmapFromFilePath(mInflater.getContext(), source.getFilePath());
                                if (bmp != null) {
                                    image.setImageBitmap(bmp);
                                } else {
                                    Log.d(this.getClass().getSimpleName(), "bmp is null");
                                }
                            }
                        }
                    });
                }
            });
        }

        // Every tile shares one handler, which tells tiles apart by their tag.
        view.setOnClickListener(this::onInteractiveItemClicked);

        return view;
    }

    protected void onInteractiveItemClicked(View view) {
        // The tag is the Integer index set in createInteractiveItemView.
        int position = (int) view.getTag();
        Stop stop = stops.get(position);

        if (stop == null) {
            return;
        }

        // Check for a ref POI
        String ref = TourMLManager.getInstance().getProperty(stop, "list_item_poi_ref");
        if (ref != null) {
            stop = TourMLManager.getInstance().getStopById(mTour, ref);
        }

        if (stop == null) {
            return;
        }

        startNextActivity(stop);
    }

    protected void startNextActivity(Stop stop) {
        // StopFactory chooses which activity the intent opens for this stop.
        Intent intent = StopFactory.stopActivityIntent(getActivity(), stop);
        startActivity(intent);
    }
}
