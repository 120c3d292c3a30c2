package com.zendelix.showcase.map

import android.content.Context

/**
 * How a screen wants the map ([MapFragment.applyMapState]): its speed-dial menu, its lock button, no bottom padding
 * of its own (the bottom bar's room is added by the options), and whether the status bar above
 * lets the map show through.
 */
class MapAppearance @JvmOverloads constructor(
    @JvmField val translucent: Boolean = true,
    menuResId: Int? = null,
    mapLockButtonEnabled: Boolean? = null
) : MapViewState(padding = intArrayOf(-1, -1, -1, 0), mapLockButtonEnabled = mapLockButtonEnabled, menuResId = menuResId) {

    companion object {
        /**
         * The appearance of screens that ask for none: a translucent status bar over the map.
         */
        @JvmStatic
        fun defaults(context: Context): MapAppearance = MapAppearance(true)
    }
}
