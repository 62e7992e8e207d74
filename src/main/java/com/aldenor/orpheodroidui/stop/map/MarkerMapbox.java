/*
 * Carries the image keys for up to four marker states, plus a title and the source asset.
 * getBitmapKeyForStates turns click, trigger and visited flags into one key. The
 * DEFAULT_MARKER_IMAGE_ID sentinel in the normal key marks a marker without its own images; for
 * those only the visited flag matters, choosing between the default key and its pressed
 * counterpart.
 */
package com.aldenor.orpheodroidui.stop.map;

import android.content.Context;

import com.aldenor.orpheodroidmodel.tourml.Asset;

public class MarkerMapbox extends Marker {

    public static final String DEFAULT_MARKER_IMAGE_ID = "DEFAULT_MARKER_IMAGE_ID";
    public static final String DEFAULT_MARKER_IMAGE_PRESSED_ID = "DEFAULT_MARKER_IMAGE_PRESSED_ID";
    private String title;
    /**
     * Starts as the sentinel, and all comparisons against it ignore case.
     */
    private String normalBitmapKey = DEFAULT_MARKER_IMAGE_ID;
    private String focusBitmapKey;
    private String nearBitmapKey;
    private String focusNearBitmapKey;
    private Asset asset;

    public MarkerMapbox(Context context) {
        super(context);
    }

    /**
     * Custom images follow click × triggered: clicked and triggered gives focus-near, clicked only
     * gives focus, triggered only gives near, and neither gives normal. Any null key falls back to
     * normal, so with only the normal key set every combination returns it. For default markers,
     * visited returns the pressed default ID and click and trigger are ignored.
     */
    public String getBitmapKeyForStates(boolean isClicked, boolean isTriggered, boolean visited) {
        String key;
        if (!normalBitmapKey.equalsIgnoreCase(DEFAULT_MARKER_IMAGE_ID)) {
            if (isClicked) {
                if (isTriggered) {
                    key = getFocusNearBitmapKey();
                } else {
                    key = getFocusBitmapKey();
                }
            } else {
                if (isTriggered) {
                    key = getNearBitmapKey();
                } else {
                    key = getNormalBitmapKey();
                }
            }
        } else {
            if (visited) {
                key = getPressedBitmapKey();
            } else {
                key = getNormalBitmapKey();
            }
        }

        if (key == null) key = getNormalBitmapKey();

        return key;
    }

    public void setNormalBitmapKey(String normalBitmapKey) {
        this.normalBitmapKey = normalBitmapKey;
    }

    public void setFocusBitmapKey(String focusBitmapKey) {
        this.focusBitmapKey = focusBitmapKey;
    }

    public void setNearBitmapKey(String nearBitmapKey) {
        this.nearBitmapKey = nearBitmapKey;
    }

    public void setFocusNearBitmapKey(String focusNearBitmapKey) {
        this.focusNearBitmapKey = focusNearBitmapKey;
    }

    public String getNormalBitmapKey() {
        return this.normalBitmapKey;
    }

    public String getFocusBitmapKey() {
        return this.focusBitmapKey;
    }

    public String getNearBitmapKey() {
        return this.nearBitmapKey;
    }

    public String getFocusNearBitmapKey() {
        return this.focusNearBitmapKey;
    }

    /**
     * For a marker with its own images, the "pressed" key is simply the normal key.
     */
    public String getPressedBitmapKey() {
        if (normalBitmapKey.equalsIgnoreCase(DEFAULT_MARKER_IMAGE_ID)) {
            return DEFAULT_MARKER_IMAGE_PRESSED_ID;
        } else {
            return normalBitmapKey;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public Asset getAsset() {
        return this.asset;
    }

}
