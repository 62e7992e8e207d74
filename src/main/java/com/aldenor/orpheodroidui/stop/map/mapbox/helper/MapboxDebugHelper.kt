/*
 * Draws debug outlines on a Mapbox map around GPS triggers. For each trigger it builds two circles
 * of 20 points around the trigger position, one at the inner radius and one at the outer radius,
 * and puts each in a GeoJSON source. A line layer then strokes each circle, half-transparent red
 * for the inner one and blue for the outer one. If the style already holds any source whose id
 * starts with "debug-", the call adds nothing, so calling it again does not stack the outlines.
 */
package com.aldenor.orpheodroidui.stop.map.mapbox.helper

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger

object MapboxDebugHelper {

    fun addDebugAnnotations(mapboxMap: MapboxMap, triggers: List<GPSTrigger>) {
        mapboxMap.getStyle { style ->
            // Debug circles were already added
            if (style.sources.any { it.id.startsWith("debug-") }) return@getStyle

            triggers.forEach { trigger ->
                val innerId = "debug-${trigger.stop.id}-inner"
                // Ids are built from the stop id, so each trigger needs its own stop id to get its
                // own pair of ids.
                val outerId = "debug-${trigger.stop.id}-outer"
                val innerSource = GeoJsonSource(
                    innerId,
                    TurfTransformation.circle(
                        Point.fromLngLat(trigger.position.longitude, trigger.position.latitude),
                        trigger.innerRadius,
                        20,
                        "meters")
                )
                val outerSource = GeoJsonSource(
                    outerId,
                    TurfTransformation.circle(
                        Point.fromLngLat(trigger.position.longitude, trigger.position.latitude),
                        trigger.outerRadius,
                        20,
                        "meters")
                )
                // Each layer has the same id as its source and draws that source; an alpha of 128
                // out of 255 gives about half opacity.
                val innerLayer = LineLayer(innerId, innerId).withProperties(
                    PropertyFactory.lineColor(
                        ColorUtils.setAlphaComponent(Color.RED, 128)
                    )
                )
                val outerLayer = LineLayer(outerId, outerId).withProperties(
                    PropertyFactory.lineColor(
                        ColorUtils.setAlphaComponent(Color.BLUE, 128)
                    )
                )

                // Sources are added before layers, so the source id each layer points to already
                // exists when the layer is added.
                style.addSource(innerSource)
                style.addSource(outerSource)
                style.addLayer(innerLayer)
                style.addLayer(outerLayer)
            }
        }
    }

}
