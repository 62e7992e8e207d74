/*
 * Holds typed references to the views of the logcat layout: a button, two check boxes, a text
 * field and a BrateriaTextView under a LinearLayout root. The inflate overloads build the view
 * tree from R.layout.logcat and hand it to bind. bind looks up each child by id and throws on the
 * first one absent, so a returned binding never carries a null view. Callers keep the binding and
 * reach views through its final public fields, while getRoot gives the view to place on screen.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class LogcatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button logcatApply;

  @NonNull
  public final CheckBox logcatAutoScroll;

  @NonNull
  public final EditText logcatFilter;

  @NonNull
  public final CheckBox logcatHideTags;

  @NonNull
  public final BrateriaTextView logcatTextview;

  private LogcatBinding(@NonNull LinearLayout rootView, @NonNull Button logcatApply,
      @NonNull CheckBox logcatAutoScroll, @NonNull EditText logcatFilter,
      @NonNull CheckBox logcatHideTags, @NonNull BrateriaTextView logcatTextview) {
    this.rootView = rootView;
    this.logcatApply = logcatApply;
    this.logcatAutoScroll = logcatAutoScroll;
    this.logcatFilter = logcatFilter;
    this.logcatHideTags = logcatHideTags;
    this.logcatTextview = logcatTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogcatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is left
    // detached; the caller must add getRoot() somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogcatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build fitting layout parameters for the root.
    // Attaching is done by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.logcat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogcatBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each lookup sets id before searching, so a break leaves the id of the first view not found.
    // For example, if logcat_filter is absent, the button and auto-scroll box are found, id is
    // R.id.logcat_filter at the break, and the message names it.
    missingId: {
      id = R.id.logcat_apply;
      Button logcatApply = rootView.findViewById(id);
      if (logcatApply == null) {
        break missingId;
      }

      id = R.id.logcat_auto_scroll;
      CheckBox logcatAutoScroll = rootView.findViewById(id);
      if (logcatAutoScroll == null) {
        break missingId;
      }

      id = R.id.logcat_filter;
      EditText logcatFilter = rootView.findViewById(id);
      if (logcatFilter == null) {
        break missingId;
      }

      id = R.id.logcat_hide_tags;
      CheckBox logcatHideTags = rootView.findViewById(id);
      if (logcatHideTags == null) {
        break missingId;
      }

      id = R.id.logcat_textview;
      BrateriaTextView logcatTextview = rootView.findViewById(id);
      if (logcatTextview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a LinearLayout,
      // even when every child id is found.
      return new LogcatBinding((LinearLayout) rootView, logcatApply, logcatAutoScroll, logcatFilter,
          logcatHideTags, logcatTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
