/*
 * Holds a divider's layout as fixed values that are set through Builder and carried through a
 * Bundle. toBundle writes five keys that fromBundle reads back, so the key strings on both sides
 * must stay the same.
 */
package com.zendelix.showcase.framework

import android.os.Bundle
import android.view.Gravity

/**
 * How a divider is laid out, in dp: its height, horizontal margin and padding, whether it draws a
 * line and where the line sits.
 */
class DividerOptions private constructor(
    val size: Int,
    val drawDivider: Boolean,
    val margin: Int,
    val padding: Int,
    val gravity: Int
) {

    /**
     * A key renamed on one side only reads back as its default: 0 or false, or CENTER for gravity.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putInt("size", size)
        putBoolean("draw_divider", drawDivider)
        putInt("margin", margin)
        putInt("padding", padding)
        putInt("gravity", gravity)
    }

    /**
     * The internal constructor keeps callers outside the module on builder().
     */
    class Builder internal constructor() {
        private var size = 0
        private var drawDivider = false
        private var margin = 0
        private var padding = 0
        /**
         * CENTER is the same default that fromBundle uses when gravity is missing, so a fresh
         * Builder and an empty Bundle agree.
         */
        private var gravity = Gravity.CENTER

        fun size(size: Int) = apply { this.size = size }
        /**
         * height and visible set the same fields as size and drawDivider; every setter returns the
         * Builder so that calls chain.
         */
        fun height(height: Int) = size(height)
        fun drawDivider(draw: Boolean) = apply { drawDivider = draw }
        fun visible(visible: Boolean) = drawDivider(visible)
        fun margin(margin: Int) = apply { this.margin = margin }
        fun padding(padding: Int) = apply { this.padding = padding }
        fun gravity(gravity: Int) = apply { this.gravity = gravity }

        fun build() = DividerOptions(size, drawDivider, margin, padding, gravity)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()

        @JvmStatic
        fun fromBundle(bundle: Bundle): DividerOptions = DividerOptions(
            bundle.getInt("size"),
            bundle.getBoolean("draw_divider"),
            bundle.getInt("margin"),
            bundle.getInt("padding"),
            bundle.getInt("gravity", Gravity.CENTER)
        )
    }
}
