/*
 * Runs a tour download inside an activity shown as a dialog. show() starts it with the tour id,
 * and onCreate looks up the TourRef and asks TourPresenter to download it, with this activity as
 * the handler. The handler callbacks then update the circular progress and, at the end, start the
 * tour or show an error. isActivityVisible is set in onResume and onPause. It decides whether each
 * callback acts or just finishes the activity, so nothing is started or shown once the user has
 * left.
 */
package com.aldenor.orpheodroidui.tours.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.TourPresenter
import com.aldenor.orpheodroidui.presenters.TourPresenter.ITourHandler
import com.aldenor.orpheodroidutils.ImageFactory
import com.aldenor.orpheodroidutils.ui.CircleProgress

class TourDownloadDialog : AppCompatActivity(), ITourHandler {
    lateinit var tourRef: TourRef
    private val tourPresenter = TourPresenter()
    lateinit var circleProgress: CircleProgress
    private var isActivityVisible = true
    companion object{
        /**
         * The extra key that onCreate reads back to find the tour.
         */
        const val extraTourId = "extraTourId"
        @JvmStatic
        fun show(context: Context, tourRef: TourRef) {
            val intent = Intent(context, TourDownloadDialog::class.java)
            intent.putExtra(extraTourId, tourRef.id)
            // Needed so show() can be called with a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_tour_download)
        findViewById<ImageView>(R.id.dialog_tour_download_btn_close)?.setOnClickListener {
            finish()
        }
        circleProgress = findViewById(R.id.dialog_tour_download_circle_progress)!!
        circleProgress.setEnableGradientProgress(true, Color.GREEN, Color.YELLOW)
        circleProgress.setFillCenterColor(Color.WHITE)
        circleProgress.setEmptyProgressColor(Color.BLACK)
        // Turns a 12 dp ring width into pixels for this screen.
        circleProgress.setProgressWidth(ImageFactory.convertDpToPixel(this, 12))
        val tourId = intent.getStringExtra(extraTourId)
        val tourMLManager = TourMLManager.getInstance()
        tourRef = tourMLManager.getTourRef(tourMLManager.currentApplication, tourId)
        // Touches outside do not close the activity. Only the close button, download completion or
        // the failure dialog ends it.
        this.setFinishOnTouchOutside(false)
        // The download starts at once, and its results arrive through the callbacks below.
        tourPresenter.fullDownloadTour(this, null, tourRef, this)
    }

    override fun onResume() {
        super.onResume()
        isActivityVisible = true
    }

    override fun onPause() {
        super.onPause()
        isActivityVisible = false
    }

    override fun onDownloadTour(tour: Tour?) {
        Log.e("TourDownloadDialog", "Downloading ended !")
        // The tour is started only when one came back and the activity is still in front. A null
        // tour or a paused activity just closes it.
        if (tour != null && isActivityVisible) {
            tourPresenter.startTourDirectly(this, tour, false)
            finish()
        } else {
            finish()
        }

    }

    override fun onDownloadProgress(progress: Int) {
        // Once the activity is paused, the first progress update closes it instead of drawing into
        // hidden views.
        if (!isActivityVisible) {
            finish()
            return
        }
        circleProgress.setProgress(progress)
    }

    override fun onDownloadFailed(message: String?) {
        Log.e("TourDownloadDialog", "Error downloading tour: ${message ?: ""}")
        // A failure while paused closes the activity without showing anything.
        if (!isActivityVisible) {
            finish()
            return
        }
        val title = TranslationManager.getInstance()
            .getTranslationForDefaultLocale(
                this,
                "tour_fail_download"
            )
        val errorString = TranslationManager.getInstance()
            .getTranslationForDefaultLocale(
                this,
                "loading_internet_problem"
            )
        // Builds the alert on the UI thread, whatever thread the failure callback runs on. Tapping
        // OK closes the activity.
        runOnUiThread {
            AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(errorString)
                .setPositiveButton(getString(R.string.ui_ok)) { _, _ ->
                    finish()
                }.show()
        }
    }
}
