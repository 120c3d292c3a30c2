package com.zendelix.showcase.map

import androidx.fragment.app.Fragment
import com.mapbox.mapboxsdk.camera.CameraPosition

/**
 * The fragment that holds the app's map.
 */
open class MapBoxFragment : Fragment() {

    /**
     * What a screen may ask of the map while it is shown over it.
     */
    interface MapInteraction {
        /**
         * Where the camera is now.
         */
        val cameraPosition: CameraPosition
    }
}
