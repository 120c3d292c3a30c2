/*
 * Pages a challenge's leaderboard through RemoteDataSource, one block per pager call, and signs
 * the user up for a challenge with a POST. Sign-up goes through withSession, so with no signed-in
 * user it answers NOT_LOGGED_IN and sends no request. The leaderboard request is built with
 * createHttpGet, so this class adds no token to it.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.ContentsIdDataListAnswer
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.community.query.ChallengeLeaderboardQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.community.CommunityChallengesModule
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.ooi.ChallengeParticipant

/**
 * Leaderboards from `community/challenges/<id>/leaderboard`, read block by block, and sign-ups
 * through `community/challenges/<id>/signup`.
 */
internal class CommunityChallengesApi(oa: OABase, configuration: Configuration) :
    CommunityBaseApi(oa, configuration), CommunityChallengesModule {

    /**
     * Visible to CommunityApi, whose data source hands this out as challengesDataSource.
     */
    val remoteDataSource = RemoteDataSource()

    override fun leaderboard(query: ChallengeLeaderboardQuery) = leaderboard(query, getDefaultCachingOptions())

    /**
     * Each page is a copy of the query made by newBlockQuery with the pager's count and
     * startIndex. The copy is fetched through the remote source, which also serves as its own
     * default.
     */
    override fun leaderboard(
        query: ChallengeLeaderboardQuery,
        cachingOptions: CachingOptions
    ): PageableRequest<ChallengeParticipant> = DataPagerRequest(query.count) { count, startIndex ->
        remoteDataSource.loadLeaderboardRequest(remoteDataSource, query.newBlockQuery(count, startIndex), cachingOptions)
    }

    /**
     * The body always sends acceptTerms as true, and caching is turned off for this call. The
     * result is the answer's signedUp field, or false when that field is missing.
     */
    override fun signup(challengeId: String): BaseRequest<CommunityResult<Boolean>> = withSession { session ->
        createResultRequest(
            createPost(communityUriBuilder("challenges", challengeId, "signup"), session.token, mapOf("acceptTerms" to true)),
            CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()
        ) { body -> ObjectMappers.sharedMapper.readTree(body).path("signedUp").asBoolean(false) }
    }

    // Default data sources

    internal inner class RemoteDataSource : CommunityChallengesModule.DataSource {

        override fun loadLeaderboardRequest(
            defaultDataSource: CommunityChallengesModule.DataSource,
            query: ChallengeLeaderboardQuery,
            cachingOptions: CachingOptions
        ): BaseRequest<ContentsIdDataListAnswer<ChallengeParticipant>?> {
            // The path is community/challenges/<challengeId>/leaderboard, followed by the query's
            // parameters.
            val uriBuilder = communityUriBuilder("challenges", query.challengeId, "leaderboard")
                .let { query.appendAsParams(it) }
            // Participants are read from the "entries" array of the answer.
            return createBlockRequest(createHttpGet(uriBuilder), "entries", ChallengeParticipant::class.java, cachingOptions)
        }
    }
}
