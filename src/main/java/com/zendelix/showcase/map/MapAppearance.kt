package com.zendelix.showcase.map

import android.content.Context

/**
 * How a screen wants the map and the status bar above it: whether the status bar lets the map
 * show through.
 */
class MapAppearance(@JvmField val translucent: Boolean) {

    companion object {
        /**
         * The appearance of screens that ask for none: a translucent status bar over the map.
         */
        @JvmStatic
        fun defaults(context: Context): MapAppearance = MapAppearance(true)
    }
}
