/*
 * Wraps the stop_zoom layout in an object whose final fields point at its eight required child
 * views, among them a tile view, a sliding-up panel, a web view and a recycler. Callers either
 * inflate through one of the two inflate methods or pass an existing tree to bind. Both paths end
 * in bind, which looks each view up in a fixed order and throws a NullPointerException naming the
 * first that is absent. The root view has no field of its own beyond rootView.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.map.tileview.MyTileView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class StopZoomBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind requires it to be a RelativeLayout and casts it without checking.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout stopZoomContainerPlayer;

  @NonNull
  public final RecyclerView stopZoomRecyclerPoints;

  @NonNull
  public final LinearLayout stopZoomSlidingContent;

  @NonNull
  public final ImageView stopZoomSlidingContentImgExpand;

  @NonNull
  public final ScrollView stopZoomSlidingContentScrollview;

  @NonNull
  public final SlidingUpPanelLayout stopZoomSlidingLayout;

  @NonNull
  public final WebView stopZoomTextDescription;

  @NonNull
  public final MyTileView stopZoomTileview;

  private StopZoomBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout stopZoomContainerPlayer,
      @NonNull RecyclerView stopZoomRecyclerPoints,
      @NonNull LinearLayout stopZoomSlidingContent,
      @NonNull ImageView stopZoomSlidingContentImgExpand,
      @NonNull ScrollView stopZoomSlidingContentScrollview,
      @NonNull SlidingUpPanelLayout stopZoomSlidingLayout, @NonNull WebView stopZoomTextDescription,
      @NonNull MyTileView stopZoomTileview) {
    this.rootView = rootView;
    this.stopZoomContainerPlayer = stopZoomContainerPlayer;
    this.stopZoomRecyclerPoints = stopZoomRecyclerPoints;
    this.stopZoomSlidingContent = stopZoomSlidingContent;
    this.stopZoomSlidingContentImgExpand = stopZoomSlidingContentImgExpand;
    this.stopZoomSlidingContentScrollview = stopZoomSlidingContentScrollview;
    this.stopZoomSlidingLayout = stopZoomSlidingLayout;
    this.stopZoomTextDescription = stopZoomTextDescription;
    this.stopZoomTileview = stopZoomTileview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopZoomBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for trees the caller will attach later; equivalent to passing no parent and
    // false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is handed to the inflater only so the root gets layout parameters matching that
    // container. Passing false keeps the returned View as the stop_zoom root, which bind needs,
    // instead of the parent.
    View root = inflater.inflate(R.layout.stop_zoom, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopZoomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in a fixed order and stop at the first null; breaking out leaves id set to that
    // view's ID. Example: a layout lacking only the web view passes the first six checks, sets id
    // to stop_zoom_text_description, and breaks before the tile view lookup.
    missingId: {
      id = R.id.stop_zoom_container_player;
      RelativeLayout stopZoomContainerPlayer = rootView.findViewById(id);
      if (stopZoomContainerPlayer == null) {
        break missingId;
      }

      id = R.id.stop_zoom_recycler_points;
      RecyclerView stopZoomRecyclerPoints = rootView.findViewById(id);
      if (stopZoomRecyclerPoints == null) {
        break missingId;
      }

      id = R.id.stop_zoom_sliding_content;
      LinearLayout stopZoomSlidingContent = rootView.findViewById(id);
      if (stopZoomSlidingContent == null) {
        break missingId;
      }

      id = R.id.stop_zoom_sliding_content_img_expand;
      ImageView stopZoomSlidingContentImgExpand = rootView.findViewById(id);
      if (stopZoomSlidingContentImgExpand == null) {
        break missingId;
      }

      id = R.id.stop_zoom_sliding_content_scrollview;
      ScrollView stopZoomSlidingContentScrollview = rootView.findViewById(id);
      if (stopZoomSlidingContentScrollview == null) {
        break missingId;
      }

      id = R.id.stop_zoom_sliding_layout;
      SlidingUpPanelLayout stopZoomSlidingLayout = rootView.findViewById(id);
      if (stopZoomSlidingLayout == null) {
        break missingId;
      }

      id = R.id.stop_zoom_text_description;
      WebView stopZoomTextDescription = rootView.findViewById(id);
      if (stopZoomTextDescription == null) {
        break missingId;
      }

      id = R.id.stop_zoom_tileview;
      MyTileView stopZoomTileview = rootView.findViewById(id);
      if (stopZoomTileview == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast fails with ClassCastException if
      // the layout's root is another type.
      return new StopZoomBinding((RelativeLayout) rootView, stopZoomContainerPlayer,
          stopZoomRecyclerPoints, stopZoomSlidingContent, stopZoomSlidingContentImgExpand,
          stopZoomSlidingContentScrollview, stopZoomSlidingLayout, stopZoomTextDescription,
          stopZoomTileview);
    }
    // The resource name rather than the raw integer goes into the message, so the missing element
    // can be found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
