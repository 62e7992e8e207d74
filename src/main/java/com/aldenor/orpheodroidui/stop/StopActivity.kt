/*
 * Hosts a single tour stop: it reads the stop id from the intent, resolves the stop and current
 * tour through TourMLManager, and shows a StopFragment in the stop_content container. The fragment
 * is created on first launch or recovered after recreation. A strategy class named in a string
 * resource receives the same lifecycle calls, and each call to it is skipped when the created
 * object is not an IBaseStopStrategy. A broadcast receiver registered in initActivity lets other
 * components pause, resume or finish this stop. Key and back events go to the fragment, and while
 * resumed the activity is TourMLManager's current stop.
 */
package com.aldenor.orpheodroidui.stop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.managers.VisioguideManager
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment
import com.aldenor.orpheodroidutils.ClassUtils

open class StopActivity : NavigationViewActivity(), IStopActivity {

    /**
     * Set in initActivity, either newly created or found in stop_content after recreation; stays
     * null when no stop id was given.
     */
    protected var stopFragment: StopFragment? = null

    protected var stop: Stop? = null
    protected var tour: Tour? = null
    protected var isIntro = false
    protected var baseStopStrategy: IBaseStopStrategy? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // The as? cast yields null for any object that is not an IBaseStopStrategy, which turns
        // every later strategy call into a no-op.
        this.baseStopStrategy = ClassUtils.newInstanceFromClassName(resources.getString(R.string.class_base_stop_strategy)) as? IBaseStopStrategy

        // The theme has to be set before super.onCreate so the views created from there on use it.
        if (intent.hasExtra(EXTRA_ACTIVITY_THEME)) {
            setTheme(intent.extras!!.getInt(EXTRA_ACTIVITY_THEME))
        }

        super.onCreate(savedInstanceState)

