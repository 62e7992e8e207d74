/*
 * One tappable bag entry. It shows a stop's title and, when the stop has an "image" asset, a
 * bitmap that loads asynchronously. Tapping opens that stop's own screen.
 */
package com.aldenor.orpheodroidui.scenarios.bag;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.StopFactory;

public class BagItemView extends FrameLayout {
    public BagItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bag_item, this, true);
    }

    public void setStop(final Tour tour, final Stop stop) {
        final String stopId = stop.getId();
        // The tag records which stop this view currently shows, and the image callback below
        // compares against it. A null id is stored as an empty string.
        setTag(stopId != null ? stopId : "");

        final BrateriaTextView textView = findViewById(R.id.bag_item_text);
        textView.setTextSize(FontSize.body2);
        textView.setText(stop.getTitle());

        final Asset asset = TourMLManager.getInstance().getAsset(tour, stop, "image");
        final ImageView imageView = findViewById(R.id.bag_item_image);
        if (asset != null) {
            // Only apply the bitmap if this view still shows the same stop
            AssetPresenter.INSTANCE.loadBitmap(new DataFilesPersistence(getContext()), getContext(), asset,
                    bitmap -> {
                        // This guards against late callbacks. If setStop ran for stop A and then
                        // for stop B before A's bitmap arrived, the tag now holds B's id, so A's
                        // bitmap is discarded.
                        if (stop.getId().equals(getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
            );
        }
        // The cast assumes the view was created with an Activity as its context. BagView passes
        // its own context, which comes from the hosting activity or fragment.
        setOnClickListener(v -> getContext()
                .startActivity(StopFactory.stopActivityIntent((Activity) getContext(), stop)));
    }
}
