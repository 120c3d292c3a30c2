/*
 * Holds an optional uri that is fixed once built; instances come only from Builder, and newBuilder
 * starts a Builder prefilled with this uri so a changed copy can be made.
 */
package com.zendelix.sdk.utils.glide

/**
 * Identifies a bitmap by its [uri] for loading through [PluggableBitmapCreatorFactory].
 */
@PublishedApi
internal class PluggableBitmapData private constructor(builder: Builder) {

    val uri: String? = builder.uri

    fun newBuilder(): Builder {
        return Builder(this)
    }

    class Builder {

        var uri: String? = null
            private set

        constructor()

        constructor(copy: PluggableBitmapData) : this() {
            uri = copy.uri
        }

        fun build(): PluggableBitmapData {
            return PluggableBitmapData(this)
        }

        /**
         * Returns the same Builder so calls can be chained before build.
         */
        fun uri(uri: String?): Builder {
            this.uri = uri
            return this
        }
    }

    companion object {
        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }
    }
}
