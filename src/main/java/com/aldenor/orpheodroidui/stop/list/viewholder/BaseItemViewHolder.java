/*
 * Binds one stop to a list row: title, optional subtitle and keycode, text colours, and a
 * thumbnail that is downloaded and then loaded with Picasso. A holder is configured once through
 * initWith, then updateUi is called for each stop bound to it. updateUi stores the stop that the
 * text getters, click handling and download callbacks read. The thumbnail goes through
 * DownloadManager, then a persistence lookup of the source by URI, then loadVignetteInView on the
 * UI thread. Subclasses choose the decode size and may override the text getters.
 */
package com.aldenor.orpheodroidui.stop.list.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.list.ListThumbnailFormat;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;

public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {

    public interface OnItemClickListener {
        void onItemClicked(Stop stop);
    }

    public BrateriaTextView text;
    public BrateriaTextView txtSubtitle;
    public BrateriaTextView txtKeycode;
    public ProgressBar progressBar;
    public ImageView vignette;

    /**
     * Stop currently bound by updateUi. It is null until the first bind, which the text getters
     * guard against.
     */
    protected Stop stop;
    /**
     * Configuration stored by initWith before binding; updateUi and subclasses read these values.
     */
    protected ListThumbnailFormat thumbnailFormat;
    protected boolean itemDisplayKeycode;
    protected boolean centerText;
    protected int itemBGColor;
    protected int itemTextColor;
    protected OnItemClickListener clickListener;

    public BaseItemViewHolder(View containerView) {
        super(containerView);

        text = containerView.findViewById(R.id.list_item_text);
        text.setTextSize(FontSize.H6);
        txtSubtitle = containerView.findViewById(R.id.list_item_txt_subtitle);
        txtSubtitle.setTextSize(FontSize.body1);
        txtKeycode = containerView.findViewById(R.id.list_item_txt_keycode);
        txtKeycode.setTextSize(FontSize.H6);
        progressBar = containerView.findViewById(R.id.list_item_progressbar);
        vignette = containerView.findViewById(R.id.list_item_vignette);

        // A click reports whatever stop is bound at click time, so a recycled holder reports its
        // new stop.
        itemView.setOnClickListener(this::onItemClicked);
    }

    public void initWith(boolean itemDisplayKeycode, boolean centerText, int itemBGColor, int itemTextColor, ListThumbnailFormat thumbnailFormat) {
        this.itemDisplayKeycode = itemDisplayKeycode;
        this.itemBGColor = itemBGColor;
        this.itemTextColor = itemTextColor;
        this.thumbnailFormat = thumbnailFormat;
        this.centerText = centerText;
    }

    public void updateUi(Stop stop, IDataPersistence dataPersistence) {
        this.stop = stop;

        // A per-stop poi_banner_text_color property takes precedence over the configured text
        // colour for all three text views.
        Integer txtColor = TourMLManager.getInstance().getColorProperty(stop, "poi_banner_text_color");
        if (txtColor == null) {
            txtColor = itemTextColor;
        }
        text.setTextColor(txtColor);
        txtSubtitle.setTextColor(txtColor);
        txtKeycode.setTextColor(txtColor);

        // Inactive case
        if (stop.getView().equalsIgnoreCase("POI Inactive")) {
            // Stops whose view is POI Inactive show no text at all, so the visibility checks below
            // also hide the subtitle and keycode.
            text.setText("");
            txtSubtitle.setText("");
            txtKeycode.setText("");
        } else {
            text.setText(getTitle());
            txtSubtitle.setText(getSubtitle());
            txtKeycode.setText(getKeycode());
        }
        // Visibility follows the final text, so an empty subtitle or keycode takes no space.
        txtKeycode.setVisibility(txtKeycode.getText().length() > 0 ? View.VISIBLE : View.GONE);
        txtSubtitle.setVisibility(txtSubtitle.getText().length() > 0 ? View.VISIBLE : View.GONE);

        Tour tour = TourMLManager.getInstance().getCurrentTour();
        // Looks up the stop's thumbnail asset under the poi_thumbnail and list_item_image keys. A
        // null result hides both the image and the spinner.
        Asset asset = TourMLManager.getInstance().getAsset(tour, stop, Arrays.asList("poi_thumbnail", "list_item_image"));
        initVignetteView(asset, dataPersistence);
    }

    public void setOnClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected void initVignetteView(Asset asset, final IDataPersistence dataPersistence) {
        if (asset == null) {
            progressBar.setVisibility(View.GONE);
            vignette.setVisibility(View.GONE);
            return;
        }

        // The spinner stays visible until Picasso reports success or failure.
        progressBar.setVisibility(View.VISIBLE);
        vignette.setVisibility(View.GONE);

        // Captures the stop bound now. The persistence callback compares it with the field, so a
        // holder recycled for another stop while the download ran does not show the old image.
        final Stop boundStop = stop;
        DownloadManager.getInstance().downloadAsset(itemView.getContext(), asset, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onDownloadedAsset(DownloadAsset downloadedAsset) {
                // Only the first source of the downloaded asset is used, and its URI is resolved
                // to a local file path through the persistence layer.
                final Source firstSource = (Source) downloadedAsset.getAsset().getSourceList().get(0);
                if (firstSource == null || firstSource.getUri() == null) {
                    return;
                }

                dataPersistence.getSourceByUri(firstSource.getUri(), new PersistenceHandler() {
                    @Override
                    public void onSuccessLoadSource(SourceDB source) {
                        if (source == null || boundStop != stop) {
                            return;
                        }

                        loadVignetteInView(source.getFilePath());
                    }
                });
            }
        });
    }

    protected void loadVignetteInView(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            vignette.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        ((Activity) vignette.getContext()).runOnUiThread(() -> {
            File file = new File(filePath);

            // Decodes the image to a square of the subclass's estimated size. centerInside keeps
            // the whole image inside that square without cropping.
            int newWidth = getEstimatedVignetteSize();
            int newHeight = newWidth;

            Picasso.get()
                    .load(file)
                    .resize(newWidth, newHeight)
                    .centerInside()
                    .into(vignette, new Callback() {
                @Override
                public void onSuccess() {
                    vignette.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    vignette.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        });
    }

    protected void onItemClicked(View view) {
        if (clickListener != null) {
            clickListener.onItemClicked(stop);
        }
    }

    /**
     * Returns an empty string rather than null, so the setText calls and length checks in updateUi
     * work when the title is missing.
     */
    protected String getTitle() {
        if (stop == null) {
            return "";
        }

        String title = stop.getTitle();
        return title != null ? title : "";
    }

    protected String getSubtitle() {
        if (stop == null) {
            return "";
        }

        String subtitle = TourMLManager.getInstance().getProperty(stop, "poi_subtitle");
        return subtitle != null ? subtitle : "";
    }

    /**
     * Example: keycode property 12 and title Hall give "12 - ", ready to prefix the title. A value
     * of -1 or a missing property means no keycode, and without a title the bare keycode is
     * returned.
     */
    protected String getKeycode() {
        if (stop == null || !shouldDisplayKeycode()) {
            return "";
        }

        String keycode = TourMLManager.getInstance().getProperty(stop, "keycode");
        if (keycode == null || keycode.equals("-1")) {
            keycode = "";
        }

        if (!TextUtils.isEmpty(stop.getTitle()) && !TextUtils.isEmpty(keycode)) {
            keycode = keycode + " - ";
        }

        return keycode;
    }

    /**
     * The keycode shows if the holder was configured for it or if the stop has the
     * poi_display_keycode property.
     */
    protected boolean shouldDisplayKeycode() {
        boolean displayKeyCode = TourMLManager.getInstance().isProperty(stop, "poi_display_keycode");
        return itemDisplayKeycode || displayKeyCode;
    }

    /**
     * Side length in pixels of the square the thumbnail is decoded to.
     */
    protected abstract int getEstimatedVignetteSize();

}
