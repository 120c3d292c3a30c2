/*
 * Keeps map camera positions per string key for as long as this ViewModel lives.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.mapbox.mapboxsdk.camera.CameraPosition

/**
 * ViewModel to store camera position.
 */
class CameraPositionViewModel(application: Application) : AndroidViewModel(application) {
    private val cameraPositions = LinkedHashMap<String, CameraPosition>()

    /**
     * Returns null when nothing was stored under the key; a second put for the same key replaces
     * the first.
     */
    fun getCameraPosition(key: String): CameraPosition? {
        return cameraPositions[key]
    }

    fun putCameraPosition(key: String, cameraPosition: CameraPosition) {
        this.cameraPositions[key] = cameraPosition
    }
}
