/*
 * Builds the bag from three layers: the header, then the objects and indices sections, each with
 * its section header and list. The stop's "bag_items_type" property chooses which sections are
 * filled. The item ids come from ScenarioManager per tour, and each id is turned into a
 * BagItemView, or into a BagEmptyView when the list has no ids.
 */
package com.aldenor.orpheodroidui.scenarios.bag;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;

import java.util.List;

class BagView extends FrameLayout {

    public BagView(final Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.stop_bag, this, true);
    }

    /**
     * Populate section headers and content
     * @param tour      The tour
     * @param stop      The stop
     */
    public void setStop(final Tour tour, final Stop stop) {

        // Update header
        final BagHeaderView header = (BagHeaderView) findViewById(R.id.bag_header);
        // The header hides itself when the stop has no description.
        header.setStop(stop);

        // Update sections
        final String bagItemsType = TourMLManager.getInstance().getProperty(stop, "bag_items_type");

        // - objects
        if (bagItemsType == null || bagItemsType.isEmpty() || bagItemsType.equals("objet")) {
            ((BagSectionHeaderView) findViewById(R.id.bag_objects_header)).setStop(stop, BagSectionHeaderView.Type.OBJECTS);
            // The object ids are stored per tour id, so each tour has its own bag contents.
            populateList(tour, stop, R.id.bag_objects, ScenarioManager.getBagObjects(getContext(), tour.getId()));
        }

        // - indices
        if (bagItemsType == null || bagItemsType.isEmpty() || bagItemsType.equals("indice")) {
            ((BagSectionHeaderView) findViewById(R.id.bag_indices_header)).setStop(stop, BagSectionHeaderView.Type.INDICES);
            // Same as the objects section, using the indices ids and their container.
            populateList(tour, stop, R.id.bag_indices, ScenarioManager.getBagIndices(getContext(), tour.getId()));
        }
    }

    // - Private methods
    private void populateList(final Tour tour, final Stop stop, int listId, final List<String> listItemIds) {
        // Reset and get container
        final LinearLayout linearLayout = (LinearLayout) findViewById(listId);
        // Clearing first keeps repeated setStop calls, one per resume, from stacking duplicate
        // items.
        linearLayout.removeAllViews();

        // Add content
        if (listItemIds.size() == 0) {
            final BagEmptyView emptyView = new BagEmptyView(getContext(), null);
            emptyView.setStop(stop);
            linearLayout.addView(emptyView);
        } else {
            for (final String listItemId : listItemIds) {
                final Stop object = TourMLManager.getInstance().getStopById(tour, listItemId);

                // Ids with no matching stop in the tour are skipped. If every id is unknown, the
                // container ends up with no children and no placeholder.
                if (object == null) {
                    continue;
                }

                // A new item view is built for each stop on every population; no views are reused.
                final BagItemView itemView = new BagItemView(getContext(), null);
                itemView.setStop(tour, object);
                linearLayout.addView(itemView);
            }
        }
    }
}
