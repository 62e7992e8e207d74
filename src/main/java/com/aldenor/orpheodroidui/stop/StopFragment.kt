/*
 * Base class for fragments that show one tour stop. onCreate resolves the stop from the
 * ARG_STOP_ID argument against the current tour, finishes the host activity if no stop matches,
 * and reads the keycode properties. onViewCreated then sets the action bar title and runs the
 * chaining check. The host is captured in onAttach as IStopActivity and released in onDetach, and
 * the action bar and menu callback both go through it. In chaining tours, the first open of a
 * marked stop only unlocks it, and startActivity closes this screen unless the intent asks to
 * stack; subclasses supply resume, pause, clear, refresh and orientation.
 */
package com.aldenor.orpheodroidui.stop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Property
import com.aldenor.orpheodroidmodel.tourml.PropertySet
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.menu.IMenuActivity
import com.aldenor.orpheodroidui.scenarios.BubbleManager
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.stop.slideshow.StopSlideShowFragment

import kotlin.jvm.JvmStatic

abstract class StopFragment : Fragment() {

    // --
    // - Properties [START]
    // --
    protected val menuActivityCallback: IMenuActivity?
        get() = stopActivityListener as? IMenuActivity
    /**
     * Non-null only between onAttach and onDetach, and only when the host implements
     * IStopActivity; menuActivityCallback is derived from it.
     */
    @JvmField
    protected var stopActivityListener: IStopActivity? = null

    @JvmField
    var mTour: Tour? = null
    @JvmField
    var mStop: Stop? = null

    // data
    @JvmField
    protected var dataPersistence: IDataPersistence? = null
    @JvmField
    protected var keycode: String? = null
    @JvmField
    protected var displayKeycodeBeforeTitle = false


    /**
     * Reads the stop's "chaining_ref" property and resolves it as a stop id in the tour; returns
     * null when the property is absent.
     */
    open val chainingStop: Stop?
        get() {
            val id = TourMLManager.getInstance().getProperty(mStop, "chaining_ref") ?: return null
            return TourMLManager.getInstance().getStopById(mTour, id)
        }
    // --
    // - Properties [END]
    // --



    // --
    // - Lifecycle
    // --
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mTour = TourMLManager.getInstance().currentTour
        // Stays empty when there are no arguments, so mStop stays null and the activity is
        // finished below.
        var stopId = ""
        val localArguments = arguments
        if (localArguments != null) {
            stopId = localArguments.getString(ARG_STOP_ID) ?: ""
            mStop = TourMLManager.getInstance().getStopById(mTour, stopId)
        }

        // Returning early skips persistence and keycode setup, so dataPersistence stays null for a
        // stop that could not be resolved.
        if (mStop == null) {
            this.finishActivity()
            return
        }

        val localContext = context
        if (localContext != null) {
            this.dataPersistence = DataFilesPersistence(localContext)
        }

