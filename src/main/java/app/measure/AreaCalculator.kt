package app.measure

import com.mapbox.geojson.Geometry
import com.mapbox.turf.TurfMeasurement

/**
 * Areas of geometries on the earth's surface.
 */
object AreaCalculator {

    /**
     * The area in square metres.
     */
    @JvmStatic
    fun area(geometry: Geometry): Double = TurfMeasurement.area(geometry)
}
