package com.zendelix.sdk

import android.net.Uri

/**
 * An image of the API server by id, for Glide ([OAGlide] loads it): at a size that keeps its
 * aspect for a width or a height, or the original; [alpha] asks for a PNG that keeps transparency.
 * An image without id loads nothing.
 */
class OAImage private constructor(builder: Builder) {

    val id: String? = builder.id
    val alpha: Boolean = builder.alpha
    val width: Int = builder.width
    val height: Int = builder.height
    val original: Boolean = builder.original

    /**
     * The image's address on the configured server, or null without an id or a server address.
     */
    fun url(configuration: Configuration?): String? {
        val id = id ?: return null
        val base = configuration?.apiServer?.url ?: return null
        return Uri.parse(base).buildUpon()
            .appendPath("images")
            .appendPath(id)
            .apply {
                if (!original) {
                    if (width > 0) appendQueryParameter("width", width.toString())
                    if (height > 0) appendQueryParameter("height", height.toString())
                }
                if (alpha) appendQueryParameter("format", "png")
            }
            .build()
            .toString()
    }

    override fun equals(other: Any?): Boolean = other is OAImage && other.id == id && other.alpha == alpha &&
        other.width == width && other.height == height && other.original == original

    override fun hashCode(): Int = listOf(id, alpha, width, height, original).hashCode()

    class Builder internal constructor(internal val id: String?) {

        internal var alpha = false
        internal var width = 0
        internal var height = 0
        internal var original = false

        fun alpha(alpha: Boolean): Builder = apply { this.alpha = alpha }

        fun maintainAspectWidth(width: Int): Builder = apply { this.width = width }

        fun maintainAspectHeight(height: Int): Builder = apply { this.height = height }

        fun originalImage(): Builder = apply { original = true }

        fun build(): OAImage = OAImage(this)
    }

    companion object {

        @JvmStatic
        fun builder(id: String?): Builder = Builder(id)
    }
}
