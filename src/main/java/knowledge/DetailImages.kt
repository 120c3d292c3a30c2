package knowledge

import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * The images a content item's header shows.
 */
object DetailImages {

    /**
     * The item's images with its primary image first; the primary image alone if the list does not
     * hold it.
     */
    @JvmStatic
    fun imagesOf(detailed: OoiDetailed): List<Image> {
        val primaryId = detailed.primaryImage?.id ?: return detailed.images
        val primary = detailed.images.firstOrNull { it.id == primaryId } ?: return detailed.images
        return listOf(primary) + detailed.images.filter { it !== primary }
    }
}
