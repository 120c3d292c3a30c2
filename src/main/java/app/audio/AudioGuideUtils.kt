package app.audio

import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * The audio guide of a content item: the recordings among its media.
 */
object AudioGuideUtils {

    @JvmStatic
    fun hasAudioGuide(ooi: OoiDetailed): Boolean = getAudioTracks(ooi).isNotEmpty()

    /**
     * The item's recordings, in the order of its media.
     */
    @JvmStatic
    fun getAudioTracks(ooi: OoiDetailed): List<Image> = ooi.images.filter { it.hasRelation(ImageSnippet.Relation.IS_AUDIO) }
}
