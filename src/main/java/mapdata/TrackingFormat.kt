package mapdata

/**
 * How tracks and their photos are drawn on the map: the recorded line, the icons of photos taken
 * while recording, and the icons of the photos of a content item.
 */
enum class TrackingFormat(val lineColor: String, val lineWidth: Float) {
    GEOJSON_TRACKING("#e53935", 4f),
    GEOJSON_TRACKING_IMAGE_ICONS("#e53935", 0f),
    GEOJSON_IMAGE_ICONS("#2a7ac8", 0f)
}
