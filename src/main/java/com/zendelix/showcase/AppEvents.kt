package com.zendelix.showcase

import logging.AppLogger

/**
 * The app's usage events of screens and of the track recorder and navigation, written to the
 * app's log (analytics services are not part of this build).
 */
object AppEvents {

    enum class Screen(val screenName: String) {
        TRACK("track_recorder")
    }

    private const val TAG = "AppEvents"

    @JvmStatic
    fun logScreen(screen: Screen) = logScreen(screen.screenName)

    @JvmStatic
    fun logScreen(name: String) = AppLogger.log(TAG, "screen $name")

    @JvmStatic
    fun logRecordingStarted() = AppLogger.log(TAG, "recording_started")

    @JvmStatic
    fun logRecordingFinished() = AppLogger.log(TAG, "recording_finished")

    @JvmStatic
    fun logRouteStarted() = AppLogger.log(TAG, "route_started")

    @JvmStatic
    fun logRouteLeft() = AppLogger.log(TAG, "route_left")

    @JvmStatic
    fun logRouteRecalculated() = AppLogger.log(TAG, "route_recalculated")
}
