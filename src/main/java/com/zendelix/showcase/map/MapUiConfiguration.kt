package com.zendelix.showcase.map

import android.view.View

/**
 * How a map screen wants the map's controls: the scale, the top padding (pixels) for a sheet
 * over the map, the compass, the layer button and the speed dial's visibility.
 */
class MapUiConfiguration private constructor(builder: Builder) {

    val scaleBarVisible = builder.scaleBarVisible
    val paddingTop = builder.paddingTop
    val compassEnabled = builder.compassEnabled
    val layerButtonVisible = builder.layerButtonVisible
    val speedDialVisibility = builder.speedDialVisibility

    fun toBuilder(): Builder = Builder().setScaleBarVisible(scaleBarVisible).setPaddingTop(paddingTop)
        .setCompassEnabled(compassEnabled).setLayerButtonVisible(layerButtonVisible)
        .setSpeedDialVisibility(speedDialVisibility)

    class Builder {
        internal var scaleBarVisible = false
        internal var paddingTop = 0
        internal var compassEnabled = true
        internal var layerButtonVisible = true
        internal var speedDialVisibility = View.VISIBLE

        fun setScaleBarVisible(visible: Boolean) = apply { scaleBarVisible = visible }
        fun setPaddingTop(padding: Int) = apply { paddingTop = padding }
        fun setCompassEnabled(enabled: Boolean) = apply { compassEnabled = enabled }
        fun setLayerButtonVisible(visible: Boolean) = apply { layerButtonVisible = visible }
        fun setSpeedDialVisibility(visibility: Int) = apply { speedDialVisibility = visibility }
        fun build() = MapUiConfiguration(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
