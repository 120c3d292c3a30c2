/*
 * Holds a screen's map display settings as read-only values made through a nested builder. The
 * constructor copies all eight builder values once, so later changes to that builder do not reach
 * options already built. newBuilder goes the other way and fills a fresh builder from an existing
 * instance, so a caller can change a few settings without altering the original.
 */
package com.zendelix.showcase.map

/**
 * How a screen wants the map shown behind it: paddings in pixels (the map keeps its content out
 * of them), compass, logo and zoom controls, and whether the map stays visible with nothing on it.
 */
class MapOptions private constructor(builder: Builder) {

    /**
     * Paddings are read through the builder's getters because its padding fields are private; the
     * four flags below read internal fields directly.
     */
    val paddingLeft: Int = builder.getPaddingLeft()
    val paddingTop: Int = builder.getPaddingTop()
    val paddingRight: Int = builder.getPaddingRight()
    val paddingBottom: Int = builder.getPaddingBottom()
    val isCompassEnabled: Boolean = builder.compassEnabled
    val isLogoEnabled: Boolean = builder.logoEnabled
    val isUserZoomControlEnabled: Boolean = builder.userZoomControlEnabled
    val isVisibleOnEmpty: Boolean = builder.visibleOnEmpty

    /**
     * For example, options.newBuilder().setPaddingTop(8).build() gives a copy with only the top
     * padding changed.
     */
    fun newBuilder(): Builder = Builder(this)

    /**
     * Defaults: every padding is 0 and every flag is true.
     */
    class Builder() {
        private var paddingLeft = 0
        private var paddingTop = 0
        private var paddingRight = 0
        private var paddingBottom = 0
        internal var compassEnabled = true
        internal var logoEnabled = true
        internal var userZoomControlEnabled = true
        internal var visibleOnEmpty = true

        internal constructor(options: MapOptions) : this() {
            paddingLeft = options.paddingLeft
            paddingTop = options.paddingTop
            paddingRight = options.paddingRight
            paddingBottom = options.paddingBottom
            compassEnabled = options.isCompassEnabled
            logoEnabled = options.isLogoEnabled
            userZoomControlEnabled = options.isUserZoomControlEnabled
            visibleOnEmpty = options.isVisibleOnEmpty
        }

        fun getPaddingLeft() = paddingLeft
        fun getPaddingTop() = paddingTop
        fun getPaddingRight() = paddingRight
        fun getPaddingBottom() = paddingBottom

        // Each setter stores its value as given and returns the same builder so calls can chain.
        fun setPaddingLeft(padding: Int) = apply { paddingLeft = padding }
        fun setPaddingTop(padding: Int) = apply { paddingTop = padding }
        fun setPaddingRight(padding: Int) = apply { paddingRight = padding }
        fun setPaddingBottom(padding: Int) = apply { paddingBottom = padding }

        fun setCompassEnabled(enabled: Boolean) = apply { compassEnabled = enabled }
        fun setLogoEnabled(enabled: Boolean) = apply { logoEnabled = enabled }
        fun userZoomControlEnabled(enabled: Boolean) = apply { userZoomControlEnabled = enabled }
        fun visibleOnEmpty(visible: Boolean) = apply { visibleOnEmpty = visible }

        fun build() = MapOptions(this)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
