package com.zendelix.showcase.map

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.viewmodel.MapViewModel
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import elevation.ElevationLoader
import elevation.ElevationSource
import elevation.NavigationTarget
import kotlin.math.roundToInt

/**
 * A banner over the map with the height of a point (a snippet's, or a marker's where it was
 * dragged to), looked up from the server's elevation service.
 */
class MapSpotHeightsBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val client = OAX(context)
    private val loader = ElevationLoader.builder()
        .withSource(ElevationSource(MapViewModel.DefaultLimits()))
        .withNavigation(NavigationTarget())
    private var point: ApiLocation? = null

    /**
     * Shows the height of [location] (nothing for null).
     */
    @Suppress("UNUSED_PARAMETER")
    fun update(fragment: MapFragment, location: ApiLocation?) {
        point = location
        text = null
        location ?: return
        client.util().block { loader.loadElevations(LatLng(location.latitude, location.longitude)) }.async { result ->
            // A result for a point that was replaced since is dropped.
            if (point !== location) return@async
            val height = result?.elevations?.firstOrNull() ?: location.altitude
            text = height?.let { "${it.roundToInt()} m" }
        }
    }

    override fun onDetachedFromWindow() {
        client.cancel()
        super.onDetachedFromWindow()
    }
}
