/*
 * Runs a drag-and-drop matching game in which images dragged from an answers strip are matched
 * against option tiles, with the flow driven by GamePresenter. onViewCreated binds the views,
 * restores option and answer state and the audio position from the saved bundle, sets up both
 * RecyclerViews, and then calls presenter.loadGame. The presenter replies through the GameView
 * methods (question, progress, renderGame, renderResult, end of game). The options adapter reports
 * rejected drops back through revertResult, which animates the image back to the answers list. A
 * shared animationState flag keeps reverts from overlapping and is raised by freeze. The keys
 * written in onSaveInstanceState are the ones onViewCreated reads back.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view.game

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.BrateriaTextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.draganddrop.AnimationState
import com.aldenor.orpheodroidui.stop.draganddrop.AnswerConsumer
import com.aldenor.orpheodroidui.stop.draganddrop.AnswerDropListener
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.AnswerGameListener
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.AnswersAdapter
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.GameHelper
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.OptionsAdapter
import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset
import com.aldenor.orpheodroidui.stop.draganddrop.model.OptionRaw
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption
import com.aldenor.orpheodroidutils.ImageFactory

/**
 * Open, with protected open hooks (colors, container sizing, revert animation, defeat rule, end
 * redirect) that subclasses can override; every lateinit view is bound in onViewCreated, so
 * presenter callbacks must not arrive before it.
 */
open class StopMatchingFragment : StopFragment(), AnswerGameListener, GameView {

    // UI
    protected lateinit var answersRelativeLayout: ViewGroup
    /**
     * Parent of the temporary image that animateBack creates, and a catch-all drop target whose
     * drops hand the answer back to answersAdapter.
     */
    protected lateinit var wrapperRelativeLayout: ViewGroup
    protected lateinit var optionsRecyclerView: RecyclerView
    protected lateinit var answersRecyclerView: RecyclerView
    protected lateinit var questionTextView: BrateriaTextView
    /**
     * Toggled only by showProgress and hideProgress.
     */
    protected lateinit var progressBar: View

    // Audio
    protected var isPlaying = true

    // Animation
    protected val animationState = AnimationState()

    // Colors
    protected var colorRightAnswer = Color.GREEN
    /**
     * Placeholders until colorsInit replaces them with theme colors.
     */
    protected var colorWrongAnswer = Color.RED

    // Adapters
    protected var optionsAdapter = OptionsAdapter()
    protected var answersAdapter = AnswersAdapter()

    // Presenter
    protected val presenter = GamePresenter()

