package app.social

import android.content.Context
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup

/**
 * How the signed-in user stands to a group.
 */
object SocialGroupMembership {

    private const val ROLE_ADMIN = "admin"

    /**
     * Whether the signed-in user manages the group: its creator or one of its admins. Signed out,
     * no group is managed.
     */
    @JvmStatic
    fun isManagedGroup(group: SocialGroup, context: Context?): Boolean {
        val userId = context?.let { OAX(it).community().user().activeSession?.userId } ?: return false
        return group.meta?.author?.id == userId ||
            group.participants.orEmpty().any { it.id == userId && it.role == ROLE_ADMIN }
    }
}
