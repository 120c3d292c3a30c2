package com.zendelix.skyline

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager

/**
 * Whether the device can run the skyline view (the peaks' names over the camera picture): it
 * needs a camera, an accelerometer, a magnetometer and a gyroscope.
 */
object VECompatibilityCheck {

    private val requiredSensors = listOf(
        Sensor.TYPE_ACCELEROMETER to "accelerometer",
        Sensor.TYPE_MAGNETIC_FIELD to "magnetometer",
        Sensor.TYPE_GYROSCOPE to "gyroscope"
    )

    private fun missing(context: Context): List<String> {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val missing = requiredSensors.filter { (type, _) -> sensorManager?.getDefaultSensor(type) == null }
            .map { it.second }.toMutableList()
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) missing.add(0, "camera")
        return missing
    }

    @JvmStatic
    fun isVirtualEyeSupported(context: Context): Boolean = missing(context).isEmpty()

    /**
     * [description] followed by the list of what the device lacks.
     */
    @JvmStatic
    fun getMissingSensorsMessage(context: Context, description: String): String =
        description + "\n\n" + missing(context).joinToString("\n") { "• $it" }
}
