package mapdata

/**
 * How the recorder's content is drawn on the map: the recorded line, and the icons of photos
 * taken while recording.
 */
enum class TrackingFormat(val lineColor: String, val lineWidth: Float) {
    GEOJSON_TRACKING("#e53935", 4f),
    GEOJSON_TRACKING_IMAGE_ICONS("#e53935", 0f)
}
