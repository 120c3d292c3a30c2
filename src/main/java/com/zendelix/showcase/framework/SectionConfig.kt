/*
 * SectionConfig values are fixed once built, coming either from the Builder, whose unset fields
 * stay 0 and false, or from fromBundle. toBundle and fromBundle share the same four keys, so a
 * config written into a Bundle reads back with equal values.
 */
package com.zendelix.showcase.framework

import android.os.Bundle

/**
 * How a section between the widgets of a page looks: its height and margins (dp), and whether it
 * follows a part that can be collapsed.
 */
class SectionConfig private constructor(
    val height: Int,
    val collapsible: Boolean,
    val marginTop: Int,
    val marginBottom: Int
) {

    /**
     * Each field goes under the key fromBundle reads it from, so the two must change together.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putInt(KEY_HEIGHT, height)
        putBoolean(KEY_COLLAPSIBLE, collapsible)
        putInt(KEY_MARGIN_TOP, marginTop)
        putInt(KEY_MARGIN_BOTTOM, marginBottom)
    }

    /**
     * The constructor is internal, so code outside this module gets a Builder only through
     * builder().
     */
    class Builder internal constructor() {
        private var height = 0
        private var collapsible = false
        private var marginTop = 0
        private var marginBottom = 0

        fun height(height: Int) = apply { this.height = height }
        fun collapsible(collapsible: Boolean) = apply { this.collapsible = collapsible }
        fun marginTop(marginTop: Int) = apply { this.marginTop = marginTop }
        fun marginBottom(marginBottom: Int) = apply { this.marginBottom = marginBottom }
        fun build() = SectionConfig(height, collapsible, marginTop, marginBottom)
    }

    companion object {
        private const val KEY_HEIGHT = "height"
        private const val KEY_COLLAPSIBLE = "collapsible"
        private const val KEY_MARGIN_TOP = "margin_top"
        private const val KEY_MARGIN_BOTTOM = "margin_bottom"

        @JvmStatic
        fun builder() = Builder()

        /**
         * A null bundle, or one lacking a key, gives 0 or false for that field, the same as an
         * unset Builder.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle?): SectionConfig = SectionConfig(
            bundle?.getInt(KEY_HEIGHT) ?: 0,
            bundle?.getBoolean(KEY_COLLAPSIBLE) ?: false,
            bundle?.getInt(KEY_MARGIN_TOP) ?: 0,
            bundle?.getInt(KEY_MARGIN_BOTTOM) ?: 0
        )
    }
}
