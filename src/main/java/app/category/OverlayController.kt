/*
 * Loads the map's layer description once per load call. The asset is read through readLayers
 * inside oa.util().block, and the result is set as the value in the async callback; a null result
 * becomes an empty MapLayerFeatures.
 */
package app.category

import android.app.Application
import com.zendelix.sdk.api.ObjectMappers
import maps.MapLayerFeatures

/**
 * The base maps and overlays the project's map offers, read from the app's map description
 * (assets/map/layers.json).
 */
class OverlayController private constructor(application: Application) : ApplicationLiveData<MapLayerFeatures>(application) {

    override fun load() {
        oa.util().block { readLayers() }.async { features -> value = features ?: MapLayerFeatures() }
    }

    /**
     * Public and blocking, so callers can read the asset directly. A missing asset or malformed
     * JSON throws here.
     */
    fun readLayers(): MapLayerFeatures =
        application.assets.open(LAYERS_ASSET).use {
            ObjectMappers.sharedMapper.readValue(it, MapLayerFeatures::class.java)
        }

    class Factory {
        fun create(application: Application): OverlayController = OverlayController(application)
    }

    companion object {
        private const val LAYERS_ASSET = "map/layers.json"

        @JvmField
        val factory = Factory()
    }
}
