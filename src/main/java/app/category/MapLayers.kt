package app.category

import android.app.Application
import androidx.lifecycle.LiveData
import maps.MapLayerFeatures

/**
 * The map description (base maps and overlays) that the whole app shares; it is read at the
 * first call, so that its value is there for readers that don't observe it.
 */
object MapLayers {

    private var instance: OverlayController? = null

    @JvmStatic
    fun forApplication(application: Application): LiveData<MapLayerFeatures> =
        instance ?: OverlayController.factory.create(application).also {
            it.start()
            instance = it
        }
}
