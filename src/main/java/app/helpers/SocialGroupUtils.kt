package app.helpers

import android.content.Context
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup

/**
 * How the signed-in user stands to a group, from the group's participants and their roles
 * ("admin", "member", "requested"). Signed out, the user stands in no group.
 */
object SocialGroupUtils {

    private const val ROLE_ADMIN = "admin"
    private const val ROLE_MEMBER = "member"
    private const val ROLE_REQUESTED = "requested"
    private const val ROLE_INVITED = "invited"

    /**
     * A member or admin of the group.
     */
    @JvmStatic
    fun isMember(group: SocialGroup, context: Context?): Boolean {
        val role = roleOf(group, context) ?: return false
        return role == ROLE_MEMBER || role == ROLE_ADMIN
    }

    /**
     * Asked to join and not answered yet.
     */
    @JvmStatic
    fun hasRequestedMembership(group: SocialGroup, context: Context?): Boolean = roleOf(group, context) == ROLE_REQUESTED

    /**
     * The creator or an admin of the group.
     */
    @JvmStatic
    fun canEdit(group: SocialGroup, context: Context?): Boolean {
        val userId = userId(context) ?: return false
        return group.meta?.author?.id == userId || roleOf(group, context) == ROLE_ADMIN
    }

    /**
     * The group's posts are for its members (and whoever may edit it).
     */
    @JvmStatic
    fun canSeeComments(group: SocialGroup, context: Context?): Boolean = isMember(group, context) || canEdit(group, context)

    /**
     * The user made the group.
     */
    @JvmStatic
    fun isOwner(group: SocialGroup, context: Context?): Boolean {
        val userId = userId(context) ?: return false
        return group.meta?.author?.id == userId
    }

    /**
     * Invited by the group and not answered yet.
     */
    @JvmStatic
    fun isInvited(group: SocialGroup, context: Context?): Boolean = roleOf(group, context) == ROLE_INVITED

    /**
     * An invitation that was taken: the user is a member now.
     */
    @JvmStatic
    fun hasAcceptedInvitation(group: SocialGroup, context: Context?): Boolean = isMember(group, context)

    @JvmStatic
    fun hasRequestedJoin(group: SocialGroup, context: Context?): Boolean = hasRequestedMembership(group, context)

    private fun roleOf(group: SocialGroup, context: Context?): String? {
        val userId = userId(context) ?: return null
        return group.participants.orEmpty().firstOrNull { it.id == userId }?.role
    }

    private fun userId(context: Context?): String? = context?.let { OAX(it).community().user().activeSession?.userId }
}
