package com.zendelix.sdk.api.sync

import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.sync.engine.SyncClient
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Other users' content that the signed-in user edits (where the server allows it): an item is
 * taken onto the device by [prepareEdit]; its changes are sent like the user's own, but the server's
 * lists of the user's own content don't touch it.
 */
open class ForeignContentRepository<T : OoiDetailed> internal constructor(
    manager: RepositoryManager,
    type: Type,
    contentType: OoiType,
    itemClass: Class<T>
) : ContentRepository<T>(manager, type, contentType, itemClass) {

    /**
     * The item for editing: the one on the device, or else the server's (which is kept on the
     * device from then on); null when neither has it.
     */
    fun prepareEdit(id: String): BaseRequest<T> = manager.work {
        store.find(id)?.let { return@work read(it) }
        val session = manager.oa.community().user().activeSession
        val data = if (session != null) {
            SyncClient(manager.oa, session).contents(listOf(id)).firstOrNull()
        } else {
            manager.oa.contents().loadOoi(id, contentType, null).sync()?.let { mapper.valueToTree<ObjectNode>(it) }
        } ?: return@work null
        if (data.path("type").asText() != contentType.mRawValue) return@work null
        store.put(SyncObject(id, id, SyncObject.State.SYNCED, data))
        read(store.get(id)!!)
    }

    override fun pull(client: SyncClient) {
    }
}
