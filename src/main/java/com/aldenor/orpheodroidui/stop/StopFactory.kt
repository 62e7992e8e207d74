/*
 * Picks the screen for a tour stop from its view type. It can return an activity Intent, the
 * stop's StopFragment, or the menu fragment for a tab. Each entry point first settles the type to
 * use: a forced type that overrides stop.view, or the tab stop's "tab_type" property. It then
 * checks resource arrays that let the app override built-in views by name, and otherwise matches
 * fixed view names without regard to case. The arrays custom_stop_view_names,
 * custom_stop_fragment_classes and custom_stop_activity_theme are read in parallel, so one index
 * must describe the same view in each. Every fragment returned here, whether made by reflection or
 * directly, goes through StopFragment.newInstance with a stop id.
 */
package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.mapbox.mapboxsdk.Mapbox
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.languages.LanguagesActivity
import com.aldenor.orpheodroidui.scenarios.bag.BagMenuFragment
import com.aldenor.orpheodroidui.scenarios.score.ScoreMenuFragment
import com.aldenor.orpheodroidui.scenarios.timeline.TimelineMenuFragment
import com.aldenor.orpheodroidui.stop.StopFragment.Companion.newInstance
import com.aldenor.orpheodroidui.stop.alarm.AlarmActivity
import com.aldenor.orpheodroidui.stop.ar.StopARFragment
import com.aldenor.orpheodroidui.stop.arvideo.StopARVideoFragment
import com.aldenor.orpheodroidui.stop.audio.StopAudioFragment
import com.aldenor.orpheodroidui.stop.card.StopCardFragment
import com.aldenor.orpheodroidui.stop.draganddrop.view.game.StopMatchingFragment
import com.aldenor.orpheodroidui.stop.flip.StopFlipImagesFragment
import com.aldenor.orpheodroidui.stop.html.StopHTMLFragment
import com.aldenor.orpheodroidui.stop.interactive.StopInteractiveFragment
import com.aldenor.orpheodroidui.stop.juxtapose.StopJuxtaposeFragment
import com.aldenor.orpheodroidui.stop.keyboard.StopKeyboardFragment
import com.aldenor.orpheodroidui.stop.list.grid.StopGridFragment
import com.aldenor.orpheodroidui.stop.m360.Stop360Fragment
import com.aldenor.orpheodroidui.stop.map.mapbox.StopMapBoxCustomFragment
import com.aldenor.orpheodroidui.stop.next.StopNextFragment
import com.aldenor.orpheodroidui.stop.qrcode.StopQRCodeFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzAnswerFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzImagesFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzPuzzleFragment
import com.aldenor.orpheodroidui.stop.quizz.StopQuizzTextsFragment
import com.aldenor.orpheodroidui.stop.quizz.code.StopQuizzCodeFragment
import com.aldenor.orpheodroidui.stop.slideshow.StopSlideShowFragment
import com.aldenor.orpheodroidui.stop.survey.StopSurveyFragment
import com.aldenor.orpheodroidui.stop.target.StopTargetFragment
import com.aldenor.orpheodroidui.stop.unity.StopUnityFragment
import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment
import com.aldenor.orpheodroidui.stop.video.StopVideoFragment
import com.aldenor.orpheodroidui.stop.video360.StopVideo360Activity
import com.aldenor.orpheodroidui.stop.video360.StopVideo360Fragment
import com.aldenor.orpheodroidui.stop.zoom.StopZoomFragment
import com.aldenor.orpheodroidui.usermanual.UserManualActivity

import java.util.Locale

/**
 * Holds no state: each call reads resources and TourMLManager afresh, so results follow the
 * current tour and configuration.
 */
object StopFactory {

