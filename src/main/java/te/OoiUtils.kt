package te

import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

object OoiUtils {

    /**
     * The item a feed entry is about.
     */
    @JvmStatic
    fun toOoiSnippet(feedItem: FeedItem): OoiSnippet? = feedItem.content
}
