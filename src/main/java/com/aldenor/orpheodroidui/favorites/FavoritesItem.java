/*
 * One favorites row: display text, an image set later by a loader callback, and the tour and stop
 * opened on tap.
 */
package com.aldenor.orpheodroidui.favorites;

import android.graphics.Bitmap;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;

public class FavoritesItem {

    public String title;
    public String artiste;
    public String date;
    public Tour tour;
    public Stop stop;
    public Bitmap image;
}