    @JvmStatic
    @JvmOverloads
    fun stopActivityIntent(activity: Activity, stop: Stop, forceStopType: String? = null): Intent {
        val intent: Intent

        // A forced type wins over stop.view and drives both the activity choice and the theme. For
        // example, forcing "Poi VIDEO" on an audio stop can yield the video title-bar theme.
        val actualStopType = forceStopType ?: stop.view

        // Alarm stops bypass the stop activities and get neither a stop id nor a theme. CLEAR_TOP
        // brings an AlarmActivity already in the task back to the front, closing the activities
        // above it.
        if (actualStopType.equals("Poi ALARM", ignoreCase = true)) {
            val alarmIntent = Intent(activity, AlarmActivity::class.java)
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return alarmIntent
        }
        if (actualStopType.equals("poi custom", ignoreCase = true)) {
            // Only the two redirect uuids return here; a missing or different uuid falls through
            // to normal routing below.
            val customPoiUuid = TourMLManager.getInstance().getProperty(stop, "custom_poi_uuid")
            if (customPoiUuid != null) {
                if (customPoiUuid.equals("poi_redirect_user_manual", ignoreCase = true)) {
                    return Intent(activity, UserManualActivity::class.java)
                } else if (customPoiUuid.equals("poi_redirect_languages", ignoreCase = true)) {
                    // Finishes the calling activity as a side effect before the caller starts the
                    // languages screen. The extra tells LanguagesActivity to show even when a
                    // language is already chosen.
                    activity.finish()
                    val languagesIntent = Intent(activity, LanguagesActivity::class.java)
                    languagesIntent.putExtra("languages_force_display", true)
                    return languagesIntent
                }
            }
        }

        // Check if we need config change management
        val configChangesViews = activity.resources.getStringArray(R.array.stop_with_config_changes_activity)
        // Lowercasing with Locale.ROOT keeps matching independent of device locale. The `in` check
        // is exact, so entries in stop_with_config_changes_activity must already be lowercase.
        val lowerStopType = actualStopType.toLowerCase(Locale.ROOT)
        if (lowerStopType in configChangesViews) {
            // Types listed in the resource array take priority over the 360-video check below.
            intent = Intent(activity, StopConfigChangesActivity::class.java)
        }
        // Else default
        else if (lowerStopType == "poi video 360") {
            intent = Intent(activity, StopVideo360Activity::class.java)
        } else {
            intent = Intent(activity, StopActivity::class.java)
        }
        // Carries forceStopType, not actualStopType, so the receiving activity gets null when no
        // type was forced and must fall back to the stop's own view.
        intent.putExtra("EXTRA_STOP_TYPE", forceStopType)
        intent.putExtra("ARG_STOP_ID", stop.id)
        // The theme lookup uses the resolved type; null means no theme extra is added.
        val activityStyle = activityThemeStyle(activity, actualStopType)
        if (activityStyle != null) {
            intent.putExtra("EXTRA_ACTIVITY_THEME", activityStyle)
        }
        return intent
    }

    /**
     * Returns a style resource id for a view type, or null. It walks custom_stop_view_names and
     * takes the style name at the same index in custom_stop_activity_theme, so the theme array
     * needs an entry at every index up to the matching view name. Entries with an empty style name
     * are skipped, which lets a later duplicate view name still supply a style. The first
     * non-empty style name ends the search whether or not it resolves; an unresolved one falls
     * through to the video rule.
     */
    private fun activityThemeStyle(activity: Activity, stopType: String): Int? {
        val customViewsThemeStyle = activity.resources.getStringArray(R.array.custom_stop_activity_theme)
        val customViews = activity.resources.getStringArray(R.array.custom_stop_view_names)
        if (customViewsThemeStyle.isNotEmpty() && customViews.isNotEmpty()) {
            for ((index, viewName) in customViews.withIndex()) {
                if (viewName.equals(stopType, ignoreCase = true)) {
                    val styleName = customViewsThemeStyle[index]
                    if (styleName.isNotEmpty()) {
                        // getIdentifier resolves the style by name at runtime and gives 0 when the
                        // app package has no style of that name.
                        val customActivityStyle = activity.resources.getIdentifier(customViewsThemeStyle[index], "style", activity.packageName)
                        if (customActivityStyle != 0) {
                            return customActivityStyle
                        }
                        break // a non-empty style was configured for this view, stop searching
                    }
                }
            }
        }
        // Video stops may hide the title bar together with the media controller
        if (stopType.equals("Poi VIDEO", ignoreCase = true) || stopType.equals("Poi VIDEO 360", ignoreCase = true)) {
            // Reached only when no custom style resolved. Video and 360-video stops then get
            // AppThemeOverlay when the boolean resource is set.
            if (activity.resources.getBoolean(R.bool.player_video_hide_title_bar_with_mediacontroller)) {

                return R.style.AppThemeOverlay
            }
        }

        // No custom style and no video override.
        return null
    }

