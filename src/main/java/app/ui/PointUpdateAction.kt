/*
 * Sets the edited gastronomy item's point to the point carried by the GeoJson from the map picker.
 */
package app.ui

import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy

internal class PointUpdateAction(private val geoJson: GeoJson)
    : (Gastronomy.Builder, Gastronomy) -> Unit {

    override operator fun invoke(builder: Gastronomy.Builder, currentData: Gastronomy) {
        builder.point(geoJson.point)
    }
}
