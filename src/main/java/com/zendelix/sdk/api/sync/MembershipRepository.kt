package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.engine.SyncClient
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.api.sync.query.SocialGroupsRepositoryQuery
import com.zendelix.sdk.api.sync.query.TeamActivitiesRepositoryQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity

/**
 * Groups or team activities: those the user made and those they are a member of
 * (`community/memberships/mine?type=...`), kept on the device. Joining, leaving, asking to join,
 * answering a request and inviting are sent at once (`community/memberships/<id>/<action>`); the
 * user's own ones are created and changed like their other content.
 */
open class MembershipRepository<T : OoiDetailed> internal constructor(
    manager: RepositoryManager,
    type: Type,
    contentType: OoiType,
    itemClass: Class<T>
) : ContentRepository<T>(manager, type, contentType, itemClass) {

    /**
     * With the UPDATE policy the list is first taken from the server again.
     */
    internal fun loadMemberships(query: RepositoryQuery, cachingOptions: CachingOptions?): BaseRequest<List<T>> = manager.work {
        val session = manager.oa.community().user().activeSession
        if (cachingOptions?.policy == CachingOptions.Policy.UPDATE && session != null) {
            runCatching { pull(SyncClient(manager.oa, session)) }
        }
        query(query)
    }

    fun join(id: String): BaseRequest<Boolean> = action(id, "join", null)

    fun leave(id: String): BaseRequest<Boolean> = action(id, "leave", null)

    fun request(id: String): BaseRequest<Boolean> = action(id, "request", null)

    fun cancel(id: String): BaseRequest<Boolean> = action(id, "cancel", null)

    /**
     * Accepts the signed-in user's invitation to (or, for the owner, a request for) the item.
     */
    fun accept(id: String): BaseRequest<Boolean> = action(id, "accept", null)

    fun reject(id: String): BaseRequest<Boolean> = action(id, "reject", null)

    fun invite(id: String, userIds: List<String>): BaseRequest<Boolean> = action(id, "invite", mapOf("userIds" to userIds))

    private fun action(id: String, action: String, body: Any?): BaseRequest<Boolean> = manager.work {
        val session = manager.oa.community().user().activeSession ?: return@work false
        val client = SyncClient(manager.oa, session)
        try {
            client.post(client.uri("community", "memberships", manager.backendIdOf(id) ?: id, action), body)
            runCatching { pull(client) }
            // The item's page listens for its updates: the user's membership changed.
            sendUpdated(id)
            true
        } catch (e: SyncClient.SyncException) {
            manager.syncLogger.w("MembershipRepository", "$action of $id failed: ${e.message}")
            false
        }
    }

    override fun ownIds(client: SyncClient): List<String> =
        client.get(client.uri("community", "memberships", "mine").appendQueryParameter("type", contentType.mRawValue))
            .path("ids").map { it.asText() }
}

class SocialGroupsRepository internal constructor(manager: RepositoryManager) :
    MembershipRepository<SocialGroup>(manager, Type.SOCIAL_GROUPS, OoiType.SOCIAL_GROUP, SocialGroup::class.java) {

    fun loadSocialGroups(query: SocialGroupsRepositoryQuery): BaseRequest<List<SocialGroup>> = loadSocialGroups(query, null)

    fun loadSocialGroups(query: SocialGroupsRepositoryQuery, cachingOptions: CachingOptions?): BaseRequest<List<SocialGroup>> =
        loadMemberships(query, cachingOptions)
}

class TeamActivitiesRepository internal constructor(manager: RepositoryManager) :
    MembershipRepository<TeamActivity>(manager, Type.TEAM_ACTIVITIES, OoiType.TEAM_ACTIVITY, TeamActivity::class.java) {

    fun loadTeamActivities(query: TeamActivitiesRepositoryQuery): BaseRequest<List<TeamActivity>> = loadTeamActivities(query, null)

    fun loadTeamActivities(query: TeamActivitiesRepositoryQuery, cachingOptions: CachingOptions?): BaseRequest<List<TeamActivity>> =
        loadMemberships(query, cachingOptions)
}