    /**
     * Builds the fragment for a stop, using forceStopType instead of the stop's view when given.
     */
    @JvmStatic
    @JvmOverloads
    fun stopFragment(activity: Activity, stop: Stop, forceStopType: String? = null): StopFragment? {

        // Stays null for unmatched view names, for "Poi ALARM", and for custom stops other than
        // the Unity uuid, so callers must handle a null fragment.
        val stopFragment: StopFragment?
        val viewName = forceStopType ?: stop.view
        val stopId = stop.id

        // First, we check custom_stop_view_names in case we override an existing view
        val customViewsArrayName = activity.resources.getStringArray(R.array.custom_stop_fragment_classes)
        val customViewsArrayValue = activity.resources.getStringArray(R.array.custom_stop_view_names)

        // The class name at index i in custom_stop_fragment_classes serves the view name at index
        // i. The first match returns at once and skips all built-in views. The safe call tolerates
        // null array entries.
        if (customViewsArrayName.isNotEmpty() && customViewsArrayValue.isNotEmpty()) {
            for ((i, value) in customViewsArrayValue.withIndex()) {
                if (value?.equals(viewName, true) == true) {
                    return stopFragmentFromString(activity, customViewsArrayName[i], stopId)
                }
            }
        }

        // Branches are tried top to bottom and the first true one wins. This matters for "Poi
        // NEXT": its geocaching case must stay above the plain StopNextFragment branch.
        stopFragment = when {
            viewName.equals("List", true) ||
            viewName.equals("Poi List", true) ||
            viewName.equals("Group", true) ||
            viewName.equals("List Item", true) ->
                stopFragmentFromString(activity, activity.getString(R.string.fragment_list), stopId)

            viewName.equals("Poi Grid", true) ->
                newInstance(StopGridFragment(), stopId)

            viewName.equals("Poi MAP", true) ||
            viewName.equals("MAP", true) -> {
                // The map_open_list_on_map flag switches to the class named by fragment_map_list;
                // both map fragments are created by class name from string resources.
                val fragmentName =
                    if (TourMLManager.getInstance().isProperty(stop, "map_open_list_on_map"))
                        activity.getString(R.string.fragment_map_list)
                    else
                        activity.getString(R.string.fragment_map)
                stopFragmentFromString(activity, fragmentName, stopId)

            }

            viewName.equals("Poi MapNextGen", true) ->
                newInstance(StopMapBoxCustomFragment(), stopId)

            viewName.equals("Poi Interactive", true) ->
                newInstance(StopInteractiveFragment(), stopId)

            viewName.equals("Poi AUDIO", true) ->
                newInstance(StopAudioFragment(), stopId)

            viewName.equals("Poi CARD", true) ->
                newInstance(StopCardFragment(), stopId)

            viewName.equals("Poi SLIDESHOW", true) ->
                newInstance(StopSlideShowFragment(), stopId)

            viewName.equals("Poi VIDEO", true) ->
                newInstance(StopVideoFragment(), stopId)

            viewName.equals("Poi AR", true) ->
                newInstance(StopARFragment(), stopId)

            viewName.equals("Poi 360", true) ||
            viewName.equals("Poi KRPANO", true) ->
                newInstance(Stop360Fragment(), stopId)

            viewName.equals("Poi VIDEO 360", true) ->
                newInstance(StopVideo360Fragment(), stopId)

            viewName.equals("Poi HTML", true) ||
            viewName.equals("Poi URL", true) ->
                newInstance(StopHTMLFragment(), stopId)

            viewName.equals("Poi QUIZZ (Texts)", true) ->
                newInstance(StopQuizzTextsFragment(), stopId)

            viewName.equals("Poi QUIZZ (Images)", true) ->
                newInstance(StopQuizzImagesFragment(), stopId)

            viewName.equals("Poi QUIZZ (Matching)", true) ->
                newInstance(StopMatchingFragment(), stopId)

            viewName.equals("Poi QUIZZ (Puzzle)", true) ->
                newInstance(StopQuizzPuzzleFragment(), stopId)

            viewName.equals("Poi QUIZZ (Code)", true) ->
                newInstance(StopQuizzCodeFragment(), stopId)

            viewName.equals("poi flip images", true) ||
            viewName.equals("poi flip image", true) ->
                newInstance(StopFlipImagesFragment(), stopId)

            viewName.equals("poi custom", true) -> {
                // Only one specific custom_poi_uuid value yields a Unity fragment. The redirect
                // uuids handled in stopActivityIntent get null here, as do stops without the
                // property.
                val customPoiUuid = TourMLManager.getInstance().getProperty(stop, "custom_poi_uuid")
                if (customPoiUuid?.equals("123456789", true) == true)
                    newInstance(StopUnityFragment(), stopId)
                else
                    null
            }

            // Alarm stops have no fragment; stopActivityIntent sends them to AlarmActivity
            // instead.
            viewName.equals("Poi ALARM", true) ->
                null

            // && binds tighter than ||, so this reads "GEOCACHING, or NEXT with
            // poi_next_geocaching equal to "true"". The property test is exact and case-sensitive,
            // so "TRUE" falls through to StopNextFragment.
            viewName.equals("Poi GEOCACHING", true) ||
            viewName.equals("Poi NEXT", true) && TourMLManager.getInstance().getProperty(stop, "poi_next_geocaching") == "true" ->
                stopFragmentFromString(activity, activity.getString(R.string.fragment_geocaching), stop.id)

            viewName.equals("Poi NEXT", true) ->
                newInstance(StopNextFragment(), stopId)

            viewName.equals("Poi QRCode", true) ->
                newInstance(StopQRCodeFragment(), stopId)

            viewName.equals("Poi Target", true) ->
                newInstance(StopTargetFragment(), stopId)

            viewName.equals("POI AR Video", true) ->
                newInstance(StopARVideoFragment(), stopId)

            // Matches a fragment class name rather than a "Poi" view name, so it is reachable
            // through forceStopType or a view value written that way.
            viewName.equals("StopQuizzAnswerFragment", true) ->
                newInstance(StopQuizzAnswerFragment(), stopId)

            viewName.equals("keyboard", true) ->
                newInstance(StopKeyboardFragment(), stop.id);

            viewName.equals("POI Score",      true) ->
                newInstance(ScoreMenuFragment(), stop.id)

            viewName.equals("POI Juxtapose",      true) ->
                newInstance(StopJuxtaposeFragment(), stop.id)

            viewName.equals("POI Survey",      true) ->
                newInstance(StopSurveyFragment(), stop.id)

            viewName.equals("POI Zoom",      true) ->
                newInstance(StopZoomFragment(), stop.id)

            viewName.equals("poi bag", true) ->
                newInstance(BagMenuFragment(), stop.id)

            else ->
                null
        }

        return stopFragment

    }

