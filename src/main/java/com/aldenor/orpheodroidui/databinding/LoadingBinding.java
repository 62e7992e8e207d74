/*
 * Binds the loading layout, a RelativeLayout root, to nine children. These are a background
 * ImageView, two RelativeLayout containers, two BrateriaTextView fields for info text, three
 * LottieAnimationView fields for intro, loop and outro, and a ProgressBar. Both inflate overloads
 * end in bind. bind checks the nine IDs in a fixed order and throws at the first absent one, so a
 * returned instance holds every view non-null.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class LoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView loadingBackground;

  /**
   * The default container and the Lottie container below are separate children, each found by its
   * own ID.
   */
  @NonNull
  public final RelativeLayout loadingDefaultLayout;

  @NonNull
  public final BrateriaTextView loadingInfos;

  @NonNull
  public final BrateriaTextView loadingInfosUrl;

  @NonNull
  public final RelativeLayout loadingLottieLayout;

  /**
   * The intro, loop and outro animation views are three distinct fields, each resolved from its
   * own ID.
   */
  @NonNull
  public final LottieAnimationView loadingLottieViewIntro;

  @NonNull
  public final LottieAnimationView loadingLottieViewLoop;

  @NonNull
  public final LottieAnimationView loadingLottieViewOutro;

  @NonNull
  public final ProgressBar loadingProgressCircle;

  private LoadingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView loadingBackground,
      @NonNull RelativeLayout loadingDefaultLayout, @NonNull BrateriaTextView loadingInfos,
      @NonNull BrateriaTextView loadingInfosUrl, @NonNull RelativeLayout loadingLottieLayout,
      @NonNull LottieAnimationView loadingLottieViewIntro,
      @NonNull LottieAnimationView loadingLottieViewLoop,
      @NonNull LottieAnimationView loadingLottieViewOutro,
      @NonNull ProgressBar loadingProgressCircle) {
    this.rootView = rootView;
    this.loadingBackground = loadingBackground;
    this.loadingDefaultLayout = loadingDefaultLayout;
    this.loadingInfos = loadingInfos;
    this.loadingInfosUrl = loadingInfosUrl;
    this.loadingLottieLayout = loadingLottieLayout;
    this.loadingLottieViewIntro = loadingLottieViewIntro;
    this.loadingLottieViewLoop = loadingLottieViewLoop;
    this.loadingLottieViewOutro = loadingLottieViewOutro;
    this.loadingProgressCircle = loadingProgressCircle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout_ attributes cannot become layout parameters until
    // the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent while passing false keeps root as the layout's own RelativeLayout.
    // bind casts that root below.
    View root = inflater.inflate(R.layout.loading, parent, false);
    if (attachToParent) {
      // Calls addView on parent, so parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first view that could not be found.
    int id;
    missingId: {
      // Lookups run in this order: background, default layout, infos, infos URL, Lottie layout,
      // intro, loop, outro, progress circle. id changes before each one, so on any break it holds
      // the ID that failed.
      id = R.id.loading_background;
      ImageView loadingBackground = rootView.findViewById(id);
      if (loadingBackground == null) {
        break missingId;
      }

      id = R.id.loading_default_layout;
      RelativeLayout loadingDefaultLayout = rootView.findViewById(id);
      if (loadingDefaultLayout == null) {
        break missingId;
      }

      id = R.id.loading_infos;
      BrateriaTextView loadingInfos = rootView.findViewById(id);
      if (loadingInfos == null) {
        break missingId;
      }

      id = R.id.loading_infos_url;
      BrateriaTextView loadingInfosUrl = rootView.findViewById(id);
      if (loadingInfosUrl == null) {
        break missingId;
      }

      id = R.id.loading_lottie_layout;
      RelativeLayout loadingLottieLayout = rootView.findViewById(id);
      if (loadingLottieLayout == null) {
        break missingId;
      }

      id = R.id.loading_lottie_view_intro;
      // Assigning to LottieAnimationView casts the generic result, so a view of another class with
      // this ID throws ClassCastException rather than giving null.
      LottieAnimationView loadingLottieViewIntro = rootView.findViewById(id);
      if (loadingLottieViewIntro == null) {
        break missingId;
      }

      id = R.id.loading_lottie_view_loop;
      LottieAnimationView loadingLottieViewLoop = rootView.findViewById(id);
      if (loadingLottieViewLoop == null) {
        break missingId;
      }

      id = R.id.loading_lottie_view_outro;
      LottieAnimationView loadingLottieViewOutro = rootView.findViewById(id);
      if (loadingLottieViewOutro == null) {
        break missingId;
      }

      id = R.id.loading_progress_circle;
      ProgressBar loadingProgressCircle = rootView.findViewById(id);
      if (loadingProgressCircle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all nine
      // lookups have succeeded.
      return new LoadingBinding((RelativeLayout) rootView, loadingBackground, loadingDefaultLayout,
          loadingInfos, loadingInfosUrl, loadingLottieLayout, loadingLottieViewIntro,
          loadingLottieViewLoop, loadingLottieViewOutro, loadingProgressCircle);
    }
    // Example: if every view up to loading_lottie_view_loop is found but that one is not, id is
    // R.id.loading_lottie_view_loop. The later outro and progress IDs are never checked, and only
    // the loop view's resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
