/*
 * Bundle helpers that add tour and stop parameters to analytics events. Their keys come from
 * string resources, except for the keycode. JvmName fixes the generated class name for Java
 * callers.
 */
@file:JvmName("AnalyticsManagerKt")

package com.aldenor.orpheodroidui.managers

import android.content.Context
import android.os.Bundle
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.R

internal fun Bundle.addTourTitle(context: Context, tour: Tour) {
    putString(
        context.resources.getString(R.string.analytics_parameter_tour_title),
        tour.getGATitle()
    )
}

internal fun Bundle.addTourLang(context: Context, tour: Tour) {
    putString(context.resources.getString(R.string.analytics_parameter_tour_locale), tour.getLang())
}

internal fun Bundle.addPoiTitle(context: Context, stop: Stop) {
    putString(
        context.resources.getString(R.string.analytics_parameter_poi_title),
        stop.getGATitle()
    )
}

internal fun Bundle.addPoiKeycode(stop: Stop) {
    // Reads the stop's keycode property through the TourMLManager singleton. A missing value
    // becomes an empty string, so the key is still present.
    val keycode = TourMLManager.getInstance().getProperty(stop, "keycode")
    putString("keycode", keycode ?: "")
}
