/*
 * Registers the SDK's model loaders with Glide's process-wide registry the first time any with()
 * overload runs, then wraps the Glide request manager for the given owner. Image and share-image
 * models are turned into addresses using the shared configuration read at each load, so a
 * configuration set after registration is still used. A model that yields no address is not
 * handled by these loaders.
 */
package com.zendelix.sdk

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.zendelix.sdk.api.socialshareimage.SocialShareImage
import com.zendelix.sdk.utils.glide.PluggableBitmapCreatorFactory
import com.zendelix.sdk.utils.glide.PluggableBitmapData
import java.io.InputStream

/**
 * Glide for the SDK's images: adds Glide's loaders for [OAImage], [SocialShareImage] (by their
 * addresses on the configured API server) and [PluggableBitmapData] once, then hands out the
 * request manager of a context, fragment, activity or view.
 */
object OAGlide {

    /**
     * setUp returns Unit; let only makes sure registration happens before Glide.with.
     */
    @JvmStatic
    fun with(context: Context): GlideRequests = setUp(context).let { GlideRequests(Glide.with(context)) }

    @JvmStatic
    fun with(fragment: Fragment): GlideRequests = setUp(fragment.requireContext()).let { GlideRequests(Glide.with(fragment)) }

    @JvmStatic
    fun with(activity: FragmentActivity): GlideRequests = setUp(activity).let { GlideRequests(Glide.with(activity)) }

    @JvmStatic
    fun with(view: View): GlideRequests = setUp(view.context).let { GlideRequests(Glide.with(view)) }

    @Volatile
    private var setUp = false

    /**
     * Synchronized, with a volatile flag, so that concurrent first calls register only once; the
     * flag is set only after the appends, so if they throw it stays false and the next call
     * retries.
     */
    @Synchronized
    private fun setUp(context: Context) {
        if (setUp) return
        val appContext = context.applicationContext ?: context
        Glide.get(appContext).registry
            .append(OAImage::class.java, InputStream::class.java, UrlModelLoaderFactory { it.url(OA.getSharedConfiguration()) })
            .append(SocialShareImage::class.java, InputStream::class.java, UrlModelLoaderFactory { it.url(OA.getSharedConfiguration()) })
            .append(PluggableBitmapData::class.java, Bitmap::class.java, PluggableBitmapCreatorFactory)
        setUp = true
    }

    /**
     * Loads a model through Glide's loader for its address; a model without one loads nothing.
     */
    private class UrlModelLoaderFactory<T : Any>(private val url: (T) -> String?) : ModelLoaderFactory<T, InputStream> {

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<T, InputStream> {
            // The actual fetch is delegated to whatever loader Glide has for GlideUrl to
            // InputStream.
            val urlLoader = multiFactory.build(GlideUrl::class.java, InputStream::class.java)
            return object : ModelLoader<T, InputStream> {
                override fun buildLoadData(model: T, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? =
                    url(model)?.let { urlLoader.buildLoadData(GlideUrl(it), width, height, options) }

                // Returning false for a model without an address lets Glide skip this loader for
                // that model instead of calling buildLoadData.
                override fun handles(model: T): Boolean = url(model) != null
            }
        }

        override fun teardown() {
        }
    }
}
