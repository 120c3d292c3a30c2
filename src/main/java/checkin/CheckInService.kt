package checkin

import android.content.Context
import android.location.Location
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.ChallengesRepositoryQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.verbose.Challenge

/**
 * Checks the user in at the points (POIs) of the running challenges they signed up for: a point
 * within [RADIUS_METERS] of the position counts as reached. The points reached here are kept on
 * the device, beside those the server already counts for the user.
 */
class CheckInService private constructor(private val context: Context) {

    private val preferences = context.getSharedPreferences("challenge_check_ins", Context.MODE_PRIVATE)

    /**
     * Checks in at [location]. The answer is the challenge whose point was reached now, with
     * false; or no challenge, with true when a point near was reached before and false when no
     * point is near.
     */
    fun checkIn(location: ApiLocation): BaseRequest<Pair<Challenge?, Boolean>> = OAX(context).util().block {
        val challenges = RepositoryManager.instance(context).challenges
            .loadChallenges(ChallengesRepositoryQuery.builder().build()).sync().orEmpty()
            .filterIsInstance<Challenge>().filter { it.isRunning }
        var reachedBefore = false
        for (challenge in challenges) {
            val poiIds = challenge.goal?.collectingPois?.mapNotNull { it.id }.orEmpty()
            if (poiIds.isEmpty()) continue
            val collected = challenge.challengeParticipant?.progress?.collectedPois?.mapNotNull { it.id }.orEmpty().toSet() +
                preferences.getStringSet(challenge.id, emptySet()).orEmpty()
            val near = OAX(context).contents().loadOois(poiIds).sync().orEmpty()
                .filter { poi -> poi.point?.let { distance(it, location) <= RADIUS_METERS } == true }
            val reached = near.firstOrNull { it.id !in collected }
            if (reached != null) {
                preferences.edit().putStringSet(challenge.id, collected + reached.id).apply()
                return@block Pair(challenge, false)
            }
            reachedBefore = reachedBefore || near.isNotEmpty()
        }
        Pair(null, reachedBefore)
    }

    private fun distance(a: ApiLocation, b: ApiLocation): Float {
        val result = FloatArray(1)
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result)
        return result[0]
    }

    class Factory internal constructor() {
        fun get(context: Context): CheckInService = CheckInService(context.applicationContext)
    }

    companion object {
        const val RADIUS_METERS = 100f

        @JvmField
        val FACTORY = Factory()
    }
}
