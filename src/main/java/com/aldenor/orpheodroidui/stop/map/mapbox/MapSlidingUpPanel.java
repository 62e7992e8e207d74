/*
 * Shows the stops that follow a map-layer stop as a vertical list inside a SlidingUpPanelLayout,
 * with a header and an optional empty-state message. initWith must be called before updateContent
 * or setPanelVisible; updateContent enforces this and rebuilds the list on each call.
 * updateContent resolves colors from stop properties first, then the tour or theme, then fixed
 * defaults. It then leaves the panel expanded, collapsed with touch disabled, or expanded showing
 * the empty message. Slide and state events arrive here and are passed on to an optional outside
 * listener; taps on items go to an optional OnItemClickListener.
 */
package com.aldenor.orpheodroidui.stop.map.mapbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.map.tileview.maplist.MapListItemView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.List;
import java.util.Objects;

public class MapSlidingUpPanel extends FrameLayout implements PanelSlideListener {
    /**
     * Receives the Stop of the tapped list item; nothing is called while no listener is set.
     */
    public interface OnItemClickListener {
        void onItemClick(Stop clicked);
    }

    protected BrateriaTextView listHeaderText;
    protected BrateriaTextView textViewNoContent;
    /**
     * Holds one item view per sub-stop; cleared at the start of every updateContent.
     */
    protected LinearLayout viewPager;
    protected ViewGroup listScrollView;
    protected PanelSlideListener slideListener;
    protected OnItemClickListener onItemClickListener;
    protected SlidingUpPanelLayout slidingPanelContainer;

    public MapSlidingUpPanel(Context context) {
        super(context);
        init();
    }

    public MapSlidingUpPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapSlidingUpPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets up the panel to start collapsed, with a transparent covered fade and a white
     * background. Registering this view as slide listener is what makes onPanelSlide and
     * onPanelStateChanged reach slideListener.
     */
    public void initWith(SlidingUpPanelLayout slidingPanelContainer) {
        this.slidingPanelContainer = slidingPanelContainer;
        slidingPanelContainer.setCoveredFadeColor(0x00000000);
        slidingPanelContainer.setTouchEnabled(true);
        slidingPanelContainer.setPanelState(PanelState.COLLAPSED);
        slidingPanelContainer.setBackgroundColor(0xFFFFFFFF);
        slidingPanelContainer.addPanelSlideListener(this);
    }

    public void updateContent(Tour tour, Stop parentMapLayerStop, IDataPersistence dataPersistence) {
        // Fails with a NullPointerException carrying this message if initWith has not been called
        // yet.
        Objects.requireNonNull(slidingPanelContainer, "slidingPanelContainer should be initialised first using initWith(SlidingUpPanelLayout)");
        // Removes the previous stop's items and scrolls to the top, so items are not appended to
        // an old list or shown part-way scrolled.
        viewPager.removeAllViews();
        listScrollView.scrollTo(0, 0);

        Integer bg_color = TourMLManager.getInstance().getColorProperty(parentMapLayerStop, "list_bg_color");
        if(bg_color  == null) {
            bg_color = 0xFFFFFFFF;
        }
        setBackgroundColor(bg_color);

        listHeaderText.setText(getDefaultHeaderTitle());
        listHeaderText.setBackgroundColor(getListHeaderBackgroundColor(tour, parentMapLayerStop));

        // Text color falls back in steps: theme_listitem_text_color, then
        // theme_list_item_text_color, then white; with neither theme key set the header text is
        // 0xFFFFFFFF.
        int defaultColor = ThemeManager.getInstance().getColor("theme_list_item_text_color", 0xFFFFFFFF);
        int listViewColor = ThemeManager.getInstance().getColor("theme_listitem_text_color", defaultColor);
        listHeaderText.setTextColor(listViewColor);

        List<Stop> subStops = TourMLManager.getInstance().getNextStops(tour, parentMapLayerStop);
        // With a null parent no items are built, the header keeps the default title and, as the
        // list is then empty, the panel collapses below.
        if (parentMapLayerStop != null) {
            // A color set on the stop itself overrides the theme text color chosen above.
            Integer textColor = TourMLManager.getInstance().getColorProperty(parentMapLayerStop, "list_item_text_color");
            if(textColor != null) {
                listHeaderText.setTextColor(textColor);
            }
            listHeaderText.setText(parentMapLayerStop.getTitle());
            for (Stop subStop : subStops) {
                Asset thumbnailImage = TourMLManager.getInstance().getAsset(tour, subStop, "poi_thumbnail");
                final View listItemView = makeListItemView(subStop, thumbnailImage, dataPersistence);
                viewPager.addView(listItemView);
            }
        }

        // Hide the no-content text by default
        textViewNoContent.setVisibility(View.GONE);

        if (subStops.isEmpty()) {
            // Only a parent whose view is "list item", in any case, gets the translated empty
            // message; its getView() must be non-null here.
            if (parentMapLayerStop != null && parentMapLayerStop.getView().equalsIgnoreCase("list item")) {
                String message = TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "stop_maplist_empty");
                textViewNoContent.setText(message);
                textViewNoContent.setVisibility(View.VISIBLE);
            }

            // Still GONE means the branch above did not apply, e.g. an empty list under a
            // non-"list item" stop, so the panel stays collapsed and cannot be dragged open.
            if (textViewNoContent.getVisibility() == View.GONE) {
                // Do not slide onscreen if the list is empty and the TextView is not visible
                slidingPanelContainer.setPanelState(PanelState.COLLAPSED);
                slidingPanelContainer.setTouchEnabled(false);

            } else {
                slidingPanelContainer.setTouchEnabled(true);
                slidingPanelContainer.setPanelState(PanelState.EXPANDED);
                // Called directly with offset 1 so the outside slide listener learns at once that
                // the panel is fully open.
                onPanelSlide(slidingPanelContainer, 1F);
            }

        } else {
            slidingPanelContainer.setTouchEnabled(true);
            slidingPanelContainer.setPanelState(PanelState.EXPANDED);
            onPanelSlide(slidingPanelContainer, 1F);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setPanelSlideListener(PanelSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * Replaces only the height of the header's existing layout params.
     */
    public void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = listHeaderText.getLayoutParams();
        lp.height = height;
        listHeaderText.setLayoutParams(lp);
    }

    public int getHeaderHeight() {
        // Returns the layout param height, which can be a negative WRAP_CONTENT or MATCH_PARENT
        // constant if no pixel height was ever set.
        return listHeaderText.getLayoutParams().height;
    }

    /**
     * Visible restores COLLAPSED, not EXPANDED; requires initWith to have run.
     */
    public void setPanelVisible(boolean visible) {
        if(visible) {
            slidingPanelContainer.setPanelState(PanelState.COLLAPSED);
        } else {
            slidingPanelContainer.setPanelState(PanelState.HIDDEN);
        }
    }

    /**
     * Run by each constructor; inflating with attachToRoot true puts the layout under this view,
     * so findViewById finds its children.
     */
    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_map_slidingup_panel, this, true);

