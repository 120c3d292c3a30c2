/*
 * Adapts a pluggable bitmap loader into Glide: the object holds one shared loader, build hands a
 * snapshot of it to each PluggableImageCreator, and that creator tells Glide whether a
 * PluggableBitmapData is handled and builds its cache key and BitmapCreator fetcher. The fetcher
 * passes the data and target size to the loader and reports the bitmap or a failure to Glide's
 * callback. teardown cancels the shared loader.
 */
package com.zendelix.sdk.utils.glide

import android.graphics.Bitmap
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import com.zendelix.sdk.ResultListener
import java.util.Locale

/**
 * Glide [ModelLoaderFactory] that creates [Bitmap]s for [PluggableBitmapData] with the current [pluggableBitmapLoader].
 */
@PublishedApi
internal object PluggableBitmapCreatorFactory : ModelLoaderFactory<PluggableBitmapData, Bitmap> {

    /**
     * Read only when build runs; assigning a new loader later does not change the loaders Glide
     * has already built.
     */
    @PublishedApi
    internal var pluggableBitmapLoader: PluggableBitmapLoader? = null

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<PluggableBitmapData, Bitmap> {
        return PluggableImageCreator(pluggableBitmapLoader)
    }

    override fun teardown() {
        pluggableBitmapLoader?.cancel()
    }

    class PluggableImageCreator(private val pluggableBitmapLoader: PluggableBitmapLoader?) : ModelLoader<PluggableBitmapData, Bitmap> {

        companion object {
            private const val PLUGGABLE_IMAGE_URI_TEMPLATE = "%s#pluggable"
        }

        override fun buildLoadData(
            pluggableBitmapData: PluggableBitmapData,
            width: Int,
            height: Int,
            options: Options,
        ): ModelLoader.LoadData<Bitmap> {
            // The cache key is the data's uri with a suffix, so "img/a.png" becomes
            // "img/a.png#pluggable"; a null uri is formatted as "null#pluggable".
            val uri = String.format(Locale.ENGLISH, PLUGGABLE_IMAGE_URI_TEMPLATE, pluggableBitmapData.uri)
            return ModelLoader.LoadData(ObjectKey(uri), BitmapCreator(pluggableBitmapLoader, pluggableBitmapData, width, height))
        }

        override fun handles(pluggableBitmapData: PluggableBitmapData): Boolean {
            // With no loader set, nothing is handled, so this model loader is not used for the
            // data.
            return pluggableBitmapLoader != null && pluggableBitmapLoader.canLoad(pluggableBitmapData)
        }
    }

    class BitmapCreator(private val pluggableBitmapLoader: PluggableBitmapLoader?, private val pluggableBitmapData: PluggableBitmapData, private val width: Int, private val height: Int) :
        DataFetcher<Bitmap> {

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
            // Without a loader the request fails at once and no loading is attempted.
            if (pluggableBitmapLoader == null) {
                callback.onLoadFailed(Exception("Failed to load bitmap: pluggableImageLoader is null"))
            } else {
                pluggableBitmapLoader
                    .load(
                        pluggableBitmapData, width, height,
                        ResultListener<Bitmap> { bitmap ->
                            if (bitmap != null) {
                                // A null bitmap from the loader is reported to Glide as a load
                                // failure naming the uri.
                                callback.onDataReady(bitmap)
                            } else {
                                callback.onLoadFailed(Exception("Failed to load bitmap for " + pluggableBitmapData.uri))
                            }
                        }
                    )
            }
        }

        override fun cancel() {}

        override fun cleanup() {}

        override fun getDataClass(): Class<Bitmap> {
            return Bitmap::class.java
        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }
    }

    /**
     * Contract for the plugged-in source: canLoad gates handles, load delivers a bitmap or null
     * through the listener, and cancel is called from teardown.
     */
    internal interface PluggableBitmapLoader {
        fun canLoad(pluggableBitmapData: PluggableBitmapData): Boolean
        fun load(pluggableBitmapData: PluggableBitmapData, width: Int, height: Int, resultListener: ResultListener<Bitmap>)
        fun cancel()
    }
}
