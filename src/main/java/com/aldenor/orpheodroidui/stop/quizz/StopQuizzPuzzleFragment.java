/*
 * Runs a drag-and-drop puzzle: shuffled piece images fill a scrollable strip, and each must be
 * dropped on the grid cell whose position equals the number read from its description. Pieces load
 * one by one through onPuzzleImageLoaded. Once all are in, buildDropLayout creates one hidden cell
 * per position, and without a question image the grid is resized to its container. A touch
 * listener attached in onAttach drives onStartDragView, onDragView and onDropView, which move a
 * floating copy of the piece and test where it lands. A right drop reveals the cell and checks
 * completion; a wrong one ends the quiz as a defeat or flashes the cell red.
 */
package com.aldenor.orpheodroidui.stop.quizz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.SizeUtils;
import com.aldenor.orpheodroidutils.StringFormat;
import com.aldenor.orpheodroidutils.slideshow.Image;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/********************************************************************
 * Spécificités/Déroulement fragment quizz puzzle
 *
 * 				Chargement			Chargement de la question si texte or image
 *                                  Chargement des images de propositions
 *
 */
public class StopQuizzPuzzleFragment extends StopQuizzFragment {

	/*****************
	 * VARIABLES
	 ******************/
	private LinearLayout dropLayout;
	private ImageView dropImage;

	private LinearLayout dragLayout;

	/**
	 * Floating copy that follows the finger; its tag holds the piece being dragged and is null
	 * when no drag is in progress, which onStartDragView and onDragView test.
	 */
	private ImageView draggedView = null;

	/**
	 * The layout provides either a horizontal or a vertical scroll view, so the other id is tried
	 * when the first is absent; either one is locked while a piece is dragged.
	 */
	private ILockableScrollView scrollView;

	/**
	 * Shuffled so the strip order differs from the answer order; its size is the number of pieces
	 * that must load before the grid is built.
	 */
	private List<Image> images;

	/**
	 * Decoded pieces keyed by position; buildDropLayout reuses them for the grid cells, and
	 * autosizing reads the size of position 0.
	 */
	private final SparseArray<Bitmap> bitmapsByPosition = new SparseArray<>();

	/** Liste des drag views par position */
	private final SparseArray<ImageView> dragViewsByPosition = new SparseArray<>();

	/** Liste des drop views par position */
	private final SparseArray<ImageView> dropViewsByPosition = new SparseArray<>();

	/**
	 * Shared by every piece in the strip; its callbacks are set in onAttach and cleared in
	 * onDetach so they do not hold the fragment once it is detached.
	 */
	private final DraggableViewTouchListener dragViewTouchListener = new DraggableViewTouchListener();

	private int nbColumn = 2;
	/**
	 * Set only when there is no question image, so the grid is sized from the pieces themselves,
	 * once, after all have loaded.
	 */
	private boolean shouldAutosizeDropLayout = false;

	/*****************
	 * LIFE CYCLE
	 ******************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.stop_quizz_puzzle, container, false);

		dropLayout = v.findViewById(R.id.stop_quizz_puzzle_drop_layout);
		dropImage = v.findViewById(R.id.stop_quizz_puzzle_drop_image);
		dragLayout = v.findViewById(R.id.stop_quizz_puzzle_drag_layout);
		draggedView = v.findViewById(R.id.stop_quizz_puzzle_dragged_image);
		questionTextView = v.findViewById(R.id.stop_quizz_puzzle_question);

		scrollView = (ILockableScrollView) v.findViewById(R.id.stop_quizz_puzzle_drag_scrollview_horizontal);
		if (scrollView == null) {
			scrollView = (ILockableScrollView) v.findViewById(R.id.stop_quizz_puzzle_drag_scrollview_vertical);
		}
		return v;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Mise en place thème et style
		int c = ThemeManager.getInstance().getColor("theme_quizz_txt_color", Color.BLACK);
		questionTextView.setTextColor(c);
		questionTextView.setTextSize(FontSize.subtitle1);
		questionTextView.setMovementMethod(new ScrollingMovementMethod());
		questionTextView.setText(question);

		((View) scrollView).setBackgroundColor(ThemeManager.getInstance().getColor("theme_quizz_color_tabs_propositions",0));

		images = TourMLManager.getInstance().getImages(mTour,mStop);
		Collections.shuffle(images);
		dragLayout.setWeightSum(images.size());

		final Asset dropAsset = TourMLManager.getInstance().getAsset(mTour, mStop, "quizz_question_image");
		// With a question image, the grid is sized to the area the picture actually fills inside
		// dropImage, measured after layout via post, so the cells sit over the picture.
		if (dropAsset != null) {
			dropLayout.setBackground(null);
			DownloadManager.getInstance().downloadAsset(getContext(), dropAsset, dataPersistence, new DownloadAssetHandler() {
				@Override
				public void onDownloadedAsset(final DownloadAsset downloadAsset) {
					AssetPresenter.INSTANCE.loadBitmap(dataPersistence, view.getContext(), downloadAsset.getAsset(), bitmap -> {
						if(bitmap == null){
							return;
						}
						final Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(() -> {
							dropImage.setImageBitmap(bitmap);
							dropImage.post(() -> {
								Rect rect = ImageFactory.getBitmapRectInsideImageView(dropImage);
								if(rect != null){
									setDropLayoutSize(rect.width(), rect.height());
								}
							});
						});
					});
				}
			});
		} else {
			shouldAutosizeDropLayout = true;
			dropLayout.setBackgroundColor(ThemeManager.getInstance().getColor("theme_quizz_color_tabs_propositions", 0));
		}

		// Pieces load independently and in no fixed order; the load that brings the drag view
		// count up to the piece count builds the grid.
		for (final Image image : images) {
			AssetPresenter.INSTANCE.loadBitmap(dataPersistence, view.getContext(), image.uri, bitmap -> onPuzzleImageLoaded(image, bitmap));
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		dragViewTouchListener.setOnDragListener(this::onDragView);
		dragViewTouchListener.setOnDropListener(this::onDropView);
		dragViewTouchListener.setOnStartDragListener(this::onStartDragView);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		dragViewTouchListener.setOnDragListener(null);
		dragViewTouchListener.setOnDropListener(null);
		dragViewTouchListener.setOnStartDragListener(null);
	}

	/*****************
	 * METHODS
	 ******************/

