/*
 * Turns tour stops into GPS triggers by reading each stop's keycode, coordinates and radii from
 * its TourML properties, with missing radii falling back to the caller's defaults. Stops without
 * usable coordinates are dropped, and the rest keep their input order.
 */
package com.aldenor.orpheodroidui.triggering.manager

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.triggering.gps.GPSPosition
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger

object TriggerUtils {
	
	fun stopsToGpsTrigger(stops: List<Stop>, defaultInnerRadius: Double, defaultOuterRadius: Double): List<GPSTrigger> {
		// A missing keycode becomes -1 on the trigger.
		return stops.map { stop ->
			val keycode = TourMLManager.getInstance().getIntProperty(stop, "keycode")
			          ?: -1
			
			// A missing or unparseable coordinate becomes 0.0, which the check below treats as
			// having no position.
			val latitude = TourMLManager.getInstance().getProperty(stop, "geoposition_latitude")?.toDoubleOrNull() ?: 0.0
			val longitude = TourMLManager.getInstance().getProperty(stop, "geoposition_longitude")?.toDoubleOrNull() ?: 0.0
			
			             val innerRadius = TourMLManager.getInstance().getProperty(stop, "geoposition_inner_radius")?.toDoubleOrNull() ?: defaultInnerRadius
			             
			             val outerRadius = TourMLManager.getInstance().getProperty(stop, "geoposition_outer_radius")?.toDoubleOrNull() ?: defaultOuterRadius
			             
			             // stops without a position are skipped
			             var trigger: GPSTrigger? = null
			             // Because 0.0 marks a missing value, a stop whose latitude or longitude
			             // is exactly 0.0 is also dropped.
			             if (longitude != 0.0 && latitude!= 0.0) {
				             trigger= GPSTrigger()
				             // GPSPosition receives longitude first, then latitude.
				             trigger.position = GPSPosition(longitude, latitude)
				             trigger.innerRadius = innerRadius
				             trigger.outerRadius = outerRadius
				             trigger.keycode = keycode
				             trigger.stop = stop
			             }
			trigger
		}.filterNotNull()
	}
}