        // Must run after mStop is set because it reads its property set; updateActionBar later
        // reads the keycode stored here.
        this.updateDataMenuFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set before checkChaining, which may finish the activity or open another
        // stop.
        this.updateActionBar()
        this.checkChaining()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.stopActivityListener = (context as? IStopActivity)
    }

    override fun onDetach() {
        super.onDetach()
        this.stopActivityListener = null
    }



    /**
     * An intent whose "stack" extra is true keeps this screen; otherwise, in a chaining tour,
     * finish is requested before the new activity starts.
     */
    override fun startActivity(intent: Intent?) {
        var stack = false
        if (intent != null) {
            stack = intent.getBooleanExtra("stack", false)
        }

        if (ScenarioManager.hasChaining(mTour) && !stack) {
            finishActivity()
        }
        super.startActivity(intent)
    }



    // --
    // - Actions
    // --
    abstract fun resume()
    abstract fun pause()
    abstract fun clear()
    abstract fun refresh()
    abstract fun preferredScreenOrientation(): Int



    // --
    // - Logic
    // --
    open fun isChainedStop(): Boolean {
        // Slideshow fragments never count as chained, even in a chaining tour.
        return (ScenarioManager.hasChaining(mTour) && !ScenarioManager.isBagItem(mStop) && this !is StopSlideShowFragment)
    }

    open fun checkChaining() {
        if (mStop == null) {
            return
        }
        if (ScenarioManager.hasChaining(mTour) && !ScenarioManager.isBagItem(mStop)) {
            val intent : Intent? = this.activity?.intent
            // A launching intent with EXTRA_NOT_VISITED set to true skips all visit tracking.
            if (intent?.getBooleanExtra("EXTRA_NOT_VISITED", false) == true) {
                return
            }


            // A stop that is not the intro, not yet visited and has a map marker is marked visited
            // and announced by a bubble whose intent reopens it, and this screen closes, so the
            // first open only unlocks it.
            if ((!ScenarioManager.isIntro(mTour, mStop!!.id) && !ScenarioManager.isVisited(context, mTour!!.id, mStop!!.id)) && ScenarioManager.hasMapMarker(mTour, mStop)) {
                ScenarioManager.visitStop(requireContext(), mTour!!, mStop!!)

                BubbleManager.instance.push(
                    context,
                    TranslationManager.getInstance().getTranslationForDefaultLocale(context, "poi_unlock_notification"),
                    ContextCompat.getDrawable(requireContext(), R.drawable.unlocked),
                    StopFactory.stopActivityIntent(requireActivity(), mStop!!)
                )

                this.finishActivity()
                return
            }

            // Inside a StopActivity the stop is recorded as visited; if the last visited id then
            // differs from this stop, that stop is opened through StopLauncher.
            if (this.activity is StopActivity) {

                ScenarioManager.visitStop(requireContext(), mTour!!, mStop!!)
                val id: String? = ScenarioManager.getLastVisitedStopId(requireContext(), mTour!!.id)
                if ((id != null && id != mStop!!.id)) {
                    val prev : Stop? = TourMLManager.getInstance().getStopById(mTour, id)
                    if (prev != null) {
                        StopLauncher.openStop(requireActivity(), prev)
                    }
                }
            }
        }
    }


    /**
     * Does nothing when chainingStop is null; it goes through this class's startActivity, so the
     * chaining finish rule applies.
     */
    open fun openNextStop() {
        val next = this.chainingStop
        if (next != null) {
            startActivity(StopFactory.stopActivityIntent(requireActivity(), next))
        }
    }



    // --
    // - ActionBar
    // --
    open fun updateActionBar() {
        // Skipped when the host menu activity shows another fragment; a host without IMenuActivity
        // always updates.
        if (menuActivityCallback != null && !menuActivityCallback!!.isCurrentFragment(this)) { return }

        // title
        this.stopActivityListener?.brateriaActionBar?.setTitle(mStop?.title ?: "")

        // keycode
        if (keycode != null) {
            // use keycode as the title ?
            if (resources.getBoolean(R.bool.title_use_keycode_instead_of_title)) {
                // The title_use_keycode_instead_of_title resource wins over both
                // keycode-before-title options.
                stopActivityListener?.brateriaActionBar?.setTitle(keycode!!)

            } else if (resources.getBoolean(R.bool.title_display_keycode_before_title) || displayKeycodeBeforeTitle) {
                val title = mStop?.title ?: ""

                // use keycode as the title because there is no title !
                if (title.isEmpty()) {
                    stopActivityListener?.brateriaActionBar?.setTitle(keycode!!)

                    // keycode + title
                } else {
                    // For example, keycode "12" and title "Hall" give "12 - Hall".
                    stopActivityListener?.brateriaActionBar?.setTitle("$keycode - $title")
                }

            }
        }

        // back button
        stopActivityListener?.brateriaActionBar?.displayBack(this.activity?.isTaskRoot != true)
    }


    /**
     * Returns false by default, so the key is not consumed unless a subclass overrides this.
     */
    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    open fun onBackPressed() {
        clear()
    }

    open fun onPauseStop() {
        pause()
    }


    open fun finishActivity() {
        this.activity?.finish()
    }


    /**
     * Both fields are reset first, so a stop without these properties shows no keycode. Names are
     * compared case-insensitively, and the flag needs the exact value "true". When several keycode
     * properties exist, the last one in the list wins.
     */
    protected open fun updateDataMenuFragment() {
        this.displayKeycodeBeforeTitle = false
        this.keycode = null

        val set : PropertySet? = mStop?.propertySet
        if (set == null) {
            return
        }

        val properties : List<Property>? = set.list
        if (properties != null) {
            for (property: Property in properties) {

                if (property.name.equals("poi_display_keycode", true) && property.property == "true") {
                    displayKeycodeBeforeTitle = true
                }

                // Uniformization of the keycode
                if (property.name.equals("keycode", true) || property.name.equals("poi_keycode", true)) {
                    keycode = property.property
                }
            }
        }
    }

    // --
    // - Statics
    // --
    companion object {

        const val ARG_STOP_ID = "ARG_STOP_ID"

        @JvmStatic
        fun newInstance(fragment: StopFragment, stopId: String): StopFragment {
            val arguments = Bundle()
            arguments.putString(ARG_STOP_ID, stopId)
            fragment.arguments = arguments
            return fragment
        }

    }

}
