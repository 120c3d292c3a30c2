package knowledge

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Helpers for showing a content item on its detail page.
 */
object OoiDetailedHelper {

    /**
     * How the item's pictures are loaded: cropped to the view, and loaded anew once the item
     * changed (its last modification is part of the cache key).
     */
    @JvmStatic
    fun imageOptions(detailed: OoiDetailed): RequestOptions =
        RequestOptions()
            .centerCrop()
            .signature(ObjectKey("${detailed.id}:${detailed.meta?.timestamp?.lastModifiedAt}"))
}
