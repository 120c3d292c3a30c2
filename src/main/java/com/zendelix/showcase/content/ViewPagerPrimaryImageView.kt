package com.zendelix.showcase.content

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.signature.ObjectKey
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.IdObject
import com.zendelix.sdk.objects.ooi.verbose.Image

/**
 * A header of swipeable images: one page per image of a content item, or a single page loaded
 * from a URL when the item has no image list. An overlay icon (a badge) may sit over the pages.
 */
open class ViewPagerPrimaryImageView : ConstraintLayout {

    protected var glideRequests: GlideRequests? = null
        private set

    private val pager = ViewPager(context)
    private val overlay = ImageView(context)
    private val adapter = ImagesAdapter()
    private var itemClickListener: ((Image) -> Unit)? = null

    @DrawableRes
    private var errorImageResId: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        pager.id = View.generateViewId()
        pager.adapter = adapter
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        overlay.visibility = View.GONE
        addView(overlay, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topToTop = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
        })
    }

    fun setGlideRequests(glideRequests: GlideRequests) {
        this.glideRequests = glideRequests
    }

    /**
     * The image shown when a page fails to load; 0 shows none.
     */
    fun setErrorImageResId(@DrawableRes resId: Int) {
        errorImageResId = resId
    }

    /**
     * Called with the image of the clicked page; a page loaded from a URL alone takes no clicks.
     */
    fun setItemClickListener(listener: (Image) -> Unit) {
        itemClickListener = listener
    }

    /**
     * Shows the images, starting at the primary image; without images, the single image at [url].
     */
    fun setImages(glideRequests: GlideRequests, url: String?, ooiId: String?, changedByClientAt: String?,
                  primaryImageId: String?, images: List<Image>?) {
        showImages(glideRequests, url, ooiId, changedByClientAt, primaryImageId, primaryImageId, images, 0)
    }

    /**
     * Shows the images starting at [primaryImageId] (or [imageId]), with the overlay icon if
     * [overlayIconResId] is not 0. Without images, the single image at [url] or of [imageId].
     */
    fun showImages(glideRequests: GlideRequests?, url: String?, ooiId: String?, changedByClientAt: String?,
                   imageId: String?, primaryImageId: String?, images: List<Image>?, @DrawableRes overlayIconResId: Int) {
        this.glideRequests = glideRequests
        visibility = View.VISIBLE
        adapter.update(images.orEmpty(), url, imageId, changedByClientAt)
        val startId = primaryImageId ?: imageId
        val start = images.orEmpty().indexOfFirst { it.id == startId }
        pager.setCurrentItem(if (start >= 0) start else 0, false)
        if (overlayIconResId != 0) {
            overlay.setImageResource(overlayIconResId)
            overlay.visibility = View.VISIBLE
        } else {
            overlay.visibility = View.GONE
        }
    }

    /**
     * Shows the one image at [url], or the image [imageId] when there is no URL.
     */
    fun loadImage(glideRequests: GlideRequests, url: String?, ooiId: String?, changedByClientAt: String?, imageId: String?) {
        showImages(glideRequests, url, ooiId, changedByClientAt, imageId, imageId, null, 0)
    }

    private inner class ImagesAdapter : PagerAdapter() {

        private var images: List<Image> = emptyList()
        private var url: String? = null
        private var imageId: String? = null
        private var changedByClientAt: String? = null

        fun update(images: List<Image>, url: String?, imageId: String?, changedByClientAt: String?) {
            this.images = images
            this.url = url
            this.imageId = imageId
            this.changedByClientAt = changedByClientAt
            notifyDataSetChanged()
        }

        override fun getCount(): Int = if (images.isNotEmpty()) images.size else if (url != null || imageId != null) 1 else 0

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun getItemPosition(item: Any): Int = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = images.getOrNull(position)
            val view = ImageView(container.context)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            if (image != null) {
                view.setOnClickListener { itemClickListener?.invoke(image) }
            }
            container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // An image of the list loads by its id; the single page by its URL (its version is the
            // change time, so an edited image is not taken from the cache).
            val model: Any? = if (image != null) OAImage.builder(image.id).build() else url ?: OAImage.builder(imageId).build()
            var request = glideRequests?.load(model) ?: return view
            if (errorImageResId != 0) {
                request = request.error(errorImageResId)
            }
            val version = changedByClientAt
            if (image == null && version != null) {
                request = request.signature(ObjectKey(version))
            }
            request.into(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }

    companion object {

        /**
         * The first of the images, as the id of the image to start at; null for none.
         */
        @JvmStatic
        fun firstImage(images: List<Image>?): IdObject? = images?.firstOrNull()?.let { IdObject(it.id) }
    }
}
