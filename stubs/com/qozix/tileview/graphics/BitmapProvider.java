// Stand-in for the TileView fork's graphics.BitmapProvider (not served by any registry): gives the bitmap of one tile.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.Tile;

public interface BitmapProvider {
    Bitmap getBitmap(Tile tile, Context context);
}
