package com.zendelix.datacollector

/**
 * The live figures of a recording: altitude of the last fix (m, null without one), time recorded
 * (ms, pauses left out), speed of the last fix and average speed while moving (m/s), and the
 * distance recorded (m).
 */
class DataCollectorBundle(
    val altitude: Double?,
    val recordingTime: Long,
    val currentSpeed: Double,
    val averageSpeed: Double,
    val distance: Double
)
