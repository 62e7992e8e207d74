/*
 * Logs Firebase Analytics events for three tour interactions: opening a point of interest,
 * choosing audio description and answering a survey. Each method builds a Bundle of parameters and
 * logs it through FirebaseAnalytics.getInstance. The tour and stop fields are filled by the Bundle
 * extension helpers. The event names and most keys in the first two methods come from string
 * resources, while the survey event uses literal names.
 */
package com.aldenor.orpheodroidui.managers

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.R
import kotlin.jvm.JvmStatic

object AnalyticsManager {

    /**
     * JvmStatic lets Java code call these methods without going through INSTANCE.
     */
    @JvmStatic
    fun sendSelectPoi(
        context: Context,
        tour: Tour,
        selectedStop: Stop,
        openedFrom : String
    ) {
        val eventName = context.resources.getString(R.string.analytics_event_select_poi)
        val eventParamBundle = Bundle().apply {
            addTourTitle(context,tour)
            addTourLang(context,tour)
            addPoiTitle(context,selectedStop)
            addPoiKeycode(selectedStop)
            // Records the screen or path the selection came from, exactly as the caller passed it.
            putString(context.resources.getString(R.string.analytics_parameter_poi_opened_from), openedFrom)
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, eventParamBundle)
    }

    @JvmStatic
    fun sendSelectAudioDescription(
        context: Context,
        tour: Tour,
        stop: Stop,
    ) {
        val eventName = context.resources.getString(R.string.analytics_event_select_audiodescription)
        val eventParamBundle = Bundle().apply {
            addTourTitle(context,tour)
            addTourLang(context,tour)
            addPoiTitle(context,stop)
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, eventParamBundle)
    }

    @JvmStatic
    fun sendSurveyAnswer(
        context: Context,
        tour: Tour,
        stop: Stop,
        answer: String,
    ) {
        val eventParamBundle = Bundle().apply {
            // These keys and the event name are literal strings, so changing the analytics
            // resources does not affect this event.
            putString("answer", answer)
            putString("tour_id", tour.id)
            // Adds the stop's keycode, or an empty string when it has none.
            addPoiKeycode(stop)
        }
        FirebaseAnalytics.getInstance(context).logEvent("survey_answer", eventParamBundle)
    }

}
