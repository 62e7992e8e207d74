/*
 * Supplies TileView bitmaps by reading the tile's data as a file path pattern and filling its
 * %d-%d with column-row, so column 3, row 7 gives 3-7. The file is loaded synchronously through
 * Picasso without caching.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.content.Context
import android.graphics.Bitmap

import com.qozix.tileview.graphics.BitmapProvider
import com.qozix.tileview.tiles.Tile
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import java.io.File

class ZoomTileProvider(): BitmapProvider {
    override fun getBitmap(tile: Tile?, context: Context?): Bitmap? {
        // A null tile or null data yields no bitmap.
        val fileUri = tile?.data?.toString() ?: return null
        val replace = fileUri.replace("%d-%d", "${tile.column}-${tile.row}")
        return Picasso.get().load(File(replace)).config(Bitmap.Config.RGB_565)
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get()
    }
}
