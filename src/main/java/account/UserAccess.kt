package account

import com.zendelix.sdk.objects.ooi.verbose.User
import utils.MembershipUtils

/**
 * Whether the user's membership includes saving content for offline use.
 */
val User.hasDownloadAccess: Boolean
    get() = membership?.let { MembershipUtils.hasActiveMembership(it) } == true
