package com.aldenor.orpheodroidui.stop;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

/**
 * Base of the stops showing a set of images with a sliding-up panel for the description of the current image.
 */
public abstract class StopGalleryFragment extends StopFragment {

    protected SlidingUpPanelLayout slidingUpPanelLayout;
    protected RelativeLayout slidingContent;
    protected ImageView slidingContentImage;
    protected ScrollView slidingContentScrollView;
    protected BrateriaTextView slidingContentDescription;

    protected List<Image> images;

    /**
     * Shows the description of the image at this position, and hides the panel when there is none.
     */
    protected void updateDescription(int position) {
        Image image = images != null && position >= 0 && position < images.size() ? images.get(position) : null;
        if (image == null || TextUtils.isEmpty(image.description)) {
            slidingContentDescription.setText("");
            updateSlidingUpPanelState(SlidingUpPanelLayout.PanelState.HIDDEN, false);
            return;
        }

        slidingContentDescription.setText(Html.fromHtml(image.description.replace("<p>", "").replace("</p>", "<br/>")));
        slidingContentScrollView.scrollTo(0, 0);
        // The text must be laid out to know whether it fits in the collapsed panel
        slidingContentDescription.post(() -> {
            int contentHeight = slidingContentImage.getHeight() + slidingContentDescription.getHeight();
            updateSlidingUpPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED, contentHeight > slidingUpPanelLayout.getPanelHeight());
        });
    }

    /**
     * Sets the panel state (kept as is when null); the arrow is shown, and the panel can be dragged, only when the text overflows.
     */
    protected void updateSlidingUpPanelState(@Nullable SlidingUpPanelLayout.PanelState newState, boolean showButtonMore) {
        if (newState != null) slidingUpPanelLayout.setPanelState(newState);
        slidingContentImage.setVisibility(showButtonMore ? View.VISIBLE : View.INVISIBLE);
        slidingUpPanelLayout.setTouchEnabled(showButtonMore);
    }
}
