package com.zendelix.showcase.map

import androidx.annotation.MenuRes

/**
 * What the map's speed-dial button offers for the screen shown: whether it is enabled, whether
 * the map is in front, its menu, and its size and offset from the bottom (px), which the screen's
 * own buttons keep clear of.
 */
class SpeedDialMenu private constructor(builder: Builder) {

    val isEnabled: Boolean = builder.enabled
    val isMapVisible: Boolean = builder.mapVisible
    @MenuRes val menuRes: Int = builder.menuRes
    val itemHeight: Int = builder.getItemHeight()
    val bottomOffset: Int = builder.getBottomOffset()
    val width: Int = builder.getWidth()

    fun newBuilder(): Builder = Builder().also {
        it.enabled(isEnabled).mapVisible(isMapVisible).menuRes(menuRes)
            .itemHeight(itemHeight).bottomOffset(bottomOffset).width(width)
    }

    class Builder {
        internal var enabled = true
        internal var mapVisible = false
        internal var menuRes = 0
        private var itemHeight = 0
        private var bottomOffset = 0
        private var width = 0

        fun enabled(enabled: Boolean) = apply { this.enabled = enabled }
        fun mapVisible(visible: Boolean) = apply { mapVisible = visible }
        fun menuRes(@MenuRes menuRes: Int) = apply { this.menuRes = menuRes }
        fun itemHeight(height: Int) = apply { itemHeight = height }
        fun bottomOffset(offset: Int) = apply { bottomOffset = offset }
        fun width(width: Int) = apply { this.width = width }

        fun getItemHeight() = itemHeight
        fun getBottomOffset() = bottomOffset
        fun getWidth() = width

        fun build() = SpeedDialMenu(this)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
