package navigation

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.verbose.User
import formatting.OoiFormatter

/**
 * A section of My Page: it shows the signed-in user (null when signed out) and the for-you answer,
 * and asks its listener to open pages.
 */
interface MyPageSection {
    fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, user: User?, syncStatus: SyncStatus)

    fun bindForYou(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, forYouAnswer: ForYouAnswer?)

    fun setListener(listener: MyPageListener?)
}
