/*
 * Shows a quiz whose four answer choices are images, each slot covered by a spinner until its
 * picture arrives. Once the view exists, theme colours are applied, and choices already marked
 * true in the inherited answers map are replayed with animateGreen. The stop's assets are then
 * downloaded. Each proposition asset is passed to the UI thread, where its usage suffix picks the
 * slot and setBitmapFromAsset resolves the first source through persistence into the bitmaps map.
 * The slot then gets that bitmap, an index tag and the inherited click handler.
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
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ImageFactory;

import java.util.HashMap;

/********************************************************************
 * Affichage d'un quizz de type "image"
 *
 * 					XML reçu		Toutes les propositions est une image
 * 					TAGS assets 	quizz_proposition_image_
 *
 *
 */
public class StopQuizzImagesFragment extends StopQuizzFragment {



	/*****************
	 * VARIABLES
	 ******************/

	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;


	/**
	 * One spinner per image slot; all four are shown in onViewCreated, and each is hidden only
	 * when its own proposition asset has been handled.
	 */
	private ProgressBar progressBar1;
	private ProgressBar progressBar2;
	private ProgressBar progressBar3;
	private ProgressBar progressBar4;
	/**
	 * Bitmaps keyed by the choice index "1" to "4", filled by setBitmapFromAsset and read back by
	 * initializedImageBitmap for the matching slot.
	 */
	private HashMap<String,Bitmap> bitmaps = new HashMap<>();
	private LinearLayout propositionsContainer;


	/*****************
	 * LIFE CYCLE
	 ******************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.stop_quizz_images, container, false);



		// Question et Propositions quizz view
		questionTextView = v.findViewById(R.id.stop_quizz_images_question);
		imageView1 = v.findViewById(R.id.stop_quizz_images_image1);
		imageView2 = v.findViewById(R.id.stop_quizz_images_image2);
		imageView3 = v.findViewById(R.id.stop_quizz_images_image3);
		imageView4 = v.findViewById(R.id.stop_quizz_images_image4);


		// progress bar

		progressBar1 = v.findViewById(R.id.stop_quizz_images_pg1);
		progressBar2 = v.findViewById(R.id.stop_quizz_images_pg2);
		progressBar3 = v.findViewById(R.id.stop_quizz_images_pg3);
		progressBar4 = v.findViewById(R.id.stop_quizz_images_pg4);



		propositionsContainer = v.findViewById(R.id.stop_quizz_images_layout_images);


		return v;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Mise en place thème et style
		int c = ThemeManager.getInstance().getColor("theme_quizz_txt_color", Color.BLACK);
		questionTextView.setTextColor(c);
		questionTextView.setTextSize(FontSize.subtitle1);


		// Earlier answers sit in the inherited map under keys "1" to "4"; the null check before
		// each lookup avoids unboxing a missing Boolean, which would throw NullPointerException.
		if(answers != null){
			if(!answers.isEmpty()){

				if(answers.get("1") != null && answers.get("1") ){
					animateGreen(imageView1);
				}
				if(answers.get("2") != null && answers.get("2") ){
					animateGreen(imageView2);
				}
				if(answers.get("3") != null  && answers.get("3") ){
					animateGreen(imageView3);
				}
				if(answers.get("4") != null && answers.get("4") ){
					animateGreen(imageView4);
				}
			}

		}


		progressBar1.setVisibility(View.VISIBLE);
		progressBar2.setVisibility(View.VISIBLE);
		progressBar3.setVisibility(View.VISIBLE);
		progressBar4.setVisibility(View.VISIBLE);

		questionTextView.setMovementMethod(new ScrollingMovementMethod());
		questionTextView.setText(question);


		// The colour is applied only when the theme defines this property; otherwise the container
		// keeps the background from the layout.
		if(ThemeManager.getInstance().getProperty("theme_quizz_color_tabs_propositions") != null){
			propositionsContainer.setBackgroundColor(ThemeManager.getInstance().getProperty("theme_quizz_color_tabs_propositions"));
		}

		// Chargement de la ressource et then affichage de la view quizz
		DownloadManager.getInstance().downloadStopAssets(view.getContext(), mTour, mStop, dataPersistence,new DownloadAssetHandler() {
			@Override
			public void onDownloadedAsset(final DownloadAsset downloadAsset) {
				// The substring test lets only proposition images through and ignores the stop's
				// other assets. A usage such as "quizz_proposition_image_5" passes here but
				// matches no slot in initializedImageBitmap, so nothing is shown for it.
				if(downloadAsset.getAssetRef().getUsage().contains("quizz_proposition_image_")){
					Log.d(getClass().getSimpleName(),"onDownloadedAsset UI    quizz_proposition_image_");
					// The download can finish after the fragment has left its activity; with no
					// activity there is no UI thread to post to, so the asset is dropped.
					final Activity activity = getActivity();
					if(activity == null){
						return;
					}
					activity.runOnUiThread(() -> initializedImageBitmap(downloadAsset.getAssetRef(), downloadAsset.getAsset()));
				}
			}
		});
	}



	/*****************
	 * METHODS
	 ******************/

	protected void initializedImageBitmap(AssetRef assetRef, Asset asset){

		// Usage must match exactly. Each branch fills its slot from the map, tags the view with
		// the same key used in answers, wires the click and hides that slot's spinner.
		if(assetRef.getUsage().equals("quizz_proposition_image_1")){
			setBitmapFromAsset(asset, "1");
			imageView1.setImageBitmap(bitmaps.get("1"));
			imageView1.setTag("1");
			imageView1.setOnClickListener(this::onAnswerViewClicked);
			progressBar1.setVisibility(View.INVISIBLE);

		}

		if(assetRef.getUsage().equals("quizz_proposition_image_2")){
			setBitmapFromAsset(asset, "2");
			imageView2.setImageBitmap(bitmaps.get("2"));
			imageView2.setTag("2");
			imageView2.setOnClickListener(this::onAnswerViewClicked);
			progressBar2.setVisibility(View.INVISIBLE);
		}

		if(assetRef.getUsage().equals("quizz_proposition_image_3")){
			setBitmapFromAsset(asset, "3");
			imageView3.setImageBitmap(bitmaps.get("3"));
			imageView3.setTag("3");
			imageView3.setOnClickListener(this::onAnswerViewClicked);
			progressBar3.setVisibility(View.INVISIBLE);

		}

		if(assetRef.getUsage().equals("quizz_proposition_image_4")){
			setBitmapFromAsset(asset, "4");
			imageView4.setImageBitmap(bitmaps.get("4"));
			imageView4.setTag("4");
			imageView4.setOnClickListener(this::onAnswerViewClicked);
			progressBar4.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * Only the first source is used. Nothing is stored when the source list is null, when
	 * persistence returns no source, or when the file cannot be decoded, so the slot's entry in
	 * bitmaps stays unset.
	 */
	protected void setBitmapFromAsset(Asset asset, final String indexBitmap) {
		if(asset.getSourceList() != null ){
			if(asset.getSourceList().get(0) != null ){
				dataPersistence.getSourceByUri(((Source) asset.getSourceList().get(0)).getUri(),new PersistenceHandler() {
					@Override
					public void onSuccessLoadSource(SourceDB source) {

						if(source == null){
							return;
						}

						Bitmap bit = ImageFactory.createBitmapFromFilePath(getContext(),source.getFilePath());
						if(bit != null){
							bitmaps.put(indexBitmap,bit);
						}
					}
				});
			}
		}

	}

}
