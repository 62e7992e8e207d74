package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.os.Bundle

import com.aldenor.orpheodroidmodel.tourml.extended.Application

/**
 * Hooks called by StopActivity at each step of its lifecycle; the class is named by R.string.class_base_stop_strategy.
 */
interface IBaseStopStrategy {
    fun onCreate(savedInstanceState: Bundle?)
    fun initActivity(context: Activity, fragment: StopFragment?, application: Application, savedInstanceState: Bundle?)
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun onBackPressed()
}