        listHeaderText = (BrateriaTextView) findViewById(R.id.map_list_txt_header);
        listHeaderText.setTextSize(FontSize.subtitle1);
        listHeaderText.setText(getDefaultHeaderTitle());

        textViewNoContent = (BrateriaTextView) findViewById(R.id.map_list_txt_no_content);
        textViewNoContent.setTextSize(FontSize.body1);

        viewPager = (LinearLayout) findViewById(R.id.map_list_viewpager);
        listScrollView = (ViewGroup) findViewById(R.id.map_list_scrollview);
    }

    protected void onItemClicked(Stop stopClicked) {
        if(onItemClickListener == null) {
            return;
        }
        onItemClickListener.onItemClick(stopClicked);
    }

    /**
     * Fallback order: stop list_item_bg_color, stop list_bg_color, tour tour_color,
     * theme_list_item_bg_color, theme_listitem_bg_color, then black. For example, a stop with only
     * list_bg_color 0xFF336699 gets that header color.
     */
    protected Integer getListHeaderBackgroundColor(Tour tour, Stop stop) {
        Integer bgColor = TourMLManager.getInstance().getColorProperty(stop, "list_item_bg_color");
        if(bgColor == null) {
            bgColor = TourMLManager.getInstance().getColorProperty(stop, "list_bg_color");
        }
        if(bgColor == null) {
            bgColor = TourMLManager.getInstance().getColorProperty(tour, "tour_color");
        }

        if(bgColor == null) {

            if (ThemeManager.getInstance().getProperty("theme_list_item_bg_color") != null) {
                bgColor = ThemeManager.getInstance().getProperty("theme_list_item_bg_color");
            } else if (ThemeManager.getInstance().getProperty("theme_listitem_bg_color") != null) {
                bgColor = ThemeManager.getInstance().getProperty("theme_listitem_bg_color");
            }

        }

        if(bgColor == null) {
            bgColor = 0xFF000000; // Default to black
        }
        return bgColor;
    }

    /**
     * The click lambda captures subStop, so each item reports its own stop through onItemClicked.
     */
    protected View makeListItemView(final Stop subStop, Asset thumbnailImage, IDataPersistence dataPersistence) {
        MapListItemView listItemView = new MapListItemView(getContext());
        listItemView.setOnClickListener(view -> {
            onItemClicked(subStop);
        });
        listItemView.initWith(thumbnailImage, subStop.getTitle(), dataPersistence);
        return listItemView;
    }

    /**
     * Also used by init and updateContent as the header text before a parent stop's title replaces
     * it.
     */
    protected String getDefaultHeaderTitle() {
        return TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "stop_maplist_default_list_header");
    }

    /**
     * Forwards library slide events, and the offset-1 calls made in updateContent, to
     * slideListener when one is set.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (slideListener != null) {
            slideListener.onPanelSlide(panel, slideOffset);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        if (slideListener != null) {
            slideListener.onPanelStateChanged(panel, previousState, newState);
        }
    }
}
