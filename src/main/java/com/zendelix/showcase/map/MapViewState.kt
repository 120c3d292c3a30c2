package com.zendelix.showcase.map

/**
 * What a screen wants of the map while it is shown: padding (start, top, end, bottom in pixels;
 * -1 keeps the current value), the padding in fullscreen (null: none of its own), the buttons,
 * the compass, the lock button, the scale, gestures and the menu of the map's options. A null
 * value leaves that part as it is.
 */
open class MapViewState @JvmOverloads constructor(
    @JvmField val padding: IntArray = intArrayOf(-1, -1, -1, -1),
    @JvmField val fullscreenPadding: IntArray? = null,
    @JvmField val additionalMapScalePadding: Int = 0,
    @JvmField val mapInteractionEnabled: Boolean = true,
    @JvmField val bottomButtonsVisible: Boolean? = null,
    @JvmField val compassVisibility: Int? = null,
    @JvmField val mapLockButtonEnabled: Boolean? = null,
    @JvmField val mapScaleViewEnabled: Boolean? = null,
    @JvmField val menuResId: Int? = null
)
