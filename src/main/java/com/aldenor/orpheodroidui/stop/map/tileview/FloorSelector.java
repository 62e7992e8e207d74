/*
 * Builds a floor picker for a map stop from every tour stop on the "map" view that has a
 * "map_floor_index" property, and reports taps on a floor through FloorSelectorListener. setStop
 * clears and rebuilds the whole list on each call, marks the floor whose stop id matches the given
 * stop, and colours items from the tour, then the theme, then black. The alwaysExpanded resource
 * picks one of two modes: a fixed, always-open list, or a trigger showing the current floor that
 * shows and hides the items through toggle. isExpanded is shared by setStop and toggle, so in
 * trigger mode the open or closed state carries over when the list is rebuilt.
 */
package com.aldenor.orpheodroidui.stop.map.tileview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ImageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FloorSelector extends FrameLayout {

    public interface FloorSelectorListener {
        void onFloorClicked(Stop stop);
    }

    /**
     * Single receiver of floor clicks; while it is null, taps on floors do nothing.
     */
    private FloorSelectorListener listener;
    protected boolean isExpanded = false;
    /**
     * The floor items built by the last setStop call, kept so toggle can change their visibility.
     */
    private List<FloorSelectorItem> items = new ArrayList<>();
    private final boolean alwaysExpanded;

    public FloorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.floor_selector, this, true);

        alwaysExpanded = context.getResources().getBoolean(R.bool.map_floor_selector_always_expanded);
    }

    public int getSize() {
        return items.size();
    }

    public void setListener(FloorSelectorListener listener) {
        this.listener = listener;
    }

    public void setStop(Tour tour, Stop mStop) {
        items.clear();
        FloorSelectorItem floorTrigger = findViewById(R.id.floor_selector_trigger);
        LinearLayout floorsContainer = findViewById(R.id.floor_selector_floors);
        floorsContainer.removeAllViews();

        // The stop's own floor index; a stop without one gets no selector at all.
        String currentIndex = TourMLManager.getInstance().getProperty(mStop, "map_floor_index");

        if (currentIndex == null) {
            // Hide floor selector
            floorTrigger.setVisibility(GONE);
            floorsContainer.setVisibility(GONE);
            return;
        } else if (alwaysExpanded) {
            // Hide floor trigger and expand floors
            floorTrigger.setVisibility(GONE);
            // Forced open so every item is built visible; in trigger mode isExpanded is left as it
            // was, which keeps the open or closed state across rebuilds.
            isExpanded = true;
        } else {
            // Show floor trigger and set it on click listener to toggle
            floorTrigger.setVisibility(VISIBLE);
            floorTrigger.setOnClickListener(v -> toggle());
            floorTrigger.setIconVisible(true);
        }

        floorsContainer.setVisibility(VISIBLE);

        // Set smooth animation on floors container
        floorsContainer.getLayoutTransition().setDuration(500);

        // Set paddingBottom to display the trigger on top of the selected floor
        int paddingBottom = alwaysExpanded ? 0 : (int) ImageFactory.convertDpToPixel(getContext(), 20);
        floorsContainer.setPadding(0, 0, 0, paddingBottom);

        // Set trigger info
        floorTrigger.setIndex(Integer.parseInt(currentIndex));

        Integer color = TourMLManager.getInstance().getColorProperty(tour, "tour_map_floor_selector_color");

        if(color == null) color = ThemeManager.getInstance().getColor("theme_map_floor_selector_color", Color.BLACK);


        // Floors that are not the current one get the selector colour with this alpha, e.g. colour
        // 0xFF112233 with alpha 128 gives 0x80112233.
        int alpha = getResources().getInteger(R.integer.floor_selector_selected_item_alpha);
        int otherColorArgb = Color.argb(
                alpha,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        );
        floorTrigger.setColor(color);

        for (Map.Entry<Integer, Stop> entry : getFloorMaps(tour).entrySet()) {
            Stop stop = entry.getValue();
            FloorSelectorItem floorItem = new FloorSelectorItem(getContext());
            floorItem.setIndex(entry.getKey());
            // Ids are compared ignoring case to find the floor being shown.
            boolean isCurrent = stop.getId().equalsIgnoreCase(mStop.getId());
            floorItem.setBold(isCurrent);

            // Color is either current color or other color with alpha
            floorItem.setColor(alwaysExpanded && !isCurrent ? otherColorArgb : color);

            // Handle click
            floorItem.setOnClickListener(view -> {
                if (listener != null)
                    listener.onFloorClicked(stop);
            });

            // Set visibility
            floorItem.setVisibility(isExpanded ? VISIBLE : GONE);
            // The icon marks the current floor only in always-open mode; in trigger mode the
            // trigger carries the icon instead.
            floorItem.setIconVisible(isCurrent && alwaysExpanded);
            floorItem.setTextSize(12);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) ImageFactory.convertDpToPixel(getContext(), 35),
                    (int) ImageFactory.convertDpToPixel(getContext(), 35)
            );
            params.setMargins(0, 0, 0, (int) ImageFactory.convertDpToPixel(getContext(), 5));
            floorItem.setLayoutParams(params);

            items.add(floorItem);
            floorsContainer.addView(floorItem);
        }

        // In trigger mode a blank 25dp view is added after the floors.
        if (!alwaysExpanded) {
            TextView empty = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) ImageFactory.convertDpToPixel(getContext(), 25),
                    (int) ImageFactory.convertDpToPixel(getContext(), 25)
            );

            empty.setLayoutParams(params);
            floorsContainer.addView(empty);
        }
    }

    private void toggle() {
        isExpanded = !isExpanded;

        for (FloorSelectorItem item : items) {
            item.setVisibility(isExpanded ? VISIBLE : GONE);
        }
    }

    /**
     * Returns floor index to stop, highest index first because of the reversed TreeMap, e.g.
     * indexes 0, 2, 1 come out as 2, 1, 0. Stops with no index are skipped, and when two stops
     * share an index the later one in the list replaces the earlier.
     */
    private Map<Integer, Stop> getFloorMaps(Tour mTour) {
        List<Stop> mapStops = TourMLManager.getInstance().getStopsByView(mTour, "map");
        Map<Integer, Stop> result = new TreeMap<>(Collections.reverseOrder());

        for (Stop stop : mapStops) {
            String indexString = TourMLManager.getInstance().getProperty(stop, "map_floor_index");

            if (indexString != null) {
                result.put(Integer.parseInt(indexString), stop);
            }
        }

        return result;
    }
}
