/*
 * Shows a quiz stop whose up to four answer propositions are short texts, laid out in two rows,
 * with an optional question image. onViewCreated applies font sizes and theme colors, highlights
 * answers already stored in answers, and reads the proposition texts from the stop's properties
 * into texts. It then starts the stop's asset download and calls initQuizz to fill and wire the
 * proposition views. When the downloaded asset is the question image, initializeBitmap decodes it
 * on the UI thread and displayImage shows it. A tap on a proposition goes to onAnswerViewClicked,
 * and the view's tag carries the proposition key.
 */
package com.aldenor.orpheodroidui.stop.quizz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ImageFactory;

import java.util.HashMap;

/**
 * This class is the fragment for a StopQuizz with a textual answer<br>
 * <p>
 * it extends {@link StopQuizzFragment}
 * <p>
 * Property used:
 * quizz_proposition_text_1
 * quizz_proposition_text_2
 * quizz_proposition_text_3
 * quizz_proposition_text_4
 * quizz_question_image
 * theme_quizz_color_tabs_propositions
 * theme_quizz_txt_proposition_color
 * theme_quizz_txt_color
 *
 * @see StopQuizzFragment
 */
public class StopQuizzTextsFragment extends StopQuizzFragment {
    /**
     * Proposition texts keyed "1" to "4", the same keys used in answers and as view tags; a
     * missing key means that proposition is not shown.
     */
    protected HashMap<String, String> texts = new HashMap<>();

    /**
     * Decoded question image; while it is null, displayImage hides the image view instead of
     * showing it.
     */
    protected Bitmap bitmapQuestion = null;

    protected LinearLayout propositionsContainer;
    protected ImageView questionImageView;
    protected BrateriaTextView textView1, textView2, textView3, textView4;
    protected ViewGroup textViewContainer1, textViewContainer2, textViewContainer3, textViewContainer4;
    protected ProgressBar pg;
    /**
     * Inflates the layout and caches its views in the fields; all styling and content are applied
     * later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.stop_quizz_texts, container, false);
        propositionsContainer = (LinearLayout) rootView.findViewById(R.id.stop_quizz_texts_layout_propositions);
        questionTextView = (BrateriaTextView) rootView.findViewById(R.id.stop_quizz_texts_question);
        questionImageView = (ImageView) rootView.findViewById(R.id.stop_quizz_texts_question_image);
        textView1 = (BrateriaTextView) rootView.findViewById(R.id.stop_quizz_texts_text1);
        textView2 = (BrateriaTextView) rootView.findViewById(R.id.stop_quizz_texts_text2);
        textView3 = (BrateriaTextView) rootView.findViewById(R.id.stop_quizz_texts_text3);
        textView4 = (BrateriaTextView) rootView.findViewById(R.id.stop_quizz_texts_text4);
        textViewContainer1 = (ViewGroup) rootView.findViewById(R.id.stop_quizz_texts_layout_text1);
        textViewContainer2 = (ViewGroup) rootView.findViewById(R.id.stop_quizz_texts_layout_text2);
        textViewContainer3 = (ViewGroup) rootView.findViewById(R.id.stop_quizz_texts_layout_text3);
        textViewContainer4 = (ViewGroup) rootView.findViewById(R.id.stop_quizz_texts_layout_text4);

        pg = (ProgressBar) rootView.findViewById(R.id.stop_quizz_texts_pg);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * Text size
         */
        questionTextView.setTextSize(FontSize.subtitle1);
        textView1.setTextSize(FontSize.body1);
        textView2.setTextSize(FontSize.body1);
        textView3.setTextSize(FontSize.body1);
        textView4.setTextSize(FontSize.body1);

        /**
         * Theme
         */
        int color = ThemeManager.getInstance().getColor("theme_quizz_txt_color", Color.BLACK);
        questionTextView.setTextColor(color);
        color = ThemeManager.getInstance().getColor("theme_quizz_txt_proposition_color", Color.BLACK);
        textView1.setTextColor(color);
        textView2.setTextColor(color);
        textView3.setTextColor(color);
        textView4.setTextColor(color);
        color = ThemeManager.getInstance().getColor("theme_quizz_proposition_color", Color.WHITE);
        textView1.setBackgroundColor(color);
        textView2.setBackgroundColor(color);
        textView3.setBackgroundColor(color);
        textView4.setBackgroundColor(color);

        // answers holds earlier results keyed like texts; only a key mapped to true gets
        // animateGreen, and the null checks keep a missing key from unboxing a null Boolean.
        if (answers != null && !answers.isEmpty()) {

            if (answers.get("1") != null && answers.get("1"))
                animateGreen(textView1);
            if (answers.get("2") != null && answers.get("2"))
                animateGreen(textView2);
            if (answers.get("3") != null && answers.get("3"))
                animateGreen(textView3);
            if (answers.get("4") != null && answers.get("4"))
                animateGreen(textView4);
        }
        propositionsContainer.setBackgroundColor(ThemeManager.getInstance().getColor("theme_quizz_color_tabs_propositions", Color.TRANSPARENT));

        // The progress bar stays up until displayImage runs, which is the step that hides it
        // again.
        pg.setVisibility(View.VISIBLE);
        // Lets a long question scroll inside its own text view.
        questionTextView.setMovementMethod(new ScrollingMovementMethod());


