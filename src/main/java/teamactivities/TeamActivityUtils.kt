/*
 * Decides how the signed-in user relates to a team activity by comparing the active session's user
 * id with the activity's author id and its participant list. Every check first resolves that user
 * id, so a null context or no active session gives false. Several public methods only delegate to
 * isOwner, isParticipant or hasRequestedJoin, so changing one of those changes its aliases too.
 */
package teamactivities

import android.content.Context
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.TeamActivityParticipant
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity

/**
 * How the signed-in user stands to a team activity: its creator, or a participant whose state is
 * "invited", "requested" or "accepted". Signed out, the user stands in none of these ways.
 */
object TeamActivityUtils {

    /**
     * States are compared with == on the exact string, so a state that differs only in case, such
     * as "Accepted", matches none of these.
     */
    private const val STATE_ACCEPTED = "accepted"
    private const val STATE_INVITED = "invited"
    private const val STATE_REQUESTED = "requested"

    private fun userId(context: Context?): String? =
        context?.let { OAX(it).community().user().activeSession?.userId }

    /**
     * Takes the first participant whose id equals the user id. A null list counts as empty, and
     * any later duplicate entry is never looked at.
     */
    private fun participant(teamActivity: TeamActivity, context: Context?): TeamActivityParticipant? {
        val userId = userId(context) ?: return null
        return teamActivity.participants.orEmpty().firstOrNull { it.id == userId }
    }

    @JvmStatic
    fun isOwner(teamActivity: TeamActivity, context: Context?): Boolean {
        val userId = userId(context) ?: return false
        // A missing meta or author gives null, which never equals the non-null user id, so the
        // answer is false.
        return teamActivity.meta?.author?.id == userId
    }

    @JvmStatic
    fun isCreator(teamActivity: TeamActivity, context: Context?): Boolean = isOwner(teamActivity, context)

    /**
     * Only the accepted state counts here. An invited or requesting participant is not a
     * participant for this check.
     */
    @JvmStatic
    fun isParticipant(teamActivity: TeamActivity, context: Context?): Boolean =
        participant(teamActivity, context)?.state == STATE_ACCEPTED

    @JvmStatic
    fun isMember(teamActivity: TeamActivity, context: Context?): Boolean = isParticipant(teamActivity, context)

    @JvmStatic
    fun isInvited(teamActivity: TeamActivity, context: Context?): Boolean =
        participant(teamActivity, context)?.state == STATE_INVITED

    @JvmStatic
    fun hasAcceptedInvitation(teamActivity: TeamActivity, context: Context?): Boolean = isParticipant(teamActivity, context)

    @JvmStatic
    fun hasRequestedJoin(teamActivity: TeamActivity, context: Context?): Boolean =
        participant(teamActivity, context)?.state == STATE_REQUESTED

    @JvmStatic
    fun hasRequestedParticipation(teamActivity: TeamActivity, context: Context?): Boolean = hasRequestedJoin(teamActivity, context)

    /**
     * Only the creator accepts, declines and removes participants.
     */
    @JvmStatic
    fun canManageParticipants(teamActivity: TeamActivity, context: Context?): Boolean = isOwner(teamActivity, context)
}
