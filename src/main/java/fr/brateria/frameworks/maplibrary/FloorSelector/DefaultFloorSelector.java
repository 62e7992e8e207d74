/*
 * Floor selector view that inflates its own layout and fills it in init with one FloorSelectorItem
 * per floor. Each item is added both to the inherited items list and to the floor list view.
 * Clicking the trigger view calls toggle, which flips isExpanded and fades the floor list in or
 * out over 600 ms. Clicking an item passes its floor number to the listener, if one is set.
 * applySelectedMode restyles every item against the current floor. Each call to init appends new
 * items without clearing earlier ones.
 */
package fr.brateria.frameworks.maplibrary.FloorSelector;

import android.content.Context;
import android.graphics.Color;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.brateria.frameworks.maplibrary.R;

import java.util.Set;

/**
 * Default implementation of {@link FloorSelector}, a small square with index in center, and floor
 * list appears/disappears on click
 */
public class DefaultFloorSelector extends FloorSelector {

    public DefaultFloorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true attaches the inflated views as children, which is what lets the later
        // findViewById calls find them.
        inflater.inflate(R.layout.map_floor_selector, this, true);

    }

    @Override
    protected void toggle() {
        isExpanded = !isExpanded;

        LinearLayout floors = (LinearLayout) findViewById(R.id.floorSelector_floors);

        Fade fade = new Fade();
        fade.setDuration(600);
        fade.addTarget(floors);

        // The delayed transition must begin before the visibility change, so that the change is
        // captured and animated by the fade.
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.map_floor_selector_parentLayout), fade);

        floors.setVisibility(isExpanded ? VISIBLE : GONE);
    }

    @Override
    public void init(Set<Integer> floorSet, int currentFloor) {
        // The cast requires the layout's trigger view to be a FloorTrigger.
        FloorTrigger trigger = (FloorTrigger) findViewById(R.id.floorSelector_trigger);
        trigger.setOnClickListener(v -> {
            toggle();
        });
        LinearLayout layout = (LinearLayout) findViewById(R.id.floorSelector_floors);
        // Items are created in the set's iteration order, so a sorted set gives a sorted list.
        for(Integer floor : floorSet) {
            FloorSelectorItem item = new FloorSelectorItem(this.getContext());
            item.setIndex(floor);
            // Each lambda captures its own floor value, so the item for floor 2 reports 2.
            item.setOnClickListener(v -> {
                if(listener != null) {
                    listener.onFloorClicked(floor);
                }
            });
            items.add(item);
            layout.addView(item);
        }
        // Automatically hide list if floor selector should be collapsed
        if(!isExpanded) {
            layout.setVisibility(GONE);
        }

        // Styles the new items so the current floor shows as selected from the start.
        applySelectedMode(currentFloor);
    }

    @Override
    public void applySelectedMode(int currentFloor) {
        FloorSelectorItem selectedFloorItem = null;
        for(FloorSelectorItem selectorFloorItem : items) {
            // getIndex parses the item's text back into an int, which was set from the floor
            // number by setIndex.
            if(selectorFloorItem.getIndex() == currentFloor) {
                selectedFloorItem = selectorFloorItem;
            } else {
                selectorFloorItem.setBold(false);
                selectorFloorItem.setIconVisible(false);
                selectorFloorItem.setColor(Color.parseColor("#ff7878"));
            }
        }
        // If currentFloor matches no item, all items stay unselected. If several items match, only
        // the last one is styled as selected.
        if(selectedFloorItem != null) {
            selectedFloorItem.setBold(true);
            selectedFloorItem.setIconVisible(true);
            selectedFloorItem.setColor(Color.parseColor("#991212"));
        }
    }

}
