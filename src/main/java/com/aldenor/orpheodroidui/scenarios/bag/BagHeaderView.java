/*
 * Optional HTML header at the top of the bag. It is shown only when the stop defines a non-empty
 * "bag_description" property.
 */
package com.aldenor.orpheodroidui.scenarios.bag;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;

public class BagHeaderView extends FrameLayout {
    private final WebView webView;

    public BagHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bag_header, this, true);

        webView = (WebView) findViewById(R.id.bag_header_text);
    }

    /**
     * Update the view's stop.
     * @param stop      The new stop.
     */
    public void setStop(final Stop stop) {
        // A null or empty value hides the whole header instead of leaving a blank web view in the
        // layout.
        final String message = TourMLManager.getInstance().getProperty(stop, "bag_description");

        if (TextUtils.isEmpty(message)) {
            // Hide header
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // The text is rendered as HTML in UTF-8 with no base URL, so its markup has nothing to
            // resolve relative paths against.
            webView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
        }
    }
}
