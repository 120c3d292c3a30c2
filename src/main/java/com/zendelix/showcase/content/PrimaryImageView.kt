package com.zendelix.showcase.content

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.zendelix.sdk.GlideRequests

/**
 * The large picture of a content item: the image, an optional darkening overlay (for text laid
 * over it) and an optional separator line below it.
 */
open class PrimaryImageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    protected val imageView = ImageView(context)
    private val overlayView = View(context)
    private val separatorView = View(context)

    init {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        overlayView.setBackgroundColor(Color.argb(0x40, 0, 0, 0))
        addView(overlayView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        separatorView.setBackgroundColor(Color.LTGRAY)
        addView(separatorView, LayoutParams(LayoutParams.MATCH_PARENT,
            Math.max(1, resources.displayMetrics.density.toInt()), Gravity.BOTTOM))
    }

    fun setShowImageOverlay(show: Boolean) {
        overlayView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setShowSeparatorAfterImage(show: Boolean) {
        separatorView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun loadImage(glideRequests: GlideRequests, url: String, ooiId: String?, updatedAt: String?, imageId: String?) =
        loadImageForOoi(glideRequests, url, ooiId, updatedAt, imageId, null)

    /**
     * Loads the picture at [url] of the item [ooiId]; it is loaded anew when [updatedAt] or
     * [imageId] changed.
     */
    fun loadImageForOoi(
        glideRequests: GlideRequests,
        url: String,
        ooiId: String?,
        updatedAt: String?,
        imageId: String?,
        options: RequestOptions?
    ) {
        var request = glideRequests.load(url).signature(ObjectKey("$ooiId:$imageId:$updatedAt"))
        if (options != null) {
            request = request.apply(options)
        }
        request.into(imageView)
    }
}
