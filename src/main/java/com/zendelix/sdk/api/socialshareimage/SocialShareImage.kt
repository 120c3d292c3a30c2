/*
 * Holds the settings for one share picture as an immutable value built from an item id. url()
 * turns those settings into an address under the configured API server. equals and hashCode
 * compare all five fields, so two images with the same settings count as the same.
 */
package com.zendelix.sdk.api.socialshareimage

import android.net.Uri
import com.zendelix.sdk.Configuration

/**
 * The picture the server draws for sharing a content item (its image with title and figures), at
 * a size, for Glide ([com.zendelix.sdk.OAGlide] loads it).
 */
class SocialShareImage private constructor(builder: Builder) {

    val ooiId: String = builder.ooiId
    val imageId: String? = builder.imageId
    val width: Int = builder.width
    val height: Int = builder.height
    val imperial: Boolean = builder.imperial

    fun url(configuration: Configuration?): String? {
        // Gives null, not an address, when there is no configuration or it has no API server URL.
        val base = configuration?.apiServer?.url ?: return null
        return Uri.parse(base).buildUpon()
            .appendPath("socialshareimage")
            .appendPath(ooiId)
            .apply {
                imageId?.let { appendQueryParameter("imageId", it) }
                // Zero (the default) or a negative size leaves the parameter off. Example:
                // maintainAspect(400, 0) with the defaults gives
                // <server>/socialshareimage/<id>?width=400&units=metric.
                if (width > 0) appendQueryParameter("width", width.toString())
                if (height > 0) appendQueryParameter("height", height.toString())
                // Always sent, so the server gets "metric" unless imperial was set.
                appendQueryParameter("units", if (imperial) "imperial" else "metric")
            }
            .build()
            .toString()
    }

    override fun equals(other: Any?): Boolean = other is SocialShareImage && other.ooiId == ooiId &&
        other.imageId == imageId && other.width == width && other.height == height && other.imperial == imperial

    /**
     * Hashes the same fields equals compares, keeping the two consistent.
     */
    override fun hashCode(): Int = listOf(ooiId, imageId, width, height, imperial).hashCode()

    /**
     * Its constructor is internal; other code starts a builder through builder(ooiId).
     */
    class Builder internal constructor(internal val ooiId: String) {

        internal var imageId: String? = null
        internal var width = 0
        internal var height = 0
        internal var imperial = false

        fun imageId(imageId: String?): Builder = apply { this.imageId = imageId }

        /**
         * The largest width and height the picture may have; it keeps its aspect within them.
         */
        fun maintainAspect(width: Int, height: Int): Builder = apply {
            this.width = width
            this.height = height
        }

        fun distanceUnitTypeImperial(imperial: Boolean): Builder = apply { this.imperial = imperial }

        fun build(): SocialShareImage = SocialShareImage(this)
    }

    companion object {

        @JvmStatic
        fun builder(ooiId: String): Builder = Builder(ooiId)
    }
}
