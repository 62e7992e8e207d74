/*
 * Gives typed access to the views of the actionbar_custom_view layout: a root RelativeLayout, two
 * LinearLayouts, an ImageView, a BrateriaTextView and twelve item views, each wrapped in its own
 * ViewActionbarItemBinding. Callers either inflate the layout through one of the inflate overloads
 * or pass an already inflated view to bind. Both paths end in bind, which looks up every required
 * child by ID and builds the immutable holder. If any child is absent, bind throws a
 * NullPointerException naming that resource instead of returning a partial binding.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class ActionbarCustomViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each ViewActionbarItemBinding field wraps the child view found under the matching ID, so that
   * item's inner views are reached through this nested binding rather than directly.
   */
  @NonNull
  public final ViewActionbarItemBinding actionbarCustomViewBack;

  @NonNull
  public final ViewActionbarItemBinding actionbarCustomViewBle;

  @NonNull
  public final ViewActionbarItemBinding actionbarCustomViewClose;

  @NonNull
  public final ViewActionbarItemBinding actionbarCustomViewHome;

  @NonNull
  public final ViewActionbarItemBinding actionbarCustomViewKeyboard;

  /**
   * The two LinearLayout containers and the logo ImageView are stored as found, with no nested
   * binding.
   */
  @NonNull
  public final LinearLayout actionbarCustomViewLayoutLeft;

  @NonNull
  public final LinearLayout actionbarCustomViewLayoutRight;

  @NonNull
  public final ImageView actionbarCustomViewLogo;

  @NonNull
  public final ViewActionbarItemBinding actionbarCustomViewMenu;

  @NonNull
  public final ViewActionbarItemBinding actionbarCustomViewPlus;

  @NonNull
  public final ViewActionbarItemBinding actionbarCustomViewRestart;

  @NonNull
  public final ViewActionbarItemBinding actionbarCustomViewScan;

  @NonNull
  public final ViewActionbarItemBinding actionbarCustomViewScore;

  @NonNull
  public final ViewActionbarItemBinding actionbarCustomViewSearch;

  @NonNull
  public final ViewActionbarItemBinding actionbarCustomViewSound;

  /**
   * findViewById is generic, so a view of another class at this ID would fail with
   * ClassCastException when bind assigns it.
   */
  @NonNull
  public final BrateriaTextView actionbarCustomViewTitle;

  /**
   * Private, so instances come only from bind, which passes a non-null value for every argument.
   */
  private ActionbarCustomViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewActionbarItemBinding actionbarCustomViewBack,
      @NonNull ViewActionbarItemBinding actionbarCustomViewBle,
      @NonNull ViewActionbarItemBinding actionbarCustomViewClose,
      @NonNull ViewActionbarItemBinding actionbarCustomViewHome,
      @NonNull ViewActionbarItemBinding actionbarCustomViewKeyboard,
      @NonNull LinearLayout actionbarCustomViewLayoutLeft,
      @NonNull LinearLayout actionbarCustomViewLayoutRight,
      @NonNull ImageView actionbarCustomViewLogo,
      @NonNull ViewActionbarItemBinding actionbarCustomViewMenu,
      @NonNull ViewActionbarItemBinding actionbarCustomViewPlus,
      @NonNull ViewActionbarItemBinding actionbarCustomViewRestart,
      @NonNull ViewActionbarItemBinding actionbarCustomViewScan,
      @NonNull ViewActionbarItemBinding actionbarCustomViewScore,
      @NonNull ViewActionbarItemBinding actionbarCustomViewSearch,
      @NonNull ViewActionbarItemBinding actionbarCustomViewSound,
      @NonNull BrateriaTextView actionbarCustomViewTitle) {
    this.rootView = rootView;
    this.actionbarCustomViewBack = actionbarCustomViewBack;
    this.actionbarCustomViewBle = actionbarCustomViewBle;
    this.actionbarCustomViewClose = actionbarCustomViewClose;
    this.actionbarCustomViewHome = actionbarCustomViewHome;
    this.actionbarCustomViewKeyboard = actionbarCustomViewKeyboard;
    this.actionbarCustomViewLayoutLeft = actionbarCustomViewLayoutLeft;
    this.actionbarCustomViewLayoutRight = actionbarCustomViewLayoutRight;
    this.actionbarCustomViewLogo = actionbarCustomViewLogo;
    this.actionbarCustomViewMenu = actionbarCustomViewMenu;
    this.actionbarCustomViewPlus = actionbarCustomViewPlus;
    this.actionbarCustomViewRestart = actionbarCustomViewRestart;
    this.actionbarCustomViewScan = actionbarCustomViewScan;
    this.actionbarCustomViewScore = actionbarCustomViewScore;
    this.actionbarCustomViewSearch = actionbarCustomViewSearch;
    this.actionbarCustomViewSound = actionbarCustomViewSound;
    this.actionbarCustomViewTitle = actionbarCustomViewTitle;
  }

  /**
   * Returns the very view that was handed to bind, already cast to RelativeLayout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the XML root's layout_ attributes have no
   * container to resolve against.
   */
  @NonNull
  public static ActionbarCustomViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand, so that root is the inflated layout itself rather
    // than the parent that LayoutInflater returns when attaching. The parent, when given, still
    // supplies layout params. With attachToParent true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.actionbar_custom_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view inflated elsewhere, such as one set through setContentView. rootView must
   * be a RelativeLayout, or the cast in the return throws ClassCastException.
   */
  @NonNull
  public static ActionbarCustomViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block sends every failed lookup to one shared error path. id always holds the ID
    // last attempted, so the message names the first missing view. For example, if back and ble
    // are found but close is absent, id is actionbar_custom_view_close when the block exits.
    missingId: {
      id = R.id.actionbar_custom_view_back;
      View actionbarCustomViewBack = rootView.findViewById(id);
      if (actionbarCustomViewBack == null) {
        break missingId;
      }
      // Item views are looked up as plain View and then wrapped, leaving their exact widget class
      // to the item layout.
      ViewActionbarItemBinding binding_actionbarCustomViewBack = ViewActionbarItemBinding.bind(actionbarCustomViewBack);

      id = R.id.actionbar_custom_view_ble;
      View actionbarCustomViewBle = rootView.findViewById(id);
      if (actionbarCustomViewBle == null) {
        break missingId;
      }
      ViewActionbarItemBinding binding_actionbarCustomViewBle = ViewActionbarItemBinding.bind(actionbarCustomViewBle);

      id = R.id.actionbar_custom_view_close;
      View actionbarCustomViewClose = rootView.findViewById(id);
      if (actionbarCustomViewClose == null) {
        break missingId;
      }
      ViewActionbarItemBinding binding_actionbarCustomViewClose = ViewActionbarItemBinding.bind(actionbarCustomViewClose);

      id = R.id.actionbar_custom_view_home;
      View actionbarCustomViewHome = rootView.findViewById(id);
      if (actionbarCustomViewHome == null) {
        break missingId;
      }
      ViewActionbarItemBinding binding_actionbarCustomViewHome = ViewActionbarItemBinding.bind(actionbarCustomViewHome);

      id = R.id.actionbar_custom_view_keyboard;
      View actionbarCustomViewKeyboard = rootView.findViewById(id);
      if (actionbarCustomViewKeyboard == null) {
        break missingId;
      }
      ViewActionbarItemBinding binding_actionbarCustomViewKeyboard = ViewActionbarItemBinding.bind(actionbarCustomViewKeyboard);

      // Containers are looked up with their concrete type because they are stored directly in
      // fields.
      id = R.id.actionbar_custom_view_layout_left;
      LinearLayout actionbarCustomViewLayoutLeft = rootView.findViewById(id);
      if (actionbarCustomViewLayoutLeft == null) {
        break missingId;
      }

      id = R.id.actionbar_custom_view_layout_right;
      LinearLayout actionbarCustomViewLayoutRight = rootView.findViewById(id);
      if (actionbarCustomViewLayoutRight == null) {
        break missingId;
      }

      id = R.id.actionbar_custom_view_logo;
      ImageView actionbarCustomViewLogo = rootView.findViewById(id);
      if (actionbarCustomViewLogo == null) {
        break missingId;
      }

      id = R.id.actionbar_custom_view_menu;
      View actionbarCustomViewMenu = rootView.findViewById(id);
      if (actionbarCustomViewMenu == null) {
        break missingId;
      }
      ViewActionbarItemBinding binding_actionbarCustomViewMenu = ViewActionbarItemBinding.bind(actionbarCustomViewMenu);

      id = R.id.actionbar_custom_view_plus;
      View actionbarCustomViewPlus = rootView.findViewById(id);
      if (actionbarCustomViewPlus == null) {
        break missingId;
      }
      ViewActionbarItemBinding binding_actionbarCustomViewPlus = ViewActionbarItemBinding.bind(actionbarCustomViewPlus);

      id = R.id.actionbar_custom_view_restart;
      View actionbarCustomViewRestart = rootView.findViewById(id);
      if (actionbarCustomViewRestart == null) {
        break missingId;
      }
      ViewActionbarItemBinding binding_actionbarCustomViewRestart = ViewActionbarItemBinding.bind(actionbarCustomViewRestart);

      id = R.id.actionbar_custom_view_scan;
      View actionbarCustomViewScan = rootView.findViewById(id);
      if (actionbarCustomViewScan == null) {
        break missingId;
      }
      ViewActionbarItemBinding binding_actionbarCustomViewScan = ViewActionbarItemBinding.bind(actionbarCustomViewScan);

      id = R.id.actionbar_custom_view_score;
      View actionbarCustomViewScore = rootView.findViewById(id);
      if (actionbarCustomViewScore == null) {
        break missingId;
      }
      ViewActionbarItemBinding binding_actionbarCustomViewScore = ViewActionbarItemBinding.bind(actionbarCustomViewScore);

      id = R.id.actionbar_custom_view_search;
      View actionbarCustomViewSearch = rootView.findViewById(id);
      if (actionbarCustomViewSearch == null) {
        break missingId;
      }
      ViewActionbarItemBinding binding_actionbarCustomViewSearch = ViewActionbarItemBinding.bind(actionbarCustomViewSearch);

      id = R.id.actionbar_custom_view_sound;
      View actionbarCustomViewSound = rootView.findViewById(id);
      if (actionbarCustomViewSound == null) {
        break missingId;
      }
      ViewActionbarItemBinding binding_actionbarCustomViewSound = ViewActionbarItemBinding.bind(actionbarCustomViewSound);

      // Last lookup: reaching the return below means all sixteen child views were found.
      id = R.id.actionbar_custom_view_title;
      BrateriaTextView actionbarCustomViewTitle = rootView.findViewById(id);
      if (actionbarCustomViewTitle == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Twelve of them share the
      // ViewActionbarItemBinding type, so a swap would still compile but would bind the wrong
      // items.
      return new ActionbarCustomViewBinding((RelativeLayout) rootView, binding_actionbarCustomViewBack,
          binding_actionbarCustomViewBle, binding_actionbarCustomViewClose,
          binding_actionbarCustomViewHome, binding_actionbarCustomViewKeyboard,
          actionbarCustomViewLayoutLeft, actionbarCustomViewLayoutRight, actionbarCustomViewLogo,
          binding_actionbarCustomViewMenu, binding_actionbarCustomViewPlus,
          binding_actionbarCustomViewRestart, binding_actionbarCustomViewScan,
          binding_actionbarCustomViewScore, binding_actionbarCustomViewSearch,
          binding_actionbarCustomViewSound, actionbarCustomViewTitle);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it propagates out of both inflate overloads as well as bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
