package com.zendelix.showcase.framework

import android.os.Bundle

/**
 * How a spacer between the modules of a page looks: its height and an optional divider line with
 * its margins (all in dp).
 */
class AppConfig private constructor(
    val height: Int,
    val divider: Boolean,
    val dividerStartMargin: Int,
    val dividerTopMargin: Int,
    val dividerEndMargin: Int
) {

    fun toBundle(): Bundle = Bundle().apply {
        putInt(KEY_HEIGHT, height)
        putBoolean(KEY_DIVIDER, divider)
        putInt(KEY_DIVIDER_START, dividerStartMargin)
        putInt(KEY_DIVIDER_TOP, dividerTopMargin)
        putInt(KEY_DIVIDER_END, dividerEndMargin)
    }

    class Builder internal constructor() {
        private var height = DEFAULT_HEIGHT
        private var divider = false
        private var dividerStartMargin = 0
        private var dividerTopMargin = 0
        private var dividerEndMargin = 0

        fun height(height: Int): Builder = apply { this.height = height }

        fun divider(divider: Boolean): Builder = apply { this.divider = divider }

        fun dividerStartMargin(margin: Int): Builder = apply { dividerStartMargin = margin }

        fun dividerTopMargin(margin: Int): Builder = apply { dividerTopMargin = margin }

        fun dividerEndMargin(margin: Int): Builder = apply { dividerEndMargin = margin }

        fun build(): AppConfig = AppConfig(height, divider, dividerStartMargin, dividerTopMargin, dividerEndMargin)
    }

    companion object {
        private const val DEFAULT_HEIGHT = 16
        private const val KEY_HEIGHT = "height"
        private const val KEY_DIVIDER = "divider"
        private const val KEY_DIVIDER_START = "divider_start_margin"
        private const val KEY_DIVIDER_TOP = "divider_top_margin"
        private const val KEY_DIVIDER_END = "divider_end_margin"

        @JvmStatic
        fun builder(): Builder = Builder()

        /**
         * The config stored in [bundle] by [toBundle]; the default spacer for none.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle?): AppConfig = Builder()
            .height(bundle?.getInt(KEY_HEIGHT, DEFAULT_HEIGHT) ?: DEFAULT_HEIGHT)
            .divider(bundle?.getBoolean(KEY_DIVIDER) ?: false)
            .dividerStartMargin(bundle?.getInt(KEY_DIVIDER_START) ?: 0)
            .dividerTopMargin(bundle?.getInt(KEY_DIVIDER_TOP) ?: 0)
            .dividerEndMargin(bundle?.getInt(KEY_DIVIDER_END) ?: 0)
            .build()
    }
}
