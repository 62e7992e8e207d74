/*
 * Gives typed access to the views of the qrcode_view layout: a RelativeLayout root, two ImageViews
 * and a QRCodeReaderView. Both inflate methods build the view tree and then pass it to bind, which
 * can also be called on a tree inflated elsewhere. bind finds each child by ID once, so callers
 * read the final fields instead of searching again, and a missing child stops construction with an
 * exception.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.aldenor.orpheodroidui.R;

public final class QrcodeViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView qrcodeQrcodeAnimation;

  @NonNull
  public final QRCodeReaderView qrcodeQrdecoderview;

  @NonNull
  public final ImageView qrcodeSniper;

  /**
   * Private, so an instance exists only after bind has found all three children non-null.
   */
  private QrcodeViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView qrcodeQrcodeAnimation, @NonNull QRCodeReaderView qrcodeQrdecoderview,
      @NonNull ImageView qrcodeSniper) {
    this.rootView = rootView;
    this.qrcodeQrcodeAnimation = qrcodeQrcodeAnimation;
    this.qrcodeQrdecoderview = qrcodeQrdecoderview;
    this.qrcodeSniper = qrcodeSniper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrcodeViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrcodeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and calling addView separately keeps root as the layout's own root
    // rather than parent; attachToParent true needs a non-null parent, since addView is called on
    // it.
    View root = inflater.inflate(R.layout.qrcode_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrcodeViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it holding the ID that failed; if
    // qrcode_sniper is absent, the message names that ID.
    missingId: {
      id = R.id.qrcode_qrcode_animation;
      ImageView qrcodeQrcodeAnimation = rootView.findViewById(id);
      if (qrcodeQrcodeAnimation == null) {
        break missingId;
      }

      id = R.id.qrcode_qrdecoderview;
      QRCodeReaderView qrcodeQrdecoderview = rootView.findViewById(id);
      if (qrcodeQrdecoderview == null) {
        break missingId;
      }

      id = R.id.qrcode_sniper;
      ImageView qrcodeSniper = rootView.findViewById(id);
      if (qrcodeSniper == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a RelativeLayout.
      return new QrcodeViewBinding((RelativeLayout) rootView, qrcodeQrcodeAnimation,
          qrcodeQrdecoderview, qrcodeSniper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