        // The property set and its list may both be null, in which case texts gets no entries and
        // initQuizz hides every proposition. Names match case-insensitively, and a repeated name
        // overwrites the earlier text.
        if (mStop.getPropertySet() != null && mStop.getPropertySet().getList() != null) {
            for (Property prop : mStop.getPropertySet().getList()) {
                if (prop.getName().equalsIgnoreCase("quizz_proposition_text_1")) {
                    texts.put("1", prop.getProperty());
                } else if (prop.getName().equalsIgnoreCase("quizz_proposition_text_2")) {
                    texts.put("2", prop.getProperty());
                } else if (prop.getName().equalsIgnoreCase("quizz_proposition_text_3")) {
                    texts.put("3", prop.getProperty());
                } else if (prop.getName().equalsIgnoreCase("quizz_proposition_text_4")) {
                    texts.put("4", prop.getProperty());
                }
            }
        }

        // Without a question image asset the whole image area is hidden up front; the download
        // below still runs.
        Asset asset = TourMLManager.getInstance().getAsset(mTour, mStop, "quizz_question_image");
        if (asset == null) {
            view.findViewById(R.id.stop_quizz_texts_question_layout_image).setVisibility(View.GONE);
        }

        DownloadManager.getInstance().downloadStopAssets(getContext(), mTour, mStop, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onStartDownload() {

            }

            @Override
            public void onDownloadedAsset(final DownloadAsset downloadAsset) {
                // Only the asset whose usage contains the question image name is handled here;
                // every other downloaded asset is ignored.
                if(downloadAsset.getAssetRef().getUsage().contains("quizz_question_image")){
                    // getActivity returns null once the fragment is detached, and then the image
                    // update is skipped; otherwise the work moves to the UI thread because
                    // displayImage changes views.
                    Activity activity = StopQuizzTextsFragment.this.getActivity();
                    if (activity != null)
                        activity.runOnUiThread(() -> initializeBitmap(downloadAsset.getAsset()));

                }
            }
        });

        // Must follow the property loop, because initQuizz reads texts to decide which
        // propositions to show.
        initQuizz();
    }

    /**
     * Resolves the asset's first source to its persisted record by URI and, inside the persistence
     * callback, decodes the stored file into bitmapQuestion; a null record leaves the bitmap
     * unchanged. displayImage is then called to hide the progress bar and show or hide the image
     * view.
     */
    protected void initializeBitmap(Asset asset) {
        if (asset.getSourceList() != null && asset.getSourceList().get(0) != null) {
            dataPersistence.getSourceByUri(((Source) asset.getSourceList().get(0)).getUri(), new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB sourceDB) {
                    if (sourceDB == null) return;
                    Log.d(this.getClass().getSimpleName(), "asset.getFilePath() " + sourceDB.getFilePath());
                    bitmapQuestion = ImageFactory.createBitmapFromFilePath(StopQuizzTextsFragment.this.getContext(), sourceDB.getFilePath());
                }
            });
        }
        displayImage();
    }

    /**
     * Initialize the quizz
     *
     *
     */
    protected void initQuizz() {


        // question comes from the parent fragment. Each proposition below gets its text, its key
        // as tag and the shared click handler when its text exists, and its container is hidden
        // otherwise, so a stop with texts 1 and 3 shows only those two.
        questionTextView.setText(question);

        if (texts.get("1") != null) {
            textView1.setText(texts.get("1"));
            textView1.setTag("1");
            textView1.setOnClickListener(this::onAnswerViewClicked);
            textViewContainer1.setVisibility(View.VISIBLE);
        } else {
            textViewContainer1.setVisibility(View.GONE);
        }
        if (texts.get("2") != null) {
            textView2.setText(texts.get("2"));
            textView2.setTag("2");
            textView2.setOnClickListener(this::onAnswerViewClicked);
            textViewContainer2.setVisibility(View.VISIBLE);
        } else {
            textViewContainer2.setVisibility(View.GONE);
        }
        if (texts.get("3") != null) {
            textView3.setText(texts.get("3"));
            textView3.setTag("3");
            textView3.setOnClickListener(this::onAnswerViewClicked);
            textViewContainer3.setVisibility(View.VISIBLE);
        } else {
            textViewContainer3.setVisibility(View.GONE);
        }
        if (texts.get("4") != null) {
            textView4.setText(texts.get("4"));
            textView4.setTag("4");
            textView4.setOnClickListener(this::onAnswerViewClicked);
            textViewContainer4.setVisibility(View.VISIBLE);
        } else {
            textViewContainer4.setVisibility(View.GONE);
        }

        // When both propositions of a row are missing, that row is hidden and the propositions
        // container's layout weight drops to 0.15, shrinking its share of the screen; with only
        // texts 3 and 4, row1 goes and row2 stays.
        if (texts.get("1") == null && texts.get("2") == null) {

            View v = getView().findViewById(R.id.stop_quizz_texts_propositions_row1);
            if (v != null) {
                v.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) propositionsContainer.getLayoutParams()).weight = 0.15f;
            }
        }
        if (texts.get("3") == null && texts.get("4") == null) {
            View v = getView().findViewById(R.id.stop_quizz_texts_propositions_row2);
            if (v != null) {
                v.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) propositionsContainer.getLayoutParams()).weight = 0.15f;
            }

        }
    }


    /**
     * Hides the progress bar in every case, then shows bitmapQuestion or, when it is null, hides
     * the image view so no empty frame remains.
     */
    protected void displayImage() {

        pg.setVisibility(View.GONE);
        if (bitmapQuestion != null)
            questionImageView.setImageBitmap(bitmapQuestion);
        else
            questionImageView.setVisibility(View.GONE);
    }
}
