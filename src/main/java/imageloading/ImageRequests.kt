package imageloading

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.verbose.Image

/**
 * Glide requests for content images. An image still on the device (picked, not uploaded yet)
 * loads from its local URI, one on the server through [OAImage], scaled to [width] or [height]
 * when given.
 */
object ImageRequests {

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun load(context: Context?, glide: GlideRequests, width: Int?, height: Int?, image: Image): RequestBuilder<Drawable> {
        val id = image.id
        if (id != null && (id.startsWith("content:") || id.startsWith("file:"))) {
            return glide.load(id)
        }
        val builder = OAImage.builder(id)
        width?.let { builder.maintainAspectWidth(it) }
        height?.let { builder.maintainAspectHeight(it) }
        return glide.load(builder.build())
    }
}