    /**
     * Instantiates the fragment class named by stopFragment, which must extend StopFragment.
     */
    private fun stopFragmentFromString(context: Context, stopFragment: String, id: String): StopFragment {
        // Fragment.instantiate creates the class by name through reflection. It throws
        // Fragment.InstantiationException when the class cannot be found or built with a public
        // no-argument constructor.
        val frag = Fragment.instantiate(context, stopFragment)
        if (frag is StopFragment) {
            return newInstance(frag, id)
        } else {
            // Neither exception is caught here; both propagate out of stopFragment and
            // menuFragment.
            throw ClassCastException("Custom stop '$stopFragment' should extends StopFragment")
        }
    }

    /**
     * Builds the menu fragment for the first stop following the given tab stop, according to its tab_type.
     */
    @JvmStatic fun menuFragment(activity: Activity, tabStop: Stop?): StopFragment? {
        // Starts null so the custom-override loop can leave it unset and hand over to the built-in
        // choice.
        var stopFragment: StopFragment? = null
        val tourSpecification = TourMLManager.getInstance().currentTour

        // The menu type comes from the tab stop, but every fragment below is built for menuStop's
        // id.
        val tabMenuType = TourMLManager.getInstance().getProperty(tabStop, "tab_type")
        // Only the first next stop is used; a tab stop with no next stops yields null.
        val menuStop = TourMLManager.getInstance().getNextStops(tourSpecification, tabStop).firstOrNull() ?: return null

        // First, we check custom_stop_view_names in case we override an existing view
        val customViewsArrayName = activity.resources.getStringArray(R.array.custom_stop_fragment_classes)
        val customViewsArrayValue = activity.resources.getStringArray(R.array.custom_stop_view_names)

        if (customViewsArrayName.isNotEmpty() && customViewsArrayValue.isNotEmpty()) {
            for ((i, value) in customViewsArrayValue.withIndex()) {
                // A null tabMenuType never matches here, since equals on a non-null value with
                // null is false.
                if (value?.equals(tabMenuType, true) == true) {
                    stopFragment = stopFragmentFromString(activity, customViewsArrayName[i], menuStop.id)
                    break
                }
            }
        }

        if (stopFragment == null) {

            stopFragment = when {
                // Unlike stopFragment, which returns null for unknown types, a missing or unknown
                // tab type gives StopUnknownFragment.
                tabMenuType == null ->
                    newInstance(StopUnknownFragment(), menuStop.id)

                tabMenuType.equals("MapNextGen",    true) ->
                    newInstance(StopMapBoxCustomFragment(), menuStop.id)

                tabMenuType.equals("map",           true) ||
                tabMenuType.equals("mapbox", true) -> {
                    // A mapbox id under either listed property name selects the Mapbox fragment.
                    // Otherwise the same map or map-list choice as in stopFragment applies.
                    if (TourMLManager.getInstance().getProperty(menuStop, listOf("map_mapbox_ID", "mapbox_uuid")) != null) {
                        var accessToken = activity.resources.getString(R.string.mapbox_access_token)
                        // A non-null "settings_mapbox_access_token" theme setting overrides the
                        // token from resources.
                        if (ThemeManager.getInstance().getPropertyString("settings_mapbox_access_token") != null) accessToken = ThemeManager.getInstance().getPropertyString("settings_mapbox_access_token")
                        // Mapbox is initialised with the chosen token before the Mapbox fragment
                        // is created.
                        Mapbox.getInstance(activity, accessToken)
                        stopFragmentFromString(activity, activity.getString(R.string.fragment_mapbox), menuStop.id)
                    }
                    else if (TourMLManager.getInstance().isProperty(menuStop, "map_open_list_on_map"))
                        stopFragmentFromString(activity, activity.getString(R.string.fragment_map_list), menuStop.id)
                    else
                        stopFragmentFromString(activity, activity.getString(R.string.fragment_map), menuStop.id)
                }

                tabMenuType.equals("list",          true) -> {
                    // Shows a list unless the menu stop has exactly one next stop and
                    // menu_list_directly_open_poi_if_only_one is true. In that case the single
                    // stop is opened directly, skipping a one-item list.
                    if (TourMLManager.getInstance().getNextStops(tourSpecification, menuStop).size != 1 ||
                        !activity.resources.getBoolean(R.bool.menu_list_directly_open_poi_if_only_one))
                        // This returns at once, so the list fragment here does not get
                        // retainInstance set at the end of the method.
                        return stopFragmentFromString(activity, activity.getString(R.string.fragment_list), menuStop.id)
                    else {
                        val nextStop = TourMLManager.getInstance().getNextStops(tourSpecification, menuStop)[0]
                        // Resolves the single stop through the normal view-name logic, which may
                        // return null; the final null check covers that.
                        StopFactory.stopFragment(activity, nextStop, null)
                    }
                }

                tabMenuType.equals("grid",          true) ->
                    newInstance(StopGridFragment(), menuStop.id)

                tabMenuType.equals("poi html",      true) ||
                tabMenuType.equals("poi url",       true) ->
                    newInstance(StopHTMLFragment(), menuStop.id)

                tabMenuType.equals("keyboard",      true) ->
                    newInstance(StopKeyboardFragment(), menuStop.id)

                tabMenuType.equals("qrcode_view",   true) ||
                tabMenuType.equals("qrcode",   true) ->
                    newInstance(StopQRCodeFragment(), menuStop.id)

                tabMenuType.equals("score",        true) ->
                    newInstance(ScoreMenuFragment(), menuStop.id)

                tabMenuType.equals("bag",        true) ->
                    newInstance(BagMenuFragment(), menuStop.id)

                tabMenuType.equals("timeline",        true) ->
                    newInstance(TimelineMenuFragment(), menuStop.id)

                else ->
                    newInstance(StopUnknownFragment(), menuStop.id)
            }

        }

        // Retaining the instance keeps the menu fragment object across configuration changes such
        // as rotation.
        if (stopFragment != null) stopFragment.retainInstance = true
        return stopFragment
    }
}
