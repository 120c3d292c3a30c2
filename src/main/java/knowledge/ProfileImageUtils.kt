package knowledge

import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * The pictures of a user profile.
 */
object ProfileImageUtils {

    /**
     * The profile picture first, then the profile's other images (such as the background), each
     * once; empty for no user.
     */
    @JvmStatic
    fun collectProfileAndBackgroundImages(user: User?): List<Image> {
        user ?: return emptyList()
        val images = mutableListOf<Image>()
        user.primaryImage?.id?.let { id -> images += Image.builder().id(id).build() }
        user.images.orEmpty().filter { image -> images.none { it.id == image.id } }.forEach { images += it }
        return images
    }
}
