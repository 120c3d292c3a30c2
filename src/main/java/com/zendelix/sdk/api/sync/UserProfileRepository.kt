package com.zendelix.sdk.api.sync

import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.sync.engine.SyncClient
import com.zendelix.sdk.api.sync.engine.SyncError
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * The signed-in user's own profile, kept on the device under the fixed id
 * [userProfileDefaultLocalId] and taken from `community/session` when synchronised (after an edit
 * made on the device is sent there).
 */
class UserProfileRepository internal constructor(manager: RepositoryManager) :
    ContentRepository<User>(manager, Type.USER_PROFILE, OoiType.USER, User::class.java) {

    /**
     * Whether the id is the signed-in user's: the fixed local id or their id on the server.
     */
    fun isLocalUser(id: String?): Boolean =
        id != null && (id == userProfileDefaultLocalId() || id == manager.oa.community().user().activeSession?.userId)

    /**
     * The user's profile; null before it was synchronised.
     */
    fun loadProfile(): BaseRequest<User>? = load(userProfileDefaultLocalId())

    override fun synchronize(session: Session, trigger: SyncTrigger): SyncError? = try {
        val client = SyncClient(manager.oa, session)
        val localId = userProfileDefaultLocalId()
        val stored = store.get(localId)
        // A profile edited on the device is sent first; the server's answer is the profile then.
        val profile = (if (stored?.state == SyncObject.State.UPDATED) {
            client.put(client.uri("community", "session"), outgoing(stored))
        } else {
            client.get(client.uri("community", "session"))
        } as ObjectNode).apply {
            put("type", OoiType.USER.mRawValue)
            if (!has("title")) put("title", path("name").asText())
        }
        if (stored == null) {
            store.put(SyncObject(localId, profile.path("id").asText(), SyncObject.State.SYNCED, profile))
            sendCreated(localId)
        } else if (stored.data != profile || stored.state != SyncObject.State.SYNCED) {
            store.put(stored.with(backendId = profile.path("id").asText(), state = SyncObject.State.SYNCED, data = profile))
            notifyUpdated(store.get(localId)!!)
        }
        null
    } catch (e: SyncClient.SyncException) {
        SyncError(e.kind, type, e.message)
    }

    companion object {

        @JvmStatic
        fun userProfileDefaultLocalId(): String = "user-profile"
    }
}
