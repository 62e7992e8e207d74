package fr.brateria.frameworks.maplibrary.FloorSelector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Floor selector part of map data API
 */
public abstract class FloorSelector extends FrameLayout {

    /**
     * Receives the floor value from the set passed to init, not the item's position in the list.
     */
    public interface FloorSelectorListener {
        void onFloorClicked(int floorIndex);
    }

    /**
     * List of floor items
     */
    protected List<FloorSelectorItem> items = new ArrayList<>();
    /**
     * Listener attached to floor selector
     */
    protected FloorSelectorListener listener;
    /**
     * Does floor selector appears expanded (=showing all floors) or collapsed (=showing current floor)?
     */
    protected boolean isExpanded = false;

    public FloorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Return the size of floor items
     * @return int
     */
    public int getSize() {
        // Counts the items added by init, whether or not the floor list is currently visible.
        return items.size();
    }

    /**
     * Set listener for floor selector
     * @param listener FloorSelectorListener
     */
    public void setListener(FloorSelectorListener listener) {
        // Null is accepted. DefaultFloorSelector checks for null before each callback.
        this.listener = listener;
    }

    /**
     * Function called to toggle between collapsed and expanded mode for floor selector
     */
    protected abstract void toggle();

    /**
     * Fill the floor selector with the given floors
     * @param floorSet Set of integers, each representing a floor id
     * @param currentFloor Int, index of currently selected floor
     */
    public abstract void init(Set<Integer> floorSet, int currentFloor);

    /**
     * Change display of floor selector to match currently selected floor
     * @param currentFloor int
     */
    public abstract void applySelectedMode(int currentFloor);


}
