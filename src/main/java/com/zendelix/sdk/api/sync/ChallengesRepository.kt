package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.engine.SyncClient
import com.zendelix.sdk.api.sync.query.ChallengesRepositoryQuery
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * The challenges the user signed up for, as the server lists them (`community/challenges/mine`),
 * kept on the device. Signing up and leaving are sent at once.
 */
class ChallengesRepository internal constructor(manager: RepositoryManager) :
    ContentRepository<Challenge>(manager, Type.CHALLENGES, OoiType.CHALLENGE, Challenge::class.java) {

    private val outdated = mutableSetOf<String>()

    /**
     * The user's challenges; with the UPDATE policy the list is first taken from the server again.
     */
    fun loadChallenges(query: ChallengesRepositoryQuery): BaseRequest<List<OoiDetailed>> = loadChallenges(query, null)

    fun loadChallenges(query: ChallengesRepositoryQuery, cachingOptions: CachingOptions?): BaseRequest<List<OoiDetailed>> =
        manager.work {
            val session = manager.oa.community().user().activeSession
            if (cachingOptions?.policy == CachingOptions.Policy.UPDATE && session != null) {
                runCatching { pull(SyncClient(manager.oa, session)) }
            }
            query(query)
        }

    /**
     * Signs the user up, accepting the challenge's terms; answers whether the server took it.
     */
    fun signup(challenge: Challenge): BaseRequest<Boolean> = membership(challenge, "signup")

    fun leave(challenge: Challenge): BaseRequest<Boolean> = membership(challenge, "leave")

    /**
     * Takes the challenge from the server again at the next synchronisation, even if it seems
     * unchanged.
     */
    fun forceUpdateOnNextSync(id: String) {
        synchronized(outdated) { outdated += id }
    }

    private fun membership(challenge: Challenge, action: String): BaseRequest<Boolean> = manager.work {
        val session = manager.oa.community().user().activeSession ?: return@work false
        val client = SyncClient(manager.oa, session)
        try {
            client.post(client.uri("community", "challenges", challenge.id, action), mapOf("acceptTerms" to true))
            pull(client)
            // The challenge's page listens for updates of challenges: its participation changed.
            sendUpdated(challenge.id)
            true
        } catch (e: SyncClient.SyncException) {
            manager.syncLogger.w("ChallengesRepository", "$action of ${challenge.id} failed: ${e.message}")
            false
        }
    }

    override fun push(client: SyncClient) {
    }

    override fun pull(client: SyncClient) {
        val ids = client.get(client.uri("community", "challenges", "mine")).path("ids").map { it.asText() }
        val forced = synchronized(outdated) { outdated.toSet().also { outdated.clear() } }
        val challenges = client.contents(ids).associateBy { it.path("id").asText() }
        for ((id, data) in challenges) {
            val stored = store.get(id)
            if (stored == null) {
                store.put(SyncObject(id, id, SyncObject.State.SYNCED, data))
                sendCreated(id)
            } else if (stored.data != data || id in forced) {
                store.put(stored.with(data = data))
                sendUpdated(id)
            }
        }
        store.all().filter { it.localId !in challenges.keys }.forEach {
            store.remove(it.localId)
            sendDeleted(it.localId)
        }
    }
}
