package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.ContentsIdDataListAnswer
import com.zendelix.sdk.api.community.query.ChallengeLeaderboardQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.ooi.ChallengeParticipant

/**
 * A challenge's leaderboard, and signing the user up for a challenge.
 */
interface CommunityChallengesModule : BaseModule {

    /**
     * Loads the [ChallengeParticipant]s of the leaderboard for the [ChallengeLeaderboardQuery],
     * best first.
     */
    fun leaderboard(
            query: ChallengeLeaderboardQuery)
            : PageableRequest<ChallengeParticipant>

    /**
     * Loads the [ChallengeParticipant]s of the leaderboard for the [ChallengeLeaderboardQuery],
     * best first.
     *
     * @param cachingOptions the options to control the cache.
     */
    fun leaderboard(
            query: ChallengeLeaderboardQuery,
            cachingOptions: CachingOptions)
            : PageableRequest<ChallengeParticipant>

    /**
     * Signs the signed-in user up for the challenge, accepting its terms.
     *
     * @param challengeId id of the challenge.
     */
    fun signup(
            challengeId: String)
            : BaseRequest<CommunityResult<Boolean>>

    /**
     * Lets the loading of leaderboard blocks be replaced; defaultDataSource is the server.
     */
    interface DataSource {

        fun loadLeaderboardRequest(
                defaultDataSource: DataSource,
                query: ChallengeLeaderboardQuery,
                cachingOptions: CachingOptions)
                : BaseRequest<ContentsIdDataListAnswer<ChallengeParticipant>?>
    }
}
