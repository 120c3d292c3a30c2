/*
 * Supplies pages of participants from one challenge's leaderboard. fetchPage builds a leaderboard
 * query for challengeId and hands its pager straight to the listener; the intent filters subscribe
 * to update and delete broadcasts for that same challenge in the challenges repository.
 */
package app.category

import android.app.Application
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.community.query.ChallengeLeaderboardQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.paging.Pager

class ChallengeParticipantList(
    application: Application,
    pageSize: Int,
    private val challengeId: String,
    private val showPreview: Boolean
) : PagerLiveData<ChallengeParticipant>(application, pageSize, false, false, intentFilters = arrayOf(
    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CHALLENGES, challengeId),
    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CHALLENGES, challengeId)
)) {

    override fun fetchPage(oa: OAX, pageSize: Int, forceRefresh: Boolean, listener: (Pager<ChallengeParticipant>?) -> Unit) {
        // The UPDATE caching policy is applied to every fetch.
        val cachingOptions = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()
        // showPreview is sent as showUsersPosition, and the listener receives the pager, sized by
        // pageSize, before fetchPage returns.
        listener(
            oa.community().challenges()
                .leaderboard(
                    ChallengeLeaderboardQuery.builder()
                        .challengeId(challengeId)
                        .showUsersPosition(showPreview)
                        .build(),
                    cachingOptions
                )
                .pager(pageSize)
        )
    }

    override fun handleAction(action: PagerLiveData.Action) {
    }
}