        this.baseStopStrategy?.onCreate(savedInstanceState)
    }

    override fun initActivity(application: Application, savedInstanceState: Bundle?) {
        setContentView(R.layout.stop_base)

        initNavigationView(R.id.navigation_view, R.id.drawer_layout)

        // Without ARG_STOP_ID the method returns here, so no fragment is added and no receiver is
        // registered.
        val stopId = intent?.extras?.getString("ARG_STOP_ID") ?: ""

        if (stopId.isEmpty()) {
            return
        }

        isIntro = intent.getBooleanExtra(EXTRA_STOP_IS_INTRO, false)

        setupScoreAction()

        tour = TourMLManager.getInstance().currentTour
        stop = TourMLManager.getInstance().getStopById(tour, stopId)

        // A restored instance already has its fragment back in stop_content, so adding a new one
        // would stack a second copy.
        if (savedInstanceState == null) {

            stopFragment = instantiateContentFragment()
            if (intent.extras != null) {
                // All intent extras are copied into the fragment's arguments, which only happens
                // when the fragment already has an arguments bundle.
                stopFragment?.arguments?.putAll(intent.extras!!)
            }

            if (stopFragment != null) {
                supportFragmentManager.beginTransaction().add(R.id.stop_content, stopFragment!!).commit()
            }
        } else {
            stopFragment = supportFragmentManager.findFragmentById(R.id.stop_content) as? StopFragment
        }

        // EXTRA_STOP_PAUSE_AUDIO defaults to true; the pause broadcast carries no stop id, so
        // every registered stop receiver pauses its fragment, and it is sent before this activity
        // registers its own receiver.
        if (intent?.extras?.getBoolean("EXTRA_STOP_PAUSE_AUDIO", true) == true) {
            val intent = Intent(StopActivity.BROADCAST_ACTION_STOP)
            intent.putExtra("BROADCAST_ACTION_STOP_PAUSE", true)
            sendBroadcast(intent)
        }

        registerReceiver(receiverStop, IntentFilter(BROADCAST_ACTION_STOP))

        this.baseStopStrategy?.initActivity(context = this, fragment = stopFragment, application = application, savedInstanceState = savedInstanceState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // On losing focus in visioguide mode with visio_disable_power_button set,
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast to dismiss the system dialog that took focus.
        if (VisioguideManager.isVisioguide(this) && resources?.getBoolean(R.bool.visio_disable_power_button) == true && !hasFocus) {
            sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        }
    }

    override fun updateBackButtonVisibility() {
        // Intro and chained stops get a close button instead of back; a null fragment counts as
        // not chained.
        if (!isIntro && stopFragment?.isChainedStop() != true) {
            super.updateBackButtonVisibility()
        } else {
            actionBar.displayBack(false)
            actionBar.displayClose(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on resume and cleared on pause, so only the stop in the foreground is current.
        TourMLManager.getInstance().setCurrentStop(stop)

        val preferManifestOrientation = resources.getBoolean(R.bool.stop_prefer_manifest_orientation)

        if (!preferManifestOrientation) {
            // With no fragment the orientation falls back to FULL_USER.
            requestedOrientation = stopFragment?.preferredScreenOrientation() ?: ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        }

        setupChainingButton()

        this.baseStopStrategy?.onResume()
    }

    override fun onPause() {
        super.onPause()
        TourMLManager.getInstance().setCurrentStop(null)
        this.baseStopStrategy?.onPause()
    }

    override fun onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when initActivity returned before
        // registering, and that case is ignored.
        try {
            unregisterReceiver(receiverStop)
        } catch (ignored: IllegalArgumentException) {
        }

        stopFragment?.clear()
        this.baseStopStrategy?.onDestroy()

        super.onDestroy()
    }

    /**
     * Back is handled by the base class first, then passed to the fragment and the strategy.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        stopFragment?.onBackPressed()
        this.baseStopStrategy?.onBackPressed()
    }

    override fun shouldLockScreenToPortrait(): Boolean {

        val orientation = stopFragment?.preferredScreenOrientation()

        // Only USER or FULL_USER defer to the base rule; any fixed orientation, or null when there
        // is no fragment, means no portrait lock.
        return if (orientation == ActivityInfo.SCREEN_ORIENTATION_USER || orientation == ActivityInfo.SCREEN_ORIENTATION_FULL_USER) {
            super.shouldLockScreenToPortrait()
        } else {
            false
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Parses as (fragment result ?: false) || super, so the base handler runs only when the
        // fragment did not consume the key.
        return stopFragment?.onKeyDown(keyCode, event) ?: false || super.onKeyDown(keyCode, event)
    }

    protected open fun instantiateContentFragment(): StopFragment? {
        val type = intent.getStringExtra(EXTRA_STOP_TYPE)
        // EXTRA_STOP_TYPE, if present, is passed as forceStopType; when StopFactory returns null,
        // an unknown-stop fragment is built for the stop id.
        return StopFactory.stopFragment(activity = this, stop = stop!!, forceStopType = type)
                ?: StopFragment.newInstance(StopUnknownFragment(), stop!!.id)
    }

    private fun setupChainingButton() {

        // Returns when there is no chaining stop or the layout has no stop_chaining_next view.
        val nextStop = stopFragment?.chainingStop ?: return

        val nextStopButton = findViewById<TextView>(R.id.stop_chaining_next)
                ?: return

        nextStopButton.visibility = View.VISIBLE

        // A chaining_label property on the current stop takes precedence over the next stop's
        // title.
        var label = TourMLManager.getInstance().getProperty(stop, "chaining_label")
        if (label == null) {
            label = nextStop.title
        }

        nextStopButton.text = label

        ScenarioManager.styleChainingButton(this, tour, stop, nextStopButton)

        nextStopButton.setOnClickListener {
            stopFragment?.openNextStop()
        }
    }

    //region BroadcastReceiver

    private val receiverStop = object : BroadcastReceiver() {
        // A broadcast with a stop id acts only on the matching stop, compared ignoring case, so
        // "S12" matches "s12"; one without an id acts on every stop. The three flags are checked
        // independently, so a single broadcast can, for example, both pause and finish.
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.hasExtra(BROADCAST_EXTRA_STOP_ID)) {
                val stopId = intent.getStringExtra(BROADCAST_EXTRA_STOP_ID)
                if (!stopId.equals(stop?.id ?: "", ignoreCase = true)) {
                    return
                }
            }

            if (intent.getBooleanExtra(BROADCAST_ACTION_STOP_RESUME, false)) {
                stopFragment?.resume()
            }

            if (intent.getBooleanExtra(BROADCAST_ACTION_STOP_PAUSE, false)) {
                stopFragment?.onPauseStop()
            }

            if (intent.getBooleanExtra(BROADCAST_ACTION_STOP_FINISH, false)) {
                finish()
            }
        }
    }

    /**
     * Keys for intent extras and for the stop broadcast's action and its flag extras.
     */
    companion object {
        const val EXTRA_STOP_IS_INTRO = "EXTRA_STOP_IS_INTRO"

        const val BROADCAST_ACTION_STOP = "BROADCAST_ACTION_STOP"
        const val BROADCAST_ACTION_STOP_FINISH = "BROADCAST_ACTION_STOP_FINISH"
        const val BROADCAST_ACTION_STOP_PAUSE = "BROADCAST_ACTION_STOP_PAUSE"
        const val BROADCAST_ACTION_STOP_RESUME = "BROADCAST_ACTION_STOP_RESUME"
        const val BROADCAST_EXTRA_STOP_ID = "BROADCAST_EXTRA_STOP_ID"

        const val EXTRA_STOP_TYPE = "EXTRA_STOP_TYPE"
        const val EXTRA_ACTIVITY_THEME = "EXTRA_ACTIVITY_THEME"

        const val EXTRA_STOP_PAUSE_AUDIO = "EXTRA_STOP_PAUSE_AUDIO"
    }

    //endregion
}
