/*
 * Row holder for a thumbnail that spans the item's width, with a banner holding the title and
 * keycode and a separate gradient view. initWith sets the text alignment and, in centered mode,
 * stretches the banner over the item's full height. updateUi then applies the thumbnail scaling,
 * the banner visibility and colour, and the gradient visibility. In centered mode the keycode is
 * folded into the title instead of using its own view.
 */
package com.aldenor.orpheodroidui.stop.list.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.list.ListThumbnailFormat;

public class FullThumbnailViewHolder extends BaseItemViewHolder {

    public View viewGradient;
    public View layoutBanner;


    public static FullThumbnailViewHolder instance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stop_list_item_full_width, parent, false);
        return new FullThumbnailViewHolder(view);
    }

    public FullThumbnailViewHolder(View containerView) {
        super(containerView);

        viewGradient = itemView.findViewById(R.id.list_item_view_gradient);
        layoutBanner = itemView.findViewById(R.id.list_item_layout_banner);
    }

    @Override
    public void initWith(boolean itemDisplayKeycode, boolean centerText, int itemBGColor, int itemTextColor, ListThumbnailFormat thumbnailFormat) {
        super.initWith(itemDisplayKeycode, centerText, itemBGColor, itemTextColor, thumbnailFormat);

        // Align item text
        text.setGravity(centerText ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        txtSubtitle.setGravity(text.getGravity());

        // Align banner
        if (centerText) {
            // The cast requires the banner's parent to be a RelativeLayout. Aligning to both
            // parent edges makes the banner as tall as the item, so centred text sits in the
            // middle of the row.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layoutBanner.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutBanner.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void updateUi(Stop stop, IDataPersistence dataPersistence) {
        super.updateUi(stop, dataPersistence);

        // Update type of thumbnail
        ListThumbnailFormat format = getThumbnailFormat(stop);
        // FullWidthAutoHeight stretches the image to full width, with height following its
        // content. FullWidthFixedHeight fills the item and crops. Any other format leaves the
        // scale type and layout params as they were.
        if (format == ListThumbnailFormat.FullWidthAutoHeight) {
            vignette.setScaleType(ImageView.ScaleType.FIT_XY);
            vignette.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (format == ListThumbnailFormat.FullWidthFixedHeight) {
            vignette.setScaleType(ImageView.ScaleType.CENTER_CROP);
            vignette.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The banner is hidden only when both the title and the keycode are hidden; a subtitle
        // alone does not keep it visible.
        text.setVisibility(text.getText().length() > 0 ? View.VISIBLE : View.GONE);
        if (text.getVisibility() == View.GONE && txtKeycode.getVisibility() == View.GONE) {
            layoutBanner.setVisibility(View.GONE);
        } else {
            layoutBanner.setVisibility(View.VISIBLE);
        }

        // Update banner color
        Integer backgroundColor = TourMLManager.getInstance().getColorProperty(stop, "poi_banner_color");
        // A poi_banner_color property on the stop overrides the configured background colour.
        if (backgroundColor != null) {
            layoutBanner.setBackgroundColor(backgroundColor);
        } else {
            layoutBanner.setBackgroundColor(itemBGColor);
        }

        updateBackgroundGradientVisibility();
    }

    @Override
    protected int getEstimatedVignetteSize() {
        Activity activity = ((Activity) itemView.getContext());
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Returns the full display width in pixels, matching the MATCH_PARENT width the thumbnail
        // gets in updateUi.
        return size.x;
    }

    @Override
    protected String getKeycode() {
        // In centered mode the keycode view stays empty and hidden, and getTitle prefixes the
        // keycode instead.
        if (centerText) {
            return "";
        }

        return super.getKeycode();
    }

    @Override
    protected String getTitle() {
        String title = super.getTitle();
        // Calls the base getKeycode directly because this class's override returns an empty string
        // in centered mode. Example: keycode 12 and title Hall give "12 - Hall".
        return centerText ? super.getKeycode() + title : title;
    }

    private ListThumbnailFormat getThumbnailFormat(Stop stop) {
        ListThumbnailFormat type = thumbnailFormat;

        String property = TourMLManager.getInstance().getProperty(stop, "poi_list_thumbnail_type");
        if (!TextUtils.isEmpty(property)) {
            // A non-empty poi_list_thumbnail_type property must name a ListThumbnailFormat
            // constant exactly; otherwise valueOf throws IllegalArgumentException.
            type = ListThumbnailFormat.valueOf(property);
        }
        return type;
    }

    private void updateBackgroundGradientVisibility() {
        boolean isInactive = stop != null && stop.getView().equalsIgnoreCase("POI Inactive");

        // Display linear gradient only when there is no banner color and when the poi is active
        if (Color.alpha(itemBGColor) > 0 || isInactive) {
            viewGradient.setVisibility(View.GONE);
        } else {
            viewGradient.setVisibility(View.VISIBLE);
        }
    }
}
