// Stand-in for the TileView fork's detail.DetailLevelManager (not served by any registry): detail levels; for a scale, the smallest level at least as large, else the largest.
package com.qozix.tileview.detail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailLevelManager {

    public static class DetailLevel {
        public final float scale;
        public final Object data;
        public final int tileWidth;
        public final int tileHeight;

        DetailLevel(float scale, Object data, int tileWidth, int tileHeight) {
            this.scale = scale;
            this.data = data;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }
    }

    private final List<DetailLevel> levels = new ArrayList<>();

    public void addDetailLevel(float scale, Object data, int tileWidth, int tileHeight) {
        levels.add(new DetailLevel(scale, data, tileWidth, tileHeight));
        Collections.sort(levels, (a, b) -> Float.compare(a.scale, b.scale));
    }

    public void resetDetailLevels() {
        levels.clear();
    }

    public DetailLevel getDetailLevelForScale(float scale) {
        for (DetailLevel level : levels) {
            if (level.scale >= scale) {
                return level;
            }
        }
        return levels.isEmpty() ? null : levels.get(levels.size() - 1);
    }
}
