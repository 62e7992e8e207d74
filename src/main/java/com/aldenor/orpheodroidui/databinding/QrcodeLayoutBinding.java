/*
 * Binds the qrcode_layout layout, whose root LinearLayout is the only view exposed, so
 * qrcodeLayout and getRoot return the same object. bind does no id lookups, so it cannot fail with
 * a missing-view message.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class QrcodeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout qrcodeLayout;

  private QrcodeLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout qrcodeLayout) {
    this.rootView = rootView;
    this.qrcodeLayout = qrcodeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrcodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrcodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.qrcode_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrcodeLayoutBinding bind(@NonNull View rootView) {
    // This is the only failure check here. A cast of null succeeds in Java, so without this test a
    // null root would yield a binding whose fields are both null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast instead of looked up; a root of another class throws ClassCastException.
    LinearLayout qrcodeLayout = (LinearLayout) rootView;

    return new QrcodeLayoutBinding((LinearLayout) rootView, qrcodeLayout);
  }
}
