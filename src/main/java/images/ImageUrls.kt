package images

import android.view.View
import androidx.core.util.Pair
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAImage

/**
 * Addresses of content images on the API server, and the transition names shared-element
 * transitions match images by.
 */
object ImageUrls {

    /**
     * A view or screen that can name the views of its loaded images for a shared-element
     * transition.
     */
    interface ImageLoadListener {
        fun getSharedElements(vararg extras: Any?): List<Pair<View, String>>? = emptyList()
    }

    /**
     * The address of the image (or, without an image id, of the content's own image); the
     * transition name when no server is configured.
     */
    @JvmStatic
    fun build(ooiId: String?, imageId: String?): String =
        OAImage.builder(imageId ?: ooiId).build().url(OA.getSharedConfiguration()) ?: transitionName(ooiId, imageId)

    @JvmStatic
    fun buildUrl(ooiId: String?, imageId: String?): String = build(ooiId, imageId)

    @JvmStatic
    fun getUrl(ooiId: String?, imageId: String?): String = build(ooiId, imageId)

    /**
     * The address of the static map of a content item, at the given size ("WIDTHxHEIGHT", null
     * for the server's default).
     */
    @JvmStatic
    fun staticMapUrl(ooiId: String?, size: String?): String {
        val base = OA.getSharedConfiguration()?.apiServer?.url ?: return transitionName(ooiId, "map")
        val url = base.trimEnd('/') + "/images/map-" + ooiId
        return if (size == null) url else "$url?size=$size"
    }

    /**
     * The transition name of an image: the same for the same content and image on every screen.
     */
    @JvmStatic
    fun transitionName(ooiId: String?, imageId: String?): String =
        listOfNotNull(ooiId, imageId).joinToString("_", prefix = "image_")
}
