// Stand-in for the TileView fork's TileView (no published version has this API): draws the current detail level's tiles (loaded off the UI thread, cached per tile) under a marker layer.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.detail.DetailLevelManager;
import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.markers.MarkerLayout;
import com.qozix.tileview.tiles.Tile;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TileView extends ZoomPanLayout implements ZoomPanLayout.ZoomPanListener {

    private static final int DEFAULT_TILE_SIZE = 256;

    private final DetailLevelManager detailLevelManager = new DetailLevelManager();
    private final TileLayer tileLayer;
    private final MarkerLayout markerLayout;
    private BitmapProvider bitmapProvider;

    public TileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tileLayer = new TileLayer(context);
        addView(tileLayer);
        markerLayout = new MarkerLayout(context);
        addView(markerLayout);
        addZoomPanListener(this);
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
        tileLayer.invalidate();
    }

    public void setShouldRenderWhilePanning(boolean shouldRender) {
        // tiles are always rendered while panning here
    }

    public void setTransitionsEnabled(boolean enabled) {
        // tiles appear without fade-in here
    }

    public void addDetailLevel(float scale, Object data) {
        addDetailLevel(scale, data, DEFAULT_TILE_SIZE, DEFAULT_TILE_SIZE);
    }

    public void addDetailLevel(float scale, Object data, int tileWidth, int tileHeight) {
        detailLevelManager.addDetailLevel(scale, data, tileWidth, tileHeight);
        tileLayer.invalidate();
    }

    public DetailLevelManager getDetailLevelManager() {
        return detailLevelManager;
    }

    public MarkerLayout getMarkerLayout() {
        return markerLayout;
    }

    public void addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
        markerLayout.addView(view, new MarkerLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (int) x, (int) y,
                anchorX != null ? anchorX : -0.5f, anchorY != null ? anchorY : -1f));
    }

    public void removeMarker(View view) {
        markerLayout.removeView(view);
    }

    public void pause() {
        tileLayer.paused = true;
    }

    public void resume() {
        tileLayer.paused = false;
        tileLayer.invalidate();
    }

    public void destroy() {
        tileLayer.destroy();
    }

    @Override
    public void onScaleChanged(float scale, float previousScale) {
        super.onScaleChanged(scale, previousScale);
        markerLayout.setScale(scale);
        tileLayer.invalidate();
    }

    @Override
    public void onZoomUpdate(float scale, Origination origination) {
        tileLayer.zooming = true;
    }

    @Override
    public void onZoomEnd(float scale, Origination origination) {
        tileLayer.zooming = false;
        tileLayer.invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        tileLayer.invalidate();
    }

    private class TileLayer extends View {
        private final Map<String, Bitmap> cache = new HashMap<>();
        private final Set<String> requested = new HashSet<>();
        /**
         * Tiles decode one at a time on this single thread, whereas TileView's own renderer runs
         * its tile work on a pool of threads.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final RectF destination = new RectF();
        private boolean paused;
        private boolean zooming;

        TileLayer(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = getScale();
            DetailLevelManager.DetailLevel level = detailLevelManager.getDetailLevelForScale(scale);
            if (level == null || scale <= 0) {
                return;
            }
            float factor = scale / level.scale;
            float tileWidth = level.tileWidth * factor;
            float tileHeight = level.tileHeight * factor;
            int columns = (int) Math.ceil(getBaseWidth() * level.scale / level.tileWidth);
            int rows = (int) Math.ceil(getBaseHeight() * level.scale / level.tileHeight);
            int scrollX = TileView.this.getScrollX();
            int scrollY = TileView.this.getScrollY();
            int firstColumn = Math.max(0, (int) (scrollX / tileWidth));
            int lastColumn = Math.min(columns - 1, (int) ((scrollX + TileView.this.getWidth()) / tileWidth));
            int firstRow = Math.max(0, (int) (scrollY / tileHeight));
            int lastRow = Math.min(rows - 1, (int) ((scrollY + TileView.this.getHeight()) / tileHeight));
            Set<String> visible = new HashSet<>();
            for (int row = firstRow; row <= lastRow; row++) {
                for (int column = firstColumn; column <= lastColumn; column++) {
                    String key = level.data + "/" + column + "/" + row;
                    visible.add(key);
                    Bitmap bitmap = cache.get(key);
                    if (bitmap != null) {
                        destination.set(column * tileWidth, row * tileHeight,
                                column * tileWidth + bitmap.getWidth() * factor, row * tileHeight + bitmap.getHeight() * factor);
                        canvas.drawBitmap(bitmap, null, destination, paint);
                    } else if (!paused && !zooming && !executor.isShutdown() && bitmapProvider != null && requested.add(key)) {
                        load(key, new Tile(column, row, level.data));
                    }
                }
            }
            cache.keySet().retainAll(visible);
        }

        private void load(String key, Tile tile) {
            BitmapProvider provider = bitmapProvider;
            Context context = getContext();
            executor.execute(() -> {
                Bitmap bitmap = null;
                try {
                    bitmap = provider.getBitmap(tile, context);
                } catch (Exception e) {
                    // the tile stays empty
                }
                Bitmap result = bitmap;
                post(() -> {
                    if (result != null && requested.remove(key)) {
                        cache.put(key, result);
                        invalidate();
                    }
                });
            });
        }

        void destroy() {
            executor.shutdownNow();
            cache.clear();
            requested.clear();
        }
    }
}
