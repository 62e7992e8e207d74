/*
 * Binds the stop_card layout: a RelativeLayout root plus two WebViews, several BrateriaTextView
 * fields, separator and container RelativeLayouts, LinearLayouts and a ScrollView. Callers get the
 * root and all eighteen child references in one object from inflate or bind. inflate only creates
 * the tree and defers to bind. bind looks up seventeen views by id in a fixed order and throws on
 * the first missing one, so a returned binding has every public field non-null.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;

public final class StopCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView stopCardAudioTranscription;

  @NonNull
  public final RelativeLayout stopCardAudioTranscriptionSeparator;

  @NonNull
  public final LinearLayout stopCardCartel;

  @NonNull
  public final BrateriaTextView stopCardCartelAuthor;

  @NonNull
  public final BrateriaTextView stopCardCartelAuthorInfos;

  @NonNull
  public final BrateriaTextView stopCardCartelCopyright;

  @NonNull
  public final BrateriaTextView stopCardCartelDate;

  @NonNull
  public final BrateriaTextView stopCardCartelDimensions;

  @NonNull
  public final RelativeLayout stopCardCartelSeparator;

  @NonNull
  public final BrateriaTextView stopCardCartelTechniques;

  @NonNull
  public final BrateriaTextView stopCardCartelTitle;

  @NonNull
  public final WebView stopCardDescription;

  @NonNull
  public final RelativeLayout stopCardDescriptionSeparator;

  @NonNull
  public final RelativeLayout stopCardMediacontroller;

  /**
   * Not found by id but taken from the root passed to bind, so it is the same view as getRoot().
   */
  @NonNull
  public final RelativeLayout stopCardRootLayout;

  @NonNull
  public final LinearLayout stopCardScrollLayout;

  @NonNull
  public final ScrollView stopCardScrollview;

  @NonNull
  public final RelativeLayout stopCardStopAudioLayout;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private StopCardBinding(@NonNull RelativeLayout rootView,
      @NonNull WebView stopCardAudioTranscription,
      @NonNull RelativeLayout stopCardAudioTranscriptionSeparator,
      @NonNull LinearLayout stopCardCartel, @NonNull BrateriaTextView stopCardCartelAuthor,
      @NonNull BrateriaTextView stopCardCartelAuthorInfos,
      @NonNull BrateriaTextView stopCardCartelCopyright, @NonNull BrateriaTextView stopCardCartelDate,
      @NonNull BrateriaTextView stopCardCartelDimensions,
      @NonNull RelativeLayout stopCardCartelSeparator,
      @NonNull BrateriaTextView stopCardCartelTechniques,
      @NonNull BrateriaTextView stopCardCartelTitle, @NonNull WebView stopCardDescription,
      @NonNull RelativeLayout stopCardDescriptionSeparator,
      @NonNull RelativeLayout stopCardMediacontroller, @NonNull RelativeLayout stopCardRootLayout,
      @NonNull LinearLayout stopCardScrollLayout, @NonNull ScrollView stopCardScrollview,
      @NonNull RelativeLayout stopCardStopAudioLayout) {
    this.rootView = rootView;
    this.stopCardAudioTranscription = stopCardAudioTranscription;
    this.stopCardAudioTranscriptionSeparator = stopCardAudioTranscriptionSeparator;
    this.stopCardCartel = stopCardCartel;
    this.stopCardCartelAuthor = stopCardCartelAuthor;
    this.stopCardCartelAuthorInfos = stopCardCartelAuthorInfos;
    this.stopCardCartelCopyright = stopCardCartelCopyright;
    this.stopCardCartelDate = stopCardCartelDate;
    this.stopCardCartelDimensions = stopCardCartelDimensions;
    this.stopCardCartelSeparator = stopCardCartelSeparator;
    this.stopCardCartelTechniques = stopCardCartelTechniques;
    this.stopCardCartelTitle = stopCardCartelTitle;
    this.stopCardDescription = stopCardDescription;
    this.stopCardDescriptionSeparator = stopCardDescriptionSeparator;
    this.stopCardMediacontroller = stopCardMediacontroller;
    this.stopCardRootLayout = stopCardRootLayout;
    this.stopCardScrollLayout = stopCardScrollLayout;
    this.stopCardScrollview = stopCardScrollview;
    this.stopCardStopAudioLayout = stopCardStopAudioLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StopCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that the value handed to bind is the stop_card root.
    // Adding it to parent is a separate step, and parent must then be non-null.
    View root = inflater.inflate(R.layout.stop_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopCardBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    // The labeled block is the single exit for failures. Every null lookup breaks to the exception
    // below, with id naming that view, and only the return inside the block produces a binding.
    missingId: {
      // Lookups follow the constructor's parameter order. If stop_card_description and
      // stop_card_scrollview were both absent, stop_card_description is checked first and is the
      // one reported.
      id = R.id.stop_card_audio_transcription;
      WebView stopCardAudioTranscription = rootView.findViewById(id);
      if (stopCardAudioTranscription == null) {
        break missingId;
      }

      id = R.id.stop_card_audio_transcription_separator;
      RelativeLayout stopCardAudioTranscriptionSeparator = rootView.findViewById(id);
      if (stopCardAudioTranscriptionSeparator == null) {
        break missingId;
      }

      id = R.id.stop_card_cartel;
      LinearLayout stopCardCartel = rootView.findViewById(id);
      if (stopCardCartel == null) {
        break missingId;
      }

      id = R.id.stop_card_cartel_author;
      BrateriaTextView stopCardCartelAuthor = rootView.findViewById(id);
      if (stopCardCartelAuthor == null) {
        break missingId;
      }

      id = R.id.stop_card_cartel_author_infos;
      BrateriaTextView stopCardCartelAuthorInfos = rootView.findViewById(id);
      if (stopCardCartelAuthorInfos == null) {
        break missingId;
      }

      id = R.id.stop_card_cartel_copyright;
      BrateriaTextView stopCardCartelCopyright = rootView.findViewById(id);
      if (stopCardCartelCopyright == null) {
        break missingId;
      }

      id = R.id.stop_card_cartel_date;
      BrateriaTextView stopCardCartelDate = rootView.findViewById(id);
      if (stopCardCartelDate == null) {
        break missingId;
      }

      id = R.id.stop_card_cartel_dimensions;
      BrateriaTextView stopCardCartelDimensions = rootView.findViewById(id);
      if (stopCardCartelDimensions == null) {
        break missingId;
      }

      id = R.id.stop_card_cartel_separator;
      RelativeLayout stopCardCartelSeparator = rootView.findViewById(id);
      if (stopCardCartelSeparator == null) {
        break missingId;
      }

      id = R.id.stop_card_cartel_techniques;
      BrateriaTextView stopCardCartelTechniques = rootView.findViewById(id);
      if (stopCardCartelTechniques == null) {
        break missingId;
      }

      id = R.id.stop_card_cartel_title;
      BrateriaTextView stopCardCartelTitle = rootView.findViewById(id);
      if (stopCardCartelTitle == null) {
        break missingId;
      }

      id = R.id.stop_card_description;
      WebView stopCardDescription = rootView.findViewById(id);
      if (stopCardDescription == null) {
        break missingId;
      }

      id = R.id.stop_card_description_separator;
      RelativeLayout stopCardDescriptionSeparator = rootView.findViewById(id);
      if (stopCardDescriptionSeparator == null) {
        break missingId;
      }

      id = R.id.stop_card_mediacontroller;
      RelativeLayout stopCardMediacontroller = rootView.findViewById(id);
      if (stopCardMediacontroller == null) {
        break missingId;
      }

      // The root is cast rather than looked up, and only after the mediacontroller check. A tree
      // missing an earlier view reports that view, while a complete tree with a non-RelativeLayout
      // root throws ClassCastException here.
      RelativeLayout stopCardRootLayout = (RelativeLayout) rootView;

      id = R.id.stop_card_scroll_layout;
      LinearLayout stopCardScrollLayout = rootView.findViewById(id);
      if (stopCardScrollLayout == null) {
        break missingId;
      }

      id = R.id.stop_card_scrollview;
      ScrollView stopCardScrollview = rootView.findViewById(id);
      if (stopCardScrollview == null) {
        break missingId;
      }

      id = R.id.stop_card_stop_audio_layout;
      RelativeLayout stopCardStopAudioLayout = rootView.findViewById(id);
      if (stopCardStopAudioLayout == null) {
        break missingId;
      }

      // rootView is cast again for the root field, and both casts give the same object as
      // stopCardRootLayout.
      return new StopCardBinding((RelativeLayout) rootView, stopCardAudioTranscription,
          stopCardAudioTranscriptionSeparator, stopCardCartel, stopCardCartelAuthor,
          stopCardCartelAuthorInfos, stopCardCartelCopyright, stopCardCartelDate,
          stopCardCartelDimensions, stopCardCartelSeparator, stopCardCartelTechniques,
          stopCardCartelTitle, stopCardDescription, stopCardDescriptionSeparator,
          stopCardMediacontroller, stopCardRootLayout, stopCardScrollLayout, stopCardScrollview,
          stopCardStopAudioLayout);
    }
    // Resolving the name here, not at each check, gives every failure path one shared message. The
    // name is the full package:type/entry form of the int id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
