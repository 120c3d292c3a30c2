/*
 * Callback through which a host fragment receives an action on a challenge participant and their
 * author.
 */
package app.challenges

import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.ChallengeParticipant

interface ParticipantActionListener {
    fun onParticipantAction(
        callingFragment: ParticipantHostFragment,
        participant: ChallengeParticipant,
        author: Author
    )
}
