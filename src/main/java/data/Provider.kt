package data

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MediatorLiveData
import app.category.LayerController
import app.category.OfflineMapsLiveData
import app.category.OverlayController
import com.zendelix.sdk.objects.project.map.BaseMapOverlay
import maps.MapLayerFeatures
import overlayfilter.MapState
import overlayfilter.OverlayFilterManager

/**
 * What the map's buttons offer besides the base map: the filter of the overlay switched on, the
 * saved maps and the buddy beacon overlay. Listeners hear the user's layer choice change.
 */
class Provider private constructor(private val application: Application) {

    private val overlayFilterLiveData = OverlayFilterLiveData(application)

    fun getOverlayFilterLiveData(): OverlayFilterLiveData = overlayFilterLiveData

    /**
     * Whether maps are saved on the device.
     */
    fun hasMyMap(): Boolean = MapDownloads.countDownloadedMaps(application, false) > 0

    /**
     * Whether the buddy beacon overlay is switched on.
     */
    fun hasBuddyBeacon(): Boolean =
        LayerController.getInstance(application).value?.isOverlayEnabled(BaseMapOverlay.Name.BUDDY_BEACON) == true

    /**
     * The filter of the first overlay switched on (null: none has a filter), and the option picked
     * in it (null: its default).
     */
    class OverlayFilterLiveData(application: Application) : MediatorLiveData<OverlayFilterManager>() {

        private val layers = LayerController.getInstance(application)
        private val features = OverlayController.factory.create(application)

        var selectedOption: OverlayFilterManager.FilterOption? = null

        private var overlayName: BaseMapOverlay.Name? = null

        init {
            addSource(layers) { update(it, features.value) }
            addSource(features) { update(layers.value, it) }
        }

        private fun update(state: MapState?, layerFeatures: MapLayerFeatures?) {
            val overlay = state?.overlays?.firstNotNullOfOrNull { layerFeatures?.findOverlay(it) }
            // Another overlay starts with its default option.
            if (overlay?.overlayName != overlayName) selectedOption = null
            overlayName = overlay?.overlayName
            value = OverlayFilterManager(overlay)
        }
    }

    companion object {
        private var instance: Provider? = null

        fun get(application: Application): Provider =
            instance ?: Provider(application).also { instance = it }

        @JvmStatic
        fun addListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            preferences(context).registerOnSharedPreferenceChangeListener(listener)
        }

        @JvmStatic
        fun removeListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            preferences(context).unregisterOnSharedPreferenceChangeListener(listener)
        }

        private fun preferences(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(LayerController.PREFERENCES, Context.MODE_PRIVATE)
    }
}