	@Override
	protected void checkAllAnswers() {
		// Success needs at least one cell and every cell visible; cells stay INVISIBLE until their
		// piece is dropped correctly or was answered before. Otherwise nothing happens and the
		// quiz goes on.
		boolean hasSucceed = true;
		//Si la liste des réponses attendues n'est pas remplie on peut arrêter la méthode
		if (dropViewsByPosition == null || dropViewsByPosition.size() == 0) {
			hasSucceed = false;
		}

		//parcours de la liste des réponses attendues
		for (int i = 0; i < dropViewsByPosition.size(); i++) {
			//On charge l'élément actuel du tableau
			ImageView image = dropViewsByPosition.valueAt(i);

			//Si la réponse actuelle est fausse on arrête l'analyse
			if ( image.getVisibility() != View.VISIBLE){
				hasSucceed = false;
				break;
			}
		}

		// Partie réponse correcte
		if (hasSucceed) {
			startAnswerActivity(true);
		}
	}

	@Override
	protected void animateRed(final View view) {
		// The overlay is added to the cell's RelativeLayout container from buildDropLayout, so it
		// covers just that cell; after 1300 ms it is removed, answers are rechecked and
		// checkingAnswer is cleared.
		RelativeLayout red = new RelativeLayout(view.getContext());
		red.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		red.setBackgroundColor(colorWrongAnswer);
		((ViewGroup) view.getParent()).addView(red);

		answerHandler.postDelayed(() -> {
			((ViewGroup) view.getParent()).removeView(red);
			checkAllAnswers();
			checkingAnswer = false;
		}, 1300L);

	}

	@Override
	protected void animateGreen(View view) {
		// A right drop has no animation here: it only checks completion and clears checkingAnswer.
		checkAllAnswers();
		checkingAnswer = false;
	}

	/*****************
	 * UTILS
	 ******************/

	private Unit onStartDragView(final View view) {
		// While a drag is still active, a synthetic ACTION_UP at screen point (0,0) goes to
		// onDragView, moving the copy to that corner offset by half its size; no new drag starts.
		// Every path returns null for the Unit-returning callback.
		if(draggedView.getTag() != null){
			onDragView((View) draggedView.getTag(), MotionEvent.obtain(0,0, MotionEvent.ACTION_UP, 0,0,  0));
			return null;
		}
		int padding = getResources().getDimensionPixelSize(R.dimen.puzzle_pieces_padding);
		final ImageView piece = (ImageView) view;



		// INVISIBLE keeps the piece's slot in the strip while its copy floats. The copy starts at
		// the piece's screen position and takes the size of grid cell 0, so the grid must already
		// be built.
		piece.setVisibility(View.INVISIBLE);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) draggedView.getLayoutParams();
		params.leftMargin = location[0] + padding;
		params.topMargin = location[1] - draggedView.getHeight() / 2;
		params.width = dropViewsByPosition.get(0).getWidth();
		params.height = dropViewsByPosition.get(0).getHeight();
		draggedView.setVisibility(View.VISIBLE);
		draggedView.setImageDrawable(piece.getDrawable());
		// Tagging the copy with the source view marks the drag as active until onDropView clears
		// the tag.
		draggedView.setTag(view);
		draggedView.requestLayout();

		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		// lock scroll
		scrollView.setScrollingEnabled(false);

