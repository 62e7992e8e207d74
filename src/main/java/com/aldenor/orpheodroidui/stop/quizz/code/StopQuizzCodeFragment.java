/*
 * Runs a quiz stop answered by typing a code on an on-screen keyboard. The answer property drives
 * everything: without it the activity is finished, otherwise it becomes the CodeField pattern and,
 * together with any extra keys, the keyboard's key set. Each key press fills the next slot and
 * re-checks the validate button, which is enabled only once every slot is filled. Validation
 * ignores case and either opens the answer screen or, on a wrong entry with defeat disabled,
 * clears the field for another try.
 */
package com.aldenor.orpheodroidui.stop.quizz.code;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class StopQuizzCodeFragment extends StopQuizzFragment {

  private static final String LOG_TAG = StopQuizzCodeFragment.class.getSimpleName();

  private static final String PROP_IMAGE = "quizz_question_image";
  private static final String PROP_IMAGE_SCALING = "quizz_question_image_scaling";

  private static final String PROP_ANSWER = "quizz_code_answer";
  private static final String PROP_EXTRA_KEYS = "quizz_code_extra_keys";

  private static final String PROP_FIELD_BG_COLOR = "quizz_code_field_bg_color";
  private static final String PROP_FIELD_TEXT_COLOR = "quizz_code_field_text_color";

  private static final String PROP_KEY_BG_COLOR = "quizz_code_key_bg_color";
  private static final String PROP_KEY_TEXT_COLOR = "quizz_code_key_text_color";

  private static final String PROP_VALIDATE_TEXT = "quizz_code_validate_text";
  private static final String PROP_VALIDATE_BG_COLOR = "quizz_code_validate_bg_color";
  private static final String PROP_VALIDATE_TEXT_COLOR = "quizz_code_validate_text_color";

  /**
   * Set from PROP_ANSWER in onViewCreated; it is non-null in every setup method, because a missing
   * answer returns before they run.
   */
  private String answerText;

  private CodeField inputField;
  private TextView validateButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.stop_quizz_code, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    answerText = TourMLManager.getInstance().getProperty(mStop, PROP_ANSWER);
    if (answerText == null) {
      Log.w(LOG_TAG, "No answer text defined in field '" + PROP_ANSWER + "'");
      finishActivity();
      return;
    }

    setupQuestion(view);
    setupInputField(view);
    setupKeyboard(view);
    setupValidateButton(view);
  }

  /**
   * Re-evaluates the button after view state restoration, which can refill slots after
   * onViewCreated has run.
   */
  @Override
  public void onResume() {
    super.onResume();
    updateValidateButton();
  }

  private void setupQuestion(final View view) {
    BrateriaTextView brateriaTextView = view.findViewById(R.id.stop_quizz_code_question);
    brateriaTextView.setText(question);
    brateriaTextView.setTextSize(FontSize.subtitle1);

    final ImageView imageView = view.findViewById(R.id.stop_quizz_code_image);
    // Only the exact value "CROP" crops the image; any other or missing value fits it inside the
    // view.
    if ("CROP".equals(TourMLManager.getInstance().getProperty(mStop, PROP_IMAGE_SCALING))) {
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    } else {
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    final Asset asset = TourMLManager.getInstance().getAsset(mTour, mStop, PROP_IMAGE);
    if (asset == null) {
      imageView.setVisibility(View.GONE);
    } else {
      AssetPresenter.INSTANCE.loadBitmapInto(view.getContext(), dataPersistence, asset, imageView);
    }
  }

  private void setupInputField(View view) {
    inputField = (CodeField) view.findViewById(R.id.stop_quizz_code_field);
    inputField.setPattern(answerText);
    inputField.setAreaBackgroundColor(TourMLManager.getInstance().getColorProperty(mStop, PROP_FIELD_BG_COLOR));
    inputField.setTextColor(TourMLManager.getInstance().getColorProperty(mStop, PROP_FIELD_TEXT_COLOR));
  }

  private void setupKeyboard(View view) {
    final CodeKeyboard keyboard = (CodeKeyboard) view.findViewById(R.id.stop_quizz_code_keyboard);

    String extraKeys = TourMLManager.getInstance().getProperty(mStop, PROP_EXTRA_KEYS);
    // A missing extra-keys property counts as no extra keys.
    extraKeys = extraKeys == null ? "" : extraKeys;

    keyboard.setKeys(
        sortAndCleanKeys(answerText + extraKeys),
        TourMLManager.getInstance().getColorProperty(mStop, PROP_KEY_BG_COLOR),
        TourMLManager.getInstance().getColorProperty(mStop, PROP_KEY_TEXT_COLOR)
    );

    keyboard.setKeyListener(c -> {
      inputField.appendCharacter(c);
      updateValidateButton();
    });
  }

  private void setupValidateButton(View view) {
    validateButton = view.findViewById(R.id.stop_quizz_code_validate);

    validateButton.setTextSize(FontSize.button.getSize());

    String validateText = TourMLManager.getInstance().getProperty(mStop, PROP_VALIDATE_TEXT);
    if (validateText != null) {
      validateButton.setText(validateText);
    }

    ColorUtils.setBackgroundColor(validateButton, TourMLManager.getInstance().getColorProperty(mStop,
        PROP_VALIDATE_BG_COLOR));
    ColorUtils.setTextColor(validateButton, TourMLManager.getInstance().getColorProperty(mStop,
        PROP_VALIDATE_TEXT_COLOR));

    ColorUtils.setTextColor(validateButton, TourMLManager.getInstance().getColorProperty(mStop,
        PROP_VALIDATE_TEXT_COLOR));

    validateButton.setOnClickListener(view1 -> {
      // The field stores uppercased letters and the comparison ignores case, so an answer written
      // in lowercase still matches; separators are part of both strings.
      if (answerText.equalsIgnoreCase(inputField.getText())) {
        startAnswerActivity(true);
      } else {
        // isDefeatEnabled comes from the parent fragment; when it is false, a wrong entry shakes
        // and empties the field and disables the button again.
        if (isDefeatEnabled()) {
          startAnswerActivity(false);
        } else {
          inputField.clear();
          updateValidateButton();
        }
      }
    });

    updateValidateButton();
  }

  private void updateValidateButton() {
    // getText counts separators too, so its length reaches the answer's only when every slot is
    // filled; for "JEAN-PAUL", nine characters long, all eight slots must hold a letter. A
    // disabled button is also drawn at half opacity.
    validateButton.setEnabled(inputField.getText().length() == answerText.length());
    validateButton.setAlpha(validateButton.isEnabled() ? 1f : 0.5f);
  }

  /**
   * Builds the keyboard keys: separators are removed, duplicates dropped, and the rest sorted in
   * String order, so uppercase letters come before lowercase. Example: answer "ROMA" with extra
   * keys "XZ-" gives "ROMAXZ", then the keys A, M, O, R, X, Z.
   */
  private static char[] sortAndCleanKeys(String keys) {
    // Remove special chars
    for (String c : CodeField.SPECIAL_CHARS) {
      keys = keys.replace(c, "");
    }

    HashSet<String> set = new HashSet<>(Arrays.asList(keys.split("")));

    List<String> temp = new ArrayList<>(set);

    Collections.sort(temp);


    // Build list with all the keys
    final StringBuilder builder = new StringBuilder();
    for (String item : temp) {
      builder.append(item);
    }

    // Convert list to char array
    return builder.toString().toCharArray();
  }

  /**
   * Lets the screen follow the device in any orientation the user allows.
   */
  @Override
  public int preferredScreenOrientation() {
    return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
  }
}
