/*
 * Binds the user_manual layout: a RelativeLayout root containing a circle indicator, a text view
 * and an image pager. Both inflate overloads end in bind, which finds the three children by ID and
 * throws a NullPointerException naming the first one absent. Otherwise it stores them in final
 * fields alongside the root.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.slideshow.ImageViewPager;

import me.relex.circleindicator.CircleIndicator;

public final class UserManualBinding implements ViewBinding {
  /**
   * Same object as userManualRootLayout; bind hands the root view to both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleIndicator userManualIndicator;

  @NonNull
  public final RelativeLayout userManualRootLayout;

  @NonNull
  public final BrateriaTextView userManualTextview;

  @NonNull
  public final ImageViewPager userManualViewpager;

  private UserManualBinding(@NonNull RelativeLayout rootView,
      @NonNull CircleIndicator userManualIndicator, @NonNull RelativeLayout userManualRootLayout,
      @NonNull BrateriaTextView userManualTextview, @NonNull ImageViewPager userManualViewpager) {
    this.rootView = rootView;
    this.userManualIndicator = userManualIndicator;
    this.userManualRootLayout = userManualRootLayout;
    this.userManualTextview = userManualTextview;
    this.userManualViewpager = userManualViewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserManualBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserManualBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters; passing false keeps the layout root
    // as the returned View that bind expects.
    View root = inflater.inflate(R.layout.user_manual, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserManualBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out past the return; id keeps the last assigned ID, which names the
    // missing view in the exception.
    missingId: {
      id = R.id.user_manual_indicator;
      CircleIndicator userManualIndicator = rootView.findViewById(id);
      if (userManualIndicator == null) {
        break missingId;
      }

      // The root gets no lookup, so it adds no missing check. The cast sits after the indicator
      // lookup, so a wrong root type is reported as ClassCastException only once the indicator is
      // found.
      RelativeLayout userManualRootLayout = (RelativeLayout) rootView;

      id = R.id.user_manual_textview;
      BrateriaTextView userManualTextview = rootView.findViewById(id);
      if (userManualTextview == null) {
        break missingId;
      }

      id = R.id.user_manual_viewpager;
      ImageViewPager userManualViewpager = rootView.findViewById(id);
      if (userManualViewpager == null) {
        break missingId;
      }

      return new UserManualBinding((RelativeLayout) rootView, userManualIndicator,
          userManualRootLayout, userManualTextview, userManualViewpager);
    }
    // Example: with the text view missing, the indicator passes, the root is cast, id becomes
    // user_manual_textview, and the pager is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
