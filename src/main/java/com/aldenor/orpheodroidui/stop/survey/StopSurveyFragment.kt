/*
 * Shows a survey stop: a question, an optional image, four rating answers and a send button, all
 * filled from the current stop's tour properties. onCreateView inflates the layout and binds the
 * views. onViewCreated then fills them, applies any optional colors and shows a blocking error
 * dialog when the stop has no keycode. Pressing send turns the checked answer into a rating,
 * reports it to analytics, closes this screen and opens the stop named by the next-POI property,
 * if one is found. Subclasses can override the send, next, image and rating steps.
 */
package com.aldenor.orpheodroidui.stop.survey

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.BrateriaTextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.managers.AnalyticsManager
import com.aldenor.orpheodroidui.presenters.AssetPresenter
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidutils.ui.RadioGroup2

open class StopSurveyFragment : StopFragment() {
    protected lateinit var txtQuestion : BrateriaTextView
    protected lateinit var imgSurvey : ImageView
    protected lateinit var btnSend : TextView
    protected lateinit var radioGroupAnswers : RadioGroup2

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.stop_survey, container, false)

        // The !! makes a layout without one of these ids fail here, at once.
        txtQuestion = view.findViewById(R.id.stop_survey_txt_question)!!
        imgSurvey = view.findViewById(R.id.stop_survey_img)!!
        btnSend = view.findViewById(R.id.stop_survey_btn_send)!!
        radioGroupAnswers = view.findViewById(R.id.stop_survey_layout_answers)!!

        return view
    }

    override fun onViewCreated(view: View,
                               savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The dialog appears only when the keycode property is null, and the value is not kept
        // otherwise. The dialog cannot be cancelled, so OK, which finishes the activity, is the
        // only way out. The rest of the set-up below still runs.
        TourMLManager.getInstance().getIntProperty(mStop, "keycode") ?:
            AlertDialog.Builder(view.context)
               .setTitle("Error")
               .setMessage("POI is missing keycode")
               .setPositiveButton(getString(R.string.ui_ok)) { _, _ ->
                   finishActivity()
               }
               .setCancelable(false)
               .show()

        txtQuestion.text = TourMLManager.getInstance().getProperty(mStop, PROP_QUESTION)
        txtQuestion.setTextSize(FontSize.body1)
        // The question is hidden when the property is missing or blank.
        txtQuestion.visibility =
            if(txtQuestion.text == null || txtQuestion.text.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }

        initImage()

        // The label uses the translation for the default locale.
        btnSend.text = TranslationManager.getInstance().getTranslationForDefaultLocale(context,
                TRANSLATION_BTN_SEND)
        btnSend.setOnClickListener {
            onSendClicked()
        }

        // Each color is optional; when a property is absent, the color from the layout stays.
        val txtColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_TXT_COLOR)
        if (txtColor != null) {
            txtQuestion.setTextColor(txtColor)
        }

        val btnTxtColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_NEXT_TXT_COLOR)
        if (btnTxtColor != null) {
            btnSend.setTextColor(btnTxtColor)
        }

        val btnColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_NEXT_BG_COLOR)
        if(btnColor != null) {
            // A background tint recolors the button's existing background drawable instead of
            // replacing it.
            ViewCompat.setBackgroundTintList(btnSend, ColorStateList.valueOf(btnColor))
        }

        val bgColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_BG_COLOR)
        if(bgColor != null) {
            view.setBackgroundColor(bgColor)
        }
    }

    override fun refresh() {
        // Not implemented
    }

    override fun pause() {
        // Not implemented
    }

    override fun resume() {
        // Not implemented
    }

    override fun clear() {
        // Not implemented
    }

    override fun preferredScreenOrientation() : Int {
        // Lets the screen turn to any orientation the user's rotation setting allows.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }

    protected open fun onSendClicked() {
        // The context is null once the fragment is detached, and then the click does nothing.
        val context = context ?: return

        val rate = getCurrentRate()
        // With no answer checked, a toast asks for one and the screen stays open.
        if(rate == null) {
            Toast.makeText(context,
                           TranslationManager.getInstance().getTranslationForDefaultLocale(context,
                               TRANSLATION_ERROR_NO_ANSWER),
                           Toast.LENGTH_SHORT).show()
            return
        }

        // Analytics is sent only when both tour and stop are set; the rating goes as text, so 2.0f
        // is sent as "2.0".
        if (mTour != null && mStop != null) {
            AnalyticsManager.sendSurveyAnswer(context, mTour!!, mStop!!, rate.toString())
        }

        startNext()
    }

    protected open fun startNext() {
        val activity = this.activity ?: return
        // The activity is captured before finishing so the next intent can still be built. The
        // screen closes even when no next stop is configured or found.
        finishActivity()

        val nextWkref = TourMLManager.getInstance().getProperty(mStop, PROP_NEXT_POI_REF)
            ?: return
        val nextStop = TourMLManager.getInstance().getStopById(mTour, nextWkref)
            ?: return

        startActivity(StopFactory.stopActivityIntent(activity, nextStop))
    }

    protected open fun initImage() {
        val image = TourMLManager.getInstance().getAsset(mTour, mStop, PROP_IMAGE)
        imgSurvey.visibility = if(image == null) {
            View.GONE
        } else {
            View.VISIBLE
        }

        if(image != null) {
            // The !! throws if dataPersistence is null when an image exists.
            AssetPresenter.loadBitmapInto(requireContext(), dataPersistence!!, image, imgSurvey)
        }
    }

    protected open fun getCurrentRate(): Float? {
        // The four answers map to ratings 0 to 3. Any other checked id, including no selection,
        // gives null, and onSendClicked then refuses to send.
        return when (radioGroupAnswers.checkedRadioButtonId) {
            R.id.stop_survey_answer_bad -> 0.0f
            R.id.stop_survey_answer_medium -> 1.0f
            R.id.stop_survey_answer_good -> 2.0f
            R.id.stop_survey_answer_excellent -> 3.0f
            else -> null
        }

    }

    /**
     * Tour property keys read from the stop, and translation keys for the button label and the
     * no-answer message.
     */
    companion object {
        const val PROP_QUESTION = "survey_question"
        const val PROP_IMAGE = "survey_image"

        const val PROP_BG_COLOR = "survey_bg_color"
        const val PROP_TXT_COLOR = "survey_txt_color"

        const val PROP_NEXT_POI_REF = "survey_next_poi_ref"
        const val PROP_NEXT_TXT_COLOR = "survey_next_txt_color"

        const val PROP_NEXT_BG_COLOR = "survey_next_bg_color"

        const val TRANSLATION_BTN_SEND = "stop_survey_button_send"
        const val TRANSLATION_ERROR_NO_ANSWER = "stop_survey_error_no_answer"
    }
}
