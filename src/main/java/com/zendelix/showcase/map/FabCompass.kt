package com.zendelix.showcase.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The map's compass button: its needle turns against the map's bearing, or with the user's
 * heading while one is known. A tap locates the user.
 */
class FabCompass @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FloatingActionButton(context, attrs) {

    private var mapRotation = 0
    private var compassRotation: Int? = null

    /**
     * The button's size: [FloatingActionButton.SIZE_MINI], [FloatingActionButton.SIZE_NORMAL] or
     * [FloatingActionButton.SIZE_AUTO].
     */
    fun getFabSize(): Int = size

    fun setMapRotation(rotation: Int) {
        mapRotation = rotation
        applyRotation()
    }

    /**
     * The user's heading turned against the map; 0 resets it.
     */
    fun setCompassRotation(rotation: Int) {
        compassRotation = rotation.takeIf { it != 0 }
        applyRotation()
    }

    private fun applyRotation() {
        rotation = (compassRotation ?: mapRotation).toFloat()
    }

    /**
     * Whether the map may look for the user's position: the app may read it.
     */
    fun isMapReadyForLocate(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
}
