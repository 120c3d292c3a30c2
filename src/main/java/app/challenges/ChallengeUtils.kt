package app.challenges

import android.content.Context
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.utils.CollectionUtils

/**
 * What a challenge's participation tells: how far the signed-in user got, whether they reached the
 * goal, and which points they collected.
 */
class ChallengeUtils(@Suppress("UNUSED_PARAMETER") context: Context) {

    /**
     * The share of the goal reached, in percent, or null without a participation or progress.
     */
    fun getProgress(participant: ChallengeParticipant?): Double? =
        participant?.progress?.percentageCompleted

    /**
     * Whether the user reached the goal: a completion date, or 100 percent.
     */
    fun isCompleted(challenge: Challenge): Boolean {
        val participant = challenge.challengeParticipant ?: return false
        return participant.completedDateTime != null || (getProgress(participant) ?: 0.0) >= 100.0
    }

    /**
     * Whether the completion of the challenge can be shown: the user completed it.
     */
    fun isAvailable(challenge: Challenge): Boolean = isCompleted(challenge)

    /**
     * The ids of the points collected on the way.
     */
    fun getCollectedPoiIds(progress: ChallengeParticipant.Progress): List<String> =
        CollectionUtils.asIdList(progress.collectedPois)
}
