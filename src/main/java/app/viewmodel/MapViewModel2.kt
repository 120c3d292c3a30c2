/*
 * Holds lazily created map, overlay and layer controllers and forwards map interaction to the map
 * controller. Each getter creates its controller on first call and returns the same one
 * afterwards. The map and overlay controllers are activated on creation and deactivated in
 * onCleared, while the layer controller is neither. Calls that act on mapController or
 * overlayController do nothing until the matching getter has run.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import maps.MapLayerFeatures
import maps.SelectedMap
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import overlayfilter.MapFilter
import overlayfilter.MapState
import geo.LatLngBoundsConverter
import app.category.LayerController
import app.category.MapController
import app.category.OverlayController
import mapdata.MapItems

class MapViewModel2(application: Application) : AndroidViewModel(application) {

    private var mapController: MapController? = null
    private var overlayController: OverlayController? = null
    private var layerController: LayerController? = null

    override fun onCleared() {
        super.onCleared()
        mapController?.propagateInactive()
        overlayController?.propagateInactive()
    }

    fun getLayers(): LiveData<MapState> {
        layerController?.also { return it }
        layerController = LayerController.factory.create(getApplication())
        return layerController!!
    }

    fun getMapState(): LiveData<MapItems> {
        mapController?.also { return it }
        mapController = MapController.factory.create(getApplication()).also {
            it.propagateActive()
        }
        return mapController!!
    }

    fun getOverlays(): LiveData<MapLayerFeatures> {
        overlayController?.also { return it }
        overlayController = OverlayController.factory.create(getApplication()).also {
            it.propagateActive()
        }
        return overlayController!!
    }

    fun updateZoomAndBounds(zoomLevel: Double, mapBounds: LatLngBounds) {
        // The bounds are converted to the geo type before they reach the controller.
        mapController?.setZoomAndBounds(zoomLevel, LatLngBoundsConverter.convert(mapBounds))
    }

    fun setSelectedMap(selectedMap: SelectedMap, mapboxMap: MapboxMap) {
        mapController?.applySelectedMap(selectedMap, mapboxMap)
    }

    fun selectSnippet(selectedSnippetId: String?) {
        mapController?.selectSnippet(selectedSnippetId)
    }

    /**
     * Empty until getMapState has created the map controller.
     */
    val selectedFilters: List<MapFilter.Item>
        get() = mapController?.selectedFilters() ?: emptyList()

    fun clearMapState() {
        // Clearing reloads the controller through load rather than resetting fields here.
        mapController?.load()
    }

    fun clearOverlays() {
        // Reloads overlays the same way; a no-op before getOverlays.
        overlayController?.load()
    }
}
