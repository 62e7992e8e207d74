/*
 * Opens a stop's activity from a keycode, a stop id or a Stop object, with the tour defaulting to
 * the current one. The keycode and id overloads look the stop up, return false when it is missing,
 * and delegate to the Stop overload. That overload builds the intent through StopFactory, refuses
 * stops whose view is "Poi Inactive", adds intro and restore-tour extras, and starts the activity.
 * In chaining tours it finishes a calling StopActivity, then sends a local broadcast that the stop
 * opened.
 */
package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.scenarios.ScenarioManager

import kotlin.jvm.JvmStatic

object StopLauncher {


    // --
    // - Constants
    // --
    const val BROADCAST_ON_STOP_OPENED = "BROADCAST_ON_STOP_OPENED"
    const val EXTRA_IS_TRIGGERED = "EXTRA_IS_TRIGGERED"
    const val EXTRA_STOP_ID = "EXTRA_STOP_ID"



    // --
    // - Public 
    // --
    @JvmOverloads
    @JvmStatic
    fun openStop(activity: Activity, stopKeycode: Int, tour: Tour = TourMLManager.getInstance().currentTour, isIntro: Boolean = false, isTriggered: Boolean = false): Boolean {
        val stop = TourMLManager.getInstance().getStopByKeycode(tour, stopKeycode)
        if (stop == null) {
            return false
        }

        val res = openStop(activity, stop, tour, isIntro, isTriggered)
        return res

    }

    @JvmOverloads
    @JvmStatic
    fun openStop(activity: Activity, stopUUID: String, tour: Tour = TourMLManager.getInstance().currentTour, isIntro: Boolean = false, isTriggered: Boolean = false): Boolean {

        val stop = TourMLManager.getInstance().getStopById(tour, stopUUID)
        if (stop == null) {
            return false
        }
        val res = openStop(activity, stop, tour, isIntro = isIntro, isTriggered = isTriggered)
        return res
    }

    @JvmOverloads
    @JvmStatic
    fun openStop(activity: Activity, stop: Stop, tour: Tour = TourMLManager.getInstance().currentTour, isIntro: Boolean = false, isTriggered: Boolean = false, tourIdToRestore: String = "", forceStopType: String? = null): Boolean {
        // The intent is built before the inactive check and discarded when the view equals "Poi
        // Inactive", ignoring case.
        val intent = StopFactory.stopActivityIntent(activity, stop, forceStopType)

        if (stop.view?.equals("Poi Inactive", true) == true) {
            return false
        }

        intent.putExtra("EXTRA_STOP_IS_INTRO", isIntro)
        // Always put; it is an empty string unless a tour id to restore is passed.
        intent.putExtra("NavigationViewActivity.EXTRA_RESTORE_TOUR_ID", tourIdToRestore)
        activity.startActivity(intent)

        // The calling StopActivity is finished after the start, so the new stop replaces it in
        // chaining tours.
        if (ScenarioManager.hasChaining(tour) and (activity is StopActivity)) {
            activity.finish()
        }

        onStopOpened(activity, stop, isTriggered)

        return true
    }

    /**
     * Sent only after a successful open and carries the stop id and the triggered flag; receivers
     * register for BROADCAST_ON_STOP_OPENED.
     */
    private fun onStopOpened(context: Context, stop: Stop, isTriggered: Boolean) {
        val intent = Intent(BROADCAST_ON_STOP_OPENED)
        intent.putExtra(EXTRA_IS_TRIGGERED, isTriggered)
        intent.putExtra(EXTRA_STOP_ID, stop.id)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

}
