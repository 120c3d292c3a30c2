package com.zendelix.showcase.map

import com.mapbox.mapboxsdk.location.modes.CameraMode

/**
 * How the map camera follows the user's location.
 */
enum class TrackingMode(val cameraMode: Int) {
    NONE(CameraMode.NONE),
    FOLLOW(CameraMode.TRACKING),
    FOLLOW_WITH_BEARING(CameraMode.TRACKING_GPS),
    FOLLOW_WITH_HEADING(CameraMode.TRACKING_COMPASS)
}