    // Data
    protected var optionsRaw = mutableListOf<OptionRaw>()
    /**
     * Empty on first launch; after recreation they hold the bundled option and answer state that
     * renderGame passes to the adapters.
     */
    protected var answersRaw = mutableListOf<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        return inflater.inflate(R.layout.activity_matching, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init views
        answersRelativeLayout = view.findViewById(R.id.answersRelativeLayout)!!
        // The !! makes a layout missing any of these ids fail immediately, not at first use.
        wrapperRelativeLayout = view.findViewById(R.id.wrapperRelativeLayout)!!
        optionsRecyclerView = view.findViewById(R.id.optionsRecyclerView)!!
        answersRecyclerView = view.findViewById(R.id.answersRecyclerView)!!
        questionTextView = view.findViewById(R.id.questionTextView)!!
        progressBar = view.findViewById(R.id.progressBar)!!

        // Get previous screen state
        var previousPos = -1
        if (savedInstanceState != null) {
            optionsRaw = savedInstanceState.getParcelableArrayList<OptionRaw>(RAW_OPTION)?.toMutableList() ?: mutableListOf()
            answersRaw = savedInstanceState.getIntegerArrayList(RAW_ANSWER)?.toMutableList() ?: mutableListOf()
            previousPos = savedInstanceState.getInt(SAVED_INSTANCE_PREVIOUS_POSITION, -1)
            isPlaying = savedInstanceState.getBoolean(SAVED_INSTANCE_IS_PLAYING, false)
        }

        // Post colors
        colorsInit()

        // Init presenter
        presenter.setView(this)

        // A non-null property is cast to Int, so the theme must store this value as an integer
        // color.
        if (ThemeManager.getInstance().getProperty("theme_quizz_color_tabs_propositions") != null) {
            val tabsColor = ThemeManager.getInstance().getProperty("theme_quizz_color_tabs_propositions") as Int
            answersRelativeLayout.setBackgroundColor(tabsColor)
        }

        // Init RecyclerViews
        val isOptionsHorizontal = resources.getBoolean(R.bool.optionsRecycleViewHorizontal)
        if (!isOptionsHorizontal) {
            optionsRecyclerView.layoutManager = GridLayoutManager(context, 2)
        } else {
            optionsRecyclerView.layoutManager = GridLayoutManager(context, 4)
        }

        optionsRecyclerView.adapter = optionsAdapter

        // Get options background
        val persistence = dataPersistence
        // With no persistence layer, the options list keeps its layout background; the bitmap is
        // applied only if it decodes.
        if (persistence != null) {
            val options = TourMLManager.getInstance().getAsset(mTour, mStop, "matching_targets_bg_image")
                    ?.sourceList?.first()?.uri
            persistence.getSourceByUri(options, object : PersistenceHandler() {
                override fun onSuccessLoadSource(source: SourceDB) {
                    val bitmap: Bitmap? =
                            ImageFactory.createBitmapFromFilePath(context, source.filePath)
                    if (bitmap != null) {
                        optionsRecyclerView.background = BitmapDrawable(resources, bitmap)
                    }
                }
            })
        }

        // The answers list scrolls along the axis chosen by this resource, so rotation can flip
        // it.
        val isAnswersHorizontal = resources.getBoolean(R.bool.answerRecycleViewHorizontal)
        if (isAnswersHorizontal) {
            answersRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        } else {
            answersRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        answersRecyclerView.adapter = answersAdapter

        // Allow more recycled views per pool
        answersRecyclerView.recycledViewPool.setMaxRecycledViews(0, 100)
        optionsRecyclerView.recycledViewPool.setMaxRecycledViews(0, 100)

        // Config background
        val listener = object : AnswerConsumer {
            override fun consumeAnswer(index: Int) {
                answersAdapter.answerReturned(index)
            }

            override fun isRightAnswer(answerIndex: Int): Boolean {
                return true
            }

            override fun isFree(): Boolean {
                return true
            }
        }
        AnswerDropListener(wrapperRelativeLayout, -1, listener)

        // Request data
        presenter.loadGame(mStop!!, mTour!!, previousPos)

        // Set background and question style
        val bgColor = ThemeManager.getInstance().getColor("theme_quizz_bg_color", Color.WHITE)
        if (bgColor != Color.TRANSPARENT) {
            view.setBackgroundColor(bgColor)
        }

        questionTextView.setTextSize(FontSize.subtitle1)
        questionTextView.setTextColor(ThemeManager.getInstance()
                .getColor("theme_quizz_txt_color", Color.BLACK))

        // Force the container to have the correct size
        updateAnswersContainerSize()
    }

    /**
     * Sizes the answers container from a ratio read as a float dimen, inside post() so the
     * measured size is known. For example, width 1000 and height 200 with a ratio of 4 give a
     * height of 250; height 1200 and width 400 with a ratio of 4 give a width of 300.
     */
    protected open fun updateAnswersContainerSize() {
        // Ignore if the container has no resources to get the dp value
        val resources = answersRelativeLayout.context?.resources ?: return

        // Get the % from resources
        val resourceValue = TypedValue()
        resources.getValue(R.dimen.stop_quizz_matching_answers_container_height, resourceValue, true)
        answersRelativeLayout.post {
            if (answersRelativeLayout.width > answersRelativeLayout.height) {
                val height = (answersRelativeLayout.width / resourceValue.float).toInt()
                answersRelativeLayout.layoutParams.height = height
            } else {
                val width = (answersRelativeLayout.height / resourceValue.float).toInt()
                answersRelativeLayout.layoutParams.width = width
            }
        }
    }

    /**
     * Saves which answers are detached and each option's state through GameHelper, plus the player
     * position (-1 without a player) and whether it is playing.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putIntegerArrayList(RAW_ANSWER,
                GameHelper.getDetachedAnswers(answersAdapter.options))
        savedInstanceState.putParcelableArrayList(RAW_OPTION,
                GameHelper.getOptionsState(optionsAdapter.options))
        savedInstanceState.putInt(SAVED_INSTANCE_PREVIOUS_POSITION, presenter.mediaPlayer?.currentPosition ?: -1)
        savedInstanceState.putBoolean(SAVED_INSTANCE_IS_PLAYING, presenter.mediaPlayer?.isPlaying ?: false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The adapter calls back into this fragment only while it is attached; onDetach clears the
        // link.
        optionsAdapter.setListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        optionsAdapter.setListener(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // redirectToEnd also destroys the presenter, so destroy can run twice on the way out.
        presenter.destroy()
    }

    // ====================================================================
    // GameView
    // ====================================================================
    override fun context(): Context? {
        return context
    }

    override fun setQuestion(question: String) {
        questionTextView.text = question
    }

    /**
     * Both adapters receive answersRaw so placed and remaining answers stay consistent after
     * restoration.
     */
    override fun renderGame(gameAsset: GameAsset) {
        optionsAdapter.fill(gameAsset, optionsRaw, answersRaw)
        answersAdapter.fill(gameAsset, answersRaw)
    }

    override fun processAnswer(option: ImageOption, imageView: ImageView) {
        presenter.newAnswer(option, optionsAdapter.options, imageView)
    }

    override fun checkAnswer(option: ImageOption, answer: ImageAnswer): Boolean {
        return presenter.checkAnswer(option, answer)
    }

    /**
     * A wrong answer ends the game as a defeat only when the stop defines a lose text; otherwise
     * play continues.
     */
    override fun renderResult(isRight: Boolean, optionIndex: Int) {
        optionsAdapter.setAnswerResult(isRight, optionIndex)
        if (!isRight && isDefeatEnabled()) {
            redirectToEnd(false)
        }
    }

    override fun redirectToBravo() {
        redirectToEnd(true)
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun clear() {}

    /**
     * Raising the flag makes animateBack return early until revertResult lowers it.
     */
    override fun freeze() {
        animationState.isAnimated.set(true)
    }

    // ====================================================================
    // AnswerGameListener
    // ====================================================================

    override fun revertResult(option: ImageOption, answer: ImageAnswer, imageView: ImageView) {
        animationState.isAnimated.set(false)
        animateBack(imageView, answer, option)
    }

    // Protected methods

    protected open fun colorsInit() {
        colorRightAnswer = ThemeManager.getInstance().getColor("theme_quizz_color_right_answer", Color.GREEN)
        colorWrongAnswer = ThemeManager.getInstance().getColor("theme_quizz_color_wrong_answer", Color.RED)
        optionsAdapter.setColors(colorRightAnswer, colorWrongAnswer)
    }

    /**
     * Uses screen coordinates; callers subtract two such points, which gives an offset relative to
     * the wrapper.
     */
    protected open fun View.getPointInWindow(): Point {
        val location = IntArray(2)
        getLocationOnScreen(location)
        return Point(location[0], location[1])
    }

    /**
     * Overlays a copy of the answer image at the dropped view's offset inside the wrapper, then
     * slides it along one axis toward the answers container. For example, a view at x 300 and a
     * container at x 900 give translationX 600. The new view's translations are 0, so the
     * animation starts from 0. After a 500 ms delay, the option is reverted at the start. The move
     * itself takes 100 ms. Both end and cancel remove the copy, return the answer and clear the
     * flag.
     */
    protected open fun animateBack(userAnswerImageView: ImageView, answer: ImageAnswer, option: ImageOption) {
        if (animationState.isAnimated.get() || context == null) return
        animationState.isAnimated.set(true)
        val imgView = android.widget.ImageView(context)
        imgView.setImageBitmap(answer.image)
        val point = userAnswerImageView.getPointInWindow()
        val wrapperPoint = wrapperRelativeLayout.getPointInWindow()
        val params = android.widget.RelativeLayout.LayoutParams(userAnswerImageView.width, userAnswerImageView.height)
        params.leftMargin = point.x - wrapperPoint.x
        params.topMargin = point.y - wrapperPoint.y
        imgView.layoutParams = params
        wrapperRelativeLayout.addView(imgView)
        val animator: ObjectAnimator
        val isHorizontal = resources.getBoolean(R.bool.animationHorizontal)
        animator = if (isHorizontal) {
            ObjectAnimator.ofFloat(imgView, "translationX", imgView.translationY, (answersRelativeLayout.getPointInWindow().x - point.x).toFloat())
        } else {
            ObjectAnimator.ofFloat(imgView, "translationY", imgView.translationX, (answersRelativeLayout.getPointInWindow().y - point.y).toFloat())
        }
        animator.startDelay = 500
        animator.duration = 100
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                wrapperRelativeLayout.removeView(imgView)
                answersAdapter.returnAnswer(answer)
                animationState.isAnimated.set(false)
            }

            override fun onAnimationCancel(animation: Animator) {
                wrapperRelativeLayout.removeView(imgView)
                answersAdapter.returnAnswer(answer)
                animationState.isAnimated.set(false)
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                optionsAdapter.revertAnswer(option)
            }
        })
        animator.start()
    }

    /**
     * Defeat is possible only if the stop has a quizz_lose_text property.
     */
    protected open fun isDefeatEnabled(): Boolean {
        return TourMLManager.getInstance().getProperty(mStop, "quizz_lose_text") != null
    }


    /**
     * Opens the quiz result screen with the outcome and the "matching" prefix, then stops the
     * presenter and finishes the current activity.
     */
    protected open fun redirectToEnd(victory: Boolean) {
        val intent = StopFactory.stopActivityIntent(requireActivity(), mStop!!, "StopQuizzAnswerFragment")
        intent.putExtra("VICTORY", victory)
        intent.putExtra("PREFIX", "matching")
        startActivity(intent)
        presenter.destroy()
        finishActivity()
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun refresh() {
    }

    /**
     * Allows any user rotation, which the configuration-dependent bool resources above respond to.
     */
    override fun preferredScreenOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onViewCreated.
     */
    companion object {
        const val RAW_ANSWER = "RAW_ANSWER"
        const val RAW_OPTION = "RAW_OPTION"
        const val SAVED_INSTANCE_PREVIOUS_POSITION = "PreviousPosition"
        const val SAVED_INSTANCE_IS_PLAYING = "IsPlaying"
    }
}