		return null;
	}

	private Unit onDragView(View view, MotionEvent motionEvent) {
		if(draggedView.getTag() == null ){
			return null;
		}
		// The copy is centred under the finger, and the action bar height is taken off the raw
		// top; a touch at (500, 800) with a 200x100 copy and a 150 px bar gives margins 400 and
		// 600.
		int toolbarHeight = 0;
		if (stopActivityListener != null) {
			toolbarHeight = stopActivityListener.getBrateriaActionBar().getActionBar().getHeight();
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) draggedView.getLayoutParams();
		params.leftMargin = (int) motionEvent.getRawX() - (draggedView.getWidth() / 2);
		params.topMargin = (int) motionEvent.getRawY() - (draggedView.getHeight() / 2) - toolbarHeight;
		draggedView.setVisibility(View.VISIBLE);
		draggedView.requestLayout();

		return null;
	}

	/**
	 * Drop view
	 */
	private Unit onDropView(View view, MotionEvent motionEvent) {
		// The tag is the position set in onPuzzleImageLoaded. The piece is shown again with strip
		// layout params, so a drop outside every cell returns it to the strip.
		final Integer position = (Integer) view.getTag();

		view.setVisibility(View.VISIBLE);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < dropViewsByPosition.size(); i++) {
			final ImageView dropView = dropViewsByPosition.valueAt(i);
			final int dropViewPos = dropViewsByPosition.keyAt(i);
			if (isPointInView(dropView, (int)motionEvent.getRawX(), (int)motionEvent.getRawY())) {

				// position is an Integer, unboxed here for a numeric comparison with the cell key.
				if (position == dropViewPos) {
					// Bonne réponse
					dropView.setVisibility(View.VISIBLE);
					view.setVisibility(View.GONE);
					answers.put("" + position , true);
					animateGreen(dropView);


				} else {
					// Mauvaise réponse
					// Fin du quizz en cas d'échec
					// gestion de la fin du quizz en cas de défaite
					if (isDefeatEnabled()) {
						startAnswerActivity(false);
					} else {
						animateRed(dropView);

					}
				}
			}
		}

		// Clearing the copy and its tag ends the drag whatever the outcome, so the next touch can
		// start a new one.
		draggedView.setImageDrawable(null);
		draggedView.setVisibility(View.GONE);
		draggedView.setTag(null);

		// Unlock scroll
		scrollView.setScrollingEnabled(true);

		return null;
	}

	private void buildDropLayout() {
		int rowCount;
		// Integer.parseInt throws NumberFormatException for a property value that is not an
		// integer.
		String val = TourMLManager.getInstance().getProperty(mStop,"quizz_nb_columns");

		if(val != null){
			nbColumn = Integer.parseInt(val);
		}

		dropLayout.setWeightSum(nbColumn);

		if(images != null){
			// Integer division: 6 pieces over 2 columns give 3 rows, while 7 pieces also give 3
			// rows and the seventh gets no cell.
			rowCount = images.size() / nbColumn;
		}else {
			rowCount = 0;
		}

		int index = 0;
		// Each outer pass builds an equal-width vertical LinearLayout, so cells fill column by
		// column: with 2 columns and 3 rows, column 0 holds positions 0 to 2 and column 1 holds 3
		// to 5.
		for (int iColumn = 0; iColumn < nbColumn; iColumn++) {
			LinearLayout line = new LinearLayout(getContext());
			LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			lineLayoutParams.weight = 1.0f;
			line.setLayoutParams(lineLayoutParams);
			line.setWeightSum(rowCount);
			line.setOrientation(LinearLayout.VERTICAL);

			for (int iRow = 0; iRow < rowCount; iRow++) {
				// index advances only when a bitmap exists for it, so positions must run from 0
				// without gaps; from the first missing one on, no further cells are added.
				if(bitmapsByPosition.get(index) != null){
					// image creation
					final ImageView piece = new ImageView(getContext());
					piece.setScaleType(ImageView.ScaleType.FIT_XY);
					piece.setAdjustViewBounds(false);
					piece.setImageBitmap(bitmapsByPosition.get(index));

					piece.setBackgroundColor(Color.GREEN);

					// This wrapper is the parent that animateRed adds its red overlay to.
					RelativeLayout container = new RelativeLayout(getContext());
					LinearLayout.LayoutParams layoutParamas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
					layoutParamas.weight = 1.0f;
					container.addView(piece, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					line.addView(container, layoutParamas);

					// Cells not yet answered true are INVISIBLE, keeping their space, and become
					// visible on a right drop.
					if((answers == null || answers.get("" + index) == null || !answers.get("" + index)) ){
						piece.setVisibility(View.INVISIBLE);
					}

					dropViewsByPosition.put(index, piece);
					index++;
				}
			}
			dropLayout.addView(line);
		}
	}

	/**
	 * The position is the number StringFormat.getNumberFromString extracts from the description; a
	 * piece can only be placed if it matches a cell index.
	 */
	private int getPosition(Image image) {
		return StringFormat.getNumberFromString(image.description);
	}

	private boolean isPointInView(View v, int xScreen, int yScreen) {
		// Screen coordinates are used so the test agrees with the raw coordinates of the
		// MotionEvent.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		Rect rect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
		return rect.contains(xScreen, yScreen);
	}

	private void setDropLayoutSize(int width, int height) {
		// The cast requires dropLayout's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dropLayout.getLayoutParams();
		params.height = height;
		params.width = width;
		dropLayout.setLayoutParams(params);
		dropLayout.requestLayout();
	}

	private void onBitmapDownloaded() {
		buildDropLayout();

		if(!shouldAutosizeDropLayout){
			return;
		}
		// The flag is cleared before the checks below, so autosizing is attempted only once.
		shouldAutosizeDropLayout = false;
		if(getView() == null){
			return;
		}

		if(bitmapsByPosition == null || bitmapsByPosition.size() == 0 ){
			return;
		}

		final View dropContainer = getView().findViewById(R.id.stop_quizz_puzzle_drop_container);
		dropContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes sizing run on a single pass, after the
				// container has real dimensions.
				dropContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				int containerWidth = dropContainer.getWidth();
				int containerHeight = dropContainer.getHeight();

				// image size
				int nbLine = bitmapsByPosition.size() / nbColumn;
				// All pieces are assumed to share the size of piece 0: six 300x200 pieces in 2
				// columns give 3 lines and 600x600, which SizeUtils.fitSizeInContainer then fits
				// to the container.
				int imageContainerWidth = nbColumn * bitmapsByPosition.get(0).getWidth();
				int imageContainerHeight = nbLine * bitmapsByPosition.get(0).getHeight();
				Point newLayoutSize = SizeUtils.fitSizeInContainer(new Point(imageContainerWidth, imageContainerHeight), new Point(containerWidth, containerHeight));

				setDropLayoutSize(newLayoutSize.x, newLayoutSize.y);
			}
		});
	}

	private void onPuzzleImageLoaded(Image image, Bitmap bitmap) {
		int position = getPosition(image);
		bitmapsByPosition.put(position, bitmap);
		int padding = getResources().getDimensionPixelSize(R.dimen.puzzle_pieces_padding);

		final ImageView piece;
		int paddingLeft = 0;
		int paddingTop = 0;
		int width = LinearLayout.LayoutParams.WRAP_CONTENT;
		int height = LinearLayout.LayoutParams.MATCH_PARENT;

		// A vertical strip stretches pieces to its width with top padding; a horizontal one
		// stretches them to its height with left padding.
		if (dragLayout.getOrientation() == LinearLayout.VERTICAL) {
			width = LinearLayout.LayoutParams.MATCH_PARENT;
			height = LinearLayout.LayoutParams.WRAP_CONTENT;
			paddingTop = padding;
		} else {
			paddingLeft = padding;
		}
		piece = new ImageView(getContext());
		piece.setPadding(paddingLeft, paddingTop, 0, 0);
		piece.setScaleType(ImageView.ScaleType.FIT_XY);
		piece.setAdjustViewBounds(true);
		piece.setImageBitmap(bitmap);
		piece.setTag(position);
		piece.setOnTouchListener(dragViewTouchListener);
		piece.setLayoutParams(new LinearLayout.LayoutParams(width, height));

		// A piece already placed correctly is GONE from the strip, but still counts toward
		// completion of loading.
		if(answers != null && answers.get("" + position) != null && answers.get("" + position)){
			piece.setVisibility(View.GONE);
		}

		dragLayout.addView(piece);
		dragViewsByPosition.put(position, piece);

		// Test fin de chargement des pièces du puzzle
		if (dragViewsByPosition.size() == images.size()) {
			// Pieces are counted by distinct position, so two images yielding the same number
			// share one entry and the count never reaches images.size(), leaving the grid unbuilt.
			onBitmapDownloaded();
		}

	}
}
