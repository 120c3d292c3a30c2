/*
 * Runs coordinate lookups through the OAX client and publishes each result as LiveData for the
 * screen to observe. searchW3W turns typed text into pointData, convertCoordinate fills w3wData
 * from a point, and formatCoordinates turns a formatter into labelled strings in formattedData.
 * getCoordinateGrids creates one grid-name LiveData on its first call and returns that same
 * instance afterwards. onCleared destroys that LiveData and cancels the OAX client.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.geo.CoordinateSystem
import app.category.ApplicationLiveData
import app.format.CoordinateFormatter
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import com.zendelix.sdk.objects.platformdata.CoordinateGrid
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.Suggestion

/**
 * Holds data related to coordinates: formatted coordinates, w3w address, selected point, and
 * coordinate grids.
 */
class CoordinatesViewModel(application: Application) : AndroidViewModel(application) {

    private val oax = OAX(application)

    /**
     * Fallback grid names that CoordinateGridsLiveData uses when the grid request returns null;
     * all but W3W also match branches in formatCoordinates.
     */
    private val coordinateFormats = arrayOf(
        CoordinatesItem.Type.DD.mRawValue,
        CoordinatesItem.Type.DMS.mRawValue,
        CoordinatesItem.Type.UTM.mRawValue,
        "british",
        "osigrid",
        "swiss",
        CoordinatesItem.Type.W3W.mRawValue,
    )

    /**
     * Set by onConvertResult: null after a null conversion result, and left unchanged when the
     * result has no W3W entry.
     */
    private val w3wMutableData = MutableLiveData<String?>()
    val w3wData: LiveData<String?> = w3wMutableData

    /**
     * Set by onSuggestions; becomes null when the search returns nothing.
     */
    private val pointMutableData = MutableLiveData<ApiLocation?>()
    val pointData: LiveData<ApiLocation?> = pointMutableData

    /**
     * Starts as null; formatCoordinates writes either a list or null here.
     */
    private val formattedMutableData = MutableLiveData<List<Pair<String, String?>>?>(null)
    val formattedData: LiveData<List<Pair<String, String?>>?> = formattedMutableData

    /**
     * Created lazily by getCoordinateGrids and kept so that repeated calls share one instance and
     * onCleared can destroy it.
     */
    private var coordinateGridsLiveData: ApplicationLiveData<List<String>>? = null

    override fun onCleared() {
        super.onCleared()
        coordinateGridsLiveData?.destroy()

        oax.cancel()
    }

    fun searchW3W(coordinateW3W: String) {
        // Only one coordinate suggestion is requested, because onSuggestions reads just the first
        // item.
        val query = SuggestQuery.builder()
            .query(coordinateW3W)
            .type(Suggestion.Type.COORDINATE)
            .count(1)
            .build()
        oax.search().suggest(query).async { result ->
            onSuggestions(result)
        }
    }

    private fun onSuggestions(result: List<Suggestion>?) {
        // A null or empty result clears the point, but a first item that is not a valid
        // CoordinateSuggestion leaves the previous point in place.
        if (result.isNullOrEmpty()) {
            pointMutableData.value = null
        } else {
            val item = result.first()
            (item as? CoordinateSuggestion)?.let {
                if (item.isValid) {
                    val location = item.point
                    pointMutableData.value = location
                }
            }
        }
    }

    /**
     * Builds one (format, text) pair per recognised entry, in the caller's order. The text is null
     * when that system's formatter is null. Entries without a branch, such as W3W, add nothing, so
     * an order of DD then W3W gives a single pair. An empty order or no formatter gives null.
     */
    fun formatCoordinates(coordinatesListOrder: List<String>, formatter: CoordinateFormatter?) {
        // Both cases clear the list, so observers do not keep a list built from an older
        // formatter.
        if (coordinatesListOrder.isEmpty() || formatter == null) {
            formattedMutableData.value = null
            return
        }

        val formatted = ArrayList<Pair<String, String?>>()

        // Output order follows the caller's list, so a key that appears twice yields two pairs.
        coordinatesListOrder.forEach { coordinateFormat ->
            when (coordinateFormat) {
                CoordinatesItem.Type.DD.mRawValue ->
                    formatter?.formatterFor(CoordinateSystem.DECIMAL)?.format()?.format().let {
                        formatted.add(coordinateFormat to it)
                    }

                CoordinatesItem.Type.DMS.mRawValue ->
                    formatter?.formatterFor(CoordinateSystem.GEOGRAPHIC)?.formatted().let {
                        formatted.add(coordinateFormat to it)
                    }

                CoordinatesItem.Type.UTM.mRawValue ->
                    formatter?.formatterFor(CoordinateSystem.UTM)?.formatted().let {
                        formatted.add(coordinateFormat to it)
                    }

                "british" ->
                    formatter?.formatterFor(CoordinateSystem.BRITISH_GRID)?.formatted()
                            .let {
                                formatted.add(coordinateFormat to it)
                            }

                "osigrid" ->
                    formatter?.formatterFor(CoordinateSystem.IRISH_GRID)?.formatted().let {
                        formatted.add(coordinateFormat to it)
                    }

                "swiss" ->
                    formatter?.formatterFor(CoordinateSystem.SWISS_LV95)?.formatted().let {
                        formatted.add(coordinateFormat to it)
                    }
            }
        }

        // Assigning value rather than posting means this method has to be called on the main
        // thread.
        formattedMutableData.value = formatted
    }

    /**
     * Returns the cached instance when there is one; otherwise it builds a new one, calls
     * propagateActive on it and stores it.
     */
    fun getCoordinateGrids(): LiveData<List<String>> {
        coordinateGridsLiveData?.let {
            return it
        }

        return CoordinateGridsLiveData(getApplication()).also { liveData ->
            coordinateGridsLiveData = liveData
            liveData.propagateActive()
        }
    }

    /**
     * Inner, so that onGridsLoaded can read the outer coordinateFormats array.
     */
    private inner class CoordinateGridsLiveData(application: Application) :
        ApplicationLiveData<List<String>>(application) {

        override fun load() {
            // Uses oax() inherited from ApplicationLiveData, not the ViewModel's oax field.
            val request = oax().platformData().loadCoordinateGrids()
            request.async { result -> onGridsLoaded(result) }
        }

        private fun onGridsLoaded(result: List<CoordinateGrid>?) {
            // A null result falls back to the seven built-in names, but an empty list from the
            // request is kept as empty.
            value = result?.map { it.name } ?: coordinateFormats.asList()
        }

    }

    /**
     * The result reaches w3wData through onConvertResult.
     */
    fun convertCoordinate(point: ApiLocation) {
        oax.platformData().convertCoordinate(point).async { result ->
            onConvertResult(result)
        }
    }

    private fun onConvertResult(result: List<CoordinatesItem>?) {

        if (result == null)
            w3wMutableData.value = null
        else {
            // Only the first W3W entry counts. Other coordinate types are ignored, and if there is
            // no W3W entry the previous value stays.
            val item = result.firstOrNull { it.type == CoordinatesItem.Type.W3W }
            item?.let {
                w3wMutableData.value = it.value
            }
        }
    }
}
