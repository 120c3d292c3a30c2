package mapdata

import com.mapbox.geojson.Feature

/**
 * A GeoJSON feature drawn on the map for an item (its line, area or point).
 */
class GeoJsonFeature(val feature: Feature)
