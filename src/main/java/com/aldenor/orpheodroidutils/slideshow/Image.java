package com.aldenor.orpheodroidutils.slideshow;

import android.graphics.Bitmap;

/**
 * An image of a gallery, with its texts and, for audio stops, the time (ms) at which it shows.
 */
public class Image {
    public String id;
    public String uri;
    public String title;
    public String description;
    public String legend;
    public String copyright;
    public int timecode = -1;
    public Bitmap bitmap;
}
