/*
 * Gives typed access to the sound_control layout: a LinearLayout root, three Buttons, a SeekBar
 * and a nested LinearLayout. The inflate overloads build the tree from R.layout.sound_control and
 * pass it to bind, and bind can also wrap a tree inflated elsewhere. bind looks the five children
 * up in a fixed order and either returns a binding holding all of them or throws naming the first
 * ID it could not find.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class SoundControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button soundControlEarpiece;

  @NonNull
  public final Button soundControlHeadset;

  @NonNull
  public final SeekBar soundControlSeekbar;

  @NonNull
  public final Button soundControlSpeaker;

  @NonNull
  public final LinearLayout soundControlToggleLayout;

  /**
   * Only bind calls this, after checking each argument for null, so every public field is non-null
   * for the life of the binding.
   */
  private SoundControlBinding(@NonNull LinearLayout rootView, @NonNull Button soundControlEarpiece,
      @NonNull Button soundControlHeadset, @NonNull SeekBar soundControlSeekbar,
      @NonNull Button soundControlSpeaker, @NonNull LinearLayout soundControlToggleLayout) {
    this.rootView = rootView;
    this.soundControlEarpiece = soundControlEarpiece;
    this.soundControlHeadset = soundControlHeadset;
    this.soundControlSeekbar = soundControlSeekbar;
    this.soundControlSpeaker = soundControlSpeaker;
    this.soundControlToggleLayout = soundControlToggleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that leaves the inflated root without a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout's own root; attaching happens afterwards
    // through addView, which requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.sound_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the exception code below, with id
    // still set to the ID of the view just searched for.
    missingId: {
      id = R.id.sound_control_earpiece;
      Button soundControlEarpiece = rootView.findViewById(id);
      if (soundControlEarpiece == null) {
        break missingId;
      }

      id = R.id.sound_control_headset;
      Button soundControlHeadset = rootView.findViewById(id);
      if (soundControlHeadset == null) {
        break missingId;
      }

      id = R.id.sound_control_seekbar;
      SeekBar soundControlSeekbar = rootView.findViewById(id);
      if (soundControlSeekbar == null) {
        break missingId;
      }

      id = R.id.sound_control_speaker;
      Button soundControlSpeaker = rootView.findViewById(id);
      if (soundControlSpeaker == null) {
        break missingId;
      }

      // soundControlToggleLayout is searched by ID like the buttons, so it is a child of the root
      // and not the root itself.
      id = R.id.sound_control_toggle_layout;
      LinearLayout soundControlToggleLayout = rootView.findViewById(id);
      if (soundControlToggleLayout == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; otherwise a ClassCastException
      // is thrown instead of the missing-view error.
      return new SoundControlBinding((LinearLayout) rootView, soundControlEarpiece,
          soundControlHeadset, soundControlSeekbar, soundControlSpeaker, soundControlToggleLayout);
    }
    // Turns the int in id into its resource name so the message shows which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
